/*
 * Serves XML screen fragments and handles screen events for editing replacement tables, then
 * writes edited tables to disk in a staged, recoverable way. initialize(mode) sets the state that
 * other calls depend on. Modes 1 and 3 resolve the plug-in home directory, set global
 * configuration entries and, on a server install, repair stored tables. Modes 2 and 4 succeed only
 * if an earlier mode 1 or 3 call found that directory. uiEvent requires that initialized state,
 * reuses one shared table accessor, and sends each action to a handler. A confirmed top screen
 * ends in storeTables, which edits a work copy, validates it, backs up the live store and moves
 * the copy into place.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.DataStorage;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemSettingsPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.RegexTable;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.DistSettingWrp;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableAccess;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableUtil;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.ResourceConverter;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.ScreenDefConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.SystemLogWrapper;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.TableStoreMgr;
import jp.co.velralio.xgp.sdip.util.UUIDGenerate;
import jp.co.velralio.xgp.sdip.util.UUIDGenerator;

import org.apache.commons.lang.StringUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * System Settings plug-in for Archive Settings. This plug-in is responsible for
 * RegexTable setting in Archive Settings.
 * 
 */
public class RegexTablePlugin implements SystemSettingsPluginInterface {

    /**
     * Plug-in ID.
     */
    public static String pluginID = "@RegexTablePlugin";

    /**
     * Set to true only by initialize, when the plug-in home directory is present and is a
     * directory. backup, restore and uiEvent check it first and throw INAPPROPRIATE_MODE while it
     * is false.
     */
    private boolean initialized = false;

    /**
     * Set only by modes 1 and 3 of initialize. Modes 2 and 4 copy it into initialized, so they
     * succeed only after a successful mode 1 or 3 call.
     */
    private boolean pluginHomeReady = false;

    /**
     * Stays null until initialize runs in mode 1 or 3. While it is null, getUI and
     * getDefaultUiFile build paths relative to the working directory.
     */
    private String pluginHomeDir = null;

    /**
     * Cleared by initialize when the home directory is missing or is a plain file. Once it is
     * false, getUI never picks a file, logs a failure and returns null.
     */
    private boolean uiFromDirectory = true;

    /**
     * Created lazily by uiEvent and initialized again on every event.
     * checkTableNewOrUpdateOrDelete, storeTables and initializeUi read it directly, so they rely
     * on uiEvent having prepared it.
     */
    private RegexTableAccess tableAccess = null;

    /**
     * Fetched on every initialize call, whatever the mode. It supplies new table indexes in the
     * add dialog and the names of export files, so it is null before the first initialize.
     */
    private UUIDGenerate uuidGenerator;

    /**
     * Operation codes stored per table index by checkTableNewOrUpdateOrDelete and dispatched by
     * updateTable and updateTableContent. Any other string makes those methods do nothing.
     */
    public static final String MODE_ADD = "Append";

    public static final String MODE_UPDATE = "Update";

    public static final String MODE_DELETE = "Delete";

    /**
     * Global configuration keys that both receive defaultSettings during initialize in mode 1 or
     * 3.
     */
    private static String devSyncTableStoreKey = "tmp.archive-settings.devsync.tablestore";
    private static String maintenanceTableStoreKey = "tmp.archive-settings.maintenance.tablestore";

    /**
     * The same five-element array is written under both table-store keys above each time
     * initialize runs in mode 1 or 3.
     */
    private final String[] defaultSettings = new String[] { "FOL",
            "xgp.dataPath", "/RegexTable", "true", "true" };

