/*
 * Checks free disk space and free inodes for a path and throws DiskFullException when either runs
 * short. It also limits error reports to the administrator. The time of the last administrator
 * notification is kept in static state shared by all callers, so at most one administrator-flagged
 * log is written per notifyIntervalMinutes.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.pal.XGPFileSystem;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;

/** {@link DiskChecker} ハードデスクの空き容量をチェックします。 */
public class DiskChecker {

    /** 管理者通知時間間隔のデフォルト値 */
    private static int notifyIntervalMinutes = 60;

    /** 管理者に通知をした時刻 */
	private static Calendar lastNotifyTime;

	/**
	 * ハードデスクの空き容量をチェック
	 * 
	 * @throws DiskFullException 空き容量がない場合
	 */
	public static void checkDiskAvailable(String filePath) throws DiskFullException {

	    //ハードデスクの空き容量をチェック　B 単位 
		long freeSpace = 0;

		// The threshold is read in kilobytes with a default of 100. A value of zero or less skips
		// the free-space test, but the inode test below still runs.
		long thresHold = GCAdapter.getLongWithFullId(
			"XG-SDiP-Application.diskCheck.threshold",
			100L);
		if (thresHold > 0) {
			try {
				freeSpace = XGPFileSystem.getFreeSpace(filePath);
			} catch (IOException e) {
				e.printStackTrace();
				// A failure to read free space raises the same exception, so callers treat it as a
				// full disk.
				throw new DiskFullException(
						"Failed to get Freespace: " + e.getMessage());
			}

			// Shifting left by 10 multiplies by 1024, so the default of 100 requires 102400 bytes
			// free.
			if (freeSpace < thresHold << 10) {
				String message = "There is a possibility that unfinished jobs or error jobs remain in "
						+ "the hard drive. Please check using the admin tool and delete if necessary."
						+ "Free space : " + freeSpace;
				throw new DiskFullException(message);
			}
		}
		
		// iノードの空きをチェック
		boolean availableINode = XGPFileSystem.checkFreeINode();
		
		if(availableINode==false){
				
			String message = "There is a possibility that unfinished jobs or error jobs remain in "
						+ "the hard drive. Please check using the admin tool and delete if necessary."
						+ "Available iNode : " + availableINode;
				throw new DiskFullException(message);
		}
	}
	
	/**
	 * 運用者に通知。
	 * 
	 * 初期化状態または最後に運用者に通知した時刻から一定時間経っているかのチェック、
	 * および過去問で同一エラーが運用者に通知済みか否かかに関わらず通知を実施するかのチェックを行う。
	 */
	public static void notifyAdministrator(String optFileFullId,
			String errMsg, boolean isDiskAvailableError) {

		if (null == (lastNotifyTime)) {
			logError(optFileFullId, errMsg, true);
			lastNotifyTime = Calendar.getInstance(TimeZone
					.getTimeZone("UTC"));

			return;
		}

		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Moving now back by the interval lets before() test whether the last notification is
		// older than 60 minutes.
		now.add(Calendar.MINUTE, -1 * notifyIntervalMinutes);

		if (lastNotifyTime.before(now)) {
			logError(optFileFullId, errMsg, true);
			// Restores the current time before it is stored.
			now.add(Calendar.MINUTE, notifyIntervalMinutes);
			lastNotifyTime = now;

			return;
		}

		// Within the interval, disk errors are dropped, while other errors are still logged
		// without the administrator flag.
		if (!isDiskAvailableError) {
			logError(optFileFullId, errMsg, false);
		}
	}

	private static void logError(String optFileFullId, String errMsg,
			boolean isNotifyAdministrator) {
		SystemLogUtils.writeSystemLog("error",
				optFileFullId, "",
				errMsg,
				40200001,
				0,
				isNotifyAdministrator,
				"sdipesac");
	}
}
