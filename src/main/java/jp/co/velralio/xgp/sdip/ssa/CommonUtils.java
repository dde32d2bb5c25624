/*
 * Static helpers that build per-request temporary paths, delete files and folders, pack and unpack
 * zip archives, save and load JAAS Subjects as serialized SubjectAgent objects, and send log
 * messages to standard output and a log4j Logger. A temporary path is the data directory from
 * SettingInfoGetter, joined with the settable ssaDataPath (default "tmp/ssa") and a fresh
 * time-based UUID, so every createSSATempPath or getSSATempPath call gives a different folder. The
 * file-name getters that take a GlobalConfiguration or no argument each make their own new folder,
 * while the String overloads reuse a folder the caller already holds. The debug forms of logWrite
 * go through writeDebugLog into writeSystemLog, which builds a SystemLogInfo record for the chosen
 * level.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.Authenticator;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.SeedKey;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.safehaus.uuid.UUID;
import org.safehaus.uuid.UUIDGenerator;

/**
 * 
 * サーバ共通関数
 * 
 */
public class CommonUtils {
    /** debugレベル */
    public static final String LOGLEVEL_DEBUG = "debug";

    /** infoレベル */
    public static final String LOGLEVEL_INFO = "info";

    /** warningレベル */
    public static final String LOGLEVEL_WARNING = "warning";

    /** errorレベル */
    public static final String LOGLEVEL_ERROR = "error";

    /** fatalレベル */
    public static final String LOGLEVEL_FATAL = "fatal";
    
    /** Log4j ログ */
    private static final Logger logger = Logger.getLogger(CommonUtils.class);

    /** SSAデータ格納位置 */
    private static String defaultDataPath = "tmp/ssa";
    
    /** SSAデータを格納するディレクトリ */
    public static String SSA_DATA_PATH_SERVER = "ssa";
    
    /** SSAデータ格納ディレクトリ*/
    private static String ssaDataPath = defaultDataPath;

    /**
     * コンストラクタ
     */
    private CommonUtils() {
        // do nothing
    }

    /**
     * 要求XMLのパスを取得する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @return String 要求XMLのパス.
     */
    public static String getRequestXMLPath (final GlobalConfiguration globalConfiguration) {
        // Calls createSSATempPath, so each call creates and returns a new UUID folder; a later
        // getResponseXMLPath(globalConfiguration) call will not point into the same folder. To
        // keep request and response files together, create the folder once and pass it to the
        // String overloads.
        return joinPath(createSSATempPath(globalConfiguration), CommonConsts.FILENAME_REQUEST_XML);

    }

    /**
     * 要求XMLのパスを取得する.
     * 
     * @param ssaTempPath
     *            SSAテンポラリーフォルダ
     * @return String 要求XMLのパス.
     */
    public static String getRequestXMLPath (final String ssaTempPath) {
        // Only joins the two parts; the folder is neither created nor checked here, so it must
        // exist before the file is written.
        return joinPath(ssaTempPath, CommonConsts.FILENAME_REQUEST_XML);

    }

    /**
     * 要求Subjectのパスを取得する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @return String 要求Subjectのパス.
     */
    public static String getRequestSubjectPath (final GlobalConfiguration globalConfiguration) {
        // Makes a new UUID folder on every call, just as getRequestXMLPath(GlobalConfiguration)
        // does, so the subject file ends up alone in that folder.
        return joinPath(createSSATempPath(globalConfiguration), CommonConsts.FILENAME_REQUEST_SUBJECT);

    }
    
    /**
     * 要求Subjectのパスを取得する.
     * (SSAサーバ用)
     * 
     * @return String 要求Subjectのパス.
     */
    public static String getRequestSubjectPath () {
        // Uses the no-argument data path from SettingInfoGetter instead of a configuration, then
        // appends ssaDataPath and a new UUID.
        return joinPath(createSSATempPath(), CommonConsts.FILENAME_REQUEST_SUBJECT);
        
    }

    /**
     * 要求Subjectのパスを取得する.
     * 
     * @param ssaTempPath
     *            SSAテンポラリーフォルダ
     * @return String 要求Subjectのパス.
     */
    public static String getRequestSubjectPath (final String ssaTempPath) {
        // Uses the given folder as it is; only the file name from
        // CommonConsts.FILENAME_REQUEST_SUBJECT is added.
        return joinPath(ssaTempPath, CommonConsts.FILENAME_REQUEST_SUBJECT);

    }
    
    /**
     * 要求DistDataXMLのパスを取得する.
     * @param globalConfiguration GlobalConfiguration
     * @return String 要求DistDataXMLのパス.
     */
    public static String getRequestDistDataXMLPath(GlobalConfiguration globalConfiguration) {
        // Each call creates a separate UUID folder, so this file never shares a folder with paths
        // from other GlobalConfiguration overloads.
        return joinPath(createSSATempPath(globalConfiguration), CommonConsts.FILENAME_REQUEST_DISTDATA_XML);
    }
    
    /**
     * 要求DistDataXMLのパスを取得する.
     * @param ssaTempPath SSAテンポラリーフォルダ
     * @return String 要求DistDataXMLのパス.
     */
    public static String getRequestDistDataXMLPath(String ssaTempPath) {
        // Pass the folder already used for the request XML to keep both files side by side.
        return joinPath(ssaTempPath, CommonConsts.FILENAME_REQUEST_DISTDATA_XML);
    }
    
