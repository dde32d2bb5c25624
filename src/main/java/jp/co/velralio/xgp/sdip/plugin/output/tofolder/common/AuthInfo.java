/*
 * Logs users in and out through the platform AuthManager for a named authentication profile.
 * doAuthentication first checks that the profile id is among the configured multi-profile
 * authentication profiles, then passes the user name and password to login as a map.
 * releaseSubject logs the returned Subject out again. Both methods get the AuthManager from
 * InstanceProvider, build one when none is registered, and keep it in a static field shared by
 * every call.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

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

public class AuthInfo {

	private static final String USER_NAME_ID = "user_name";

	private static final String PASSWORD_ID = "password";
	
	/**
	 * Reassigned at the start of each doAuthentication and releaseSubject call, so it holds
	 * whatever the latest call resolved.
	 */
	private static AuthManagement authManager = null;

	/**
	 * authenticate
	 * 
	 * @param authProfile
	 *            AuthProfile name
	 * @param userName
	 *            user name
	 * @param password
	 *            password
	 * @return Subject Authenticated Subject
	 * @throws PluginException 
	 */
	public static javax.security.auth.Subject doAuthentication(
			String authProfile, String userName, String password, String server, String gid) throws PluginException {
		javax.security.auth.Subject subject = null;
		
		// A null, empty or unknown profile id fails here with a required-parameter error before
		// any login is tried.
		if(!existAuthProfile(authProfile)) {
			throw new PluginException(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND, "plgousmb", 54010078, "[ToFolder] An authentication profile has not been set.");
		}	
		// The login receives the credentials under the keys user_name and password.
		Map params = new HashMap();

		params.put(USER_NAME_ID, userName);
		params.put(PASSWORD_ID, password);

		authManager = (AuthManager)InstanceProvider.getInstance("AuthManager");

		// When no AuthManager is registered, one is built from the global configuration and the
		// default authenticator.
		if (authManager == null) {
			DefaultAuthenticator authenticator = (DefaultAuthenticator) InstanceProvider.getInstance("DefaultAuthenticator");
			GlobalConfiguration globalConfig = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");

			authManager = new AuthManager(globalConfig, authenticator);

			if (authManager == null)
				return null;
		}

		// Each AuthParameter gets a fresh Object, along with the profile id and gid.
		AuthParameter authparameter = new AuthParameter(
				authProfile, new Object(), gid);

		// A LoginException becomes an unknown-error PluginException that carries the login
		// message.
		try {
			subject = authManager.login(authparameter, params);

		} catch (LoginException e) {
			throw new PluginException(ExceptionType.UNKNOWN_ERROR, "plgousmb", 54010009, "[ToFolder] " + e.getMessage());
		}

		return subject;
	}
	
	/**
	 * 校验所输入的认证Profile是否存在
	 * @param authProfile 所输入的认证Profile
	 * @return 布尔值：存在 true；不存在 false；
	 */
	private static boolean existAuthProfile(String authProfile) {
		// Testing the empty string first means a null id also returns false without calling equals
		// on it.
		if(("").equals(authProfile) || authProfile == null){
			return false;
		}
		// Example: with profiles whose ids are B and A, an id of A matches on the second pass and
		// the loop stops. The comparison is exact and case-sensitive.
		Profile[] authProfileArr = ProfileManager.INSTANCE.getProfiles("Authentication:multi_profile",null,true);
		if(null == authProfileArr || authProfileArr.length == 0){
			return false;
		}
		boolean existFlag = false;
		for(int i = 0; i < authProfileArr.length; i++) {
			Profile profile = authProfileArr[i];
			String profileId = profile.getId();
			if(authProfile.equals(profileId)) {
				existFlag = true;
				break;
			}
		}
		return existFlag;
	}

	public static void releaseSubject(String authProfile, Subject subject, 
			String gid, String logId) {
		authManager = (AuthManager)InstanceProvider.getInstance("AuthManager");
		if (authManager == null) {
			DefaultAuthenticator authenticator = (DefaultAuthenticator) InstanceProvider
					.getInstance("DefaultAuthenticator");
			GlobalConfiguration globalConfig = (GlobalConfiguration) InstanceProvider
					.getInstance("GlobalConfiguration");

			authManager = new AuthManager(globalConfig, authenticator);
		}

		AuthParameter authparameter = new AuthParameter(
				authProfile, new Object(), gid);
		
		// Logout is skipped for a null subject. A LoginException is only written to the debug log,
		// so this method does not throw it.
		try {
			if(subject != null) {
				authManager.logout(authparameter, subject);
			}
		} catch(LoginException e) {
			FileSystemLog.writeDebugLog("AuthInfo.java", "releaseSubject",
					"[ToFolder] " + e.getMessage(), logId);
		}
	}
}
