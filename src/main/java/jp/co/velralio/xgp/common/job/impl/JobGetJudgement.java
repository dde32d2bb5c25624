/*
 * Decides whether a queue may take a job right now by chaining three checks: an hour window, a
 * day-of-week list, and a resource check. The resource check skips system queues and otherwise
 * tests free inodes and free disk space against alert and suspend thresholds. The disk result
 * comes from a state machine that every caller shares through static state under one lock, and it
 * logs only when the state changes, so repeated calls in the same condition stay silent. Any
 * failed check ends evaluation early with false.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.Calendar;

import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.QueueInfo;
import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.wrapper.LogWrapper;
import jp.co.velralio.xgp.common.pal.XGPFileSystem;

/**
 * JobGetJudgementクラス
 */
public class JobGetJudgement {
	/** ディスク残容量状態*/
	private static DiskCapacityState capacityState = new DiskCapacityState();

    private JobGetJudgement() {
		// static method only
	}

    /**
     * スケジュールによって実行を許可するかどうかを取得します。
     * @param queueId キューID
     * @param now 時刻
     * @return 実行を許可する場合true、許可しない場合false
     */
	static boolean isScheduledNow(String queueId, Calendar now) {

		Calendar c = Calendar.getInstance();
		boolean timeCheckResult = true;
		AbstractJobConfAccessor config = JobConfHolder.getAccessor();
		if (config.getScheduledExecutionIsTimeSelected(queueId)) {
			long startTime = config.getScheduledExecutionStartTime(queueId);
			long stopTime = config.getScheduledExecutionStopTime(queueId);
			// A start or stop hour outside 0 to 23, or equal start and stop hours, leaves the
			// window unrestricted, so the time check passes.
			if ((startTime < 0) || (startTime > 23)
					|| (stopTime < 0) || (stopTime > 23)
					|| (startTime == stopTime)) {
				// do nothing
			} else if (startTime < stopTime) {
				// Same-day window: start 9 and stop 17 allow hours 9 through 16.
				timeCheckResult = (startTime <= c.get(Calendar.HOUR_OF_DAY)
						&& c.get(Calendar.HOUR_OF_DAY) < stopTime);
			} else {
				// Window crossing midnight: start 22 and stop 6 allow hour 23 (23 >= 22) and hour
				// 3 (3 < 6) but reject hour 10.
				timeCheckResult = (startTime <= c.get(Calendar.HOUR_OF_DAY)
						|| c.get(Calendar.HOUR_OF_DAY) < stopTime);
			}
		}
		if (!timeCheckResult) {
			return false;
		}
		boolean dayCheckResult = true;
		config = JobConfHolder.getAccessor();
		if (config.getScheduledExecutionIsDaySelected(queueId)) {
			String[] dayOfWeek = config.getScheduledExecutionDayOfWeek(queueId);
			// A null day list imposes no day restriction, but a non-null list, even an empty one,
			// must contain today's name or the check fails.
			if (dayOfWeek != null) {
				dayCheckResult = false;
				if (dayOfWeek.length > 0) {
					String dayString = "";
					switch (c.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY :
							dayString = "Sunday";
							break;
						case Calendar.MONDAY :
							dayString = "Monday";
							break;
						case Calendar.TUESDAY :
							dayString = "Tuesday";
							break;
						case Calendar.WEDNESDAY :
							dayString = "Wednesday";
							break;
						case Calendar.THURSDAY :
							dayString = "Thursday";
							break;
						case Calendar.FRIDAY :
							dayString = "Friday";
							break;
						case Calendar.SATURDAY :
							dayString = "Saturday";
							break;
					}
					// Names match ignoring case, so "monday" in the configuration matches Monday.
					for (int i = 0; i < dayOfWeek.length; i++) {
						if (dayString.equalsIgnoreCase(dayOfWeek[i])) {
							dayCheckResult = true;
							break;
						}
					}
				}
			}
		}
		if (!dayCheckResult) {
			return false;
		}
		// The disk check runs only after both schedule checks pass, so disk state transitions and
		// their logs happen only for queues scheduled to run now.
		if (!isQueueRunnable(queueId)) {
			return false;
		}
		return true;
	}

