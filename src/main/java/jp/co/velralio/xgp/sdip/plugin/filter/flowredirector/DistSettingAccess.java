/*
 * Gives the flow-redirector filter access to distribution-setting projects. It can check whether a
 * flow contains the redirector plugin, select a project by profile ID, check view and access
 * rights, log a user in against the project's auth profile, list one-action projects for a picker,
 * and build a per-call work directory holding Flow.xml, distribution-data.xml and a serialized
 * subject. The distSetting handle is obtained at construction. targetProject is set only by
 * hasPrivilege and read by isOneActionType, hasAccessPrivilege, createDistSettingDatafiles,
 * doAuthentication and isAuthPrjForRedirectTarget, so a successful hasPrivilege call must come
 * first.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.flowredirector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlSetter;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PresetXmlGetter;
import jp.co.velralio.xgp.sdip.authentication.AuthManagement;
import jp.co.velralio.xgp.sdip.authentication.AuthParameter;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.filter.flowredirector.util.SystemLogWrapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;
import jp.co.velralio.xgp.sdip.util.ProjectAuthProfile;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;
import jp.co.velralio.xgp.sdip.util.UUIDGenerate;
import jp.co.velralio.xgp.sdip.util.UUIDGenerator;

import org.apache.commons.lang.StringUtils;

public class DistSettingAccess {

	/**
	 * Static, so it is shared by every instance; each hasRedirectInTargetFlow call overwrites it
	 * with FlowRedirector.pluginID before comparing.
	 */
	private static String flowRedir_ID_Name = "";

	/**
	 * Produces the random UUID that names each work directory built by createDistSettingDatafiles.
	 */
	private UUIDGenerate uuidGenerator;

	/**
	 * Source for every project lookup, listing and short-ID search in this class.
	 */
	private DistSetting distSetting;

	/**
	 * Null until hasPrivilege finds a project; a failed hasPrivilege call leaves the previous
	 * value in place.
	 */
	private Project targetProject;

	// The flag for a mock test
	private boolean isMockTest = false;
	private int caseNumForMockTest = 0;

	/**
	 * Both collaborators come from the process-wide InstanceProvider registry.
	 */
	public DistSettingAccess() {
		uuidGenerator = UUIDGenerator.getInstance();
		getDistSetting();
	}

	/**
	 * テスト用コンストラクタ
	 *
	 * @param distManager
	 * @param authInfo
	 * @param caseNumForMockTest
	 */
	public DistSettingAccess(DistSettingManager distManager, Subject authInfo, int caseNumForMockTest) {
		isMockTest = true;
		this.caseNumForMockTest = caseNumForMockTest;

		uuidGenerator = UUIDGenerator.getInstance();
		// The caller's manager supplies distSetting here in place of the registry lookup in
		// getDistSetting.
		distSetting = distManager.createDistSetting();
	}

	/**
	 * The registry object under "DistSettingManager" is cast to DistSettingManager; a null entry
	 * would fail at the createDistSetting call.
	 */
	private void getDistSetting() {
		DistSettingManager distSettingManager =
				(DistSettingManager) InstanceProvider.getInstance("DistSettingManager");

		distSetting = distSettingManager.createDistSetting();
	}

	/**
	 * エントリからflowファイルを読み込み、
	 * 特定のプラグイン（flowRedir=ID）を含む場合はTrueを返す。<br>
	 *
	 * @return true：目的のプラグインを含む<br	>
	 *
	 */
	public boolean hasRedirectInTargetFlow(String intId, String flowFilePath) {
		// Stays false unless a matching plugin entry is found.
		boolean hasFlowRedir = false;

		FlowXmlGetter flowXmlGetter = null;
		List flowPlugins = null;

		StringBuffer flowPathBuff = new StringBuffer(flowFilePath);

		// FlowRedirectorのプラグインIDを取得する
		flowRedir_ID_Name = FlowRedirector.pluginID;

		// Flowの読み込み
		if (flowFilePath.endsWith(File.separator)) {
			// A directory path that already ends in the separator just gets the file name, e.g.
			// "/flows/" becomes "/flows/Flow.xml".
			flowFilePath = flowPathBuff.append("Flow.xml").toString();
		} else {
			// Otherwise the separator is added first, so "/flows" also becomes "/flows/Flow.xml".
			flowFilePath = flowPathBuff.append(File.separator).append("Flow.xml").toString();
		}

		flowXmlGetter = new FlowXmlGetter(flowFilePath);
		String errMsg = "";
		try {
			// On a parse error the failure is logged and flowPlugins is set to null, so an
			// unreadable flow is treated as having no redirector.
			flowPlugins = flowXmlGetter.getPluginIdList();
		} catch (FlowXmlException flowXmlExceptionEx) {
			errMsg = flowXmlExceptionEx.toString();
			SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "hasRedirectInTargetFlow", errMsg);
			flowPlugins = null;
		}
		// destroy runs after the try, so the getter is released on both the success and the
		// failure path.
		flowXmlGetter.destroy();
		flowXmlGetter = null;

		// flowファイルからflowRedirにセットしたプラグインIDを取得する
		if (null != flowPlugins) {
			Iterator flowPluginIDItr = flowPlugins.iterator();

			while (flowPluginIDItr.hasNext()) {
				// Each list entry is a Map whose "id" key holds one plugin's ID.
				Map flowPluginIDMap = (Map) flowPluginIDItr.next();

				String flowPluginIDValue = (String) flowPluginIDMap.get("id");
				// プラグインIDとflowRedirがセットしたプラグインIDが一致するか
				if (flowRedir_ID_Name.compareToIgnoreCase(flowPluginIDValue) == 0) {
					// 一致した
					hasFlowRedir = true;
					// The first case-insensitive match is enough; the remaining entries are not
					// examined.
					break;
				}
			}

		}

		return hasFlowRedir;

	}

	/**
	 *
	 * プロジェクトを閲覧する権限を持つかどうかチェック<br>
	 *
	 * @return 指定されたプロジェクトを閲覧する権限を持つ場合<br>
	 *          true<br>
	 *   指定されたプロジェクトを閲覧する権限を持たない場合<br>
	 *          false<br>
	 * @param prjProfileId プロジェクトプロファイルID
	 *
	 */
	public boolean hasPrivilege(String intId, String prjProfileId) {
		boolean isExistProject = true;

		try {
			// Any exception from the lookup or from the Project cast makes this return false and
			// leaves targetProject unchanged.
			targetProject = ((Project) distSetting.getItem(prjProfileId));
		} catch (Exception ex) {
			isExistProject = false;
			SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "hasPrivilege", ex.toString());
		}

		return isExistProject;
	}

	/**
	 * プロジェクトがワンアクションかどうかチェック<br>
	 *
	 * @return ワンアクションプロジェクトの場合は、true
	 *
	 */

	public boolean isOneActionType() {
		String strProjectType = "oneAction";
		boolean isOneActionType = true;

		// The literal is the receiver, so a null project type counts as not one-action;
		// targetProject must already be set.
		if (!strProjectType.equalsIgnoreCase(targetProject.getProjectType())) {
			isOneActionType = false;
		}

		return isOneActionType;

	}

	public boolean hasAccessPrivilege(Subject authInfo, String intId) throws DistSettingException {

		ProjectAuthProfile prjAuthProfile = null;

		// Looks up the allowance profile by the project's data ID.
		prjAuthProfile = DistSettingUtil.getInstance().getAllowanceSetting(targetProject.getDataID());

		// A profile without an ACL grants access before the user is checked, even when authInfo is
		// null. A null profile falls through to the group check.
		if ((prjAuthProfile != null) && (prjAuthProfile.hasACL() == false)) {
			return true;
		}

		if (null == authInfo) {
			// 認証情報が不正
			SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "hasAccessPrivilege",
					"authInfo is null.");
			return false;
		}

		// グルーピング名をセットするために、ユーザ情報を取得
		Map authUserInfo = getAuthUserInfo(authInfo, "");

		boolean hasAccessPrivilege = false;

		try {
			hasAccessPrivilege = DistSettingUtil.getInstance()
					.isAvailableByGroup(authUserInfo, targetProject.getDataID());

		} catch (Throwable errEx) {
			// Any Throwable, Errors included, is logged and results in denial.
			SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "hasAccessPrivilege", errEx.toString());
			return false;
		}

		return hasAccessPrivilege;
	}

	/**
	 *
	 * 変換データセットを格納するディレクトリを生成し、 以下の２つのデータファイルを生成する。<br>
	 *  distbution-data.xml<br>
	 *  Flow.xml   <br>
	 *
	 * @return 生成したディレクトリのフルパス
	 *
	 * @param intId
	 * @param authProfileID 認証プロファイルID
	 * @param folder_path 変換データセットの保存先ディレクトリ
	 * @param prjProfileID プロジェクトプロファイルID
	 * @param loginUser ログインユーザ
	 * @param licenseType ユーザのライセンスタイプ
	 *
	 */

	public String createDistSettingDatafiles(String intId, String authProfileID, String folder_path,
			String prjProfileID, Subject loginUser, String licenseType) throws IOException {

		// Gives each call its own directory. folder_path is joined without a separator, so it must
		// already end in one, e.g. "/work/" plus uuid gives "/work/<uuid>/".
		String uuID = uuidGenerator.generateRandomBasedUUID();

		StringBuffer saveFolderBuff = new StringBuffer(folder_path);
		saveFolderBuff.append(uuID).append(File.separator);
		String saveFolder = saveFolderBuff.toString();

		String distDataFilePath = null;

		// ---対象プロジェクトについて、flowファイルとdistribution-data.xmlを生成する。
		try {
			// flowファイルを生成する
			// 対象プロジェクトのflowファイルを生成する
			createFlowXMLFile(saveFolder, prjProfileID, loginUser);

			// ---対象プロジェクトについて、distribution-data.xmlを生成、
			// comment: 変換データがなくても記述を行う
			createDistributationDataFile(authProfileID, saveFolder, prjProfileID, loginUser, licenseType);

			// フルパスでのディレクトリ名を作成する
			distDataFilePath = saveFolder;

			// The returned path ends with the separator, so callers can append file names
			// directly.
			return distDataFilePath;

		} catch (IOException exFileWrite) {
			// エントリ作成工程から、変換データセット作成工程の間で異常を検知したため、
			// 配信失敗とする。また、作成したファイルは削除する。
			deleteWorkDirectory(saveFolder);

			SystemLogWrapper.failedOnlyWriteLog(intId, "plgflrdi",
					53150002,
					FlowRedirector.pluginID, "createDistSettingDatafiles",
					new StringBuffer().append("IO Exception has occurred.").append(exFileWrite.getMessage()).toString());
			throw new IOException(exFileWrite.toString());

		}
	}

	/**
	 *
	 * flowファイルを生成する。
	 *
	 * @param saveFolder
	 * @param nameableID
	 * @param loginUser
	 */
	private void createFlowXMLFile(String saveFolder, String nameableID, Subject loginUser) throws IOException {

		// Loads the project's stored flow-setting stream into a FlowXmlSetter and writes it out
		// unchanged as Flow.xml; requires targetProject.
		AbstractXmlAccessor flowXML = new FlowXmlSetter();

		try {
			InputStream is = ((Item) targetProject)
					.getFileStream(SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING);
			flowXML.init(is);
		} catch (DistSettingException distProfEx) {
			throw new IOException(distProfEx.getMessage());
		}

		flowXML.persist(saveFolder, "Flow.xml");

		flowXML = null;

	}

	/**
	 * Builds picker entries from the one-action projects. The returned list is never null; it is
	 * empty when listing fails.
	 */
	public List getDistProjectList(String intId, Map JSONtoJava, Subject loginUser, String userAgentname,
			String licenseType) {
		List uuidList = null;
		try {
			uuidList = distSetting.getItemUUIDList(DistSettingConsts.ItemType.PROJECT);
		} catch (DistSettingException e) {
			SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "getDistProjectList", e.toString());
		}

		List distProjectList = new ArrayList();

		if (null == uuidList){
			return distProjectList;
		}

		if (null != uuidList) {
			Iterator uuidIterator = uuidList.iterator();

			while (uuidIterator.hasNext()) {
				String uuid = (String) uuidIterator.next();
				Project project = null;
				try {
					// A project that cannot be read is logged and skipped, so one bad item does
					// not empty the list.
					project = ((Project) distSetting.getItem(uuid));
				} catch (DistSettingException distException) {
					SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "getDistProjectList", distException.toString());
					continue;
				}

				String projectType = project.getProjectType();
				if ("oneAction".equalsIgnoreCase(projectType)) {
					String dataID = ((Item) project).getDataID();

					String shortID = ((Item) project).getShortID();
					Map names = project.getNames();
					String lang = null;
					String projectName = null;
					// The name is read only under the caller's locale key, or "ja_JP" when none is
					// given. A project without a name under that exact key is left out.
					if (null != names){
						if (null != userAgentname){
							lang = userAgentname;
						} else {
							lang = "ja_JP";
						}
						projectName = (String) names.get(lang);
					}

					if (null != projectName) {
						StringBuffer projectDisplayNameBuffer = new StringBuffer(
								projectName);
						// For name "Scan" and short ID "S01" the label becomes "Scan(S01)".
						projectDisplayNameBuffer.append("(")
								.append(shortID).append(")");

						if (null != dataID) {
							// value and id both carry the data ID; selected is the string "false".
							// Projects without a data ID are omitted.
							Map distProjectMap = new HashMap();
							distProjectMap.put("value", dataID);
							distProjectMap.put("label",
									projectDisplayNameBuffer.toString());
							distProjectMap.put("id", dataID);
							distProjectMap.put("selected", "false");
							distProjectList.add(distProjectMap);
						}
					}
				}
			}
		}

		return distProjectList;
	}

	/**
	 *
	 *
	 * @param authProfileID
	 * @param saveFolder
	 * @param prjProfileID
	 * @param loginUser
	 * @param licenseType
	 */
	private void createDistributationDataFile(String authProfileID, String saveFolder, String prjProfileID,
			Subject loginUser, String licenseType) throws IOException {
		DistributionDataXmlSetter dataSetXML = new DistributionDataXmlSetter();
		dataSetXML.init();

		String profileID = authProfileID;

		// A null, empty or whitespace-only auth profile ID is replaced by the placeholder
		// "dummy_profileID"; the group ID is always the placeholder.
		if (StringUtils.isBlank(profileID)) {
			profileID = "dummy_profileID";
		}
		dataSetXML.setProfileId(profileID);

		String groupID = "dummy_groupID";

		dataSetXML.setGroupId(groupID);

		dataSetXML.setProjectId(prjProfileID); // ProjectNameIDを記述

		// Written before the optional steps so the file exists even if they stop early; each later
		// step rewrites the whole file.
		dataSetXML.persist(saveFolder, "distribution-data.xml");

		// With a login user, a SubjectAgent is serialized to subject.obj in the same folder and
		// that path is recorded under "subject" in the login info.
		if (null != loginUser) {
			SubjectAgent loginUserAgent = SubjectAgent.createObject(loginUser);

			String filename = new StringBuffer().append(saveFolder).append(
					"subject.obj").toString();
			writeObjectToFile(loginUserAgent, filename);

			Map addLoginInfo = new HashMap(1);
			addLoginInfo.put("subject", filename);

			dataSetXML.addLoginInfo(addLoginInfo);
			dataSetXML.persist(saveFolder, "distribution-data.xml");
		}

		// Fetches the plugin preset XML for this project and license type. A failure is printed,
		// and the stream stays null, so the file keeps no plugin section.
		InputStream is = null;
		try {
			is = DistSettingUtil.getInstance().getXMLFileByStream(
					SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING, prjProfileID,
					licenseType);

		} catch (DistSettingUtilException aEx) {
			aEx.printStackTrace();
		}

		if (null != is) {
			try {
				// 変換設定XMLを作成する。
				PresetXmlGetter preXmlGetter = new PresetXmlGetter(is);
				PluginSettingsXmlGetter setting = preXmlGetter
						.getPluginSettings();
				if (setting == null) {
					// Returning inside the try still runs the finally below, so the stream is
					// closed.
					return;
				}
				// Adds the preset's plugins element under the project ID, then rewrites the file.
				dataSetXML.addDestinationDataPlugins(prjProfileID, setting.getPluginsElement());
				dataSetXML.persist(saveFolder, "distribution-data.xml");
			} finally {
				try {
					// Errors while closing are swallowed, so they cannot mask the outcome of the
					// block above.
					is.close();
				} catch (Exception e) {
				}
				is = null;
			}
		}
	}

	/**
	 * The object must be Serializable, or writeObject throws; both streams are closed in the
	 * finally even when writing fails.
	 */
	private void writeObjectToFile(Object serializableObject, String filename)
			throws IOException {
		FileOutputStream filePOS = null;
		ObjectOutputStream objectPOS = null;
		try {
			filePOS = new FileOutputStream(filename);
			objectPOS = new ObjectOutputStream(filePOS);

			objectPOS.writeObject(serializableObject);
		} finally {
			try {
				if (filePOS != null) {
					filePOS.close();
				}
				if (objectPOS != null) {
					objectPOS.close();
				}
			} finally {
				filePOS = null;
				objectPOS = null;
			}
		}
	}

	/**
	 * createDistSettingDatafilesで生成された
	 * 変換データセットを削除する<br>
	 *
	 * @param dpWorkDir
	 *            ワークディレクトリ
	 *
	 */
	void deleteWorkDirectory(String dpWorkDir) {
		// Deletes only the directory's direct children and then the directory itself. A missing
		// directory returns at once.
		File dpDirectory = new File(dpWorkDir);
		// 入力された配信実行ディレクトリが存在しない場合
		if (dpDirectory.exists() == false) {
			return;
		}

		try {
			// Fileオブジェクトの配信実行ディレクトリ配下ファイルリストを取得
			File[] tmpFiles = dpDirectory.listFiles();
			for (int i = 0; i < tmpFiles.length; i++) {
				tmpFiles[i].delete();
			}
			dpDirectory.delete();
		} catch (Exception ex) {
			// 削除失敗は無視する
		}
		return;

	}

	/**
	 *
	 * 配信設定プロジェクトの短縮IDから、プロジェクトのUUIDを取得する。<br>
	 *
	 * @param intId
	 * @param srcprjName 短縮ID
	 *
	 * @return プロジェクトのUUID。該当するプロジェクトが無い場合は"REGEX_TABLE_NO_PROJECT"<br>
	 *
	 */

	public String getProjUUIDFromShortID(String intId, String srcprjName) {
		// Resolves a short ID to a project UUID by searching project items.
		String returnUUID = null;
		Map searchMap = new HashMap();
		searchMap.put(DistSettingConsts.Common_Schema.SHORTID, srcprjName);
		List listUUID = null;
		if (null != distSetting) {
			try {
				listUUID = distSetting
						.searchItemUUIDList(DistSettingConsts.ItemType.PROJECT,
								searchMap);
			} catch (DistSettingException e) {
				SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "getProjUUIDFromShortID", e.toString());
			}
			// No match returns the marker "REGEX_TABLE_NO_PROJECT". Several matches return the
			// first, e.g. a list of two UUIDs yields the first. A null distSetting also yields
			// null.
			if ( null != listUUID && listUUID.size() == 0 ){
				return "REGEX_TABLE_NO_PROJECT";
			}
			if ( null != listUUID ){
				returnUUID = (String) listUUID.get(0);
			}
		}
		return returnUUID;
	}

	/**
	 *
	 * FlowRedir,BarcodeAccessorでは、
	 * oneAction :　※　認証無しの場合は、AccessPrivilege()にて処理されるのでここではなにもなし
	 *
	 * @param authInfo 認証情報
	 * @param documentHandler ドキュメントハンドラ
	 * @return 認証が成功した場合  true
	 * 認証できなかったの場合  false
	 *
	 */
	public boolean doAuthentication(
			DocumentHandler documentHandler, Subject authInfo, String intId) {
		boolean hasPrivilege = false;
		String language = null;
		String authProfileID = null;
		// 認証は、致命的な障害となる例外（IllegalArgumentExceptionなど）を発行する可能性があるのでcathableで取得する。
		AuthManagement authMgr = null;

		// Returns false without logging when there is no subject, no user info or no AuthManager.
		if (null == authInfo) {
			return hasPrivilege;
		}

		// 言語設定を取得する
		if (null != documentHandler) {
			language = documentHandler
					.getPropertyByString("basic", "language");
		}
		if (language == null) {
			// Without a handler or language property, the language falls back to Locale.JAPANESE,
			// whose string is "ja".
			language = Locale.JAPANESE.toString();
		}

		if (null != targetProject) {
			// The auth profile comes from the selected project; it stays null if hasPrivilege has
			// not set one.
			authProfileID = targetProject.getAuthSetting();
		}

		Map keyInfo = this.getAuthUserInfo(authInfo, authProfileID);
		if (null == keyInfo) {
			return hasPrivilege;
		}

		authMgr = getAuthMgr();
		if (null == authMgr) {
			return hasPrivilege;
		}

		AuthParameter param = new AuthParameter(authProfileID, new Object(),
				language);

		Subject userSubject = null;

		try {
			// Logs in with the credential map, then checks group access with the caller's subject,
			// not the one returned by login.
			userSubject = authMgr.login(param, keyInfo);

			hasPrivilege = DistSettingUtil.getInstance().isAvailableByGroup(authInfo, targetProject.getDataID());

		} catch (Throwable ex) {
			// Any Throwable, including a missing targetProject, is logged and gives false.
			SystemLogWrapper.writeDebugLog(intId, "DistSettingAccess.java", "doAuthentication", ex.toString());
			return hasPrivilege;

		} finally {
			// Logout runs only when login returned a subject, and also on the catch path's return.
			if (null != userSubject) {
				logout(authMgr, param, userSubject);
			}
		}

		return hasPrivilege;
	}

	/**
	 *
	 * @param authMgr 認証マネージャ
	 * @param param 認証パラメータ
	 * @param subject 認証情報
	 */
	private void logout(AuthManagement authMgr, AuthParameter param,
			Subject subject) {
		try {
			// Logout failures are ignored, so they never change the authentication result.
			authMgr.logout(param, subject);

		} catch (Throwable ignoredEx) {
			// nop
		}
	}

	public boolean isAuthPrjForRedirectTarget(){

		boolean isAuthPrj = false;
		try {
			// Any failure is printed and treated as not an auth project.
			isAuthPrj = DistSettingUtil.getInstance().isAuthProject(targetProject);
		}catch (Throwable tr){
			tr.printStackTrace();
		}

		return isAuthPrj;
	}

	/**
	 * @return authManager
	 */
	private AuthManagement getAuthMgr() {
		GlobalConfiguration conf = null;
		AuthManagement authManager = null;

		// GlobalConfiguration must be registered; without it null is returned before AuthManager
		// is looked up. The AuthManager lookup may itself yield null, which doAuthentication
		// checks.
		conf = (GlobalConfiguration) InstanceProvider
				.getInstance("GlobalConfiguration");
		if (null == conf) {
			return authManager;
		}

		// AuthManagerを取得する
		authManager = (AuthManagement) InstanceProvider
				.getInstance("AuthManager");
		SystemLogWrapper.writeDebugLog("", "DistSettingAccess.java", "getAuthMgr", "authManager was retrieved by InstanceProvider.getInstance()");
		return authManager;
	}

	/**
	 * AuthenticatedInfoのサブジェクト情報からユーザ名、パスワード等を取得<br>
	 */
	private Map getAuthUserInfo(Subject authInfo, String authProfileID) {
		// Returns null when the subject has no AuthenticatedInfo. Otherwise it collects the user
		// name, the password and every auth type's extra info.
		String userName = null;
		String password = null;
		AuthenticatedInfo user = AuthenticatedInfo
				.retrieveInstance(authInfo);
		Map userInfoMap = null;
		if (null != user) {
			userInfoMap = new HashMap();
			userName = user.getUserName();

			try {
				try {
					// The password is read inside doPrivileged with a null access-control context.
					password = (String) AccessController.doPrivileged(
							new PrivilegedExceptionAction() {
								public Object run() throws GeneralSecurityException {
									return AuthenticatedInfo.retrieveInstance(
											authInfo).getPassword(null);
								}
							}, null);
				} catch (PrivilegedActionException e) {
					// Unwraps the checked exception so one catch below handles both paths; any
					// GeneralSecurityException leaves an empty password.
					throw (GeneralSecurityException) e.getException();
				}
			} catch (GeneralSecurityException ignoredEx) {
				password = "";
			}

			if (null != userName){
				userInfoMap.put("user_name", userName);
			}
			if (null != password){
				userInfoMap.put("password", password);
			}
			// Merges entries keyed "type:key", e.g. type "form" and key "dept" give "form:dept".
			userInfoMap.putAll(getExtraInfo(user, authInfo));
		}
		return userInfoMap;
	}

	/**
	 * getExtraInfo(Subject loginUser)<br>
	 * ユーザに関する情報を取得する
	 *
	 * @param loginUser サブジェクト情報
	 * @return ユーザ情報のマップ、ユーザ情報が存在する場合設定する。<br>
	 * 取得失敗の場合：<br>
	 *   null
	 */
	private Map getExtraInfo(Subject loginUser) {
		// Returns the user info of the first auth type only. It returns null when the types cannot
		// be read, when there are none, or when the lookup fails.
		Map info = null;
		List authNames = null;
		try {
			authNames = UserInfo.getAuthTypes(loginUser);
		} catch (PluginException pe) {
			return info;
		}
		if (authNames == null || authNames.size() <= 0) {
			return info;
		}
		try {
			info = UserInfo.getUserInfo(loginUser, (String) authNames
					.get(0));
		} catch (PluginException pe) {
			// ignore
			info = null;
		}
		return info;
	}

	/**
	 * Covers every auth type. Keys are prefixed with the type name, so identical keys from
	 * different types do not overwrite each other. If the types cannot be read, an empty map is
	 * returned.
	 */
	private Map getExtraInfo(AuthenticatedInfo user, Subject loginUser) {
		Map userInfoMap = new HashMap();
		List authNames = null;
		try {
			authNames = UserInfo.getAuthTypes(loginUser);
		} catch (PluginException ignore) {
			authNames = new ArrayList();
		}
		int size = authNames.size();
		for (int i = 0; i < size; i++) {
			String name = (String) authNames.get(i);
			Map info = user.getUserInfo(name);
			if (null != info) {
				Iterator keyIte = info.keySet().iterator();
				while (keyIte.hasNext()) {
					String key = (String) keyIte.next();
					userInfoMap.put(new StringBuffer().append(name).append(":")
							.append(key).toString(), info.get(key));
				}
			}
		}
		return userInfoMap;
	}
}
