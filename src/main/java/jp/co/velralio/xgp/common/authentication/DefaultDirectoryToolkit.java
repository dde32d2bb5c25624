/*
 * Enriches authenticated JAAS Subjects with user-info principals, and returns directory tools and
 * trusted-domain lists for each authentication type. appendUserInfo copies the Subject and walks
 * the auth types of the login profile. For each type it takes the email and home directory either
 * from caller-supplied rows or from a directory tool obtained through getDirectoryTool. It then
 * marks the result with an AppendedKey private credential so that a repeated call adds nothing.
 * getDirectoryTool picks a domain name from the internal provider's DomainInfo or from the
 * profile's first domain, builds the provider options, then delegates to the Provider; the
 * Subject-based trusted-domain methods validate their input, reject "builtin" and delegate to
 * DomainInfo, while the single-argument form calls a native NT wrapper and turns link failures
 * into a NamingException.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

import org.apache.log4j.Category;

/**
 * 認証機能で使用するすべてのDirectoryToolを提供するファクトリ。
 *
 */
public class DefaultDirectoryToolkit implements DirectoryToolkit {

    /**
     * Consulted only in buildUserInfoSubject, to ask whether an auth type has a directory-access
     * function; provider and principal-class lookups elsewhere go through static calls or a fresh
     * ConfigurationManager.
     */
    private final ConfigurationManager configurationManager;
    
    /**
     * Config項目を読み込んでConfigurationManagerを生成する
     */
    public DefaultDirectoryToolkit() {
        // Builds the manager from whatever configuration ConfigurationHolder holds at the moment
        // of construction.
        this(new ConfigurationManager(ConfigurationHolder.getConfig()));
    }

    /**
     * configurationManagerを指定してインスタンス生成
     * @param configurationManager ConfigurationManager
     */
    public DefaultDirectoryToolkit(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }
    
