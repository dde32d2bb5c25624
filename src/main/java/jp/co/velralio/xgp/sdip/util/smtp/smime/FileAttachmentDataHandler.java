/*
 * Supplies an attachment body by streaming a file through Base64EncodingStream into a Writer,
 * keeping the file and Content-Type given at construction. The file is opened only when writeTo
 * runs.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.DataHandler;

/**
 * ファイル添付するクラスです。
 * ファイルの内容をBase64エンコードして書き出します。
 * 
 */
final class FileAttachmentDataHandler extends AbstractDataHandler implements DataHandler {
    private File file;
    /**
     * 添付するファイルとそのContent-Typeを指定します。
     * @param file ファイル
     * @param contentType Content-Type
     */
    FileAttachmentDataHandler(File file, String contentType) {
        super(contentType);
        this.file = file;
    }
    public final void writeTo(Writer writer) throws EmailException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                Base64EncodingStream b64stream = new Base64EncodingStream(in);
                try {
                    byte[] buffer = new byte[512];
                    for (int read = b64stream.read(buffer);
                            read != -1;
                            read = b64stream.read(buffer)) {
                        // ISO-8859-1 maps each byte to one char, and Base64 output is plain ASCII,
                        // so the text written matches the encoded bytes exactly.
                        writer.write(new String(buffer, 0, read, "ISO-8859-1"));
                    }
                } finally {
                    b64stream.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // I/O failures, including a missing file, become EmailException with the exception's
            // text.
            throw new EmailException("Write attachment file error: " + e.toString(), 54020002);
        }
    }
}
