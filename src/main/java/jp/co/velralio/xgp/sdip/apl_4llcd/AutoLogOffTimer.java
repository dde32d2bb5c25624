/*
 * Runs one delayed log-off: start schedules a task for the profile's auto log-off time, stop
 * cancels it, and destroy cancels the timer for good. All three hold one shared lock, and the
 * started and destroyed flags keep at most one task pending. When the task fires it shows a
 * log-off dialog, then moves to the ProjectSelector screen.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;

public class AutoLogOffTimer {
	
	private static AutoLogOffTimer instance = new AutoLogOffTimer();
	
	private static Timer timer;
	
	private TimerTask task;
	/**
	 * Stays true after the task has run, so stop must be called before start schedules again.
	 */
	private boolean started = false;
	private static final Object lock = new Object();
	/**
	 * Once set, start and stop do nothing, which keeps Timer.schedule from being called on a
	 * cancelled timer, where it would throw IllegalStateException.
	 */
	private static boolean destroyed = false;
	
	private AutoLogOffTimer() {
		timer = new Timer();
	}
	
	public static AutoLogOffTimer getInstance(){
		return instance;
	}
	
	public void start() {
		synchronized (lock) {
			long value = AppInfoMgr.getProfileConfig().getAutoLogoffTimeMills();
			if (!destroyed && !started) {
				task = new LogOffTask();
				timer.schedule(task, value);
				started = true;
			}
		}
	}
	
	public void stop() {
		synchronized (lock) {
			if (!destroyed && started) {
				if (task != null) {
					task.cancel();
					task = null;
				}
				started = false;
			}
		}
	}
	
	public void destroy() {
		synchronized (lock) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (task != null) {
				task.cancel();
				task = null;
			}
			started = false;
			destroyed = true;
		}
	}
	
	private final class LogOffTask extends TimerTask {
		public final void run() {
			executeLogOff();
		}

		private synchronized void executeLogOff() {
			// Each flag records a step that succeeded, so the finally block undoes only those
			// steps.
			boolean isLocked = false;
			boolean isStateChanged = false;
			boolean isDialogShowing = false;
			XGPEnergyControl energyManager = new XGPEnergyControl();
			try {
				energyManager.lock();
				isLocked = true;
				ScannerAplStateMachine.getInstance().changeSate(
						ScannerAplStateMachine.uiEventProcessing);
				isStateChanged = true;
				
				DialogManager.getInstance().closeAllDialog();
				
				DialogManager.getInstance().showDialog(
						"autoLogOffDlg");
				isDialogShowing = true;
				try {
				    // The 1.5-second pause keeps the log-off dialog visible before the screen
				    // changes.
				    Thread.sleep(1500L);
				} catch (InterruptedException ie) {
				    // ignore
				}
				
				ScreenTransitionManager.getInstance()
						.changeScreen("ProjectSelector");
				
			} catch (Exception ce) {
				ce.printStackTrace();
			} finally {
				if (isLocked) {
					energyManager.unlock();
				}
				if (isStateChanged) {
					if (isDialogShowing) {
						DialogManager.getInstance().closeDialog(
								"autoLogOffDlg");
					}
					try {
						ScannerAplStateMachine.getInstance().changeSate(
								ScannerAplStateMachine.scanIdling);
					} catch (Exception ce) {
						ce.printStackTrace();
					}
				}
			}
		}
	}	

}
