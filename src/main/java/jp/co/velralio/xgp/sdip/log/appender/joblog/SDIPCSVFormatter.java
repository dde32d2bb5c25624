package jp.co.velralio.xgp.sdip.log.appender.joblog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.SeedKey;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.log.appender.joblog.CSVFormatter;
import jp.co.velralio.xgp.common.log.appender.joblog.Formatter;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipXMLBinder;
import jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal;

/**
 * This class provides utilities for formatting CSV files for joblog outputs. <BR>
 */
public class SDIPCSVFormatter extends Formatter {

	/**
	 * Column order must match the write order in format(SdipDetailLogInfo, boolean).
	 */
	private static final String[] detailColumns = {
		"pkey",
		"logid",
		"jobid",
		"status",
		"gendate",
		"start",
		"end",
		"retry",
		"componentid",
		"error",
		"action",
		"plugkind",
		"plugtype",
		"plugindex",
		"plugname",
		"type",
		"projid",
		"address",
		"addrcount",
		"destination",
		"pagesize",
		"pagecount",
		"pluginfo",
		"addrpaths",
		"remains",
		"remcount",
		"parameter"};

	/**
	 * Appended after the base job log tags; the order must match the extra columns written by
	 * format(ArrayList, SdipJobLogInfo, boolean).
	 */
	private static final String[] jobLogTags = {
		"genjobid",
		"project",
		"projid",
		"profile",
		"topsize",
		"topreso",
		"metadata",
		"subject",
		"scanpages",
		"macaddr",
		"hostaddr",
		"devname"
	};

	private static final HashMap statusNumbers = new HashMap();

	static {
		// Register the job log statuses
		String[] statusList = SdipJobLogInfo.getStatusList();
		for(int i = 0; i < statusList.length; ++i) {
			String status = statusList[i];
			// Error, fatal, ready, processing and suspended count as unsuccessful; every other job
			// status counts as successful.
			boolean success = !((status.equalsIgnoreCase("error")) || (status.equalsIgnoreCase("fatal")) || (status.equalsIgnoreCase("ready")) || (status.equalsIgnoreCase("processing")) || (status.equalsIgnoreCase("suspended")));
			// The status number is the index in getStatusList(), so reordering that list changes
			// the numbers written to CSV.
			CSVFormatter.addNewStatus(statusList[i], i, success);
		}
		// 99 is reserved for the unknown status, the top of the 0 to 99 range.
		CSVFormatter.addNewStatus(SdipJobLogInfo.JOB_STATUS_UNKNOWN, 99, true);

		// Register the detail log statuses
		statusList = SdipDetailLogInfo.getStatusList();
		for(int i = 0; i < statusList.length; ++i) {
			addNewStatus(statusList[i], i);
		}
		addNewStatus(SdipDetailLogInfo.STATUS_UNKNOWN, 99);
	}

	/**
	 * Formats {@link SdipJobLogInfo} to raw ArrayList data. <BR>
	 * 
	 * @param out
	 *            the buffer for carrying the formatted data
	 * @param joblogInfo
	 *            the target data to format
	 * @param local
	 *            the scope flag (true if the caller is for local, or false if
	 *            it is remote)
	 * 
	 * @return the original <code>out</code> value appended with the formatted
	 *         data
	 * 
	 * @see jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo
	 */
	public static ArrayList format(ArrayList out, SdipJobLogInfo joblogInfo, boolean local) {
		write(out, joblogInfo.getGenerationJobId());

		writeQuote(out, joblogInfo.getProjectName());
		write(out, joblogInfo.getProjectId());
		write(out, joblogInfo.getProfileInfo());
		writeQuote(out, joblogInfo.getHeadPageSize());
		writeQuote(out, joblogInfo.getHeadPageResolution());

		// Metadata and subject columns are written only for remote output, so local rows have two
		// fewer columns.
		if(!local) {
			String metadata = null;
			try {
				JobLogInfo job = (JobLogInfo) joblogInfo;
				Map property = job.getExtensionProperty();
				metadata = (String) property.get(JobLogInfo.METADATA);
			}
			catch(Exception e) {
				// Any failure reading the extension property writes an empty metadata column
				// instead of aborting the row.
				metadata = "";
			}
			writeQuote(out, metadata);
			Subject subject = ((JobLogInfo) joblogInfo).getSubject();
			if(null != subject) {
				write(out, serializeSubject(subject));
			}
			else {
				write(out, "");
			}
		}

		// Write remaining columns with these tags
		write(out, joblogInfo.getScanPageCount());
		write(out, joblogInfo.getMacAddress());
		write(out, joblogInfo.getHostAddress());
		writeQuote(out, joblogInfo.getDeviceName());
		String gsnxEdition = System.getProperty("gsnx.edition", "");		
		// The extra column is written only when the system property gsnx.edition is "ris".
		if ("ris".equals(gsnxEdition)) {				
			writeQuote(out, getRecommendName(joblogInfo));
		}

		return out;
	}

