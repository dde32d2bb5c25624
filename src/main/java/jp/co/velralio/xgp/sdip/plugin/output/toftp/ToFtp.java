package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.File;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * This output plug-in is for uploading files to local or remote FTP server by using the FTP protocol. It also supports encrypted file
 * transport with the SFTP protocol.
 * To fit into the enterprise environment, it can get the account information either from the login user's authentication information
 * or be specified in the workflow.
 */
public class ToFtp implements OutputPluginInterface {

    private FtpClientFactory clientFactory;
    private ResourceMapper resoure;

    /*
     * Switch for using FtpXmlConvertService, the default is false(not use)
     */
    private int useFtpXmlFileNameConversion;

    /**
     * @param clientFactory
     *            clientFactory
     */
    public ToFtp(FtpClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    /**
     * Constructor for @ToFtp
     */
    public ToFtp() {
        this(PooledFtpClientFactory.getInstance());
        this.resoure = new ResourceMapper();
    }

    /**
     * Initialization
     *
     * @param  flag
     *             flag
     * @return      true if success
     */
    @Override
    public boolean initialize(int flag) {

        // Reset before reading the configuration, so a failure leaves file name conversion off;
        // initialization still returns true in that case.
        useFtpXmlFileNameConversion = 0;
        try {
            GlobalConfiguration gc = (GlobalConfiguration)GlobalConfigurationFactory.getInstance();
            long l = gc.getLong("ToFtp.useFtpXmlFileNameConversion", 0L);
            // Any non-zero configured value turns conversion on; for example 2 and -1 both become
            // 1.
            useFtpXmlFileNameConversion = l == 0L ? 0 : 1;
        } catch (GlobalConfigurationException e) {
            ExceptionHandler.writeError("ToFtp", "initialize", 54030009, e.toString(), null);
        }

        return true;
    }

    /**
     * This method will be invoked wile shutting down.
     */
    @Override
    public void shutdown() {
    }

    /**
     * This method must be implemented. JPS engine calls this method to get the plugin ID.
     *
     * @return plugin ID, this is @ToFtp.
     */
    @Override
    public String getPluginID() {
        return "@ToFtp";
    }

    /**
     * This method must be implemented. JPS engine calls this method to initialize output plugin settings.
     *
     */
    @Override
    public void initializeSettings() throws PluginException {
    }

    /**
     * This method must be implemented. JPS engine calls this method to get plugin parameter information.
     *
     * @param  outputsettings
     *                        outputsettings
     * @param  width
     *                        width
     * @param  isOnlyForSet
     *                        isOnlyForSet
     * @param  subject
     *                        subject
     * @param  locale
     *                        locale
     * @return                plugin parameter information.
     */
    @Override
    public String getConfirmationText(Map outputsettings, int width, int isOnlyForSet, javax.security.auth.Subject subject, String locale) throws PluginException {
        // An empty string is returned when no selected folder matches a start point.
        String ret = "";

        // Get the parameter from task template
        List originalTargetFolders = this.rmvInvalidDes(outputsettings, null);
        if (null == originalTargetFolders || originalTargetFolders.size() == 0) {
            return ret;
        }
        // Get font size from parameters.
        String fontSize = (String)outputsettings.get("@FontSize");
        if (fontSize == null || "".equals(fontSize.trim())) {
            fontSize = "F16";
        }

        FormatText formatText = FormatText.getInstance(width, isOnlyForSet, fontSize);

        // isOnlyForSet of -1 selects one path per line; any other value builds a single truncated
        // line.
        if (isOnlyForSet != -1) {
            String keyName = this.resoure.getString("plgouftp", locale, "TargetFolder")+": ";

            String targetFolders = "";
            boolean truncated = false;
            String targetFolderStr;
            // html format
            formatText.addLine(keyName + originalTargetFolders.size());
            for (int i = 0; i < originalTargetFolders.size(); i++) {
                formatText.append("<", FormatText.TRUNCATE);
                formatText.append(ToFtpUtil.getUrlFromTargetFolder((String)originalTargetFolders.get(i)), FormatText.TRUNCATE);
                // Only the result of the last append is kept, so the check below looks at whether
                // the final ">," was truncated.
                truncated = formatText.append(">,", FormatText.TRUNCATE);
            }
            targetFolderStr = formatText.toString(); // for Confirmation list
            targetFolders += targetFolderStr;
            // The last character, the trailing comma, is cut when the text ends with ">,";
            // otherwise "..." is added to mark that the list was cut short.
            if (truncated && targetFolderStr.endsWith(">,")) {
                ret = targetFolders.substring(0, targetFolders.length() - 1);
            } else {
                ret = targetFolders + "...";
            }
        } else {
            // plain text format
            for (int i = 0; i < originalTargetFolders.size(); i++) {
                formatText.addLine(ToFtpUtil.getUrlFromTargetFolder((String)originalTargetFolders.get(i)));
            }
            ret = formatText.toString();

            // need to remove last line feed: LF
            if (formatText.availableLines() > 0) {
                ret = ret.substring(0, ret.length() - 1);
            }
        }

        return ret;
    }

    /**
     * This method must be implemented. JPS engine calls this method to backup server settings except destination settings.
     *
     * @param  locale
     *                locale
     */
    @Override
    public void backup(String locale) throws PluginException {
    }

    /**
     * This method must be implemented. In @ToFtp, recovery is not supported. So nothing need to do.
     */
    @Override
    public void recovery() throws PluginException {
    }

    /**
     * This method must be implemented. JPS engine calls this method to restore server settings except destination settings. Exception type and
     * error message must be specified to make restoration is failed. In @ToFtp, restore is not supported. So nothing need to do.
     *
     * @param  serverSettings
     *                        serverSettings
     */
    @Override
    public void restore(String serverSettings) throws PluginException {
    }

    /**
     * This method executes the main routines of plug-in. It uploads the files of the DocumentHandler to each selected target folder and
     * sets the tracking data needed to be stored in job log.
     * <p>
     * If some destinations fail, a PluginException is thrown that carries the tracking data, and the failed destinations are written back
     * as rewrite parameter.
     * </p>
     *
     * @param  documentHandler
     *                         documentHandler
     * @param  parameters
     *                         parameters
     * @param  subject
     *                         subject
     * @param  previewMode
     *                         previewMode
     * @return                 the execute result with tracking data
     * @exception              throws PluginException this method.
     */
    @Override
    public ProcessResult execute(DocumentHandler documentHandler, Map parameters, Subject subject, int previewMode) throws PluginException {

        // Built before the upload so the same plugin_parameter entry goes into both the success
        // tracking data and a failure's additional info.
        Map pluginParam = getOutputParams(parameters);

        try {
            try {
                ExecuteResult execResult = (ExecuteResult)doExecute(documentHandler, parameters, subject, previewMode);

                Map trackingData = execResult.getTrackingData();

                // If doExecute set no tracking data, the parameter map becomes the tracking data
                // itself; otherwise its entries are merged in.
                if (null == trackingData) {
                    execResult.setTrackingData(pluginParam);
                } else {
                    trackingData.putAll(pluginParam);
                }
                return execResult;
            } catch (PluginException pe) {
                Map additionalInfo = pe.getAdditionalInfo();

                // Same merge for failures, so the job log shows the configured target folders even
                // when delivery fails.
                if (null == additionalInfo) {
                    pe.setAdditionalInfo(pluginParam);
                } else {
                    additionalInfo.putAll(pluginParam);
                }
                throw pe;
            } catch (OutOfMemoryError e) {
                ExceptionHandler.writeError("ToFtp", "execute", 54030011, e.toString(), this.getCurrentJobID(documentHandler));
                throw e;
            } catch (Throwable t) {
                // Any other throwable, including runtime exceptions, is turned into an
                // UNEXPECTED_EXCEPTION PluginException.
                throw ExceptionHandler.pluginExceptionWithError("ToFtp", "execute", 54030005, t.toString(), this.getCurrentJobID(documentHandler), ExceptionType.UNEXPECTED_EXCEPTION);
            }
        } finally {
            // Runs on success and on every failure so pooled clients kept under this job id are
            // released; the job id may be null if the handler has none.
            if (clientFactory instanceof PooledFtpClientFactory) {
                ((PooledFtpClientFactory)clientFactory).releaseAll(this.getCurrentJobID(documentHandler));
            }
        }
    }

    /**
     * This method is to do execute
     *
     * @param  documentHandler
     *                         documentHandler
     * @param  parameters
     *                         parameters
     * @param  subject
     *                         subject
     * @param  previewMode
     *                         previewMode
     * @exception              throws PluginException this method.
     */
    private ProcessResult doExecute(DocumentHandler documentHandler, Map parameters, javax.security.auth.Subject subject, int previewMode) throws PluginException {
        // Get job id
        String currentJobID = getCurrentJobID(documentHandler);

        // parameters validation check
        checkParams(documentHandler, parameters, previewMode, currentJobID);

        // get start points
        List startPoints = ToFtpUtil.getListMandatoryParam(parameters, "startPoints", currentJobID);
        // One manager serves the whole run; each target folder is matched against these start
        // points below.
        StartPointManager spManager = new StartPointManager(startPoints);

        // Get selected target folders
        List originalTargetFolders = ToFtpUtil.getListMandatoryParam(parameters, "targetFolders", currentJobID);
        // Plugin exception - Can not get any destination parameter
        if (originalTargetFolders.size() == 0) {
            throw ExceptionHandler.pluginExceptionWithError("ToFtp", "getListResult", 54030009, "The size of targetFolders is zero!", currentJobID, ExceptionType.INVALID_PARAMETER);
        }

        // Indexes are stored as strings and parsed back with Integer.parseInt when the rewrite
        // list and the job log are built.
        List errTargetFoldersIndex = new ArrayList();
        List sucTargetFoldersIndex = new ArrayList();
        List resultPath4PE = new ArrayList();
        List resultPath = new ArrayList();

        // Create temperate list.
        List tmpResultPath = new ArrayList();
        List tmpUploadPath = new ArrayList();

        // Declared outside the loop; it is only reassigned when conversion is on, otherwise it
        // stays empty and every file keeps its original name.
        String convertedFileName = "";

        // Loop for each target folder.
        for (int i = 0; i < originalTargetFolders.size(); i++) {
            UploadFtpClient uploadClient = null;
            try {
                String original_target_folder = (String)originalTargetFolders.get(i);
                String ftpUrl_target_folder = ToFtpUtil.getUrlFromTargetFolder(original_target_folder);

                // An illegal URL raises an FtpException, which is caught below, so the folder is
                // counted as failed and re-queued, not skipped.
                if (null == ftpUrl_target_folder || "".equals(ftpUrl_target_folder.trim()) || !ToFtpUtil.checkUrl(ftpUrl_target_folder.trim())) {
                    throw ExceptionHandler.ftpExceptionAndError("ToFtp", "execute", 54030020, "TargetFolder " + ftpUrl_target_folder + " is illegal!", currentJobID);
                }

                StartPoint matchedSp = spManager.getStartPoint(original_target_folder, currentJobID);

                // A folder with no matching start point is skipped without being counted as
                // success or failure; the finally block still runs with a null client.
                if (null == matchedSp) {
                    continue;
                }

                // Create ftp or sftp client.
                uploadClient = createClient(ftpUrl_target_folder, clientFactory, matchedSp, subject, currentJobID);

                String subFoldername = matchedSp.getSubFolderName(ftpUrl_target_folder, currentJobID);
                ExceptionHandler.writeDebug("ToFtp", "execute", 0, 0, "subFolderName is " + subFoldername, currentJobID);

                // The returned flag decides whether the mail path below is the folder or the full
                // file path.
                boolean isDefinedSubFolder = uploadClient.createSubFolder(subFoldername, matchedSp.isAddSuffixForSubFolder(), currentJobID);
                // Names are looked up by section index, so the list is expected to hold at least
                // as many entries as there are sections.
                List originalFileNames = matchedSp.getFileName(documentHandler, currentJobID);

                // Loop for each file in document Handler.
                int sectionCount = documentHandler.getSectionCount();

                // when using sendToFtpXmlFileNameConvert,
                // The query only need to get once and use it in each loop.
                if (useFtpXmlFileNameConversion == 1) {
                    convertedFileName = matchedSp.getConvertName(currentJobID);
                }

                for (int j = 0; j < sectionCount; j++) {

                    // Section numbers in DocumentHandler start at 1, while j starts at 0.
                    File file = new File(documentHandler.getFilePath(j + 1, DhConsts.PRIMARY));
                    // Upload file to configured ftp or sftp server.
                    String tmpPath = "";
                    boolean isProcessedByTransformer = false;
                    try {
                        // A failed property lookup is only logged; the file then counts as not
                        // transformed and keeps its original name.
                        String filePropertyValue = documentHandler.getFilePropertyValue(j + 1, DhConsts.PRIMARY, "processedByXmlTransformer");
                        isProcessedByTransformer  = "true".equalsIgnoreCase(filePropertyValue);
                    } catch (DhException e) {
                        // IGNORE
                        ExceptionHandler.writeError("ToFtp", "execute", 54030006, "getFilePropertyValue failed: " + e.getMessage(), currentJobID);
                    }
                    // The converted name is used only when the file was marked by the XML
                    // transformer and a non-empty name was found.
                    if (isProcessedByTransformer && convertedFileName.length() > 0) {
                        tmpPath = uploadClient.upload(file, convertedFileName, currentJobID);
                    } else {
                        tmpPath = uploadClient.upload(file, (String)originalFileNames.get(j), currentJobID);
                    }

                    // The path is used for job log
                    String hostPath = ToFtpUtil.getHostPath(ftpUrl_target_folder);
                    String uploadPathForJobLog = ToFtpUtil.appendPath(hostPath, tmpPath);
                    String result = "";

                    // The path is used for mail
                    if (isDefinedSubFolder) {
                        // With a sub folder, the mail path stops at the last "/" so it points at
                        // the folder; for example "dir/sub/a.pdf" gives "dir/sub/".
                        result = ToFtpUtil.appendPath(hostPath, tmpPath.substring(0, tmpPath.lastIndexOf("/") + 1));
                    } else {
                        result = ToFtpUtil.appendPath(hostPath, tmpPath);
                    }

                    ExceptionHandler.writeDebug("ToFtp", "execute", 0, 0, "result is " + result, currentJobID);
                    // Save the file path in temperate file.
                    if (!tmpResultPath.contains(result)) {
                        tmpResultPath.add(result);
                    }

                    if (!tmpUploadPath.contains(uploadPathForJobLog)) {
                        tmpUploadPath.add(uploadPathForJobLog);
                    }
                }

                // Reached only after every section of this folder was uploaded.
                resultPath4PE.addAll(tmpResultPath);
                resultPath.addAll(tmpUploadPath);
                sucTargetFoldersIndex.add(String.valueOf(i));
            } catch (FtpException fe) {
                // Only FtpException marks a folder as failed; other exceptions leave the loop and
                // reach the handler in execute.
                errTargetFoldersIndex.add(String.valueOf(i));

                if (null != uploadClient) {
                    // Called before logout in the finally block, so the client can undo the
                    // partial upload while still connected.
                    uploadClient.recovery(currentJobID);
                }
            } finally {
                tmpResultPath.clear();
                tmpUploadPath.clear();
                closeFtpClient(uploadClient, currentJobID);
            }
        }

        // There is nothing valid destination was processed in this execution.
        if (sucTargetFoldersIndex.size() == 0 && errTargetFoldersIndex.size() == 0) {
            throw ExceptionHandler.pluginExceptionWithError("ToFtp", "doExecute", 54030009, "There is no valid targetFolders", currentJobID, ExceptionType.INVALID_PARAMETER);
        }

        // Mail paths are published even when some folders failed, covering the folders that
        // succeeded.
        if (resultPath4PE.size() > 0) {
            documentHandler.addProperty("resultURL", "SendToFTP", resultPath4PE);
        }

        // IO exception ocured in execution, we need re-queue destination.
        if (errTargetFoldersIndex.size() != 0) {
            Map rewriteParam = new HashMap(2);
            List rewriteList = new ArrayList();
            for (int i = 0; i < errTargetFoldersIndex.size(); i++) {
                rewriteList.add((String)originalTargetFolders.get(Integer.parseInt((String)errTargetFoldersIndex.get(i))));
            }

            rewriteParam.put("targetFolders", rewriteList);
            parameters.put("rewriteParameter", rewriteParam);
            ExceptionHandler.writeDebug("ToFtp", "execute", 54030006, 0, "rewrite param is " + parameters, currentJobID);
            // Thrown after the rewrite parameter is placed in the caller's map; the tracking data
            // lists successes and failures but no destination paths.
            PluginException pe = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, "plgouftp", 54030006, 0, "Failed to deliver file(s).");

            // Set trackingdata.
            pe.setAdditionalInfo(getProcessResult(documentHandler, originalTargetFolders, sucTargetFoldersIndex, errTargetFoldersIndex, spManager, currentJobID, null));

            throw pe;
        }

        ExecuteResult execResult = new ExecuteResult();
        // Reached only when every matched folder succeeded.
        execResult.setInstruction(1);
        execResult.setTrackingData(getProcessResult(documentHandler, originalTargetFolders, sucTargetFoldersIndex, errTargetFoldersIndex, spManager, currentJobID, resultPath));

        return execResult;
    }

