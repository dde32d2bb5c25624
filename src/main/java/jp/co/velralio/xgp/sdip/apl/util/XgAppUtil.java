/*
 * Static helpers shared by the screen and scan code. They turn the scanner start key and the
 * auto-logoff timer on or off according to scanning, dialog and screen-change state. They also
 * decide whether the current project's flow has its required plugin parameters filled in, and
 * resolve localized messages, supported languages and keyboard attributes from global
 * configuration. File helpers empty work folders and find a project's flow XML locally or fetch it
 * through SsaAdapter; profile helpers empty the work directory before loading a profile and then
 * change to its screen. Class-wide mutable state is the screen-change counter read by
 * isChangeScreenProcess, the lazily cached edition, and the configuration and resource mapper
 * created when the class loads.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.dsdk.system.LocaleService;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.CustomAuthenticationChecker;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.Property;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.XgSdipAppConsts;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.screen.FlowData;
import jp.co.velralio.xgp.sdip.apl.screen.Metadata;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * アプリケーション共通クラス.
 * 
 */
public final class XgAppUtil {

    /** 画面遷移呼び出し中であるか否かを判断するカウンタ */
     private static int changeScreenCounter = 0;

     /** GlobalParameter設定項目のキー情報 */
    private static final String[] globalParameterKeys =
        GCAdapter.getStringArrayWithFullId("global-parameter.key.PLGFLSCF");

    /**
     * Cached value of the gsnx.edition system property, filled on the first isRIS call that finds
     * it non-null.
     */
    private static String edition;

    /**
     * グローバルコンフィグレーション 
     */
    private static GlobalConfiguration globalConfiguration;

    /**
     * Shared by both getStringFromResourceIDStr overloads, so every message lookup goes through
     * this single mapper.
     */
    private static ResourceMapper resourceMapper;

    static {
        // Runs once at class load, so later uses of globalConfiguration never reach the factory
        // again.
        try {
            globalConfiguration = GlobalConfigurationFactory.getInstance();
        } catch (GlobalConfigurationException e) {
            // Turning the checked exception into IllegalStateException makes class initialization
            // fail, so no method of this class can run without a configuration.
            throw new IllegalStateException(e.getMessage());
        }
        // Created after the configuration, but nothing in this block makes it depend on that
        // configuration.
        resourceMapper = new ResourceMapper();
    }

    /**
     * コンストラクタ.
     */
    private XgAppUtil() {

    }

    /**
     * StartKeyの状態を変更する.
     * @param enabled true:有効, false:無効 
     */
    public static void setStartKeyStatus(boolean enabled) {
        // The key is enabled only when every check passes: enabled is true, no scan is running, a
        // current screen with an ID exists, that screen allows scanning, no screen change is in
        // progress and no dialog is shown. Any other case writes false, except the two
        // missing-screen cases, which only log.
        ScanEventProcessor scanProcessor = ScanEventProcessor.getInstance();
        // A scan in progress overrides a true request, so the key stays off for the whole scan.
        if (!enabled || ProjectManager.getInstance().isScanning()) {            
            //無効
            scanProcessor.setStartKey(false);
        } else {
            //有効
            Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
            // With no current screen the start key is left as it was; only an error is logged.
            if (null != currentScreen) {
                String screenID = currentScreen.getScreenID();
                // A screen without an ID is logged and the method returns without touching the
                // key.
                if (null == screenID) {
                    SystemLog.writeError("", "sdipesac", "XgAppUtil.java",
                            "setStartKeyStatus", 0,
                            "Current screen's ID does not exist.");
                    return;
                }
                // Screens that cannot scan always get the key switched off, whatever the caller
                // asked for.
                if (ScreenUtils.isScreenAbleToScan(screenID)) {

                    // Screen-change and dialog checks run only for scan-capable screens and each
                    // one forces the key off while it applies.
                    if (XgAppUtil.isChangeScreenProcess()) {
                        //ChangeScreen関連処理中の場合、無効にする。
                        scanProcessor.setStartKey(false);
                    } else if (ViewState.getInstance().getDialogScreen() != null) {
                        //ダイアログ表示中の場合、無効にする。
                        scanProcessor.setStartKey(false);
                    } else {
                        scanProcessor.setStartKey(enabled);
                    }
                } else {
                    scanProcessor.setStartKey(false);
                }
            } else {
                SystemLog.writeError("", "sdipesac", "XgAppUtil.java",
                        "setStartKeyStatus", 0,
                        "Current screen does not exist.");
            }
        }
    }