	/**
	 * Merges optional info from every SSO principal of system type "iceland" and returns
	 * "user.recommendname"; on any exception, including a null subject, falls back to the user
	 * name.
	 */
	private static String getRecommendName(SdipJobLogInfo joblogInfo){
		String userName = null;
		try {
			JobLogInfo job = (JobLogInfo) joblogInfo;
			Subject subject = job.getSubject();
			Set<?> principals = subject.getPrincipals(SSOPrincipal.class);
			Map<String, String> map = new HashMap<String, String>();
			if (principals != null) {
				for(Object obj : principals) {
					SSOPrincipal principal = (SSOPrincipal)obj;
					if ("iceland".equals(principal.getSystemType())) {
						Map info = principal.getOptionalInfo();
						if (info != null) {
							map.putAll(info);
						}
					}
				}
			}
			userName = map.get("user.recommendname");
		}
		catch(Exception e) {
			userName = ((JobLogInfo)joblogInfo).getUserName();
		}
		return userName;
	}

	private static String serializeSubject(Subject subject) {
		try {
			// Create sendable subject
			SubjectAgent subjectAgent = SubjectAgent.createObject(subject);
			// On any failure the subject column is left empty rather than failing the row.
			SubjectAgent exported = subjectAgent.export(null, new SeedKey());

			return SdipXMLBinder.serialize(exported);
		}
		catch(Exception e) {
			return "";
		}
	}

	/**
	 * Formats {@link SdipDetailLogInfo} to raw ArrayList data. <BR>
	 * 
	 * @param detailLogInfo
	 *            the target data to format
	 * @param local
	 *            the scope flag (true if the caller is for local, or false if
	 *            it is remote)
	 * 
	 * @return the formatted data
	 * 
	 * @see jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo
	 */
	public static ArrayList format(SdipDetailLogInfo detailLogInfo, boolean local) {
		ArrayList out = new ArrayList();

		write(out, detailLogInfo.getPkey());
		write(out, detailLogInfo.getLogId());
		write(out, detailLogInfo.getJobId());
		write(out, getStatusNumberString(detailLogInfo.getStatus()));

		write(out, detailLogInfo.getGenerationDate());
		write(out, detailLogInfo.getStartDate());
		write(out, detailLogInfo.getEndDate());
		write(out, detailLogInfo.getRetryCount());
		write(out, detailLogInfo.getComponentID());
		write(out, detailLogInfo.getErrorCode());
		write(out, detailLogInfo.getActionCode());
		write(out, detailLogInfo.getPluginKind());
		write(out, detailLogInfo.getPluginType());
		write(out, detailLogInfo.getPluginIndex());
		writeQuote(out, detailLogInfo.getPluginName());
		write(out, detailLogInfo.getJobType());
		write(out, detailLogInfo.getProjectId());
		writeQuote(out, detailLogInfo.getAddress());
		write(out, detailLogInfo.getAddressCount());
		write(out, detailLogInfo.getDestinationCount());
		write(out, detailLogInfo.getPageSize());
		write(out, detailLogInfo.getPageCount());
		writeQuote(out, detailLogInfo.getPluginInfo());
		writeQuote(out, detailLogInfo.getAddressPaths());

		// Remains, remains count and parameter columns exist only for remote output.
		if(!local) {
			writeQuote(out, detailLogInfo.getRemains());
			write(out, detailLogInfo.getRemainsCount());
			String hashMapInXml = SdipXMLBinder.serialize(detailLogInfo.getPluginParameter());
			write(out, hashMapInXml);
		}

		return out;
	}