    /**
     * This method must be implemented. JPS engine will call to handle UI event that isn't supported by desktop and web.
     *
     * @param  screenId
     *                      screenId
     * @param  componentId
     *                      componentId
     * @param  event
     *                      event
     * @param  plugInParam
     *                      plugInParam
     * @param  requestInfo
     *                      requestInfo
     * @param  subject
     *                      subject
     * @param  locale
     *                      locale
     * @return              return EventResult
     * @exception           throws PluginException this method.
     */
    @Override
    public EventResult uiEvent(String screenId, String componentId, String event, Map plugInParam, Map requestInfo, javax.security.auth.Subject subject, String locale) throws PluginException {

        // UI events have no document handler, so the job id is always null here.
        String jobId = getCurrentJobID(null);
        String parentNode = componentId;
        UIEventResult uiEventResult = new UIEventResult();
        uiEventResult.setIsSuccess(true);

        if ("ToFtpService_setting".equals(screenId)) {
            // open admin tool
            UIEventHandler eventHandler = null;
            try {
                // Loaded by name at run time so this class has no compile-time dependency on the
                // admin tool handler; any loading or cast error becomes a PluginException.
                eventHandler = (UIEventHandler)Class.forName("jp.co.velralio.xgp.sdip.plugin.output.toftp.notembedded.AdminToolUIEventHandler").newInstance();
            } catch (Exception e) {
                throw ExceptionHandler.pluginExceptionWithError("ToFtp", "uiEvent", 54030005, "Failed to get AdminToolUIEventHandler. " + e, jobId, ExceptionType.UNEXPECTED_EXCEPTION);
            }

            // excute admin tool UI event handler
            eventHandler.action(event, componentId, plugInParam, subject, clientFactory, uiEventResult);
        } else if ("onSearch".equalsIgnoreCase(event)) {
            // on search
            try {
                getSearchResult(plugInParam, subject, jobId, uiEventResult, parentNode, requestInfo);
            } catch (PluginException pe) {
                // Rethrown unchanged so its own error code and type reach the caller.
                throw pe;
            } catch (OutOfMemoryError e) {
                throw ExceptionHandler.pluginExceptionWithError("ToFtp", "uiEvent", 54030011, e.toString(), jobId, ExceptionType.NOT_ENOUGH_MEMORY);
            } catch (Throwable t) {
                throw ExceptionHandler.pluginExceptionWithError("ToFtp", "uiEvent", 54030005, t.toString(), null, ExceptionType.UNEXPECTED_EXCEPTION);
            } finally {
                // Released after each search, with the null job id used for UI events.
                if (clientFactory instanceof PooledFtpClientFactory) {
                    ((PooledFtpClientFactory)clientFactory).releaseAll(jobId);
                }
            }
        } else if ("onNodeOpen".equalsIgnoreCase(event) || "onReturn".equals(event)) {
         // on return
            try {
                getReturnResult(plugInParam, subject, jobId, uiEventResult, parentNode, requestInfo);
            } catch (PluginException pe) {
                throw pe;
            } catch (OutOfMemoryError e) {
                throw ExceptionHandler.pluginExceptionWithError("ToFtp", "uiEvent", 54030011, e.toString(), jobId, ExceptionType.NOT_ENOUGH_MEMORY);
            } catch (Throwable t) {
                throw ExceptionHandler.pluginExceptionWithError("ToFtp", "uiEvent", 54030005, t.toString(), null, ExceptionType.UNEXPECTED_EXCEPTION);
            } finally {
                if (clientFactory instanceof PooledFtpClientFactory) {
                    ((PooledFtpClientFactory)clientFactory).releaseAll(jobId);
                }
            }
        } else if ("onInit".equalsIgnoreCase(event) || "onRoot".equalsIgnoreCase(event)) {
            // on init
            getRoots(plugInParam, jobId, uiEventResult, parentNode, requestInfo);

            // Get valid job ticket's destination list for init.
            List selectedItems = rmvInvalidDes4Init(plugInParam, jobId);

            // Null means the ticket has no targetFolders, and no selectedItems key is added.
            if (null != selectedItems) {
                // Add valid job ticket's destination list to uiResult.
                Map resultMap = (Map)uiEventResult.getResult();

                // getRoots normally sets a map, so the new map here is only a fallback.
                if (null == resultMap) {
                    resultMap = new HashMap(2);
                    resultMap.put("selectedItems", selectedItems);
                    uiEventResult.setResult(resultMap);
                } else {
                    resultMap.put("selectedItems", selectedItems);
                }
            }
        }
        return uiEventResult;
    }

