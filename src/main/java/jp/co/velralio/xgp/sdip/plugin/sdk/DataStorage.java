/*
 * Reads, writes, deletes and checks byte data in one of two places, chosen by the ID. A null or
 * empty ID selects a file in a temporary folder, built from the xgp.dataPath system property and
 * the configured file-service.tmp-folder-path. Any other ID selects a distribution-setting Item
 * and its named file stream. Each public pair of methods takes either "ID@fileName" as one string
 * or the two parts separately, and both forms go into one private worker per operation.
 * Temporary-folder paths are resolved canonically and refused if they fall outside the folder, and
 * changes to an Item are saved by calling updateItem after the change.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;

/**
 * IDとファイル名を指定してデータの管理を行う。
 * <p>
 * IDが指定されている場合は、IDに該当する配布設定のItemに対してデータを参照・登録・削除する。<br>
 * IDが指定されていない場合は、データパス配下の一時フォルダにあるファイルを対象とする。<br>
 * IDとファイル名をまとめて指定する場合は「ID@ファイル名」の形式とする。
 * </p>
 * 
 */
public class DataStorage {
    /** IDとファイル名の区切り文字 */
    private static final String DELIMITER = "@";

    /** DistSettingManagerのキー */
    private static final String DIST_SETTING_MANAGER = "DistSettingManager";

    /** グローバルコンフィグレーションの共通コンポーネント名 */
    private static final String GLOBALCONFIGURATION_COMPONENT_NAME = "GlobalConfiguration";

    /** グローバルコンフィグレーションのプロパティ名(一時フォルダのパス) */
    private static final String GC_KEY_FS_TEMP_FOLDER = "file-service.tmp-folder-path";

    /** システムプロパティ(データパス) */
    private static final String XGP_DATA_PATH = "xgp.dataPath";

    /** パスのセパレータ */
    private static final String DIRECTORY_SEPARATOR = "/";

    /** バッファーサイズ */
    private static final int READ_BUFFER_SIZE = 4 * 1024;

    /**
     * ID、ファイル名を指定してデータを取得する。<br>
     * 指定されたIDに該当するデータがない、あるいはファイル名が見つからない場合は例外を送出する。
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @return 取得したデータ
     * @exception FileNotFoundException
     *                ファイルが見つからない場合
     */
    public static InputStream getDataByID(String ID)
            throws FileNotFoundException {
        return _getData(getInstanceID(ID), getFileName(ID));
    }

    /**
     * ID、ファイル名を指定してデータを取得する。<br>
     * 指定されたIDに該当するデータがない、あるいはファイル名が見つからない場合は例外を送出する。
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return 取得したデータ
     * @exception FileNotFoundException
     *                ファイルが見つからない場合
     */
    public static InputStream getData(String ID, String fileName)
            throws FileNotFoundException {
        // The returned stream is open, and closing it is left to the caller.
        return _getData(ID, fileName);
    }

    /**
     * ID、ファイル名を指定してデータを登録する。<br>
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @param data
     *            登録するデータ
     * @return 成功した場合はtrue、失敗した場合はfalse
     */
    public static boolean setDataByID(String ID, InputStream data)
            throws FileNotFoundException {
        // The supplied stream is read to its end but not closed here, so the caller still owns it.
        return _setData(getInstanceID(ID), getFileName(ID), data);
    }

    /**
     * ID、ファイル名を指定してデータを登録する。<br>
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @param data
     *            登録するデータ
     * @return 成功した場合はtrue、失敗した場合はfalse を返す
     */
    public static boolean setData(String ID, String fileName, InputStream data)
            throws FileNotFoundException {
        return _setData(ID, fileName, data);
    }

    /**
     * ID、ファイル名を指定して、<br>
     * 格納されたデータを削除する。
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @return 登録データの削除に成功した場合はtrue、それ以外はfalse
     */
    public static boolean deleteDataByID(String ID) {
        return _deleteData(getInstanceID(ID), getFileName(ID));
    }

