/*
 * Authenticates an account against a login profile and returns the resulting JAAS Subject, and
 * also logs out an existing Subject. The public login overloads fill in defaults and funnel into
 * loginWithKey, which records a per-provider domain entry in a parameter map. From there, login
 * with a Map leads to loginWithCredential, which runs the login against a temporary copy of the
 * profile and then deletes that copy. loginInternal either takes a Kerberos path or builds a
 * GSNXLoginContext by reflection, and registers the resulting Subject with SessionRegistry. Both
 * login and logout switch the thread's context class loader to this class's loader and restore the
 * saved loader in a finally block. The static Class fields act as a lazily filled cache shared by
 * all instances.
 */
package jp.co.velralio.xgp.common.authentication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
* 認証ライブラリのエントリクラスであるインタフェース<code>Authenticator</code>の
 * 基本実装です．<p>
 */
public class DefaultAuthenticator implements Authenticator {
    // class cache (loaded by name)

	private static Class authenticatorClass = null;
    /**
     * Each static Class field starts null and is filled on first use through the pattern `field ==
     * null ? (field = classForName(name)) : field`; later calls reuse the cached Class.
     */
    private static Class credentialClass = null;
    private static Class devicePrincipalClass = null;
    private static Class userInfoPrincipalClass = null;
	private static Class stringClass = null;
	private static Class subjectClass = null;
	private static Class callbackHandlerClass = null;
	private static Class profileClass = null;
	private static Class keyClass = null;
	private static Class mapClass = null;

    // constructor

    /**
* コンストラクタです．<p>
     */
	public DefaultAuthenticator() {

    }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param credential     クレデンシャル情報
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     * @throws NullPointerException parameter aInfo is null
     */
    public Subject login(AuthenticatorInfo aInfo, String accountName, String credential) throws LoginException {
        // udomainは省略とする。
        return login(aInfo, accountName, credential, null);
    }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param credential     クレデンシャル情報
     * @param udomain        udomain
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     * @throws NullPointerException parameter aInfo is null
     */
    public Subject login(AuthenticatorInfo aInfo,
                         String accountName,
                         String credential,
                         String udomain) throws LoginException {
        // seckを省略する。
        return loginWithKey(aInfo, accountName, credential, udomain, null);
    }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param credential     クレデンシャル情報
     * @param seck           seck
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     * @throws NullPointerException parameter aInfo is null
     */
    public Subject loginWithKey(AuthenticatorInfo aInfo,
                                String accountName,
                                String credential,
                                Key seck) throws LoginException {
        // udomainは省略とする。
        return loginWithKey(aInfo, accountName, credential, null, seck);
    }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param credential     クレデンシャル情報
     * @param udomain        udomain
     * @param seck           seck
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     * @throws NullPointerException parameter aInfo is null
     */
    public Subject loginWithKey(AuthenticatorInfo aInfo,
                                String accountName,
                                String credential,
                                String udomain,
                                Key seck) throws LoginException {
        // ログイン開始データを生成します。
        Map paramMapI = new HashMap();

        // 元インスタンスの情報を新しいインスタンスに渡します。
        AuthenticatorInfo tmpInfo = new AuthenticatorInfo();
        // profile_id
        tmpInfo.setProfileID(aInfo.getProfileID());
        // A missing profile ID falls back to the device SSO profile, the same default that logout
        // and loginWithCredential apply.
        if (tmpInfo.getProfileID() == null) {
            // Profile_IDがnullの場合、デバイスSSOプロファイルを利用する。
            tmpInfo.setProfileID("prof_device_sso");
        }
        
        // ドメインの適用が可能か調べる。
        Profile lp = ProfileManager.INSTANCE.getProfile(tmpInfo.getProfileID());
        // With no registered profile, no domain entries are added and the map passed on stays
        // empty.
        if (lp != null) {
            // プロバイダ情報に指定されているドメイン情報がある場合のみ、ドメイン指定を可能とする。
            // 先頭の認証プロバイダから順番にドメイン情報をチェックする
            String[] authTypes = lp.getAuthTypes();
            // Providers are checked in the order the profile lists them; a type with no internal
            // provider or no DomainInfo gets no entry.
            for (int cnt = 0; cnt < authTypes.length; cnt++) {
                // 認証プロバイダのタイプ名を元に認証プロバイダインスタンスを取得します。
                InternalProvider iProvider = ProviderManager.getInstance().getInternalProvider(authTypes[cnt]);
                if (iProvider != null) {
                    DomainInfo dInfo = iProvider.getDomainInfo();
                    if (dInfo != null) {
                        // The key is "<authType>:domain"; for example type "ldap" and udomain
                        // "corp" give "ldap:domain" -> "corp". A null udomain still creates the
                        // key with a null value, which loginInternal reads as unspecified and
                        // replaces with the provider's primary domain.
                        paramMapI.put(authTypes[cnt] + ":" +
                                      "domain",
                                      udomain);
                    }
                }
            }
        }

        // The five-argument login passes a null Subject, so the context is later built without a
        // pre-existing Subject.
        return login(tmpInfo,
                     accountName,
                     credential,
                     seck,
                     paramMapI);
    }