    /**
     * Get the valid destination list
     *
     * @param  plugInParam
     *                       plugInParam
     * @param  jobId
     *                       jobId
     * @return               valid job ticket's destination list for init
     * @throws PluginException
     */
    private List rmvInvalidDes4Init(Map plugInParam, String jobId) throws PluginException {
        // get start point from job ticket
        List tmpStartPoints = ToFtpUtil.getListMandatoryParam(plugInParam, "startPoints", jobId);
        StartPointManager spManager = new StartPointManager(tmpStartPoints);

        List originalTargetFolder = ToFtpUtil.getListOptionalParam(plugInParam, "targetFolders", new ArrayList());

        // Null, not an empty list, signals that nothing was selected.
        if (0 == originalTargetFolder.size()) {
            return null;
        }

        String originalFolder;
        List result = new ArrayList();
        // for each orliginal tareget folders to get valid target folders
        for (int i = 0; i < originalTargetFolder.size(); i++) {
            originalFolder = (String)originalTargetFolder.get(i);

            StartPoint matchedSp = spManager.getStartPoint(originalFolder, jobId);
            // Folders that match no start point are dropped from the initial selection.
            if (null != matchedSp) {
                // Get the url and the relative path of the target folder
                String ftpUrlTargetFolder = ToFtpUtil.getUrlFromTargetFolder(originalFolder);
                String targetFolder = ToFtpUtil.getFormatedStartPath(ftpUrlTargetFolder, jobId);

                String path = ToFtpUtil.getRelativePath(targetFolder, matchedSp, jobId);

                // Item ids join the start point UUID and the formatted path so equal paths under
                // different start points stay distinct.
                String targetPath = matchedSp.getUUID() + Constant.UUIDSPLIT + targetFolder;
                result.add(ToFtpUtil.getMap4List(targetPath, targetPath, path, path, true));
            }
        }

        return result;
    }