    /**
     * Only validates; nothing is copied here. The mode check runs first, so an uninitialized
     * plug-in called with a blank path reports INAPPROPRIATE_MODE rather than INVALID_PARAMETER.
     */
    public void backup(String path) throws PluginException {
        if (!initialized) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "backup",
                    "improper init mode");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INAPPROPRIATE_MODE,
                    "improper init mode");//$NON-NLS-N$
        }

        if (StringUtils.isBlank(path)) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "backup",
                    "Path is Invalid");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Path is Invalid");//$NON-NLS-N$
        }
    }

    /**
     * {@inheritDoc}
     */
    public EventResult commitSettings(String screenID, String sectionID,
            String actionID, Map params, Subject user, String region,
            String locale) throws PluginException {
        // not used
        return new UIEventResult();
    }

    /**
     * Export through this entry point always returns null; export is handled by the click handler
     * instead.
     */
    public String exportFile(Map params) throws PluginException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getPluginID() {
        return pluginID;
    }

    /**
     * {@inheritDoc}
     */
    public Document getUI(String screenID, Map params, String sectionID,
            String actionID) {
        // A null screen ID is logged and answered with null, before any file is touched.
        if (null == screenID) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "getUI",
                    "screenID is Null.");//$NON-NLS-N$
            return null;
        } // end if

        // The answer document: a PluginID root that wraps the element matching screenID. If
        // reading or parsing throws, the exception is only logged, so this document is returned
        // empty rather than null.
        Document docment = new Document();

        File uiFile = null;
        // When uiFromDirectory is false, uiFile stays null and the null check below returns null.
        if (uiFromDirectory) {

            StringBuffer strBuffer = new StringBuffer();
            String filePath = null;
            // Per-section file name. For example, home "/opt/p" and section "RegexTable" give
            // "/opt/p/PluginUI_RegexTable.xml". A blank home gives the relative
            // "PluginUI_RegexTable.xml". A trailing slash on the home is not doubled.
            if (null != sectionID) {
                if (StringUtils.isBlank(pluginHomeDir)) {
                    strBuffer
                            .append("PluginUI")
                            .append("_")
                            .append(sectionID)
                            .append(".xml");
                } else if (pluginHomeDir.endsWith("/")) {//$NON-NLS-N$
                    strBuffer
                            .append(pluginHomeDir)
                            .append("PluginUI")
                            .append("_")
                            .append(sectionID)
                            .append(".xml");
                } else {
                    strBuffer
                            .append(pluginHomeDir)
                            .append("/")
                            .append("PluginUI")
                            .append("_")
                            .append(sectionID)
                            .append(".xml");
                } // end if

                filePath = strBuffer.toString();
                uiFile = new File(filePath);
                // A missing section file falls back to the shared PluginUI.xml. getDefaultUiFile
                // may still return null, which the check below handles.
                if (!uiFile.exists()) {
                    // get default XML file
                    uiFile = getDefaultUiFile();
                }
            } else {
                uiFile = getDefaultUiFile();
            } // end if
        } // end if

        if (null == uiFile) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "getUI",
                    "Fail to get UI File.");
            return null;
        } // end if

        // Parse file
        FileInputStream fis;

        try {
            XmlPullParser parser = new KXmlParser();
            fis = new FileInputStream(uiFile);

            // The input is decoded as UTF-8 through the reader, so any encoding declared inside
            // the XML is not used to pick the charset.
            parser.setInput(new InputStreamReader(fis, "UTF-8"));

            Document uiDoc = new Document();
            uiDoc.parse(parser);

            // Depth-first search, in document order, for the first element whose id attribute
            // equals screenID. The root element itself is never tested.
            Element targetElement = findElementById(screenID, uiDoc
                    .getRootElement());

            // An unknown screen ID returns null here, not the empty document.
            if (null == targetElement) {
                return null;
            }

            // The PluginID element becomes the root of the answer, because it is the first element
            // added to the empty document. getRootElement below therefore returns it, and the
            // found screen element is nested inside it.
            Element pluginIDElement = new Element();
            pluginIDElement.setName("PluginID");

            docment.addChild(Node.ELEMENT,
                    (org.kxml2.kdom.Node) pluginIDElement);

            Element rootElement = docment.getRootElement();
            rootElement.addChild(Node.ELEMENT,
                    (org.kxml2.kdom.Node) targetElement);

            fis.close();

        } catch (FileNotFoundException e) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "getUI", e.getMessage());
        } catch (IOException e) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "getUI", e.getMessage());
        } catch (XmlPullParserException e) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "getUI", e.getMessage());
        } // end try

        return docment;
    }

    /**
     * Returns true only when the plug-in home is ready. Modes 1 and 3 find the home, 2 and 4 check
     * an earlier find, 0 does nothing and returns false, and any other mode throws
     * INVALID_PARAMETER after logging.
     */
    public boolean initialize(int mode) throws PluginException {
        boolean result = false;
        // Generate uuid generator
        uuidGenerator = UUIDGenerator.getInstance();
        // Modes 2 and 4 never touch the file system; their result and the initialized flag simply
        // mirror pluginHomeReady.
        switch (mode) {
        case 2:
        case 4: {

            // initialize
            if (pluginHomeReady) {
                result = true;
                initialized = true;
            } else {
                result = false;
                initialized = false;
            }
        }
            break;

        // Modes 1 and 3 still write the global configuration and run the table repairs when the
        // home directory check fails; only result and the flags differ.
        case 1:
        case 3: {

            // get plugin home directory
            pluginHomeDir = PluginConfiguration
                    .getPluginHomeDirPath(getPluginID());

            // initialize
            File pluginHomeDirFile = new File(pluginHomeDir);
            // A missing path and a path that is a regular file are treated the same way: not
            // ready, and UI files will not be read from a directory.
            if (!pluginHomeDirFile.exists()) {
                result = false;
                pluginHomeReady = false;
                uiFromDirectory = false;
            } else if (pluginHomeDirFile.isFile()) {
                result = false;
                pluginHomeReady = false;
                uiFromDirectory = false;
            } else {
                pluginHomeReady = true;
                result = true;
                initialized = true;
            }

            // set globalConfig
            GlobalConfiguration globalConf = ResourceConverter
                    .getGlobalConfigInstance();
            // If no global configuration instance is available, the table-store keys are left
            // unset and initialization continues.
            if (null != globalConf) {
                globalConf.setStringArray(devSyncTableStoreKey, defaultSettings);
                globalConf.setStringArray(maintenanceTableStoreKey, defaultSettings);
            }
            
            // The repairs run only when the system property gsnx.type is exactly "server".
            // Trimming runs first, so the duplicate scan sees keys already stripped of surrounding
            // whitespace.
            if("server".equals(System.getProperty("gsnx.type"))) {
                // 正規表現テーブルのキーの前後に空白があるエントリを修正します。
                trimBlankEntries();
                // 正規表現テーブルの重複したエントリを除去します。
                removeRedundantEntries();
            }
            
            
        }
            break;

        // Mode 0 leaves every flag unchanged and returns false without throwing.
        case 0:
            // nothing to initialize
            break;

        default: {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "initialize",
                    "Invalid Mode");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Invalid Mode");
        }
        }// end switch

        return result;
    }

    /**
     * 重複したエントリのうち、出力値とプロファイルIDが空で使用状態が"0"のエントリを除去します。
     */
    private void removeRedundantEntries() {
        // Uses its own accessor rather than the shared field. If that accessor cannot initialize,
        // the repair is skipped silently.
        RegexTableAccess tableAccess = new RegexTableAccess();
        boolean isInitialize = tableAccess.initialize();
        if (!isInitialize) {
            return;
        }

        TableManager tableManager = tableAccess.getTableManager();
        // Walks every table index. Non-string keys are ignored, and each table's entries are read
        // as lists whose positions 0 to 3 hold the key, output, use status and location.
        Map tableIndexList = tableManager.getAllTableIndexList();
        Set keys = tableIndexList.keySet(); 
        for (Object key : keys) {
            if (false == key instanceof String) {
                continue;
            }
            RegexTable table = tableManager.getTable((String) key);
            String tableName = table.getName();
            List allEntryList = table.getTableContent().getEntryList();
            for (Iterator iterator = allEntryList.iterator(); iterator.hasNext();) {
                Object noKeyEntry = iterator.next();
                if (false == noKeyEntry instanceof List) {
                    continue;
                }
                List tableContents = (List) noKeyEntry;
                String input = (String) tableContents.get(0);
                // The count includes the current entry, so 1 means the key is unique. It is taken
                // over the live list, which shrinks through iterator.remove as duplicates are
                // dropped.
                int duplicatedListCount = getDuplicatedListCount(input, allEntryList);
                if (duplicatedListCount <= 1) {
                    // 重複しないエントリを読み飛ばします。
                    continue;
                }
                String output = (String) tableContents.get(1);
                String usingType = (String) tableContents.get(2);
                String location = (String) tableContents.get(3);
                // Only a blank duplicate is dropped: empty output, empty location and use status
                // "0". For example, two entries keyed "abc", ["abc","","0",""] then
                // ["abc","X","1","p"]: the first is removed because its count is 2, then the
                // second counts 1 and is kept. Even two identical blank entries leave one
                // survivor.
                if (!(StringUtils.isEmpty(output) 
                        && StringUtils.isEmpty(location)
                        && "0".equals(usingType))) {
                    continue;
                }
                // The table store and the in-memory list are both updated, so later counts in this
                // loop see the removal.
                table.removeEntry(input, output, usingType, location);
                iterator.remove();
                SystemLog.writeInfo(
                        "",
                        "plgssreg",
                        "RegexTablePlugin",
                        "fixRedundantString",
                        56120015,
                        new StringBuffer()
                                .append(
                                        "[Replacement Table] Replacement table auto-fix performed. Redundant value found in the table. Table name [")
                                .append(tableName).append("]: [").append(input)
                                .append("] is removed.").toString());
            }
        }
    }


    /**
     * 正規表現テーブルにキーの前後に空白があるエントリがある場合、空白を除去したエントリに置き換えます。
     */
    private static void trimBlankEntries() {
        // Static and self-contained: it builds its own accessor and returns quietly when that
        // fails, so initialize is never interrupted by it.
        RegexTableAccess tableAccess = new RegexTableAccess();
        boolean isInitialize = tableAccess.initialize();
        if (!isInitialize) {
            return;
        }
        TableManager tableManager = tableAccess.getTableManager();
        Map tableIndexList = tableManager.getAllTableIndexList();
        Set keys = tableIndexList.keySet(); 
        for (Object key : keys) {
            if (false == key instanceof String) {
                continue;
            }
            RegexTable table = tableManager.getTable((String) key);
            List allEntryList = table.getTableContent().getEntryList();
            for (Iterator iterator = allEntryList.iterator(); iterator.hasNext();) {
                Object tableContents = iterator.next();
                if (false == tableContents instanceof List) {
                    continue;
                }
                List<String> userListContents = (List) tableContents;
                String input = userListContents.get(0);
                // Null or empty keys, and keys with no leading or trailing whitespace, are left
                // alone.
                if (input == null || "".equals(input)) {
                    continue;
                }
                String trimmedInput = input.trim();
                if (input.equals(trimmedInput)) {
                    continue;
                }
                String tableName = table.getName();
                String output = userListContents.get(1);
                String usingType = userListContents.get(2);
                String location = userListContents.get(3);
                // The padded entry is removed before checking for a clash. If an entry already
                // exists under the trimmed key, that entry wins and the padded entry's values are
                // discarded. Otherwise the values are re-added under the trimmed key. For example,
                // " abc " with an existing "abc" is only removed; without one it becomes "abc".
                table.removeEntry(input);
                List trimmedEntry = table.getEntry(trimmedInput);
                if (trimmedEntry != null &&
                        !trimmedEntry.isEmpty()) {
                    SystemLog
                            .writeInfo(
                                    "",
                                    "plgssreg",
                                    "RegexTablePlugin",
                                    "fixBlankSpaceInString",
                                    56120015,
                                    new StringBuffer()
                                            .append(
                                                    "[Replacement Table] Replacement table auto-fix performed. Table name [")
                                            .append(tableName)
                                            .append("]: [").append(input)
                                            .append("] is removed.").toString());
                } else {
                    try {
                        table.addEntry(trimmedInput, output, usingType,
                                location);
                        SystemLog
                                .writeInfo(
                                        "",
                                        "plgssreg",
                                        "RegexTablePlugin",
                                        "fixBlankSpaceInString",
                                        56120015,
                                        new StringBuffer()
                                                .append(
                                                        "[Replacement Table] Replacement table auto-fix performed. Table name [")
                                                .append(tableName).append("]: [")
                                                .append(input).append(
                                                        "] is modified to [")
                                                .append(input.trim()).append(
                                                        "]").toString());
                    } catch (IOException e) {
                        // By this point the padded entry has already been removed, so a failed
                        // re-add is logged as a removal and the entry is lost.
                        SystemLog
                                .writeInfo(
                                        "",
                                        "plgssreg",
                                        "RegexTablePlugin",
                                        "fixBlankSpaceInString",
                                        56120015,
                                        new StringBuffer()
                                                .append(
                                                        "[Replacement Table] Replacement table auto-fix performed. Table name [")
                                                .append(tableName).append("]: [")
                                                .append(input)
                                                .append("] is removed.").toString());
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    /**
     * 重複する値が存在するエントリ数を取得します。
     * @param inputValue 比較する値
     * @param tableContents エントリのリスト
     * @return 先頭の値が一致するエントリ数
     */
    private static int getDuplicatedListCount(String inputValue,
            List tableContents) {
        // Counts list elements whose first item equals inputValue. Elements that are not lists are
        // ignored, and a null inputValue always yields 0.
        int count = 0;
        if (inputValue == null) {
            return count;
        }
        for (Object object : tableContents) {
            if (false == object instanceof List) {
                continue;
            } else {
                List contentsList = (List) object;
                if (inputValue.equals(contentsList.get(0))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Import through this entry point performs no work.
     */
    public void importFile(String path, Map params) throws PluginException {
    }

    /**
     * Only checks that the path is non-blank; no fail-over data is read.
     */
    public void loadFailOverData(String backupFile) throws PluginException {
        if (StringUtils.isBlank(backupFile)) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "loadFailOverData",
                    "Path is Invalid");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Path is Invalid");//$NON-NLS-N$
        }
    }

    /**
     * Checks initialized state first and the path second; nothing is restored.
     */
    public void restore(String backupFile) throws PluginException {
        if (!initialized) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "restore",
                    "Improper Mode");
            throw new PluginException(ExceptionType.INAPPROPRIATE_MODE,
                    "Improper Mode");
        }

        if (StringUtils.isBlank(backupFile)) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "restore",
                    "Path is invalid");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Path is invalid");//$NON-NLS-N$
        }
    }

    /**
     * Exclusion information is ignored.
     */
    public void setExclusionInfo(boolean exclusion, String info) {

    }

    /**
     * Only checks that the path is non-blank; nothing is written.
     */
    public void storeFailOverData(String backupFile) throws PluginException {
        if (StringUtils.isBlank(backupFile)) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "storeFailOverData",
                    "Path is Invalid");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Path is Invalid");//$NON-NLS-N$
        }
    }

    /**
     * Exporting and importing system settings are no-ops for this plug-in.
     */
    public void exportSystemSettings(String path, Subject user)
            throws PluginException {
    }

    public void importSystemSettings(String path, Subject user)
            throws PluginException {
    }

    /**
     * {@inheritDoc}
     */
    public EventResult uiEvent(String screenID, String sectionID,
            String actionID, Map params, Subject user, String locale,
            String region) throws PluginException {
        // Every event is refused until initialize has succeeded.
        if (!initialized) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "uiEvent",
                    "Improper Mode");
            throw new PluginException(ExceptionType.INAPPROPRIATE_MODE,
                    "Improper Mode");
        }

        // All four of screen, section, action and params must be non-null; any null produces
        // INVALID_PARAMETER after logging.
        if (null != screenID && null != sectionID && null != actionID
                && null != params) {
            UIEventResult operateResult = new UIEventResult();

            operateResult.setIsSuccess(true);

            // initialize table access
            if (null == tableAccess) {
                tableAccess = new RegexTableAccess();
            }

            // The shared accessor is initialized again on every event, so a failure on any event
            // aborts that event with FAILED_TO_PROCESS_DATA.
            boolean isInitialized = tableAccess.initialize();

            if (!isInitialized) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java", "uiEvent",
                        "Fail to initialize table accessor!");
                operateResult.setIsSuccess(false);
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        "plgssreg", 56120006, 0,
                        "Fail to initialize table accessor!");
            }

            // Initialize success
            operateResult.setIsSuccess(true);

            // Only the plug-in's own screen is handled. Other screens, and unknown actions on it,
            // get a success result carrying no data.
            if (ScreenDefConstants.SCREEN_ID.equals(screenID)) {
                if (ScreenDefConstants.ACTION_ON_INIT.equals(actionID)) {
                    initializeUi(operateResult, sectionID, params, user,
                            locale, region);

                } else if (ScreenDefConstants.ACTION_ON_CLICK
                        .equals(actionID)) {
                    uiEventForOnClick(operateResult, sectionID, params, user,
                            region, locale);

                } else if (ScreenDefConstants.ACTION_ON_SELECT
                        .equals(actionID)) {
                    uiEventForOnSelect(operateResult, sectionID, params, user,
                            region, locale);

                } else if (ScreenDefConstants.ACTION_ON_CLOSE_OK
                        .equals(actionID)) {
                    uiEventForOnCloseOk(operateResult, sectionID, params, user,
                            locale, region);
                } // end if
            } // end if

            return operateResult;
        } else {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "uiEvent",
                    "Null specified in the parameters");//$NON-NLS-N$
            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                    "Null specified in the parameters");//$NON-NLS-N$
        }
    }

    /**
     * Applies only to tables whose location is the flow-redirect kind. Each row whose use status,
     * converted to its internal value, means in use must have a non-blank profile ID and output;
     * otherwise it throws INVALID_PARAMETER with message 56120008. Missing params, a blank key or
     * an empty list skip the check.
     */
    private static void validateProfileEntries(Map params, String tableContKey,
            String locale, String region) throws PluginException {
        if (null == params || StringUtils.isBlank(tableContKey)) {
            return;
        }
        List tableContList = (List) params.get(tableContKey);
        if (null == tableContList || 0 == tableContList.size()) {
            return;
        }
        // 转发方式
        String location = ResourceConverter
                .getInnerValFromDispVal(params,
                        RegexTableConstants.REGEX_TABLE_LOCATION, locale,
                        region);
        if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT
                .equals(location)) {
            Map tempContent = null;
            for (int j = 0; j < tableContList.size(); j++) {
                tempContent = (Map) tableContList.get(j);
                // project
                String project = (String) tempContent
                        .get(RegexTableConstants.TABLE_CONTENT_PROFILEID);
                // label
                String label = (String) tempContent
                        .get(RegexTableConstants.TABLE_CONTENT_OUT);
                // 使用状态
                String useStatus = (String) tempContent
                        .get(RegexTableConstants.TABLE_CONTENT_USESTATUS);
                useStatus = ResourceConverter.getInnerValFromDisplayVal(
                        ResourceConverter.RESOURCE_ID_TYPE_USING_STATUS,
                        useStatus, locale);

                if (StringUtils
                        .equals(
                                RegexTableConstants.CONTENT_USESTATUS_USING,
                                useStatus)) {
                    if (StringUtils.isBlank(project)
                            || StringUtils.isBlank(label)) {

                        throw new PluginException(
                                ExceptionType.INVALID_PARAMETER,
                                "plgssreg", 56120008, 0, null);
                    }
                }
            }
        }
    }

    /**
     * Check whether the tableContentList contains duplicated content or not.
     * 
     * @param tableContentList
     * @param location
     *            key used for the comparison, TABLE_CONTENT_IN or
     *            TABLE_CONTENT_PROFILEID
     * @return If input tableContentList exists duplicated content then return
     *         true or else return false
     */
    private static boolean hasDuplicateEntries(List tableContentList,
            String location, String locale, String region) {
        // The location parameter is the name of the comparison field, not a table location. Rows
        // are read as maps, a map serves as a set of seen keys, and the scan stops at the first
        // repeat.
        boolean isDuplicate = false;

        if (null == tableContentList || 0 == tableContentList.size()
                || StringUtils.isBlank(location)) {
            return isDuplicate;
        }
        // 管理内容的临时变量
        Map tableContentTmp = null;
        // 查重用的key
        String key = null;
        // 逻辑字符串
        String key1 = null;
        // 逻辑字符串
        String key2 = null;
        // 项目id
        String key3 = null;
        // 查重Map
        Map tableContMap = new HashMap();

        for (int j = 0; j < tableContentList.size(); j++) {
            tableContentTmp = (Map) tableContentList.get(j);
            key = null;
            key1 = null;
            key2 = null;
            key3 = null;

            // When comparing on the input field, the key is the raw input value, and rows with a
            // null input are ignored.
            if (RegexTableConstants.TABLE_CONTENT_IN.equals(location)) {
                // 逻辑字符串
                key2 = (String) tableContentTmp
                        .get(RegexTableConstants.TABLE_CONTENT_IN);
                key = key2;
            } else {
                // 逻辑字符串
                key1 = (String) tableContentTmp
                        .get(RegexTableConstants.TABLE_CONTENT_IN);
                // 项目id
                key3 = ResourceConverter.getInnerValFromDispVal(
                        tableContentTmp,
                        RegexTableConstants.TABLE_CONTENT_PROFILEID, locale,
                        region);
                // Otherwise the key joins input and profile: input "a.*" with profile "P1" gives
                // "a.*", char 20, then "P1". If one part is null the other alone is the key, and
                // if both are null the row is skipped.
                if (null == key1) {
                    key = key3;
                } else if (null != key3) {

                    StringBuffer sbTemp = new StringBuffer(key1);

                    // The control-character separator keeps ("ab","c") distinct from ("a","bc"),
                    // provided neither value contains that character.
                    final char TABLE_CONTENT_IN_SEPARATOR = (char) 20;

                    sbTemp.append(TABLE_CONTENT_IN_SEPARATOR);
                    sbTemp.append(key3);

                    key = sbTemp.toString();
                } else {
                    key = key1;
                }
            }
            // 值有效
            if (null != key) {
                // 查重
                if (tableContMap.containsKey(key)) {
                    // 存在重复数据
                    isDuplicate = true;
                    break;
                    // 没有重复数据
                } else {
                    // 将管理内容追加到map中
                    tableContMap.put(key, null);
                }
            }
        }
        return isDuplicate;
    }

    /**
     * create a temp regexTableAccess object
     * 
     * @return
     * @throws PluginException
     */
    private static RegexTableAccess createTempAccess() throws PluginException {
        // Builds an accessor over the work directory. The current configuration file is copied
        // there first, if it exists, so edits start from the live table list. A copy failure or
        // initialization failure throws FAILED_TO_PROCESS_DATA.
        RegexTableAccess tmpTblAccess = new RegexTableAccess();
        // 工作区目录
        String workDirStr = RegexTableUtil.getRegexTableWorkDirectory();

        // config file
        String tableConfigXml = RegexTableUtil.getRegexTableConfigXmlPath();

        // config file
        File tableConfigFile = new File(tableConfigXml);
        // Config file存在
        if (tableConfigFile.exists()) {
            try {
                TableStoreMgr.getInstance().fileCopyToDirectory(tableConfigXml,
                        workDirStr);
            } catch (IOException e) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "fileCopyToDirectory", "Fail to copy config file!");
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        "plgssreg", 56120006, 0,
                        "Fail to initialize table accessor!");
            }
        }

        // initialize table access
        boolean isInitialized = tmpTblAccess.initialize(workDirStr);

        if (!isInitialized) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "getTempTblAccessor",
                    "Fail to initialize table accessor!");
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    "plgssreg", 56120006, 0,
                    "Fail to initialize table accessor!");
        }

        return tmpTblAccess;
    }

    /**
     * update table information
     * 
     * @param accessor
     * @param tableInfoList
     * @param operates
     * @throws PluginException
     * @throws IOException
     */
    private void updateTables(RegexTableAccess accessor, List tableInfoList,
            Map operates, String locale, String region) throws PluginException,
            IOException {
        // Applies each submitted table to the work accessor. Rows are converted to internal values
        // at level 0, and a row is skipped when it is empty, has no index or has no operation in
        // operates. Tables marked for deletion never appear in this list, so only add and update
        // reach updateTable.
        Map table = null;
        for (int j = 0; j < tableInfoList.size(); j++) {
            table = (Map) tableInfoList.get(j);

            if (null == table || 0 == table.size()) {
                continue;
            } // end if

            // 获取方式
            String location = ResourceConverter.getInnerValFromDispVal(table,
                    RegexTableConstants.REGEX_TABLE_LOCATION, locale, region);

            // table index
            String tableIndex = null;

            Map tableTmp = ResourceConverter.getInnerValueForTable(table, 0,
                    locale, location);

            if (null == tableTmp || 0 == tableTmp.size()) {
                continue;
            } // end if

            tableIndex = (String) tableTmp
                    .get(RegexTableConstants.REGEX_TABLE_INDEX);

            if (StringUtils.isBlank(tableIndex)) {
                continue;
            } // end if

            String operate = (String) operates.get(tableIndex);

            if (StringUtils.isBlank(operate)) {
                continue;
            } // end if

            // update table information
            boolean bResult = updateTable(accessor, tableTmp, operate);

            // Any failed table or entry update aborts the whole store with FAILED_TO_PROCESS_DATA.
            // The caller's finally block clears the partly written work directory.
            if (!bResult) {
                System.out.println("Fail to update Table Item!");
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        "plgssreg", 56120006, 0, "Fail to update Table Item!");
            } // end if

            // Entry rows are converted at level 1 using the table's location. Every entry goes
            // through MODE_ADD, whatever operation was chosen for its table.
            List tableContents = (List) table
                    .get(RegexTableConstants.REGEX_TABLE_REGEX_CONT);

            if (null == tableContents) {
                continue;
            } // end if

            Map tableContentTmp = null;
            for (int i = 0; i < tableContents.size(); i++) {
                tableContentTmp = (Map) tableContents.get(i);

                if (null == tableContentTmp || 0 == tableContentTmp.size()) {
                    continue;
                }

                tableTmp = ResourceConverter.getInnerValueForTable(
                        tableContentTmp, 1, locale, location);

                if (null == tableTmp || 0 == tableTmp.size()) {
                    continue;
                } // end if

                // update table contents information
                bResult = updateTableContent(accessor, tableTmp,
                        MODE_ADD, tableIndex);

                if (!bResult) {
                    System.out.println("Fail to update Table Content Item!");
                    throw new PluginException(
                            ExceptionType.FAILED_TO_PROCESS_DATA,
                            "plgssreg", 56120006, 0,
                            "Fail to update Table Content Item!");
                } // end if
            }
        }
    }

    /**
     * Create, update or remove a table according to the operate.
     * 
     * @param accessor
     *            Table accessor.
     * @param tableInfo
     *            Inner values of the table.
     * @param operate
     *            MODE_ADD, MODE_UPDATE or MODE_DELETE.
     * @return true if succeeded.
     * @throws IOException
     */
    private static boolean updateTable(RegexTableAccess accessor,
            Map tableInfo, String operate) throws IOException {
        // All fields are validated before the operation is chosen, so even MODE_DELETE needs a
        // valid name, auto-entry value and type. Blank defaults become: default output "",
        // location "1", encoding UTF-8 and index "0". An unknown operation returns false.
        boolean bResult = false;
        if (null == tableInfo) {
            return false;
        }

        TableManager tableMngr = accessor.getTableManager();
        if (null == tableMngr) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "updateTable",
                    "Fail to get table Manager.");
            return false;
        }

        String tableName = (String) tableInfo.get("name");
        if (null == tableName || 0 == tableName.length()) {
            return false;
        }

        String autoEntry = (String) tableInfo.get("autoEntry");
        if (StringUtils.isBlank(autoEntry)) {
            return false;
        }
        // Auto entry must be one of exactly two constants, and type likewise; any other value
        // rejects the table rather than defaulting.
        if (!RegexTableConstants.TABLE_USING_AUTOENTRY_ENABLE.equals(autoEntry)
                && !RegexTableConstants.TABLE_USING_AUTOENTRY_DISABLE
                        .equals(autoEntry)) {
            return false;
        }

        String defaultOut = (String) tableInfo.get("defaultOut");
        if (null == defaultOut || 0 == defaultOut.length()) {
            defaultOut = "";
        }

        String type = (String) tableInfo.get("type");
        if (StringUtils.isBlank(type)) {
            return false;
        }
        if (!RegexTableConstants.TABLE_USING_TYPE_NORMAL.equals(type)
                && !RegexTableConstants.TABLE_USING_TYPE_REGEX.equals(type)) {
            return false;
        }

        String location = (String) tableInfo.get("location");
        if (StringUtils.isBlank(location)) {
            location = "1";
        }

        String encoding = (String) tableInfo.get("encoding");
        if (StringUtils.isBlank(encoding)) {
            encoding = "UTF-8";
        }

        String tableIndex = (String) tableInfo.get("index");
        if (StringUtils.isBlank(tableIndex)) {
            tableIndex = "0";
        }

        Map properties = new HashMap();
        properties.put(RegexTableConstants.REGEX_TABLE_AUTOENTRY, autoEntry);
        properties.put(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT, defaultOut);
        properties.put(RegexTableConstants.REGEX_TABLE_USING_TYPE, type);
        properties.put(RegexTableConstants.REGEX_TABLE_LOCATION, location);
        properties.put(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE, encoding);

        // The same five-property map is used to create a table or to update its properties.
        // Removal needs only the index.
        if (MODE_ADD.equals(operate)) {
            bResult = tableMngr.createNewTable(tableIndex, tableName,
                    properties);
        } else if (MODE_UPDATE.equals(operate)) {
            bResult = tableMngr.updateTableProperties(tableIndex, tableName,
                    properties);
        } else if (MODE_DELETE.equals(operate)) {
            bResult = tableMngr.removeTable(tableIndex);
        }
        return bResult;
    }

    /**
     * Add, update or remove an entry of a table according to the operate.
     * 
     * @param accessor
     *            Table accessor.
     * @param contentInfo
     *            Inner values of the entry.
     * @param operate
     *            MODE_ADD, MODE_UPDATE or MODE_DELETE.
     * @param tableIndex
     *            Index of the table.
     * @return true if succeeded.
     * @throws IOException
     */
    private static boolean updateTableContent(RegexTableAccess accessor,
            Map contentInfo, String operate, String tableIndex)
            throws IOException {
        // bResult starts true, so a valid entry with an unrecognized operation reports success
        // without changing anything.
        boolean bResult = true;
        if (null == contentInfo) {
            return false;
        }

        TableManager tableMngr = accessor.getTableManager();
        if (null == tableMngr) {
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                    "RegexTablePlugin.java", "updateTableContents",
                    "Fail to get table Manager.");
            return false;
        }
        if (StringUtils.isBlank(tableIndex)) {
            return false;
        }

        // The target table must already exist, which is why updateTables creates or updates the
        // table before adding its entries.
        RegexTable table = tableMngr.getTable(tableIndex);
        if (null == table) {
            return false;
        }

        String useStatus = (String) contentInfo.get("ISUSED");
        if (StringUtils.isBlank(useStatus)) {
            return false;
        }
        // Use status must be exactly the not-using or using constant. The compare item must be
        // non-empty, while output and profile default to "".
        if (!RegexTableConstants.CONTENT_USESTATUS_NOTUSING.equals(useStatus)
                && !RegexTableConstants.CONTENT_USESTATUS_USING
                        .equals(useStatus)) {
            return false;
        }

        String outValue = (String) contentInfo.get("OUTVAL");
        if (null == outValue || 0 == outValue.length()) {
            outValue = "";
        }

        String compareItem = (String) contentInfo.get("COMPAREITEM");
        if (null == compareItem || 0 == compareItem.length()) {
            return false;
        }

        String profileId = (String) contentInfo.get("PROFILEID");
        if (null == profileId) {
            profileId = "";
        }

        if (MODE_ADD.equals(operate)) {
            bResult = table.addEntry(compareItem, outValue, useStatus,
                    profileId);
        } else if (MODE_UPDATE.equals(operate)) {
            bResult = table.updateEntry(compareItem, outValue, useStatus,
                    profileId);
        } else if (MODE_DELETE.equals(operate)) {
            bResult = table.removeEntry(compareItem);
        }
        return bResult;
    }

    /**
     * Decide the operate of each table: MODE_ADD for new tables, MODE_UPDATE
     * for existing tables and MODE_DELETE for existing tables not in the list.
     * 
     * @param tableInfoList
     *            Table list passed in from caller.
     * @return Operates: [table index | table action]
     */
    private Map checkTableNewOrUpdateOrDelete(List tableInfoList) {
        // Compares submitted indexes with the live accessor's tables. For example, existing {A,B}
        // and submitted [A,C] give {A:Update, C:Append, B:Delete}. Rows with a blank index are
        // ignored. If the live index map is null, every submitted table is an add.
        Map operates = new HashMap();
        if (null == tableInfoList || 0 == tableInfoList.size()) {
            return operates;
        }

        Map allTableIndexs = tableAccess.getAllTableIndexs();
        for (int i = 0; i < tableInfoList.size(); i++) {
            Map tableInfo = (Map) tableInfoList.get(i);
            if (null == tableInfo || 0 == tableInfo.size()) {
                continue;
            }
            String tableIndex = (String) tableInfo
                    .get(RegexTableConstants.REGEX_TABLE_INDEX);
            if (StringUtils.isBlank(tableIndex)) {
                continue;
            }
            if (null != allTableIndexs) {
                if (null == (String) allTableIndexs.get(tableIndex)) {
                    operates.put(tableIndex, MODE_ADD);
                } else {
                    operates.put(tableIndex, MODE_UPDATE);
                }
            } else {
                operates.put(tableIndex, MODE_ADD);
            }
        }

        // Every existing index the caller did not submit is marked for deletion. These are
        // collected apart from operates and merged in afterwards.
        if (null != allTableIndexs && allTableIndexs.size() != 0) {
            Map deletes = new HashMap();
            for (Iterator it = allTableIndexs.entrySet().iterator(); it
                    .hasNext();) {
                Map.Entry en = (Map.Entry) it.next();
                String tableIndex = (String) en.getKey();
                if (null == (String) operates.get(tableIndex)) {
                    deletes.put(tableIndex, MODE_DELETE);
                }
            }
            operates.putAll(deletes);
        }
        return operates;
    }

    /**
     * Store table data into file system.
     * 
     * @param params
     * @param locale
     * @param region
     * @throws PluginException
     * @throws IOException
     */
    private void storeTables(Map params, String locale, String region)
            throws PluginException, IOException {
        // Writes the submitted tables through a stage, validate, back up, swap sequence, so a
        // failure before the swap leaves the management directory unchanged.
        boolean bResult = false;
        List tableInfoList = (List) params.get("regexTable");
        // A missing "regexTable" parameter changes nothing, while an empty list clears every table
        // through the live accessor immediately, without staging.
        if (null == tableInfoList) {
            return;
        }
        // 全テーブル削除の場合
        if (0 == tableInfoList.size()) {
            tableAccess.clearAllTables();
            return;
        }
        // append or update operates: [table index | table action]
        Map operate = checkTableNewOrUpdateOrDelete(tableInfoList);
        if (null == operate || 0 == operate.size()) {
            return;
        }

        // clear tmp folder
        String tmpTablePath = RegexTableUtil.getRegexTableWorkDirectory();
        // clear folder
        TableStoreMgr.getInstance().clearfolder(tmpTablePath);

        // create a temp table access
        RegexTableAccess tempTblAccess = createTempAccess();

        try {
            // update table information
            updateTables(tempTblAccess, tableInfoList, operate, locale, region);
        } catch (IOException e) {
            // ログを出力
            SystemLogWrapper
                    .writeFatalErr(
                            "",
                            "plgssreg",
                            56120006,
                            "RegexTablePlugin.java",
                            "saveTableIntoWorkDir",
                            new StringBuffer()
                                    .append("Fail to save updated or appended table information.")
                                    .append(e.getMessage()).toString());
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, e
                    .getMessage());
        }

        // Verify regex-table-config.xml.
        String regexTableConfigFilePath = new StringBuffer().append(
                tmpTablePath).append("/")
                .append("regex-table-config.xml").toString();
        // A configuration file that fails validation aborts before the backup, so the live store
        // is untouched.
        bResult = RegexTableUtil.validateTableConfigXml(regexTableConfigFilePath);
        if (false == bResult) {
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    "plgssreg", 56120006, 0,
                    "regex-table-config.xml file was broken.");
        }

        try {
            // 备份原始数据
            TableStoreMgr.getInstance().backupTableStore();
        } catch (IOException e) {
            // 删除备份
            String backupPath = RegexTableUtil.getRegexTableBackupDirectory();
            // A failed backup deletes the partial backup before throwing; the live store is still
            // untouched.
            TableStoreMgr.getInstance().clearfolder(backupPath);
            SystemLogWrapper.writeFatalErr(
                    "",
                    "plgssreg",
                    56120006,
                    "RegexTablePlugin.java",
                    "backupTableStore",
                    new StringBuffer().append(
                            "Fail to backup table information.").append(
                            e.getMessage()).toString());
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, e
                    .getMessage());

        }
        try {
            // 获取工作区目录
            String tablePath = RegexTableUtil.getRegexTableWorkDirectory();
            // 获取管理目录
            String tableSrcPath = RegexTableUtil.getRegexTableMngDirectory();

            // The whole work directory replaces the management directory's content. From here on
            // the backup is the only way back.
            TableStoreMgr.getInstance().moveTableStore(tablePath, tableSrcPath);
        } catch (IOException e) {

            SystemLogWrapper.writeFatalErr(
                    "",
                    "plgssreg",
                    56120006,
                    "RegexTablePlugin.java",
                    "moveUpdatedTableFiles",
                    new StringBuffer()
                            .append("Fail to move updated table information.")
                            .append(e.getMessage()).toString());
            // 恢复数据
            try {
                // If recovery also fails, the log tells an operator to copy the backup directory
                // into the management directory by hand. The move error is still rethrown.
                TableStoreMgr.getInstance().recoveryTableStore();
            } catch (IOException e1) {
                SystemLogWrapper.writeFatalErr(
                        "",
                        "plgssreg",
                        56120006,
                        "RegexTablePlugin.java",
                        "recoveryTableStore",
                        new StringBuffer().append(
                                "Fail to recover table information.").append(
                                "Please try to recover by hand.").append(
                                "Copy all files from directory(").append(
                                RegexTableUtil.getRegexTableBackupDirectory())
                        .append(")").append("into directory(").append(
                                RegexTableUtil.getRegexTableMngDirectory())
                        .append(").").toString());
            }
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, e
                    .getMessage());
        }

        // Deletions are applied after the swap, through the live accessor rather than the
        // temporary one. The result of removeTable is ignored.
        for (Iterator it = operate.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();

            String tableIndex = (String) en.getKey();

            String optimizeStr = (String) en.getValue();

            if (!MODE_DELETE.equals(optimizeStr)) {
                continue;
            } // end if

            if (StringUtils.isBlank(tableIndex)) {
                continue;
            } // end if

            TableManager tableMngr = tableAccess.getTableManager();

            if (null == tableMngr) {
                continue;
            } // end if

            tableMngr.removeTable(tableIndex);
        }
    }

    /**
     * Deal with ACTION_ON_INIT action of table settings UI.
     * 
     * @param targetResult
     *            Event result which receives the result and the modifying
     *            attributes of the dialog being initialized.
     * @param dialogID
     *            ID of dialog currently being initialized.
     * @param params
     *            Parameters passed in from caller.
     * @param user
     *            The user info.
     * @param locale
     *            The locale ID, which represents the language of system, such
     *            as ja_JP or en_US.
     * @param region
     *            The region ID.
     * @throws PluginException
     *             It is thrown when processing-data fail.
     */
    private void initializeUi(EventResult targetResult, String dialogID,
            Map params, Subject user, String locale, String region)
            throws PluginException {

        // initalize . get all table info
        if ("RegexTable".equals(dialogID)) {
            // The main dialog gets one display row per stored table. Each row carries its entries
            // under "regexContent", nested twice: the row maps to a map whose "regexContent" holds
            // the entry list.
            List tableList = tableAccess.getAllTables();

            try {
                List resultList = new ArrayList();
                HashMap tableContentAttribute = null;

                Map tableTemp = null;
                if (null != tableList) {
                    for (int i = 0; i < tableList.size(); i++) {
                        tableTemp = (Map) tableList.get(i);

                        if (null == tableTemp || 0 == tableTemp.size()) {
                            continue;
                        } // end if

                        // get table information for display
                        Map tableTemp0 = ResourceConverter.getDisplayNameForTable(
                                tableTemp, 0, locale, null);

                        if (null == tableTemp0 || 0 == tableTemp0.size()) {
                            continue;
                        }

                        // ptype and tableIndex must be read here, because tableTemp is reused for
                        // entry rows in the loop below.
                        String ptype = (String) tableTemp
                                .get(RegexTableConstants.REGEX_TABLE_LOCATION);

                        // table contents for display
                        List rrtable = new ArrayList();
                        String tableIndex = (String) tableTemp
                                .get(RegexTableConstants.REGEX_TABLE_INDEX);
                        // table contents list
                        List tableContents = tableAccess
                                .getTableAllContents(tableIndex);

                        if (null != tableContents) {
                            List allTableList = null;
                            Map tbTemp2 = null;
                            // Profile and project data are fetched once per table, and only when
                            // it is a flow-redirect table with at least one entry. Other tables
                            // convert entries with null lists.
                            if (0 < tableContents.size()
                                    && RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT
                                            .equals(ptype)) {

                                Map allProfile = RegexTableUtil.getDistSettingAllInfo(locale);

                                // 获取allProfile的项目列表
                                allTableList = (List) allProfile.get("ALL_PROFILE");
                                tbTemp2 = (Map) allProfile.get("ALL_ONEACTION_PROJECT");
                            }

                            for (int k = 0; k < tableContents.size(); k++) {
                                // one entry of table contents
                                tableTemp = (Map) tableContents.get(k);

                                if (null == tableTemp || 0 == tableTemp.size()) {
                                    continue;
                                } // end if
                                // 获取表格内部定义字段
                                Map tableTemp3 = ResourceConverter.getDisplayNameForTable(tableTemp, 1, locale, ptype, allTableList, tbTemp2);
                                // 为表格赋值
                                if (null != tableTemp3
                                        && 0 < tableTemp3.size()) {
                                    rrtable.add(tableTemp3);
                                }
                            }
                        }

                        tableContentAttribute = new HashMap();
                        // 赋值到表格所在的行
                        tableContentAttribute.put("regexContent", rrtable);
                        // table information and table contents information will be
                        // put into one entry of table list
                        tableTemp0.put("regexContent", tableContentAttribute);

                        // add into the result list
                        resultList.add(tableTemp0);
                    }
                }

                // write modified information into result
                ((UIEventResult) targetResult).setResult(resultList);

            } catch (Throwable e) {
                e.printStackTrace();
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnInit", new StringBuffer().append(
                                "Fail to initialize Table info.").append(
                                e.getMessage()).toString());
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        e.getMessage());
            }

        } else if ("tableIndex_adddlg".equals(dialogID)
                || "tableIndex_editdlg".equals(dialogID)) {
            Map attributes = new HashMap();
            // The edit dialog disables the location label and field, so a table's location cannot
            // change once it exists.
            if ("tableIndex_editdlg".equals(dialogID)) {
                String[] tempRequiredValueIds = { "loation_label_editdlg", "loation_editdlg" };

                for (int i = 0; i < tempRequiredValueIds.length; i++) {
                    String requiredValueId = tempRequiredValueIds[i];
                    setDialogProperty(targetResult, requiredValueId, params,
                            attributes);
                }
            }
            // if table index is available, set to current editing dialog
            String tableIndex = null;
            // The add dialog receives a fresh random UUID as the new table's index, and the edit
            // dialog echoes the index it was given. A blank index sets no result.
            if ("tableIndex_adddlg".equals(dialogID)) {
                tableIndex = uuidGenerator.generateRandomBasedUUID();
            } else {
                tableIndex = (String) params
                        .get(RegexTableConstants.REGEX_TABLE_INDEX);
            }

            if (StringUtils.isNotBlank(tableIndex)) {
                ((UIEventResult) targetResult).setResult(tableIndex);
            } // end if

            // enable or disable the auto entry items.
            String[] autoIDforOutE = null;
            if ("tableIndex_adddlg".equals(dialogID)) {
                String[] autoIdAdd = {
                         "auto_entry_label",
                         "auto_entry" };
                autoIDforOutE = autoIdAdd;
            } else {
                String[] autoIdEdit = {
                         "auto_entry_label_edit",
                         "auto_entry_edit" };
                autoIDforOutE = autoIdEdit;
            }
            String autoEntryID = null;
            // Auto-entry items are enabled unless the system property gsnx.type is "utility".
            for (int x = 0; x < autoIDforOutE.length; x++) {
                autoEntryID = autoIDforOutE[x];
                setAutoEntryProperty(autoEntryID, attributes);
            }

            // disable the default out items when forwarding to a project.
            String[] outDIds = null;
            if ("tableIndex_adddlg".equals(dialogID)) {
                String[] outId = {
                         "default_out_label",
                         "default_out" };
                outDIds = outId;
            } else {
                String[] outIdEdit = {
                         "default_out_label_edit",
                         "default_out_edit" };
                outDIds = outIdEdit;
            }

            for (int n = 0; n < outDIds.length; n++) {
                String outDID = outDIds[n];

                //获取方式
                String needArrayValue = ResourceConverter.getInnerValFromDispVal(params,
                        RegexTableConstants.REGEX_TABLE_LOCATION, locale, region);

                // Default-output items are disabled for flow-redirect tables; otherwise they keep
                // whatever state the screen definition gives them.
                if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(needArrayValue)) {
                    attributes.put(outDID + ".enabled", "false");
                }
            }

            // set modified attributes back
            ((UIEventResult) targetResult)
                    .setModifyingAttributes(attributes);
        } else if ("loation_adddlg".equals(dialogID)) {
            String labelDialogID = "loation_label_adddlg";

            Map attributes = new HashMap();

            // The label is only disabled. The location field is also filled with the current
            // location, or "" when none was passed.
            setDialogProperty(targetResult, labelDialogID, params, attributes);
            setDialogProperty(targetResult, dialogID, params, attributes);
            // set modified attributes back
            ((UIEventResult) targetResult)
                    .setModifyingAttributes(attributes);

        } else if ("profile_adddlg".equals(dialogID)
                || "profile_edit_adddlg".equals(dialogID)
                || "profile_editdlg".equals(dialogID)
                || "profile_edit_editdlg".equals(dialogID)) {
            String labelDialogID = null;
            // Each profile field is paired with its label ID. Both are passed through
            // setDialogInputProjectList with one shared attribute map.
            if ("profile_adddlg".equals(dialogID)) {
                labelDialogID = "profile_label_adddlg";
            } else if ("profile_editdlg".equals(dialogID)) {
                labelDialogID = "profile_label_editdlg";
            } else if ("profile_edit_adddlg".equals(dialogID)) {
                labelDialogID = "profile_label_edit_adddlg";
            } else if ("profile_edit_editdlg".equals(dialogID)) {
                labelDialogID = "profile_label_edit_editdlg";
            }

            Map attributes = new HashMap();

            setDialogInputProjectList(targetResult, labelDialogID, params,
                    locale, region, attributes);
            // The finally block writes the collected attributes even when filling the field
            // throws, so the label's settings still reach the dialog.
            try {

                setDialogInputProjectList(targetResult, dialogID, params, locale,
                        region, attributes);

            } catch (Throwable e) {

                e.printStackTrace();
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnInit", "Fail to initialize profile info."
                                + e.getMessage());
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        e.getMessage());
            } finally {
                ((UIEventResult) targetResult)
                        .setModifyingAttributes(attributes);
            }

        } else if ("out_content_adddlg".equals(dialogID)
                || "out_content_edit_adddlg".equals(dialogID)
                || "out_content_editdlg".equals(dialogID)
                || "out_content_edit_editdlg".equals(dialogID)
                || "out_content_label_adddlg".equals(dialogID)
                || "out_content_label_edit_adddlg".equals(dialogID)
                || "out_content_label_editdlg".equals(dialogID)
                || "out_content_label_edit_editdlg".equals(dialogID)) {
            try {
                String needArrayValue = ResourceConverter
                        .getInnerValFromDispVal(
                                params,
                                RegexTableConstants.REGEX_TABLE_LOCATION,
                                locale, region);

                String comboxValue = ResourceConverter
                        .getInnerValFromDispVal(
                                params,
                                RegexTableConstants.TABLE_CONTENT_PROFILEID,
                                locale, region);
                Map attributes = new HashMap();
                // Non-label output fields become free text with an empty default for regex-routing
                // tables. For any other location they become a required choice with free text
                // disabled.
                if ("out_content_adddlg".equals(dialogID)
                        || "out_content_edit_adddlg".equals(dialogID)
                        || "out_content_editdlg".equals(dialogID)
                        || "out_content_edit_editdlg".equals(dialogID)) {
                    String btnLoc = dialogID + ".manualEntry";
                    String btnLoc2 = dialogID + ".required";

                    if (RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING
                            .equals(needArrayValue)) {
                        // 手动输入
                        attributes.put(btnLoc, "true");
                        // 清空默认值
                        String defaultLabel = dialogID + ".defaultLabel";
                        attributes.put(defaultLabel, "");
                    } else {
                        // 可选
                        attributes.put(btnLoc, "false");
                        // 必须
                        attributes.put(btnLoc2, "true");
                    }
                }
                // Only the two base output fields get a project list. It is empty for
                // regex-routing tables or when no profile is selected; otherwise it is the
                // selected profile's projects. Label IDs receive only the empty attribute map.
                if ("out_content_adddlg".equals(dialogID)
                        || "out_content_editdlg".equals(dialogID)) {
                    List comboxItems = null;
                    if (RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING
                            .equals(needArrayValue)) {
                        // 清空内容
                        ((UIEventResult) targetResult)
                                .setResult(new ArrayList());
                    } else {
                        if (StringUtils.isBlank(comboxValue)) {
                            // 清空内容
                            ((UIEventResult) targetResult)
                                    .setResult(new ArrayList());
                        } else {
                            // 获取项目
                            List project = ResourceConverter
                                    .getDisplayItemListOfDistSetting(
                                            comboxValue, locale,
                                            DistSettingConsts.ItemType.PROJECT);
                            comboxItems = ResourceConverter
                                    .setComboxBoxValue(project);

                            ((UIEventResult) targetResult)
                                    .setResult(comboxItems);
                        }

                    }
                }
                // set modified attributes back
                ((UIEventResult) targetResult)
                        .setModifyingAttributes(attributes);
            } catch (Throwable e) {
                e.printStackTrace();
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnInit", "Fail to initialize project info."
                                + e.getMessage());
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        e.getMessage());
            }
        } else if ("export_encode".equals(dialogID)
                || "export_encode_edit".equals(dialogID)) {
            try {
                String encodeValue = (String) params
                        .get(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE);
                // A blank stored encoding preselects UTF-8 among the supported encodings.
                encodeValue = (StringUtils.isBlank(encodeValue)) ? "UTF-8"
                        : encodeValue;
                // get support encoding set
                List allEncodingSet = ResourceConverter
                        .getSupportedEncodingSet();
                // set default selected value
                List items = ResourceConverter.setComboxBoxValue(allEncodingSet,
                        encodeValue);
                // set dialog comboBox item
                ((UIEventResult) targetResult).setResult(items);
            } catch (Throwable e) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnInit",
                        new StringBuffer().append(
                                "Fail to initialize Export Encoding.").append(
                                e.getMessage()).toString());
                throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        e.getMessage());
            }
        } else if ("table_setting".equals(dialogID)) {
            // ログを出力
            SystemLog.writeInfo(StringUtils.EMPTY, "plgssreg",
                    "RegexTablePlugin.java", "uiEventForOnInit",
                    56120017, 0, StringUtils.EMPTY);
        } else if ("editDialog_General".equals(dialogID)) {
            // ログを出力
            String tableName = (String) params
                    .get("name");
            SystemLog.writeInfo(StringUtils.EMPTY, "plgssreg",
                    "RegexTablePlugin.java", "uiEventForOnInit",
                    56120018, 0, new StringBuffer()
                            .append("Table name [").append(tableName).append(
                                    "]").toString());
        }
    }

    /**
     * Deal with ACTION_ON_CLICK action of table settings UI: import of an
     * uploaded file or export of the table contents.
     * 
     * @param targetResult
     *            Event result which receives the imported table contents.
     * @param sectionId
     *            Section ID of the clicked item.
     * @param params
     *            Parameters passed in from caller.
     * @param subject
     *            The user info.
     * @param region
     *            The region ID.
     * @param locale
     *            The locale ID, which represents the language of system, such
     *            as ja_JP or en_US.
     * @throws PluginException
     *             It is thrown when processing-data fail.
     */
    private void uiEventForOnClick(UIEventResult targetResult,
            String sectionId, Map params, Subject subject, String region,
            String locale) throws PluginException {
        // Import reads the uploaded file by its upload ID and merges it with the entries already
        // on screen for the table's location. A blank ID or missing data is only logged, and no
        // result is set.
        if ("import_editdlg".equals(sectionId)
                || "import_adddlg".equals(sectionId)) {

            // Get upload id from params.
            String uploadID = (String) params
                    .get("uploadId");

            if (StringUtils.isBlank(uploadID)) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnClick", "uploadId is not existed");//$NON-NLS-N$
            } else {
                // Get uploaded file InputStream by upload ID from
                // DataStorage.
                InputStream uploadFileINS = null;
                try {
                    uploadFileINS = DataStorage.getDataByID(uploadID);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // ログを出力
                    SystemLogWrapper.failedOnlyWriteLog("", "plgssreg",
                            56120006, "RegexTablePlugin.java",
                            "uiEventForOnClick", e.getMessage());
                }

                if (null == uploadFileINS) {
                    SystemLogWrapper.failedOnlyWriteLog("", "plgssreg",
                            56120006, "RegexTablePlugin.java",
                            "uiEventForOnClick", "No Contents.");
                } else {

                    // parse input stream. Get updated or added table list.
                    String tableUsing = ResourceConverter
                            .getInnerValFromDispVal(
                                    params,
                                    RegexTableConstants.REGEX_TABLE_LOCATION,
                                    locale, region);

                    List tableDatatList = RegexTableUtil
                            .executeImport(
                                    uploadFileINS,
                                    (List) params
                                            .get(RegexTableConstants.REGEX_TABLE_REGEX_CONT),
                                    locale, tableUsing);
                    // set updating or added table to this dialog
                    targetResult.setResult(tableDatatList);
                }
            }
        } else if ("export_adddlg".equals(sectionId)
                || "export_editdlg".equals(sectionId)) {

            // get download id
            String downloadID = (String) params
                    .get("downloadId");

            // check download id
            if (StringUtils.isBlank(downloadID)) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnClick", "downloadId is not existed");
                return;
            }

            // content
            List tableContentLst = (List) params
                    .get(RegexTableConstants.REGEX_TABLE_REGEX_CONT);
            if (null == tableContentLst) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnClick", "Fail to find table content.");
                return;
            }

            // An empty entry list exports nothing and removes any data already stored under the
            // download ID.
            if (tableContentLst.size() == 0) {
                // Remove the stored data of the download ID.
                InputStream downloadFileINS = null;
                try {
                    downloadFileINS = DataStorage.getDataByID(downloadID);
                    if (null != downloadFileINS) {
                        DataStorage.deleteDataByID(downloadID);
                    }
                } catch (FileNotFoundException e) {

                    SystemLogWrapper.failedOnlyWriteLog("", "plgssreg",
                            56120006, "RegexTablePlugin.java",
                            "uiEventForOnClick", "Fail to delete Data By ID.");
                } finally {
                    if (null != downloadFileINS) {
                        try {
                            downloadFileINS.close();
                        } catch (IOException e) {

                            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg",
                                    56120006,
                                    "RegexTablePlugin.java",
                                    "uiEventForOnClick",
                                    "Fail to close inputStream.");
                        }
                    }
                }
                return;
            }

            // export file path
            String exportFilePath = RegexTableUtil
                    .getRegexTableExportDirectory();

            // Each export writes a new file, for example exportDir/uuid.csv, with the requested
            // encoding. The encoding may be null, and it is passed on as is.
            String exportFileNameElement = uuidGenerator
                    .generateRandomBasedUUID();

            String exportFileName = new StringBuffer()
                    .append(exportFilePath).append("/").append(
                            exportFileNameElement).append(".csv").toString();

            // execute export
            String encode = (String) params
                    .get(RegexTableConstants.REGEX_TABLE_EXPORT_ENCODE);

            String locationValue = ResourceConverter.getInnerValFromDispVal(
                    params, RegexTableConstants.REGEX_TABLE_LOCATION, locale,
                    region);

            RegexTableUtil.executeExportListMap(tableContentLst, exportFileName,
                    locale, locationValue, encode);

            FileInputStream targetFileinputStream = null;

            try {
                targetFileinputStream = new FileInputStream(exportFileName);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnClick", "Fail to get temp export file.");
            }

            if (null == targetFileinputStream) {
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnClick",
                        "Fail to get temp export data.");
                return;
            }

            // Put the inputstream of export file into DataStorage using the
            // download ID.
            try {
                // The open stream is handed to DataStorage under the download ID and is not closed
                // here.
                DataStorage.setDataByID(downloadID, targetFileinputStream);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java",
                        "uiEventForOnClick", "Fail to set Data By ID.");
            }
        }
    }

    /**
     * Deal with ACTION_ON_SELECT action of table settings UI.
     * 
     * @param targetResult
     *            Event result which will contains the project list of the
     *            selected profile.
     * @param sectionID
     *            Section ID of dialog currently being commit.
     * @param params
     *            Parameters passed in from caller.
     * @throws PluginException
     *             It is thrown when processing-data fail.
     */
    private void uiEventForOnSelect(UIEventResult targetResult,
            String sectionID, Map params, Subject subject, String region,
            String locale) throws PluginException {

        // Selecting a profile replaces the project combo with that profile's projects. A blank
        // profile gives an empty list.
        String distProfileUUID = ResourceConverter
                .getInnerValFromDispVal(
                        params,
                        RegexTableConstants.TABLE_CONTENT_PROFILEID,
                        locale, region);

        List listToDisplay = null;

        if (StringUtils.isNotBlank(distProfileUUID)) {
            // get project items of distSetting
            List project = ResourceConverter.getDisplayItemListOfDistSetting(
                    distProfileUUID, locale, DistSettingConsts.ItemType.PROJECT);// 项目

            listToDisplay = ResourceConverter.setComboxBoxValue(project);
            targetResult.setResult(listToDisplay);
        } else {
            listToDisplay = new ArrayList(0);
            targetResult.setResult(listToDisplay);
        } // end if
    }

    /**
     * Deal with ACTION_ON_CLOSE_OK action of table settings UI.
     * 
     * @param targetResult
     *            Event result which will contains possible error messages.
     * @param sectionID
     *            Section ID of dialog currently being commit.
     * @param params
     *            Parameters passed in from caller.
     * @throws PluginException
     *             It is thrown when processing-data fail.
     */
    private void uiEventForOnCloseOk(UIEventResult targetResult,
            String sectionID, Map params, Subject subject, String locale,
            String region) throws PluginException {
        // Confirming the top screen is refused with NOT_READY while the message bus reports
        // START_SERVICE. Without a message bus, storing proceeds.
        if (ScreenDefConstants.SECTION_TOP_SCREEN
                .equals(sectionID)) {
            // 設定スレッド排他
            MessageBus messageBus = (MessageBus) InstanceProvider
                    .getInstance("MessageBus");
            if (null != messageBus) {
                String status = messageBus.getSystemStatus();

                if ("START_SERVICE".equals(status)) {
                    throw new PluginException(
                            ExceptionType.NOT_READY,
                            "plgssreg", 56120021);
                } // end if
            } // end if
            // An IOException is reported as NOT_ENOUGH_DISK_SPACE. Every other Throwable,
            // including a PluginException from storeTables, is rethrown as FAILED_TO_PROCESS_DATA.
            // The work directory is cleared in every case.
            try {
                // 存入正规字典
                storeTables(params, locale, region);
            } catch (IOException e) {
                // ログを出力
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java", "storeTableInfo", e
                                .getMessage());

                throw new PluginException(
                        ExceptionType.NOT_ENOUGH_DISK_SPACE,
                        "plgssreg", 56120006, 0, e.getMessage());

            } catch (Throwable t) {

                System.out.println(new StringBuffer().append(
                        "Fail to store Table!\n").append(t.getMessage())
                        .toString());
                // ログを出力
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006,
                        "RegexTablePlugin.java", "storeTableInfo", t
                                .getMessage());
                throw new PluginException(
                        ExceptionType.FAILED_TO_PROCESS_DATA,
                        "plgssreg", 56120006, 0, t.getMessage());
            } finally {
                // 清空工作区目录
                String backupPath = RegexTableUtil
                        .getRegexTableWorkDirectory();
                // clear folder
                TableStoreMgr.getInstance().clearfolder(backupPath);
            }

            // ログを出力
            SystemLog.writeInfo(StringUtils.EMPTY, "plgssreg",
                    "RegexTablePlugin.java", "uiEvent", 56120020,
                    0, "Succeed to renew all tables.");
        } else if (ScreenDefConstants.SECTION_TABLE_ADD.equals(sectionID)
                || ScreenDefConstants.SECTION_TABLE_EDIT
                        .equals(sectionID)) {
            // Checks run in this order: profile rows, then duplicate keys, then name length. The
            // first failure stops the rest.
            validateProfileEntries(params,
                    RegexTableConstants.REGEX_TABLE_REGEX_CONT, locale,
                    region);
            List tableContentList = (List) params
                    .get(RegexTableConstants.REGEX_TABLE_REGEX_CONT);
            if (null != tableContentList && 0 != tableContentList.size()) {
                String location = ResourceConverter.getInnerValFromDispVal(
                        params,
                        RegexTableConstants.REGEX_TABLE_LOCATION,
                        locale,
                        region);
                // key used to find duplicated entries
                String duplicateKey;
                // Flow-redirect tables compare input plus profile. All others compare input alone,
                // so the same input may repeat only when its profiles differ.
                if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT
                        .equals(location)) {
                    duplicateKey = RegexTableConstants.TABLE_CONTENT_PROFILEID;
                } else {
                    duplicateKey = RegexTableConstants.TABLE_CONTENT_IN;
                }
                boolean isDuplicate = hasDuplicateEntries(tableContentList,
                        duplicateKey, locale, region);
                if (isDuplicate) {
                    throw new PluginException(
                            ExceptionType.INVALID_PARAMETER,
                            "plgssreg", 56120007, 0, null);
                }
            }
            // テーブル名の長さチェック
            String tableName = (String) params
                    .get(RegexTableConstants.REGEX_TABLE_TABLENAME);
            // The name must be 1 to 128 characters. For example, 129 characters gives message
            // 56120014, while null or "" gives 56120002.
            if (null == tableName
                    || !(1 <= tableName.length() && tableName.length() <= 128)) {
                if (null != tableName && tableName.length() > 128) {
                    throw new PluginException(
                            ExceptionType.INVALID_PARAMETER,
                            "plgssreg", 56120014, 0, null);
                }
                throw new PluginException(
                        ExceptionType.INVALID_PARAMETER,
                        "plgssreg", 56120002, 0, null);
            }

            // ログを出力
            String name = (String) params
                    .get("name");
            SystemLog.writeInfo(StringUtils.EMPTY, "plgssreg",
                    "RegexTablePlugin.java", "uiEvent",
                    56120019, 0, "Table name [" + name + "]");
        }
    }

    /**
     * Set property to dialog display. The location item receives the current
     * location as result, and the item is disabled.
     * 
     * @param targetResult
     *            Target result on which properties will be set.
     * @param dialogID
     *            ID of dialog currently being initialized.
     * @param params
     *            Parameters passed in from caller.
     * @param attributes
     *            Modifying attributes.
     */
    private static void setDialogProperty(EventResult targetResult, String dialogID,
            Map params, Map attributes) {
        // Every ID passed here is disabled. Only the location field also gets the current location
        // as its result.
        if ("loation_adddlg".equals(dialogID)) {
            String initValue = (String) params
                    .get(RegexTableConstants.TABLE_LOCATION_USING_LOCATION);

            if (null == initValue) {
                initValue = "";
            } // end if

            ((UIEventResult) targetResult)
                    .setResult(initValue);
        }
        attributes.put(dialogID + ".enabled", "false");
    }

    /**
     * Set auto entry of dialog properties on UI. The item is disabled on the
     * utility type.
     * 
     * @param autoEntryID
     *            ID of dialog to be processed.
     * @param attributes
     *            Modifying attributes.
     */
    private void setAutoEntryProperty(String autoEntryID, Map attributes) {
        // Any value other than "utility", including an unset property, leaves auto entry enabled.
        String autoEntryDeployStart = System
                .getProperty("gsnx.type");
        String enableKey = autoEntryID + ".enabled";
        if ("utility".equals(autoEntryDeployStart)) {
            attributes.put(enableKey, "false");
        } else {
            attributes.put(enableKey, "true");
        } // end if
    }

    /**
     * 设置项目列表
     * 
     * @param targetResult
     * @param dialogID
     * @param params
     * @param locale
     * @param region
     * @param attributes
     */
    private void setDialogInputProjectList(EventResult targetResult,
            String dialogID, Map params, String locale, String region,
            Map attributes) {
        String needArrayValue = ResourceConverter.getInnerValFromDispVal(
                params, RegexTableConstants.REGEX_TABLE_LOCATION, locale,
                region);

        // For regex-routing tables the item is hidden. The two base profile combos also get an
        // empty item list so that no stale choices remain.
        if (RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING
                .equals(needArrayValue)) {
            attributes.put(dialogID + ".visible", "false");
            if ("profile_adddlg".equals(dialogID)
                    || "profile_editdlg".equals(dialogID)) {
                // 只能返回空内容
                List project = buildComboItems(new ArrayList(0),
                        locale, 2, -1);

                ((UIEventResult) targetResult).setResult(project);
            }
            return;
        }

        if ("profile_adddlg".equals(dialogID)
                || "profile_editdlg".equals(dialogID)
                || "profile_edit_adddlg".equals(dialogID)
                || "profile_edit_editdlg".equals(dialogID)) {
            // The two base combos list every distribution profile with the first one preselected.
            // All four profile IDs, but not their labels, are marked required.
            if ("profile_adddlg".equals(dialogID)
                    || "profile_editdlg".equals(dialogID)) {
                // distsetting information from distsetting plugin
                DistSettingWrp distSettingWrapper = new DistSettingWrp();
                List distSettingList = distSettingWrapper
                        .getProfileInfoList(locale);
                List comboxItems = buildComboItems(distSettingList, locale,
                        2, 0);
                ((UIEventResult) targetResult).setResult(comboxItems);
            }
            attributes.put(dialogID + ".required", "true");
        }
    }

    /**
     * The method provides the default UI file when fail to get the
     * corresponding UI file.
     * 
     * @return File which stores the contents of the UI.
     */
    private File getDefaultUiFile() {

        // Unlike getUI, this tests for null rather than blank, so an empty home directory gives
        // "/PluginUI.xml". Returns null when the file does not exist.
        StringBuffer strBuffer = new StringBuffer();
        String filePath = null;
        File uiFile = null;
        if (null == pluginHomeDir) {
            strBuffer.append("PluginUI").append(".xml");
        } else if (pluginHomeDir.endsWith("/")) {//$NON-NLS-N$

            strBuffer.append(pluginHomeDir).append("PluginUI").append(
                    ".xml");
        } else {

            strBuffer.append(pluginHomeDir).append("/").append(
                    "PluginUI").append(".xml");
        } // end if
        filePath = strBuffer.toString();
        uiFile = new File(filePath);
        // check the default file.
        if (!uiFile.exists()) {
            uiFile = null;
        } // end if
        return uiFile;
    }

    /**
     * Find the element whose "id" attribute equals the given id.
     * 
     * @param id
     *            ID to be searched.
     * @param currentElement
     *            Current XML element where the element is to be searched.
     * @return Element found, or null.
     */
    private Element findElementById(String id, Element currentElement) {

        Element target = null;

        // Pre-order search. A child's own id is tested before its subtree, so the first match in
        // document order wins. A null id is never passed, because getUI rejects a null screen ID.
        int count = currentElement.getChildCount();
        for (int i = 0; i < count; i++) { // Search value
            int childType = currentElement.getType(i);
            if (childType == Node.ELEMENT) { // Check node type
                Element child = currentElement.getElement(i);

                boolean result = false;

                int attrNum = child.getAttributeCount();
                for (int j = 0; j < attrNum; j++) {

                    String attrName = child.getAttributeName(j);
                    if (attrName.equals("id")) {

                        String attrValue = child.getAttributeValue(j);
                        if (id.equals(attrValue)) {
                            result = true;
                        } // end if
                    } // end if
                }

                if (result) {
                    target = child;
                    break;
                } else {
                    target = findElementById(id, child);
                    if (null == target) {
                        continue;
                    } else {
                        break;
                    }
                } // end if
            } // end if
        } // end for
        return target;
    }

    /**
     * Build combo-box items from distSetting item list.
     * 
     * @param displayList
     *            Item list for combo-box items.
     * @param locale
     *            The locale ID.
     * @param includeNullValue
     *            Not used.
     * @param selectedIndex
     *            Index of the selected item.
     * @return Items for combo-box.
     */
    private static List buildComboItems(List displayList, String locale,
            int includeNullValue, int selectedIndex) {
        // Each usable item becomes a map with id, label and Value, where label and Value are both
        // "Name(ID)". For example, name "Prof" and short ID "P01" give "Prof(P01)". Items without
        // a display name or short ID are skipped.
        List result = new ArrayList();
        if (null == displayList) {
            return result;
        }

        List languageOrderList = ResourceConverter.getLanguagesOrder();

        // Build combo-box/option items from distSetting item list
        for (int i = 0; i < displayList.size(); i++) {
            Map itemInfo = (Map) displayList.get(i);

            if (null == itemInfo) {
                continue;
            }

            String id = null;

            // find its name and id for display
            String itemName = null;
            Map name = (Map) itemInfo.get(DistSettingConsts.Common_Schema.NAME);
            if (null != name) {
                itemName = ResourceConverter.getItemDisplayName(locale, name,
                        languageOrderList);
            }

            id = (String) itemInfo.get(DistSettingConsts.Common_Schema.SHORTID);
            itemInfo.get(DistSettingConsts.Common_Schema.UUID);
            if (null == itemName) {
                continue;
            }
            // Build display String.
            StringBuffer displayBuffer = new StringBuffer(itemName);
            displayBuffer.append("(").append(id).append(")");

            // add to result.
            if (null != id) {
                itemInfo = new HashMap();
                itemInfo.put("id", id);
                itemInfo.put("label", displayBuffer.toString());
                itemInfo.put("Value", displayBuffer.toString());
                // The match uses the position in the input list, so skipped items still use up
                // positions. A selectedIndex of -1 selects nothing.
                if (i == selectedIndex) {
                    itemInfo.put("selected", "true");
                } else {
                    itemInfo.put("selected", "false");
                }
                result.add(itemInfo);
            }
        }

        return result;
    }

}
