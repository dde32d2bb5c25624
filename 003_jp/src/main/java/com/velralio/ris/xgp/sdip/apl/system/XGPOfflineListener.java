/*
 * Registers one listener with the offline manager and keeps a volatile flag, read by isUpOffline
 * from any thread, that is set when offline mode 2 is entered. start and stop are idempotent under
 * the class lock, and stop also clears the flag. On an offline notification, mode 2 sets the flag
 * and unlocks the standard functions, then does mode 1's work of clearing the auth screen under a
 * power-off lock. An online notification only clears the flag.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import java.io.IOException;

import jp.co.velralio.dsdk.system.OfflineListener;
import jp.co.velralio.dsdk.system.OfflineManager;
import jp.co.velralio.dsdk.system.OfflineMode;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;

/**
 * オフラインリスナです。<br>
 */
public class XGPOfflineListener implements OfflineListener
{
    private static OfflineListener listener = null;

    private static volatile boolean offline = false;

    private XGPOfflineListener() {
    }

    public static void start() {
        synchronized (XGPOfflineListener.class) {
            if (listener == null) {
                listener = new XGPOfflineListener();
                OfflineManager.getInstance().addListener(listener);
            }
        }
    }

    public static void stop() {
        synchronized (XGPOfflineListener.class) {
            if (listener != null) {
                OfflineManager.getInstance().removeListener(listener);
                listener = null;
            }
            offline = false;
        }
    }

    public static boolean isUpOffline() {
        return offline;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.dsdk.system.OfflineListener#notifyOffline(jp.co.velralio.dsdk.system.OfflineMode)
     */
    public void notifyOffline(OfflineMode mode)
    {
        System.out.println("[XG-SD], xg-sdip-application, XGPOfflineListener, notifyOffline(" + mode.getMode() + ")");
        // Mode 2 has no break, so it continues into the mode 1 case; any other mode is ignored.
        switch(mode.getMode()) {
	        case 2:
	            offline = true;
	            XGPLockMachineState.unlockStdFunc();
	            // 以降はモード1と同じ処理を行う
	        case 1:
	            XGPEnergyControl ec = new XGPEnergyControl();
	            // ロックを取得できた場合のみ解除する
	            boolean locked = false;
	            // The auth screen is cleared only while the power-off lock is held. If
	            // lockPowerOff throws, locked stays false, so unlock is skipped and the screen is
	            // not cleared.
	            try {
	                ec.lockPowerOff();
	                locked = true;
	                AuthScreenUtils.clearAuthScreen();
	            }
	            catch (IOException e) {
	                e.printStackTrace();
	            } finally {
	                if (locked) {
	                    ec.unlock();
	                }
	            }
	            break;
	        default:
	            break;
        }
    }

    public void notifyOnline()
    {
        System.out.println("[XG-SD], xg-sdip-application, XGPOfflineListener, notifyOnline");
        offline = false;
    }
}