    /**
     * Get job id
     *
     * @param  doc
     *             doc
     * @return     job id
     */
    private String getCurrentJobID(DocumentHandler doc) {
        String jobID = null;
        // Null is returned for UI events, where no document handler exists.
        if (null == doc) {
            return jobID;
        }
        String basicProperty = "basic";
        String targetProperty = "jobId";

        // Get job id from document handler.
        jobID = doc.getPropertyByString(basicProperty, targetProperty);

        return jobID;
    }

    /**
     * Get item information on return command
     *
     * @param  plugInParam
     *                        plugInParam
     * @param  designatedUser
     *                        designatedUser
     * @param  jobId
     *                        jobId
     * @param  uiResult
     *                        uiResult
     * @param  parentNode
     *                        parentNode
     * @exception             throws PluginException this method.
     */
    private void getReturnResult(Map plugInParam, javax.security.auth.Subject designatedUser, String jobId, UIEventResult uiResult, String parentNode, Map requestInfo) throws PluginException {
        String baseFolder = (String)plugInParam.get("baseFolder");
        // A blank base folder means the user went back to the top level, so the start point roots
        // are listed instead.
        if (null != baseFolder && !"".equals(baseFolder.trim())) {
            getListResult(plugInParam, designatedUser, jobId, uiResult, parentNode, requestInfo);
        } else {
            getRoots(plugInParam, jobId, uiResult, parentNode, requestInfo);
        }
    }

    /**
     * If request is from AdminTool, set the authMode to ProxyUser, other situation is from Aps, keep the default setting.
     *
     * @param  point
     *                    point
     * @param  requestInfo
     *                    requestInfo
     * @param  jobId
     *                    jobId
     * @return            the modified point
     */
    private StartPoint checkAuthModeForUiEvent(StartPoint point, Map requestInfo, String jobId) throws FtpException {

        String authmode = point.getAuthMode(jobId);
        String fromMode = "AdminTool";
        boolean loginUser = "loginUser".equalsIgnoreCase(authmode);
        // Only loginUser mode is switched; the admin tool has no login user to take credentials
        // from, so the start point's own account is used.
        if (loginUser && null != requestInfo && fromMode.equals(requestInfo.get("@RequestedBy"))) {
            point.setAuthMode("proxyUser");
        }

        return point;
    }

