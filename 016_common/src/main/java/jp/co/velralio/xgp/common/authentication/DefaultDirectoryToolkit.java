/*
 * Adds per-authentication-type user info principals (mail address and home directory) to a JAAS
 * Subject, and supplies directory tools and trusted-domain lookups for a given authentication type
 * and profile. collectUserInfo walks the auth types of the profile recorded in the subject. For
 * each type it takes values either from caller-supplied presets or from a DirectoryTool obtained
 * through getDirectoryTool. It returns a new Subject that carries an AppendedKey credential, so a
 * later call on that subject returns early. getDirectoryTool resolves a domain name from the
 * internal provider's DomainInfo or from the profile's first domain name, then asks the configured
 * Provider for the tool. The trusted-domain lookups delegate to DomainInfo with options from
 * buildGssOptions, which first requires the subject to hold a principal of the requested type.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * Default Implementation for DirectoryToolkit.
 * 
 */
public class DefaultDirectoryToolkit implements DirectoryToolkit {

    /**
     * Used by collectUserInfo to ask whether an auth type has a directory access function;
     * findPrincipal builds its own manager instead.
     */
    private final ConfigurationManager configManager;

    /**
     * Constructor.
     */
    public DefaultDirectoryToolkit() {
        // Builds the manager from the globally held configuration.
        this(new ConfigurationManager(ConfigurationHolder.getConfig()));
    }

