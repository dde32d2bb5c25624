/*
 * Packs item data directories from a shared DistSetting store into zip files, unpacks such zips
 * back into the data area, reads and writes per-item XML files with a fallback to en_US, and
 * decides whether a user may open a project. All state is static, so every instance shares one
 * DistSetting, one temporary folder and one initialized flag. Public methods call initialize()
 * first, and the static helpers rely on that having already run. Export walks item directories
 * recursively and may rewrite data XML files for old data versions. Import extracts the entries
 * and then asks DistSetting to recover each item type it saw, while the access checks combine
 * project auth settings, authentication profiles and group membership.
 */
package jp.co.velralio.xgp.sdip.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.datastore.accessor.DataXmlAccessor;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException.ExceptionType;
import jp.co.velralio.xgp.sdip.util.capes.CAPESConsts;
import jp.co.velralio.xgp.sdip.util.capes.CAPESService;
import jp.co.velralio.xgp.sdip.util.capes.CAPESServiceUtil;
import jp.co.velralio.xgp.sdip.util.serialize.ObjectContainer;
import jp.co.velralio.xgp.sdip.util.serialize.ObjectDeserializer;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DistSettingUtilクラス
 * DistSettingの項目・ファイル操作をまとめたユーティリティクラス。
 */
public class DistSettingUtil {
    /**
     * Created lazily by getInstance(). Objects built with the public constructor are separate
     * objects, but they still share every static field below.
     */
    private static DistSettingUtil instance = null;
    /**
     * Set only by initialize(). It stays null when the public constructor has already marked the
     * class as initialized.
     */
    private static DistSettingManager distSettingManager = null;
    /**
     * The store that every method reads and writes. It is replaced by each call of the public
     * constructor, or by the first successful initialize(), and it is then shared by all
     * instances.
     */
    private static DistSetting distSetting = null;
    /**
     * Once true, initialize() returns at once. It is set by the public constructor or at the end
     * of a successful initialize(), and nothing in this class resets it.
     */
    private static boolean initialized = false;
    /**
     * Root used to build tmpFolderPath. The zip and extraction code reads the xgp.dataPath
     * property directly instead of this field.
     */
    private static String dataPath = null;
    /**
     * Folder for converted data XML copies and for documents serialized before they are stored. It
     * ends with '/', so a generated UUID can be appended directly as a file name.
     */
    private static String tmpFolderPath = null;

    /**
     * DistSettingUtilのインスタンスを取得する。
     * 
     * @return DistSettingUtil : インスタンス
     */
    public static DistSettingUtil getInstance() {
        // The first call creates the shared object through the private constructor, which touches
        // no static state. The store and the paths are filled in later, by the first instance
        // method that calls initialize().
        if (DistSettingUtil.instance == null) {
            DistSettingUtil.instance = new DistSettingUtil();
        }
        return DistSettingUtil.instance;

    }

    /**
     * コンストラクタ
     * 
     * @param なし
     * @return なし
     */
    private DistSettingUtil() {
    }

    /**
     * コンストラクタ
     * 
     * @param distSettingInstance
     *            使用するDistSettingインスタンス
     */
    public DistSettingUtil(DistSetting distSettingInstance) {
        // The static store is replaced even when the argument is null. The null case is only
        // printed, so any later call on any instance reaches a null distSetting.
        DistSettingUtil.distSetting = distSettingInstance;
        if (distSettingInstance == null) {
            System.out.println("_distSettingInstance is null");
        }

        // A fixed root replaces the xgp.dataPath property for this path. The suffix on the next
        // line is appended as written, which gives C:/XGSDiP/tmptmp/tmp-xml-files/DistUtil/ as the
        // folder.
        DistSettingUtil.dataPath = "C:/XGSDiP/tmp";
        DistSettingUtil.tmpFolderPath = DistSettingUtil.dataPath + "tmp/tmp-xml-files/DistUtil/";
        // The folder must exist before any document is serialized into it. If it cannot be
        // created, the constructor throws and initialized stays as it was.
        if (false == DistSettingUtil.ensureFolderExists(DistSettingUtil.tmpFolderPath)) {
            throw new RuntimeException("Failed to create tmp folder");
        }
        // Marking the class as initialized stops initialize() from swapping the injected
        // DistSetting for one from DistSettingManager. It also stops initialize() from reading
        // xgp.dataPath.
        DistSettingUtil.initialized = true;
    }

    /**
     * 初期設定メソッド 未初期化の場合のみDistSettingとテンポラリフォルダを準備する
     * 
     * @param なし
     * @return なし
     */
    private void initialize() {
        // Runs its body at most once successfully. A failure at any step throws a RuntimeException
        // before initialized is set, so the next public call tries the whole sequence again.
        if (false == DistSettingUtil.initialized) {

            String className = "DistSettingUtil";
            String methodName = "initialize()";

            // DistSettingManagerクラスのインスタンス生成
            DistSettingUtil.distSettingManager = (DistSettingManager) InstanceProvider
                    .getInstance("DistSettingManager");
            // The manager is looked up by its registered name. A null result is logged and ends
            // initialization, because createDistSetting() cannot be reached without it.
            if (null == DistSettingUtil.distSettingManager) {
                String message = "It failed to get DistSettingsManager instance.";
                SystemLog.writeDebug("", "sdipprsc", className, methodName, 0, message);
                throw new RuntimeException("Initialize error: Failed to get DistSettingsManager instance.");
            }

            // DistSettingManagerクラスからDistSettingクラスのインスタンス取得
            DistSettingUtil.distSetting = DistSettingUtil.distSettingManager.createDistSetting();
            // The DistSetting created here becomes the shared store for every instance of this
            // class.
            if (null == DistSettingUtil.distSetting) {
                String message = "_distSettingInstance is null.";
                SystemLog.writeDebug("", "sdipprsc", className, methodName, 0, message);
                throw new RuntimeException("Initialize error: DistSettingInstance is null.");
            }

            try {
                // A SecurityException from the property lookup is turned into a RuntimeException.
                // A property that is not set gives null, which is then concatenated as the text
                // null.
                DistSettingUtil.dataPath = System.getProperty("xgp.dataPath");
            } catch (SecurityException e) {
                String message = "Failed to get dataPath from System.";
                SystemLog.writeDebug("", "sdipprsc", className, methodName, 0, message);
                throw new RuntimeException(message);
            }

            // The fixed suffix is appended to dataPath with no separator added, so the property
            // must end with '/'. For example, /data/ gives /data/tmp/tmp-xml-files/DistUtil/.
            DistSettingUtil.tmpFolderPath = DistSettingUtil.dataPath + "tmp/tmp-xml-files/DistUtil/";
            if (false == DistSettingUtil.ensureFolderExists(DistSettingUtil.tmpFolderPath)) {
                throw new RuntimeException("Failed to create tmp folder");
            }
            // Only set after the store and the temporary folder are both in place.
            DistSettingUtil.initialized = true;
        }
    }

    /**
     * DataStoreのデータから圧縮ファイルを生成する。
     * 
     * @param workPath
     *            : 圧縮ファイル出力ディレクトリ itemUUID : 項目UUID
     *            includeChildren :
     *            falseの場合は子孫項目のデータも含め、trueの場合は指定項目のディレクトリのみを圧縮する
     * @return zipパス : 生成したzipファイルのパス
     * @exception DistSettingUtilException
     *                圧縮ファイルの生成に失敗した場合
     */
    public String createZip(String workPath, String itemUUID, boolean includeChildren, List excludedFileNames,
            long dataVersion) throws DistSettingUtilException {
        // Passes null for uuidsToBeExcluded, so a posterity zip built through this overload keeps
        // every descendant.
        return createZip(workPath, itemUUID, includeChildren, excludedFileNames, dataVersion, null);
    }

    /**
     * DataStoreのデータから圧縮ファイルを生成する。
     * 
     * @param workPath
     *            : 圧縮ファイル出力ディレクトリ itemUUID : 項目UUID
     *            includeChildren :
     *            falseの場合は子孫項目のデータも含め、trueの場合は指定項目のディレクトリのみを圧縮する
     * @return zipパス : 生成したzipファイルのパス
     * @exception DistSettingUtilException
     *                圧縮ファイルの生成に失敗した場合
     */
    public String createZip(String workPath, String itemUUID, boolean includeChildren, List excludedFileNames,
            long dataVersion, List uuidsToBeExcluded) throws DistSettingUtilException {

        // The store must be ready before the item lookup below, because distSetting is static and
        // may still be unset.
        initialize();

        String className = "DistSettingUtil";
        String methodName = "createZip(String workPath , String itemUUID , boolean includeChildren)";

        String zipPath = null;
        // When includeChildren is false, the work goes to createPosterityZip, which packs the item
        // together with all its descendants. When it is true, only the item's own directory is
        // packed here.
        if (!includeChildren) {
            return createPosterityZip(workPath, itemUUID, excludedFileNames, dataVersion, uuidsToBeExcluded);
        }

        ZipOutputStream zipOut = null;
        try {
            String itemType = null;
            File targetDirectory = null;
            String directoryPath = null;
            String zipFilePath = null;
            // Used only to learn the item type, because getItemPath needs both the type and the
            // UUID to find the directory.
            Item paramItem = distSetting.getItem(itemUUID);
            itemType = paramItem.getItemType();

            targetDirectory = new File(workPath);
            directoryPath = targetDirectory.getAbsolutePath();
            // The zip is written as <absolute workPath>/<itemUUID>.zip. Two calls for the same
            // item in the same workPath therefore target the same file.
            zipFilePath = directoryPath + "/" + itemUUID + ".zip";

            File zipFile = new File(zipFilePath);
            // Removes a zip left by an earlier call before a new one is opened. The result of
            // delete() is not checked, and FileOutputStream truncates the file in any case.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
            String path = null;
            // The data root is read from the system property on every call, not from the dataPath
            // field.
            path = System.getProperty("xgp.dataPath");

            String targetDirectoryPath = null;
            targetDirectoryPath = distSetting.getItemPath(itemType, itemUUID);
            zipPath = zipFilePath;

            // The entry names in the zip are the item path relative to the data root. Extracting
            // the zip under the same root, as updateWithZip does, writes the files back to the
            // same place.
            File dataRoot_ = new File(path, targetDirectoryPath);

            // The filtered variant applies excludedFileNames and the data XML conversion for
            // dataVersion to every file under the item directory.
            addFilteredEntryToZip(zipOut, dataRoot_, targetDirectoryPath, excludedFileNames, dataVersion);

        } catch (DistSettingException e) {
            // A DistSettingException keeps its category through toExceptionType. For example,
            // ITEM_NOT_EXIST becomes DISTSETTING_ITEM_NOT_EXIST in the thrown
            // DistSettingUtilException.
            DistSettingExceptionType distsettingexceptionType = e.getType();
            ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

            SystemLog.writeError("", "sdipprsc", className, methodName, 0, "ExceptionType : "
                    + distsettingutilexceptionType.getName() + " , " + e.getMessage());

            throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 0,
                    "DistSettingException is occurred" + e.getMessage());

        } catch (Throwable t) {
            t.printStackTrace();

            // Any other failure, including I/O errors and runtime exceptions, is reported as
            // DISTSETTING_IO_EXCEPTION.
            ExceptionType exceptionType = ExceptionType.DISTSETTING_IO_EXCEPTION;

            SystemLog.writeError("", "sdipprsc", className, methodName, 0, "ExceptionType : " + exceptionType.getName()
                    + " , " + t.getMessage());
            DistSettingUtilException distsettingutilexceptionType = new DistSettingUtilException(exceptionType,
                    "sdipprsc", 0, "DistSettingException is occurred" + t.getMessage());
            throw distsettingutilexceptionType;

        } finally {
            // Closing the stream writes the zip central directory. A close failure is only
            // printed, so the method can still return a path whose file is incomplete.
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return zipPath;
    }

