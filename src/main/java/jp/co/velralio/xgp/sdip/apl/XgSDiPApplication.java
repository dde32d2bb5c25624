/*
 * Adapts the application to the platform's UCApplication lifecycle. Each lifecycle call is passed
 * to an XgSdipAppV2 delegate and, when that succeeds, reported to XGPXletState; failures are
 * logged and rethrown as UnifiedClientException. initialize must run first: it stores the
 * XletContext, fills the static paths, launch arguments, scan flag and profile id, and creates the
 * delegate that the other lifecycle methods use. The static fields are shared state that the
 * nested AppInforMgr exposes, so any holder of a manager sees the values set here. Property calls
 * go to ApplicationProperty, and calls that change values then notify the delegate through
 * notifySynchronize.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.FaxCapability;
import jp.co.velralio.xgp.common.uc.ScannerCapability;
import jp.co.velralio.xgp.common.uc.UCApplication;
import jp.co.velralio.xgp.common.uc.UCExceptionType;
import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl.fax.FaxReceiver;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.util.DeviceHostInfo;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgSDiPConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * アプリケーションのメインクラス.
 *
 */
public class XgSDiPApplication implements UCApplication {

    /**
     * Created lazily by getAppInforMgr and replaced by a fresh instance during initialize. The
     * per-instance flags of AppInforMgr reset on that replacement, but its launch arguments
     * survive because they live in a static map.
     */
    private static AppInforMgr appInforMgr = null;

    /** アプリケーション設定フォルダ */
    static String appConfigPath;

    /** 作業ディレクトリ */
    static String workPath;

    /** スクリーンキャッシュディレクトリ */
    static String screenCachePath;

    /** スキャンデータ格納ディレクトリ */
    static String scanOutPath;

    /** 言語設定の初期値 */
    static Language currentLanguage = new Language("en_US", "English", false);

    /**
     * Shared profile settings; initialize stores the configured profile id here and AppInforMgr
     * exposes it.
     */
    static ProfileProperty profileProperty = new ProfileProperty();

    /**
     * Set in initialize; getXletContext and AppInforMgr.getProductID read it, so they depend on
     * initialize having run.
     */
    private static XletContext xletContext = null;

    /**
     * Created only in initialize, so every other lifecycle and property method that calls it
     * assumes initialize has already run.
     */
    private XgSdipAppV2 appV2;

    /**
     * アプリがインストールされたパス
     */
    static final String productInstallPath = System.getProperty("xgp.installPath");
    /**
     * アプリが作成するファイルを保存するパス
     */
    static final String productDataPath = System.getProperty("xgp.dataPath");

    /** Scanner のデフォルトはtrue */
    static boolean scanable = true;

    /**
     * DSDK version 情報
     */
    static final String dsdkVersion = System.getProperty("dsdk.dsdk.version");
    /**
     * モデル情報
     */
    static final String machineModel = System.getProperty("dsdk.machine.model.name");
    /**
     * System version 情報
     */
    static final String systemVersion = System.getProperty("dsdk.machine.system.version");
    /**
     * VAS version 情報
     */
    static final String vasVersion = System.getProperty("dsdk.vas.version");
    /**
     * Imghlib version 情報
     */
    static final String imghlibVersion = System.getProperty("dsdk.imghlib.version");

    /**
     * アプリケーションバージョン
     */
    static String appVersion;

    /**
     * Install path plus "/etc/catalog/", set in initialize and returned by
     * AppInforMgr.getCatalogPath.
     */
    static String catalogPath;

    /**
     * Copy of the xgp.installPath property taken in initialize; unlike productInstallPath, it is
     * filled only when initialize runs.
     */
    static String installPath;