    /**
     * Get item list and it's information for browsing
     *
     * @param  plugInParam
     *                        plugInParam
     * @param  designatedUser
     *                        designatedUser
     * @param  jobId
     *                        jobId
     * @param  uiResult
     *                        uiResult
     * @param  parentNode
     *                        parentNode
     * @exception             throws PluginException this method.
     */
    private void getListResult(Map plugInParam, javax.security.auth.Subject designatedUser, String jobId, UIEventResult uiResult, String parentNode, Map requestInfo) throws PluginException {
        List result = null;
        UploadFtpClient ftpclient = null;
        // Get start points
        List startPoints = ToFtpUtil.getListMandatoryParam(plugInParam, "startPoints", jobId);
        StartPointManager spManager = new StartPointManager(startPoints);

        PageInfo pageInfo = new PageInfo();

        // Admin tool requests read paging values differently and get no page count.
        boolean isFromAdminTool = this.isAdminTool(requestInfo);

        // Get Item information from job ticket
        pageInfo.setReqMaxItemCount(ToFtpUtil.getReqMaxItemCount(plugInParam, isFromAdminTool));
        pageInfo.setReqStartPosi(ToFtpUtil.getReqStartPos(plugInParam, isFromAdminTool));

        try {
            // Check base folder and get ftp url.
            String originalBaseFolder = ToFtpUtil.getStringMandatoryParam(plugInParam, "baseFolder", jobId);
            String ftpUrlBaseFolder = ToFtpUtil.getUrlFromTargetFolder(originalBaseFolder);

            if (!ToFtpUtil.checkUrl(ftpUrlBaseFolder)) {
                throw ExceptionHandler.ftpExceptionAndError("ToFtp", "getListResult", 54030009, "Base folder " + ftpUrlBaseFolder + " is illegal!", jobId);
            }

            // Get start poiont
            StartPoint matchedSp = spManager.getStartPoint4Execute(originalBaseFolder, jobId);

            // Plugin exception - set appropriate error type
            // For admin tool user can select cannot-Move-In-To-SubFolder path.
            // there must be a error code to inform user that the path doesn't support to browse subfolders.
            if (!matchedSp.isMoveIntoSubFolder()) {
                throw ExceptionHandler.ftpExceptionAndError("ToFtpUI", "getList", 54030010, "Can't browse subfolder!", jobId);
            }

            // check auth mode
            StartPoint usedStartPoint = checkAuthModeForUiEvent(matchedSp, requestInfo, jobId);

            // Generate ftp client.
            ftpclient = createClient(ftpUrlBaseFolder, clientFactory, usedStartPoint, designatedUser, jobId);

            // Get item information from specific folder
            String targetFolderPath = ToFtpUtil.getPath(ftpUrlBaseFolder);
            result = ftpclient.listFolders(targetFolderPath, usedStartPoint.getUUID(), jobId, pageInfo, usedStartPoint);
        } catch (FtpException ioe) {
            String emsg = ioe.getMessage();

            // The FTP error code is kept but the type is always FAILED_TO_ACQUIRE_LIST.
            throw ExceptionHandler.pluginException(ioe.getErrorCode(), emsg, ExceptionType.FAILED_TO_ACQUIRE_LIST);
        } finally {
            // The client is logged out even when listing fails.
            closeFtpClient(ftpclient, jobId);
        }

        // Set modified attributes and result to uiResult object.
        uiResult.setResult(result);

        // pageInfo.getCount is filled by listFolders and drives the total page count.
        Map modifyingAttributes = modifyingAttributesGenerate(plugInParam, parentNode, pageInfo.getCount(), isFromAdminTool);
        uiResult.setModifyingAttributes(modifyingAttributes);
    }

    /**
     * Search item list and it's information
     *
     * @param  plugInParam
     *                        plugInParam
     * @param  designatedUser
     *                        designatedUser
     * @param  jobId
     *                        jobId
     * @param  uiResult
     *                        uiResult
     * @param  parentNode
     *                        parentNode
     * @exception             throws PluginException this method.
     */
    private void getSearchResult(Map plugInParam, javax.security.auth.Subject designatedUser, String jobId, UIEventResult uiResult, String parentNode, Map requestInfo) throws PluginException {
        boolean isDefaultBasePath = false;
        int groupNumber;
        UploadFtpClient client = null;

        // Get start point
        List tmpStartPoints = ToFtpUtil.getListMandatoryParam(plugInParam, "startPoints", jobId);
        StartPointManager spManager = new StartPointManager(tmpStartPoints);

        // Get target folder from parameter.
        List baseFolders = ToFtpUtil.getListOptionalParam(plugInParam, "baseFolder", null);

        // For compatible
        if (null == baseFolders || baseFolders.size() == 0) {
            isDefaultBasePath = true;
            baseFolders = spManager.getBaseFolders();
        }

        // Get the keyword from parameter
        String keyWord = ToFtpUtil.getStringOptionalParam(plugInParam, "searchCondition", null);
        ExceptionHandler.writeDebug("ToFtp", "getSearchResult", 54030009, 0, "keyword is " + keyWord, jobId);

        PageInfo pageInfo = new PageInfo();

        boolean isFromAdminTool = this.isAdminTool(requestInfo);

        // Get Item information from job ticket
        pageInfo.setReqStartPosi(ToFtpUtil.getReqStartPos(plugInParam, isFromAdminTool));
        pageInfo.setReqMaxItemCount(ToFtpUtil.getReqMaxItemCount(plugInParam, isFromAdminTool));

        // The list saves the search result
        List result = new ArrayList();

        groupNumber = baseFolders.size();

        boolean errorflg = false;
        // Retrieve all Item information from specified base folders
        for (int index = 0; index < groupNumber; index++) {
            StartPoint startPoint = null;

            try {
                // Get base folder and it's ftp url.
                String baseFolder = (String)baseFolders.get(index);
                String ftpUrlBaseFolder = ToFtpUtil.getUrlFromTargetFolder(baseFolder);

                // Start point URLs taken as defaults are URL-decoded and stripped of invalid
                // separators before use.
                if (isDefaultBasePath) {
                    ftpUrlBaseFolder = ToFtpUtil.removeInvalidSplit(ToFtpUtil.urlDecoder(ftpUrlBaseFolder, jobId));
                }

                // A bad URL only flags an error; the search continues with the next folder.
                if ((null == ftpUrlBaseFolder) || "".equals(ftpUrlBaseFolder.trim()) || (!ToFtpUtil.checkUrl(ftpUrlBaseFolder))) {
                    ExceptionHandler.writeError("ToFtp", "getSearchResult", 54030009, "URL is " + ftpUrlBaseFolder, jobId);
                    errorflg = true;
                    continue;
                }

                ExceptionHandler.writeDebug("ToFtp", "getSearchResult", 54030009, 0, "Base folder is " + baseFolder + ", " + "base folder url is " + ftpUrlBaseFolder, jobId);

                // Get start point by current base folder.
                startPoint = spManager.getStartPoint4Execute(baseFolder, jobId);

                // If subfolder sub-level mode is not available, directly search for the next folder.
                if (!startPoint.isMoveIntoSubFolder()) {
                    continue;
                }

                StartPoint usedStartPoint = checkAuthModeForUiEvent(startPoint, requestInfo, jobId);

                String StartPointUUID = usedStartPoint.getUUID();
                client = createClient(ftpUrlBaseFolder, clientFactory, usedStartPoint, designatedUser, jobId);
                // Results from every base folder are added into the shared result list and one
                // pageInfo.
                client.searchFolders(ftpUrlBaseFolder, StartPointUUID, jobId, keyWord, pageInfo, result, usedStartPoint);

            } catch (FtpException e) {
                errorflg = true;
            } finally {
                // The client from an earlier iteration is still held here when a later iteration
                // fails before creating a new one, so logout may run on it again.
                closeFtpClient(client, jobId);
            }
        }

        // set error when not get any item and an exception occurs
        if (0 == result.size() && errorflg) {
            throw ExceptionHandler.pluginException(54030007, "Fail to search.", ExceptionType.FAILED_TO_ACQUIRE_LIST);
        }
        // set result to uiResult object
        uiResult.setResult(result);

        // set total page attribute
        Map modifyingAttributes = modifyingAttributesGenerate(plugInParam, parentNode, pageInfo.getCount(), isFromAdminTool);
        uiResult.setModifyingAttributes(modifyingAttributes);
    }

