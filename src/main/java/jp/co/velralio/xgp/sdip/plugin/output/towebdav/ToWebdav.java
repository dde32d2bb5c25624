/*
 * Delivers a document's section files to one or more WebDAV target folders, and answers the
 * settings UI's requests for roots, folder listings, searches and dialog setup. execute wraps
 * doExecute, which matches each target folder to a start point from the "startPoints" parameter
 * and builds a client through the factory. doDelivery then creates the subfolder, uploads every
 * section and binds properties, and per-folder failures are collected and reported together after
 * the loop. uiEvent dispatches on action, target id and action option, either answering directly
 * or loading a UI handler class by reflection. The isKerberos and kerberosAuthMode fields are
 * refreshed by initKrbOptConfig and passed to every StartPointManager built here. When a
 * login-user start point fails, the client is rebuilt with further authentication profiles from
 * the subject, in order.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.Bibliography;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemConfig;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

/**
 * the main class of plugin.
 * 
 * <p>
 * This is the start class of plugin.
 * 
 * this class implement the OutputPluginInterface
 */
public class ToWebdav implements OutputPluginInterface {


	/**
	 * False until initKrbOptConfig finds the Kerberos option enabled; every StartPointManager and
	 * StartPoint built in this class receives it.
	 */
	private boolean isKerberos = false;
	/**
	 * Starts as "KrbFirst" and is replaced by the global configuration value only while Kerberos
	 * is enabled; isKrbOnly and the retry paths compare against "KrbOnly".
	 */
	private String kerberosAuthMode = "KrbFirst";
	/**
	 * Source of every WebdavClient, reached only through createClient.
	 */
	private WebdavClientFactory clientFactory;
	/**
	 * Supplies the localized "TargetFolder" label used by getConfirmationText.
	 */
	private ResourceMapper resoure;
	/**
	 * Static, so one value is shared by all instances and threads. doExecute sets it to
	 * "Delivery", getSearchResult to "Search" and getListResult to "Browser" around client work,
	 * and each of them resets it to null in its finally block.
	 */
	public static String handlingFunctionName = null;
	/**
	 * Keys of the map that doDelivery returns and that doExecute reads back.
	 */
	private static final String URLS_4_TARGET = "urls4Target";
	private static final String URLS_4_DEST_PATH = "urls4DestPath";

	/**
	 * Wires the default client factory and a resource mapper for confirmation text.
	 */
	public ToWebdav() {
		clientFactory = new DefaultWebdavClientFactory();
		resoure = new ResourceMapper();
		
	}
	/**
	 * constructor
	 * 
	 * @param clientFactory
	 *            the factory to create client, not null
	 */
	public ToWebdav(WebdavClientFactory clientFactory) {
		// Every client that createClient builds comes from this factory.
		this.clientFactory = clientFactory;
	}

	
	

	public boolean initialize(int mode) throws PluginException {
		
		
		// Only mode 1 registers the plugin in the Kerberos option list.
		if (mode == 1) {
			boolean enabled = SystemConfig.addToKerberosOptionList(
					"to-webdav-plg", "plgoudav@PluginName");
			// A failed registration only logs a warning; the method still returns true, as it does
			// in every mode.
			if (!enabled) {
				SystemLog.writeWarning("", "plgoudav", "ToWebdav.java",
						"initialize", 54040009,
						"[ToWebdav] Failed to initialize Kerberos settings.");
			}
		}
		return true;
	}

	public String getPluginID() {
		return "@ToWebdav";
	}


	
	public void shutdown() {
	}

	
	public void recovery() throws PluginException {
		
	}

	
	public void initializeSettings() throws PluginException {
		
	}
	

	
	public String getConfirmationText(Map serviceParameters, int width,
			int lines, Subject subject, String locale) throws PluginException {
		
		String result = "";
		// rmvInvalidDes drops target folders that match no start point and returns the rest as
		// paths relative to their start points; a null or empty result gives an empty confirmation
		// text.
		List<String> targetFolders = rmvInvalidDes(serviceParameters,null);
		
		if(null == targetFolders ||targetFolders.size() == 0){
			return result;
		}
	
		String fontSize = (String)serviceParameters.get("@FontSize");
		
		// A missing or blank "@FontSize" falls back to "F16".
		if(fontSize == null || "".equals(fontSize.trim())){
			fontSize = "F16";
		}
		
		FormatText fmt = FormatText.getInstance(width, lines, fontSize);
		
		// A limited line count writes a header line "TargetFolder: N" followed by "<url>,"
		// entries, each appended in TRUNCATE mode. isTruncated keeps only the return value of the
		// last append.
		if (lines != -1) {
			
			String middleMsg = resoure.getString("plgoudav", locale,"TargetFolder") + ": ";
			boolean isTruncated = false;

			fmt.addLine(middleMsg + targetFolders.size());
			for (int i = 0; i < targetFolders.size(); i++) {
				fmt.append("<", FormatText.TRUNCATE);
				fmt.append(ToWebdavUtil.getUrlFromTargetFolder(targetFolders.get(i)), FormatText.TRUNCATE);
				isTruncated = fmt.append(">,", FormatText.TRUNCATE);
			}

			result = fmt.toString();

			// Only when the final append returned true and the text still ends with ">," is the
			// last comma cut off; in every other case "..." is appended.
			if (isTruncated && result.endsWith(">,")) {
				result = result.substring(0, result.length() - 1);
			} else {
				result = result + "...";
			}
			
		} else {
			
			// With lines == -1, each relative folder path gets its own line.
			for (int i = 0; i < targetFolders.size(); i++) {
				fmt.addLine(ToWebdavUtil.getUrlFromTargetFolder(targetFolders.get(i)));
			}
			
			result = fmt.toString();
			
			// While FormatText reports free lines, the last character of the formatted text is
			// removed.
			if(fmt.availableLines() > 0) {
				result = result.substring(0,result.length()-1);
			}
		}
		
		return result;
	}

	
	
	public ProcessResult execute(DocumentHandler document,
			Map serviceParameters, Subject subject, int mode)
			throws PluginException {
		// Refreshes the Kerberos fields first, so the StartPointManager built in doExecute sees
		// the current setting.
		initKrbOptConfig();
		// Captured before delivery so the same proxy and target-folder settings can be attached to
		// both the tracking data and any thrown exception.
		Map output = getOutputParams(serviceParameters);
		
		try{
			ProcessResult result = doExecute(document,serviceParameters,subject,mode);
			
			// doExecute returns an ExecuteResult on its success path, so this cast holds. The
			// "plugin_parameter" entry is merged into any tracking data that already exists.
			Map<String, Object> map = ((ExecuteResult)result).getTrackingData();
			if(null == map) {
				((ExecuteResult)result).setTrackingData(output);
			} else {
				map.putAll(output);
			}
			return result;
		}catch(PluginException e){
			// On failure the same output parameters are merged into the exception's additional
			// info before it is rethrown.
			Map<String, Object> info = e.getAdditionalInfo();
			if(null == info) {
				e.setAdditionalInfo(output);
			} else {
				info.putAll(output);
			}
			throw e;
		}catch(OutOfMemoryError e){
			// Out-of-memory is logged with the job id and rethrown unchanged.
			ExceptionHandler.writeError("ToWebdav", "execute",
					54040010, e.toString(),
					getCurrentJobID(document));
			throw e;
		}
		
	}
	
	
	private ProcessResult doExecute(DocumentHandler document,
			Map serviceParameters, Subject subject, int mode)
			throws PluginException {
		
		String jobID = getCurrentJobID(document);
		// Rejects any mode other than 0, a null document and null parameters before anything else
		// is read.
		checkParams(document, serviceParameters, mode, jobID);

		// The "startPoints" and "targetFolders" parameters are both mandatory, and an empty
		// targetFolders list is an invalid-parameter error.
		List<Map> startPointsSettingMapList = ToWebdavUtil.getListMandatoryParam(serviceParameters,
				"startPoints", jobID);
		StartPointManager startPointsManager = new StartPointManager(
				startPointsSettingMapList, isKerberos , kerberosAuthMode);
		
		List<String> targetFoldersSetting = ToWebdavUtil
				.getListMandatoryParam(serviceParameters,
						"targetFolders", jobID);

		if (targetFoldersSetting.size() == 0) {
			throw ExceptionHandler.pluginExceptionWithError(
					"ToWebdav", "doExecute",
					54040015,
					"The size of targetFolders is zero!", jobID,
					ExceptionType.INVALID_PARAMETER);
		}

		// Indexes of target folders are kept as strings; the failure report and
		// listToString4Joblog convert them back with Integer parsing.
		ArrayList<String> idxOfTF_Failure = new ArrayList<String>();
		// urls4Display and destPaths accumulate across all folders. urls4TargetDir and
		// urls4DestPath only hold the current folder's result and are cleared after each folder.
		ArrayList<String> urls4Display = new ArrayList<String>();
		List<String> urls4TargetDir = new ArrayList<String>();
		ArrayList<String> idxOfTF_Success = new ArrayList<String>();
		
		List destPaths = new ArrayList();
		List<String> urls4DestPath = new ArrayList<String>();
		
		
		ProxyConfiguration proxyConfig = StartPoint
				.getProxyConfguration(serviceParameters);
		
		String authProfID = null;
		
		List<String> authProfileList = new ArrayList<String>();
		
		// With a subject, the ordered profile list supplies the first profile to try and the
		// fallbacks. A NullPointerException while building it becomes an invalid-parameter
		// PluginException.
		if(subject != null){
			try {
				authProfileList = ToWebdavUtil.getOrderedAuthList(UserInfo.getAuthTypes(subject));
				authProfID = authProfileList.get(0);
			} catch (NullPointerException e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "doExecute",
						54040015,
						"Invalid Authentication Infomaion because " + e.getMessage() , jobID,
						ExceptionType.INVALID_PARAMETER);
			}
			
		}
		
		
		
