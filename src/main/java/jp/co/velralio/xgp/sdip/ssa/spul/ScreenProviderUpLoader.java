/*
 * Implements ScreenProvider by forwarding screen, login, event and configuration calls to one of
 * two ScreenAgent instances, chosen per call from the system mode that SettingInfoGetter resolves
 * from the configuration and an optional load-balance key. On top of that it runs an upload
 * workflow keyed by an ID. A caller gets an ID from initialize, sends files with transmit, starts
 * processing with distribute, polls isComplete and getResult, and ends with terminate, which drops
 * the task's UploadInfo from the shared synchronized map. Transmits are serialized per agent,
 * while distribution and reupload work is queued on two ThreadPool instances built by
 * setGlobalConfiguration, so that setter must run before any upload call. Screen loads fetch files
 * through an agent and move them to absolute paths given by the caller.
 */
package jp.co.velralio.xgp.sdip.ssa.spul;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.ssa.CommonConsts;
import jp.co.velralio.xgp.sdip.ssa.CommonUtils;
import jp.co.velralio.xgp.sdip.ssa.Connector;
import jp.co.velralio.xgp.sdip.ssa.ScreenAgent;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.ssa.SettingInfoGetter;
import jp.co.velralio.xgp.sdip.ssa.ThreadPool;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;
import org.safehaus.uuid.UUIDGenerator;

/**
 * ScreenProviderUpLoader Technical information of this version of ScreenProvider:
 * 1.in order to realize ScreenProvider's multi-thread action in server
 * mode, each upload and distribute task must be under a transaction named by an ID, the ID is
 * generated and managed by ScreenProvider.
 * 2.a transaction can start with an uploadID from initialize method, and end as calling of method terminate(uploadID).
 * the files' meta info, names in SDEA and upload task state are mapped with uploadID.
 * 3.if the upload task is failed, reupload of the files will be needed!
 */
public class ScreenProviderUpLoader implements ScreenProvider {

    /**
     * instance of embedded screen agent
     */
	private ScreenAgent screenAgent4Embedded;

    /**
     * instance of server screen agent
     */
	private ScreenAgent screenAgent4Server;

    /**
     * instance of GlobalConfiguration
     */
	private GlobalConfiguration globalConfiguration;

    /**
     * a map to store information of uploading task
     */
    private Map uploadInfoMap = Collections.synchronizedMap(new HashMap());

    /**
     * transmit thread pool of server screen agent
     */
    private ThreadPool transmitThreadPool;

    /**
     * execute thread pool of embedded/server screen agent
     */
    private ThreadPool executeThreadPool;

    /**
     * for screen agent setting
     * @param screenAgent4Embedded
     */
    public void setScreenAgent4Embedded(ScreenAgent screenAgent4Embedded) {
        // Agent selection returns these fields exactly as stored, so each agent must be set before
        // any call whose mode resolves to it.
        this.screenAgent4Embedded = screenAgent4Embedded;
    }

    /**
     * for screen agent setting
     * @param screenAgent4Server
     */
    public void setScreenAgent4Server(ScreenAgent screenAgent4Server) {
        // This is the agent used for the server mode, and initialize casts it to Connector to read
        // load-balance URLs.
        this.screenAgent4Server = screenAgent4Server;
    }

    /**
     * global configuration setting
     * and initialize the thread pool for uploading task
     * @param globalConfiguration
     */
    public void setGlobalConfiguration(GlobalConfiguration globalConfiguration) {

        // The configuration is stored before the pools are built because both pool ceilings below
        // are read from it.
        this.globalConfiguration = globalConfiguration;

        // Each call replaces both pools with new instances. initialize reads their blocked-job
        // counts, and distribute queues reupload and execute work on them.
        this.transmitThreadPool = new ThreadPool
                (0, SettingInfoGetter.getTransmitThreadCeiling(this.globalConfiguration), false);
        this.executeThreadPool = new ThreadPool
                (0, SettingInfoGetter.getExecuteThreadCeiling(this.globalConfiguration), false);
    }

    /**
     * Loads all items of a screen. authParams is passed to changeScreenWithSavePath in its
     * savePath position, so it must map file parameters to absolute, writable paths, and a null
     * map is rejected there.
     */
    public void loadScreen(String screenId, Subject subject, Map authParams, String connectTarget)
        throws SSAException{

        this.loadScreen(screenId, subject, authParams, connectTarget, null);

    }

    public void loadScreen(String screenId, Subject subject, Map authParams, String connectTarget, String loadBalanceKey)
        throws SSAException{

        Map params = new HashMap();
        params.put(SSAConstants.CHANGE_SCREEN_PARAM_SCREEN_ID, screenId);
        Map extraParams = new HashMap();
        // LOAD_SCREEN_MODE_ALL in the extra parameters is what separates this from loadScreenById,
        // which sends LOAD_SCREEN_MODE_BY_ID through the same path.
        extraParams.put(CommonConsts.LOAD_SCREEN_MODE, CommonConsts.LOAD_SCREEN_MODE_ALL);

        try{

            // Uses the dist-setting category. Any SSAException is printed and rethrown unchanged,
            // so callers see the agent's own error type.
            this.changeScreenWithSavePath(SSAConstants.CATEGORY_ID_DIST_SETTING, params, extraParams,
                    subject, authParams, connectTarget, loadBalanceKey);

        }catch(SSAException e){

            e.printStackTrace();
            throw e;
        }

    }

    public void loadScreenById(String screenId, Subject subject, Map authParams, String connectTarget) 
        throws SSAException{

        this.loadScreenById(screenId, subject, authParams, connectTarget, null);

    }

