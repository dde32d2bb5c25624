package jp.co.velralio.xgp.sdip.apl.util;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.pal.XGPFileSystem;

/**
 * Disk space checker class.
 * <p>
 * Check the available space of disk.<br>
 * And, notify administrator of it.
 *
 */

public class DiskChecker {

	/** Notify log writing interval minutes. */
	private static int notifyIntervalMinutes = 60 ;
	
	/** If free space is less than this value, it is considered the memory being run out. */
	private static long	minFreeSpace = 100 * 1024;
	
	/** Last notifying memory run out log writing time.
	 * Set last writing UTC milliseconds time. */
	private static Calendar lastNotifyTime = null;

	/**
	 * Checking disk space.
	 * <p>
	 * Checking available disk space.<br>
	 * If free space is less than minimum free space, DiskFullException is thrown.<br>
	 *
	 * @param name disk name (partition name)
	 * @return void
	 * @throws DiskFullException Available disk space is less than minimum free space.
	 */
	public static void checkDiskAvailable(String name) throws DiskFullException {
		
		// Stays -1 if the free space cannot be read. A read failure is therefore always reported
		// as a full disk.
		long freeSpace = -1;
		try {
			String fname = name;
			freeSpace = XGPFileSystem.getFreeSpace(fname);
		} catch (IOException ioe) {
		}
		
		// minFreeSpace is 100 * 1024 = 102400, in the units returned by
		// XGPFileSystem.getFreeSpace.
		if (freeSpace < minFreeSpace) {
			StringBuffer sb = new StringBuffer();
			sb.append(   "There is a possibility that unfinished jobs or error jobs remain in the hard drive. " );
			sb.append(   "Please check using the admin tool and delete if necessary." );
			sb.append( "Free space : ");
			sb.append( freeSpace );
			throw new DiskFullException( sb.toString() );
		} else {
	        // The free-inode check runs only when enough space is free. Exhaustion of either one
	        // raises DiskFullException.
	        boolean cFlag = XGPFileSystem.checkFreeINode();
	        if( cFlag == false ) {
				StringBuffer sb = new StringBuffer( );
				sb.append(   "There is a possibility that unfinished jobs or error jobs remain in the hard drive. " );
				sb.append(   "Please check using the admin tool and delete if necessary." );
				sb.append( "Available iNode : " );
				sb.append( cFlag );
				throw new DiskFullException( sb.toString() );
	        }	        
		}
	}

	/**
	 * Notify memory running out to administrator.
	 * <p>
	 * Notify memory running out to administrator. For limiting logging frequency, log will no longer be produced
	 * if it is a notice within notification minute during compulsory notification since last logging notification.
	 *
	 * @param logCategory log category
	 * @param msg           message
	 * @param isMust        Compulsory notification flag (log point of view)
	 * @return      none
	 */
	public static void notifyAdministrator(String logCategory, String msg, boolean isMust) {
		// if Last executed is null, notify
		if (lastNotifyTime == null) {
	        // The first call in the process always notifies the administrator, whatever the value
	        // of isMust.
	        writeAdminLog(logCategory, msg, true);
			lastNotifyTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			return;
		}
	       
		// Verify period.
		Calendar limitCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// limitCal is now minus the interval. A last notification before it is more than 60
		// minutes old.
		limitCal.add(Calendar.MINUTE, -notifyIntervalMinutes);
		
		// If the last notification is older than notifyIntervalMinutes, notify again.
		if (lastNotifyTime.before(limitCal)) {
	        writeAdminLog(logCategory, msg, true);
			// Adding the interval back restores the current time, which is stored as the new last
			// notification time.
			limitCal.add(Calendar.MINUTE, notifyIntervalMinutes);
			lastNotifyTime = limitCal;		// Execution time is verified time.
			return;
		}
	
		// If it is not a compulsory notification time, and it is within the notifyIntervalMinutes cycle, it is not reported. However, it is output by log. 
		if (!isMust) {
	        writeAdminLog(logCategory, msg, false);
		}
	}

	/**
	 * Output log to the administrator.
	 *
	 * @param logCategory log category
	 * @param message       message
	 * @param notify  define whether to notify admin or not.
	 * @return          none
	 */
	private static void writeAdminLog(String logCategory, String message, boolean notify) {

		// Log output (act as management log)
		SystemLogUtils.writeSystemLog( "error",
                        		       logCategory,
                        		       "",
                        		       message,
                        		       40200001,
                        		       0,
                        		       notify,
                        		       "sdipesac"
                        		     );
	}
}