		// Each folder is handled independently: a WebdavException marks only that index as failed,
		// and the loop continues with the next folder.
		for (int idxOfTF = 0; idxOfTF < targetFoldersSetting.size(); idxOfTF++) {
		
			String targetFolderSetting = null;
			String subFolderName = null;
			WebdavClient uploader = null;
			TargetURL targetURL = null;

			try {
				// The trailing separator is trimmed once, so URL extraction and start-point lookup
				// both see the same string.
				targetFolderSetting = ToWebdavUtil.trimLastSplit(targetFoldersSetting.get(idxOfTF));
				
				String targetURLStr = ToWebdavUtil.getUrlFromTargetFolder(targetFolderSetting);
				
				ExceptionHandler.writeDebug("ToWebdav","execute",0,0,"targetUrl is " + targetURLStr,jobID);
				
				targetURLStr = ToWebdavUtil.removeInvalidSplit(targetURLStr);

				// A blank or malformed URL throws a WebdavException, which the catch below turns
				// into a failure for this folder only.
				if (null == targetURLStr
						|| "".equals(targetURLStr.trim())
						|| !ToWebdavUtil.checkUrl(targetURLStr)) {
					throw ExceptionHandler.webdavExceptionAndError(
							"ToWebdav",
							"execute",
							54040023,
							"Target folder " + targetURLStr
									+ " is illegal!", jobID);
				}

				StartPoint startPoint = startPointsManager.getStartPoint(targetFolderSetting,jobID);

				// A folder with no matching start point is neither a success nor a failure; the
				// finally block still runs on continue.
				if (null == startPoint) {
					continue;
				}

				subFolderName = startPoint.getSubFolderName(targetURLStr,jobID);
				
				targetURL = new TargetURL(targetURLStr);
				// Initialized before any client is created from it.
				targetURL.initilize();

				try{
					handlingFunctionName = "Delivery";
					uploader = createClient(targetURL, clientFactory, subject,
							startPoint, proxyConfig, jobID,authProfID);
					// The first attempt uses the first authentication profile, or null when there
					// is no subject.
					Map map = doDelivery(document, uploader, targetURL, subFolderName, subject, startPoint, proxyConfig, jobID);
					
					urls4TargetDir = (List<String>) map.get(URLS_4_TARGET);
					urls4DestPath = (List<String>) map.get(URLS_4_DEST_PATH);
					
				}catch(WebdavException e){
					String authMode = null;
					
						
					// If the auth mode itself cannot be read, the original delivery error is
					// rethrown instead.
					try {
						authMode = startPoint.getAuthMode(jobID);
					} catch (WebdavException ee) {
						throw e;
					}
					
						// Start points not in loginUser mode get no retry. The error is logged
						// under its own code when it is 54040041 and under 54040042 otherwise, and
						// the original exception then fails this folder.
						if (0 != authMode.compareToIgnoreCase("loginUser")){

							if(54040041 == e.getErrorCode()){
								ExceptionHandler.writeError(
										"jp.co.velralio.xgp.sdip.plugin.output.towebdav.ToWebdav.java",
										"doExecute", e.getErrorCode(), e.getMessage(), jobID);
								
							}else{
								ExceptionHandler.writeError(
										"jp.co.velralio.xgp.sdip.plugin.output.towebdav.ToWebdav.java",
										"doExecute", 54040042, e.getMessage(), jobID);
								
							}
							throw e;
						}
						
						// Retry normally starts at index 1 because profile 0 was the one just
						// tried.
						int pos = 1;
						int length = authProfileList.size();
						
						// A failed Kerberos attempt is logged. Under KrbOnly the exception is
						// rethrown; otherwise Kerberos is switched off on this start point and the
						// retry starts at index 0.
						if(startPoint.isKrbAuth(subject)){
							ExceptionHandler.writeError(
									"ToWebdav", "doExecute",
									e.getErrorCode(),
									"Error occurred while some processing with Kerberos Authentication, because "+e.getMessage(),
									jobID);
							if(0 == startPoint.getKrbAuthMode().compareToIgnoreCase("KrbOnly")){
								throw e;
							}
							startPoint.setIsKrbAuth(false);
							pos = 0;
						}else{
							// Without Kerberos, only error 54040035 leads to a retry; any other
							// code fails the folder.
							if(e.getErrorCode() != 54040035){
								throw e;
							}							
							// With at most one profile there is nothing else to try, so the error is
							// raised at once.
							if(length <= pos){
								throw ExceptionHandler.webdavExceptionAndError(
										"ToWebdav", "doExecute",
										e.getErrorCode(),
										"Error occurred while some processing with Authentication, because "+e.getMessage(),
										jobID);
							}
							ExceptionHandler.writeWarning(
									"ToWebdav", "doExecute",
									e.getErrorCode(), 0,
									"Error occurred while some processing with " + authProfID + " Authentication, because" + e.getMessage(),
									jobID);
						}
						
						ExceptionHandler.writeInfo("ToWebDAV", "doExecute",
								0, "Try with other authentication information.", jobID);
						
						// Worked example with profiles [A, B, C], where A failed with 54040035. B
						// is tried at i=1 and, if it also fails with 54040035, the loop continues
						// because 1 < 2. If C then fails at i=2, the last index, an authentication
						// error is raised. Any other code is rethrown at once, and the first
						// success stops the loop.
						for (int i= pos;i<length;i++) {
							authProfID = authProfileList.get(i);
							try {
								uploader = createClient(targetURL, clientFactory, subject,startPoint, proxyConfig, jobID, authProfID);
								Map map = doDelivery(document, uploader, targetURL, subFolderName, subject, startPoint, proxyConfig, jobID);
								
								urls4TargetDir = (List<String>) map.get(URLS_4_TARGET);
								urls4DestPath = (List<String>) map.get(URLS_4_DEST_PATH);
								
								break;
							} catch (WebdavException ee) {
								

								ExceptionHandler.writeWarning(
										"ToWebdav", "doExecute",
										ee.getErrorCode(), 0,
										"Error occurred while some processing with " + authProfID + " Authentication, because" + ee.getMessage(),
										jobID);
								
								if(ee.getErrorCode() == 54040035){
									if(i < (length-1)){
										continue;
									}else{
										throw ExceptionHandler.webdavExceptionAndError(
												"ToWebdav", "doExecute",
												ee.getErrorCode(),
												"Error occurred while some processing with Authentication, because "+ee.getMessage(),
												jobID);
									}
								}else{
									throw ee;
								}
							}
						}
					
				}

				// addAll copies the elements, so clearing the per-folder lists in the finally
				// block does not empty these totals.
				urls4Display.addAll(urls4TargetDir);
				destPaths.addAll(urls4DestPath);
				
				idxOfTF_Success.add(String.valueOf(idxOfTF));

			} catch (WebdavException e) {

				// The index is recorded as failed, and the client, if one was created, is asked to
				// recover for this job.
				idxOfTF_Failure.add(String.valueOf(idxOfTF));
				urls4TargetDir.clear();
				urls4DestPath.clear();
				
				if (uploader != null) {
					uploader.recovery(jobID);
				}
			} finally {
				
				// Runs on success, failure and continue alike. It resets the shared function name,
				// clears the per-folder lists and logs the client out; closeClient swallows any
				// error.
				handlingFunctionName = null;
				
				targetURL = null;
				subFolderName = null;
				urls4TargetDir.clear();
				urls4DestPath.clear();
				
				closeClient(uploader, jobID);
				uploader = null;
			}
		}

