package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.worker.WorkerException;
import jp.co.velralio.xgp.common.worker.WorkerExceptionType;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;
import jp.co.velralio.xgp.sdip.distribution.datamodel.DataModelCreator;
import jp.co.velralio.xgp.sdip.distribution.datamodel.FlowData;
import jp.co.velralio.xgp.sdip.distribution.datamodel.NextPluginData;
import jp.co.velralio.xgp.sdip.distribution.datamodel.PluginData;
import jp.co.velralio.xgp.sdip.distribution.datamodel.XmlCreator;
import jp.co.velralio.xgp.sdip.distribution.util.BizFormUtil;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.filter.FilterPluginManagement;
import jp.co.velralio.xgp.sdip.plugin.manager.output.OutputPluginManagement;
import jp.co.velralio.xgp.sdip.util.PluginUtil;

import org.apache.commons.io.FilenameUtils;

/**
 * plug-in management I/F.
 */
public class PluginWrapper {

	/** success. */
	public static final String PLUGIN_STATUS_SUCCESS = "success";

	/** fail. */
	public static final String PLUGIN_STATUS_FAIL = "fail";

	/** processing. */
	public static final String PLUGIN_STATUS_PROCESSING = "processing";

	/** fail(no retry). */
	public static final String PLUGIN_STATUS_FAIL_NO_RETRY = "failNoRetry";

	/** Output plug-in management. */
	private final OutputPluginManagement outputPluginManagement;

	/** Filter plug-in management. */
	private final FilterPluginManagement filterPluginManagement;

	/** Event plug-in management. */
	private final EventPluginManagement eventPluginManagement;

	/** Global Setting Management. */
	private final GlobalConfiguration globalConfiguration;

	/** plug-in thread. */
	private final Map executeThreads;

	/** a timeout detected flag. */
	private boolean timedOut = false;

	/**
	 * constructor.
	 *
	 * @param outputPluginManagement Output plug-in management
	 * @param filterPluginManagement Filter plug-in management
	 * @param eventPluginManagement Event plug-in management
	 * @param globalConfiguration globalConfiguration
	 * @param executeThreads executeThreads
	 */
	public PluginWrapper(final OutputPluginManagement outputPluginManagement,
			final FilterPluginManagement filterPluginManagement,
			final EventPluginManagement eventPluginManagement,
			final GlobalConfiguration globalConfiguration,
			final Map executeThreads) {
		this.outputPluginManagement = outputPluginManagement;
		this.filterPluginManagement = filterPluginManagement;
		this.eventPluginManagement = eventPluginManagement;
		this.globalConfiguration = globalConfiguration;
		this.executeThreads = executeThreads;
	}

	/**
	 * plug-in management I/F .
	 *
	 * @param jobsPath jobsPath
	 * @param jobId jobId
	 * @param jobType jobType
	 * @param generationDate job creation date and time
	 * @param plgId plgId
	 * @param plgIndex plgIndex
	 * @param workspace workspace
	 * @param docHandler docHandler
	 * @param fData fData
	 * @param subject subject
	 * @return status status
	 * @throws WorkerException WorkerException
	 */
	public String execPluginManagement(final String jobsPath,
			final String jobId,
			final String jobType,
			final Calendar generationDate,
			final String plgId,
			final String plgIndex,
			final String workspace,
			final DocumentHandler docHandler,
			final FlowData fData,
			final Subject subject) throws WorkerException {

		ProcessResult plgResult = null;
		String status = PLUGIN_STATUS_SUCCESS;

		String authType = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			// Plug-ins are matched on both id and index, ignoring case, and the first match wins.
			// If no entry matches, authType stays null and no authentication check applies.
			if ((pluginTmp.getId().compareToIgnoreCase(plgId) == 0) && (pluginTmp.getIndex().compareToIgnoreCase(plgIndex) == 0)) {
				authType = pluginTmp.getAuthType();
				break;
			}
		}
		// Authentication is only enforced when a subject is given and the plug-in names an auth
		// type. With a null subject every plug-in passes this gate.
		boolean authFlg = true;
		if (subject != null) {
			if((authType != null) && (authType.length() > 0) && !AuthenticationWrapper.hasSucceeded(subject, authType)){
				authFlg = false;
			}
		}