    /**
     * Get items' information of the first level of base folders
     *
     * @param  plugInParam
     *                        plugInParam
     * @param  jobId
     *                        jobId
     * @param  uiResult
     *                        uiResult
     * @param  parentNode
     *                        parentNode
     * @exception             throws PluginException this method.
     */
    private void getRoots(Map plugInParam, String jobId, UIEventResult uiResult, String parentNode, Map requestInfo) throws PluginException {
        // Get start points
        List tmpStartPoints = ToFtpUtil.getListMandatoryParam(plugInParam, "startPoints", jobId);

        List displayInfo = new ArrayList();

        boolean isFromAdminTool = this.isAdminTool(requestInfo);
        // Get Item information from job ticket
        int start = ToFtpUtil.getReqStartPos(plugInParam, isFromAdminTool);
        int max = ToFtpUtil.getReqMaxItemCount(plugInParam, isFromAdminTool);
        int totalSize = tmpStartPoints.size();

        int count = 0;
        String id;
        // A max of -1 means no limit; for example start 2, max 3 and 4 start points yield items 2
        // and 3.
        while ((start < totalSize) && ((count < max) || (-1 == max))) {
            StartPoint matchedSp = new StartPoint((Map)tmpStartPoints.get(start));

            String targetFolder = ToFtpUtil.getFormatedStartPath(matchedSp.getUrl(jobId), jobId);

            String uuid = matchedSp.getUUID();
            // Without a UUID the id is the path alone.
            if (null == uuid || "".equals(uuid.trim())) {
                id = targetFolder;
            } else {
                id = uuid + Constant.UUIDSPLIT + targetFolder;
            }

            String displayName = matchedSp.getDisplayName();
            // The bracketed display name is the short name and the fallback shown when the display
            // name is blank.
            String uuidID = "[" + matchedSp.getDisplayName() + "]";

            if ("".equals(displayName.trim())) {
                displayName = uuidID;
            }

            // The last flag marks the node as having no children when browsing into sub folders is
            // not allowed.
            displayInfo.add(ToFtpUtil.getMap4List(id, id, uuidID, displayName, !matchedSp.isMoveIntoSubFolder()));

            start++;
            count++;
        }

        Map result = new HashMap(3);
        result.put("nodeList", displayInfo);
        uiResult.setResult(result);

        // The page count uses all start points, not only those returned on this page.
        Map modifyingAttributes = modifyingAttributesGenerate(plugInParam, parentNode, totalSize, isFromAdminTool);
        uiResult.setModifyingAttributes(modifyingAttributes);
    }

    /**
     * Generate process result for the job log
     *
     * @param  documentHandler
     *                               documentHandler
     * @param  tmpTargetFolderList
     *                               tmpTargetFolderList
     * @param  successIndex
     *                               successIndex
     * @param  ftpIoExceptionIndex
     *                               ftpIoExceptionIndex
     * @return                       transportedFiles log information
     */
    private Map getProcessResult(DocumentHandler documentHandler, List tmpTargetFolderList, List successIndex, List ftpIoExceptionIndex, StartPointManager spManager, String jobId, List destinationPaths) {
        // Only successfully transported files will be set in parameter processResult
        // Job log is saved in map object.
        int len = successIndex.size();
        Map tranportFiles = new HashMap();

        // set destination
        tranportFiles.put("destination", this.listToString4Joblog(tmpTargetFolderList, successIndex, spManager, jobId));

        // set destination_count
        tranportFiles.put("destination_count", String.valueOf(len));

        // set total_processed_data_size
        long fileSize = 0;
        int sectionCount = documentHandler.getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            File file = new File(documentHandler.getFilePath(i + 1, DhConsts.PRIMARY));
            fileSize += file.length();
        }
        // Each section is sent once per successful folder; for example sections of 100 and 50
        // bytes sent to 3 folders give 450.
        fileSize = fileSize * len;
        // File.length gives 0 for a missing file, so such a section adds nothing.
        tranportFiles.put("total_processed_data_size", String.valueOf(fileSize));

        // set total_processed_page_count
        tranportFiles.put("total_processed_page_count", String.valueOf(sectionCount));

        // set total_data_delivered
        tranportFiles.put("total_data_delivered", String.valueOf(sectionCount * len));

        // set extra
        tranportFiles.put("extra", "");

        // set failed_destination_count
        tranportFiles.put("failed_destination_count", String.valueOf(ftpIoExceptionIndex.size()));

        // set fail_destination
        tranportFiles.put("failed_destination", this.listToString4Joblog(tmpTargetFolderList, ftpIoExceptionIndex, spManager, jobId));

