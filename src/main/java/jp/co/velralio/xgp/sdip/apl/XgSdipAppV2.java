/*
 * Runs the application's lifecycle callbacks: initialize, createGUI, start, notifySynchronize,
 * suspend, resumeActive and destory. In RIS mode, initialize starts system listeners, panel
 * commands and machine locks, and destory stops them in roughly reverse order. createGUI sets up
 * the UI framework, the scanner and the first screen. It must run after a successful initialize,
 * because setUIPartsSystemInfo passes on the xletContext that initialize stores only as its last
 * step. The energy status read by getEnergyStatus3 decides whether start purges the job log and
 * whether suspend logs out the panel user.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;
import com.velralio.ris.xgp.sdip.apl.minicap.MiniCapManager;
import com.velralio.ris.xgp.sdip.apl.system.LoginLogoutKeyHandler;
import com.velralio.ris.xgp.sdip.apl.system.LogoutAutoRetryListener;
import com.velralio.ris.xgp.sdip.apl.system.PanelCommand;
import com.velralio.ris.xgp.sdip.apl.system.PanelCommandChecker;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;
import com.velralio.ris.xgp.sdip.apl.system.XGPMultiEventListener;
import com.velralio.ris.xgp.sdip.apl.system.XGPOfflineListener;
import com.velralio.ris.xgp.sdip.apl.system.XGPSysEventListener;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.system.LockMachineState;
import jp.co.velralio.dsdk.util.PowerMode;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.log.types.JoblogCtrl;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.uc.InstanceProvider;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl.fax.FaxReceiver;
import jp.co.velralio.xgp.sdip.apl.fax.FaxStatus;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.listener.DialogUIActionListener;
import jp.co.velralio.xgp.sdip.apl.listener.ScanRequiredParamListener;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.scan.ScanInitializer;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenDataParser;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.uiaction.ScreenEventReceiver;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgSDiPConstants;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.log4j.Logger;

public class XgSdipAppV2
{
    /**
     * Assigned only at the end of a successful initialize; it stays null if initialize was not
     * called or failed before that point, and setUIPartsSystemInfo then passes null as the context
     * attribute.
     */
    private XletContext xletContext = null;

    public XgSdipAppV2()
    {

    }

    /**
     * @throws  XgSdipApplicationException
     */
    public void start() throws XgSdipApplicationException
    {
        StateLogUtil.getInstance().writeLog("XG-SD", "Active", "XgSdipAppV2", "start");

        // The purge block runs only in normal power state (status 1); an unreadable status gives
        // -1, which skips it, and any exception inside is swallowed so start still goes on to
        // CryptUtil.prepare.
        try
        {
            // 1: 通常電力状態
            if (XgSdipAppV2.getEnergyStatus3() == 1)
            {
                try
                {
                    // Takes the power-off lock with this instance as owner; the job log is purged
                    // only if the lock is actually held afterwards, so a refused lock skips the
                    // purge.
                    LockMachineState.getInstance().lockPowerOff(this);
                    if (LockMachineState.getInstance().isLockedPowerOff())
                    {
                        JoblogCtrl jlc = new JoblogCtrl();
                        jlc.purge();
                        
                        Logger logger = Logger.getLogger(this.getClass());
                        logger.error(jlc);
                    }
                }
                finally
                {
                    // Checks the lock again rather than unlocking blindly, because lockPowerOff
                    // may not have succeeded; being in finally, the lock is released even when the
                    // purge or logging throws.
                    if (LockMachineState.getInstance().isLockedPowerOff())
                    {
                        LockMachineState.getInstance().unlockPowerOff(this);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // 例外は無視する
        }

        try
        {
            // Runs whatever the power state or the outcome of the purge block; its failures are
            // ignored, so start never throws from here.
            CryptUtil.prepare();
        }
        catch (Exception e2)
        {
            // 例外は無視する
        }
    }

    /**
     * @throws  XgSdipApplicationException
     */
    public void pause() throws XgSdipApplicationException
    {

    }

    /**
     * @param properties
     * @throws  XgSdipApplicationException
     */
    @SuppressWarnings("unchecked")
    public void notifySynchronize(Map properties) throws XgSdipApplicationException
    {

        // A null or empty map returns at once, so neither the fax status nor the scanable flag is
        // refreshed on that call.
        if (properties == null || 0 == properties.size())
        {
            return;
        }

        if (properties.containsKey(XgSDiPConstants.PROP_PROFILE_ID))
        {
            // The value is cast to String outside any try, so a non-String value throws
            // ClassCastException out of notifySynchronize and also skips the fax and scan steps.
            XgSDiPApplication.getAppInforMgr().getProfileProps().setProfileId((String)properties.get(XgSDiPConstants.PROP_PROFILE_ID));
        }

        //--------------------- <ファクス> ---------------------------------

        try
        {
            FaxStatus.updateStatus();
        }
        catch (Exception ignore)
        {
            // A failed fax status refresh is only printed, so the scan flag is still synchronized.
            ignore.printStackTrace();
        }

        //--------------------- </ファクス> ---------------------------------
        synchronizeScanable(properties);
    }

    /**
     * 同期プロパティからスキャン可否を設定する。
     * @param properties
     */

    @SuppressWarnings("unchecked")
    private void synchronizeScanable(Map properties) throws XgSdipApplicationException
    {
        // Repeats the caller's null/empty guard so the method is safe to call directly.
        if (properties == null || 0 == properties.size())
        {
            return;
        }

        try
        {
            // A missing key leaves the current scanable flag unchanged instead of resetting it.
            if (properties.containsKey(XgSDiPConstants.PROP_ENABLE_SCAN) == false)
            {
                return;
            }
            // Example through getBoolean: "TRUE" or Boolean.TRUE gives true; "yes", "1" or null
            // gives false, so scanning is disabled.
            if (getBoolean(properties.get(XgSDiPConstants.PROP_ENABLE_SCAN)))
            {
                XgSDiPApplication.getAppInforMgr().setScanable(true);
            }
            else
            {
                XgSDiPApplication.getAppInforMgr().setScanable(false);
            }
        }
        catch (Exception e)
        {
            // Any exception is passed to ExceptionHandler.convertToAppException; a flag already
            // set before the failure keeps its new value.
            ExceptionHandler.convertToAppException(e);
        }
    }

    /**
     * @throws  XgSdipApplicationException
     */
    public void resumePause() throws XgSdipApplicationException
    {
        StateLogUtil.getInstance().writeLog("XG-SD", "Paused", "XgSdipAppV2", "resumePause");
    }

    /**
     * @throws  XgSdipApplicationException
     */
    public void suspend() throws XgSdipApplicationException
    {
		// Logged before the RIS check, so every suspend is recorded even when nothing else
		// happens.
		StateLogUtil.getInstance().writeLog("XG-SD", "PWD_ENERGY", "XgSdipAppV2", "suspend");

		if (XgAppUtil.isRIS())
		{
			// Status 1 (normal) and -1 (unreadable) return without a logout; 2 to 6 and any other
			// value fall through. For example, status 3 logs "powerSave" and then logs out the
			// panel user.
			switch (XgSdipAppV2.getEnergyStatus3())
			{
				case 1:
					Log.log(this, "suspend : normal");
					return;
				case 2:
					Log.log(this, "suspend : powerOff");
					break;
				case 3:
					Log.log(this, "suspend : powerSave");
					break;
				case 4:
					Log.log(this, "suspend : lowPower");
					break;
				case 5:
					Log.log(this, "suspend : powerSaveNightMode");
					break;
				case 6:
					Log.log(this, "suspend : powerSaveCut");
					break;
				case -1:
					Log.log(this, "suspend : unknownStat");
					return;
				default:
					break;
			}

			// 省電力状態への移行時はログイン中のユーザをログアウトする
			if (XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland"))
			{
				// Logs out only when the panel session has user info; a failed logout is printed
				// and suspend still returns normally.
				if (IcelandManager.getPanelSession().getUserInfo() != null)
				{
                    try
                    {
                        IcelandManager.getPanelSession().logout();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
				}
			}
		}
    }

    /**
     * @throws  XgSdipApplicationException
     */
    public void resumeActive() throws XgSdipApplicationException
    {
        try
        {
            // Fax processing runs on every return to the active state; any Throwable, errors
            // included, is caught, so resumeActive never throws from this block.
            StateLogUtil.getInstance().writeLog("XG-SD", "Active", "XgSdipAppV2", "resumeActive");
            //--------------------- <ファクス> ---------------------------------
            FaxProcessor.executeAll();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * @param forceFlag
     * @throws  XgSdipApplicationException
     */
    public void destory(boolean forceFlag) throws XgSdipApplicationException
    {
        try
        {
            StateLogUtil.getInstance().writeLog("XG-SD", "Destroyed", "XgSdipAppV2", "destory");
            // A failure here is ignored so the rest of the teardown still runs.
            ScanInitializer.destroy();
        }
        catch (Exception e)
        {
            // 例外は無視する
        }

        // None of the later steps is guarded, so an exception from any of them stops the remaining
        // teardown, including XGPSystem.destroy.
        AutoLogoffListener.getInstance().destroy();
        ProjectManager.getInstance().stopKeepSession();
        // The fax receiver is destroyed only if it was started.
        if (FaxReceiver.isStarted())
        {
            FaxReceiver.destory();
        }
        // Removes the authentication listener; initialize registers it with an
        // ExternalAuthAdapter.
        AuthEventNotification an = new AuthEventNotification();
        an.removeListener();
        if (XgAppUtil.isRIS())
        {
            StateLogUtil.getInstance().writeLog("SFM-E", "destroy start.", "XgSDiPAppV2", "destroyRIS");

            if (XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland"))
            {
                // MiniCapManager is stopped first; initialize starts it last and only when the
                // same device class is present.
                if (XGPSystem.isClassAvailable("com.velralio.cap.core.device.Device"))
                {
                    MiniCapManager.stop();
                }
                IcelandManager.stop();
                PanelCommandChecker.stop();
                // The commands are removed after the checker stops, so the seven added in
                // initialize are dropped and a later initialize can add them again without
                // duplicates.
                PanelCommandChecker.removeCommands();
                LoginLogoutKeyHandler.stop();
                XGPOfflineListener.stop();
                XGPMultiEventListener.stop();
                LogoutAutoRetryListener.getInstance().destroy();
            }
            // Stopped outside the class check, matching initialize, which starts it before that
            // check.
            XGPSysEventListener.stop();

            // All three locks are released unconditionally, including the std_func lock, which
            // initialize takes only when no normal user is logged in.
            XGPLockMachineState.unlockPower();
            XGPLockMachineState.unlockSdkjApl();
            XGPLockMachineState.unlockStdFunc();

            StateLogUtil.getInstance().writeLog("SFM-E", "destroy end.", "XgSDiPAppV2", "destroyRIS");
        }
        // Called in both RIS and non-RIS modes, pairing with the XGPSystem.initialize call at the
        // top of initialize.
        XGPSystem.destroy();
    }


    /**
     * @param context
     * @throws  XgSdipApplicationException
     */
    public void initialize(XletContext context) throws XgSdipApplicationException
    {
        StateLogUtil.getInstance().writeLog("XG-SD", "Paused", "XgSdipAppV2", "initialize");

        // If the system property is unset, the log line reads "RotationType = null".
        StateLogUtil.getInstance().writeLog("XG-SD", "RotationType = " + System.getProperty("dsdk.machine.scan.image.rotationtype")
        						, "XgSdipAppV2", "initialize");

        SystemLog.writeInfo("", "sdipesac", "XgSdipAppV2.java", "initialize", 0,
                "Install Path : " +
                        XgSDiPApplication.getAppInforMgr().getInstallPath());

        try
        {
            // Runs first inside the try, in both modes, so a failure here skips all later setup
            // and leaves xletContext null.
            XGPSystem.initialize(context);

            if (XgAppUtil.isRIS())
            {
                StateLogUtil.getInstance().writeLog("SFM-E", "initialize start. ", "XgSDiPAppV2", "initializeRIS");
                System.out.println("[XG-SD], xg-sdip-application, XgSDiPAppV2, version : "
                        + XgSDiPApplication.getAppInforMgr().getAppVersion());
                @SuppressWarnings("unchecked")
                Map<String, String> arg = XgSDiPApplication.getAppInforMgr().getDalpArguments();
                if (arg.containsKey("debug"))
                {
                    // Debug logging is turned on only when the argument parses as true, ignoring
                    // case; a value such as "1" leaves it off.
                    if (Boolean.valueOf(arg.get("debug")))
                    {
                        Log.set(true);
                        Log.log(this, "DEBUG LOG ENABLED");
                    }
                }

                XGPSysEventListener.start();

                if (XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland"))
                {
                    XGPMultiEventListener.start();
                    XGPOfflineListener.start();
                    // All seven fixed commands are added before updateCustomCommand and start, so
                    // the checker starts with the full set.
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_FACTORY1));
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_FACTORY2));
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_SERVICE1));
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_SERVICE2));
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_SERVICE3));
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_SALES1));
                    PanelCommandChecker.addCommand(new PanelCommand(PanelCommand.SP_SALES2));
                    PanelCommandChecker.updateCustomCommand();
                    PanelCommandChecker.start();
                    LoginLogoutKeyHandler.start();

                    IcelandManager.start();
                    try
                    {
                        // 一般ユーザがログインしていなければ std_func ロックをかける
                        if (!IcelandAutheUtil.isLoggedInNormalUser())
                        {
                            // The std_func lock is taken only when no normal user is logged in,
                            // but the SDKJ lock is always taken.
                            XGPLockMachineState.lockStdFunc();
                        }
                        // SDKJ アプリは必ずロックをかける
                        XGPLockMachineState.lockSdkjApl();
                    }
                    catch (IllegalStateException e)
                    {
                        // On IllegalStateException both locks are released, so a half-taken pair
                        // is not left held; other exception types reach the outer catch with the
                        // locks as they were.
                        XGPLockMachineState.unlockSdkjApl();
                        XGPLockMachineState.unlockStdFunc();
                    }
                    if (XGPSystem.isClassAvailable("com.velralio.cap.core.device.Device"))
                    {
                        try
                        {
                            MiniCapManager.start();
                        }
                        catch (Exception sce)
                        {
                            // A MiniCap start failure is only printed and does not abort
                            // initialize.
                            sce.printStackTrace();
                        }
                    }
                }

                StateLogUtil.getInstance().writeLog("SFM-E", "initialize end.", "XgSDiPAppV2", "initializeRIS");
            }
            // The provider is looked up by the name "ScreenProvider" and cast; a lookup or cast
            // failure goes to the outer catch, before the language and auth listener are set.
            SsaAdapter.getInstance().setScreenProvider( (ScreenProvider)InstanceProvider.getComponent("ScreenProvider") );
            Language lang;
            if (XgAppUtil.isRIS())
            {
                // RIS mode takes the language from the machine system; other modes use the default
                // language.
                lang = XGPSystem.getCurrentLanguage();
            }
            else
            {
                lang = XgAppUtil.getSystemDefaultLanguage();
            }
            XgSDiPApplication.getAppInforMgr().setAppLanguage(lang);

            AuthEventNotification an = new AuthEventNotification();
            an.registListener(new ExternalAuthAdapter());

            // Stored last, so any earlier exception leaves the context null for
            // setUIPartsSystemInfo.
            this.xletContext = context;
        }
        catch (Exception ce)
        {
            // Every exception from the setup steps above goes to this one conversion point.
            ExceptionHandler.convertToAppException(ce);
        }
    }


    /**
     * @throws  XgSdipApplicationException
     */
    public void showGUI() throws XgSdipApplicationException
    {

    }

    /**
     * Depends on initialize having run, because setUIPartsSystemInfo reads xletContext.
     */
    public void createGUI(Window window) throws XgSdipApplicationException
    {
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * 画面Widget生成
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        String authPropertyPath = XgSDiPApplication.getAppInforMgr().getProductInstallPath();
        String iconRootPath = XgSDiPApplication.getAppInforMgr().getProductDataPath();
        // Appended without a separator, so the data path must end with one: "/data/" gives
        // "/data/etc/icons".
        iconRootPath += "etc/icons";
        ScreenManager.getUIFramework().setIconRootPath(iconRootPath);



        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * 言語設定
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        Language lang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        ScreenManager.getUIFramework().setLanguage(lang.getLocale(), lang.isMultibyte());

        ScreenManager.getUIFramework().setRequiredParamListener(new ScanRequiredParamListener());

        // The credentials passed to sm.initialize come from system properties; a missing key gives
        // null for that argument.
        Hashtable dsdkProprties = System.getProperties();

        ScreenManager.getUIFramework().setDialogActionListener(new DialogUIActionListener());

        if (XgAppUtil.isRIS())
        {
            // A screen event detector is installed only in RIS mode.
            ScreenManager.getInstance().setScreenEventDetector(new ScreenEventReceiver());
        }


        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * UI Framework初期化
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        String workDirectory = XgSDiPApplication.getAppInforMgr().getWorkDirectory();

        ScreenManager sm = ScreenManager.getInstance();
        sm.initialize(window, workDirectory, authPropertyPath, (String)dsdkProprties.get("auth_user_name"), (String)dsdkProprties
                .get("auth_password"), (String)dsdkProprties.get("auth_domain_name"));

        if (XgAppUtil.isStretchOn())
        {
            sm.setSmallerStretch(true);
        }

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * Uiパーツシステム設定
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        setUIPartsSystemInfo();

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * 暗号化コールバックメソッド
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        sm.setUIPartValueDecripterCallback(new ScreenPartValueDecrypter());

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * 画面マージパーサー
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        sm.setScreenDataMarger(new ScreenDataParser());

        /*
         *スキャナー初期化
         */
        ScanInitializer.initialize(window, ScanEventProcessor.getInstance());

        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        /*
         * プロジェクト画面表示
         */
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        if (XgAppUtil.isRIS())
        {
        	// RIS mode shows the authentication screen first and prebuilds the project cache;
        	// other modes go straight to the project selector.
        	AuthScreen.changeScreen(false);
        	ProjectSelector.createCache();
        }
        else
        {
        	ProjectSelector.changeScreen(false);
        }
    }

    /**
     * The attributes are collected and applied in two separate try blocks, so the message "fail to
     * setSystemAttributes()." points only at the second step.
     */
    public void setUIPartsSystemInfo() throws XgSdipApplicationException
    {

        ScreenManager sm = ScreenManager.getInstance();

        Map<String, Object> parm = new HashMap<String, Object>();
        try
        {
            // xletContext is null if initialize did not complete; that null is passed on as it is.
            parm.put(UIPartsSystem.ATTR_XLET_CONTEXT, xletContext);
            parm.put(UIPartsSystem.ATTR_WORD_FILE_PATH, XgSDiPApplication.getAppInforMgr().getCatalogPath());
            parm.put(UIPartsSystem.ATTR_INSTALL_PATH, XgSDiPApplication.getAppInforMgr().getInstallPath());

        }
        catch (Throwable t)
        {
            t.printStackTrace();
            // Any Throwable, errors included, is rethrown as an XgSdipApplicationException
            // carrying only the message, so the original type is lost to callers.
            throw new XgSdipApplicationException(t.getMessage());
        }
        try
        {
            sm.setSystemAttributes(parm);

        }
        catch (Throwable t)
        {
            System.out.println("fail to setSystemAttributes().");
            t.printStackTrace();
            throw new XgSdipApplicationException(t.getMessage());
        }

        // Runs only after the attributes have been applied, because either earlier failure throws
        // first.
        XgAppUtil.setUIPartsSystemInfo();
    }

    /**
     * @param para
     */
    public boolean getBoolean(Object para)
    {
        // String.valueOf turns null into "null", so null, non-"true" strings and any other object
        // give false; only text equal to "true", ignoring case, gives true.
        return (Boolean.valueOf(String.valueOf(para))).booleanValue();
    }

    private static int getEnergyStatus3()
    {
        // Stays -1 when PowerMode throws, which start treats as "not normal" and suspend treats as
        // a return without logout.
        int powerStatus = -1;

        try
        {
            powerStatus = PowerMode.getInstance().getEnergyStatus();
        }
        catch (Exception e)
        {
            // 取得できない場合は -1 を返す
        }

        return powerStatus;
    }

}