    /**
     * DataStoreのデータから子孫項目を含む圧縮ファイルを生成する。
     * 
     * @param workPath
     *            : 圧縮ファイル出力ディレクトリ itemUUID : 項目UUID
     * @return zipパス : 生成したzipファイルのパス
     * @exception DistSettingUtilException
     *                圧縮ファイルの生成に失敗した場合
     */
    private String createPosterityZip(String workPath, String itemUUID, List excludedFileNames, long dataVersion,
            List uuidsToBeExluded) throws DistSettingUtilException {

        // 子孫データ（Map）を取得

        initialize();

        String className = "DistSettingUtil";
        String methodName = "createZip(String workPath , String itemUUID)";

        ZipOutputStream zipOut = null;
        String zipFilePath = null;
        try {
            Map posterityMap = null;
            String itemType = null;
            File targetDirectory = null;
            String directoryPath = null;

            // The map is keyed by item type, and each value is a List of descendant UUIDs of that
            // type. The lists are changed in place below.
            posterityMap = distSetting.getPosterityOfItem(itemUUID);

            Item paramItem = distSetting.getItem(itemUUID);
            itemType = paramItem.getItemType();

            // Adds the item itself to the list for its own type, without making a duplicate. This
            // way the root directory is packed by the same loop as its descendants.
            if (posterityMap.get(itemType) != null) {
                List items = (List) posterityMap.get(itemType);
                if (items.contains(itemUUID) == false) {
                    items.add(itemUUID);
                }
            } else {
                List items = new ArrayList();
                items.add(itemUUID);
                posterityMap.put(itemType, items);
            }

            // Descendant removal runs before the zip file is opened, so excluded subtrees never
            // reach the archive.
            if (uuidsToBeExluded != null) {
                removeExcludedItems(posterityMap, uuidsToBeExluded);
            }

            targetDirectory = new File(workPath);
            directoryPath = targetDirectory.getAbsolutePath();
            // The file name follows the same <itemUUID>.zip rule as createZip.
            zipFilePath = directoryPath + "/" + itemUUID + ".zip";

            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
            String dataRoot = null;
            dataRoot = System.getProperty("xgp.dataPath");

            // Each type and UUID pair becomes one directory tree in the zip. The order of entries
            // follows the map's iteration order.
            for (Iterator it = posterityMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();

                String relativePath = null;
                File dataRoot_ = null;

                // iterate children
                itemType = (String) entry.getKey();
                List children = (List) entry.getValue();
                for (Iterator child = children.iterator(); child.hasNext();) {
                    String childUUID = (String) child.next();
                    relativePath = distSetting.getItemPath(itemType, childUUID);

                    String type = itemType;
                    // A project that carries a plugin pre-setting file has its top directory added
                    // through addEntryToZip. Its contents still go through the filtered path,
                    // because addEntryToZip hands the children to addFilteredEntryToZip.
                    if (type.equals(DistSettingConsts.ItemType.PROJECT)) {
                        if (hasPluginPreSettingFile(childUUID)) {
                            dataRoot_ = new File(dataRoot, relativePath);
                            addEntryToZip(zipOut, dataRoot_, relativePath, excludedFileNames, dataVersion);
                            continue;
                        }
                    }

                    // Every other item is added with exclusion by file name and data XML
                    // conversion applied at all levels.
                    dataRoot_ = new File(dataRoot, relativePath);
                    addFilteredEntryToZip(zipOut, dataRoot_, relativePath, excludedFileNames, dataVersion);

                }

            }
        } catch (DistSettingException e) {
            DistSettingExceptionType distsettingexceptionType = e.getType();
            ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

            SystemLog.writeError("", "sdipprsc", className, methodName, 0, "ExceptionType : "
                    + distsettingutilexceptionType.getName() + " , " + e.getMessage());

            throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 0,
                    "DistSettingException is occurred" + e.getMessage());

        } catch (Throwable t) {
            t.printStackTrace();

            ExceptionType exceptionType = ExceptionType.DISTSETTING_IO_EXCEPTION;

            SystemLog.writeError("", "sdipprsc", className, methodName, 0, "ExceptionType : " + exceptionType.getName()
                    + " , " + t.getMessage());
            DistSettingUtilException distsettingutilexceptionType = new DistSettingUtilException(exceptionType,
                    "sdipprsc", 0, "DistSettingException is occurred" + t.getMessage());
            throw distsettingutilexceptionType;

        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // zipのパスを返す。
        String zipPath = null;
        try {
            zipPath = zipFilePath;
            zipOut.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Holds <absolute workPath>/<itemUUID>.zip. zipFilePath was set before the stream was
        // opened, and any failure has already thrown.
        return zipPath;
    }

    /**
     * 除外項目を除きます
     * 
     * @param posterityMap
     * @param uuidsToBeExluded
     */
    private void removeExcludedItems(Map posterityMap, List uuidsToBeExluded) {
        // Edits posterityMap in place. It removes each excluded UUID together with all of that
        // item's own descendants, type by type.
        initialize();
        if (uuidsToBeExluded == null || posterityMap == null) {
            return;
        }
        for (Iterator it = uuidsToBeExluded.iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            try {
                // Builds, for one excluded item, a type-keyed map of its descendants plus itself,
                // in the same way createPosterityZip builds the map for the root.
                Map exceptionMap = distSetting.getPosterityOfItem(uuid);

                Item item = distSetting.getItem(uuid);
                String itemType = item.getItemType();

                if (exceptionMap.get(itemType) != null) {
                    List items = (List) exceptionMap.get(itemType);
                    if (items.contains(uuid) == false) {
                        items.add(uuid);
                    }
                } else {
                    List items = new ArrayList();
                    items.add(uuid);
                    exceptionMap.put(itemType, items);
                }

                // For each type in the excluded subtree, removeAll takes the matching UUIDs out of
                // the posterity list for that type. For example, excluding group G with project P
                // under it removes G from the group list and P from the project list.
                for (Iterator it2 = exceptionMap.entrySet().iterator(); it2.hasNext();) {
                    Map.Entry entry = (Map.Entry) it2.next();

                    // iterate children
                    itemType = (String) entry.getKey();
                    List exceptionList = (List) entry.getValue();
                    List children = (List) posterityMap.get(itemType);
                    children.removeAll(exceptionList);

                }
            } catch (DistSettingException e) {
                // A lookup failure for one excluded UUID is printed and skipped. That subtree then
                // stays in the zip, and the other exclusions are still applied.
                e.printStackTrace();
            }
        }

    }

    /**
     * プロジェクトに業務プラグインのファイルが存在するかどうかを判定する
     * 
     * @param projectUUID
     *            プロジェクトUUID
     * @return プラグインの設定ファイルを持っているとき true、持っていないとき false
     * @throws DistSettingException
     *             内部エラーが発生した場合
     */
    private static boolean hasPluginPreSettingFile(String projectUUID) throws DistSettingException {
        // Static, so it relies on distSetting having been set by initialize() or by the
        // constructor before it is called.
        Item item = distSetting.getItem(projectUUID);
        List itemFiles = item.getFileNameList();
        String fileId = SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING;
        // The prefix is the part of the file id before its first '.'. A file id with no '.' would
        // make substring throw StringIndexOutOfBoundsException.
        String prefix = fileId.substring(0, fileId.indexOf("."));
        for (Iterator it = itemFiles.iterator(); it.hasNext();) {
            String name = (String) it.next();
            // Matches the prefix anywhere in an attached file name, not only at its start. This
            // lets localized or otherwise decorated names of the same file count as well.
            if (name.indexOf(prefix) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定したエントリーを含むzipフィルを作成する。エントリーを含むフォルダの内容も含む
     */
    private boolean addEntryToZip(ZipOutputStream zipOut, File entry, String path, List excludedFileNames,
            long dataVersion) throws Throwable {
        // Copies one file or directory into the zip under the given entry name with no filtering
        // of the entry itself. Every child of a directory is passed to addFilteredEntryToZip, so
        // exclusion and conversion apply below the top level.
        File[] children = null;
        // A 4096-byte copy buffer, allocated again for each entry on each recursive call.
        byte[] buf = new byte[4096];
        FileInputStream fis = null;

        try {
            // ディレクトリの場合は再帰
            if (entry.isDirectory()) {
                children = entry.listFiles();

                // ZipEntryにディレクトリ指定する場合、"/"を指定すればよい！
                zipOut.putNextEntry(new ZipEntry(path + "/"));

                // path が "" の場合()はルートディレクトリの内容なので"/"は不要
                // パスディレクトリの文字列の区切り文字は'/'
                String parentPath = "";
                // Entry names use '/' as the separator on every platform. An empty path marks the
                // data root, whose children are named without a leading '/'.
                if (path.length() != 0) {
                    parentPath = path + "/";
                }

                // listFiles() returns null when the directory cannot be read, which would end the
                // loop with a NullPointerException that the caller reports.
                for (int i = 0; i < children.length; i++) {
                    addFilteredEntryToZip(zipOut, children[i], parentPath + children[i].getName(), excludedFileNames,
                            dataVersion);
                }

                return true;
            } else {

                // 通常ファイルの場合：追記
                zipOut.putNextEntry(new ZipEntry(path));

                // エントリーの圧縮
                fis = new FileInputStream(entry);
                // Bytes are copied until read returns -1. The entry is closed implicitly when the
                // next putNextEntry or close is called on the zip stream.
                BufferedInputStream in = new BufferedInputStream(fis);
                int len;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    zipOut.write(buf, 0, len);
                }

                return true;
            }

        } catch (Throwable t) {
            // Rethrown unchanged, so the caller's catch blocks decide how the failure is reported.
            throw t;
        } finally {
            // ファイルストリームのクローズ
            if (fis != null) {
                // Only the FileInputStream of a file entry is closed here. The zip stream belongs
                // to the caller.
                fis.close();
            }
        }

    }

    /**
     * 指定したエントリーを含むzipフィルを作成する。エントリーを含むフォルダの内容も含み
     * Data.xml,DataStore.xmlはバージョンに応じて変換される。
     */
    private boolean addFilteredEntryToZip(ZipOutputStream zipOut, File entry, String path, List excludedFileNames,
            long dataVersion) throws Throwable {
        // Recursive like addEntryToZip, but each plain file is first checked against
        // excludedFileNames and then possibly swapped for a converted copy before its bytes are
        // written.
        File[] children = null;
        byte[] buf = new byte[4096];
        FileInputStream fis = null;

        try {
            // ディレクトリの場合は再帰
            if (entry.isDirectory()) {
                // Directories are never excluded. Each one gets a '/'-terminated entry even when
                // every file inside it is filtered out.
                children = entry.listFiles();

                // ZipEntryにディレクトリ指定する場合、"/"を指定すればよい！
                zipOut.putNextEntry(new ZipEntry(path + "/"));

                // path が "" の場合()はルートディレクトリの内容なので"/"は不要
                // パスディレクトリの文字列の区切り文字は'/'
                String parentPath = "";
                if (path.length() != 0) {
                    parentPath = path + "/";
                }

                for (int i = 0; i < children.length; i++) {
                    addFilteredEntryToZip(zipOut, children[i], parentPath + children[i].getName(), excludedFileNames,
                            dataVersion);
                }

            } else {
                File fileToBeAdded = null;
                boolean isFilteredOut = false;
                // A null list means nothing is excluded. The else branch below then copies every
                // file.
                if (excludedFileNames != null) {
                    // filter the file
                    for (Iterator it = excludedFileNames.iterator(); it.hasNext();) {
                        String item = (String) it.next();
                        // The comparison uses the simple file name only, and it is case-sensitive.
                        // For example, an exclusion of data.xml skips every file named data.xml in
                        // every subdirectory, but not one named Data.xml.
                        if (entry.getName().equals(item)) {
                            isFilteredOut = true;
                            break;
                        }
                    }
                    if (isFilteredOut == false) {
                        // The conversion happens before putNextEntry, so the entry keeps the
                        // original relative path while its bytes may come from a temporary copy.
                        fileToBeAdded = convertDataXmlIfNeeded(entry, dataVersion);
                        zipOut.putNextEntry(new ZipEntry(path));

                        // エントリーの圧縮
                        fis = new FileInputStream(fileToBeAdded);
                        BufferedInputStream in = new BufferedInputStream(fis);
                        int len;
                        while ((len = in.read(buf, 0, buf.length)) != -1) {
                            zipOut.write(buf, 0, len);
                        }
                    }

                } else {
                    // Same copy as above, for the case where no exclusion list was given.
                    fileToBeAdded = convertDataXmlIfNeeded(entry, dataVersion);
                    zipOut.putNextEntry(new ZipEntry(path));

                    // エントリーの圧縮
                    fis = new FileInputStream(fileToBeAdded);
                    BufferedInputStream in = new BufferedInputStream(fis);
                    int len = 0;
                    while ((len = in.read(buf, 0, buf.length)) != -1) {
                        zipOut.write(buf, 0, len);
                    }
                }

                // A file that was filtered out still returns true. The result only signals that no
                // exception occurred.
                return true;
            }

        } catch (Throwable t) {
            throw t;
        } finally {
            // ファイルストリームのクローズ
            if (fis != null) {
                fis.close();
            }
        }
        return true;
    }

    /**
     * Convert the content of data xml if necessary.
     * 
     * @param dataXml
     * @param dataVersion
     * @return
     */
    private static File convertDataXmlIfNeeded(File dataXml, long dataVersion) throws IOException, DataStoreException {
        // For data versions below 2, a copy of data.xml and datastore.xml is saved
        // in format version "1.0" in the temporary folder.
        if (dataVersion < 2) {
            // Only files named data.xml or datastore.xml, in any letter case, are rewritten, and
            // only when dataVersion is below 2. For example, version 1 with Data.XML gives a
            // converted temporary copy, while version 2 returns the original file.
            if (dataXml.getName().equalsIgnoreCase("data.xml")
                    || dataXml.getName().equalsIgnoreCase("datastore.xml")) {
                try {
                    // The file is read into a Map and written back in format version 1.0. Its
                    // content passes through DataXmlAccessor rather than being copied byte for
                    // byte.
                    Map map = DataXmlAccessor.getDataInfo(dataXml.getCanonicalPath());
                    // The copy is placed in tmpFolderPath under a random UUID name, so parallel
                    // exports do not overwrite each other's copies.
                    File converted = new File(tmpFolderPath + UUIDGenerator.getInstance().generateRandomBasedUUID());
                    // The copy is removed only when the JVM exits. Each converted file stays on
                    // disk until then.
                    converted.deleteOnExit();
                    DataXmlAccessor.saveDataInfo(converted.getCanonicalPath(), map, "1.0");
                    return converted;

                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } catch (DataStoreException e) {
                    e.printStackTrace();
                    throw e;

                }
            }
        }
        return dataXml;
    }

    /**
     * 圧縮ファイルを展開してDataStoreのデータを更新する。
     * 
     * @param importZipPath
     *            : 圧縮ファイルパス
     */
    public boolean updateWithZip(String importZipPath) {

        // Returns false instead of throwing. Files already extracted before a failure stay in the
        // data area, and the types seen so far are not recovered.
        initialize();
        boolean resultFlag = true;

        try {
            // Entries are extracted under the xgp.dataPath root, which matches the naming that
            // createZip uses.
            List changedTypes = extractZip(importZipPath, System.getProperty("xgp.dataPath"));
            for (Iterator it = changedTypes.iterator(); it.hasNext();) {
                // Recovery runs once for each distinct item type touched by the zip, in the order
                // the types first appeared among the entries.
                distSetting.recover((String) it.next());
            }

        } catch (Throwable t) {
            t.printStackTrace();
            resultFlag = false;
        }

        return resultFlag;
    }

    /**
     * @param importZipPath
     */
    private List extractZip(String importZipPath, String targetPath) throws Throwable {
        // Extracts every entry under targetPath and returns the distinct item types whose constant
        // text appears in the entry names.
        List changedTypes = new ArrayList();

        ZipInputStream zipIn = null;
        BufferedInputStream in = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(importZipPath));
            in = new BufferedInputStream(zipIn);
            ZipEntry ze = null;
            // Canonical paths resolve .. and symbolic links. This lets the check below compare
            // where an entry would really land with the real target directory.
            String basePath = new File(targetPath + "/").getCanonicalPath();

            while ((ze = zipIn.getNextEntry()) != null) {
                File targetFile = new File(targetPath + "/" + ze.getName());
                String canonicalTargetPath = targetFile.getCanonicalPath();
                // Rejects any entry whose resolved path is neither the target directory nor inside
                // it. For example, ../x.xml resolves one level above the target and aborts the
                // whole extraction with an IOException.
                if (!canonicalTargetPath.equals(basePath)
                        && !canonicalTargetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath
                                + File.separator)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                String name = ze.getName();
                // Each entry counts toward at most one type. The first constant found as a
                // substring of the name wins, in the order AUTH, SYSTEM, PROFILE, PROJECT, GROUP,
                // DEVICE, PLUGIN. Names matching none of them add no type.
                if (name.indexOf(DistSettingConsts.ItemType.AUTH) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.AUTH) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.AUTH);
                    }
                } else if (name.indexOf(DistSettingConsts.ItemType.SYSTEM) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.SYSTEM) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.SYSTEM);
                    }
                } else if (name.indexOf(DistSettingConsts.ItemType.PROFILE) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.PROFILE) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.PROFILE);
                    }
                } else if (name.indexOf(DistSettingConsts.ItemType.PROJECT) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.PROJECT) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.PROJECT);
                    }
                } else if (name.indexOf(DistSettingConsts.ItemType.GROUP) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.GROUP) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.GROUP);
                    }
                } else if (name.indexOf(DistSettingConsts.ItemType.DEVICE) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.DEVICE) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.DEVICE);
                    }
                } else if (name.indexOf(DistSettingConsts.ItemType.PLUGIN) != -1) {
                    if (changedTypes.contains(DistSettingConsts.ItemType.PLUGIN) == false) {
                        changedTypes.add(DistSettingConsts.ItemType.PLUGIN);
                    }
                }

                // ディレクトリエントリーのチェック
                // パスディレクトリの文字列の区切り文字は'/'
                if (ze.isDirectory()) {
                    // もし、エントリがディレクトリならmkdirsでディレクトリ作る
                    if (false == targetFile.exists()) {
                        // A directory entry creates its full path. Existing directories are left
                        // alone.
                        targetFile.mkdirs();
                    }
                } else {

                    // 通常ファイルの場合
                    // 親ディレクトリがなければmkdirsする
                    File parentDirFile = targetFile.getParentFile();
                    // Parents are created even when the zip has no directory entry for them, so
                    // file-only zips still extract.
                    parentDirFile.mkdirs();

                    FileOutputStream fos = new FileOutputStream(targetFile);
                    // ストリームをバッファリングする
                    BufferedOutputStream boutput = new BufferedOutputStream(fos, 8192);

                    int size;
                    int BUFFER_SIZE = 8192;
                    byte[] writeData = new byte[BUFFER_SIZE];
                    // Reads go through the buffered wrapper of the ZipInputStream, which returns
                    // -1 at the end of the current entry. Each file therefore receives only its
                    // own entry's bytes.
                    while ((size = in.read(writeData, 0, BUFFER_SIZE)) != -1) {
                        boutput.write(writeData, 0, size);
                    }

                    // クローズ
                    boutput.flush();
                    boutput.close();
                    fos.close();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (in != null) {
                in.close();
            }
        }

        try {
            zipIn.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        in.close();
        return changedTypes;

    }

    /**
     * 画面設定ファイルから項目に対応するプロジェクトUUID群を取得する。
     * 引数itemUUIDで指定されたItemと関連する画面設定ファイルを開き、その内容から項目に対応するプロジェクトUUID 群をMapで返す。
     * そのため、画面設定ファイル以外の操作は行わない。
     * 
     * @param itemUUID
     *            String プロジェクトUUID
     * @return Map Keyが種別、ValueがプロジェクトUUIDのList
     */
    public Map getProjectUUIDsOfProjectType(String itemUUID)

    {
        // Never throws. Any failure prints the exception and returns whatever was collected up to
        // that point, which is empty when the file could not be read or parsed.
        Map projectUUIDs = new HashMap();

        Document screenXmlDocument = null;
        // The admin tool screen file is read with a null locale, so getLocalizedFileName leaves
        // the file id unchanged and no locale fallback is attempted.
        try {
            // 画面設定ファイルをドキュメント形式で取得
            screenXmlDocument = getXMLFileByDocument(SDiPConsts.DistSetting.FILE_ID_ADMIN_TOOL_SCREEN, itemUUID, null);
            if (screenXmlDocument == null)
                return projectUUIDs;

            // ドキュメントからroot、root直下のOperationPanelScreenのElement要素を準備
            Element rootElement = screenXmlDocument.getRootElement();
            // Each missing level, from OperationPanelScreen down to RadioButton, either ends the
            // search or skips that branch. It does not raise an error.
            Element operationElement = KDomUtil.findTag(rootElement, "OperationPanelScreen");
            if (operationElement == null)
                return projectUUIDs;

            // XMLドキュメントからGroupWindowノードを検索
            List groupWindowList = KDomUtil.findTags(operationElement, "GroupWindow");
            if (groupWindowList == null)
                return projectUUIDs;

            // グループの数だけ繰り返す
            for (Iterator it = groupWindowList.iterator(); it.hasNext();) {

                // Elementを取得
                Element groupWindowElement = (Element) it.next();

                // Element要素内のWindowから検索
                List windowList = KDomUtil.findTags(groupWindowElement, "Window");
                if (windowList == null)
                    continue;

                // ウインドウの数だけ繰り返す
                for (Iterator it2 = windowList.iterator(); it2.hasNext();) {

                    // Elementを取得
                    Element windowElement = (Element) it2.next();

                    // ウインドウ要素内のRadioButtonから検索
                    List radioButtonList = KDomUtil.findTags(windowElement, "RadioButton");
                    if (radioButtonList == null)
                        continue;

                    // ラジオボタンの数だけ繰り返す
                    for (Iterator it3 = radioButtonList.iterator(); it3.hasNext();) {

                        // Elementを取得
                        Element radioButtonElement = (Element) it3.next();

                        // アトリビュート内容をMapで取得
                        Map map = KDomUtil.getAttribute(radioButtonElement);
                        if (map == null)
                            continue;

                        // projectTypeとidの値を得る
                        String projectType = (String) map.get("projectType");
                        // A radio button that lacks either the projectType or the id attribute
                        // contributes nothing.
                        String id = (String) map.get("id");
                        if (projectType == null || id == null)
                            continue;

                        // 戻り値のマップからIDのvalueがあるかを見て無かったら新規生成
                        List list = (List) projectUUIDs.get(projectType);
                        // Groups the ids by project type and keeps duplicates. For example, two
                        // buttons with projectType A and ids x and y give A -> [x, y].
                        if (list == null) {
                            list = new ArrayList();
                            list.add(id);
                            projectUUIDs.put(projectType, list);
                        }

                        // あったら単に値を追加
                        else {
                            list.add(id);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return projectUUIDs;
    }

    /**
     * DistSettingExceptionTypeからDistSettingUtilExceptionTypeに変換
     * 
     * @param distsettingexceptionType
     *            : DistSettingExceptionType
     * @return distsettingutilexceptionType : ExceptionType
     */
    private static ExceptionType toExceptionType(DistSettingExceptionType distsettingexceptionType) {

        // A type not listed below, including any added to DistSettingExceptionType later, maps to
        // DISTSETTING_UNEXPECTED_EXCEPTION.
        ExceptionType distsettingutilexceptionType = ExceptionType.DISTSETTING_UNEXPECTED_EXCEPTION;

        if (distsettingexceptionType.equals(DistSettingExceptionType.NON_EXECUTABLE_OPERATION)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_NON_EXECUTABLE_OPERATION;
        } else if (distsettingexceptionType.equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_ITEM_NOT_EXIST;
        } else if (distsettingexceptionType.equals(DistSettingExceptionType.FILE_NOT_FOUND)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_FILE_NOT_FOUND;
        } else if (distsettingexceptionType.equals(DistSettingExceptionType.IO_EXCEPTION)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_IO_EXCEPTION;
        } else if (distsettingexceptionType.equals(DistSettingExceptionType.ITEM_ALREADY_EXIST)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_ITEM_ALREADY_EXIST;
        } else if (distsettingexceptionType.equals(DistSettingExceptionType.PARAMETER_ERROR)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_PARAMETER_ERROR;
        } else if (distsettingexceptionType.equals(DistSettingExceptionType.UNKNOWN_DATASTORE_EXCEPTION)) {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_UNKNOWN_DATASTORE_EXCEPTION;
        } else {
            distsettingutilexceptionType = ExceptionType.DISTSETTING_UNEXPECTED_EXCEPTION;
        }
        return distsettingutilexceptionType;
    }

    /**
     * 項目UUIDに対応する項目に情報（ファイル）を指定したInputStreamから取得する所に保存 Locale対応済
     * 
     * @param stream
     *            : 情報
     * @param fileId
     *            : ファイルID
     * @param itemUUID
     *            : 項目UUID
     * @param locale
     *            : ロケール
     * @exception DistSettingUtilException
     *                内部エラーが発生（Locale以外）
     */
    public void setXMLFile(InputStream stream, String fileId, String itemUUID, String locale)
            throws DistSettingUtilException {

        // Stores the stream under the localized file name and then persists the item. The stream
        // is read by the item, and this method never closes it.
        initialize();

        Item paramItem = null;
        String fileName = null;

        try {
            // A file id without '.' makes getLocalizedFileName throw IndexOutOfBoundsException,
            // which is reported here as INTERNAL_ERROR.
            fileName = getLocalizedFileName(fileId, locale);
        } catch (IndexOutOfBoundsException ioobe) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setXMLFile()", 30200008, ioobe.getMessage());
            DistSettingUtilException distsettingutilexception = new DistSettingUtilException(
                    ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200008, ioobe.getMessage());
            throw distsettingutilexception;
        }

        try {
            // The item is fetched fresh, given the new file stream, and saved with updateItem. The
            // new file is persisted only if all three steps succeed.
            paramItem = distSetting.getItem(itemUUID);
            paramItem.setFileStream(stream, fileName);
            distSetting.updateItem(paramItem);
        } catch (DistSettingException e) {
            DistSettingExceptionType distsettingexceptionType = e.getType();
            ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setXMLFile()", 30200008, "ExceptionType : "
                    + distsettingutilexceptionType.getName() + " , " + e.getMessage());

            throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 30200008, e.getMessage());
        }

    }

    /**
     * 項目UUIDに対応する項目に情報（ファイル）をDocument形式で保存
     * 
     * @param document
     *            : 情報
     * @param fileId
     *            : ファイルID
     * @param itemUUID
     *            : 項目UUID
     * @param locale
     *            : ロケール
     * @exception DistSettingUtilException
     *                内部エラーが発生（Locale以外）
     */
    public void setXMLFile(Document document, String fileId, String itemUUID, String locale)
            throws DistSettingUtilException {

        // Serializes the document to a temporary UTF-8 file, stores that file through a stream
        // under the localized name, and removes the temporary file afterwards.
        initialize();

        File tempFile = null;
        String newUUID = null;
        FileInputStream fis = null;
        String fileName = null;
        Item paramItem = null;

        try {
            // Locale handling is the same as in the stream overload. For example, with the file id
            // Base.xml and the locale ja_JP, the file is stored as Base_ja_JP.xml.
            fileName = getLocalizedFileName(fileId, locale);
        } catch (IndexOutOfBoundsException ex) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setXMLFile().", 30200008, ex.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200008, ex.getMessage());
        }

        // The temporary folder is checked again, because it may have been removed since
        // initialization.
        try {

            // ワークディレクトリが存在しているか確認、ないなら作る
            if (DistSettingUtil.ensureFolderExists(tmpFolderPath)) {

                // 項目取得
                paramItem = distSetting.getItem(itemUUID);

                // ワークディレクトリ配下に未生成のuuidのファイルを生成
                newUUID = UUIDGenerator.getInstance().generateRandomBasedUUID();
                // A random UUID name keeps concurrent calls from writing the same temporary file.
                tempFile = new File(tmpFolderPath + newUUID);

                // ドキュメントから対象ファイルを生成
                documentToFile(document, tempFile);

                // ファイルのInputStreamを生成
                fis = new FileInputStream(tempFile);

                // 項目にFileStream設定
                paramItem.setFileStream(fis, fileName);
                // updateItem runs while fis is still open, because the item reads its content from
                // that stream.
                distSetting.updateItem(paramItem);

            } else { // ワークディレクトリの存在保証が無理だった場合
                throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200008,
                        "Failed to create tmp folder");
            }
        } catch (DistSettingException e) {
            DistSettingExceptionType distsettingexceptionType = e.getType();
            ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setXMLFile().", 30200008, "ExceptionType : "
                    + distsettingutilexceptionType.getName() + " , " + e.getMessage());
            throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 30200008, e.getMessage());

        } catch (IOException ioe) {

            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setXMLFile().", 30200008, ioe.getMessage());

            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200008, ioe.getMessage());

        } catch (SecurityException se) {

            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setXMLFile().", 30200008, se.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200008, se.getMessage());

        } finally {

            // テンポラリファイルの削除
            if (tempFile != null) {
                // The temporary file is removed whether the update succeeded or failed. A failed
                // delete() only returns false and is not logged.
                if (tempFile.exists()) {
                    try {
                        tempFile.delete();
                    } catch (Exception e) {
                        SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "setXMLFile().", 0, e.getMessage());
                    }
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "setXMLFile().", 0, e.getMessage());
                }
            }
        }
    }

    /**
     * DocumentをUTF-8のXMLファイルとして出力する
     * 
     * @param document
     *            出力するDocument
     * @param file
     *            出力先ファイル
     * @throws IOException
     *             出力に失敗した場合
     */
    private static void documentToFile(Document document, File file) throws IOException {
        // Writes the document as indented UTF-8 XML. Failures to open the file or to serialize it
        // are logged at debug level and rethrown unchanged.
        KXmlSerializer serializer = new KXmlSerializer();
        // The indent feature only adds whitespace between tags. The element content stays the
        // same.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "documentToFile", 0, e.getMessage());
            throw e;
        } catch (SecurityException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "documentToFile", 0, e.getMessage());
            throw e;
        }

        Writer writer = null;
        try {
            // The OutputStreamWriter fixes the encoding to UTF-8, which parseXmlDocument also
            // assumes when it reads files back.
            writer = new OutputStreamWriter(fos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "documentToFile", 0, e.getMessage());
            throw e;
        }

        try {
            serializer.setOutput(writer);
            document.write(serializer);
        } catch (IOException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "documentToFile", 0, e.getMessage());
            throw e;
        } finally {
            try {
                // Closing the writer flushes the serializer output and also closes the
                // FileOutputStream beneath it.
                writer.close();
            } catch (IOException e) {
                SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "documentToFile", 0, e.getMessage());
            }
        }
    }

    /**
     * 項目UUIDに対応する画面設定関連ファイルに情報（ファイル）をDocument形式で保存
     * 
     * @param document
     *            : 情報
     * @param fileId
     *            : ファイルID
     * @param itemUUID
     *            : 項目UUID
     * @param locale
     *            : ロケール
     * @exception DistSettingUtilException
     *                内部エラーが発生（Locale以外）
     */
    public void setScreenXMLFile(Document document, String fileId, String itemUUID, String locale)
            throws DistSettingUtilException {

        // Splits one screen setting document into several files through ScreenXmlIndexer and
        // stores each of them on the item.
        initialize();

        ByteArrayInputStream bais = null;
        try {
            ScreenXmlIndexer indexer = new ScreenXmlIndexer(document);
            // The returned map goes from a target file name to that file's XML text. The locale is
            // passed on so the indexer can choose the localized names.
            Map map = indexer.divide(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, locale);
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                String value = (String) map.get(key);
                try {
                    // Each piece is stored as UTF-8 bytes, which matches the encoding that
                    // parseXmlDocument uses when it reads the pieces back.
                    byte[] bytes = value.getBytes("UTF-8");
                    bais = new ByteArrayInputStream(bytes);
                    Item paramItem = null;
                    // The item is fetched again for every piece and saved with its own updateItem.
                    // A failure stops the loop, and the pieces already saved stay saved.
                    paramItem = distSetting.getItem(itemUUID);
                    paramItem.setFileStream(bais, key);
                    distSetting.updateItem(paramItem);
                } catch (DistSettingException e) {
                    DistSettingExceptionType distsettingexceptionType = e.getType();
                    ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

                    SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setScreenXMLFile", 30200008,
                            "ExceptionType : " + distsettingutilexceptionType.getName() + " , " + e.getMessage());

                    throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 30200008, e
                            .getMessage());
                } finally {
                    if (bais != null) {
                        try {
                            bais.close();
                        } catch (IOException e1) {
                            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "setScreenXMLFile", 0, e1
                                    .getMessage());
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "setScreenXMLFile", 30200008, ioe.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200008, ioe.getMessage());
        }
    }

    /**
     * 対象スクリーンのファイルストリームを取得する
     * 
     * @param screenId
     *            対象スクリーンID
     * @param itemUUID
     *            項目UUID
     * @param locale
     *            ロケール
     * @return ストリーム
     * @throws DistSettingUtilException
     *             内部エラーが発生（Locale以外）
     */
    public InputStream getScreenXMLFileByStream(String screenId, String itemUUID, String locale)
            throws DistSettingUtilException {

        // Returns only the bytes of one screen, using the offsets recorded in the index file. When
        // the item has no index file, it returns the whole screen setting file instead.
        initialize();

        // Item生成
        Item paramItem = null;
        try {
            // A null itemUUID gives a null item here. hasSpecifiedFile then reports the file as
            // missing, so the caller gets DISTSETTING_FILE_NOT_FOUND.
            paramItem = getItemOrNull(itemUUID);
        } catch (DistSettingException e) {
            DistSettingExceptionType distsettingexceptionType = e.getType();
            ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getScreenXMLFileByStream()", 30200009,
                    "ExceptionType : " + distsettingutilexceptionType.getName() + " , " + e.getMessage());

            throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 30200009,
                    "DistSettingException is occurred" + e.getMessage());
        }

        // 画面設定ファイルが存在しているかチェック
        if (!hasSpecifiedFile(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, paramItem, locale)) {
            // The check accepts either the localized name or the en_US name, which matches the
            // fallback that the stream getters use.
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getScreenXMLFileByStream()", 30200009,
                    "ScreenSetting.xml doesn't exist.");
            throw new DistSettingUtilException(ExceptionType.DISTSETTING_FILE_NOT_FOUND, "sdipprsc", 30200009,
                    "ScreenSetting.xml doesn't exist.");
        }

        // インデックスファイルの存在を確認
        Document screenSettingDocument = null;
        try {
            screenSettingDocument = getIndexXmlDocument(itemUUID, locale);
            if (screenSettingDocument == null) {
                SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getScreenXMLFileByStream()", 30200009,
                        "index.xml is null");
                throw new DistSettingUtilException(ExceptionType.DISTSETTING_FILE_NOT_FOUND, "sdipprsc", 30200009,
                        "index.xml is null");
            }
        } catch (DistSettingUtilException e) {

            // PARAMETER_ERRORの場合のみ全体取得へ移行
            if (e.getType() == ExceptionType.DISTSETTING_PARAMETER_ERROR) {
                // Only a PARAMETER_ERROR from reading the index leads to the whole screen setting
                // file. Every other failure is logged and rethrown.
                return getXmlFileStream(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, itemUUID, locale);
            } else {
                SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getScreenXMLFileByStream()", 30200009,
                        "ExceptionType : " + e.getName() + " , "
                                + e.getMessage());

                throw e;
            }
        }

        // インデックスから対象スクリーンのオフセットとサイズを取得
        Element rootElement = screenSettingDocument.getRootElement();
        // Scans the direct children of the index root for a screen element whose id matches. Text
        // nodes and other tags are skipped.
        int rootChildCount = rootElement.getChildCount();
        int offset = 0;
        int length = 0;
        for (int i = 0; i < rootChildCount; i++) {
            Object object = rootElement.getChild(i);
            if (object instanceof Element) {
                Element element = (Element) object;
                String tagName = element.getName();

                if ("screen".equals(tagName)) {

                    // id解析
                    String getId = element.getAttributeValue(null, "id");

                    if (getId.equals(screenId)) {

                        String offsetStr = element.getAttributeValue(null, "offset");
                        String sizeStr = element.getAttributeValue(null, "size");

                        // The offset and size attributes must be decimal integers. For example,
                        // offset 120 with size 300 asks for bytes 120 to 419 of the screen setting
                        // file.
                        offset = Integer.parseInt(offsetStr);
                        length = Integer.parseInt(sizeStr);
                        break;
                    }
                }
            }

        }

        // When no screen matches, offset and length are both still 0, and that range is what gets
        // requested.
        return getRangedFileStream(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, itemUUID, locale, offset, length);
    }

    /**
     * オフセット・データ長指定でファイルストリームを取得する
     * 
     * @param fileId
     *            ファイルID
     * @param itemUUID
     *            項目UUID
     * @param locale
     *            ロケール
     * @param offset
     *            オフセット
     * @param length
     *            データ長
     * @return ストリーム
     * @throws DistSettingUtilException
     *             内部エラーが発生（Locale以外）
     */
    private InputStream getRangedFileStream(String fileId, String itemUUID, String locale, int offset, int length)
            throws DistSettingUtilException {

        // Same lookup and locale fallback as getXmlFileStream, but asks the item for a byte range
        // of the file rather than the whole file.
        String fileName = null;

        try {
            fileName = getLocalizedFileName(fileId, locale);
        } catch (IndexOutOfBoundsException ioobe) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getFileStream", 30200009, ioobe.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, ioobe.getMessage());
        }

        // Item生成
        Item paramItem = null;
        try {
            paramItem = distSetting.getItem(itemUUID);
        } catch (DistSettingException e) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getFileStream", 30200009, e.getMessage());
            throw new DistSettingUtilException(toExceptionType(e.getType()), "sdipprsc", 30200009,
                    "DistSettingException is occured" + e.getMessage());
        }

        InputStream inputStream = null;
        if (null != paramItem) {
            try {
                inputStream = paramItem.getFileStream(fileName, offset, length);
            } catch (DistSettingException e) {
                // When the request already used en_US, there is no other name to try, so the
                // failure is reported directly.
                if ("en_US".equals(locale)) {
                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, e.getMessage());
                    throw new DistSettingUtilException(toExceptionType(e.getType()), "sdipprsc", 30200009, e
                            .getMessage());
                }
                try {
                    // Retries once with the en_US name. For example, after Base_ja_JP.xml fails,
                    // Base_en_US.xml is requested with the same offset and length.
                    fileName = getLocalizedFileName(fileId, "en_US");
                    inputStream = paramItem.getFileStream(fileName, offset, length);
                } catch (DistSettingException ex) {
                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, ex.getMessage());
                    throw new DistSettingUtilException(toExceptionType(ex.getType()), "sdipprsc", 30200009, ex
                            .getMessage());
                } catch (IndexOutOfBoundsException ioobe) {
                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, ioobe.getMessage());
                    throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, ioobe
                            .getMessage());
                }
            }
        } else {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, "item is null");
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, "item is null");
        }
        return inputStream;
    }

    /**
     * 項目UUIDに対応する項目が持つ情報（ファイル）をInputStream形式で取得する Locale対応
     * 
     * @param fileId
     *            : ファイルID
     * @param itemUUID
     *            : 項目UUID
     * @param locale
     *            : ロケール
     * @return InputStream : 情報 @ @exception DistSettingUtilException：内部エラーが発生（Locale以外）
     * 
     * @see Item getFileStream(String fileName)
     */
    public InputStream getXMLFileByStream(String fileId, String itemUUID, String locale)
            throws DistSettingUtilException {

        // Same as getXmlFileStream, except that failures are also logged at error level. The
        // caller owns the returned stream and must close it.
        initialize();
        InputStream inputStream = null;

        try {
            inputStream = getXmlFileStream(fileId, itemUUID, locale);
            return inputStream;
        } catch (DistSettingUtilException e) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getXMLFileByStream", 30200009, "ExceptionType : "
                    + e.getName() + " , " + e.getMessage());

            throw e;
        }

    }

    /**
     * 認証プロジェクトの画面設定XMLファイルをInputStream形式で取得
     * 
     * @param itemUUID
     *            項目UUID
     * @param locale
     *            ロケール
     * @return InputStream
     * @throws DistSettingUtilException
     *             内部エラーが発生（Locale以外）
     */
    public InputStream getAuthScreenXmlFileByStream(String itemUUID, String locale) throws DistSettingUtilException {

        // Reads the auth screen file for the given item with the usual locale fallback. The caller
        // must close the returned stream.
        initialize();
        InputStream inputStream = null;

        // ファイルをInputStreamとして取得
        try {
            inputStream = getXmlFileStream(SDiPConsts.DistSetting.FILE_ID_AUTH_SCREEN, itemUUID, locale);
            return inputStream;
        } catch (DistSettingUtilException e) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "getAuthScreenXmlFileByStream", 30200009,
                    "ExceptionType : " + e.getName() + " , " + e.getMessage());
            throw e;
        }
    }

    /**
     * 項目UUIDに対応する項目が持つ情報（ファイル）をDocument形式で取得する
     * 
     * @param fileId
     *            : ファイルID
     * @param itemUUID
     *            : 項目UUID
     * @param locale
     *            : ロケール
     * @return Document : 情報 @ @exception DistSettingUtilException：内部エラーが発生（Locale以外）
     * 
     * @see
     */
    public Document getXMLFileByDocument(String fileId, String itemUUID, String locale) throws DistSettingUtilException {

        // Reads the file through getXmlFileStream and parses it into a kXML Document. The stream
        // is closed before the method returns.
        initialize();

        Document document = null;
        InputStream inputStream = null;
        try {
            inputStream = getXmlFileStream(fileId, itemUUID, locale);
        } catch (DistSettingUtilException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getXMLFileByDocument", 30200009, "ExceptionType : "
                    + e.getName() + " , " + e.getMessage());

            throw e;
        }
        try {
            // A null stream, a read failure or malformed XML all arrive here as INTERNAL_ERROR
            // from parseXmlDocument.
            document = parseXmlDocument(inputStream);
        } catch (DistSettingUtilException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getXMLFileByDocument", 30200009, "ExceptionType : "
                    + e.getName() + " , " + e.getMessage());

            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    SystemLog
                            .writeDebug("", "sdipprsc", "DistSettingUtil", "getXMLFileByDocument", 0, ex.getMessage());
                }
            }
        }

        return document;
    }

    /**
     * XMLファイルストリームを取得する
     * 
     * @param fileId
     *            ファイルID
     * @param itemUUID
     *            項目UUID
     * @param locale
     *            ロケール
     * @return ストリーム
     * @throws DistSettingUtilException
     *             内部エラーが発生（Locale以外）
     */
    private InputStream getXmlFileStream(String fileId, String itemUUID, String locale) throws DistSettingUtilException {

        // Resolves the localized file name, loads the item, and opens the file. If the localized
        // file cannot be opened, it tries once more with the en_US name.
        String fileName = null;

        try {
            fileName = getLocalizedFileName(fileId, locale);
        } catch (IndexOutOfBoundsException ioobe) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 30200009, ioobe.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, ioobe.getMessage());
        }

        // Item生成
        Item paramItem = null;
        try {
            // A DistSettingException keeps its mapped category. For example, a missing item
            // becomes DISTSETTING_ITEM_NOT_EXIST.
            paramItem = distSetting.getItem(itemUUID);
        } catch (DistSettingException e) {
            DistSettingExceptionType distsettingexceptionType = e.getType();
            ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 30200009, "ExceptionType : "
                    + distsettingutilexceptionType.getName() + " , " + e.getMessage());

            throw new DistSettingUtilException(distsettingutilexceptionType, "sdipprsc", 30200009,
                    "DistSettingException is occurred" + e.getMessage());
        }

        InputStream inputStream = null;
        if (null != paramItem) {
            try {
                inputStream = paramItem.getFileStream(fileName);
            } catch (DistSettingException e) {
                // With the locale already set to en_US there is nothing to fall back to. A null
                // locale means the first try used the bare file id, and the retry below still uses
                // the en_US name.
                if ("en_US".equals(locale)) {
                    Throwable t = e;
                    DistSettingExceptionType distsettingexceptionType = e.getType();
                    ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, "ExceptionType : "
                            + distsettingutilexceptionType.getName() + " , " + t.getMessage());

                    throw new DistSettingUtilException(toExceptionType(e.getType()), "sdipprsc", 30200009, e
                            .getMessage());
                }
                try {
                    // The second attempt reports its own failure, and the original exception from
                    // the first attempt is dropped.
                    fileName = getLocalizedFileName(fileId, "en_US");
                    inputStream = paramItem.getFileStream(fileName);
                } catch (DistSettingException ex) {
                    DistSettingExceptionType distsettingexceptionType = ex.getType();
                    ExceptionType distsettingutilexceptionType = toExceptionType(distsettingexceptionType);

                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, "ExceptionType : "
                            + distsettingutilexceptionType.getName() + " , " + ex.getMessage());

                    throw new DistSettingUtilException(toExceptionType(ex.getType()), "sdipprsc", 30200009, ex
                            .getMessage());
                } catch (IndexOutOfBoundsException ioobe) {
                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, ioobe.getMessage());
                    throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, ioobe
                            .getMessage());
                }
            }
        } else {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getFileStream", 0, "item is null");
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, "item is null");
        }
        return inputStream;
    }

    /**
     * 画面設定関連ファイルのindex.xmlファイルをDocument形式で取得
     * 
     * @param itemUUID
     *            項目UUID
     * @param locale
     *            ロケール
     * @return Document
     * @throws DistSettingUtilException
     *             内部エラーが発生（Locale以外）
     */
    private Document getIndexXmlDocument(String itemUUID, String locale) throws DistSettingUtilException {

        // Reads and parses the screen index file. Exceptions pass through with their types
        // unchanged, so getScreenXMLFileByStream can tell a PARAMETER_ERROR apart from other
        // failures.
        String fileId = SDiPConsts.DistSetting.FILE_ID_SCREEN_INDEX;
        Document document = null;
        InputStream inputStream = null;

        // ファイルをInputStreamとして取得
        try {
            inputStream = getXmlFileStream(fileId, itemUUID, locale);
        } catch (DistSettingUtilException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getIndexXMLByDocument()", 0, "ExceptionType : "
                    + e.getName() + " , " + e.getMessage());

            throw e;
        }

        // InputStreamをDocumentに変換
        try {
            document = parseXmlDocument(inputStream);

        } catch (DistSettingUtilException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getIndexXMLByDocument()", 0, "ExceptionType : "
                    + e.getName() + " , " + e.getMessage());

            throw e;

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    SystemLog
                            .writeDebug("", "sdipprsc", "DistSettingUtil", "getIndexXMLByDocument()", 0, ex
                                    .getMessage());
                }
            }
        }

        return document;
    }

    /**
     * InputStreamからDocumentを生成
     * 
     * @param stream
     *            ストリーム
     * @return Document
     * @throws DistSettingUtilException
     *             内部エラーが発生（Locale以外）
     */
    private static Document parseXmlDocument(InputStream stream) throws DistSettingUtilException {

        // A null stream is treated as an internal error rather than an empty document.
        if (stream == null) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "parseXMLDocument", 0,
                    "parseXMLDocument:InputStream is null");
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009,
                    "InputStream is null");
        }
        Document document = null;
        try {
            KXmlParser kxmlParser = new KXmlParser();
            // The input is always decoded as UTF-8, matching how documentToFile and
            // setScreenXMLFile write their output.
            kxmlParser.setInput(stream, "UTF-8");
            document = new Document();
            document.parse(kxmlParser);
        } catch (IOException ioe) {

            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "parseXMLDocument", 0, ioe.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, ioe.getMessage());
        } catch (XmlPullParserException xppe) {

            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "parseXMLDocument", 0, xppe.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, xppe.getMessage());
        } catch (IllegalArgumentException iae) {

            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "parseXMLDocument", 0, iae.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, iae.getMessage());

        }

        return document;
    }

    /**
     * SDiP管理XMLファイル名をロケールから取得する SDiPxMLファイル名（ロケール付属）取得
     * 
     * @param fileId
     *            String : ファイルID
     * @param locale
     *            String : ロケール，NULLの場合は非ロケールとして判断
     * @exception IndexOutOfBoundsException
     *                ファイルIDに"."が含まれない場合
     * @return String
     * @see
     */
    private String getLocalizedFileName(String fileId, String locale) throws IndexOutOfBoundsException {

        // 引数のいずれがNullなら、ファイルIDを返して終了する
        if (fileId == null || locale == null) {
            // Returns the file id unchanged when either argument is null, and for the flow setting
            // and admin tool screen ids. For any other id it inserts _<locale> before the last
            // extension.
            return fileId;
        }

        // ロケール対応の必要なファイルか判別（FlowSetting・管理ツール画面設定ファイルはロケールなし）
        boolean islocalizeFile = !fileId.equals(SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING)
                && !fileId.equals(SDiPConsts.DistSetting.FILE_ID_ADMIN_TOOL_SCREEN);

        // These two file ids are stored without a locale suffix, so no locale variant is ever
        // looked up for them.
        if (!islocalizeFile) {
            return fileId;
        }

        String baseName = null;
        String ext = null;
        // The split uses the last '.'. For example, a.b.xml with ja_JP gives a.b_ja_JP.xml, while
        // an id with no '.' makes substring(0, -1) throw IndexOutOfBoundsException.
        int index = fileId.lastIndexOf(".");

        try {
            baseName = fileId.substring(0, index);
            ext = fileId.substring(index);
        } catch (IndexOutOfBoundsException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getSDiPXmlFileName", 0, e.getMessage());
            throw e;
        }

        if (baseName == null || ext == null) {
            return fileId;
        }

        return baseName + "_" + locale + ext;
    }

    /**
     * 項目取得 項目UUIDがnullの場合はnullを返す
     * 
     * @param itemUUID
     *            : 項目UUID
     * @return Item : 項目
     * @see
     * @exception DistSettingException
     */
    private static Item getItemOrNull(String itemUUID) throws DistSettingException {

        // A null UUID gives a null item instead of an exception. Callers must handle the null
        // themselves.
        Item paramItem = null;

        try {
            if (itemUUID != null)
                paramItem = distSetting.getItem(itemUUID);
        } catch (DistSettingException e) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getItem", 0, e.getMessage());
            throw e;
        }
        return paramItem;
    }

    /**
     * 項目に指定したファイルが存在するかどうかを確認する 指定ロケールまたはen_USのファイル名で比較
     * 
     * @param fileId
     *            : ファイルID
     * @param item
     *            : 項目
     * @param locale
     *            : ロケール
     * @return boolean true：存在する、false：存在しない
     * @see
     */
    private boolean hasSpecifiedFile(String fileId, Item item, String locale) {

        // fileIdもしくはitemがnullの場合

        if (fileId == null || item == null) {
            // A null file id or item, or an item without a file list, counts as not found.
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "hasSpecifiedFile", 0,
                    "fileName or item is null.");
            return false;
        }

        List attachedFileList = item.getFileNameList();
        if (attachedFileList == null) {
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "hasSpecifiedFile", 0, "attachedFileList is null.");
            return false;
        }

        // Both names are computed up front, so a match on either one counts. The en_US name is the
        // same one the stream getters fall back to.
        String localizedFileName = getLocalizedFileName(fileId, locale);
        String defaultFileName = getLocalizedFileName(fileId, "en_US");

        // The comparison uses exact, case-sensitive string equality against each attached file
        // name.
        for (int listLoop = 0; listLoop < attachedFileList.size(); listLoop++) {

            // localeがついている場合-ロケール付き画面設定ファイルの存在有無
            // localeがついていない場合-ロケールヌル画面設定ファイルの存在有無
            // ロケール後のファイルがない場合英語（非ロケール）があればそれで動作可
            if (localizedFileName.equals(((String) attachedFileList.get(listLoop)))
                    || defaultFileName.equals(((String) attachedFileList.get(listLoop)))) {
                return true;
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "hasSpecifiedFile", 0, "SpecifiedFile doesn't exist.");
        return false;
    }

    /**
     * DistSettingUtilのテンポラリフォルダの存在保証
     * 
     * @param folderPath
     *            フォルダパス
     * @return true：存在する、または作成に成功 false：作成に失敗
     */
    private static boolean ensureFolderExists(String folderPath) {

        // Anything that already exists at the path counts as success. Only a failed mkdirs() or a
        // SecurityException returns false, and other runtime exceptions are logged and rethrown.
        File folder = new File(folderPath);
        if (!folder.exists()) {
            try {
                boolean isCreated = folder.mkdirs();
                if (false == isCreated) {
                    SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "createFolder", 0,
                            "Failed to create tmp folder");
                    return false;
                }
                return true;
            } catch (SecurityException se) {
                SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "createFolder", 0,
                        "Failed to create tmp folder");
                return false;
            } catch (RuntimeException re) {
                SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "createFolder", 0,
                        "RuntimeException is occurred." + re.getMessage());
                throw re;
            }
        }
        return true;
    }

    /**
     * プロジェクトにプロファイル変更（認証有効化等）が加わっているか判定を行う。
     * 
     * @param projectUUID
     *            String プロジェクトUUID
     * @return boolean true：当該プロジェクトは認証されている false：認証されていない
     * @exception DistSettingUtilException
     *                項目が存在しなかったとき DISTSETTING_ITEM_NOT_EXIST
     *                非実行操作エラー（読み取り専用での変更操作失敗等）
     *                非実行操作エラー（読み取り専用での変更操作失敗等） OTHER
     *                内部エラーが発生した場合
     *                
     */
    public boolean isAuthProject(String projectUUID) throws DistSettingUtilException {

        // Looks up the project and applies the Project overload. A missing item or a
        // non-executable operation surfaces as a DistSettingUtilException of the mapped type.
        initialize();

        // プロジェクトのインスタンスを生成
        Project projectInstance = null;
        try {
            // An item that exists but is not a Project raises ClassCastException from the cast in
            // getProject.
            projectInstance = getProject(projectUUID);
        } catch (DistSettingUtilException e) {
            throw e;
        }

        return isAuthProject(projectInstance);
    }

    /**
     * プロジェクトにプロファイル変更（認証有効化等）が加わっているか判定を行う。
     * 
     * @param project
     *            Project プロジェクト
     * @return boolean true：当該プロジェクトは認証されている false：認証されていない
     * @exception DistSettingUtilException
     *                プロジェクトがnullの場合
     */
    public boolean isAuthProject(Project project) throws DistSettingUtilException {
        initialize();

        // A null project is reported as INTERNAL_ERROR rather than returning false.
        if (project == null) {
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 0, "project is null.");
        }

        // A project with no auth setting, or an empty one, is never treated as authenticated.
        String profileUuid = project.getAuthSetting();
        if (profileUuid == null || profileUuid.equals("")) {
            // プロファイルが指定されていない場合
            return false;
        }

        // A profile id that no longer resolves is logged as possible data corruption, and the
        // project is then treated as not authenticated.
        Profile profile = ProfileManager.INSTANCE.getProfile(profileUuid);
        if (profile == null) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "isAuthProject()", 30200999, "Project ("
                    + project.getShortID() + " - " + project.getDataID()
                    + ") data may be corrupt, because specified AuthProfile (" + profileUuid + ") is not exist.");
            return false;
        }

        // Returns true exactly when the Authentication:multi_profile attribute of the referenced
        // profile is a non-empty string.
        String multiProfile = profile.getAttribute("Authentication:multi_profile");
        if (multiProfile.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    private Project getProject(String projectUUID) throws DistSettingUtilException {

        // Categories other than ITEM_NOT_EXIST and NON_EXECUTABLE_OPERATION are not rethrown. They
        // leave projectInstance null and end in the INTERNAL_ERROR below.
        Project projectInstance = null;

        // 当該プロジェクトの項目を取得
        try {
            projectInstance = (Project) distSetting.getItem(projectUUID);

        } catch (DistSettingException e) {
            if (e.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
                SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getProjectInstance", 0,
                        "specified item is not exist.");
                throw new DistSettingUtilException(toExceptionType(e.getType()), "sdipprsc", 0, e.getMessage());
            } else if (e.getType() == DistSettingExceptionType.NON_EXECUTABLE_OPERATION) {
                SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getProjectInstance", 0,
                        "non executable operation.");
                throw new DistSettingUtilException(toExceptionType(e.getType()), "sdipprsc", 0, e.getMessage());
            }
        }

        // nullの場合エラー
        if (projectInstance == null) {
            // Also covers a store that returns null for the UUID without throwing.
            SystemLog.writeDebug("", "sdipprsc", "DistSettingUtil", "getProjectInstance", 0, "project is null.");
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 0, "project is null.");
        }

        return projectInstance;
    }

    /**
     * 
     * 引数のProjectIDがACLの有無とユーザ所属グループからアクセス可能かを返す。 Projectに認証設定が無い場合はPrivilegeのチェックは不要。
     * 認証設定はあるがACL設定が無い場合、アクセス可能とする。
     * 
     * @param subject
     *            Subject ユーザーのSubject
     * @param itemUUID
     *            String ProjectのUUID。
     * 
     * @return boolean ユーザーのアクセス可否を返します。 　UUIDがnullの場合は、アクセス不可。
     * 
     * @exception DistSettingUtilException
     *                プロジェクトが見つからない場合
     *                 
     * 
     */
    public boolean isAvailableByGroup(Subject subject, String itemUUID) throws DistSettingUtilException {

        // Grants access when the item is not a project, when the project is not authenticated, or
        // when it has no ACL principal. Otherwise the user's groups must include the configured
        // principal.
        DirectoryTool directoryTool = null;
        boolean privilegeFlg = false;
        String className = "DistSettingUtil";
        String methodName = "isAvailableByGroup";

        // A null UUID is logged and denied without touching the store.
        if (itemUUID == null) {
            SystemLog.writeError("", "sdipprsc", className, methodName, 0, "The argument is illegal.");
            return privilegeFlg;
        }

        try {
            // initialize() runs inside the try. A RuntimeException from it is caught by the
            // generic handler below, and the method then returns false.
            initialize();

            // Items of every other type are allowed without any group check.
            Item projectInstance = distSetting.getItem(itemUUID);
            if (projectInstance instanceof Project) {
                String authSetting = null;

                Project project = (Project) distSetting.getItem(itemUUID);
                String strPrincipalName = project.getAuthGroupPrincipalName();
                boolean isAuthProjectStatus = isAuthProject(project);

                // An unauthenticated project, or one with no ACL principal name, needs no group
                // membership check.
                if (false == isAuthProjectStatus || null == strPrincipalName || "".equals(strPrincipalName)) {
                    // 認証無効の場合にはACLの確認は不要。
                    // 指定されたプロジェクトにACLが設定されていない場合には所属グループのチェックは行わず、アクセス可能とする。
                    privilegeFlg = true;
                    return privilegeFlg;
                }

                // Subjectのnullチェック
                if (subject == null) {
                    // subjectがnullの場合ACL設定がされている場合にはチェック出来ないためアクセス認めず
                    SystemLog.writeError("", "sdipprsc", className, methodName, 0, "subject is null.");
                    // An ACL is configured but no Subject is available, so membership cannot be
                    // checked and access is denied.
                    return privilegeFlg;
                }

                // プロファイルUUIDを取得
                authSetting = project.getAclAuthSetting();

                // プロファイルインスタンス取得
                ProfileManager profileManager = ProfileManager.INSTANCE;
                // The profile comes from the project's ACL auth setting, which is a different
                // value from the auth setting that isAuthProject examines.
                Profile profile = profileManager.getProfile(authSetting);

                String method = null;
                // The directory method is taken only from standalone profiles, as their first auth
                // type. For other profile types it stays null when the directory tool is
                // requested.
                if ("standalone".equals(profile.getAttribute("Authentication:profile_type"))) {
                    String[] authTypes = profile.getAuthTypes();
                    method = authTypes[0];
                }

                DirectoryToolkit toolkit = (DirectoryToolkit) InstanceProvider.getInstance("DefaultDirectoryToolkit");

                // The directory tool is created with the Subject, so getBelongingPrincipals
                // returns that Subject's groups. The tool is terminated in the finally block.
                directoryTool = toolkit.getDirectoryTool(subject, method, authSetting);
                // 所属するすべてのグループのリスト取得
                String[] groupList = directoryTool.getBelongingPrincipals(subject);

                // For these three methods a group matches either by the full principal name or by
                // a group DN whose CN and DC parts equal the group and domain parts of the
                // principal.
                if ("ActiveDirectory".equals(method)
                 || "LDAP".equals(method)
                 || "NT".equals(method)) {

                    // principalNameを(ドメイン\グループ名)⇔(CN=グループ名,DC=ドメイン名,DC=co,DC=jp)形式で展開。
                    /*
                     * 展開例）"example.com\Group" ⇔
                     * "CN=Group,DC=example,DC=com"
                     */
                    String principalDomain = "-1";
                    String principalGroup = "-1";
                    String principalName = strPrincipalName;

                    // DomainとGroupに分割して
                    int domainLocal = principalName.indexOf("\\");
                    if (domainLocal != -1) {
                        principalDomain = principalName.substring(0, domainLocal);
                        principalGroup = principalName.substring(domainLocal + 1);
                    }
                    SystemLog
                            .writeDebug("", "sdipprsc", className, methodName, 0, "principalName -> " + principalName);
                    SystemLog.writeDebug("", "sdipprsc", className, methodName, 0, "principalDomain -> "
                            + principalDomain);
                    SystemLog
                            .writeDebug("", "sdipprsc", className, methodName, 0, "principalGroup -> " + principalGroup);

                    // 所属してるグループリストからチェック
                    for (int j = 0; j < groupList.length; j++) {
                        SystemLog.writeDebug("", "sdipprsc", className, methodName, 0, "groupList[" + j + "] -> "
                                + groupList[j]);
                        // The direct comparison ignores case, so a group returned in domain\group
                        // form matches without any DN parsing.
                        if (true == groupList[j].equalsIgnoreCase(principalName)) {
                            privilegeFlg = true;
                            SystemLog.writeInfo("", "sdipprsc", className, methodName, 0,
                                    ("It succeeded in the comparison of principal name."));
                            break;
                        }

                        // User登録されてるGroup情報からDC,CN情報の抜き出し
                        List dnAttributes = parseDistinguishedName(groupList[j]);
                        // groupList[j]→CN=groupName展開
                        boolean groupCheck = hasCommonName(principalGroup, dnAttributes);
                        // groupList[j]→DC=domainName展開
                        boolean domainCheck = hasDomainName(principalDomain, dnAttributes);
                        // グループ名とドメイン名の一致でOK判定
                        if (true == groupCheck && true == domainCheck) {
                            // Both the CN and the DC checks must hold. For example,
                            // CN=Group,OU=Unit,DC=example,DC=com matches example.com\Group, with
                            // the OU part ignored.
                            privilegeFlg = true;
                            SystemLog.writeInfo("", "sdipprsc", className, methodName, 0,
                                    ("It succeeded in the comparison of principal name."));
                            break;
                        }

                        // Logged only when the loop reaches the last group, so a successful match
                        // earlier in the list never logs this error.
                        if (j == groupList.length - 1) {
                            SystemLog.writeError("", "sdipprsc", className, methodName, 0,
                                    ("It failed in the check of the group."));
                        }
                    }
                } else {
                    // 所属してるグループリストからチェック
                    for (int j = 0; j < groupList.length; j++) {
                        SystemLog.writeDebug("", "sdipprsc", className, methodName, 0, "groupList[" + j + "] -> "
                                + groupList[j]);
                        // For other methods, only a case-insensitive match of the full principal
                        // name counts.
                        if (true == groupList[j].equalsIgnoreCase(strPrincipalName)) {
                            privilegeFlg = true;
                            SystemLog.writeInfo("", "sdipprsc", className, methodName, 0,
                                    ("It succeeded in the comparison of principal name."));
                            break;
                        }
                    }
                }
            } else {
                // プロジェクト以外はすべてアクセス許可
                return true;
            }
        } catch (DistSettingException e) {
            e.printStackTrace();
            SystemLog.writeError("", "sdipprsc", className, methodName, 0, e.getMessage());
            // Store failures are the only exceptions rethrown. Naming and other exceptions are
            // logged, and privilegeFlg is returned as it stood.
            throw new DistSettingUtilException(toExceptionType(e.getType()), "sdipprsc", 0, e.getMessage());
        } catch (NamingException ne) {
            ne.printStackTrace();
            SystemLog.writeError("", "sdipprsc", className, methodName, 0, ne.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            SystemLog.writeError("", "sdipprsc", className, methodName, 0, e.getMessage());
        } finally {
            if (directoryTool != null) {
                try {
                    // A failure to terminate the directory tool is ignored, so it cannot replace
                    // the result or the exception already on its way out.
                    directoryTool.terminate();
                } catch (NamingException ne) {
                    // 問題ない。
                }
            }
        }

        return privilegeFlg;
    }

    /**
     * 引数のProjectIDがACLの有無とユーザ所属グループからアクセス可能かを返す。 Projectに認証設定が無い場合はPrivilegeのチェックは不要。
     * 認証設定はあるがACL設定が無い場合、アクセス可能とする。
     * 
     * @param userInfo
     *            Map ユーザ情報
     * @param projectID
     *            String Project ID。
     * 
     * @return boolean ユーザーのアクセス可否を返します。
     * 
     *             
     */
    public boolean isAvailableByGroup(java.util.Map userInfo, String projectID) throws DistSettingUtilException {
        // Unlike the Subject overload, a null project id throws instead of returning false.
        if (projectID == null) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "isAvailableByGroup", 0, "projectID is null.");
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200999, "projectID is null.");
        }

        initialize();
        // The ACL settings come from getAllowanceSetting. When a project has no ACL, access is
        // granted before any user data is examined.
        try {
            // ACLチェック権限取得
            ProjectAuthProfile allowanceSetting = getInstance().getAllowanceSetting(projectID);
            // ACL設定が無い場合はアクセス可能
            if (!allowanceSetting.hasACL()) {
                return true;
            }

            // ユーザ情報の無い場合はすべてアクセス不可。
            if (userInfo == null) {
                SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "isAvailableByGroup", 0, "userInfo is null.");
                return false;
            }

            // Reads the user's DN, full name, login name, password and authentication name from
            // the fixed keys of the map.
            String userDN = (String) userInfo.get("user.dn");
            String userName = (String) userInfo.get("user.fullname");
            String userID = (String) userInfo.get("user_name");
            String password = (String) userInfo.get("password");
            String authName = (String) userInfo.get("user.authname");

            // Without a DN, a login name and a password, the group lookup cannot be made, so
            // access is denied.
            if ((userDN == null) || (userID == null) || (password == null)) {
                return false;
            }

            List authGroupList = new ArrayList();

            // AuthNameからカレントのAuthNameのグループ情報を抜き出す
            if (allowanceSetting.getAuthGroupDN().containsKey(authName)) {
                // Only the first directory configured for the user's authentication name is used
                // for the group lookup.
                List currentAuthNameGroupList = (List) allowanceSetting.getAuthGroupDN().get(authName);
                if (!currentAuthNameGroupList.isEmpty()) {
                    authGroupList.add((String) currentAuthNameGroupList.get(0));
                }
            }

            List belongingGroupList = null;
            // The remote group lookup runs only when a directory was found for this authentication
            // name. Otherwise an empty group list is passed on.
            if (authGroupList.size() > 0) {
                try {
                    // CAPESプロファイルの接続情報で所属グループを取得
                    Map capesProfile = CAPESServiceUtil.getCAPESProfile();
                    String server = (String) capesProfile.get(CAPESConsts.SERVER);
                    String port = (String) capesProfile.get(CAPESConsts.PORT);
                    // Only the exact string 1 enables SSL.
                    boolean useSSL = "1".equals((String) capesProfile.get(CAPESConsts.USE_SSL));
                    CAPESService service = new CAPESService(server, port, useSSL, userID, password, authName);
                    belongingGroupList = service.getBelongingGroupList(userDN, userName, (ArrayList) authGroupList);
                } catch (NamingException e) {
                    SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "isAvailableByGroup", 0,
                            "Failed to call getBelongingGroupList(): " + e.getMessage());
                    // A lookup failure is logged, and checkPrivilege then receives null as the
                    // group list.
                    belongingGroupList = null;
                }
            } else {
                belongingGroupList = new ArrayList();
            }

            // Access is granted only when checkPrivilege returns KEY_AVAILABLE_ACL_PROJECTS. Any
            // other status denies it.
            String checkStatus = ItemUtil.checkPrivilege(allowanceSetting, authName, belongingGroupList);
            if (ItemUtil.KEY_AVAILABLE_ACL_PROJECTS.equals(checkStatus)) {
                return true;
            } else {
                return false;
            }
        } catch (DistSettingException e) {
            SystemLog.writeError("", "sdipprsc", "DistSettingUtil", "isAvailableByGroup", 0, e.getMessage());
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200999, "");
        }
    }

    /**
     * CommonNameの比較メソッド DN情報のCNの値と比較する
     * 
     * @param commonName
     *            String
     * @param dnInfoList
     *            List
     * @return boolean
     */
    private static boolean hasCommonName(String commonName, List dnInfoList) {
        // True when any cn attribute in the parsed DN equals commonName, ignoring case. A null
        // argument gives false.
        boolean result = false;

        if (commonName == null || dnInfoList == null) {
            return result;
        }

        for (int listLoop = 0; listLoop < dnInfoList.size(); listLoop++) {
            Map dnItemMap = (Map) dnInfoList.get(listLoop);
            String key = (String) dnItemMap.get("key");
            if ("cn".equalsIgnoreCase(key)) {
                String value = (String) dnItemMap.get("value");
                if (commonName.equalsIgnoreCase(value)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * DomainNameの比較メソッド
     * 
     * @param domain
     *            String
     * @param dnInfoList
     *            List
     * @return boolean
     */
    private static boolean hasDomainName(String domain, List dnInfoList) {
        // Joins the DC values with '.' in the order they appear and compares the result with
        // domain, ignoring case. For example, DC=example,DC=com builds example.com.
        boolean result = false;

        if (domain == null || dnInfoList == null) {
            return result;
        }

        String createDoamain = "";
        String tempDomain = "";
        for (int listLoop = 0; listLoop < dnInfoList.size(); listLoop++) {
            Map dnItemMap = (Map) dnInfoList.get(listLoop);
            String key = (String) dnItemMap.get("key");
            if ("dc".equalsIgnoreCase(key)) {
                // The separator goes before every DC value except the first, so a DN with no DC
                // parts builds an empty string.
                if (!("").equals(tempDomain)) {
                    tempDomain = tempDomain + ".";
                }
                tempDomain = tempDomain + dnItemMap.get("value");
            }
        }
        createDoamain = tempDomain;
        if (domain.equalsIgnoreCase(createDoamain)) {
            result = true;
        }

        return result;
    }

    /**
     * DN（Distinguished_Name）情報を解析してListに格納します
     * 
     * @param name
     *            String
     * @return List
     */
    private static List parseDistinguishedName(String name) {
        // Splits a DN into a List of maps, each holding key and value for one attribute. For
        // example, CN=Group,DC=example,DC=com gives three maps, the first being cn-style key CN
        // with value Group.
        List result = new ArrayList();

        if (name == null) {
            return result;
        }

        // ','区切り
        // ex) [CN=xxx,OU=uuu,DC=kkk,DC=jjj]
        int start = 0;
        int end = 0;
        List keyList = new ArrayList();
        // Each pass finds the comma that ends the current attribute. The inner loop extends past
        // commas that belong inside a value.
        while ((end = name.indexOf(',', start)) != -1) {
            while (true) {
                int end2 = name.indexOf(',', end + 1);
                int start2 = name.indexOf('=', end + 1);
                // If the next '=' lies beyond the following comma, this comma is part of the
                // value. For example, in CN=a,b,OU=c the first attribute becomes CN=a,b.
                if (start2 > end2 && end2 > 0) {
                    end = end2;
                    continue;
                }
                break;
            }
            keyList.add(name.substring(start, end));
            start = end + 1;
        }
        // Whatever follows the last separating comma is the final attribute.
        keyList.add(name.substring(start));

        // Segments without '=' are skipped. Each remaining segment is split at its first '=', so
        // any later '=' characters stay in the value.
        for (int i = 0; i < keyList.size(); i++) {
            int start2 = keyList.get(i).toString().indexOf('=');
            if (start2 != -1) {
                Map dnItemMap = new HashMap();
                dnItemMap.put("key", keyList.get(i).toString().substring(0, start2));
                dnItemMap.put("value", keyList.get(i).toString().substring(start2 + 1));
                result.add(dnItemMap);
            }
        }
        return result;
    }

    /**
     * 認証パラメータデータを取得する。
     * 
     * @param projectId
     *            項目UUID
     * @param locale
     * @return ParameterData
     * @throws DistSettingUtilException
     */
    public ParameterData getAuthParameterData(String projectId, String locale) throws DistSettingUtilException {
        // Deserializes the default auth parameters stored on an AUTH item into a ParameterData
        // object. Unlike the stream getters, it makes no fallback to en_US.
        initialize();
        ParameterData authParameterData = new ParameterData();
        Item target = null;
        InputStream fis = null;

        try {
            target = getItemOrNull(projectId);
            // The type check ignores case. Any item that is not of the AUTH type is rejected as
            // INTERNAL_ERROR.
            if (!DistSettingConsts.ItemType.AUTH.equalsIgnoreCase(target.getItemType()))
                throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009,
                        "itemType is invalid.");

            // The localized default-parameter file is opened directly on the item, and the stream
            // is closed in the finally block below.
            fis = target.getFileStream(getLocalizedFileName(SDiPConsts.DistSetting.FILE_ID_AUTH_DEFAULT_PARAMETER,
                    locale));
            ObjectDeserializer deserializer = new ObjectDeserializer();
            // A null container means the file held nothing to deserialize. That case is reported
            // rather than returning an empty ParameterData.
            ObjectContainer container = deserializer.deserialize(fis);

            if (container == null)
                throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009,
                        "objectContainer is null.");

            // The UI parameters and the required-parameter list are taken from the container under
            // their fixed keys.
            authParameterData.setParameters((Map) container.getObject(SDiPConsts.ParameterData.MAP_KEY_UI_PARAMETERS));
            authParameterData
                    .setRequiredParameters((List) container.getObject(SDiPConsts.ParameterData.MAP_KEY_REQUIRED_LIST));

        } catch (DistSettingException e) {
            throw new DistSettingUtilException(ExceptionType.INTERNAL_ERROR, "sdipprsc", 30200009, e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // キャッチのみで何もしない
                }
            }
        }

        return authParameterData;

    }

    /**
     * ProjectIDのリストを取得する。
     * 
     * @param projectType
     *            項目UUID
     * @return projectIDList ProjectIDのリスト
     * @throws DistSettingException
     *             内部エラーが発生
     */
    public List getProjectIDList(String projectType) throws DistSettingException {
        initialize();

        // The argument is passed as the parent UUID. Projects are collected from each GROUP child
        // of that item, so projects directly under the item are not included.
        List projectIDList = new ArrayList();

        // 指定項目配下のGroupUUIDを取得
        List groupList = distSetting.getChildrenItemUUIDList(projectType, DistSettingConsts.ItemType.GROUP);

        // Groupの数だけ回す
        for (int i = 0; i < groupList.size(); i++) {
            List projectList;

            // GroupUUIDからGroup配下にあるすべてのProjectIDを取得
            String groupItem = (String) groupList.get(i);
            // Projects are appended group by group in list order, and a project reached through
            // two groups appears twice.
            projectList = distSetting.getChildrenItemUUIDList(groupItem, DistSettingConsts.ItemType.PROJECT);
            if (projectList == null || projectList.isEmpty()) {
                continue;
            } else {
                projectIDList.addAll(projectList);// Projectの集合を足す
            }
        }

        return projectIDList;
    }

    /**
     * ProjectIDからACL認証設定を取得する。
     * 
     * @param projectID
     *            項目UUID
     * @return projectAuthProfile ProjectAuthProfile
     * @throws DistSettingException
     *             内部エラーが発生
     */
    public ProjectAuthProfile getAllowanceSetting(String projectID) throws DistSettingException {
        // Builds the ACL view of a project. An empty ProjectAuthProfile is returned when either
        // the ACL auth setting or the auth setting is missing.
        initialize();

        // A project id that names a non-Project item raises ClassCastException from this cast.
        Project prj = (Project) distSetting.getItem(projectID);
        String aclProfileID = prj.getAclAuthSetting();
        ProjectAuthProfile projectAuthProfile = null;

        // Either missing setting yields the single-argument ProjectAuthProfile, which
        // isAvailableByGroup then checks with hasACL().
        if (null == aclProfileID || aclProfileID.length() == 0) {
            projectAuthProfile = new ProjectAuthProfile(projectID);
            return projectAuthProfile;
        }

        // The CAPES properties are read from the profile named by the auth setting, not from the
        // ACL auth setting checked above.
        String authSetting = prj.getAuthSetting();
        if (null == authSetting || "".equals(authSetting)) {
            projectAuthProfile = new ProjectAuthProfile(projectID);
            return projectAuthProfile;
        }

        ProfileManager profileManager = ProfileManager.INSTANCE;
        Profile profile = profileManager.getProfile(authSetting);
        List authNameList;
        // CAPES:list holds the authentication names. When it is missing, the map below stays
        // empty.
        String[] nameList = (String[]) profile.getAuthenticationProperty("CAPES:list");
        if (nameList != null) {
            authNameList = Arrays.asList(nameList);
        } else {
            authNameList = new ArrayList();
        }

        // The allowance value is passed through as it is and is interpreted by ProjectAuthProfile
        // and checkPrivilege.
        String allowance = (String) profile.getAuthenticationProperty("CAPES:allowance");
        Map authGroupDN = new HashMap();
        Iterator authNameItr = authNameList.iterator();

        while (authNameItr.hasNext()) {
            String authName = (String) authNameItr.next();
            List groupInfo;
            String[] groupDirectories = (String[]) profile.getAuthenticationProperty("CAPES:" + authName
                    + ":directory");
            // Each authentication name maps to its list of directory strings, taken from the
            // CAPES:<name>:directory property. A missing property gives an empty list rather than
            // null.
            if (groupDirectories != null) {
                groupInfo = Arrays.asList(groupDirectories);
            } else {
                groupInfo = new ArrayList();
            }
            authGroupDN.put(authName, groupInfo);
        }

        // The allowance and the per-name directory map make up the ACL data that
        // isAvailableByGroup reads through hasACL() and getAuthGroupDN().
        projectAuthProfile = new ProjectAuthProfile(projectID, allowance, authGroupDN);
        return projectAuthProfile;
    }

}
