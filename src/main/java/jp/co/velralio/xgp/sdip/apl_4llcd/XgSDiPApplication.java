package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.ComponentProvider;
import jp.co.velralio.dsdk.simplepanel.Frame;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.FaxCapability;
import jp.co.velralio.xgp.common.uc.ScannerCapability;
import jp.co.velralio.xgp.common.uc.UCApplication;
import jp.co.velralio.xgp.common.uc.UCExceptionType;
import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxReceiver;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DeviceHostInfo;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgSDiPConstants;

import org.apache.commons.lang.StringUtils;

/**
 * アプリケーションのエントリクラス.
 */
public class XgSDiPApplication implements UCApplication {

    /**
     * xgsdipAppクラスのインスタンス.
     */
    private XgSdipAppV2 sdipApp;

    /**
     * xltContext.
     */
    private static XletContext xletContext = null;

    /**
     * <pre>
     * GUI領域を割り当てられた際に呼び出されるメソッド.
     * </pre>
     */
    @Override
    public void createGUI() {
        try {
            // Uses the static context saved by initialize, so initialize has to run first.
            ComponentProvider cp = new ComponentProvider(xletContext);
            Frame rootWindow = cp.getRootWindow();
            sdipApp.createGUI(rootWindow);
        } catch (Throwable t) {
            SystemLogUtils.writeDebugLog(t.getMessage());
        }
    }

