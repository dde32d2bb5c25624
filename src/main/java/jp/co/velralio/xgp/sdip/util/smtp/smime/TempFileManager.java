/*
 * Creates temporary files in one directory and records each one, so deleteTempFiles can remove
 * them all at once; cleanup performs the same operation.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * テンポラリファイルを管理するクラスです。
 * FileManagerを実装します。
 * 
 */
final class TempFileManager implements FileManager {
    private File tempDir;
    private ArrayList tempFiles = new ArrayList();
    /**
    * アプリケーションの一時ディレクトリを指定して初期化します。
    * @param tempDir アプリケーションの一時ディレクトリ
    */
    TempFileManager(File tempDir) {
        this.tempDir = tempDir;
    }
    /**
     * テンポラリファイルを作成します。
     * 作成されたファイルは、TempFileManagerの管理下に置かれ、deleteTempFiles()が呼ばれるまで保つことができます。（削除されません）
     * @param prefix プレフィックス
     * @param suffix サフィックス
     * @return テンポラリファイル
     * @throws IOException ファイルの作成に失敗した場合
     */
    public final File createTempFile(String prefix, String suffix) throws IOException {
        // A null directory makes File.createTempFile use the system default temporary directory.
        File f = File.createTempFile(prefix, suffix, tempDir);
        tempFiles.add(f);
        return f;
    }
    /**
     * テンポラリファイルを削除します。
     */
    final void cleanup() {
        deleteTempFiles();
    }
    /**
     * テンポラリファイルを削除します。
     */
    final void deleteTempFiles() {
        for (int i=0; i<tempFiles.size(); i++) {
            File f = (File)tempFiles.get(i);
            f.delete();
        }
        // Delete results are ignored, and clearing the list lets the same manager serve the next
        // send.
        tempFiles.clear();
    }
}
