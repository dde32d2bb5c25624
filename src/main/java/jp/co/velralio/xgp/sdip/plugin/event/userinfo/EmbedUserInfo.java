/*
 * Before a job is created, adds mail and home-folder data to the job's user Subject through
 * UserInfoAppender. It also serves the settings dialog for that step, with one set of settings per
 * authentication profile. notify passes the incoming Subject to resolveJobSubject and returns the
 * result under ItemProperty.JOB_USER_INFO. resolveJobSubject falls back to a re-login Subject,
 * then to the original. getUI fills a UI XML resource with stored or context settings. uiEvent
 * handles combo box init, save, delete and an LDAP connection test. initialize reads an enable
 * flag and, for type 2, removes stored settings of profiles that no longer exist.
 */
package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.globalconfiguration.MirrorConfig;
import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.common.plugin.event.UI;
import jp.co.velralio.xgp.common.plugin.manager.event.ItemProperty;
import jp.co.velralio.xgp.sdip.plugin.common.DynamicUIData;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.ResourceIDResolver;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;
import jp.co.velralio.xgp.sdip.util.UUIDGenerator;

public class EmbedUserInfo implements EventPluginInterface, UI {
	/**
	 * UIコントロールIDとパラメータIDの対応表。
	 */
	private static final String[][] uiParameterMapping = {
			{ "CheckBox_SupplementInfo", "param_SupplementInfo" },
			{ "ComboBox_LDAPServerType", "param_LDAPServerType" },
			{ "EditBox_LdapServerAddress", "param_LdapServerAddress" },
			{ "NumberCounter_LdapServerPort", "param_LdapServerPort" },
			{ "ComboBox_LdapAuthMethod", "param_LdapAuthMethod" },
			{ "CheckBox_UseNameInCred", "param_UseNameInCred" },
			{ "EditBox_username", "param_username" },
			{ "EditBox_password", "param_password" },
			{ "EditBox_baseDn", "param_baseDN" },
			{ "EditBox_HomefolderSearchCondition", "param_HomefolderSearchCondition" },
			{ "EditBox_HomefolderAddressFormat", "param_HomefolderAddressFormat" },
			{ "EditBox_MailSearchCondition", "param_SearchConditionMail" },
			{ "EditBox_MailAddressFormat", "param_MailAddressFormat" } };

	/**
	 * Rows are {label resource ID, stored value}. Row 0 is selected when no value is stored, and
	 * the resource ID itself is shown when localization fails.
	 */
	private static final String[][] ldapSecurityTypes = {
		{ "plgeveui@57040101", "none" },
		{ "plgeveui@57040102", "ssl" },
		{ "plgeveui@57040103", "tls" }
	};

	/**
	 * Same layout as the security-type table; row 0 is the default selection for the
	 * authentication-method combo box.
	 */
	private static final String[][] ldapAuthMethods = {
		{ "plgeveui@57040104", "ldapProxyUser" },
		{ "plgeveui@57040105", "ldapLoginUser" },
		{ "plgeveui@57040106", "anonymous" }
	};
	
	/** GlobalConfiguration keyの区切り文字 */
	protected static final String GC_DELIMITER_DOT = ".";

	/** GlobalConfiguration 認証プロファイルリストキー */
	protected static final String GC_KEY_AUTHPROFILE = "Authentication.profiles.list";
	
	/** GlobalConfiguration 補完情報取得プラグイン設定情報ルートプロパティキー */
	protected static final String GC_KEY_USER_INFO_APPENDER_CONFIG = "userInfoAppender.configuration";
	
	/** GlobalConfiguration 補完情報設定済みプロファイル設定ルートプロパティキー */
	protected static final String GC_KEY_USER_INFO_APPENDER_EXISTING_PROFILES = "userInfoAppender.configuration.ExistingProfiles";
	
