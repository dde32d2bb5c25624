/*
 * Takes in a document, given as a DocumentHandler plus distribution-data XML, and turns it into a
 * job. entryJob makes a per-job directory under workPath, reads the distribution settings and the
 * document details, and writes Flow.xml and document XML there. It then passes a Job to the
 * JobController, or a failure job when a stage fails. It also loads input plug-ins through a
 * container class named in the global configuration, keeps them in the plugins map keyed by
 * plug-in ID, and runs their life cycle from bus messages and maintenance requests. UI screens and
 * events go to the plug-in found by ID, and hosts recorded in faxRetrievalHosts are asked for
 * stored fax jobs when UNLOCK arrives.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.DateHandler;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlSetter;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.inheritance.Inheritance;
import jp.co.velralio.xgp.sdip.inheritance.InheritanceException;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.input.util.AuthenticationUtil;
import jp.co.velralio.xgp.sdip.plugin.manager.input.util.DistDataXmlUtil;
import jp.co.velralio.xgp.sdip.plugin.manager.input.util.DocumentUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.InputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;
import jp.co.velralio.xgp.sdip.util.LanguagePriority;
import jp.co.velralio.xgp.sdip.util.Messenger;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;

/**
 * One instance is at once the maintenance target (execute, getProgress, getStatus), the bus
 * message receiver (recvMessage) and the job entry point. The plugins map is filled by LOCAL_INIT
 * and trimmed by the init passes, which drop plug-ins whose initialize fails. Every UI,
 * maintenance and shutdown path reads that map, so those calls see no plug-ins until LOCAL_INIT
 * has run.
 */