    /**
     * ログアウト処理を行います．
     *
     * @param aInfo    認証情報
     * @param subject  subject
     *
     * @throws LoginException   ログアウト処理に失敗した場合
     * @throws NullPointerException if aInfo or subject is null.
     */
    public void logout(AuthenticatorInfo aInfo,
                       Subject subject) throws LoginException {

        // Both arguments are checked up front, unlike login, where a null aInfo fails on its first
        // dereference.
        if (aInfo == null || subject == null) {
            throw new NullPointerException("There is a parameter which is null");
        }

        // profileIDがnullの場合、デバイスプロファイルを利用。
        AuthenticatorInfo tmpInfo = new AuthenticatorInfo();
        tmpInfo.setProfileID(aInfo.getProfileID());
        if (tmpInfo.getProfileID() == null) {
            // Profile_IDがnullの場合、デバイスSSOプロファイルを利用する。
            tmpInfo.setProfileID("prof_device_sso");
        }

        // The caller's context loader is saved before it is replaced, so the finally block can put
        // it back even when logout throws.
        GSNXLoginContext lc = null;
        ClassLoader tmpLoader = null;
        try {
            // クラスローダの保持
            tmpLoader = Thread.currentThread().getContextClassLoader();
            
            // DefaultAuthenticatorのクラスローダを取得します。
            ClassLoader ncl = (authenticatorClass == null ? 
                              (authenticatorClass = classForName("jp.co.velralio.xgp.common.authentication.DefaultAuthenticator")) : authenticatorClass).getClassLoader();

            // コンテキストクラスローダにドメインクラスのローダを設定します。
            Thread.currentThread().setContextClassLoader(ncl);

           
            // Uses the (String profileId, Subject) constructor of whichever GSNXLoginContext class
            // loadLoginContextClass picks, so logout works on the Subject passed in.
            lc = createLoginContext(
                                    getLoginContextConstructor(new Class[]{
                                               (stringClass == null ? 
                                                (stringClass = classForName("java.lang.String")) : stringClass),
                                               (subjectClass == null ? 
                                                (subjectClass = classForName("javax.security.auth.Subject")) : subjectClass)}),
                                    new Object[]{tmpInfo.getProfileID(),
                                               subject});

            // createLoginContext returns null instead of throwing when reflective construction
            // fails, so null is turned into a LoginException here.
            if (lc == null) {
                throw new LoginException("LoginContext is null");
            }
            
            // logout
            lc.logout();

        } finally {
            // コンテキストクラスローダに保持していたクラスローダを再設定
            Thread.currentThread().setContextClassLoader(tmpLoader);
        }

        return;
    }

