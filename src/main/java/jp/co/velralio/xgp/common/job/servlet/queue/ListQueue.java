/*
 * Writes an XML response that lists the job queues from the JobController and the jobs in them. It
 * can also merge in job entries gathered from other servers. list drives the output: fetchQueues
 * drops the reject and system queues, and writeQueue emits one summary per queue. Then either
 * writeQueueJobs or writeRejectedJobs opens one element per queue and hands its jobs to writeJobs.
 * writeJobs interleaves local jobs with the remote entries for that queue, consuming the remote
 * maps as it writes them, and resolution names loaded in the constructor localize each local job
 * first.
 */
package jp.co.velralio.xgp.common.job.servlet.queue;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.QueueInfo;
import jp.co.velralio.xgp.common.job.connector.ConnectionUtil4Job;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;

public class ListQueue {
	
	/**
	 * Maps a lowercased resolution value to its platform-specific display text; it stays empty
	 * when the constructor gets a null platform, so addLocalizedValues then falls back to the raw
	 * value.
	 */
	private HashMap resolutionNames = new HashMap();
	private String platform = "";
	private JobController jobController = (JobController) InstanceProvider
			.getInstance("JobController");

	public ListQueue(String platform) {
		if (null != platform) {
			this.platform = platform;
			ResourceMapper resMap = new ResourceMapper(4);
			resolutionNames.put("standard", resMap.getString("platform", platform, "fax_reso_standard")); 
			resolutionNames.put("detail", resMap.getString("platform", platform, "fax_reso_detail"));
			resolutionNames.put("fine", resMap.getString("platform", platform, "fax_reso_fine"));
			// Super fine reads the same resource key as fine, so both values display the same
			// text.
			resolutionNames.put("super fine", resMap.getString("platform", platform, "fax_reso_fine"));
		}
	}

	/**
	 * Writes the queues and their jobs.
	 *
	 * @param isChild true to list the jobs of the other servers (secondary and load balancing)
	 *            too
	 * @param jobInfoList collects the jobs of the other servers that were written; may be null
	 */
	public void list(boolean isChild, PrintWriter writer, String target, String timestamp, List jobInfoList)
			throws IOException {

		// Only a target of error, in any letter case, lists the reject queue; any other value
		// lists each queue's own jobs.
		boolean isError = target.equalsIgnoreCase("error");
		List queues = fetchQueues();

		writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		writer.print("<response>");
		{
			writer.print("<settings>");
			// String.valueOf turns a null timestamp into the text null rather than failing.
			writer.print("<datefmt>" + XMLEncoder.xmlEncode(String.valueOf(timestamp)) + "</datefmt>");
			writer.print("</settings>\r\n");
		}
		writer.print("<queues>");
		{
			for (int i = 0; i < queues.size(); i++) {
				writeQueue(writer, (QueueInfo) queues.get(i));
			}
		}
		writer.print("</queues>\r\n");
		writer.print("<jobs>");
		{
			if (isError)
				writeRejectedJobs(writer, queues, isChild, jobInfoList);
			else
				writeQueueJobs(writer, queues, isChild, jobInfoList);
		}
		writer.print("</jobs>\r\n");
		writer.print("<result>OK</result>");
		writer.print("</response>\r\n");
	}

	private List fetchQueues() throws IOException {
		List queues;
		try {

			queues = jobController.getQueueInfo();
			// remove queues we don't want to list.
			for (Iterator it = queues.iterator(); it.hasNext();) {
				QueueInfo queueInfo = (QueueInfo) it.next();
				String id = queueInfo.getQueueId();
				// Ids are compared ignoring case, so Reject_Queue is dropped too; any failure
				// while fetching or filtering surfaces as a plain IOException.
				if (id.equalsIgnoreCase("reject_queue") || id.equalsIgnoreCase("system_queue"))
					it.remove();
			}
		} catch (Exception e) {
			throw new IOException();
		}
		return queues;
	}