    /**
     * Constructor.
     * 
     * @param configManager ConfigurationManager
     */
    public DefaultDirectoryToolkit(ConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Appends user information into a Subject.
     * 
     * @param subject Subject
     * @return Subject with user information
     */
    public Subject appendUserInfo(Subject subject) throws NamingException {
        // Uses no presets and allows external directory access.
        return collectUserInfo(subject, null, true);
    }

    /**
     * appendUserInfo(Subject subject, String[][] authTypeOptions).
     * 
     * @param subject Subject
     * @param authTypeOptions AuthType Options
     * @param enableExternalAccess enableExternalAccess
     */
    public Subject appendUserInfo(Subject subject, String[][] authTypeOptions, boolean enableExternalAccess) throws NamingException {
        return collectUserInfo(subject, authTypeOptions, enableExternalAccess);
    }

    /**
     * Never modifies the given subject; it returns a new writable Subject built from copies. Each
     * authTypeOptions row is read as {authType, mail, homeDirectory}, and a row whose first
     * element matches an auth type replaces the directory lookup for that type.
     */
    private Subject collectUserInfo(Subject subject, String[][] authTypeOptions, boolean enableExternalAccess) throws NamingException {
        AuthenticationLog.debug("_appendUserInfo is called.");

        if (subject == null)
            throw new NullPointerException("subject is null");

        // Copied so that added principals land only in the returned subject, not in the caller's
        // set.
        Set principals = new HashSet(subject.getPrincipals());

        // Returned on every early exit; it carries no marker, so those subjects can be processed
        // again later.
        Subject ret = new Subject(
                false, // readonly
                principals,
                subject.getPublicCredentials(),
                subject.getPrivateCredentials()
                );
        // The marker is added only after a full pass, so finding it means principals were already
        // appended and no directory is contacted again.
        if (!subject.getPrivateCredentials(AppendedKey.class).isEmpty()) {
            // already appended
            return ret;
        }

        // Without authenticated info there is no profile to read auth types from, so the copy is
        // returned unchanged.
        AuthenticatedInfo authInfo = AuthenticatedInfo.retrieveInstance(subject);

        if (null == authInfo)
            return ret;

        Profile p = ProfileManager.INSTANCE.getProfile(authInfo.getProfileId());

        if (null == p) {
            return ret;
        }

        String[] authTypes = p.getAuthTypes();
        for (int i = 0; i < authTypes.length; ++i) {
            // Index of the preset row for this auth type, or -1 when none matches; the first
            // matching row wins.
            int preset_index = -1;
            if (authTypeOptions != null) {
                for(int j=0; j<authTypeOptions.length; j++) {
                    // skip bad option input.
                    if(authTypeOptions[j].length < 1) continue;
                    // Empty rows were skipped just above, so element 0 exists here.
                    if (authTypes[i].equals(authTypeOptions[j][0])) {
                        preset_index = j;
                        break;
                    }
                }

            }
            if (preset_index != -1) {
                // no need access to directory
                if (authTypeOptions[preset_index].length < 3) {
                    // A matching row shorter than three elements suppresses both the preset and
                    // the directory lookup for this type. Example: {"ldap"} skips ldap entirely,
                    // while {"ldap","a@b","/home/a"} adds a principal with those two values.
                    continue;
                }
                // mailaddress, homeDirectory
                // There is no need to access the directory.
                principals.add(new DefaultUserInfoPrincipal(
                        authInfo.getUserName(), // principalName,
                        authTypes[i],
                        authTypeOptions[preset_index][1],  // attributes[i].eMail
                        authTypeOptions[preset_index][2]   // attributes[i].homeDirectory
                ));
            } else
            if (! enableExternalAccess) {
                // don't access external directories
            } else if (! SubjectAgent.hasSucceeded(subject, authTypes[i])) {
                // 指定した認証方式は認証に成功していないのでスキップする。
                AuthenticationLog.debug("skip [" + authTypes[i] + "]"
                + " because authentcation failed.");
            } else if (! configManager.hasDirectoryAccessFunction(authTypes[i])) {
                // ディレクトリツールが無い認証方式もスキップ
                AuthenticationLog.debug("Directory tool for " + authTypes[i] + " authentication is not supported.");
            }
            else {
                // 子プロファイルIDが無い場合はプロファイル自身のIDでDirectoryToolを得る
                String userProfileId = ProfileUtil.getChildProfileId(p.getId(), authTypes[i]);
                // A child profile registered for this auth type takes precedence; otherwise the
                // profile itself supplies the tool.
                if(userProfileId == null){
                    userProfileId = p.getId();
                }
                // Reached only when external access is enabled, the type authenticated
                // successfully and configuration offers a directory function for it.
                DirectoryTool dirTool = getDirectoryTool(subject, authTypes[i], userProfileId);
                try {
                    // A NamingException here propagates out of the whole method, so no marked
                    // subject is returned; the finally block still terminates the tool.
                    Attributes attributes = dirTool.getUserInfo(subject);
                    Attribute eMailAttr = attributes.get(DirectoryTool.ATTR_MAIL_ADDRESS);
                    Attribute homeDirAttr = attributes.get(DirectoryTool.ATTR_HOME_DIRECTORY);
                    // One present attribute is enough to add a principal, and the missing one is
                    // passed as null; no principal is added when both are absent.
                    if (eMailAttr == null && homeDirAttr == null) {
                        AuthenticationLog.debug("[" + authTypes[i] + "]" + authInfo.getUserName() + "'s info not found");
                    } else {
                        // The cast requires each attribute value to be a String.
                        String mailAttr = eMailAttr != null ? (String)eMailAttr.get() : null;
                        String homeDirAttrStr = homeDirAttr != null ? (String)homeDirAttr.get() : null;

                        AuthenticationLog.debug("[" + authTypes[i] + "]" + authInfo.getUserName() + "'s info" + " - mail=" + mailAttr + ", home=" + homeDirAttrStr);

                        // ディレクトリサーバから取得できたEメールアドレスとホームディレクトリを設定
                        principals.add(new DefaultUserInfoPrincipal(
                                //TODO principal or DNかは考慮が必要
                                authInfo.getUserName(), // principalName,
                                authTypes[i],
                                mailAttr,
                                homeDirAttrStr
                        ));
                    }
                } finally {
                    // Runs for every looked-up type, whether the lookup succeeded or threw.
                    dirTool.terminate();
                }
            }
        }

        // adds a marker.
        Set hashSet = new HashSet(subject.getPrivateCredentials());
        // This marker makes later calls on the returned subject stop at the early check.
        hashSet.add(new AppendedKey());

        // Unlike the early returns, this subject's private credentials are a copy that includes
        // the marker.
        return new Subject(
                false, // readonly
                principals,
                subject.getPublicCredentials(),
                hashSet
        );
    }
    /**
     * User Info Marker
     */
    static class AppendedKey implements Serializable {
        private static final long serialVersionUID = 4232501739641352311L;
    }

    /**
     * Default Implementation for UserInfoPrincipal.
     */
    static class DefaultUserInfoPrincipal implements UserInfoPrincipal {
        private final String principalName;
        private final String authType;
        private final String eMail;
        private final String homeDirectory;
        private static final long serialVersionUID = -5617353697256224821L;

        /**
         * Name and auth type are required; mail and home directory may be null, as when only one
         * attribute was found.
         */
        public DefaultUserInfoPrincipal(String principalName, String authType, String eMail, String homeDirectory) {
            if (principalName == null || authType == null)
                throw new NullPointerException("some parameter are null");
            this.principalName = principalName;
            this.authType = authType;
            this.eMail = eMail;
            this.homeDirectory = homeDirectory;
        }

        public String getAuthType() {
            return authType;
        }

        public String getEMail() {
            return eMail;
        }

        public String getHomeDirectory() {
            return homeDirectory;
        }

        public String getName() {
            return principalName;
        }
    }


    /**
     * Gets the DirectoryTool.
     * 
     * @param subject subject to which user is being added.
     * @param domainName domain name
     * @param authType authentication type to be used
     * @param profileId The profile ID
     * @return DirectoryTool
     * @throws NamingException 
     */
    public DirectoryTool getDirectoryTool(Subject subject, String domainName, String authType, String profileId) throws NamingException {
        AuthenticationLog.debug("getDirectoryTool is called. - ", authType, ":", profileId);

        if(subject == null || domainName == null || authType == null || profileId == null) {
            throw new NullPointerException("Subject or domainName or authType is Null!");
        }

        // Types without an internal provider get an empty environment. Types with one get GSS
        // options, which also requires a matching principal in the subject.
        Map env = Collections.EMPTY_MAP;
        InternalProvider iProvider = ProviderManager.getInstance().getInternalProvider(authType);
        if (iProvider != null) {
            env = buildGssOptions(subject, authType);
        }

        // An unknown auth type is reported as an argument error, while a known type without a
        // directory tool yields an OperationNotSupportedException wrapped as NamingException.
        Provider provider = ConfigurationManager.getProvider(authType);
        if (provider == null) {
            throw new IllegalArgumentException(authType + " is illegal authentication type.");
        }
        if (!provider.hasDirectoryTool()) {
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
                    "Directory tool for " + provider.getConfiguration().getAuthType() + " authentication is not supported.");
        } else {
            TimeStamp.log("getDirectoryTool() - " + authType + ", " + profileId);
            // Timestamps bracket the provider call; on failure the message is logged and the same
            // exception is rethrown.
            try {
                DirectoryTool tool = provider.getDirectoryTool(subject, domainName, authType, profileId, env);
                TimeStamp.log("getDirectoryTool() succeeded");
                return tool;
            } catch (NamingException e) {
                TimeStamp.log("getDirectoryTool() failed - " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Gets the corresponding with profile DirectoryTool.
     * 
     * @param subject subject to which user is being added.
     * @param authType authentication type to be used
     * @param profileId The profile ID
     * @return DirectoryTool
     * @throws NamingException 
     */
    public DirectoryTool getDirectoryTool(Subject subject, String authType, String profileId) throws NamingException {
        if(subject == null || authType == null || profileId == null){
            throw new NullPointerException("Subject or authType is Null!");
        }
        // builtin is rejected before any principal lookup.
        if("builtin".equals(authType)) {
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
            "Directory tool for builtin authentication is not supported.");
        }
        
        // findPrincipal itself throws a NamingException when the subject holds no principal of the
        // class configured for this type.
        Principal principal = findPrincipal(subject, authType);
        if(principal == null){
            throw new NullPointerException("principal is Null");
        }
        
        Profile p = ProfileManager.INSTANCE.getProfile(profileId);
        // The empty string remains the domain when neither source yields one; it still passes the
        // non-null check in the four-argument overload.
        String domainName = "";
        
        InternalProvider iProvider = ProviderManager.getInstance().getInternalProvider(authType);
        DomainInfo dInfo;
        // The internal provider's DomainInfo is tried first, computing the domain from principal
        // and profile; otherwise the profile's first configured domain name is used.
        if(iProvider != null && (dInfo = iProvider.getDomainInfo()) != null){
            domainName = dInfo.getDomainName(principal, p);
        }else{
            final String[] domainNames = p.getDomainNames();
            if(0 < domainNames.length){
                domainName = domainNames[0];
            }
        }
        // Delegates to the four-argument overload, which builds the environment and asks the
        // provider for the tool.
        return getDirectoryTool(subject, domainName, authType, profileId);
    }

    /**
     * 指定したドメインに対して信頼関係にある全てのドメインDNS名を取得する
     * @param subject Subjectオブジェクト
     * @param domainName ドメインネーム
     * @param authType 認証タイプ
     * @return ChildのドメインDNS名の配列
     * @throws NamingException 
     */
    public String[] getTrustedDomainNames(Subject subject, String domainName, String authType)throws NamingException{
        if(AuthenticationLog.isDebugEnabled())
            AuthenticationLog.debug("getTrustedDomainNames() is called. - " + authType + ":" + domainName);

        if(null == subject || null == domainName || null == authType){
            throw new NullPointerException("Some parameters are null.");
        }
        if("builtin".equals(authType)) {
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
            "Directory tool for builtin authentication is not supported.");
        }
        
        DomainInfo dInfo;
        InternalProvider iProvider = ProviderManager.getInstance().getInternalProvider(authType);
        // Only internal providers that expose DomainInfo support this; every other type gets an
        // OperationNotSupportedException.
        if(iProvider != null && (dInfo = iProvider.getDomainInfo()) != null){
            dInfo = iProvider.getDomainInfo();
            // buildGssOptions throws before the lookup if the subject lacks a principal for
            // authType.
            return dInfo.getTrustedDomainNames(subject, domainName, buildGssOptions(subject,authType));
        }
        else{
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
            "getTrustedDomainNames() is not supported.");
        }
    }
    
    /**
     * 指定したドメインに対して信頼関係にある全てのドメインDNS名を取得する
     * @param subject Subjectオブジェクト
     * @param profile プロファイル
     * @param authType 認証タイプ
     * @param domainName ドメインネーム
     * @return 指定したドメインの信頼関係にある全てのドメインDNS名の配列
     * @throws NamingException 
     */
    public String[] getTrustedDomainNames(Subject subject, Profile profile, String authType, String domainName)throws NamingException{
        if(AuthenticationLog.isDebugEnabled())
            AuthenticationLog.debug("getTrustedDomainNames() is called. - " + authType);

        if(null == subject || null == domainName || null == authType || null == profile){
            throw new NullPointerException("Some parameters are null.");
        }
        if("builtin".equals(authType)) {
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
            "Directory tool for builtin authentication is not supported.");
        }
        
        DomainInfo dInfo;
        InternalProvider iProvider = ProviderManager.getInstance().getInternalProvider(authType);
        // Same support rule as the domain-name overload; only internal providers with DomainInfo
        // answer.
        if(iProvider != null && (dInfo = iProvider.getDomainInfo()) != null){
            dInfo = iProvider.getDomainInfo();
            return dInfo.getTrustedDomainNames(subject, profile, domainName, buildGssOptions(subject,authType));
        }
        else{
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
            "getTrustedDomainNames() is not supported.");
        }
    }

    /**
     * 指定したドメインに対して信頼関係にある全てのドメインDNS名を取得する
     * @param subject
     * @param profileId
     * @param authType
     * @param domainName
     * @throws NamingException 
     */
    public String[] getTrustedDomainNames(Subject subject, String profileId, String authType, String domainName) throws NamingException{
        if(AuthenticationLog.isDebugEnabled())
            AuthenticationLog.debug("getTrustedDomainNames() is called. - " + authType + ":" + profileId);

        if(null == subject || null == domainName || null == authType || null == profileId){
            throw new NullPointerException("Some parameters are null.");
        }
        if("builtin".equals(authType)) {
            throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
            "Directory tool for builtin authentication is not supported.");
        }
        
        // The ID is resolved here so the Profile overload does the rest; an unknown ID is reported
        // as a ConfigurationException.
        final Profile p = ProfileManager.INSTANCE.getProfile(profileId);
        if(p == null){
            throw NamingFactory.newNamingException("javax.naming.ConfigurationException",
            "Profile is not found. - " + profileId);
        }
        return getTrustedDomainNames(subject, p, authType, domainName);
    }

    /**
     * Returns the first principal in the subject that is an instance of the class configured for
     * authType. When several principals match, the choice follows the iteration order of the
     * subject's principal set. Throws IllegalArgumentException for an unconfigured type and
     * NamingException when nothing matches.
     */
    static Principal findPrincipal(Subject subject, String authType) throws NamingException {
        // A fresh manager is created on each call because the method is static and cannot reach
        // the instance field.
        ConfigurationManager configManager = new ConfigurationManager();
        Class cls = configManager.getPrincipalClass(authType);
        if (cls == null) {
            throw new IllegalArgumentException("Auth type is not supported!");
        }

        // choose the first matched principal
        Principal principal = null;
        Principal[] ps = (Principal[])subject.getPrincipals().toArray(new Principal[0]);
        if (ps != null && ps.length > 0) {
            for (int i = 0; i < ps.length; i++) {
                if (cls.isInstance(ps[i])) {
                    principal = ps[i];
                    break;
                }
            }
        }
        if(principal == null) {
            throw NamingFactory.newNamingException("No principal in subject authenticated by specified authType!");
        }
        return principal;
    }

    /**
     * Returns a one-entry map whose GSSAPI key holds the Authentication.gss setting, false when it
     * is unset; the findPrincipal result is discarded.
     */
    private static HashMap buildGssOptions(Subject subject, String authType) throws NamingException
    {
        // Subjectに指定した認証方式のPrincipalが無い場合はここで例外になる
        findPrincipal(subject, authType);

        HashMap ret = new HashMap();
        ret.put("GSSAPI", ConfigurationHolder.getConfig().getBoolean("Authentication.gss", false) ? Boolean.TRUE : Boolean.FALSE );
        return ret;
    }

}
