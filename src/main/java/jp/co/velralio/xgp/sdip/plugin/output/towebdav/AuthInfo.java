/*
 * Authenticates a user against a configured authentication profile and later releases the
 * resulting Subject. doAuthentication rejects a profile id not found among the multi-profile
 * authentication profiles, turns the CAPES profile id into null, puts user name and password in a
 * map and calls AuthManager.login. releaseSubject calls logout with the profile id it is given.
 * Both methods take AuthManager from InstanceProvider, or build one from GlobalConfiguration and
 * DefaultAuthenticator when none is registered, and store it in one static field.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.authentication.AuthManagement;
import jp.co.velralio.xgp.sdip.authentication.AuthManager;
import jp.co.velralio.xgp.sdip.authentication.AuthParameter;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * 认证管理类
 */
public class AuthInfo {
	/** 用户名称ID */
	private static final String USER_NAME_ID = "user_name";
	/** 密码ID */
	private static final String PASSWORD_ID = "password";
	/** 认证管理 */
	private static AuthManagement authManager = null;

	/**
	 * 认证
	 *
	 * @param authProfileID
	 *            认证配置文件ID
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param domain
	 *            域
	 * @param jobIDP
	 *            任务ID
	 * @return 认证主体
	 * @throws PluginException
	 *             异常
	 *
	 */
	public static Subject doAuthentication(String authProfileID, String userName,
			String password, String domain, String jobIDP) throws PluginException {
		// 检查认证方式是否被设置
		if (!existAuthProfile(authProfileID)) {
			// A null, empty or unknown profile id stops here, before any AuthManager is looked up.
			throw new PluginException(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND,
					ExceptionHandler.COMPONENT_ID, ExceptionHandler.ERROR_NO_AUTHPROFILE,
					"[ToWebDav] An authentication profile has not been set.");

		}

		// 如果选择CAPES认证则修改认证配置文件ID为NULL
		if (Constant.CAPES_AUTH.equals(authProfileID)) {
			// The CAPES id has already passed the existence check above; only the value handed to
			// AuthParameter becomes null.
			authProfileID = null;
		}

		// 1.设置认证参数
		Map userInfo = new HashMap();
		// HashMap accepts null values, so a null user name or password is stored as it is under
		// these two keys.
		userInfo.put(USER_NAME_ID, userName);
		userInfo.put(PASSWORD_ID, password);

		// Fetched again on every call, replacing whatever the static field held before.
		authManager = (AuthManager) InstanceProvider.getInstance("AuthManager");

		if (authManager == null) {
			DefaultAuthenticator defaultAuthenticator = (DefaultAuthenticator)
					InstanceProvider.getInstance("DefaultAuthenticator");
			GlobalConfiguration globalConfiguration = (GlobalConfiguration)
					InstanceProvider.getInstance("GlobalConfiguration");

			authManager = new AuthManager(globalConfiguration, defaultAuthenticator);

			if (authManager == null) {
				return null;
			}
		}

		// A new Object on each call, so no two AuthParameter instances share a job object.
		Object jobID = new Object();
		AuthParameter authParam = new AuthParameter(authProfileID, jobID, jobIDP);

		// 2.执行登录，调用AuthManager.login()方法
		try {
			return authManager.login(authParam, userInfo);
		} catch (LoginException e) {
			// Only the LoginException message is kept, prefixed with "[ToWebDav] ", under
			// ERROR_AUTHENTICATION.
			throw new PluginException(ExceptionType.UNKNOWN_ERROR,
					ExceptionHandler.COMPONENT_ID, ExceptionHandler.ERROR_AUTHENTICATION,
					"[ToWebDav] " + e.getMessage());
		}
	}

	/**
	 * 检查认证方式是否被设置
	 *
	 * @param profileId
	 *            配置文件id
	 * @return boolean
	 *             true：被设置 false：未被设置
	 * @see ProfileManager
	 */
	private static boolean existAuthProfile(String profileId) {
		// 配置文件id为空时视为未设置
		if ("".equals(profileId) || null == profileId) {
			return false;
		}

		// Only Authentication:multi_profile profiles are searched, and ids are compared
		// case-sensitively, so "Abc" does not match "abc".
		Profile[] profile = ProfileManager.INSTANCE.getProfiles(
				"Authentication:multi_profile", null, true);

		if (null == profile || 0 == profile.length) {
			return false;
		}

		for (int i = 0; i < profile.length; i++) {
			if (profileId.equals(profile[i].getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 释放认证主体
	 *
	 * @param profileId 配置文件id
	 * @param subject 认证主体
	 * @param jobIDP 任务ID
	 * @param jobID 任务ID
	 *
	 * @see AuthManager#logout(AuthParameter, Subject)
	 */
	public static void releaseSubject(String profileId, Subject subject, String jobIDP,
			String jobID) {
		authManager = (AuthManager) InstanceProvider.getInstance("AuthManager");
		if (authManager == null) {
			DefaultAuthenticator defaultAuthenticator = (DefaultAuthenticator)
					InstanceProvider.getInstance("DefaultAuthenticator");
			GlobalConfiguration globalConfiguration = (GlobalConfiguration)
					InstanceProvider.getInstance("GlobalConfiguration");

			authManager = new AuthManager(globalConfiguration, defaultAuthenticator);
		}

		Object jID = new Object();
		// profileId is passed through unchanged here, so the CAPES id is not turned into null as
		// it is in doAuthentication.
		AuthParameter authParam = new AuthParameter(profileId, jID, jobIDP);

		try {
			// A null Subject skips logout, but the AuthManager lookup above still runs.
			if (subject != null) {
				authManager.logout(authParam, subject);
			}
		} catch (LoginException e) {
			// A logout failure is only written as a debug log, so releaseSubject never throws
			// LoginException; jobID is used as the log key, while jobIDP goes into AuthParameter.
			SystemLog.writeDebug(jobID, ExceptionHandler.COMPONENT_ID, "AuthInfo.java",
					"releaseSubject", 0, e.getMessage());
		}
	}


}