    /**
     * ディスクの残容量が正常かを判断し、ステータスを更新します。さらに、所定のログを記録します。
     */
    private static boolean isQueueRunnable(String queueId) {
        AbstractJobConfAccessor jconf = JobConfHolder.getAccessor();
        QueueInfo qi = jconf.getQueueConf().getQueueInfo(queueId);
        if (qi != null) {
            // System queues bypass the inode and disk checks entirely and never change the shared
            // disk state.
            if (qi.getQueueType().equals(JobControllerConsts.QUEUE_TYPE_SYSTEM)) {
                // システムキューの場合
                return true;
            }
        }
        // Running out of inodes blocks the queue without touching the disk state.
        if (!XGPFileSystem.checkFreeINode()) {
            return false;
        }
		long min = jconf.getAlertDiskSpace();
		long stop = jconf.getSuspendDiskSpace();
		// A negative value disables a threshold, and with both negative the disk space is not read
		// at all.
		if ((min < 0) && (stop < 0)) {
			return true;
		}
		long freeSpace = 0;
		try {
			freeSpace = XGPFileSystem.getFreeSpace(InnerUtility.getDataPath());
			// Free space is divided by 1024 before it is compared, so both thresholds must be
			// given in that same reduced unit.
			freeSpace = freeSpace / 1024;
		} catch (Throwable t) {
			t.printStackTrace();
			StringBuffer buf = new StringBuffer(200).append("check disk failed,").append(InnerUtility.getExceptionInfo(t));
			LogWrapper.writeSystemLog(null, "error", JobGetJudgement.class.getName(), "checkDiskCapacity"
					, 11700100, buf.toString(), 0);

			return false;
		}
		// Example with alert 500 and suspend 100: free 800 returns to normal, free 300 enters
		// alert and is still allowed, and free 50 suspends and blocks. With a negative alert
		// threshold, free space of zero or more is never below it, so only the normal and suspend
		// branches are taken.
		if ((freeSpace >= min) && (freeSpace >= stop)) {
			return isDiskStateAcceptable(capacityState.checkRecovered(freeSpace));
		} else if ((freeSpace < min) && (freeSpace >= stop)) {
			return isDiskStateAcceptable(capacityState.enterAlertState(freeSpace));
		} else {
			return isDiskStateAcceptable(capacityState.enterSuspendState(freeSpace));
		}
	}

	/**
	 * the specified state is alive.
	 *
	 * @param state state
	 * @return alived or not
	 */
	private static boolean isDiskStateAcceptable(int state) {
		// Alert still allows jobs, and only suspend blocks them.
		if ((state == DiskCapacityState.STATE_NORMAL) || (state == DiskCapacityState.STATE_ALERT)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * The state and the lock are static, so every instance shares one disk state. Each transition
     * method changes it under the lock, logs only on an actual change, and returns the resulting
     * state.
     */
    static final class DiskCapacityState {
        private final static Object lock = new Object();
		private static int state;

        public final static int STATE_NORMAL = 0;
        public final static int STATE_ALERT = 1;
        public final static int STATE_SUSPEND = 2;

		/**
		 * Creating an instance resets the shared state to normal.
		 */
		DiskCapacityState() {
			state = STATE_NORMAL;
		}

		/**
		 * Check whether the capacity of the disk has been recovered. And if so, change the status.
		 *
		 * @param freeSpace
		 *            the free space on disk (the unit is MB)
		 *
		 * @return the status of the disk after processed
		 */
        final int checkRecovered(long freeSpace) {
			synchronized(lock) {
				// Leaving alert or suspend logs a recovery message once, and further calls while
				// normal are silent.
				if (state != STATE_NORMAL) {
                    state = STATE_NORMAL;
                    StringBuffer buf = new StringBuffer("The capacity of the disk has recovered. "
                            + "Current disk space is [").append(freeSpace).append("] MB");
                    LogWrapper.writeSystemLog(null, "info", getClass().getName(), "normally", 11700003, buf
                            .toString(), 0);
				}
				return state;
			}
		}

        /**
         * アラート状態へ変更します。
         * @param freeSpace  空き容量
         * @return ディスク残容量状態
         */
        final int enterAlertState(long freeSpace) {
			synchronized(lock) {
				// Only a normal state moves to alert, so a suspended disk stays suspended here.
				// Jobs therefore stay blocked until free space is at or above both thresholds and
				// checkRecovered runs.
				if (state == STATE_NORMAL) {
                    state = STATE_ALERT;
                    StringBuffer buf = new StringBuffer(
                            "The capacity of the disk fell below the warning remainder capacity. "
                                    + "Current disk space is [").append(freeSpace).append("] MB");
                    LogWrapper.writeSystemLog(null, "warning", getClass().getName(), "alert", 11700001, buf.toString(),
                            11701001, true);
				}
				return state;
			}
		}

        /**
         * 一時停止状態へ変更します。
         * @param freeSpace  空き容量
         * @return ディスク残容量状態
         */
        final int enterSuspendState(long freeSpace) {
			synchronized(lock) {
				// Both normal and alert move to suspend, logging the error once on each entry.
				if (state != STATE_SUSPEND) {
                    state = STATE_SUSPEND;
                    StringBuffer buf = new StringBuffer("The capacity of the disk fell below the Job stop remainder capacity. "
                            + "So, the Job execution is stopped. Current disk space is [").append(freeSpace)
                            .append("] MB");
                    LogWrapper.writeSystemLog(null, "error", getClass().getName(), "suspend", 11700002, buf.toString(),
                            11701001, true);
				}
				return state;
			}
        }
    }
}