    /**
     * ログイン処理を行います．<p>
     *
     * @param agent          SubjectAgent
     * @param seck           seck
     * @return               Subject。パスワードの取得に失敗した場合はnull
     * @throws LoginException ログイン処理に失敗した場合
     * @throws GeneralSecurityException セキュリティ上のエラーが発生した場合
     * @throws NullPointerException if parameter agent is null
     */
    public Subject login(SubjectAgent agent, Key seck) throws LoginException, GeneralSecurityException {

        // agent is dereferenced immediately by toSubject, so the null check has to come first.
        if (agent == null) {
            throw new NullPointerException("agent is null");
        }

        // パラメータからAuthenticatedInfoを取得します。
        Subject paramSubject = agent.toSubject();
        // The Subject must carry an AuthenticatedInfo; it supplies the profile ID, user name,
        // password and user info view used below.
        AuthenticatedInfo aInfo = AuthenticatedInfo.retrieveInstance(paramSubject);
        if (aInfo == null) {
            throw new LoginException("can't find authenticated info in subject");
        }

        // credentialを取得します。
        Set credentialSet = paramSubject.getPrivateCredentials(
                                               (credentialClass == null ? 
                                                (credentialClass = classForName("jp.co.velralio.xgp.common.authentication.ResultCollector$Credential")) : credentialClass));
        // Only one credential is used, taken as the first element of the set; if the set holds
        // several, which one is taken depends on the set's iteration order. An empty set leaves
        // credential null, so the profile sequence is not trimmed.
        CredentialHolder.Credential credential = null;
        if (!credentialSet.isEmpty()) {
            credential = (CredentialHolder.Credential) credentialSet.toArray()[0];
        }

        AuthenticatorInfo tmpInfo = new AuthenticatorInfo();
        tmpInfo.setProfileID(aInfo.getProfileId());

        // The password is the only input fetched under doPrivileged; any GeneralSecurityException
        // raised while reading it makes this method return null instead of throwing.
        String password = "";
        try {
            final AuthenticatedInfo info = aInfo;
            final Key key = seck;
            try {
                // PrivilegedActionException wraps only checked exceptions from run, and run
                // declares only GeneralSecurityException, so the cast back is the sole case.
                password = (String)AccessController.doPrivileged(
                                                         new PrivilegedExceptionAction() {
                                                             public final Object run() throws GeneralSecurityException {
                                                                 return info.getPassword(key);
                                                             }
                                                         }, null);
            } catch (PrivilegedActionException pe) {
                // Rethrowing the unwrapped exception lets the outer catch treat it like a direct
                // GeneralSecurityException and return null.
                throw (GeneralSecurityException)pe.getException();
            }
        } catch (GeneralSecurityException gse) {
            // パスワードが取得できない場合はnullを返す。
            return null;
        }

        // Logs in again using the original Subject and its user info view as parameters, and
        // passes the inherited credential so loginWithCredential trims the profile to the steps
        // that already succeeded.
        Subject newSubject = loginWithCredential(tmpInfo,
                                                 aInfo.getUserName(),
                                                 password,
                                                 seck,
                                                 paramSubject,
                                                 aInfo.getUserInfoView(),
                                                 credential);

        // newSubjectの Principal を結合  (元のパラメータの Subject もマージ)
        Set newPrincipals = new HashSet(newSubject.getPrincipals());
        // The new Subject's principals are extended with only the DevicePrincipal and
        // UserInfoPrincipal entries of the incoming Subject; other principal types from the
        // incoming Subject are not carried over.
        newPrincipals.addAll(paramSubject.getPrincipals(
                                               (devicePrincipalClass == null ? 
                                                (devicePrincipalClass = classForName("jp.co.velralio.xgp.common.authentication.DevicePrincipal")) : devicePrincipalClass)));
        newPrincipals.addAll(paramSubject.getPrincipals(
                                               (userInfoPrincipalClass == null ? 
                                                (userInfoPrincipalClass = classForName("jp.co.velralio.xgp.common.authentication.UserInfoPrincipal")) : userInfoPrincipalClass)));

        // newSubject自身をプライベートクレデンシャルに追加
        Set newPrivateCredentials = new HashSet(newSubject.getPrivateCredentials());
        // Putting newSubject itself among the private credentials lets holders of the returned
        // value object reach the Subject that the login actually produced.
        newPrivateCredentials.add(newSubject);

        // value obejct Subjectとして作成
        Subject valueObjectSubject = new Subject(newSubject.isReadOnly(),
                                                 newPrincipals,
                                                 newSubject.getPublicCredentials(),
                                                 newPrivateCredentials);

         return valueObjectSubject;
     }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param passwd         パスワード
     * @param seck           seck
     * @param param          param
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     * @throws NullPointerException parameter aInfo is null
     */
    public Subject login(AuthenticatorInfo aInfo,
                         String accountName,
                         String passwd,
                         Key seck,
                         Map param) throws LoginException {
        // subjectはここでは指定しない。
        return login(aInfo,
                     accountName,
                     passwd,
                     seck,
                     null,
                     param);
    }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param passwd         パスワード
     * @param seck           seck
     * @param subject        subject
     * @param param          param
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     * @throws NullPointerException parameter aInfo is null
     */
    public Subject login(AuthenticatorInfo aInfo,
                         String accountName,
                         String passwd,
                         Key seck,
                         Subject subject,
                         Map param) throws LoginException {

        // A null inherited credential makes rebuildAuthSequence return at once, so the profile
        // copy keeps its full authentication sequence.
        return loginWithCredential(aInfo, accountName, passwd, seck,
                subject, param, null);

    }
    
