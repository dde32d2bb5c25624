/*
 * Runs a one-shot auto-logoff countdown. start schedules a ResetTask on a shared java.util.Timer
 * for the profile's auto-logoff time, stop cancels it, and destroy cancels the timer for good.
 * When the task fires, it moves the state machine into UI event processing, closes all dialogs,
 * shows "ProjectSelector" and returns the state to scan idling. The scheduled and destroyed flags,
 * guarded by one lock, keep at most one pending task.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;

public class ProjectResetTimer {

    private static ProjectResetTimer instance = new ProjectResetTimer();

    private static Timer timer;

    private TimerTask resetTask;

    /**
     * Stays true after the task fires, until stop or destroy clears it, so start re-arms only
     * after a stop.
     */
    private boolean scheduled = false;

    private static final Object lock = new Object();

    private static boolean destroyed = false;

    private ProjectResetTimer() {
        timer = new Timer();
    }

    public static ProjectResetTimer getInstance() {
        return instance;
    }

    public void start() {
        synchronized (lock) {
            // Read on every start, so a reloadAll between starts changes the next delay; for
            // example, 30000 fires once, 30 seconds later.
            long logOffTime = AppInfoMgr.getProfileConfig().getAutoLogoffTimeMills();
            if (!destroyed && !scheduled) {
                resetTask = new ResetTask();
                timer.schedule(resetTask, logOffTime);
                scheduled = true;
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (!destroyed && scheduled) {
                if (resetTask != null) {
                    // Cancelling does not interrupt a run that is already in progress.
                    resetTask.cancel();
                    resetTask = null;
                }
                scheduled = false;
            }
        }
    }

    public void destroy() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (resetTask != null) {
                resetTask.cancel();
                resetTask = null;
            }
            scheduled = false;
            // Makes later start and stop calls no-ops, so schedule is never called on the
            // cancelled, nulled timer.
            destroyed = true;
        }
    }

    private final class ResetTask extends TimerTask {

        private ResetTask() {
        }

        public final void run() {
            resetToProjectSelector();
        }

        /**
         * Synchronized on the task itself rather than on the outer lock, so start and stop are not
         * held up while it runs.
         */
        private synchronized void resetToProjectSelector() {
            boolean changeStateEnd = false;
            boolean lock = false;
            XGPEnergyControl xgpEC = new XGPEnergyControl();
            try {
                xgpEC.lock();
                lock = true;
                ScannerAplStateMachine.getInstance().changeSate(
                        ScannerAplStateMachine.uiEventProcessing);
                // Records that the state changed, so scan idling is restored in finally only when
                // that change succeeded.
                changeStateEnd = true;
                DialogManager.getInstance().closeAllDialog();
                ScreenTransitionManager.getInstance().changeScreen(
                        "ProjectSelector");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (lock) {
                    xgpEC.unlock();
                }
                if (changeStateEnd) {
                    try {
                        ScannerAplStateMachine.getInstance().changeSate(
                                ScannerAplStateMachine.scanIdling);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
