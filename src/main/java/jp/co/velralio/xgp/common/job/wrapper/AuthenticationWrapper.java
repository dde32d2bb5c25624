/*
 * Stores a job's Subject on disk as a serialized SubjectAgent and reads it back. Both directions
 * resolve the relative path against the job directory and refuse any file whose canonical path
 * falls outside that directory. No failure is passed to the caller: a blank path, a missing file,
 * an outside file or an I/O, class or runtime error gives null on read, and a silent no-op on
 * save.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.SubjectAgent;

import org.apache.commons.io.IOUtils;

/**
 * 認証のラッパークラス。
 */
public class AuthenticationWrapper {
    /**
     * Subjectオブジェクトの相対パス
     */
    public static final String DEFAULT_SUBJECT_REL_PATH = "subject.obj";

    /**
     * 認証情報を取得します。<br>
     *
     * @param directory
     *            サブジェクトを取得したいジョブが格納されているパス
     * @param subjectPath
     *            Subjectオブジェクトを格納したファイルの相対パス
     * @return 取得したSubject。取得できない場合はnull
     */
    public static Subject getSubject(String directory, String subjectPath) {
        // A null or whitespace-only relative path means the job has no stored subject.
        if (subjectPath == null || subjectPath.trim().equals("")) {
            return null;
        }

        // Subjectオブジェクトを格納するファイル
        File file = new File(directory, subjectPath);
        if (!file.exists()) {
            return null;
        }

        ObjectInputStream in = null;
        try {
            // The containment check runs before any bytes are read, so a relative path such as
            // "../x" never gets deserialized.
            if (!isInsideDirectory(directory, file)) {
                return null;
            }
            in = new ObjectInputStream(new FileInputStream(file));
            // A stored object that is not a SubjectAgent causes a ClassCastException, which the
            // RuntimeException branch turns into null.
            SubjectAgent subjectAgent = (SubjectAgent) in.readObject();
            return subjectAgent.toSubject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on every exit, including the early return when the containment
            // check fails, while in is still null.
            IOUtils.closeQuietly(in);
        }

    }

    /**
     * Subjectを格納したファイルをディスク上に保存します。<br>
     *
     * @param subject
     *            保存したい Subject オブジェクト
     * @param directory
     *            Subjectを保存するディレクトリ
     * @param subjectPath
     *            Subjectを保存するパス
     */
    public static void saveSubject(
            Subject subject, String directory, String subjectPath) {
        if (subject == null || subjectPath == null || subjectPath.trim().equals("")) {
            return;
        }

        ObjectOutputStream out = null;
        try {
            // Subjectオブジェクトを格納するファイル
            File file = new File(directory, subjectPath);
            // Canceling the save here leaves no file behind, and the caller is not told.
            if (!isInsideDirectory(directory, file)) {
                return;
            }
            SubjectAgent subjectAgent = SubjectAgent.createObject(subject);
            // When SubjectAgent cannot be built, nothing is written and any existing file is left
            // as it was.
            if (subjectAgent != null) {
                // FileOutputStream replaces any existing file at this path.
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(subjectAgent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * ファイルが指定ディレクトリ配下にあるかを判定します。<br>
     *
     * @param directory
     *            基準ディレクトリ
     * @param file
     *            判定するファイル
     * @return 配下にある場合はtrue
     * @throws IOException
     *             パスの解決に失敗した場合
     */
    private static boolean isInsideDirectory(String directory, File file) throws IOException {
        // A null directory is treated as the empty path, which resolves to the process working
        // directory.
        String basePath = new File(directory == null ? "" : directory).getCanonicalPath();
        // Adding the separator stops a sibling with the same prefix from passing. For example,
        // base "/data/job1" becomes "/data/job1/", so "/data/job10/subject.obj" is rejected.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

}
