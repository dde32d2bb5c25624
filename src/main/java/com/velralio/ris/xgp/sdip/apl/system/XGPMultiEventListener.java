/*
 * Listens for device-SDK multi-events, reacts mainly to power-mode changes and only logs the rest.
 * start registers one shared instance with EventManager under a fresh handle object, and stop
 * removes it and destroys that handle; both synchronize on the class, so repeated calls do
 * nothing. exec unwraps each ByteArrayEvent by type: offline results and operation owner or
 * release requests are only logged. A successful power-mode result can clear the authentication
 * screen, cancel the billing-code screen, log out a card user and, on a multi-link panel, release
 * the standard-function locks through XGPLockMachineState. Screen work runs while holding an
 * XGPEnergyControl power-off lock, which is released in a finally block.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.IOException;

import jp.co.velralio.dsdk.core.manager.EventManager;
import jp.co.velralio.dsdk.core.manager.MultiEventListener;
import jp.co.velralio.dsdk.core.system.struct.ByteArrayEvent;
import jp.co.velralio.dsdk.core.system.struct.SysApliOfflineResult;
import jp.co.velralio.dsdk.core.system.struct.SysOpOwnerReq;
import jp.co.velralio.dsdk.core.system.struct.SysOpReleaseReq;
import jp.co.velralio.dsdk.core.system.struct.SysPowerModeResult;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreenHandler;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;

public class XGPMultiEventListener implements MultiEventListener {

    /**
     * Set together with eventHandle by start and cleared by stop; null means the listener is not
     * registered.
     */
    private static MultiEventListener listener = null;
    /**
     * Handle object the listener is registered under; stop passes the same object to remove and
     * destroy, so it must not change while registered.
     */
    private static Object eventHandle = null;

    /**
     * Private so that the only instance is the one start creates.
     */
    private XGPMultiEventListener(){
    }

    public static void start() {
        synchronized(XGPMultiEventListener.class) {
            if (listener == null) {
                listener = new XGPMultiEventListener();
                eventHandle = new Object();
                EventManager.add(eventHandle, listener);
            }
        }
    }

    public static void stop() {
        synchronized(XGPMultiEventListener.class) {
            if (listener != null) {
                EventManager.remove(eventHandle, listener);
                // The listener is removed before the handle is destroyed, and both fields are then
                // nulled so a later start registers a new instance.
                EventManager.destroy(eventHandle);
                eventHandle = null;
                listener = null;
            }
        }
    }

    @Override
    public void exec(Object data) {

        // The whole body sits inside a catch of Throwable, so no exception from event parsing or
        // screen handling reaches EventManager; failures are only printed.
        try {
            // Null data, data that is not a ByteArrayEvent, and unlisted event types are ignored.
            if (data != null) {
                if (data instanceof ByteArrayEvent) {
                    final ByteArrayEvent event = (ByteArrayEvent) data;
                    switch (event.getType()) {
                    // application offline result
                    case 3077:
                        // Each known mode only writes a log line; modes outside 0 to 7 write
                        // nothing.
                        SysApliOfflineResult apliOffline = new SysApliOfflineResult(
                                event);
                        switch (apliOffline.getMode()) {
                        case 0:
                            Log.log(XGPMultiEventListener.class, "!!!!! ONLINE !!!!!");
                            break;
                        case 1:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_SP !!!!!");
                            break;
                        case 2:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_UP !!!!!");
                            break;
                        case 3:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_EX !!!!!");
                            break;
                        case 4:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_SYS !!!!!");
                            break;
                        case 5:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_NET !!!!!");
                            break;
                        case 6:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_PAPER !!!!!");
                            break;
                        case 7:
                            Log.log(XGPMultiEventListener.class, "!!!!! OFFLINE_ADDRESS_BOOK !!!!!");
                            break;
                        }
                        break;
                    // operation owner request
                    case 3083:
                        SysOpOwnerReq ownerReq = new SysOpOwnerReq(event);
                        Log.log(XGPMultiEventListener.class, "!!!!! OP_OWNER_REQ !!!!!");
                        // Values are logged in hex, so a mode of 255 appears as ff.
                        Log.log(XGPMultiEventListener.class, "!!!!! MODE(HEX) : " + Integer.toHexString(ownerReq.getMode()));
                        break;
                    // operation release request
                    case 3084:
                        SysOpReleaseReq releaseReq = new SysOpReleaseReq(event);
                        Log.log(XGPMultiEventListener.class, "!!!!! OP_RELEASE_REQ !!!!!");
                        Log.log(XGPMultiEventListener.class, "!!!!! APL_ID(HEX) : " + Integer.toHexString(releaseReq.getApliId()));
                        Log.log(XGPMultiEventListener.class, "!!!!! REASON(HEX) : " + Integer.toHexString(releaseReq.getReason()));
                        break;

                    // power mode result
                    case 3098:

                        SysPowerModeResult powerMode = new SysPowerModeResult(
                                event);

                        // Only a result of 1 leads to any action; any other result skips the
                        // save-mode switch entirely.
                        byte result = powerMode.getResult();
                        if (result == 1) {
                            switch (powerMode.getSaveMode()) {
                            case 0:
                                Log.log(XGPMultiEventListener.class, "!!!!! STANDBY !!!!!");
                                break;
                            case 1:
                                Log.log(XGPMultiEventListener.class, "!!!!! LOW !!!!!");
                                // isEnergy becomes true only after lockPowerOff returns, so the
                                // finally block unlocks only a lock that was actually taken.
                                XGPEnergyControl control = null;
                                boolean isEnergy = false;
                                try {
                                    control = new XGPEnergyControl();
                                    control.lockPowerOff();
                                    isEnergy = true;

                                    // Release monitor display
                                    AuthScreenUtils.clearAuthScreen();

                                    // Cancel limit code entry screen if displayed
                                    if (BillingCodeInfo.getInstance().isCodeScreenShowing()
                                            && IcelandManager.getPanelSession().getUserInfo() ==  null) {
                                        BillingCodeScreenHandler.cancel();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (isEnergy) {
                                        control.unlock();
                                    }
                                }
                                break;
                            case 2:

                            try {
                                // This mode's screen work runs under the IcelandManager class
                                // monitor and only when the named Iceland class can be loaded;
                                // otherwise it is skipped, but the finally below still runs.
                                synchronized (IcelandManager.class) {
                                    if (XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland")) {
                                        XGPEnergyControl control1 = null;
                                        boolean isEnergy1 = false;
                                        IcelandAuthScreenHandler iceland;

                                        try {
                                            control1 = new XGPEnergyControl();
                                            control1.lockPowerOff();
                                            isEnergy1 = true;

                                            // With a logged-in user the card session is logged
                                            // out; otherwise the billing-code screen is cancelled
                                            // if it is showing, and the authentication screen is
                                            // cleared only when it is not.
                                            if (IcelandManager.getPanelSession()
                                                    .getUserInfo() != null) {

                                                iceland = new IcelandAuthScreenHandler();
                                                iceland.cardLogout(true);

                                        } else {
                                                if (BillingCodeInfo.getInstance().isCodeScreenShowing()) {

                                                    BillingCodeScreenHandler.cancel();

                                                } else {
                                                    // Release monitor display
                                                    AuthScreenUtils.clearAuthScreen();
                                                }
                                            }

                                        } catch (Exception e) {
                                            // Any Exception here is printed and the power-off lock
                                            // is still released; if lockPowerOff itself failed,
                                            // isEnergy1 stays false and no unlock is attempted.
                                            e.printStackTrace();
                                        } finally {
                                            if (isEnergy1) {
                                                control1.unlock();
                                            }
                                        }
                                    }
                                }
                            } finally {
                                // Runs whether the screen work happened, was skipped or failed, so
                                // on a multi-link panel the standard-function locks are dropped
                                // whenever this power mode is reported.
                                if (DeviceInfo.getInstance().isMultiLinkPanel()) {
                                    StateLogUtil.getInstance().writeLog("SFM-E", "unlockStdFunc() because of Cheetah Machine. ", "XGPMultiEventListener", "exec");
                                    XGPLockMachineState.unlockStdFunc();
                                }
                            }
                                    // Logged after the finally block, so it is skipped when an
                                    // exception escapes the outer try and falls through to the
                                    // Throwable catch.
                                    Log.log(XGPMultiEventListener.class, "!!!!! NIGHT Exit !!!!!");
                                break;
                            case 3:
                                Log.log(XGPMultiEventListener.class, "!!!!! CUT !!!!!");
                                break;
                            case 4:
                                Log.log(XGPMultiEventListener.class, "!!!!! KILL !!!!!");
                                break;
                            case 5:
                                Log.log(XGPMultiEventListener.class, "!!!!! STR !!!!!");
                                break;
                            }
                        }

                        break;
                    default:
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