public class InputManager 
implements Maintenance, MessageReceiver, InputManagement, JobRequest {
	/**
	 * These are keys of the extension property map that entryJob attaches to each Job. The values
	 * come from the project lookup and from DocumentUtil, so a key can map to null or to an empty
	 * string when that lookup failed.
	 */
	public static final String PROJECT_NAME = "PROJECT_NAME";
	public static final String GENERATION_JOBID = "GENERATION_JOBID";
	public static final String HEAD_PAGE_SIZE = "HEAD_PAGE_SIZE";
	public static final String HEAD_PAGE_RESOLUTION = "HEAD_PAGE_RESOLUTION";
	public static final String PROFILE_INFO = "PROFILE_INFO";
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final String METADATA = "METADATA";
	
	/** 
	 * 蓄積FAXジョブの取得待ちとなっている機器のホストアドレス。 
	 */
	private Set faxRetrievalHosts = null;
	
	/**
	 * More extension property keys, filled from DocumentUtil's device and scan details just before
	 * the job is put.
	 */
	public static final String SCAN_PAGE_COUNT = "SCAN_PAGE_COUNT";
	public static final String MAC_ADDRESS = "MAC_ADDRESS";
	public static final String HOST_ADDRESS = "HOST_ADDRESS";
	public static final String DEVICE_NAME = "DEVICE_NAME";

	/** 
	 * ローカル初期化モードを表す定数。
	 */
	public int INITIALIZE_MODE_LOCAL = 1;
	
	/** 
	 * グローバル初期化モードを表す定数。
	 */
	public int INITIALIZE_MODE_GLOBAL = 2;

	/** 
	 * サポート外の言語の場合に使用する言語。 
	 */
	private String defaultLanguage = "en_US";

	/** 
	 * GlobalConfiguration。 
	 */
	private GlobalConfiguration globalConfig;

	/** 
	 * DistSettingManager。 
	 */
	private DistSettingManager distSettingManager;
	
	/** 
	 * JobController。 
	 */
	private JobController jobController;
	
	/** 
	 * PluginContainer。 
	 */
	private PluginContainer pluginContainer;

	/** 
	 * UUIDの生成器。 
	 */
	private UUIDGenerate uuidGenerator;

	/** 
	 * プラグインフォルダから読み込んだプラグイン情報。 
	 */
	private PluginData pluginData = null;
	
	/** 
	 * システム作業領域へのパス。 
	 */
	private String workPath;
	
	/** 
	 * ロードしたPlug-Inを保持する。 
	 */
	private final Map plugins = new HashMap();
	
	
	/**
	 * コンストラクタ。
	 */
	public InputManager() {
		 // The UUID generator and the JobRequester delegate are set here. workPath, the
		 // configuration, the distribution manager and the job controller arrive later, through
		 // the setters and LOCAL_INIT. The cast assumes the JobRequester singleton's getInstance
		 // returns a JobRequester.
		 uuidGenerator = UUIDGenerator.getInstance();
		 ((JobRequester)JobRequester.getInstance()).setDelegate(this);
	}
	
	/** 
	 * メッセージバスを設定する。MessageBusは使用しないため、何も行わない。 
	 * 
	 * @param message_bus MessageBus 
	 */
	public void setMessageBus(final MessageSender message_bus) {
	}
	
	/** 
	 * GlobalConfigを設定する。 
	 * 
	 * @param config GlobalConfig
	 */
	public void setGlobalConfig(final GlobalConfiguration config) {
		// This must be set before LOCAL_INIT, because localInit, loadPlugins,
		// createPluginContainer and entryJob all read globalConfig without a null check.
		this.globalConfig = config;
	}
	
	/** 
	 * DistManagerを設定する。 
	 * 
	 * @param dist_manager DistManager
	 */
	public void setDistManager(final DistSettingManager dist_manager) {
		// Passed to each DistDataXmlUtil that entryJob creates, which uses it to resolve profiles
		// and projects.
		distSettingManager = dist_manager;
	}
	
	/** 
	 * JobControlを設定する。 
	 * 
	 * @param jobControl JobControl
	 */
	public void setJobControl(final JobController jobControl) {
		// The same controller receives putJob for registered jobs and putFailureJob from
		// entryFailuerJob.
		jobController = jobControl;
	}
	
	/** 
	 * 入力されたドキュメントを登録する。 
	 * 
	 * @param sdh DocumentHandler
	 * @param dist_data_xml Document　 
	 * @param authenticate_info Subject　 
	 * @return job_id String 
	 * @throws PluginManagerException Exception発生時
	 */
	public String entryJob(final DocumentHandler sdh, final Document dist_data_xml,  
				final Subject authenticate_info) throws PluginManagerException {
		// Works in stages and records problems in int flags instead of returning at once. writeErr
		// means no directory or no XML. jobInputErr means a missing profile, group or project; it
		// only writes a Flow.xml error, and the job is still registered. docbodyErr and
		// documentErr end in a failure job, and jobErr means building or putting the job failed.
		// Every handled path returns the UUID made below. It throws for a null sdh, for a
		// NON_EXECUTABLE_OPERATION settings error and when entryFailuerJob itself fails.
		String METHOD_NAME = "entryJob()";
		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
				"InputManager.java", METHOD_NAME, 0, "enter entryJob()");
		String tmp_job_id = null;//ジョブID保持用一時変数
		int writeErr = 0;//入力ドキュメントの正当性チェックフラグ
		String tmpStr = "";//ログ記録用一時変数
		String inPutDir = null;//入力ドキュメントの保持ディレクトリ名
		File inPutDirectory = null;//入力ドキュメントの保持ディレクトリ
		PluginManagerException newException = null;
		// A null handler is rejected before any UUID or directory exists, so there is nothing to
		// clean up.
		if(sdh == null) {
			String errStr = "Invalid parameter. sdh is null";
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 0, errStr);
			newException = new PluginManagerException(
					ExceptionType.INVALID_PARAMETER, errStr, ConfigurationKey.COMPONENT_ID, 
					52000010, 0);
			throw newException;
		} else {
			// The random UUID becomes the directory name. It is appended to workPath with no
			// separator between them, so workPath must end with one: workPath "/data/work/" and
			// UUID "u1" give "/data/work/u1". The same string is returned to the caller.
			tmp_job_id = uuidGenerator.generateRandomBasedUUID();
			try {
				if(this.workPath != null)
				{
					inPutDir = new StringBuffer(this.workPath)
							.append(tmp_job_id).toString();
					inPutDirectory = new File(inPutDir);
					// File.mkdirs returns false both when creation fails and when the directory
					// already exists, so either case sends the document to the failure path.
					boolean fl=inPutDirectory.mkdirs();
					if(fl ==false)
					{
						tmpStr = new StringBuffer()
							.append("mkdirs for i_WorkPath failed")
							.append(this.workPath)
							.append("  call putFailureJob()")
									.toString();
						writeErr =1;
					}
				}else
				{
					
					// workPath stays null until LOCAL_INIT runs localInit, so any document that
					// arrives earlier goes straight to the failure path.
					tmpStr = "[InputManager] i_WorkPath=GC.commonDataPath==null,call putFailureJob()";
					writeErr =1;
				}
			} catch (Exception e2) {

				tmpStr = new StringBuffer()
						.append("[InputManager] mkdir exception happened for:")
						.append(inPutDirectory).append(" exception=")
						.append(e2.getMessage()).append("call putFailureJob()")
						.toString();
				writeErr =1;
			} 
			
			//入力ドキュメントのXMLファイルがnullであるかどうかのチェック
			if (dist_data_xml == null) {
				tmpStr = "[InputManager] distDataXML is null,couldnt enty job,putFailureJob";
				writeErr = 1;
			} 
			
			//入力ドキュメントに不備があるため、失敗時ロギング処理を行う。
			if (writeErr == 1) {
				// The handler's work area goes to entryFailuerJob as the directory whose files are
				// moved and which is then deleted.
				String sdhWorkin = sdh.getWorkAreaPath();
				File sdhWorkArea = new File(sdhWorkin);
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
				try {
					// Like the later failure paths, this call passes the per-job inPutDir, which
					// is null when no work path is configured.
					entryFailuerJob(inPutDir, sdhWorkArea, tmpStr, 52000010);
				} catch (PluginManagerException e1) {
					tmpStr = new StringBuffer()
							.append("[InputManager] entryFailuerJob() PluginManagerException=")
							.append(e1.getMessage()).toString();
					e1.printStackTrace();
					newException = new PluginManagerException(ExceptionType.FATAL_ERROR, tmpStr, 
							ConfigurationKey.COMPONENT_ID, 52000010, 0, null, e1);
					throw newException;
				}
				// The UUID is returned even though no job was registered, so a caller cannot tell
				// a failure job from a real one by the return value.
				return tmp_job_id;
			}
		}
		//入力ドキュメントファイルの読み込みを行う。
		DistDataXmlUtil dist_util = null;
		String str_profile_id = "";
		String document_type = "";
		List lstProjectID = null;
		int docbodyErr = 0;
		int jobInputErr = 0;
		boolean isAuthProject = false;

		//distribution-data.xmlファイルからgroupIDを取得する
		String str_GroupID = "";
		// An empty profile ID or group ID only sets jobInputErr. Reading goes on, so the project
		// list is still fetched and the job is still built with a Flow.xml error.
		try {
			//ユーティリティーインスタンスの生成
			dist_util = new DistDataXmlUtil(dist_data_xml);
			dist_util.initialize(inPutDir, "distribution-data.xml");
			dist_util.setDistManager(this.distSettingManager);

			//profileIDをdistribution-data.xml ファイルから取り出す。
			str_profile_id = dist_util.getProfileId();
			
			// When there is no profile ID, document_type stays an empty string and is later passed
			// to addPropertiesList unchanged.
			if(str_profile_id != null && !str_profile_id.equals(""))
			{
				document_type = dist_util.getDocumentTypeByProfileId(str_profile_id);
			}
			else
			{
				//取り出したprofileIDが存在しないため、jobInputErrをtrueに仕ます。
				tmpStr = "profileId which from distribution_data.xml=null or empty,sth wrong? or this device be deleted from admin?";
				SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 0, tmpStr);
				jobInputErr = 1;
			}
			//groupIDをdistribution-data.xml ファイルから取り出す。
			str_GroupID = dist_util.getGroupId();
			if(str_GroupID == null ||str_GroupID.equals("") )
			{
				SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 0, "Group ID not found in the distribution data XML");
				jobInputErr = 1;
			}
			//取り出したProject ID をlstProjectIDに保持する。
			lstProjectID = dist_util.getProjectIdList();
		} catch (DistSettingException e2) {
			e2.printStackTrace();
			//DistSettingExceptionを起こったとき、該当プロファイルアイテム存在しないの場合
			// jobInputErrをtrueに仕ます。
			if (e2.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
				jobInputErr = 1;
				tmpStr = new StringBuffer(
						"[InputManger] when entryJob(),Get profileId from distribution_data.xml=: ")
						.append(str_profile_id).append(" ,but couldnt find profileItem from DistSetting").toString();
				SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 0, 0, tmpStr);
			}
			//DistSettingExceptionを起こったとき、実行できない操作の場合
			else if(e2.getType() ==  DistSettingExceptionType.NON_EXECUTABLE_OPERATION){
				// The set is created on first use and wrapped with Collections.synchronizedSet.
				// The explicit lock on it here and in the UNLOCK branch of recvMessage keeps an
				// add from interleaving with the drain and clear done there.
				if(faxRetrievalHosts == null)
				{
					faxRetrievalHosts = Collections.synchronizedSet(new HashSet());
				}
				// The device's host address, read from the handler's basic properties, is what the
				// UNLOCK branch later passes to retrieveFaxJob.
				String hostAddress = sdh.getPropertyByString("basic", "hostAddress");
				synchronized(faxRetrievalHosts)
				{
					faxRetrievalHosts.add(hostAddress);
				}
				throw new PluginManagerException(ExceptionType.ACCESS_DENIED, tmpStr, ConfigurationKey.COMPONENT_ID, 
						52000010, 0);
			}
			else {
			//上記ケースじゃない場合。
				tmpStr = new StringBuffer(
						"[InputManager] istXmlParser.getDocumentTypeByProfileId() DistSettingException=")
						.append(e2.getName()).toString();
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
				// Any other settings error sets docbodyErr. The failure job is registered only
				// after DocumentUtil has been built and the project loop has run; the loop is
				// skipped when the project list was not read.
				docbodyErr = 1;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			//その他Exceptionを起こったとき、投入ジョブ処理エラーとする。
			tmpStr = new StringBuffer(
					"[InputManager] distXmlParser init() or distXmlParser.getProfileId() or distXmlParser.getDocumentTypeByProfileId()exception")
					.append(e2.getMessage()).toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
			docbodyErr = 1;
		}
		//document.xmlの情報を読み込む
		DocumentUtil documentUtil = new DocumentUtil(sdh);
		documentUtil.initialize(inPutDir);
		File workdir = new File(documentUtil.getSdhWorkArea());
		String language = documentUtil.getLanguage();
		String application = documentUtil.getApplication();
		String generationDate = documentUtil.getGenerationDate();
		String str_project_id = "";
		String project_name = null;
		List presetInfoList = null;
		int documentErr = 0;
		// Each project ID overwrites str_project_id, project_name and presetInfoList, so with IDs
		// [A, B] the job and the document properties carry B's values. The error flags and
		// isAuthProject are only ever set, never reset, so a failure on A still decides which
		// branch B takes below.
		if (lstProjectID != null && lstProjectID.size() != 0) {
			for (int idx = 0; idx < lstProjectID.size(); idx++) {
				str_project_id = (String) lstProjectID.get(idx);
				if (SystemLog.isDebugEnabled()) {
					tmpStr = new StringBuffer()
							.append("[InputManger] Copying the flow definition to distSetting data. ProjectID [")
							.append(str_project_id).append("]").toString();
					SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
							"InputManager.java", METHOD_NAME, 0, tmpStr);
				}
				Project project = null;
				try {
					project = dist_util.getProjectByProjectId(str_project_id);
				} catch (DistSettingException e2) {
					e2.printStackTrace();
					if (e2.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
						jobInputErr = 1;
						String projectErrStr = new StringBuffer()
								.append("[InputManger] when entryJob(),Get project Id from distribution_data.xml=: ")
								.append(str_project_id).append(" ,but couldnt find project from DistSetting").toString();
						SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
								"InputManager.java", METHOD_NAME, 0, projectErrStr);
					} else {
						// A NON_EXECUTABLE_OPERATION while fetching a project throws ACCESS_DENIED
						// at once. Unlike the profile stage, this path does not add the host
						// address to faxRetrievalHosts.
						if (e2.getType() == DistSettingExceptionType.NON_EXECUTABLE_OPERATION) {
							throw new PluginManagerException(ExceptionType.ACCESS_DENIED, tmpStr,
									ConfigurationKey.COMPONENT_ID, 52000010, 0);
						}
						String projectErrStr = new StringBuffer()
								.append("[InputManager] distXmlParser.getProjectByProjectId() DistSettingException=")
								.append(e2.getName()).toString();
						SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
								"InputManager.java", METHOD_NAME, 52000010, 0, projectErrStr);
						docbodyErr = 1;
					}
				} catch (Exception e2) {
					String projectErrStr = new StringBuffer()
							.append("[InputManager] distXmlParser.getProjectByProjectId() Exception=")
							.append(e2.getMessage()).toString();
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
							"InputManager.java", METHOD_NAME, 52000010, 0, projectErrStr);
					docbodyErr = 1;
				}
				// project stays null after any lookup exception. So every failed lookup, not just
				// ITEM_NOT_EXIST, sets jobInputErr and selects the Flow.xml error branch below.
				if (project == null) {
					jobInputErr = 1;
				} else {
					// Only FAX documents are checked for an authenticated project. A
					// DistSettingUtilException leaves isAuthProject as it was.
					if (application != null && application.equals(DocumentKey.APPLICATION_TYPE_FAX)) {
						try {
							isAuthProject = DistSettingUtil.getInstance().isAuthProject(project);
						} catch (DistSettingUtilException e2) {
							e2.printStackTrace();
						}
					}
					try {
						// The name in the document's language wins; failing that, the first
						// language in LanguagePriority order that has a name is used. For example,
						// language "de_DE", names for en_US only and priority [ja_JP, en_US] yield
						// the en_US name. If no language matches, project_name ends up null.
						Map names = project.getNames();
						project_name = (String) names.get(language);
						if (project_name == null) {
							String nameErrStr = new StringBuffer()
									.append("couldnt get projectName by Language which from document.xml,LanguageFromDocument=")
									.append(language).toString();
							SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
									"InputManager.java", METHOD_NAME, 0, nameErrStr);
							//優先順位の高い言語から順にプロジェクト名を探す
							List languagesInPriorityOrder = LanguagePriority.getLanguagesInPriorityOrder();
							for (int langIdx = 0; langIdx < languagesInPriorityOrder.size(); langIdx++) {
								project_name = (String) names.get((String) languagesInPriorityOrder.get(langIdx));
								if (project_name != null) {
									break;
								}
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
						String nameErrStr = new StringBuffer().append("[InputManager]project.getName exception=")
								.append(e2.getMessage()).append(",setProjectName as empty").toString();
						// Any exception while reading the names leaves an empty project name
						// rather than null.
						project_name = "";
						SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID,  
								"InputManager.java", METHOD_NAME, 0, nameErrStr);
						e2.printStackTrace();
					}
				}
				tmpStr = "pageCount=0";
				try {
					// The checks run in a fixed order, and only the first that holds writes a
					// fatal error into inPutDir/Flow.xml: the no-device-info flag, then
					// jobInputErr, then an authenticated FAX project, then zero sections. For
					// example, with jobInputErr set and zero sections, only the jobInputErr code
					// is written. A written error does not stop the job; it is still registered
					// with the error recorded in Flow.xml.
					String noDeviceInfoFlag = documentUtil.getNoDeviceInfoFlag();
					if (noDeviceInfoFlag != null && noDeviceInfoFlag.equals("true")) {
						Map<String, String> errInfo = new HashMap<String, String>();
						errInfo.put("compoId", ConfigurationKey.COMPONENT_ID);
						errInfo.put("errorCode", "52000075");
						errInfo.put("actionCode", "52000067");
						writeFlowXmlError(errInfo, inPutDir);
					} else if (jobInputErr == 1) {
						Map<String, String> errInfo = new HashMap<String, String>();
						errInfo.put("compoId", ConfigurationKey.COMPONENT_ID);
						errInfo.put("errorCode", "52000046");
						errInfo.put("actionCode", "52000067");
						writeFlowXmlError(errInfo, inPutDir);
					} else if (isAuthProject) {
						Map<String, String> errInfo = new HashMap<String, String>();
						errInfo.put("compoId", ConfigurationKey.COMPONENT_ID);
						errInfo.put("errorCode", "52000066");
						errInfo.put("actionCode", "52000067");
						writeFlowXmlError(errInfo, inPutDir);
					} else if (documentUtil.getSectionCount() == 0) {
						tmpStr = "pageCount=0,put to error queue";
						SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID,  
								"InputManager.java", METHOD_NAME, 0, 0, tmpStr);
						Map<String, String> errInfo = new HashMap<String, String>();
						errInfo.put("compoId", ConfigurationKey.COMPONENT_ID);
						errInfo.put("errorCode", "52000022");
						errInfo.put("actionCode", "52000067");
						writeFlowXmlError(errInfo, inPutDir);
					} else {
						// Only the normal path writes the project's flow file and merges its
						// preset. The merge uses the document language when SUPPORT_LANGUAGE lists
						// it, and defaultLanguage otherwise. With supported languages [ja_JP,
						// en_US] and language "de_DE", the en_US preset is merged.
						dist_util.writeFlowFile(project);
						Inheritance inheritance = Inheritance.getInstance();
						try {
							String[] supportLanguages = this.globalConfig.getStringArray(ConfigurationKey.SUPPORT_LANGUAGE);
							Document mergedPreset;
							if (Arrays.asList(supportLanguages).contains(language)) {
								mergedPreset = inheritance.getMergedPreset(str_project_id, language);
							} else {
								mergedPreset = inheritance.getMergedPreset(str_project_id, defaultLanguage);
							}
							presetInfoList = dist_util.disposalPresetInfo(mergedPreset, str_project_id);
						} catch (InheritanceException e2) {
							e2.printStackTrace();
							Map<String, String> errInfo = new HashMap<String, String>();
							errInfo.put("compoId", ConfigurationKey.COMPONENT_ID);
							errInfo.put("errorCode", "52000017");
							errInfo.put("actionCode", "52000067");
							writeFlowXmlError(errInfo, inPutDir);
						} catch (Exception e2) {
							e2.printStackTrace();
							Map<String, String> errInfo = new HashMap<String, String>();
							errInfo.put("compoId", ConfigurationKey.COMPONENT_ID);
							errInfo.put("errorCode", "52000017");
							errInfo.put("actionCode", "52000067");
							writeFlowXmlError(errInfo, inPutDir);
						}
					}
					// This runs on every branch, including the error branches. Those branches also
					// hand over the application, document type and generation date, with
					// presetInfoList possibly null.
					documentUtil.addPropertiesList(presetInfoList, application, document_type, generationDate);
				} catch (PluginManagerException e2) {
					tmpStr = new StringBuffer()
							.append("[InputManager]when disposal for distribution.xml,PluginManagerException=")
							.append(e2.getMessage()).toString();
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
							"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
					e2.printStackTrace();
					docbodyErr = 1;
				} catch (IOException e2) {
					tmpStr = new StringBuffer()
							.append("[InputManager]when disposal for distribution.xml or document.xml,IOException=")
							.append(e2.getMessage()).toString();
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
							"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
					e2.printStackTrace();
					documentErr = 1;
				}
			}
		} else {
			SystemLog.writeInfo("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 0,
					"[InputManager]when entryJob(),couldnt get projectIdList from distribution_data.xml,project be deleted?");
		}
		// docbodyErr is acted on before any job details are gathered or the subject is written to
		// a file.
		if (docbodyErr == 1) {
			try {
				entryFailuerJob(inPutDir, workdir, "[InputManage] err when entryJob(),putFaileurJob", 52000010);
				return tmp_job_id;
			} catch (PluginManagerException e2) {
				String failStr = new StringBuffer().append("[InputManager] entryFailuerJob() exception=")
						.append(e2.getMessage()).toString();
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, failStr, ConfigurationKey.COMPONENT_ID,
						52000010, 0, null, e2);
			}
		}
		//ジョブの識別情報を取得する。
		String document_name = "";
		String str_machine_id = "";
		String page_size = "";
		String generation_job_id = "";
		String mail_address = "";
		String resolution = "";
		String user_name = "";
		String user_property = "";
		String str_device_name = "";
		String day_of_week = "";
		String gerneration_date_local = "";
		long totalFileSize = 0L;
		try {
			// The total size is measured on the path that renameDataPath returns. A failure only
			// sets documentErr; the details and the subject below are still gathered before the
			// failure job is registered.
			totalFileSize = documentUtil.getFileSize(documentUtil.renameDataPath());
		} catch (PluginManagerException e2) {
			String errStr = new StringBuffer()
					.append("[InputManager] documentUtil.renameDataPath or getFileSize Exception=")
					.append(e2.getMessage()).append("\t putFailureJob()").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, errStr);
			e2.printStackTrace();
			documentErr = 1;
		}
		try {
			// An exception here stops filling at that field and leaves the rest as empty strings.
			// It is logged but not treated as a failure, so the job is registered with partial
			// details. application is read again, and the application job ID and the resolution
			// depend on it.
			document_name = documentUtil.getDocumentName();
			str_machine_id = documentUtil.getMachineID();
			application = documentUtil.getApplication();
			page_size = documentUtil.getPageSize();
			generation_job_id = documentUtil.getApplicationJobId(application);
			str_device_name = documentUtil.getDeviceName();
			resolution = documentUtil.getResolution(application);
			day_of_week = documentUtil.getDayOfWeek();
			gerneration_date_local = documentUtil.getGenerationDateLoca();
			mail_address = this.globalConfig.getString(ConfigurationKey.ADMIN_MAILADRESS);
		} catch (Exception e2) {
			String errStr = new StringBuffer()
					.append("[InputManager]documentUtil.get:DocumentName,PageCount,Application, pageSize,ApplicationJobId,deviceName,getResolution Exception:")
					.append(e2.getMessage()).toString();
			e2.printStackTrace();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", "entryJob()19", 52000010, 0, errStr);
		}
		//認証情報をファイルに書き出し、ユーザー情報を取得する。
		Map userInfo = null;
		// With a Subject, the subject is written to a file under inPutDir and its user info is
		// read back. The Job below points at "subject.obj" only in this case. Any failure here
		// registers a failure job at once. Without a Subject, the user name and principal stay
		// empty.
		if (authenticate_info != null) {
			AuthenticationUtil authUtil = new AuthenticationUtil(authenticate_info);
			try {
				authUtil.initialize(inPutDir);
				authUtil.writeSubjectintoFile();
				userInfo = authUtil.getUserInfoFromSubject();
			} catch (PluginManagerException e2) {
				String errStr = new StringBuffer().append("disposal subject exception :").append(e2.getMessage())
						.append("  call entryFailureJob").toString();
				int errCode = 52000010;
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, errCode, 0, errStr);
				try {
					entryFailuerJob(inPutDir, workdir, errStr, errCode);
					return tmp_job_id;
				} catch (PluginManagerException e3) {
					String failStr = new StringBuffer().append("[InputManager] entryFailuerJob() PluginManagerException=")
							.append(e3.getMessage()).toString();
					e2.printStackTrace();
					throw new PluginManagerException(ExceptionType.FATAL_ERROR, failStr, ConfigurationKey.COMPONENT_ID,
							52000010, 0, null, e3);
				}
			}
		} else {
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 0,
					"when entryJob() be called, parameter subject==null be gived ");
		}
		// The map is filled in its own try, so an exception while filling it is logged and the
		// entries added so far are still passed on. PAGECOUNT is added only when document.xml
		// lacks it, taken from the section count. PROJECTID is the last project from the loop.
		Map documentProperties = new HashMap();
		try {
			if (userInfo != null && userInfo.size() != 0) {
				user_name = (String) userInfo.get(DocumentKey.USERNAME);
				user_property = (String) userInfo.get(DocumentKey.USERPRINCIPAL);
			}
			documentProperties.put(DocumentKey.PROFILEID, str_profile_id);
			documentProperties.put(DocumentKey.GROUPID, str_GroupID);
			documentProperties.put(DocumentKey.PROJECTID, str_project_id);
			if (!documentUtil.hasBasicProperty(DocumentKey.PAGECOUNT)) {
				documentProperties.put(DocumentKey.PAGECOUNT, String.valueOf(documentUtil.getSectionCount()));
			}
			documentProperties.put(DocumentKey.COUNTSIZE, String.valueOf(totalFileSize));
			documentProperties.put(DocumentKey.ADMIN_MAILADRESS, mail_address);
			documentProperties.put(DocumentKey.USERNAME, user_name);
			documentProperties.put(DocumentKey.DAY_OF_WEEK, day_of_week);
			documentProperties.put(DocumentKey.GENERATIONDATELOCAL, gerneration_date_local);
		} catch (Exception e2) {
			String errStr = new StringBuffer()
					.append("[InputManager] add profileId,projectId,pagerCount,allFileSize adminAddress into Map exception=")
					.append(e2.getMessage()).toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, errStr);
		}
		try {
			// A failure of either call, checked or unchecked, sets documentErr, which is handled
			// just below.
			documentUtil.addProperties(documentProperties);
			documentUtil.writeDocumentAsXml();
		} catch (PluginManagerException e2) {
			String errStr = new StringBuffer()
					.append("[InputManager] documentUtil.addProperties or documentUtil.writeDocumentAsXml  PluginManagerException=")
					.append(e2.getMessage()).append("\t putFailureJob()").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000017, 52000073, errStr);
			e2.printStackTrace();
			documentErr = 1;
		} catch (Exception e2) {
			String errStr = new StringBuffer()
					.append("[InputManager]documentUtil.addProperties or documentUtil.writeDocumentAsXml  Exception=")
					.append(e2.getMessage()).append("\t putFailureJob()").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000017, 52000073, errStr);
			e2.printStackTrace();
			documentErr = 1;
		}
		// Every earlier documentErr cause ends here in a failure job: the file size, a Flow.xml
		// IOException, or the property write.
		if (documentErr == 1) {
			String errStr = "disposal document.xml exception,couldnt enty job,call putFaileJob()";
			try {
				System.out.println(errStr);
				entryFailuerJob(inPutDir, workdir, errStr, 52000010);
				return tmp_job_id;
			} catch (PluginManagerException e2) {
				String failStr = new StringBuffer().append("[InputManager] entryFailuerJob() exception=")
						.append(e2.getMessage()).toString();
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, failStr, ConfigurationKey.COMPONENT_ID,
						52000017, 0, null, e2);
			}
		}
		//ジョブを生成し、JobControllerへ登録する。
		int jobErr = 0;
		try {
			// The job's path is inPutDir, so that directory has to outlive this method; on success
			// only the handler's work area is deleted.
			Job job = new Job(inPutDir, application);
			if (authenticate_info != null) {
				job.setSubjectPath("subject.obj");
			}
			// generationDate is parsed as UTC with the default UTC pattern; a date that does not
			// parse gives no calendar.
			Calendar calendar = DateHandler.convertToCalendar(generationDate, DateHandler.UTC_TIME_ZONE,
					DateHandler.DEFAULT_UTC_PATTERN);
			String jobPath = job.getPath();
			job.setTargetCount(documentUtil.getDistributionPageCount());
			// The long size is narrowed with a plain cast, so a size above 2147483647 wraps:
			// 3000000000 bytes becomes -1294967296.
			job.setTargetSize((int) totalFileSize);
			job.setUserName(user_name);
			job.setUserPrincipal(user_property);
			job.setTargetName(document_name);
			// Device name and machine ID are combined as "name [id]", for example "dev1 [m01]".
			// With empty details the result is " []".
			job.setMachineName(new StringBuffer().append(str_device_name).append(" [").append(str_machine_id)
					.append("]").toString());
			job.setGenerationDate(calendar);
			Map extensionProperty = new HashMap();
			// Values may be null or empty when earlier lookups failed. Project name and project ID
			// come from the last loop pass.
			extensionProperty.put(PROJECT_NAME, project_name);
			extensionProperty.put(HEAD_PAGE_SIZE, page_size);
			extensionProperty.put(GENERATION_JOBID, generation_job_id);
			extensionProperty.put(PROJECT_ID, str_project_id);
			extensionProperty.put(HEAD_PAGE_RESOLUTION, resolution);
			extensionProperty.put(METADATA, documentUtil.getMetadataForLog());
			extensionProperty.put(SCAN_PAGE_COUNT, documentUtil.getScanPageCount());
			extensionProperty.put(MAC_ADDRESS, documentUtil.getMacAddress());
			extensionProperty.put(HOST_ADDRESS, documentUtil.getHostAddress());
			extensionProperty.put(DEVICE_NAME, documentUtil.getDeviceName());
			extensionProperty.put(SdipJobLogInfo.SCAN_TYPE, documentUtil.getScanType());
			extensionProperty.put(SdipJobLogInfo.COLOR_PAGE_COUNT, documentUtil.getColorPageCount());
			extensionProperty.put(SdipJobLogInfo.BW_PAGE_COUNT, documentUtil.getBwPageCount());
			job.setExtensionProperty(extensionProperty);
			if (SystemLog.isDebugEnabled()) {
				String jobType = job.getJobType();
				String jobId = job.getJobId();
				int targetCount = job.getTargetCount();
				int targetSize = job.getTargetSize();
				String jobInfoStr = new StringBuffer().append("[InputManager]The infor for job before put Job is: jobType=")
						.append(jobType).append(" jobId=").append(jobId).append(" TargetCount=").append(targetCount)
						.append(" TargetSize=").append(targetSize).append(" jobPath=").append(jobPath).append(" userName=")
						.append(user_name).append(" userPrincipal=").append(user_property).append(" deviceName=")
						.append(str_device_name).append(" documentName=").append(document_name).append(" projectName=")
						.append(project_name).append(" pageSize=").append(page_size).append(" applicationJobId=")
						.append(generation_job_id).append(" projectId=").append(str_project_id).toString();
				SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 0, jobInfoStr);
			}
			// Any exception from building or putting the job, checked or unchecked, sets jobErr
			// and leads to a failure job.
			this.jobController.putJob(job);
		} catch (JobControllerException e2) {
			String errStr = new StringBuffer().append("[InputManager] when  putJob()JobControllerException= ")
					.append(e2.getName()).append(" call putFaileJob()").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, errStr);
			e2.printStackTrace();
			jobErr = 1;
		} catch (Exception e2) {
			String errStr = new StringBuffer().append("[InputManager]when setInfo int Job or putJob() exception = ")
					.append(e2.getMessage()).append("\t call putFaileJob()").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, errStr);
			e2.printStackTrace();
			jobErr = 1;
		}
		if (jobErr == 1) {
			String errStr = "exception when setInfo int Job or putJob(),couldnt enty job";
			try {
				System.out.println(errStr);
				entryFailuerJob(inPutDir, workdir, errStr, 52000010);
				return tmp_job_id;
			} catch (PluginManagerException e2) {
				String failStr = new StringBuffer().append("entryFailuerJob() exception=").append(e2.getMessage())
						.toString();
				e2.printStackTrace();
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, failStr, ConfigurationKey.COMPONENT_ID,
						52000010, 0, null, e2);
			}
		}
		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
				"InputManager.java", METHOD_NAME, 0, "[InputManager] end call i_JobControl.putJob(job),successed");
		try {
			// Only the handler's work area is removed, because inPutDir is now the job's path. A
			// failed delete is logged, and the job stays registered.
			InputManager.deleteWorkDirectory(workdir);
		} catch (Exception e2) {
			String errStr = new StringBuffer()
					.append("[InputManager] after putJob successed,exception happened when deleteWorkDirectory(sdhWorkArea)=")
					.append(e2.getMessage()).append("\r\nthe folder for sdhWorkArea maybe still exist").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, errStr);
			e2.printStackTrace();
		}
		return tmp_job_id;
	}
	
	/**
	 * 指定ディレクトリのFlow.xmlに致命的エラー情報を書き込む。
	 * @param err_info エラー情報
	 * @param inPutDir Flow.xmlを格納するディレクトリ名
	 * @throws IOException
	 */
	private static void writeFlowXmlError(final Map<String,String> err_info, final String inPutDir) throws IOException {
		// Each call builds a new FlowXmlSetter, adds the one fatal error and persists it to
		// Flow.xml directly under inPutDir, joined with File.separator. On a system whose
		// separator is "/", "/data/work/u1" gives "/data/work/u1/Flow.xml".
		final FlowXmlSetter flow_setter = new FlowXmlSetter();
		flow_setter.init();
		final String flow_xml_path = new StringBuffer(inPutDir).append(File.separator)
								.append("Flow.xml").toString();
		flow_setter.addFatalError(err_info);
		flow_setter.persist(flow_xml_path);
	}
		
	/**
	 * 各メソッドでExceptionが発生した場合のエラー処理
	 * @param inPutDir インプットファイルを格納しているディレクトリ名
	 * @param deDir インプットファイルを格納しているディレクトリ
	 * @param faillog_tmpStr　異常終了の詳細情報
	 * @param err_code　エラーコード
	 * @throws PluginManagerException Exception発生時
	 */
	public void entryFailuerJob(final String inPutDir,final File deDir,final String faillog_tmpStr, final int err_code)
	throws PluginManagerException {
		// There are two modes. With no per-job directory, the failure job points straight at the
		// handler's directory. Otherwise the handler's files are moved into inPutDir one by one,
		// FileUtils.copyDirectory copies over whatever stayed behind, and the failure job points
		// at inPutDir. Both directories are deleted right after putFailureJob returns, so the job
		// controller must take what it needs from failurePath during that call.
		String path=deDir.getPath();
		String error_tmpStr ="";
		try {
			String failurePath;
			if (inPutDir == null) {
				String errStr = "workDirectory=null,put sdhPath to putFailureJob()";
				System.out.println(errStr);
				SystemLog.writeDebug(
						"", ConfigurationKey.COMPONENT_ID, "InputManager.java",
						"entryFailuerJob()", 0, errStr);
				
				failurePath = path;
			} else {
					File sdhDirectory = new File(path);

					File[] sdhFiles = sdhDirectory.listFiles();

					for (int j = 0; j < sdhFiles.length; j++) {
						try {
							String fileName = sdhFiles[j].getName();

							// The boolean result of renameTo is not checked. A file that stays
							// behind is still copied by the copyDirectory step, and one file's
							// exception is printed without stopping the others.
							sdhFiles[j].renameTo(new File(new StringBuffer(inPutDir).append("/").append(fileName).toString()));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					try {
						
					FileUtils.copyDirectory(new File(path), new File(inPutDir));
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				failurePath = inPutDir;
			}
			// Each failure job is logged with action code 52000076 and notify set, carrying the
			// caller's error code and its message as the note.
			SystemLogInfo logInfo = new SystemLogInfo();
			logInfo.setComponentID(ConfigurationKey.COMPONENT_ID);
			logInfo.setErrorCode(err_code);
			logInfo.setActionCode(52000076);
			logInfo.setNote(faillog_tmpStr);
			logInfo.setNotify(true);
			this.jobController.putFailureJob(failurePath, logInfo);
		} catch (JobControllerException ex) {
			error_tmpStr = new StringBuffer("call i_JobControl.putFailureJob JobControllerException=").append(ex.getMessage()).toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID, "InputManager.java", "entryFailuerJob()",
					52000010, 0, error_tmpStr);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, error_tmpStr, ConfigurationKey.COMPONENT_ID,
					52000010, 0, null, ex);
		}
		try {
			// Deletion errors are only logged at debug level, and the method then returns
			// normally.
			if(inPutDir!=null)
			{
				InputManager.deleteWorkDirectory(new File(inPutDir));
			}
		
			InputManager.deleteWorkDirectory(deDir);
		} catch (Exception e1) {
			error_tmpStr = new StringBuffer("after putFailureJob,when deleteDirectory,Exception=")
					.append(e1.getMessage()).append("dont throw exception").toString();
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", "entryFailuerJob()", 0, error_tmpStr);
		}
	}

	/**
	 * 各イベントを受信して処理を行う。
	 * 
	 * @param message 受信したイベントを表す文字列
	 */
	public void recvMessage(final String message) {
		// Dispatches on the exact message string. Messages in the two empty branches, and any
		// unknown string, are ignored. LOCAL_INIT and RELOAD_LOCAL errors are logged, SHUTDOWN
		// errors are dropped without a log, and GLOBAL_INIT and RELOAD run with no wrapper here.
		String METHOD_NAME = "recvMessage()";
		if ("LOCAL_INIT".equals(message)) {
			try {
				this.localInit();
			} catch (Exception e) {
				e.printStackTrace();
				String tmpStr = new StringBuffer()
						.append("this.localInit() exception=")
						.append(e.getMessage())
						.append("dont throw exception").toString();
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						METHOD_NAME,
						52000010,
						0,
						tmpStr);
			}
			
		} else if ("GLOBAL_INIT".equals(message)) {
			this.globalInit();

		} else if ("START_SERVICE".equals(message)
				|| "STOP_SERVICE".equals(message)
				|| "BACKUP".equals(message)
				|| "RESTORE".equals(message)
				|| "RESUME".equals(message)) {
		} else if ("SHUTDOWN".equals(message)) {
			try {
				this.shutdownPlugins();
			} catch (Exception e3) {
			}
		} else if ("RELOAD_LOCAL".equals(message)) {
			try {
				this.reinitializePlugins();
			} catch (Exception e) {
				e.printStackTrace();
				String tmpStr = new StringBuffer("this.pluginsInit() exception=")
						.append(e.getMessage()).append("dont throw exception")
						.toString();
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
						"InputManager.java", METHOD_NAME,
						52000010, 0, tmpStr);
			}
		} else if ("RELOAD".equals(message)) {
			this.reloadPlugins();
		} else if ("DOWNLOAD".equals(message)
				|| "UPLOAD".equals(message)
				|| "INITIALIZE".equals(message)
				|| "RECOVERY".equals(message)
				|| "MAINTENANCE".equals(message)) {
		} else if ("UNLOCK".equals(message)) {
			// The size test runs before taking the lock and only skips the work when nothing is
			// waiting. Under the lock each recorded host gets one retrieveFaxJob call through its
			// own Messenger. HTTP and I/O errors are logged per host, and the loop goes on. The
			// set is then cleared, including hosts whose call failed, so those are not retried
			// until entryJob records them again.
			if (this.faxRetrievalHosts != null && this.faxRetrievalHosts.size() > 0) {
				synchronized(this.faxRetrievalHosts)
				{
					Iterator key_set = this.faxRetrievalHosts.iterator();
					String hostAddress = null;
					while(key_set.hasNext())
					{
						hostAddress = (String) key_set.next();
						String ipAddress = hostAddress;
						Messenger controller = new Messenger();
						try {
							controller.retrieveFaxJob(ipAddress);
						} catch (HttpException e) {
							SystemLog.writeError("FaxJobRetriever.java", 
									"run()", 
									ConfigurationKey.COMPONENT_ID, 
									"", 
									0, 
									new StringBuffer("Failed to retrieve stored fax jobs in [").append(ipAddress)
									.append("]")
									.toString());
						} catch (IOException e) {
							SystemLog.writeError("FaxJobRetriever.java", 
									"run()", 
									ConfigurationKey.COMPONENT_ID, 
									"", 
									0, 
									new StringBuffer("Failed to retrieve stored fax jobs in [").append(ipAddress)
										.append("] ")
										.append(e.getMessage())
										.toString());
						}
					}
					this.faxRetrievalHosts.clear();
				}
			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////////

	/**
	 * グローバル初期化を行う。
	 * すべてのプラグインに対し、グローバル初期化を行う。
	 */
	private void globalInit() {
		// Calls initialize(2), the value of INITIALIZE_MODE_GLOBAL, on each loaded plug-in. A
		// plug-in that returns false or throws leaves initRes false and is dropped. The drop goes
		// through the iterator, which removes it from the plugins map without a
		// ConcurrentModificationException.
		String METHOD_NAME = "globalInit()";
		String pluginID = null;
		Iterator itr = this.plugins.keySet().iterator();
		while (itr.hasNext()) {
			boolean initRes = false;
			pluginID = (String) itr.next();
			try {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
							"InputManager.java", METHOD_NAME, 0,
							new StringBuffer("Initializing plug-in [")
									.append(pluginID).append("]").toString());
				}

				initRes = ((InputPluginInterface) plugins.get(pluginID)).initialize(2);

			} catch (PluginException e) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									METHOD_NAME,
									52000010,
									0,
									new StringBuffer(
											"The plug-in generated exception during initializeGlobal. Plug-in ID [")
											.append(pluginID).append("]")
											.toString(), e);
				}
			} catch (Exception e) {
				SystemLog
						.writeError(
								"",
								ConfigurationKey.COMPONENT_ID,
								"InputManager.java",
								METHOD_NAME,
								52000010,
								0,
								new StringBuffer(
										"The plug-in generated an illegal exception during initializeGlobal. Plug-in ID [")
										.append(pluginID).append("]")
										.toString(), e);
			}
			if (initRes) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									METHOD_NAME,
									0,
									new StringBuffer(
											"Successfully initialize(global) plugin. PluginID [")
											.append(pluginID).append("]")
											.toString());
				}
			} else {
				// Remove from running plugin list
				itr.remove();
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									METHOD_NAME,
									0,
									new StringBuffer(
											"Failed to initialize(global) plugin. Removing it from available plug-in list. [")
											.append(pluginID).append("]")
											.toString());
				}
			}
		}
	}

	/**
	 * プラグインのロードを行う。 プラグインコンテナを生成し、各プラグインのロードを行う。
	 */
	private void loadPlugins() throws ClassNotFoundException {
		// The container class comes from the configuration. If it cannot be made, nothing is
		// loaded and the plugins map keeps what it held. The map is not cleared first, so a module
		// whose ID is already present, or a second module with the same ID, replaces the earlier
		// entry. Modules that are not InputPluginInterface, or whose getPluginID returns null,
		// returns empty or throws, are skipped with a log.
		Object o = null;
		String diconPath = this.globalConfig.getString(ConfigurationKey.DICON_PATH);
		this.pluginContainer = this.createPluginContainer();
		if (this.pluginContainer == null) {
			String tmpStr = "when loadPlugins() be called ,i_PluginContainer==null,sth wrong?";
			System.out.println(tmpStr);
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", "loadPlugins()", 52000010,
					0, tmpStr);
			return;
		}
		// The container is initialized with the dicon path before load. load may return null,
		// which is logged as no available plug-in.
		this.pluginContainer.initialize(diconPath);

		List moduleList = null;

		moduleList = this.pluginContainer.load();
		if (moduleList != null) {
			Iterator iter = moduleList.iterator();
			while (iter.hasNext()) {
				o = iter.next();
				if (o != null) {
					if (o instanceof InputPluginInterface) {
						String pluginID = null;
						try {
							pluginID = ((InputPluginInterface) o).getPluginID();
						} catch (Exception e) {
							pluginID = null;
							SystemLog.writeError("",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									"loadPlugins()",
									52000010,
									0,
									"An exception generated while acquiring a plug-in ID.",
									e);
						}

						// compareTo("") == 0 holds exactly for the empty string.
						if ((pluginID == null) || (pluginID.compareTo("") == 0)) {
							SystemLog.writeError(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									"loadPlugins()",
									52000010,
									new StringBuffer(
											"A plug-in did not return plugin ID. Plug-in's classpath : [")
											.append(o.getClass().getName())
											.append("]").toString());
							continue;
						} else {
							this.plugins.put(pluginID, o);

							if (SystemLog.isDebugEnabled()) {
								SystemLog.writeDebug("",
										ConfigurationKey.COMPONENT_ID,
										"InputManager.java",
										"loadPlugins()",
										0,
										new StringBuffer("Loaded plug-in : ")
												.append(pluginID).toString());
							}
						}

					} else {
						SystemLog.writeDebug(
								"",
								ConfigurationKey.COMPONENT_ID,
								"InputManager.java",
								"loadPlugins()",
								52000010,
								new StringBuffer(
										"A module is not an input plug-in. The module's classpath : [")
										.append(o.getClass().getName())
										.append("]").toString());
						continue;
					}
				}
			}
		} else {
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", "loadPlugin()",
					0, "No available plugin.");
		}
	}

	/**
	 * ローカル初期化を行う。<br>
	 * ・プラグイン情報とシステム作業領域へのパスの設定<br>
	 * ・プラグインのロード<br>
	 * ・ロードした各プラグインのローカル初期化を行う。初期化に失敗したプラグインは一覧から除く。
	 */
	private void localInit() {       
		// pluginData and workPath are set before loading, because entryJob and enumeratePlugins
		// depend on them. Both paths are plain concatenations with no separator added: data path
		// "/var/xg" and work folder "/work/" give "/var/xg/work/". A missing system property is
		// appended as the text "null".
		String installPath = System.getProperty(ConfigurationKey.XG_INSTALL_PATH);
		String pluginFolder = this.globalConfig.getString(ConfigurationKey.BASE_PLUGIN_FOLDER);
		this.pluginData = new PluginData(new StringBuffer().append(installPath).append(pluginFolder).toString());
		String workFolder = this.globalConfig.getString(ConfigurationKey.WORK_PATH);
		String dataPath = System.getProperty(ConfigurationKey.XG_DATA_PATH);
		this.workPath = new StringBuffer().append(dataPath).append(workFolder).toString();

		// プラグインのロード
		try {
			// A load failure is logged, and the local initialization below still runs over
			// whatever the map holds.
			this.loadPlugins();
		} catch (Exception e) {
			e.printStackTrace();
			String tmpStr = new StringBuffer().append("this.loadPlugins() exception=").append(e.getMessage())
					.append("dont throw exception").toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", "recvMessage()", 52000010, 0, tmpStr);
		}

		// 各プラグインのローカル初期化
		String pluginID = null;
		InputPluginInterface plugin = null;

		// Each plug-in gets initialize(1), the value of INITIALIZE_MODE_LOCAL. As in globalInit, a
		// false result or an exception removes it from the map through the iterator.
		Iterator itr = this.plugins.keySet().iterator();
		while (itr.hasNext()) {
			boolean initRes = false;

			pluginID = (String) itr.next();
			
			try {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
							"InputManager.java",
							"initializeLocal()", 0,
							new StringBuffer("Initializing plug-in [").append(
									pluginID).append("]").toString());
				}
				plugin = (InputPluginInterface) plugins.get(pluginID);

				initRes = plugin.initialize(1);

			} catch (PluginException e) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									"initializeLocal()",
									52000010,
									0,
									new StringBuffer(
											"The plug-in generated exception during initializeLocal. Plug-in ID [")
											.append(pluginID).append("]")
											.toString(), e);
				}
			} catch (Exception e) {
				SystemLog
						.writeError(
								"",
								ConfigurationKey.COMPONENT_ID,
								"InputManager.java",
								"initializeLocal()",
								52000010,
								0,
								new StringBuffer(
										"The plug-in generated an illegal exception during initializeLocal. Plug-in ID [")
										.append(pluginID).append("]")
										.toString(), e);
			}

			if (initRes) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									"initializeLocal()",
									0,
									new StringBuffer(
											"Successfully initialize(local) plugin. PluginID [")
											.append(pluginID).append("]")
											.toString());
				}
			} else {
				// Remove from running plugin list
				itr.remove();
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									"initializeLocal()",
									0,
									new StringBuffer(
											"Failed to initialize(local) plugin. Removing it from available plug-in list. [")
											.append(pluginID).append("]")
											.toString());
				}
			}
		}
	}

	/**
	 * 各プラグインの再初期化を行う。
	 * 
	 * @throws PluginException
	 *             プラグインの再初期化で例外が発生した時に通知
	 */
	private void reinitializePlugins() throws PluginException {
		// Calls initialize(3) on each plug-in, ignores the return value and removes nothing. The
		// first PluginException or runtime exception ends the loop, so later plug-ins are not
		// reinitialized; recvMessage logs the exception.
		String pluginID = null;
		InputPluginInterface plugin = null;
		Iterator itr = this.plugins.keySet().iterator();
		while (itr.hasNext()) {
			pluginID = (String) itr.next();
			plugin = (InputPluginInterface) plugins.get(pluginID);

			plugin.initialize(3);
		}	
	}

	/**
	 * 各プラグインを再読み込みする。
	 */
	private void reloadPlugins() {
		// Calls initialize(4) on each plug-in and ignores the return value. Every Throwable is
		// swallowed, including one from the iterator, so one failing plug-in does not stop the
		// rest.
		String pluginID = null;
		InputPluginInterface plugin = null;
		Iterator itr = this.plugins.keySet().iterator();
		while (itr.hasNext()) {
			try {
				pluginID = (String) itr.next();
				plugin = (InputPluginInterface) plugins.get(pluginID);

				plugin.initialize(4);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * 各プラグインから取得したバックアップデータをプラグインに戻す。
	 * 
	 * @param backupDirPath バックアップファイルが存在するディレクトリへのパス。
	 * @throws PluginManagerException
	 *             処理実行時に例外が発生した場合通知
	 */
	private void restoreBackup(final String backupDirPath) throws PluginManagerException {
		// Builds the same per-plug-in path that the BACKUP branch of execute writes:
		// backupDirPath, a slash if missing, the ConfigurationKey.BASE_PLUGIN_FOLDER constant, a
		// slash, the plug-in ID and a final slash. For "/bk" and plug-in "p1" the path is "/bk/"
		// plus the folder constant plus "/p1/".
		if (backupDirPath == null) {
			throw (new PluginManagerException(
					ExceptionType.INVALID_PARAMETER,
					"NULL is specified for backup path.",
					ConfigurationKey.COMPONENT_ID, 0, 0));
		}
		StringBuffer path = new StringBuffer(backupDirPath);
		if (!path.toString().endsWith("/")) {
			path.append("/");
		}
		path.append(ConfigurationKey.BASE_PLUGIN_FOLDER).append("/");

		String pluginID = null;
		InputPluginInterface plugin = null;

		Iterator it = plugins.keySet().iterator();
		while (it.hasNext()) {
			pluginID = (String) it.next();
			plugin = (InputPluginInterface) plugins.get(pluginID);

			try {
				StringBuffer backupPath = new StringBuffer(path.toString());
				backupPath.append(pluginID).append("/");
				File pathFile = null;
				boolean hasPath = false;
				pathFile = new File(backupPath.toString());
				// A plug-in with no existing directory is still called, with null, rather than
				// skipped.
				if (pathFile.exists() && pathFile.isDirectory()) {
					hasPath = true;
				}

				if (hasPath) {
					plugin.restore(backupPath.toString());
				} else {
					plugin.restore(null);
				}
			} catch (PluginException e) {
				// SPECIFIED_FUNCTION_NOT_SUPPORTED is ignored and the loop goes on. Any other
				// PluginException, or any other Throwable, aborts the restore for the remaining
				// plug-ins. The PluginManagerException thrown in this clause is not caught by the
				// Throwable clause below, because sibling catch clauses only cover the try block.
				if (!e.getType().equals(
						ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)) {
					e.printStackTrace();
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
							"InputManager.java",
							"maintenanceRestore()",
							52000010,
							0,
							new StringBuffer(
									"An exception generated while the plug-in is restoring the backup data. Plug-in ID [")
									.append(pluginID).append("]").toString(),
							e);
					throw new PluginManagerException(
							ExceptionType.UNEXPECTED_EXCEPTION, null,
							ConfigurationKey.COMPONENT_ID, 0, 0, null, e);
				}
			} catch (Throwable th) {
				th.printStackTrace();
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						"maintenanceRestore()",
						52000010,
						0,
						new StringBuffer(
								"An exception generated while the plug-in is restoring the backup data. Plug-in ID [")
								.append(pluginID).append("]").toString(), th);
				throw new PluginManagerException(
						ExceptionType.UNEXPECTED_EXCEPTION, null,
						ConfigurationKey.COMPONENT_ID, 0, 0, null, th);
			}
		}
	}

	/**
	 * 各プラグインに設定の初期化を促す。
	 * 
	 * @throws PluginManagerException Exception発生時
	 */
	private void initializePluginSettings() throws PluginManagerException {
		// progressCount counts finished plug-ins for getProgress. It is reset to 0 and rises after
		// each successful initializeSettings. The first failure aborts the run and leaves the
		// count at the number already done.
		progressCount = this.plugins.size();

		progressCount = 0;
		String pluginID = null;
		InputPluginInterface plugin = null;
		Iterator it = plugins.keySet().iterator();
		while (it.hasNext()) {
			pluginID = (String) it.next();
			plugin = (InputPluginInterface) plugins.get(pluginID);

			try {
				plugin.initializeSettings();
			} catch (PluginException e) {
				throw new PluginManagerException(ExceptionType.FATAL_ERROR,
						null, ConfigurationKey.COMPONENT_ID,
						52000010, 0, null, e);
			} catch (Exception e) {
				throw new PluginManagerException(
						ExceptionType.UNEXPECTED_EXCEPTION, null,
						ConfigurationKey.COMPONENT_ID,
						52000010, 0, null, e);
			}

			progressCount++;
		}
	}

	/**
	 * 各プラグインに処理の復旧処理を促す。
	 * 
	 * @throws PluginManagerException Exception発生時
	 */
	private void recoverPlugins() throws PluginManagerException {
		// Same counting as the settings run: progressCount starts at 0 and rises after each
		// successful recovery, and the first failure stops the loop.
		progressCount = this.plugins.size();

		progressCount = 0;
		String pluginID = null;
		InputPluginInterface plugin = null;
		Iterator it = plugins.keySet().iterator();
		while (it.hasNext()) {
			pluginID = (String) it.next();
			plugin = (InputPluginInterface) plugins.get(pluginID);

			try {
				plugin.recovery();
			} catch (PluginException e) {
				throw new PluginManagerException(ExceptionType.FATAL_ERROR,
						null, ConfigurationKey.COMPONENT_ID,
						52000010, 0, null, e);
			} catch (Exception e) {
				throw new PluginManagerException(
						ExceptionType.UNEXPECTED_EXCEPTION, null,
						ConfigurationKey.COMPONENT_ID,
						52000010, 0, null, e);
			}
			progressCount++;
		}
	}

	/**
	 * 自身が起動しているJVMが終了される時の処理を行う。 すべてのプラグインに対し、シャットダウン処理を行う。
	 */
	private void shutdownPlugins() {
		// Each plug-in's shutdown runs even if an earlier one threw, because Exceptions and other
		// Throwables are logged and swallowed. The container is unloaded after all of them, and
		// the plugins map itself keeps its entries.
		String METHOD_NAME = "shutdown()";
		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID, "InputManager.java",
				METHOD_NAME, 0, 0, "Start");
		
		String pluginID = null;
		InputPluginInterface plugin = null;

		Iterator itr = this.plugins.keySet().iterator();
		while (itr.hasNext()) {
			pluginID = (String) itr.next();
			plugin = (InputPluginInterface) plugins.get(pluginID);

			try {
				plugin.shutdown();
			} catch (Exception e) {
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						METHOD_NAME,
						52000010,
						0,
						new StringBuffer(
								"The plug-in generated an exception during shutdown. Plug-in ID [")
								.append(pluginID).append("]").toString(), e);
			} catch (Throwable e) {
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						METHOD_NAME,
						52000010,
						0,
						new StringBuffer(
								"The plug-in generated a Throwable during shutdown. Plug-in ID [")
								.append(pluginID).append("]").toString(), e);
			}
		}
		unload();
		
		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
				"InputManager.java", METHOD_NAME, 0, 0,
				"end");
	}

	private void unload()
	{
		// Unloads through the container created in loadPlugins; the plugins map is not touched
		// here.
		this.pluginContainer.unload();
	}
	
	
	/**
	 * 引数のフォルダ直下のファイルを削除し、フォルダ自身も削除する
	 * @param deDir　削除対象のInputDir
	 */
	private static void deleteWorkDirectory(final File deDir)
	{   

		// Removes only the directory's direct children, then the directory itself. File.delete
		// returns false instead of throwing, so a subdirectory that still has content, and with it
		// the directory, stays in place with nothing logged. A null or missing directory is logged
		// at debug level and ignored.
		if(deDir==null)
		{
			String tmpStr = "parameter File=null";
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", "deleteWorkDirectory()", 0, tmpStr);
			return;
		}else
		{
			if(!deDir.exists())
			{
				String tmpStr = new StringBuffer(deDir.getPath()).append("is not exists,neednt to delete,return").toString();
				SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", "deleteWorkDirectory()", 0, tmpStr);
				return;
			}
		}

	
			//sdhDirectory内にあるファイルをリストし、各ファイルを削除する
			File[] sdhfiles = null;
			sdhfiles = deDir.listFiles();
			if(sdhfiles != null &&sdhfiles.length > 0)
			{
				for(int sdhountz = 0;sdhountz < sdhfiles.length; sdhountz++)
				{
					sdhfiles[sdhountz].delete(); 
				}
			}
			deDir.delete();
	
	}

	/**
	 * 登録されているすべてのPlug-Inの取得を行う。
	 * 
	 * @return Plug-In ID：Plug-In Name形式
	 * @throws PluginManagerException プラグイン情報の取得に失敗した場合
	 */
	public Map enumeratePlugins() throws PluginManagerException {
		// Maps each loaded plug-in ID to its display name from pluginData. Plug-ins without a name
		// entry are left out with an info log. The first lookup exception aborts the whole listing
		// with FATAL_ERROR.
		String METHOD_NAME = "enumeratePlugins()";
		Set pluginIDSet = null;
		Iterator iterator = null;
		Map rtnMap = new HashMap();

		pluginIDSet = plugins.keySet();
		if (pluginIDSet == null) {
			return rtnMap;
		} else {
			iterator = pluginIDSet.iterator();
		}
		String pluginID = null;
		while (iterator.hasNext()) {
			pluginID = (String) iterator.next();
			if (pluginID == null) {
				continue;
			}
			Map infoMap = null;
			try {
    			infoMap = pluginData.getAttribute(pluginID, ConfigurationKey.PLUGIN_NAME);
			} catch (Exception ex) {
				String tmpStr = new StringBuffer(
						"plugin_info_provider.getAttribute(pluginId, ConfigurationKey.PLUGIN_NAME,LANGUAGE, COUNTRY) exception")
						.append(ex.getMessage()).toString();
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, 
						tmpStr, 
						ConfigurationKey.COMPONENT_ID, 
						5200010, 0, null, ex);			
				}
			if (infoMap != null) {
				// The map returned by getAttribute is read by plug-in ID to get the display name.
				String pluginName = (String) infoMap.get(pluginID);
				if (pluginName != null) {
					rtnMap.put(pluginID, pluginName);
				} else {
					SystemLog.writeInfo(
							"",
							ConfigurationKey.COMPONENT_ID,
							"InputManager.java",
							METHOD_NAME,
							0,
							0,
							"[InputManager] Display name not found Plug-in Info XML file.");
				}
			} else {
				SystemLog.writeInfo(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						METHOD_NAME,
						0,
						0,
						"[InputManager] plugin_info_provider.getAttribute() return null");
			}
		}
		return rtnMap;
	}

	/**
	 * プラグイン属性の取得には対応していないため、常にnullを返す。
	 * 
	 * @param pluginID プラグインID
	 * @param attribute 属性
	 * @return null
	 * @throws PluginManagerException 発生しない
	 */
	public Map getPluginAttribute(String pluginID, String attribute) throws PluginManagerException {
		return null;
	}

    /**
     * 言語指定付きのUI取得には対応していないため、常にnullを返す。
     */
    public Document getUI(String pluginID, String event_type, Map screen_data, String str_user_lang)
    throws PluginManagerException
    {
        // Only prints to standard output; the plug-in ID, screen data and language are not used.
        System.out.println("[InputManager]enter getUI(pluginID,screenID,screenData,language)");
       return null;
    }
	
	/**
	 * 指定プラグインの指定UIを取得する。
	 * 
	 * @param pluginID プラグインID
	 * @param Screen_id　画面ID
	 * @param screen_data　画面のデータ
	 * @return Document プラグインから取得したUI
	 * @throws PluginManagerException プラグインが存在しない場合、またはプラグインが例外を発生させた場合に通知
	 */
	public Document getUI(String pluginID, String Screen_id, Map screen_data) throws PluginManagerException {
		InputPluginInterface target;
		String tmpStr="";
		String METHOD_NAME = "getUI()";
		PluginManagerException newException = null;
		// Checks run in order: a null plug-in ID or screen ID, then an unknown plug-in, each
		// failing with FATAL_ERROR. Null or empty screen data is only logged and still passed to
		// the plug-in. A null document from the plug-in is logged and returned as is.
		if (pluginID == null || (Screen_id== null)) {// checkPlugin
			tmpStr = "[InputManager]pluginID=null or screenID=null when getUI() ";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
			newException = new PluginManagerException(ExceptionType.FATAL_ERROR, 
					tmpStr, 
					ConfigurationKey.COMPONENT_ID, 
					52000010, 0);
			throw newException;
		}

		else {
			target = (InputPluginInterface) plugins.get(pluginID);
			if (target == null) {
				System.out.println();
				tmpStr = "[InputManager] target is null,getInputPluginInstance() Failed throw exception";
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
				newException = new PluginManagerException(ExceptionType.FATAL_ERROR, 
						tmpStr, 
						ConfigurationKey.COMPONENT_ID, 
						52000010, 0);
				throw newException;
			}
			if(Screen_id == null)
			{
				tmpStr = "[InputManager] screenID==null when call target.getUI()";
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 52000042, 0, tmpStr);
				newException = new PluginManagerException(ExceptionType.FATAL_ERROR, 
						tmpStr, 
						ConfigurationKey.COMPONENT_ID, 
						52000042, 0);
				throw newException;
			}
			tmpStr = new StringBuffer("[InputManager] screenID is:").append(Screen_id).toString();
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 0, tmpStr);
			
			if(screen_data==null||screen_data.size() ==0)
			{
				tmpStr = "[InputManager] screenData==null||screenData.size() ==0 when call target.getUI()";
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, 52000042, 0, tmpStr);
				
			}
			
			try
			{
				Document rtn_doc = target.getUI(Screen_id, screen_data);
				if(rtn_doc == null)
				{
					tmpStr = "[InputManager]return document is null";
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
							"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);
				}
				return rtn_doc;
				
			}catch(PluginException e)
			{
				tmpStr =new StringBuffer("[InputManager] target.getUI exception() return null").append(e.getMessage()).toString();
				e.printStackTrace();
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
						"InputManager.java", METHOD_NAME, e.getErrorCode(), 0, tmpStr);
				
			  	// A PluginException of type INVALID_RETURN_VALUE is rethrown with the plug-in's
			  	// component ID and action code 0. Any other type keeps the plug-in's type, error
			  	// code and action code. Its message is the debug summary when debug logging is on,
			  	// and otherwise the error text logged above. Unchecked exceptions from the plug-in
			  	// are not caught here and reach the caller unwrapped.
			  	if ((e.getType()).equals(ExceptionType.INVALID_RETURN_VALUE)) {
            		throw new PluginManagerException(
            				ExceptionType.INVALID_RETURN_VALUE, e.getMessage(),
                            e.getComponentID(), e.getErrorCode(), 0, null, e);
            	}
            	PluginManagerException pe = null;
            	String componentID = null;
            	try {
            		// If reading the component ID throws, an empty ID is used so the wrapper can
            		// still be built.
            		componentID = e.getComponentID();
            	} catch (Exception ex) {
            		tmpStr = new StringBuffer("e.getComponentID() exception=").append(ex.getMessage()).toString();
            		System.out.println(tmpStr);
            		componentID = "";
            	}
            	if (SystemLog.isDebugEnabled()) {
            		tmpStr = new StringBuffer("PluginException e=")
            				.append(e.getType()
                            .getName()).append("\t")
                            .append("errCode=").append(String.valueOf(e.getErrorCode())).append("\t")
                            .append("actionCode=").append(String.valueOf(e.getActionCode()))
                            .append("ComponetID=").append(componentID).toString();
            		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
            				"InputManager.java", "uiEvent()", e.getErrorCode(), 0, tmpStr);
            		System.out.println(tmpStr);
            	}
            	pe = new PluginManagerException(e.getType(), tmpStr, componentID, 
            			e.getErrorCode(), e.getActionCode(), null, e);
            	throw pe;
			}
			
			
		}
		
		 
	}

	/**
	 * Plug-Inのイベント発生時の処理を行う。<br>
	 * Plug-Inから返された値はそのまま返す。
	 * 
	 * @param pluginID Plug-In ID
	 * @param trigger 発生したイベントに対する要素IDを表す。
	 * @param event_type 発生したイベントのタイプを表す。
	 * @param event_data イベント発生時のデータを表す。
	 * @param following_event_data イベント発生時の画面のデータを表す。イベントによって変化する。
	 * @param operator_info イベントの実行者の情報を表す。
	 * @param str_user_lang 実行者の使用言語を表す。
	 * @return EventResult
	 * @throws PluginManagerException プラグインが存在しない場合、またはプラグインが例外を発生させた場合
	 */
	public EventResult uiEvent(String pluginID, String trigger,
			String event_type, String event_data, Map following_event_data,
			Subject operator_info, String str_user_lang)throws PluginManagerException {
		String METHOD_NAME = "uiEvent()";
		String tmpStr ="";
		EventResult result = null;
		PluginManagerException pe = null;
		InputPluginInterface target = (InputPluginInterface) plugins.get(pluginID);
		// An ID with no loaded plug-in fails with FATAL_ERROR before any plug-in is called.
		if (target == null) {
			tmpStr = "[InputManager] target is null,getInputPluginInstance() Failed";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,  
					"InputManager.java", METHOD_NAME, 52000010, 0, tmpStr);  
		  
            throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, tmpStr,
                    ConfigurationKey.COMPONENT_ID, 52000010, 0);
		}
		tmpStr = new StringBuffer("[InputManager] target=").append(target.getClass().getName()).toString();
        try {
            result = target.uiEvent(trigger, event_type,event_data, following_event_data,
            		operator_info, str_user_lang);
        } catch (PluginException e) {        	
            e.printStackTrace();
            // A PluginException is mapped as in getUI. Any other exception becomes
            // UNEXPECTED_EXCEPTION with this component's ID and error code 52000010.
            if ((e.getType()).equals(ExceptionType.INVALID_RETURN_VALUE)) {
            	pe =new PluginManagerException(
            			ExceptionType.INVALID_RETURN_VALUE, e.getMessage(),
                        e.getComponentID(), e.getErrorCode(), 0, null, e);
            	throw pe;
            }
            
            String componentID = null;
            try {
        		componentID = e.getComponentID();
        	} catch (Exception ex) {
        		tmpStr = new StringBuffer("e.getComponentID() exception=")
        			.append(ex.getMessage()).toString();
        		System.out.println(tmpStr);
        		componentID = "";
        	}
            
            if (SystemLog.isDebugEnabled()) {
            	tmpStr = new StringBuffer("PluginException e=")
            			.append(e.getType()
                        .getName()).append("\t")
                        .append("errCode=").append(String.valueOf(e.getErrorCode())).append("\t")
                        .append("actionCode=").append(String.valueOf(e.getActionCode()))
                        .append("ComponetID=").append(componentID).toString();                		
                        SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
                    "InputManager.java", METHOD_NAME, e.getErrorCode(), 0, tmpStr);
                System.out.println(tmpStr);
            }
            
        	pe = new PluginManagerException(e.getType(), tmpStr, componentID, 
        			e.getErrorCode(), e.getActionCode(), null, e);
        	throw pe;
        } catch (Exception e) {
        	e.printStackTrace();
        	tmpStr= new StringBuffer(
        			"target.uiEvent() exception=").append(e.getMessage())
                    	.append("\t(not PluginException!!)").toString();
            SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
                    "InputManager.java", METHOD_NAME,
                    52000010, 0, 
                    tmpStr);  
            pe = new PluginManagerException(
                    ExceptionType.UNEXPECTED_EXCEPTION, tmpStr,
                    ConfigurationKey.COMPONENT_ID, 52000010, 
                    0, 
                    null, e);
            throw pe;
        }
        
        // A result whose isSuccess is false is only logged at debug level and returned to the
        // caller unchanged.
        if(result.isSuccess()== false)
        	{
        		tmpStr = "[InputManager] eventResult=false";
        		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,  
        		"InputManager.java", METHOD_NAME, 0,  tmpStr);
        	}
        	return result;
        }

	/**
	 * ターゲット一覧の生成には対応していないため、常にnullを返す。
	 * 
	 * @param pluginID Plug-In ID
	 * @param target_data ターゲットのデータ
	 * @param UILanguage 言語指定を表す。
	 * @return null
	 * @throws PluginManagerException 発生しない
	 */
	public List generateTargetList(String pluginID, Map target_data, String UILanguage) throws PluginManagerException {
		return null;
	}

	
	/**
	 * ターゲットの設定を受け付ける。処理は行わず、常に<code>true</code>を返す。
	 * 
	 * @param pluginID Plug-In ID
	 * @param target_List ターゲットの一覧
	 * @param str_user_lang 言語指定を表す。
	 * @return boolean 常に<code>true</code>
	 * @throws PluginManagerException 発生しない
	 */
	public boolean setTarget(String pluginID, Map target_List, String str_user_lang)
			throws PluginManagerException {
		return true;
	}

	/**
	 * ターゲットの削除には対応していないため、常に<code>false</code>を返す。
	 * 
	 * @param pluginID プラグインID
	 * @param target_List ターゲットの一覧
	 * @param str_user_lang 言語指定を表す。
	 * @return boolean 常に<code>false</code>
	 * @throws PluginManagerException 発生しない
	 */
	public boolean deleteTarget(String pluginID, Map target_List, String str_user_lang)
			throws PluginManagerException {
		return false;
	}

	/**
	 * Reads the language resource straight from pluginData, so it does not check whether the
	 * plug-in is in the plugins map. A null plug-in ID fails with FATAL_ERROR. A
	 * PluginManagerUtilityException becomes SPECIFIED_LANGUAGE_NOT_SUPPORTED, and any other
	 * exception becomes FATAL_ERROR. A null language is passed through unchecked.
	 */
	public Document getUILanguage(String pluginID, String UILanguage) throws PluginManagerException {
		Document Doc = null;
		String METHOD_NAME = "getUILanguage()";
		String tmpStr = new StringBuffer(
				"[InputManager] enter getUILanguage(),language= ")
				.append(UILanguage).toString();
		SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
				"InputManager.java", METHOD_NAME, 0, tmpStr);
		if (pluginID == null) {
			tmpStr = "PluginID =null when call getUILanguage()";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME,
					52000010, 0, tmpStr);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, tmpStr,
					ConfigurationKey.COMPONENT_ID, 52000010, 0);
		}
		// プラグイン情報からPlug-In UI 言語リソースXMLを取得する。
		try {
			Doc = this.pluginData.getUILanguage(pluginID, UILanguage);
		} catch (PluginManagerUtilityException e) {
			tmpStr = new StringBuffer("[InputManger] ").append(
					"Caught PluginManagerUtilityException when call ").append(
					"plugin_info_provider::getUILanguage(pluginID, language) . \r\n").append(
					"Failed to retreive plug-in UI language XML.  ").append(
					"Plug-in ID [").append(pluginID).append("] ").append(
					"Specified language [").append(UILanguage)
					.append("]")
					.toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME,
					52000010, 0, tmpStr);
			throw new PluginManagerException(
					ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED, null,
					ConfigurationKey.COMPONENT_ID, 52000010, 0, null, e);
		} catch (Exception e) {
			tmpStr = new StringBuffer(
					"[InputManger] ")
					.append(
							"Caught exception other than PluginManagerUtilityException when call ")
					.append(
							"plugin_info_provider::getUILanguage(pluginID, language). \r\n")
					.append("Failed to retreive the plug-in UI language XML. ")
					.append("Plug-in ID [")
					.append(pluginID)
					.append("] ")
					.append("Specified language [")
					.append(UILanguage)
					.append("]")
					.toString();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME,
					52000010, 0, tmpStr);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
					ConfigurationKey.COMPONENT_ID, 52000010, 0, null, e);
		}
		return Doc;
	}

	/**
	 * プラグインコンテナを作成する。
	 * 
	 * @return　PluginContainerのインスタンス。
	 */
	private PluginContainer createPluginContainer() {
		// Instantiates the configured class through its public no-argument constructor. A missing
		// setting, or any of the three reflective exceptions, gives null, which loadPlugins treats
		// as nothing to load. A class that is not a PluginContainer throws ClassCastException,
		// which passes through loadPlugins to the catch in localInit.
		PluginContainer retval = null;
		String pluginContainerClassName = this.globalConfig
				.getString(ConfigurationKey.PLUGIN_CONTAINER);
		if (pluginContainerClassName != null) {
			try {
				retval = (PluginContainer) Class.forName(
						pluginContainerClassName).newInstance();
			} catch (InstantiationException e) {
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						"getPluginContainer()",
						52000010,
						0,
						"InstantiationException generated.", e);
				retval = null;
			} catch (IllegalAccessException e) {
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						"getPluginContainer()",
						52000010,
						0,
						"IllegalAccessException generated.", e);
				retval = null;
			} catch (ClassNotFoundException e) {
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"InputManager.java",
						"getPluginContainer()",
						52000010,
						0,
						"ClassNotFoundException generated.", e);
				retval = null;
			}
		}

		return retval;
	}
	
	