    private Subject loginWithCredential(AuthenticatorInfo aInfo,
                                        String accountName,
                                        String passwd,
                                        Key seck,
                                        Subject subject,
                                        Map param,
                                        CredentialHolder.Credential inherit) throws LoginException {
    	Subject resultSubject = null;
    	ClassLoader tmpLoader = null;

    	// The check comes before the debug line below, which dereferences aInfo.
    	if (aInfo == null) {
    		throw new NullPointerException("target is null");
    	}

    	AuthenticationLog.debug("login() - profileId: " + aInfo.getProfileID() +
    			", account: " + accountName);

        // ログインプロファイルの複製
        Profile tmpProfile = null;
    	// The try covers profile duplication as well as the login, so the finally block deletes
    	// any copy that was created and restores the loader on every exit path.
    	try {
    		// クラスローダの保持
    		tmpLoader = Thread.currentThread().getContextClassLoader();
    		
            // DefaultAuthenticatorのクラスローダを取得します。
            ClassLoader ncl = (authenticatorClass == null ? 
                              (authenticatorClass = classForName("jp.co.velralio.xgp.common.authentication.DefaultAuthenticator")) : authenticatorClass).getClassLoader();
            // The context loader is switched before any profile or provider lookup, so everything
            // inside the try runs under this class's loader.
            Thread.currentThread().setContextClassLoader(ncl);
            
            // profile_idがnullの場合、デバイスプロファイルを利用。
            AuthenticatorInfo tmpInfo = new AuthenticatorInfo();
            tmpInfo.setProfileID(aInfo.getProfileID());
            if (tmpInfo.getProfileID() == null) {
                // Profile_IDがnullの場合、デバイスSSOプロファイルを利用する。
                tmpInfo.setProfileID("prof_device_sso");
            }
            
            // When the profile is not registered, no copy is made, tmpProfile stays null, login
            // runs under the original ID, and the finally block deletes nothing.
            Profile lp = ProfileManager.INSTANCE.getProfile(tmpInfo.getProfileID());
            if (lp != null) {
                AuthenticationLog.debug("duplicating login profile: " + lp.getId());
                // 複製後のプロファイルを取得
                tmpProfile = ProfileUtil.getLoginProfile(lp.getId());
                // The copy has its own ID; that ID replaces the profile ID for this login and is
                // the one deleted afterwards.
                AuthenticationLog.debug("duplicated login profile: " + tmpProfile.getId());
                
                // 動的プロファイル作成フラグを設定。
                tmpProfile.setAttribute("Authentication:profile_type",
                        "internal");
                // The alias attribute records the original profile ID on the copy, next to the
                // flag that marks the copy as an internal profile.
                tmpProfile.setAttribute("Authentication:alias", lp.getId());
                
                // 認証プロファイルを認証に使ったsequenceだけに再構成。
                rebuildAuthSequence(tmpProfile, inherit);
                
                // 保存。
                tmpProfile.commit();
                
                // ログインで使うプロファイルIDを入れ替え。
                tmpInfo.setProfileID(tmpProfile.getId());
            }
            
            // 認証（ログイン）処理を実行します。
            resultSubject = loginInternal(tmpInfo,
                    accountName,
                    passwd,
                    seck,
                    subject,
                    param);
		} catch (AuthenticationException aEx) {
            // AuthenticationException is not a LoginException, so it is wrapped with the original
            // kept as its cause to fit the declared throws clause.
            LoginException le = new LoginException(aEx.getMessage());
            ExceptionHelper.initCause(le, aEx);
            throw le;
        } finally {
            // Deletion is attempted even if the login failed. A NullPointerException from
            // deleteProfile is only logged, so the loader restore after it still runs.
            if (tmpProfile != null) {
                // 複製したプロファイル削除。
                AuthenticationLog.debug("delete login profile: " + tmpProfile.getId());
                // プロファイルが存在しないときでも呼び出してよしとする。
                try {
                    ProfileManager.INSTANCE.deleteProfile(tmpProfile.getId());
                } catch (NullPointerException npe) {
                    AuthenticationLog.debug(npe);
                }
            }
            // クラスローダの再設定
            Thread.currentThread().setContextClassLoader(tmpLoader);
        }

        // resultSubject stays null only if an exception has already left the method, so a normal
        // return always carries loginInternal's Subject.
        return resultSubject;
     }

