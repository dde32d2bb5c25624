/*
 * Tracks offline notifications from the SDK OfflineManager and resets the authentication-related
 * screens when the machine goes offline. start registers one shared instance and stop unregisters
 * it; both synchronize on the class. The volatile upOffline flag is set for offline mode 2 and
 * cleared by notifyOnline or stop, and XGPLockMachineState.lockStdFunc reads it and refuses to
 * lock while it is set.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.IOException;

import jp.co.velralio.dsdk.system.OfflineListener;
import jp.co.velralio.dsdk.system.OfflineManager;
import jp.co.velralio.dsdk.system.OfflineMode;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreenHandler;

public class XGPOfflineListener implements OfflineListener {

    private static OfflineListener listener = null;
    private static volatile boolean upOffline = false;

    private XGPOfflineListener() {
    }

    public static void start() {
        synchronized(XGPOfflineListener.class) {
            if (listener == null) {
                listener = new XGPOfflineListener();
                OfflineManager.getInstance().addListener(listener);
            }
        }
    }

    public static void stop() {
        synchronized(XGPOfflineListener.class) {
            if (listener != null) {
                OfflineManager.getInstance().removeListener(listener);
                listener = null;
            }
            // The flag is reset even when no listener was registered, so after stop lockStdFunc no
            // longer treats the machine as offline.
            upOffline = false;
        }
    }

    public static boolean isUpOffline() {
        return upOffline;
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.co.velralio.dsdk.system.OfflineListener#notifyOffline(jp.co.velralio.dsdk
     * .system.OfflineMode)
     */
    @Override
    public void notifyOffline(OfflineMode offlineMode) {
        System.out.println("[XG-SD], xg-sdip-application, XGPOfflineListener, notifyOffline(" + offlineMode.getMode() + ")");
        // Mode 2 also sets the flag and releases the standard-function locks, then continues into
        // the mode 1 handling; every other mode is ignored apart from the log line above.
        switch (offlineMode.getMode()) {
        case 2:
                upOffline = true;

                // Release each function lock
                XGPLockMachineState.unlockStdFunc();
                // falls through to also reset the screens
        case 1:
                // The constructor runs outside the try, so isEnergy only tracks whether
                // lockPowerOff succeeded, and unlock runs in finally only once it has.
                XGPEnergyControl control = new XGPEnergyControl();
                boolean isEnergy = false;
                try {
                    control.lockPowerOff();
                    isEnergy = true;

                    // Release monitor display and Reset screen status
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

        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.co.velralio.dsdk.system.OfflineListener#notifyOnline()
     */
    @Override
    public void notifyOnline() {
        System.out.println("[XG-SD], xg-sdip-application, XGPOfflineListener, notifyOnline");
        upOffline = false;
    }
}