		boolean executed = false;
		if (authFlg) {
			// Execution condition judgment
			boolean requiredOk = true;
			// The required parameters are checked only when "required" is "false" or empty. Any
			// other value, such as "true", runs the plug-in without this check.
			if (this.getRequired(plgId, plgIndex, fData).equalsIgnoreCase("false") || this.getRequired(plgId, plgIndex, fData).length() == 0) {
				if (!PluginUtil.checkRequiredParams(this.getRequiredPropertyData(plgId, plgIndex, fData), this.getPropertyDataType(plgId, plgIndex, fData))) {
					requiredOk = false;
				}
			}
			// Execution of completed judgment
			if (requiredOk && this.getIsComplete(plgId, plgIndex, fData).equalsIgnoreCase("false")) {
				executed = true;
				String completeFlag = "true";
				// These defaults are what the detail log records when no event or manager error
				// supplies its own component, error and action codes.
				String logId = "sdipprsc";
				int errorCode = 0;
				int actionCode = 0;
				boolean discardResult = false;
				String pluginType = this.getType(plgId, plgIndex, fData);
				Calendar timeStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

				// A null plgInfo means the properties could not be resolved. That case is handled
				// by the else branch, which fails with error code 30300001 without calling the
				// plug-in.
				Map plgInfo = BizFormUtil.rePlaceProperty(this.getPropertyData(plgId, plgIndex, fData), this.getPropertyDataType(plgId, plgIndex, fData),
						docHandler, "");

				if (plgInfo != null) {
					// Set project ID
					String tempProjectID = fData.getProjectId();
					// The key is built from the plug-in id, so plug-in "abc" gets "abc_ProjectID".
					plgInfo.put(plgId + "_" + "ProjectID", tempProjectID);

					plgInfo.put("_JobRootPath", jobsPath);
					// Set Plugin Index
					String orgIndex = this.getOrgIndex(plgId, plgIndex, fData);
					// An empty or missing original index falls back to the running index. The key
					// "_JobExecutePluginIndex" below is therefore only set when the two differ.
					if ((orgIndex == null) || orgIndex.equals("")) {
						orgIndex = plgIndex;
					}
					plgInfo.put("_PluginIndex", orgIndex);

					// Set definition plug-in index
					if (!plgIndex.equals(orgIndex)) {
						plgInfo.put("_JobExecutePluginIndex", plgIndex);
					}

					// Set original project ID
					String tempOrigProjectID = fData.getProjectId();
					String workTempOrgProject = this.getOrgProjectId(plgId, plgIndex, fData);
					// The original project id replaces the flow's project id only when it is
					// non-empty.
					if ((workTempOrgProject != null) && (workTempOrgProject.equals("") == false)) {
						tempOrigProjectID = workTempOrgProject;
					}
					plgInfo.put("_ProjectID", tempOrigProjectID);

					// Starting Event Plugin
					EventWrapper wrapper = new EventWrapper(this.eventPluginManagement);
					try {
						// Event Management Communication
						Map resultInfo = wrapper.execEventManagement(EventID.JOB_TO_SERVICE_BEFORE,
								subject, jobId, plgId, plgIndex, docHandler, plgInfo, fData, null, "");
						// The BEFORE event supplies the codes used for the detail log. An event
						// status of "stop" vetoes the plug-in run.
						logId = (String)resultInfo.get("componentID");
						errorCode = ((Integer)resultInfo.get("errorCode")).intValue();
						actionCode = ((Integer)resultInfo.get("actionCode")).intValue();
						String execPlgStatus = (String)resultInfo.get("status");

						// A stopped event yields an empty result and "fail", so the plug-in is
						// retried rather than treated as done.
						if (!execPlgStatus.equalsIgnoreCase("stop")) {
							if (pluginType.equalsIgnoreCase("Output")) {
								// Wrapper output plug-in communication
								plgResult = this.executeOutputPlugin(plgId, plgIndex, docHandler, plgInfo, subject);
							} else if (pluginType.equalsIgnoreCase("Filter")){
								// Wrapper filter plug-in communication
								plgResult = this.executeFilterPlugin(plgId, plgIndex, docHandler, plgInfo, subject);
							} else {
								// Any type other than Output or Filter is rejected. This exception
								// is caught by the Throwable handler below and turns into a "fail"
								// status.
								throw new WorkerException(WorkerExceptionType.BAD_PARAMETER, "Plugin Type is Missing.");
							}
							// timeout
							if (plgResult.getStatus() == ProcessResult.STATUS_ERROR_NO_RETRY) {
								status = PLUGIN_STATUS_FAIL_NO_RETRY;
								discardResult = true;
								fData.getProjectId();
								// The parameters the plug-in asked to rewrite are persisted before
								// the run is abandoned, so they survive into the stored project
								// data.
								execPrstRewrtPrm(jobsPath, plgId, plgIndex, pluginType, plgInfo);
								completeFlag = "false";
							}
						} else {
							plgResult = new ExecuteResult();
							completeFlag = "false";
							status = PLUGIN_STATUS_FAIL;
						}
					} catch (PluginManagerException e) {
						// A manager error still gets a result object so its tracking data reaches
						// the AFTER event and setCompletion. discardResult later drops it, so no
						// following plug-in runs.
						plgResult = new ExecuteResult();
						((ExecuteResult) plgResult).setTrackingData(e.getAdditionalInfo());
						discardResult = true;
						fData.getProjectId();
						execPrstRewrtPrm(jobsPath, plgId, plgIndex, pluginType, plgInfo);
						completeFlag = "false";
						status = PLUGIN_STATUS_FAIL;

						logId = e.getComponentID();
						errorCode = e.getErrorCode();
						actionCode = e.getActionCode();
					} catch (Throwable e) {
						// plgResult may still be null here. The method then returns "fail" at the
						// null check further down, without running any following plug-ins.
						completeFlag = "false";
						status = PLUGIN_STATUS_FAIL;
						e.printStackTrace();
					} finally {
						// Event Management Communication(after)
						String execResult = EventParameter.RESULT_SUCCESS;
						if (!status.equalsIgnoreCase(PLUGIN_STATUS_SUCCESS)) {
							execResult = EventParameter.RESULT_FAILURE;
						}
						wrapper.execEventManagement(EventID.JOB_TO_SERVICE_AFTER,
								subject, jobId, plgId, plgIndex, docHandler, plgInfo, fData, plgResult, execResult);
					}
				} else {
					// Plug-in information could not be obtained
					completeFlag = "false";
					status = PLUGIN_STATUS_FAIL;

					errorCode = 30300001;
				}
				Calendar timeEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// Save completion information
				this.setCompletion(plgId, plgIndex, fData, completeFlag, "", errorCode, plgResult);

				int retry = this.getRetryCount(plgId, plgIndex, fData);
				// timedOut is an instance field that nothing here resets. Once any plug-in run by
				// this wrapper times out, later detail logs from the same instance also carry
				// 30300004.
				if (this.timedOut) {
					errorCode = 30300004;
				}
				// detailed log
				this.writeDetailLog(jobId, timeStart, timeEnd, plgId, plgResult, status, retry,
						logId, errorCode, actionCode, pluginType, plgIndex, jobType, fData.getProjectId(), generationDate, this.getDisplayName(plgId, plgIndex, fData));

				// A call back does not count as a retry
				if (plgResult == null || plgResult.getStatus() != ProcessResult.STATUS_CALL_BACK) {
					retry++;
				}
				this.setRetryCount(plgId, plgIndex, fData, retry);

				// The following plug-ins are not run after a timeout or a plug-in manager error
				if (discardResult) {
					// Nulling the result makes the method return at the null check below. The
					// current status is returned and neither next plug-ins nor the result XML are
					// processed.
					plgResult = null;
				}
			}
		}

