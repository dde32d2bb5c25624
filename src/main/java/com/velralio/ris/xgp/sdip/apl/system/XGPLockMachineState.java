/*
 * Holds the device-SDK machine-state locks this application takes in static fields, and takes or
 * releases each group under the class monitor so repeated calls neither lock twice nor unlock what
 * is not held. Each field is null while its lock is free; otherwise it holds the owner object
 * passed to the SDK, which the unlock call hands back. lockStdFunc and unlockStdFunc manage the
 * interrupt-shift lock plus either a panel-release or an application-change lock, chosen by the
 * SDK major version. lockSdkjApl covers the application-change lock below version 10, and
 * lockPower/unlockPower manage the offline, power-off and low-power locks. XGPOfflineListener and
 * XGPMultiEventListener call unlockStdFunc when the machine goes offline or changes power mode.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import jp.co.velralio.dsdk.system.LockLowPower;
import jp.co.velralio.dsdk.system.LockMachineState;
import jp.co.velralio.dsdk.util.EnergyStatus;
import jp.co.velralio.dsdk.util.EnergyStatusException;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.apl.auth.MfdAuthAccessManager;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;

public class XGPLockMachineState {


    // Lock token
    private static Object lockToken = new Object();

    // Application priority lowerer.
    private static Object sdkjAplLock = null;

    // int key/panel key
    private static Object intShiftLock = null;
    /**
     * Holds lockToken after a panel-release lock on SDK versions below 10, or the Xlet context
     * after an application-change lock from version 10 on; unlockStdFunc picks the matching unlock
     * call by the version it reads at unlock time.
     */
    private static Object stdFuncLock = null;

    // Power related locks
    private static Object offlineLock = null;
    private static Object powerOffLock = null;
    private static Object lowPowerLock = null;

    /**
     * lock machine state and set apli priority
     */
    public static void lockStdFunc() {

        int dsdkMajor = XGPSystem.getDsdkMajorVer();

        synchronized (XGPLockMachineState.class) {

            // When the machine is offline in the mode tracked by XGPOfflineListener, the operation
            // panel is limited, or personal authentication is on, nothing is locked and any held
            // standard-function locks are released instead; unlockStdFunc synchronizes on the same
            // monitor this thread already owns, so the call does not block.
            if (XGPOfflineListener.isUpOffline() || XGPSystem.isOpePanelLimited() ||
                (XGPSystem.isAuthServiceSupported() && MfdAuthAccessManager.isPersonalAuthOn())) {

                Log.log(XGPLockMachineState.class, "Auth is set up. Unlock.");

                unlockStdFunc();
                return;
            }
            // The interrupt-shift lock call returns no result, so the token is recorded as soon as
            // the lock is requested.
            if (XGPLockMachineState.intShiftLock == null) {
                LockMachineState.getInstance().lockIntShift(lockToken);
                XGPLockMachineState.intShiftLock = lockToken;
            }

            if (stdFuncLock == null) {
                // Below version 10 the panel-release lock is taken with the shared token; from 10
                // on, the application-change lock is taken with the Xlet context and recorded only
                // when the SDK returns true, so a refused lock is tried again on the next call.
                if (dsdkMajor < 10) {
                    LockMachineState.getInstance().lockPanelRelease(lockToken);
                    stdFuncLock = lockToken;
                } else if (dsdkMajor >= 10) {
                    XletContext ctx = XGPSystem.getXletContext();

                // On a multi-link panel the energy status decides: in state 2, 3, 4 or 5
                // unlockStdFunc releases everything, including the interrupt-shift lock taken just
                // above, so isStdFuncLocked then returns false.
                if (DeviceInfo.getInstance().isMultiLinkPanel()) {
                    try {
                        int energyState = EnergyStatus.getInstance()
                                .getEnergyStatus();
                        // In these energy states the lock is released instead of taken
                        if (energyState == 3
                                || energyState == 4
                                || energyState == 2
                                || energyState == 5) {
                            StateLogUtil.getInstance().writeLog("SFM-E", "unlockStdFunc() because of Cheetah Machine. energyState = " + energyState, "XGPLockMachineState", "lockStdFunc");
                            XGPLockMachineState.unlockStdFunc();
                        } else {
                            if (LockMachineState.getInstance().lockAppliChange(ctx)) {

                                stdFuncLock = ctx;
                            }
                        }

                    } catch (EnergyStatusException e) {
                        // If the status cannot be read, only the interrupt-shift lock stays held
                        // and stdFuncLock remains null, so the next call retries it.
                        e.printStackTrace();
                    }
                } else {
                        if (LockMachineState.getInstance().lockAppliChange(ctx)) {

                        stdFuncLock = ctx;
                    }
                }
                }

            }
        }
    }

    /**
     * unlock machine state
     */
    public static void unlockStdFunc() {

        synchronized (XGPLockMachineState.class) {

            if (XGPLockMachineState.intShiftLock != null) {
                LockMachineState.getInstance().unlockIntShift(intShiftLock);
                XGPLockMachineState.intShiftLock = null;
            }

            if (stdFuncLock != null) {

                // The version is read again rather than stored, and the unlock call must match the
                // kind of lock that stdFuncLock holds.
                int dsdkMajor = XGPSystem.getDsdkMajorVer();

                if (dsdkMajor < 10) {
                    LockMachineState.getInstance().unlockPanelRelease(stdFuncLock);
                    stdFuncLock = null;
                } else if (dsdkMajor >= 10) {
                    LockMachineState.getInstance().unlockAppliChange(stdFuncLock);
                    stdFuncLock = null;
                }
            }
        }

    }

    /**
     * True while either standard-function lock is held; for example, after a multi-link release in
     * energy state 3 both fields are null and this returns false.
     */
    public static boolean isStdFuncLocked() {

        return (intShiftLock != null || stdFuncLock != null) ? true : false;

    }


    /**
     * fix Sdkj Application priority
     */
    public static void lockSdkjApl() {

        synchronized (XGPLockMachineState.class) {

            if (sdkjAplLock == null) {

                XletContext ctx = XGPSystem.getXletContext();

                int dsdkMajor = XGPSystem.getDsdkMajorVer();

                // Only versions below 10 take this lock, and there lockStdFunc uses panel release
                // instead of the application-change lock; from 10 on this call does nothing and
                // isSdkjAplLocked stays false.
                if (dsdkMajor < 10) {
                    if (LockMachineState.getInstance().lockAppliChange(ctx)) {
                        sdkjAplLock = ctx;
                    }
                }
            }
        }
    }

    /**
     * Unlock Sdkj Application priority
     */
    public static void unlockSdkjApl() {

        synchronized (XGPLockMachineState.class) {

            int dsdkMajor = XGPSystem.getDsdkMajorVer();

            if (dsdkMajor < 10) {
                if (sdkjAplLock != null) {
                    LockMachineState.getInstance().unlockAppliChange(sdkjAplLock);
                    sdkjAplLock = null;
                }
            }
        }
    }

    public static boolean isSdkjAplLocked() {
        return sdkjAplLock != null;
    }


    /**
     * Locks offline, power off and low power transitions.
     */
    public static void lockPower() {

        synchronized (XGPLockMachineState.class) {

            // Offline and power-off locks return no result and are recorded as soon as they are
            // requested; the low-power lock is recorded only when the SDK accepts it, so a refused
            // request is retried by the next lockPower.
            if (offlineLock == null) {
                LockMachineState.getInstance().lockOffline(lockToken);
                offlineLock = lockToken;
            }

            if (powerOffLock == null) {
                LockMachineState.getInstance().lockPowerOff(lockToken);
                powerOffLock = lockToken;
            }

            if (lowPowerLock == null) {
                if(LockLowPower.getInstance().lockLowPower(lockToken)) {
                    lowPowerLock = lockToken;
                }
            }
        }
    }

    /**
     * Releases the locks taken by lockPower.
     */
    public static void unlockPower() {

        synchronized (XGPLockMachineState.class) {

            // Each lock is released with the owner object it was recorded with and then cleared,
            // so a second call finds nothing to release.
            if (offlineLock != null) {
                LockMachineState.getInstance().unlockOffline(offlineLock);
                offlineLock = null;
            }

            if (powerOffLock != null) {
                LockMachineState.getInstance().unlockPowerOff(powerOffLock);
                powerOffLock = null;
            }

            if (lowPowerLock != null) {
                LockLowPower.getInstance().unlockLowPower(lowPowerLock);
                lowPowerLock = null;
            }
        }
    }

}