	/**
	 * Gets the XML binding tags for {@link SdipDetailLogInfo} fields. <BR>
	 * 
	 * @return the array of tag strings
	 * 
	 * @see jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo
	 */
	public static String[] getDetailXmlBindingTags() {
		return detailColumns;
	}

	/**
	 * Gets the XML binding tags for {@link SdipJobLogInfo} fields. <BR>
	 * 
	 * @param base
	 *            the array of tag strings before processing
	 * 
	 * @return the array of tag strings
	 * 
	 * @see jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo
	 */
	public static String[] getJobLogXmlBindingTags(String[] base) {
		// Returns base followed by jobLogTags, e.g. 10 base tags give 22.
		String[] output = new String[base.length + jobLogTags.length];

		int i, j;
		for(i = 0; i < base.length; ++i) {
			output[i] = base[i];
		}
		for(j = 0; j < jobLogTags.length; ++j) {
			output[i] = jobLogTags[j];
			++i;
		}

		return output;
	}

	/**
	 * Formats a single value from CSV file. <BR>
	 * 
	 * @param head
	 *            the key string value for the <code>value</code> (an XML
	 *            binding tag string)
	 * @param value
	 *            the value to format
	 * 
	 * @return the formatted value
	 */
	public String decodeCSVValue(String head, String value) {
		if(head.equalsIgnoreCase("status")) {
			return getStatus(value);
		}
		else {
			return value;
		}
	}

	/**
	 * Gets a job ID from the raw CSV data for a {@link SdipDetailLogInfo}
	 * field. <BR>
	 * 
	 * @param line
	 *            the raw CSV data
	 * 
	 * @return the job ID for the target {@link SdipDetailLogInfo} itself
	 */
	public static String getDetailJobId(String line) {
		// Index 2 is the "jobid" column in detailColumns.
		return getCSVColumn(line, 2);
	}

	/**
	 * Adds a new job status. <BR>
	 * 
	 * @param status
	 *            the status string to register
	 * @param number
	 *            the status number (0 to 99)
	 * 
	 * @return true if the status is added, or false if it is skipped for any
	 *         reason
	 */
	public static boolean addNewStatus(String status, int number) {
		// Null, empty or out-of-range input is ignored; keys are lower-cased, so lookup is
		// case-insensitive and a later registration overwrites.
		if(null == status || 0 == status.length() || number < 0 || number > 99) {
			return false;
		}

		statusNumbers.put(status.toLowerCase(), Integer.valueOf(number));
		return true;
	}

	/**
	 * Gets the status number for the status string. <BR>
	 * 
	 * @param status
	 *            the status string of interest
	 * 
	 * @return the status number
	 */
	public static int getStatusNumber(String status) {
		return getStatusNumber(statusNumbers, status);
	}

	/**
	 * Converts an array of status strings to the array of status numbers. <BR>
	 * 
	 * @param status
	 *            the array of status strings to convert
	 * 
	 * @return the array of status numbers
	 */
	public static int[] getStatusNumber(String[] status) {
		return getStatusNumber(statusNumbers, status);
	}

	/**
	 * Gets the status number for the status string as a string. <BR>
	 * 
	 * @param status
	 *            the status string of interest
	 * 
	 * @return the status number as a string
	 */
	public static String getStatusNumberString(String status) {
		return getStatusNumberString(statusNumbers, status);
	}

	/**
	 * Gets the status string for the status number. <BR>
	 * 
	 * @param number
	 *            the status number of interest
	 * 
	 * @return the status string for <code>number</code>
	 */
	public static String getStatus(String number) {
		return getStatus(statusNumbers, number);
	}

}