    /**
     * Same flow as loadScreen, but the agent is asked to load by id. authParams again serves as
     * the save-path map.
     */
    public void loadScreenById(String screenId, Subject subject, Map authParams, String connectTarget, String loadBalanceKey)
        throws SSAException{

        Map params = new HashMap();
        params.put(SSAConstants.CHANGE_SCREEN_PARAM_SCREEN_ID, screenId);
        Map extraParams = new HashMap();
        extraParams.put(CommonConsts.LOAD_SCREEN_MODE, CommonConsts.LOAD_SCREEN_MODE_BY_ID);

        try{

            this.changeScreenWithSavePath(SSAConstants.CATEGORY_ID_DIST_SETTING, params, extraParams,
                    subject, authParams, connectTarget, loadBalanceKey);

        }catch(SSAException e){

            e.printStackTrace();
            throw  e;
        }

    }

    public SimpleResult doAction(String clientType, boolean sessionStatus, String languageCode,
                                   String rdid, String configType, String processId, String instanceId,
                                   String sid, Map params, Map extraParams, Map requestFiles,
                                   Subject subject, String connectTarget)
        throws SSAException{

        return this.doAction(clientType, sessionStatus, languageCode, rdid, configType, processId, instanceId,
                sid, params, extraParams, requestFiles, subject, connectTarget, null);
    }

