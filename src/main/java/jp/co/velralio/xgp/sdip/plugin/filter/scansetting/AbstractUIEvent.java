/*
 * Base class for scan-setting screen events: it routes each screen event to an abstract handler
 * chosen by screen and item ID, and offers helpers that build file-format combo box items. The
 * constructor reads a properties file from the plugin home directory and groups its keys by the
 * text before the first underscore into MaxCapability, which data_list then shares. uiEvent
 * filters on screen ID and hands off to dispatchUIEvent, which picks one handler by item ID, then
 * by event ID, then by the gsnx mode flag. The file-format helpers run in order:
 * getFileFormatComboBoxCandidateItemList builds the item maps through getItemMap, and
 * updateSelectedAttr then marks one of them as selected.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

public abstract class AbstractUIEvent implements UIEvent {

    /**
     * Returns the original type (scanOrgType) selected on the screen.
     */
    protected abstract String getSelectedOrgType(Map values);

    /**
     * Attribute keys written into each item map built by getItemMap; the values TRUE_VALUE and
     * FALSE_VALUE are strings, not booleans.
     */
    protected final String VALUE = "value";
    protected final String LABEL = "label";
    protected final String ID = "id";
    protected final String ENABLE = "enabled";
    protected final String SELECTED = "selected";
    protected final String VISIBLE = "visible";
    protected final String LOCK_VISIBLE = "lockVisible";
    protected final String TRUE_VALUE = "true";
    protected final String FALSE_VALUE = "false";

    protected final String DOT = ".";
    protected final String ARUFA = "@";
    protected final String SHARP = "#";
    protected final String ROW = "row";
    protected final String COLUMN = "column";

    /**
     * Lists scan capability names, some of which are also values in partsIDToCapability.
     */
    protected final String[] SCAN_KEY_LIST = { "scanResolution", "scanResolution", "scanOrgType",
            "scanOrientation", "scanDuplex", "scanDuplexOrientation", "scanImageAds",
            "scanImageDensity", "scanSourceMode", "scanMediaSize" };

    /**
     * Maps a screen part ID to its capability name, filled once in the constructor; two part IDs
     * can share one capability.
     */
    protected Map partsIDToCapability = null;
    /**
     * Capability name to a List of the option strings read from the properties file; stays null if
     * the file gives no keys.
     */
    protected Map MaxCapability = null;
    /**
     * Properties loaded in the constructor; left empty if the file could not be opened or read.
     */
    protected Properties p = null;

    /**
     * Defaults by SYSTEM_MODE and color: the Utility pair is used when the mode is "Utility", the
     * Server pair when it is "Server", both picked by getDefaultSelectedItem.
     */
    protected final String monoFormatDefaultValueUtility = "MultiPageTiff";

    protected final String colorFormatDefaultValueUtility = "Jpeg";

    protected final String monoFormatDefaultValueServer = "tiff_mmr_multi";

    protected final String colorFormatDefaultValueServer = "jpeg";

    /**
     * Default values that dispatchUIEvent passes to the radio button and combo box handlers, one
     * for each group of part IDs.
     */
    protected final String resolutionRadioDefaultValue = "200";

    protected final String scanModeDefaultValue = "TEXT_TYPE";

    protected final String sideOrientationDefaultValue = "LR";

    protected final String densityDefaultValue = "DENSITY_LEVEL5";

    protected final String scanSizeRadioDefaultValue = "AUTO";

    protected final String originalOrientationDefaultValue = "TOP_FEED";

    protected final String scanDuplexDefaultValue = "_ONE_SIDED";

    protected final String sourceModeDefaultValue = "ADF_MODE";

    protected final String FilteringCandidates = "FilteringCandidates";

    protected final String HiddenCandidates = "HiddenCandidates";

    /**
     * Mode value that getUpdatedModeComboBox appends to a mode list; static so that static method
     * can read it.
     */
    protected final static String SCAN_TYPE_AUTO_SELECT = "AUTO_SELECT";

    /**
     * After construction this refers to the same map object as MaxCapability, not a copy, so a
     * change through either name shows in both.
     */
    protected Map data_list = new HashMap();

    protected Object uc = null;

    /**
     * Fixed-size list views over the plugin's mono and color scan-mode arrays, set in the
     * constructor and read by getFileFormatComboBoxModAttr.
     */
    protected List monoList = null;

    protected List colorList = null;

    /**
     * コンストラクタ.
     */
    public AbstractUIEvent() {
        // プロパティファイルを読み込み
        p = new Properties();
        // The file name is appended directly to the plugin home path, so that path must already
        // end with a separator.
        try {
            p.load(new FileInputStream(new StringBuffer().append(PluginConfiguration.getPluginHomeDirPath(ScanSettingPlugin.pluginID)).append("plgflscf.properties").toString()));
        } catch (FileNotFoundException e) {
            // Read errors are printed and ignored, so construction goes on with whatever p holds.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Enumeration order comes from the Properties hash table, so the order of values within
        // each capability list does not follow the file.
        Enumeration propkeys = p.keys();
        while (propkeys.hasMoreElements()) {
            String keys = null;
            String keyEnd = null;
            String keyStart = null;
            // For example, keys "scanResolution_200" and "scanResolution_300" end up as
            // MaxCapability "scanResolution" -> ["200", "300"].
            keys = (String) propkeys.nextElement();

            if (null != keys) {
                // Splits at the first underscore only, so "a_b_c" gives keyStart "a" and keyEnd
                // "b_c".
                keyStart = keys.substring(0, keys.indexOf("_"));
                keyEnd = keys.substring(keys.indexOf("_") + 1);
            }
            // キーの "_" より前ごとに、後ろの値をリストにまとめる
            Map capability = MaxCapability;
            List values = new ArrayList();
            if (capability == null) {
                capability = new HashMap();
            }
            // An existing list is taken from the map and appended to in place; otherwise the fresh
            // list from above starts with this one value.
            if (capability.containsKey(keyStart)) {
                values = (List) capability.get(keyStart);
                values.add(keyEnd);
            } else {
                values.add(keyEnd);
            }
            // Putting the list back is needed only for a new keyStart; for an existing one it puts
            // the same list object again.
            capability.put(keyStart, values);
            // Storing into the field makes the next pass reuse the same map instead of building a
            // new one each time.
            MaxCapability = capability;
        }

        // Part IDs from the screens mapped to the capability names used as keys in MaxCapability.
        partsIDToCapability = new HashMap();
        partsIDToCapability.put("resolutionRadioButtonGroup", "scanResolution");

        // Radio group and combo box for resolution share one capability, as do the two size parts
        // below.
        partsIDToCapability.put("resolutionComboBox", "scanResolution");

        partsIDToCapability.put("ModeComboBox", "scanOrgType");

        partsIDToCapability.put("orientationRadioButtonGroup", "scanOrientation");

        partsIDToCapability.put("DuplexRadioButtonGroup", "scanDuplex");

        partsIDToCapability.put("sideListComboBox", "scanDuplexOrientation");

        partsIDToCapability.put("AutoDensityCheckBox", "scanImageAds");

        partsIDToCapability.put("densityListComboBox", "scanImageDensity");

        partsIDToCapability.put("LargeJobScanningRadioButtonGroup", "scanSourceMode");

        partsIDToCapability.put("SizeRadioButtonGroup", "scanMediaSize");

        partsIDToCapability.put("ScanSizeComboBox", "scanMediaSize");

        // Assigned only after the loop, so data_list stays null when the properties file yields no
        // keys.
        data_list = MaxCapability;
        // Arrays.asList gives a fixed-size list, so calling add or remove on monoList or colorList
        // throws UnsupportedOperationException.
        monoList = Arrays.asList(ScanSettingPlugin.SCAN_MODE_MONO_LIST);
        colorList = Arrays.asList(ScanSettingPlugin.SCAN_MODE_COLOR_LIST);
    }

    /**
     * 画面状態変化時に呼び出される.
     * 
     * @param screenId
     * @param itemId
     * @param eventid
     * @param requestMap
     * @param stateMap
     * @param locale
     * @return
     * @throws PluginException
     */
    public EventResult uiEvent(final String screenId, final String itemId, final String eventid,
            final Map requestMap, final Map stateMap, final String locale) throws PluginException {
        long startTime = System.currentTimeMillis();
        UIEventResult result = new UIEventResult();
        // Every accepted screen goes to the same dispatcher. For "Configuration" a new empty map
        // takes the place of stateMap, so handlers see no state values for that screen.
        if (screenId.equals("ScanSettings")
                || screenId.equals("ScanSettings_preset")
                || screenId.equals("ScanSettings_setting")) {
            // スキャン設定画面の処理
            result = dispatchUIEvent(screenId, itemId, requestMap, stateMap, locale, eventid);
        } else if (screenId.equals("ScanSize")
                || screenId.equals("ScanSize_preset")) {
            // 紙サイズ画面の処理
            result = dispatchUIEvent(screenId, itemId, requestMap, stateMap, locale, eventid);
        } else if (screenId.equals("SearchablePDF")
                || screenId.equals("SearchablePDF_preset")) {
            // サーチャブルPDF画面の処理
            result = dispatchUIEvent(screenId, itemId, requestMap, stateMap, locale, eventid);
        } else if (screenId.equals("Configuration")) {
            // 管理者向け設定画面の処理
            Map selectListMap = new HashMap();
            // ここでStateMapを再構成してもらっている
            // そのため、Stateからの値はわたっていない
            result = dispatchUIEvent(screenId, itemId, requestMap, selectListMap, locale, eventid);
        }
        long endTime = System.currentTimeMillis();
        // For a screen ID that matches no branch, this is the empty UIEventResult made at the
        // start.
        return result;
    }

    /**
     * 画面から呼ばれる時、画面のエレメントに変化があった。
     * 
     * @param screenId
     * @param itemId
     * @param requestMap
     * @param stateMap
     * @param locale
     * @param eventid
     * @return
     * @throws PluginException
     */
    private UIEventResult dispatchUIEvent(final String screenId, final String itemId,
            final Map requestMap, final Map stateMap, final String locale, String eventid)
            throws PluginException {
        // Branches are tested in order, and the first one that matches wins, so an item-ID match
        // here takes priority over the eventid check for "onCloseOK" further down.
        UIEventResult result = null;
        if (itemId.equals("file_format_bw")) {
            // The boolean is the color flag: false for the mono format part, true for the color
            // one.
            result = fileFormatUEInProject(itemId, eventid, requestMap, stateMap, false, locale);
        } else if (itemId.equals("file_format_color")) {
            result = fileFormatUEInProject(itemId, eventid, requestMap, stateMap, true, locale);
        } else if (itemId.equals("ModeComboBox")) { // Mode
            // Each combo box gets the screen ID and the default value for its own setting.
            result = comboBoxUEInProject(screenId, itemId, requestMap, stateMap, scanModeDefaultValue, locale);
        } else if (itemId.equals("sideListComboBox")) { // side

            result = comboBoxUEInProject(screenId, itemId, requestMap, stateMap, sideOrientationDefaultValue, locale);
        } else if (itemId.equals("densityListComboBox")) {
            result = comboBoxUEInProject(screenId, itemId, requestMap, stateMap, densityDefaultValue, locale);
        } else if (itemId.equals("resolutionRadioButtonGroup")) { // resolution

            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, resolutionRadioDefaultValue, locale);
        } else if (itemId.equals("orientationRadioButtonGroup")) { // Document Orientation

            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, originalOrientationDefaultValue, locale);
        } else if (itemId.equals("DuplexRadioButtonGroup")
                && ScanSettingPlugin.is_gsnx_mode) {

            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, scanDuplexDefaultValue, locale);
        } else if (itemId.equals("LargeJobScanningRadioButtonGroup")) { // large scanning

            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, sourceModeDefaultValue, locale);
        } else if (itemId.equals("AutoDensityCheckBox")) {
            // Only the request map and the locale are passed; the check box handler gets no state
            // map and no default value.
            result = checkBoxUEInProject(itemId, requestMap, locale);
        } else if (itemId.equals("SizeRadioButtonGroup")) {
            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, scanSizeRadioDefaultValue, locale);
        } else if (itemId.equals("BASIC")
                || itemId.equals("WIDE_FORMAT_A0")
                || itemId.equals("WIDE_FORMAT_A2")
                || itemId.equals("WIDE_RAC")) {
            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, scanSizeRadioDefaultValue, locale);
        } else if (itemId.equals("MachinSelectRadioButtonGroup")) {
            // スキャン対象デバイスの選択
            result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, scanSizeRadioDefaultValue, locale);
        } else if (itemId.equals("ocrLanguageComboBox")) {// OCR言語

            // The three blank-page and OCR handlers receive requestMap and stateMap in their
            // stateMap and old_map parameters, with false as modeSwitchMode.
            result = ocrLanguageComboBoxUEInProject(itemId, eventid, requestMap, stateMap, false, locale);
        } else if (itemId.equals("removeBlankPagesRadioButtonGroup")) { // 白紙ページ削除
            result = removeBlankPagesRadioButtonGroupUEInProject(itemId, eventid, requestMap, stateMap, false, locale);
        } else if (itemId.equals("blankDetectLevelComboBox")) {// 白紙認識レベル

            result = blankDetectLevelComboBoxUEInProject(itemId, eventid, requestMap, stateMap, false, locale);
        } else if (eventid.equals("onCloseOK")) {
            // Reached only when itemId matched none of the branches above, whatever part ID the
            // close event carries.
            result = onCloseOK(screenId, requestMap, stateMap, locale);
        } else if ((itemId.equals("") && screenId.equals("ScanSettings_setting"))
                || itemId.equals("CustomSizeMeasure1")
                || itemId.equals("CustomSizeMeasure2")) {
            result = changeToProjectSettingUI(itemId, stateMap, requestMap, locale);
        } else if (itemId.equals("ScanSizeComboBox")) {
            result = comboBoxUEInProject(screenId, itemId, requestMap, stateMap, scanSizeRadioDefaultValue, locale);
        } else if (!ScanSettingPlugin.is_gsnx_mode) {
            if (itemId.equals("DuplexRadioButtonGroup")) {
                // 両面原稿
                if ("onSelect".equals(eventid)) {
                    // A select event goes to onSelectRadioButtonGroupUEInProject, which returns
                    // null here unless a subclass overrides it; any other event goes to the
                    // general radio handler.
                    result = onSelectRadioButtonGroupUEInProject(itemId, requestMap, stateMap, scanDuplexDefaultValue, locale);
                } else {
                    result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, scanDuplexDefaultValue, locale);
                }
            } else if (itemId.equals("scanTypeRadioButtonGroup")) {
                if ("onSelect".equals(eventid)) {
                    result = onSelectRadioButtonGroupUEInProject(itemId, requestMap, stateMap, scanModeDefaultValue, locale);
                } else {
                    result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, scanModeDefaultValue, locale);
                }
            } else if (itemId.equals("fileFormatBWRadioButtonGroup")) {
                result = fileFormatUEInProject(itemId, eventid, requestMap, stateMap, false, locale);
            } else if (itemId.equals("fileFormatColorRadioButtonGroup")) {
                result = fileFormatUEInProject(itemId, eventid, requestMap, stateMap, true, locale);
            } else if (itemId.equals("SideRadioButtonGroup")) {
                // 読取方向
                result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, sideOrientationDefaultValue, locale);
            } else if (itemId.equals("DensityRadioButtonGroup")) {
                // 濃度
                result = radioButtonGroupUEInProject(itemId, requestMap, stateMap, densityDefaultValue, locale);
            } else {
                // Unknown item IDs get an empty result rather than null.
                result = new UIEventResult();
            }
        } else {
            result = new UIEventResult();
        }
        return result;
    }

    /**
     * 指定された値のリストからリソースキーを生成して返す.
     *
     * @param keyStart
     *            Value値リストに対応するリソースキー
     * @param translationKeys
     *            Value値のリスト
     * @return 変換までされたリソースキーのリスト
     */
    protected String[] propertyKeys(String keyStart, List translationKeys) {

        // Returns null rather than an empty array when any input is null or the list is empty.
        if ((keyStart == null) || (translationKeys == null) || (translationKeys.size() == 0)) {
            return null;
        }

        String[] propertyKeys = new String[translationKeys.size()];

        for (int i = 0; i < propertyKeys.length; i++) {
            // Joins with one underscore, the reverse of the split in the constructor: keyStart
            // "scanDuplex" and value "_ONE_SIDED" give "scanDuplex__ONE_SIDED".
            propertyKeys[i] = new StringBuffer(keyStart).append("_")
                    .append(translationKeys.get(i)).toString();
        }

        return propertyKeys;
    }

    /**
     * SYSTEM_MODEで判断し、プルダウン初期値を返します。
     *
     * @param isColor カラープルダウンか
     * @return 初期選択されている値
     **/
    protected String getDefaultSelectedItem(boolean isColor) {
        // SYSTEM_MODE is compared ignoring case; for any value other than "Utility" or "Server",
        // an empty string is returned.
        if(ScanSettingPlugin.SYSTEM_MODE.equalsIgnoreCase("Utility")) {
            if(isColor) {
                return colorFormatDefaultValueUtility;
            } else {
                return monoFormatDefaultValueUtility;
            }
        } else if(ScanSettingPlugin.SYSTEM_MODE.equalsIgnoreCase("Server")){
            if(isColor) {
                return colorFormatDefaultValueServer;
            } else {
                return monoFormatDefaultValueServer;
            }
        } else {
            return "";
        }
    }

    /**
     * ファイルフォーマットコンボボックスの中身を作って返す
     *
     * 引数で渡されたモノクロカラーの中ファイルフォーマットを作成して返す。
     *
     * @return comboItems<br>
     *         ファイルフォーマットコンボボックス候補の中身
     */
    protected List getFileFormatComboBoxCandidateItemList(final List fileFormatVisibleList,
            final List fileFormatLockVisibleList, final Map requestMap, final boolean mode,
            final boolean isServerMode) {
        // The isServerMode argument is only the fallback given to isServerlessMode when neither
        // ProjectDistMode nor SYSTEM_MODE decides.
        Map ff_map = new HashMap();

        Map resources = null;
        if (isServerlessMode(requestMap, isServerMode)) {
            resources = ScanSettingPlugin.FILE_FORMAT_RESOURCES_SERVERLESS;
        } else {
            resources = ScanSettingPlugin.FILE_FORMAT_RESOURCES;
        }

        // ファイルフォーマットリソースからコンボボックスの中身を作成

        Set keys = resources.keySet();

        Iterator keyItr = keys.iterator();
        TreeMap treemap = new TreeMap();
        while (keyItr.hasNext()) {
            String key = (String) keyItr.next();
            Map childMap = (Map) resources.get(key);

            // Each resource entry must hold Boolean values for "black-and-color", "color" and
            // "visibleType", or the cast and unboxing fail.
            boolean isBoth = ((Boolean) childMap.get("black-and-color")).booleanValue();
            boolean isColor = ((Boolean) childMap.get("color")).booleanValue();
            // A color list (mode true) takes entries flagged "color"; a mono list takes entries
            // flagged "black-and-color".
            if ((mode && isColor) || (!mode && isBoth)) {
                boolean defaultVisible = ((Boolean) childMap.get("visibleType")).booleanValue();
                String displayOrderValue = (String) childMap.get("displey-order");
                Map fileFormat = getItemMap(key, fileFormatVisibleList, fileFormatLockVisibleList,
                        defaultVisible, (String) childMap.get("resourceID"));
                if (fileFormat != null) {
                    // The sort key is the display order string followed by the format key, for
                    // example "1" and "Jpeg" give "1Jpeg"; TreeMap orders these keys as strings,
                    // and adding the format key keeps entries with equal display order apart.
                    treemap.put(new StringBuffer().append(displayOrderValue).append(key)
                            .toString(), fileFormat);
                }
            }
        }

        // The TreeMap is handed to ScanSettingUtility.treeMap2SortedList, which builds the list
        // that is returned.
        return ScanSettingUtility.treeMap2SortedList(treemap);
    }

    /**
     * コンボボックスの内容に使用する Map を返す。
     *
     * @param key
     * @param fileFormatVisibleList
     * @param fileFormatLockVisibleList
     * @param defaultVisible
     * @param resourceID, 表示名のリソースIDを入れるElementのID
     * @return
     */
    protected Map getItemMap(final String key, final List fileFormatVisibleList,
            final List fileFormatLockVisibleList, final boolean defaultVisible,
            final String resourceID) {

        Map itemMap = new HashMap();
        itemMap.put(VALUE, key);
        // The label is the resource ID with a "#" in front, for example resourceID "ff_jpeg" gives
        // "#ff_jpeg".
        itemMap.put(LABEL, new StringBuffer().append(SHARP).append(resourceID).toString());
        itemMap.put(ID, key);
        // 選択状態の設定は別メソッドで決定する。
        itemMap.put(SELECTED, FALSE_VALUE);

        // Visibility rule: the visible list wins over the lock-visible list, and a key in neither
        // list uses the resource's defaultVisible flag.
        if ((fileFormatVisibleList != null) && fileFormatVisibleList.contains(key)) {
            itemMap.put(VISIBLE, TRUE_VALUE);
        } else if ((fileFormatLockVisibleList != null)
                && fileFormatLockVisibleList.contains(key)) {

            itemMap.put(VISIBLE, FALSE_VALUE);
        } else if (defaultVisible) {
            itemMap.put(VISIBLE, TRUE_VALUE);
        } else {
            itemMap.put(VISIBLE, FALSE_VALUE);
        }
        return itemMap;
    }

    protected void updateSelectedAttr(String lastSelectedFileFormat, List fileFormats,
            boolean type) {
        // Picks at most one item and sets its SELECTED in place inside the list. Order: the last
        // selected format if visible, then the default from getDefaultSelectedItem if visible,
        // then the first visible item.
        Map visibleSelectedFileFormat = null;
        // 前回選択されたファイルフォーマットがVisible状態で含まれるか
        visibleSelectedFileFormat = ScanSettingUtility.searchVisibleItemFromList(ID,
                lastSelectedFileFormat, fileFormats);
        if (visibleSelectedFileFormat == null) {
            // 前回選択されたファイルフォーマットが非表示か、候補に含まれない場合
            // アプリ標準のデフォルト設定がVisible状態で含まれるか
            visibleSelectedFileFormat = ScanSettingUtility.searchVisibleItemFromList(ID,
                    getDefaultSelectedItem(type), fileFormats);
        }
        if (visibleSelectedFileFormat == null) {
            // デフォルト設定が非表示または含まれない場合、リスト先頭の visibleなItem
            visibleSelectedFileFormat = ScanSettingUtility.searchItemFromList(VISIBLE,
                    TRUE_VALUE, fileFormats);
        }
        // If no item is visible, nothing is marked selected, and every item keeps the "false" set
        // by getItemMap.
        if (visibleSelectedFileFormat != null) {
            visibleSelectedFileFormat.put(SELECTED, TRUE_VALUE);
        }
    }

    protected Map getFileFormatComboBoxModAttr(String fileFormat, boolean mode) {
        Map modAttr = new HashMap();
        // Returns a single attribute, "file_format_color.enabled" when mode is true and
        // "file_format_bw.enabled" otherwise, set to "true" only when the format is in the
        // matching scan-mode list.
        if (mode) {
            if (colorList.contains(fileFormat)) {
                // ファイルフォーマットをEnableになるように指定
                modAttr.put("file_format_color.enabled", TRUE_VALUE);
            } else {
                // ファイルフォーマットをDisableになるように指定
                modAttr.put("file_format_color.enabled", FALSE_VALUE);
            }
        } else {
            if (monoList.contains(fileFormat)) {
                // ファイルフォーマットをEnableになるように指定
                modAttr.put("file_format_bw.enabled", TRUE_VALUE);
            } else {
                // ファイルフォーマットをDisableになるように指定
                modAttr.put("file_format_bw.enabled", FALSE_VALUE);
            }
        }
        return modAttr;
    }

    protected UIEventResult onSelectRadioButtonGroupUEInProject(String itemId, Map requestMap,
            Map stateMap, String defaultValue, String locale) {
        // Returns null unless a subclass overrides it, and dispatchUIEvent passes that null
        // straight to its caller.
        return null;
    }

    /**
     * モードリストにAUTO_SELECTが含まれず、除外リストにもない場合に追加して返す.
     */
    public static List getUpdatedModeComboBox(List modeList, List excludeList) {
        // An empty list is returned unchanged; AUTO_SELECT is never added to it.
        if (modeList.isEmpty()) {
            return modeList;
        }
        // A null exclude list counts as empty.
        if (excludeList == null) {
            excludeList = new ArrayList();
        }
        if (!modeList.contains(SCAN_TYPE_AUTO_SELECT) && !excludeList.contains(SCAN_TYPE_AUTO_SELECT)) {
            // Adds to the caller's list in place, so it must be modifiable. For example,
            // ["TEXT_TYPE"] with no exclusions becomes ["TEXT_TYPE", "AUTO_SELECT"].
            modeList.add(SCAN_TYPE_AUTO_SELECT);
        }
        return modeList;
    }

    /**
     * 配信モードがembeddedか、未指定でUtilityモードの場合にtrueを返す.
     */
    protected boolean isServerlessMode(Map requestMap) {
        // requestMap must hold a Map under "@RequesterInfo"; a non-empty ProjectDistMode decides
        // alone, true only for "embedded" in any case.
        String distMode = (String) ((Map) requestMap.get("@RequesterInfo")).get("ProjectDistMode");
        if (distMode != null && distMode.length() != 0) {
            if (distMode.equalsIgnoreCase("embedded")) {
                return true;
            }
            return false;
        }
        // With no distribution mode, only SYSTEM_MODE "Utility" gives true.
        if (ScanSettingPlugin.SYSTEM_MODE.equalsIgnoreCase("Utility")) {
            return true;
        }
        return false;
    }

    /**
     * 配信モードとSYSTEM_MODEで判断し、どちらでも決まらない場合は defaultServerless を返す.
     */
    protected boolean isServerlessMode(Map requestMap, boolean defaultServerless) {
        // Same rule as the one-argument version, except that an unset distribution mode with a
        // SYSTEM_MODE other than "Utility" or "Server" returns defaultServerless.
        String distMode = (String) ((Map) requestMap.get("@RequesterInfo")).get("ProjectDistMode");
        if (distMode != null && distMode.length() != 0) {
            if (distMode.equalsIgnoreCase("embedded")) {
                return true;
            }
            return false;
        }
        if (ScanSettingPlugin.SYSTEM_MODE.equalsIgnoreCase("Utility")) {
            return true;
        }
        if (ScanSettingPlugin.SYSTEM_MODE.equalsIgnoreCase("Server")) {
            return false;
        }
        if (defaultServerless) {
            return true;
        }
        return false;
    }

    /**
     * スキャン設定画面でOKが押下された場合の処理.
     */
    public abstract UIEventResult onCloseOK(final String screenId, final Map requestMap,
            final Map stateMap, final String locale) throws PluginException;

    /**
     * プロジェクトモード画面に遷移するためのメソッド.
     */
    public abstract UIEventResult changeToProjectSettingUI(final String itemId, final Map stateMap,
            final Map requestMap, final String locale) throws PluginException;

    /**
     * 白紙ページ削除(白紙認識レベル)コンボボックス操作に対応するメソッド.<br>
     *
     * @param id
     * @param stateMap
     * @param old_map
     * @return
     * @throws PluginException
     */
    public abstract UIEventResult blankDetectLevelComboBoxUEInProject(final String id,
            final String eventId, final Map stateMap, final Map old_map,
            final boolean modeSwitchMode, final String locale) throws PluginException;

    /**
     * 白紙ページ削除ラジオボタングループ操作に対応するメソッド
     *
     * @throws PluginException
     */
    public abstract UIEventResult removeBlankPagesRadioButtonGroupUEInProject(final String id,
            final String eventId, final Map stateMap, final Map old_map,
            final boolean modeSwitchMode, final String locale) throws PluginException;

    /**
     * OCR言語コンボボックス操作に対応するメソッド。
     */
    public abstract UIEventResult ocrLanguageComboBoxUEInProject(final String id,
            final String eventId, final Map stateMap, final Map old_map,
            final boolean modeSwitchMode, final String locale) throws PluginException;

    /**
     * チェックボックス操作に対応するメソッド
     *
     * @param id
     *            エレメントのパーツID
     */
    public abstract UIEventResult checkBoxUEInProject(final String id, final Map updateAttrMap,
            final String locale) throws PluginException;

    /**
     * ラジオボタングループ操作に対応するメソッド
     *
     * @param target_id
     *            エレメントのパーツID
     * @param updateAttrMap
     *            画面から送られてきたエレメント情報
     */
    public abstract UIEventResult radioButtonGroupUEInProject(final String target_id,
            final Map updateAttrMap, final Map initAttrMap, final String defaultValue,
            final String locale) throws PluginException;

    /**
     * コンボボックス操作に対応するメソッド
     *
     * @param target_id
     *            エレメントのパーツID
     * @param updateAttrMap
     *            画面から送られてきたエレメント情報
     */
    public abstract UIEventResult comboBoxUEInProject(final String screenId,
            final String target_id, final Map updateAttrMap, final Map initAttrMap,
            final String defaultValue, final String locale) throws PluginException;

    /**
     * ファイルフォーマット操作に対応するメソッド
     *
     * @param mode
     *            カラーの場合true
     */
    public abstract UIEventResult fileFormatUEInProject(final String id, final String eventId,
            final Map fileFormatValues, final Map old_map, final boolean mode, final String locale)
            throws PluginException;

}