		// This path covers three cases: an auth failure, missing required parameters, or a plug-in
		// that is not pending (isComplete not "false"). The dummy instruction 1 falls into the
		// final else branch, so the chain continues past the skipped plug-in.
		if (!executed) {
			// Dummy result so that the following plug-ins are still processed
			plgResult = new ExecuteResult();
			((ExecuteResult) plgResult).setInstruction(1);
			// A plug-in that is already complete is only logged. It is not logged again in the
			// detail log, so repeated runs of a flow do not duplicate entries.
			if (this.getIsComplete(plgId, plgIndex, fData).equalsIgnoreCase("true")) {
				DistributionWorkerUtil.logWrite("PluginComplete Skip(" + plgId + " - " + plgIndex + ")");
			} else {
				// Set the completion flag
				this.setIsComplete(plgId, plgIndex, fData, "true");
				Calendar timeStampPlug = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				int detailLogError = 30300002;
				// The skip reason in the detail log is 30300003 for an auth failure and 30300002
				// for any other skip.
				if (!authFlg) {
					detailLogError = 30300003;
				}
				this.writeDetailLog(jobId, timeStampPlug, timeStampPlug, plgId, null, PLUGIN_STATUS_SUCCESS, 0,
						"sdipprsc", detailLogError, 0, this.getType(plgId, plgIndex, fData), plgIndex, jobType, fData.getProjectId(), generationDate, this.getDisplayName(plgId, plgIndex, fData));
				DistributionWorkerUtil.logWrite("PluginExecute Skip(" + plgId + " - " + plgIndex + ")");
			}
		}

		if (plgResult == null) {
			DistributionWorkerUtil.logWrite("PluginManager is Failed.");
			return status;
		}

		// For redirect processes, create a flow data model to be used for redirect
		if (plgResult.getStatus() == ProcessResult.STATUS_REDIRECT_PROCESSING) {
			Map statusParams = plgResult.getStatusParameter();
			String targetWorkdir = (String)statusParams.get("target_workdir");
			String duplicatedRedirect = (String)statusParams.get("duplicated_redirect");
			DataModelCreator.createFlowDataModelForRedirect(jobsPath, plgId, plgIndex, fData, targetWorkdir, duplicatedRedirect,
					DistributionWorkerUtil.getGlobalParameter(this.globalConfiguration));

			DistributionWorkerUtil.logWrite("STATUS_REDIRECT_PROCESSING");
		}

		// Create a flow data model to be used as an external delegation
		if (plgResult.getStatus() == ProcessResult.STATUS_DELEGATE) {
			// Get the delegation source information
			String pluginId = (String)plgResult.getStatusParameter().get("PluginID");
			// Each delegation gets a fresh unique id with a "delegate-" prefix, so repeated
			// delegations from one plug-in do not collide.
			String delegateId = "delegate-" + DistributionWorkerUtil.getUniqueName();
			String pluginType = (String)plgResult.getStatusParameter().get("PluginType");
			String displayName = this.getDisplayName(plgId, plgIndex, fData);
			// Retrieve delegate parameters
			Map properties = this.extractDelegateParameters(plgResult);
			Map propertiesType = this.getDelegateParameterTypes(plgResult);
			// Create external delegation project data
			DataModelCreator.createFlowDataModelForDelegate(jobsPath, plgId, plgIndex, pluginId, delegateId, pluginType, displayName, fData, properties, propertiesType,
					DistributionWorkerUtil.getGlobalParameter(this.globalConfiguration));
			DistributionWorkerUtil.logWrite("STATUS_DELEGATE");
		}

