/*
 * Drives a scan job on the device panel from scanner events. On start it locks logout, applies the
 * project's scan settings, and sets the output folder and timeout. On count events it shows page
 * progress, and on completion it renames the output files, sends them through SsaAdapter with
 * plugin XML and scan metadata, and cleans up. In mixed-batch mode each pile only prepares the
 * wait for the next one; a countdown timer or a hard-key listener then delivers the files of every
 * pile subfolder together. One shared instance from getInstance holds the counters, key state,
 * captured screen document and flags, while the static mixBatchScanning flag chooses between the
 * normal path and the pile path in receiveScanEvent.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.function.scan.ScannerCondition;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.util.BuzzerManager;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlConsts;
import jp.co.velralio.xgp.sdip.accessor.PropertySchema;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.PanelOperationProtector;
import jp.co.velralio.xgp.sdip.apl.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.XgSdipAppConsts;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.auth.MfdAuthAccessManager;
import jp.co.velralio.xgp.sdip.apl.auth.MfdAuthChecker;
import jp.co.velralio.xgp.sdip.apl.auth.MfdExtAuthAccessManager;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.XgAplScanException;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.uiaction.ScanPreview;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.DiskChecker;
import jp.co.velralio.xgp.sdip.apl.util.DiskFullException;
import jp.co.velralio.xgp.sdip.apl.util.DocumentBuilder;
import jp.co.velralio.xgp.sdip.apl.util.ImageAnalyzer;
import jp.co.velralio.xgp.sdip.apl.util.ScanPageSizes;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgSDiPConstants;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * This class process event of scanning.
 * 
 * 
 */
public final class ScanEventProcessor implements ScanEventReceiver {
    /**
     * The running per-second countdown for a mixed batch, or null when none runs;
     * startMixedBatchCountdown replaces it and stopMixedBatchCountdown cancels and clears it.
     */
    private MixBatchCountdown mixBatchCountdown;
    /**
     * Static, so the mode survives destory and applies to the instance getInstance creates next;
     * it is set only through setMixBatchScanning and reset to false by clearMixBatchInfo.
     */
    private static boolean mixBatchScanning = false;
    /**
     * Pages of the current job, built from the deltas in receiveScanCountEvent; in mixed batch it
     * keeps growing across piles because START resets it only outside that mode.
     */
    private int pageCount = 0;
    /**
     * Last raw count the scanner reported, used to turn each new count into a delta; it is zeroed
     * at START, after a completed pile and after a cancelled pile.
     */
    private int lastScanCount = 0;
    /**
     * Pages of cancelled piles, moved out of pageCount on a mixed-batch cancel and added back only
     * into the scanPageCount attribute.
     */
    private int previousPageCount = 0;
    /**
     * When true, the next cancelled pile ends the whole mixed batch instead of waiting for another
     * pile.
     */
    private boolean piledJobCanceled = false;
    /**
     * One listener object for the processor's lifetime, so the contains checks on the root
     * window's listener list find it again and it is never registered twice.
     */
    private final ScanEventProcessor.MixBatchKeyListener keyListener = new ScanEventProcessor.MixBatchKeyListener();
    /**
     * Root window cached when the listener is added in a completed pile or removed in destory; the
     * buzzer in MixBatchKeyListener plays on it.
     */
    private Window rootWindow = null;
    /**
     * Mirrors the last value given to setStartKey and is what scanStatus reports.
     */
    private boolean startKeyEnabled = false;
    /**
     * Screen data captured at START; status messages and the countdown text are later resolved
     * against it.
     */
    private Document screenDocument = null;
    /**
     * True from START until a count event reports a positive count, so isFirstPageScanError tells
     * whether a failure came before any page was counted.
     */
    private boolean firstPageScanError = true;
    /**
     * Set when a clear-stop pause opens the query dialog; read through isClearStopDialogOpening
     * and cleared by resetClearStopDialogOpening or the next START.
     */
    private boolean clearStopDialogOpen = false;
    /**
     * Set through setCancelledByUser and cleared at START; together with the usercanceled setting
     * it decides whether a cancelled scan switches to the project selector.
     */
    private boolean cancelledByUser = false;
    /**
     * The only rotation type that gets no extra 180-degree platen offset in getRotationOffset.
     */
    private static String rotationTypeC = "TYPE_C";

    /**
     * Created lazily by getInstance and dropped by destory.
     */
    private static ScanEventProcessor instance = null;
    /**
     * Set by cancelScanJob so the FAILED event that follows a cancel is handled as a user stop,
     * not as an error; cleared when that event is handled or at the end of a successful START.
     */
    private boolean scanCancelFlag = false;

    /**
     * Turns the scanner's running count into a delta so pageCount can span several piles. Example:
     * pageCount 5 from earlier piles and lastScanCount 0, a count of 3 adds 3 for 8, and a later
     * count of 4 adds 1 for 9.
     */
    @Override
    public void receiveScanCountEvent(final int scanCount) {

        int deltaCount = scanCount - this.lastScanCount;
        this.pageCount = this.pageCount + deltaCount;
        String message = this.getScanningPageMessage(this.pageCount);
        // Any positive count means a page was read, so later errors are no longer first-page
        // errors.
        if (0 < scanCount) {
            this.firstPageScanError = false;
        }
        // The progress dialog is opened once; while it is the current screen only its message
        // label is rewritten, so a new dialog is not opened for each page.
        if (!"SlashDialog".equals(ScreenManager
                .getUIFramework().getCurrentScreen().getScreenID())) {
            DialogUtils.showDialog("PromptDialog",
                    "SlashDialog",
                    "modaless", message);
        } else {

            try {
                ScreenManager.getUIFramework().updateComponentInfo(
                        "mes",
                        "label", message);
            } catch (UIFrameworkException e) {
                e.printStackTrace();
            }
        }

        // Stored after the display so the next event's delta is measured from this count.
        this.lastScanCount = scanCount;

    }

    /**
     * Called by the countdown once a second with the time left in milliseconds; integer division
     * gives whole seconds, so 5000 becomes 5, and that value goes with the "%SECOND" placeholder
     * into the status-message part of the screen captured at START.
     */
    @Override
    public void recieveBatchTimeoutEvent(long remainingMillis) {
        long remainingSeconds = remainingMillis / 1000;
        String appLang = XgSDiPApplication.getAppInforMgr().getAppLanguage();
        String rst = "SDIP_LCD_B186";
        String firstArg = "%SECOND";
        String lastArg = String.valueOf(remainingSeconds);
        String prompt = ScreenUtils.getHandlingPartID("statusMessage",
                this.screenDocument);
        ScreenUtils.updateHandlingPartIDInfo(prompt, rst,
                appLang, firstArg, lastArg);
    }
    
    /**
     * Loads the localized progress text and puts the given count in place of "%PAGECOUNT"; a count
     * of 8 makes that placeholder read 8.
     */
    public String getScanningPageMessage(int pageCount1) {

        String resourceId = "SDIP_LCD_B183_B184";
        String appLanguage = XgSDiPApplication.getAppInforMgr()
                .getAppLanguage();
        String message = XgAppUtil.getStringFromResourceIDStr(resourceId,
                appLanguage);
        message = StringUtils.replace(message,
                "%PAGECOUNT",
                String.valueOf(pageCount1));
        return message;
    }
    /**
     * Private, so the only instance comes from getInstance.
     */
    private ScanEventProcessor() {

    }

    public void setScanCancelFlag(boolean scanCancelFlag) {
        this.scanCancelFlag = scanCancelFlag;
    }

    public boolean isFirstPageScanError() {
        return this.firstPageScanError;
    }

    public boolean isMixBatchScanning() {
        return mixBatchScanning;
    }

    /**
     * Package-private setter for the static mode flag, which every instance reads.
     */
    static void setMixBatchScanning(boolean mixBatchScanning) {
        ScanEventProcessor.mixBatchScanning = mixBatchScanning;
    }

    /**
     * Marks the piled job as cancelled, so the next cancel-driven FAILED event in mixed batch
     * clears the batch instead of waiting for more piles.
     */
    public void setCanceldPiledMixBatchJob(boolean canceled) {
        this.piledJobCanceled = canceled;
    }

    public ScannerControl getScannerControl() {
        return ScanCtrlProvider.getController();
    }

