/*
 * Makes a copy of a mirrored configuration file with the profile entries taken out of its
 * Authentication section. mirrorProfiles opens the source and a sibling file with a .main suffix,
 * both in UTF-8, and streams lines across through copyAuthSection. That method hands the profiles
 * list to copyProfileList, which calls skipProfileEntry for each profile block. Sections are
 * recognised by exact line text including leading spaces, so the source must use that indentation.
 * The result names the .main file for the caller to move into place.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GCのミラーを作成する.
 */
final class ProfileMirror {

    /**
     * GCのミラーの保存先を管理.
     */
    static final class MirrorResult {

        /**
         * All three arguments are checked for null, but only the main file is kept.
         */
        private MirrorResult(
                final File src,
                final File main,
                final File[] origin) {

            if (src == null || main == null || origin == null) {
                throw new NullPointerException();
            }
            this.mainFile = main;
        }

        private final File mainFile;

        public final File getMainFile() {
            return this.mainFile;
        }

    }

    /**
     * Throws IllegalArgumentException if the source is missing. Any .main file left from an
     * earlier run is deleted and written again.
     */
    static MirrorResult mirrorProfiles(final File gcMirror) throws IOException {
        if (!gcMirror.exists()) {
            throw new IllegalArgumentException("gcmirror is illegal");
        }

        String root = System.getProperty("xgp.dataPath").trim();
        File temp = new File(root, "tmp");
        File mirrors = new File(temp.getAbsoluteFile(), "authmirror");
        // Creates tmp/authmirror under the data path and passes it down to the copy methods.
        if (!mirrors.exists()) mirrors.mkdirs();
        File main = null;
        File[] origins = null;

        BufferedReader reader = null;
        BufferedWriter writer = null;
        MirrorResult result = null;
        try {
            reader = openReader(gcMirror.getAbsolutePath());

            main = new File(gcMirror.getAbsolutePath() + ".main");
            if (main.exists()) {
                main.delete();
            }
            writer = openWriter(main.getAbsolutePath());

            // 中身を見て処理
            origins = copyAuthSection(reader, writer, mirrors);
            result = new MirrorResult(gcMirror, main, origins);
        } catch (IOException e) {
            // 途中まで作成したものは消す
            if (null != origins) {
                for (int i = 0; i < origins.length; i++) {
                    if (null != origins[i] && origins[i].exists()) {
                        origins[i].delete();
                    }
                }
            }

            if (null != main && main.exists()) {
                main.delete();
            }

            throw e;
        } finally {
            if (null != reader) {
                reader.close();
            }

            if (null != writer) {
                writer.close();
            }
        }
        return result;
    }

    /**
     *  ソースGCを読み込むreaderを準備する。
     */
    private static BufferedReader openReader(final String path)
            throws IOException {

        FileInputStream fis = new FileInputStream(path);
        InputStreamReader isReader = null;
        try {
            isReader = new InputStreamReader(fis, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            fis.close();
            throw e;
        }
        // If the reader cannot be built, the file stream is closed so that its handle is not left
        // open. The buffer size comes from AuthenticationConfigReader.
        return new BufferedReader(isReader, AuthenticationConfigReader.getBufferSize());
    }

    /**
     * メインGCを出力するwriterを準備する.
     */
    private static BufferedWriter openWriter(final String path)
            throws IOException {

        FileOutputStream fos = new FileOutputStream(path);
        OutputStreamWriter osWriter = null;
        try {
            osWriter = new OutputStreamWriter(fos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            fos.close();
            throw e;
        }
        // Output uses the same encoding and buffer size as openReader.
        return new BufferedWriter(osWriter, AuthenticationConfigReader.getBufferSize());
    }

    private static File[] copyAuthSection(
            final BufferedReader reader,
            final BufferedWriter writer,
            final File mirrors) throws IOException {

        String line = null;
        boolean inAuth = false;
        boolean inList = false;

        List<File> accums = new ArrayList();
        while (null != (line = reader.readLine())) {
            // Both Authentication tags must match the whole line, with exactly two leading spaces.
            // The closing tag is checked first, so a profiles line after it is copied unchanged.
            if (!inAuth && "  <Authentication>".equals(line)) {
                inAuth = true;
            }

            if (inAuth && "  </Authentication>".equals(line)) {
                inAuth = false;
            }

            // inList is never reset, so only the first profiles block inside Authentication is
            // filtered; any later one is copied as it is.
            if (!inList && inAuth && "    <profiles>".equals(line)) {
                inList = true;
                writer.write(line);
                writer.newLine();

                // copyProfileList consumes lines up to and including the closing profiles tag, so
                // this loop resumes right after the list.
                File[] origin = copyProfileList(reader, writer, mirrors);
                accums.addAll(Arrays.asList(origin));
            } else {
                writer.write(line);
                writer.newLine();
            }
        }
        File[] origins = new File[accums.size()];
        origins = (File[]) accums.toArray(origins);
        return origins;
    }

    private static File[] copyProfileList(
            final BufferedReader reader,
            final BufferedWriter writer,
            final File mirrors) throws IOException {

        String line = null;
        List<File> accums = new ArrayList();
        while (null != (line = reader.readLine())) {
            // プロファイル設定であればスキップする
            if (line.startsWith("      <prof_")) {
                skipProfileEntry(reader);
                continue;
            }

            // 他の設定はそのまま残す
            writer.write(line);
            writer.newLine();

            // リストは終わり
            if ("    </profiles>".equals(line)) {
                // If the closing tag never appears, reading continues to the end of the file, and
                // the outer loop then stops as well.
                break;
            }
        }
        File[] origins = new File[accums.size()];
        origins = (File[]) accums.toArray(origins);
        return origins;
    }

    /**
     * &lt;prof に後続するプロファイルの情報を全てスキップする.
     *
     * @return 常にnull
     * @throws IOException 読み込みに失敗した場合
     */
    private static File skipProfileEntry(
            final BufferedReader reader) throws IOException {

        String line = null;
        try {
            // Consumes lines up to and including the first one beginning with six spaces and
            // </prof_. The caller ignores the return value.
            while (null != (line = reader.readLine())) {
                // 終わり
                if (line.startsWith("      </prof_")) {
                    break;
                }
            }
        } catch (IOException e) {

            throw e;
        }
        return null;
    }

}
