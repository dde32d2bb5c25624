/*
 * Loads and holds one project's screen configuration. initialize reads the project properties from
 * the screen provider and downloads any of three setting files that are missing from the project's
 * temporary directory. It then parses the plugin pre-setting file into plugin data, metadata,
 * confirmation parameters and general settings, builds flow data from the flow setting file, and
 * caches the screen index in the view state. The preset header is read first, so the version it
 * sets decides how confirmation parameters are built. The getters return these results, which stay
 * null until initialize has filled them; destroy and cleanOldCache prune the temporary
 * directories.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.sdip.accessor.KPullParserWrapper;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PresetXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlGetter;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.uiaction.PluginEventHandler;
import jp.co.velralio.xgp.sdip.apl.util.DeviceHostInfo;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectSetting {
    private String projectId;
    private String shortId;
    private boolean requiredPassword = false;
    private String projectType;
    private Map pluginSettings;
    private Metadata metadata;
    private Map pluginsConfirmationParam;
    private Map generalSettings;
    private FlowData flowData;
    /**
     * Presets default to version 1.0 when the header has no version attribute or the value cannot
     * be parsed.
     */
    private int presetMajorVersion = 1;
    private int presetMinorVersion = 0;
    private String screenPath;
    /**
     * Built once when the class loads, by plain concatenation, so the data path property must end
     * with a separator. If the property is unset, the path begins with "null".
     */
    private static final String baseTmpPath =System.getProperty("xgp.dataPath") + "tmp/xg-apl/screen/";
    private static final String pluginPreSettingFileId = SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING;
    private static final String flowSettingFileId = SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING;
    private static final String screenIndexFileId = SDiPConsts.DistSetting.FILE_ID_SCREEN_INDEX;

    private static final String VERSION_ATTR = "version";
    private static final String NEED_PASSWORD_ATTR = "needPassword";

    /**
     * コンストラクタ
     * @param projectId
     */
    public ProjectSetting(String projectId) {
        this.projectId = projectId;
        // The trailing slash lets file ids be appended directly to form each setting file's path.
        this.screenPath = baseTmpPath + this.projectId + "/";
    }

    /**
     * Plug-In Pre Setting/Flow Settingなどのprojectに関する情報を読み込む
     *
     * @throws UIActionException
     */
    public void initialize() throws UIActionException {
        try {
            // SSAからProjectのプロパティを取得し読み込む
            @SuppressWarnings("rawtypes")
            Map result = SsaAdapter.getInstance().getScreenProvider().getDistSettingItemProp(projectId, SSAConstants.DIST_ITEM_TYPE_PROJECT, false,XgAppUtil.getProjectDistMode());
            // projectType later decides whether dynamic-UI plugins fetch initial parameters.
            // shortId is read only on RIS and otherwise stays null.
            projectType = (String) result.get(SSAConstants.DIST_PROJECT_PROP_ID_PROJECT_TYPE);
            if (XgAppUtil.isRIS()) {
                shortId = (String) result.get(SSAConstants.DIST_ITEM_SHORT_ID);
            }

            // Project固有のファイル情報を取得
            String pluginPreSettingPath = screenPath + pluginPreSettingFileId;
            // Each setting file lives at screenPath plus its file id, and the same id is the key
            // in the download map.
            String flowSettingPath = screenPath + flowSettingFileId;
            String screenIndexPath = screenPath + screenIndexFileId;

            // Project固有のディレクトリが存在しない場合作成
            File screenDir = new File(screenPath);
            if (!screenDir.exists()) {
                screenDir.mkdirs();
            }

            // 以下、Pre-Plugin Setting/Flow Settingをダウンロードする。
            // ただし既にファイルが配置されている場合はそれを使用する。

            // Pre-Plugin SettingとFlow Settingそれぞれのファイルの存在を確認
            Map<String, String> dlFileList = new HashMap();
            // plugSetting
            boolean isExistPlugSetting = checkAndCreateDir(pluginPreSettingPath);
            // checkAndCreateDir returns true only when the file is already there, so an existing
            // file is reused and not refreshed. Otherwise it makes sure the parent directory
            // exists for the download to write into.
            if (!isExistPlugSetting) {
                dlFileList.put(pluginPreSettingFileId, pluginPreSettingPath);
            }
            // flowSetting
            boolean isExistFlowSetting = checkAndCreateDir(flowSettingPath);
            if (!isExistFlowSetting) {
                dlFileList.put(flowSettingFileId, flowSettingPath);
            }
            // screenIndex
            boolean isExistScreenIndex = checkAndCreateDir(screenIndexPath);
            if (!isExistScreenIndex) {
                dlFileList.put(screenIndexFileId, screenIndexPath);
            }

            // ファイルが存在しなければSSAよりPre-Plugin Setting/Flow Settingをダウンロード
            if (dlFileList.size() > 0) {
                // The download runs only when at least one file is missing. It passes the map of
                // file id to destination path, together with the login subject, the application
                // language and the distribution mode.
                LoginManager loginMgr = LoginManager.getInstance();
                Subject login = loginMgr.getLoginSubject();
                String lastLang = XgSDiPApplication.getAppInforMgr().getAppLanguage();
                SsaAdapter.getInstance().getScreenProvider().loadScreen(projectId, login, dlFileList, lastLang,XgAppUtil.getProjectDistMode());
            }

            // Plug-In Pre SettingとFlow Settingの読み込み
            loadScreenData();

            // Flow Setting
            flowData = new FlowData(flowSettingPath);

            // ScreenIndexを読み込み キャッシュに保持
            Map props = null;
            // The old entry is removed before the new index is cached under the same key, so a
            // previous project's screen index does not linger.
            ViewState.getInstance().removeTempData("screen-props");
            props = ScreenUtils.getProjectScreensInfo(screenIndexPath);
            ViewState.getInstance().cacheTempData("screen-props", props);

            // 古いProjectキャッシュを削除
            cleanOldCache();

            // 端末ホスト情報を別スレッドで読み込む
            Thread thread = new Thread() {
                public void run() {
                    DeviceHostInfo.load();
                }
            };
            // Host information loads on its own thread and initialize does not wait for it, so
            // code that runs right after initialize cannot assume DeviceHostInfo has finished
            // loading.
            thread.start();

        } catch (SSAException e) {
            // Both handlers tag the error with "ProjectScreen". Any non-SSA Throwable becomes
            // UNEXPECTED_EXCEPTION, including the RuntimeException that loadScreenData wraps
            // around parser failures.
            throw new UIActionException(ExceptionType.SSA_EXCEPTION,
                    e.getMessage(), e, "ProjectScreen");
        } catch (Throwable t) {
            throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION,
                    t.getMessage(), t, "ProjectScreen");
        }
    }

    /**
     * When the path does not exist, isDirectory is false, so the parent directory is created
     * instead. For example, a missing screenPath + file id creates screenPath if it is absent and
     * returns false.
     */
    private static boolean checkAndCreateDir(String path) {
        boolean isExist = false;
        // ファイルが存在しているなら持っているファイルをつかう
        File plugSetting = new File(path);
        if (plugSetting.exists()) {
            isExist = true;
        } else {
            if (plugSetting.isDirectory() == false) {
                plugSetting = plugSetting.getParentFile();
            }
            if (plugSetting.exists() == false) {
                plugSetting.mkdirs();
            }
        }
        return isExist;
    }

    /**
     * Advances the parser by a single event and reads attributes only if that event is a start
     * tag. Example traces: "2.1.5" gives major 2 and minor 1, and the third token stops the loop.
     * "2" sets only the major version and leaves minor unchanged. "x.1" gives 1.0. "2.y" first
     * sets major 2, and then the exception resets both values to 1.0.
     */
    private void readPresetHeader(KPullParserWrapper parser)
            throws IOException, XmlPullParserException {
        int eventType = parser.next();
        if (eventType == XmlPullParser.START_TAG) {
            @SuppressWarnings("unchecked")
            Map<String, String> attrs = parser.getAttributes();
            if (attrs.containsKey(VERSION_ATTR)) {
                try {
                    String version = attrs.get(VERSION_ATTR);
                    StringTokenizer st = new StringTokenizer(version, ".");
                    int cntToken = st.countTokens();
                    for (int i = 0; i < cntToken; i++) {
                        if (i == 0) {
                            // Major version
                            presetMajorVersion = Integer.valueOf(st.nextToken());
                        } else if (i == 1) {
                            // Minor version
                            presetMinorVersion = Integer.valueOf(st.nextToken());
                        } else {
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // 不正なバージョン形式の場合は読み込むことができないため1.0とする
                    presetMajorVersion = 1;
                    presetMinorVersion = 0;
                }
            }
            if (attrs.containsKey(NEED_PASSWORD_ATTR)) {
                // Boolean.valueOf yields true only for "true" in any letter case; every other
                // value yields false.
                requiredPassword = Boolean.valueOf(attrs.get(NEED_PASSWORD_ATTR));
            }
            Log.log(this.getClass(), "[RIS] Preset version : "
                    + presetMajorVersion + "." + presetMinorVersion);
            Log.log(this.getClass(), "[RIS] Preset need password : "
                    + requiredPassword);
        }
    }

    /**
     * Plug-In Pre Settingを読み込む
     *
     * @throws SSAException
     */
    @SuppressWarnings("unchecked")
    private void loadScreenData() throws SSAException {
        KPullParserWrapper parser = null;
        try {
            // Plug-In Pre Setting
            String xmlPath = screenPath + pluginPreSettingFileId;

            // The header is read from this same parser before PresetXmlGetter is built on it, so
            // the root start tag has already been consumed at that point.
            parser = new KPullParserWrapper(xmlPath);
            readPresetHeader(parser);
            PresetXmlGetter presetXmlGetter = new PresetXmlGetter(parser);
            // This call must come before loadPluginsConfirmationParam, because for 1.0 presets the
            // confirmation map is built from pluginSettings.
            loadPluginSettings(presetXmlGetter.getPluginSettings());

            PropertiesXmlGetter metadata = presetXmlGetter.getMetadata();
            this.metadata = new Metadata(metadata.getProperties(true),
                    metadata.getEncryptPropIds(), metadata.getRequiredPropIds());
            // The document name from the merged metadata properties is published to the view
            // state.
            String docName = this.metadata.getPropertyData().getProperty(Metadata.DOC_NAME);
            ViewState.getInstance().setDocumentName(docName);
            loadPluginsConfirmationParam(presetXmlGetter.getConfiramation());

            PropertiesXmlGetter generalSettings = presetXmlGetter.getGeneralSettings();
            // A preset without general settings leaves the field null, so callers of
            // getGeneralSettings must handle null.
            if (generalSettings == null) {
                this.generalSettings = null;
            } else {
                this.generalSettings = generalSettings.getProperties();
            }
        } catch (SSAException e) {
            // SSAException passes through unchanged. Any other exception is printed and wrapped
            // unchecked, and initialize then reports it as unexpected.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // 処理が終わったらパーサを閉じる
            try {
                // The parser is released in every case, and a failure while releasing it is
                // ignored so it cannot replace the exception already in flight.
                if (null != parser) {
                    parser.destroy();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For presets at version 1.0 or below, the map is first seeded with every filter-type plugin
     * from pluginSettings, keeping only its attributes. Each plugin in the confirmation section is
     * then added by unique identifier and replaces a seeded entry with the same id. Example: at
     * 1.0 with filter A, other B and confirmation C, the result is {A, C}; at 1.1 it is {C}.
     */
    private void loadPluginsConfirmationParam(PluginSettingsXmlGetter xmlGetter){
        if (presetMajorVersion <= 1 && presetMinorVersion <= 0) {
            Map pluginSettingsClone = this.pluginSettings;
            Map resultMap = new HashMap();
            for (Iterator iterator = pluginSettingsClone.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                PluginData pluginData = (PluginData) pluginSettingsClone.get(key);
                if (PluginData.TYPE_FILTER.equalsIgnoreCase(pluginData.getType())) {
                    PluginData resultData = new PluginData(pluginData.getAttributes(), null, null, null);
                    resultMap.put(key, resultData);
                }
            }
            this.pluginsConfirmationParam = resultMap;
        }
        if (xmlGetter != null) {
            List<Map> pluginList = xmlGetter.getPluginList();
            for (int pluginIndex = 0; pluginIndex < pluginList.size(); pluginIndex++) {
                Map attr = pluginList.get(pluginIndex);
                Map properties = xmlGetter.getPluginProperties(attr);
                PluginData data = new PluginData(attr, properties, null, null);
                if (pluginsConfirmationParam == null) {
                    pluginsConfirmationParam = new HashMap();
                }
                pluginsConfirmationParam.put(data.getUniqueIdentifier(), data);
            }
        } else {
            // With no confirmation section, a map is still created so the getter does not return
            // null in this case.
            if (pluginsConfirmationParam == null) {
                pluginsConfirmationParam = new HashMap();
            }
        }
    }

    /**
     * Pre-Plugin Setteingの読み込みを行う
     *
     * @param xmlGetter
     * @throws SSAException
     */
    @SuppressWarnings("unchecked")
    private void loadPluginSettings(PluginSettingsXmlGetter xmlGetter) throws SSAException {

        // Each plugin is stored under its unique identifier, so a later plugin with the same
        // identifier replaces an earlier one.
        if (xmlGetter != null) {
            List<Map> pluginList = xmlGetter.getPluginList();
            for (int pluginIndex = 0; pluginIndex < pluginList.size(); pluginIndex++) {
                Map attr = pluginList.get(pluginIndex);
                Map properties = xmlGetter.getPluginProperties(attr);
                List encryptIds = xmlGetter.getPluginEncryptPropIds(attr);
                List requiredIds = xmlGetter.getPluginRequiredPropIds(attr);
                PluginData data = new PluginData(attr, properties, encryptIds, requiredIds);

                if (pluginSettings == null) {
                    pluginSettings = new HashMap();
                }
                pluginSettings.put(data.getUniqueIdentifier(), data);

                PluginData pluginData = data;
                Map scanPluginInfo = XgAppUtil.getScanSettingPluginInfo();
                // The scan-setting plugin is recognised by its unique identifier, and its media
                // size is adjusted only on devices whose largest scan size is A4.
                if (PluginData.getUniqueIdentifier(scanPluginInfo).equals(
                        pluginData.getUniqueIdentifier())) {
                    if ("A4".equals(DeviceInfo.getInstance()
                            .getScanMaxMediaSize())) {
                        PluginData scanData = pluginData;
                        List capScanMediaList = DeviceInfo.getInstance()
                                .getScanCapability().getSupportedMediaSizes();
                        Map scanProps = scanData.getParameterData()
                                .getProperties();
                        String preMediaSize = (String)scanProps
                                .get(ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE);
                        // A scan plugin preset without a media size is left as it is.
                        if (preMediaSize != null
                                && !(capScanMediaList.contains(preMediaSize))
                                && !preMediaSize.startsWith("MM_")
                                && !preMediaSize.startsWith("INCH_")) {
                            String dest = DeviceInfo.getInstance()
                                    .getDestination();
                            String selectMediaSize = ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF;
                            // Only the DEST_NA destination reads its size from the key
                            // "mfp.scan.A4.mediaSize.DEST_NA", with NA letter SEF as the default.
                            // If the chosen size is unsupported, ISO A4 SEF is used.
                            if ("DEST_NA".equals(dest)) {
                                String gcKey = (new StringBuilder())
                                        .append("mfp.scan.A4.mediaSize.")
                                        .append(dest).toString();
                                selectMediaSize = GCAdapter.getStringWithFullId(
                                        gcKey,
                                        ScanAttrConsts.MEDIA_SIZE_NA_LETTER_SEF);
                            }
                            if (!(capScanMediaList.contains(selectMediaSize))) {
                                selectMediaSize = ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF;
                            }
                            Map scanUpdateProps = new HashMap(2);
                            scanUpdateProps.put(ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE,
                                    selectMediaSize);
                            // The new size goes into the update layer, so the preset's default
                            // value stays available through getDefaultProperties.
                            scanData.getParameterData().updateProperties(scanUpdateProps,
                                    null, null);
                        }
                    }
                }

                //DynamicUIの場合はイニシャルパラメータを取得する
                if (PluginData.UIMODE_DYNAMIC == data.getUiMode()) {
                    // Dynamic-UI plugins fetch initial parameters unless the project type is
                    // "oneAction", compared without regard to case.
                    if (!"oneAction".equalsIgnoreCase(projectType)) {
                        PluginEventHandler handler = new PluginEventHandler();
                        handler.getInitialParameters(data);
                    }
                }
            }
        } else {
            // Without a plugin section, an empty map is created so that getPluginSetting can look
            // up ids without a null map in this case.
            if (pluginSettings == null) {
                pluginSettings = new HashMap();
            }
        }
    }

    /**
     * generalSettingsを返却する。
     *
     * @return
     */
    public Map getGeneralSettings() {
        return generalSettings;
    }

    /**
     * projectIdを返却する
     *
     * @return
     */
    public String getId() {
        return projectId;
    }

    /**
     * shortId を返却する。
     * @return shortId
     */
    public String getShortId() {
        return shortId;
    }

    /**
     * Password取得
     *
     * @return
     */
    public boolean isRequiredPassword() {
        return requiredPassword;
    }

    /**
     * FlowDataインスタンスの取得
     *
     * @return
     */
    public FlowData getFlowData() {
        return flowData;
    }

    /**
     * プラグイン設定の取得
     *
     * @param pluginID　プラグイン一意識別子
     * @return PluginData Screenに表示するプラグインの情報
     */
    public PluginData getPluginSetting(String pluginID) {
        // Returns null for an identifier that is not in the map.
        return (PluginData) pluginSettings.get(pluginID);
    }

    /**
     * すべてのプラグイン設定を取得
     *
     * @return
     */
    public Map getPluginSettings() {
        return pluginSettings;
    }

    /**
     * ConfirmationするPluginsのだけを返すアクセサ
     *
     * @return
     */
    public Map getPluginsConfirmationParam() {
        return pluginsConfirmationParam;
    }

    /**
     * Metadataの取得 ※プラグイン設定と同様扱う。プラグイン画面設定->Metadata<-プラグイン設定として
     *
     * @return メタデータ
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * スクリーン情報の保持先テンポラリパス(コンフィグコンテンツ配下)
     *
     * @return スクリーン情報の保持先テンポラリパス
     */
    public String getScreenPath() {
        return screenPath;
    }

    /**
     * スクリーン情報のテンポラリパス(キャッシュ対象外)
     *
     * @return スクリーン情報のテンポラリパス(キャッシュ対象外)
     */
    public String getScreenTmpPath() {
        // Files written under this subdirectory are removed by destroy at the end of the session;
        // the rest of screenPath stays as a cache.
        return screenPath + "nocache/";
    }

    /**
     * Projectセッション時のテンポラリパスを削除する。
     */
    public void destroy() {
        // Only the nocache subdirectory is deleted. The downloaded setting files stay for reuse,
        // and a failed delete is ignored.
        File deleteDir = new File(screenPath + "nocache/");
        if (deleteDir.isDirectory() && deleteDir.exists()) {
            try {
                FileUtils.forceDelete(deleteDir);
            } catch (Exception e) {
                // 例外を握りつぶす
            }
        }
    }

    /**
     * キャッシュ保持件数を超えた場合に最終更新時間が最も古いプロジェクトディレクトリを削除する。
     */
    private void cleanOldCache() {
        // アクセス時間変更
        File scDir = new File(screenPath);
        // Touching the modification time marks the current project as the newest, so the pruning
        // below does not pick it while others are older.
        if (scDir.isDirectory()) {
            scDir.setLastModified(System.currentTimeMillis());
        }
        // 削除
        File[] subDir = new File(baseTmpPath).listFiles();
        // When the number of entries under baseTmpPath exceeds the configured cache count, one
        // entry with the oldest modification time is removed per call. Example: with a count of 3
        // and 5 directories, one is deleted and 4 remain. On ties, the strict comparison keeps the
        // first one listed.
        if (subDir.length > XgAppUtil.getProjectCacheCount()) {
            scDir = subDir[0];
            for (int i = 1; i < subDir.length; i++) {
                if (scDir.lastModified() > subDir[i].lastModified()) {
                    scDir = subDir[i];
                }
            }
            // プロジェクトのコンフィグ廃棄
            if (scDir.isDirectory()) {
                try {
                    FileUtils.forceDelete(scDir);
                } catch (Exception e) {
                    // 例外を握りつぶす
                }
            }
        }
    }
}