    /**
     * Looks up the scan-setting plugin in the current project's plugin settings under the unique
     * key built from the scan setting plugin info; the START handler accepts a null result and
     * then leaves ScanSettings untouched.
     */
    private static PluginData getScanSettingPlugin()
            throws UnifiedClientException {
        Map scanSettingPluginInfo = XgAppUtil
                .getScanSettingPluginInfo();
        String uniqueKey = PluginData.getUniqueIdentifier(scanSettingPluginInfo);
        Map pluginSetting = ViewState.getInstance()
                .getProjectSetting().getPluginSettings();
        return (PluginData) pluginSetting.get(uniqueKey);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ScanEventProcessor getInstance() {
        if(instance == null) {
            instance = new ScanEventProcessor();
        }
        return instance;
    }

    /**
     * Dropping the static reference only affects later getInstance calls; callers that still hold
     * this object keep using it. Outside RIS the method returns there, because the key listener is
     * removed from the root window only on RIS.
     */
    public synchronized void destory() {
        if (instance != null) {
            instance = null;
        }
        if (!XgAppUtil.isRIS()) {
            return;
        }

        try {
            this.rootWindow = (Frame) XGPSystem.getRootWindow();
            if (this.rootWindow != null) {

                // Removal happens only when the listener is registered; any failure while reaching
                // the root window is printed and logged, not rethrown.
                if (Arrays.asList(((Component) this.rootWindow)
                        .getKeyListeners()).contains(this.keyListener)) {
                    ((Component) this.rootWindow)
                            .removeKeyListener(this.keyListener);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SystemLogUtils.writeDebugLog("Failed to removeKeyListener.");
        }
    }

    /**
     * A job still processing is stopped, otherwise the scanner is reset; then the sharp key is
     * disabled and the controller destroyed. The flag set last makes the FAILED event expected
     * after a stop take the cancel path in receiveScanEvent or handleScanResult.
     */
    public void cancelScanJob() {
        final ScannerCondition sCond = new ScannerCondition();
        if (sCond.isPROCESSING()) {
            ScanCtrlProvider.getController().stop();
        } else {
            ScanCtrlProvider.getController().reset();
        }

        ScanCtrlProvider.getController().disableSharpKey();
        ScanCtrlProvider.getController().destroy();

        this.setScanCancelFlag(true);
    }

    /**
     * The single synchronized entry for scanner events, so one event is handled fully before the
     * next. Auto logoff is stopped for every event and restarted by the paths that end a job. Each
     * event type branches on mixed-batch mode, and any Throwable is printed and swallowed, so the
     * caller never sees it.
     */
    @Override
    public synchronized void receiveScanEvent(ScanEventResult result) {

        try {
            if (AutoLogoffListener.getInstance().isStarted()) {
                AutoLogoffListener.getInstance().stop();
            }
            int event = result.getEvent();
            // EVENT_IDLE calls handleIdle, which has no body, so only the log lines mark it.
            if (event == ScanEventResult.EVENT_IDLE) {
                Log.log(this, " EVENT_IDLE IN, isMixBatchScanning="
                        + isMixBatchScanning());
                handleIdle();

                Log.log(this, " EVENT_IDLE OUT, isMixBatchScanning="
                        + isMixBatchScanning());

            } else if (event == ScanEventResult.EVENT_START) {
                Log.log(this, " EVENT_START IN, isMixBatchScanning="
                        + isMixBatchScanning());

                // A new pile stops any running countdown so it cannot deliver the batch while this
                // pile scans.
                this.stopMixedBatchCountdown();
                // reset the clear stop dialog and cancelled by user status
                this.clearStopDialogOpen = false;
                this.cancelledByUser = false;
                this.firstPageScanError = true;
                // The labeled block lets the profile-update case leave START early with break
                // after cancelling the job and dispatching the screen change.
                startScan: {
                    try {
                        // The panel screen is disabled for the scan; the finish, clear, cancel and
                        // failure paths enable it again.
                        Screen currentScreen = getActiveScreen();
                        if (null != currentScreen) {
                            currentScreen.updateScreenInfo("enabled", String.valueOf(false));
                        }
                        ProjectManager.getInstance().scanStart();
                        this.keyListener.disarm();
                        this.disableScanKeys();
                        // Only a normal scan or the first pile of a mixed batch checks disk space
                        // and profile updates and resets the page count; later piles keep
                        // accumulating.
                        if (!this.isMixBatchScanning()) {
                            DiskChecker.checkDiskAvailable(System
                                    .getProperty("xgp.dataPath"));
                            String projDistMode = XgAppUtil.getProjectDistMode();
                            // When projects are not embedded and the profile or system changed,
                            // the scan is cancelled and the action chain changeScreen,
                            // ProfileScreen, ProjectSelector is dispatched on the current screen's
                            // onClick.
                            if (!XgSdipAppConsts.PropertyValue.MODE_EMBEDDED
                                    .equalsIgnoreCase(projDistMode)
                                    && ScreenUtils.isProfileOrSystemUpdated()) {
                                this.cancelScanJob();

                                UIEventDispatcher dispatcher = new UIEventDispatcher();
                                String screenID = ScreenManager.getUIFramework()
                                        .getCurrentScreen().getScreenID();
                                List<String> functionNamesList = new ArrayList<String>();
                                functionNamesList
                                        .add("changeScreen");
                                functionNamesList
                                        .add("ProfileScreen");
                                functionNamesList
                                        .add("ProjectSelector");
                                dispatcher.doAction(screenID,
                                        "",
                                        "onClick",
                                        null, functionNamesList);
                                break startScan;
                            }
                            this.pageCount = 0;
                            this.piledJobCanceled = false;
                        }

                        // Logout is locked only after the early checks, so the DiskFullException
                        // path has no lock to release; the generic catch and the paths that end a
                        // job release it.
                        if (MfdAuthChecker.isSupported()) {
                            MfdAuthAccessManager.lockLogout();
                        }
                        if (XgAppUtil.isRIS()) {
                            MfdExtAuthAccessManager.lockExtLogout();
                        }

                        // If the screen data cannot be read, the scan goes on with the previous
                        // screenDocument and an unchanged project setting.
                        try {
                            this.screenDocument = ScreenManager.getUIFramework()
                                    .getScreenData();
                            String screenID = ScreenManager.getUIFramework()
                                    .getCurrentScreen().getScreenID();
                            ViewState.getInstance().updateProjectSetting(screenID,
                                    this.screenDocument);
                        } catch (UIFrameworkException e1) {
                            SystemLogUtils
                            .writeDebugLog("Fail to get current screen data.");
                        }

                        ScanCtrlProvider.getController()
                        .scannerControlInitialize();
                        final PluginData scanSettingPlugin = ScanEventProcessor.getScanSettingPlugin();
                        final Map scanProperties = null == scanSettingPlugin ? null
                                : scanSettingPlugin.getParameterData().getProperties();
                        // An absent plugin or an empty property map leaves ScanSettings as it was.
                        if (null != scanProperties && scanProperties.size() != 0) {
                            // fall back to text type when auto select is not supported
                            String orgType = (String) scanProperties
                                    .get("scanOrgType");
                            if ("AUTO_SELECT"
                                    .equals(orgType)
                                    && !AppConfig.getInstance().isSupportedAcs()) {
                                // The replacement is written both into the map passed to
                                // ScanSettings and, through updateProperties, into the stored
                                // plugin properties, so the settings distributed later also carry
                                // TEXT_TYPE.
                                scanProperties
                                        .remove("scanOrgType");
                                scanProperties
                                        .put("scanOrgType",
                                                "TEXT_TYPE");
                                Map newscanProperties = new HashMap(
                                        2);
                                newscanProperties
                                        .put("scanOrgType",
                                                "TEXT_TYPE");
                                getScanSettingPlugin().getParameterData()
                                .updateProperties(newscanProperties,
                                        null, null);
                            }
                            ScanSettings.getInstance().setAttributes(
                                    scanProperties);
                        }
                        
                        // Zeroed so the first count event of this pile is taken whole as a delta.
                        this.lastScanCount = 0;
                        
                        // searchable pdf and thumbnail preview can not be used together
                        if (ViewState.getInstance().isShowPreview()) {
                            if (ScanCtrlProvider.getController().getScanData()
                                    .isSearchablePdf()) {
                                // This exception is caught below, where it gets its own log line
                                // and a fixed message instead of the generic error text.
                                throw new XgAplScanException(
                                        "ERROR_ID_SEARCHABLE_PDF_AND_PREVIEW_ENABLED");
                            } else {
                                ScanCtrlProvider.getController().getScanData()
                                .setScanReqConfirm("THUMBNAIL_ON");
                            }
                        } else {
                            ScanCtrlProvider.getController().getScanData()
                            .setScanReqConfirm("THUMBNAIL_OFF");
                        }
                        // Each START points the controller at a subfolder produced by
                        // generateSingleSubfolder under the app scan path; deliverMixBatch later
                        // reads all subfolders under that folder's parent.
                        String appScanPath = XgSDiPApplication.getAppInforMgr()
                                .getAppScanOutPath();
                        String subFolderPath = XgAppUtil
                                .generateSingleSubfolder(appScanPath);
                        ScanCtrlProvider.getController()
                        .setOutputPath(subFolderPath);
                        // the timeout depends on the source mode (batch, SADF or normal glass)
                        Map props = null == scanProperties ? new HashMap() : scanProperties;
                        long timeOut;
                        if (ScanAttrConsts.SOURCE_MODE_BATCH_MODE.equals(props.get(ScanAttrConsts.SCAN_ATTR_SOURCE_MODE))) {
                            timeOut = GCAdapter.getLongWithFullId(
                                    "XG-SDiP_Application.uiaction.nextScan.Batch.timeOut",
                                    XgSDiPConstants.GC_VAL_NEXTSCAN_BATCH_TIMEOUT_DEFAULT);
                        } else if (ScanAttrConsts.SOURCE_MODE_SADF_MODE.equals(props.get(ScanAttrConsts.SCAN_ATTR_SOURCE_MODE))) {
                            timeOut = GCAdapter.getLongWithFullId(
                                    "XG-SDiP_Application.uiaction.nextScan.SADF.timeOut",
                                    XgSDiPConstants.GC_VAL_NEXTSCAN_SADF_TIMEOUT_DEFAULT);
                        } else {
                            timeOut = GCAdapter.getLongWithFullId(
                                    "XG-SDiP_Application.uiaction.nextScan.NormalGlass.timeOut",
                                    XgSDiPConstants.GC_VAL_NEXTSCAN_NORMALGLASS_TIMEOUT_DEFAULT);
                        }
                        // A configured timeout of zero or less is replaced by 60.
                        if (0 < timeOut) {
                            this.getScannerControl().setTimeout(timeOut);
                        } else {
                            this.getScannerControl().setTimeout(60L);
                        }
                        // Cleared only when setup succeeded; both catch paths call cancelScanJob,
                        // which sets it again.
                        this.scanCancelFlag = false;
                    } catch (DiskFullException e) {
                        this.cancelScanJob();
                        DialogUtils.showErrorDialog(
                                ExceptionHandler.getExceptionErrMsg(e), true);
                        DiskChecker.notifyAdministrator(
                                ScanEventProcessor.class.getName(), e.getMessage(),
                                false);
                    } catch (Throwable t) {
                        if (MfdAuthChecker.isSupported()) {
                            if (MfdAuthAccessManager.isLockLogout()
                                    && !MfdAuthAccessManager.unlockLogout()) {
                                SystemLogUtils.writeDebugLog("Unlock failed");
                            }
                        }
                        if (XgAppUtil.isRIS()) {
                            if (MfdExtAuthAccessManager.isLockExtLogout()) {
                                MfdExtAuthAccessManager.unlockExtLogout();
                            }
                        }
                        ProjectManager.getInstance().scanFinished();
                        this.cancelScanJob();

                        String errorMessage;
                        // The searchable-PDF-with-preview case gets a fixed localized message and
                        // a system log entry; all other failures get the message ExceptionHandler
                        // derives.
                        if (t instanceof XgAplScanException) {
                            t.printStackTrace();
                            String message = "Preview N/A for OCRscan.PDF. Switch off";
                            SystemLogUtils.writeSystemLog("info",
                                    this.getClass().getName(), "", message, 0, 0,
                                    "sdipesac");
                            String resourceID = "SDiP_uWVGA_LCD_B132";
                            String language = XgSDiPApplication.getAppInforMgr()
                                    .getAppLanguage();
                            errorMessage = XgAppUtil.getStringFromResourceIDStr(
                                    resourceID, language);
                        } else {
                            errorMessage = ExceptionHandler.getExceptionErrMsg(t);
                        }

                        DialogUtils.showErrorDialog(errorMessage, true);
                        SystemLogUtils.writeDebugLog("Distribution failed for scan!");
                    }
                }

                Log.log(this, " EVENT_START OUT, isMixBatchScanning="
                        + isMixBatchScanning());

            } else if (event == ScanEventResult.EVENT_CONTINUE_START) {
                Log.log(this, " EVENT_CONTINUE_START IN, isMixBatchScanning="
                        + isMixBatchScanning());
                // On a continued start the sharp key is turned off, clear stop stays available and
                // the start key is disabled while the pile runs.
                ScanCtrlProvider.getController().disableSharpKey();
                ScanCtrlProvider.getController().enableClearStopKey();
                this.setStartKey(false);
                Log.log(this, " EVENT_CONTINUE_START OUT, isMixBatchScanning="
                        + isMixBatchScanning());

            } else if (event == ScanEventResult.EVENT_PAUSED) {
                Log.log(this, " EVENT_PAUSED IN, isMixBatchScanning="
                        + isMixBatchScanning());
                // In mixed batch a pause is resolved here, not in handleScanResult: it uses
                // mix-batch dialogs and ends the scan with execScanEnd when the result is a
                // success or has no message.
                if (isMixBatchScanning()) {
                    disableScanKeys();
                    DialogUtils.closeDialog();
                    if (AutoLogoffListener.getInstance().isStarted()) {
                        AutoLogoffListener.getInstance().stop();
                    }
                    // resolveErrorResult may turn reasons 101 and 102 into a plain pause, or open
                    // the preview for 203.
                    ScanEventResult tmpResult = resolveErrorResult(result);
                    String appLang = XgSDiPApplication.getAppInforMgr()
                            .getAppLanguage();
                    String message = tmpResult.getErrorResource()
                            .getDisplayMessage(appLang);

                    if (tmpResult.getErrorResource().isSuccess()
                            || message == null) {
                        ScanCtrlProvider.getController().execScanEnd();

                    } else {
                        if (tmpResult.isScanContinuance()) {

                            if (tmpResult.getErrorReason().intValue() == 203) {
                                // scanned all thumbnail page, no need show
                                // query dialog
                            } else {
                                // when clear stop pressed, set clear stop dialog open flag
                                if (ScanEventResult.REASON_CLEAR_STOP
                                        .equals(tmpResult.getErrorReason())) {
                                    this.clearStopDialogOpen = true;
                                }
                                DialogUtils
                                .showDialog(
                                        "PromptDialog",
                                        "QueryDialog",
                                        "modal", message);
                            }
                        } else if (null == message || "".equals(message)) {
                            this.setScanCancelFlag(true);
                            this.getScannerControl().destroy();
                            DialogUtils.closeDialog();
                            Screen currentScreen = getActiveScreen();
                            if (null != currentScreen) {
                                currentScreen.updateScreenInfo("enabled", String.valueOf(true));
                            }
                            ScreenUtils.updateStatusMessage();
                            SystemLogUtils
                            .writeSystemLog(
                                    "info",
                                    this.getClass().getName(),
                                    "",
                                    "Scan failed and the failed reason is not clear.",
                                    0, 0, "sdipesac");
                        } else {
                            // Any other message opens the mix-batch error dialog, followed on a
                            // new line by the SDiP_LCD_B377 text.
                            DialogUtils
                            .showDialog(
                                    "PromptDialog",
                                    "ErrorDialogForMixBatch",
                                    "modal",
                                    message
                                    + "\n"
                                    + XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B377", appLang));
                        }
                    }
                } else {
                    handleScanResult(result);
                }
                Log.log(this, " EVENT_PAUSED OUT, isMixBatchScanning="
                        + isMixBatchScanning());
            } else if (event == ScanEventResult.EVENT_FAILED) {
                Log.log(this, " EVENT_FAILED IN, isMixBatchScanning="
                        + isMixBatchScanning());
                if (isMixBatchScanning()) {
                    // A FAILED event after cancelScanJob ends one pile; it is not an error.
                    if (this.scanCancelFlag) {
                        this.scanCancelFlag = false;
                        
                        if (ScreenUtils.isCurrScreenAbleToAutoLogOff()) {
                            XgAppUtil.startAutoLogoffTimer();
                        }

                        // The cancelled pile's pages leave pageCount but stay counted in
                        // previousPageCount. Example: pageCount 8 and lastScanCount 3 give
                        // previousPageCount 3 and pageCount 5.
                        this.previousPageCount = this.previousPageCount
                                + this.lastScanCount;
                        this.pageCount = this.pageCount - this.lastScanCount;
                        this.lastScanCount = 0;

                        // With the piled job cancelled or no pages left there is nothing to
                        // deliver, so the batch is cleared; with the usercanceled setting and a
                        // user cancel the project selector is shown.
                        if (this.piledJobCanceled || this.pageCount <= 0) {
                            this.clearMixBatchInfo();
                            if (GCAdapter
                                    .getBooleanWithFullId(
                                            "XG-SDiP_Application.logout.usercanceled",
                                            false)
                                            && cancelledByUser) {
                                this.changeToProjectSelector();
                            }

                        } else {
                            // Otherwise only the cancelled pile's subfolder is deleted, and the
                            // batch waits for the next pile with the countdown running, the
                            // listener armed and the keys enabled.
                            String currPath = ScanCtrlProvider.getController()
                                    .getOutputPath();
                            deleteDirectory(currPath);

                            boolean doCountDown = GCAdapter
                                    .getBooleanWithFullId(
                                            "XG-SDiP_Application.uiaction.nextScan.MixedBatch.doCountDown",
                                            false);
                            // The fixed waiting message is shown only when no countdown will
                            // rewrite the status line each second.
                            if (!doCountDown) {
                                ScreenUtils
                                .updateStatusMessage("SDIP_LCD_B185");
                            }

                            this.startMixedBatchCountdown();
                            this.keyListener.arm();
                            ScanCtrlProvider.getController()
                            .enableClearStopKey();
                            ScanCtrlProvider.getController().enableSharpKey();
                            this.setStartKey(true);
                        }
                    } else {
                        // A real failure in mixed batch: an empty or null message ends the job
                        // quietly with a system log entry, any other message opens the mix-batch
                        // error dialog.
                        String appLang = XgSDiPApplication.getAppInforMgr()
                                .getAppLanguage();
                        String message = result.getErrorResource()
                                .getDisplayMessage(appLang);
                        if (null == message || "".equals(message)) {
                            this.setScanCancelFlag(true);
                            this.getScannerControl().destroy();
                            DialogUtils.closeDialog();
                            Screen currentScreen = getActiveScreen();
                            if (null != currentScreen) {
                                currentScreen.updateScreenInfo("enabled", String.valueOf(true));

                            }
                            ScreenUtils.updateStatusMessage();
                            SystemLogUtils
                            .writeSystemLog(
                                    "info",
                                    this.getClass().getName(),
                                    "",
                                    "Scan failed and the failed reason is not clear.",
                                    0,0 ,"sdipesac");
                        } else {
                            DialogUtils
                            .showDialog(
                                    "PromptDialog",
                                    "ErrorDialogForMixBatch",
                                    "modal",
                                    message
                                    + "\n"
                                    + XgAppUtil.getStringFromResourceIDStr(
                                            "SDiP_LCD_B377", appLang));
                        }
                    }
                } else {
                    handleScanResult(result);
                }
                Log.log(this, " EVENT_FAILED OUT, isMixBatchScanning="
                        + isMixBatchScanning());
            } else if (event == ScanEventResult.EVENT_COMPLETED) {
                Log.log(this, " EVENT_COMPLETE IN, isMixBatchScanning="
                        + isMixBatchScanning());
                // A completed pile does not distribute; it only sets up the wait for the next pile
                // or for delivery.
                if (isMixBatchScanning()) {
                    try {
                        this.disableScanKeys();
                        boolean doCountDown = GCAdapter
                                .getBooleanWithFullId(
                                        "XG-SDiP_Application.uiaction.nextScan.MixedBatch.doCountDown",
                                        false);
                        if (!doCountDown) {
                            ScreenUtils
                            .updateStatusMessage("SDIP_LCD_B185");
                        }

                        // The root window is fetched and cached each time so the listener can be
                        // registered on it and the buzzer played on it.
                        this.rootWindow = (Frame) XGPSystem.getRootWindow();
                        if (this.rootWindow != null) {
                            // register hard-key listener for the panel keys
                            if (!Arrays.asList(
                                    ((Component) this.rootWindow)
                                    .getKeyListeners()).contains(
                                            this.keyListener)) {
                                ((Component) this.rootWindow)
                                .addKeyListener(this.keyListener);
                            }
                        } else {
                            SystemLogUtils
                            .writeDebugLog("Failed to add keyListener.");
                        }
                        DialogUtils.closeDialog();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        String resError = ExceptionHandler
                                .getExceptionErrMsg(t);
                        DialogUtils.showErrorDialog(resError, true);
                        SystemLogUtils
                        .writeDebugLog("Distribution failed for scan!");
                    } finally {
                        // Whatever happened above, the keys and listener are enabled again and
                        // lastScanCount is zeroed, so the next pile's first count is taken whole
                        // as a delta.
                        this.lastScanCount = 0;
                        this.keyListener.arm();
                        ScanCtrlProvider.getController().enableClearStopKey();
                        ScanCtrlProvider.getController().enableSharpKey();
                        this.setStartKey(true);
                    }
                } else {
                    // A normal job distributes at once.
                    finishScan();
                }
                Log.log(this, " EVENT_COMPLETE OUT, isMixBatchScanning="
                        + isMixBatchScanning());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private synchronized void handleIdle() {

    }

    /**
     * processing the scanning result.
     * 
     * @param result
     *            the result of scanning result
     */
    private void handleScanResult(ScanEventResult result) {
        // A FAILED event after cancelScanJob is a user stop: the locks are released, the count
        // reset, the output deleted, the screen enabled again and, with the usercanceled setting,
        // the project selector shown; no error dialog appears.
        if (this.scanCancelFlag
                && result.getEvent() == ScanEventResult.EVENT_FAILED) {
            this.scanCancelFlag = false;
            if (ScreenUtils.isCurrScreenAbleToAutoLogOff()) {
                XgAppUtil.startAutoLogoffTimer();
            }

            if (MfdAuthChecker.isSupported()) {
                if (MfdAuthAccessManager.isLockLogout()
                        && !MfdAuthAccessManager.unlockLogout()) {
                    SystemLogUtils.writeDebugLog("Unlock failed");
                }
            }
            if (XgAppUtil.isRIS()) {
                if (MfdExtAuthAccessManager.isLockExtLogout()) {
                    MfdExtAuthAccessManager.unlockExtLogout();
                }
            }
            this.pageCount = 0;
            ProjectManager.getInstance().scanFinished();
            String path = ScanCtrlProvider.getController().getOutputPath();
            deleteDirectory(path);
            Screen currentScreen = getActiveScreen();
            if (null != currentScreen) {
                currentScreen.updateScreenInfo("enabled", String.valueOf(true));
            }
            ScreenUtils.updateStatusMessage();
            this.setStartKey(true);
            if (GCAdapter.getBooleanWithFullId(
                    "XG-SDiP_Application.logout.usercanceled", false)
                    && cancelledByUser) {
                // Cleared here so a later failure does not switch screens again.
                cancelledByUser = false;
                this.changeToProjectSelector();
            }
            return;
        }
        disableScanKeys();
        DialogUtils.closeDialog();
        if (AutoLogoffListener.getInstance().isStarted()) {
            AutoLogoffListener.getInstance().stop();
        }
        ScanEventResult tmpResult = resolveErrorResult(result);
        String appLang = XgSDiPApplication.getAppInforMgr().getAppLanguage();
        String message = tmpResult.getErrorResource()
                .getDisplayMessage(appLang);
        // A success or a result with no message enables the keys again, except reason 203, where
        // the preview opened by resolveErrorResult takes over.
        if (tmpResult.getErrorResource().isSuccess() || message == null) {
            if (tmpResult.getErrorReason().equals(
                    Integer.valueOf(203))) {
                // scanned all thumbnail pages, nothing more to do
            } else {
                // In batch mode the status line shows the result's display resource.
                if (ScanCtrlProvider.getController().getScanData().isBATCHMode()) {
                    ScreenUtils.updateStatusMessage(this.screenDocument, result
                            .getErrorResource().getDisplayResource());
                }
                ScanCtrlProvider.getController().enableSharpKey();
                ScanCtrlProvider.getController().enableClearStopKey();
                this.setStartKey(true);
            }
        } else {
            // Continuable results ask the user how to go on: a clear-stop pause opens the query
            // dialog without a message, other pauses show the message, and any other continuable
            // result opens an error dialog.
            if (tmpResult.isScanContinuance()) {
                // when clear stop pressed, set clear stop dialog open flag
                if (ScanEventResult.REASON_CLEAR_STOP.equals(tmpResult
                        .getErrorReason())) {
                    this.clearStopDialogOpen = true;
                    DialogUtils.showDialog(
                            "PromptDialog",
                            "QueryDialog",
                            "modal", null);

                } else if (tmpResult.getEvent() == ScanEventResult.EVENT_PAUSED) {
                    if (tmpResult.getErrorReason().intValue() == 203) {
                        // scanned all thumbnail page, no need to show query
                        // dialog
                    } else {
                        DialogUtils
                                .showDialog(
                                        "PromptDialog",
                                        "QueryDialog",
                                        "modal", message);
                    }
                } else {
                    DialogUtils
                            .showDialog(
                                    "PromptDialog",
                                    "ErrorDialog",
                                    "modal",
                                    message
                                            + "\n"
                                            + XgAppUtil
                                                    .getStringFromResourceIDStr(
                                                            "SDiP_LCD_B377",
                                                            appLang));
                }
            } else {
                // A non-continuable error shows the error dialog and writes an error log with the
                // error code and reason.
                DialogUtils
                        .showDialog(
                                "PromptDialog",
                                "ErrorDialog",
                                "modal",
                                message
                                        + "\n"
                                        + XgAppUtil
                                                .getStringFromResourceIDStr(
                                                        "SDiP_LCD_B377",
                                                        appLang));
                /*
                 * Write log.
                 */
                ScanEventResult errInfo = tmpResult;
                SystemLog.writeError(
                        "",
                        "sdipesac",
                        this.getClass().getName(),
                        "processPauseAndError",
                        errInfo.getErrorResource().getErrorCode(),
                        "Scan failed. Reason code is ("
                                + errInfo.getErrorReason() + ").");
            }
        }
    }

    /**
     * Runs when a normal job completes: it closes dialogs, sorts the files in the output folder,
     * renames each to the name getStandImageFileName returns when that is not blank, and
     * distributes them. The finally block always releases the logout locks, ends the project's
     * scan state, restarts auto logoff when allowed, deletes the output folder and zeroes all
     * three counters.
     */
    private void finishScan() {
        try {
            DialogUtils.closeDialog();
            try {
                if (AutoLogoffListener.getInstance().isStarted()) {
                    AutoLogoffListener.getInstance().stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outside ADF mode the status line is refreshed from the screen document captured at
            // START.
            if (!ScanCtrlProvider.getController().getScanData().isADFMode()) {
                ScreenUtils.updateStatusMessage(this.screenDocument);
            }

            ScanCtrlProvider.getController().disableSharpKey();
            this.setStartKey(false);

            final List<File> scannedFiles = new ArrayList<File>();

            final File[] fileList = new File(ScanCtrlProvider.getController()
                    .getOutputPath()).listFiles();

            // File arrays sort lexicographically by pathname, which fixes the order of pages
            // handed to distribution.
            Arrays.sort(fileList);

            for (int i = 0; i < fileList.length; i++) {
                final String fileExt = XgAppUtil.getStandImageFileName(fileList[i].getAbsolutePath());
                if (StringUtils.isNotBlank(fileExt)) {
                    final File renamedFile = new File(fileExt);
                    fileList[i].renameTo(renamedFile);
                    scannedFiles.add(renamedFile);
                } else {
                    scannedFiles.add(fileList[i]);
                }
            }

            if (scannedFiles.size() > 0) {
                this.distributeScannedFiles(scannedFiles);
            }

            // Holding the screen-change mutex keeps the panel lock and the screen switch from
            // interleaving with other screen changes.
            synchronized (XgSDiPApplication.getAppInforMgr()
                    .getChangeScreenMutex()) {
                if (XgSDiPApplication.getAppInforMgr().isLockedEntry()) {
                    final String lockStr = XgAppUtil
                            .getStringFromResourceIDStr(
                                    "SDiP_LCD_B345",
                                    XgSDiPApplication.getAppInforMgr()
                                            .getAppLanguage());
                    PanelOperationProtector.lockPanel(lockStr);
                }

                // With scancomplete logout the project selector is shown; otherwise either the
                // completion dialog opens or the start key is enabled at once.
                if (GCAdapter.getBooleanWithFullId(
                        "XG-SDiP_Application.logout.scancomplete", false)) {
                    this.changeToProjectSelector();
                } else {
                    if (XgAppUtil.isShowScanCompleteDialog()) {
                        showScanCompletionDialog();
                    } else {
                        this.setStartKey(true);
                    }
                }
            }
            Screen currentScreen = getActiveScreen();
            if (null != currentScreen) {
                currentScreen.updateScreenInfo("enabled", String.valueOf(true));

            }
        } catch (Throwable t) {
            t.printStackTrace();
            final String errMsg = ExceptionHandler.getExceptionErrMsg(t);
            DialogUtils.showErrorDialog(errMsg, true);
            SystemLogUtils.writeDebugLog("Distribution failed for scan!");
        } finally {
            if (MfdAuthChecker.isSupported()) {
                if (MfdAuthAccessManager.isLockLogout()
                        && !MfdAuthAccessManager.unlockLogout()) {
                    SystemLogUtils.writeDebugLog("Unlock failed");
                }
            }
            if (XgAppUtil.isRIS()) {
                if (MfdExtAuthAccessManager.isLockExtLogout()) {
                    MfdExtAuthAccessManager.unlockExtLogout();
                }
            }
            ProjectManager.getInstance().scanFinished();

            if (ScreenUtils.isCurrScreenAbleToAutoLogOff()) {
                XgAppUtil.startAutoLogoffTimer();
            }
            final String curPath = ScanCtrlProvider.getController()
                    .getOutputPath();
            deleteDirectory(curPath);
            this.pageCount = 0;
            this.lastScanCount = 0;
            this.previousPageCount = 0;
        }
    }
    
    /**
     * Clear mix batch cached information.
     */
    public synchronized void clearMixBatchInfo() {
        this.pageCount = 0;
        this.lastScanCount = 0;
        this.previousPageCount = 0;
        this.piledJobCanceled = false;
        ProjectManager.getInstance().scanFinished();
        ScanEventProcessor.mixBatchScanning = false;
        final String path = new File(ScanCtrlProvider.getController()
                .getOutputPath()).getParent();
        deleteDirectory(path);
        Screen currentScreen = getActiveScreen();
        if (null != currentScreen) {
            currentScreen.updateScreenInfo("enabled", String.valueOf(true));
        }
        if (!ScanCtrlProvider.getController().getScanData().isADFMode()) {
            ScreenUtils.updateStatusMessage(this.screenDocument);
        }

        this.keyListener.disarm();
        ScanCtrlProvider.getController().disableClearStopKey();
        ScanCtrlProvider.getController().disableSharpKey();
        if (!DialogUtils.isOpenDialog()) {
            if (!GCAdapter
                    .getBooleanWithFullId(
                            "XG-SDiP_Application.logout.scancomplete",
                            false)) {
                this.setStartKey(true);
            }
        }
        if (MfdAuthChecker.isSupported()) {
            if (MfdAuthAccessManager.isLockLogout()
                    && !MfdAuthAccessManager.unlockLogout()) {
                SystemLogUtils.writeDebugLog("Unlock failed");
            }
        }
        if (XgAppUtil.isRIS()) {
            if (MfdExtAuthAccessManager.isLockExtLogout()) {
                MfdExtAuthAccessManager.unlockExtLogout();
            }
        }
    }

    /**
     * Prefers the dialog screen held by ViewState and falls back to the current UI screen.
     */
    private static Screen getActiveScreen() {
        Screen activeScreen = (Screen) ViewState.getInstance()
                .getDialogScreen();

        if (null == activeScreen) {
            activeScreen = ScreenManager.getUIFramework().getCurrentScreen();
        }
        return activeScreen;
    }

    private static void showScanCompletionDialog() {
        final String resourceID = "SDIP_LCD_B395";
        final String appLanguage = XgSDiPApplication.getAppInforMgr()
                .getAppLanguage();
        final String message = XgAppUtil.getStringFromResourceIDStr(resourceID,
                appLanguage);
        DialogUtils.showDialog("PromptDialog",
                "ScanCompletionDialog",
                "modal", message);
    }

    /**
     * Reasons 101 and 102 become a plain pause with reason none, and in mixed batch without
     * preview and with pages counted the countdown restarts. For 203 in mixed batch with zero
     * thumbnail pages the scanner just continues; otherwise the preview opens, and any failure
     * there becomes a FAILED result with reason other error. Every other reason returns the input
     * unchanged.
     */
    private ScanEventResult resolveErrorResult(final ScanEventResult result) {

        ScanEventResult wResult = result;
        switch (result.getErrorReason()) {
            case 101:
            case 102:
                if (isMixBatchScanning()
                        && !ViewState.getInstance().isShowPreview()
                        && this.pageCount != 0) {
                    this.startMixedBatchCountdown();
                }
                wResult = new ScanEventResult(
                        ScanEventResult.EVENT_PAUSED,
                        false,
                        ScanEventResult.REASON_NONE);
                break;
            case 203:
                try {
                    if (isMixBatchScanning()) {
                        // no thumbnail pages left: go on scanning
                        int iPages = getScannerControl()
                                .getScannedAllThumbnailPage();
                        if (0 == iPages) {
                            getScannerControl().continueScanJob();
                            // This break leaves the switch with the original result.
                            break ;
                        }
                    }
                    Screen currentScreen = ScreenManager.getUIFramework()
                            .getCurrentScreen();

                    try {
                        ScanPreview scanPreview = new ScanPreview(currentScreen);
                        scanPreview.createGUI();
                        scanPreview.showGUI();
                    } catch (Exception e) {
                        // On a preview failure the earlier screen is made current again before
                        // rethrowing to the outer catch.
                        ScreenManager.getUIFramework().setCurrentScreen(
                                currentScreen);
                        throw e;
                    }
                } catch (Throwable t) {
                    wResult = new ScanEventResult(
                            ScanEventResult.EVENT_FAILED,
                            false,
                            ScanEventResult.REASON_OTHER_ERROR);
                }
                break;
            default:
                break;
        }
        return wResult;
    }

    /**
     * Deletes a directory tree; a null path, a non-directory and a missing path are ignored, and
     * other IO errors are only printed.
     */
    private static void deleteDirectory(final String dirPath) {
        if (dirPath != null) {
            final File dir = new File(dirPath);
            if (dir.isDirectory()) {
                try {
                    FileUtils.forceDelete(dir);
                } catch (NullPointerException n) {
                } catch (FileNotFoundException f) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the distribution XML with profile, group and project IDs and one plugin element per
     * project plugin, derives the document name, then transmits the files and distributes them
     * with the scan parameters and the login subject. An SSAException reaches the caller, and
     * terminate is called in every case.
     */
    private void distributeScannedFiles(final List<File> scannedFiles)
            throws SSAException {
        final DistributionDataXmlSetter setter = new DistributionDataXmlSetter();
        setter.init();
        final String profileId = XgSDiPApplication.getAppInforMgr()
                .getAppProfileId();
        final String groupId = (String) ViewState.getInstance().getCurrentProjInfos()
                .get("GroupId");
        final String projectId = (String) ViewState.getInstance().getCurrentProjInfos()
                .get("ProjectId");
        setter.setProfileId(profileId);
        setter.setGroupId(groupId);
        setter.setProjectId(projectId);

        final Map settings = ViewState
                .getInstance().getProjectSetting().getPluginSettings();

        // Add input plugins
        final Element domInputPlugins = KDomUtil.createElement(
                "root", null);

        for (final Iterator it = settings.keySet().iterator(); it
                .hasNext();) {
            final PluginData plugin = (PluginData) settings.get(it.next());
            KDomUtil.addElement(domInputPlugins, toPluginElement(plugin));
        }

        setter.addUserInputDataPlugins(domInputPlugins);

        final Document doc = setter.getDoc();
        final String docName0 = ViewState.getInstance().getDocumentName();
        final Date tempDate = new Date();
        final FastDateFormat fdf = FastDateFormat
                .getInstance("yyyyMMddHHmmss");
        final String dateStr = fdf.format(tempDate);
        String docName = docName0;
        String docNameAdd = null;

        final String addFlag = XgSDiPApplication.getAppInforMgr()
                .getProfileProps().getDocNameType();
        // With name type "1" a timestamp is appended, so "Report" becomes "Report_" plus the
        // 14-digit yyyyMMddHHmmss stamp; otherwise the name is kept. A null or empty name becomes
        // the stamp alone in both cases.
        if ("1".equals(addFlag)) {
            if (docName != null && !"".equals(docName)) {
                docNameAdd = docName + "_" + dateStr;
            } else {
                docNameAdd = dateStr;
            }
            docName = docNameAdd;
        } else {
            if (docName != null && !"".equals(docName)) {
                docNameAdd = docName;
            } else {
                docNameAdd = dateStr;
            }
            docName = docNameAdd;
        }

        // every transmitted file carries the document name
        final int fileCount = scannedFiles.size();
        final List mapList = new ArrayList();
        for (int i = 0; i < fileCount; i++) {
            final Map file = new HashMap();
            file.put("name", docName);
            mapList.add(file);
        }

        // set scan_parameter in map
        final ScanData scanData = ScanCtrlProvider.getController()
                .getScanData();
        Map scanParam = null;
        // For non-searchable output, AUTO_SELECT scans get a rotation whenever they are left-fed;
        // other types only when the first image's type value is 1.
        if ("AUTO_SELECT".equals(scanData
                .getScanOrgTypeName())) {
            scanParam = createScanParameters(scanData, docName, scannedFiles,
                    true);
        } else {
            scanParam = createScanParameters(scanData, docName, scannedFiles,
                    false);
        }

        final Map userInputData = scanParam;
        // The same map is passed as userInputData, so the document properties added here are
        // distributed too.
        DocumentBuilder.addDocumentProperties(scanParam, tempDate);

        final Subject subject = LoginManager.getInstance().getLoginSubject();
        String fileID = null;
        try {
            fileID = SsaAdapter.getInstance().initialize();
            SsaAdapter.getInstance().transmit(scannedFiles, mapList, fileID);

            SsaAdapter.getInstance().distribute(userInputData, doc, subject,
                    fileID);
        } catch (SSAException e) {
            throw e;
        } finally {
            // terminate runs even when initialize failed, in which case fileID is still null.
            SsaAdapter.getInstance().terminate(fileID);
        }
    }

    /**
     * Collects the scan attributes sent with the distribution into a String map; later puts
     * override earlier keys, and project metadata is merged last, so its entries win.
     */
    private Map<String, String> createScanParameters(final ScanData scanData,
            final String docName, final List<File> files,
            final boolean useRotationOffset) {
        final Map<String, String> scanAttrProps = new HashMap<String, String>();
        // create parameter
        scanAttrProps.put("application",
                "scan");
        scanAttrProps.put("language",
                XgSDiPApplication.getAppInforMgr().getAppLanguage());

        // scanned resolution is set to output metadata
        scanAttrProps.put("xResolution",
                scanData.getScanCrossFeedResolutionName());
        scanAttrProps.put("yResolution",
                scanData.getScanFeedResolutionName());

        String strscanMethod = null;
        // Scan method is MIX for mixed batch, otherwise PLATEN in manual mode and ADF in every
        // other case.
        if (isMixBatchScanning()) {
            strscanMethod = "MIX";
        } else {
            if (ScanCtrlProvider.getController().getScanData().isManualMode()) {
                strscanMethod = "PLATEN";
            } else {
                strscanMethod = "ADF";
            }
        }
        scanAttrProps
                .put("scanMethod", strscanMethod);
        // the image size of a searchable PDF is not detected
        if (scanData.isSearchablePdf()) {
            Map<String, String> scanImageMap = new HashMap<String, String>();
            scanImageMap.put("width", "undetected");
            scanImageMap
            .put("length", "undetected");
            scanImageMap.put("pageSize",
                    "undetected");
            scanImageMap.put("contentType",
                    ScanPageSizes.getContentType(ImageAnalyzer.IMAGE_TYPE_PDF));
            scanImageMap.put("rotation",
                    "0");
            scanAttrProps.putAll(scanImageMap);
        } else {
            Map<String, String> scanImageMap = new HashMap<String, String>();
            // Size and type come from the first file only; entries 0, 1 and 4 of the returned
            // array are used as width, length and image type.
            int[] imageProp = ScanPageSizes.getImageSize(files.get(0));
            scanImageMap.put("width",
                    String.valueOf(imageProp[0]));
            scanImageMap.put("length",
                    String.valueOf(imageProp[1]));
            scanImageMap.put("contentType",
                    ScanPageSizes.getContentType(imageProp[4]));
            // left-feed originals are turned by 90 degrees, platen scans may
            // need an additional offset
            int rotation = 0;
            if (useRotationOffset) {
                String scanFeedDir = ScanCtrlProvider.getController()
                        .getScanData().getScanFeedDirection();
                if (ScanAttrConsts.ORIENTATION_LEFT_FEED
                        .equals(scanFeedDir)) {
                    // Example: a left-fed platen scan on a machine whose rotation type is not
                    // TYPE_C gets 90 + 180 = 270; on TYPE_C or outside manual mode it gets 90.
                    rotation = 90
                            + (ScanCtrlProvider.getController().getScanData()
                                    .isManualMode() ? ScanEventProcessor
                                            .getRotationOffset() : 0);
                }
            } else {
                if (imageProp[4] == 1) {
                    String scanFeedDir = ScanCtrlProvider.getController()
                            .getScanData().getScanFeedDirection();
                    if (ScanAttrConsts.ORIENTATION_LEFT_FEED
                            .equals(scanFeedDir)) {
                        rotation = 90
                                + (ScanCtrlProvider.getController()
                                        .getScanData().isManualMode() ? ScanEventProcessor
                                                .getRotationOffset() : 0);
                    }
                }
            }
            scanImageMap.put("rotation",
                    String.valueOf(rotation));
            scanImageMap.put("pageSize",
                    ScanPageSizes.getSize(scanData.getScanMediaSizeName(),
                            imageProp));
            scanAttrProps.putAll(scanImageMap);
        }

        // The one-sided and two-sided names map to single and duplex; any other value is passed
        // through unchanged.
        String strSide = scanData.getScanOneOrTwoSide();
        if ("_ONE_SIDED".equals(strSide)) {
            scanAttrProps
            .put("outMode",
                    "single");
        } else if ("_TWO_SIDED_".equals(strSide)) {
            scanAttrProps
            .put("outMode",
                    "duplex");
        } else {
            scanAttrProps
            .put("outMode", strSide);
        }

        // scanPageCount adds the pages of cancelled piles and pageCount does not. Example: 5
        // counted pages and 3 from a cancelled pile give 8 and 5.
        scanAttrProps.put(
                "scanPageCount",
                String.valueOf(this.pageCount + this.previousPageCount));
        scanAttrProps.put("pageCount",
                String.valueOf(this.pageCount));
        scanAttrProps.put("scanType",
                scanData.getScanOrgTypeName());
        int imageJPGPageCount = 0;
        int imageTIFPageCount = 0;
        // Pages are counted by file name ending: .tif into bwPageCount, .jpg into colorPageCount,
        // and any other ending into neither.
        for (int i = 0; i < files.size(); i++) {
            File fileImage = files.get(i);
            if (fileImage != null) {
                if (fileImage.getName().endsWith(
                        ".jpg")) {
                    imageJPGPageCount++;
                } else if (fileImage.getName().endsWith(
                        ".tif")) {
                    imageTIFPageCount++;
                }
            }
        }
        scanAttrProps.put("bwPageCount",
                Integer.toString(imageTIFPageCount));
        scanAttrProps.put("colorPageCount",
                Integer.toString(imageJPGPageCount));
        String rotationType = "";
        // The rotation type is sent only when rotation correction is enabled; otherwise it is
        // empty.
        if (XgAppUtil.enabledRotationCorrect()) {
            rotationType = System
                    .getProperty("dsdk.machine.scan.image.rotationtype");
        }
        scanAttrProps.put("rotationType",
                rotationType);
        final ProjectSetting ps = ViewState.getInstance().getProjectSetting();
        final Map metadata = ps.getMetadata().getPropertyData()
                .getProperties();
        // The document name is written into the project's metadata map before the merge, replacing
        // any "name" entry there.
        metadata.put("name", docName);
        scanAttrProps.putAll(metadata);
        return scanAttrProps;
    }

    /**
     * Extra rotation for platen scans: 0 for machines of rotation type
     * TYPE_C, 180 for all others.
     */
    private static int getRotationOffset() {
        int rotation = 0;
        String rotationType = System
                .getProperty("dsdk.machine.scan.image.rotationtype");
        // An unset system property also differs from TYPE_C and so yields 180.
        if (!rotationTypeC.equals(rotationType)) {
            rotation = 180;
        }
        return rotation;
    }

    /**
     * Builds a plugin element from the plugin's attributes and adds one property child per updated
     * property, marked required or encrypted when the key appears in the matching list of the
     * parameter data.
     */
    private static Element toPluginElement(final PluginData plugin) {
        final Element eleAttr = KDomUtil.createElement(
                PluginSettingsXmlConsts.PLUGIN, plugin.getAttributes());

        final List requiredProperties = plugin.getParameterData()
                .getRequiredProperties();
        final List encyprtProperties = plugin.getParameterData()
                .getEncryptProperties();
        final Map pluginProperties = plugin.getParameterData()
                .getUpdatedProperties();
        for (final Iterator it = pluginProperties.keySet().iterator(); it
                .hasNext();) {
            final String key = (String) it.next();
            final Object value = pluginProperties.get(key);
            boolean required = false;
            if (requiredProperties.contains(key)) {
                required = true;
            }
            boolean encyprted = false;
            if (encyprtProperties.contains(key)) {
                encyprted = true;
            }
            final PropertySchema propertySchema = new PropertySchema(key,
                    required, encyprted, value);
            KDomUtil.addElement(eleAttr, propertySchema.toXml());
        }

        return eleAttr;
    }

    /**
     * Keeps startKeyEnabled, the start key and its LED in step; with no controller nothing changes
     * and only a console message is printed.
     */
    public void setStartKey(final boolean enabled) {
        final ScannerControl control = ScanCtrlProvider.getController();
        if (control != null) {
            if (enabled) {
                this.startKeyEnabled = true;
                control.enableStartKey();
                control.LedControl(true);
            } else {
                this.startKeyEnabled = false;
                control.disableStartKey();
                control.LedControl(false);
            }
        } else {
            System.out
                    .println("[XG-SD], ScanEventProcessor#setStartKey(), ScannerControl is not initialized.");
        }
    }

    public boolean scanStatus() {
        return this.startKeyEnabled;
    }

    /**
     * Turns off clear stop, sharp and start keys together, as done whenever a pile is being
     * processed or a dialog takes over.
     */
    private void disableScanKeys() {
        ScanCtrlProvider.getController().disableClearStopKey();
        ScanCtrlProvider.getController().disableSharpKey();
        this.setStartKey(false);
    }

    /**
     * Any running countdown is stopped first, so at most one exists. With the countdown switched
     * off in settings none is started, and a timeout of zero or less becomes 60 seconds.
     */
    public void startMixedBatchCountdown() {
        stopMixedBatchCountdown();
        boolean doCountDown = GCAdapter
                .getBooleanWithFullId(
                        "XG-SDiP_Application.uiaction.nextScan.MixedBatch.doCountDown",
                        false);
        if (!doCountDown) {
            return;       
        }
        long timeout = GCAdapter.getLongWithFullId(
                "XG-SDiP_Application.uiaction.nextScan.MixedBatch.timeOut",
                XgSDiPConstants.GC_VAL_NEXTSCAN_MIXEDBATCH_TIMEOUT_DEFAULT);
        if (timeout <= 0) {
            timeout = 60L;
        }
        // receive timeout events to refresh GUI
        this.mixBatchCountdown = new MixBatchCountdown();
        this.mixBatchCountdown.startCountdown(timeout);
    }

    public void stopMixedBatchCountdown() {
        if (null != this.mixBatchCountdown) {
            this.mixBatchCountdown.stopCountdown();
            this.mixBatchCountdown = null;
        }
    }

    public boolean isClearStopDialogOpening() {
        return this.clearStopDialogOpen;
    }

    public void resetClearStopDialogOpening() {
        this.clearStopDialogOpen = false;
    }

    /**
     * Only sets the flag; START clears it and the cancel paths read it.
     */
    public void setCancelledByUser() {
        this.cancelledByUser = true;

    }

    /**
     * ProjectSelector.changeScreen runs on a new thread, so this method returns without waiting
     * for the switch.
     */
    private void changeToProjectSelector() {
        AutoLogoffListener.getInstance().stop();
        new Thread() {

            public void run() {
                ProjectSelector.changeScreen(false);
            }
        }.start();
    }

    /**
     * The time-tick class used to start the countdown for pile scanning.
     * 
     */
    private final class MixBatchCountdown extends TimerTask {

        private Timer timer;
        /**
         * Seconds left to show; -1 until the countdown starts.
         */
        private long remainingSeconds;

        private MixBatchCountdown() {
            this.timer = null;
            this.remainingSeconds = -1;
        }

        /**
         * Start the countdown for pile scanning.
         * 
         * @param seconds
         *            the countdown time
         */
        public synchronized void startCountdown(final long seconds) {
            stopCountdown();
            if (seconds <= 0) {
                return ;
            }
            this.remainingSeconds = seconds;

            // A daemon timer, so it does not keep the VM alive; the task runs at once and then
            // every 1000 ms on the timer thread.
            this.timer = new Timer(true);

            this.timer.schedule(this, 0, 1000);
        }

        /**
         * Stop the countdown for pile scanning.
         */
        public synchronized void stopCountdown() {
            if (null != this.timer) {
                this.timer.cancel();
                this.timer = null;
            }
        }

        /**
         * Each tick shows the seconds left and then decrements; at 0 it closes any open dialog and
         * delivers. Example: 3 seconds shows 3, 2 and 1 on the ticks at 0, 1 and 2 s and delivers
         * on the tick at 3 s. Delivery runs on the timer thread, and deliverMixBatch cancels this
         * timer through stopMixedBatchCountdown.
         */
        @Override
        public void run() {

            if (0 == this.remainingSeconds) {
                // close dialog before processor scan
                if (DialogUtils.isOpenDialog()) {
                    DialogUtils.closeDialog();
                }
                deliverMixBatch();
                return;
            }
            recieveBatchTimeoutEvent(this.remainingSeconds * 1000);
            this.remainingSeconds--;
        }

    }

    /**
     * Delivers all piles of a mixed batch at once: stops the countdown, disables the keys,
     * collects the files of each subfolder under the output path's parent, renumbers them across
     * piles and distributes them. The finally call to clearMixBatchInfo always ends the batch and
     * deletes the folders, whether delivery worked or not.
     */
    private void deliverMixBatch() {
        this.stopMixedBatchCountdown();
        try {
            this.disableScanKeys();
            // prepare deliver output
            final String outPath = new File(ScanCtrlProvider.getController()
                    .getOutputPath()).getParent();
            int index = 0;
            final List<File> deliverFileList = new ArrayList<File>();

            final File[] fileList = new File(outPath).listFiles();
            Arrays.sort(fileList);

            // New names are built in the first subfolder after sorting, so the renamed pages of
            // every pile end up there.
            String scanTempPath = fileList[0].getAbsolutePath();

            if (!scanTempPath.endsWith(File.separator)) {
                scanTempPath = scanTempPath + File.separator;
            }

            for (int i = 0; i < fileList.length; i++) {
                final File[] subFileList = fileList[i].getAbsoluteFile()
                        .listFiles();
                Arrays.sort(subFileList);
                for (int j = 0; j < subFileList.length; j++) {
                    int lastIndex = 0;
                    final String tempFileName = subFileList[j].getName();
                    lastIndex = tempFileName.lastIndexOf(".");
                    final String extendName = tempFileName
                            .substring(lastIndex);

                    // The counter runs across subfolders, so piles of two and one page give names
                    // 1, 2 and 3 with their own extensions before getStandImageFileName maps them;
                    // a blank result keeps the original file.
                    final String tempPageNumber = String.valueOf(++index);
                    final String fileExt = XgAppUtil
                            .getStandImageFileName(scanTempPath
                                    + tempPageNumber + extendName);
                    if (StringUtils.isNotBlank(fileExt)) {
                        final File renamedFile = new File(fileExt);
                        subFileList[j].renameTo(renamedFile);
                        deliverFileList.add(renamedFile);
                    } else {
                        deliverFileList.add(subFileList[j]);
                    }
                }
            }

            if (deliverFileList.size() > 0) {
                this.distributeScannedFiles(deliverFileList);
            }

            // Same mutex handling as finishScan, except the start key is left to
            // clearMixBatchInfo.
            synchronized (XgSDiPApplication.getAppInforMgr()
                    .getChangeScreenMutex()) {
                if (XgSDiPApplication.getAppInforMgr().isLockedEntry()) {
                    final String lockStr = XgAppUtil
                            .getStringFromResourceIDStr(
                                    "SDiP_LCD_B345",
                                    XgSDiPApplication.getAppInforMgr()
                                            .getAppLanguage());
                    PanelOperationProtector.lockPanel(lockStr);
                }

                if (GCAdapter.getBooleanWithFullId(
                        "XG-SDiP_Application.logout.scancomplete", false)) {
                    this.changeToProjectSelector();
                } else {
                    if (XgAppUtil.isShowScanCompleteDialog()) {
                        showScanCompletionDialog();
                    }
                }
            }

            if (ScreenUtils.isCurrScreenAbleToAutoLogOff()) {
                XgAppUtil.startAutoLogoffTimer();
            }

        } catch (Throwable t) {
            t.printStackTrace();
            final String errMsg = ExceptionHandler.getExceptionErrMsg(t);
            DialogUtils.showErrorDialog(errMsg, true);
            SystemLogUtils.writeDebugLog("Distribution failed for scan!");
        } finally {
            this.clearMixBatchInfo();
        }
    }

    /**
     * The key listener class used to cancel pile scanning.
     * 
     */
    private final class MixBatchKeyListener extends KeyAdapter {
        /**
         * Key releases are ignored unless armed; it is armed while waiting between piles and
         * disarmed at START and by clearMixBatchInfo.
         */
        private boolean armed;

        private MixBatchKeyListener() {
            this.armed = false;
        }

        /**
         * Acts only in mixed batch while armed. Code 11 with the sharp key enabled delivers the
         * batch on a separate thread when pages exist; code 13 or 34 with clear stop enabled
         * disables the keys and opens the clear-stop dialog.
         */
        @Override
        public void keyReleased(KeyEvent e) {
            if (isMixBatchScanning() && this.armed) {
                final ScannerControl sControl = ScanCtrlProvider.getController();
                if (e.getKeyCode() == 11
                        && getScannerControl().isEnableSharpKey()) {
                    playBuzzer();
                    // With zero pages counted the key only plays the buzzer.
                    if (0 != pageCount) {
                        try {
                            // Delivery runs on its own thread, so the key handler returns at once.
                            new Thread("MixBatchScanDeliveryThread") {
                                public void run() {
                                    deliverMixBatch();
                                }
                            }.start();
                        } catch (Throwable e1) {
                            // the delivery thread could not be started
                        }
                    }
                    return;
                } else if ((e.getKeyCode() == 13 || e
                        .getKeyCode() == 34)
                        && sControl.isEnableClearStopKey()) {
                    playBuzzer();
                    disableScanKeysOf(ScanEventProcessor.this);
                    DialogUtils.showDialog(
                            "PromptDialog",
                            "MixBatchCSDialog",
                            "modal", null);
                }
            }
        }

        private void playBuzzer() {
            BuzzerManager.play(getRootWindow(ScanEventProcessor.this),
                    0);
        }

        void disarm() {
            this.armed = false;
        }

        void arm() {
            this.armed = true;
        }
    }

    /**
     * Static helpers that let the inner listener reach the outer instance's private members.
     */
    private static void disableScanKeysOf(
            final ScanEventProcessor scanEventProcessor) {
        scanEventProcessor.disableScanKeys();
    }

    /**
     * Returns null until the root window has been cached by a completed pile or by destory.
     */
    static Window getRootWindow(
            final ScanEventProcessor scanEventProcessor) {
        return scanEventProcessor.rootWindow;
    }
}