    /**
     * <pre>
     * アプリケーションが破棄される際に呼び出されるメソッド.
     * </pre>
     *
     * @param isDaemonshutdown デーモンのシャットダウン
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during termination processing of application.
     */
    @Override
    public void destory(boolean isDaemonshutdown) throws UnifiedClientException {
        try {
            sdipApp.destory(isDaemonshutdown);
        } catch (Throwable t) {
            SystemLogUtils.writeDebugLog(t.getMessage());
            // Any Throwable, including errors, is rethrown as UNEXPECTED_EXCEPTION carrying only
            // the message.
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, t.getMessage());
        }
    }

    /**
     * <pre>
     * アプリケーションの初期化時に呼び出されるメソッド.
     * </pre>
     *
     * @param context XletContext.
     *
     * @throws UnifiedClientException is thrown
     *      when error occurred during install processing of application.
     */
    @Override
    public void initialize(XletContext context) throws UnifiedClientException {
        try {
            // Saved to a static field so createGUI can build its ComponentProvider from it.
            xletContext = context;

            // Xlet引数を読み込む
            String[] argArray = (String[]) context.getXletProperty("jp.co.velralio.dsdk.xlet.args");
            if (argArray != null) {
                // Each argument is trimmed and split at the first '='; entries without '=' are
                // dropped and a later duplicate key overwrites an earlier one. For example, "
                // a=b=c " gives key "a" and value "b=c".
                int samplePanelCfgSize = argArray.length;
                Map<String, String> argmap = new HashMap<String, String>(samplePanelCfgSize);
                for (int i = 0; i < samplePanelCfgSize; i++) {
                    String str = argArray[i];
                    str = str.trim();
                    int cfgPos = str.indexOf('=');
                    if (cfgPos != -1) {
                        argmap.put(str.substring(0, cfgPos), str.substring(cfgPos + 1));
                    }
                }
                AppInfoMgr.setDalpArguments(argmap);
            }

            // A repeated initialize reuses the existing XgSdipAppV2 but calls its initialize
            // again.
            if (null == sdipApp) {
                sdipApp = new XgSdipAppV2();
            }

            // This check always passes, because sdipApp was set just above.
            if (null != sdipApp) {
                sdipApp.initialize(context);
            }
        } catch (Throwable t) {
            // Any failure during initialize is reported as UNEXPECTED_EXCEPTION, while pause and
            // start report UNKNOWN_ERROR.
            t.printStackTrace();
            SystemLogUtils.writeDebugLog(t.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, t.getMessage());
        }
    }

    /**
     * <pre>
     *  アプリケーションが非アクティブになる際に呼び出されるメソッド.
     * </pre>
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during pause processing of application.
     */
    @Override
    public void pause() throws UnifiedClientException {
        try {
            sdipApp.pause();
        } catch (Throwable t) {
            SystemLogUtils.writeDebugLog(t.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNKNOWN_ERROR, t.getMessage());
        }
    }

    /**
     * <pre>
     * GUIが表示される際に呼び出されるメソッド.
     * </pre>
     */
    public void showGUI() {
        try {
            sdipApp.showGUI();
        } catch (Throwable t) {
            SystemLogUtils.writeDebugLog(t.getMessage());
        }
    }

    /**
     * <pre>
     * アプリケーションがアクティブになる際に呼び出されるメソッド.
     * </pre>
     *
     * @throws UnifiedClientException is thrown
     *      when error occurred during start processing of application.
     */
    @Override
    public void start() throws UnifiedClientException {
        try {
            // ホスト運用情報をロードする
            DeviceHostInfo.load();
            sdipApp.start();
        } catch (Throwable t) {
            SystemLogUtils.writeDebugLog(t.getMessage());
            throw new UnifiedClientException(UCExceptionType.UNKNOWN_ERROR, t.getMessage());
        }
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getCapabilities(java.util.List)
     */
    @SuppressWarnings({"rawtypes", "unchecked" })
    @Override
    public Map getCapabilities(List pKeys) {
        // A null key list gives null, but a list with no known keys gives an empty map.
        if (null == pKeys) {
            return null;
        }

        Map retMap = new HashMap();

        // SystemProperty
        if (pKeys.contains(XgSDiPConstants.PROP_SUPPORTED_FUNCTIONS)) {
            Map tempMap = new HashMap();
            // FaxSupport
            String faxSupport = String.valueOf(FaxCapability.getInstance().isSupported());
            List faxList = new ArrayList();
            if (StringUtils.isNotBlank(faxSupport)) {
                faxList.add(faxSupport);
            }

            // ScanSupport
            String scanSupport = String.valueOf(DeviceInfo.getInstance().getScanCapability().isSupported());
            List scanList = new ArrayList();
            if (StringUtils.isNotBlank(scanSupport)) {
                scanList.add(scanSupport);
            }

            tempMap.put(XgSDiPConstants.PROP_SUPPORT_SCAN, scanList);
            tempMap.put(XgSDiPConstants.PROP_SUPPORT_FAX, faxList);

            retMap.putAll(tempMap);
        }

        if (pKeys.contains(XgSDiPConstants.PROP_FAX)) {
            FaxCapability instance = FaxCapability.getInstance();

            Map tempMap = new HashMap();

            List list = instance.getLineTypes();

            // A null line-type list is replaced by an empty list, so "faxLineType" is always
            // present when requested.
            if (null == list) {
                list = new ArrayList();
            }
            tempMap.put("faxLineType", list);

            retMap.putAll(tempMap);
        }
        if (pKeys.contains(XgSDiPConstants.PROP_SCAN)) {
            ScannerCapability instance = DeviceInfo.getInstance().getScanCapability();
            List keys = instance.getSupportedAttributes();

            Map tempMap = null;

            if (null != keys) {
                tempMap = instance.getCapabilities(keys);
            }

            // Scan capabilities are merged straight into the result; a key that matches an earlier
            // entry overwrites it.
            if (null == tempMap) {
                tempMap = new HashMap();
            }
            retMap.putAll(tempMap);
        }

        return retMap;
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getApplicationId()
     */
    @Override
    public String getApplicationId() {
        // The ID and the name return the same string.
        return "jp.co.velralio.xgp.sdip.apl.XgSDiPApplication";
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getApplicationName()
     */
    @Override
    public String getApplicationName() {
        return "jp.co.velralio.xgp.sdip.apl.XgSDiPApplication";
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getApplicationVersion()
     */
    @Override
    public String getApplicationVersion() {
        return AppInfoMgr.getAppVersion();
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @return properties result properties
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during get properties from application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getProperties()
     */
    @SuppressWarnings({"rawtypes", "unchecked" })
    @Override
    public Map getProperties() throws UnifiedClientException {
        return ApplicationProperty.getProperties(null);
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @param keys properties name list
     *
     * @return properties result properties
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during get properties
     *       with indicated properties name from application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getProperties(String[] keys)
     */
    @SuppressWarnings({"rawtypes", "unchecked" })
    @Override
    public Map getProperties(String[] keys) throws UnifiedClientException {
        List list = null;
        if (keys != null) {
            // The array is copied into a list; a null array passes null through to
            // ApplicationProperty.
            list = new ArrayList(keys.length);
            for (int i = 0; i < keys.length; i++) {
                list.add(keys[i]);
            }
        }
        return ApplicationProperty.getProperties(list);
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @return properties name list
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during get properties name list from application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getPropertyNameList()
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List getPropertyNameList() throws UnifiedClientException {
        return ApplicationProperty.getKeyList();
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @param name     property name
     *
     * @return properties value
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during get properties value
     *       with indicated properties name from application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#getPropertyValue(java.lang.String)
     */
    @Override
    public String getPropertyValue(String name) throws UnifiedClientException {
        return ApplicationProperty.getPropertyValue(name);
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @param properties     properties
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during set properties value
     *       with indicated properties name to application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#setProperties(java.util.Map)
     */
    @SuppressWarnings({"rawtypes", "unchecked" })
    @Override
    public void setProperties(Map properties) throws UnifiedClientException {
        if (properties == null) {
            return;
        }
        ApplicationProperty.setProperties(properties);
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @param name     properties name
     * @param value     properties value
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during set properties value
     *       with indicated properties name to application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#setProperty(java.lang.String, java.lang.String)
     */
    @Override
    public void setProperty(String name, String value) throws UnifiedClientException {
        // Null names or values and an empty name are ignored without error.
        if (name == null || value == null || "".equals(name)) {
            return;
        }
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(name, value);
        ApplicationProperty.setProperties(properties);
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @throws UnifiedClientException is thrown
     *       when error occurred during clear properties value from application.
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#clearProperties()
     */
    @Override
    public void clearProperties() throws UnifiedClientException {
        ApplicationProperty.clearProperties(null);
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#hasGUI()
     */
    public boolean hasGUI() {
        return true;
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#install()
     */
    @Override
    public void install() throws UnifiedClientException {

        System.getProperty("xgp.installPath");

    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#recieveMessage(java.lang.String)
     */
    @Override
    public void recieveMessage(String message) {

    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#recieveLocalMessage(java.lang.String)
     */
    @Override
    public void recieveLocalMessage(String pMessage) {
        // Going offline stops the fax receiver; coming online restarts it if needed and processes
        // pending faxes. Other messages are ignored.
        if (UnifiedClientConstants.LocalMessage.OFFLINE.equals(pMessage)) {
            if (FaxReceiver.isStarted()) {
                FaxReceiver.stop();
            }
        } else if (UnifiedClientConstants.LocalMessage.ONLINE.equals(pMessage)) {
            if (!FaxReceiver.isStarted()) {
                FaxReceiver.start();
            }
            FaxProcessor.executeAll();
        }
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#resumeActive()
     */
    @Override
    public void resumeActive() throws UnifiedClientException {
        try {
            sdipApp.resumeActive();

        } catch (XgSdipApplicationException e) {
            e.printStackTrace();
            // Only XgSdipApplicationException is wrapped here; runtime exceptions pass through
            // unchanged.
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#resumePause()
     */
    @Override
    public void resumePause() throws UnifiedClientException {
        try {
            sdipApp.resumePause();
        } catch (XgSdipApplicationException e) {
            e.printStackTrace();
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }

    /**
     * <pre>
     * (非 Javadoc)
     * </pre>
     *
     * @see jp.co.velralio.xgp.common.uc.UCApplication#suspend()
     */
    @Override
    public void suspend() throws UnifiedClientException {
        try {
            sdipApp.suspend();
        } catch (XgSdipApplicationException e) {
            e.printStackTrace();
            throw new UnifiedClientException(UCExceptionType.UNEXPECTED_EXCEPTION, e.getMessage());
        }
    }
}