		// Reached when every folder was skipped for lacking a start point.
		if (0 == idxOfTF_Success.size() && 0 == idxOfTF_Failure.size()) {
			throw ExceptionHandler.pluginExceptionWithError(
					"ToWebdav", "doExecute",
					54040015,
					"There is no valid targetFolders", jobID,
					ExceptionType.INVALID_PARAMETER);
		}
		
		// The "resultURL" property is added only when at least one folder produced a URL.
		if (urls4Display.size() > 0) {
			document.addProperty("resultURL", "SendToWebDAV",
					urls4Display);
		}

		// Any failed folder makes the whole call throw, even if others succeeded. The original
		// setting strings of the failed folders are placed in serviceParameters under
		// "rewriteParameter". Example: with three folders where index 1 fails, "targetFolders"
		// holds only that setting, and the report counts 2 destinations and 1 failure.
		if (idxOfTF_Failure.size() != 0) {
		
			Map newParams = new HashMap(2);

			ArrayList fl = new ArrayList();

			for (int i = 0; i < idxOfTF_Failure.size(); i++) {
				fl.add(targetFoldersSetting.get(Integer.parseInt(idxOfTF_Failure.get(i))));
			}
			
			newParams.put("targetFolders", fl);
			serviceParameters.put("rewriteParameter", newParams);

			PluginException e = new PluginException(
					ExceptionType.FAILED_TO_PROCESS_DATA, "plgoudav",
					54040007, 0,
					"Failed to deliver file.");


			
			// On the failure path the report carries null destination paths.
			e.setAdditionalInfo(getProcessResult(document, targetFoldersSetting,
					jobID, idxOfTF_Success, idxOfTF_Failure,
					startPointsManager, null));
			throw e;
		}
		

