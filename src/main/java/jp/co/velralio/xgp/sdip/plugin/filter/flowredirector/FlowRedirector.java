package jp.co.velralio.xgp.sdip.plugin.filter.flowredirector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.filter.flowredirector.util.SystemLogWrapper;
import jp.co.velralio.xgp.sdip.plugin.manager.input.JobRequester;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.lang.StringUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;

/**
 * Filter plug-in that hands the document on to another (one-action) project: the document is
 * entered again as a new job of that project, with the flow and distribution data of the project,
 * and the current flow ends here.
 * <p>
 * The target is the project chosen in the setting (target_project, its id), or the project whose
 * short ID a document property holds (project_doc_prop; e.g. written there by RegexRouting). The
 * caller must be allowed to use the target project, and the target's own flow must not redirect
 * again.
 */
public class FlowRedirector implements FilterPluginInterface {

	/** Read by DistSettingAccess to find this plug-in in a flow. */
	public static String pluginID = "@FlowRedirector";

	public static final String PARAM_TARGET_PROJECT = "target_project";
	public static final String PARAM_PROJECT_DOC_PROPERTY = "project_doc_prop";

	static final String COMPONENT_ID = "plgflrdi";

	private static final String DH_PREFIX_BASIC = "basic";

	public boolean initialize(int mode) throws PluginException {
		return true;
	}

	public String getPluginID() {
		return pluginID;
	}

