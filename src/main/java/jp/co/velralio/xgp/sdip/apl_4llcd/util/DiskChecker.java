/*
 * Checks that a path still has free space and free inodes, and throws DiskFullException when
 * either has run out. It also rate-limits administrator alerts. notifyAdministrator keeps the time
 * of the last error alert in a static Calendar and lets at most one error alert through per
 * interval, logging it through logAdministratorAlert.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.pal.XGPFileSystem;

public class DiskChecker {

	private static int notifyIntervalMinutes = 60;
	
	/**
	 * 100 << 10 is 102400, the smallest getFreeSpace result that passes.
	 */
	private static long minFreeSpace = 100 << 10;
	
	private static Calendar lastNotified;
	
	public static void checkDiskAvailable(String filepath) throws DiskFullException {
		
		
		//..Check Disk Full
		long availableSpace = -1L;
		try {
			availableSpace = XGPFileSystem.getFreeSpace(filepath);
		} catch (IOException e) {
		}
		// If getFreeSpace throws, availableSpace stays -1 and the check fails, so an unreadable
		// path is reported as full.
		if (availableSpace < minFreeSpace) {
			throw new DiskFullException("There is a possibility that unfinished jobs or error jobs remain in the hard drive. Please check using the admin tool and delete if necessary." + "Free space : " + availableSpace);
		}
		
		//..Check iNode
		boolean availableINode = true;
		
		availableINode = XGPFileSystem.checkFreeINode();
		if (!availableINode) {
			throw new DiskFullException("There is a possibility that unfinished jobs or error jobs remain in the hard drive. Please check using the admin tool and delete if necessary." + "Available iNode : " + availableINode);
		}
		
		return;
	}
	
	public static void notifyAdministrator(String moduleId, String message, boolean isError) {
		if (lastNotified == null) {
			logAdministratorAlert(moduleId, message, true);
			
			lastNotified = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		} else {
			Calendar tmpCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			tmpCal.add(Calendar.MINUTE, -notifyIntervalMinutes);
			// Example: with the 60-minute interval, an alert from 61 minutes ago is before now
			// minus 60 and lets this one through, while one from 30 minutes ago does not.
			if (lastNotified.before(tmpCal)) {
				logAdministratorAlert(moduleId, message, true);
				
				// Adding the interval back turns tmpCal into the current time, which becomes the
				// new last-alert time.
				tmpCal.add(Calendar.MINUTE, notifyIntervalMinutes);
				lastNotified = tmpCal;
			} else {
				// Within the notification interval, only non-error messages are logged.
				if(!isError) {
					logAdministratorAlert(moduleId, message, false);
				}
			}
		}
	}

	private static void logAdministratorAlert(String moduleId, String message, boolean isError) {
		if (isError) {
			SystemLogUtils.writeSystemLog("error", moduleId, "", 
					message, 40200001, 0, true, "sdipesac");
		}
		else {
			// Both branches log at level "error" with code 40200001 and differ only in the boolean
			// passed to writeSystemLog.
			SystemLogUtils.writeSystemLog("error", moduleId, "",
					message, 40200001, 0, false, "sdipesac");
		}
	}
}