		// Instruction 1 and the full report, including every uploaded path, are returned when no
		// folder failed.
		ProcessResult processResult = new ExecuteResult();
		((ExecuteResult) processResult).setInstruction(1);
		((ExecuteResult) processResult)
				.setTrackingData(getProcessResult(document,
						targetFoldersSetting, jobID, idxOfTF_Success,
						idxOfTF_Failure, startPointsManager,destPaths));
		return processResult;
	}
	
	
	
	
	
	
	
	
	
	private Map doDelivery(DocumentHandler dh, WebdavClient client, TargetURL targetURL,
			String subFolderName, Subject subject,
			StartPoint startPoint, ProxyConfiguration proxyConfig, String jobId
			) throws WebdavException{

		ArrayList<String> urls4Target = new ArrayList<String>();
		ArrayList<String> urls4DestPath = new ArrayList<String>();
		
		// Reports whether a subfolder was created, which later decides the URL shown for each
		// upload.
		boolean isCreateSubFolder = client.createSubFolder(subFolderName,
				startPoint.isAddSuffixForSubFolder(), jobId);

		ExceptionHandler.writeDebug("ToWebdav", "execute", 0, 0,
				"isCreateSubFolder is " + isCreateSubFolder, jobId);

		
		// Names are indexed by section, so the list must hold at least one entry per section.
		List<String> fileNameList = startPoint.getFileName(dh, jobId);
		
		int sectionCount = dh.getSectionCount();

		for (int section = 0; section < sectionCount; section++) {

			// Document sections are numbered from 1, while the loop counts from 0.
			File fileName = new File(dh.getFilePath(section + 1,
					DhConsts.PRIMARY));

			String uploadedURL = null;

			uploadedURL = client.upload(fileName, fileNameList.get(section), jobId);
			
			// Properties are bound to each file right after it is uploaded, using the URL the
			// upload returned.
			bindProperty(dh, startPoint, client, uploadedURL, jobId);			
			
			String resultUrl = uploadedURL;
			
			if (isCreateSubFolder) {
				resultUrl = uploadedURL.substring(0,uploadedURL.lastIndexOf("/") + 1);
			}
			
			ExceptionHandler.writeDebug("ToWebdav", "execute", 0, 0,
					"resultUrl is " + resultUrl, jobId);
			

			// Duplicates are skipped, so several sections uploaded into one subfolder give a
			// single result URL.
			if (!urls4Target.contains(resultUrl)) {
				urls4Target.add(resultUrl);
			}
			
			if (!urls4DestPath.contains(uploadedURL)) {
				urls4DestPath.add(uploadedURL);
			}

		}	
		
		Map map = new HashMap();
		
		map.put(URLS_4_TARGET, urls4Target);
		map.put(URLS_4_DEST_PATH, urls4DestPath);
		
		return map;
	}


	/**
	 * get current jobID.
	 * 
	 * @param dh
	 *            current documentHandler
	 * @return the current jobID
	 */
	private String getCurrentJobID(DocumentHandler dh) {
		
		// A null handler gives a null job id; uiEvent always passes null, so its job id is null.
		if (null == dh) {
			return null;
		} else {
			return dh.getPropertyByString("basic", "jobId");
		}
	
	}

	
	public EventResult uiEvent(String action, String targetID,
			String actionOption, Map serviceParameter, Map extraParams,
			Subject subject, String locale) throws PluginException {

		// The result starts out successful; every error path throws instead of clearing the flag.
		String jobID = getCurrentJobID(null);
		String target = targetID;
		UIEventResult result = new UIEventResult();
		result.setIsSuccess(true);

		// This is to get predefined for fileFolder name definition items
		if("ToWebdavService_setting".equals(action)
				&& "onInit".equals(actionOption)
				&& this.matchPartID4FileFolderName1Add(targetID)){
			List<Map<String, String>> list = Bibliography.getReplaceableList();
			list.get(0).put("selected", "true");
			result.setResult(list);
			return result;
		}

		// Metadata setting dialog open (Launch new dialog for Add/Edit mode)
		if("ToWebdavService_setting".equals(action)
				&& "onInit".equals(actionOption)
				&& this.matchPartID4FileFolderName1Edit(targetID)){
			UIEventHandler ueh = null;
			try {
				// The handler class is loaded by name on every call. Any failure to load or
				// instantiate it is reported as SPECIFIED_MODULE_NOT_FOUND.
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}
			ueh.EditMetadataElements(result, targetID, serviceParameter);
			return result;
		}
		
		// Initialize setting for Encoding combo-box (at Add/Edit metadata setting dialog)
		if("ToWebdavService_setting".equals(action)
				&& "onInit".equals(actionOption)
				&& ("encode_cb_add".equals(targetID) 
						|| "encode_cb_edit".equals(targetID))){
			UIEventHandler ueh = null;
			try {
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}
			ueh.doEncoding(result, serviceParameter);
			return result;
		}
		
		// This is to get pre-defined elements for Original property combo-box
		// and Property name combo-box for Add menu
		if("ToWebdavService_setting".equals(action)
				&& "onInit".equals(actionOption)
				&& ("oriPro_co_add_padd".equals(targetID) 
						|| "oriPro_co_add_pedit".equals(targetID))){
			List<Map<String, String>> list = Bibliography.getListForComboBox();
			list.get(0).put("selected", "true");
			result.setResult(list);
			return result;
		}


		

		
		if("ToWebdavService_setting".equals(action)
				&& "onInit".equals(actionOption)
				&& (
						"uid_cb_authProfList_add".equals(targetID) 
						|| "uid_cb_authProfList_edit".equals(targetID))){

			UIEventHandler ueh = null;

			
			// "authProf" selects the profiles offered, and "authMode" decides whether Kerberos
			// attributes are shown.
			String mode = (String)serviceParameter.get("authProf");
			String modeOption = (String)serviceParameter.get("authMode");
			try {
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}

			// The handler's own result replaces the default one created above.
			result = ueh.getAuthProfiles(locale,mode);
		

			// Kerberos settings are refreshed before choosing the UI attributes.
			initKrbOptConfig();
			Map map = null;
			
			// Kerberos attributes are enabled only for proxyUser mode while Kerberos is available.
			if("proxyUser".equals(modeOption) && isKerberos){
				map = ueh.changeUIAttributesForAuthProfiles(targetID,
						true,isKrbOnly());
			}else{
				map = ueh.changeUIAttributesForAuthProfiles(targetID,
						false,false);
			}
			result.setModifyingAttributes(map);
			return result;
		}

		if("ToWebdavService_setting".equals(action)
				&& "onSelect".equals(actionOption)
				&& ("auth_cb_add".equals(targetID) 
						|| "auth_cb_edit".equals(targetID))){


			String modeOption = (String)serviceParameter.get(("authMode"));

			// Only proxyUser mode is answered here; any other mode falls through to the chain
			// below, where an "onSelect" event matches no branch and the default result is
			// returned.
			if("proxyUser".equals(modeOption)){
				
				try {
					UIEventHandler ueh = (UIEventHandler)Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav")
									.newInstance();
					initKrbOptConfig();
					Map map = null;					
					if(isKerberos){
						map = ueh.changeUIAttributesForAuthProfiles(targetID,
								true,isKrbOnly());
					}else{
						map = ueh.changeUIAttributesForAuthProfiles(targetID,
								false,isKrbOnly());
					}
					result.setModifyingAttributes(map);
					return result;
					
				} catch (Exception e) {
					throw ExceptionHandler.pluginExceptionWithError(
							"ToWebdav", "uiEvent",
							54040014, e.getMessage(), jobID,
							ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
				}
				
			}
			
		}

		// From here on only one branch runs. An "onInit" event whose target matched none of the
		// blocks above ends in the roots branch further down.
		if ("ToWebdavService_setting".equals(action)
				&& "onInit".equals(actionOption)
				&& ("oriPro_co_edit_padd".equals(targetID) 
						|| "oriPro_co_edit_pedit".equals(targetID))) {
			UIEventHandler ueh = null;
			try {
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}
			ueh.EditMetadataElements(result, targetID, serviceParameter);
			return result;
		} else if ("onSearch".equalsIgnoreCase(actionOption)) {

			// Searching and listing both refresh the Kerberos fields first, and turn out-of-memory
			// into a NOT_ENOUGH_MEMORY PluginException.
			initKrbOptConfig();
			try {
				getSearchResult(serviceParameter, subject, jobID, result,
						target, extraParams);
			} catch (PluginException e) {
				throw e;
			} catch (OutOfMemoryError e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040010, e.toString(), jobID,
						ExceptionType.NOT_ENOUGH_MEMORY);
			}
		} else if ("onNodeOpen".equalsIgnoreCase(actionOption) || "onReturn"
						.equalsIgnoreCase(actionOption)) {
			initKrbOptConfig();
			try {
				getReturnList(serviceParameter, subject, jobID, result, target,
						extraParams);
			} catch (PluginException e) {
				throw e;
			} catch (OutOfMemoryError e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040010, e.toString(), jobID,
						ExceptionType.NOT_ENOUGH_MEMORY);
			}
			
		} else if ("onInit".equalsIgnoreCase(actionOption) || "onRoot".equalsIgnoreCase(actionOption)) {

			// The order matters: getRoots stores a map holding "nodeList", and rmvInvalidDes4Init
			// then adds "selectedItems" to that same map.
			getRoots(serviceParameter, jobID, result, target, extraParams);
			rmvInvalidDes4Init(serviceParameter, jobID, result, target);
			
		} else if ("onClick".equalsIgnoreCase(actionOption)
				&& ("test_but_add".equalsIgnoreCase(target) 
						|| "test_but_edit".equalsIgnoreCase(target))) {


			UIEventHandler ueh = null;
			try {
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}
			// The connection test receives the Kerberos fields as last set; this branch does not
			// refresh them.
			ueh.checkConnection(serviceParameter, subject,jobID,isKerberos,kerberosAuthMode);
		} else if ("onClick".equalsIgnoreCase(actionOption)
				&& "test_but_ps".equalsIgnoreCase(target)) {


			UIEventHandler ueh = null;
			try {
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}

			ueh.checkProxy(serviceParameter, jobID);
		} else if (isEditStartPointOnCloseOK(action, targetID, actionOption)) {
			UIEventHandler ueh = null;
			try {
				ueh = (UIEventHandler) Class.forName("jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded.NotEmmbeddedToWebdav").newInstance();
			} catch (Exception e) {
				throw ExceptionHandler.pluginExceptionWithError(
						"ToWebdav", "uiEvent",
						54040014, e.getMessage(), jobID,
						ExceptionType.SPECIFIED_MODULE_NOT_FOUND);
			}
			ueh.doEditStartPointOnCloseOK(result, serviceParameter);
		} 
		
		return result;
	}

	
	/**
	 * @return if kereros is only
	 */
	private boolean isKrbOnly(){
		// An exact, case-sensitive match, unlike the retry paths, which compare ignoring case.
		return "KrbOnly".equals(kerberosAuthMode);
	}

	/**
	 * check partial id relative to settings of fileFolderName Add.
	 * 
	 * @param targetID
	 *            target identity
	 * @return if the targetID is relative to settings of fileFolderName Add
	 */
	private boolean matchPartID4FileFolderName1Add(String targetID){

		if("subn_cb_add".equals(targetID)
				|| "filen_cb_add".equals(targetID)){
			return true;
		}
		return false;
	}

	/**
	 * check partial id relative to settings of fileFolderName Edit
	 * 
	 * @param targetID
	 *            target identity
	 * @return if the targetID is relative to settings of fileFolderName Edit
	 */
	private boolean matchPartID4FileFolderName1Edit(String targetID){

		if("subn_cb_edit".equals(targetID)
				|| "filen_cb_edit".equals(targetID)){
			return true;
		}
		return false;
	}	
	
	
	
	
	/**
	 * check if which authentication profile was used in StartPoint.
	 * 
	 * The authMode of StartPoint is LoginUser and fired by AdminTool, so need
	 * change authProfileID to proxy user authProfileID.
	 * 
	 * 
	 * @param startPoint
	 *            current startPoint
	 * @param extraParams
	 *            extra infor from App
	 * @return new select startPoint
	 * @throws WebdavException
	 *             WebdavException
	 */
	private StartPoint checkAuthModeForUiEvent(StartPoint startPoint,Map extraParams,String jobId) throws WebdavException{

		// A loginUser start point in an AdminTool request is switched in place to proxyUser with
		// profile id "invalidId"; the same object is returned.
		if("loginUser".equalsIgnoreCase(startPoint.getAuthMode(jobId))
				&& extraParams != null
				&& "AdminTool".equals(extraParams.get("@RequestedBy"))){

			startPoint.setAuthMode("proxyUser");
			startPoint.setAuthProfileID("invalidId");
		}
		return startPoint;
	}

	
	

	public void backup(String path) throws PluginException {
		
		// Backup and restore are not supported and always throw.
		throw ExceptionHandler.pluginException(
				0,
				"SPECIFIED FUNCTION NOT SUPPORTED!", ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
	}

	
	public void restore(String path) throws PluginException {
		
		throw ExceptionHandler.pluginException(
				0,
				"SPECIFIED FUNCTION NOT SUPPORTED!", ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * search by keywords.
	 * 
	 * @param params
	 *            service parameters from App
	 * @param subject
	 *            subject
	 * @param jobId
	 *            current jobID
	 * @param result
	 *            returned result
	 * @param targetId
	 *            target Id
	 * @param extraParams
	 *            extra param
	 * @throws PluginException
	 *             if some error occurs
	 */
	private void getSearchResult(Map params, Subject subject, String jobId,
			UIEventResult result, String targetId, Map extraParams)
			throws PluginException {
		
		List<Map> startPointsSettingMapList = ToWebdavUtil.getListMandatoryParam(params,
				"startPoints", jobId);
		
		StartPointManager startPointsManager = new StartPointManager(
				startPointsSettingMapList,isKerberos,kerberosAuthMode);
		
		
		List baseFolderList = ToWebdavUtil.getListOptionalParam(params,
				"baseFolder", null);
		
		boolean searchAllStartPoints = false;
		
		// Without "baseFolder", every start point's base folder is searched. Those come
		// URL-encoded and are decoded below, while supplied base folders are used as given.
		if(null == baseFolderList || baseFolderList.size() ==0 ){
			searchAllStartPoints = true;
			baseFolderList = startPointsManager.getBaseFolders();
		}
		
		
		String searchConditions = ToWebdavUtil.getStringOptionalParam(
				params, "searchCondition", null);

		boolean isAdminTool = this.isAdminTool(extraParams);

		// One PageInfo and one result list serve all base folders, so results from every folder
		// end up together.
		PageInfo pageInfo = new PageInfo(params,isAdminTool);
		
		ProxyConfiguration proxyConfig = StartPoint
				.getProxyConfguration(params);
		WebdavClient uploader = null;

		List result1 = new ArrayList();

		boolean isFailed = false;
		
		String authProfID = null;	
				
		List<String> authProfileList = null;
		
		if(subject != null){
			authProfileList = ToWebdavUtil.getOrderedAuthList(UserInfo.getAuthTypes(subject));
			authProfID = authProfileList.get(0);
		}

		for (int idxOfBF = 0; idxOfBF < baseFolderList.size(); idxOfBF++) {
			TargetURL targetURL = null;
			String baseFolder = null;

			try {
				
				if(searchAllStartPoints){
					baseFolder = ToWebdavUtil.urlDecoder(((String)baseFolderList.get(idxOfBF)),jobId);
				}else{
					baseFolder = (String)baseFolderList.get(idxOfBF);
				}
				
				String baseFolderURLStr = ToWebdavUtil
				.getUrlFromTargetFolder(baseFolder);

				baseFolderURLStr = ToWebdavUtil.removeInvalidSplit(baseFolderURLStr);

				// An invalid base folder is logged and marked as failed, and the search moves on
				// to the next folder.
				if (null == baseFolder
						|| "".equals(baseFolder.trim())
						|| !ToWebdavUtil.checkUrl(baseFolderURLStr)) {
					ExceptionHandler.writeError("ToWebdav",
							"getSearchResult", 54040015,
							"Base folder " + baseFolderURLStr + " is illegal!",
							jobId);
					isFailed = true;
					continue;
				}
								
				StartPoint selectedStartPoint = startPointsManager
				.getStartPoint(baseFolder,jobId);

				// A missing start point throws a WebdavException, which the per-folder catch turns
				// into a failure.
				if (selectedStartPoint == null) {
					throw ExceptionHandler.webdavExceptionAndError(
							"ToWebdav", "getListResult",
							54040015,
							"No matched startPoint.", jobId);
				}

				// Start points that do not allow moving into subfolders are skipped without
				// counting as a failure.
				if (!selectedStartPoint.isMoveIntoSubFolder()) {
					continue;
				}

				selectedStartPoint = checkAuthModeForUiEvent(selectedStartPoint, extraParams, jobId);
				
				targetURL = new TargetURL(baseFolderURLStr);
				targetURL.initilize();

			// Without a subject, a loginUser start point cannot be searched and counts as a
			// failure.
			if (subject == null){
					String authMode = null;
					try {
						authMode = selectedStartPoint.getAuthMode(jobId);
					} catch (WebdavException e) {
						throw e;
					}
	
						if (0 == authMode.compareToIgnoreCase("loginUser")){
							throw ExceptionHandler
							.webdavExceptionAndError(
									"ToWebdav",
									"getSearchResult",
									54040008,
									"login user must be with a authentication project!",
									jobId);
						}
			}
				
				try {
					handlingFunctionName = "Search";
					uploader = createClient(targetURL, clientFactory, subject,selectedStartPoint, proxyConfig, jobId,authProfID);
					searchCollection(uploader, targetURL, subject, selectedStartPoint, proxyConfig, baseFolderURLStr, searchConditions, pageInfo, result1, jobId);
				} catch (WebdavException e) {
					

					String authMode = null;	
					
						try {
							authMode = selectedStartPoint.getAuthMode(jobId);
						} catch (WebdavException ee) {
							throw e;
						}
						
						// A non-loginUser start point gets no retry. The error becomes a
						// list-acquisition PluginException, keeping 54040041 and using 54040008
						// for any other code.
						if (0 != authMode.compareToIgnoreCase("loginUser")){

							if(54040041 == e.getErrorCode()){
								throw ExceptionHandler
								.pluginException(
										e.getErrorCode(),
										e.getMessage(),
										ExceptionType.FAILED_TO_ACQUIRE_LIST);
								
							}else{
								throw ExceptionHandler
								.pluginException(
										54040008,
										e.getMessage(),
										ExceptionType.FAILED_TO_ACQUIRE_LIST);
								
							}
						}
						
						// Same profile fallback as in doExecute, but without the warning logs. A
						// Kerberos failure restarts from index 0 unless the mode is KrbOnly.
						int pos = 1;
						int length = authProfileList.size();
						
						if(selectedStartPoint.isKrbAuth(subject)){
							ExceptionHandler.writeError(
									"ToWebdav", "getSearchResult",
									e.getErrorCode(),
									"Error occurred while some processing with Kerberos Authentication, because "+e.getMessage(),
									jobId);
							if(0 == selectedStartPoint.getKrbAuthMode().compareToIgnoreCase("KrbOnly")){
								throw e;
							}
							selectedStartPoint.setIsKrbAuth(false);
							pos = 0;
						}else{
							if(e.getErrorCode() != 54040035){
								throw e;
							}							
							if(length == pos){
								throw ExceptionHandler.webdavExceptionAndError(
										"ToWebdav", "getSearchResult",
										e.getErrorCode(),
										"Error occurred while some processing with Authentication, because "+e.getMessage(),
										jobId);
							}
						}
						

						
						for (int i= pos;i<length;i++) {
							authProfID = authProfileList.get(i);
							
							try {
								uploader = createClient(targetURL, clientFactory, subject,selectedStartPoint, proxyConfig, jobId, authProfID);
								searchCollection(uploader, targetURL, subject, selectedStartPoint, proxyConfig, baseFolderURLStr, searchConditions, pageInfo, result1, jobId);
								
								break;

							} catch (WebdavException ee) {
								
								if(ee.getErrorCode() == 54040035){
									if(i < (length-1)){
										continue;
									}else{
										throw ExceptionHandler.webdavExceptionAndError(
												"ToWebdav", "getSearchResult",
												ee.getErrorCode(),
												"Error occurred while some processing with Authentication, because "+ee.getMessage(),
												jobId);
									}
								}else{
									throw ee;
								}
							}
						}
					
				}
			} catch (WebdavException e) {
				// Any WebdavException from this folder only sets the failure flag; results already
				// gathered are kept.
				isFailed = true;
			} finally {
				handlingFunctionName = null;
				closeClient(uploader, jobId);
			}
		}
		
		// Failure is reported only when nothing at all was found. For example, if one of two
		// folders fails but the other yields items, those items are returned.
		if(0 == result1.size() && isFailed){
			throw ExceptionHandler.pluginException(
					54040008,
					"Failed to search.", ExceptionType.FAILED_TO_ACQUIRE_LIST);
		}
		
		result.setResult(result1);
		result.setModifyingAttributes(pageInfo
				.getTotalPageAttributes(params, targetId));
	}
	
	
	/**
	 * get search result by keywords.
	 * 
	 * @param uploader
	 *            webdav client
	 * @param targetURL
	 *            target URL
	 * @param subject
	 *            java subject
	 * @param selectedStartPoint
	 *            the current selected startPoint
	 * @param proxyConfig
	 *            proxy configuration
	 * @param baseFolder
	 *            base folder
	 * @param keyword
	 *            keyword to search
	 * @param pageInfo
	 *            page info
	 * @param list
	 *            returned list
	 * @param jobId
	 *            current jobId
	 * @throws WebdavException
	 *             if some error occur
	 */
	private void searchCollection(WebdavClient uploader, TargetURL targetURL,
			Subject subject, StartPoint selectedStartPoint,
			ProxyConfiguration proxyConfig, String baseFolder,
			String keyword, PageInfo pageInfo, List list, String jobId)
			throws WebdavException {

		
		// Matches are appended to the shared list, and paging is driven by pageInfo.
		uploader.searchCols(baseFolder, selectedStartPoint.getUUID(), jobId, keyword, pageInfo, list,selectedStartPoint);
	}
	
	/**
	 * close the session with server.
	 * 
	 * @param uploader
	 *            webdav client
	 * @param currentJobID
	 *            current jobID
	 */
	private void closeClient(WebdavClient uploader, String currentJobID) {
		
		// Logout errors of any kind are only logged at debug level, so cleanup never replaces the
		// outcome of the work that ran before it.
		try {
			
			if ((null != uploader)) {
				uploader.logout();
				uploader = null;
			}
			
		} catch (Throwable e) {
			ExceptionHandler.writeDebug("ToWebdav", "closeClient",
					54040009, 0,
					"Failed to disconnect, " + e.toString(), currentJobID);
		}
	
	}

	/**
	 * get folder's children.
	 * 
	 * @param params
	 *            service parameters from App
	 * @param subject
	 *            subject
	 * @param jobId
	 *            current jobID
	 * @param result
	 *            returned result
	 * @param targetId
	 *            target Id
	 * @param extraParams
	 *            extra param
	 * @throws PluginException
	 *             if some error occurs
	 */
	private void getListResult(Map params, Subject subject, String jobId,
			UIEventResult result, String targetId, Map extraParams)
			throws PluginException {
		
		List list = null;
		TargetURL targetURL = null;
		WebdavClient uploader = null;

		String baseFolder = null;
		String baseFolderURLStr = null;
		
		List<Map> startPointsSettingMapList = ToWebdavUtil.getListMandatoryParam(params,
				"startPoints", jobId);
		
		StartPointManager startPointsManager = new StartPointManager(
				startPointsSettingMapList,isKerberos,kerberosAuthMode);

		boolean isAdminTool = this.isAdminTool(extraParams);

		PageInfo pageInfo = new PageInfo(params,isAdminTool);

		StartPoint selectedStartPoint = null;
		String authProfID = null;	
		List<String> authProfileList = null;

		try {

			// Unlike search, listing takes exactly one mandatory base folder.
			baseFolder = ToWebdavUtil
					.getStringMandatoryParam(params, "baseFolder", jobId);

			baseFolderURLStr = ToWebdavUtil
					.getUrlFromTargetFolder(baseFolder);

					baseFolderURLStr = ToWebdavUtil.removeInvalidSplit(baseFolderURLStr);

			if (baseFolder == null
					|| "".equals(baseFolder.trim())
					|| !ToWebdavUtil.checkUrl(baseFolderURLStr)) {
				throw ExceptionHandler.webdavExceptionAndError(
						"ToWebdav", "getList",
						54040015, "Base folder"
								+ baseFolderURLStr + " is illegal!", jobId);
			}
					
			selectedStartPoint = startPointsManager.getStartPoint(baseFolder,jobId);

			if (selectedStartPoint == null) {
				throw ExceptionHandler.webdavExceptionAndError(
						"ToWebdav", "getListResult",
						54040015,
						"No matched startPoint.", jobId);
			}

			selectedStartPoint = checkAuthModeForUiEvent(selectedStartPoint, extraParams,jobId);
					
			// Listing a start point that disallows subfolders is an error here, while search just
			// skips it.
			if (!selectedStartPoint.isMoveIntoSubFolder()) {
				throw ExceptionHandler.webdavExceptionAndError(
						"ToWebdav", "getListResult",
						54040008,
						"Can't browse subfolder!", jobId);
			}

			ProxyConfiguration proxyConfig = StartPoint
					.getProxyConfguration(params);
			targetURL = new TargetURL(baseFolderURLStr);
			targetURL.initilize();

	// Without a subject, loginUser mode is rejected; with one, the ordered profiles supply the
	// first try and the fallbacks.
	if (subject == null) {
		String authMode = null;
		try {
			authMode = selectedStartPoint.getAuthMode(jobId);
		} catch (WebdavException e) {
			throw e;
		}

			if (0 == authMode.compareToIgnoreCase("loginUser")){
				throw ExceptionHandler
				.webdavExceptionAndError(
						"ToWebdav",
						"getListResult",
						54040008,
						"login user must be with a authentication project!",
						jobId);
}
} else {
			authProfileList = ToWebdavUtil.getOrderedAuthList(UserInfo.getAuthTypes(subject));
			authProfID = authProfileList.get(0);
}
		
	
		try {
			handlingFunctionName = "Browser";
			uploader = createClient(targetURL, clientFactory, subject,
					selectedStartPoint, proxyConfig, jobId,authProfID);
			list = getList(uploader, targetURL, proxyConfig, subject,
					selectedStartPoint, pageInfo, jobId);
	
		}catch (WebdavException e) {
				
				String authMode = null;

				try {
					authMode = selectedStartPoint.getAuthMode(jobId);
				} catch (WebdavException ee) {
					throw e;
				}
				
				// Without loginUser mode, codes 54040041 and 54040042 pass through, and any other
				// code becomes 54040012.
				if (0 != authMode.compareToIgnoreCase("loginUser")){

					if(54040041 == e.getErrorCode()){
						throw ExceptionHandler
						.pluginException(
								e.getErrorCode(),
								e.getMessage(),
								ExceptionType.FAILED_TO_ACQUIRE_LIST);
						
					}else if(54040042 == e.getErrorCode()){
						throw ExceptionHandler
						.pluginException(
								e.getErrorCode(),
								e.getMessage(),
								ExceptionType.FAILED_TO_ACQUIRE_LIST);
						
					}else{
						throw ExceptionHandler
						.pluginException(
								54040012,
								e.getMessage(),
								ExceptionType.FAILED_TO_ACQUIRE_LIST);
						
					}
				}
				
				// Same fallback sequence as the search and delivery paths: Kerberos failure
				// restarts at index 0 unless the mode is KrbOnly, and otherwise only 54040035
				// moves on to the next profile.
				int pos = 1;
				int length = authProfileList.size();
				
				if(selectedStartPoint.isKrbAuth(subject)){
					ExceptionHandler.writeError(
							"ToWebdav", "getListResult",
							e.getErrorCode(),
							"Error occurred while some processing with Kerberos Authentication, because "+e.getMessage(),
							jobId);
					if(0 == selectedStartPoint.getKrbAuthMode().compareToIgnoreCase("KrbOnly")){
						throw e;
					}
					selectedStartPoint.setIsKrbAuth(false);
					pos = 0;
				}else{
					if(e.getErrorCode() != 54040035){
						throw e;
					}							
					if(length == pos){
						throw ExceptionHandler.webdavExceptionAndError(
								"ToWebdav", "getListResult",
								e.getErrorCode(),
								"Error occurred while some processing with Authentication, because "+e.getMessage(),
								jobId);
					}
				}


				
				for (int i= pos;i<length;i++) {
					authProfID = authProfileList.get(i);
					try {
						uploader = createClient(targetURL, clientFactory, subject,
								selectedStartPoint, proxyConfig, jobId,authProfID);
						list = getList(uploader, targetURL, proxyConfig, subject,
								selectedStartPoint, pageInfo, jobId);

						
						break;

					} catch (WebdavException ee) {
						
						if(ee.getErrorCode() == 54040035){
							if(i < (length-1)){
								continue;
							}else{
								// When every profile fails with 54040035, an authentication
								// error is raised.
								throw ExceptionHandler.webdavExceptionAndError(
										"ToWebdav", "getListResult",
										ee.getErrorCode(),
										"Error occurred while some processing with Authentication, because "+ee.getMessage(),
										jobId);
								
							}
						}else{
							throw ee;
						}
					}
				}
				
			}


		} catch (WebdavException e) {
			// Any WebdavException left over becomes a list-acquisition PluginException with the
			// same error code.
			throw ExceptionHandler.pluginException(e.getErrorCode(),
					e.getMessage(), ExceptionType.FAILED_TO_ACQUIRE_LIST);
		} finally {
			// Resets the shared function name and logs the client out, whatever the outcome.
			handlingFunctionName = null;
			closeClient(uploader, jobId);
			targetURL = null;
			uploader = null;
		}

		
		// The list comes from whichever attempt succeeded.
		result.setResult(list);
		result.setModifyingAttributes(pageInfo.getTotalPageAttributes(params,targetId));
	}

	/**
	 * get folder's children.
	 * 
	 * @param uploader
	 *            webdav client
	 * @param targetURL
	 *            target URL
	 * @param proxyConfig
	 *            proxy configuration
	 * @param subject
	 *            Subject of java
	 * @param selectedStartPoint
	 *            the current selected startPoint
	 * @param pageInfo
	 *            page info
	 * @param jobID
	 *            current jobID
	 * @return the List of folder children
	 * @throws WebdavException
	 *             if some error occurs
	 */
	private List getList(WebdavClient uploader, TargetURL targetURL,
			ProxyConfiguration proxyConfig, Subject subject,
			StartPoint selectedStartPoint, PageInfo pageInfo, String jobID)
			throws WebdavException {

		List list = uploader.listCols(selectedStartPoint.getUUID(), jobID,  pageInfo, selectedStartPoint);

		return list;
	}

	/**
	 * get search results or list.
	 * 
	 * @param params
	 *            service parameters from App
	 * @param subject
	 *            subject
	 * @param jobID
	 *            current jobID
	 * @param result
	 *            returned result
	 * @param targetID
	 *            target Id
	 * @param extraParams
	 *            extra param
	 * @throws PluginException
	 *             if some error occurs
	 */
	private void getReturnList(Map params, Subject subject, String jobID,
			UIEventResult result, String targetID, Map extraParams)
			throws PluginException {

		String baseFolder = (String) params.get("baseFolder");
		
		
		// A non-blank baseFolder lists that folder's children; a missing or blank one lists the
		// start points themselves.
		if (null != baseFolder && !"".equals(baseFolder.trim())) {
			getListResult(params, subject, jobID, result, targetID, extraParams);
		} else {
			getRoots(params, jobID, result, targetID, extraParams);
		}
	}
	
	

	/**
	 * create the client to connect the webdav server.
	 * 
	 * @param targetURL
	 *            target URL
	 * @param clientFactory
	 *            client facotry
	 * @param subject
	 *            Subject of java
	 * @param selectedStartPoint
	 *            the current selected startPoint
	 * @param proxyConfig
	 *            proxy configuration
	 * @param jobID
	 *            current jobID
	 * @param authProfID
	 *            authentication type to use
	 * @return the created client.
	 * @throws WebdavException
	 *             if some error occurs
	 */
	private WebdavClient createClient(TargetURL targetURL,
			WebdavClientFactory clientFactory,
			Subject subject,StartPoint selectedStartPoint, ProxyConfiguration proxyConfig, String jobID,String authProfID) throws WebdavException {

		// Passes everything to the factory; the profile id decides which credentials the client
		// uses.
		WebdavClient uploader = clientFactory.createClient(targetURL,selectedStartPoint, subject, proxyConfig, jobID,authProfID);
		
		return uploader;
	}
	
	
	
	/**
	 * set roots for webdav
	 * @param params parameter from UI
	 * @param jobID current job id
	 * @param result for UI display
	 * @param targetID current target id
	 * @param extraParams extra parameter
	 * @throws PluginException if exception occurs
	 */
	private void getRoots(Map params, String jobID,
			UIEventResult result, String targetID, Map extraParams) throws PluginException {
		List<Map> list = ToWebdavUtil.getListMandatoryParam(params,
				"startPoints", jobID);
		
		boolean isAdminTool = this.isAdminTool(extraParams);

		PageInfo pageInfo = new PageInfo(params,isAdminTool);

		// Paging over start points. For example, with 5 start points, start position 2 and a
		// maximum of 2, indexes 2 and 3 are built. Index 4 is passed over but not built, and a
		// maximum of -1 builds every item from the start position on.
		int number = pageInfo.getReqStartPosi();
		int max = pageInfo.getReqMaxItemCount();
		
		List result1 = new ArrayList();
		
		for(int i=number,count = 0;i<list.size();i++,count++){
			
			if (count < max || -1 == max) {
			
				StartPoint startPoint = new StartPoint(list.get(i),isKerberos,kerberosAuthMode, jobID);			
					
				String value = ToWebdavUtil.removeInvalidSplit(startPoint.getUrl(jobID));		
						
				value = ToWebdavUtil.getFormatedStartPath(value,jobID);				
					
				String uuid = startPoint.getUUID();
					
				String key = null;
					
				// The key is the formatted start path, prefixed with the UUID and UUIDSPLIT when
				// the start point has a non-blank UUID.
				if(null != uuid && !"".equals(uuid.trim())){
					key = uuid + Constant.UUIDSPLIT +value;
				}else{
					key = value;
				}

		
				
				String displayValue = startPoint.getDisplayName();
				String name = "[" + startPoint.getDisplayName() + "]";
						
				// A blank display name falls back to the bracketed form; an empty name shows as
				// "[]".
				if("".equals(displayValue.trim())){
					displayValue = name;
				}

				// The last flag is true for start points that do not allow moving into subfolders.
				result1.add(ToWebdavUtil.getMap4List(key,key,name,displayValue,
						(!startPoint.isMoveIntoSubFolder())));
			}
		}
		
		// The total count is the number of all start points, not the size of this page.
		pageInfo.setCount(list.size());
	
		Map resultList = new HashMap(3);
		resultList.put("nodeList", result1);
		result.setResult(resultList);
		result.setModifyingAttributes(pageInfo.getTotalPageAttributes(params,targetID));
	}
	
	/**
	 * check the parameters of execute.
	 * 
	 * @param document
	 *            handler
	 * @param serviceParameters
	 *            parameters from App
	 * @param mode
	 *            execute mode
	 * @param jobID
	 *            current jobID
	 * @throws PluginException
	 *             if some error occurs
	 * 
	 */
	private void checkParams(DocumentHandler document, Map serviceParameters,
			int mode, String jobID) throws PluginException {
		
		if (mode != 0) {
			throw ExceptionHandler.pluginExceptionWithError("ToWebdav",
					"checkParams", 54040016,
					"This ocr priview mode hasn't supported yet!", jobID,
					ExceptionType.INVALID_PARAMETER);
		}
		
		// Mode must be 0, and both the document and the parameters must be present.
		if (null == document) {
			throw ExceptionHandler.pluginExceptionWithError("ToWebdav",
					"checkParams", 54040015,
					"Target can not be Empty!", jobID,
					ExceptionType.REQUIRED_PARAMETER_NOT_FOUND);
		}

		if (null == serviceParameters) {
			throw ExceptionHandler.pluginExceptionWithError("ToWebdav",
					"checkParams", 54040015,
					"Parameter can not be Empty!", jobID,
					ExceptionType.REQUIRED_PARAMETER_NOT_FOUND);
		}
	}
	
	
	

	
	/**
	 * get process results.
	 * 
	 * @param document
	 *            documentHandler
	 * @param tFs
	 *            the List of target folder
	 * @param jobId
	 *            current jobID
	 * @param idxOfTF_Success
	 *            the List of index of target folder which succeeded
	 * @param idxOfTF_fail
	 *            the List of index of target folder which failed
	 * @param startPointsManager
	 *            management of start point
	 * @param pathList
	 *            the List of uploaded destination paths
	 * @return map map of results
	 */
	private Map getProcessResult(DocumentHandler document, List tFs,
			String jobId, List idxOfTF_Success, List idxOfTF_fail,
			StartPointManager startPointsManager, List pathList) {
		
		long totalProcessed = 0;
		int success_TF_Counter = idxOfTF_Success.size();

		Map map = new HashMap();

		map.put("destination", listToString4Joblog(tFs,
				idxOfTF_Success, startPointsManager, jobId));
		map.put("destination_count",
				String.valueOf(success_TF_Counter));

		long totalOneTime = 0L;
		

		int sectionCount = document.getSectionCount();

		for (int section = 0; section < sectionCount; section++) {
			File file = new File(document.getFilePath(section + 1,
					DhConsts.PRIMARY));
			// The data size is the sum of all section file sizes times the number of successful
			// folders. For example, files of 100 and 200 bytes delivered to 3 folders give 900.
			totalOneTime += file.length();
		}
		totalProcessed = totalOneTime * success_TF_Counter;

		map.put("total_processed_data_size",
				String.valueOf(totalProcessed));

		map.put("total_processed_page_count",
				String.valueOf(sectionCount));

		// Delivered items are counted as sections times successful folders.
		map.put("total_data_delivered",
				String.valueOf(sectionCount * success_TF_Counter));

		map.put("extra", "");

		map.put("failed_destination_count",
				String.valueOf(idxOfTF_fail.size()));

		map.put("failed_destination", listToString4Joblog(tFs,
				idxOfTF_fail, startPointsManager, jobId));
		
		// Null on the failure path, where doExecute passes no paths.
		map.put("destination_paths", pathList);		

		return map;
	}	
	
	
	
	/**
	 * bind properties to uploaded file.
	 * 
	 * @param document
	 *            document handler
	 * @param selectedStartPoint
	 *            the current selected startPoint
	 * @param uploader
	 *            webdav client
	 * @param uploadedUrl
	 *            uploaded url
	 * @param jobId
	 *            current jobID
	 */
	private void bindProperty(DocumentHandler document,
			StartPoint selectedStartPoint, WebdavClient uploader,
			String uploadedUrl,String jobId) {
		
		// Each binding names a WebDAV property, its namespace and the document property that
		// supplies the value.
		List<Map<String, String>> bindProperties = selectedStartPoint
				.getPropertyBindList();

		if(null == bindProperties){
			return;
		}

		for (int i = 0; i < bindProperties.size(); i++) {
			Map map = bindProperties.get(i);

			String webdavPropertyName = (String) map.get("webdavProperty");
			String namespace = (String) map.get("namespace");
			String dhPropertyName = (String) map.get("dhProperty");

			List list = document.getPropertyByList("basic",
					dhPropertyName);

			if (null == list || list.size() == 0) {
				continue;
			}

			// Only the last value of a multi-valued document property is written.
			String propertyValue = (String) list.get(list.size()-1);

			// A blank value or a blank WebDAV property name is logged, and that binding is
			// skipped; the namespace is passed on unchecked.
			if (propertyValue == null
					|| "".equals(propertyValue.trim())
					|| webdavPropertyName == null
					|| "".equals(webdavPropertyName.trim())) {
				ExceptionHandler
						.writeError(
								"ToWebdav",
								"bindProperty",
								54040015,
								"Failed to get property from documentHandler!",
								jobId);
				continue;
			}

			// The property is set on the path part of the uploaded file's URL.
			uploader.bindProperty(namespace,webdavPropertyName,propertyValue, true,ToWebdavUtil.getPathFromURL(uploadedUrl), jobId);

		}
	}
	
	
	/**
	 * remove  invalid destination path, for confirmation text only
	 * @param params parameter from UI
	 * @param jobID current jobID
	 * @throws PluginException if some error occurs
	 * @return the  List of target folders
	 */	
	
	private List rmvInvalidDes(Map params,String jobID)
			throws PluginException {
		
		List<Map> list = ToWebdavUtil.getListMandatoryParam(params,
				"startPoints", jobID);
		
		StartPointManager manager = new StartPointManager(list,isKerberos,kerberosAuthMode);
		
		List targetFolders = ToWebdavUtil.getListOptionalParam(params,
				"targetFolders", new ArrayList());

		// An empty target list gives null, which getConfirmationText treats as nothing to show.
		if(0 == targetFolders.size()){
			return null;
		}
		
		List result1 = new ArrayList();
		
		for(int i=0;i<targetFolders.size();i++){
			

			String value = (String) targetFolders.get(i);	
			// Each target is trimmed of its trailing separator before lookup, and targets without
			// a start point are dropped.
			value = ToWebdavUtil.trimLastSplit(value);
			
		
			StartPoint startPoint = manager.getStartPoint(value,jobID);
			
			if(null == startPoint){
				continue;
			}
		
	
			value = ToWebdavUtil.getUrlFromTargetFolder(value);	
			
			String problemPath = ToWebdavUtil.getFormatedStartPath(value,jobID);
			
			// The formatted URL is turned into a path relative to its start point.
			value = ToWebdavUtil.getRelativePath(problemPath, startPoint,jobID);
			
			result1.add(value);
		}
		
		return result1;
}	
	/**
	 * remove  invalid destination path, for init only
	 * @param params parameter from UI
	 * @param jobID current jobID
	 * @param result for UI display
	 * @param targetID current target id
	 * @throws PluginException if some error occurs
	 */	
	private void rmvInvalidDes4Init(Map params,String jobID,
			UIEventResult result, String targetID)
			throws PluginException {
		
		List<Map> list = ToWebdavUtil.getListMandatoryParam(params,
				"startPoints", jobID);
		
		// Start points are built with Kerberos off here, since only URLs and UUIDs are needed.
		StartPointManager manager = new StartPointManager(list,false,"");
		
		List targetFolders = ToWebdavUtil.getListOptionalParam(params,
				"targetFolders", new ArrayList());

		if(null == targetFolders){
			return;
		}
		
		List<Map<String, Object>> result1 = new ArrayList();
		
		for(int i=0;i<targetFolders.size();i++){

			String targetFolder = (String) targetFolders.get(i);
		
			StartPoint startPoint = manager.getStartPoint(targetFolder,jobID);
			
			if(null == startPoint){
				continue;
			}
		
	
			String targetFolder2 = ToWebdavUtil.getUrlFromTargetFolder(targetFolder);
			
			
			targetFolder2 = ToWebdavUtil.getFormatedStartPath(targetFolder2,jobID);
			
			String value = ToWebdavUtil.getRelativePath(targetFolder2, startPoint,jobID);
			
			
			// Each selected item's id joins the start point UUID and the formatted folder path
			// with UUIDSPLIT, like the root keys built in getRoots.
			String encodeID = startPoint.getUUID() + Constant.UUIDSPLIT + targetFolder2;
			
			result1.add(ToWebdavUtil.getMap4List(encodeID, encodeID, value, value, true));
			
		}

		// Reuses the map that getRoots stored, so "nodeList" and "selectedItems" are returned
		// together.
		Map resultList = (Map)result.getResult();
		
		if(null == resultList){
			resultList = new HashMap(2);
			resultList.put("selectedItems", result1);	
			result.setResult(resultList);
		}else{
			resultList.put("selectedItems", result1);
		}		
	}		
	
	
	/**
	 * to change Kerberos configuration.
	 */
	private void initKrbOptConfig(){
		
		try {		
			GlobalConfiguration globalConfig = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
			
			// Without a global configuration, both fields keep their previous values.
			if (globalConfig == null) {
				return;
			}
			
			isKerberos = isKrbOptAvailable();
			
			// With Kerberos disabled, the mode is left as it was.
			if(!isKerberos){
				return;
			}
			
			try{
				// A missing configuration key falls back to "KrbFirst".
				kerberosAuthMode = globalConfig.getString("krb-setting.to-webdav-plg.mode");
			}catch (IllegalArgumentException e) {
				kerberosAuthMode = "KrbFirst";
				ExceptionHandler.writeDebug("ToWebdav.java",
						"initKrbOptConfig", 0,0,
						"Kerberos setting is not found at gc.",null);
			}

		} catch (Exception e) {
			// Any other failure disables Kerberos and restores the default mode.
			isKerberos = false;
			kerberosAuthMode = "KrbFirst";
			ExceptionHandler.writeDebug("ToWebdav.java",
					"initKrbOptConfig", 0, 0,
					"Can't get kerberos mode from GlobalConfiguration", null);
		}
	}
	
	/**
	 * make sure if kerberos was enabled.
	 * 
	 * @return if kerberos option is available
	 */
	private boolean isKrbOptAvailable(){
		return SystemConfig.isKerberosOptionEnabled();
	}
	
	/**
	 * indicate if is onClose button press for ssd/stp setting dialog.
	 * 
	 * @param targetID
	 *            target identity
	 * @return if onClose button is press
	 */
	private boolean isEditStartPointOnCloseOK(String action, String targetID,
			String actionOption) {
		// True only when the General edit dialog is closed with OK.
		return "ToWebdavService_setting".equals(action)
				&& "onCloseOK".equals(actionOption)
				&& "editDialog_General".equals(targetID);
	}
	

	/**
	 * get output parameters. 
	 *
	 * @param parameter parameter from application 
	 * @return Map a Map of output parameter
	 */
	private Map getOutputParams(Map parameter) {
		
		Map result = new HashMap(2);
		
		// Null parameters give an empty map. Otherwise one "plugin_parameter" entry holds the four
		// proxy keys and the target folders, and nothing else is copied.
		if (null == parameter) {
			return result;
		}
		
		Map map = new HashMap(8);
		
		map.put("proxyHost", parameter.get("proxyHost"));
		map.put("proxyPort", parameter.get("proxyPort"));
		map.put("proxyUserName", parameter.get("proxyUserName"));
		map.put("nonProxyHost", parameter.get("nonProxyHost"));
		
		List targetFolders = (List)parameter.get("targetFolders");
		
		if(null == targetFolders){
			map.put("targetFolders", null);
		}else{
			map.put("targetFolders", targetFolders);
		}		

		result.put("plugin_parameter", map);
		
		return result;
	}
	
	/**
	 * transfer destination list to string.
	 * 
	 * @param tFs
	 *            destints array list
	 * @param idxOfTF_fail
	 *            the List of index of destination to output
	 * @param startPointsManager
	 *            management of start point
	 * @param jobID
	 *            current jobID
	 * @return String string of destinations 
	 */	
	private String listToString4Joblog(List tFs, List idxOfTF_fail,
			StartPointManager startPointsManager, String jobID) {
		
		StringBuffer dest = new StringBuffer();

		// A null index list lists every folder as its full URL; otherwise only the indexed folders
		// appear, as paths relative to their start points.
		if (null == idxOfTF_fail) {

			for (int i = 0; i < tFs.size(); i++) {
				String targetURLStr = ToWebdavUtil.getUrlFromTargetFolder((String) tFs.get(i));
				dest.append("\"").append(targetURLStr).append("\"").append(",");
			}

		} else {
			for (int i = 0; i < idxOfTF_fail.size(); i++) {
				String targetFolder = (String) tFs.get(Integer.valueOf((String) idxOfTF_fail.get(i)));

				String value = ToWebdavUtil.getUrlFromTargetFolder(targetFolder);
				
				String problemPath = ToWebdavUtil.getFormatedStartPath(value,jobID);
				
				value = ToWebdavUtil.getRelativePath(problemPath,
						startPointsManager.getStartPoint(targetFolder,jobID), jobID);
				
				dest.append("\"").append(value).append("\"").append(",");

			}
		}
		// Entries are quoted and comma-joined, with the trailing comma removed. For example, paths
		// a and b give "a","b", and an empty index list gives "".
		if (dest.length() > 0) {
			return dest.substring(0, dest.length() - 1);
		}
		return "";
	}
	
	/**
	 * Return whether the caller is AdminTool
	 * 
	 * @param extraParams
	 * @return return true if the caller is AdminTool
	 */
	@SuppressWarnings("rawtypes")
	public boolean isAdminTool(Map extraParams) {
		boolean isAdminTool = false;
		
		// True only when "@RequestedBy" is exactly "AdminTool"; a null map or missing key gives
		// false.
		if (null != extraParams) {
			String requestedBy = (String)extraParams.get("@RequestedBy");
			if ((null != requestedBy) && ("AdminTool".equals(requestedBy))) {
				isAdminTool = true;
			}
		}
		
		return isAdminTool;
	}	
}
