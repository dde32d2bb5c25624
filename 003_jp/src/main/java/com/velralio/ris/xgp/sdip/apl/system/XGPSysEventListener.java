/*
 * Registers one system event listener with the system event manager and reacts to locale changes
 * and owner requests, treating the event source's string form as a product ID in both. A locale
 * change is passed straight to XGPSystem. An owner request may first switch the device language
 * and wait for it to finish. It then uses class availability, the profile update dialog state and
 * the login state to decide whether to lock the standard functions along with this application.
 * start and stop are idempotent under the class lock.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;

import java.util.EventObject;

import jp.co.velralio.dsdk.system.SysEventListener;
import jp.co.velralio.dsdk.system.SysEventManager;
import jp.co.velralio.dsdk.system.SystemEvent;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * システムリスナです。<br>
 */
public class XGPSysEventListener implements SysEventListener
{
    private static SysEventListener listener = null;

    private XGPSysEventListener() {
    }

    public static void start() {
        synchronized (XGPSysEventListener.class) {
            if (listener == null) {
                listener = new XGPSysEventListener();
                SysEventManager.getInstance().addListener(listener);
            }
        }
    }

    public static void stop() {
        synchronized (XGPSysEventListener.class) {
            if (listener != null) {
                SysEventManager.getInstance().removeListener(listener);
                listener = null;
            }
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.dsdk.system.SysEventListener#changeLocale(jp.co.velralio.dsdk.system.SystemEvent)
     */
    public void changeLocale(SystemEvent arg0)
    {
        Log.log(XGPSysEventListener.class,"changeLocale : "+((EventObject)arg0).getSource());
        String productId = (((EventObject)arg0).getSource()).toString();
        // ロケールの変更をシステムに通知
        XGPSystem.changeLocale(productId);
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.dsdk.system.SysEventListener#ownerRequest(jp.co.velralio.dsdk.system.SystemEvent)
     */
    public void ownerRequest(SystemEvent arg0)
    {
        Log.log(XGPSysEventListener.class,"ownerRequest : "+((EventObject)arg0).getSource());
        boolean terminateAppFlag = true;
        String productId = (((EventObject)arg0).getSource()).toString();
        if(GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Environment.DeviceLanguage", false)
                && XgSDiPApplication.getAppInforMgr().getProductID().equals(productId)) {
            // The switch runs on a new thread in the xlet's own thread group. join blocks this
            // handler until that thread finishes, so the locking below happens after the language
            // switch; an interrupt just ends the wait early.
            ThreadGroup tg = (ThreadGroup)XGPSystem.getXletContext().getXletProperty("jp.co.velralio.dsdk.xlet.threadGroup");
            Thread t = new Thread(tg,"XGPLanguageSwitcher") {
                public final void run() {
                    try {
                        XGPLanguageSwitcher.trySwitchLanguage();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();

            // 完了待ち
            try {
                t.join();
            }catch(InterruptedException ie) {
                //問題無し
            }
        }

        boolean lockStdFuncFlag = false;
        // terminateAppFlag stays true only when both classes are present and no profile update
        // dialog is open. In that case the standard functions are also locked if the request is
        // for this application and no normal user is logged in. Otherwise both flags are false, so
        // the application is locked and the standard functions are unlocked; lockSdkjApl runs on
        // both paths.
        if(XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland")
                && XGPSystem.isClassAvailable("com.velralio.cap.core.device.Device")
                && !DialogUtils.isOpenUpdateProfileDialog()) {
            if(XgSDiPApplication.getAppInforMgr().getProductID().equals(productId)) {
                if (!IcelandAutheUtil.isLoggedInNormalUser()) {
                    lockStdFuncFlag = true;
                }
            }
        }
        else{
            lockStdFuncFlag = false;
            terminateAppFlag = false;
        }
        if(terminateAppFlag){
            if (lockStdFuncFlag) {
                XGPLockMachineState.lockStdFunc();
            }
            XGPLockMachineState.lockSdkjApl();
        }else{
            XGPLockMachineState.lockSdkjApl();
            XGPLockMachineState.unlockStdFunc();
        }
    }
}