        // Null when delivery failed, since the failure path passes no paths.
        tranportFiles.put("destination_paths", destinationPaths);
        return tranportFiles;
    }

    /**
     * Check document handler and parameters
     * if validation failure, throw PluginException
     *
     * @param  documentHandler
     *                            documentHandler
     * @param  parameters
     *                            parameters
     * @param  previewMode
     *                            previewMode
     * @param  jobID
     *                            jobID
     * @exception                 throws PluginException this method.
     */
    private void checkParams(DocumentHandler documentHandler, Map parameters, int previewMode, String jobID) throws PluginException {
        // Only previewMode 0 is accepted.
        if (previewMode != 0) {
            // throw Exception - This function is not supported
            throw ExceptionHandler.pluginExceptionWithError("ToFtp", "checkParams", 54030008, "This ocr priview mode hasn't supported yet!", jobID, ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
        }

        if (null == documentHandler) {
            // Throw exception - paramter is null.
            throw ExceptionHandler.pluginExceptionWithError("ToFtp", "checkParams", 54030009, "Parameter target can't be null!", jobID, ExceptionType.REQUIRED_PARAMETER_NOT_FOUND);
        }

        if (null == parameters) {
            // Throw exception - paramter is null.
            throw ExceptionHandler.pluginExceptionWithError("ToFtp", "checkParams", 54030009, "Parameters can not be null!", jobID, ExceptionType.REQUIRED_PARAMETER_NOT_FOUND);
        }
    }

    /**
     * Generate uploadFTPClient(FTP or SFTP) instance by loginInfo
     *
     * @param  url
     *                           url
     * @param  ftpClientFactory
     *                           ftpClientFactory
     * @param  startPoint
     *                           startPoint
     * @param  designatedUser
     *                           designatedUser
     * @param  jobId
     *                           jobId
     * @param  isCheck
     *                           isCheck
     * @return                   uploadClient
     * @throws FtpException
     */
    private UploadFtpClient createClient(String url, FtpClientFactory ftpClientFactory, StartPoint startPoint, final javax.security.auth.Subject designatedUser, String jobId, boolean isCheck) throws FtpException {
        String userName = null;
        String password = null;
        // Credentials depend on the start point's auth mode; an unknown mode leaves the user name
        // null and fails below.
        String authMode = startPoint.getAuthMode(jobId);
        if ("loginUser".equalsIgnoreCase(authMode)) {
            if (null == designatedUser) {
                throw ExceptionHandler.ftpExceptionAndError("ToFtp", "createClient", 54030009, "Login user must be with a authentication project!", jobId);
            }

            // The user name may be null when the subject carries no AuthenticatedInfo; that also
            // fails below.
            userName = getLoginAccountName(AuthenticatedInfo.retrieveInstance(designatedUser));
            final javax.security.auth.Subject subject = designatedUser;
            try {
                try {
                    // The password is read inside doPrivileged with a null context, so the check
                    // rests on this code's own permissions.
                    password = (String)AccessController.doPrivileged(
                            new PrivilegedExceptionAction() {
                                public Object run() throws GeneralSecurityException {
                                    return AuthenticatedInfo.retrieveInstance(subject).getPassword(null);
                                }
                            },
                            null
                    );
                } catch (PrivilegedActionException e) {
                    // run declares only GeneralSecurityException, so the wrapped exception is
                    // always of that type.
                    throw (GeneralSecurityException)e.getException();
                }
            } catch (GeneralSecurityException e) {
                throw ExceptionHandler.ftpExceptionAndError("ToFTP", "getLoginPassword", 54030009, "Failed to get password from AuthenticatedInfo, " + e.toString(), jobId);
            }
        } else if ("proxyUser".equalsIgnoreCase(authMode)) {
            userName = startPoint.getUserName(jobId);
            password = startPoint.getPassword();
        } else if ("anonymous".equalsIgnoreCase(authMode)) {
            userName = "anonymous";
            password = startPoint.getPassword();
        } else if ("publicKey".equalsIgnoreCase(authMode) && url.toLowerCase().startsWith("sftp")) {
            userName = startPoint.getUserName(jobId);
            password = startPoint.getPassword();
        }

        if (null == userName) {
            // With isCheck set, a missing user name is reported as an ftp URL paired with
            // certificate auth; this overload's callers always pass false.
            if (isCheck) {
                throw ExceptionHandler.ftpExceptionAndError("ToFtpUtil", "createUploadFtpClient", 54030027, "URL is ftp but auth mode is Use Certificate.", jobId);
            } else {
                throw ExceptionHandler.ftpExceptionAndError("ToFtpUtil", "createUploadFtpClient", 54030021, "User name is empty or NULL.", jobId);
            }
        }

        FtpLoginInfo loginInfo = null;
        Map options = new HashMap();
        // isCheck and encoding travel to the factory as string options.
        options.put("isCheck", String.valueOf(isCheck));
        options.put("encoding", startPoint.getEncoding());

        // Any URL starting with "ftp", in any case, gets an FTP client; every other URL gets an
        // SFTP client.
        if (url.toLowerCase().startsWith("ftp")) {

            loginInfo = new FtpLoginInfo(url, userName, password, authMode, jobId);

            return ftpClientFactory.newFtpClient(loginInfo, jobId, options);
        } else {
            SftpLoginInfo sftpLoginInfo = new SftpLoginInfo(url, userName, password, authMode, jobId);

            // Compared case-sensitively here, unlike the case-insensitive auth mode checks above.
            if ("publicKey".equals(authMode)) {
                // The stored key path is resolved to an absolute file through KeyStoreWrapper.
                String fullpath = KeyStoreWrapper.getConfidentialFile(startPoint.getPrivateKeyPath(jobId)).getAbsolutePath();
                sftpLoginInfo.setPrivateKeyPath(fullpath);
            }

            return ftpClientFactory.newSftpClient(sftpLoginInfo, jobId, options);
        }
    }

    /**
     * Generate uploadFTPClient(FTP or SFTP) instance by loginInfo
     *
     * @param  url
     *                           url
     * @param  ftpClientFactory
     *                           ftpClientFactory
     * @param  startPoint
     *                           startPoint
     * @param  designatedUser
     *                           designatedUser
     * @param  jobId
     *                           jobId
     * @return                   uploadClient
     * @throws FtpException
     */
    private UploadFtpClient createClient(String url, FtpClientFactory ftpClientFactory, StartPoint startPoint, final javax.security.auth.Subject designatedUser, String jobId) throws FtpException {
        // Always used with isCheck false.
        return this.createClient(url, ftpClientFactory, startPoint, designatedUser, jobId, false);
    }

    /**
     * Close ftpclient when transport is ended
     *
     * @param  uploadClient
     *                      uploadClient
     * @param  jobId
     *                      jobId
     */
    private void closeFtpClient(UploadFtpClient uploadClient, String jobId) {
        // A null client is ignored, so callers can call this in finally even when creation failed.
        if (null != uploadClient) {
            uploadClient.logout(jobId);
        }
    }

    /**
     * Get current login user name from AuthenticatedInfo object
     *
     * @param  loginUserInfo
     *                       loginUserInfo
     * @return               the current login user name
     */
    private String getLoginAccountName(AuthenticatedInfo loginUserInfo) {
        if (null == loginUserInfo) {
            return null;
        }
        return loginUserInfo.getUserName();
    }

    /**
     * Get password from AuthenticatedInfo instance
     *
     * @param  loginUserInfo
     *                       loginUserInfo
     * @param  jobId
     *                       jobId
     * @return               the password
     * @throws FtpException
     */
    private String getLoginPassword(AuthenticatedInfo loginUserInfo, String jobId) throws FtpException {
        String password = null;
        if (null == loginUserInfo) {
            return null;
        }

        try {
            password = loginUserInfo.getPassword(null);
        } catch (GeneralSecurityException e) {

            // Throw FTPException - Failed to get password from AuthenticatedInfo
            throw ExceptionHandler.ftpExceptionAndError("ToWebdav", "getLoginPassword", 54030009, "Failed to get password from AuthenticatedInfo, " + e.toString(), jobId);
        }
        return password;
    }

    /**
     * Set total page information into map if browse destination parameter is Pagination
     *
     * @param  plugInParam
     *                        plugInParam
     * @param  parentNode
     *                        parentNode
     * @param  itemCount
     *                        itemCount
     * @return modifyingAttributes
     */
    private Map modifyingAttributesGenerate(Map plugInParam, String parentNode, int itemCount, boolean isFromAdminTool) {
        Map modifyingAttributes = new HashMap(3);

        // Generate total page information
        int totalPage = 1;
        String viewableItemNum = (String)plugInParam.get("viewableItemNum");

        // Admin tool requests and parameters without viewableItemNum always get one page.
        if ((null != viewableItemNum) && !isFromAdminTool) {
            // A non-numeric value throws NumberFormatException.
            int pageNum = Integer.parseInt(viewableItemNum);
            // page number should not be zero
            pageNum = (0 == pageNum) ? 1 : pageNum;
            // Rounded up; for example 25 items at 10 per page give 3 pages, and 0 items give 0.
            totalPage = (int)Math.ceil((double)itemCount / pageNum);
        }

        // Add total page information into modifyingAttributes
        modifyingAttributes.put(parentNode + ".totalPage", Integer.toString(totalPage));

        return modifyingAttributes;
    }

    /**
     * Get the valid destination list for the confirmation text
     *
     * @param  plugInParam
     *                       plugInParam
     * @param  jobId
     *                       jobId
     * @return               all valid selectedItems
     * @throws PluginException
     */
    private List rmvInvalidDes(Map plugInParam, String jobId) throws PluginException {
        // get start point from job ticket
        List tmpStartPoints = ToFtpUtil.getListMandatoryParam(plugInParam, "startPoints", jobId);
        StartPointManager spManager = new StartPointManager(tmpStartPoints);

        List originalTargetFolder = ToFtpUtil.getListOptionalParam(plugInParam, "targetFolders", new ArrayList());

        // Null, not an empty list, tells getConfirmationText to return an empty string.
        if (0 == originalTargetFolder.size()) {
            return null;
        }

        String originalFolder;
        List result = new ArrayList();
        // for each orliginal tareget folders to get valid target folders
        for (int i = 0; i < originalTargetFolder.size(); i++) {
            originalFolder = (String)originalTargetFolder.get(i);

            StartPoint matchedSp = spManager.getStartPoint(originalFolder, jobId);
            if (null != matchedSp) {
                // Get job log path from job ticket
                String ftpUrlTargetFolder = ToFtpUtil.getUrlFromTargetFolder(originalFolder);
                String normalPath = ToFtpUtil.getFormatedStartPath(ftpUrlTargetFolder, jobId);
                String path = ToFtpUtil.getRelativePath(normalPath, matchedSp, jobId);
                result.add(path);
            }
        }

        return result;
    }

    /**
     * Construct a Plugin parameter map for the tracking data.
     * @param plugInParam plugin parameter
     * @return a Plugin parameter map.
     */
    private Map getOutputParams(Map plugInParam) {
        Map tracking = new HashMap(2);
        // A null parameter map still yields a map, just without plugin_parameter.
        if (null == plugInParam) {
            return tracking;
        }

        Map param = new HashMap(2);

        //  Get target folder from plugin parameters.
        List targetFolderList = (List)plugInParam.get("targetFolders");

        if (null == targetFolderList) {
            // The key is kept with a null value so the tracking data shows the folders were
            // absent.
            param.put("targetFolders", null);
        } else {
            param.put("targetFolders", listToString4Joblog(targetFolderList, null, null, null));
        }

        tracking.put("plugin_parameter", param);

        return tracking;
    }

    /**
     * change list to string for joblog
     *
     * @param  tmpTargetFolderList
     *                               tmpTargetFolderList
     * @param  index
     *                               index
     * @return                       string
     */
    private String listToString4Joblog(List tmpTargetFolderList, List index, StartPointManager spm, String jobId) {

        StringBuffer result = new StringBuffer();
        String targetFolder;

        // A null index lists every folder as its raw URL; with indexes only the chosen folders are
        // listed as paths relative to their start point.
        if (null == index) {
            for (int i = 0; i < tmpTargetFolderList.size(); i++) {
                targetFolder = (String)tmpTargetFolderList.get(i);
                String path = ToFtpUtil.getUrlFromTargetFolder(targetFolder);
                result.append("\"").append(path).append("\"").append(",");
            }
        } else {
            for (int i = 0; i < index.size(); i++) {
                // Indexes are the string positions recorded by doExecute.
                targetFolder = (String)tmpTargetFolderList.get(Integer.valueOf((String)index.get(i)));

                String normalPath = ToFtpUtil.getFormatedStartPath(ToFtpUtil.getUrlFromTargetFolder(targetFolder), jobId);
                String path = ToFtpUtil.getRelativePath(normalPath, spm.getStartPoint(targetFolder, jobId), jobId);
                result.append("\"").append(path).append("\"").append(",");
            }
        }

        // The trailing comma is cut; for example two paths give "\"a\",\"b\"", and no paths give
        // an empty string.
        return ((result.length() > 0)) ? result.substring(0, result.length() - 1) : "";
    }

    /**
     *  Detect if the scan request is from administration tool
     * @param requestInfo requestInfo map object contains the request information
     * @return true for administration tool, false for APS
     */
    private boolean isAdminTool(Map requestInfo) {
        boolean isAdminTool = false;

        if (null != requestInfo) {
            String requestedBy = (String)requestInfo.get("@RequestedBy");
            // Matched case-sensitively; any other requester, or none, counts as not the admin
            // tool.
            if (null != requestedBy && "AdminTool".equals(requestedBy)) {
                isAdminTool = true;
            }
        }

        return isAdminTool;
    }
}
