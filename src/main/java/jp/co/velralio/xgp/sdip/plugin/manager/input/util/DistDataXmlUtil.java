/*
 * Wraps a kXML DistributionData document. initialize writes it to disk through a
 * DistributionDataXmlSetter and builds a DistributionDataXmlGetter on the same Document, which the
 * id getters then use. Later changes, namely the subject login path and the plugins taken from a
 * preset, go through the setter and are persisted again to the file path that initialize recorded,
 * so initialize must run first. Project and profile lookups use the DistSettingManager given to
 * setDistManager. Flow.xml and preset XML are read as streams from a Project item, and Flow.xml is
 * written into the folder passed to initialize.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PresetXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlGetter;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Profile;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class DistDataXmlUtil {
	/**
	 * The Document given at construction; it may be null, and initialize only logs that case.
	 */
	private Document document;
	/**
	 * Created in initialize. Calling any getter before initialize throws NullPointerException.
	 */
	private DistributionDataXmlGetter distributionDataGetter;
	/**
	 * Created in initialize; every later change to the document and every persist goes through it.
	 */
	private DistributionDataXmlSetter distributionDataSetter;
	private DistSettingManager distSettingManager;
	/**
	 * Work folder that Flow.xml is written into; set only after the first persist succeeds.
	 */
	private String basePath = null;
	/**
	 * Folder plus separator plus file name; persistDocument writes back to this path.
	 */
	private String persistedFilePath;
	
	public DistDataXmlUtil(Document i_distDataXML) {
		this.document = i_distDataXML;
	}
	
	/**
	 * Initialize DestributionData.xml File
	 * 
	 * Set Data from Document
	 * 
	 * @param i_filePath Saved file folder path
	 * @param i_fileName Saved file name
	 * @throws Exception file write and read failed
	 */
	public void initialize(String i_filePath, String i_fileName) throws Exception{
		
		distributionDataSetter = new DistributionDataXmlSetter();
		// init runs before setDoc so the setter is ready to receive the document.
		distributionDataSetter.init();
		// A null document is logged, but persist is still called below.
		if (null != this.document){
			distributionDataSetter.setDoc(document);
		}else{
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "initialize()", 52000010, 0, "Document distXML=null,couldnt DataXMLSetter.setDoc()");
		}
		try {
			String msg = "[InputManager] when call disDataXMLSetter.persist(),filePath="+ i_filePath + "fileName="+i_fileName ;
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "initialize()", 0, 0,msg);
			distributionDataSetter.persist(i_filePath, i_fileName);
			// Both paths are assigned only after persist returns, so a failed persist leaves them
			// null.
			this.basePath=i_filePath;
			this.persistedFilePath = i_filePath + File.separator + i_fileName;
		}catch (Exception i_e1) {
			i_e1.printStackTrace();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "initialize()", 52000010, 0, "i_distDataXMLSetter.persist() exception" ,i_e1);
			// The original exception is rethrown unchanged after it is logged.
			throw i_e1;
		}
		try{
			// The getter is built on this.document, the same reference that was passed to setDoc.
			distributionDataGetter = new DistributionDataXmlGetter(document);	
		}catch(Exception e){
			String msg = "new DistributionDataXmlGetter(Document) exception."+ "e=" + e.getMessage();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "initialize()", 52000010, 0, msg);
			e.printStackTrace();
			throw e;
			
		}
		
	}
	
	/**
	 * Get Task's ProjectIdList
	 * 
	 * @return task's projectlidList
	 */
	public List getProjectIdList() {
		return this.distributionDataGetter.getProjectIdList();
	}
	
	/**
	 * Get Task's ProfileId
	 * 
	 * @return if exist profileID ,then return profileID else return empty String
	 */
	public String getProfileId() {
		String profileId = this.distributionDataGetter.getProfileId();
		// A missing profile id is logged as an error and returned as "".
		if (profileId == null) {
			profileId = "";
			String msg = "profileId==null,return profileId==empty ";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "getProfileId()", 52000010, 0, msg);
		}
		return profileId;
	}
	
	/**
	 * Get Task's GroupId
	 * 
	 * @return if exist groupID ,then return groupID else return empty String
	 */
	public String getGroupId() {
		String groupId = this.distributionDataGetter.getGroupId();
		// Unlike getProfileId, a missing group id becomes "" without being logged.
		if (groupId == null) {
			groupId = "";
		}
		return groupId;
	}
	
	/**
	 * Set subject saved file path into DestribufionData.xml
	 * 
	 * @param i_subjectPath
	 * 				subjection saved file path
	 */
	public void setSubjectPath(String i_subjectPath)  throws IOException{
		
		// A single entry under the key "subject" is stored; the document is then persisted at once
		// so the file matches it.
		HashMap loginInfo = new HashMap(1);
		loginInfo.put("subject", i_subjectPath);
		distributionDataSetter.addLoginInfo(loginInfo);
        // update DistributionData.xml
        persistDocument();
	}	
	
	
	/**
	 * Must be set before getProjectByProjectId or getDocumentTypeByProfileId, because both of them
	 * call it.
	 */
	public void setDistManager(DistSettingManager i_disMng) {
		distSettingManager = i_disMng;
	}
	
	/**
	 *  
	 * Get Project Entity
	 * 
	 * @param i_projectId project's ID
	 * 
	 * @return if don't exist return null,exist return Project Entity
	 * @throws DistSettingException
	 */
	public Project getProjectByProjectId(String i_projectId) throws DistSettingException{
		
		// Each call creates a new DistSetting. The item is cast to Project, and a null item passes
		// through the cast as null.
		DistSetting distSetting = distSettingManager.createDistSetting();
		return (Project)distSetting.getItem(i_projectId);
	}	
	
	public String getDocumentTypeByProfileId(String i_profileId) throws DistSettingException{
                        
        DistSetting distSetting = distSettingManager.createDistSetting();
		// The item found for the profile id is cast to Profile before its document name type is
		// read.
		Profile disProfile = (Profile)distSetting.getItem(i_profileId);
		
		return disProfile.getDocNameType();
	}
	
	/**
	 * Write Flow.xml file
	 * 
	 * @param i_disProject
	 *  			Project Entity
	 * @throws PluginManagerException
	 */
	public void writeFlowFile(Project i_disProject) throws PluginManagerException{
		InputStream fileStream = null;

		// A null project is rejected before any stream is read, with type
		// SPECIFIED_FUNCTION_NOT_SUPPORTED.
		if (null == i_disProject ){
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "writeFlowFile()", 
					52000010, 0, 
					"couldnt get project from Dissetting by projectId");
			throw new PluginManagerException(
					ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
					ConfigurationKey.COMPONENT_ID, 0, 0);
		}		
		
		try {
			// A DistSettingException maps to SPECIFIED_FUNCTION_NOT_SUPPORTED and any other
			// exception maps to UNEXPECTED_EXCEPTION; the more specific catch has to come first.
			fileStream = ((Item)i_disProject).getFileStream(SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING);
		} catch (DistSettingException i_exception) {
			String msg = "project.getFileStream() DistSettingException=" + i_exception.getMessage();
			i_exception.printStackTrace();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "writeFlowFile()", 
					52000010, 0, msg);
			throw new PluginManagerException(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,ConfigurationKey.COMPONENT_ID, 0, 0);
		} catch (Exception i_e){
			String msg = "project.getFileStream() Exception";
			i_e.printStackTrace();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "writeFlowFile()", 
					52000010, 0, msg, i_e);
			throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,ConfigurationKey.COMPONENT_ID, 0, 0);
		}
		// Flow.xml is saved into the work folder
		String flowXmlPath = this.basePath + File.separator + "Flow.xml";
		try{
			FileDisposal fileDisposal=new FileDisposal();
			fileDisposal.writeInputStreamToFile(fileStream, flowXmlPath);
		}catch (PluginManagerException e){
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "writeFlowFile()", 
					52000010, 0, 
					"fileDisposal.writeInputStreamToFile(flowStream, flowXmlPath) exception");
			e.printStackTrace();
			throw new PluginManagerException(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,ConfigurationKey.COMPONENT_ID, 0, 0);
		}
		
		// The existence check only logs a missing file; it does not throw.
		File flowFile=new File(flowXmlPath);
		if (!flowFile.exists()){
			String msg = " after write flowFile"+ flowXmlPath
			+"\r\n flowFile.exists()!=true, writeFlowFile failed? ";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "writeFlowFile()", 
					52000010, 0, msg);
		}
		
	}
	
	/**
	 * Get Preset Information by project ID
	 * 
	 * @param i_projectId
	 * 				Project ID
	 * @param i_docType
	 *              Document Name Type :Preset_id
	 * @return destination Preset Information Stream
	 */
	public InputStream getPresetInfoByprojectId(String i_projectId,String i_docType)  throws PluginManagerException{
		
		InputStream xmlStream = null;
		try {
			// Any exception here is logged and swallowed, so the caller gets null. A null stream
			// passed to disposalPresetInfo then returns null as well.
			DistSettingUtil disSettingUtil = DistSettingUtil.getInstance();
			
			xmlStream = disSettingUtil.getXMLFileByStream(SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING, 
					 i_projectId, i_docType);
		} catch (Exception i_disSettingException) {
			String msg = "disSettingUtil.getXMLFileByStream() exception="+i_disSettingException.getMessage();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "getPresetInfoByprojectId()", 
					52000010, 0, 
					msg);
			i_disSettingException.printStackTrace();	
		}
		return xmlStream;
	}
	
	/**
	 * Get Preset XML Stream from Project
	 * 
	 * @param i_disProject
	 *           Project Entity
	 * @return preset XML Stream
	 */
	public InputStream getPresetInfo(Project i_disProject)  throws PluginManagerException{
		
		InputStream xmlStream = null;
		try {
			// Unlike getPresetInfoByprojectId, a failure here is rethrown as
			// SPECIFIED_FUNCTION_NOT_SUPPORTED instead of returning null.
			xmlStream = ((Item)i_disProject).getFileStream(SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING);
		} catch (Exception i_disSettingException) {
			String msg = "project.getXmlStream(DistSettingConsts.Project_Schema.XmlFileID_PluginPreSetting) exception";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "getPresetInfo()", 
					52000010, 0, msg);
			i_disSettingException.printStackTrace();
			throw new PluginManagerException(
					ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,msg,
					ConfigurationKey.COMPONENT_ID, 52000010, 0);
		}
		return xmlStream;
	}
	
	/**
	 * Parse Preset Information from Preset File. Apply preset information to preset
	 * information to DistributionData xml.
	 * 
	 * @param i_presetInfoStream
	 *           INputStream which created from preset file
	 * @param i_presetDocType
	 *             Document Name Type :Preset_id
	 * @return metadata’s default properties list
	 */
	public List disposalPresetInfo(InputStream i_presetInfoStream, String i_presetDocType)
																		throws PluginManagerException{
		List retList = null;
		// A null stream returns null without touching the distribution document.
		if (i_presetInfoStream == null) {
			return null;
		}
		
		PresetXmlGetter presetXmlGetter = new PresetXmlGetter(
				i_presetInfoStream);
		
		retList = applyPresetInfo(presetXmlGetter, i_presetDocType);
	
		return retList;
	}
	
	/**
	 * Parse Preset Information from Preset document. Apply preset information
	 * to DistributionData xml.
	 * 
	 * @param i_document The xm document created from preset file
	 * @param i_presetDocType
	 *             Document Name Type :Preset_id
	 * @return metadata’s default properties list
	 */
	public List disposalPresetInfo(Document i_document, String i_presetDocType)
																		throws PluginManagerException {
		List retList = null;
		// A null document returns null without touching the distribution document, as the stream
		// overload does.
		if (i_document == null) {
			return null;
		}
		PresetXmlGetter presetXmlGetter = new PresetXmlGetter(i_document);
		
		retList = applyPresetInfo(presetXmlGetter, i_presetDocType);
						
		return retList;
	}
	
	/**
	 * Persist the document into file.
	 * 
	 * @throws IOException
	 */
	private void persistDocument() throws IOException {
		// Overwrites the file recorded in initialize; before initialize the path is null.
		distributionDataSetter.persist(persistedFilePath);
	}
	
	/**
	 * Apply Preset Information into Distribution Data XML for receive
	 * service(sdipprsc)
	 * 
	 * @param i_presetXmlGetter
	 *            Preset Xml Getter
	 * @param i_docType
	 *            Document Name Type
	 * @return List of properties
	 */
	@SuppressWarnings("unchecked")
	private List applyPresetInfo(PresetXmlGetter i_presetXmlGetter, String i_docType)
																throws PluginManagerException {
		List retList = null;
		Element pluginsElement = null;
		// Without plugin settings, nothing is added or persisted and null is returned.
		PluginSettingsXmlGetter pluginSettingXmlGetter = i_presetXmlGetter.getPluginSettings();
		if (pluginSettingXmlGetter == null) {
			return null;
		}	
		try{
			pluginsElement = pluginSettingXmlGetter.getPluginsElement();
		}catch(Exception e){
			String msg ="pluginSettingXmlGetter.getPluginsElement(), oraddDestinationDataPlugins() exception ";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "disposalPresetInfo()", 
					52000010, 0, msg);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 0, 0);
		}
		try{
			// The plugins are added under the document type and persisted before the metadata is
			// read. They therefore stay in the file even when this method later returns null or
			// throws.
			distributionDataSetter.addDestinationDataPlugins(i_docType, pluginsElement);
			persistDocument();	
		}catch (Exception e){
			String msg ="pluginSettingXmlGetter.getPluginsElement(), oraddDestinationDataPlugins() exception ";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "disposalPresetInfo()", 
					52000010, 0, msg);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg,ConfigurationKey.COMPONENT_ID, 0, 0);
		}
		PropertiesXmlGetter propXmlGetter=null;
		try{
			// A failure here is only logged; propXmlGetter stays null, and the method returns null
			// below.
			propXmlGetter = i_presetXmlGetter.getMetadata();
		}catch(Exception e){
			String msg="presetXmlGetter.getMetadata() exception";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "disposalPresetInfo()", 
					52000010, 0, msg);
		}
		if(propXmlGetter==null){
			
			return null;
		}
		try{
		// A failure here is only logged; retList stays null and is rejected by the check below.
		retList = propXmlGetter.getRawProperties();
		}catch(Exception e){
			String msg2="propXmlGetter.getProperties() exception";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "disposalPresetInfo()", 
					52000010, 0, msg2);
		}
		// Whether the list is null because getRawProperties returned null or because it threw, the
		// result is a FATAL_ERROR exception here.
		if (retList==null){
			String msg2t="props about metadata is null, neednt to add";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "DistDataXmlUitl.java", "disposalPresetInfo()", 
					52000010, 0, msg2t);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,msg2t,ConfigurationKey.COMPONENT_ID, 0, 0);			
		}
		return retList;
	}
}