    /**
     * ID、ファイル名を指定して、<br>
     * 格納されたデータを削除する。
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return 登録データの削除に成功した場合はtrue、それ以外はfalse
     */
    public static boolean deleteData(String ID, String fileName) {
        return _deleteData(ID, fileName);
    }

    /**
     * IDとファイル名を指定しデータの存在を検査する。<br>
     * 処理中に異常が発生した場合はfalseを返す。<br>
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @return true…データあり false…データなし、異常発生
     */
    public static boolean isExists(String ID) {
        // Failures inside the check yield false rather than an exception.
        return _isExists(getInstanceID(ID), getFileName(ID));
    }

    /**
     * ID、ファイル名を指定しデータの存在を検査する。<br>
     * 処理中に異常が発生した場合はfalseを返す。<br>
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * 
     * @return true…データあり false…データなし、異常発生
     */
    public static boolean isExists(String ID, String fileName) {
        return _isExists(ID, fileName);
    }

    /**
     * IDとファイル名を指定してそのファイルが揮発性かどうかを調べる。
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @return IDが指定されている場合はfalse、無い場合はtrue
     * @exception FileNotFoundException
     *                ファイルが見つからない場合
     */
    public static boolean isVolatile(String ID) throws FileNotFoundException {
        // Throws FileNotFoundException when the data does not exist; otherwise only whether an ID
        // is present decides the result.
        return _isVolatile(getInstanceID(ID), getFileName(ID));
    }

    /**
     * ID、ファイル名を指定してそのファイルが揮発性かどうかを調べる。
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return IDが指定されている場合はfalse、無い場合はtrue
     * @exception FileNotFoundException
     *                ファイルが見つからない場合
     */
    public static boolean isVolatileString(String ID, String fileName)
            throws FileNotFoundException {
        return _isVolatile(ID, fileName);
    }