		// Save the result of plug-in execution
		XmlCreator.createResultXML(fData, jobsPath);
		DistributionWorkerUtil.logWrite("getInstruction = " + plgResult.getStatus());
		if (plgResult.getStatus() == ProcessResult.STATUS_STOP_PROCESSING) {
			// Stop processing: the following plug-ins are not run
			this.clearNextPluginData(plgId, plgIndex, fData, null);
			DistributionWorkerUtil.logWrite("STATUS_STOP_PROCESSING");

		// callback SDH Post-Processing
		} else if (plgResult.getStatus() == ProcessResult.STATUS_CALL_BACK) {
			// Save the call back processing flag
			this.setUseAfterSDH(plgId, plgIndex, fData, true);
			DistributionWorkerUtil.logWrite("STATUS_CALL_BACK");
			// "processing" tells the caller that the flow is paused for a callback rather than
			// finished or failed.
			status = PLUGIN_STATUS_PROCESSING;
		// Except stop processing
		} else {
			// Process after the plug in
			ArrayList listStatus = new ArrayList();
			List nextPlugin = this.getNextPluginData(plgId, plgIndex, fData);
			if (nextPlugin != null) {
				for (int i = 0; i < nextPlugin.size(); i++) {
					// Next plug-in
					NextPluginData nextPlgData = (NextPluginData) nextPlugin.get(i);

					// By default the next plug-in shares this plug-in's workspace and document
					// handler.
					String workSpecPath = workspace;
					DocumentHandler docHandler4NextPlugin = docHandler;
					String workSpacePath = null;
					String docXmlPath = null;

					workSpacePath = this.getWorkPath(nextPlgData.getId(), nextPlgData.getIndex(), fData);
					DistributionWorkerUtil.logWrite("work_space_bak(" + workSpacePath + ")");
					docXmlPath = this.getDocXmlPath(nextPlgData.getId(), nextPlgData.getIndex(), fData);
					DistributionWorkerUtil.logWrite("doc_xml_bak(" + docXmlPath + ")");
					// A saved workspace and doc XML path, left by an earlier failure or callback,
					// take priority, so the next plug-in resumes from its own saved document.
					if ((workSpacePath != null) && (workSpacePath.length() > 0)
							&& (docXmlPath != null) && (docXmlPath.length() > 0)) {
						DistributionWorkerUtil.logWrite("********** SDH reuse(plgin) **********");
						workSpecPath = workSpacePath;
						docHandler4NextPlugin = DhWrapper.constructDhProcessorByXML(workSpacePath, docXmlPath);
					} else {
						// With more than one next plug-in, each branch gets its own cloned
						// document, so one branch cannot change another's input. A failed clone
						// skips only that branch.
						if (nextPlugin.size() > 1) {
							DistributionWorkerUtil.logWrite("********** SDH clone(plgin) **********");
							workSpecPath = DistributionWorkerUtil.getDhWorkSpace(jobsPath, this.globalConfiguration );
							docHandler4NextPlugin = DhWrapper.cloneDocument(docHandler, workSpecPath, false);
							if (docHandler4NextPlugin == null) {
								listStatus.add(PLUGIN_STATUS_FAIL);
								continue;
							}
						}
					}
					DistributionWorkerUtil.logWrite("SDH WorkPath(" + workSpecPath + ")");
					// The document state is captured before running, so a failed run can be
					// restored from this snapshot.
					String docXmlPathOrg = DhWrapper.toXml(docHandler4NextPlugin);

					// This recursive call runs the whole subtree of the next plug-in. Its status
					// sums up that subtree.
					status = this.execPluginManagement(jobsPath, jobId, jobType, generationDate, nextPlgData.getId(), nextPlgData.getIndex(), workSpecPath, docHandler4NextPlugin, fData, subject);

					// If an error occurs, restore the state before execution so that the plug-in can be redone
					if (!status.equalsIgnoreCase(PLUGIN_STATUS_SUCCESS)) {
						this.setWorkPath(nextPlgData.getId(), nextPlgData.getIndex(), fData, workSpecPath);
						this.setDocXmlPath(nextPlgData.getId(), nextPlgData.getIndex(), fData, docXmlPathOrg);

					}

					listStatus.add(status);

					// callback SDH Post-Processing
					if (status.equalsIgnoreCase(PLUGIN_STATUS_PROCESSING)) {
						boolean useAfterSDH = this.isUseAfterSDH(nextPlgData.getId(), nextPlgData.getIndex(), fData);
						if (useAfterSDH) {
							// save the results
							String docXmlPathSave = DhWrapper.toXml(docHandler4NextPlugin);
							this.setDocXmlPath(nextPlgData.getId(), nextPlgData.getIndex(), fData, docXmlPathSave);
						}
						break;
					}
				}

				// Status setting
				status = PLUGIN_STATUS_SUCCESS;
				if (listStatus.contains(PLUGIN_STATUS_PROCESSING)) {
					status = PLUGIN_STATUS_PROCESSING;
				} else if (listStatus.contains(PLUGIN_STATUS_FAIL_NO_RETRY)) {
					status = PLUGIN_STATUS_FAIL_NO_RETRY;
				} else if (listStatus.contains(PLUGIN_STATUS_FAIL)) {
					status = PLUGIN_STATUS_FAIL;
				}
			}
		}
		return status;
	}

	/**
	 * Output plug-in communication.
	 *
	 * @param plgId plgId
	 * @param plgIndex plgIndex
	 * @param docHandler docHandler
	 * @param resource resource
	 * @param subject subject
	 * @return output result
	 * @throws PluginManagerException PluginManagerException
	 */
	private ProcessResult executeOutputPlugin(final String plgId,
			final String plgIndex,
			final DocumentHandler docHandler,
			final Map resource,
			final Subject subject) throws PluginManagerException {

		ProcessResult plgResult = null;
		DistributionWorkerUtil.logWrite("-----------------------------------");
		DistributionWorkerUtil.logWrite("OutputPluginManager - execute(" + plgId + " - " + plgIndex + ")" + "- GO!");
		DistributionWorkerUtil.logWrite_Props(resource, "plgProps");

		// Generate a working area prior to communication
		String pluginKey = buildPluginKey(plgId, plgIndex);
		// Each plug-in gets a sub work area keyed "id_index". The finally block always tears the
		// area down, even on error or timeout.
		DhWrapper.setSubWorkAreaPath(docHandler, pluginKey);
		DhWrapper.createTempArea(docHandler);

		try {
			// Get the plug-in execution time and thread limit
			boolean isExecAuto = DistributionWorkerUtil.isExecutionTimeoutAuto(this.globalConfiguration);
			// The timeout is given in minutes and clamped to 10 to 180. For example, 10 gives 10 *
			// 60 * 1000 = 600000 ms.
			long timeout = this.getExecutionTimeoutMinutes() * 60 * 1000;
			int threadMax = (int)this.getExecutionThreadLimit();

			// Run the plug-in in its own thread with a timeout
			if ((isExecAuto) && (this.executeThreads.size() < threadMax)) {
				PluginExecuteThread pluginThread = new PluginExecuteThread(this.outputPluginManagement, this.filterPluginManagement,
						this.executeThreads, "output", plgId, docHandler, resource, subject);
				pluginThread.start();

				// join returns after the timeout without stopping the thread, so a timed-out
				// plug-in may keep running in the background.
				pluginThread.join(timeout);

				// An exception thrown inside the worker thread is re-thrown here, so the caller
				// handles it the same way as on the synchronous path.
				if (pluginThread.getPluginManagerException() != null) {
					throw pluginThread.getPluginManagerException();
				}

				if (pluginThread.isPluginResponce()) {
					plgResult = pluginThread.getPluginResult();
				} else {
					plgResult = new ExecuteResult();
					((ExecuteResult) plgResult).setInstruction(7);
					// The timed-out thread stays registered in the shared map and counts against
					// threadMax.
					this.executeThreads.put(pluginThread, null);
					LogWrapper.writeSystemLog("error", getClass().getName(),
							"execOutputPluginManagement", "timeout occurs in run plug-in", 30300004, 0, "");
					this.timedOut = true;
					DistributionWorkerUtil.logWrite("Execution of the plug-in has timed out.");
				}
			}  else {
				if (this.executeThreads.size() >= threadMax) {
					DistributionWorkerUtil.logWrite("Exceeded the maximum number of plug-in thread of execution. " + "size = " + this.executeThreads.size());
				}

				//Communication between plug-in Manager
				DistributionWorkerUtil.logWrite_TimeInMillis("execute - before");
				plgResult = this.outputPluginManagement.execute(plgId, docHandler,
						resource, new HashMap(), subject, 0);
				DistributionWorkerUtil.logWrite_TimeInMillis("execute - after");
			}
		} catch (InterruptedException ie) {

		} finally {
			// Cleanup Work Area
			DhWrapper.terminateTempArea(docHandler);
		}

		DistributionWorkerUtil.logWrite("OutputPluginManager - execute() - Succeeded!");
		return plgResult;
	}

	/**
	 * Filter plug-in communication.
	 *
	 * @param plgId plgId
	 * @param plgIndex plgIndex
	 * @param docHandler docHandler
	 * @param resource resource
	 * @param subject subject
	 * @return output result
	 * @throws PluginManagerException PluginManagerException
	 */
	private ProcessResult executeFilterPlugin(final String plgId,
			final String plgIndex,
			final DocumentHandler docHandler,
			final Map resource,
			final Subject subject) throws PluginManagerException {

		ProcessResult plgResult = null;
		DistributionWorkerUtil.logWrite("-----------------------------------");
		DistributionWorkerUtil.logWrite("FilterPluginManager - execute(" + plgId + " - " + plgIndex + ")" + "- GO!");
		DistributionWorkerUtil.logWrite_Props(resource, "plgProps");

		String pluginKey = buildPluginKey(plgId, plgIndex);
		DhWrapper.setSubWorkAreaPath(docHandler, pluginKey);
		DhWrapper.createTempArea(docHandler);

		try {
			// Get the plug-in execution time and thread limit
			boolean isExecAuto = DistributionWorkerUtil.isExecutionTimeoutAuto(this.globalConfiguration);
			// The timeout and thread limit work the same way as in executeOutputPlugin: minutes
			// clamped to 10 to 180, threads clamped to 1 to 1000.
			long timeout = this.getExecutionTimeoutMinutes() * 60 * 1000;
			int threadMax = (int)this.getExecutionThreadLimit();

			// Run the plug-in in its own thread with a timeout
			if ((isExecAuto) && (this.executeThreads.size() < threadMax)) {
				PluginExecuteThread pluginThread = new PluginExecuteThread(this.outputPluginManagement, this.filterPluginManagement,
						this.executeThreads, "filter", plgId, docHandler, resource, subject);
				pluginThread.start();

				pluginThread.join(timeout);

				if (pluginThread.getPluginManagerException() != null) {
					throw pluginThread.getPluginManagerException();
				}

				if (pluginThread.isPluginResponce()) {
					plgResult = pluginThread.getPluginResult();
				} else {
					plgResult = new ExecuteResult();
					((ExecuteResult) plgResult).setInstruction(7);
					// As with output plug-ins, the timed-out thread stays in the shared map and
					// counts toward the thread limit.
					this.executeThreads.put(pluginThread, null);
					LogWrapper.writeSystemLog("error", getClass().getName(),
							"execFilterPluginManagement", "timeout occurs in run plug-in", 30300004, 0, "");
					this.timedOut = true;
					DistributionWorkerUtil.logWrite("Execution of the plug-in has timed out.");
				}
			}  else {
				if (this.executeThreads.size() >= threadMax) {
					DistributionWorkerUtil.logWrite("Exceeded the maximum number of plug-in thread of execution. " + "size = " + this.executeThreads.size());
				}

				//Communication between plug-in Manager
				DistributionWorkerUtil.logWrite_TimeInMillis("execute - before");
				plgResult = this.filterPluginManagement.execute(plgId, docHandler,resource,
						new HashMap(), subject, 0);
				DistributionWorkerUtil.logWrite_TimeInMillis("execute - after");
			}
		} catch (InterruptedException ie) {

		} finally {
			// Cleanup Work Area
			DhWrapper.terminateTempArea(docHandler);
		}

		DistributionWorkerUtil.logWrite("FilterPluginManager - execute() - Succeeded!");
		return plgResult;
	}

	/**
	 * Save change requests parameters when a timeout occurs.
	 *
	 * @param jobsPath jobsPath
	 *
	 * @param plgId plgId
	 *
	 * @param plgIndex plgIndex
	 *
	 * @param pluginType plugin type
	 *
	 * @param params map<String, String> from plug-in
	 *
	 */
	private static void execPrstRewrtPrm(final String jobsPath,
			final String plgId,
			final String plgIndex ,
			final String pluginType,
			final Map params) {

		// Only a non-empty "rewriteParameter" map in the plug-in properties is written back to the
		// distribution XML. Otherwise nothing is persisted.
		Map rewritePrm = (Map) params.get("rewriteParameter");
		DistributionWorkerUtil.logWrite("execRewriteParam - rewriteParam(" + rewritePrm + ")");

		if (rewritePrm != null && rewritePrm.size() > 0) {
			// Information about change requests parameters stored in the project data
			try {
				DistributionDataXmlSetter distributionDataXmlSetter = new DistributionDataXmlSetter();
				distributionDataXmlSetter.init(DistributionWorkerUtil.getDistributionXmlPath(jobsPath));
				Map tmpMap = new HashMap();
				tmpMap.put("id", plgId);
				tmpMap.put("index", plgIndex);
				tmpMap.put("type", pluginType);
				// The target plug-in entry is selected by id, index and type.
				distributionDataXmlSetter.rewriteUserInputDataPluginProperties(tmpMap, rewritePrm, "true");
				distributionDataXmlSetter.persist(DistributionWorkerUtil.getDistributionXmlPath(jobsPath));
			} catch (IOException ioe) {
			}
		}

		return;
	}

	/**
	 * The parameter information delegate.
	 *
	 * @param processResult The process result of plug-in
	 * @return parameter information
	 */
	private static Map extractDelegateParameters(final ProcessResult processResult) {
		Map status = processResult.getStatusParameter();
		Map resultMap = new HashMap();
		// parameter
		for (Object o : status.keySet().toArray()) {
			String key = (String) o;
			// These keys are control values from the plug-in, not delegate parameters, so they are
			// never passed on.
			if ((key.equalsIgnoreCase("PluginID")) || (key.equalsIgnoreCase("PluginType")) ||
					(key.equalsIgnoreCase("omitDetailLog"))) {
				continue;
			}
			resultMap.put(key, status.get(key));
		}
		return resultMap;
	}

	/**
	 * The parameter information delegate. (Parameter type)
	 *
	 * @param processResult The process result of plug-in
	 * @return parameter information
	 * @throws WorkerException WorkerException
	 */
	private Map getDelegateParameterTypes(
			final ProcessResult processResult) throws WorkerException {

		Map status = processResult.getStatusParameter();
		Map resultMap = new HashMap();
		// parameter
		for (Object o : status.keySet().toArray()) {
			String key = (String) o;
			if ((key.equalsIgnoreCase("PluginID")) || (key.equalsIgnoreCase("PluginType")) ||
					(key.equalsIgnoreCase("omitDetailLog"))) {
				continue;
			}
			// Type codes: "1" is a String, "2" is a List whose first element is a String, and "3"
			// is a List whose first element is a Map. Any other value, including an empty list,
			// stays "-1" and aborts the delegation.
			String paramType = "-1";
			Object obj = status.get(key);
			if (obj instanceof String) {
				paramType = "1";
			} else if (obj instanceof List) {
				List list = (List) obj;
				if (list.size() > 0) {
					if (list.get(0) instanceof String) {
						paramType = "2";
					} else if (list.get(0) instanceof Map) {
						paramType = "3";
					}
				}
			}
			if (("-1".equals(paramType))) {
				LogWrapper.writeSystemLog(
						"error", "FlowController", "delegate",
						"Delegate parameter type is invalid type." , 30300100, 0, "");
				throw new WorkerException(WorkerExceptionType.BAD_PARAMETER);
			}
			resultMap.put(key, paramType);
		}
		return resultMap;
	}

	/**
	 * Detailed log printing.
	 *
	 * @param jobId jobId
	 *
	 * @param processStart processStart
	 *
	 * @param processEnd processEnd
	 *
	 * @param pluginKind plugin kind
	 *
	 * @param resultInfo plugin result
	 *
	 * @param result a success or failure of processing
	 *
	 * @param retry retryCount
	 *
	 * @param logId component ID
	 *
	 * @param errorCd error code
	 *
	 * @param actionCd action code
	 *
	 * @param pluginType plug-in type
	 * 
	 * @param pluginIndex plug-in index
	 * 
	 * @param jobType job type
	 * 
	 * @param projectId project ID
	 * 
	 * @param generationDate
	 * 			Detailed log output job creation date and time
	 * 
	 * @param pluginName plug-in display name
	 */
	private void writeDetailLog(final String jobId, final Calendar processStart,
			final Calendar processEnd, final String pluginKind,
			final ProcessResult resultInfo,
			final String result, final int retry, final String logId,
			final int errorCd, final int actionCd, final String pluginType, final String pluginIndex,
			final String jobType, final String projectId, final Calendar generationDate, final String pluginName) {

		// Plug-in information
		Map extra = null;
		ProcessResult tmpInfo = resultInfo;
		boolean isOmit = false;
		// A true "omitDetailLog" in the status parameters suppresses the whole detail log entry.
		// The value must be a Boolean.
		if (tmpInfo != null) {
			extra = tmpInfo.getStatusParameter();
			if (extra != null) {
				// parameter
				for (Object o : extra.keySet().toArray()) {
					String key = (String) o;
					if (key.equalsIgnoreCase("omitDetailLog")) {
						isOmit = ((Boolean) extra.get(key)).booleanValue();
					}
				}
			}
		}
		if (isOmit) {
			return;
		}
		String res_result = result;
		String res_logId = logId;
		int res_errorCd = errorCd;
		int res_actionCd = actionCd;
		if (resultInfo != null) {
			String tmpLogId = "";
			if (resultInfo != null) {
				Map resultMap = resultInfo.getTrackingData();
				if (resultMap != null) {
					Object map = resultMap.get("component_id");
					if (map != null) {
						tmpLogId = (String) map;
					}
				}
			}

			// Change the status
			if ((tmpLogId != null) && (tmpLogId.length() > 0)) {
				res_logId = tmpLogId;
				res_errorCd = this.getErrorCode(resultInfo).intValue();
				int tmpActCd = 0;
				if (resultInfo != null) {
					Map resultMap = resultInfo.getTrackingData();
					if (resultMap != null) {
						Object map = resultMap.get("action_code");
						if (map != null) {
							tmpActCd = Integer.parseInt((String) map);
						}
					}
				}
				res_actionCd = tmpActCd;
			}

			// The result status overrides the caller's status in the log: 5 and 7 are logged as
			// fail, and 6 as processing.
			if (resultInfo.getStatus() == ProcessResult.STATUS_ERROR_BUT_CONTINUE) {
				res_result = PLUGIN_STATUS_FAIL;
			} else if (resultInfo.getStatus() == ProcessResult.STATUS_ERROR_NO_RETRY) {
				res_result = PLUGIN_STATUS_FAIL;
			} else if (resultInfo.getStatus() == ProcessResult.STATUS_CALL_BACK) {
				res_result = PLUGIN_STATUS_PROCESSING;
			}
		}

		// Output the number of data being delivered and can be sent
		String address = "";
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("destination");
				if (map != null) {
					address = (String) map;
				}
			}
		}

		String addressPath = this.getDestinationPaths(resultInfo);

		Integer addressCount = new Integer(0);
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("destination_count");
				if (map != null) {
					// The counts are parsed from strings in the tracking data. A missing key
					// leaves the count at 0.
					addressCount = new Integer((String) map);
				}
			}
		}

		Integer destinationCount = new Integer(0);
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("total_data_delivered");
				if (map != null) {
					destinationCount = new Integer((String) map);
				}
			}
		}

		// Processed data size
		Integer pageSize = new Integer(0);
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("total_processed_data_size");
				if (map != null) {
					// The data size goes through getMalformedInt, unlike the other counts, which
					// are parsed directly.
					pageSize = new Integer(DistributionWorkerUtil.getMalformedInt((String) map));
				}
			}
		}

		Integer pageCount = new Integer(0);
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("total_processed_page_count");
				if (map != null) {
					pageCount = new Integer((String) map);
				}
			}
		}

		String pluginInfo = "";
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("extra");
				if (map != null) {
					pluginInfo = (String) map;
				}
			}
		}

		String remains = "";
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("failed_destination");
				if (map != null) {
					remains = (String) map;
				}
			}
		}

		Integer remainsCount = new Integer(0);
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("failed_destination_count");
				if (map != null) {
					remainsCount = new Integer((String) map);
				}
			}
		}

		Map pluginParameter = new HashMap();
		if (resultInfo != null) {
			Map resultMap = resultInfo.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("plugin_parameter");
				if (map != null) {
					pluginParameter = (Map) map;
				}
			}
		}

		Map logInfo = new HashMap();
		logInfo.put("JobId", jobId);
		logInfo.put("StartDate", processStart);
		logInfo.put("EndDate", processEnd);
		logInfo.put("PluginKind", pluginKind);
		logInfo.put("Address", address);
		logInfo.put("AddressPath", addressPath);
		logInfo.put("AddressCount", addressCount);
		logInfo.put("DestinationCount", destinationCount);
		logInfo.put("PageSize", pageSize);
		logInfo.put("PageCount", pageCount);
		logInfo.put("status", res_result);
		logInfo.put("RetryCount", new Integer(retry));
		logInfo.put("PluginInfo", pluginInfo);
		logInfo.put("componentID", res_logId);
		logInfo.put("errorCode", new Integer(res_errorCd));
		logInfo.put("ActionCode", new Integer(res_actionCd));
		logInfo.put("PluginType", pluginType);
		logInfo.put("PluginIndex", pluginIndex);
		logInfo.put("JobType", jobType);
		logInfo.put("ProjectId", projectId);
		logInfo.put("generationDate", generationDate);
		logInfo.put("displayName", pluginName);
		logInfo.put("Remains", remains);
		logInfo.put("RemainsCount", remainsCount);
		logInfo.put("PluginParameter", pluginParameter);

		LogWrapper.writeDetailLog(logInfo);
	}

	/**
	 * Get error code.
	 *
	 * @param result result
	 * @return error code
	 */
	private static Integer getErrorCode(final ProcessResult result) {

		Integer resultObj = new Integer(0);
		if (result != null) {
			Map resultMap = result.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("error_code");
				if (map != null) {
					// A missing result, missing tracking data or missing "error_code" gives 0.
					resultObj = new Integer((String) map);
				}
			}
		}
		return resultObj;
	}

	/**
	 * Get outputting data list
	 *
	 * @param result plugin result
	 * @return comma separated, quoted destination paths
	 */
	private static String getDestinationPaths(final ProcessResult result) {
		String returnValue = "";

		if (result != null) {
			Map resultMap = result.getTrackingData();
			if (resultMap != null) {
				Object map = resultMap.get("destination_paths");

				// Only a List value produces output. For example, ["a","b"] gives "a","b" with
				// each element quoted and separated by a comma. Any other type gives "".
				if (map instanceof List) {
					StringBuffer buf = new StringBuffer();
					for(Object d : (List)map) {
						if (buf.length() != 0) {
							buf.append(",");
						}
						buf.append("\"");
						buf.append(d);
						buf.append("\"");
					}
					returnValue = buf.toString();
				}
			}
		}
		return returnValue;
	}

	/**
	 * Retrieves the working directory.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return working directory
	 */
	private static String getWorkPath(final String id, final String index,
			final FlowData fData) {

		// An unmatched id and index gives "", which the caller treats as "no saved workspace".
		String workSpacePath = "";
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				workSpacePath = pluginTmp.getWorkPath();
				break;
			}
		}
		return workSpacePath;
	}

	/**
	 * Working directory saving.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param workSpacePath working directory
	 */
	private static void setWorkPath(final String id, final String index,
			final FlowData fData, final String workSpacePath) {
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				pluginTmp.setWorkPath(workSpacePath);
				break;
			}
		}
		return;
	}

	/**
	 * Retrieves the document XML path.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return document XML path
	 */
	private static String getDocXmlPath(final String id, final String index,
			final FlowData fData) {

		String docXmlPath = "";
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				docXmlPath = pluginTmp.getDocXmlPath();
				break;
			}
		}
		return docXmlPath;
	}

	/**
	 * Saves the directory of the document XML.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param docXmlPath document XML path
	 */
	private static void setDocXmlPath(final String id, final String index,
			final FlowData fData, final String docXmlPath) {
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				// Only the directory part is stored. For example, "/w/x/doc.xml" is stored as
				// "/w/x/".
				String workPath = FilenameUtils.getFullPath(docXmlPath);
				pluginTmp.setDocXmlPath(workPath);
				break;
			}
		}
		return;
	}

	/**
	 * Save completion information.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param flag flag
	 *
	 * @param errorType errorType
	 *
	 * @param errorCd erroCd
	 *
	 * @param plgResult plug-in result
	 */
	private void setCompletion(final String id, final String index,
			final FlowData fData, final String flag, final String errorType, final int errorCd, final ProcessResult plgResult) {

		String flagTmp = flag;
		int errorCdTmp = errorCd;
		// A status-5 result is marked complete whatever flag was passed, and takes its error code
		// from the tracking data.
		if (plgResult != null && plgResult.getStatus() == ProcessResult.STATUS_ERROR_BUT_CONTINUE) {
			flagTmp = "true";
			errorCdTmp = this.getErrorCode(plgResult).intValue();
		}

		// Do not complete while a call back is pending
		if (plgResult != null && plgResult.getStatus() == ProcessResult.STATUS_CALL_BACK) {
			flagTmp = "false";
		}

		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				pluginTmp.setIsComplete(flagTmp);
				// An empty errorType keeps the stored error type. The error code is always
				// overwritten.
				if (errorType.length() > 0) {
					pluginTmp.setErrorType(errorType);
				}
				pluginTmp.setErrorCode(Integer.toString(errorCdTmp));
				break;
			}
		}
	}

	/**
	 * Acquires completion information.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return completion information
	 */
	private static String getIsComplete(final String id, final String index, final FlowData fData) {
		String isComplete = "";
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				isComplete = pluginTmp.getIsComplete();
				break;
			}
		}
		return isComplete;
	}

	/**
	 * Save completion information.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param isComplete isComplete
	 */
	private static void setIsComplete(final String id, final String index, final FlowData fData, final String isComplete) {
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				pluginTmp.setIsComplete(isComplete);
				break;
			}
		}
	}

	/**
	 * Gets the type of plug-in.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return type type of plug-in
	 */
	private static String getType(final String id, final String index, final FlowData fData) {

		String type = "";
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				type = pluginTmp.getType();
				break;
			}
		}
		return type;
	}

	/**
	 * Gets the execution condition.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return execution condition
	 */
	private static String getRequired(final String id, final String index, final FlowData fData) {

		String required = "";
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				required = pluginTmp.getRequired();
				break;
			}
		}
		return required;
	}

	/**
	 * Get the number of retries.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return the number of retries
	 */
	private static int getRetryCount(final String id, final String index, final FlowData fData) {

		int retryCount = 0;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				retryCount = pluginTmp.getRetryCount();
				break;
			}
		}
		return retryCount;
	}

	/**
	 * Set the number of retries.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param retry retry
	 */
	private static void setRetryCount(final String id, final String index,
			final FlowData fData, final int retry) {

		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				pluginTmp.setRetryCount(retry);
				break;
			}
		}
	}

	/**
	 * Gets the property information type.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return property information type
	 */
	private static Map getPropertyDataType(final String id, final String index, final FlowData fData) {

		Map propertyDataType = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				propertyDataType = pluginTmp.getPropertyDataType();
				break;
			}
		}
		return propertyDataType;
	}

	/**
	 * get the required parameters .
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return required parameters
	 */
	private static Map getRequiredPropertyData(final String id, final String index, final FlowData fData) {

		Map requiredPropertyData = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				requiredPropertyData = pluginTmp.getRequiredPropertyData();
				break;
			}
		}
		return requiredPropertyData;
	}

	/**
	 * get the property information.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return property information
	 */
	private static Map getPropertyData(final String id,final String index,final FlowData fData) {

		Map propertyData = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				propertyData = pluginTmp.getPropertyData();
				break;
			}
		}
		return propertyData;
	}

	/**
	 * Get information plug-in.
	 *
	 * @param id  id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return after plug-in information
	 */
	private static List getNextPluginData(final String id, final String index, final FlowData fData) {

		List nextPluginData = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				nextPluginData = pluginTmp.getNextPluginData();
				break;
			}
		}
		return nextPluginData;
	}

	/**
	 * Initialize information plug-in.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param datas datas
	 *
	 */
	private static void clearNextPluginData(final String id, final String index, final FlowData fData, final List datas) {

		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				pluginTmp.setNextPluginData(null);
				break;
			}
		}
	}

	/**
	 * flow data Gets plug-in name.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @return display name
	 */
	private static String getDisplayName(final String id, final String index, final FlowData fData) {

		String displayName = "";
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0) && (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				displayName = pluginTmp.getDisplayName();
				break;
			}
		}
		return displayName;
	}

	/**
	 * Call back postprocessing to check for SDH after plug-in output.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 *@return isUseAfterSDHStr When you need SDH after the plug-in output
	 */
	private static boolean isUseAfterSDH(final String id, final String index, final FlowData fData) {

		boolean isUseAfterSDHStr = false;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				isUseAfterSDHStr = pluginTmp.getIsUseAfterSDH();
				break;
			}
		}
		return isUseAfterSDHStr;
	}

	/**
	 * Call back postprocessing to check for SDH after plug-in output.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 * @param isUse  the usage flag
	 */
	private static void setUseAfterSDH(final String id, final String index, final FlowData fData, final boolean isUse) {

		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				pluginTmp.setIsUseAfterSDH(true);
				break;
			}
		}
	}

	/**
	 * Get original index.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 *@return Original index. When there is no case is null
	 */
	private static String getOrgIndex(final String id, final String index, final FlowData fData){

		String orgIndex = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				orgIndex = pluginTmp.getOrgIndex();
				break;
			}
		}
		return orgIndex;
	}

	/**
	 * Original project ID is acquired.
	 *
	 * @param id id
	 *
	 * @param index index
	 *
	 * @param fData fData
	 *
	 *@return the original project ID, if there is no case is null
	 */
	private static String getOrgProjectId(final String id, final String index, final FlowData fData){

		String orgProjectId = null;
		List listPlugin = fData.getPluginData();
		for (int i = 0; i < listPlugin.size(); i++) {
			PluginData pluginTmp = (PluginData) listPlugin.get(i);
			if ((pluginTmp.getId().compareToIgnoreCase(id) == 0)
					&& (pluginTmp.getIndex().compareToIgnoreCase(index) == 0)) {
				orgProjectId = pluginTmp.getOrgProjctId();
				break;
			}
		}
		return orgProjectId;
	}

	/**
	 * Running the plugin to obtain a timeout time.
	 * minutes From 10 to 180.
	 *
	 * @return Execution timeout time (unit: minutes )
	 */
	private long getExecutionTimeoutMinutes() {

		long allowTimeout = DistributionWorkerUtil.getExecutionTimeoutMinute(this.globalConfiguration);
		// The configured value is clamped to 10 to 180 minutes. For example, 5 becomes 10 and 300
		// becomes 180.
		if (allowTimeout < 10L) {
			allowTimeout = 10L;
		}
		if (allowTimeout > 180L) {
			allowTimeout = 180L;
		}

		return allowTimeout;
	}

	/**
	 * Get the maximum number of plug-in execution threads.
	 * From 1 to 1000.
	 *
	 * @return maximum number of plug-in execution threads
	 */
	private long getExecutionThreadLimit() {

		long threadMax = DistributionWorkerUtil.getExecutionThreadMaxCount(this.globalConfiguration);

		// The value is clamped to 1 to 1000, so at least one plug-in thread is always allowed.
		if (threadMax < 1L) {
			threadMax = 1L;
		}
		if (threadMax > 1000L) {
			threadMax = 1000L;
		}

		return threadMax;
	}

	/**
	 * Creation of a unique process key to plug-in.
	 *
	 * @param plgId plugin ID
	 *
	 * @param plgIndex plugin index
	 *
	 * @return Process key
	 */
	private static String buildPluginKey(final String plgId, final String plgIndex) {
		// For example, id "abc" and index "2" give "abc_2".
		return new StringBuffer().append(plgId).append("_").append(plgIndex).toString();
	}
}
