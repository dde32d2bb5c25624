/*
 * Reads identity data about an authenticated user from a JAAS Subject on behalf of plugins. This
 * covers the user name, the password, the auth types, per-auth-type home directories and mail
 * addresses, SSO user info, proxy credentials and an SSDK token. Most values come either from
 * principals attached to the subject (UserInfoPrincipal, SSOPrincipal, ProxyPrincipal) or from the
 * AuthenticatedInfo retrieved for it. Each method that takes a subject rejects null with
 * INVALID_PARAMETER. The public home-directory and mail lookups fetch a DirectoryToolkit before
 * anything else, so a missing toolkit fails them with FATAL_ERROR.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.UserInfoPrincipal;
import jp.co.velralio.xgp.common.pal.AccessCheck;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal;
import jp.co.velralio.xgp.sdip.util.sso.SSOUserInfoPrincipalImpl;

public class UserInfo {

    /**
     * Source file name written into every log record by the logging helpers below.
     */
    private static final String SOURCE_NAME = "UserInfo.java";

    /**
     * Returns every {authType, homeDirectory} pair found on the subject's UserInfoPrincipals, with
     * no filter applied. The toolkit is fetched first, so a missing toolkit fails with FATAL_ERROR
     * before the subject is checked.
     */
    public static List getHomeDirectories(Subject subject) 
            throws PluginException {

        DirectoryToolkit dt = getDirectoryToolkit();

        return _getHomeDirectories(subject, null, dt);

    }

    /**
     * Same lookup, keeping only pairs whose resolved auth type equals authType. A null authType
     * means no filter.
     */
    public static List getHomeDirectories(Subject subject, String authType) 
            throws PluginException {

        DirectoryToolkit dt = getDirectoryToolkit();

        return _getHomeDirectories(subject, authType, dt);

    }

    /**
     * Returns every {authType, mailAddress} pair found on the subject's UserInfoPrincipals, with
     * no filter applied. As with the home directories, the toolkit is fetched before the subject
     * is checked.
     */
    public static List getEmailAddresses(Subject subject) 
            throws PluginException {

        DirectoryToolkit dt = getDirectoryToolkit();

        return _getEmailAddresses(subject, null, dt);

    }

    /**
     * Same lookup, keeping only pairs whose resolved auth type equals authType. A null authType
     * means no filter.
     */
    public static List getEmailAddresses(Subject subject, String authType) 
            throws PluginException {

        DirectoryToolkit dt = getDirectoryToolkit();

        return _getEmailAddresses(subject, authType, dt);

    }

    /**
     * Reads the user name from the AuthenticatedInfo tied to the subject.
     */
    public static String getUserName(Subject subject) throws PluginException {
        if (subject == null) {
            _writeDebug("getUserName", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
        return ai.getUserName();
    }

    /**
     * Decrypts the stored password with the caller's key. When the subject's auth types include
     * "StandardAuth", AccessCheck must also be present and permit the call, or
     * SPECIFIED_METHOD_NOT_SUPPORTED is thrown.
     */
    public static String getPassword(Subject subject, Key key) 
            throws PluginException {

        if (subject == null) {
            _writeDebug("getPassword", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        List types = getAuthTypes(subject);
        if (types.contains("StandardAuth")) {
            AccessCheck ac = AccessCheck.getInstance();
            if ((ac == null) || (!ac.isPermitted())) {
                throw new PluginException(
                        ExceptionType.SPECIFIED_METHOD_NOT_SUPPORTED);
            }
        }

        AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
        String passWd = null;
        try {
            passWd = ai.getPassword(key);
        } catch (GeneralSecurityException ge) {
            _writeDebug("getPassword", 
                        "Failed to decrypt the password. The key may be incorrect.",
                        ge);

            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        return passWd;
    }

    /**
     * Combines the auth types of the user's profile with the system type of each SSOPrincipal on
     * the subject. The profile is consulted only when a non-empty profile id is set. Example:
     * profile types {"StandardAuth"} plus one SSO principal of type "X" give ["StandardAuth",
     * "X"].
     */
    public static List getAuthTypes(Subject subject) throws PluginException {

        if (subject == null) {
            _writeDebug("getAuthTypes", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
        String profileId = ai.getProfileId();
        String[] profileAuthTypes = null;
        if ((profileId != null) && (!profileId.equals(""))) {
            ProfileManager pm = ProfileManager.INSTANCE;
            profileAuthTypes = pm.getProfile(profileId).getAuthTypes();
        }
        
        List systemTypes = new ArrayList();
        Set ssoPrincipals = subject.getPrincipals(SSOPrincipal.class);
        
        if ((ssoPrincipals != null) && (!ssoPrincipals.isEmpty())) {
            for (Iterator i = ssoPrincipals.iterator(); i.hasNext();) {
                SSOPrincipal principal = (SSOPrincipal) i.next();
                systemTypes.add(principal.getSystemType());
            }
        }
        
        return _createAuthTypeList(profileAuthTypes, systemTypes);

    }

    /**
     * Returns the SSDK token string for the subject. Returns null when no token instance exists
     * for it or when the reflective lookup fails.
     */
    public static String getSsdkToken(Subject subject) throws PluginException {

        // The method runs only when the system property xgp.embedded.sdk.type is exactly "ssdk".
        // Otherwise it throws INAPPROPRIATE_MODE, and it does so before the subject is checked.
        if (! "ssdk".equals(
                   System.getProperty("xgp.embedded.sdk.type"))) {
            _writeDebug("getSsdkToken", "It is not in SSDK environment.");
            throw new PluginException(ExceptionType.INAPPROPRIATE_MODE,
                                      "It is not in SSDK environment.");
        }

        if (subject == null) {
            _writeDebug("getSsdkToken", "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER,
                                      "subject is null.");
        }

        Class ssdkTokenClass = null;
        Object ssdkTokenObj = null;
        
        String ssdkTokenStr = null;
        
        // SsdkToken is looked up by name at run time
        try{
            ssdkTokenClass = 
                Class.forName(
                    "jp.co.velralio.xgp.common.authentication.krb5.SsdkToken");
            // Calls the static retrieveInstance(Subject) first, then getToken() on the object it
            // returns. Both calls go through reflection.
            Method getInstance
                = ssdkTokenClass.getMethod("retrieveInstance", 
                                           new Class[]{Subject.class});
 
            ssdkTokenObj = getInstance.invoke(null, new Object[]{subject});

            if (ssdkTokenObj == null) {
                return null;
            } else {
                Method getToken
                    = ssdkTokenClass.getMethod("getToken", null);

                ssdkTokenStr = (String)getToken.invoke(ssdkTokenObj, null);
            }

        } catch (ClassNotFoundException cnfe) {
            // Reflection failures are printed to standard error and not rethrown. The method then
            // falls through and returns the still-null token string.
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }

        return ssdkTokenStr;
    
    }

    /**
     * Returns the user info map for one auth type. The AuthenticatedInfo map wins when it is
     * non-empty. Otherwise the first SSOPrincipal whose system type equals authType supplies its
     * optional info, plus a "domain" entry when that principal has a domain.
     */
    public static Map getUserInfo(Subject subject, String authType) 
            throws PluginException {
        if (subject == null) {
            _writeDebug("getUserInfo", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        // Both null and the empty string are rejected as the auth type.
        if ((authType == null) || authType.equals("")) {
            _writeDebug("getUserInfo", 
                        "authType is null (blank).");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Map userInfo = null;

        AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
        userInfo = ai.getUserInfo(authType);
        if ((userInfo != null) && (!userInfo.isEmpty())) {
            return userInfo;
        }

        Set ssoPrincipals = subject.getPrincipals(SSOPrincipal.class);
        
        if (ssoPrincipals != null) {
            for (Iterator i = ssoPrincipals.iterator(); i.hasNext();) {
                SSOPrincipal principal = (SSOPrincipal) i.next();
                if (authType.equals(principal.getSystemType())) {
                    userInfo = principal.getOptionalInfo();
                    // A principal without optional info still yields a map, so that the domain can
                    // be added to it.
                    if (userInfo == null) {
                        userInfo = new HashMap();
                    }
                    
                    String domain = principal.getDomain();
                    if (domain != null) {
                        userInfo.put("domain", domain);
                    }
                    
                    break;
                }
            }
        }
        
        // With no match at all, an empty map is returned, so callers never receive null.
        if (userInfo == null) {
            userInfo = new HashMap();
        }

        return userInfo;
    }

    /**
     * Returns the user name of the first ProxyPrincipal that has one, or null when none does.
     * Which principal counts as first follows the iteration order of the returned set.
     */
    public static String getProxyUserName(Subject subject) 
                 throws PluginException {

        String proxyUserName = null;
        
        if (subject == null) {
            _writeDebug("getProxyUserName", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Set principals = subject.getPrincipals(ProxyPrincipal.class);
        if (principals != null) {
            for (Iterator i = principals.iterator(); i.hasNext();) {
                ProxyPrincipal pp = (ProxyPrincipal) i.next();
                proxyUserName = pp.getUserName();
                if (proxyUserName != null) {
                    break;
                }
            }
        }

        return proxyUserName;
      
    }

    /**
     * Performs the same first-non-null search for the password, decrypting it with key. A
     * decryption failure on any principal visited aborts the search with UNEXPECTED_EXCEPTION
     * instead of moving on to the next principal.
     */
    public static String getProxyUserPassword(Subject subject, Key key)
                 throws PluginException {
        final String METHOD = "getProxyUserPassword";

        String proxyUserPassword = null;
        
        if (subject == null) {
            _writeDebug(METHOD, 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Set principals = subject.getPrincipals(ProxyPrincipal.class);
        if (principals != null) {
            for (Iterator i = principals.iterator(); i.hasNext();) {
                ProxyPrincipal pp = (ProxyPrincipal) i.next();
                try {
                    proxyUserPassword = pp.getPassword(key);
                } catch (GeneralSecurityException ge) {
                    _writeDebug(METHOD, 
                                "Failed to decrypt the password. The key may be incorrect.",
                                ge);

                    throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
                }
                if (proxyUserPassword != null) {
                    break;
                }
            }
        }

        return proxyUserPassword;
      
    }

    /**
     * Performs the same first-non-null search for the proxy domain; the result is null when no
     * principal has one.
     */
    public static String getProxyUserDomain(Subject subject) 
                throws PluginException {
        String proxyUserDomain = null;
        
        if (subject == null) {
            _writeDebug("getProxyUserDomain", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Set principals = subject.getPrincipals(ProxyPrincipal.class);
        if (principals != null) {
            for (Iterator i = principals.iterator(); i.hasNext();) {
                ProxyPrincipal pp = (ProxyPrincipal) i.next();
                proxyUserDomain = pp.getDomain();
                if (proxyUserDomain != null) {
                    break;
                }
            }
        }

        return proxyUserDomain;
      
    }

    /**
     * Walks the subject's UserInfoPrincipals and builds a String[2] of {authType, home} for each
     * one that has both values and passes the filter. A principal whose auth type is "External"
     * and that is an SSOUserInfoPrincipalImpl is reported under its system type instead. The
     * filter is matched against that resolved type.
     */
    static List _getHomeDirectories(
            Subject subject, 
            String filterAuthType, 
            DirectoryToolkit dt) throws PluginException {

        if (subject == null) {
            _writeDebug("_getHomeDirectories", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        
        Set upPrincipals = subject.getPrincipals(UserInfoPrincipal.class);
        
        List homeDirList = new ArrayList();
        
        for (Iterator it = upPrincipals.iterator(); it.hasNext(); ) {
            UserInfoPrincipal iup = (UserInfoPrincipal) it.next();
            
            String authType = iup.getAuthType();
            if ("External".equals(authType)) {
                if (iup instanceof SSOUserInfoPrincipalImpl) {
                    authType = ((SSOUserInfoPrincipalImpl) iup).getSystemType();
                }
            }
            
            String home = iup.getHomeDirectory();
            // Principals missing either value are skipped, so the list may be empty.
            if ((authType != null) && (home != null)) {
                if ((filterAuthType == null) || (filterAuthType.equals(authType))) {
                    String[] userInfo = new String[2];
                    userInfo[0] = authType;
                    userInfo[1] = home;
                    homeDirList.add(userInfo);
                }
            }
            
        }
        
        return homeDirList;

    }

    /**
     * Mirrors _getHomeDirectories but reads getEMail, producing {authType, mail} entries. It
     * applies the same "External" resolution and the same filter rule.
     */
    static List _getEmailAddresses(
            Subject subject, 
            String filterAuthType, 
            DirectoryToolkit dt) throws PluginException {
        if (subject == null) {
            _writeDebug("_getEmailAddresses", 
                        "subject is null.");

            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        
        Set upPrincipals = subject.getPrincipals(UserInfoPrincipal.class);
        
        List emailList = new ArrayList();
        
        for (Iterator it = upPrincipals.iterator(); it.hasNext(); ) {
            UserInfoPrincipal iup = (UserInfoPrincipal) it.next();
            
            String authType = iup.getAuthType();
            if ("External".equals(authType)) {
                if (iup instanceof SSOUserInfoPrincipalImpl) {
                    authType = ((SSOUserInfoPrincipalImpl) iup).getSystemType();
                }
            }
            
            String mail = iup.getEMail();
            // As with home directories, a principal lacking either the auth type or the mail
            // address contributes nothing.
            if ((authType != null) && (mail != null)) {
                if ((filterAuthType == null) || (filterAuthType.equals(authType))) {
                    String[] userInfo = new String[2];
                    userInfo[0] = authType;
                    userInfo[1] = mail;
                    emailList.add(userInfo);
                }
            }

        }
        
        return emailList;

    }

	/**
	 * Concatenates the profile types, then the system types, in order. Either input may be null
	 * and is then skipped. Duplicates are kept, so a type present in both inputs appears twice.
	 */
	private static List _createAuthTypeList(String[] profileAuthTypes,
			List systemTypes) {
		List authTypes = new ArrayList();
		if (profileAuthTypes != null) {
			for (int i = 0; i < profileAuthTypes.length; i++) {
				authTypes.add(profileAuthTypes[i]);
			}
		}
		if (systemTypes != null) {
			for (int i = 0; i < systemTypes.size(); i++) {
				authTypes.add(systemTypes.get(i));
			}
		}
		return authTypes;
	}

    /**
     * Fetches the DirectoryToolkit from InstanceProvider. A null instance is logged as an error
     * and raised as FATAL_ERROR, so callers never receive null.
     */
    private static DirectoryToolkit getDirectoryToolkit() 
                throws PluginException {

        DirectoryToolkit dt = (DirectoryToolkit) InstanceProvider.getInstance(
                                        "DefaultDirectoryToolkit");
        if (dt == null) {
            _writeError("getDirectoryToolkit", "Failed to get DirectoryToolkit.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }
        return dt;

    }

    /**
     * Writes a debug record with an attached throwable. Like the other helpers, it supplies only
     * this file's name, the method and the message, with empty strings and zeros in the remaining
     * fields.
     */
    private static void _writeDebug(final String method, 
                                    final String message, 
                                    final Throwable throwable) {
        SystemLog.writeDebug("",
                              "",
                              SOURCE_NAME, 
                              method, 
                              0,
                              0,
                              message, 
                              throwable);
    }

    /**
     * Debug helper without a throwable; it passes the same fixed empty strings and two zeros.
     */
    private static void _writeDebug(final String method, 
                                    final String message) {
        SystemLog.writeDebug("",
                              "",
                              SOURCE_NAME, 
                              method, 
                              0,
                              0,
                              message);
    }

    /**
     * Error-level counterpart of the throwable-carrying debug helper.
     */
    private static void _writeError(final String method, 
                                    final String message, 
                                    final Throwable throwable) {
        SystemLog.writeError("",
                              "",
                              SOURCE_NAME, 
                              method, 
                              0,
                              0,
                              message, 
                              throwable);
    }

    /**
     * Error-level helper without a throwable. Unlike the other three helpers, it passes one zero
     * instead of two, so it calls a different SystemLog.writeError overload.
     */
    private static void _writeError(final String method, 
                                    final String message) {
        SystemLog.writeError("",
                              "",
                              SOURCE_NAME, 
                              method, 
                              0,
                              message);
    }

}