    /**
     * 応答XMLのパスを取得する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @return String 応答XMLのパス.
     */
    public static String getResponseXMLPath(final GlobalConfiguration globalConfiguration) {
        // A new UUID folder is created on every call, as in the other GlobalConfiguration getters.
        return joinPath(
                        createSSATempPath(globalConfiguration),
                        CommonConsts.FILENAME_RESPONSE_XML);
    }
    
    /**
     * 応答XMLのパスを取得する.
     * 
     * @return String 応答XMLのパス.
     */
    public static String getResponseXMLPath() {
        // Uses the no-argument data path, so it does not depend on any GlobalConfiguration.
        return joinPath(createSSATempPath(), CommonConsts.FILENAME_RESPONSE_XML);
    }


    /**
     * 応答XMLのパスを取得する.
     * 
     * @param ssaTempPath
     *            SSAテンポラリーフォルダ
     * @return String 応答XMLのパス.
     */
    public static String getResponseXMLPath (final String ssaTempPath) {
        // No folder is created; the caller's folder must already exist.
        return joinPath(ssaTempPath, CommonConsts.FILENAME_RESPONSE_XML);

    }

    /**
     * データ配信アプリのResponse.zipのパスを取得する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @return String Response.zipのパス.
     */
    public static String getResponseZipPath (final GlobalConfiguration globalConfiguration) {
        // The zip lands in its own new UUID folder; use the String overload to place it beside
        // files that were already written.
        return joinPath(createSSATempPath(globalConfiguration), CommonConsts.FILENAME_RESPONSE_ZIP);

    }

    /**
     * データ配信アプリのResponse.zipのパスを取得する.
     * (SSAサーバ用)
     * 
     * @return String Response.zipのパス.
     */
    public static String getResponseZipPath () {
        // No-argument variant: the no-argument data path, then ssaDataPath, then a new UUID.
        return joinPath(createSSATempPath(), CommonConsts.FILENAME_RESPONSE_ZIP);
        
    }

    /**
     * データ配信アプリのResponse.zipのパスを取得する.
     * 
     * @param ssaTempPath
     *            SSAテンポラリーフォルダ
     * @return String Response.zipのパス.
     */
    public static String getResponseZipPath (final String ssaTempPath) {
        // Joins only, with no folder creation.
        return joinPath(ssaTempPath, CommonConsts.FILENAME_RESPONSE_ZIP);

    }

    /**
     * 応答Subjectのパスを取得する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @return String 応答Subjectのパス.
     */
    public static String getResponseSubjectPath (final GlobalConfiguration globalConfiguration) {
        // Like the other GlobalConfiguration getters, this creates a fresh folder on every call.
        return joinPath(
                        createSSATempPath(globalConfiguration),
                        CommonConsts.FILENAME_RESPONSE_SUBJECT);

    }
    
    /**
     * アイコンイメージファイルのパスを取得する.
     * 
     * @param globalConfiguration グローバルコンフィグレーション
     * @param iconFileName アイコンファイル名
     * @return String アイコンファイルのパス
     */
    public static String getResponseIconFilePath(GlobalConfiguration globalConfiguration, String iconFileName) {
    	// The icon name is used as given, so a name that contains folders is placed under them
    	// inside the new UUID folder.
    	return joinPath(createSSATempPath(globalConfiguration), iconFileName);
    }

    /**
     * 応答Subjectのパスを取得する.
     * 
     * @param ssaTempPath
     *            SSAテンポラリーフォルダ
     * @return String 応答Subjectのパス.
     */
    public static String getResponseSubjectPath (final String ssaTempPath) {
        // Joins only; the caller owns the folder.
        return joinPath(ssaTempPath, CommonConsts.FILENAME_RESPONSE_SUBJECT);

    }

    /**
     * 画面データのパスを取得する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @param screenDataFileName
     *            画面データファイル名
     * @return String 画面データのパス.
     */
    public static String getScreenDataPath (final GlobalConfiguration globalConfiguration,
            final String screenDataFileName) {
        // Each screen data file requested this way gets its own new UUID folder.
        return joinPath(createSSATempPath(globalConfiguration), screenDataFileName);

    }
    
    /**
     * 画面データのパスを取得する.
     * (SSAサーバ用)
     * @param screenDataFileName 画面データファイル名
     * @return String 画面データのパス.
     */
    public static String getScreenDataPath(final String screenDataFileName) {
        // Uses the no-argument data path with a new UUID folder.
        return joinPath(createSSATempPath(), screenDataFileName);
        
    }

    /**
     * ドキュメント送信成功回数ファイルのパスを取得する.
     * (SSAサーバ用)
     * @return String ドキュメント送信成功回数ファイルのパス.
     */
    public static String getTransmittedFileCountPath() {
        // Unlike the temp-path getters, this path has no UUID and uses the public
        // SSA_DATA_PATH_SERVER instead of ssaDataPath, so every call returns the same file and
        // changing that static field moves it.
        String datapath = SettingInfoGetter.getDataPath();

        StringBuffer filePath = new StringBuffer(datapath);
        // A slash is added only when missing, so "/opt/data" and "/opt/data/" both become
        // "/opt/data/ssa/transmittedFileCount.xml".
        if(!datapath.endsWith("/")){
            filePath.append("/");
        }
        filePath.append(SSA_DATA_PATH_SERVER);
        filePath.append("/");
        filePath.append("transmittedFileCount.xml");

        String result = filePath.toString();

        File file = new File(result);
        File fileParent = file.getParentFile();
        // The path always contains a '/', so getParentFile is not null; mkdirs creates the ssa
        // folder when needed and its boolean result is not checked.
        fileParent.mkdirs();

        return result;
    }

