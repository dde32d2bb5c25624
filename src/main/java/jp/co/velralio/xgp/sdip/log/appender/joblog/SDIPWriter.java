package jp.co.velralio.xgp.sdip.log.appender.joblog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.appender.JoblogWriter;
import jp.co.velralio.xgp.common.log.appender.joblog.PurgeSelector;
import jp.co.velralio.xgp.common.log.appender.joblog.StandardWriter;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

/**
 * This class is the writer for joblog (SDIP version). <BR>
 */
public class SDIPWriter extends StandardWriter implements JoblogWriter {

	public static final String DETAILLOG_FILENAME = "detail";

	/**
	 * One cache per writer; throttles repeated processing detail logs.
	 */
	private final AsyncDetailLogCache detailLogCache;

	/**
	 * Column indexes passed to the super class write for job logs.
	 */
	private static final int[] fieldIndexes = {
		3,
		6,
		7};

	private long lastPurgeHour = 0;

	/**
	 * Default constructor.
	 */
	public SDIPWriter() {
		// The null status is rejected by addNewStatus, so this call has no effect on registration;
		// it loads SDIPCSVFormatter and its static status table.
		SDIPCSVFormatter.addNewStatus(null, 99);

		// Defaults: 30 minutes (1,800,000 ms) and 100 entries, kept when configuration cannot be
		// read.
		int diffTime = 30 * 60 * 1000;
		int maxEntries = 100;
		try {
			GlobalConfiguration config = GlobalConfigurationFactory.getInstance();
			diffTime = (int) config.getLong("local.joblog.async.diff_time", diffTime);
			maxEntries = (int) config.getLong("local.joblog.async.max_entry", 100);
		}
		catch(Exception e) {
		}
		this.detailLogCache = new AsyncDetailLogCache(diffTime, maxEntries);
	}

	/**
	 * Checks if this writer can output the joblog or detaillog information. <BR>
	 * 
	 * @param logInfo
	 *            the {@link JobLogInfo} or {@link SdipDetailLogInfo} object
	 * 
	 * @return a copy of the log information as {@link SdipJobLogInfo} or {@link SdipDetailLogInfo}, or null if it is not to be written
	 */
	public Object isApplicable(Object logInfo) {
		if(logInfo instanceof SdipDetailLogInfo) {
			// Records without a generation date are never written.
			if(null == ((SdipDetailLogInfo) logInfo).getGenerationDate()) {
				return null;
			}
			// Throttled processing records are dropped here.
			if(!this.detailLogCache.add((SdipDetailLogInfo) logInfo)) {
				return null;
			}
			return new SdipDetailLogInfo((SdipDetailLogInfo) logInfo);
		}
		else if(logInfo instanceof SdipJobLogInfo) {
			if(null == ((SdipJobLogInfo) logInfo).getGenerationDate()) {
				return null;
			}
			return new SdipJobLogInfo((SdipJobLogInfo) logInfo);
		}
		else if(logInfo instanceof JobLogInfo) {
			if(null == ((JobLogInfo) logInfo).getGenerationDate()) {
				return null;
			}
			return new SdipJobLogInfo((JobLogInfo) logInfo);
		}
		return null;
	}

	/**
	 * Initializes SDIPWriter. <BR>
	 * 
	 * @param basePath
	 *            the base folder path for storing joblog files
	 * @param masks
	 *            the bit-mask for disabling specific logger information
	 * @param servers
	 *            the servers to which the log information is to be written
	 * 
	 * @return true if the initialization is success, or false otherwise
	 */
	public boolean initialize(String basePath, int masks, String[] servers) {
		return initialize(basePath, "remote", masks, servers, true);
	}

	/**
	 * Initializes SDIPWriter. <BR>
	 * 
	 * @param basePath
	 *            the base folder path for storing joblog files
	 * @param groupID
	 *            the ID of group of servers to which the log information is to be written
	 * @param masks
	 *            the bit-mask for disabling specific logger information
	 * @param servers
	 *            the servers to which the log information is to be written
	 * @param clean
	 *            passed to the super class
	 * 
	 * @return true if the initialization is success, or false otherwise
	 */
	protected boolean initialize(String basePath, String groupID, int masks, String[] servers, boolean clean) {
		if(!super.initialize(basePath, groupID, masks, servers, clean)) {
			return false;
		}
		// The detail log file name is "detail".
		super.setLogFilename(DETAILLOG_FILENAME);

		String[] xml = super.getXmlTags("joblog");
		// Job log tags extend the super class tags so the added columns have names.
		super.setXmlTags("joblog", SDIPCSVFormatter.getJobLogXmlBindingTags(xml));
		super.setXmlTags(DETAILLOG_FILENAME, SDIPCSVFormatter.getDetailXmlBindingTags());
		super.setXmlFormatter(DETAILLOG_FILENAME, new SDIPCSVFormatter());

		return true;
	}