	public ProcessResult execute(DocumentHandler doc, Map scope, Subject subject, int mode)
			throws PluginException {
		// The job ID is read before the null check so that the failure entry can carry it. It is
		// null when doc is null.
		String jobId = (null == doc) ? null : doc.getPropertyByString(DH_PREFIX_BASIC, "jobId");
		// SystemLogWrapper.failed always throws, so each failed check below ends the call. The
		// code after this point may assume that doc and scope are not null.
		if (null == doc || null == scope) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150001, ExceptionType.INVALID_PARAMETER,
					pluginID, "execute", "sdh or param is null.");
		}
		if (MODE_NORMAL != mode) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150001, ExceptionType.INAPPROPRIATE_MODE,
					pluginID, "execute", "Invalid validation Mode.");
		}

		DistSettingAccess access = new DistSettingAccess();
		String projectId = getTargetProject(access, doc, scope, jobId);

		// A project the access object cannot find for this job is reported as not existing.
		if (!access.hasPrivilege(jobId, projectId)) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150003, ExceptionType.SPECIFIED_DATA_NOT_FOUND,
					pluginID, "execute", "The target project does not exist: " + projectId);
		}
		if (!access.isOneActionType()) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150003, ExceptionType.INVALID_PARAMETER,
					pluginID, "execute", "The target project is not a one-action project: " + projectId);
		}
		boolean allowed;
		try {
			allowed = access.isAuthPrjForRedirectTarget()
					? access.doAuthentication(doc, subject, jobId)
					: access.hasAccessPrivilege(subject, jobId);
		} catch (Exception e) {
			// Any exception from the authentication or privilege check counts as a denial. Its
			// text goes only to the debug log, and the caller sees the ACCESS_DENIED failure
			// below.
			allowed = false;
			SystemLogWrapper.writeDebugLog(jobId, "FlowRedirector.java", "execute", e.toString());
		}
		if (!allowed) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150004, ExceptionType.ACCESS_DENIED,
					pluginID, "execute", "The user may not use the target project: " + projectId);
		}

		String language = doc.getPropertyByString(DH_PREFIX_BASIC, "language");
		String profileId = doc.getPropertyByString(DH_PREFIX_BASIC, "profileId");
		String dataFolder = null;
		try {
			dataFolder = access.createDistSettingDatafiles(jobId, profileId, getWorkFolder(jobId),
					projectId, subject, language);
			// This reads the data files just written for the target, so it runs before entryJob. A
			// target whose flow would redirect again never gets a job.
			if (access.hasRedirectInTargetFlow(jobId, dataFolder)) {
				SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150005, ExceptionType.INVALID_PARAMETER,
						pluginID, "execute", "The flow of the target project redirects again: " + projectId);
			}
			// The new job moves the files of the document it is given: it gets a copy with its files,
			// and this job's document stays as it is.
			String newJobId = JobRequester.getInstance().entryJob(doc.cloneDocument(dataFolder + "document", true),
					readDocument(new File(dataFolder, "distribution-data.xml")), subject);
			SystemLogWrapper.writeInfoLog(jobId, COMPONENT_ID, pluginID, "execute",
					"Redirected to project " + projectId + " as job " + newJobId);
		} catch (PluginException pe) {
			// PluginExceptions come from failed and are already logged, so they pass through
			// unchanged. Any other exception is logged once, here, under 53150002.
			throw pe;
		} catch (Exception e) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150002, ExceptionType.FAILED_TO_PROCESS_DATA,
					pluginID, "execute", e.toString());
		} finally {
			// The data folder is removed on success and on failure; dataFolder stays null only
			// when createDistSettingDatafiles threw. The folder is deleted after entryJob returns,
			// so the new job must not depend on files left in it.
			if (null != dataFolder) {
				access.deleteWorkDirectory(dataFolder);
			}
		}

		// The flow ends here: the document goes on in the target project's job.
		ExecuteResult result = new ExecuteResult();
		result.setInstruction(1);
		Map pluginParam = new HashMap();
		// The tracking data holds the resolved project id, also when it was found through a
		// document property.
		pluginParam.put(PARAM_TARGET_PROJECT, projectId);
		Map tracking = new HashMap();
		tracking.put("plugin_parameter", pluginParam);
		result.setTrackingData(tracking);
		return result;
	}

	/**
	 * The chosen project id, else the project of the short ID held by the document property.
	 */
	private String getTargetProject(DistSettingAccess access, DocumentHandler doc, Map scope, String jobId)
			throws PluginException {
		// A non-blank target_project always wins; project_doc_prop is read only when it is blank.
		String projectId = (String) scope.get(PARAM_TARGET_PROJECT);
		if (StringUtils.isNotBlank(projectId)) {
			return projectId;
		}
		String property = (String) scope.get(PARAM_PROJECT_DOC_PROPERTY);
		List values = StringUtils.isBlank(property) ? null : doc.getPropertyByList(DH_PREFIX_BASIC, property);
		// Only the last value of the property list counts, and a blank last value fails even when
		// earlier values are set. Because failed throws, values is never null or empty past this
		// check.
		if (null == values || values.isEmpty() || StringUtils.isBlank((String) values.get(values.size() - 1))) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150001, ExceptionType.INVALID_PARAMETER,
					pluginID, "getTargetProject", "No target project is given.");
		}
		String shortId = ((String) values.get(values.size() - 1)).trim();
		projectId = access.getProjUUIDFromShortID(jobId, shortId);
		// The literal REGEX_TABLE_NO_PROJECT is handled like a lookup that found nothing.
		if (null == projectId || "REGEX_TABLE_NO_PROJECT".equals(projectId)) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150003, ExceptionType.SPECIFIED_DATA_NOT_FOUND,
					pluginID, "getTargetProject", "No project has the short ID " + shortId);
		}
		return projectId;
	}

	private String getWorkFolder(String jobId) throws PluginException {
		String dataDir = PluginConfiguration.getPluginDataDirPath(pluginID);
		if (null == dataDir) {
			SystemLogWrapper.failed(jobId, COMPONENT_ID, 53150002, ExceptionType.FAILED_TO_PROCESS_DATA,
					pluginID, "getWorkFolder", "The plug-in data folder is not set.");
		}
		File folder = new File(dataDir, "tmp");
		folder.mkdirs();
		// The returned path ends with a separator. The mkdirs result is not checked, so a folder
		// that cannot be created only shows up when files are written into it.
		return folder.getPath() + File.separator;
	}

	private static Document readDocument(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			KXmlParser parser = new KXmlParser();
			// The file is always read as UTF-8, and the stream is closed even when parsing fails.
			parser.setInput(in, "UTF-8");
			Document document = new Document();
			document.parse(parser);
			return document;
		} finally {
			in.close();
		}
	}

	/**
	 * On the init of the project choice (target_project) the one-action projects are listed, the
	 * stored one selected.
	 */
	public EventResult uiEvent(String contextName, String uiID, String paramName, Map context,
			Map params, Subject subject, String locale) throws PluginException {
		UIEventResult result = new UIEventResult();
		result.setIsSuccess(true);
		// Other events return a success with no result set.
		if (PARAM_TARGET_PROJECT.equals(uiID) && "onInit".equals(paramName)) {
			List projects = new DistSettingAccess().getDistProjectList(null, context, subject, locale, locale);
			// With no context or no stored choice, every project gets "selected" set to "false".
			String selected = (null == context) ? null : (String) context.get(PARAM_TARGET_PROJECT);
			for (int i = 0; i < projects.size(); i++) {
				Map project = (Map) projects.get(i);
				project.put("selected", String.valueOf(project.get("value").equals(selected)));
			}
			result.setResult(projects);
		}
		return result;
	}

	public void shutdown() {
	}

	public void backup(String fullpath) throws PluginException {
	}

	public void restore(String fullpath) throws PluginException {
	}

	public void initializeSettings() throws PluginException {
	}

	public void recovery() throws PluginException {
	}

	public String getConfirmationText(Map paramValues, int priority, int jobPosition, Subject subject,
			String locale) throws PluginException {
		return null;
	}
}