    public SimpleResult doAction(String clientType, boolean sessionStatus, String languageCode,
                                   String rdid, String configType, String processId, String instanceId,
                                   String sid, Map params, Map extraParams, Map requestFiles,
                                   Subject subject, String connectTarget, String loadBalanceKey)
        throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "doAction - stated...");

        ScreenAgent sa;

        // An active session always goes to the embedded agent, whatever mode or load-balance key
        // is configured. Only a call without a session consults the mode selection.
        if(sessionStatus){

            sa = screenAgent4Embedded;
        }
        else{

            sa = selectScreenAgent(globalConfiguration, loadBalanceKey);
        }

        try{

            return sa.doAction(clientType, languageCode, rdid, 
                    configType, processId, instanceId, sid, params, extraParams, 
                    requestFiles, subject, connectTarget);

        }catch(SSAException e){

            // The exception is printed, its type is logged in debug mode, and the same instance is
            // rethrown so the agent's error type reaches the caller.
            e.printStackTrace();

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "doAction - exception is throwed, type: " +
                        e.getType().getName());

            throw e;
        }

    }

    public Subject login(String languageCode, Map authParams, String connectTarget)
        throws SSAException{

        return this.login(languageCode, authParams, connectTarget, null);
    }

    public Subject login(String languageCode, Map authParams, String connectTarget, String loadBalanceKey)
        throws SSAException{

        // The agent is chosen from the configuration and the load-balance key. Agent errors are
        // printed and rethrown as they are.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        try{

            return sa.login(languageCode, authParams, connectTarget);

        }catch(SSAException e){

            e.printStackTrace();
            throw e;

        }
    }

    public Subject login(String clientType, Subject sessionCredential, Map authParams, String connectTarget)
        throws SSAException{

        return this.login(clientType, sessionCredential, authParams, connectTarget, null);
    }

    public Subject login(String clientType, Subject sessionCredential, Map authParams, String connectTarget, String loadBalanceKey)
        throws SSAException{

        // This session-credential variant picks its agent the same way as the language-code login.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        try{

            return sa.login(clientType, sessionCredential, authParams, connectTarget);

        }catch(SSAException e){

            e.printStackTrace();
            throw e;
        }

    }

    public void logout(String clientType, String sessionId, Subject sessionCredential)
        throws SSAException{

        this.logout(clientType, sessionId, sessionCredential, null);
    }

    public void logout(String clientType, String sessionId, Subject sessionCredential, String loadBalanceKey)
        throws SSAException{

        // A null credential is rejected before any agent is chosen, so neither agent ever receives
        // it.
        if(sessionCredential == null)
            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR);

        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        sa.logout(clientType, sessionId, sessionCredential);
    }

    public Map getDistSettingItemProp(String distSettingItemId, String lang, boolean getSystemVersion)
        throws SSAException{

        return this.getDistSettingItemProp(distSettingItemId, lang, getSystemVersion, null);
    }

    public Map getDistSettingItemProp(String distSettingItemId, String lang, boolean getSystemVersion, String loadBalanceKey)
        throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", 
                    "itemId[" + distSettingItemId + "] itemType[" + lang + "] getSystemVersion[" + getSystemVersion + "]");

        // The agent is chosen after the debug trace so the logged arguments show up even when
        // selection or the call fails.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        try{

            return sa.getDistSettingItemProp(distSettingItemId, lang, getSystemVersion);

        }catch(SSAException e){

            e.printStackTrace();

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "getDistSettingItemProp - SSAException throwed: " +
                        e.getType().getName());

            throw e;

        }catch(Exception e){

            e.printStackTrace();

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "getDistSettingItemProp - Exception throwed: " +
                        e.getMessage());

            return null;
        }
    }

	public int getMaintenanceType()
		throws SSAException{

        // No load-balance key exists in this signature, so the mode comes from the configuration
        // with a null key.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, null);

        try{

            return sa.getMaintenanceType();

        }catch(SSAException e){

            e.printStackTrace();
            throw e;
        }

    }

	public String getDefaultLanguage()
        throws SSAException{

        // A null key makes the mode depend on the configuration alone.
        return this.getDefaultLanguage(null);
    }

	public String getDefaultLanguage(String loadBalanceKey)
        throws SSAException{

        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        return sa.getDefaultLanguage();
    }

	public SimpleResult getConfirmText(String lang, String itemId, String statusCode,
                                         String mainErrorItemID, Map params, int screenFormat,
                                         int screenId, String processId, Subject sessionCredential)
		throws SSAException{

        return this.getConfirmText(lang, itemId, statusCode, mainErrorItemID, params, screenFormat,
                screenId, processId, sessionCredential, null);
    }

	public SimpleResult getConfirmText(String lang, String itemId, String statusCode,
                                         String mainErrorItemID, Map params, int screenFormat,
                                         int screenId, String processId, Subject sessionCredential, String loadBalanceKey)
		throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "getConfirmText - started...");

        // The agent receives every argument unchanged. Only agent selection and the error logging
        // happen here.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        try{

            return sa.getConfirmText(lang, itemId, statusCode, mainErrorItemID, params, screenFormat,
                    screenId, processId, sessionCredential);

        }catch(SSAException e){

            e.printStackTrace();
            throw e;
        }

    }

	public void loadIconFileFromPlugin(String fileName, String scriptList, String fileUri,
                                         String type, String securitySignature)
		throws SSAException{

        this.loadIconFileFromPlugin(fileName, scriptList, fileUri, type, securitySignature, null);
    }

	public void loadIconFileFromPlugin(String fileName, String scriptList, String fileUri,
                                         String type, String securitySignature, String loadBalanceKey)
        throws SSAException{

        // The agent delivers the icon into a location of its own choosing and returns that path,
        // which is then moved to the caller's location.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        File from = null;
        File to = null;
        try{
            String pathOfDistributedFile = sa.loadIconFileFromPlugin(scriptList, fileUri, type, securitySignature);

            // fileName is checked only after the agent has already delivered the file.
            if(fileName == null || fileName.equals("")){
                throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "save path for icon file is invalide");
            }

            from = new File(pathOfDistributedFile);
            // fileName is used as a directory, and the file inside it is named by
            // securitySignature. For example, directory "icons" with signature "s1" gives
            // "icons/s1".
            to = new File(fileName, securitySignature);

            // renameTo can fail, for example across file systems. The fallback copies the file and
            // then deletes the source. A copy failure becomes IO_ERROR.
            boolean isOk = from.renameTo(to);

            if(!isOk){
                try {
                    FileUtils.copyFile(from, to);
                    from.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SSAException(SSAExceptionType.IO_ERROR, "rename of icon file failed");
                }
            }

        }catch(SSAException e){

            e.printStackTrace();
            throw e;

        }finally{

            // Runs on success and on failure, removing the directory the agent delivered into.
            // from is still null when the failure happened before the delivered path was wrapped.
            CommonUtils.deleteParentDirectory(from);

        }
    }

	public void loadIconFileFromDistSettingItem(String fileName, String fileUri, String securitySignature)
		throws SSAException{

        this.loadIconFileFromDistSettingItem(fileName, fileUri, securitySignature, null);
    }

	public void loadIconFileFromDistSettingItem(String fileName, String fileUri, String securitySignature, String loadBalanceKey)
		throws SSAException{

        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        File from = null;
        File to = null;

        try{
            // Same sequence as the plugin variant, but the agent needs only the URI and signature
            // to deliver the file.
            String pathOfDistributedFile = sa.loadIconFileFromDistSettingItem(fileUri, securitySignature);

            if(fileName == null || fileName.equals(""))
                throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "save path for icon file is invalide");

            from = new File(pathOfDistributedFile);
            // The destination again lies inside the fileName directory and is named by the
            // signature.
            to = new File(fileName, securitySignature);

            boolean isOk = from.renameTo(to);

            if(!isOk){ // rename is failed!
                // copy move
                try {
                    FileUtils.copyFile(from, to);
                    from.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SSAException(SSAExceptionType.IO_ERROR, "rename of icon file failed");
                }
            }

        }catch(SSAException e){

            e.printStackTrace();
            throw e;

        }finally{

            // The agent's delivery directory is cleaned up whether the move succeeded or not.
            CommonUtils.deleteParentDirectory(from);

        }
    }

	public String initialize()
        throws SSAException{

        // With no key, the mode and the backlog check use the configuration alone.
        return this.initialize(null);

    }

    /**
     * this method will be called by client before every uploading task start.
     * @return id of uploading task, client will save and re-used it in the following upload/distribute/terminate methods.
     * @throws SSAException
     */
	public String initialize(String loadBalanceKey)
        throws SSAException{

        int jobCount = 0;

        // The backlog measured depends on the mode. In server mode with reupload enabled it is the
        // transmit pool, where distribute queues reupload tasks. Otherwise it is the execute pool.
        if(SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey).equals(SSAConstants.SYSTEM_MODE_SERVER) &&
                SettingInfoGetter.getIsReupLoadSupported(globalConfiguration)){

            jobCount = this.transmitThreadPool.getBlockedJobCount();

        }else{

            jobCount = this.executeThreadPool.getBlockedJobCount();
        }

        if(SettingInfoGetter.getIsDebug(globalConfiguration))
            CommonUtils.logWrite("ScreenProviderUpLoader", "job count: " + jobCount);

        // The ceiling is inclusive. With a ceiling of 5, a backlog of 5 is still accepted and a
        // backlog of 6 throws UPLOAD_BUSY.
        if(jobCount <= SettingInfoGetter.getBlockedJobCeiling(globalConfiguration)){

            // A random UUID is the key for the upload map and for the per-job state kept by
            // SettingInfoGetter.
            String uploadId = UUIDGenerator.getInstance().generateRandomBasedUUID().toString();

            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setId(uploadId);
            // The agent is fixed when the task is created. transmitFile and distribute use this
            // stored agent instead of selecting again, though a reupload pass in transmit may
            // replace it.
            uploadInfo.setSa4SystemMode(selectScreenAgent(globalConfiguration, loadBalanceKey));

            // Reupload is only ever enabled in server mode. In any other mode the flag is forced
            // to false whatever the configuration says.
            if(SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey).equals(SSAConstants.SYSTEM_MODE_SERVER))
                uploadInfo.setIsReupLoadSupported(SettingInfoGetter.getIsReupLoadSupported(globalConfiguration));
            else
                uploadInfo.setIsReupLoadSupported(false);

            /**
             * get server's load information from MainServer(in primary or secondary URL). 
             */
            if(SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey).equals(SSAConstants.SYSTEM_MODE_SERVER)){

                try{

                    ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

                    // Guards the Connector cast below, which only the server agent can satisfy.
                    if(sa.equals(this.screenAgent4Embedded))
                        throw new SSAException(SSAExceptionType.FATAL_ERROR, "loadBalance should not be used for embedded version");

                    // The load-balance target URLs are registered under the new upload id. If this
                    // fails, the exception leaves before the map entry is made, so the id is never
                    // registered or returned.
                    SettingInfoGetter.setLoadBalanceUrlsWithJobInfo(uploadId, ((Connector)sa).getLoadBalanceTargetUrls());

                }catch(SSAException e){

                    if(SettingInfoGetter.getIsDebug())
                        CommonUtils.logWrite("ScreenProviderUpLoader", 
                                "initialize - load balance: get servers' load info from Main(primary&secondary) Server failed!");

                    e.printStackTrace();
                    throw e;
                }
            }

            // The mode is stored only for reupload-capable tasks, so a later reupload pass can go
            // back to the agent of this mode.
            if(uploadInfo.getIsReupLoadSupported())
                uploadInfo.saveCurrentSystemMode(SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey));

            // Registration is the last step, so an id reaches the caller only after every earlier
            // step succeeded.
            this.uploadInfoMap.put(uploadId, uploadInfo);

            return uploadId;

        }else{
            if(SettingInfoGetter.getIsDebug(globalConfiguration))
                CommonUtils.logWrite("ScreenProviderUpLoader", "job ceiling is reached: " + jobCount);

            throw new SSAException(SSAExceptionType.UPLOAD_BUSY, "ssa is bussy for upload now, please wait!" +
                    " job count waitting for processing is: "
                    + jobCount);
        }

    }

    /**
     * put the file's information to current uploading task, if the task ID is not registered yet.
     * @param uploadId
     * @param uploadInfo
     */
    final void putUploadInfo(String uploadId, UploadInfo uploadInfo){

        // Locking the synchronized map makes the contains-check and the put one atomic step. An id
        // that already exists keeps its first UploadInfo, and the new one is discarded.
        synchronized (this.uploadInfoMap) {
            if(!this.uploadInfoMap.containsKey(uploadId))
                this.uploadInfoMap.put(uploadId, uploadInfo);
            else if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "id already existed!");
        }

    }

    /**
     * this method is to upload a file to SDEA.
     * in order to support reupload, we don't use original file path, but a string order in reupload process, and a mapped
     * name for file in SDEA to avoid file name conflict.
     * @param uploadId
     * @param file
     * @param fileAttribute
     * @throws SSAException
     */
    private void transmitFile(String uploadId, File file, Map fileAttribute)
        throws SSAException{

        // Only the id is checked here. The file is dereferenced later for its absolute path.
        if(uploadId == null)
            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id or file is null");

        if (this.uploadInfoMap.containsKey(uploadId)) {

            UploadInfo uploadInfo = (UploadInfo)this.uploadInfoMap.get(uploadId);

            ScreenAgent sa4SystemMode = uploadInfo.getSa4SystemMode();

            // The order is read before it is incremented, so the first file of a normal upload is
            // sent as "0" and the second as "1".
            String fileOrder = Integer.toString(uploadInfo.getFileOrderForTransmit());
            
            // There are three cases. Without reupload support the order just advances. On a first
            // pass with reupload, the properties are saved and the order advances. During a
            // reupload pass nothing advances here, because transmit sets the order from the list
            // index.
            if(!uploadInfo.getIsReupLoadSupported()) 
                uploadInfo.incrementFileOrderForTransmit();

            else if(!SettingInfoGetter.getIsReuploadProcess(uploadId)){

                // A file sent without properties is saved with an empty map, so a reupload does
                // not take it for an already uploaded file.
                uploadInfo.saveFileProp(fileAttribute == null ? new HashMap() : fileAttribute);
                uploadInfo.incrementFileOrderForTransmit();
            }

            // Locking on the agent makes transmits from all upload tasks that share this agent run
            // one at a time.
            synchronized (sa4SystemMode) {

                try {

                    // The agent receives the upload id, the order string, the absolute path and
                    // the attributes, which may be null.
                    sa4SystemMode.transmit(uploadId, fileOrder, file.getAbsolutePath(), fileAttribute);

                } catch (SSAException e1) {

                    e1.printStackTrace();
                    throw e1;
                }
            }

        } else{

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("invalid id, " + uploadId);

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is invalid");
        }
    }

    /**
     * upload files to SDEA
     * @param uploadId
     * @param files list of java.io.File objects or String objects.
     *          upload files, can be java.io.File instances, can be file path (a String instance)
     * @param filesProperty list of java.util.Map instances with the properties of each file.
     * @throws SSAException
     */
	public void transmit(String uploadId, List files, List filesProperty)
        throws SSAException{

        // A null key means any reupload re-selection and the mode checks use the configuration
        // alone.
        this.transmit(uploadId, files, filesProperty, null);

    }

	public void transmit(String uploadId, List files, List filesProperty, String loadBalanceKey)
        throws SSAException{
        
        // A null property list is allowed, but when one is given it must run parallel to files, so
        // the entry at index i describes file i.
        if(uploadId == null || files == null)
            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id or files is null");
        
        if(filesProperty != null){

            if(files.size() != filesProperty.size())
                throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "filesProp or files is invalid");
        }

        if (this.uploadInfoMap.containsKey(uploadId)) {

            UploadInfo uploadInfo = (UploadInfo)this.uploadInfoMap.get(uploadId);

            // On a reupload pass the agent is chosen again, either the agent of the mode saved by
            // initialize or a fresh selection from the current mode and key.
            if(SettingInfoGetter.getIsReuploadProcess(uploadId)){
                
                if(SettingInfoGetter.isUseLastSystemMode(uploadId)){
                    uploadInfo.setSa4LastSystemMode(this.screenAgent4Embedded, this.screenAgent4Server);
                }
                else{

                    uploadInfo.setSa4SystemMode(selectScreenAgent(globalConfiguration, loadBalanceKey));
                }
            }

            int count = 0;

            // In server mode the first-time flag is set before the loop and cleared once the
            // second file is actually sent (see the counter below).
            if(SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey).equals(SSAConstants.SYSTEM_MODE_SERVER))
                SettingInfoGetter.setIsFirstTimeUploadForId(uploadId, true);

            for (int i = 0; i < files.size(); i++){ 

                // During reupload the transmit order is the list index, so files keep their
                // original positions even when skipped entries come between them.
                if(SettingInfoGetter.getIsReuploadProcess(uploadId))
                    uploadInfo.setFileOrderForTransmit(i);

                // A null file, or a null property entry when properties are given, is skipped
                // without sending. Reupload marks already uploaded files this way.
                if(files.get(i) == null || (filesProperty != null && filesProperty.get(i) == null)){

                    if(SettingInfoGetter.getIsDebug(globalConfiguration))
                        CommonUtils.logWrite("ScreenProviderUpLoader", 
                                "transmit - reupLoad is processing, skip the already uploaded files");
                    continue;
                }

                // count counts only files actually sent. For files [a, null, b] in server mode, a
                // makes count 1 and the flag stays true, null is skipped, and b makes count 2 and
                // clears the flag.
                if(SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey).equals(SSAConstants.SYSTEM_MODE_SERVER))
                    if(++count == 2)
                        SettingInfoGetter.setIsFirstTimeUploadForId(uploadId, false);


                // An entry is either a File or a path String. Any other type fails the String cast
                // in the else branch.
                if(files.get(i) instanceof File){ //java.io.File

                    /**
                     * both normal upload task and reupload can use the following way to get files' name.
                     */
                    String fileName = ((File)files.get(i)).getAbsolutePath();

                    if(!SettingInfoGetter.getIsReuploadProcess(uploadId)){ //normal upload task

                        try {

                            // On a normal upload UploadInfo renames the file and the returned name
                            // is sent. A reupload sends the path exactly as passed in. A rename
                            // IOException becomes FATAL_ERROR and stops the loop.
                            fileName = uploadInfo.renameFile((File) files.get(i));

                        } catch (IOException e) {

                            e.printStackTrace();

                            throw new SSAException(SSAExceptionType.FATAL_ERROR, "file rename failed!");
                        }
                    }

                    try {

                        // Files are sent one by one in list order, and the first failure aborts
                        // the remaining files.
                        this.transmitFile(uploadId, new File(fileName), filesProperty == null ? null : (Map)filesProperty.get(i));

                    } catch (SSAException e) {

                        e.printStackTrace();

                        throw e;
                    }

                } else{ //file path

                    // A relative path string is resolved against the working directory before any
                    // rename or send.
                    String fileName = new File((String)files.get(i)).getAbsolutePath();

                    if(!SettingInfoGetter.getIsReuploadProcess(uploadId)){ //for normal upload task.

                        try {

                            fileName = uploadInfo.renameFile(new File(fileName));

                        } catch (IOException e) {

                            e.printStackTrace();
                            throw new SSAException(SSAExceptionType.FATAL_ERROR, "file rename failed!");
                        }
                    }

                    try {

                        this.transmitFile(uploadId, new File(fileName), filesProperty == null ? null : (Map)filesProperty.get(i));

                    } catch (SSAException e) {

                        e.printStackTrace();
                        throw e;
                    }

                }
            }

            try {

                // This runs after the whole list is sent. A failure here is only logged in debug
                // mode, so transmit still returns normally.
                uploadInfo.createFileNameOrderReference();

            } catch (IOException e) {

                if(SettingInfoGetter.getIsDebug(globalConfiguration)){
                    CommonUtils.logWrite("ScreenProviderUpLoader", "createFileNameOrderReference - error throwed, and reupload can not be runned.");
                    e.printStackTrace();
                }
            }

        } else {

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("invalid id, " + uploadId);

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is invalid");
        }
    }

	public void distribute(String uploadId, Map docBasicProp, Document distData, Subject sessionCredential)
        throws SSAException{

        this.distribute(uploadId, docBasicProp, distData, sessionCredential, null);

    }

	public void distribute(String uploadId, Map docBasicProp, Document distData, Subject sessionCredential, String loadBalanceKey)
		throws SSAException{

        // Distribution always uses the distribution category, and targetParam stays null, so null
        // is what gets saved for reupload.
        String category = SSAConstants.CATEGORY_ID_DISTRIBUTION;
        Map targetParam = null;

        // A null id fails with an unchecked NullPointerException instead of the SSAException the
        // other upload methods throw.
        if(uploadId == null)
            throw new NullPointerException("parameter is null");

        if (this.uploadInfoMap.containsKey(uploadId)) {

            UploadInfo uploadInfo = (UploadInfo)this.uploadInfoMap.get(uploadId);
            ScreenAgent sa4SystemMode = uploadInfo.getSa4SystemMode();

            /**
             * save the basic information and Subject for the distribute task.
             */
            if(uploadInfo.getIsReupLoadSupported()){

                // The document data and credential are saved only on the first pass, so later
                // reupload passes run with the original values instead of overwriting them.
                if(!SettingInfoGetter.getIsReuploadProcess(uploadId)){
                    uploadInfo.saveDocBasicProp(docBasicProp);
                    uploadInfo.saveDistData(distData);
                    uploadInfo.saveTargetParam(targetParam);
                    uploadInfo.saveSubject(sessionCredential);
                }
            }

            /**
             * schedule a reupload task while the reupload ceiling is not exceeded.
             */
            if(uploadInfo.getIsReupLoadSupported()){

                // The bound is ceiling plus one, inclusive. With a ceiling of 2, a reupload task
                // is queued while the recorded count is at most 3. At 4 the job is marked expired
                // instead.
                if(SettingInfoGetter.getReuploadTimes(uploadId) <= SettingInfoGetter.getReuploadCeiling(globalConfiguration) + 1){

                    String applicationKey = null;
                    // docBasicProp is dereferenced here, so it must be non-null whenever the task
                    // supports reupload.
                    applicationKey = (String)docBasicProp.get(CommonConsts.DOC_BASIC_PROP_APPLICATION_KEY);
                    // The reupload task is queued on the transmit pool under the upload id and
                    // gets this provider, the task's UploadInfo and the load-balance key.
                    this.transmitThreadPool.execute(uploadId, new ReupLoadTask(uploadId, this, uploadInfo, applicationKey, loadBalanceKey));

                    if(SettingInfoGetter.getIsDebug(globalConfiguration))
                        CommonUtils.logWrite("ScreenProviderUpLoader", "execute - reupload thread number: " + this.transmitThreadPool.getCurrentThreadNumber());

                }else{

                    if(SettingInfoGetter.getIsDebug(globalConfiguration))
                        CommonUtils.logWrite("ScreenProviderUpLoader", "reupload ceiling is reached: " + SettingInfoGetter.getReuploadTimes(uploadId));

                    SettingInfoGetter.setReuploadExpired(uploadId, true);

                }
            }

            // Execution is queued in every case, after any reupload scheduling, and uses the agent
            // fixed in UploadInfo instead of a fresh selection.
            this.executeThreadPool.execute(uploadId, new ExecuteThread(sa4SystemMode, uploadInfo, uploadId, category, docBasicProp, distData, null, sessionCredential));

        } else {

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("invalid id, " + uploadId);

            // An unknown id surfaces as an unchecked RuntimeException, not as SSAException.
            throw new RuntimeException("invalid id, " + uploadId);
        }
    }

    /**
     * get transmitted files' information from SDEA
     * @param uploadId
     * @return a list of transmitted file information
     * @throws SSAException
     */
    final List getTransmittedFiles(String uploadId, String loadBalanceKey)
        throws SSAException{

        if(uploadId == null)
            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is null");

        // The server URL handling for this upload id is set before the agent is chosen and
        // queried.
        SettingInfoGetter.useCurrentServerUrlForSomeTimes(uploadId, this.globalConfiguration);

        // The agent is selected fresh from the key instead of being taken from the task's
        // UploadInfo.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        return sa.getTransmitedFileInfo(uploadId);
    }

	public boolean isComplete(String uploadId)
		throws SSAException{

        if(uploadId == null){

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "isComplete - id is null");

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is null");
        }

        if (this.uploadInfoMap.containsKey(uploadId)) {

            UploadInfo uploadInfo = (UploadInfo)this.uploadInfoMap.get(uploadId);

            // Completion is read from the task's UploadInfo. Once terminate has removed the id,
            // this throws INVALID_PARAMETER_ERROR.
            return uploadInfo.isComplete();

        } else{

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("invalid id, " + uploadId);

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is invalid");
        }
    }

	public SimpleResult getResult(String uploadId)
        throws SSAException{

        if(uploadId == null){

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "getResult - id is null");

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is null");
        }

        if (this.uploadInfoMap.containsKey(uploadId)) {

            UploadInfo uploadInfo = (UploadInfo)this.uploadInfoMap.get(uploadId);

            // The result comes from the same UploadInfo that the queued execute work was given.
            return uploadInfo.getResult();

        } else{

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("invalid id, " + uploadId);

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is invalid");
        }
    }

	public void terminate(String uploadId)
        throws SSAException{

        if(uploadId == null){

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "getResult - id is null");

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "id is null");
        }

        // Removing an id that is not registered is silently accepted. Queued work keeps its own
        // UploadInfo reference, but every later call with this id fails as invalid.
        this.uploadInfoMap.remove(uploadId);
    }

    /**
     * initialize a session id
     * @return a new session(UUID) id
     */
    public final String initializeSession(){

        // A fresh random UUID is returned, and nothing is recorded for it in this class.
        return UUIDGenerator.getInstance().generateRandomBasedUUID().toString();

    }

	public boolean isTriggerEventRequired(int screenId, String processId)
        throws SSAException{

        return this.isTriggerEventRequired(screenId, processId, null);
    }

	public boolean isTriggerEventRequired(int screenId, String processId, String loadBalanceKey)
        throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "isTriggerEventRequired - started...");

        // The agent is resolved per call from the configuration and the key, and its answer is
        // returned unchanged.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        return sa.isTriggerEventRequired(screenId, processId);

    }

	public Map triggerEvent(int screenId, Subject sessionCredential, Map extraParams, String processId)
        throws SSAException{

        return this.triggerEvent(screenId, sessionCredential, extraParams, processId, null);
    }

	public Map triggerEvent(int screenId, Subject sessionCredential, Map extraParams, String processId, String loadBalanceKey)
        throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "triggerEvent - started...");

        // Agent exceptions pass through without the print-and-rethrow wrapping used elsewhere.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        return sa.triggerEvent(screenId,sessionCredential, extraParams, processId);

    }

	public boolean isAccessibleWithACL(Subject sessionCredential, String processId)
        throws SSAException{

        return this.isAccessibleWithACL(sessionCredential, processId, null);
    }

	public boolean isAccessibleWithACL(Subject sessionCredential, String processId, String loadBalanceKey)
        throws SSAException {

        ScreenAgent sa = null;
        // The embedded mode (compared case-insensitively) grants access without asking any agent.
        String currentAgent = SettingInfoGetter.getSystemMode(globalConfiguration, loadBalanceKey);
        if(currentAgent != null && currentAgent.equalsIgnoreCase(SSAConstants.SYSTEM_MODE_EMBEDDED)){

            return true;

        }else{

            sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

            try{

                return sa.isAccessibleWithACL(sessionCredential, processId);

            }catch(SSAException e){

                e.printStackTrace();

                if(SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ScreenProviderUpLoader", "isAccessibleWithACL - SSAException throwed: " +
                            e.getType().getName());

                throw e;

            }catch(Exception e){

                e.printStackTrace();

                if(SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ScreenProviderUpLoader", "getDistSettingItemProp - Exception throwed: " +
                            e.getMessage());

                return false;
            }
        }

    }

	public SimpleResult getInitialParameters(String processId, String instanceId, Map requestParams,
                                               Map extraParams, String connectTarget)
		throws SSAException{

        return this.getInitialParameters(processId, instanceId, requestParams, extraParams, connectTarget, null);
    }

	public SimpleResult getInitialParameters(String processId, String instanceId, Map requestParams,
                                               Map extraParams, String connectTarget, String loadBalanceKey)
		throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "getInitialParameters - started...");

        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        // The call is forwarded to the selected agent as is.
        return sa.getInitialParameters(processId, instanceId, requestParams, extraParams, connectTarget);

    }

	public SimpleResult loadDynamicScreen(String clientType, String languageCode, String rdid,
                                            String configType, String processId, String instanceId,
                                            String sessionId, Map params, Map extraParams,
                                            Map requestFiles, Subject sessionCredential, String connectTarget)
		throws SSAException{

        return this.loadDynamicScreen(clientType, languageCode, rdid, configType, processId,
                instanceId, sessionId, params, extraParams,
                requestFiles, sessionCredential, connectTarget, null);
    }

	public SimpleResult loadDynamicScreen(String clientType, String languageCode, String rdid,
                                            String configType, String processId, String instanceId,
                                            String sessionId, Map params, Map extraParams,
                                            Map requestFiles, Subject sessionCredential,
                                            String connectTarget, String loadBalanceKey)
		throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "loadDynamicScreen - started...");

        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        // Dynamic screens are produced by the agent's getUI, which receives every argument
        // unchanged.
        return sa.getUI(clientType, languageCode, rdid, configType, processId, instanceId,
                sessionId, params, extraParams, requestFiles, sessionCredential, connectTarget);

    }

	public SimpleResult loadAuthScreen(String type, String languageCode, String deviceId)
        throws SSAException{

        return this.loadAuthScreen(type, languageCode, deviceId, null);
    }

	public SimpleResult loadAuthScreen(String type, String languageCode, String deviceId, String loadBalanceKey)
        throws SSAException{

        // All loadAuthScreen overloads end in the five-argument form. A missing key becomes null,
        // and a missing SSL flag becomes false.
        return this.loadAuthScreen(type, languageCode, deviceId, loadBalanceKey, false);
    }

	public SimpleResult loadAuthScreen(String type, String languageCode, String deviceId, boolean isSslRequired)
        throws SSAException{

        return this.loadAuthScreen(type, languageCode, deviceId, null, isSslRequired);
    }

	public SimpleResult loadAuthScreen(String type, String languageCode, String deviceId, String loadBalanceKey,
            boolean isSslRequired) throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "loadAuthScreen - started...");

        // The SSL flag is passed to the agent untouched.
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        return sa.loadAuthScreen(type, languageCode, deviceId, isSslRequired);
    }

    /**
     * change screen and ensure the output files are exist in the given absolute path
     * @param categoryId
     * @param params
     * @param extraParams
     * @param sessionCredential
     * @param savePath keys: file params, values: absolute path with file name, it must be writable for SSA.
     * @throws SSAException
     */
    private void changeScreenWithSavePath(String categoryId, Map params, Map extraParams,
                                         Subject sessionCredential, Map savePath, String connectTarget, String loadBalanceKey)
        throws SSAException{

        //check Map savePath or throw exception
        if(savePath == null){

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "changeScreen - savePath is null");

            throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "savePath is null");

        }

        // The keys of savePath, collected in the map's iteration order, are the file parameters
        // the agent must produce.
        List<String> fileParams = new ArrayList<String>();

        Set<Map.Entry> pairs = savePath.entrySet();

        for(Map.Entry pair: pairs){

            String fileName = (String)pair.getValue();

            // Every value must be an absolute path, and one relative path rejects the whole
            // request before the agent is called.
            if(!new File(fileName).isAbsolute()){ //.isAbsolute() has already check for ""

                if(SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ScreenProviderUpLoader", "changeScreen - the path in savePath is not absolute path");

                throw new SSAException(SSAExceptionType.INVALID_PARAMETER_ERROR, "the path in savePath is not absolute path");
            }

            fileParams.add((String)pair.getKey());
        }

        //get the files of the screen from the screen agent
        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);
        Map filesPath = null;

        try{

            // The agent returns a map from file parameter to the temporary path it wrote.
            filesPath = sa.changeScreen(categoryId, params, extraParams, sessionCredential, fileParams, connectTarget);

        }catch(SSAException e){

            e.printStackTrace();
            throw e;
        }

        if(filesPath == null){

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "changeScreen - ScreenAgent#changeScreen return value is null");

            throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND, "ScreenAgent#changeScreen return value is null");
        }

        // Only the counts are compared. With two requested entries and one returned, nothing is
        // moved. Equal sizes with different keys are left to moveFiles.
        if(savePath.size() != filesPath.size()){

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "changeScreen - [ScreenProvider] savePath size != ScreenAgent#changeScreen return size");

            throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND, "[ScreenProvider] savePath size != ScreenAgent#changeScreen return size");

        }

        //move files to the save paths
        try {

            this.moveFiles(filesPath, savePath);

        } catch (IOException e) {

            e.printStackTrace();

            // A move failure becomes IO_ERROR carrying the IOException's message.
            throw new SSAException(SSAExceptionType.IO_ERROR, e.getMessage());
        }

    }

    /**
     * move files from src to dest
     * @param srcPath format must be (fileParam, tmpFileFullFpath)
     * @param destPath format must be (fileParam, destFileFullPath)
     * @throws IOException
     */
    private void moveFiles(Map srcPath, Map destPath)
        throws IOException{

        // Iterates over the destinations, so only files the caller asked for are moved.
        Set<Map.Entry> pairs = destPath.entrySet();

        for(Map.Entry pair: pairs){
            String fileParam = (String)pair.getKey();
            String srcFpath = (String)srcPath.get(fileParam);

            if(srcFpath == null){

                // Setting the value writes through to the caller's map, so a parameter the agent
                // did not return ends up as null in savePath.
                pair.setValue(null);

                if (SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("[ScreenProvider] " + fileParam + " is not exist into ScreenAgent#changeScreen return value");

                continue;
            }

            File src = new File((String)srcPath.get(fileParam));
            File dest = new File((String)pair.getValue());

            // A missing source is only logged. The rename and the copy below then decide the
            // outcome.
            if(!src.exists()){ //ensure files are exist

                if(SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ScreenProvider", "src file not found!");
            }

            // An existing destination is deleted first, so the moved file replaces it.
            if(dest.exists()){ //remove the same file if dest is exist

                if(SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ScreenProvider", "dest file already existed! delete it!");

                dest.delete();
            }

            // The parent directory is captured before the move, while the source still exists.
            File upDir = src.getParentFile();

            boolean isOk = src.renameTo(dest);

            if(!isOk){ // rename is failed!

                //copy move
                try {

                    FileUtils.copyFile(src, dest);
                    src.delete();

                    if (SettingInfoGetter.getIsDebug())
                        CommonUtils.logWrite("[ScreenProvider] Delete file [" + srcFpath + "]");

                } catch (IOException e) {

                    // On a failed copy this entry is cleared, the agent's temporary files and the
                    // destination files are deleted, and the error is rethrown.
                    pair.setValue(null);

                    deleteFiles(srcPath);
                    deleteFiles(destPath);

                    e.printStackTrace();

                    throw e;
                }
            }

            // The temporary directory is removed once it is empty, so files that share a directory
            // leave it in place until the last of them is moved.
            if(upDir.list().length == 0){
                upDir.delete();
            }
        }
    }

    /**
     * Deletes each file named by a non-null value that still exists. The result of each delete is
     * not checked.
     */
    private static void deleteFiles(Map destPath){

        Set<Map.Entry> pairs = destPath.entrySet();

        for(Map.Entry pair: pairs){
            String destFpath = (String)pair.getValue();

            // entries without a file were cleared before
            if(destFpath == null)
                continue;

            File destFile = new File(destFpath);

            if(destFile.exists()){

                destFile.delete();
                if (SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("[ScreenProvider] Delete file [" + destFpath + "]");
            }
        }
    }

    /**
     * Callers pass their load-balance key as the second argument. The mode is compared
     * case-insensitively, and a null or unrecognized mode falls back to the embedded agent.
     */
    private ScreenAgent selectScreenAgent(GlobalConfiguration config, String systemMode){

        String mode = null;
        
        mode = SettingInfoGetter.getSystemMode(config, systemMode);

        if(mode != null){
            if(mode.equalsIgnoreCase(SSAConstants.SYSTEM_MODE_EMBEDDED))
                return this.screenAgent4Embedded;
            else if(mode.equalsIgnoreCase(SSAConstants.SYSTEM_MODE_SERVER))
                return this.screenAgent4Server;

            else { //system mode is not supported, get default mode

                if(SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ScreenProviderUpLoader", "getSaForSystemMode - mode is not supported: " + mode +
                            " and default mode embedded is used");

                return this.screenAgent4Embedded;
            }
        } else{

            if(SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ScreenProviderUpLoader", "getSaForSystemMode - mode is not supported: " + mode +
                        " and default mode embedded is used");

            return this.screenAgent4Embedded;

        }

	}

	public Map getAccessiblePrjIds(Subject sessionCredential, Map connectTarget)
			throws SSAException{

		return this.getAccessiblePrjIds(sessionCredential, connectTarget, null);
	}

	public Map getAccessiblePrjIds(Subject sessionCredential, Map connectTarget, String loadBalanceKey)
			throws SSAException{

        if(SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ScreenProviderUpLoader", "getAccessiblePrjIds - started...");

        ScreenAgent sa = selectScreenAgent(globalConfiguration, loadBalanceKey);

        // The agent is chosen from the key, and the result map is returned as the agent built it.
        return sa.getAccessiblePrjIds(sessionCredential, connectTarget);

	}
}