	private static void writeQueue(PrintWriter writer, QueueInfo info) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<queue>");
		// The id is written unencoded, and it is also used as an element name in the jobs section.
		buffer.append("<id>").append(info.getQueueId()).append("</id>");
		buffer.append("<type>");
		{
			boolean first = true;
			// Job types are joined with a slash, so print and fax become print/fax.
			for (Iterator it = info.getJobType().iterator(); it.hasNext();) {
				if (!first)
					buffer.append("/");
				buffer.append(XMLEncoder.xmlEncode((String) it.next()));
				first = false;
			}
		}
		buffer.append("</type>");
		buffer.append("</queue>\r\n");
		writer.print(buffer.toString());
	}

	/**
	 * Writes the jobs of each queue, followed by the matching entries of the
	 * previous job list.
	 */
	private void writeQueueJobs(PrintWriter writer, List queues, boolean isChild, List jobInfoList)
			throws IOException {

		// Remote entries are fetched only for a child listing; otherwise the empty list makes
		// writeJobs write local jobs alone.
		List remoteJobs = isChild ? ConnectionUtil4Job.list("normal", null, platform) : new ArrayList();

		// write jobs of all queues
		try {
			for (int i = 0; i < queues.size(); i++) {
				String queueId = ((QueueInfo) queues.get(i)).getQueueId();
				writer.print("<");
				writer.print(queueId);
				writer.print(">");
				try {
					List jobIds = jobController.getJobIds(queueId);
					writeJobs(writer, jobIds, jobInfoList, false, queueId, remoteJobs);
				} finally {
					// Closing in finally keeps the element balanced in the output already written,
					// even when fetching or writing the jobs fails.
					writer.print("</");
					writer.print(queueId);
					writer.print(">\r\n");
				}
			}
		} catch (Exception e) {
			throw new IOException();
		}

	}

	/**
	 * Writes the jobs of the reject queue. Each rejected job is listed in the
	 * element of the queue it belongs to.
	 */
	private void writeRejectedJobs(PrintWriter writer, List queues, boolean isChild, List jobInfoList)
			throws IOException {

		List remoteJobs = isChild ? ConnectionUtil4Job.list("error", null, platform) : new ArrayList();

		try {
			// collect a list of queue names
			String[] queueNames = new String[queues.size()];
			for (int i = 0; i < queues.size(); i++) {
				queueNames[i] = ((QueueInfo) queues.get(i)).getQueueId();
			}

			// get a list of reject job Ids
			List jobIds = jobController.getJobIds("reject_queue");

			// write jobs to each queue element.
			for (int i = 0; i < queueNames.length; i++) {
				writer.print("<");
				writer.print(queueNames[i]);
				writer.print(">");
				try {
					writeJobs(writer, jobIds, jobInfoList, true, queueNames[i], remoteJobs);
				} finally {
					writer.print("</");
					writer.print(queueNames[i]);
					writer.print(">\r\n");
				}
			}
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/** Writes jobs */
	private void writeJobs(PrintWriter writer, List jobIds, List jobList,
			boolean isReject, String queueId, List preJobList) {
		// list jobs in queue
		int jobCount = 0;
		Job job = null;

		// Each entry of preJobList is a map keyed by queue id, and only the non-empty job maps for
		// this queue are kept. These are the same map objects, so entries removed below also
		// disappear from the caller's list.
		List queueJobList = preJobList;
		String queue = queueId;
		List list = new ArrayList();

		for (int i = 0; i < queueJobList.size(); i++) {
			Map jobs = (Map) queueJobList.get(i);

			Map currentJob = (Map) jobs.get(queue);
			if (currentJob != null && currentJob.size() > 0) {
				Map j = (Map) jobs.get(queue);
				list.add(j);
			}
		}

		List queueJobList4Refresh = list;
		List workJobIdList = new ArrayList();
		int queueSize = queueJobList4Refresh.size();

		// The extra element counts the local job list as one more source, so the loop ends once
		// every source, local and remote, has run out.
		workJobIdList.add(0);
		queueSize = queueSize + workJobIdList.size();

		int status = 0;
		int index = 0;

		// Each pass writes at most one local job and then one entry from every remote map, so the
		// sources are interleaved. For example, local jobs A and B with one remote map holding r1,
		// r2 and r3 give A, r1, B, r2, r3, numbered 0 to 4 by jobCount.
		while (status < queueSize) {
			if (jobIds != null) {
				if (index < jobIds.size()) {
					job = null;
					// Skips ids whose job cannot be read or, for the reject list, belongs to
					// another queue, and stops after the first job written; index then points past
					// that job.
					for (; index < jobIds.size() && job == null; index += 1) {
						try {
							String jobId = (String) jobIds.get(index);

							job = jobController.getJob(jobId);
							if (isReject && (!queueId.equalsIgnoreCase(job.getQueueId()))) {
								job = null;
							} else {
								this.addLocalizedValues(job);
								XMLEncoder.write(writer, job, jobCount);
								++jobCount;
								writer.flush();
							}
						} catch (JobControllerException ignore) {
						}
					}

				} else {
					// The local ids are exhausted; clearing jobIds keeps this source from being
					// counted twice.
					status = status + 1;
					jobIds = null;
				}
			}
			
			for (Iterator itr = queueJobList4Refresh.iterator(); itr.hasNext(); ) {
	
				Map jobs = (Map)itr.next();
				Iterator itrJobs = jobs.entrySet().iterator();
	
				if (itrJobs.hasNext()) {
					Map.Entry jsEntry = (Map.Entry) itrJobs.next();
					Map SVJob = (Map) jsEntry.getValue();
					
					// Writes the first entry in the map's iteration order, then removes it so the
					// next pass takes another entry.
					XMLEncoder.write(writer, SVJob, jobCount);
					
					if (jobList != null) {
						jobList.add(SVJob);
					}
					++jobCount;
					jobs.remove(jsEntry.getKey());
					writer.flush();
				} else {
					// An emptied remote map is finished, so it is counted once and dropped from
					// the working list.
					status = status + 1;
					itr.remove();
				}
			}
		}
	}

	public void addLocalizedValues(Job job) {
		Map extProp = job.getExtensionProperty();

		String temp = (String) extProp.get("HEAD_PAGE_RESOLUTION");
		String loc = "";

		if (temp != null) {
			// The value is trimmed and lowercased, so FINE matches fine. An unknown value or empty
			// localized text keeps the raw value, and a missing property yields an empty string.
			loc = (String) resolutionNames.get(temp.toLowerCase().trim());
			if (null == loc || 0 == loc.length()) {
				loc = temp;
			}
		}

		job.addExtensionProperty("HEAD_PAGE_RESOLUTION_L", loc);

	}

	public Map getJobInfo(String jobId, List jobList) {
		// Searches linearly by the jobid key and returns the first match, or null when none
		// matches.
		for (int i = 0; i < jobList.size(); i++) {
			Map jobRec = (Map) jobList.get(i);
			if (jobId.equals((String) jobRec.get("jobid"))) {
				return jobRec;
			}
		}
		return null;
	}
}
