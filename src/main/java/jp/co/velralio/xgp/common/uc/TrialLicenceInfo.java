/*
 * Tracks a trial edition's state in a properties file at the data path named by the xgp.dataPath
 * system property followed by tri/tri. The file's existence marks the build as a trial. The file
 * also holds the trial start time in milliseconds and a saved true/false decision. Each query
 * reloads the file from disk, and each write stores the whole property set back over it. The first
 * read of the start time records the current time when none is stored, so the trial clock starts
 * at the first query rather than at install.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class TrialLicenceInfo {

	/**
	 * Length of the trial in days.
	 */
	public static final int TRIAL_PERIOD = 45;

	private static final String KEY_TIME = "tri.time";
	private static final String KEY_LAST_DECISION = "tri.ld";

	private static final String triFilePath = "tri/tri";

	/**
	 * Only checks that the file exists; every other method here throws UnifiedClientException when
	 * the file cannot be read.
	 */
	public static boolean isTrial() {
		File file = new File(getTrialFilePath());
		return file.exists();
	}

	public static boolean isInTrialPeriod() throws UnifiedClientException {
		boolean isEnabled = getPreviousDecision();
		int remainedDays = getTrialRemainedDays();

		// Accepts remaining days from 1 to 45 inclusive; a start time in the future yields more
		// than 45 and is rejected.
		if (isEnabled && (remainedDays <= TRIAL_PERIOD && 0 < remainedDays)) {
			return true;
		}
		return false;
	}

	public static boolean getPreviousDecision() throws UnifiedClientException {
		Properties props = getProperties();
		String s = props.getProperty(KEY_LAST_DECISION);
		// A missing key counts as enabled, so a fresh file behaves as true.
		if (s == null) {
			return true;
		}
		if ("true".equalsIgnoreCase(s)) {
			return true;
		}
		if ("false".equalsIgnoreCase(s)) {
			return false;
		}
		System.out.println("[Unified Client] Unknown decision value : " + s);
		throw new UnifiedClientException();
	}

	public static void saveDecision(boolean decision)
			throws UnifiedClientException {
		boolean isEnabled = getPreviousDecision();
		// Skips the write when the stored value already matches; a missing key matches true.
		if (isEnabled == decision) {
			return;
		}
		Properties props = getProperties();
		props.setProperty(KEY_LAST_DECISION, String.valueOf(decision));
		setProperties(props);
		return;
	}

	public static int getTrialRemainedDays() throws UnifiedClientException {
		long startDate = getTrialStartedTime();
		long now = new Date().getTime();
		long diff = now - startDate;
		// Integer division truncates, e.g. 50 hours elapsed gives 2 days and 43 remaining; 30
		// hours in the future gives -1 and so 46.
		long days = diff / 1000 / 60 / 60 / 24;
		return (int) (TRIAL_PERIOD - days);
	}

	public static String getTrialLogMessage() {
		StringBuffer sb = new StringBuffer("");

		try {
			if (isTrial()) {
				sb.append("This is Trial Edition.");
				int remainedDays = getTrialRemainedDays();
				// The else branch covers a saved false decision with days left, or more than 45
				// days remaining.
				if (isInTrialPeriod()) {
					sb.append(" Trial period remaining is ");
					sb.append(remainedDays);
					sb.append(" day(s).");
				} else if (remainedDays <= 0) {
					sb.append(" Trial period has expired.");
				} else {
					sb.append(" Unable to properly count the trial period.");
				}
			}

		} catch (UnifiedClientException e) {
		}

		// On any exception the text built so far is returned, e.g. only "This is Trial Edition.",
		// or an empty string.
		return sb.toString();
	}

	private static long getTrialStartedTime() throws UnifiedClientException {
		Properties props = getProperties();

		String s = props.getProperty(KEY_TIME);

		if (s != null) {
			long ret = 0;
			try {
				ret = Long.parseLong(s);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new UnifiedClientException();
			}
			return ret;
		} else {
			// No start time yet, so now is persisted and returned, which starts the trial.
			long now = new Date().getTime();
			props.setProperty(KEY_TIME, String.valueOf(now));
			setProperties(props);
			return now;
		}
	}

	private static Properties getProperties() throws UnifiedClientException {
		Properties properties = new Properties();

		try {
			properties.load(new FileInputStream(getTrialFilePath()));
		} catch (IOException e) {
			e.printStackTrace();
			throw new UnifiedClientException();
		}

		return properties;
	}

	private static void setProperties(Properties properties)
			throws UnifiedClientException {
		FileOutputStream fileOS = null;
		try {
			fileOS = new FileOutputStream(getTrialFilePath());
			properties.store(fileOS, null);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UnifiedClientException();
		} finally {
			try {
				fileOS.close();
			} catch (Exception e2) {
			}
		}
	}

	private static String getTrialFilePath() {
		// No separator is inserted, e.g. a data path of /data/ gives /data/tri/tri.
		return new StringBuffer().append(
				System.getProperty("xgp.dataPath")).append(triFilePath).toString();
	}
}