	/**
	 * プラグインIDを取得します。
	 */
	public String getPluginID() {
		// Also used as the key for PluginConfiguration.getPluginHomeDirPath when the dialog's XML
		// resources are located.
		return "@EmbedUserInfo";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int[] getRequired() throws EventPluginException {
		// Only the pre-job-creation event is subscribed; notify returns null for any other ID.
		return new int[] { EventID.JOB_CREATE_BEFORE };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean initialize(int type) throws EventPluginException {
		// Defaults to enabled when the configuration key is absent, and initialize returns this
		// flag.
		boolean isSetOpts = true;
		try {
			GlobalConfigurationExtension gc = GlobalConfigurationFactory.getInstance();
			isSetOpts = gc.getBoolean("embed-user-info.enabled", isSetOpts);
			// Only type 2 runs the cleanup of stale profile settings; other types just read the
			// flag.
			if (type == 2) {
				deleteUnusedUserInfo(gc);
			}
		} catch (Exception e) {
		}
		// Any exception is swallowed. If the flag was already read, that value is returned;
		// otherwise the default true is returned.
		return isSetOpts;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map notify(int eventId, Subject userInfo, Map param, String instanceId) throws EventPluginException {
		// Other events yield null rather than an error. A null Subject is only logged and
		// processing continues, so the returned map then carries null.
		if (EventID.JOB_CREATE_BEFORE != eventId) {
			SystemLog.writeDebug("", "", "EmbedUserInfo", "notify", 0, 0,
					"[EmbedUserInfo] Unnecessary event. Event ID [" + eventId + "]");
			return null;
		} else if (userInfo == null) {
			SystemLog.writeDebug("", "", "EmbedUserInfo", "notify", 0, 0,
					"[EmbedUserInfo] Subject is null.");
		}

		HashMap map = new HashMap();
		Subject subject = resolveJobSubject(userInfo);

		// UserInfoの取得に失敗した場合はデフォルトのSubjectを使用する
		map.put(ItemProperty.JOB_USER_INFO, (null != subject) ? subject : userInfo);

		// The returned map holds this single entry.
		return map;
	}

	/**
	 * Subjectにメール、ホームフォルダ情報をを補完する。
	 * @param subject 補完対象のSubject。ここに追加される。
	 * @return ユーザ情報補完後の subject
	 */
	private Subject resolveJobSubject(Subject subject) {
		// Works in three tiers. First it enriches the given Subject. If that throws anything, it
		// logs in again through DefaultAuthenticator with a Subject built from the original and
		// enriches that. If the retry also fails, the original Subject is used unchanged.
		Subject resultSubject = null;
		if (null != subject) {
			try {
				resultSubject = appendUserInfo(subject);
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					DefaultAuthenticator auth = new DefaultAuthenticator();
					Subject sysSubject = auth.login(SubjectAgent.createObject(subject), null);
					resultSubject = appendUserInfo(sysSubject);
				} catch (NamingException e) {
					e.printStackTrace();
					resultSubject = subject;
					// Only a naming failure on the retry is written to the system log; other retry
					// failures only print a stack trace.
					SystemLog.writeError("","plgeveui","EmbedUserInfo.java","notify()", 57040001, "cannot get user mail address and home folder");
				} catch (Throwable e) {
					e.printStackTrace();
					resultSubject = subject;
				}
			}
		}
		// This also covers a null return from appendUserInfo. For a null input the method returns
		// null.
		if (resultSubject == null) {
			// 補完結果が得られない場合は元のSubjectを返す
			resultSubject = subject;
		}
		return resultSubject;
	}

	private Subject appendUserInfo(Subject userInfo) throws NamingException {
		// The timeout is in milliseconds, with a default of 120000. The long is narrowed to int,
		// and any result of zero or below is replaced by 120000; for example, a configured 0 gives
		// 120000.
		long timeout = PluginConfiguration.getLong("EmbedUserInfo.ldapConnTimeout", 120 * 1000L);
		int timeoutInt = (int)timeout;
		return UserInfoAppender.appendUserInfo(userInfo, timeoutInt > 0 ? timeoutInt : 120 * 1000);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public UIData getUI(String pageId, String controlId, String locale,
			Map context, Map param, Subject userInfo, String currentLocale)
			throws EventPluginException {
		UIData ret = null;
		try {
			// Only the SupplementConfig page is built; other pages return null. The settings shown
			// come from stored configuration when the profile has any, and otherwise from the
			// context passed in.
			if ("SupplementConfig".equals(pageId)) {
				String authProfileId = (String)param.get("authProfileId");
				Map setting = context;
				if (UserInfoAppender.hasConfiguration(authProfileId)) {
					setting = UserInfoAppender.loadConfiguration(authProfileId, null);
				}
				ret = buildSupplementConfigUI(setting, currentLocale);
			}
		} catch (Throwable t) {
			// Any failure, including the exception raised for an unreadable resource file, is
			// printed and null is returned instead of being propagated.
			t.printStackTrace();
		}
		return ret;
	}

	/**
	 * 補完情報設定用ダイアログ実装用UIを構築する。
	 * 実装格納領域には以下のリソースを使用する。
	 * <OL>
	 * <LI>SupplementConfigUI_(ロケール).xml</LI>
	 * <LI>SupplementConfigUI.xml</LI>
	 * </OL>
	 * @param settings 現時点で設定されている補完情報設定値
	 * @param locale ロケール
	 * @return UI構築結果。UIリソースが存在しない場合は、nullを返す。
	 */
	private UIData buildSupplementConfigUI(Map settings, String locale) throws EventPluginException{
		// Ensures a trailing slash so that file names can be appended directly.
		StringBuffer pluginHome = new StringBuffer(PluginConfiguration.getPluginHomeDirPath(getPluginID()));
		if (!pluginHome.toString().endsWith("/")) {
			pluginHome.append("/");
		}
		
		File uiResourceFile = null, localeResourceFile = null, basicResourceFile = null;
		
		// The locale file is tried first; locale ja, for example, gives SupplementConfigUI_ja.xml.
		// Next comes the plain SupplementConfigUI.xml. If neither exists, uiResourceFile stays
		// null and the method returns null.
		StringBuffer localizedPath = new StringBuffer(pluginHome.toString());
		localizedPath.append("SupplementConfigUI").append("_").append(locale).append(".xml");
		localeResourceFile = new File(localizedPath.toString());
		if (localeResourceFile.isFile()) {
			uiResourceFile = localeResourceFile;
		} else {
			StringBuffer basicPath = new StringBuffer(pluginHome.toString());
			basicPath.append("SupplementConfigUI").append(".xml");
			basicResourceFile = new File(basicPath.toString());
			if (basicResourceFile.isFile()) {
				uiResourceFile = basicResourceFile;
			} else {
				uiResourceFile = null;
			}
		}
		
		DynamicUIData ret = null;
		String[][] mapping = uiParameterMapping;
		if (uiResourceFile != null) {
			FileInputStream uiXML = null;
			try {
				// FileInputStream throws FileNotFoundException when the file cannot be opened.
				// This is reported as an unsupported function.
				uiXML = new FileInputStream(uiResourceFile);
			} catch (FileNotFoundException e) {
				throw new EventPluginException(EventExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
			}
			PluginUIXMLUtility uiXMLUtility = new PluginUIXMLUtility(uiXML);
			// For each String key, the control ID is found by a linear search that stops at the
			// first matching row; unmapped keys are skipped. Values of mapped keys are cast to
			// String, so they must be strings.
			for (Object key: settings.keySet()) {				
				if (settings.containsKey(key) && (key instanceof String)) {
					String paramId = (String)key;
					String ctrlId = null;
					for (int i = 0; (i < mapping.length) && (null == ctrlId); i++) {
						if (mapping[i][1].equals(paramId)) {
							ctrlId = mapping[i][0];
						}
					}
					if (ctrlId != null) {
						Object attrValue = settings.get(paramId);
						uiXMLUtility.setValue(ctrlId, paramId, (String)attrValue);
					}
				}
			}
			// The merged XML is the only content of the returned UI data.
			ret = new DynamicUIData();
			ret.setUIXML(uiXMLUtility.mergeParameters());
		}
		return ret;
	}
	
	/**
	 * Returns null; this plugin supplies no initial parameters.
	 */
	@Override
	public ParameterData getInitialParameters(Map plgInfo, Map srcInfo)
			throws EventPluginException {
		// 使用しない
		return null;
	}
	
	@Override
	public EventResult uiEvent(String pageId, String controlId, String locale,
			Map context, Map param, Subject userInfo, String currentLocale)
			throws EventPluginException {
		UIEventResult ret = null;
		// The value passed as locale is matched against event names, and currentLocale is used for
		// label localization. onInit routes to combo box initialization for any control ID.
		if ("SupplementConfig".equals(pageId) && "onInit".equals(locale)) {
			ret = buildComboBoxInitResult(controlId, param, currentLocale);
		} else if ("SupplementConfig".equals(pageId) && "".equals(controlId)
				&& "onCloseOK".equals(locale)) {
			// OK with an empty control ID saves the whole dialog context as this profile's
			// settings.
			String authProfileId = (String)param.get("authProfileId");
			UserInfoAppender.saveConfiguration(authProfileId, context);
			ret = new UIEventResult();
		} else if ("SupplementConfig".equals(pageId) && "".equals(controlId)
				&& "onDelete".equals(locale)) {
			// Delete with an empty control ID removes the stored settings of this profile.
			String authProfileId = (String)param.get("authProfileId");
			UserInfoAppender.deleteConfiguration(authProfileId);
			ret = new UIEventResult();
		} else if ("SupplementConfig".equals(pageId) && "Button_Test".equals(controlId)
				&& "onClick".equals(locale)) {
			// A server address is required before any connection is tried. Missing, null and empty
			// values all raise code 57040107, while a failed connection raises 57040108.
			if (context.containsKey("param_LdapServerAddress")) {
				String ldapServerAddress = (String)context.get("param_LdapServerAddress");
				if ((ldapServerAddress == null) || "".equals(ldapServerAddress)) {
					throw new EventPluginException(EventExceptionType.INVALID_PARAMETER, "plgeveui", 57040107);
				}
			} else {
				throw new EventPluginException(EventExceptionType.INVALID_PARAMETER, "plgeveui", 57040107);
			}
			if (!UserInfoAppender.testLdapConnection(context)) {
				throw new EventPluginException(EventExceptionType.INVALID_PARAMETER, "plgeveui", 57040108);
			}
			ret = new UIEventResult();
		} else {
			// Any other page, control and event combination returns an empty result rather than an
			// error.
			ret = new UIEventResult();
		}
		return ret;
	}

	/**
	 * コンボボックス初期時イベントでの返り値を構築する。
	 * @param controlId コントロールID
	 * @param param 認証プロファイルIDを含むパラメータ
	 * @param currentLocale 現在のロケール
	 * @return コンボボックス初期化時のイベントの結果
	 */
	private static UIEventResult buildComboBoxInitResult(String controlId, Map param, String currentLocale) {
		// Returns null for control IDs other than the two combo boxes. Each branch builds one
		// option map per table row, holding value, label and a selected flag given as the string
		// "true" or "false".
		UIEventResult ret = null;
		String authProfileId = (String)param.get("authProfileId");
		if ("ComboBox_LDAPServerType".equals(controlId)) {
			ResourceIDResolver resolver = new ResourceIDResolver();
			String selectedValue = null;
			// A stored value takes precedence. With no stored configuration, or a stored value
			// that is null or empty, the value in table row 0 is selected.
			if (UserInfoAppender.hasConfiguration(authProfileId)) {
				selectedValue = (String)UserInfoAppender.loadConfiguration(
						authProfileId,
						"param_LDAPServerType",
						null);
			}
			if (selectedValue == null || "".equals(selectedValue)) {
				// デフォルトとしてnoneを選択状態とする
				selectedValue = ldapSecurityTypes[0][1];
			}
			List options = new ArrayList();
			for (int i = 0; i < ldapSecurityTypes.length; i++) {
				String label = null;
				try {
					label = resolver.getLocalizedText(ldapSecurityTypes[i][0], currentLocale);
				} catch (PluginException e) {
					// The label falls back to the raw resource ID when localization fails.
					label = ldapSecurityTypes[i][0];
				}
				Map option = new HashMap();
				option.put("value", ldapSecurityTypes[i][1]);
				option.put("label", label);
				String state = "false";
				// Selection is an exact string match, so a stored value not found in the table
				// leaves every option unselected.
				if (ldapSecurityTypes[i][1].equals(selectedValue)) {
					state = "true";
				}
				option.put("selected", state);
				options.add(option);
			}
			ret = new UIEventResult();
			ret.setResult(options);
		} else if ("ComboBox_LdapAuthMethod".equals(controlId)) {
			// Built the same way as the security-type box, from the authentication-method table
			// and its stored parameter.
			ResourceIDResolver resolver = new ResourceIDResolver();
			String selectedValue = null;
			if (UserInfoAppender.hasConfiguration(authProfileId)) {
				selectedValue = (String)UserInfoAppender.loadConfiguration(
						authProfileId,
						"param_LdapAuthMethod",
						null);
			}
			if (selectedValue == null || "".equals(selectedValue)) {
				// デフォルトとして先頭の認証方式を選択状態とする
				selectedValue = ldapAuthMethods[0][1];
			}
			List options = new ArrayList();
			for (int i = 0; i < ldapAuthMethods.length; i++) {
				String label = null;
				try {
					label = resolver.getLocalizedText(ldapAuthMethods[i][0], currentLocale);
				} catch (PluginException e) {
					label = ldapAuthMethods[i][0];
				}
				Map option = new HashMap();
				option.put("value", ldapAuthMethods[i][1]);
				option.put("label", label);
				String state = "false";
				if (ldapAuthMethods[i][1].equals(selectedValue)) {
					state = "true";
				}
				option.put("selected", state);
				options.add(option);
			}
			ret = new UIEventResult();
			ret.setResult(options);
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void backup(String requestId) throws EventPluginException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void restore(String requestId) throws EventPluginException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadFailOverData(String pathToRead) throws EventPluginException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeFailOverData(String pathToSave) throws EventPluginException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeSettings() throws EventPluginException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void recovery() throws EventPluginException {
	}
	
	/**
	 * ユーザ情報補完プラグイン設定情報中の使用されていないプロファイル設定の削除を行う。
	 * 削除対象がある場合は認証プロファイルの最適化を行う。
	 * @param gc コンフィギュレーションインスタンス
	 */
	protected void deleteUnusedUserInfo(GlobalConfiguration gc) {
		// Each profile name is taken from an ExistingProfiles key by dropping the root key and the
		// dot after it; for example, userInfoAppender.configuration.ExistingProfiles.p1 gives p1.
		// Names not found in Authentication.profiles.list are collected and passed to
		// optimizeAuthProfile in one batch.
		try {
			List deleteList = new ArrayList();
			
			String[] authProfiles = gc.getStringArray(GC_KEY_AUTHPROFILE);
			String[] userInfoKeys = 
				gc.getKeys(
						new StringBuffer("")
						.append(GC_KEY_USER_INFO_APPENDER_EXISTING_PROFILES)
						.append(GC_DELIMITER_DOT)
						.append("*").toString());
			for (int i = 0; i < userInfoKeys.length; i++) {
				if ( checkNotNullNorEmpty(userInfoKeys[i]) ) {
					// プロファイルが存在するかチェック
					boolean checkFlag = false;
					String profileName = userInfoKeys[i].substring(GC_KEY_USER_INFO_APPENDER_EXISTING_PROFILES.length() + 1);
					if ( checkNotNullNorEmpty(profileName) ) {
						for (int j = 0; j < authProfiles.length; j++) {
							// The comparison is exact and case-sensitive; null or empty entries in
							// the profile list never match.
							if ( checkNotNullNorEmpty(authProfiles[j]) && profileName.equals(authProfiles[j])) {
								checkFlag = true;
								break;
							}
						}
						if (checkFlag == false) {
							deleteList.add(profileName);
						}
					}
				}
			}
			
			// delete処理
			if (deleteList.size() > 0) {
				// Nothing is changed when every stored profile still exists.
				optimizeAuthProfile(gc, deleteList);
			}
			
		} catch (Exception e) {
			// An exception ends the scan and is logged without being rethrown, so initialize
			// continues.
			SystemLog.writeError(
					"", "plgeveui", "EmbedUserInfo.java", "deleteUnusedUserInfo()",
					57040003,
					e.getMessage());
		}
		return;
	}

	/**
	 * 認証プロファイル最適化。
	 * 削除対象プロファイルの補完情報設定をプロパティから削除する。
	 * @param gc プロパティコンフィギュレーション
	 * @param deleteList 削除対象のプロファイル名リスト
	 */
	protected void optimizeAuthProfile(GlobalConfiguration gc, List deleteList) {
		
		// For any other gsnx.type, the current configuration is first saved under a name with a
		// random UUID prefix, and a failed save stops the method before anything is cleared. Under
		// p2p, clearing goes ahead without that save.
		if ( System.getProperty("gsnx.type").equalsIgnoreCase("p2p") ) {
			//P2P構成の場合はオリジナルファイルのバックアップ処理を行わない。
		}else {
			// 削除前のオリジナルデータをバックする。
			try {
				MirrorConfig.save( new StringBuffer().append(UUIDGenerator.getInstance().generateRandomBasedUUID())
						.append("_org_gc-runtime.xml").toString(), null );
			} catch (final IOException e) {
				SystemLog.writeError(
						"", "plgeveui", "EmbedUserInfo.java", "optimizeAuthProfile()",
						57040003,
						"Failed to save original gc-runtime.xml. Suspend auth profile data optimization");
				return;
			}
		}
		
		// i counts only profiles whose ExistingProfiles key was present and cleared; settings
		// cleared further below are not counted.
		int i = 0;
		for (Object obj: deleteList) {
			String profileName = obj.toString();
			
			if ( checkNotNullNorEmpty(profileName) ) {
				// 既存プロファイルの削除
				String existProfile = 
					new StringBuffer("")
					.append(GC_KEY_USER_INFO_APPENDER_EXISTING_PROFILES)
					.append(GC_DELIMITER_DOT)
					.append(profileName).toString();
				if (gc.containsKey(existProfile)) {
					gc.clearProperty(existProfile);
					i += 1;
				}
				
				// プロファイル設定の削除
				String config_param = 
					new StringBuffer("")
					.append(GC_KEY_USER_INFO_APPENDER_CONFIG)
					.append(GC_DELIMITER_DOT)
					.append(profileName).toString();
				String config_key = 
					new StringBuffer("")
					.append(config_param)
					.append(GC_DELIMITER_DOT)
					.append("parameterID").toString();
				// Settings are cleared only when the profile's parameterID key exists.
				// clearProperty then receives the profile's settings prefix followed by a dot.
				if (gc.containsKey(config_key)) {
					gc.clearProperty(
							new StringBuffer("")
							.append(config_param)
							.append(GC_DELIMITER_DOT).toString() );
				}
			}
		}

		// Logged even when i is zero.
		SystemLog.writeInfo("", "plgeveui", "EmbedUserInfo.java", "optimizeAuthProfile()"
				, 57040002
				, new StringBuffer().append(i).append(" profile(s) are optimized").toString());

	}

	/**
	 * 対象の文字列がnullでも""ないかチェック
	 * @param str チェック対象の文字列
	 * @return 真偽値
	 */
	protected boolean checkNotNullNorEmpty(String str) {
		// Used throughout the cleanup to skip null or empty keys and profile names.
		if ( null == str || "".equals(str) ) {
			return false;
		}
		return true;
	}
}