    /** Appli 用の会話パネル */
    public void createGUI() {
        // Stays null if anything fails before the cast, so the error dialog below may receive a
        // null owner.
        Frame frame = null;
        try {
            XletContext context = xletContext;
            frame = null;
            Component container = context.getContainer();
            // Climbs the parent chain from the xlet container until it reaches a Frame or runs out
            // of parents; the cast below expects a Frame to have been reached.
            while (!(container instanceof Frame)) {
                if ((container = container.getParent()) != null) {
                    continue;
                }
                break;
            }
            // DSDKのFrame取得
            frame = (Frame)container;
            // The auto-logoff listener is registered on the UI framework before the delegate
            // builds its screens, so panel actions from those screens reach it.
            AutoLogoffListener listener = AutoLogoffListener.getInstance();
            ScreenManager.getUIFramework().setPanelActionListener(listener);

            appV2.createGUI(frame);
        } catch (Throwable e) {
            // Any Throwable, including Errors, is absorbed here: it is printed, a profile-update
            // dialog is shown on whatever frame was found, and the message is logged.
            e.printStackTrace();
            DialogUtils.createUpdateProfileDialog(frame, null);
            SystemLogUtils.writeDebugLog(e.getMessage());
        }
    }

    /**
     * DALPが企図するアプリケーションのライフサイクル：destroy用API.
     *
     * @param unconditional true のとき必ずアプリケーションを終了する必要があることを示す
     */
    public void destory(boolean unconditional) throws UnifiedClientException {
        try {
            // The destroy state is sent only after the delegate returns normally; a failure skips
            // the notification and is rethrown as UNEXPECTED_EXCEPTION.
            appV2.destory(unconditional);
            // 終了
            XGPXletState.notifyXletState(XGPXletState.STATE_DESTROY);
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    /**
     * DALPが企図するアプリケーションのライフサイクル：initialize.
     *
     * <pre>
     * AP の初期化処理を実施する。
     * </pre>
     *
     * @param xletContext
     *            <code>XletContext</code> オブジェクト
     * @throws UnifiedClientException
     *             初期化に失敗した場合
     */
    public void initialize(XletContext xletContext) throws UnifiedClientException {
        try {
            XgSDiPApplication.xletContext = xletContext;

            // Launch argument
            String[] dalpArguments = (String[])xletContext
                    .getXletProperty("jp.co.velralio.dsdk.xlet.args");
            // When no arguments are present, the stored argument map is left as it was.
            if (dalpArguments != null) {
                int dalpArgumentsLength = dalpArguments.length;
                Map map = new HashMap(dalpArgumentsLength);
                for (int i = 0; i < dalpArgumentsLength; ++i) {
                    String param;
                    int equalIdx;
                    // Each entry is trimmed and split at its first '='. For example, " a=b=c "
                    // gives key "a" and value "b=c". Entries without '=' are dropped, and a
                    // repeated key keeps its last value.
                    if ((equalIdx = (param = dalpArguments[i].trim()).indexOf('=')) != -1) {
                        map.put(param.substring(0, equalIdx), param.substring(equalIdx + 1));
                    }
                }
                // Stored before appInforMgr is replaced below. The arguments are not lost, because
                // the map is static in AppInforMgr and shared by every instance.
                getAppInforMgr().setDalpArguments(map);
            }

            appInforMgr = new AppInforMgr();
            // Built from the install path, "/uc-apps/" and this class's fully qualified name.
            appConfigPath = System.getProperty("xgp.installPath") + "/uc-apps/"
                    + this.getClass().getName();

            // Both working directories resolve under productDataPath and are created if missing;
            // the screen cache sits inside the work directory.
            workPath = resolveDataPath("screen_path", "tmp/xg-apl/work/");
            screenCachePath = workPath + "screenCache/";

            scanOutPath = resolveDataPath("scanWorkPath", "tmp/xg-apl/scanData/");

            String key = XgSDiPConstants.PROP_ENABLE_SCAN;
            // String.valueOf turns a null value into "null". Boolean.valueOf then gives true only
            // for "true" in any letter case, so a missing value or any other text turns scanning
            // off.
            scanable = Boolean.valueOf(String.valueOf(getPropertyValue(key)));
            String profileId = getPropertyValue(XgSDiPConstants.PROP_PROFILE_ID);
            profileProperty.setProfileId(profileId);

            // Must come after the argument parsing above, because the version is first looked up
            // in the launch arguments.
            appVersion = getApplicationVersion();

            catalogPath = System.getProperty("xgp.installPath") + "/etc/catalog/";

            installPath = System.getProperty("xgp.installPath");

            // restore DeviceHostInfo
            DeviceHostInfo.load();

            // The delegate is created only on the first call; a later initialize reuses it and
            // initializes it again with the new context.
            if (null == appV2) {
                appV2 = new XgSdipAppV2();
            }

            if (null != appV2) {
                appV2.initialize(xletContext);
            }

            // 初期化
            XGPXletState.notifyXletState(XGPXletState.STATE_INIT);
        } catch (Throwable e) {
            // A failure in any step, including directory creation and delegate setup, is printed,
            // logged and rethrown as UNEXPECTED_EXCEPTION.
            e.printStackTrace();
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    /**
     * DALPが企図するアプリケーションのライフサイクル：pause.
     *
     * @throws UnifiedClientException
     *             UCExceptionType.UNKNOWN_ERROR
     */
    public void pause() throws UnifiedClientException {
        try {
            // The pause state is sent only if the delegate succeeds. Failures here and in start
            // are reported as UNKNOWN_ERROR rather than UNEXPECTED_EXCEPTION.
            appV2.pause();
            XGPXletState.notifyXletState(XGPXletState.STATE_PAUSE);
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNKNOWN_ERROR, e.getMessage());
        }
    }

    /**
     * アプリケーションを表示する.
     */
    public void showGUI() {
        try {
            // Every failure is logged and absorbed, so callers of showGUI never receive an
            // exception.
            appV2.showGUI();
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
        }
    }

    /**
     * DALPが企図する、アプリケーションのライフサイクル：start.
     * <pre>
     * AP の開始処理を実施する。
     * </pre>
     *
     * @throws UnifiedClientException
     *             開始処理に失敗した場合
     */
    public void start() throws UnifiedClientException {
        try {
            // Device host information is loaded again on each start, as in initialize, before the
            // delegate starts.
            DeviceHostInfo.load();
            appV2.start();

            XGPXletState.notifyXletState(XGPXletState.STATE_START);
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNKNOWN_ERROR, e.getMessage());
        }
    }

    public static AppInforMgr getAppInforMgr() {
        // Can be called before initialize; it then creates a manager that initialize later
        // replaces.
        if (appInforMgr == null) {
            appInforMgr = new AppInforMgr();
        }
        return appInforMgr;
    }

    /**
     * サポート一覧を返す.
     *
     * @return サポート一覧
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Map getCapabilities(List keyList) {
        // A null key list gives null rather than an empty map. An empty list gives an empty map.
        if (null == keyList) {
            return null;
        }

        // All requested sections merge into one flat map. A key produced by more than one section
        // keeps the value from the section merged last, the scanner capabilities.
        Map map = new HashMap();
        // supportedFunctions
        if (keyList.contains(XgSDiPConstants.PROP_SUPPORTED_FUNCTIONS)) {
            Map resultMap = new HashMap();
            // Each support flag is turned into text and wrapped in its own list, one for fax and
            // one for scan, under the matching support key.
            String strFax = String.valueOf(FaxCapability.getInstance().isSupported());
            List<String> supportFax = new ArrayList<String>();
            if (StringUtils.isNotBlank(strFax)) {
                supportFax.add(strFax);
            }
            String strScan = String.valueOf(DeviceInfo.getInstance().getScanCapability()
                    .isSupported());
            List<String> supportScan = new ArrayList<String>();
            if (StringUtils.isNotBlank(strScan)) {
                supportScan.add(strScan);
            }
            resultMap.put(XgSDiPConstants.PROP_SUPPORT_SCAN, supportScan);
            resultMap.put(XgSDiPConstants.PROP_SUPPORT_FAX, supportFax);
            map.putAll(resultMap);
        }

        // faxLineTypes
        if (keyList.contains(XgSDiPConstants.PROP_FAX)) {
            FaxCapability faxCap = FaxCapability.getInstance();
            Map resultMap = new HashMap();

            List<?> lineTypes = faxCap.getLineTypes();
            // A missing line-type list is reported as an empty list, so the "faxLineType" entry is
            // present whenever fax is requested.
            if (null == lineTypes) {
                lineTypes = new ArrayList(0);
            }
            resultMap.put("faxLineType", lineTypes);
            map.putAll(resultMap);
        }

        // scanFunctions
        if (keyList.contains(XgSDiPConstants.PROP_SCAN)) {
            ScannerCapability scannerCapability = DeviceInfo.getInstance().getScanCapability();
            // Capabilities are queried for exactly the attributes the scanner reports as
            // supported. If either call gives null, no scan entries are added.
            List<String> cmdList = scannerCapability.getSupportedAttributes();
            Map resultMap = null;
            if (null != cmdList) {
                resultMap = scannerCapability.getCapabilities(cmdList);
            }
            if (null == resultMap) {
                resultMap = new HashMap();
            }
            map.putAll(resultMap);
        }
        return map;
    }

    /**
     * Get Out directory path.
     */
    private String resolveDataPath(String propertyKey, String defaultValue) {
        // 出力先ルートディレクトリ名を取得する
        String scanoutRootPath = null;
        try {
            scanoutRootPath = getPropertyValue(propertyKey);
        } catch (UnifiedClientException e) {
            // A read failure is only logged; the default path is then used, as for a blank
            // property.
            SystemLogUtils.writeDebugLog("Fail to get output path name." + e.getMessage());
        }

        String relativePath = scanoutRootPath;
        if (StringUtils.isBlank(scanoutRootPath)) {
            relativePath = defaultValue;
        }

        String rootDir = relativePath;
        // 先頭が/だったら切り取る
        if (rootDir.startsWith("/")) {
            rootDir = rootDir.substring(1);
        }
        // 最後が/で無かったら追加
        if (!rootDir.endsWith("/")) {
            rootDir = rootDir + "/";
        }

        // The relative path is appended to productDataPath with no separator added, so the result
        // is a subdirectory only when productDataPath ends with a slash.
        StringBuffer scanOutPath = new StringBuffer(productDataPath).append(rootDir);
        // 出力先ディレクトリ作成
        File scanOutPathDir = new File(scanOutPath.toString());
        if (!scanOutPathDir.exists()) {
            // Missing parent directories are created as well.
            scanOutPathDir.mkdirs();
        }

        return scanOutPath.toString();
    }

    @Override
    public String getApplicationId() {
        return "jp.co.velralio.xgp.sdip.apl.XgSDiPApplication";
    }

    @Override
    public String getApplicationName() {
        return "jp.co.velralio.xgp.sdip.apl.XgSDiPApplication";
    }

    @Override
    public String getApplicationVersion() {
        // A display version passed as a launch argument takes priority. Otherwise the version is
        // built as "major.minor" from the two gsnx system properties; major 2 and minor 1 give
        // "2.1".
        String appVersion = (String)getAppInforMgr().getDalpArguments().get("gsnx.version.display");
        if (appVersion == null) {
            appVersion = System.getProperty("gsnx.version.major") + "."
                    + System.getProperty("gsnx.version.minor");
        }
        return appVersion;
    }

    @Override
    public Map getProperties() throws UnifiedClientException {
        return ApplicationProperty.getProperties(null);
    }

    @Override
    public Map getProperties(String[] keys) throws UnifiedClientException {
        List<String> keyList = null;
        // A null key array is passed on as a null list, the same request getProperties() makes.
        // Otherwise the keys are copied in their given order.
        if (keys != null) {
            keyList = new ArrayList<String>(keys.length);
            int len = keys.length;
            for (int i = 0; i < len; ++i) {
                keyList.add(keys[i]);
            }
        }
        return ApplicationProperty.getProperties(keyList);
    }

    @Override
    public List getPropertyNameList() throws UnifiedClientException {
        return ApplicationProperty.getKeyList();
    }

    @Override
    public String getPropertyValue(String key) throws UnifiedClientException {
        return ApplicationProperty.getPropertyValue(key);
    }

    @Override
    public void recieveMessage(String message) {

    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setProperties(Map props) throws UnifiedClientException {
        // A null map is ignored, and the delegate is not notified.
        if (props == null) {
            return;
        }
        // Values are stored before the delegate is notified, so they stay stored even when
        // notifySynchronize fails and the call throws.
        ApplicationProperty.setProperties(props);
        try {
            appV2.notifySynchronize(props);
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void setProperty(String key, String value) throws UnifiedClientException {
        // A null key, null value or empty key is ignored silently. An empty value is still stored.
        if (key == null || value == null || "".equals(key)) {
            return;
        }
        // A one-entry map lets the single value take the same store-then-notify path as
        // setProperties.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(key, value);
        ApplicationProperty.setProperties(properties);

        try {
            appV2.notifySynchronize(properties);
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void clearProperties() throws UnifiedClientException {
        ApplicationProperty.clearProperties(null);
        // After clearing, the delegate receives the whole property map as it now stands, not the
        // list of cleared keys.
        Map properties = ApplicationProperty.getProperties(null);
        try {
            appV2.notifySynchronize(properties);
        } catch (Throwable e) {
            SystemLogUtils.writeDebugLog(e.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public boolean hasGUI() {
        return true;
    }

    @Override
    public void install() throws UnifiedClientException {
        System.getProperty("xgp.installPath");
    }

    public void recieveLocalMessage(String message) {
        // Only the OFFLINE and ONLINE messages are acted on; any other message is ignored.
        if (UnifiedClientConstants.LocalMessage.OFFLINE.equals(message)) {
            if (FaxReceiver.isStarted()) {
                FaxReceiver.stop();
            }
        } else if (UnifiedClientConstants.LocalMessage.ONLINE.equals(message)) {
            if (!FaxReceiver.isStarted()) {

                FaxReceiver.start();
            }
            // Runs on every ONLINE message, whether or not the receiver was already running.
            FaxProcessor.executeAll();
        }
    }

    @Override
    public void resumeActive() throws UnifiedClientException {
        try {
            // Only XgSdipApplicationException is wrapped here, so other runtime exceptions from
            // the delegate pass through unchanged. The state is sent only on success.
            appV2.resumeActive();

            XGPXletState.notifyXletState(XGPXletState.STATE_RESUME_ACTIVE);
        } catch (XgSdipApplicationException e) {
            e.printStackTrace();
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void resumePause() throws UnifiedClientException {
        try {
            appV2.resumePause();

            XGPXletState.notifyXletState(XGPXletState.STATE_RESUME_PAUSE);
        } catch (XgSdipApplicationException e) {
            e.printStackTrace();
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void suspend() throws UnifiedClientException {
        try {
            // As in the two resume methods, the suspend state is sent only after the delegate
            // returns normally.
            appV2.suspend();

            // サスペンド中
            XGPXletState.notifyXletState(XGPXletState.STATE_SUSPEND);
        } catch (XgSdipApplicationException e) {
            e.printStackTrace();
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    public static XletContext getXletContext() {
        return xletContext;
    }

    /**
     * Package-level alias used by AppInforMgr.getProductID.
     */
    static XletContext currentXletContext() {
        return getXletContext();
    }


    /**
     * Most getters read static fields of the outer class, so every instance returns the same
     * values. The logout flag, entry-lock flag and screen-change mutex belong to each instance and
     * reset when initialize installs a new manager.
     */
    public static final class AppInforMgr {

        private boolean enforcedLogout = false;

        private boolean lockedEntry = false;

        /**
         * Lock object handed out so callers can synchronize screen changes. A replacement manager
         * brings a new mutex.
         */
        private final Object changeScreenMutex = new Object();

        /**
         * Static, so the launch arguments are shared by every manager instance and survive the
         * replacement in initialize.
         */
        private static Map dalpArguments = new HashMap();

        protected AppInforMgr() {
            // NO_OP
        }

        public final void setEnforcedLogout(boolean enforcedLogout) {
            this.enforcedLogout = enforcedLogout;
        }

        public final boolean isEnforcedLogout() {
            return enforcedLogout;
        }

        public final void setLockedEntry(boolean lockFlg) {
            this.lockedEntry = lockFlg;
        }

        public final boolean isLockedEntry() {
            return lockedEntry;
        }

        public final Object getChangeScreenMutex() {
            return changeScreenMutex;
        }

        public final String getAppVersion() {
            return appVersion;
        }

        public final String getAppMode() {
            // Reads the "mode" property on each call, so it reflects the latest stored value. The
            // values used inside the application are in XgSdipAppConsts.PropertyValue.
            return ApplicationProperty.getPropertyValue(XgSdipAppConsts.PropertyKey.MODE);
        }

        public final String getAppLanguage() {
            return currentLanguage.getLocale();
        }

        public final Language getCurrentLanguage() {
            return currentLanguage;
        }

        public final void setAppLanguage(Language language) {
            if (language != null) {
                // The language is switched first. The "tmp/xg-apl/screen/" directory under the
                // data path is then deleted with all its contents. A missing directory is skipped,
                // and deletion errors are only printed, leaving the new language in place.
                currentLanguage = language;
                // 言語切替時のフォルダクリア
                StringBuffer block = new StringBuffer();
                block.append(getAppInforMgr().getProductDataPath()).append("tmp/xg-apl/screen/");
                String dir = block.toString();
                if (StringUtils.isBlank(dir)) {
                    return;
                }
                File delDirectory = new File(dir);
                if (delDirectory.isDirectory()) {
                    try {
                        FileUtils.forceDelete(delDirectory);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public final String getAppScanOutPath() {
            return scanOutPath;
        }

        public final String getAppProfileId() {
            return profileProperty.getProfileId();
        }

        public final String getAppConfigPath() {
            return appConfigPath;
        }

        public final ProfileProperty getProfileProps() {
            return profileProperty;
        }

        public final boolean isScanable() {
            return scanable;
        }

        public final void setScanable(boolean scan) {
            // Writes the outer static flag, so every manager sees the change, and it overrides the
            // value read in initialize until initialize runs again.
            scanable = scan;
        }

        public final String getWorkDirectory() {
            return workPath;
        }

        public final String getScreenCacheDirectory() {
            return screenCachePath;
        }

        public final String getProductInstallPath() {
            return productInstallPath;
        }

        /**
         * @return productDataPath
         */
        public final String getProductDataPath() {
            return productDataPath;
        }

        public final String getSerialCode() {
            // Read from DeviceInfo on each call rather than cached.
            return DeviceInfo.getInstance().getSerialCode();
        }

        /**
         * @return DSDK version情報
         */
        public final String getDSDKVersion() {
            return dsdkVersion;
        }

        /**
         * @return モデル情報
         */
        public final String getMachineModel() {
            return machineModel;
        }

        /**
         * @return System version情報
         */
        public final String getSystemVersion() {
            return systemVersion;
        }

        /**
         * @return VAS version情報
         */
        public final String getVasVersion() {
            return vasVersion;
        }

        /**
         * @return Imghlib version情報
         */
        public final String getImghlibVersion() {
            return imghlibVersion;
        }

        public final void setDalpArguments(Map args) {
            // Cleared and refilled in place, so a map obtained earlier from getDalpArguments sees
            // the new entries. The argument must not be null, because putAll is called on it.
            dalpArguments.clear();
            dalpArguments.putAll(args);
        }

        public final Map getDalpArguments() {
            return dalpArguments;
        }

        public final String getCatalogPath() {
            return catalogPath;
        }

        public final String getInstallPath() {
            return installPath;
        }

        public final String getProductID() {
            // Looked up from the stored XletContext on each call, so initialize must already have
            // stored the context.
            return (String)XgSDiPApplication.currentXletContext().getXletProperty(
                    "jp.co.velralio.dsdk.xlet.productID");
        }

    }

}