    /**
     * IDとファイル名を指定してデータを取得する（共通処理）。<br>
     * 指定されたIDに該当するデータがない、あるいはファイル名が見つからない場合は例外を送出する。
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return 取得したデータ
     * @throws FileNotFoundException
     *             ファイルが見つからなかった場合
     */
    private static InputStream _getData(String ID, String fileName)
            throws FileNotFoundException {
        InputStream ins = null;
        // A null or empty ID selects the temporary-folder branch; each worker below repeats the
        // same test.
        if (ID == null || ID.compareTo("") == 0) {
            /* 一時フォルダのファイルの取得 */
            GlobalConfiguration global = getGlobalConfigInstance();
            String tempFolder = null;
            try {
                // Calling getString on a null configuration instance also throws
                // NullPointerException, so that case is caught here too; either failure leaves
                // tempFolder null.
                tempFolder = global.getString(GC_KEY_FS_TEMP_FOLDER);
            } catch (NullPointerException e) {
                tempFolder = null;
            } catch (IllegalArgumentException e) {
                tempFolder = null;
            }
            String dataPath = System.getProperty(XGP_DATA_PATH);
            // A missing or empty data path or temp folder is reported here as
            // FileNotFoundException, while the other workers return false for the same case.
            if (dataPath == null || tempFolder == null
                    || dataPath.compareTo("") == 0
                    || tempFolder.compareTo("") == 0) {
                throw new FileNotFoundException(
                        "Data path or temporary file path not found");
            }

            // ファイルのフルパス作成
            StringBuffer path = new StringBuffer(dataPath);
            // Separators are added only where missing. Example: dataPath "/opt/xgp" with
            // tempFolder "tmp" gives folder "/opt/xgp/tmp/", and "/opt/xgp/" with "tmp/" gives the
            // same folder.
            if (!dataPath.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            path.append(tempFolder);
            if (!tempFolder.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            String folder = path.toString();
            path.append(fileName);
            // The containment check runs before any file is opened, so a name such as
            // "../conf.xml" that resolves outside the folder is reported as not found.
            if (!isInsideFolder(folder, path.toString())) {
                throw new FileNotFoundException();
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path.toString());
            } catch (FileNotFoundException e) {
                // A missing file propagates unchanged, while a SecurityException from the
                // constructor becomes FileNotFoundException, so callers handle one exception type.
                throw e;
            } catch (SecurityException e) {
                throw new FileNotFoundException();
            }
            ins = fis;
        } else {
            /* 登録データの取得 */
            DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider
                    .getInstance(DIST_SETTING_MANAGER);
            DistSetting distSetting = distSettingManager.createDistSetting();
            Item item = null;
            try {
                // A failed lookup and a null Item are both reported as FileNotFoundException.
                item = distSetting.getItem(ID);
            } catch (DistSettingException e) {
                throw new FileNotFoundException();
            }
            // A null Item is reported as a missing file.
            if (item != null) {
                try {
                    ins = item.getFileStream(fileName);
                } catch (DistSettingException e) {
                    throw new FileNotFoundException();
                }
            } else {
                throw new FileNotFoundException();
            }
        }
        return ins;
    }

    /**
     * IDとファイル名を指定してデータを登録する（共通処理）。<br>
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @param data
     *            登録するデータ
     * @return 登録データの更新に成功した場合はtrue、それ以外はfalse を返す
     */
    private static boolean _setData(String ID, String fileName, InputStream data) {
        boolean result = false;
        if (ID == null || ID.compareTo("") == 0) {
            // 一時フォルダのパス作成
            GlobalConfiguration global = getGlobalConfigInstance();
            String tempFolder = null;
            try {
                tempFolder = global.getString(GC_KEY_FS_TEMP_FOLDER);
            } catch (NullPointerException e) {
                tempFolder = null;
            } catch (IllegalArgumentException e) {
                tempFolder = null;
            }
            String dataPath = System.getProperty(XGP_DATA_PATH);
            if (dataPath == null || tempFolder == null
                    || dataPath.compareTo("") == 0
                    || tempFolder.compareTo("") == 0) {
                // Unlike _getData, this method returns false for missing configuration instead of
                // throwing.
                return false;
            }
            // ファイルのフルパス作成
            StringBuffer path = new StringBuffer(dataPath);
            if (!dataPath.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            path.append(tempFolder);
            if (!tempFolder.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            String folder = path.toString();
            path.append(fileName);
            if (!isInsideFolder(folder, path.toString())) {
                return false;
            }

            FileOutputStream fos = null;
            try {
                // FileOutputStream creates or truncates the target file; if it cannot be opened,
                // fos stays null and the method returns false without writing.
                fos = new FileOutputStream(path.toString());
            } catch (FileNotFoundException e) {
                // 作成できない場合は書き込まない
            } catch (SecurityException e) {
                // 作成できない場合は書き込まない
            }

            if (fos != null) {
                // データ書き込み

                boolean failFlg = false;
                int readSize = 0;
                byte[] buf = new byte[READ_BUFFER_SIZE];
                try {
                    // Copies in 4 KiB chunks until read returns -1; a 10,000-byte input takes
                    // three reads of 4096, 4096 and 1808 bytes.
                    while ((readSize = data.read(buf, 0, buf.length)) != -1) {
                        fos.write(buf, 0, readSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    failFlg = true;
                } finally {
                    // ストリーム後始末
                    try {
                        // The output file is closed whether or not the copy failed, and a failure
                        // to close also counts as a failed write.
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        failFlg = true;
                    }
                }

                // The result is true only if both the copy and the close succeeded; on failure,
                // the partly written file is removed if it is a regular file.
                result = !failFlg;
                // ファイル書き込み異常時
                if (failFlg) {
                    // 一時フォルダからファイルを削除する
                    File delFile = new File(path.toString());
                    if (delFile.isFile()) {
                        delFile.delete();
                    }
                }
            }
        } else {
            // 登録データの更新
            DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider
                    .getInstance(DIST_SETTING_MANAGER);
            DistSetting distSetting = distSettingManager.createDistSetting();
            Item item = null;
            try {
                // A failed lookup leaves item null, so the code below is skipped and the method
                // returns false.
                item = distSetting.getItem(ID);
            } catch (DistSettingException e) {
                result = false;
            }
            if (item != null) {
                // The stream is attached to the Item first and saved by the updateItem call that
                // follows; result becomes true only if updateItem does not throw.
                item.setFileStream(data, fileName);
                try {
                    distSetting.updateItem(item);
                    result = true;
                } catch (DistSettingException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * IDとファイル名を指定してファイルを削除する（共通処理）。<br>
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return 登録データの削除に成功した場合はtrue、それ以外はfalse
     */
    private static boolean _deleteData(String ID, String fileName) {
        boolean result = false;
        if (ID == null || ID.compareTo("") == 0) {
            // 一時フォルダのパス作成
            GlobalConfiguration global = getGlobalConfigInstance();
            String tempFolder = null;
            try {
                tempFolder = global.getString(GC_KEY_FS_TEMP_FOLDER);
            } catch (NullPointerException e) {
                tempFolder = null;
            } catch (IllegalArgumentException e) {
                tempFolder = null;
            }
            String dataPath = System.getProperty(XGP_DATA_PATH);
            if (dataPath == null || tempFolder == null
                    || dataPath.compareTo("") == 0
                    || tempFolder.compareTo("") == 0) {
                return false;
            }
            // ファイルのフルパス作成
            StringBuffer path = new StringBuffer(dataPath);
            if (!dataPath.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            path.append(tempFolder);
            if (!tempFolder.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            String folder = path.toString();
            path.append(fileName);
            if (!isInsideFolder(folder, path.toString())) {
                return false;
            }

            // ファイルの削除
            File delFile = new File(path.toString());
            // A name that is not a regular file, such as a directory or an absent file, leaves the
            // result false.
            if (delFile.isFile()) {
                // The result reflects whether delete removed the file.
                result = delFile.delete();
            }
        } else {
            // 登録データの削除
            DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider
                    .getInstance(DIST_SETTING_MANAGER);
            DistSetting distSetting = distSettingManager.createDistSetting();
            Item item = null;
            try {
                item = distSetting.getItem(ID);
            } catch (DistSettingException e) {
                result = false;
            } catch (ClassCastException e) {
                result = false;
            }
            if (item != null) {
                // As in _setData, the removal takes effect through updateItem, and only a
                // successful update makes the result true.
                item.deleteFileStream(fileName);
                try {
                    distSetting.updateItem(item);
                    result = true;
                } catch (DistSettingException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * IDとファイル名を指定しデータの存在を検査する（共通処理）。<br>
     * 処理中に異常が発生した場合はfalseを返す。
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return true…データあり false…データなし、異常発生
     */
    private static boolean _isExists(String ID, String fileName) {
        boolean result = false;
        if (ID == null || ID.compareTo("") == 0) {
            // 一時フォルダのパス作成
            GlobalConfiguration global = getGlobalConfigInstance();
            String tempFolder = null;
            try {
                tempFolder = global.getString(GC_KEY_FS_TEMP_FOLDER);
            } catch (NullPointerException e) {
                tempFolder = null;
            } catch (IllegalArgumentException e) {
                tempFolder = null;
            }
            String dataPath = System.getProperty(XGP_DATA_PATH);
            if (dataPath == null || tempFolder == null
                    || dataPath.compareTo("") == 0
                    || tempFolder.compareTo("") == 0) {
                return false;
            }
            // ファイルのフルパス作成
            StringBuffer path = new StringBuffer(dataPath);
            if (!dataPath.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            path.append(tempFolder);
            if (!tempFolder.endsWith(DIRECTORY_SEPARATOR)) {
                path.append(DIRECTORY_SEPARATOR);
            }
            String folder = path.toString();
            path.append(fileName);
            if (!isInsideFolder(folder, path.toString())) {
                return false;
            }

            // isFile is false for directories, so a folder with the given name counts as absent.
            File temp = new File(path.toString());
            if (temp.isFile()) {
                result = true;
            } else {
                result = false;
            }
        } else {
            // 登録データの確認
            DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider
                    .getInstance(DIST_SETTING_MANAGER);
            DistSetting distSetting = distSettingManager.createDistSetting();
            Item item = null;
            try {
                item = distSetting.getItem(ID);
            } catch (DistSettingException e) {
                result = false;
            }
            if (item != null) {
                InputStream ins = null;
                try {
                    // Existence is tested by opening the Item's stream. The stream is closed in
                    // the finally block right after, and any error on close is ignored.
                    ins = item.getFileStream(fileName);
                    if (ins != null) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (DistSettingException e) {
                    result = false;
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * IDとファイル名を指定してそのファイルが揮発性かどうかを調べる（共通処理）。<br>
     * IDが指定されているデータは永続データ、無いデータは揮発性データとする。
     * 
     * @param ID
     *            ID
     * @param fileName
     *            ファイル名
     * @return IDが指定されている場合はfalse、無い場合はtrue
     * @throws FileNotFoundException
     *             ファイルが見つからなかった場合
     */
    private static boolean _isVolatile(String ID, String fileName)
            throws FileNotFoundException {
        if (!_isExists(ID, fileName)) {
            throw new FileNotFoundException();
        }
        // IDの有無で判断
        boolean result = false;
        // A null or empty ID means the temporary folder, which is reported as volatile; any other
        // ID means Item data, which is reported as not volatile.
        if (ID == null || ID.compareTo("") == 0) {
            result = true;
        }
        return result;
    }

    /**
     * 「ID@ファイル名」の形式の文字列からIDを取り出す。
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @return ID。「@」を含まない場合はnull
     */
    private static String getInstanceID(String ID) {
        String result = null;
        // ID must not be null, because indexOf is called on it directly. Only the first "@"
        // splits, so "a@b@c" gives ID "a"; a string with no "@" gives null.
        if (ID.indexOf(DELIMITER) != -1) {
            result = ID.substring(0, ID.indexOf(DELIMITER));
        }
        return result;
    }

    /**
     * 「ID@ファイル名」の形式の文字列からファイル名を取り出す。
     * 
     * @param ID
     *            IDとファイル名（@を含む）
     * @return ファイル名。「@」を含まない場合はnull
     */
    private static String getFileName(String ID) {
        String result = null;
        if (ID.indexOf(DELIMITER) != -1) {
            // Everything after the first "@" is the file name, so "a@b@c" gives "b@c" and "a@"
            // gives an empty name.
            result = ID.substring(ID.indexOf(DELIMITER) + 1);
        }
        return result;
    }

    /**
     * <pre>
     * グローバルコンフィギュレーションのインスタンスを取得する。
     * </pre>
     * 
     * @return GlobalConfiguration
     *             GlobalConfigurationインスタンス
     */
    static GlobalConfiguration getGlobalConfigInstance() {
        // Looked up by component name on every call; this class keeps no cached copy.
        return (GlobalConfiguration) InstanceProvider
                .getInstance(GLOBALCONFIGURATION_COMPONENT_NAME);
    }

    /**
     * 指定されたファイルパスがフォルダ配下にあるかを判定する。
     * 
     * @param folder
     *            フォルダのパス
     * @param filePath
     *            ファイルのパス
     * @return フォルダ配下にある場合はtrue、それ以外はfalse
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            // Both paths are made canonical, which resolves "." and ".." segments, before they are
            // compared.
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator stops a sibling folder from passing: with base "/d/tmp",
            // target "/d/tmp2/x" would otherwise match. It also rejects a target equal to the
            // folder itself, as an empty file name produces.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }
}