    /**
* ログイン処理を行います．<p>
     *
     * @param aInfo          認証情報
     * @param accountName    アカウント名
     * @param passwd         パスワード
     * @param seck           seck
     * @param subject        サブジェクト
     * @param param          param
     * @return               Subject
     * @throws LoginException ログイン処理に失敗した場合
     */
    private Subject loginInternal(AuthenticatorInfo aInfo,
                          String accountName,
                          String passwd,
                          Key seck,
                          Subject subject,
                          Map param)
        throws LoginException {

        // Timing lines are written at the start and at each exit, so each login attempt shows in
        // the TimeStamp log as one start/end pair.
        TimeStamp.initThreadName();
        TimeStamp.log("start login() - " + aInfo.getProfileID() + ", " + accountName);

        Subject resultSubject = null;

        // The map is copied, so the entries added below do not change the caller's map. A null
        // param throws NullPointerException here, before the try block.
        Map paramMap = new HashMap(param);
        
        // 渡されるサブジェクトがnullなら何もしない。
        Subject lcSubject = null;
        if (subject == null) {
            // 何もしない。(lcSubjectはnullのまま)
        } else {
            // Subjectが読み込み専用なら書き込み可能なSubjectを作成しログインを行います。
            if (subject.isReadOnly()) {
                // A read-only Subject is rebuilt as a writable copy with the same principals and
                // credentials, because the login context adds to the Subject it is given.
                lcSubject = new Subject(false,
                                        subject.getPrincipals(),
                                        subject.getPublicCredentials(),
                                        subject.getPrivateCredentials());
            } else {
                // 読み込み専用でなければそのまま変数に格納
                lcSubject = subject;
            }
        }

        GSNXLoginContext lc = null;
        // ログインプロファイルを取得する
        Profile lp = ProfileManager.INSTANCE.getProfile(aInfo.getProfileID());
        try {
            // Kerberos認証を行う場合は外部Jarファイルのメソッドを呼び出します。
            if (null != lp) {
                // anotherAuth counts Kerberos providers in the profile; the second one found
                // raises a LoginException, so at most one Kerberos step is allowed per login.
                int anotherAuth = 0;
                boolean isKerberos = false;
                String targetDomain = null;
                // ログインプロファイルから認証順序を取得します。
                // ログイン処理対象の認証プロバイダ情報が返却されます。
                String[] authTypes = lp.getAuthTypes();

                // 認証タイプの一覧をパラメータに設定します。
                paramMap.put("jp.co.velralio.xgp.common.authentication.AuthenticationTypeList", Arrays.asList(authTypes));

                // Udomain
                for (int cnt = 0; cnt < authTypes.length; cnt++) {
                    // 認証プロバイダのタイプ名を元に認証プロバイダインスタンスを取得します。
                    InternalProvider iProvider = ProviderManager.getInstance().getInternalProvider(authTypes[cnt]);
                    // Auth types with no internal provider are skipped; they get no domain entry
                    // and are not checked for Kerberos.
                    if (iProvider == null) {
                        continue;
                    }

                    // ドメイン値を取得します。
                    String domain = "";
                        // get returns null both when the key is absent and when loginWithKey
                        // stored a null udomain, so both cases count as "no domain given".
                        domain = (String) paramMap.get(authTypes[cnt] + ":" + "domain");

                    // ドメイン情報があること
                    DomainInfo dInfo = iProvider.getDomainInfo();
                    // ドメインが指定されていない場合はプライマリドメインを設定する
                    String targetDomainOfProvider;
                    // The primary domain is stored only when no domain was given and the provider
                    // returns a primary domain for this profile; a domain the caller gave is never
                    // overwritten.
                    if(domain == null && dInfo != null && (targetDomainOfProvider = dInfo.getPrimaryDomain(lp)) != null) {
                        paramMap.put(authTypes[cnt] + ":" + "domain", targetDomainOfProvider);
                        AuthenticationLog.debug("[" + authTypes[cnt] + "]targetDomain: " + targetDomainOfProvider);
                    }

                    // 認証プロバイダがKerberos系認証の場合、ドメイン値を保持します。
                    if (iProvider.isKerberos()) {
                        // 2つ以上の認証プロバイダがKerberosであることを検知
                        if (anotherAuth != 0) {
                            // The check runs before the counter is incremented, so the first
                            // Kerberos provider passes and the second one fails.
                            throw new LoginException("Two or more Kerberos " + "cannot be executed.");
                        }
                        anotherAuth++;
                        // フラグを立てます。
                        isKerberos = true;
                        // 認証ドメイン値を退避させます。
                        targetDomain = domain;
                    }
                }

                if (isKerberos) {
                    AuthenticationLog.debug("account: " + accountName +
                            ", realm: " + targetDomain);
                    // targetDomain holds the domain read before the primary-domain fill, so it may
                    // be null here; it is used only in the debug line. A non-null context from the
                    // Kerberos path skips the lc.login() call below.
                    lc = loginWithKerberos(lp, accountName, passwd, seck, lcSubject, paramMap);
                }
            }
            // Reached both for profiles without Kerberos and when the Kerberos path returned null,
            // so in either case the standard JAAS-style context is used.
            if (null == lc) {
                // LoginContextインスタンスの生成
                if (lcSubject == null) {
                    AuthenticationLog.debug("create LoginContext: subject = null");
                    // The (String, CallbackHandler) constructor is chosen when there is no
                    // Subject; ParameterCallbackHandler supplies the account, password, key and
                    // the enriched paramMap to the login modules.
                    lc = createLoginContext(getLoginContextConstructor(new Class[]{
                            (stringClass == null ? 
                            (stringClass = classForName("java.lang.String")) : stringClass),
                            (callbackHandlerClass == null ?  
                             (callbackHandlerClass = classForName("javax.security.auth.callback.CallbackHandler")) : callbackHandlerClass)}),
                            new Object[]{aInfo.getProfileID(),
                            new ParameterCallbackHandler(accountName,
                                    passwd,
                                    seck,
                                    paramMap)});
                } else {
                    AuthenticationLog.debug("create LoginContext: subject = " +
                            lcSubject);
                    // With a Subject, the three-argument constructor (String, Subject,
                    // CallbackHandler) is chosen, so the login modules add their results to
                    // lcSubject.
                    lc = createLoginContext(getLoginContextConstructor(new Class[]{
                            (stringClass == null ? 
                            (stringClass = classForName("java.lang.String")) : stringClass),
                            (subjectClass == null ? 
                            (subjectClass = classForName("javax.security.auth.Subject")) : subjectClass),
                            (callbackHandlerClass == null ? 
                            (callbackHandlerClass = classForName("javax.security.auth.callback.CallbackHandler")) : callbackHandlerClass)}),
                            new Object[]{aInfo.getProfileID(),
                            lcSubject,
                            new ParameterCallbackHandler(accountName,
                                    passwd,
                                    seck,
                                    paramMap)});
                }
                // A null result from reflective construction becomes a LoginException, which the
                // catch below logs and rethrows.
                if (lc == null) {
                    throw new LoginException("LoginContext is null");
                }
                
                // ログイン処理の呼び出し
                lc.login();
            }
            
            // lc is non-null at this point: either the Kerberos path returned a context or the
            // null check above passed.
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Login succeeded:" + lc.getSubject().getPrincipals());
            }

        } catch (LoginException le) {
            // ログイン失敗
            AuthenticationLog.debug("login fail - ", le);
            // A LoginException is rethrown as is, after it is logged and its end line is timed.
            TimeStamp.log("end login() - failed: " + le.getMessage());
            throw le;
        } catch (AuthenticationException aEx) {
            LoginException le = new LoginException(aEx.getMessage());
            ExceptionHelper.initCause(le, aEx);
            TimeStamp.log("end login() - failed: " + aEx.getMessage());
            throw le;
        } catch (Throwable tx) {
            // その他の例外も LoginException にする。
            LoginException le = new LoginException(tx.getMessage());
            ExceptionHelper.initCause(le, tx);
            TimeStamp.log("end login() - failed: " + tx.getMessage());
            throw le;
        }
        TimeStamp.log("end login() - succeeded");
        