    /**
     * ConfigurationByGC を受け取るが、その設定は使わずに
     * デフォルトの設定でインスタンス生成する
     * @param config 設定
     */
    public DefaultDirectoryToolkit(ConfigurationByGC config) {
        this();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#appendUserInfo(javax.security.auth.Subject)
     */
    public Subject appendUserInfo(Subject subject) throws NamingException {
        // A null userInfos array can never match an auth type, so every auth type of the profile
        // that passed authentication and supports directory access is looked up on the server.
        return buildUserInfoSubject(subject, null, true);
    }
    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#appendUserInfo(javax.security.auth.Subject, java.lang.String[][], boolean)
     */
    public Subject appendUserInfo(Subject subject, String[][] userInfos,
                        boolean fromServer) throws NamingException {
        return buildUserInfoSubject(subject, userInfos, fromServer);
    }

    /**
     * Shared body of both appendUserInfo overloads; it always returns a new Subject and never
     * modifies the argument's principal set. When the Subject already carries an AppendedKey, or
     * has no AuthenticatedInfo or profile, it returns the unchanged copy early.
     */
    private Subject buildUserInfoSubject(Subject subject, String[][] userInfos,
            boolean fromServer) throws NamingException {
        AuthenticationLog.debug("_appendUserInfo is called.");
        
        if (subject == null) {
            throw new NullPointerException("subject is null");
        }
        // The loop adds principals to this set; the returned Subject is built again from it at the
        // end, which is what carries the new principals into the result.
        Set newPrincipals = new HashSet(subject.getPrincipals());
        Subject newSubject = new Subject(
                false,
                newPrincipals,
                subject.getPublicCredentials(),
                subject.getPrivateCredentials());

        // AppendedKey is a private credential that marks a Subject as already processed, so a
        // second call returns a copy without adding duplicate user-info principals.
        Set appendedKeySet = subject.getPrivateCredentials(AppendedKey.class);
        if (!appendedKeySet.isEmpty()){
            // AppendedKeyがすでに追加されている場合、何もせずに復帰
            return newSubject;
        }

        AuthenticatedInfo authenticatedInfo = AuthenticatedInfo.retrieveInstance(subject);
        // In the early returns here and below no AppendedKey is added, so a later call on the same
        // Subject will try the whole lookup again.
        if (authenticatedInfo == null){
            return newSubject;
        }

        Profile profile = ProfileManager.INSTANCE.getProfile(
                authenticatedInfo.getProfileId());
        if (profile == null) {
            // profileが存在しない場合、何もせずに復帰
            return newSubject;
        }
        
        // Auth types are processed independently: a matching argument row takes priority, and the
        // server is queried only when no row matches and fromServer is true.
        String[] authTypes = profile.getAuthTypes();
        for (int i = 0; i < authTypes.length; i++){
            // index is the position of the first userInfos row whose element 0 equals the auth
            // type, or -1 if none; the inner loop stops at the first match. Example: authTypes
            // {"ntlm","ldap"} with userInfos {{"ldap","a@x","/h"}} gives -1 for ntlm and 0 for
            // ldap.
            int index = -1;
            if (null != userInfos){
                for (int j = 0; j < userInfos.length && index == -1; j++){
                    // Empty rows are skipped so that element 0 can be read safely; a null row
                    // would throw NullPointerException on its length.
                    if (userInfos[j].length < 1){
                        continue;
                    }
                    if (authTypes[i].equals(userInfos[j][0])){
                        // 認証方式に一致
                        index = j;
                    }
                }
            }
            if (index != -1){
                // 引数からユーザ情報を取得
                if (userInfos[index].length < 3){
                    // A matching row shorter than three elements skips this auth type entirely:
                    // the server branch is an else-if, so no lookup happens even when fromServer
                    // is true.
                    continue;
                }
                // Elements beyond index 2 are ignored; elements 1 and 2 may be null and are stored
                // as given.
                newPrincipals.add(new DefaultUserInfoPrincipal(
                        authenticatedInfo.getUserName(),
                        authTypes[i],
                        userInfos[index][1],                                // email
                        userInfos[index][2]));                              // homeDirectory
            } else if (fromServer){
                // 認証サーバからユーザ情報を取得
                if (!SubjectAgent.hasSucceeded(subject, authTypes[i])){
                    // Only auth types that SubjectAgent reports as successful for this Subject are
                    // queried; a failed type is logged and skipped, not treated as an error.
                    AuthenticationLog.debug(
                            "skip [" + authTypes[i] + "] "
                            + "because authentcation failed.");
                    continue;
                }
                
                // Auth types without a configured directory-access function are skipped quietly
                // rather than letting getDirectoryTool throw OperationNotSupportedException.
                if (!configurationManager.hasDirectoryAccessFunction(authTypes[i])){
                    AuthenticationLog.debug(
                            "Directory tool for " + authTypes[i]
                            + " authentication is not supported.");
                    continue;
                }

                Attributes attrs = null;
                Attribute mail = null;
                Attribute homeDirectory = null;
                DirectoryTool dirTool = null;
                String content;
                String email = null;
                String home = null;
                String childProfileId;
                
                // 子プロファイルがあればそのIDを、なければこのプロファイルのIDを使う
                childProfileId = ProfileUtil.getChildProfileId(profile.getId(), authTypes[i]);
                // With no child profile for this auth type, the directory tool is requested for
                // the login profile itself.
                if (childProfileId == null) {
                    childProfileId = profile.getId();
                }
                // Acquisition is outside the try, so a failure here has no tool to terminate. Any
                // exception from here or from getUserInfo leaves appendUserInfo, so one failing
                // auth type aborts the whole call with no partial result.
                dirTool = this.getDirectoryTool(subject, authTypes[i], childProfileId);
                try {
                    attrs = dirTool.getUserInfo(subject);
                    // The tool must return attributes under these ids; either one alone is enough,
                    // and the missing one becomes null in the principal.
                    mail = attrs.get("x-common-mail");
                    homeDirectory = attrs.get("x-common-homeDirectory");
                    // This continue still runs the finally block, so the tool is terminated even
                    // when no info is found.
                    if(mail == null && homeDirectory == null){
                        AuthenticationLog.debug(
                                "[" + authTypes[i] + "]" +
                                authenticatedInfo.getUserName()
                                + "'s info not found");
                        continue;
                    }
                    if(mail != null){
                        content = (String)mail.get();
                        email = content;
                    }
                    if(homeDirectory != null){
                        content = (String)homeDirectory.get();
                        home = content;
                    }
                    AuthenticationLog.debug(
                            "[" + authTypes[i]
                            + "]" + authenticatedInfo.getUserName()
                            + "'s info - mail=" + email
                            + ", home=" + home);
                    // DefaultUserInfoPrincipal does not override equals, so the HashSet keeps
                    // every instance added; only the AppendedKey check prevents duplicates across
                    // calls.
                    newPrincipals.add(new DefaultUserInfoPrincipal(
                            authenticatedInfo.getUserName(),
                            authTypes[i],
                            email,
                            home));
                } finally {
                    // Runs on every exit from the try, whether by normal completion, continue or
                    // exception, so each acquired tool is terminated exactly once.
                    dirTool.terminate();
                }
            }
            
        }

        // AppendedKeyを追加して、追加済みであることを示す
        HashSet newPrivateCredentials =
            new HashSet(subject.getPrivateCredentials());
        // Detection uses getPrivateCredentials(AppendedKey.class), so any instance of the class
        // marks the Subject; a fresh copy of the credential set is used so the argument Subject is
        // left unchanged.
        newPrivateCredentials.add( new AppendedKey());
        
        // 新しい Subject
        return new Subject(
                false,
                newPrincipals,                            
                subject.getPublicCredentials(),
                newPrivateCredentials);
    }


    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#getDirectoryTool(javax.security.auth.Subject, java.lang.String, java.lang.String, java.lang.String)
     */
    public DirectoryTool getDirectoryTool(Subject subject, String domainName,
            String userAuthType, String profileId) throws NamingException {
        AuthenticationLog.debug("getDirectoryTool is called. - ", userAuthType,
                ":", profileId);

        // All four arguments are required; the shorter overload resolves domainName itself before
        // reaching this check.
        if ((subject == null) || (domainName == null) || (userAuthType == null)
                || (profileId == null)) {
            throw new NullPointerException(
                    "Subject or domainName or authType is Null!");
        }

        // Provider取得
        InternalProvider internalProvider =
            ProviderManager.getInstance().getInternalProvider(userAuthType);
        Map options;
        // Options are built only when an internal provider exists. Building them also calls
        // findPrincipal, so a Subject without a principal of this auth type fails here with
        // NamingException, before the unknown-type check below.
        if (internalProvider == null) {
            options = Collections.EMPTY_MAP;
        } else {
            options = buildAuthOptions(subject, userAuthType);
        }

        // An auth type unknown to the configuration is a caller error (IllegalArgumentException),
        // while a known provider without a directory tool yields a NamingException.
        Provider provider = ConfigurationManager.getProvider(userAuthType);
        if (provider == null){
            // 存在しない認証方式
            throw new IllegalArgumentException(
                userAuthType + " is illegal authentication type.");
        }
        
        if (!provider.hasDirectoryTool()){
            // DirectoryTool サービスを提供しないProvider
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                 "Directory tool for "
                 + provider.getConfiguration().getAuthType()
                 + " authentication is not supported.");
        }

        // Only NamingException is caught; it is logged with its message and rethrown unchanged,
        // and other exceptions pass without a timestamp entry.
        TimeStamp.log("getDirectoryTool() - " + userAuthType + ", " + profileId);
        try {
            DirectoryTool tool =  provider.getDirectoryTool(subject, domainName,
                    userAuthType, profileId, options);
            TimeStamp.log("getDirectoryTool() succeeded");
            return tool;
        } catch (NamingException e) {
            TimeStamp.log("getDirectoryTool() failed - " + e.getMessage());
            throw e;
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#getDirectoryTool(javax.security.auth.Subject, java.lang.String, java.lang.String)
     */
    public DirectoryTool getDirectoryTool(Subject subject,
            String userAuthType, String profileId) throws NamingException {
        if ((subject == null) || (userAuthType == null) || (profileId == null)) {
            throw new NullPointerException(
                    "Subject or authType is Null!");
        }
        // Builtin authentication is rejected before any principal or profile lookup.
        if ("builtin".equals(userAuthType)){
            // build-in未サポート
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                 "Directory tool for builtin authentication is not supported.");
        }

        // findPrincipal already throws NamingException when the Subject has no principal of the
        // configured class for this auth type.
        Principal principal = findPrincipal(subject, userAuthType);
        if (principal == null){
            throw new NullPointerException(
                "principal is Null");
        }

        Profile profile =
            ProfileManager.INSTANCE.getProfile(profileId);
        DomainInfo domainInfo;
        String domainName;
        InternalProvider internalProvider =
            ProviderManager.getInstance().getInternalProvider(userAuthType);
        // The internal provider's DomainInfo derives the domain from the principal and profile
        // when available; otherwise the profile's configured domains are used.
        if ((internalProvider != null)
            && ((domainInfo = internalProvider.getDomainInfo()) != null)) {
            domainName = domainInfo.getDomainName(principal, profile);
        } else {
            // デフォルトのドメイン名は、設定値の先頭
            String[] domains = profile.getDomainNames();
            // Example: domain names {"CORP","DEV"} give "CORP"; an empty array gives "", which
            // still passes the null check in the four-argument overload.
            domainName = (0 < domains.length) ? domains[0] : "";
        }
        // The four-argument overload repeats the null checks and does the provider lookup and tool
        // creation.
        return getDirectoryTool(subject, domainName, userAuthType, profileId);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#getTrustedDomainNames(javax.security.auth.Subject, java.lang.String, java.lang.String)
     */
    public String[] getTrustedDomainNames(Subject subject, String domainName,
            String authType) throws NamingException {
        // The guard avoids building the message string when debug logging is off.
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("getTrustedDomainNames() is called. - "
                    + authType + ":" + domainName);
        }
        
        if ((null == subject) || (null == domainName) || (null == authType)) {
            throw new NullPointerException(
                "Some parameters are null." );
        }
        
        if ("builtin".equals(authType)) {
            // build-in未サポート
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Directory tool for builtin authentication is not supported.");
        }
        
        // Provider取得
        InternalProvider internalProvider = ProviderManager.getInstance()
                .getInternalProvider(authType);
        // Only providers that expose DomainInfo can list trusted domains; all others get
        // OperationNotSupportedException.
        if ((null == internalProvider)
            || (null == internalProvider.getDomainInfo())) {
            // DomainInfoを提供していないProvider
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "getTrustedDomainNames() is not supported.");
        }

        DomainInfo domainInfo = internalProvider.getDomainInfo();
        // buildAuthOptions first requires a principal of this auth type in the Subject, throwing
        // NamingException if there is none, then passes the GSSAPI flag to DomainInfo.
        return domainInfo.getTrustedDomainNames(subject, domainName,
                buildAuthOptions(subject, authType));
    }
    
    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#getTrustedDomainNames(javax.security.auth.Subject, jp.co.velralio.xgp.common.authentication.Profile, java.lang.String, java.lang.String)
     */
    public String[] getTrustedDomainNames(Subject subject, Profile profile,
            String authType, String domainName) throws NamingException {
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("getTrustedDomainNames() is called. - "
                    + authType);
        }
        
