package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import jcifs.Config;
import jcifs.smb.Handler;
import jcifs.smb.SmbTransport;
import jcifs.util.LogStream;
import jcifs.util.transport.Transport;

import jp.co.velralio.xgp.common.activation.LicensedClass;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.AuthInfo;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.Commands;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonFolder;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileConstants;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.InstanceDataManager;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.LocalFileSystemFactory;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SessionData;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystemFactory;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk.SsdkSmbFileSystemFactory;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.InterPluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SDHHelper;
import jp.co.velralio.xgp.sdip.plugin.sdk.Session;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemConfig;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ToFolder extends CommonFolder implements OutputPluginInterface, Session,
		InterPluginCommunication {
	
	/** Parameter that specifies the name of the destination file */
	private static final String PARA_FILE_NAME = "fileName";

	/** Parameter that specifies the authentication method */
	private static final String PARA_AUTHMODE = "authMode";

	/** Parameter that specifies all of the start points */
	private static final String PARA_START_POINTS = "startPoints";

	/** Parameter that specifies the connection URL */
	private static final String PARA_BASE_URL = "baseUrl";

	/** Parameter that specifies all target folders */
	private static final String PARA_TARGET_FOLDERS = "targetFolders";

	/** constant definition */
	private static final String PROFILE_TYPE_STANDALONE = "standalone";
	private static final String AUTH_TYPE = "auth_type";
	private static final String KEY_DISPLAY_NAME = "label";
	private static final String KEY_INTERNAL_VALUE = "Value";
	private static final String KEY_IS_LEAF = "isLeaf";
	private static final String KEY_SELECTED = "selected";
	private static final String AUTH_PROFILE = "authProfile";
	private static final String KEY_KRB_PLUGINID = "to-folder-plg";
	private static final String KEY_KRB_LABELVALUE = "plgousmb@displayname";
	private static String JCIFS_SET_CONFIG_LOG = "";

	/** Delimiter between a start point id and a path. */
	public static final String UUIDDELI;

	/**
	 * default constructor
	 */
	public ToFolder() {
		resource = new ResourceMapper();
	}

	static {
		StringBuffer sbUuidDeli = new StringBuffer();
		// Delimiter between a start point id and a path is the single control character with code
		// point 20 (decimal), so it never collides with characters typed into a folder path.
		int codePoint = 20;
		sbUuidDeli.append(Character.toChars(codePoint));

		UUIDDELI = sbUuidDeli.toString();
	}

	//invalid charactor in file name.
	private static final String INVALID_CHARS = "\\/:*?\"<>|";
	private boolean isKerberos = false;
	private String kerberosAuthMode = "KrbFirst";

	private ResourceMapper resource;

	InstanceDataManager instanceDataManager = new InstanceDataManager();

	/**
	 * Default jcifs settings are applied before "toFolder.jcifs-properties", so entries there
	 * override them; entries without "=" or with it first are ignored.
	 */
	private static void setJcifsDefaultConfigValues() {
		setJcifsLogLevel((int) PluginConfiguration.getLong(
				"toFolder.jcifs-debug-level", 1));
		setJcifsConfigValue("jcifs.encoding", "UTF-8");
		setJcifsConfigValue("jcifs.smb.client.responseTimeout", "120000");
		setJcifsConfigValue("jcifs.smb.client.useBatching", "false");
		String[] values = PluginConfiguration
				.getStringArray("toFolder.jcifs-properties");
		if (null != values) {
			for (int i = 0; i < values.length; i++) {
				try {
					int idx = values[i].indexOf('=');
					if (0 < idx) {
						setJcifsConfigValue(values[i].substring(0, idx),
								values[i].substring(idx + 1,
										values[i].length()));
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records each applied setting so uiEvent can log the active jcifs configuration.
	 */
	private static void setJcifsConfigValue(String key, String value) {
		Config.setProperty(key, value);
		JCIFS_SET_CONFIG_LOG = new StringBuffer().append("").append(
				JCIFS_SET_CONFIG_LOG).append(" ").append(key).append("=")
				.append(value).append(".").toString();
	}

	private static void setJcifsLogLevel(int level) {
		LogStream.setLevel(level);
		JCIFS_SET_CONFIG_LOG = new StringBuffer().append("").append(
				JCIFS_SET_CONFIG_LOG).append(" ").append("LogLevel=").append(
				level).append(".").toString();
	}

	static {
		// Errors while configuring jcifs are only printed so class loading still succeeds.
		try {
			setJcifsDefaultConfigValues();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public EventResult uiEvent(String serviceID, String partsID,
			String eventID, Map parameters, Map sessionID,
			Subject subject, String locale) throws PluginException {
		UIEventResult eventResult = new UIEventResult();
		eventResult.setIsSuccess(true);

		FileSystemLog.writeDebugLog("ToFolder.java", "uiEvent", new StringBuffer()
				.append("eventID == ").append(eventID).append(" partsID == ")
				.append(partsID).toString(), null);
		FileSystemLog.writeDebugLog("ToFolder.java", "uiEvent", new StringBuffer("subject: ")
				.append(subject).toString(), null);
		FileSystemLog.writeDebugLog("ToFolder.java", "uiEvent", new StringBuffer()
				.append("JCIFS configuration is follows.").append(
						JCIFS_SET_CONFIG_LOG).toString(), null);

		cnvEnvVarInTargetFolderAndStartPoint(parameters);

		List securedData = null;
		boolean isPaged = false;
		try {
			// The handlers below are tried in order and the first match returns; keep specific
			// part checks ahead of the general event names such as "onInit".
			if (isFileNaming(serviceID, partsID, eventID)) {
				ToFolderNotEmbedded_IF toFolderNotEmbeded = null;
				try {
					toFolderNotEmbeded = (ToFolderNotEmbedded_IF) Class
							.forName(
									"jp.co.velralio.xgp.sdip.plugin.output.tofolder.notembedded.ToFolderNotEmbedded")
							.newInstance();
				} catch (Exception e) {
					FileSystemLog
							.failed(
									54010049,
									ExceptionType.UNEXPECTED_EXCEPTION,
									"ToFolder.java",
									"uiEvent",
									new StringBuffer()
											.append(
													"Exception has occured in creating ToFolderNotEmbedded class to call getNamingRules. Error message : ")
											.append(e.getMessage()).toString(),
									null);
				}
				eventResult
						.setResult(toFolderNotEmbeded.getNamingRules(partsID,
								parameters, eventResult, locale));
				return eventResult;
			}
			if (isEncoding(serviceID, partsID, eventID)) {
				String encoding;
				if (partsID.equals("encoding_combo_HF")) {
					encoding = getSendToHomeEncoding(parameters);
				} else {
					encoding = getEncoding(parameters);
				}
				eventResult.setResult(convert2EncMapWithSelected(encoding));
				return eventResult;
			}
			if (isServiceOK(serviceID, partsID, eventID)) {
				checkRelativeLocalPath4StartPoint(parameters);
				checkInput(parameters);
				return eventResult;
			}
			if (isAddStartPointOnCloseOK(serviceID, partsID, eventID)) {
				// Check valid folder name.
				ToFolderNotEmbedded_IF toFolderNotEmbeded = null;
				try {
					toFolderNotEmbeded = (ToFolderNotEmbedded_IF) Class
							.forName(
									"jp.co.velralio.xgp.sdip.plugin.output.tofolder.notembedded.ToFolderNotEmbedded")
							.newInstance();
				} catch (Exception e) {
					FileSystemLog
							.failed(
									54010049,
									ExceptionType.UNEXPECTED_EXCEPTION,
									"ToFolder.java",
									"uiEvent",
									new StringBuffer()
											.append(
													"Exception has occured in creating ToFolderNotEmbedded class to call checkRelativeLocalPath-1. Error message : ")
											.append(e.getMessage()).toString(),
									null);
				}
				toFolderNotEmbeded.checkRelativeLocalPath(parameters);
				return eventResult;
			}
			if (isEditStartPointOnCloseOK(serviceID, partsID, eventID)) {
				ToFolderNotEmbedded_IF toFolderNotEmbeded = null;
				try {
					toFolderNotEmbeded = (ToFolderNotEmbedded_IF) Class
							.forName(
									"jp.co.velralio.xgp.sdip.plugin.output.tofolder.notembedded.ToFolderNotEmbedded")
							.newInstance();
				} catch (Exception e) {
					FileSystemLog
							.failed(
									54010049,
									ExceptionType.UNEXPECTED_EXCEPTION,
									"ToFolder.java",
									"uiEvent",
									new StringBuffer()
											.append(
													"Exception has occured in creating ToFolderNotEmbedded class to call checkRelativeLocalPath-2. Error message : ")
											.append(e.getMessage()).toString(),
									null);
				}
				toFolderNotEmbeded.checkRelativeLocalPath(parameters);

				// mark the start point as changed when its path was modified
				List startPoints = (List) parameters.get("startPoints_selected");
				// The first selected row is the edited one; a changed URL sets its uuid cell to
				// "%uuid%".
				String index = (String) startPoints.get(0);
				if (this.isEditStartPointPathModified(parameters, index)) {
					this.setModifiedStartPointSetting(eventResult, index);
				}
				return eventResult;
			}
			if (isSetting(serviceID, partsID, eventID)) {
				// Resource setting, Do Nothing
				return eventResult;
			}
			if (isInitFolderSelector(serviceID, partsID, eventID)) {
				securedData = initFolderSelector(partsID, parameters,
						sessionID, subject, eventResult, locale);
				isPaged = true;

				boolean isAdminTool = false;
				if (null != sessionID
						&& "AdminTool".equals(sessionID.get("@RequestedBy"))) {
					isAdminTool = true;
				}
				if (isAdminTool) {
					setSendToHomeBefore(sessionID,
							"1".equals(parameters.get("scanToHome")));
				}
			} else if (isCheckConn(serviceID, partsID, eventID)) {
				initKrbOptConfig();
				// check connection.
				checkPara(parameters);
				this.checkConn(parameters, sessionID);
				return eventResult;
			} else if (isCheckPrivilege(partsID, eventID)) {
				checkPara(parameters);
				if (((String) parameters.get(FileConstants.SELECT_ITEM))
						.startsWith("Send to Home")) {
					return eventResult;
				}
				initKrbOptConfig();
				this.checkPrivilege(parameters, subject, sessionID);
				return eventResult;
			} else if ("scanToHome".equals(partsID)
					&& ("onClick".equals(eventID) || "onInit"
							.equals(eventID))) {
				ToFolderNotEmbedded_IF toFolderNotEmbeded = null;
				try {
					toFolderNotEmbeded = (ToFolderNotEmbedded_IF) Class
							.forName(
									"jp.co.velralio.xgp.sdip.plugin.output.tofolder.notembedded.ToFolderNotEmbedded")
							.newInstance();
				} catch (Exception e) {
					FileSystemLog
							.failed(
									54010049,
									ExceptionType.UNEXPECTED_EXCEPTION,
									"ToFolder.java",
									"uiEvent",
									new StringBuffer()
											.append(
													"Exception has occured in creating ToFolderNotEmbedded class to call changeAttrForHomeFolderUI. Error message : ")
											.append(e.getMessage()).toString(),
									null);
				}
				toFolderNotEmbeded.changeAttrForHomeFolderUI(eventResult,
						parameters, sessionID);
				return eventResult;

			} else if (isAuthMode(serviceID, partsID, eventID)
					|| isAuthModeHF(serviceID, partsID, eventID)) {

				initKrbOptConfig();
				String authMode = (String) parameters.get(PARA_AUTHMODE);
				Map map = new HashMap();
				String region = null;

				if ("loginUser".equals(authMode)) {
					// The "_0" or "_1" suffix names the UI region; other part ids leave region
					// null, and "null" then appears in the attribute names.
					if (partsID.endsWith("_0")) {
						region = "_0";
					} else if (partsID.endsWith("_1")) {
						region = "_1";
					}
				} else if ("proxyUser".equals(authMode) && isKerberos()
						&& !isNativeTarget(parameters)) {
					if (partsID.endsWith("_0")) {
						region = "_0";
					} else if (partsID.endsWith("_1")) {
						region = "_1";
					}
					map.put(new StringBuffer().append("authProfileTile")
							.append(region).append(".enabled").toString(),
							"true");
					map.put(new StringBuffer()
							.append("authProfileComboBox").append(region)
							.append(".enabled").toString(), "true");
					// KrbOnly requires a profile, since only the profile can supply the Kerberos
					// credentials.
					if ("KrbOnly".equals(kerberosAuthMode)) {
						map
								.put(
										new StringBuffer()
												.append(
														"authProfileComboBox")
												.append(region).append(
														".required")
												.toString(), "true");
					} else {
						map
								.put(
										new StringBuffer()
												.append(
														"authProfileComboBox")
												.append(region).append(
														".required")
												.toString(), "false");
					}
					eventResult.setModifyingAttributes(map);
				} else {
					if (partsID.endsWith("_0")) {
						region = "_0";
					} else if (partsID.endsWith("_1")) {
						region = "_1";
					}
					map.put(new StringBuffer().append("authProfileTile")
							.append(region).append(".enabled").toString(),
							"false");
					map.put(new StringBuffer().append("authProfileComboBox")
							.append(region).append(".enabled").toString(),
							"false");
					map.put(new StringBuffer().append("authProfileComboBox")
							.append(region).append(".required").toString(),
							"false");
					eventResult.setModifyingAttributes(map);
				}
				// The native checkbox events do not recompute the native controls, so the user's
				// click is not overwritten.
				if (!"nativecheckBox_0".equals(partsID)
						&& !"nativecheckBox_1".equals(partsID)) {
					boolean isNativeVer = isNativeSupported();

					FileSystemLog.writeDebugLog("ToFolder.java", "uiEvent",
							new StringBuffer().append("isNativeSupported == ")
									.append(isNativeVer).toString(), null);
					FileSystemLog.writeDebugLog("ToFolder.java", "uiEvent",
							new StringBuffer().append("isNativeTarget == ")
									.append(isNativeTarget(parameters))
									.toString(), null);
					map.put(new StringBuffer().append("nativecheckLabel")
							.append(region).append(".visible").toString(),
							isNativeVer ? "true" : "false");
					map.put(new StringBuffer().append("nativecheckBox").append(
							region).append(".visible").toString(),
							isNativeVer ? "true" : "false");
					map.put(new StringBuffer().append("nativecheckBox").append(
							region).append(".selected").toString(),
							isNativeVer && isNativeTarget(parameters) ? "true"
									: "false");
					map.put("nativecheckBox_HF.selected", isNativeVer
							&& isNativeTarget(parameters) ? "true" : "false");
				}

				eventResult.setModifyingAttributes(map);
				return eventResult;

			} else if (isAuthProfile(serviceID, partsID, eventID)) {
				initKrbOptConfig();
				String authProfile = (String) parameters.get(AUTH_PROFILE);
				if (partsID.endsWith("_0")) {
					return getProfiles(locale, authProfile, "_0");
				} else if (partsID.endsWith("_1")) {
					return getProfiles(locale, authProfile, "_1");
				}
			} else if ("onSearch".equals(eventID)) {
				initKrbOptConfig();
				// get list of folder search,
				// if there is success or 0 search result, no exception thrown.
				// else, exception thrown.
				checkPara(parameters);

				securedData = getSearchResult(parameters, sessionID, subject,
						sessionID, locale);
			} else if ("onNodeOpen".equals(eventID)
					|| "onReturn".equals(eventID)) {
				initKrbOptConfig();
				// show folder,
				checkPara(parameters);

				securedData = onReturn(parameters, subject, sessionID, locale);
			} else if ("onRoot".equals(eventID)
					|| "onInit".equals(eventID)) {
				checkPara(parameters);

				securedData = getInitFolders(parameters, subject, sessionID,
						locale);

				List targetFolders = (List) parameters.get(PARA_TARGET_FOLDERS);
				if (targetFolders != null && 0 != targetFolders.size()) {
					targetFolders = this.getTargetFolders4Init(parameters,
							sessionID, targetFolders, subject, false, locale);
					Map map = new HashMap(3);
					map.put("selectedItems", targetFolders);
					eventResult.setResult(map);
				}
				isPaged = true;
			} else if ("onClick".equals(eventID)
					&& "nativecheckBox_HF".equals(partsID)) {
				return setAuthMethod(parameters, eventResult, locale);
			} else {
				return eventResult;
			}
			this.setPagedResult(parameters, securedData, partsID, eventResult,
					isPaged , sessionID);
		} catch (OutOfMemoryError oOME) {
			FileSystemLog
					.failed(
							54010031,
							ExceptionType.NOT_ENOUGH_MEMORY,
							"ToFolder.java",
							"execute",
							new StringBuffer().append("out of memory.")
									.toString(), null);
		}

		// After an OutOfMemoryError is logged, the partial result is still returned.
		return eventResult;
	}

	private UIEventResult setAuthMethod(Map parameters,
			UIEventResult eventResult, String locale) {
		String nativeCheck = (String) parameters
				.get("nativeCheck_HF");
		List itemList = new ArrayList();
		Map hFItem = new HashMap();
		String loginUser = resource.getString("plgousmb",
				locale, "login_user");
		Map loginUserMap = new HashMap(3);
		loginUserMap.put(ToFolder.KEY_INTERNAL_VALUE,
				"loginUser");
		loginUserMap.put(ToFolder.KEY_DISPLAY_NAME, loginUser);
		loginUserMap.put(ToFolder.KEY_SELECTED, "true");
		itemList.add(loginUserMap);

		hFItem.put("userName_HF.required", "false");
		hFItem.put("password_HF.required", "false");
		hFItem.put("domainName_HF.required", "false");

		// The proxy user choice is offered for home folders only when native mode is on.
		if ("1".equals(nativeCheck)) {
			String proxyUser = resource.getString(
					"plgousmb", locale,
					"proxy_user");
			Map proxyUserMap = new HashMap(3);
			proxyUserMap.put(ToFolder.KEY_INTERNAL_VALUE,
					"proxyUser");
			proxyUserMap.put(ToFolder.KEY_DISPLAY_NAME, proxyUser);
			proxyUserMap.put(ToFolder.KEY_SELECTED, "false");
			itemList.add(proxyUserMap);
		}
		eventResult.setModifyingAttributes(hFItem);

		eventResult.setResult(itemList);
		return eventResult;
	}

	private void checkInput(Map parameters) throws PluginException {
		// Check safety about Parameter : scanToHome and startPoints
		List startPoints = (List) parameters.get(CommonFolder.START_POINTS);
		// With no start points, sending to the home folder must be on.
		if (startPoints.size() == 0
				&& !"1".equals(parameters.get("scanToHome"))) {
			FileSystemLog
					.writeDebugLog("ToFolder.java", "uiEvent",
							"start point must be set when scanToHome is off",
							null);
			throw new PluginException(
					ExceptionType.INVALID_PARAMETER,
					"plgousmb",
					54010025,
					0,
					"start point must be set when scanToHome is off");
		}
	}

	/**
	 * The selected item is "uuid<delimiter>path"; its start point supplies the credentials copied
	 * into a separate map, so the caller's parameters are not overwritten.
	 */
	private void checkPrivilege(Map parameters, Subject subject, Map sessionID)
			throws PluginException {
		String item = (String) parameters.get(FileConstants.SELECT_ITEM);
		String path = StringUtils.removeEnd(
				item.substring(item.indexOf(UUIDDELI) + 1), "\\");

		List startPoints = (List) parameters.get(PARA_START_POINTS);
		String uuid = item.substring(0, item.indexOf(UUIDDELI));
		Map copyMap = new HashMap(parameters);
		for (int i = 0; i < startPoints.size(); i++) {
			Map eachStartPoint = (Map) startPoints.get(i);
			if (!((String) eachStartPoint.get("uuid")).equals(uuid)) {
				continue;
			}

			copyMap.put("url", path);
			copyMap
					.put(PARA_AUTHMODE, eachStartPoint.get(PARA_AUTHMODE));
			copyMap.put("userName", eachStartPoint.get("userName"));
			copyMap.put("password", eachStartPoint.get("password"));
			copyMap.put("domainName", eachStartPoint.get("domainName"));
			copyMap.put("nativeCheck", eachStartPoint.get("nativeCheck"));
			copyMap.put(AUTH_PROFILE, eachStartPoint.get(AUTH_PROFILE));
			if (eachStartPoint.containsKey("checkPrivilege")) {
				copyMap.put("checkPrivilege", eachStartPoint
						.get("checkPrivilege"));
			} else {
				// Without an explicit setting, requests from the device skip the check and other
				// callers perform it.
				if ("MFD".equals(sessionID.get("@RequestedBy"))) {
					copyMap.put("checkPrivilege", "0");
				} else {
					copyMap.put("checkPrivilege", "1");
				}
			}

			break;
		}

		// A device request with the check turned off accepts the selection without connecting.
		if ("MFD".equals(sessionID.get("@RequestedBy"))
				&& !"1".equals(copyMap
						.get("checkPrivilege"))) {
			return;
		}

		if ("".equals(path.trim())) {
			FileSystemLog.writeErrorLog(54010033,
					"ToFolder.java", "checkPrivilege", "path is blank", null);
			throw new PluginException(ExceptionType.INVALID_PARAMETER,
					"plgousmb",
					54010033, 0, "path is blank");
		}

		List authTypeList = this.getAuthTypeList(subject, "checkPrivilege");
		String paramAuthType = null;
		if (0 < authTypeList.size()) {
			copyMap.put("authTypeList", authTypeList);
			paramAuthType = (String) authTypeList.get(0);
		}
		String locale = "";

		this.checkAuthMode(copyMap, sessionID);
		boolean isKrb5AuthUsed = false;
		String authMode = (String) copyMap.get(PARA_AUTHMODE);
		if (0 == authMode.compareTo("proxyUser") && this.isKerberos()
				&& !isNativeTarget(copyMap)) {
			try {
				Subject proxySubject = getProxySubject(copyMap);
				isKrb5AuthUsed = isKrb5AuthCondition(proxySubject,
						(String) copyMap.get("krbAuthOption"), locale);
				AuthInfo.releaseSubject((String) copyMap
						.get(AUTH_PROFILE), proxySubject,
						"", locale);
			} catch (PluginException e) {
				if (e.getErrorCode() == 54010078) {
					if ("KrbFirst"
							.equals(kerberosAuthMode)) {
						FileSystemLog.writeDebugLog(
								54010078,
								"ToFolder.java",
								"checkPrivilege",
								new StringBuffer().append(e.getMessage())
										.append(
												" Try with other authentication"
														+ " information.")
										.toString(), null);
						copyMap.put("krbAuthOption", "false");
					} else {
						throw e;
					}
				} else if ("KrbFirst"
						.equals(kerberosAuthMode)) {
					FileSystemLog
							.writeWarningLog(
									54010009,
									"ToFolder.java",
									"checkPrivilege",
									new StringBuffer()
											.append(e.getMessage())
											.append(
													" Try with other authentication"
															+ " information.")
											.toString(), null);
					copyMap.put("krbAuthOption", "false");
				} else {
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgousmb",
							54010009, 0, e
									.getMessage());
				}
				isKrb5AuthUsed = false;
			}
		} else {
			isKrb5AuthUsed = isKrb5AuthCondition(subject, (String) copyMap
					.get("krbAuthOption"), locale)
					&& !isNativeStartPoint(copyMap);
		}

		if (isKrb5AuthUsed) {
			FileSystem fSys = null;
			try {
				fSys = checkConnection(copyMap, subject, sessionID,
						paramAuthType);
				// Writing a temporary file proves write access, not only that the folder can be
				// reached.
				fSys.writeTmpFile((String) copyMap.get("url"));
			} catch (FileException e) {
				if (0 == authMode.compareTo("proxyUser")
						&& !isKerberos()) {
					if (e.getErrorCode() == 54010041) {
						checkPrivilegeWithGuest(copyMap, subject, locale);
						// return back to get result.
						return;
					} else {
						// throw all file exception.
						throw new PluginException(
								ExceptionType.INVALID_PARAMETER,
								"plgousmb",
								e.getErrorCode() + 20, 0, e.getMessage());
					}
				} else if (this.isKrbAuthenticationException(e, copyMap,
						locale)) {
					if (0 == ((String) copyMap.get("krbAuthMode"))
							.compareTo("KrbOnly")) {
						throw new PluginException(
								ExceptionType.INVALID_PARAMETER,
								"plgousmb",
								e.getErrorCode() + 20, 0, e.getMessage());
					} else {
						// Try again without the option.
						copyMap.put("krbAuthOption", Boolean.FALSE.toString());
					}
				} else {
					// throw all file exception.
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgousmb",
							e.getErrorCode() + 20, 0, e.getMessage());
				}
			} finally {
				releaseSubject(fSys, (String) parameters.get(AUTH_PROFILE),
						subject, locale);
			}

		}
		// Runs both as the first attempt without Kerberos and as the retry after a Kerberos
		// failure that was not final.
		try {
			FileSystem fSys = checkConnection(copyMap, subject, sessionID,
					paramAuthType);
			fSys.writeTmpFile((String) copyMap.get("url"));
		} catch (FileException e) {
			if (0 == authMode.compareTo("proxyUser")) {
				// Code 54010041 (access refused) leads to a guest-account attempt; any other file
				// error is reported with its code plus 20.
				if (e.getErrorCode() == 54010041) {
					checkPrivilegeWithGuest(copyMap, subject, locale);
					// return back to get result.
					return;
				} else {
					// throw all file exception.
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							"plgousmb",
							e.getErrorCode() + 20, 0, e.getMessage());
				}
			} else if (e.getErrorCode() == 54010041) {
				boolean needGuest = true;
				if (1 < authTypeList.size() && !this.isNativeTarget(copyMap)) {
					for (int i = 1; i < authTypeList.size(); i++) {
						SmbFileSystem sfs = (SmbFileSystem) copyMap
								.get("fileSys");
						try {
							sfs.init(subject, locale, (String) authTypeList
									.get(i));
							copyMap.put("fileSys", sfs);
							sfs.checkConn(CommonUtil
									.getFormatedPath((String) copyMap
											.get("url")), subject);
							needGuest = false;
							break;
						} catch (FileException fe) {
							if (fe.getErrorCode() == 54010041) {
								if (i < (authTypeList.size() - 1)) {
									continue;
								}
								break;
							} else {
								throw new PluginException(
										ExceptionType.INVALID_PARAMETER,
										"plgousmb",
										fe.getErrorCode() + 20, 0, fe
												.getMessage());
							}
						}
					}
				}
				if (needGuest) {
					checkPrivilegeWithGuest(copyMap, subject, locale);
				}
			} else {
				// throw all file exception.
				throw new PluginException(ExceptionType.INVALID_PARAMETER,
						"plgousmb",
						e.getErrorCode() + 20, 0,
						e.getMessage());
			}
		} catch (Throwable e) {
			FileSystemLog.writeErrorLog(54010048,
					"ToFolder.java", "checkPrivilege", e.toString(), null);

			// throw all other exceptions.
			throw new PluginException(ExceptionType.INVALID_PARAMETER,
					"plgousmb",
					54010049, 0, e.getMessage());
		}
	}

	private void checkPrivilegeWithGuest(Map parameters, Subject subject,
			String locale) throws PluginException {
		// Try to check with Guest Account
		SmbFileSystem sfs = (SmbFileSystem) parameters.get("fileSys");
		try {
			sfs.init("Guest", "",
					"", locale);
			parameters.put("fileSys", sfs);
			sfs.checkConn(CommonUtil.getFormatedPath((String) parameters
					.get("url")), subject);
		} catch (FileException fe) {
			throw new PluginException(ExceptionType.INVALID_PARAMETER,
					"plgousmb",
					fe.getErrorCode() + 20, 0, fe
							.getMessage());
		}
	}

	private boolean isSetting(String serviceID, String partsID, String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "ToFolder_Admin_All".equals(partsID)
				&& "onInit".equals(eventID);
	}

	private List initFolderSelector(String partsID, Map parameters,
			Map sessionID, Subject subject, UIEventResult eventResult,
			String locale) throws PluginException {
		List securedData;
		checkPara(parameters);

		boolean isBefore = this.getSendToHomeBefore(sessionID, parameters);

		boolean isEnableSendToHome = "1".equals(parameters
				.get("scanToHome"));
		List orignalTargets = new ArrayList();
		List targetFolders = (List) parameters.get(PARA_TARGET_FOLDERS);
		if (null == targetFolders) {
			targetFolders = new ArrayList();
		}

		boolean needSetFolderSelector = false;

		boolean isAdminTool = false;
		if (null != sessionID
				&& "AdminTool".equals(sessionID.get("@RequestedBy"))) {
			isAdminTool = true;
		}

		// The admin tool adds "Send to Home" to the selection only when it has just been turned
		// on, judged against the state saved for this instance.
		if (isAdminTool && !isBefore && isEnableSendToHome) {
			// "send to home" was just enabled: select it automatically.
			if (null == targetFolders
					|| !targetFolders.contains("Send to Home")) {
				orignalTargets.add("Send to Home");
				needSetFolderSelector = true;
			}
		} else if (!isEnableSendToHome) {
			// "send to home" is disabled: remove it from the selection.
			targetFolders.remove("Send to Home");
			needSetFolderSelector = true;
		}

		orignalTargets.addAll(targetFolders);

		if (needSetFolderSelector || 0 != targetFolders.size()) {
			targetFolders = this.getTargetFolders4Init(parameters, sessionID,
					orignalTargets, subject, true, locale);

			Map map = (Map) eventResult.getResult();
			if (null == map) {
				Map tmp = new HashMap(3);
				tmp.put("selectedItems", targetFolders);
				eventResult.setResult(tmp);
			} else {
				map.put("selectedItems", targetFolders);
			}
		}

		securedData = getInitFolders(parameters, subject, sessionID, locale);
		return securedData;
	}

	private boolean isCheckPrivilege(String partsID, String eventID)
			throws PluginException {
		return "onItemSelect".equals(eventID)
				&& "FolderSelector".equals(partsID);
	}

	private boolean isCheckConn(String serviceID, String partsID,
			String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "onClick".equals(eventID) && //
				("checkConn0".equals(partsID) || //
				"checkConn1".equals(partsID));
	}

	private boolean isInitFolderSelector(String serviceID, String partsID,
			String eventID) {
		return ("Shared_Folder".equals(serviceID) || "Shared_Folder_preset"
				.equals(serviceID))
				&& "onInit".equals(eventID)
				&& "FolderSelector".equals(partsID);
	}

	private boolean isServiceOK(String serviceID, String partsID, String eventID) {

		return ("Shared_Folder_setting".equals(serviceID)
				&& "onCloseOK".equals(eventID) && "ToFolder_Admin_All"
				.equals(partsID))
				|| ("Shared_Folder".equals(serviceID)
						&& "onCloseOK".equals(eventID) && "Shared_Folder"
						.equals(partsID));
	}

	private boolean isEditStartPointOnCloseOK(String serviceID, String partsID,
			String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "onCloseOK".equals(eventID)
				&& "editDialog_General".equals(partsID);
	}

	private boolean isEditStartPointPathModified(Map parameters,
			String tableIndex) {
		List startPoints = (List) parameters.get("startPoints");
		Map startPoint = (Map) startPoints.get(Integer.parseInt(tableIndex));
		boolean ret = false;
		if (null != startPoint) {
			String curPath = (String) parameters.get("url");
			String orgPath = (String) startPoint.get("url");
			if (!orgPath.trim().equals(curPath.trim())) {
				ret = true;
			}
		}

		return ret;

	}

	private void setModifiedStartPointSetting(UIEventResult eventResult,
			String index) {
		Map dataMap = new HashMap();
		dataMap.put("index", index);
		dataMap.put("dataName", "uuid");
		dataMap.put("value", "%uuid%");

		List tmpList = new ArrayList();
		tmpList.add(dataMap);

		Map resultMap = new HashMap();
		resultMap.put("setCells", tmpList);

		eventResult.setResult(resultMap);
	}

	private boolean isAddStartPointOnCloseOK(String serviceID, String partsID,
			String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "onCloseOK".equals(eventID)
				&& "addDialog_General".equals(partsID);
	}

	private boolean isFileNaming(String serviceID, String partsID,
			String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "onInit".equals(eventID)
				&& ("fileName_UI_0".equals(partsID)
						|| "fileName_UI_1".equals(partsID)
						|| "foldername_0".equals(partsID)
						|| "foldername_1".equals(partsID)
						|| "fileName_combo_HF"
								.equals(partsID) || "subFolderName_combo_HF"
						.equals(partsID));
	}

	private boolean isAuthMode(String serviceID, String partsID, String eventID) {
		return ("Shared_Folder_setting".equals(serviceID)
				&& ("onInit".equals(eventID) || "onSelect"
						.equals(eventID)) && ("authcomboBox_0"
				.equals(partsID) || "authcomboBox_1"
				.equals(partsID)))
				|| "nativecheckBox_0".equals(partsID)
				|| "nativecheckBox_1".equals(partsID);
	}

	private boolean isAuthModeHF(String serviceID, String partsID,
			String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& ("onInit".equals(eventID) || "onSelect"
						.equals(eventID))
				&& "authcomboBox_HF".equals(partsID);
	}

	private boolean isAuthProfile(String serviceID, String partsID,
			String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "onInit".equals(eventID)
				&& ("authProfileComboBox_0".equals(partsID) || "authProfileComboBox_1"
						.equals(partsID));
	}

	private boolean isEncoding(String serviceID, String partsID, String eventID) {
		return "Shared_Folder_setting".equals(serviceID)
				&& "onInit".equals(eventID)
				&& ("encoding_edit0".equals(partsID)
						|| "encoding_edit1".equals(partsID) || "encoding_combo_HF"
						.equals(partsID));
	}

	private List convert2EncMapWithSelected(String selectedEncoding) {
		List encList = XGPEncoding.getEncodings();
		List result = new ArrayList(encList.size());

		for (int i = 0; i < encList.size(); i++) {
			String encoding[] = (String[]) encList.get(i);
			Map map = new HashMap(6);
			map.put("id",
					encoding[XGPEncoding.JAVA_ENCODING]);
			map.put("value",
					encoding[XGPEncoding.JAVA_ENCODING]);
			map.put("label",
					encoding[XGPEncoding.DISPLAY_NAME]);
			map
					.put("selected", String
							.valueOf(encoding[XGPEncoding.JAVA_ENCODING]
									.equals(selectedEncoding)));
			result.add(map);
		}
		return result;
	}

	private String getEncoding(Map parameters) {
		if (StringUtils.isBlank((String) parameters.get("encoding"))) {
			return "UTF-8";
		} else {
			return (String) parameters.get("encoding");
		}
	}

	private String getSendToHomeEncoding(Map parameters) {
		if (StringUtils.isBlank((String) parameters.get("encoding_HF"))) {
			return "UTF-8";
		} else {
			return (String) parameters.get("encoding_HF");
		}
	}

	/**
	 * Tests a start point from the settings dialog; when access is refused it retries once as
	 * "Guest" with empty password and domain.
	 */
	private void checkConn(Map parameters, Map sessionID)
			throws PluginException {
		// keep the password out of the log
		Map loggedParameters = parameters;
		if (null != parameters && parameters.containsKey("password")) {
			// Only a copy holds the masked password; the original map keeps the real value for the
			// connection.
			loggedParameters = new HashMap(parameters);
			loggedParameters.put("password", "****");
		}
		FileSystemLog.writeDebugLog(234234,
				"ToFolder.java", "checkConn", new StringBuffer().append(
						"parameters = ").append(loggedParameters).toString(), null);

		FileSystem fSys = null;
		try {
			checkAuthMode(parameters, sessionID);
			fSys = checkConnection(parameters, null, sessionID, null);
		} catch (FileException e) {
			if (e.getErrorCode() == 54010041) {
				// Access is not allowed, then try using Guest/"" to login.
				parameters.put("userName", "Guest");
				parameters.put("password", "");
				parameters.put("domainName", "");
				try {
					checkConnection(parameters, null, sessionID, null);
				} catch (FileException fe) {
					// throw final exception.
					throw new PluginException(
							ExceptionType.INVALID_PARAMETER, "plgousmb", fe.getErrorCode(),
							0, fe.getMessage());
				}
			} else if (e.getErrorCode() == 54010078) {
				throw new PluginException(
						ExceptionType.REQUIRED_PARAMETER_NOT_FOUND,
						"plgousmb",
						54010078, 0, e
								.getMessage());
			} else {
				throw new PluginException(
						ExceptionType.INVALID_PARAMETER, "plgousmb", e
								.getErrorCode(), 0, e.getMessage());
			}
		} catch (Throwable e) {
			FileSystemLog.writeErrorLog(54010048,
					"ToFolder.java", "checkConn", e.toString(), null);

			// throw all other exceptions.
			throw new PluginException(
					ExceptionType.INVALID_PARAMETER, "plgousmb",
					54010049, 0, e.getMessage());
		} finally {
			releaseSubject(fSys, (String) parameters.get(AUTH_PROFILE), null,
					"");
		}

	}

	private FileSystem checkConnection(Map parameters, Subject subject,
			Map sessionID, String authType) throws FileException {

		if ("".equals(((String) parameters.get("url"))
				.trim())) {
			FileSystemLog.writeErrorLog(54010033,
					"ToFolder.java", "checkConnection", "path is blank", null);
			throw new FileException(54010033, "path is blank");
		}

		String path = CommonUtil.getFormatedPath((String) parameters.get("url"));

		if (CommonUtil.isLocalFileSystem(path)) {
			String gsnxType = null;
			try {
				gsnxType = System.getProperty("gsnx.type");
			} catch (Exception e) {
			}
			// Local folders are accepted only when gsnx.type is blank or "server".
			if (StringUtils.isNotBlank(gsnxType)
					&& !"server".equals(gsnxType)) {
				FileSystemLog.writeErrorLog(54010053,
						"ToFolder.java", "checkConnection", new StringBuffer()
								.append("path ").append(
										parameters.get("url")).append(
										" is illegal.").toString(), null);
				throw new FileException(
						54010053, new StringBuffer()
								.append("path ").append(parameters.get("url"))
								.append(" is illegal.").toString());
			}
		}
		String authMode = (String) parameters
				.get(PARA_AUTHMODE);
		String krbAuthMode = (String) parameters
				.get("krbAuthMode");

		// Proxy users with Kerberos check the profile first; KrbOnly turns an authentication
		// failure into an error, otherwise the Kerberos option is cleared and the normal
		// credentials are used.
		if ("proxyUser".equals(authMode)
				&& this.convStr2Bool((String) parameters.get("krbAuthOption"))
				&& !isNativeTarget(parameters)) {
			try {
				Subject proxySubject = getProxySubject(parameters);
				AuthInfo.releaseSubject(
						(String) parameters.get(AUTH_PROFILE), proxySubject,
						"", "");
			} catch (PluginException e) {
				if (e.getErrorCode() == 54010078) {
					if ("KrbOnly"
							.equals(krbAuthMode)) {
						throw new FileException(
								54010078, e
										.getMessage());
					}

					FileSystemLog.writeInfoLog(
							54010078, "ToFolder.java",
							"checkConnection", new StringBuffer().append(
									e.getMessage()).append(
									" Try with other authentication information.").toString(),
							null);
					parameters.put("krbAuthOption", "false");
				} else if ("KrbOnly"
						.equals(krbAuthMode)) {
					throw new FileException(
							54010009,
							new StringBuffer().append("[ToFolder] user name is ")
									.append(
											(String) parameters.get("userName") == null ? "null" : (String) parameters
													.get("userName")).toString());
				} else {
					FileSystemLog.writeWarningLog(
							54010009, "ToFolder.java",
							"checkConnection", new StringBuffer().append(
									e.getMessage()).append(
									" Try with other authentication information.").toString(),
							null);
					parameters.put("krbAuthOption", "false");
				}
			}
		} 

		FileSystem fSys = getFileSystem(parameters, subject,
				authType);

		// The file system is stored even when null so later fallbacks read the current instance
		// from the map.
		parameters.put("fileSys", fSys);
		if (fSys == null) {
			throw new FileException(54010053,
					new StringBuffer().append("fileSystem is null because ")
							.append(
									subject == null ? "subject is null"
											: "auth info is unavailable. ")
							.append(subject).toString());
		}

		fSys.checkConn(path, subject);

		return fSys;
	}

	private void checkPara(Map parameters) throws PluginException {
		if (parameters == null) {
			FileSystemLog.failed(54010005,
					ExceptionType.INVALID_PARAMETER, "ToFolder.java",
					"uiEvent", "parameters map is null", null);
		}
	}

	private List onReturn(Map parameters, Subject subject, Map sessionID,
			String locale) throws PluginException {
		List securedData;
		String path = (String) parameters.get("baseFolder");
		if (null == path || "".equals(path.trim())) {
			securedData = getInitFolders(parameters, subject, sessionID, locale);
		} else {
			try {
				securedData = getListResult(parameters, subject, sessionID,
						locale);
				if (PluginConfiguration.getBoolean("toFolder.compareFolder",
						false)) {
					Collections.sort(securedData, new FolderComparator());
				}
			} catch (FileException e) {
				if (e.getErrorCode() == 54010078) {
					throw new PluginException(
							ExceptionType.REQUIRED_PARAMETER_NOT_FOUND,
							"plgousmb",
							54010078, 0, e
									.getMessage());
				} else {
					throw new PluginException(
							ExceptionType.FAILED_TO_ACQUIRE_LIST,
							"plgousmb", e
									.getErrorCode(), 0, e.getMessage());
				}

			}
		}
		return securedData;
	}

	/**
	 * Returns the total page count and, when paging applies, trims securedData in place to the
	 * pages sent now. Example: 95 items, 10 per page, nextPage 2, 10 pages per return gives
	 * totalPage 10 and keeps items 20 to 94.
	 */
	private int getNextPage(int nextPage, int viewableItemNum, List securedData) {
		long pages4OneReturn = PluginConfiguration.getLong(
				"toFolder.pages4OneReturn", 10);
		int totalPage = 0;
		if (0 == viewableItemNum) {
			totalPage = 1;
		} else {
			totalPage = (int) Math.ceil((double) securedData.size()
					/ (double) viewableItemNum);
		}
		// if paging has disabled, without paging.
		if (1 == totalPage || 0 == viewableItemNum || -1 == pages4OneReturn) {
			for (int i = 0; i < securedData.size(); i++) {
				convertToMap(securedData, i);
			}
			return totalPage;
		}
		// with paging
		List pagedData = new ArrayList();
		// Up to pages4OneReturn pages are sent per request, starting at nextPage, capped by the
		// list size.
		for (int startIdx = nextPage * viewableItemNum; startIdx < Math.min(
				(nextPage + pages4OneReturn) * viewableItemNum, securedData
						.size()); startIdx++) {
			convertToMap(securedData, startIdx);
			pagedData.add(securedData.get(startIdx));
		}
		securedData.clear();
		securedData.addAll(pagedData);
		pagedData.clear();
		return totalPage;
	}

	/**
	 * Entries still held as six-string lists are turned into UI maps in place; entries that are
	 * already maps are left unchanged.
	 */
	private void convertToMap(List securedData, int startIdx) {
		if (securedData.get(startIdx) instanceof List) {
			List itemList = (List) securedData.get(startIdx);

			securedData.set(startIdx, convertToMap((String) itemList.get(0),
					(String) itemList.get(1), (String) itemList.get(2),
					(String) itemList.get(3), (String) itemList.get(4),
					(String) itemList.get(5)));
		}
	}

	/**
	 * Builds one folder-tree node; "value" and "id" carry "uuid<delimiter>windowsPath" so a later
	 * selection can be mapped back to its start point.
	 */
	public Map convertToMap(String fileName, String path, String isLeaf,
			String uuid, String startPointUrl, String displayTextVal) {
		Map returnMap = new HashMap(7);

		FileSystemLog.writeDebugLog("ToFolder.java", "convertToMap", new StringBuffer()
				.append("parentPath == ").append(path).toString(), null);

		String formatedPath = new StringBuffer(path).append(fileName)
				.toString();
		formatedPath = getWinPath(formatedPath);

		FileSystemLog.writeDebugLog("ToFolder.java", "convertToMap", new StringBuffer()
				.append("fullpath == ").append(formatedPath).toString(), null);

		String orignalFullPath = formatedPath;
		String value = formatedPath;
		if (!StringUtils.isBlank(uuid)) {
			value = new StringBuffer(uuid).append(UUIDDELI)
					.append(formatedPath).toString();
		}

		returnMap.put("value", value);
		String displayTextPath = CommonUtil.getStartPointRelativePath(
				orignalFullPath, startPointUrl, displayTextVal);
		// A search hit is shown as a leaf labelled with its path relative to the start point,
		// since its parent is not displayed.
		if ("search".equals(isLeaf)) {
			returnMap.put(KEY_IS_LEAF, "true");
			returnMap.put("label", displayTextPath);
		} else {
			returnMap.put(KEY_IS_LEAF, isLeaf);
			returnMap.put("label", fileName);
		}
		returnMap.put("path", displayTextPath);
		returnMap.put("id", value);
		return returnMap;
	}

	private String getWinPath(String formatedPath) {
		StringBuffer sBuff = new StringBuffer();
		if (formatedPath.startsWith("smb://")) {
			String wShareAddr = StringUtils.remove(formatedPath, "smb://");
			wShareAddr = StringUtils.replace(wShareAddr, "/", "\\");
			sBuff.append("\\\\").append(wShareAddr);
		} else {
			sBuff.append(StringUtils.replace(formatedPath, "/", "\\"));
		}

		return sBuff.toString();
	}

	private void setPagedResult(Map parameters, List securedData,
			String partsID, UIEventResult eventResult, boolean isTree,
			Map sessionID) {
		int nextPage = CommonUtil.converString2Int((String) parameters
				.get("nextPage"));

		int viewableItemNum = CommonUtil.converString2Int((String) parameters
				.get("viewableItemNum"));

		boolean isAdminTool = false;
		if (null != sessionID
				&& "AdminTool".equals(sessionID.get("@RequestedBy"))) {
			isAdminTool = true;
		}
		if (isAdminTool) {
			// The admin tool always receives the full list, since a zero page size disables
			// paging.
			viewableItemNum = 0;
		}
		int totalPage = getNextPage(nextPage, viewableItemNum, securedData);
		// set modifying information
		Map map = eventResult.modifyingAttributes();
		if (null == map || 0 == map.size()) {
			map = new HashMap(2);
		}
		map.put(new StringBuffer(partsID).append(".totalPage").toString(), String
				.valueOf(totalPage));
		eventResult.setModifyingAttributes(map);

		// set result
		if (isTree) {
			Map map2 = (Map) eventResult.getResult();
			if (null == map2) {
				Map tmp = new HashMap(2);
				tmp.put("nodeList", securedData);
				eventResult.setResult(tmp);
			} else {
				map2.put("nodeList", securedData);
			}
		} else {
			eventResult.setResult(securedData);
		}
	}

	public void backup(String pluginID) throws PluginException {
		// do nothing. no data to be backup
	}

	public String getPluginID() {
		return "@ToFolder";
	}

	public String getConfirmationText(Map parameters, int maxCharPerLine,
			int maxLines, Subject subject, String locale)
			throws PluginException {
		List targetFolders = (List) parameters.get(PARA_TARGET_FOLDERS);
		targetFolders = this.getTargetFolders4ConfirmationText(parameters,
				targetFolders, subject, locale);

		String result = "";
		if (null == targetFolders || 0 == targetFolders.size()) {
			return result;
		}
		targetFolders = trimUUID(targetFolders);
		String fontSize = (String) parameters.get("@FontSize");
		if (null == fontSize || "".equals(fontSize.trim())) {
			fontSize = "F16";
		}
		FormatText formatText = FormatText.getInstance(maxCharPerLine,
				maxLines, fontSize);

		if (maxLines > 0) {
			String dstStr = null;
			boolean isTruncate = false;

			StringBuffer confirmMsg = new StringBuffer();
			String dest = resource.getString(
					"plgousmb", locale,
					"dest");
			confirmMsg.append(dest).append(targetFolders.size());
			formatText.addLine(confirmMsg.toString());
			for (int i = 0; i < targetFolders.size(); i++) {
				formatText.append("<", FormatText.TRUNCATE);
				formatText.append((String) targetFolders.get(i),
						FormatText.TRUNCATE);
				isTruncate = formatText.append(">,", FormatText.TRUNCATE);
			}

			dstStr = formatText.toString();
			// When the text was cut at an entry boundary, only the trailing comma is removed;
			// otherwise "..." marks the cut.
			if (isTruncate && dstStr.endsWith(">,")) {
				result = dstStr.substring(0, dstStr.length() - 1);
			} else {
				result = new StringBuffer().append(dstStr).append("...")
						.toString();
			}
		} else if (maxLines == -1) {
			for (int i = 0; i < targetFolders.size(); i++) {
				formatText.addLine((String) targetFolders.get(i));
			}
			result = formatText.toString();
			// The final character is removed only when room for lines remains.
			if (formatText.availableLines() > 0) {
				result = result.substring(0, result.length() - 1);
			}
		}

		return result;
	}

	private List trimUUID(List list) {
		List trimedFolders = new ArrayList();
		String item = null;

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			item = (String) iter.next();
			if (item != null && !"".equals(item)) {
				// Only the part after the delimiter is shown; an entry without a delimiter is kept
				// whole, since indexOf returns -1.
				trimedFolders.add(item.substring(item.indexOf(UUIDDELI) + 1));
			}
		}
		return trimedFolders;
	}

	public boolean initialize(int mode) throws PluginException {

		// Mode 1 registers the Kerberos option and sets the domain controller timeout, 5000 ms by
		// default.
		if (mode == 1) {
			
			if (!SystemConfig.addToKerberosOptionList(KEY_KRB_PLUGINID,
					KEY_KRB_LABELVALUE)) {
				FileSystemLog.writeWarningLog(54010048,
						"ToFolder.java", "initialize",
						"[ToFolder] Failed to initialize Kerberos settings.",
						"");

			}
			String dcTimeout = PluginConfiguration
					.getString("toFolder.dcTimeout");
			if (dcTimeout == null || StringUtils.isEmpty(dcTimeout)) {
				dcTimeout = "5000";
			}
			System.setProperty("jcifs.smb.client.dcResponseTimeout", dcTimeout);
		}
		return true;
	}

	private ProcessResult doExecute(DocumentHandler sdh, Map parameters,
			Subject subject, int mode) throws PluginException {
		FileSystemLog.writeDebugLog("ToFolder.java", "doExecute", "doExecute", null);

		String jobID = null;
		if (null != sdh) {
			jobID = sdh.getPropertyByString("basic", "jobId");
		}

		try {
			FileSystemLog.writeDebugLog("ToFolder.java", "doExecute",
					"start", jobID);
			FileSystemLog.writeDebugLog("ToFolder.java", "doExecute",
					new StringBuffer("input subject: ").append(subject)
							.toString(), jobID);
			checkInputParameter(sdh, parameters, mode, jobID);

			String[] orignalFilePaths = getOrignalFilePaths(sdh);

			// Processing goes on after failed only if it does not throw.
			if (0 == orignalFilePaths.length) {
				FileSystemLog.failed(54010005,
						ExceptionType.INVALID_PARAMETER, "ToFolder.java",
						"doExecute", "no scanned file.", jobID);
			}

			initKrbOptConfig();

			cnvEnvVarInTargetFolderAndStartPoint(parameters);

			List targets = generateRealTargetPath(parameters, subject, jobID,
					sdh);

			if (0 == targets.size()) {
				FileSystemLog.failed(54010005,
						ExceptionType.INVALID_PARAMETER, "ToFolder.java",
						"execute", "There is no valid targetFolders", jobID);
			}

			List destPaths = new ArrayList();
			List destTemps = new ArrayList();
			// Starts at the target count and is decremented once per failing target; equality with
			// targets.size() later means every target succeeded.
			int succeedDomain = targets.size();
			List result4ExecuteReturn = new ArrayList();
			List distUrlForFinal = new ArrayList();
			for (int i = 0; i < targets.size(); i++) {
				boolean isSuccess = false;
				Map paramMap = (Map) targets.get(i);
				Object cmd = paramMap.get("commands");
				if (null != cmd) {
					String[] destPathsForFile = getDestPaths((String) paramMap
							.get(PARA_FILE_NAME), sdh, getEncoding(paramMap),
							jobID);

					int startIndex = 0;
					String uuid = (String) paramMap.get("uuid");
					if (null != uuid) {
						try {
							// Resume point for a retried job: files before this index were
							// delivered by the earlier attempt and are skipped.
							startIndex = this.getFailedIndex(jobID, uuid);
						} catch (IOException e) {
							FileSystemLog.writeWarningLog(54010048,
									"ToFolder.java", "doExecute",
									"failed to get failed index.", jobID);
						}
					}
					int tmp = 0;

					for (int j = startIndex; j < orignalFilePaths.length; j++) {
						StringBuffer distUrlTemp = new StringBuffer();
						distUrlTemp.append(paramMap.get("url"));
						try {
							distUrlTemp.append(destPathsForFile[j]);
							String uploadd = this.upload(paramMap,
									orignalFilePaths[j], distUrlTemp
											.toString(), subject, jobID);
							distUrlForFinal.add(uploadd);
							isSuccess = true;
							tmp++;
						} catch (FileException e) {
							succeedDomain--;
							paramMap
									.put("uploadFailedIndex", Integer
											.toString(j));
							// Only a partial delivery is logged here; tmp counts files sent in
							// this attempt, so the total is startIndex + tmp.
							if (tmp > 0) {
								FileSystemLog.writeWarningLog(54010074,
										"ToFolder.java", "execute",
										new StringBuffer().append(
												"File count: ").append(
												startIndex + tmp).append(
												", destination is ").append(
												paramMap.get("targetFolderPath")).toString(),
										jobID);
							}
							destTemps.add(String.valueOf(i));
							isSuccess = false;
							// Stops at the first failed file of this target so the stored failed
							// index marks where a retry must resume.
							break;
						}
					}
					if (isSuccess) {
						destPaths.add(String.valueOf(i));
					}
					// add result address
					result4ExecuteReturn.addAll(((Commands) paramMap
							.get("commands"))
							.getResultUrl());
					releaseSubject((FileSystem) paramMap
							.get("fileSys"), (String) paramMap
							.get(AUTH_PROFILE), subject, jobID);
				} else {
					succeedDomain--;
					destTemps.add(String.valueOf(i));
				}
			}

			/*
			 * if all folders were sent successfully, return the result.
			 * otherwise rewrite the failed targets into rewriteParameter
			 * and throw an exception.
			 */
			if (succeedDomain == targets.size()) {
				FileSystemLog.writeDebugLog("ToFolder.java", "execute",
						"succeed to send to all folders", jobID);
				if (result4ExecuteReturn.size() > 0) {
					sdh.addProperty("resultURL", "SendToFolder",
							result4ExecuteReturn);
				}
				ProcessResult result = this.getProcessResult(
						orignalFilePaths, targets, succeedDomain,
						distUrlForFinal);
				FileSystemLog.writeDebugLog("ToFolder.java", "execute",
						"end", jobID);
				return result;
			} else {
				// Failed targets are written back as "uuid<delimiter>path" entries so the next run
				// retries only those folders.
				Map rewriteParameter = new HashMap(2);
				List folderArray = new ArrayList();
				for (int i = 0; i < destTemps.size(); i++) {
					int index = Integer.parseInt((String) destTemps.get(i));
					StringBuffer targetHome = new StringBuffer();

					Map oneTarget = (Map) targets.get(index);
					String uuid = (String) oneTarget.get("uuid");

					if (null != uuid) {
						targetHome.append(uuid).append(UUIDDELI);
					}
					targetHome.append(oneTarget.get("targetFolderPath"));
					// write failed index
					if (null != uuid) {
						String uploadFailedIndex = (String) oneTarget
								.get("uploadFailedIndex");
						if (null != uploadFailedIndex) {
							try {
								this.writeFailedIndex(uploadFailedIndex, jobID,
										uuid);
							} catch (IOException e) {
								FileSystemLog.writeWarningLog(
										54010048,
										"ToFolder.java", "doExecute",
										"failed to write failed index.", jobID);
							}
						}
					}
					folderArray.add(targetHome.toString());
				}
				rewriteParameter.put(PARA_TARGET_FOLDERS, folderArray);
				parameters.put("rewriteParameter", rewriteParameter);
				FileSystemLog.writeDebugLog("ToFolder.java", "execute",
						new StringBuffer("[ToFolder]rewriteParameter ")
								.append(folderArray).toString(), jobID);
				PluginException e = new PluginException(
						ExceptionType.FAILED_TO_PROCESS_DATA,
						"plgousmb",
						54010003, 0,
						"not all target folders succeeded in data delivery");

				List successTargets = new ArrayList();
				for (int i = 0; i < destPaths.size(); i++) {
					int index = Integer.parseInt((String) destPaths.get(i));
					Map successTarget = (Map) targets.get(index);
					successTargets.add(successTarget);
				}
				List failedTargets = new ArrayList();
				for (int i = 0; i < destTemps.size(); i++) {
					int index = Integer.parseInt((String) destTemps.get(i));
					Map failedTarget = (Map) targets.get(index);
					failedTargets.add(failedTarget);
				}
				e.setAdditionalInfo(this.getTrackingData(orignalFilePaths,
						successTargets, failedTargets, null));

				throw e;
			}
		} catch (OutOfMemoryError oOME) {
			FileSystemLog.writeErrorLog(
					54010031,
					"ToFolder.java", "execute", new StringBuffer()
							.append("out of memory.").toString(),
					jobID);
			throw oOME;
		}

	}

	private String upload(Map paraMap, String orignalFilePath,
			String distFilePath, Subject subject, String jobID)
			throws FileException {
		String url = null;
		Commands commMands = (Commands) paraMap.get("commands");

		try {
			url = uploadFile(orignalFilePath, distFilePath, (FileSystem) paraMap
					.get("fileSys"), commMands);
		} catch (FileException e) {
			// judge the exception,
			String authMode = (String) paraMap.get("authMode");
			// Error codes 54010015 and 54010009 are the authentication failures that lead to
			// fallback; any other error is passed on unchanged.
			if (null == authMode) {
				if (e.getErrorCode() == 54010015
						|| e.getErrorCode() == 54010009) {
					FileSystemLog.writeErrorLog(e.getErrorCode(),
							"ToFolder.java", "upload",
							"Error occurred while some processing with Authentication",
							jobID);
					throw new FileException(e.getErrorCode(),
							"Error occurred while some processing with Authentication");
				} else {
					throw e;
				}
			} else {
				String krbAuthOption = (String) paraMap.get("krbAuthOption");

				if (0 == authMode.compareTo("proxyUser")
						&& !convStr2Bool(krbAuthOption)) {
					if (e.getErrorCode() == 54010015
							|| e.getErrorCode() == 54010009) {
						// Try to upload with Guest Account
						SmbFileSystem sfs = (SmbFileSystem) paraMap
								.get("fileSys");
						sfs.init("Guest",
								"", "",
								jobID);
						paraMap.put("fileSys", sfs);
						try {
							url = uploadFile(orignalFilePath, distFilePath, sfs,
									commMands);
						} catch (FileException fe) {
							FileSystemLog.writeErrorLog(fe.getErrorCode(),
									"ToFolder.java", "upload", fe.getMessage(),
									jobID);
							throw fe;
						}
					} else {
						// throw all otherErrors
						throw e;
					}
				} else if (this.isKrbAuthenticationException(e, paraMap, jobID)
						&& !this.isNativeTarget(paraMap)) {
					if (0 == ((String) paraMap.get("krbAuthMode"))
							.compareTo("KrbOnly")) {
						throw e;
					}

					// Records the Kerberos failure so the fallback path does not log the same
					// message twice.
					paraMap.put("kerbrosFailed", "true");
					FileSystemLog
							.writeInfoLog("ToFolder.java", "upload", "Try with other authentication information.", jobID);

					paraMap.put("krbAuthOption", Boolean.FALSE.toString());
					releaseSubject((FileSystem) paraMap
							.get("fileSys"), (String) paraMap
							.get(AUTH_PROFILE), subject, jobID);
					paraMap.put("fileSys", this
							.getAnotherFileSystemWithSubject(paraMap, subject,
									e, jobID));
					// Retries once without Kerberos; the option is false now, so this branch is
					// not taken again.
					url = upload(paraMap, orignalFilePath, distFilePath,
							subject, jobID);
				} else {
					if (e.getErrorCode() == 54010015
							|| e.getErrorCode() == 54010009) {
						List authTypeList = (List) paraMap.get("authTypeList");
						FileSystemLog.writeDebugLog("ToFolder.java", "upload",
								new StringBuffer().append("e ErrodCode = ")
										.append(e.getErrorCode()).append(", ")
										.append(e.getMessage()).append(
												" and authentication type = ")
										.append(authTypeList.get(0))
										.toString(), jobID);
						boolean needGuest = true;
						if (1 < authTypeList.size() && !this.isNativeTarget(paraMap)) {
							if (null == (String) paraMap.get("kerbrosFailed")) {
								FileSystemLog.writeInfoLog("ToFolder.java",
										"upload", "Try with other authentication information.", jobID);
							}
							for (int i = 1; i < authTypeList.size(); i++) {
								SmbFileSystem sfs = (SmbFileSystem) paraMap
										.get("fileSys");
								sfs.init(subject, jobID, (String) authTypeList
										.get(i));
								paraMap.put("fileSys", sfs);
								try {
									url = uploadFile(orignalFilePath,
											distFilePath, sfs, commMands);
									needGuest = false;
									break;
								} catch (FileException fe) {
									FileSystemLog.writeDebugLog("ToFolder.java", "upload",
											new StringBuffer().append("fe ErrodCode = ").append(fe.getErrorCode())
											.append(", ").append(fe.getMessage())
											.append(" and authentication type = ").append(authTypeList.get(i)).toString(),
											jobID);
									if (fe.getErrorCode() == 54010015
											|| fe.getErrorCode() == 54010009) {
										if (i < (authTypeList.size() - 1)) {
											continue;
										}
										break;
									} else {
										throw fe;
									}
								}
							}
						}
						if (needGuest) {
							// Try to upload with Guest Account
							SmbFileSystem sfs = (SmbFileSystem) paraMap
									.get("fileSys");
							sfs.init("Guest", "",
									"", jobID);
							paraMap.put("fileSys", sfs);
							try {
								url = uploadFile(orignalFilePath, distFilePath,
										sfs, commMands);
							} catch (FileException fe) {
								FileSystemLog.writeErrorLog(
										fe.getErrorCode(),
										"ToFolder.java", "upload",
										"Error occurred while some processing with Authentication",
										jobID);
								throw new FileException(fe.getErrorCode(),
										"Error occurred while some processing with Authentication");
							}
						}
					} else {
						// throw other exceptions
						throw e;
					}
				}
			}
		}
		return url;
	}

	public void loadFailOverData(String pluginID) throws PluginException {
		// do nothing.
	}

	public void restore(String backupId) throws PluginException {
		// there is no data to be restored. do nothing
	}

	public void storeFailOverData(String pluginID) throws PluginException {
		// do nothing.
	}

	private ExecuteResult getProcessResult(String[] orignalFilePaths,
			List targets, int succeedDomain, List distUrl) {
		ExecuteResult optPluginResult = new ExecuteResult();
		optPluginResult.setInstruction(1);
		optPluginResult.setTrackingData(getTrackingData(orignalFilePaths,
				targets, new ArrayList(), distUrl));
		return optPluginResult;
	}

	private Map getTrackingData(String[] orignalFilePaths, List targets,
			List failedTargets, List distUrl) {
		Map map = new HashMap(8);
		if (failedTargets.size() > 0) {
			map.put("failed_destination_count", String
					.valueOf(failedTargets.size()));
			StringBuffer targetStr = new StringBuffer();

			boolean homefolderAddedItems = false;
			for (int i = 0; i < failedTargets.size(); i++) {
				String realTarget = null;

				if (failedTargets.get(i) instanceof String) {
					realTarget = (String) failedTargets.get(i);
				} else {
					Map valuesMap = (Map) failedTargets.get(i);

					realTarget = (String) valuesMap.get("targetFolderPath");

					String startPointDisplayed = (String) valuesMap
							.get("displayName");

					String formedPath = CommonUtil
							.getFormatedPath((String) valuesMap.get("startPath"));

					// Only the first home folder entry is reported, as "Send to Home"; further
					// home folder entries are dropped.
					if (null == formedPath && !homefolderAddedItems) {
						realTarget = "Send to Home";
						homefolderAddedItems = true;
					} else if (null != formedPath) {
						if (!CommonUtil.isRelativePath(formedPath)) {
							realTarget = CommonUtil.getStartPointRelativePath(
									realTarget, startPointDisplayed,
									formedPath);
						}
					} else {
						realTarget = null;
					}
				}
				if (null != realTarget) {
					targetStr.append("\"").append(realTarget).append("\"")
							.append(",");
				}
			}
			if (targetStr.length() > 0) {
				map.put("failed_destination", targetStr
						.toString().substring(0, targetStr.length() - 1));
			}
		}

		if (targets.size() == 0) {
			return map;
		}
		StringBuffer targetStr = new StringBuffer();

		int targetsSize = targets.size();

		boolean homefolderAddedItems = false;
		for (int i = 0; i < targetsSize; i++) {
			String realTarget = null;

			if (targets.get(i) instanceof String) {
				realTarget = (String) targets.get(i);
			} else {
				Map valuesMap = (Map) targets.get(i);

				realTarget = (String) valuesMap.get("targetFolderPath");

				String startPointDisplayed = (String) valuesMap
						.get("displayName");

				String formedPath = CommonUtil
						.getFormatedPath((String) valuesMap.get("startPath"));

				if (null == formedPath && !homefolderAddedItems) {
					realTarget = "Send to Home";
					homefolderAddedItems = true;
				} else if (null != formedPath) {
					if (!CommonUtil.isRelativePath(formedPath)) {
						realTarget = CommonUtil.getStartPointRelativePath(
								realTarget, startPointDisplayed, formedPath);
					}
				} else {
					realTarget = null;
				}
			}

			if (null != realTarget) {
				targetStr.append("\"").append(realTarget).append("\"")
						.append(",");
			}
		}

		if (targetStr.length() > 0) {
			map.put("destination", targetStr.toString().substring(0,
					targetStr.length() - 1));
		}
		map.put("destination_count", String.valueOf(targetsSize));

		long total_size = 0;

		for (int i = 0; i < orignalFilePaths.length; i++) {
			File orignalFile = new File(orignalFilePaths[i]);
			total_size = total_size + orignalFile.length();
		}
		// The size reported is each file's size times the number of targets, since every file goes
		// to every target.
		map.put("total_processed_data_size", String
				.valueOf(total_size * targetsSize));
		map.put("total_processed_page_count", String
				.valueOf(orignalFilePaths.length));
		map.put("total_data_delivered", String
				.valueOf(orignalFilePaths.length * targetsSize));
		map.put("extra", ""); // No extra information.
		map.put("destination_paths", distUrl);
		return map;
	}

	private boolean needAddSuffix(Map parameters) {
		return "1".equals((String) parameters.get("addSuffixForSubFolder"));
	}

	private List getTargetFolders(Map parameters, List targetFolders,
			String jobID, Subject subject, DocumentHandler sdh)
			throws PluginException {
		FileSystemLog.writeDebugLog("ToFolder.java", "getTargetFolders",
				new StringBuffer("[ToFolder]targetFolders ").append(
						targetFolders).toString(), jobID);

		List startPoints = (List) parameters.get(PARA_START_POINTS);

		List returnTargets = new ArrayList();
		String gsnxType = null;
		try {
			gsnxType = System.getProperty("gsnx.type");
		} catch (Exception e) {
		}
		for (int i = 0; i < targetFolders.size(); i++) {

			String temp = (String) targetFolders.get(i);
			String result = temp;
			if (!StringUtils.isBlank(temp)) {
				// The part after the delimiter must be a valid URL; targets that fail are dropped
				// without error.
				result = temp.substring(temp.indexOf(UUIDDELI) + 1);
				if (StringUtils.isBlank(result) || !this.isValidUrl(result)) {
					continue;
				}

				FileSystemLog.writeDebugLog("ToFolder.java",
						"getTargetFolders", new StringBuffer().append(
								"fullPath[").append(i).append("] : ").append(
								temp).toString(), "");

				// "Send to Home" alone expands into one target per home folder; "Send to
				// Home<domain><delimiter>path" is a single home folder.
				if (temp.startsWith("Send to Home")) {
					if (temp.equals("Send to Home")) {
						List homeDirs = getHomeFolderInfo(subject, null, true);
						if ((null != homeDirs) && (0 < homeDirs.size())) {
							for (int j = 0; j < homeDirs.size(); j++) {
								String[] homeDirInfo = (String[]) homeDirs
										.get(j);
								StringBuffer domainNameSB = new StringBuffer(
										"Send to Home");
								domainNameSB.append(getDomain(subject,
										homeDirInfo[0]));
								String domainName = domainNameSB.toString();

								StringBuffer nameSB = new StringBuffer(
										domainName);
								nameSB.append(UUIDDELI).append(
										homeDirInfo[1]);
								returnTargets
										.add(getStartPointForHomeFolder(
												subject, parameters,
												null, domainName, null,
												nameSB.toString(), jobID, true,
												sdh));
							}
						} else {

							Map map = new HashMap();
							map.put("targetFolderPath", temp);

							returnTargets.add(map);

							FileSystemLog.writeErrorLog(
									54010077, "ToFolder.java",
									"getTargetFolders",
									"Can't get login user's "
											+ "home folder path even though"
											+ " this project has ahthentication.",
									jobID);
						}
					} else {
						String uuid = temp.substring(0, temp
								.indexOf(UUIDDELI));
						returnTargets.add(getStartPointForHomeFolder(subject,
								parameters, null, uuid, null, temp, jobID,
								true, sdh));
					}
					continue;
				}

				getStartpoint(jobID, startPoints, returnTargets, gsnxType, temp);
			}

		}
		parameters.put(PARA_TARGET_FOLDERS, targetFolders);
		return returnTargets;
	}

	private void getStartpoint(String jobID, List startPoints,
			List returnTargets, String gsnxType, String temp) {
		int indexOfUUID = temp.indexOf(UUIDDELI);
		String result = temp.substring(indexOfUUID + 1);
		boolean startpointFound = false;
		for (int startId = 0; startId < startPoints.size(); startId++) {
			Map startPointElement = new HashMap((Map) startPoints
					.get(startId));
			String startPointUrl = (String) startPointElement.get("url");
			result = CommonUtil.getFormatedPath(result);

			// The startpoint of local folder may be ignored if this is utility
			// version.
			if (StringUtils.isNotBlank(gsnxType)
					&& !"server"
							.equals(gsnxType)
					&& CommonUtil.isLocalFileSystem(result)) {
				FileSystemLog.writeErrorLog(
						54010005, "ToFolder.java",
						"getStartpoint",
						new StringBuffer().append(
								"utility version doesn't " + "support local "
										+ "folder!").append(result)
								.toString(), jobID);
				// A local path on a non-server build is logged and skipped for this target only.
				break;
			}
			String uuid = (String) startPointElement.get("uuid");

			// A target without a delimiter matches by non-blank URL prefix; one with a delimiter
			// must match the uuid exactly.
			if (((temp.indexOf(UUIDDELI) == -1) && temp
					.startsWith(startPointUrl))
					&& StringUtils.isNotBlank(startPointUrl)
					|| ((temp.indexOf(UUIDDELI) > -1) && uuid
							.equals(temp.substring(0, temp
									.indexOf(UUIDDELI))))) {
				startpointFound = true;
			}
			// result is the formatted path without uuid
			if (startpointFound) {
				startPointElement.put("targetFolderPath",
						result);
				startPointElement
						.put("startPath", startPointElement
								.get("url"));
				returnTargets.add(startPointElement);
				break;
			}
		}
	}

	private List getTargetFolders4Init(Map parameters, Map sessionID,
			List targetFolders, Subject subject, boolean isAll, String locale) {
		List startPoints = (List) parameters.get(PARA_START_POINTS);

		List returnTargets = new ArrayList();
		for (int i = 0; i < targetFolders.size(); i++) {

			String temp = (String) targetFolders.get(i);
			if (!StringUtils.isBlank(temp)) {

				if (temp.startsWith("Send to Home")) {
					List homeDirs = getHomeFolderInfo(subject, sessionID, false);
					if ((null != homeDirs) && (0 < homeDirs.size())) {
						if (temp.equals("Send to Home")) {
							for (int j = 0; j < homeDirs.size(); j++) {
								String[] homeDirInfo = (String[]) homeDirs
										.get(j);
								String domainName = getDomain(subject,
										homeDirInfo[0]);
								FileSystemLog.writeDebugLog("ToFolder.java",
										"getTargetFolders4Init",
										new StringBuffer().append(
												"homeDirInfo[1] == ").append(
												homeDirInfo[1]).toString(), null);
								String displayText = CommonUtil
										.getStartPointRelativePath(
												homeDirInfo[1], this
														.getHomeDirDisplayName(
																domainName,
																locale),
												homeDirInfo[1]);
								StringBuffer id = new StringBuffer(
										"");
								id.append(
										"Send to Home")
										.append(domainName).append(
												UUIDDELI).append(
												homeDirInfo[1]);
								Map map = new HashMap(7);
								map.put("value",
										id.toString());
								map.put("id", id.toString());
								map.put("path", displayText
										.toString());
								map.put(
										"label",
										displayText.toString());
								map.put(KEY_IS_LEAF, "false");
								returnTargets.add(map);
							}
						} else {
							// target is only one home folder.
							String domainName = temp.substring(
									"Send to Home".length(), temp
											.indexOf(UUIDDELI));
							String nonUuidTemp = temp
									.substring(temp.indexOf(UUIDDELI) + 1);
							String displayText = CommonUtil
									.getStartPointRelativePath(
											nonUuidTemp,
											getHomeDirDisplayName(domainName,
													locale),
											getHomeDirFromDomain(subject,
													sessionID, domainName,
													false));

							StringBuffer id = new StringBuffer(
									"");
							id.append("Send to Home")
									.append(domainName).append(UUIDDELI)
									.append(nonUuidTemp);
							Map map = new HashMap(7);
							map.put("value", id.toString());
							map.put("id", id.toString());
							map.put("path", displayText
									.toString());
							map.put("label", displayText
									.toString());
							map.put(KEY_IS_LEAF, "false");
							returnTargets.add(map);
						}
					} else {
						String domainText = getHomeDirDisplayName(
								"", locale);
						Map map = this.folderEntryToMap(domainText,
								"Send to Home",
								false, "",
								false);
						returnTargets.add(map);
					}
				} else {
					String temp2 = temp.substring(temp.indexOf(UUIDDELI) + 1);
					if (!StringUtils.isBlank(temp2) || isAll) {
						boolean startpointFound = false;
						for (int startId = 0; startId < startPoints.size(); startId++) {
							Map map = new HashMap(7);
							String startPointUrl = (String) ((Map) startPoints
									.get(startId)).get("url");

							String uuid = (String) ((Map) startPoints
									.get(startId)).get("uuid");
							if (((temp.indexOf(UUIDDELI) == -1) && temp.startsWith(startPointUrl))
									&& StringUtils.isNotBlank(startPointUrl)
									|| ((temp.indexOf(UUIDDELI) > -1) 
										&& uuid.equals(temp.substring(
												0, temp
														.indexOf(UUIDDELI))))) {
								String startPointDisplayed = (String) ((Map) startPoints
										.get(startId)).get("displayName");
								String startPointPath = (String) ((Map) startPoints
										.get(startId)).get("url");
								String formatedTemp = CommonUtil.getFormatedPath(temp2);
								startPointPath = CommonUtil
										.getFormatedPath(startPointPath);
								if (!CommonUtil
										.isRelativePath(startPointPath)) {
									String displayText = CommonUtil
											.getStartPointRelativePath(
													formatedTemp,
													startPointDisplayed,
													startPointPath);
									String value = new StringBuffer().append(uuid)
											.append(UUIDDELI).append(formatedTemp)
											.toString();
									map.put(
											"value",
											value);
									map.put("id", value);
									map.put("path", displayText);
									map.put("label",
											displayText);
									map.put(KEY_IS_LEAF,
											"false");
									returnTargets.add(map);
									startpointFound = true;
								}
								break;
							}
						}
						if (!startpointFound) {
							if (isAll) {
								FileSystemLog
										.writeDebugLog(
												"ToFolder.java",
												"getPreTarget4Init",
												new StringBuffer(
																"no mathced startpoint for: ")
														.append(temp2)
														.append(
																" and it isn't homefolder")
														.toString(), null);
								continue;
							}
							FileSystemLog
									.writeErrorLog(
											54010005,
											"ToFolder.java",
											"getPreTarget4Init",
											new StringBuffer(
															"no mathced startpoint for: ")
													.append(temp2).append(
															" and it isn't homefolder")
													.toString(), null);

						}
					}
				}
			}
		}
		return returnTargets;
	}

	private List getTargetFolders4ConfirmationText(Map parameters,
			List targetFolders, Subject subject, String locale) {
		if (null == targetFolders) {
			return new ArrayList();
		}
		List startPoints = (List) parameters.get(PARA_START_POINTS);

		List returnTargets = new ArrayList();
		for (int i = 0; i < targetFolders.size(); i++) {

			String temp = (String) targetFolders.get(i);
			if (!StringUtils.isBlank(temp)) {

				if (temp.startsWith("Send to Home")) {
					List homeDirs = getHomeFolderInfo(subject, null, false);
					if ((null != homeDirs) && (0 < homeDirs.size())) {
						if (temp.equals("Send to Home")) {
							for (int j = 0; j < homeDirs.size(); j++) {
								String[] homeDirInfo = (String[]) homeDirs
										.get(j);
								String domainName = getDomain(subject,
										homeDirInfo[0]);

								String displayText = CommonUtil
										.getStartPointRelativePath(
												homeDirInfo[1],
												getHomeDirDisplayName(
														domainName, locale),
												homeDirInfo[1]);
								returnTargets.add(displayText);
							}
						} else {
							// target is only one home folder.
							String domainName = temp.substring(
									"Send to Home".length(), temp
											.indexOf(UUIDDELI));
							String nonUuidTemp = temp
									.substring(temp.indexOf(UUIDDELI) + 1);
							String displayText = CommonUtil
									.getStartPointRelativePath(
											nonUuidTemp,
											getHomeDirDisplayName(domainName,
													locale),
											getHomeDirFromDomain(subject, null,
													domainName, false));

							returnTargets.add(displayText);
						}
					} else {
						StringBuffer buff = new StringBuffer();
						buff
								.append("[")
								.append(
										getHomeDirDisplayName(
												"", locale))
								.append("]");
						returnTargets.add(buff.toString());
					}
				} else {
					String temp2 = temp.substring(temp.indexOf(UUIDDELI) + 1);
					if (!StringUtils.isBlank(temp2)) {
						if (!"\\".equals(temp2)) {
							temp2 = StringUtils.removeEnd(temp2,
									"\\");
						}
						boolean startpointFound = false;
						for (int startId = 0; startId < startPoints.size(); startId++) {
							String startPointUrl = (String) ((Map) startPoints
									.get(startId)).get("url");
							String uuid = (String) ((Map) startPoints
									.get(startId)).get("uuid");
							if (((temp.indexOf(UUIDDELI) == -1) && temp
									.startsWith(startPointUrl))
									&& StringUtils.isNotBlank(startPointUrl)
									|| ((temp.indexOf(UUIDDELI) > -1) && uuid
											.equals(temp.substring(0, temp
													.indexOf(UUIDDELI))))) {
								String startPointDisplayed = (String) ((Map) startPoints
										.get(startId)).get("displayName");
								String formatedTemp = CommonUtil.getFormatedPath(temp2);
								String startPointPath = (String) ((Map) startPoints
										.get(startId)).get("url");
								startPointPath = CommonUtil
										.getFormatedPath(startPointPath);
								if (!CommonUtil
										.isRelativePath(startPointPath)) {
									returnTargets.add(CommonUtil
											.getStartPointRelativePath(
													formatedTemp,
													startPointDisplayed,
													startPointPath));
									startpointFound = true;
								}
								break;
							}
						}
						if (!startpointFound) {
							FileSystemLog
									.writeErrorLog(
											54010005,
											"ToFolder.java",
											"getTargetFolders",
											new StringBuffer(
															"no mathced startpoint for: ")
													.append(temp2).append(
															" and it is not my homefolder")
													.toString(), null);
						}
					}
				}
			}
		}
		return returnTargets;
	}

	/**
	 * Chooses the file system from the path and authentication mode; returns null when none can be
	 * built (relative local path, local path on a non-server build, login user without subject,
	 * failed proxy authentication), and callers treat null as a failed target.
	 */
	protected FileSystem getFileSystem(Map parameters, Subject subject,
			String paraAuthType) {

		String path4Temp = (String) parameters.get("url");
		String path = CommonUtil.getFormatedPath(path4Temp.substring(path4Temp
				.indexOf(UUIDDELI) + 1));

		if (CommonUtil.isLocalFileSystem(path)) {
			if (CommonUtil.isRelativePath(path)) {
				FileSystemLog.writeErrorLog(
						54010054,
						"ToFolder.java", "getFileSystem", new StringBuffer()
								.append(
										"Relative local path hasn't "
												+ "supported yet. startPath = ")
								.append(path).toString(), paraAuthType);
				return null;
			}
			// Local folders never use Kerberos, so the option is cleared for later error handling.
			parameters.put("krbAuthOption", Boolean.FALSE
					.toString());
			String gsnxType = null;
			// check version is server or utility.
			try {
				gsnxType = System.getProperty("gsnx.type");
			} catch (Exception e) {
			}
			if (StringUtils.isNotBlank(gsnxType)
					&& !"server"
							.equals(gsnxType)) {
				FileSystemLog.writeErrorLog(
						54010005, "ToFolder.java",
						"getFileSystem", new StringBuffer().append(
								"utility version doesn't " + "support local "
										+ "folder! path is ").append(path)
								.toString(), paraAuthType);
				return null;
			}
			return LocalFileSystemFactory.getInstance().createFileSystem(
					paraAuthType);
		} else {
			String authMode = (String) parameters
					.get(PARA_AUTHMODE);
			String krbAuthOption = (String) parameters
					.get("krbAuthOption");
			String uuid = (String) parameters.get("uuid");
			if (null == uuid) {
				uuid = "";
			}
			FileSystem fs = null;
			if ("loginUser".equals(authMode)) {
				if (null == subject) {
					FileSystemLog
							.writeErrorLog(
									54010005,
									"ToFolder.java",
									"getFileSystem",
									"login user must be with a authentication project!",
									paraAuthType);
					return null;
				}

				boolean isKrb5AuthUsed = isKrb5AuthCondition(subject,
						krbAuthOption, paraAuthType);
				List authTypeList = (List) parameters
						.get("authTypeList");
				String first = null;
				if (0 < authTypeList.size()) {
					first = (String) authTypeList.get(0);
				}
				if (isnotUseSSDK()) {
					fs = SmbFileSystemFactory.getInstance()
							.createFileSystem(subject, isKrb5AuthUsed,
									paraAuthType, first, isNativeTarget(parameters));
				} else {
					fs = SsdkSmbFileSystemFactory.getInstance()
							.createFileSystem(subject, isKrb5AuthUsed,
									paraAuthType, first);
				}
			} else if ("proxyUser".equals(authMode)
					&& convStr2Bool(krbAuthOption)
					&& !uuid.startsWith("Send to Home") &&
					(!isNativeTarget(parameters))) {
				Subject proxySubject = null;
				try {
					proxySubject = getProxySubject(parameters);
				} catch (PluginException e) {
					return null;
				}

				boolean isKrb5AuthUsed = isKrb5AuthCondition(proxySubject,
						krbAuthOption, paraAuthType);

				if (isnotUseSSDK()) {
					fs = SmbFileSystemFactory.getInstance()
						.createFileSystem(proxySubject, isKrb5AuthUsed,
								paraAuthType, "ActiveDirectory", isNativeTarget(parameters));
				} else {
					fs = SsdkSmbFileSystemFactory.getInstance()
					.createFileSystem(proxySubject, isKrb5AuthUsed,
							paraAuthType, "ActiveDirectory");
				}

			} else if (isToHomeFolderByActiveDirectoryConfirmKerberos(
					parameters, subject, krbAuthOption, paraAuthType, uuid)) {

				if (isnotUseSSDK()) {
					fs = SmbFileSystemFactory.getInstance()
					.createFileSystem(subject, true,
							paraAuthType, "ActiveDirectoryConfirm", isNativeTarget(parameters));
				} else {
					fs = SsdkSmbFileSystemFactory.getInstance()
					.createFileSystem(subject, true,
							paraAuthType, "ActiveDirectoryConfirm");
				}
			} else {
				// Plain user/password path: the "...Proxy" keys, set for home folders in proxy
				// mode, take priority over the normal credentials.
				parameters.put("krbAuthOption", Boolean.FALSE.toString());
				String userName = null;
				String password = null;
				String domain = null;

				if (parameters.containsKey("userNameProxy")) {
					userName = (String) parameters.get("userNameProxy");
				} else {
					userName = (String) parameters.get("userName");
				}

				if (parameters.containsKey("passwordProxy")) {
					password = (String) parameters.get("passwordProxy");
				} else {
					password = (String) parameters.get("password");
				}

				if (parameters.containsKey("domainNameProxy")) {
					domain = (String) parameters.get("domainNameProxy");
				} else {
					domain = (String) parameters.get("domainName");
				}
				// "LDAPConfirm" is a marker, not a domain, so an empty domain is sent to the
				// server.
				if (domain.equals("LDAPConfirm")) {
					domain = "";
				}

				FileSystemLog.writeDebugLog("ToFolder.java", "getFileSystem",
						new StringBuffer().append("username = ")
								.append(userName).append(", domain = ").append(
										domain).toString(), paraAuthType);

				if (isnotUseSSDK()) {
					fs = SmbFileSystemFactory.getInstance()
					.createFileSystem(userName, password, domain,
							paraAuthType, isNativeTarget(parameters));
				} else {
					fs = SsdkSmbFileSystemFactory.getInstance()
					.createFileSystem(userName, password, domain,
							paraAuthType);
				}
			}

			return fs;
		}
	}

	/**
	 * True only for a home folder whose first authentication type is "ActiveDirectoryConfirm" and
	 * whose subject holds Kerberos credentials.
	 */
	private boolean isToHomeFolderByActiveDirectoryConfirmKerberos(
			Map parameters, Subject subject, String krbAuthOption,
			String paraAuthType, String uuid) {
		boolean isKerberosOK = false;
		// "ActiveDirectoryConfirm" needs Kerberos authentication.
		if (null != parameters && null != subject && null != uuid) {
			boolean isKrb5AuthUsed = this.isKrb5AuthCondition(subject,
					krbAuthOption, paraAuthType);
			List authTypeList = (List) parameters
					.get("authTypeList");
			String first = null;
			if (null != authTypeList && 0 < authTypeList.size()) {
				first = (String) authTypeList.get(0);
			}

			isKerberosOK = uuid.startsWith("Send to Home")
					&& "ActiveDirectoryConfirm".equals(first)
					&& isKrb5AuthUsed;
		}
		return isKerberosOK;
	}

	/**
	 * The mode must be 0; FileSystemLog.failed reports a missing handler, parameters or target
	 * list.
	 */
	private void checkInputParameter(DocumentHandler sdh, Map parameterMap,
			int mode, String jobID) throws PluginException {
		// sdh could not be null
		if (null == sdh || null == parameterMap || parameterMap.size() <= 0) {
			FileSystemLog.failed(54010005,
					ExceptionType.INVALID_PARAMETER, "ToFolder.java",
					"checkInputParameter", new StringBuffer().append(
							"sdh or parameters is null. target is ").append(
							sdh).append(". parameter is ")
							.append(parameterMap).toString(), jobID);
		}
		checkTargetFolders(parameterMap, jobID);
		if (0 != mode) {
			FileSystemLog.failed(54010005,
					ExceptionType.INVALID_PARAMETER, "ToFolder.java",
					"checkInputParameter", "the mode is not supported", jobID);
		}
	}

	private void checkTargetFolders(Map parameterMap, String jobID)
			throws PluginException {
		if (null == parameterMap.get(PARA_TARGET_FOLDERS)) {
			FileSystemLog.failed(54010005,
					ExceptionType.INVALID_PARAMETER, "ToFolder.java",
					"checkTargetFolders", "targetFolders is null", jobID);
		}
	}

	/**
	 * Only "\\host..." paths are checked as SMB URLs; all other text is accepted.
	 */
	private boolean isValidUrl(String url) {
		if ("Send to Home".equals(url)) {
			return true;
		} else if (url.startsWith("\\\\")) {

			url = CommonUtil.getSmbPath(url);
			try {
				new URL(null, url, new Handler());
			} catch (MalformedURLException e) {
				return false;
			}
		}
		return true;
	}

	private boolean isSystemReserved(String sub) {
		for (int i = 0; i < FileConstants.SYSRESERVERNAME.length; i++) {
			if (FileConstants.SYSRESERVERNAME[i].equalsIgnoreCase(sub)) {
				return true;
			}
		}
		// Reserved names are compared without regard to case, and any path segment equal to one
		// invalidates the name.
		return false;
	}

	private boolean isValidFolderName(String showName, String jobID) {
		boolean result = true;
		String[] sub = StringUtils.split(showName, "\\");
		// The blank check comes after split but before the loop, so an empty name is rejected
		// before the segments are checked.
		if ("".equals(showName.trim())) {
			return false;
		}
		for (int i = 0; i < sub.length; i++) {
			if (this.isSystemReserved(sub[i])) {
				result = false;
				break;
			}
		}
		return result;
	}

	private List generateRealTargetPath(Map parameters, Subject subject,
			String jobID, DocumentHandler sdh) throws PluginException {
		List paramsList = getTargetFolders(parameters,
				(List) parameters.get(PARA_TARGET_FOLDERS), jobID, subject,
				sdh);
		List authTypeList = getAuthTypeList(subject, "generateRealTargetPath");
		for (int i = 0; i < paramsList.size(); i++) {
			Map paramMap = (Map) paramsList.get(i);
			String destPath = (String) paramMap.get("targetFolderPath");
			// A home folder target without a resolved path gets no commands, so doExecute counts
			// it as failed.
			if (destPath.equals("Send to Home")) {
				paramMap.put("url", destPath);
				paramMap.put("commands", null);
			} else {
				String startPath = (String) paramMap.get("url");
				if (null != subject) {
					paramMap.put("authTypeList", authTypeList);
				}
				setDefaultKrbConfig(paramMap);
				String authMode = (String) paramMap
						.get(PARA_AUTHMODE);
				String uuid = (String) paramMap.get("uuid");

				if ("proxyUser".equals(authMode)
						&& isKerberos()
						&& !uuid.startsWith("Send to Home") &&
						(!isNativeTarget(paramMap))) {
					try {
						Subject proxySubject = getProxySubject(paramMap);
						AuthInfo.releaseSubject(
								(String) paramMap.get(AUTH_PROFILE),
								proxySubject, "",
								jobID);
					} catch (PluginException e) {
						if (e.getErrorCode() == 54010078) {
							if ("KrbOnly"
									.equals(kerberosAuthMode)) {
								FileSystemLog
										.writeErrorLog(
												54010078,
												"ToFolder.java",
												"generateRealTargetPath", e
														.getMessage(), jobID);
							} else {
								FileSystemLog
										.writeDebugLog(
												54010078,
												"ToFolder.java",
												"generateRealTargetPath",
												new StringBuffer().append(
														e.getMessage()).append(
														" Try with other authentication information.").toString(),
												jobID);
								paramMap.put("krbAuthOption",
										"false");
							}
						} else {
							if ("KrbOnly"
									.equals(kerberosAuthMode)) {
								FileSystemLog.writeErrorLog(e.getErrorCode(),
										"ToFolder.java",
										"generateRealTargetPath",
										e.getMessage(), jobID);
							} else {
								FileSystemLog
										.writeWarningLog(
												e.getErrorCode(),
												"ToFolder.java",
												"generateRealTargetPath",
												new StringBuffer().append(
														e.getMessage()).append(
														" Try with other authentication information.").toString(),
												jobID);
								paramMap.put("krbAuthOption",
										"false");
							}
						}
					}
				}

				FileSystem fileSystem = getFileSystem(paramMap, subject, jobID);

				// No usable file system: the target is marked failed and the others still run.
				if (null == fileSystem) {
					paramMap.put("url", destPath);
					// Do not stop the procedure for the other targets
					paramMap.put("commands", null);
				} else {
					paramMap.put("fileSys", fileSystem);
					// A trailing separator is appended so the subfolder or file name can be added
					// directly.
					if (!destPath.endsWith("/") && !destPath.endsWith("\\")) {
						destPath = new StringBuffer(destPath).append("\\")
								.toString();
					}
					boolean isBaseUrl = "1".equals(paramMap
							.get("isBaseUrl"));

					Commands commands = new Commands(isBaseUrl,
							(String) paramMap.get(PARA_BASE_URL),
							startPath);

					if ("1".equals(paramMap.get("createSubFolder"))) {
						String subFolderName = (String) paramMap.get("subFolderName");
						if (this.isValidFolderName(subFolderName, jobID)) {
							// Separators in the configured name become folder levels; characters
							// illegal for folder names become "_".
							String[] subs = SDHHelper.convertName(subFolderName,
									"\\/", "", "_");

							String encoding = getEncoding(paramMap);
							for (int j = 0; j < subs.length; j++) {
								try {
									subs[j] = new String(subs[j]
											.getBytes(encoding), encoding);
								} catch (UnsupportedEncodingException e) {
									FileSystemLog.writeErrorLog(
											54010005,
											"ToFolder.java",
											"generateRealTargetPath",
											new StringBuffer().append(
													"doesn't support encoding ")
													.append(
															getEncoding(paramMap))
													.toString(), jobID);
								}
								subs[j] = SDHHelper.replaceUnavailableChars(
										subs[j], ":*?\"<>|", "_");
								// Leading and trailing dots and spaces become "_" because such
								// folder names are not allowed. Example: ".a b " becomes "_a b_".
								if (subs[j].charAt(subs[j].length() - 1) == '.') {
									subs[j] = new StringBuffer(subs[j].substring(0,
											subs[j].length() - 1)).append("_")
											.toString();
								}
								if (subs[j].charAt(0) == '.') {
									subs[j] = new StringBuffer("_").append(
											subs[j].substring(1)).toString();
								}
								if (subs[j].charAt(subs[j].length() - 1) == ' ') {
									subs[j] = new StringBuffer(subs[j].substring(0,
											subs[j].length() - 1)).append("_")
											.toString();
								}
								if (subs[j].charAt(0) == ' ') {
									subs[j] = new StringBuffer("_").append(
											subs[j].substring(1)).toString();
								}
							}

							StringBuffer subBuff = new StringBuffer();
							for (int j = 0; j < subs.length; j++) {
								subBuff.append(subs[j]).append("/");
							}

							if (subBuff.length() > 0) {
								subFolderName = subBuff
										.deleteCharAt(subBuff.length() - 1)
										.toString();
							}
							try {
								destPath = createSubFoldersWithSubject(paramMap,
										destPath, subFolderName,
										needAddSuffix(paramMap), commands, subject,
										jobID);
							} catch (FileException e) {
								paramMap.put("url", destPath);
								// Do not stop the procedure for the other targets
								paramMap.put("commands", null);
								continue;
							}
						} else if (null != subFolderName
								&& !"".equals(subFolderName)) {
							paramMap.put("url", destPath);
							// Do not stop the procedure for the other targets
							paramMap.put(
									"commands",
									null);
							FileSystemLog
									.writeErrorLog(
											54010005,
											"ToFolder.java",
											"generateRealTargetPath",
											new StringBuffer(
													"subFolderName ")
													.append(
															StringUtils
																	.isBlank(subFolderName) ? " is blank "
																	: subFolderName)
													.append(
															" is invalid for "
																	+ "targetFolder ")
													.append(destPath)
													.toString(), jobID);
							continue;
						}
					}
					paramMap.put("url", destPath);
					paramMap
							.put(PARA_FILE_NAME, paramMap.get(PARA_FILE_NAME));
					paramMap.put("startP", startPath);
					paramMap.put("commands", commands);
				}
			}
		}
		return paramsList;
	}

	private String createSubFoldersWithSubject(Map paraMap, String path,
			String subFolderName, boolean needAddSuffix, Commands commands,
			Subject subject, String jobID) throws FileException {
		try {
			path = createSubFolders(path, (FileSystem) paraMap.get("fileSys"),
					subFolderName, needAddSuffix, commands);
		} catch (FileException e) { // judge the exception,
			String authModel = (String) paraMap.get("authMode");
			if (null == authModel) {
				if (e.getErrorCode() == 54010015
						|| e.getErrorCode() == 54010009) {
					FileSystemLog.writeErrorLog(
							e.getErrorCode(),
							"ToFolder.java",
							"createSubFoldersWithSubject",
							"Error occurred while some processing with Authentication",
							jobID);
					throw new FileException(e.getErrorCode(),
							"Error occurred while some processing with Authentication");
				} else {
					throw e;
				}
			} else {
				String kO = (String) paraMap.get("krbAuthOption");

				if (0 == authModel.compareTo("proxyUser")
						&& !convStr2Bool(kO)) {
					if (e.getErrorCode() == 54010015
							|| e.getErrorCode() == 54010009) {
						// Try with Guest Account
						SmbFileSystem sfs = (SmbFileSystem) paraMap
								.get("fileSys");
						sfs.init("Guest",
								"", "",
								jobID);
						try {
							paraMap.put("fileSys", sfs);
							path = createSubFolders(path, sfs, subFolderName,
									needAddSuffix, commands);
						} catch (FileException cSFe) {
							FileSystemLog.writeErrorLog(cSFe.getErrorCode(),
									"ToFolder.java",
									"createSubFoldersWithSubject", cSFe
											.getMessage(), jobID);
							throw cSFe;
						}
					} else {
						// All other error info.
						throw e;
					}
				} else if (this.isKrbAuthenticationException(e, paraMap, jobID)
						&& !this.isNativeTarget(paraMap)) {
					if (0 == ((String) paraMap
							.get("krbAuthMode"))
							.compareTo("KrbOnly")) {
						throw e;
					}

					paraMap.put("kerbrosFailed", "true");
					FileSystemLog
							.writeInfoLog("ToFolder.java", "createSubFoldersWithSubject", "Try with other authentication information.", jobID);
					paraMap.put("krbAuthOption",
							Boolean.FALSE.toString());
					releaseSubject((FileSystem) paraMap
							.get("fileSys"), (String) paraMap
							.get(AUTH_PROFILE), subject, jobID);
					paraMap.put("fileSys", this
							.getAnotherFileSystemWithSubject(paraMap, subject,
									e, jobID));
					// Retries once with the Kerberos option cleared, as in upload.
					path = createSubFoldersWithSubject(paraMap, path,
							subFolderName, needAddSuffix, commands, subject,
							jobID);
				} else {
					if (e.getErrorCode() == 54010015
							|| e.getErrorCode() == 54010009) {
						List authTypeList = (List) paraMap.get("authTypeList");
						FileSystemLog.writeWarningLog(e.getErrorCode(),
								"ToFolder.java", "createSubFoldersWithSubject",
								new StringBuffer().append(e.getMessage())
										.append(" and authentication type = ")
										.append(authTypeList.get(0))
										.toString(), jobID);
						boolean needGuest = true;
						if (1 < authTypeList.size() && !this.isNativeTarget(paraMap)) {
							if (null == (String) paraMap.get("kerbrosFailed")) {
								FileSystemLog.writeInfoLog("ToFolder.java", "createSubFoldersWithSubject",
									"Try with other authentication information.", jobID);
							}
							for (int i = 1; i < authTypeList.size(); i++) {
								SmbFileSystem sfs = (SmbFileSystem) paraMap
										.get("fileSys");
								sfs.init(subject, jobID, (String) authTypeList
										.get(i));
								try {
									paraMap.put("fileSys", sfs);
									path = createSubFolders(path, sfs,
											subFolderName, needAddSuffix,
											commands);
									needGuest = false;
									break;
								} catch (FileException sFe) {
									FileSystemLog
											.writeWarningLog(
													sFe.getErrorCode(),
													"ToFolder.java",
													"createSubFoldersWithSubject",
													new StringBuffer()
															.append(
																	sFe
																			.getMessage())
															.append(
																	" and authentication type = ")
															.append(
																	authTypeList
																			.get(i))
															.toString(), jobID);
									if (sFe.getErrorCode() == 54010015
											|| sFe.getErrorCode() == 54010009) {
										if (i < (authTypeList.size() - 1)) {
											continue;
										}
										break;
									} else {
										throw sFe;
									}
								}
							}
						}

						if (needGuest) {
							// Try with Guest Account
							SmbFileSystem sfs = (SmbFileSystem) paraMap
									.get("fileSys");
							sfs.init("Guest", "",
									"", jobID);
							try {
								paraMap.put("fileSys", sfs);
								path = createSubFolders(path, sfs, subFolderName,
										needAddSuffix, commands);
							} catch (FileException gE) {
								FileSystemLog
										.writeErrorLog(
												gE.getErrorCode(),
												"ToFolder.java",
												"createSubFoldersWithSubject",
												"Error occurred while some processing with"
														+ " Authentication",
												jobID);
								throw new FileException(gE.getErrorCode(),
										"Error occurred while some processing"
												+ " with Authentication");
							}
						}
					} else {
						// All other error info.
						throw e;
					}
				}
			}
		}
		return path;
	}

	private List getInitFolders(Map parameters, Subject subject,
			Map sessionID, String locale) {
		List returnTargets = new ArrayList();

		if ("1".equals(parameters.get("scanToHome"))) {
			List homeDirs = getHomeFolderInfo(subject, sessionID, false);
			if ((null != homeDirs) && (0 < homeDirs.size())) {

				boolean moveIntoSubFolder = "1"
						.equals(getValueForHFParam(parameters,
								"moveIntoSubFolder_HF", null));
				for (int i = 0; i < homeDirs.size(); i++) {
					String[] homeDirInfo = (String[]) homeDirs.get(i);
					String domainName = getDomain(subject, homeDirInfo[0]);
					StringBuffer id = new StringBuffer(
							"Send to Home");
					id.append(domainName);

					// pass url of home folder directly as value
					returnTargets.add(folderEntryToMap(
							getHomeDirDisplayName(domainName, locale),
							homeDirInfo[1], moveIntoSubFolder, id.toString(),
							true));
				}
			} else {
				String domainText = this.getHomeDirDisplayName(
						"", locale);
				returnTargets.add(this.folderEntryToMap(domainText,
						"Send to Home", false,
						"", true));
			}
		}

		List startPoints = (List) parameters.get(CommonFolder.START_POINTS);
		int startPointsCount = 0;
		if (null != startPoints) {
			startPointsCount = startPoints.size();
		}

		Map tempStartPoint = null;
		for (int i = 0; i < startPointsCount; i++) {

			tempStartPoint = (Map) startPoints.get(i);
			if (null != tempStartPoint) {
				String urlTemp = (String) tempStartPoint.get("url");
				String path = CommonUtil.getFormatedPath(urlTemp
						.substring(urlTemp.indexOf(UUIDDELI) + 1));
				if (CommonUtil.isRelativePath(path)) {
					continue;
				}
				String startPointDisplayed = (String) tempStartPoint
						.get("displayName");
				String isDir = (String) tempStartPoint.get("moveIntoSubFolder");
				String uuid = (String) tempStartPoint.get("uuid");
				if (!StringUtils.isBlank(path)) {
					if (StringUtils.isBlank(startPointDisplayed)) {
						startPointDisplayed = path;
					}
					returnTargets.add(this.folderEntryToMap(
							startPointDisplayed, path, "1"
									.equals(isDir), uuid, true));
				}
			}
		}
		return returnTargets;
	}

	private List getSearchResult(Map parameters, Map sessionInfo, Subject subject, Map sessionID, String locale)
			throws PluginException {
		List securedData2;
		String pathRoot = (String) parameters.get("baseFolder");
		List startPoints = new ArrayList();

		List startPointsOrg = (List) parameters.get(CommonFolder.START_POINTS);
		if (StringUtils.isBlank(pathRoot)) {
			if ("1".equals(parameters.get("scanToHome"))
					&& "1".equals(getValueForHFParam(
							parameters,
							"moveIntoSubFolder_HF", null))) {
				List homeDirs = getHomeFolderInfo(subject, sessionInfo, false);
				if ((null != homeDirs) && (0 < homeDirs.size())) {
					for (int j = 0; j < homeDirs.size(); j++) {
						String[] homeDirInfo = (String[]) homeDirs.get(j);
						String domainName = getDomain(subject, homeDirInfo[0]);
						StringBuffer domainNameSB = new StringBuffer(
								"Send to Home");
						domainNameSB.append(domainName);

						Map startPointForHomeFolder = getStartPointForHomeFolder(
								subject, parameters, sessionID, domainNameSB
										.toString(), locale,
								"",
								"", false, null);
						startPoints.add(startPointForHomeFolder);
					}
				}
			}
			startPoints.addAll(startPointsOrg);
		} else {
			if (!pathRoot.startsWith("Send to Home")) {
				for (int i = 0; i < startPointsOrg.size(); i++) {
					Map oneStartPoint = (Map) startPointsOrg.get(i);

					String startPointUrl = (String) oneStartPoint.get("url");

					// Entries without a delimiter match a start point by URL prefix; entries with
					// one match by the uuid before the delimiter.
					if ((pathRoot.indexOf(UUIDDELI) == -1)
							&& pathRoot.startsWith(startPointUrl)) {
						startPoints.add(oneStartPoint);
						break;
					} else if (pathRoot.indexOf(UUIDDELI) > 0
							&& pathRoot.startsWith((String) oneStartPoint.get(
									"uuid")) && StringUtils.isNotBlank(startPointUrl)) {
						startPoints.add(oneStartPoint);
						break;
					}
				}
			} else {
				String domain = pathRoot.substring(0, pathRoot
						.indexOf(UUIDDELI));
				Map tmpHomeFolder = getStartPointForHomeFolder(
						subject,
						parameters,
						sessionID,
						domain.toString(),
						locale,
						"",
						"", false, null);
				startPoints.add(tmpHomeFolder);
			}
		}

		securedData2 = new ArrayList();

		Map temp = null;
		int gsnxFailureCount = 0;
		String searchCondition = (String) parameters.get(CommonFolder.SEARCH_CONDITION);
		List authTypeList = getAuthTypeList(subject, "getSearchResult");
		for (int i = 0; i < startPoints.size(); i++) {
			temp = (Map) startPoints.get(i);
			if (null != subject) {
				temp.put("authTypeList", authTypeList);
			}
			List subList = null;
			String temp1 = (String) temp.get("url");
			if (StringUtils.isBlank(pathRoot)) {
				temp1 = CommonUtil.getFormatedPath(temp1);
			}
			// Relative start points cannot be searched or listed, so they are skipped.
			if (CommonUtil.isRelativePath(temp1)) {
				continue;
			}

			String moveIntoSubFolder = (String) temp.get("moveIntoSubFolder");
			String srhPath = null;
			if (StringUtils.isBlank(pathRoot)) {
				srhPath = temp1.substring(temp1.indexOf(UUIDDELI) + 1);
			} else {
				srhPath = pathRoot.substring(pathRoot.indexOf(UUIDDELI) + 1);
			}

			this.checkAuthMode(temp, sessionID);
			// A start point with moveIntoSubFolder "0" cannot be browsed, so it is excluded from
			// the search.
			if (!"0".equals(moveIntoSubFolder)) {
				try {
					FileSystemLog
							.writeDebugLog("ToFolder.java", "getSearchResult",
									new StringBuffer().append(
											" 1029 Search before : srhPath = ")
											.append(srhPath).append(
													", keyword").append(
													searchCondition).toString(),
									"");
					subList = searchFile(subject, searchCondition, temp, srhPath);
				} catch (FileException e) {
					if (e.getErrorCode() == 54010078) {
						throw new PluginException(
								ExceptionType.REQUIRED_PARAMETER_NOT_FOUND,
								"plgousmb",
								54010078, 0, e
										.getMessage());
					} else {
						// Failures of one start point do not stop the search; an error is raised
						// only when all start points fail and nothing was found.
						gsnxFailureCount++;
						continue;
					}
				}
				securedData2.addAll(subList);
				FileSystemLog.writeDebugLog("ToFolder.java", "getSearchResult",
						new StringBuffer().append(
								" 1029 Search Result added : ").append(
								subList.toString()).toString(),
						"");
			}
		}
		if (0 == securedData2.size() && 0 != gsnxFailureCount) {
			throw new PluginException(ExceptionType.FAILED_TO_ACQUIRE_LIST,
					"plgousmb", 54010008,
					0, "search fails.");
		}

		if (PluginConfiguration.getBoolean("toFolder.compareFolder", false)) {
			Collections.sort(securedData2, new FolderComparator());
		}
		return securedData2;
	}

	private List searchFile(Subject subject, String searchCondition, Map paramMap,
			String srhPath) throws FileException {
		List retList = new ArrayList();
		FileSystem fSystem = null;
		String authMode = (String) paramMap.get(PARA_AUTHMODE);
		String kAuthMode = (String) paramMap.get("krbAuthMode");
		String kO = (String) paramMap.get("krbAuthOption");
		String uuid = (String) paramMap.get("uuid");
		if ("proxyUser".equals(authMode)
				&& convStr2Bool(kO)
				&& !uuid.startsWith("Send to Home") &&
				(!isNativeTarget(paramMap))) {
			Subject proxySubject = null;
			try {
				proxySubject = getProxySubject(paramMap);
				AuthInfo.releaseSubject((String) paramMap.get(AUTH_PROFILE),
						proxySubject, "", "");
			} catch (PluginException pE) {
				if (pE.getErrorCode() == 54010078) {
					if ("KrbOnly".equals(kAuthMode)) {
						throw new FileException(
								54010078, pE
										.getMessage());
					}

					FileSystemLog.writeDebugLog(54010078,
							"ToFolder.java", "searchFile", new StringBuffer()
									.append(pE.getMessage()).append(
											" Try with other authentication information.").toString(), null);
					paramMap.put("krbAuthOption", "false");
				} else if ("KrbOnly".equals(kAuthMode)) {
					throw new FileException(
							54010041,
							new StringBuffer().append("[ToFolder] user name is ")
									.append(
											(String) paramMap.get("userName") == null ? "null" : (String) paramMap
													.get("userName")).toString());
				} else {
					FileSystemLog.writeWarningLog(54010002,
							"ToFolder.java", "searchFile", new StringBuffer()
									.append(pE.getMessage()).append(
											" Try with other authentication information.").toString(), null);
				}
			}
		}

		fSystem = getFileSystem(paramMap, subject, null);

		// Under KrbFirst a missing Kerberos file system is retried once with Kerberos turned off;
		// other modes and native targets fail at once.
		if (null == fSystem) {
			if (!kAuthMode.equals("KrbFirst")
					|| isNativeTarget(paramMap)) {
				throw new FileException(
						54010005, new StringBuffer()
								.append("fileSystem is null because ").append(
										subject == null ? "subject is null"
												: "auth info is unavailable. ")
								.append(subject).append(". username is ")
								.append(paramMap.get("userName")).append(
										". domain is ").append(
										paramMap.get("domainName")).toString());
			}
			paramMap.put("krbAuthOption", Boolean.FALSE
					.toString());
			releaseSubject(fSystem, (String) paramMap.get(AUTH_PROFILE),
					subject, "");
			fSystem = getFileSystem(paramMap, subject, null);
		}

		paramMap.put("fileSys", fSystem);

		String paraAuthType = "";

		try {
			retList = fSystem.searchFolder(srhPath, searchCondition,
					(String) paramMap.get("uuid"), paramMap);
			FileSystemLog.writeDebugLog("ToFolder.java", "searchFile",
					new StringBuffer().append(" 1029 Search after : res = ")
							.append(retList.toString()).toString(),
					"");

			return retList;

		} catch (FileException e1) {
			if (0 == ((String) paramMap.get("authMode"))
					.compareTo("proxyUser")
					&& !convStr2Bool((String) paramMap
							.get("krbAuthOption"))) {
				if (e1.getErrorCode() == 54010013
						|| e1.getErrorCode() == 54010009) {
					SmbFileSystem sfs = (SmbFileSystem) paramMap
							.get("fileSys");
					sfs.init("Guest", "",
							"", paraAuthType);
					paramMap.put("fileSys", sfs);
					try {
						retList = sfs.searchFolder(srhPath, searchCondition,
								(String) paramMap.get("uuid"), paramMap);
						return retList;
					} catch (FileException fE) {
						throw fE;
					}
				}
				throw e1;
			} else if (isKrbAuthenticationException(e1, paramMap,
					paraAuthType) && !isNativeTarget(paramMap)) {
				// Code 99999999 is reported as a search failure instead of falling back to other
				// authentication.
				if (e1.getErrorCode() == 99999999) {
					throw new FileException(54010008, e1
							.toString());
				} else if (0 == kAuthMode
						.compareTo("KrbOnly")) {
					throw e1;
				}
				paramMap.put("krbAuthOption", Boolean.FALSE
						.toString());
				releaseSubject(fSystem, (String) paramMap
						.get(AUTH_PROFILE), subject, paraAuthType);

				// Retries the whole search with the Kerberos option now false, so the recursion
				// ends after one extra call.
				retList = this.searchFile(subject, searchCondition, paramMap,
						srhPath);
			} else if (e1.getErrorCode() == 54010013
					|| e1.getErrorCode() == 54010009) {
				List authTypeList = (List) paramMap
						.get("authTypeList");
				boolean needGuest = true;
				if (1 < authTypeList.size() && !this.isNativeTarget(paramMap)) {
					// Each remaining authentication type of the user is tried in order; only
					// authentication errors move on, and after the last one the guest account is
					// tried.
					for (int i = 1; i < authTypeList.size(); i++) {
						SmbFileSystem sfs = (SmbFileSystem) paramMap
								.get("fileSys");
						sfs.init(subject, paraAuthType, (String) authTypeList
								.get(i));
						paramMap.put("fileSys", sfs);
						try {
							retList = sfs.searchFolder(srhPath, searchCondition,
									(String) paramMap.get("uuid"), paramMap);
							needGuest = false;
							break;
						} catch (FileException fE) {
							if (fE.getErrorCode() == 54010013
									|| fE.getErrorCode() == 54010009) {
								if (i < (authTypeList.size() - 1)) {
									continue;
								}
								break;
							}
							throw fE;
						}
					}
				}
				if (needGuest) {
					SmbFileSystem sfs = (SmbFileSystem) paramMap
							.get("fileSys");
					sfs.init("Guest", "",
							"", paraAuthType);
					paramMap.put("fileSys", sfs);
					try {
						retList = sfs.searchFolder(srhPath, searchCondition,
								(String) paramMap.get("uuid"), paramMap);
					} catch (FileException fE) {
						throw new FileException(fE.getErrorCode(),
								"Error occurred while some processing with"
										+ " Authentication");
					}
				}
			} else {
				throw e1;
			}
		} finally {
			releaseSubject(fSystem, (String) paramMap.get(AUTH_PROFILE),
					subject, paraAuthType);
		}
		return retList;
	}

	private List getListResult(Map parameters, Subject subject,
			Map sessionID, String jobID) throws FileException {
		List result = null;
		Map startPointUsed = null;
		String pathRoot = (String) parameters.get("baseFolder");
		String uuidUsed = null;

		// A home folder base path is "Send to Home<domain><delimiter>path"; the part before the
		// delimiter is the id that finds the home folder entry.
		if (pathRoot.startsWith("Send to Home")
				&& pathRoot.length() > "Send to Home".length()) {
			String domain = pathRoot.substring(0, pathRoot
					.indexOf(UUIDDELI));
			uuidUsed = domain;
			startPointUsed = getStartPointForHomeFolder(subject, parameters,
					sessionID, domain, jobID, "",
					"", false, null);
			pathRoot = pathRoot.substring(pathRoot.indexOf(UUIDDELI) + 1);
		} else {
			List startPoints = (List) parameters
					.get(CommonFolder.START_POINTS);
			for (int i = 0; i < startPoints.size(); i++) {
				startPointUsed = (Map) startPoints.get(i);
				// UUID is not empty, means downloading the sub folder
				if (pathRoot.indexOf(UUIDDELI) != -1
						&& pathRoot.substring(0, pathRoot.indexOf(UUIDDELI))
								.equals(startPointUsed.get("uuid"))) {
					pathRoot = pathRoot.substring(pathRoot
							.indexOf(UUIDDELI) + 1);
					uuidUsed = (String) startPointUsed.get("uuid");
					break;
				} else if (pathRoot.indexOf(UUIDDELI) == -1
						&& pathRoot.startsWith((String) startPointUsed
								.get("url"))) {
					break;
				}
			}
		}

		this.checkAuthMode(startPointUsed, sessionID);

		List authTypeList = new ArrayList();
		if (null != subject) {
			try {
				authTypeList = UserInfo.getAuthTypes(subject);
				authTypeList = CommonUtil.getOrderedAuthList(authTypeList);
			} catch (PluginException pE) {
				// Do nothing, authTypeList stays empty
			} catch (NullPointerException npE) {
				FileSystemLog.writeErrorLog(54010005,
						"ToFolder.java", "getListResult",
						"Invalid Authentication Infomation",
						"");
				throw new FileException(54010005,
						"Error occurred while some processing with "
								+ "Authentication");
			}
		}
		if (null != subject) {
			startPointUsed.put("authTypeList", authTypeList);
		}
		String paramAuthType = null;
		if (0 < authTypeList.size()) {
			paramAuthType = (String) authTypeList.get(0);
		}
		boolean isKrb5AuthUsed = false;
		String authMode = (String) startPointUsed
				.get("authMode");
		String locale = "";

		// Proxy-user Kerberos first checks the profile can authenticate; on failure KrbOnly stops,
		// while KrbFirst continues without Kerberos.
		if (0 == authMode.compareTo("proxyUser")
				&& this.isKerberos()
				&& !uuidUsed.startsWith("Send to Home") && !isNativeTarget(startPointUsed)) {
			try {
				Subject proxySubject = getProxySubject(startPointUsed);
				isKrb5AuthUsed = isKrb5AuthCondition(proxySubject,
						(String) startPointUsed.get("krbAuthOption"),
						locale);
				AuthInfo.releaseSubject((String) startPointUsed
						.get(AUTH_PROFILE), proxySubject,
						"", locale);
			} catch (PluginException e) {
				if (e.getErrorCode() == 54010078) {
					if ("KrbOnly"
							.equals(kerberosAuthMode)) {
						FileSystemLog.writeErrorLog(54010078,
								"ToFolder.java", "getListResult",
								e.getMessage(), locale);
						throw new FileException(54010078,
								e.getMessage());
					}
					FileSystemLog
							.writeDebugLog(
									54010078,
									"ToFolder.java",
									"getListResult",
									new StringBuffer().append(
											e.getMessage()).append(
											" Try with other authentication"
													+ " information.")
											.toString(), locale);
					startPointUsed.put("krbAuthOption", "false");
				} else {
					if ("KrbOnly"
							.equals(kerberosAuthMode)) {
						FileSystemLog.writeErrorLog(e.getErrorCode(),
								"ToFolder.java", "getListResult", e.getMessage(),
								locale);
						throw new FileException(
								e.getErrorCode(), new StringBuffer().append(
										"[ToFolder] user name is ").append(
										(String) startPointUsed
												.get("userName") == null ? "null"
												: (String) startPointUsed
														.get("userName"))
										.toString());
					}
					FileSystemLog
							.writeWarningLog(
									e.getErrorCode(),
									"ToFolder.java",
									"getListResult",
									new StringBuffer()
											.append(e.getMessage())
											.append(
													" Try with other "
															+ "authentication information.")
											.toString(), locale);
					startPointUsed.put("krbAuthOption", "false");
				}
				isKrb5AuthUsed = false;
			}
		} else {
			isKrb5AuthUsed = isKrb5AuthCondition(subject, (String) startPointUsed
					.get("krbAuthOption"), locale)
					&& !isNativeTarget(startPointUsed);
		}

		if (isKrb5AuthUsed) {
			try {
				result = this.getList(startPointUsed, pathRoot, subject,
						uuidUsed, paramAuthType);
				return result;
			} catch (FileException fE) {
				if (0 == authMode.compareTo("proxyUser")
						&& !isKerberos()) {
					if (fE.getErrorCode() == 54010013
							|| fE.getErrorCode() == 54010009) {
						SmbFileSystem sfs = (SmbFileSystem) startPointUsed
								.get("fileSys");
						this.releaseSubject(sfs, (String) startPointUsed
								.get(AUTH_PROFILE), subject,
								locale);
						sfs.init("Guest", "",
								"", locale);
						startPointUsed.put("fileSys", sfs);
						try {
							return sfs.getList(pathRoot, uuidUsed,
									startPointUsed);
						} catch (FileException lE) {
							FileSystemLog
									.writeErrorLog(lE.getErrorCode(),
											"ToFolder.java",
											"getListResult",
											lE.getMessage(),
											locale);
							throw lE;
						}
					} else {
						throw fE;
					}
				} else if (this.isKrbAuthenticationException(fE,
						startPointUsed, locale)) {
					if (0 == ((String) startPointUsed
							.get("krbAuthMode")).compareTo("KrbOnly")) {
						throw fE;
					}
					// Try again below without Kerberos.
					startPointUsed.put("krbAuthOption",
							Boolean.FALSE.toString());
				} else {
					throw fE;
				}
			} finally {
				this.releaseSubject((FileSystem) startPointUsed
						.get("fileSys"), (String) startPointUsed
						.get(AUTH_PROFILE), subject, locale);
			}
		}

		try {
			result = this.getList(startPointUsed, pathRoot, subject,
					uuidUsed, paramAuthType);
		} catch (FileException fE) {
			// The proxy user falls back only to the guest account; other modes try each further
			// authentication type first.
			if (0 == authMode.compareTo("proxyUser")) {
				if (fE.getErrorCode() == 54010013
						|| fE.getErrorCode() == 54010009) {
					SmbFileSystem sfs = (SmbFileSystem) startPointUsed
							.get("fileSys");
					sfs.init("Guest", "",
							"", locale);
					startPointUsed.put("fileSys", sfs);
					try {
						result = sfs.getList(pathRoot, uuidUsed,
								startPointUsed);
					} catch (FileException lE) {
						FileSystemLog.writeErrorLog(
								lE.getErrorCode(), "ToFolder.java",
								"getListResult", lE.getMessage(), locale);
						throw lE;
					}
				} else {
					throw fE;
				}
			} else {
				boolean needGuest = true;
				if (fE.getErrorCode() == 54010013
						|| fE.getErrorCode() == 54010009) {
					if (1 < authTypeList.size() && !this.isNativeTarget(startPointUsed)) {
						for (int i = 1; i < authTypeList.size(); i++) {
							SmbFileSystem sfs = (SmbFileSystem) startPointUsed
									.get("fileSys");
							sfs.init(subject, locale, (String) authTypeList
									.get(i));
							startPointUsed.put("fileSys", sfs);
							try {
								result = sfs.getList(pathRoot, uuidUsed,
										startPointUsed);
								needGuest = false;
								break;
							} catch (FileException gle) {
								if (gle.getErrorCode() == 54010009
										|| gle.getErrorCode() == 54010013) {
									if (i < (authTypeList.size() - 1)) {
										continue;
									}
									break;
								} else {
									throw gle;
								}
							}
						}
					}
				} else {
					throw fE;
				}

				if (needGuest) {
					SmbFileSystem sfs = (SmbFileSystem) startPointUsed
							.get("fileSys");
					sfs.init("Guest", "",
							"", locale);
					startPointUsed.put("fileSys", sfs);
					try {
						result = sfs.getList(pathRoot, uuidUsed,
								startPointUsed);
					} catch (FileException gle) {
						FileSystemLog.writeErrorLog(
								gle.getErrorCode(),
								"ToFolder.java", "getListResult",
								"Error occurred while some processing with "
										+ "Authentication", locale);
						throw new FileException(gle.getErrorCode(),
								"Error occurred while some processing with "
										+ "Authentication");
					}
				}
			}
		}
		return result;
	}

	private List getList(Map parameters, String pathRoot, Subject subject,
			String uuidUsed, String paramAuthType) throws FileException {

		FileSystem fSystem = getFileSystem(parameters, subject, null);
		parameters.put("fileSys", fSystem);

		if (null == fSystem) {
			throw new FileException(
					54010005, new StringBuffer()
							.append("fileSystem is null because ").append(
									subject == null ? "subject is null"
											: "auth info is unavailable. ")
							.append(subject).append(". username is ").append(
									parameters.get("userName")).append(
									". domain is ").append(
									parameters.get("domainName")).toString());
		}

		return fSystem.getList(pathRoot, uuidUsed, parameters);
	}

	/**
	 * The admin tool has no logged-in user, so "loginUser" becomes "proxyUser" and Kerberos is
	 * switched off for this instance before the defaults are copied into the map.
	 */
	private void checkAuthMode(Map paramMap, Map sessionID) {
		// Kerberos: Modify the authmode of AdminTool when kerberos is on.
		// check the requestedBy&authmode. If AdminTool and loginuser,
		// Set the authMode to ProxyUser and set isKerberos false.
		boolean isAdminTool = false;
		if (null != sessionID
				&& "AdminTool".equals(sessionID.get("@RequestedBy"))) {
			isAdminTool = true;
		}
		String localAuthMode = (String) paramMap
				.get(PARA_AUTHMODE);
		if (isAdminTool && "loginUser".equals(localAuthMode)) {
			paramMap.put(PARA_AUTHMODE, "proxyUser");
			isKerberos = false;
		}
		setDefaultKrbConfig(paramMap);

	}

	/**
	 * Copies the current Kerberos flag and mode into the target map; later steps overwrite
	 * "krbAuthOption" with "false" to drop back to non-Kerberos authentication.
	 */
	private void setDefaultKrbConfig(Map sPointUsed) {
		sPointUsed.put("krbAuthOption", convBool2Str(isKerberos()));
		sPointUsed.put("krbAuthMode", kerberosAuthMode);
	}

	/**
	 * isNotDir set means the entry is a leaf; without uuid the value is the full path.
	 */
	private static Map folderEntryToMap(String displayValue, String fullPath,
			boolean isNotDir, String uuid, boolean isCheckable) {
		Map map = new HashMap(7);
		StringBuffer id = new StringBuffer("");
		id.append("[").append(displayValue).append("]");
		map.put("path", id.toString());
		map.put("label", displayValue);
		if (null == uuid || "".equals(uuid)) {
			map.put("value", fullPath);
			map.put("id", fullPath);
		} else {
			StringBuffer fl = new StringBuffer(uuid);
			fl.append(UUIDDELI).append(fullPath);
			map.put("value", fl.toString());
			map.put("id", fl.toString());
		}
		map.put(KEY_IS_LEAF, String.valueOf(!isNotDir));
		return map;
	}

	private String[] getDestPaths(String fileName, DocumentHandler handler,
			String encoding, String jobID) {
		List name = SDHHelper.getSectionNames(fileName, handler,
				INVALID_CHARS, "_");
		for (int i = 0; i < name.size(); i++) {
			String temp = (String) name.get(i);
			if (!"".equals(temp.trim())) {
				try {
					temp = new String(temp.getBytes(encoding), encoding);
				} catch (UnsupportedEncodingException e) {
					FileSystemLog.writeErrorLog(
							54010005, "ToFolder.java",
							"getDestPaths", new StringBuffer().append(
									"doesn't support encoding ").append(
									encoding).toString(), jobID);
				}
			}
			// A trailing or leading dot in a file name becomes "_"; an empty section name is
			// kept as it is.
			temp = SDHHelper.replaceUnavailableChars(temp, INVALID_CHARS, "_");
			if (temp.endsWith(".")) {
				temp = new StringBuffer(temp.substring(0, temp.length() - 1))
						.append("_").toString();
			}
			if (temp.startsWith(".")) {
				temp = new StringBuffer("_").append(temp.substring(1))
						.toString();
			}
			name.set(i, temp);
		}
		return (String[]) name.toArray(new String[name.size()]);
	}

	public void initializeSettings() throws PluginException {
		// do nothing. there is no settings
	}

	public void recovery() throws PluginException {
		// do nothing.
	}

	/**
	 * Disconnects every open SMB transport; an entry whose disconnect fails stays at the head, so
	 * the loop retries it.
	 */
	public void shutdown() {
		List list = SmbTransport.CONNECTIONS;
		while (list.size() > 0) {
			Transport con = (SmbTransport) list.get(0);
			try {
				con.disconnect(true);
				list.remove(0);
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Refreshes isKerberos and kerberosAuthMode from global configuration; it must run before any
	 * branch that reads them. A failure leaves Kerberos off with mode KrbOnly, while a missing
	 * mode key keeps KrbFirst.
	 */
	private void initKrbOptConfig() {
		try {
			// Kerberos: Check Kerberos config.
			GlobalConfiguration globalConf = (GlobalConfiguration) InstanceProvider
					.getInstance("GlobalConfiguration");
			if (null == globalConf) {
				return;
			}
			isKerberos = SystemConfig.isKerberosOptionEnabled();
			if (!isKerberos) {
				return;
			}
			try {
				kerberosAuthMode = globalConf
						.getString("krb-setting.to-folder-plg.mode");
			} catch (IllegalArgumentException e) {
				kerberosAuthMode = "KrbFirst";
				FileSystemLog
						.writeDebugLog(
								"ToFolder.java",
								"setKrbAuthConfiguration",
								"Kerberos setting is not found at gc.", null);
			}
		} catch (Exception excp) {
			isKerberos = false;
			kerberosAuthMode = "KrbOnly";

			FileSystemLog.writeDebugLog("ToFolder.java",
					"setKrbAuthConfiguration",
					"Can't get kerberos mode from GlobalConfiguration", null);
		}
	}

	/**
	 * The "toFolder.forcedNTLM" setting overrides the global Kerberos flag, so every Kerberos
	 * branch is skipped.
	 */
	private boolean isKerberos() {
		if (PluginConfiguration.getBoolean("toFolder.forcedNTLM", false)) {
			FileSystemLog
					.writeDebugLog("ToFolder.java",
							"isKrb5AuthCondition",
							"NTLM authentication will be forced.",
							"");
			return false;
		}
		return isKerberos;
	}

	private boolean isKrbOptAvailable() {
		String region = null;
		try {
			region = System.getProperty("gsnx.region");
		} catch (Exception ex) {
			FileSystemLog.writeInfoLog("ToFolder.java", "isKrbOptAvailable", "Region info is none.", null);
			return false;
		}
		// On "dom" builds the option is on only when the first line of the control file is "1";
		// any failure turns it off.
		if (0 == region.compareTo("dom")) {
			boolean connResult = false;
			BufferedReader brBuffer = null;
			try {
				// Check Control file located on /etc/
				String MGRSEV_PATH = System
						.getProperty("xgp.installPath");
				File ctrlFile = new File(MGRSEV_PATH
						+ "/etc/KerberosCheck.txt");
				brBuffer = new BufferedReader(new FileReader(ctrlFile));
				String tmp4Port = brBuffer.readLine();
				if (null != tmp4Port && "1".equals(tmp4Port)) {
					connResult = true;
				} else {
					connResult = false;
				}
				return connResult;
			} catch (RuntimeException re) {
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				try {
					if (brBuffer != null) {
						brBuffer.close();
					}
				} catch (Exception e) {
					return false;
				}

			}
		} else if (0 == region.compareTo("exp")) {
			try {
				LicensedClass
						.check("GSNX-WKR",
								"1.0");
				FileSystemLog.writeDebugLog("ToFolder.java", "isKrbOptAvailable",
						"Kerberos option is activated.", null);
				return true;
			} catch (ClassNotFoundException cnfe) {
				// no option
				FileSystemLog.writeDebugLog("ToFolder.java", "isKrbOptAvailable",
						"Kerberos option is not activated.", null);
				return false;
			} catch (Exception e) {
				FileSystemLog.writeDebugLog("ToFolder.java", "isKrbOptAvailable",
						"Kerberos option is unknown...", null);
				return false;
			}
		} else {
			// region unknown.
			FileSystemLog.writeDebugLog("ToFolder.java", "isKrbOptAvailable",
					"failed to get region...", null);
			// An unknown region is treated as having the option.
			return true;
		}

	}

	private FileSystem getAnotherFileSystemWithSubject(Map paramMap,
			Subject subject, FileException e, String paraAuthType)
			throws FileException {
		FileSystem fileSystem = getFileSystem(paramMap, subject, paraAuthType);
		if (null == fileSystem) {
			throw e;
		}
		return fileSystem;
	}

	/**
	 * With Kerberos enabled every error except 54010005 counts as a Kerberos failure, whether or
	 * not the mode is KrbOnly; 99999999 is just not logged.
	 */
	private boolean isKrbAuthenticationException(FileException e, Map paramMap,
			String paraAuthType) {
		boolean isKrb5Auth = false;
		String krbAurhOption = (String) paramMap.get("krbAuthOption");
		if (null != krbAurhOption) {
			isKrb5Auth = convStr2Bool(krbAurhOption);
		}
		if (!isKrb5Auth) {
			return false;
		} else {
			if (e.getErrorCode() == 54010005) {
				return false;
			} else if (e.getErrorCode() != 99999999) {
				FileSystemLog
						.writeErrorLog(
								e.getErrorCode(),
								"ToFolder.java",
								"isKrbAuthenticationException",
								new StringBuffer()
										.append(
												"Error occurred while some "
														+ "processing with "
														+ "Kerberos Authentication, because ")
										.append(e.getMessage()).toString(),
								paraAuthType);
			}
		}

		String krbAuthMode = (String) paramMap
				.get("krbAuthMode");
		if ( 0 == krbAuthMode.compareTo("KrbOnly")) {
			return true;
		}
		return true;
	}

	/**
	 * Only a case-insensitive "true" counts as true; null and any other text give false.
	 */
	private boolean convStr2Bool(String value) {
		if (null == value) {
			return false;
		}

		return (0 == value.compareToIgnoreCase("true")) ? true : false;
	}

	private String convBool2Str(boolean value) {
		return value ? "true" : "false";
	}

	/**
	 * Kerberos is used only when the option is on and the subject holds a Kerberos ticket (or an
	 * SSDK token on SSDK builds); a missing ticket falls back to the other authentication.
	 */
	private boolean isKrb5AuthCondition(Subject subject, String krbAuthOption,
			String paraAuthType) {
		if (!convStr2Bool(krbAuthOption)) {
			return false;
		}

		try {
			if (isnotUseSSDK()) {
				for (Iterator iter = subject.getPrivateCredentials().iterator(); iter
						.hasNext();) {
					if (iter.next() instanceof KerberosTicket) {
						return true;
					}
				}
				for (Iterator iter = subject.getPublicCredentials().iterator(); iter
						.hasNext();) {
					if (iter.next() instanceof KerberosTicket) {
						return true;
					}
				}
			} else {
				if (null != UserInfo.getSsdkToken(subject)) {
					return true;
				}
			}

		} catch (Exception e) {
			FileSystemLog.writeDebugLog("ToFolder.java", "isKrb5AuthCondition",
					"Cancel kerberos auth because of any credentials "
							+ "permission.", paraAuthType);
			return false;
		}
		FileSystemLog.writeDebugLog("ToFolder.java", "isKrb5AuthCondition",
				"Cancel kerberos auth because of any credentials missing.", paraAuthType);
		return false;
	}

	/**
	 * Adds the requested target folders to the tracking data on success and on failure alike.
	 */
	public ProcessResult execute(DocumentHandler sdh, Map parameterMap,
			Subject subject, int mode) throws PluginException {
		Map pluginParameter = getOutputParams(parameterMap);

		try {
			ExecuteResult result = (ExecuteResult) doExecute(sdh, parameterMap,
					subject, mode);
			Map trackingData = result.getTrackingData();
			if (null == trackingData) {
				result.setTrackingData(pluginParameter);
			} else {
				trackingData.putAll(pluginParameter);
			}
			return result;
		} catch (PluginException e) {
			Map trackingData = e.getAdditionalInfo();
			if (null == trackingData) {
				e.setAdditionalInfo(pluginParameter);
			} else {
				trackingData.putAll(pluginParameter);
			}
			throw e;
		}
	}

	/**
	 * Target folders are logged without their uuid, as a quoted, comma-separated list.
	 */
	private Map getOutputParams(Map parameterMap) {
		Map pluginParameter = new HashMap(2);
		if (null == parameterMap) {
			return pluginParameter;
		}

		Map temp = new HashMap(3);
		List destinations = (List) parameterMap
				.get(PARA_TARGET_FOLDERS);
		// Set part of Input Parameter(TargetFolder) into Output Log.
		if (null == destinations) {
			temp.put(PARA_TARGET_FOLDERS, null);
		} else {
			StringBuffer targetFolders = new StringBuffer();

			String tempDest = null;
			if (null != destinations) {
				for (int i = 0; i < destinations.size(); i++) {
					tempDest = (String) destinations.get(i);
					tempDest = tempDest.substring(tempDest.indexOf(UUIDDELI) + 1);
					targetFolders.append("\"").append(tempDest).append("\"").append(",");
				}
			}
			if (targetFolders.length() > 0) {
				temp.put(PARA_TARGET_FOLDERS,
						targetFolders.substring(0, targetFolders.length() - 1));
			} else {
				temp.put(PARA_TARGET_FOLDERS, "");
			}
		}
		temp.put("scanToHome", parameterMap.get("scanToHome"));

		pluginParameter.put("plugin_parameter", temp);
		return pluginParameter;
	}

	private void checkRelativeLocalPath4StartPoint(Map parameters)
			throws PluginException {
		List startPoints = (List) parameters.get("startPoints");
		for (int i = 0; i < startPoints.size(); i++) {
			ToFolderNotEmbedded_IF embeded = null;
			try {
				embeded = (ToFolderNotEmbedded_IF) Class
						.forName(
								"jp.co.velralio.xgp.sdip.plugin.output.tofolder.notembedded.ToFolderNotEmbedded")
						.newInstance();
			} catch (Exception e) {
				FileSystemLog
						.failed(
								54010049,
								ExceptionType.UNEXPECTED_EXCEPTION,
								"ToFolder.java",
								"checkRelativeLocalPath4StartPoint",
								new StringBuffer()
										.append(
												"Exception has occured in creating ToFolderNotEmbedded class. Error message : ")
										.append(e.getMessage()).toString(),
								null);
			}
			Map startPoint = (Map) startPoints.get(i);
			embeded.checkRelativeLocalPath(startPoint);
		}
	}

	/**
	 * Replaces each configured variable name in start point URLs and target folders with its
	 * configured value; empty values are ignored.
	 */
	private void cnvEnvVarInTargetFolderAndStartPoint(Map parameters) {
		if (PluginConfiguration.isExist("toFolder.userEnvVar.envVar")) {
			String[] envVars = PluginConfiguration
					.getStringArray("toFolder.userEnvVar.envVar");
			if (null != envVars && 0 != envVars.length) {
				List targetFolders = (List) parameters
						.get(PARA_TARGET_FOLDERS);
				List startPoints = (List) parameters
						.get("startPoints");

				List<String> envVarList = Arrays.asList(envVars);

				for (String var : envVarList) {
					if (PluginConfiguration
							.isExist("toFolder.userEnvVar." + var)) {
						String envValue = PluginConfiguration
								.getString("toFolder.userEnvVar." + var);
						if (null != envValue
								&& !"".equals(envValue)) {
							// 1. Start point.
							for (int i = 0; i < startPoints.size(); i++) {
								Map startPoint = (Map) startPoints.get(i);
								String startPointPath = (String) startPoint.get("url");

								int index = startPointPath.indexOf(var);
								if (index >= 0) {
									startPoint.put("url", this.myReplace(startPointPath, var, envValue));
									startPoints.remove(i);
									startPoints.add(i, startPoint);
								}
							}

							// 2. Target folders.
							for (int i = 0; i < targetFolders.size(); i++) {
								String targetFolder = (String) targetFolders.get(i);
								int index = targetFolder.indexOf(var);
								if (index >= 0) {
									targetFolder = this.myReplace(targetFolder, var, envValue);
									targetFolders.remove(i);
									targetFolders.add(i, targetFolder);
								}
							}

						}
					}
				}

				parameters.put(PARA_TARGET_FOLDERS, targetFolders);
			}

		}
	}

	/**
	 * Replaces only the first occurrence, and only when it is not at index 0; a name at the start
	 * of the string is left unchanged.
	 */
	private String myReplace(String src, String subStr, String repStr) {
		int target = src.indexOf(subStr);
		if (target > 0) {
			StringBuffer tempVar = new StringBuffer(src.substring(0, target));
			tempVar.append(repStr);
			tempVar.append(src.substring(target + subStr.length()));
			return tempVar.toString();
		} else {
			return src;
		}
	}

	
	private List getAuthTypeList(Subject subject, String methodName) throws PluginException {
		List authTypeList = new ArrayList();
		if (null != subject) {
			try {
				authTypeList = UserInfo.getAuthTypes(subject);
				authTypeList = CommonUtil.getOrderedAuthList(authTypeList);
			} catch (PluginException pE) {
				// Do nothing, authTypeList stays empty
			} catch (NullPointerException npE) {
				FileSystemLog.writeErrorLog(54010005,
						"ToFolder.java", methodName,
						"Invalid Authentication Infomation",
						"");
				throw new PluginException(
						ExceptionType.INVALID_PARAMETER,
						"plgousmb",
						54010005, 0,
						"Invalid Authentication Infomation");
			}
		}
		return authTypeList;
	}

	public void startSession(String sessionID) {
		// do nothing
	}

	public void terminateSession(String sessionID) {
		instanceDataManager.deleteSessionData(sessionID);
	}

	/**
	 * Get session id.
	 * 
	 */
	private String getSessionID(Map sessionInfo) {
		String sessionID = (String) sessionInfo.get("@SessionID");
		if (null == sessionID) {
			sessionID = "";
		}
		return sessionID;
	}

	/**
	 * Get instnace id.
	 * 
	 */
	private String getInstanceID(Map sessionInfo) {
		String instanceID = (String) sessionInfo.get("@InstanceID");
		if (null == instanceID) {
			instanceID = "";
		}
		return instanceID;
	}

	/**
	 * Same as getHomeFolderInfo but keeps duplicate paths, so each domain can still find its own
	 * folder.
	 */
	private List getHomeFolderInfoNotUniq(Subject subject, Map sessionInfo, boolean isExecute) {
		String sessionID = "";
		SessionData sessionData = null;
		if (null != sessionInfo) {
			sessionID = getSessionID(sessionInfo);
			sessionData = instanceDataManager.getSessionData(sessionID);
		}
		List homeDirs = null;
		if (null != sessionData) {
			homeDirs = sessionData.getHomeDirs();
		}

		if (null == homeDirs) {
			List tmpHomeDirs = null;
			if (isExecute) {
				tmpHomeDirs = getHomeDirectoriesForExecute(subject,
						"");
			} else {
				boolean isUserLogin = true;
				if (null != sessionInfo
						&& "AdminTool".equals(sessionInfo.get("@RequestedBy"))) {
					isUserLogin = false;
				}
				tmpHomeDirs = getHomeDirectoriesForMFDDisplay(subject,
						isUserLogin, "");
			}

			if (tmpHomeDirs != null) {
				homeDirs = new ArrayList();

				for (int i = 0; i < tmpHomeDirs.size(); i++) {
					String[] homeDirInfo = (String[]) tmpHomeDirs.get(i);

					FileSystemLog.writeDebugLog("ToFolder.java", "getHomeFolderInfo", new StringBuffer().append("homeDirsTemp[").append(i).append("] = (").append(homeDirInfo[0]).append(", ").append(homeDirInfo[1]).append(")").toString(), null);

					if (0 < homeDirInfo[1].length()) {
						homeDirs.add(homeDirInfo);
					}
				}

				// store homeFolder info in SessionData.
				if ((null != homeDirs)
						&& !"".equals(sessionID)) {
					if (null == sessionData) {
						sessionData = new SessionData();
					}
					sessionData.setHomeDirs(homeDirs);
					instanceDataManager.setSessionData(sessionID, sessionData);
				}
			}
		}

		return homeDirs;
	}
	

	/**
	 * Home folders are cached per session; empty paths are dropped and, unless
	 * "toFolder.doUniqHomeFolder" is false, duplicate paths keep only their first domain.
	 */
	private List getHomeFolderInfo(Subject subject, Map sessionInfo, boolean isExecute) {
		String sessionID = "";
		SessionData sessionData = null;
		if (null != sessionInfo) {
			sessionID = getSessionID(sessionInfo);
			sessionData = instanceDataManager.getSessionData(sessionID);
		}
		List homeDirs = null;
		if (null != sessionData) {
			homeDirs = sessionData.getHomeDirs();
		}

		if (null == homeDirs) {
			List tmpHomeDirs = null;
			if (isExecute) {
				tmpHomeDirs = getHomeDirectoriesForExecute(subject,
						"");
			} else {
				boolean isUserLogin = true;
				if (null != sessionInfo
						&& "AdminTool".equals(sessionInfo.get("@RequestedBy"))) {
					isUserLogin = false;
				}
				tmpHomeDirs = getHomeDirectoriesForMFDDisplay(subject,
						isUserLogin, "");
			}

			if (tmpHomeDirs != null) {
				homeDirs = new ArrayList();
				Set tmpDedup = new HashSet();

				for (int i = 0; i < tmpHomeDirs.size(); i++) {
					String[] homeDirInfo = (String[]) tmpHomeDirs.get(i);

					FileSystemLog.writeDebugLog("ToFolder.java", "getHomeFolderInfo", new StringBuffer().append("homeDirsTemp[").append(i).append("] = (").append(homeDirInfo[0]).append(", ").append(homeDirInfo[1]).append(")").toString(), null);

					if (0 < homeDirInfo[1].length()) {
						boolean toSubmit = true;

						if (tmpDedup.contains(homeDirInfo[1])
								&& PluginConfiguration.getBoolean("toFolder.doUniqHomeFolder", true)) {
							FileSystemLog.writeDebugLog("ToFolder.java", "getHomeFolderInfo", new StringBuffer().append("skip duplicated home folder ").append(homeDirInfo[1]).append(" ,i=").append(i).toString(), null);
							toSubmit = false;
						} else {
							tmpDedup.add(homeDirInfo[1]);
						}

						if (toSubmit) {
							homeDirs.add(homeDirInfo);
						}
					}
				}

				// store homeFolder info in SessionData.
				if ((null != homeDirs)
						&& !"".equals(sessionID)) {
					if (null == sessionData) {
						sessionData = new SessionData();
					}
					sessionData.setHomeDirs(homeDirs);
					instanceDataManager.setSessionData(sessionID, sessionData);
				}
			}
		}

		return homeDirs;
	}

	private String getHomeDirDisplayName(String domainName, String locale) {

		StringBuffer dsp = new StringBuffer(CommonUtil.getResString(locale,
				"home_folder"));
		if (domainName.length() > 0) {
			if (domainName.equals("LDAPConfirm")) {
				domainName = CommonUtil.getResString(locale,
						"ldap_confirm");
			}
			dsp.append("(");
			dsp.append(domainName);
			dsp.append(")");
		}
		return dsp.toString();
	}

	private String getHomeDirFromDomain(Subject subject, Map sessionInfo,
			String domainName, boolean isExecute) {
		String result = "";
		List homeFolderInfos = getHomeFolderInfoNotUniq(subject, sessionInfo, isExecute);
		if ((null == homeFolderInfos) || homeFolderInfos.size() < 1) {
			return result;
		}
		for (int j = 0; j < homeFolderInfos.size(); j++) {
			String[] homeDirInfo = (String[]) homeFolderInfos.get(j);
			String gotDomain = getDomain(subject, homeDirInfo[0]);
			if (gotDomain.equals(domainName)) {
				result = homeDirInfo[1];
				break;
			}

		}
		return result;
	}

	/**
	 * Builds a start point map for a home folder; homeFolderId is "Send to Home" followed by the
	 * domain. Job settings are added only when jobID is not empty.
	 */
	private Map getStartPointForHomeFolder(Subject subject, Map parameters,
			Map sessionInfo, String homeFolderId, String locale,
			String pathRoot2Append, String jobID, boolean isExecute,
			DocumentHandler sdh) {
		Map result = new HashMap();
		String[] id;
		if ("proxyUser".equals(parameters.get("authMode_HF"))) {
			id = getUserInfoForHomeFolder(parameters);
		} else {
			id = getUserInfoForHomeFolder(subject, jobID);
		}
		result.put("userName", id[0]);
		result.put("password", id[1]);
		// When id[3] is "1" the credentials are also stored under the "...Proxy" keys, which
		// getFileSystem prefers.
		if ("1".equals(id[3])) {
			result.put("userNameProxy", id[0]);
			result.put("passwordProxy", id[1]);
			result.put("domainNameProxy", id[2]);

			result.put("authMode", "proxyUser");
		} else {
			result.put("authMode", "loginUser");
		}
		String domain = homeFolderId
				.substring("Send to Home".length());
		result.put("domainName", domain);

		String url = getHomeDirFromDomain(subject, sessionInfo, domain,
				isExecute);
		result.put("url", url);
		result.put("displayName", getHomeDirDisplayName(domain, locale));
		result.put("uuid", homeFolderId);
		// A home folder without a URL cannot be browsed, so moveIntoSubFolder is forced to "0".
		if (url.length() == 0) {
			result.put("moveIntoSubFolder", "0");
		} else {
			result.put("moveIntoSubFolder", this.getValueForHFParam(parameters, "moveIntoSubFolder_HF", sdh));
		}

		result.put("nativeCheck", this.getValueForHFParam(parameters,
				"nativeCheck_HF", sdh));
		if (!"".equals(jobID)) {
			result.put("createSubFolder", this
					.getValueForHFParam(parameters,
							"createSubFolder_HF", sdh));
			result
					.put("subFolderName", this
							.getValueForHFParam(parameters,
									"subFolderName_HF",
									sdh));
			result.put("addSuffixForSubFolder", this
					.getValueForHFParam(parameters,
							"addSubFolderSuffix_HF",
							sdh));
			result.put("fileName", this.getValueForHFParam(parameters,
					"fileName_HF", sdh));
			result.put("encoding", this.getValueForHFParam(parameters,
					"encoding_HF", sdh));
			result.put("isBaseUrl", this.getValueForHFParam(
					parameters, "isBaseUrl_HF", sdh));
			result.put(PARA_BASE_URL, this.getValueForHFParam(parameters,
					"baseUrl_HF", sdh));
			result.put("targetFolderPath", CommonUtil
					.getFormatedPath(pathRoot2Append.substring(pathRoot2Append
							.indexOf(UUIDDELI) + 1)));
			result.put("startPath", url);
		}
		return result;
	}

	/**
	 * Returns the home-folder setting or its default; the default names come from the document
	 * name when sdh is given, otherwise they are empty.
	 */
	private Object getValueForHFParam(Map parameters, String key,
			DocumentHandler sdh) {
		if (key.equals("moveIntoSubFolder_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("moveIntoSubFolder_HF");
			}
			return "1";
		} else if (key.equals("createSubFolder_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("createSubFolder_HF");
			}
			return "0";
		} else if (key.equals("subFolderName_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("subFolderName_HF");
			}
			String documentName = "";
			if (null != sdh) {
				documentName = sdh.getPropertyByString("basic", "name");
			}
			return documentName;
		}

		else if (key.equals("addSubFolderSuffix_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("addSubFolderSuffix_HF");
			}
			return "0";
		} else if (key.equals("fileName_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("fileName_HF");
			}
			String documentName = "";
			if (null != sdh) {
				documentName = sdh.getPropertyByString("basic", "name");
			}
			return documentName;
		} else if (key.equals("encoding_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("encoding_HF");
			}
			return "UTF-8";
		} else if (key.equals("isBaseUrl_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("isBaseUrl_HF");
			}
			return "0";
		} else if (key.equals("baseUrl_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("baseUrl_HF");
			}
			return "";
		} else if (key.equals("nativeCheck_HF")) {
			if (parameters.containsKey(key)) {
				return parameters.get("nativeCheck_HF");
			}
			return "0";
		}
		return null;
	}

	private int getFailedIndex(String jobID, String uuid) throws IOException {
		String tmpPath = new StringBuffer().append(PluginConfiguration.getPluginDataDirPath("@ToFolder"))
				.append("tmp").toString();
		String dirPath = new StringBuffer().append(tmpPath).append("/")
				.append(jobID).toString();
		File dir = new File(dirPath);
		File uuidFile = new File(dir, uuid);
		// Both checks run before any read, so a job id or uuid holding ".." cannot reach files
		// outside the plugin temp folder.
		checkInsideDir(new File(tmpPath), dir);
		checkInsideDir(dir, uuidFile);
		// No stored index means nothing failed earlier for this start point, so upload restarts
		// from the first file.
		if (!uuidFile.exists()) {
			return 0;
		}
		String fileIndex = FileUtils.readFileToString(uuidFile,
				"UTF-8");
		try {
			return Integer.parseInt(fileIndex);
		} catch (NumberFormatException e) {
			throw new IOException("failed to parse int.");
		}
	}

	private void writeFailedIndex(String uploadedStr, String jobID, String uuid)
			throws IOException {
		String tmpPath = new StringBuffer().append(PluginConfiguration.getPluginDataDirPath("@ToFolder"))
				.append("tmp").toString();
		String dirPath = new StringBuffer().append(tmpPath).append("/").append(
						jobID).toString();
		File dir = new File(dirPath);
		File uuidFile = new File(dir, uuid);
		// Validation precedes mkdirs, so no folder is created outside the temp folder even when
		// the write is refused.
		checkInsideDir(new File(tmpPath), dir);
		checkInsideDir(dir, uuidFile);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("failed to create temp folder.");
			}
		}
		// The stored value is the index of the first file that failed; a retry of the same job
		// resumes from it through getFailedIndex.
		FileUtils.writeStringToFile(uuidFile, uploadedStr);
	}

	private static void checkInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so a sibling such as "tmp2" cannot pass as inside "tmp";
		// canonical paths resolve ".." and links before the comparison.
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new IOException("path is outside of the temp folder.");
		}
	}

	/**
	 * The value stored for this screen instance wins; without one, the current scanToHome
	 * parameter is used.
	 */
	private boolean getSendToHomeBefore(Map sessionInfo, Map parameters) {
		String sessionID = "";
		String instance = "";
		SessionData sessionData = null;
		if (null != sessionInfo) {
			sessionID = getSessionID(sessionInfo);
			instance = getInstanceID(sessionInfo);
			sessionData = instanceDataManager.getSessionData(sessionID);
		}
		int sendToHomeBefore = -1;
		if (null != sessionData) {
			sendToHomeBefore = sessionData.getScanToHomeBefore(instance);
		}
		if (-1 < sendToHomeBefore) {
			return (0 < sendToHomeBefore) ? true : false;
		}
		return "1".equals(parameters
				.get("scanToHome"));
	}

	public void setSendToHomeBefore(Map sessionInfo, boolean isEnable) {
		String sessionID = "";
		String instance = "";
		SessionData sessionData = null;
		if (null != sessionInfo) {
			sessionID = getSessionID(sessionInfo);
			instance = getInstanceID(sessionInfo);
			sessionData = instanceDataManager.getSessionData(sessionID);
		}
		if (null == sessionData) {
			sessionData = new SessionData();
		}
		// store send-to-home status of this instance.
		sessionData.setScanToHomeBefore(instance, isEnable);
		instanceDataManager.setSessionData(sessionID, sessionData);
	}

	public boolean permitCommunication(String requestedPlgID, Object key) {
		// Only ToFolderEventPlugin is permited to be communicated
		if (requestedPlgID.equals("@ToFolderEventPlugin")) {
			return true;
		}
		return false;
	}

	/** Use profile */
	private EventResult getProfiles(String locale, String selectedProfileId,
			String authProfileComboBoxRegionInfo) {
		// Sorted by lowercase display name, so the combo box is in alphabetical order; profiles
		// with the same name replace one another.
		Map resultMap = new TreeMap();
		Profile result[] = ProfileManager.INSTANCE.getProfiles(
				"Authentication:multi_profile", null, true);
		if ((result != null) && (result.length != 0)) {
			for (int i = 0; i < result.length; i++) {
				// display only standalone profiles of ActiveDirectory.
				if (PROFILE_TYPE_STANDALONE.equals(result[i]
						.getAttribute("Authentication:profile_type"))) {
					String tmpAuthTypes[] = result[i].getAuthTypes();
					if ((tmpAuthTypes != null) && (tmpAuthTypes.length != 0)
							&& tmpAuthTypes[0].equals("ActiveDirectory")) {
						Map tmpMap = new HashMap();
						String id = result[i].getId();
						tmpMap.put(KEY_INTERNAL_VALUE, id);
						tmpMap.put(KEY_DISPLAY_NAME, result[i].getDisplayName());
						tmpMap.put(AUTH_TYPE, tmpAuthTypes[0]);

						if (id.equals(selectedProfileId)) {
							tmpMap.put(KEY_SELECTED, "true");
						} else {
							tmpMap.put(KEY_SELECTED, "false");
						}
						tmpMap.put(KEY_IS_LEAF, "true");
						resultMap.put(result[i].getDisplayName().toLowerCase(),
								tmpMap);
					}
				}
			}
		}
		UIEventResult event = new UIEventResult();
		if (!resultMap.isEmpty()) {
			List returnList = new ArrayList();
			Object keyObj[] = resultMap.keySet().toArray();
			for (int i = 0; i < keyObj.length; i++) {
				returnList.add((Map) resultMap.get(keyObj[i]));
			}
			event.setModifyingAttributes(new HashMap());
			event.setResult(returnList);
		} else {
			event.setResult(new ArrayList());
		}
		return event;

	}

	/**
	 * Authenticates the proxy user through the selected profile; error 54010078 from here means a
	 * required value is missing.
	 */
	private Subject getProxySubject(Map parameters) throws PluginException {
		if (parameters == null) {
			return null;
		}
		String proxyUser = (String) parameters.get("userName");
		String proxyPassword = (String) parameters.get("password");
		return AuthInfo.doAuthentication((String) parameters.get(AUTH_PROFILE),
				proxyUser, proxyPassword, "",
				"");
	}

	private void releaseSubject(FileSystem fSystem, String profileName,
			Subject subject, String locale) {
		if (null != fSystem && fSystem instanceof SyncSmbFileSystem) {
			SyncSmbFileSystem sSyncfs = (SyncSmbFileSystem) fSystem;
			if (sSyncfs.isKrbFileSystem()) {
				Krb5SmbFileSystem krbSfs = (Krb5SmbFileSystem) sSyncfs
						.getTarget();
				Subject sbj = krbSfs.getSubject();
				// Only a subject created for a proxy profile is released; the caller's own subject
				// is never released here.
				if (null != sbj && !sbj.equals(subject)) {
					AuthInfo.releaseSubject(profileName, sbj,
							"", locale);
				}
			}
		}
	}

	/**
	 * Home folder ids start with "Send to Home" and use the home folder flag; all other targets
	 * use the start point flag.
	 */
	private boolean isNativeTarget(Map parameters) {
		String setUUID = (String) parameters.get("uuid");
		if (null == setUUID) {
			setUUID = "";
		}

		if (setUUID.startsWith("Send to Home")) {
			return isNativeHomeFolder(parameters);
		}
		return isNativeStartPoint(parameters);
	}

	private boolean isNativeStartPoint(Map parameters) {
		boolean result = false;
		String nativeChk = null;
		List startPoints = (List) parameters
				.get("startPoints");
		if (null != startPoints
				&& parameters.containsKey("nativeCheck")
				&& null != parameters.get("nativeCheck")) {
			// Keeps only the last start point's value; a missing value becomes "", which is then
			// treated as native.
			for (int i = 0; i < startPoints.size(); i++) {
				Map startPoint = (Map) startPoints.get(i);
				nativeChk = (String) startPoint
						.get("nativeCheck");
				nativeChk = (null == nativeChk) ? ""
						: nativeChk;
			}
		}
		if (null != parameters
				&& ("1".equals(parameters
						.get("nativeCheck")) || //
				""
						.equals(nativeChk))) {
			result = true;
		}
		FileSystemLog.writeDebugLog("ToFolder.java",
				"isNativeStartPoint", new StringBuffer().append(
						"native = ").append(result).toString(), null);
		return result;
	}

	private boolean isNativeHomeFolder(Map parameters) {
		boolean result = false;
		if (null != parameters
				&& ("1".equals(parameters
						.get("nativeCheck_HF")) || //
				"1".equals(parameters
						.get("nativeCheck")))) {
			result = true;
		}
		return result;
	}

	/**
	 * Checks whether native communication is supported, judged by the
	 * product type.
	 * 
	 * @return true if server edition is present, false otherwise
	 */
	public static boolean isNativeSupported() {
		boolean result = false;
		String gsnxType = null;
		try {
			gsnxType = System.getProperty("gsnx.type");
		} catch (Exception e) {
		}

		FileSystemLog.writeDebugLog("ToFolder.java", "isNativeSupported",
				"version = " + gsnxType, null);

		if (StringUtils.isNotBlank(gsnxType)
				&& "server".equals(gsnxType)) {
			result = true;
		}

		return result;
	}

	/**
	 * Any SDK type other than "ssdk" uses the jcifs file systems.
	 */
	private boolean isnotUseSSDK() {
		boolean result = true;
		String sdkType = System.getProperty("xgp.embedded.sdk.type");

		if ("ssdk".equals(sdkType)) {
			result = false;
		}

		FileSystemLog.writeDebugLog("[SSDK]toFolder.java",
				"isnotUseSSDK()","isnotUseSSDK=" + result, null);
		return result;
	}
}