    /**
     * アダプタの添付写真ファイル，プレビュー存在フォルダの一時ファイルを削
     * 除するための時刻一時保存用ファイルのパスを取得する.
     * (SSAサーバ用)
     * @return String 時刻一時保存用ファイルのパス.
     */
    public static String getAdapterPictureGarbageCleanFilePath() {
        // Built the same way as getTransmittedFileCountPath and stored in the same ssa folder;
        // only the file name differs.
        String datapath = SettingInfoGetter.getDataPath();

        StringBuffer filePath = new StringBuffer(datapath);
        if(!datapath.endsWith("/")){
            filePath.append("/");
        }
        filePath.append(SSA_DATA_PATH_SERVER);
        filePath.append("/");
        filePath.append("PictureGarbageCleanTime.xml");

        String result = filePath.toString();

        File file = new File(result);
        File fileParent = file.getParentFile();
        fileParent.mkdirs();

        return result;
    }
    
    /**
     * SSAテンポラリーパスを作成する.
     * 
     * @param globalConfiguration
     *            グローバルコンフィグレーション
     * @return String ssaテンポラリーパス
     */
    public static String createSSATempPath (final GlobalConfiguration globalConfiguration) {
        // Folder creation happens here, not in getSSATempPath, so callers that need only the name
        // can call getSSATempPath without touching the disk.
        String result = getSSATempPath(globalConfiguration);
        ensureDirectory(result);
        return result;

    }
    
    /**
     * SSAテンポラリーパスを作成する.
     * (SSAサーバ用)
     * @return String ssaテンポラリーパス
     */
    public static String createSSATempPath(){
        // Same as the configuration overload, but with the no-argument data path.
        String result = getSSATempPath();
        ensureDirectory(result);
        return result;
        
    }

    /**
     * ファイルパスに対してファイルの削除を行う.
     * [List]のなかにある
     * ファイルパスに対して
     * ファイルの削除を行う.
     * 
     * @param file
     *            ファイル
     */
    public static void deleteFilePaths(final List file){
        // Each element is cast to String, so a File or any other object throws ClassCastException,
        // and a null list throws NullPointerException. Failures to delete, such as a missing file
        // or a non-empty folder, go unnoticed because the result of File.delete is ignored.
        for (int i = 0; file.size() > i; i++){
            deleteFilePath((String)file.get(i));
        }
    }

    /**
     * ファイルに対してファイルの削除を行う.
     * [List]のなかにある
     * ファイルに対して
     * ファイルの削除を行う.
     * 
     * @param file
     *            ファイル
     */
    public static void deleteFiles(final List file){
        for (int i = 0; file.size() > i; i++){
            // Elements must be File objects; a null element throws NullPointerException when
            // delete is called on it.
            File f = (File)file.get(i);
            f.delete();
        }
    }

    /**
     * ファイルパスに対してファイルの削除を行う.
     * @param file ファイルパス
     */
    public static void deleteFilePath(final String file){
        File f = new File(file);
        // File.delete returns false without throwing when the file is absent, so a repeated call
        // just does nothing.
        f.delete();
    }

    /**
     * 親フォルダの削除を行う（String）.
     * */
    public static void deleteParentFolders(final List folder) {
        // A null list is ignored. A String goes to the path overload; anything else, including a
        // null element, goes to the File overload, which skips null. A non-null element that is
        // neither a String nor a File throws ClassCastException.
        if (folder != null) {
            for (int i = 0; i < folder.size(); i++) {
                Object obj = folder.get(i);
                if (obj instanceof String) {
                    deleteParentFolder((String) obj);
                } else {
                    deleteParentFolder((File) obj);
                }
            }
        }
    }

    /**
     * 親フォルダの削除を行う（String）.
     * @param file ファイルパス
     */
    public static void deleteParentFolder(final String file){
        if(file != null){
            File parent = new File(file).getParentFile();
            if(parent != null && parent.exists()){
                // File.delete removes a folder only when it is empty, so this succeeds only after
                // the files inside are gone, for example after deleteFilePaths.
                parent.delete();
            }
        }
    }

    /**
     * 親フォルダの削除を行う（File）.
     * @param file ファイル
     */
    public static void deleteParentFolder(final File file){
        if(file != null){
            File parent = file.getParentFile();
            if(parent != null && parent.exists()){
                // Same rule as the String overload: only an empty parent folder is removed.
                parent.delete();
            }
        }
    }