        // Unlike the three-argument form, the profile is also mandatory here, and DomainInfo
        // receives it to scope the result.
        if ((null == subject) || (null == domainName)
                || (null == authType) || (null == profile)) {
            throw new NullPointerException(
                "Some parameters are null." );
        }

        if ("builtin".equals(authType)) {
            // build-in未サポート
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Directory tool for builtin authentication is not supported.");
        }
        
        // Provider取得
        InternalProvider internalProvider = ProviderManager.getInstance()
                .getInternalProvider(authType);
        if ((null == internalProvider)
            || (null == internalProvider.getDomainInfo())) {
            // DomainInfoを提供していないProvider
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "getTrustedDomainNames() is not supported.");
        }

        DomainInfo domainInfo = internalProvider.getDomainInfo();
        return domainInfo.getTrustedDomainNames(subject, profile, domainName,
                buildAuthOptions(subject, authType));
    }
    
    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.DirectoryToolkit#getTrustedDomainNames(javax.security.auth.Subject, java.lang.String, java.lang.String, java.lang.String)
     */
    public String[] getTrustedDomainNames(Subject subject, String profileID,
            String authType, String domainName) throws NamingException {
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("getTrustedDomainNames() is called. - "
                    + authType + ":" + profileID);
        }

        if ((null == subject) || (null == domainName) || (null == authType)
                || (null == profileID)) {
            throw new NullPointerException(
                "Some parameters are null." );
        }
        
        if ("builtin".equals(authType)) {
            // build-in未サポート
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Directory tool for builtin authentication is not supported.");
        }
        
        // An unknown profile id is reported as a NamingException named ConfigurationException
        // rather than as a null result.
        Profile profile = ProfileManager.INSTANCE.getProfile(profileID);
        if (null == profile) {
            throw NamingFactory.newNamingException(
                    "javax.naming.ConfigurationException",
                    "Profile is not found. - " + profileID);
        }
        
        // The Profile overload repeats the null and builtin checks, then resolves the provider's
        // DomainInfo.
        return getTrustedDomainNames(subject,
                profile, authType, domainName);
    }

    /**
     * Uses no Subject or profile; it goes straight to the static native lookup.
     */
    public String[] getTrustedDomainNames(String domain) throws NamingException {
        return getTrustedDomainNameList(domain);
    }

    /**
     * 信頼されているドメイン一覧を取得する 
     *
     */
    public static String[] getTrustedDomainNameList(String domain) throws NamingException {
        List domainNameList = null;

        try {
            // Creating the wrapper inside the outer try means link failures while loading or
            // calling the native code are caught below.
            NTDirectoryWrapper peer = new NTDirectoryWrapper();
            try {
                // Checked exceptions are wrapped as NamingException, while errors and runtime
                // exceptions are rethrown as they are; a rethrown UnsatisfiedLinkError or
                // NoClassDefFoundError still reaches the outer catch clauses.
                domainNameList = peer.getTrustedDomainList(domain);
            } catch (Error e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // 検査例外はNamingExceptionに変換する
                throw NamingFactory.newNamingException(e);
            }
            AuthenticationLog.debugParam("domainNameList = ", domainNameList);
            // A null or empty list yields null, not an empty array, so callers must check for
            // null.
            if (domainNameList == null || domainNameList.size() <= 0) {
                return null;
            }
            String ret[] = new String[domainNameList.size()];
            // The array is presized, so toArray fills it and returns the same array holding every
            // list element in list order.
            ret = (String[]) domainNameList.toArray(ret);
            return ret;
        } catch (UnsatisfiedLinkError ule) {

            // With debug enabled the full stack trace is logged through the log4j Category;
            // otherwise only the error message is logged at info level.
            if (AuthenticationLog.isDebugEnabled()) {
                ((Category) AuthenticationLog.logger).debug("Unable to load JNI dll.", ule);
            } else {
                AuthenticationLog.info("Unable to load JNI dll." + ule.getMessage());
            }
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Directory tool for NT authentication is not supported.");
        } catch (NoClassDefFoundError ncdfe) {

            if (AuthenticationLog.isDebugEnabled()) {
                ((Category) AuthenticationLog.logger).debug("Unable to load JNI dll.", ncdfe);
            } else {
                AuthenticationLog.info("Unable to load JNI dll." + ncdfe.getMessage());
            }
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Directory tool for NT authentication is not supported.");
        }
    }
    
    /**
     * Subjectから、認証方式に対応したPrincipalを取得します。<br>
     * @param subject 認証済みSubject
     * @param authType 対象の認証方式
     * @return 選択されたPrincipal
     */
    static Principal findPrincipal(Subject subject, String authType)
            throws NamingException {
        // A new ConfigurationManager is created because this is a static method and cannot use the
        // instance field.
        final ConfigurationManager configMngr = new ConfigurationManager();
        // An auth type with no configured principal class is a caller error, reported as
        // IllegalArgumentException rather than NamingException.
        final Class classP = configMngr.getPrincipalClass(authType);
        if (classP == null) {
            throw new IllegalArgumentException("Auth type is not supported!");
        }

        Principal principal = null;
        // The first principal in the set's iteration order that is an instance of the configured
        // class is chosen; when several match, the choice depends on that order.
        final Principal[] principals = (Principal[]) subject.getPrincipals()
                .toArray(new Principal[0]);
        if (principals == null || principals.length <= 0) {
            // Noop
        } else {
            for (int i = 0; i < principals.length; i++) {
                if (classP.isInstance(principals[i])) {
                    principal = principals[i];
                    break;
                }
            }
        }
        // A Subject with no principals or no matching one ends here with NamingException.
        if (principal == null) {
            throw NamingFactory
                    .newNamingException("No principal in "
                            + "subject authenticated by specified authType!");
        }

        return principal;
    }
    
    /**
     * The findPrincipal result is discarded; the call only ensures the Subject holds a principal
     * for authType, and throws otherwise.
     */
    private static HashMap buildAuthOptions(Subject subject,
            String authType) throws NamingException {
        // 対応したPrincipal取得(nullチェックあり)
        findPrincipal(subject, authType);

        final HashMap options = new HashMap();
        // "Authentication.gss" is read from the current configuration on every call, defaulting to
        // false, and passed to providers as Boolean under "GSSAPI".
        final Boolean value = ConfigurationHolder.getConfig().getBoolean(
                "Authentication.gss", false) ? Boolean.TRUE : Boolean.FALSE;
        options.put("GSSAPI", value);
        return options;
    }

    /**
     * Immutable user-info record: the name and auth type are required, while email and home
     * directory may be null.
     */
    static class DefaultUserInfoPrincipal implements UserInfoPrincipal {

        public DefaultUserInfoPrincipal(String principalName, String authType,
                                    String eMail,
                                    String homeDirectory){
            // A null name or auth type is rejected at construction, so getName and getAuthType
            // never return null.
            if ((principalName == null) || (authType == null)){
                throw new NullPointerException(
                    "some parameter are null");
            }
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

        /**
         * Returns the authenticated user name passed in by buildUserInfoSubject, so every
         * user-info principal of one Subject has the same name and differs only by auth type.
         */
        public String getName() {
            return principalName;
        }

        private final String principalName;
        private final String authType;
        private final String eMail;
        private final String homeDirectory;

        private static final long serialVersionUID = -5617353697256224821L;

    }

    /**
     * Marker with no state: only its class matters, because buildUserInfoSubject looks it up by
     * class among the private credentials.
     */
    static class AppendedKey implements Serializable {
        private static final long serialVersionUID = 4232501739641352311L;
    }
}