	protected ArrayList format(Object logInfo) {
		ArrayList out;
		boolean local = super.isLocal();

		if(logInfo instanceof SdipJobLogInfo) {
			// Base columns come from the super class; SDIP columns are appended after them.
			out = super.format(logInfo);
			return SDIPCSVFormatter.format(out, (SdipJobLogInfo) logInfo, local);
		}
		else if(logInfo instanceof SdipDetailLogInfo) {
			return SDIPCSVFormatter.format((SdipDetailLogInfo) logInfo, local);
		}

		return null;
	}

	/**
	 * Writes a single joblog or detaillog object. <BR>
	 * 
	 * @param logInfo
	 *            the object that includes log information.
	 * 
	 * @throws IOException
	 *             if there is a problem writing file
	 */
	public void write(Object logInfo) throws IOException {

		if(logInfo instanceof SdipJobLogInfo) {
			Calendar date = ((SdipJobLogInfo) logInfo).getGenerationDate();
			super.write(logInfo, ((SdipJobLogInfo) logInfo).getJobId(), date, fieldIndexes, "joblog");
		}
		else if(logInfo instanceof SdipDetailLogInfo) {
			Calendar date = ((SdipDetailLogInfo) logInfo).getGenerationDate();
			super.write(logInfo, ((SdipDetailLogInfo) logInfo).getJobId(), date, null, DETAILLOG_FILENAME);
		}
	}

	/**
	 * Purges old joblog files and the related detaillog entries. <BR>
	 * 
	 * @param access
	 *            true to purge even if a purge already ran within the current hour
	 * 
	 * @return the map returned by the joblog purge, or null if the purge is skipped
	 * 
	 * @throws IOException
	 *             if there is a problem accessing file when needed
	 */
	public Map purge(boolean access) throws IOException {
		// If started in the same hour, skip purging
		long now = System.currentTimeMillis();
		// Truncates to the hour, e.g. 10:42:07 becomes 10:00:00, so a non-forced purge runs at
		// most once per clock hour.
		long hour = now - (now % (1000 * 60 * 60));
		if((false == access) && (hour == this.lastPurgeHour)) {
			return null;
		}
		// Recorded before purging, so a failed purge is not retried within the same hour unless
		// forced.
		this.lastPurgeHour = hour;

		XGPEnergyControl energyControl = null;
		boolean control = false;
		energyControl = new XGPEnergyControl();
		Map map = null;

		try {
			if(access) {
				// A forced purge takes the full lock; otherwise only power-off is blocked.
				energyControl.lock();
			}
			else {
				energyControl.lockPowerOff();
			}
			// Only set after the lock succeeded, so unlock is never called without a lock.
			control = true;
			map = super.purge(true);
			// Detail rows are purged against the job IDs kept by the job log purge.
			map = purgeDetailJobs(false, map);
		}
		catch(IllegalStateException ise) {
			// Lock failures surface as IOException to callers.
			throw new IOException();
		}
		finally {
			try {
				if(control) {
					energyControl.unlock();
				}
			}
			catch(Exception ex) {
			}
			energyControl = null;
		}

		return map;
	}

	/**
	 * Deletes the log files of this writer. <BR>
	 * 
	 * @param undelete
	 *            passed to the super class
	 * 
	 * @return the map returned by the super class
	 * 
	 * @throws IOException
	 *             if there is a problem deleting file(s)
	 */
	public Map delete(boolean undelete) throws IOException {
		Map map = super.delete(undelete);
		map = purgeDetailJobs(true, map);
		return map;
	}

	/**
	 * Purges the detaillog entries whose job IDs are not in the given map. <BR>
	 * 
	 * @param undelete
	 *            passed to the super class
	 * @param selectedMap
	 *            the map of <code>key</code> job IDs whose entries are kept
	 * 
	 * @return the original <code>selectedMap</code>
	 * 
	 * @throws IOException
	 *             if there is a problem deleting file(s)
	 */
	private Map purgeDetailJobs(boolean undelete, Map selectedMap) throws IOException {
		String[] path = {
			DETAILLOG_FILENAME};
		// A row is purged when check returns true: always for a null map, else when its job ID is
		// not a key.
		PurgeSelector selector = this.new DetailJobPurgeSelector(selectedMap);
		super.purge(path, selector, undelete);

		return selectedMap;
	}

	private final class DetailJobPurgeSelector implements PurgeSelector {
		private Map selected;

		public DetailJobPurgeSelector(Map selected) {
			this.selected = selected;
		}

		public final boolean check(String line) {
			if(null == this.selected) {
				return true;
			}
			String jobId = SDIPCSVFormatter.getDetailJobId(line);
			if(null != this.selected.get(jobId)) {
				return false;
			}
			else {
				return true;
			}
		}
	}

}