///////////////////////////Maintenance////////////////////////////////
	public void execute(int maintenanceType, Map parameters) throws MaintenanceException {
		String METHOD_NAME = "Maintenance#execute()";
		if (SystemLog.isDebugEnabled()) {
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME, 0, 0, 
					"start maintenance");
		}
		
		// A null parameter map fails before the status changes. Otherwise the status is PROCESSING
		// while the type is handled, and it ends as COMPLETE or ERROR. An unknown maintenance type
		// does nothing and still ends COMPLETE. Each PluginManagerException or other Exception
		// from the branches becomes a COMPONENT_ERROR MaintenanceException.
		if (parameters == null) {
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME,
					52000010,
					0, "NULL is specified for required parameters. (Maintenance)");
			throw new MaintenanceException(MaintenanceExceptionType.PARAMETER_ERROR, 
					"No parameter specified.");
		}
		
		maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;
		
		try {
			if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
				String backupDirPath = (String) parameters
						.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
				if (backupDirPath == null) {
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
							"InputManager.java", METHOD_NAME,
							52000010, 0,
							"In backup, required parameter not found.");
					// Thrown inside the try, so the catch below turns it into a
					// MaintenanceException and sets the ERROR status.
					throw new PluginManagerException(
							ExceptionType.INVALID_PARAMETER,
							ConfigurationKey.COMPONENT_ID,
							52000010, 0);
				}

				if (backupDirPath == null) {
					throw (new PluginManagerException(
							ExceptionType.INVALID_PARAMETER,
							"NULL is specified for backup path.",
							ConfigurationKey.COMPONENT_ID, 0, 0));
				}
				// The path layout matches restoreBackup: the backup directory, a slash if missing,
				// the BASE_PLUGIN_FOLDER constant, a slash, then the plug-in ID and a slash for
				// each plug-in. Backup does not update progressCount.
				StringBuffer backupDir = new StringBuffer(backupDirPath);
				if (!backupDir.toString().endsWith("/")) {
					backupDir.append("/");
				}
				backupDir.append(ConfigurationKey.BASE_PLUGIN_FOLDER).append("/");

				// Each plugin receives its own per-plugin path. Restore reads from
				// backupDir/BASE_PLUGIN_FOLDER/pluginID/.
				for (Iterator it = plugins.keySet().iterator(); it.hasNext();) {
					String pluginID = null;
					InputPluginInterface plugin = null;
					StringBuffer backupPath = null;

					try {
						pluginID = (String) it.next();
						backupPath = new StringBuffer(backupDir.toString());
						backupPath.append(pluginID).append("/");
						if (pluginID == null) {
							continue;
						}

						plugin = (InputPluginInterface) plugins.get(pluginID);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						break;
					} catch (ClassCastException e) {
						e.printStackTrace();
						break;
					}

					try {
						plugin.backup(backupPath.toString());
					} catch (PluginException e) {
						// A plug-in that does not support backup is skipped; any other failure
						// aborts the backup for the rest.
						if (!ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED.equals(e.getType())) {
							e.printStackTrace();
							SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
									"InputManager.java",
									"maintenanceBackup()",
									52000010, 0,
									new StringBuffer("An exception generated while the plug-in is " +
											"creating the backup data. Plug-in ID [")
											.append(pluginID).append("]").toString(), e);
							throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
									null,
									ConfigurationKey.COMPONENT_ID, 0, 0, null, e);
						}
					} catch (Throwable th) {
						th.printStackTrace();
						SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
								"InputManager.java",
								"maintenanceBackup()",
								52000010,
								0,
								new StringBuffer("An exception generated while the plug-in is " +
										"creating the backup data. Plug-in ID [")
										.append(pluginID).append("]").toString(), th);
						throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
								null,
								ConfigurationKey.COMPONENT_ID, 0, 0, null, th);
					}
				}
			} else if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
				String backupDirPath = (String) parameters
						.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
				if (backupDirPath == null) {
					SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
							"InputManager.java", METHOD_NAME,
							52000010, 0,
							"In restore, required parameter not found.");
					throw new PluginManagerException(
							ExceptionType.INVALID_PARAMETER,
							ConfigurationKey.COMPONENT_ID,
							52000010, 0);
				}

				// Restore validates the path here and then hands it to restoreBackup, which builds
				// the per-plug-in paths and applies the same not-supported rule.
				this.restoreBackup(backupDirPath);
			} else if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
				this.initializePluginSettings();
			} else if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
				this.recoverPlugins();
			}
		} catch (PluginManagerException e) {
			if (SystemLog.isDebugEnabled()) {
				SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
						"InputManager.java", METHOD_NAME, 
						52000010, 0,
						"PluginManagerException generated.", e);
			}
			maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
			throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR,
					null, null, e);
		} catch (Exception e) {
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME,
					52000010, 0,
					"An unspecified exception generated while processing.", e);
			maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
			throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR,
					null, null, e);
		}
		
		maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
		if (SystemLog.isDebugEnabled()) {
			SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
					"InputManager.java", METHOD_NAME,
					0, 0, "end maintenance");
		}
	}
	
	/**
	 * Holds the number of plug-ins finished by the current or last settings-initialization or
	 * recovery run; backup and restore leave it unchanged.
	 */
	private int progressCount = 0;
	/**
	 * Starts as IDLE and is changed only by execute.
	 */
	private int maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

	public int getProgress() {
		// Percentage of plug-ins done, truncated: 2 of 3 gives 66. With no plug-ins the float
		// division 0/0 is NaN, which the int cast turns into 0.
		return (int) (((float) progressCount / (float) this.plugins.size()) * 100);
	}

	public int getStatus() {
		return this.maintenanceStatus;
	}
}
