/*
 * A FileInputStream over the whole JPEG file. Its close also flushes the file descriptor to the
 * device when the descriptor still reports valid.
 */
package jp.co.velralio.dsdk.document.image.pdf;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * JPEGファイルの入力ストリームを表すクラス。
 * 
 * クローズ時にファイル記述子が有効であれば同期します。
 * 
 */
final class JpegImageInputStream extends FileInputStream {

    public JpegImageInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public void close() throws IOException {

        super.close();

        FileDescriptor fd = getFD();

        if (fd.valid()) {
            fd.sync();
        }
    }
}
