/*
 * Places a source file into a work directory by copy, by move, or by leaving it where it is.
 * Numbered suffixes avoid overwriting existing names. Also deletes directory trees recursively.
 * Paths returned from copyFile are normalized with forward slashes.
 */
package jp.co.velralio.xgp.common.sdh.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DhExceptionType;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * ファイルシステムに対する操作を行うユーティリティークラスです。
 *
 */
public class FileSystemOperator {

    /**
     * ファイルをコピーします。<br>
     * copyModeがDhConsts.COPY_MODE_LINKの場合には 単純に入力のファイルパスを正規化して返します。
     * (ファイル自体のコピー、移動を実行しません。)
     *
     * @param dirPath コピー先のディレクトリのパス
     * @param filePath ファイルのパス
     * @param copyMode コピーモード
     * @return コピー先のファイルパス (コピーモードがDhConsts.COPY_MODE_LINKの場合は入力filePathと同じ)
     * @throws DhException サポートされない copyModeがパラメータに渡された場合スローされます.
     * @throws IOException ファイルコピーに失敗した場合スローされます
     */
    public static String copyFile(String dirPath, String filePath, int copyMode)
            throws DhException, IOException {

        // Checks run in this order: absolute path, then existence, then mode. An invalid mode on a
        // missing file therefore fails with FileNotFoundException.
        File getFile = new File(filePath);

        // ファイルのパスは絶対パスでなければならない。
        if (!getFile.isAbsolute()) {
            throw new DhException(DhExceptionType.INVALID_PARAMETER_ERROR,
                    ", filePath is not absolute path");
        }

        // 指定のファイルが存在しない場合。
        if (!getFile.exists()) {
            throw new FileNotFoundException(new StringBuffer()
                    .append("[SDH]  File not found [").append(filePath).append(
                            "]").toString());
        }

        File work = null;
        String toFilePath = null;

        // コピーモードがコピーの場合。
        if (copyMode == DhConsts.COPY_MODE_COPY) {
            // コピーファイル生成先パスを決定。
            toFilePath = getToFilePath(dirPath, getFile);
            // getToFilePath picks a name not yet taken in dirPath, so an existing file is never
            // overwritten.
            work = new File(toFilePath);
            FileUtils.copyFile(getFile, work);
        } else if (copyMode == DhConsts.COPY_MODE_MOVE) {
            // コピーモード（移動）
            toFilePath = getToFilePath(dirPath, getFile);
            work = new File(toFilePath);
            // 移動を試行する。
            boolean isMoved = getFile.renameTo(work);
            // renameTo can fail, for example across file systems. The fallback copies and then
            // deletes, and the delete result is ignored, so the source may remain.
            if (!isMoved) {
                // 移動に失敗したら、コピーをして元のファイルを削除。
                FileUtils.copyFile(getFile, work);
                getFile.delete();
            }
        } else if (copyMode == DhConsts.COPY_MODE_LINK) {
            // リンクモード。
            // コピーしない。
            toFilePath = filePath;
        } else {
            throw new DhException(DhExceptionType.INVALID_PARAMETER_ERROR,
                    new StringBuffer().append(", copy mode is invalid parameter [")
                            .append(copyMode).append("]").toString());
        }

        // Example: "C:\w\a.pdf" becomes "C:/w/a.pdf". Any trailing separator is dropped. In link
        // mode this is the caller's own path, normalized.
        return FilenameUtils.normalizeNoEndSeparator(toFilePath).replace('\\', '/');
    }

    /**
     * フォルダを中のファイルごと削除します
     *
     * @param dirPath フォルダのパス
     */
    public static void deleteFolder(String dirPath) {
        // Depth first: children are removed before their directory. listFiles gives null for a
        // plain file, which is then deleted directly. Failures are silent.
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteFolder(files[i].getAbsolutePath());
            }
        }
        dir.delete();
    }

    /**
     * コピー先の完全ファイルパスの取得。
     *
     * @param dirPath 作業ディレクトリのパス
     * @param getFile 元のファイル
     * @return コピー先のファイルパス
     */
    private static String getToFilePath(String dirPath, File getFile) {

        // Only the source's name is kept; its directory is replaced by dirPath.
        StringBuffer toFilePath = new StringBuffer(dirPath);
        // コピー先のファイルパスを生成。
        toFilePath.append("/").append(getFile.getName());

        return changeFileNameIfOverlaps(toFilePath.toString());
    }

    /**
     * コピー先のファイル保存先のパスが重なる場合、ファイルの末尾に 連番を付加したファイル名に変更します。<br>
     * ディレクトリパスが重なる場合は、拡張子を分離せずにパスの末尾に連番を付加します。<br>
     *
     * @param dirPath 変更元のデイレクトリ、ファイルパス
     * @return 変更後のファイルパス
     */
    public static String changeFileNameIfOverlaps(final String dirPath) {

        // ファイルインスタンスを生成。
        File file = new File(dirPath);
        // When nothing exists at the path it is returned unchanged.
        if (!file.exists()) {
            // ファイルが存在しなければ、そのままのファイル名を出力。
            return dirPath;
        }

        // ディレクトリ名。
        String dir = dirPath;

        // 拡張子なし。
        String extension = "";

        // ファイルである場合は拡張子を分離する。
        if (file.isFile()) {
            // Only existing files have their extension split off; directories get the suffix at
            // the very end. The last dot of the name is also the last dot of the full path, so the
            // split uses the path.
            int index = file.getName().lastIndexOf(".");
            if (index > -1) {
                index = dirPath.lastIndexOf(".");
                dir = dirPath.substring(0, index);
                extension = dirPath.substring(index);
            }
        }

        String newPath = null;
        int number = 0;

        // Example: "/w/a.pdf" exists, so "/w/a(1).pdf" is tried, then "/w/a(2).pdf", until a free
        // name is found or the counter reaches Integer.MAX_VALUE.
        do {

            StringBuffer buf = new StringBuffer(dir);

            // 変更後のファイル名を生成。
            buf.append("(").append(++number).append(")").append(extension);
            newPath = buf.toString();

        } while (new File(newPath).exists() && number < Integer.MAX_VALUE);

        return newPath;
    }

}