    /**
     * 自動ログオフタイマーを開始する.
     */
    public static void startAutoLogoffTimer() {   
        // While scanning, the timer is neither configured nor started, so a later call after the
        // scan is needed to arm it.
        if (ProjectManager.getInstance().isScanning()) {
            //スキャン中のため、自動ログオフタイマーを起動しない。
            return;
        }
        String autoLogoffTime = XgSDiPApplication.getAppInforMgr()
            .getProfileProps().getAutoLogoffTime();
        // A profile value that does not parse leaves time at 0, which the clamp below lifts to the
        // 60-second minimum.
        long time = 0;
        try {
            time = Integer.parseInt(autoLogoffTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the timeout within 60 to 600 seconds: "30" becomes 60, "900" becomes 600, "120"
        // stays 120.
        if (time < 60) {
            time = 60;
        } else if (time > 600) {
            time = 600;
        }

        // Converts seconds to milliseconds, e.g. 120 becomes 120000.
        time *= 1000;

        // The timeout is only applied when the listener is not already running, so a change to the
        // profile value takes effect on a later start.
        if (!AutoLogoffListener.getInstance().isStarted()) {
            AutoLogoffListener.getInstance().setAutoLogoffTime(time,
                    false);
        }
        // start is called in both cases, including when the listener was already started.
        AutoLogoffListener.getInstance().start();
    }    

    /**
     * 指定されたフロー上でプラグインが読み込み可能であるか判定する.
     * 
     * @param flowData フローのデータ
     * @param targetPluginData 判定対象プラグインのデータ
     * @param pluginSettings プラグインの設定データ
     * @return 遷移可能であるか否か。true:有効、false:無効
     */
    private static boolean isPluginReadyForFlow(FlowData flowData, PluginData targetPluginData,
            Map pluginSettings) {
        // Ready means: custom authentication did not report failure, the plugin's own required
        // parameters are complete, and so are those of every filter the flow marks as required for
        // it.
        PluginData targetPlugin = targetPluginData;
        boolean result = false;
        boolean disable = true;
        // Only plugins carrying an authType attribute are checked against
        // CustomAuthenticationChecker; the others skip straight to the parameter checks.
        String authType = (String) targetPlugin.getAttributes().get("authType");

        String type = targetPlugin.getId();
        String id = targetPlugin.getIndex();

        //Custom Authenticationチェック
        if (null != authType) {
            // Only the CustomAuthenticationFailure result blocks the plugin; any other result
            // leaves disable true.
            switch (CustomAuthenticationChecker.getInstance()
                    .checkCustomAuthentication(type, id)) {
            case CustomAuthenticationChecker.CustomAuthenticationFailure:
                disable = false;
                break;
            default:
                break;
            }
        }

        // When authentication failed, result keeps its initial false and no settings are read.
        if (disable) {
            PluginData targetPluginSetting = (PluginData) pluginSettings.get(targetPluginData
                    .getUniqueIdentifier());
            // The setting is looked up by the plugin's unique identifier in pluginSettings, not
            // taken from the flow's plugin object itself.
            if (targetPluginSetting.getParameterData().isFinishedRequiredParams()) {
                result = true;
                // The plugin is already counted ready here; the first required filter with
                // unfinished parameters turns the answer to false.
                List requiredFilterList = flowData.getRequiredFilterList(targetPluginData);
                for (int i = 0; i < requiredFilterList.size(); i++) {
                    PluginData pluginCurrent = (PluginData) requiredFilterList.get(i);
                    PluginData requiredPluginData = (PluginData) pluginSettings
                            .get(pluginCurrent.getUniqueIdentifier());
                    if (!requiredPluginData.getParameterData().isFinishedRequiredParams()) {
                        return false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * プロジェクトが保存可能であるか否か判定する.<br>
     * <br>
     * @return 保存可能である場合: true。否の場合: false。
     */
    public static boolean isRequiredParamFinished() {
        // Any NullPointerException inside, such as a missing project setting, metadata or plugin
        // setting, is caught below and yields false.
        boolean result = false;
        try {
            ProjectSetting projectSetting = ViewState.getInstance().getProjectSetting();
            Metadata metadata = projectSetting.getMetadata();
            // Incomplete project metadata properties rule out saving before any plugin is looked
            // at.
            if (!metadata.getPropertyData().isFinishedRequiredParams()) {
                return result;
            }
            FlowData flowData = projectSetting.getFlowData();
            Map pluginSettings = projectSetting.getPluginSettings();
            // 必須Output Pluginのチェック
            result = true;

            // Output plugins are checked against their settings to build the list of mandatory
            // plugins.
            List outputPluginList = flowData.getOutputPluginList();
            List requiredPluginList = new ArrayList();

            for (int i = 0; i < outputPluginList.size(); i++) {
                PluginData pluginDataCurrent = (PluginData) outputPluginList.get(i);
                PluginData pluginSettingTmp = (PluginData) pluginSettings.get(pluginDataCurrent
                        .getUniqueIdentifier());
                // Whether a plugin is mandatory comes from its entry in pluginSettings, keyed by
                // unique identifier.
                if (pluginSettingTmp.isRequired()) {
                    requiredPluginList.add(pluginDataCurrent);
                }
            }

            // Filter plugins allowed to end a flow are added to the mandatory list along with the
            // required outputs.
            List allowEndOfFlowPluginList = getAllowEndOfFlowPlugins(flowData
                    .getFilterPluginList());
            requiredPluginList.addAll(allowEndOfFlowPluginList);

            // Example: outputs A (required) and B, with A ready and B not: the list holds only A,
            // so the result is true. If nothing is mandatory, one ready output is enough, and with
            // no outputs at all the result stays true.
            if (requiredPluginList.size() > 0) {
                //必須Output Pluginが設定されていた場合、必須Output Plugin、及び必須Filter Pluginのすべてが
                //パラメータ入力ずみである必要がある。

                for (int i = 0; i < requiredPluginList.size(); i++) {
                    if (!isPluginReadyForFlow(flowData, (PluginData) requiredPluginList.get(i),
                            pluginSettings)) {
                        result = false;
                        break;
                    }
                }
            } else {
                //１つ以上のOutput Plugins設定が分かっているとき、遷移可能なPluginが存在するかチェック
                int outputPlugins = outputPluginList.size();
                // With no mandatory plugins and at least one output plugin, the result flips to
                // false until a ready output is found.
                if (0 < outputPlugins) {
                    //1つ以上のOutput Plugins設定が分かっているとき
                    result = false;

                    for (int i = 0; i < outputPlugins; i++) {
                        PluginData pluginData = (PluginData) outputPluginList.get(i);
                        if (isPluginReadyForFlow(flowData, pluginData, pluginSettings)) {
                            //１つでも遷移可能なOutput Pluginが存在する場合に保存可能とする。
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (NullPointerException npe) {
            // A missing object anywhere in the chain is reported as not savable instead of
            // propagating.
            result = false;
        }
        return result;
    }

    /**
     * フローの終端となることが許可されているPluginデータをリストにして返す.
     * 
     * @param fullPluginList プラグインの配列
     * @return フローの終端となることが許可されているプラグインのリスト
     */
    private static List getAllowEndOfFlowPlugins(List fullPluginList) {
        // Keeps the input order; an empty input gives an empty list, never null.
        ArrayList allowEndOfFlowList = new ArrayList();
        for (int i = 0; i < fullPluginList.size(); i++) {
            PluginData data = (PluginData) fullPluginList.get(i);
            if (data.isAllowEndOfFlow()) {
                allowEndOfFlowList.add(data);
            }
        }
        return allowEndOfFlowList;
    }

    /**
     * Scan Setting Plugin情報を取得する.
     * 
     * @return プラグイン情報
     */
    public static Map getScanSettingPluginInfo() {
        // The map always holds the same three keys, of which only id depends on configuration.
        Map result = new HashMap(3);
        String id;
        String keyId = "global-parameter.id.PLGFLSCF";
        id = GCAdapter.getStringWithFullId(keyId);

        // A blank or missing configured id falls back to the literal "@ScanSettingPlugin".
        if (StringUtils.isBlank(id)) {
            id = "@ScanSettingPlugin";
        }
        result.put("id", id);
        result.put("index", "0");
        result.put("type", "filter");
        return result;
    }

    /**
     * デフォルトの日付フォーマットを取得.<br>
     * <br>
     * 
     * @return 通常日付フォーマット
     */
    public static String getDefaultDateFormat() {
        String defaultDateFormat;
        String keyId = "general.date-format";
        // Returns whatever GCAdapter yields for the key, with no default or validation here.
        defaultDateFormat = GCAdapter.getStringWithFullId(keyId);

        return defaultDateFormat;
    }

    /**
     * 指定されたフォーマットで指定時間を文字列にする.<br>
     * <br>
     * 
     * @param format 指定する日付のフォーマット
     * @param time 指定する時間
     * @return フォーマットされた時間。フォーマットが空か時間がnullの場合はnull
     */
    public static String getSpecifiedTime(String format, Date time) {
        String currentTime = null;
        // Both a blank format and a null time return null instead of formatting.
        if (!StringUtils.isBlank(format) && null != time) {
            FastDateFormat specifiedFormat = FastDateFormat.getInstance(format);
            currentTime = specifiedFormat.format(time);
        }
        return currentTime;
    }

    /**
     * 文言IDを用いて各国言語のリソースメッセージを取得.<br>
     * 
     * @param resourceIDString 文言ID
     * @param localeStr SFM－Eの言語フラグ
     * @return 指定のリソースメッセージ
     */
    public static String getStringFromResourceIDStr(String resourceIDString, String localeStr) {
        String msg = null;
        // The sdipesac name is passed as the first argument of every lookup; localeStr selects the
        // language.
        msg = resourceMapper.getString("sdipesac", localeStr, resourceIDString);
        return msg;
    }

    /**
     * 文言IDを用いて各国言語のリソースメッセージを取得、該当文言IDが取得できない場合に<br>
     * ディフォルト文字を返す.<br>
     * 
     * @param resourceIDString 文言ID
     * @param localeStr SFM－Eの言語フラグ
     * @param defaultStr 取得できない場合のディフォルト文字
     * @return 指定のリソースメッセージ
     */
    public static String getStringFromResourceIDStr(String resourceIDString, String localeStr,
            String defaultStr) {
        String msg = getStringFromResourceIDStr(resourceIDString, localeStr);
        // A returned message equal to the ID itself is treated as not found and replaced by
        // defaultStr, e.g. "X_1" coming back as "X_1" yields defaultStr.
        if (resourceIDString.equals(msg)) {
            msg = defaultStr;
        }
        return msg;
    }

    /**
     * 表示するLoading画面のメッセージを取得.<br>
     * 
     * @return メッセージ
     */
    public static String getLoadingScreenMsg() {
        // Uses the application language currently stored in the app information manager.
        String loadingScreenMsg = getStringFromResourceIDStr("SDiP_LCD_B351_B352",
                XgSDiPApplication.getAppInforMgr().getAppLanguage());
        return loadingScreenMsg;

    }

    /**
     * 各国言語のリソースメッセージを取得.<br>
     * 実行されるactionからメッセージ文言IDを決める.<br>
     * <br>
     * 
     * @param action 現在実行されるaction
     * @return 該当のリソースメッセージ
     */
    public static String getUIActionMsg(String action) {
        String actionName = action;
        String resourceIDString = null;

        // "onSearch" maps to SDiP_LCD_B369 and "onReturn" to SDiP_LCD_B372; every other action,
        // null included, gets SDiP_LCD_B365.
        if ("onSearch".equals(actionName)) {
            resourceIDString = "SDiP_LCD_B369";
        } else if (!"onNodeOpen".equals(actionName) && "onReturn".equals(actionName)) {
            resourceIDString = "SDiP_LCD_B372";
        } else {
            //その他のパターンのメッセージ
            resourceIDString = "SDiP_LCD_B365";
        }
        if (null == resourceIDString) {
            return null;
        }
        return getStringFromResourceIDStr(resourceIDString, XgSDiPApplication.getAppInforMgr()
                .getAppLanguage());
    }

    /**
     * 作業ディレクトリ配下のファイルもしくはディレクトリをクリーンナップする.
     * 
     * @param workDir
     *            作業ディレクトリパス
     */
    public static void cleanupWorkDirectory(final String workDir) {
        // Deletes everything inside workDir while keeping workDir itself.
        File rootDir = new File(workDir);

        // A path that does not exist is a no-op.
        if (!rootDir.exists()) {
            return;
        }

        File[] fileList = null;
        try {
            // For a path that is a file, listFiles returns null; the resulting exception is
            // absorbed by the catch and nothing is deleted.
            fileList = rootDir.listFiles();

            // Any exception stops the loop and is swallowed, so items after the failing one stay
            // in place and no error reaches the caller.
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    deleteDirectoryRecursively(fileList[i]);
                } else {
                    fileList[i].delete();
                }
            }
        } catch (Exception e) {

        }

        return;
    }

    /**
     * ディレクトリを再帰的に削除する.
     * 
     * @param dir
     *            対象のディレクトリ
     */
    private static void deleteDirectoryRecursively(final File dir) {
        // A null argument or a plain file is ignored; only directories are processed.
        if (dir == null || dir.isFile()) {
            return;
        }
        File[] fileList = null;

        try {
            // Contents are removed depth first so the directory is empty before its own delete.
            fileList = dir.listFiles();

            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    deleteDirectoryRecursively(fileList[i]);
                } else {
                    fileList[i].delete();
                }
            }

            // Unlike cleanupWorkDirectory, this removes the directory itself as well.
            dir.delete();
        } catch (Exception e) {

        }

        return;
    }

    /**
     * Element要素に対して未存在を示す値のproperty要素が存在したらそのproperty要素を削除する.<br>
     * 
     * <br>
     * @param nodes
     *            要素
     */
    public static void filterNotExistedProperty(Element nodes) {
        // Null input is a no-op, so the Document overload can pass a missing root safely.
        if (null == nodes) {
            return;
        }
        Element[] children = KDomUtil.getChildElements(nodes);
        for (int i = 0; i < children.length; i++) {
            // Property elements are examined but never descended into; every other element is
            // searched recursively.
            if ("property".equals(children[i].getName())) {
                Element[] value = KDomUtil.getChildElements(children[i],
                        "value");

                // Only a property with exactly one value child can be dropped; zero or several
                // values keep it.
                if (value.length == 1) {
                    String text = KDomUtil.getText(value[0]);
                    // The text must match the literal "&#x1;" exactly; any other text keeps the
                    // property.
                    if (null != text && "&#x1;".equals(text)) {
                        removeProperty(children[i]);
                    }
                }

            } else {
                // The recursion reaches property elements at any depth below non-property parents.
                filterNotExistedProperty(children[i]);
            }
        }
        return;
    }

    /**
     * document全体をチエックし、未存在を示す値のproperty要素を削除する.<br>
     * 
     * @param xmlInfo
     *            ドキュメント
     */
    public static void filterNotExistedProperty(Document xmlInfo) {
        // A null document or one with no children is skipped before asking for the root element.
        if (null == xmlInfo || xmlInfo.getChildCount() == 0) {
            return;
        }
        Element root = xmlInfo.getRootElement();
        if (null != root) {
            filterNotExistedProperty(root);
        }
        return;
    }

    /**
     * 親要素から、名前とAttributeのid値が同じ要素を削除する.<br>
     * 
     * <br>
     * @param propertyNode
     *            要素
     */
    public static void removeProperty(Element propertyNode) {
        // The node must have an Element parent, otherwise the cast or the loop fails.
        Element root = (Element) propertyNode.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            Object child = root.getChild(i);
            if (child instanceof Element) {
                Element element = (Element) child;
                // Siblings are matched on both element name and id attribute, not on object
                // identity.
                if (element.getName().equals(propertyNode.getName())) {
                    String id1 = KDomUtil.getAttrValue(propertyNode,
                            "id");
                    String id2 = KDomUtil.getAttrValue(element,
                            "id");
                    // Only the first match is removed, which is this node or an earlier sibling
                    // carrying the same name and id.
                    if (id1.equals(id2)) {
                        root.removeChild(i);
                        break;
                    }
                }
            }
        }

    }

    /**
     * プロファイルをロードする.
     * 
     * @param profileId
     *            プロファイルID
     * @param screenName
     *            画面タイプ
     * @throws SSAException
     *             非復旧エラー
     * @return プロファイルファイルとそのスクリプトファイルを格納したフォルダ名称
     */
    public static String loadProfile(String profileId, String screenName)
        throws SSAException
    {
        // 作業用フォルダをクリーンナップ
        cleanupWorkDirectory(XgSDiPApplication.getAppInforMgr().
                getWorkDirectory());

        // プロファイルロード
        String profilePath = SsaAdapter.getInstance().loadProfile(
                profileId, screenName);

        // The work directory was emptied before this load, so files left from an earlier profile
        // are gone when the returned folder name is used.
        return profilePath;
    }

    /**
     * 現在選択されたプロジェクトのflow.xmlファイルを取得する.
     * 
     * @param workDir 作業ディレクトリ
     * @return flow.xmlファイルのフルパス
     */
    public static String getFlowXml4CurrentPrj(String workDir) {

        // プロジェクトIDを取得
        String projectId = (String) ViewState.getInstance().getCurrentProjInfos().get(
                "ProjectId");
        // Without a ProjectId entry in the current project info, nothing is created or fetched.
        if (projectId == null) {
            // プロジェクトIDが取得できない場合はnullを返す
            return null;
        }

        // flow.xmlファイルが存在の場合、まずローカルを利用するようにし、存在しない場合のみSFM-Sから取得する
        if (workDir.endsWith("\\") || workDir.endsWith("/")) {
            // Drops one trailing separator so the joined path never has a doubled slash, e.g.
            // "/work/" with project "P1" gives "/work/P1/" followed by the flow setting file id
            // and ".xml".
            workDir = workDir.substring(0, workDir.length() - 1);
        }
        String flowFilePath = workDir + "/" + projectId;
        flowFilePath += "/" + SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING + ".xml";
        File flowFile = new File(flowFilePath);
        if (flowFile.exists()) {
            return flowFilePath;
        }

        // 作業用フォルダ作成
        File prjWorkDir = new File(workDir + "/" + projectId);
        // The project folder is created before the fetch so SsaAdapter can write the file at
        // flowFilePath.
        prjWorkDir.mkdirs();

        try {
            // Returns whatever path SsaAdapter reports; an SSAException makes the method fall
            // through and return null.
            String path = SsaAdapter.getInstance().loadFlowXml4Project(projectId, flowFilePath);
            return path;
        } catch (SSAException e) {
        }

        return null;
    }

    /**
     * 使用するサブフォルダ作成.<br>
     * contextPathの配下で一意なサブフォルダを１つ作成して、そのフルパスを返す.
     * 
     * <br>
     * @param contextPath
     *            サブフォルダを作成する対象フォルダ
     * @return 作成されたフォルダのフルパス
     */
    public static String generateSingleSubfolder(String contextPath) {
        String folderPath = null;

        // The folder name is the current time in milliseconds, e.g. "/tmp" at 1700000000000 gives
        // "/tmp/1700000000000"; two calls in the same millisecond return the same path.
        String dateStr = String.valueOf(System.currentTimeMillis());

        if (contextPath == null) {
            folderPath = dateStr;
        } else {
            // A trailing slash or backslash is reused, otherwise "/" is inserted; a null
            // contextPath yields a path relative to the working directory.
            if (contextPath.endsWith("/") || contextPath.endsWith("\\")) {
                folderPath = contextPath + dateStr;
            } else {
                folderPath = contextPath + "/" + dateStr;
            }
        }

        File folder = new File(folderPath);
        // An existing folder is reused, and the result of mkdirs is not checked, so the returned
        // path may not exist.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return folderPath;
    }

    /**
     * スタンド専用機用ファイル名称取得.<br>
     * 
     * <br>
     * @param org
     *            元のファイル名
     * @return 拡張子tiff/jpegをtif/jpgに置き換えたファイル名。拡張子がない場合はnull
     */
    public static String getStandImageFileName(String org) {
        String fileName = null;

        if (StringUtils.isBlank(org)) {
            return null;
        }

        int beginIndex = 0;
        int endIndex = 0;

        // Uses the last dot, so "a.b.tiff" keeps "a.b." and only the final extension is changed.
        beginIndex = org.lastIndexOf(".");
        endIndex = org.length();
        // A leading dot (".tiff"), a trailing dot ("scan.") or no dot at all ("scan") returns
        // null.
        if (0 < beginIndex && beginIndex < endIndex - 1) {
            fileName = org.substring(0, beginIndex + 1);

            String extent = org.substring(beginIndex + 1);
            // Comparison ignores case and the result is lower case, e.g. "scan.TIFF" becomes
            // "scan.tif"; other extensions such as "a.PNG" are kept as they are.
            if ("tiff".compareToIgnoreCase(extent) == 0) {
                extent = "tif";
            } else if ("jpeg".compareToIgnoreCase(extent) == 0) {
                extent = "jpg";
            }

            StringBuffer fileNameBuf = new StringBuffer(fileName);
            fileNameBuf.append(extent);

            fileName = fileNameBuf.toString();
        }

        return fileName;
    }

    /**
     * プロファイルのパスを取得.<br>
     * 
     * <br>
     * @param type 画面タイプ
     * @exception UIActionException UIActionException
     *                後続処理に中断する例外
     * @return 取得したプロファイルパス
     */
    public static String getProfileScreenPath(String type) throws UIActionException {
        // The profile ID comes from the profile properties held by the application information
        // manager.
        String profileId = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();
        //プロファイルのIDがない場合、エラーとして出力
        if (StringUtils.isBlank(profileId)) {
            // A blank ID fails before any directory cleanup or profile load happens.
            throw new UIActionException(ExceptionType.LOAD_PROFILE_FAIL, "ProfileId is null");
        }

        String path = null;
        try {
            // loadProfile empties the work directory first, so this call discards its earlier
            // contents.
            path = loadProfile(profileId, type);
        } catch (SSAException e) {
            throw new UIActionException(ExceptionType.SSA_EXCEPTION,
                    e.getMessage(), e,
                    "ProfileScreen");
        }
        // A null path from loadProfile is also reported as LOAD_PROFILE_FAIL, though with a
        // different message than a blank ID.
        if (null == path) {
            throw new UIActionException(ExceptionType.LOAD_PROFILE_FAIL, "Profile file is not exist");
        }

        return path;
    }

    /**
     * プロファイル画面へ遷移.<br>
     * <br>
     * 
     * @param type 取得されるプロファイルの画面タイプ
     * @throws UIActionException UIActionException
     */
    public static void changeToProfileScreen(String type) throws UIActionException {
        //プロファイルのパスを取得
        String path = getProfileScreenPath(type);

        try {
            // The job log is cleared only after changeScreen returns; if the change throws, the
            // job log information is kept.
            UIFrameworkAdapter.changeScreen(path,
                    "ProjectSelector");
            // ジョブログ情報破棄
            ViewState.getInstance().clearJobLogInfo();
        } catch (Exception e) {
            // Any failure, from the screen change or from clearing the job log, is rethrown as
            // SWITCH_SCREEN_FAIL with the original message.
            e.printStackTrace();
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage());
        }
    }

    /**
     * ログアウト処理を行う.
     * 
     */
    public static void doLogoutAction() {
        // ログアウト
        LoginManager.getInstance().logout();
        // The screen state file is cleared right after logout, before the session data is
        // discarded.
        ScreenUtils.clearnScreenStateDataFile();
        // Only on the RIS edition is the screen cache directory emptied as well.
        if (isRIS()) {
            cleanupWorkDirectory(XgSDiPApplication.getAppInforMgr().getScreenCacheDirectory());
        }

        // セッション情報破棄
        ViewState.getInstance().logout();

        //ワークディレクトリの削除
        ScreenManager.getUIFramework().deleteWorkDirectory();

        // Clears custom authentication state so the next user's plugins are checked again by
        // isPluginReadyForFlow.
        CustomAuthenticationChecker.getInstance().clear();
        //サーバ参照可否状態の再チェック
        if (!ServerReferenceState.getEnabledReferServer()) {
            // The server reference check runs only when referring to the server is currently
            // disabled.
            ServerReferenceState.checkReferServer();
        }
    }

    /**
     * ChangeScreen関連処理中かどうかのカウンタを取得してくる。<br>
     * 
     * <br>
     * @return カウンタ値
     */
    public static int getChangeScreenCounter() {
        // Values above zero mean one or more screen changes are under way.
        return changeScreenCounter;
    }

    /**
     * 画面遷移中を表すカウンタをプラス1する<br>.
     * 
     * 
     */
    public static void addChangeScreenCounter() {
        // Each increment needs a matching removeChangeScreenCounter, or isChangeScreenProcess
        // keeps reporting a change in progress and the start key stays off.
        changeScreenCounter++;
    }

    /**
     * 画面遷移中を表すカウンタをマイナス1する<br>.
     * 
     * 
     */
    public static void removeChangeScreenCounter() {
        changeScreenCounter--;
    }

    /**
     * 現在、画面遷移呼び出し中であるか否かを判断する<br>
     * 
     * <br>
     * @return ture：画面遷移呼び出し中である false：画面遷移呼び出し中ではない。
     */
    public static boolean isChangeScreenProcess() {
        // A count of zero or below counts as idle, so an extra decrement is not reported as a
        // change in progress.
        if (changeScreenCounter >= 1) {
            return true;
        }
        return false;
    }

    /**
     * プロジェクトキャッシュ上限数を取得する
     * 
     * @return プロジェクトキャッシュ数
     */
    public static long getProjectCacheCount() {

        // The mode decides which configured cache size applies; profile sync takes precedence over
        // it.
        String mode = ApplicationProperty
                .getPropertyValue(Property.MODE.getKeyName());

        long projectCount = 0;
        // プロファイル同期が有効、もしくは組み込みモードの場合
        if (isProfileSync() || XgSdipAppConsts.PropertyValue.MODE_EMBEDDED.equals(mode)) {
            // Profile sync uses the embedded size even when the mode is server.
            String propertyId = "XG-SDiP_Application.ProjectCacheSizeForEmbedded";
            projectCount = GCAdapter.getLongWithFullId(propertyId, 11L);
        } else if (XgSdipAppConsts.PropertyValue.MODE_SERVER.equals(mode)) {
            // Server mode defaults to 101 when the key is not configured.
            String propertyId = "XG-SDiP_Application.ProjectCacheSizeForServer";
            projectCount = GCAdapter.getLongWithFullId(propertyId, 101L);
        } else {
            // Unknown or missing modes use 11 without reading configuration.
            projectCount = 11L;
            System.out.println("The mode is uncertain. The project cache size was adjusted to "
                    + projectCount + ".");
        }

        // Every branch is floored at 11, e.g. a configured 5 becomes 11 while 50 stays 50.
        if (projectCount < 11L) {
            projectCount = 11L;
        }
        return projectCount;
    }

    /**
     * パフォーマンスログの出力する、いないのフラグ
     * 
     * @return true 出力する  /  false 出力しない
     */
    public static boolean isPerformanceLogMode() {
        // Uses the single-argument getter, so the value when the key is absent is whatever
        // GCAdapter decides.
        return GCAdapter.getBooleanWithFullId("XG-SDiP_Application.PerformanceLog");
    }

    /**
     * スキャン完了ダイアログをスキャン後に表示するか
     * @return true 表示する / false 表示しない
     */
    public static boolean isShowScanCompleteDialog() {
        String key = "XG-SDiP_Application.ShowScanCompleteDialog";
        boolean result = true;

        // Only the default differs by edition: false on RIS, true otherwise; an explicit setting
        // wins on both.
        if (isRIS()) {
            result = GCAdapter.getBooleanWithFullId(key, false);
        } else {
            result = GCAdapter.getBooleanWithFullId(key, true);
        }

        return result;
    }

    /**
     * ProcessingDialogが自動消去されるまでの待機時間取得
     * 
     * @return 待機時間
     */
    public static long getProcessingDialogWaitTime() {
        String propertyId = "XG-SDiP_Application.ProcessingDialogWaitTime";

        // Defaults to 3000 and is clamped to 1500 to 15000, e.g. 20000 becomes 15000 and 1000
        // becomes 1500.
        long time = GCAdapter.getLongWithFullId(propertyId, 3000);
        if (time < 1500) {
            time = 1500;
        }

        if (time > 15000) {
            time = 15000;
        }

        return time;
    }

    /**
     * グローバルパラメータを取得する
     * @return グローバルパラメータ
     */
    public static Map getGlobalParameter() {
        Map result = null;
        Map scanLightSetting;
        Map pluginInfoMap;

        // The scan setting plugin is located through the same id, index and type map that
        // getScanSettingPluginInfo builds.
        pluginInfoMap = getScanSettingPluginInfo();
        ProjectSetting projectSetting = ViewState.getInstance().getProjectSetting();
        PluginData scanSettingData = projectSetting.getPluginSetting(PluginData
                .getUniqueIdentifier(pluginInfoMap));

        // Returns null when the project has no scan setting plugin entry.
        if (scanSettingData != null) {
            // Scan Setting Pluginのパラメータ値取得
            scanLightSetting = scanSettingData.getParameterData().getProperties();
            // Global Parameter Keyの値をScan Setting Map内から取得する
            int length = XgAppUtil.globalParameterKeys.length;
            // An empty key list also returns null instead of an empty map.
            if (0 < length) {
                result = new HashMap();
                for (int i = 0; i < length; i++) {
                    // Keys missing from the scan settings are left out rather than mapped to null,
                    // so the result may be an empty map.
                    if (scanLightSetting.containsKey(XgAppUtil.globalParameterKeys[i])) {
                        result.put(XgAppUtil.globalParameterKeys[i],
                                scanLightSetting.get(XgAppUtil.globalParameterKeys[i]));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 端末のデフォルト言語を取得
     * 
     * @return default language
     */
    public static Language getSystemDefaultLanguage() {
        String language = "";
        try {
            // An SSAException is printed and then handled the same way as a blank value.
            language = SsaAdapter.getInstance().getSystemDefLang();
        } catch (SSAException ex1) {
            ex1.printStackTrace();
        }
        // Falls back to the JVM default locale written as language_country, e.g. Japanese in Japan
        // gives "ja_JP".
        if (StringUtils.isBlank(language)) {
            Locale locale = Locale.getDefault();
            language = new StringBuffer().append(locale.getLanguage()).append("_").append(
                    locale.getCountry())
                    .toString();
        }

        // The match is exact and case sensitive against the configured internal values.
        Language l = getSupportedLanguage(language);
        if (l == null) {
            // An unsupported or unmatched locale yields English with locale en_US and no multibyte
            // flag.
            l = new Language("en_US", "English", false);
        }
        return l;
    }

    /**
     * ロケールから対応言語を取得
     *
     * @param lang ロケール情報
     *
     * @return ロケールが一致する対応言語のLanguageクラスインスタンス。ロケールが一致するクラスが見つからなかった場合はnullを返す。
     */
    public static Language getSupportedLanguage(String lang) {
        // Returns the first exact match or null; a null lang throws when the list is not empty.
        Language l = null;
        List langList = getSupportedLanguage();
        for (int i = 0; i < langList.size(); i++) {
            Language current = (Language) langList.get(i);
            // The list is rebuilt from configuration on each call, so configuration changes are
            // picked up.
            if (lang.equals(current.getLocale())) {
                l = current;
                break;
            }
        }
        return l;
    }

    /**
     * 対応言語をLanguageクラスインスタンスのリストとして取得する。
     *
     * @return 対応言語リスト
     */
    public static List getSupportedLanguage() {
        List langList = new ArrayList();

        // A missing key yields an empty array, and then an empty language list.
        String[] internalValueArray = globalConfiguration.getStringArray(
                "common.supportedLanguage.internalValue", new String[0]);

        String[] multibyteLanguageArray = globalConfiguration.getStringArray(
                "common.supportedLanguage.multibyteLanguage", new String[0]);
        List multibyteLanguageList = Arrays.asList(multibyteLanguageArray);

        for (int i = 0; i < internalValueArray.length; i++) {
            String internalValue = internalValueArray[i];
            // The display name key is built from the internal value; a missing key gives an empty
            // name.
            String displayName = globalConfiguration.getString(
                    "common.supportedLanguage.mixedDisplayName." + internalValue,
                    "");
            boolean isMultibyte = false;
            // A language is multibyte only when its internal value is listed exactly in the
            // multibyte array.
            if (multibyteLanguageList.contains(internalValue)) {
                isMultibyte = true;
            }
            langList.add(new Language(internalValue, displayName, isMultibyte));
        }
        return langList;
    }

    /**
     * ロケールに一致する対応言語の表示名を取得する。
     *
     * @param inputLanguage ロケール情報
     * @return 表示名。見つからなかった場合は空文字
     */
    public static String getDisplayLanguageName(String inputLanguage) {
        // Returns the empty string when no supported language matches, never null.
        String displayName = "";
        List langList = getSupportedLanguage();
        for (int i = 0; i < langList.size(); i++) {
            Language current = (Language) langList.get(i);
            // Same exact, case-sensitive matching as getSupportedLanguage(String).
            if (inputLanguage.equals(current.getLocale())) {
                displayName = current.getDisplayName();
                break;
            }
        }
        return displayName;
    }

    /**
     * UIPartsSystemAttribute設定
     */
    public static void setUIPartsSystemInfo() {
        // Collects hardware and software keyboard attributes, then passes the whole map to
        // ScreenManager in one call.
        Map attrs = new HashMap();

        //hard keyboard情報設定
        try {
            // Keyboard type defaults to 1 when not configured.
            long keyboardType = GCAdapter.getLongWithFullId("mfp.keyboard.type",
                    1L);
            attrs.put(UIPartsSystem.ATTR_KEYBOARD_TYPE, new Long(keyboardType));
            // Product and vendor IDs are read as hex by prefixing "0x", e.g. "04ab" gives 1195;
            // shortValue keeps the low 16 bits, so "ffff" becomes -1.
            String productId = GCAdapter
                    .getStringWithFullId("mfp.keyboard.productId");
            // 16進数として解析
            short usbkeyProductId = Integer.decode(new StringBuffer().append("0x").append(productId
                    ).toString()).shortValue();
            attrs.put(UIPartsSystem.ATTR_USBKEY_PRODUCT_ID, new Short(usbkeyProductId));

            String vendorId = GCAdapter
                    .getStringWithFullId("mfp.keyboard.vendorId");
            // 16進数として解析
            short usbkeyVendorId = Integer.decode(new StringBuffer().append("0x").append(vendorId
                    ).toString()).shortValue();
            attrs.put(UIPartsSystem.ATTR_USBKEY_VENDOR_ID, new Short(usbkeyVendorId));

            String[] key = GCAdapter
                    .getStringArrayWithFullId("mfp.keyboard.layout");

            Map layoutMap = new HashMap();
            // Each layout entry is split at its first "=", e.g. "a=b=c" gives key "a" and value
            // "b=c"; an entry without "=" throws and lands in the catch.
            for (int i = 0; i < key.length; i++) {
                // 区切り文字「=」のIndexを取得する
                int delimiterIndex = key[i].indexOf("=");
                // Key
                String key1 = key[i].substring(0, delimiterIndex);
                // Value
                String value = key[i].substring(delimiterIndex + 1);
                // A repeated key keeps the value of its last entry.
                layoutMap.put(key1, value);
            }
            attrs.put(UIPartsSystem.ATTR_USBKEY_LAYOUT_MAP, layoutMap);

        } catch (Exception e) {
            // The layout map is put last, so after any failure the hard keyboard block adds
            // nothing to attrs.
            attrs.remove(UIPartsSystem.ATTR_KEYBOARD_TYPE);
            attrs.remove(UIPartsSystem.ATTR_USBKEY_PRODUCT_ID);
            attrs.remove(UIPartsSystem.ATTR_USBKEY_VENDOR_ID);
        }

        //Soft keyboard情報設定
        try {
            // The soft keyboard list is parsed the same way as the hardware layout list above.
            String[] layout = GCAdapter
                    .getStringArrayWithFullId("mfp.softkeyboard.kind");
            Map layoutMap = new HashMap();
            for (int i = 0; i < layout.length; i++) {
                // 区切り文字「=」のIndexを取得する
                int delimiterIndex = layout[i].indexOf("=");
                // Key
                String key = layout[i].substring(0, delimiterIndex);
                // Value
                String value = layout[i].substring(delimiterIndex + 1);
                layoutMap.put(key, value);
            }
            attrs.put(UIPartsSystem.ATTR_SOFTKEY_KIND_MAP, layoutMap);
        } catch (Exception e) {
            // A failed parse leaves the soft keyboard entry out but does not stop the system
            // attributes from being set.
            attrs.remove(UIPartsSystem.ATTR_SOFTKEY_KIND_MAP);
            System.out.println("fail to Soft keyboard setting.");
        }

        //UIFrameworkに情報を設定
        try {
            // An error here is printed and not rethrown, so callers cannot tell whether the
            // attributes were applied.
            ScreenManager screenManager = ScreenManager.getInstance();
            screenManager.setSystemAttributes(attrs);
        } catch (UIFrameworkException e) {
            System.out.println("fail to setSystemAttributes().");
            e.printStackTrace();
        }
    }

    /**
     * プロファイルが更新されているかをチェックする。<br>
     *
     * @return プロファイルが更新された場合はtrueを、されていない場合はfalseを
     */
    public static boolean isProfileUpdated() {
        boolean result = false;

        // チェックを行うコンテキストが揃っていなければチェックを行わない。
        if (!checkEnvironment()) {
            // When the environment is not ready the profile is not reloaded and false is returned.
            return result;
        }

        // チェック実行
        try {
            // An SSAException is logged as a connection failure and the result stays false.
            result = isProfileUpdatedThrows();
        } catch (SSAException e) {
            // エラーの場合、チェック失敗として、デフォルト(false)を返す。
            StateLogUtil.getInstance().writeLog("XG-SD",
                    "It was not able to connect with the SFM-S. " + e.getErrorMessage(),
                    "XgAppUtil", "isProfileUpdated");
        }

        return result;
    }

    /**
     * チェックを行うコンテキストが整うかをチェックする。<br>
     * 
     * @return 整う場合はtrue、そうでない場合はfalse。
     */
    public static boolean checkEnvironment() {
        boolean result = true;

        // Only the RIS edition needs a registered server; other editions always pass.
        if (isRIS()) {
            if (!XGPSystem.isRegisteredServer()) {
                result = false;
            }
        }

        return result;
    }

    /**
     * プロファイルが更新されているかをチェックする。<br>
     * プロファイル情報を再読み込みし、システムバージョンとプロファイルバージョンが<br>
     * 変化しているかをチェックする。<br>
     * 例外は投げっぱなし。<br>
     *
     * @return プロファイルが更新されている場合はtrueを、されていない場合はfalseを
     * @exception SSAException 非復旧エラー
     */
    public static boolean isProfileUpdatedThrows() throws SSAException {
        boolean result = false;
        
        // Versions are captured before the reload because the reload replaces the values held in
        // the profile properties.
        String systemVersion = XgSDiPApplication.getAppInforMgr()
                .getProfileProps().getSystemVersion();
        String versionBefore = XgSDiPApplication.getAppInforMgr()
                .getProfileProps().getProfileVersion();
        
        // Reloads the profile properties for the current profile ID, so the getters below return
        // the new values.
        SsaAdapter.getInstance().reloadProfileProperty(
                XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId());
        // A change in either the profile version or the system version counts as updated.
        String systemVersionAfter = XgSDiPApplication.getAppInforMgr()
                .getProfileProps().getSystemVersion();
        // プロファイルバージョンとシステムバージョンにて判断。
        if (!versionBefore.equals(XgSDiPApplication.getAppInforMgr()
                .getProfileProps().getProfileVersion()) ||
                !systemVersion.equals(systemVersionAfter)) {
            result = true;
        }
        return result;
    }

    /**
     *  LCDの縮小処理・ストレッチ処理を行うかどうかの判定を行います。<br>
     * <br>
     * 判定はDeviceInfoが保持するスクリーンサイズ情報の種類と、<br>
     * global.xmlの設定値にもとづいて行います。<br> 
     * 
     * 
     * @return true: ストレッチする false: ストレッチなし
     */
    public static boolean isStretchOn() {
        boolean result = false;
        // The display size matches when any configured entry equals it, ignoring case, e.g. "wvga"
        // matches "WVGA".
        String[] displaySizes = GCAdapter.getStringArrayWithFullId("XG-SDiP_Application.screen.stretch.displaySizes");
        String deviceDisplaySize = DeviceInfo.getInstance().getDisplaySize();
        for (int i = 0; i < displaySizes.length; i++) {
            if (displaySizes[i].equalsIgnoreCase(deviceDisplaySize)) {
                // ストレッチ対象の画面サイズが見つかった場合はON
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     *  RISとの判定を行います。<br>
     * <br>
     * 判定はsystem.propertyのgsnx.editionの値を取得し<br>
     * もし、gsnx.editionが"ris"の場合RISです。<br>
     * risの以外の場合、RISではありません
     * 
     * <br>
     * @return true RISです  false RISではありません
     */
    public static boolean isRIS() {
        // When the property is absent, edition stays null and the property is read again on the
        // next call.
        if (edition == null) {
            edition = System.getProperty("gsnx.edition");
        }
        // Only the exact lower-case value "ris" counts as RIS.
        if ("ris".equals(edition)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 現在選択中のプロジェクトの配布方法を取得する.<br>
     * <br>
     * 
     * @return 選択中のプロジェクトの配布方法
     */
    public static String getProjectDistMode() {
        // Returns null when the current project info has no ProjectDistMode entry.
        return (String) ViewState.getInstance().getCurrentProjInfos().get(
                "ProjectDistMode");
    }

    /**
     * プロファイル同期有効か.
     * 
     * @return true = プロファイル同期有効, false = 無効 (又は未定義)
     */
    public static boolean isProfileSync() {
        boolean result = false;
        try {
            // Only the text "true", in any case, enables sync; missing or other values, or an
            // IllegalArgumentException from the lookup, give false.
            result = Boolean.valueOf(ApplicationProperty.getPropertyValue(Property.IS_PROFILE_SYNC
                    .getKeyName()));
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    /**
     * FAX専用機での配布方法を取得.<br>
     * 
     * @return 配布方法。取得できない場合はnull
     */
    public static String getFaxProjectDistMode() {
        String result = null;
        try {
            // An IllegalArgumentException from the lookup is turned into a null result.
            result = ApplicationProperty.getPropertyValue(Property.FAX_PROJECT_DIST_MODE
                    .getKeyName());
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    /**
     * アプリケーションの言語を変更する.<br>
     * 
     * 
     * @param inputLanguage
     *            言語設定値(ja_jp等)
     */
    public static void changeAppLanguage(String inputLanguage) {
        // An unsupported value changes nothing: no application, UI or device language is set and
        // nothing is logged.
        Language lang = getSupportedLanguage(inputLanguage);
        if (lang != null) {
            // The application setting is updated before the UI framework, so both hold the same
            // language afterwards.
            XgSDiPApplication.getAppInforMgr().setAppLanguage(lang);

            // The UI framework receives the locale string and the multibyte flag taken from the
            // matched Language.
            ScreenManager.getUIFramework().setLanguage(lang.getLocale(), lang.isMultibyte());

            SystemLogUtils.writeSystemLog("debug",
                    XgAppUtil.class.getSimpleName(),
                    "changeAppLanguage(String inputLanguage)", "Change SFM-E language : "
                            + lang.getLocale(), 0, 0, "sdipesac");

            // The device language changes only when its own configuration flag and system property
            // allow it.
            changeDeviceLanguage(lang);

            // The Iceland authentication locale is updated only on the RIS edition.
            if (isRIS()) {
                IcelandAutheUtil.changeLocale(lang);
            }
        }
    }

    /**
     * DSDKが持つロケール情報を変更する.<br>
     * 
     * @param language 言語情報
     */
    public static void changeDeviceLanguage(Language language) {

        // Both the configuration flag, default false, and the dsdk.system.LocaleServiceSupport
        // system property must be true.
        if (GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Function.ChangeDeviceLanguage",
                false) && enabledLocaleServiceSupport()) {

            // A null list from the locale service is logged and the method returns without
            // changing anything.
            Locale[] supportedLocales = LocaleService.getAvailableLocales();

            if (supportedLocales == null) {
                SystemLogUtils.writeSystemLog("error",
                        XgAppUtil.class.getName(), "changeDeviceLanguage",
                        "Falied to get device supporting locale", 0, 0, "sdipesac");
                return;
            }

            for (int i = 0; i < supportedLocales.length; i++) {
                Locale locale = supportedLocales[i];

                // Matches on Locale.toString, e.g. a Japan Japanese locale gives "ja_JP", compared
                // exactly with the Language locale.
                if (locale.toString().equals(language.getLocale())) {
                    try {
                        // Returns right after the first successful setDefault, so the unsupported
                        // message below is skipped.
                        LocaleService.setDefault(locale);
                        return;
                    } catch (RuntimeException e) {
                        // Runtime exceptions propagate unchanged to the caller.
                        throw e;
                    } catch (Exception e) {
                        // A checked exception is logged and the loop continues, so it ends with
                        // the unsupported language message too.
                        String errStr = "Exception has occurred : " + e.getClass().getName()
                                + "[message] " + e.getMessage()
                                + "input device's locale : " + locale;
                        e.printStackTrace();

                        SystemLogUtils.writeSystemLog("error",
                                XgAppUtil.class.getName(), "changeDeviceLanguage", errStr, 0, 0,
                                "sdipesac");
                    }
                }
            }

            // Reached when no available locale matched or setting a matching one failed.
            SystemLogUtils.writeSystemLog("error",
                    XgAppUtil.class.getName(), "changeDeviceLanguage",
                    "Unsupported language in DSDK : " + language.getLocale(), 0, 0, "sdipesac");
        }

    }

    /**
     * DSDKの言語サポートが有効かどうかを取得する
     * @return 可否
     */
    public static boolean enabledLocaleServiceSupport() {
        // Only the text "true", in any case, enables support; a missing property gives false.
        return Boolean.valueOf(System.getProperty("dsdk.system.LocaleServiceSupport"));
    }

    /**
     * 画像回転補正実施可否情報を取得する
     * 
     * @return true:実施可能
     */
    public static boolean enabledRotationCorrect() {
        boolean suppotedRotation = true;

        // The answer depends on both major and minor DSDK version numbers.
        int majorVersion = XGPSystem.getDsdkMajorVer();
        int minorVersion = XGPSystem.getDsdkMinorVer();

        // Any major version above 12 supports rotation correction without looking at the minor
        // version.
        if (majorVersion > 12) {
            suppotedRotation = true;
        } else {
            // Minimum minor version per major: 10 needs 20, 11 needs 26, 12 needs 9; e.g. 11.25
            // gives false and 11.26 gives true.
            switch (majorVersion) {
            case 10:
                if (minorVersion < 20) {
                    suppotedRotation = false;
                }
                break;
            case 11:
                if (minorVersion < 26) {
                    suppotedRotation = false;
                }
                break;
            case 12:
                if (minorVersion < 9) {
                    suppotedRotation = false;
                }
                break;
            // Major versions below 10 never support it.
            default:
                // 10より前のバージョンは非対応
                suppotedRotation = false;
                break;
            }
        }
        return suppotedRotation;
    }
}