    /**
     * フォルダのファイル削除を行う.
     * */
    public static void deleteDirectories(final List folder) {
        if (folder != null) {
            for (int i = 0; i < folder.size(); i++) {
                Object obj = folder.get(i);
                // Null entries are skipped. FileUtils.deleteDirectory removes the folder itself
                // along with everything beneath it, not only its contents; a non-null element that
                // is not a String or File throws ClassCastException.
                if (obj != null) {
                    if (obj instanceof String) {
                        // stringパスはそのフォルダ内の子孫ファイルを削除
                        try {
                            FileUtils.deleteDirectory(new File((String) obj));
                        } catch (IOException e) {
                            // The error is printed and the loop moves on to the next entry, so one
                            // failure does not stop the rest.
                            e.printStackTrace();
                        }
                    } else {
                        // stringパス(File)はそのフォルダ内の子孫ファイルを削除
                        try {
                            FileUtils.deleteDirectory((File) obj);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 親フォルダ内の子孫ファイルを削除を行う（String）.
     * */
    public static void deleteParentDirectories(final List folder) {
        if (folder != null) {
            for (int i = 0; i < folder.size(); i++) {
                Object obj = folder.get(i);
                // 親フォルダ内の子孫ファイルを削除
                if (obj instanceof String) {
                    deleteParentDirectory((String) obj);
                } else {
                    deleteParentDirectory((File) obj);
                }
            }
        }
    }

    /**
     * 親フォルダ内の子孫ファイルを削除を行う（String）.
     * */
    public static void deleteParentDirectory(final String file) {
        if (file != null) {
            File parent = new File(file).getParentFile();
            if (parent != null && parent.exists()) {
                try {
                    // Removes the whole parent folder recursively, including any files next to the
                    // given one; for a file inside a UUID temp folder, this clears that whole
                    // folder.
                    FileUtils.deleteDirectory(parent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 親フォルダ内の子孫ファイルを削除を行う（File）.
     * */
    public static void deleteParentDirectory(final File file) {
        if (file != null) {
            File parent = file.getParentFile();
            if (parent != null && parent.exists()) {
                try {
                    // Same recursive removal of the parent, starting from a File.
                    FileUtils.deleteDirectory(parent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ログの出力を行う.
     * @param message 出力メッセージ
     * @param classname クラス名(ログを出力したい場所のクラス名をいれてください)
     */
    public static void logWrite(String classname,String message ){
        // Builds "[SSA " + classname + "] " + message; for example, classname "Uploader" and
        // message "start" give "[SSA Uploader] start". The text is always printed to standard
        // output and is also passed to the debug log.
        StringBuffer sb = new StringBuffer();
        sb.append("[SSA ");
        sb.append(classname);
        sb.append("] ");
        sb.append(message);
        System.out.println(sb.toString());
        writeDebugLog(sb.toString());
    }

    /**
     * ログの出力を行う.
     * @param message 出力メッセージ
     * (ログレベルはDebugを指定する。）
     */
    public static void logWrite(String message ){
        // Same as the two-argument form but with no class name, so "start" becomes "[SSA] start".
        StringBuffer sb = new StringBuffer();
        sb.append("[SSA");
        sb.append("] ");
        sb.append(message);
        System.out.println(sb.toString());
        writeDebugLog(sb.toString());
    }

    /**
     * ログの書き込みを行う
     * @param classname 送信元クラス名
     * @param classpath 送信元クラスパス
     * @param message ログメッセージ
     * @param logLevel Debug:DEBUG,Info:INFO,Warn:WARNING,Error:ERROR,Fatal:FATAL
     */
    public static void logWrite(String classname,String classpath,String message,String logLevel ){
    	// The level is compared ignoring case. "debug" goes to the two-argument logWrite, which
    	// prints to standard output and drops classpath. Any other value goes to writeSystemLog,
    	// with classname as the source and classpath as the position. A level that matches none of
    	// the five constants is logged nowhere, and a null level throws NullPointerException
    	// inside writeSystemLog.
    	if(LOGLEVEL_DEBUG.equalsIgnoreCase(logLevel)){
    		logWrite(classname,message);
    	}else{
    		writeSystemLog(logLevel, classname, classpath, message, 0, 0, "");
    	}
    }

    /**
     * Zipファイルを作成する.
     * 
     * @param zippath
     *            zipファイルのパス
     * @param unzip_file
     *            unzip対象ファイル
     * @throws IOException IOException
     */
    public static void zip (final String zippath, final List unzip_file) throws IOException {
        File res_zip = new File(zippath);
        ZipOutputStream out_zip = null;
        BufferedInputStream in_zip = null;
        try {
            // Any existing file at zippath is overwritten.
            out_zip = new ZipOutputStream(new FileOutputStream(res_zip));

            // Each element must be a path string; the files are added in list order.
            for (int i = 0; unzip_file.size() > i; i++) {
                File res_xml = new File((String) unzip_file.get(i));
                // Entries use only the file's name, without its folders, so the archive is flat;
                // two list entries with the same name make putNextEntry throw a ZipException for
                // the duplicate entry.
                ZipEntry e = new ZipEntry(res_xml.getName());
                out_zip.putNextEntry(e);
                in_zip = new BufferedInputStream(new FileInputStream(res_xml));
                IOUtils.copy(in_zip, out_zip);

                // Each input is closed before the next is opened, so only one input file is open
                // at a time. The finally block may close the last one again, which has no effect
                // on a closed stream.
                if (in_zip != null) {
                    in_zip.close();
                }
                // closeEntry must follow the copy so that the entry's data is finished before
                // putNextEntry starts the next one.
                out_zip.closeEntry();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Errors are printed and then rethrown unchanged to the caller.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in_zip != null) {
                    in_zip.close();
                }
                if (out_zip != null) {
                    // Closing the ZipOutputStream finishes the archive by writing its central
                    // directory; without this the zip file is not complete.
                    out_zip.close();
                }
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Zipファイルを解凍する.
     * 
     * @param zip_path
     *            zipファイルのパス
     * @param unzip_extracted_folder
     *            解凍先のフォルダ
     * @return List 解凍ファイルパスリスト
     */
    public static List unzip (final String zip_path, final String unzip_extracted_folder) {
        List filepathlist = new ArrayList();
        ZipInputStream zip = null;
        FileOutputStream fos = null;
        BufferedInputStream in_zip = null;
        try {
            // Reads the archive from the file at zip_path; a missing file throws
            // FileNotFoundException, which is wrapped below.
            zip = new ZipInputStream(new FileInputStream(zip_path));
            ZipEntry ze = null;

            // Entries are written directly under the target folder by their stored names. Folders
            // inside the archive are not created, so an entry whose folder does not already exist
            // fails with FileNotFoundException, wrapped in a RuntimeException.
            while ((ze = zip.getNextEntry()) != null) {
                String entryName = ze.getName();
                String path = unzip_extracted_folder + File.separator + entryName;
                // isInsideFolder resolves the combined path; an entry that would land outside the
                // target folder, such as one whose name contains "../", is skipped and not listed.
                if (!isInsideFolder(unzip_extracted_folder, path)) {
                    zip.closeEntry();
                    continue;
                }
                // A new buffer wraps the ZipInputStream for each entry. ZipInputStream reads stop
                // at the end of the current entry, so the buffer never takes in bytes from the
                // next entry.
                in_zip = new BufferedInputStream(zip);

                fos = new FileOutputStream(path);
                IOUtils.copy(in_zip, fos);

                // Closed here so each output file is complete before the next one is opened; the
                // second close in the finally block has no effect.
                fos.close();
                zip.closeEntry();
                filepathlist.add(path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Checked exceptions are wrapped, so this overload throws only unchecked exceptions,
            // unlike the InputStream overload.
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (zip != null) {
                    // Closing the ZipInputStream also closes the file stream it reads from.
                    zip.close();
                }
                if (in_zip != null) {
                    in_zip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Holds only the files that were written, in archive order; skipped entries are left out,
        // and an empty archive gives an empty list.
        return filepathlist;
    }

    /**
     * Zipファイルを解凍する.
     * 
     * @param zipdata
     *            zipデータ
     * @param unzip_extracted_folder
     *            解凍先のフォルダ
     * @return Response.xmlのストリームとプロフィル画像の保存先(Map)
     * @throws IOException 読み込みまたはファイル出力に失敗した場合
     */
    public static Map unzip (final InputStream zipdata, final String unzip_extracted_folder) throws IOException {
        List filepathlist = new ArrayList();
        Map returnMap = new HashMap();
        ByteArrayInputStream inputXml = null;
        ByteArrayOutputStream outputXml = new ByteArrayOutputStream();
        ZipInputStream zip = null;
        FileOutputStream fos = null;
        BufferedInputStream in_zip = null;
        try {
            zip = new ZipInputStream(zipdata);
            ZipEntry ze = null;

            // Reads the caller's stream to its end, one entry at a time.
            while ((ze = zip.getNextEntry()) != null) {
                String entryName = ze.getName();
                String path = unzip_extracted_folder + File.separator + entryName;
                in_zip = new BufferedInputStream(zip);
                // Directory entries are skipped; folders are created from each file entry's parent
                // instead.
                if (ze.isDirectory()) {
                    continue;
                }

                // 「Response.xml」のみインメモリーに保存する。
                if(entryName.equals("Response.xml")){
                    // Only an entry whose stored name is exactly "Response.xml", at the archive
                    // root and matching case, is kept in memory and never written to disk; this
                    // check runs before the folder check. outputXml is shared across the loop, so
                    // a second entry with that name would be appended and the new stream would
                    // hold both.
                    IOUtils.copy(in_zip, outputXml);
                    inputXml = new ByteArrayInputStream(outputXml.toByteArray());
                    zip.closeEntry();
                    continue;
                }

                // Any other entry that would land outside the target folder is skipped, as in the
                // path overload.
                if (!isInsideFolder(unzip_extracted_folder, path)) {
                    zip.closeEntry();
                    continue;
                }

                // ディレクトリがない場合は作成する
                File target = new File(path);
                File parent = target.getParentFile();
                // Unlike the path overload, missing folders for nested entries are created, so
                // "img/a.png" is written to unzip_extracted_folder/img/a.png. The parent is not
                // null because the path always holds the folder and a separator.
                parent.mkdirs();

                fos = new FileOutputStream(path);
                IOUtils.copy(in_zip, fos);

                fos.close();
                zip.closeEntry();
                filepathlist.add(path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Exceptions are printed and rethrown as they are, not wrapped.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (zip != null) {
                    // Closing the ZipInputStream also closes the caller's zipdata stream.
                    zip.close();
                }
                if (in_zip != null) {
                    in_zip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The RESPONSE_XML value is null when the archive has no root "Response.xml";
        // RESPONSE_FILEPATH holds the written paths in archive order.
        returnMap.put(CommonConsts.RESPONSE_XML, inputXml);
        returnMap.put(CommonConsts.RESPONSE_FILEPATH, filepathlist);
        return returnMap;
    }

    /**
     * パスが指定フォルダ配下にあるかを判定する.
     * @param folder フォルダ
     * @param path 判定するパス
     * @return フォルダ配下の場合true
     * @throws IOException IOException
     */
    private static boolean isInsideFolder(final String folder, final String path) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the comparison uses where the
        // file would really be; this can throw IOException.
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Adding the separator stops a sibling folder with a longer name from matching: for base
        // "/data/ssa", "/data/ssa2/x" fails while "/data/ssa/x" passes. The folder itself also
        // fails, because "/data/ssa" does not start with "/data/ssa/".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Longの値をIntに切り捨てる.
     * 
     * @param lorigin
     *            Longデータ
     * @return intデータ
     */
    public static int ltoi (final long lorigin) {
        // intValue keeps the low 32 bits: 5L gives 5, 2147483648L gives -2147483648 and
        // 4294967297L gives 1, so large values wrap around instead of being clamped.
        Long l = new Long(lorigin);
        return l.intValue();
    }

    /**
     * ファイルからSubjectを読み込む.
     * @throws FileNotFoundException 指定したファイルが存在しない場合に発生
     * @throws IOException ファイルアクセス中に入出力例外が発生した場合に発生
     * @throws ClassNotFoundException クラスが見つからなかった場合に発生
     * 
     * @param filePath ファイルパス
     * @return 呼び出し先のメソッドより返却されるSubject
     */
    public static Subject getSubject(final String filePath) throws FileNotFoundException,
            IOException,
            ClassNotFoundException {
        FileInputStream fstream = new FileInputStream(filePath);
        ObjectInputStream oistream = new ObjectInputStream(fstream);

        // Reads a single object and casts it to SubjectAgent; any other type throws
        // ClassCastException. writeSubjectToFile writes this form.
        SubjectAgent sa = (SubjectAgent) oistream.readObject();
        // toSubject turns the stored agent into the Subject that is returned.
        Subject subject = sa.toSubject();
        // The object stream is closed first, which also closes the file stream, so the second
        // close has no further effect.
        oistream.close();
        fstream.close();

        return subject;
    }

    /**
     * ファイルからSubjectを読み込み、ログインする.
     * @throws IOException ファイルアクセス中に入出力例外が発生した場合に発生
     * @throws ClassNotFoundException クラスが見つからなかった場合に発生
     * @throws GeneralSecurityException if any security problem is detected
     * 
     * @param filePath ファイルパス
     * @return 呼び出し先のメソッドより返却されるSubject
     */
    public static Subject getSubjectByLogin(final String filePath)
            throws IOException,
            ClassNotFoundException,
            GeneralSecurityException {
        FileInputStream fstream = null;
        ObjectInputStream oistream = null;
        Subject subjectLogin = null;

        try {
            fstream = new FileInputStream(filePath);
            oistream = new ObjectInputStream(fstream);

            SubjectAgent sa = (SubjectAgent) oistream.readObject();

            // The agent goes through importSubject before login, and the imported agent, not the
            // one read from the file, is what the authenticator receives.
            SubjectAgent importedAgent = sa.importSubject();

            // ローカル認証で利用
            Authenticator authenticator = new DefaultAuthenticator();
            // A DefaultAuthenticator is made for each call, and login is called with null as its
            // second argument.
            subjectLogin = authenticator.login(importedAgent, null);

        } catch (FileNotFoundException e) {
            // LoginException extends GeneralSecurityException and FileNotFoundException extends
            // IOException, so each subclass catch must come before its parent's catch or the code
            // will not compile; every branch only prints and rethrows.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (LoginException e) {
            e.printStackTrace();
            throw e;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (oistream != null) {
                    oistream.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException from closing is rethrown and would replace any exception already
                // leaving the try block.
                throw e;
            }
        }

        // Reached only when login returned without throwing, so this holds the Subject that login
        // returned.
        return subjectLogin;
    }

    /**
     * Subjectをファイルに書き込む.
     * @throws IOException ファイルアクセス中に入出力例外が発生した場合に発生
     * 
     * @param subject_ Subject
     * @param filePath_ filePath_
     */
    public static void writeSubjectToFile(final Subject subject_, final String filePath_)
            throws IOException {
        SubjectAgent sa = null;
        FileOutputStream fstream = null;
        ObjectOutputStream oostream = null;

        // The SubjectAgent is made before any file is opened, so a failure here leaves no file
        // created.
        sa = SubjectAgent.createObject(subject_);

        try {
            // Any existing file at filePath_ is overwritten.
            fstream = new FileOutputStream(filePath_);
            oostream = new ObjectOutputStream(fstream);

            oostream.writeObject(sa);
        } catch (IOException e) {
            throw e;
        } finally {
            if (oostream != null) {
                // Closing the ObjectOutputStream flushes it and closes fstream, so the later close
                // does nothing more.
                oostream.close();
            }
            if (fstream != null) {
                fstream.close();
            }
        }
    }

    /**
     * Subjectをストリームに書き込む.
     * @throws IOException ファイルアクセス中に入出力例外が発生した場合に発生
     * 
     * @param subject_ Subject
     * @return 呼び出し先のメソッドより返却されるByteArrayOutputStream
     */
    public static ByteArrayOutputStream writeSubjectToOutputStream(final Subject subject_)
            throws IOException {
        SubjectAgent sa = null;
        ByteArrayOutputStream ostream = null;
        ObjectOutputStream oostream = null;

        // The agent is created outside the try, so its exceptions reach the caller directly.
        sa = SubjectAgent.createObject(subject_);

        try {
            ostream = new ByteArrayOutputStream();
            oostream = new ObjectOutputStream(ostream);

            oostream.writeObject(sa);
        } catch (IOException e) {
            throw e;
        } finally {
            if (oostream != null) {
                // Closing the ObjectOutputStream flushes its buffered bytes into ostream; without
                // this step the returned buffer could be incomplete. A ByteArrayOutputStream needs
                // no close, so the returned stream stays usable.
                oostream.close();
            }
        }

        // Callers get the serialized bytes with toByteArray.
        return ostream;
    }

    /**
     * エクスポートしたSubjectをファイルに書き込む.
     * @throws IOException ファイルアクセス中に入出力例外が発生した場合に発生
     * @throws GeneralSecurityException if any security problem is detected  
     * 
     * @param subject_ Subject
     * @param filePath_ filePath_
     */
    public static void writeSubjectToFileInMaster(final Subject subject_, final String filePath_)
            throws IOException,
            GeneralSecurityException {
        SubjectAgent sa = null;
        SubjectAgent sakey = null;
        FileOutputStream fstream = null;
        ObjectOutputStream oostream = null;

        sa = SubjectAgent.createObject(subject_);

        try {
            // The object written is the one returned by export, called with a null first argument
            // and a new SeedKey, not the plain agent that writeSubjectToFile writes.
            sakey = sa.export(null, new SeedKey());
        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
            throw ex;
        }

        try {
            // The file is opened only after export succeeds, so a security failure creates no
            // file.
            fstream = new FileOutputStream(filePath_);
            oostream = new ObjectOutputStream(fstream);

            oostream.writeObject(sakey);
        } catch (IOException e) {
            throw e;
        } finally {
            if (oostream != null) {
                oostream.close();
            }
            if (fstream != null) {
                fstream.close();
            }
        }
    }
    
    /**
     * Subjectをエクスポートする.
     * @param subject_ Subject
     * @return subject_ Subjectを暗号化して返却します
     * @throws GeneralSecurityException GeneralSecurityException
     */
    public static Subject exportSubject(final Subject subject_) throws GeneralSecurityException {
        // parameters
        String type = System.getProperty("gsnx.type", null);
        String mode = null;
        boolean encryptSubject = false;

        // The GlobalConfiguration comes from InstanceProvider. When none is returned, mode stays
        // null and encryptSubject stays false, so the Subject comes back unchanged.
        GlobalConfiguration globalConfiguration = 
            (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        if(globalConfiguration != null) {
            mode = globalConfiguration.getString("XG-SDiP_Application.Environment.Mode", null);
            encryptSubject =
                globalConfiguration.getBoolean("XG-SDiP_Application.Environment.IsProfileSync", false);
        }

        Subject subject = subject_;

        // All three must hold: the system property gsnx.type is "p2p", the configured Mode is
        // "server" (both ignoring case), and IsProfileSync is true. For example, type "P2P", mode
        // "Server" and true lead to export, while mode "client" returns the input as it is. The
        // constant is on the left of each test, so a null type or mode simply gives false.
        if("p2p".equalsIgnoreCase(type) && "server".equalsIgnoreCase(mode) && encryptSubject) {
            SubjectAgent sa = SubjectAgent.createObject(subject);

            SubjectAgent sakey = null;
            try {
                sakey = sa.export(null, new SeedKey());
            } catch (GeneralSecurityException ex) {
                ex.printStackTrace();
                throw ex;
            }
            // The exported agent is turned back into a Subject, so callers get a new Subject
            // object instead of the one they passed in.
            subject = sakey.toSubject();
        }

        // When the condition fails, this is the same instance the caller passed.
        return subject;
    }

    /**
     * SSA用のTempPathを取得する.
     * 
     * @param globalConfiguration
     *            GlobalConfiguration.
     * @return ssaTempPath String.
     */
    public static String getSSATempPath(GlobalConfiguration globalConfiguration) {
        String ssaTemp = null;
        // A null configuration falls back to the no-argument data path; otherwise the
        // configuration is handed to SettingInfoGetter.
        if (null == globalConfiguration){
            ssaTemp = joinPath(SettingInfoGetter.getDataPath(), getSSADataPath());
        } else {
            ssaTemp = joinPath(SettingInfoGetter.getDataPath(globalConfiguration), getSSADataPath());
        }
        // A new time-based UUID is added on every call; for example, data path "/opt/data" and
        // ssaDataPath "tmp/ssa" give "/opt/data/tmp/ssa/<uuid>". Nothing is created on disk here.
        ssaTemp = joinPath(ssaTemp, generateUuid());
        return ssaTemp;
    }
    
    /**
     * SSA用のTempPathを取得する.
     * (SSAサーバ用)
     * @return ssaTempPath String
     */
    public static String getSSATempPath(){
        String ssaTemp = null;
        // Same as the null-configuration branch of the overload above.
        ssaTemp = joinPath(SettingInfoGetter.getDataPath(), getSSADataPath());
        ssaTemp = joinPath(ssaTemp, generateUuid());
        return ssaTemp;
        
    }
    
    /**
     * SSAデータの格納ディレクトリを設定する.
     * @param dataPath データディレクトリ
     */
    public static void setSSADataPath(final String dataPath) {
        // This static value is shared by every caller in the JVM and is read at call time, so it
        // changes all later getSSATempPath and createSSATempPath results.
        ssaDataPath = dataPath;
    }
    
    /**
     * SSAデータの格納ディレクトリを取得する.
     * @return ディレクトリ
     */
    public static String getSSADataPath() {
        return ssaDataPath;
    }
    
    /**
     * 親パスに子パスを結合したパス取得.
     * @param root 親パス
     * @param path 子パス
     * @return 結合したパス
     */
    private static String joinPath(final String root, final String path) {
        // File(parent, child) adds the platform separator and removes a duplicate one: on a system
        // using '/', "data/" and "ssa" give "data/ssa". A null root gives just the child path.
        File file = new File(root, path);
        return file.getPath();
    }

    /**
     * UUIDを生成する.
     * 
     * @return UUID
     */
    private static String generateUuid (){
        UUIDGenerator uuidGen = UUIDGenerator.getInstance();
        // Time-based UUIDs differ from call to call, which is what keeps each temporary folder
        // separate.
        UUID uuid = uuidGen.generateTimeBasedUUID();
        return uuid.toString();

    }

    /**
     * 指定したパスに対して, ディレクトリが存在しない場合はディレクトリを作成する.
     * 
     * @param dir
     *            ディレクトリパス
     */
    private static void ensureDirectory (final String dir) {
        File file = new File(dir);
        // mkdirs also creates missing parent folders. Its false result, when the folder already
        // exists or cannot be made, is not checked, so the path is returned either way.
        file.mkdirs();
    }

    /**
     * システムログの書き込みを行う.
     * @param logLevel ログレベル
     * @param sourceName Source Name
     * @param contentName contentName
     * @param logMessage ログメッセージ
     * @param errorCode エラーコード
     * @param actionCode actionCode
     * @param jobID ジョブID
     */
    private static void writeSystemLog(final String logLevel,final String sourceName,final String contentName,final String logMessage,
            final int errorCode,final int actionCode,final String jobID) {

        // Debugレベルの場合のみDebug判別
        if(logLevel.equalsIgnoreCase(LOGLEVEL_DEBUG)){
            // For debug records, this returns early when the logger's debug level is off, so no
            // SystemLogInfo is built.
            if (false == logger.isDebugEnabled()) {
                return;
            }
        }

        SystemLogInfo logInfo = new SystemLogInfo();
        logInfo.setSource(sourceName);
        logInfo.setPosition(contentName);
        logInfo.setNote(logMessage);
        // The record always carries the component ID "sdipprsc" and zero error and action codes.
        logInfo.setComponentID("sdipprsc"); 
        logInfo.setErrorCode(0);
        logInfo.setActionCode(0);   
        logInfo.setJobId(jobID);
        // Levels are matched ignoring case; a value that matches none of the five constants falls
        // through, and nothing is logged.
        if (logLevel.equalsIgnoreCase(LOGLEVEL_DEBUG)) {
            logger.debug(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_INFO)) {
            logger.info(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_WARNING)) {
            logger.warn(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_ERROR)) {
            logger.error(logInfo);
        } else if (logLevel.equalsIgnoreCase(LOGLEVEL_FATAL)) {
            logger.fatal(logInfo);
        }
    }
    
    /**
     * debugログを書き出す.
     * @param message ログ出力用メッセージ
     */
    private static void writeDebugLog(final String message) {
        // When debug is on, the message reaches the logger twice: once as a SystemLogInfo record
        // from writeSystemLog and once as the plain string.
        writeSystemLog(LOGLEVEL_DEBUG, "", "", message, 0, 0, "");
        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }
    
    /**
    * オブジェクトをシリアライズする.
    * @param obj オブジェクト
    * @param path シリアライズ先のパス
    * @throws IOException 入出力例外が発生したか、直列化中に不正なオブジェクトが検出された場合に発生
    */
    public static void serialize(final Object obj, final String path) throws IOException {
        ObjectOutputStream fout = null;

        try {
            // Overwrites any file at path; the object and everything it refers to must be
            // Serializable, or writeObject throws NotSerializableException.
            fout = new ObjectOutputStream(
                    new FileOutputStream(path));
            fout.writeObject(obj); 
        } catch (IOException e) {
            throw e;
        } finally {
            if (fout != null) {
                // Closing the ObjectOutputStream flushes it and also closes the file stream it
                // wraps.
                fout.close();
            }
        }
        return;
    }
    
    /**
     * シリアライズされたファイルをオブジェクトに変換する.
     * @param path シリアライズされたファイルのパス
     * @return 呼び出し先のメソッドから返却されるオブジェクト
     * @throws IOException 入出力例外が発生した場合に発生
     * @throws ClassNotFoundException 復元するオブジェクトのクラスが見つからない場合に発生
     */
    public static Object deserialize(final String path) throws IOException, ClassNotFoundException {
        ObjectInputStream fin = null;
        Object obj = null;
        try {
            fin = new ObjectInputStream(
                    new FileInputStream(path));
            // Returns the first object in the file; the caller must cast it to the type it
            // expects.
            obj = fin.readObject();
        } catch (IOException e) {
            throw e;
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
        return obj;
    }
    
    /**
     * ストリームの内容をファイルに保存する.
     * @throws IOException ファイルアクセス中に入出力例外が発生した場合に発生
     * 
     * @param istream InputStream
     * @param filePath 保存先のファイルパス
     */
    public static void saveAsFile(final InputStream istream, final String filePath)
            throws IOException {

        // Any existing file at filePath is overwritten.
        FileOutputStream fout = new FileOutputStream(filePath);
        try {
            IOUtils.copy(istream, fout);
        } catch (IOException e) {
            throw e;
        } finally {
            // The input stream is closed here even on success, so the caller must not use it
            // afterwards.
            istream.close();

            fout.flush();
            fout.close();
        }
    }
    
    /**
     * sslかどうかを判定する.
     * @param ssaServerURL 判定するURL
     * @return boolean
     */
    public static boolean isSSL(String ssaServerURL){
        return ssaServerURL.startsWith("https");
    }
    
    /**
     * システムのインストールパスを取得する.
     * @return String
     */
    public static String getSystemInstallPath() {
	// Returns null when the system property is not set.
	return System.getProperty(SSAConstants.SYSTEM_INSTALL_PATH_PROP);
    }
    
    /**
     * システムのデータパスを取得する.
     * @return String
     */
    public static String getSystemDataPath() {
	// Returns null when the system property is not set.
	return System.getProperty(SSAConstants.SYSTEM_DATA_PATH_PROP);
    }
    
    /**
     * SDiPインストールディレクトリのtmpディレクトリへのパスを返す.
     * 
     * @return tmpディレクトリへのパス
     */
    public static String getSysTmpPath () {
        StringBuffer sbPath = new StringBuffer();
        // StringBuffer appends a null install path as the text "null", which gives "null/tmp";
        // with "/opt/sdip" the result is "/opt/sdip/tmp". The separator added is always '/'.
        sbPath.append(getSystemInstallPath());
        sbPath.append("/tmp");
        return sbPath.toString();
    }
    
}