        // ログイン結果のSubjectとパスワードを登録します。
        SessionRegistry r = SessionRegistry.getInstance();
        // The Subject is registered together with a SessionToken built from the password used for
        // this login.
        r.register(lc.getSubject(), new SessionToken(passwd));

        // 実際の認証処理はLoginContext経由で特定のLoginModuleにより処理
        // すべての結果はLoginContext内部に取り込まれSubjectにまとめられている。
        // ログイン成功時は以降このSubjectに基づき各種処理が行なわれる
        resultSubject = lc.getSubject();
        
        return resultSubject;
    }
    
    /**
     * 認証前に構築された認証シーケンスを再構成する。
     * 
     * @see DefaultAuthenticator
     * @param tmpProfile Profileインスタンス
     * @param credential CredentialHolderから継承されたCredential
     */
    private static void rebuildAuthSequence (Profile tmpProfile,
            CredentialHolder.Credential credential) {
        // Without an inherited credential the sequence is left unchanged.
        if (credential == null)
            return;
        
        AuthenticationLog.debug("re-build sequence.");
        
        Profile.AuthSequenceEntry[] entry = tmpProfile.getAuthSequence();
        List newSequence = new ArrayList();
        // For example, the sequence [A, group(B, C), D] with only A and C succeeded becomes [A,
        // group(C)]. D is dropped, and a group keeps its required flag.
        for (int i = 0; i < entry.length; i ++) {
            if (entry[i] instanceof Profile.SingleEntry) {
                Profile.SingleEntry se = (Profile.SingleEntry)entry[i];
                if (credential.isSucceeded(se.getAuthType()) == true) {
                    newSequence.add(se);
                } else {
                    AuthenticationLog.debug(se.getAuthType() +
                    " is removed because it fails in the authentication.");
                }
            } else {
                Profile.GroupEntry re = (Profile.GroupEntry)entry[i];
                List nre = new ArrayList();
                for (int j = 0; j < re.size(); j ++) {
                    if (credential.isSucceeded(re.getEntry(j).getAuthType()) == true) {
                        nre.add(re.getEntry(j));
                    } else {
                        AuthenticationLog.debug(re.getEntry(j).getAuthType() +
                        " is removed from group because it fails in the authentication.");
                    }
                }
                // A group left with no succeeded members is dropped entirely, not kept as an empty
                // group.
                if (nre.size() > 0) {
                    Profile.SingleEntry[] nse = (Profile.SingleEntry[])nre.
                    toArray(new Profile.SingleEntry[nre.size()]);
                    newSequence.add(new Profile.GroupEntry(nse, re.isRequired()));
                }
            }
        }
        
        try {
            // If setting the sequence fails, this is only logged and the copy keeps its untrimmed
            // sequence; commit then saves it as it is.
            tmpProfile.setAuthTypes((Profile.AuthSequenceEntry[])
                    newSequence.toArray(new Profile.AuthSequenceEntry[newSequence.size()]));
        } catch (AuthenticationException e) {
            // 設定に失敗した場合はログ出力のみ行う。
            AuthenticationLog.debug(e);
        }
    }

    /**
     * Returns the new context, or null when construction fails; for InvocationTargetException the
     * constructor's own exception is printed. Callers treat null as a login failure.
     */
    private static GSNXLoginContext createLoginContext(
     Constructor constructor,
     Object[] args) {

        GSNXLoginContext loginContext = null;
        try {
            loginContext = (GSNXLoginContext)constructor.newInstance(args);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.getTargetException().printStackTrace();
        }
        return loginContext;
    }
    
    /**
     * Picks the context implementation at run time: the JAAS variant when
     * javax.security.auth.login.LoginContext can be loaded, otherwise the SSDK variant.
     */
    private static Class loadLoginContextClass() throws LoginException, ClassNotFoundException, NoClassDefFoundError {
        String className = null;
        boolean isJAAS = false;
        Class con = null;
        
            try {
                // dynamic loading of class (reflection)
                con = Class.forName("javax.security.auth.login.LoginContext");
                isJAAS = true;
            } catch (ClassNotFoundException cnfe) {
                 // ignore (SSDK)
             } catch (Throwable t) {
             // ignore (SSDK)
             }
            // The result of the first lookup is used only to set isJAAS; con is then replaced by
            // the chosen implementation class.
            className = (isJAAS ? "jp.co.velralio.xgp.common.authentication.GSNXLoginContextJAAS" : "jp.co.velralio.xgp.common.authentication.GSNXLoginContextSSDK");
            con = con = Class.forName(className);
            if (con == null) {
                throw new NullPointerException("class of GSNXLoginContext is null");
            }
            return con;
    }
    


    /**
     * Looks up a public constructor with exactly the given parameter types on the class chosen by
     * loadLoginContextClass, and returns null when loading or lookup fails.
     */
    private Constructor getLoginContextConstructor(Class[] types) {
        Constructor con = null;
        try {
            Class cls = loadLoginContextClass();
            con = cls.getConstructor(types);
         } catch (LoginException lex) {
        	 lex.printStackTrace();
        } catch (NoClassDefFoundError ncdfe) {
        	ncdfe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
        	cnfe.printStackTrace();
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
         return con;
    }
    
    /**
     * Loads the Kerberos authenticator by name, builds it with the Profile, and calls its
     * login(String, String, Key, Subject, Map) through reflection, so this class compiles without
     * a direct reference to that type.
     */
    private static GSNXLoginContext loginWithKerberos(
                                Profile loginProfile,
                                String accountName,
                                String credential,
                                java.security.Key seck,
                                Subject subject,
                                Map paramMap) throws Throwable {
        try {
            //クラスをロードし、オブジェクトを生成します。
            Class filterClass = Class.forName("jp.co.velralio.xgp.common.authentication.krb5.KerberosAuthenticator");
            
            
            // The parameter types have to match the Kerberos class's public constructor and login
            // method exactly, or getConstructor and getMethod throw NoSuchMethodException.
            Class[] cls1 = {
                    (profileClass == null ? 
                            (profileClass = classForName("jp.co.velralio.xgp.common.authentication.Profile")) : profileClass)
                    };
            Object[] param1 = {loginProfile};
            Constructor con = filterClass.getConstructor(cls1);
            Object fc = con.newInstance(param1);
            
            // loginメソッドを実行
            Class[] cls2 = {
                    (stringClass == null ? 
                    (stringClass = classForName("java.lang.String")) : stringClass),
                    (stringClass == null ? 
                    (stringClass = classForName("java.lang.String")) : stringClass),
                    (keyClass == null ? 
                    (keyClass = classForName("java.security.Key")) : keyClass),
                    (subjectClass == null ? 
                    (subjectClass = classForName("javax.security.auth.Subject")) : subjectClass),
                    (mapClass == null ? 
                    (mapClass = classForName("java.util.Map")) : mapClass)
                    };
            Object[] param2 = {accountName, credential, seck, subject, paramMap};            
            Method m = filterClass.getMethod("login", cls2);
            // The result is cast to GSNXLoginContext; a null return sends loginInternal on to the
            // standard context path.
            return (GSNXLoginContext)m.invoke(fc, param2);
        } catch (InvocationTargetException ite) {
           // Exceptions thrown by the Kerberos login itself are unwrapped and rethrown as they
           // are, so loginInternal's catches see the real LoginException or
           // AuthenticationException.
           throw ite.getTargetException();
        } catch (Exception e) {
           // Reflective failures such as a missing class or method become a LoginException
           // carrying only the message; the cause is not attached.
           throw new LoginException(e.getMessage());
        } catch (Throwable t) {
           throw new LoginException(t.getMessage());
        }
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the inline cache
     * expressions need no try block; loginInternal's Throwable catch turns it into a
     * LoginException.
     */
    static Class classForName(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
