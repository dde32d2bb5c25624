/*
 * Authenticates a user against an Active Directory KDC as a JAAS login module. It wraps the JDK
 * Krb5LoginModule and then looks up the user's directory record over LDAP. initialize must run
 * first: it loads the profile, builds a ProxySetting, and gives the inner Kerberos module its own
 * Subject and a ProxyCallbackHandler. login asks the caller's handler for a domain and runs the
 * Kerberos login through KerberosClient, which puts a name into shared state. commit reads that
 * name back, searches for the user, and copies the resulting principal and the Kerberos
 * credentials into the caller's Subject; logout removes them again.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * ActiveDirectory(KDC)を用いた利用者認証(アンコン)を行うサービスプロバイダです。
 */
public class ActiveDirectoryLoginModule implements LoginModule {

    /**
     * Kerberos認証の実施に使用するLoginModuleです。
     *
     * @see Krb5LoginModule
     */
    private Krb5LoginModule lm = new Krb5LoginModule();

    /**
     * LDAPでMSユーザ情報を参照するための処理部品です。
     */
    private LdapBind bind = new LdapBind();

    /**
     * SPに渡されたSubjectです。
     */
    private Subject subject;

    /**
     * SPに渡されたCallbackHandlerです。
     */
    private CallbackHandler callbackHandler;

    /**
     * SPに渡されたshared stateを保持します。
     */
    private Map sharedState;

    /**
     * SPに渡されたoptionsを保持します。
     */
    private Map options;

    /**
     * SPがinitializeメソッドでプロファイル IDを取得してセットアップするProxyCallbackHandlerで使用されるProxySettingです。
     */
    private ProxySetting setting;

    /**
     * SPに渡されたinitializeメソッドのSubjectとは独立したSubjectです。
     */
    private Subject krb5Subject;

    /**
     * commitメソッドでSPに渡されたSubjectに登録したプリンシパルです。
     */
    private ProxyPrincipal committedPrincipal;

    /**
     * 認証したユーザ名をshared stateを通してcommitメソッドに渡すためのキー文字列です。
     */
    static final String KEY_AUTHENTICATED = "jp.co.velralio.xgp.common.plugin.authentication.adconfirm.authenticated";

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#abort()
     */
    public boolean abort() throws LoginException {
        // Only the inner Kerberos module is aborted; the caller's Subject and committedPrincipal
        // are left as they are.
        return lm.abort();
    }

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#commit()
     */
    public boolean commit() throws LoginException {
        // loginの結果保持の目的のshared stateに認証したユーザ名が登録されているか確認する
        boolean commited = lm.commit();

        // The inner commit has already run at this point, so krb5Subject holds the Kerberos
        // credentials even when the name is missing and a LoginException follows.
        String name = (String) sharedState
                .get(KEY_AUTHENTICATED);
        // A null value means LoginAction.run never reached its put, so no Kerberos login succeeded
        // against this shared state.
        if (name == null) {
            // commitメソッド呼び出し時には認証済が保証されている
            throw new LoginException("KDC cannot be specified.");
        }

        // 認証したユーザ名と同一ユーザ名が一致するユーザ情報を取得して登録する
        ProxyPrincipal principal = searchLoginUser(copy(krb5Subject), name,
                callbackHandler, setting);
        // A null search result returns false and leaves the caller's Subject untouched. In that
        // case the inner commit's result is not used.
        if (principal != null) {
            // プロキシ（委譲先）のプリンシパルを置き換える
            subject.getPrincipals().remove(principal.getPrincipal());
            // The wrapped principal is removed first, so the Subject ends up holding the
            // ProxyPrincipal in its place rather than both. The remove is a no-op when the wrapped
            // principal was not present.
            subject.getPrincipals().add(principal);
            // Kept so that logout removes exactly this object and nothing else.
            committedPrincipal = principal;

            // Credentials are copied, not moved; logout later removes them by comparing against
            // krb5Subject's current credential sets.
            subject.getPublicCredentials().addAll(krb5Subject.getPublicCredentials());
            subject.getPrivateCredentials().addAll(krb5Subject.getPrivateCredentials());
        } else {
            return false;
        }
        // Reached only when a principal was found, so the result is true only if the inner commit
        // also returned true.
        return commited;
    }

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
     */
    public final void initialize(final Subject subject, final CallbackHandler callbackHandler,
            final Map sharedState, final Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;

        // The profile ID comes from the module options, and the profile is looked up under this
        // module's auth type, ActiveDirectoryConfirm.
        final String profileId = AbstractSimpleLoginModule.getProfileId(options);
        AuthenticationLog.debug("[ActiveDirectoryLoginModule]Getting profile ID: "
                + profileId);
        final Profile profile = ProfileUtil.getProfile(profileId, getAuthType());

        this.setting = new ProxySetting(profile);

        // A new private Subject is created on each initialize. The inner module shares this
        // module's sharedState and options maps, but its callbacks go to a ProxyCallbackHandler
        // built from setting, not to the caller's handler.
        krb5Subject = new Subject();
        lm.initialize(krb5Subject, new ProxyCallbackHandler(setting), sharedState,
                options);
    }

    /**
     * 利用者認証(アンコン)の実行
     *
     * @return true : ログイン成功 / false : ログイン失敗
     *
     * @throws LoginException
     *             {@link Krb5LoginModule#login()}などに起因する例外
     *
     * @see javax.security.auth.spi.LoginModule#login()
     */
    public boolean login() throws LoginException {
        TimeStamp.log("ActiveDirectory authentication...");
        // This is a JVM-wide system property. Setting it to false lets GSS code obtain credentials
        // that are not held in the current Subject.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

        // setting is created in initialize; calling login before initialize fails here with a
        // NullPointerException.
        final Profile profile = setting.getProfile();
        AuthenticationLog.debug("profile for " + getAuthType() + ": "
                + profile.getId());

        // CallbackHandlerからのBKUPドメイン名の受取
        final Callback[] back = new Callback[1];
        // The caller's handler must accept a TextInputCallback with the prompt "domain". An
        // unsupported callback reaches the caller as a LoginException through handle().
        final TextInputCallback domain = new TextInputCallback("domain"); /* Don't localize */
        back[0] = domain;
        this.handle(this.callbackHandler, back);

        // The text may be null if the handler never sets it; it is passed to ActiveDirectoryServer
        // without a check.
        final String domainName = domain.getText();
        AuthenticationLog.debug("domainName=" + domainName);

        try {
            // BKUPドメイン名とプロファイルID毎のKerberos認証用の固有設定データをprincipalに設定する。
            final ActiveDirectoryServer principal;
            // The server description combines the profile ID with the domain, so each
            // profile/domain pair has its own Kerberos configuration.
            principal = new ActiveDirectoryServer(profile.getId(), domainName);

            // Kerberosのlogin処理を行う。
            // 成功時はshared stateに認証したユーザ名がセットされ、commit()で参照される。
            final KerberosClient.Action action = new LoginAction();
            // LoginAction runs inside KerberosClient with this configuration. The cast expects
            // executeAction to hand back a Boolean, which is the type LoginAction.run returns.
            final Boolean result = (Boolean) KerberosClient.executeAction(
                    new Krb5Config(principal), action);
            TimeStamp.log("ActiveDirectory authentication succeeded");
            return result.booleanValue();
        } catch (final RuntimeException e) {
            // The failure is logged, then runtime exceptions are rethrown unchanged.
            TimeStamp.log("ActiveDirectory authentication failed");
            throw e;
        } catch (final Exception e) {
            TimeStamp.log("ActiveDirectory authentication failed");
            // A LoginException passes through as it is. Any other checked exception is wrapped in
            // a LoginException that keeps its message and cause, so callers only ever see the
            // LoginModule's declared exception type.
            if (e instanceof LoginException) {
                throw (LoginException) e;
            } else {
                final LoginException le = new LoginException(e.getMessage());
                ExceptionHelper.initCause(le, e);
                throw le;
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#logout()
     */
    public boolean logout() throws LoginException {
        // committedPrincipal is null when commit never placed a principal; in that case only the
        // credentials are removed.
        if (committedPrincipal != null) {
            subject.getPrincipals().remove(committedPrincipal);
            committedPrincipal = null;
        }
        // Removal compares entries against krb5Subject's current sets, so it takes out exactly
        // what commit added, provided those sets have not changed since then.
        subject.getPublicCredentials().removeAll(krb5Subject.getPublicCredentials());
        subject.getPrivateCredentials().removeAll(krb5Subject.getPrivateCredentials());
        // The overall result is whatever the inner module's logout returns.
        return lm.logout();
    }

    /**
     * このアンコンのタイプを返す。
     *
     * @return アンコンを識別する文字列
     */
    private String getAuthType() {
        return "ActiveDirectoryConfirm";
    }

    /**
     * 利用者認証(アンコン)済の利用者情報を再取得します。
     *
     * @param subject
     *            Subject
     * @param name
     *            認証済のユーザ名
     * @param callbackHandler
     *            CallbackHandler
     * @param setting
     *            ProxySetting
     * @return 再取得した利用者情報
     *
     * @throws LoginException
     *             UnsupportedCallbackExceptionに起因する例外<br>
     *             IOExceptionに起因する例外<br>
     *             NamingExceptionに起因する例外
     */
    private ProxyPrincipal searchLoginUser(final Subject subject, final String name,
            final CallbackHandler callbackHandler, final ProxySetting setting)
            throws LoginException {
        // CallbackHandlerから利用者名を取得
        final Callback[] back1 = new Callback[2];
        // The caller's handler is asked again, this time for a user name and a domain, separately
        // from the name that the Kerberos login stored.
        final NameCallback username = new NameCallback("User name"); /* Don't localize */
        final TextInputCallback domain = new TextInputCallback("domain"); /* Don't localize */
        back1[0] = username;
        back1[1] = domain;
        this.handle(callbackHandler, back1);

        try {
            String userName = username.getName();
            // ドメイン情報が付与されている場合はドメイン名を除く
            if (userName.indexOf('@') != -1) {
                // Only the part before the first '@' is kept, for example "user@REALM" becomes
                // "user". A null name from the handler throws a NullPointerException at the
                // indexOf.
                userName = userName.substring(0, userName.indexOf('@'));
            }
            String bkupDomainName = domain.getText();

            // アンコンに利用している利用者名とドメイン情報からプロファイルにしたがいLDAPでMSユーザ情報を取得する。
            return this.bind.searchUser(subject, name, userName, bkupDomainName, setting);
        } catch (final NamingException ne) {
            AuthenticationLog.debug("NamingException occurred.", ne);

            // The project's NamingException is turned into a LoginException that keeps the
            // original as its cause, matching the LoginException that commit declares.
            final LoginException textEx = new LoginException("NamingException "
                    + ne.getMessage());
            ExceptionHelper.initCause(textEx, ne);
            throw textEx;
        }
    }

    /**
     * CallbackHandlerからの入力を取得します。
     *
     * @param callbackHandler
     *            CallbackHandler
     * @param back
     *            Callback
     *
     * @throws LoginException
     *             {@link CallbackHandler#handle(Callback[])}に起因する例外
     */
    private void handle(final CallbackHandler callbackHandler, final Callback[] back)
            throws LoginException {
        try {
            // Both failure kinds become a LoginException with the original as cause, so login and
            // commit deal with only one exception type.
            callbackHandler.handle(back);
        } catch (final IOException ioe) {
            AuthenticationLog.debug("IOException occurred.", ioe);

            final LoginException ide = new LoginException("IOException "
                    + ioe.getMessage());
            ExceptionHelper.initCause(ide, ioe);
            throw ide;
        } catch (final UnsupportedCallbackException uce) {
            AuthenticationLog.debug("Some callback doesn't handled - "
                    + uce.getCallback().getClass(), uce);

            // The message names the callback the handler refused, so the log shows which input
            // could not be supplied.
            final LoginException uide = new LoginException("Error:"
                    + uce.getCallback().toString()
                    + " not available to garner authentication information"
                    + " from the user");
            ExceptionHelper.initCause(uide, uce);
            throw uide;
        }
    }

    /**
     * Subjectのコピーを行います。<br>
     * Subjectの詳細はSubjectAgentクラスを参照してください。
     *
     * @param subject
     *            ユーザ情報
     * @return コピーしたSubject
     *
     * @see SubjectAgent
     */
    private Subject copy(final Subject subject) {
        // SubjectAgentをシリアライズ・デシリアライズしてコピーする。
        Subject result = subject;
        try {
            // The copy is a round trip through Java serialization of a SubjectAgent built from the
            // subject.
            final byte[] d = toByte(SubjectAgent.createObject(subject));
            result = ((SubjectAgent) toObject(d)).toSubject();
        } catch (final Exception e) {
            // コピー生成でエラーが生じても元のSubjectを返却して処理継続
            AuthenticationLog.debug(e);
        }
        // On any failure the exception is only logged and the original Subject is returned, so a
        // caller cannot tell whether it received a copy.
        return result;
    }

    /**
     * 引数に指定されたオブジェクトのオブジェクト ストリームを保持したbyteを生成します。
     *
     * @param data
     *            ストリームを生成するオブジェクト
     * @return 引数に指定されたオブジェクトのオブジェクト ストリーム
     *
     * @throws IOException
     *             {@link ObjectOutputStream#writeObject(Object)}などで発生した例外
     */
    private byte[] toByte(final Object data) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream stream = null;

        try {
            stream = new ObjectOutputStream(baos);
            stream.writeObject(data);

            return baos.toByteArray();
        } finally {
            // Closing the object stream also closes baos; baos is closed on its own only when the
            // object stream was never created. A close failure propagates to the caller.
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException ce) {
                    throw ce;
                }
            } else {
                try {
                    baos.close();
                } catch (final IOException ce) {
                    throw ce;
                }
            }
        }
    }

    /**
     * byte ストリームを保持したオブジェクトのインスタンスを生成します。
     *
     * @param stream
     *            byte ストリーム
     * @return オブジェクト
     *
     * @throws IOException
     *             {@link ByteArrayInputStream#close()}などで発生した例外
     * @throws ClassNotFoundException
     *             {@link ObjectInputStream#readObject()}などで発生した例外
     */
    private Object toObject(final byte[] stream) throws IOException,
            ClassNotFoundException {
        final ByteArrayInputStream bais = new ByteArrayInputStream(stream);
        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(bais);
            // The returned object's type is not checked here; copy() casts it to SubjectAgent, and
            // a failed cast is absorbed by copy's catch.
            return ois.readObject();
        } finally {
            // Same close order as in toByte: the object stream when it exists, otherwise the byte
            // stream alone.
            if (ois != null) {
                try {
                    ois.close();
                } catch (final IOException ce) {
                    throw ce;
                }
            } else {
                try {
                    bais.close();
                } catch (final IOException ce) {
                    throw ce;
                }
            }
        }
    }

    /**
     * このインスタンスが保持するKerberos認証具象クラスを設定します。
     *
     * @param holder
     *            Kerberos認証具象クラス
     */
    void setLoginModule(final Krb5LoginModule holder) {
        // A module set here is not initialized by this class unless initialize runs afterwards.
        this.lm = holder;
    }

    /**
     * このインスタンスが保持する認証処理の具象クラスを取得します。
     *
     * @return Kerberos認証具象クラス
     */
    Krb5LoginModule getLoginModule() {
        return lm;
    }

    /**
     * このインスタンスがMSユーザ情報を取得するLDAPアクセス処理の具象クラスを設定します。
     *
     * @param bind
     *            LDAPアクセス処理の具象クラス
     */
    void setLdapBind(LdapBind bind) {
        // Replaces the LDAP component that searchLoginUser calls during commit.
        this.bind = bind;
    }

    /**
     * Executeアクションクラスです。
     */
    private class LoginAction implements KerberosClient.Action {

        /**
         * Kerberos認証(login)を行います。<br>
         * 認証が成功した場合には、認証したユーザ名をshared
         * stateに登録します。<br>
         * 失敗した場合は、タイムアウト時などにLoginModuleを初期化し直してから例外を投げます。
         */
        public Object run(final String result) throws Exception {

            // The krb5.conf path and whether it points at a file are only logged; they do not
            // change the outcome.
            final String krb5ConfLocalName = System.getProperty("java.security.krb5.conf");
            if (null != krb5ConfLocalName) {
                final File file = new File(krb5ConfLocalName);
                AuthenticationLog.debug("java.security.krb5.conf "
                        + krb5ConfLocalName + " => " + file.getAbsolutePath()
                        + " " + file.isFile());
            } else {
                AuthenticationLog.debug("java.security.krb5.conf is null.");
            }

            // 現在時刻をミリ秒で取得
            long startTime = System.currentTimeMillis();
            try {
                // The put below runs only if login returns normally. The value stored is the
                // string that KerberosClient passes to run, and commit later reads it back.
                final boolean res = lm.login();
                // loginの成功時に認証したユーザ名を保持しておく。
                sharedState.put(KEY_AUTHENTICATED, result);
                return new Boolean(res);
            } catch (final LoginException e) {
                // The elapsed time is passed to KerberosClient.isTimeout together with the
                // exception, so the timeout decision can use both.
                long estimated = System.currentTimeMillis() - startTime;
                AuthenticationLog.debug(e);
                if (KerberosClient.isTimeout(e, estimated)) {
                    AuthenticationLog.debug("timeout occurred.");
                    // loginに失敗したあとはLoginModuleの状態を元に戻す。
                    lm.abort();
                    // Replacing the field means the outer abort, commit and logout all use the new
                    // module from now on, with the same krb5Subject and maps as before.
                    lm = new Krb5LoginModule();
                    // The rebuilt module is given a ProxyCallbackHandler, as at initialize.
                    lm.initialize(krb5Subject, new ProxyCallbackHandler(setting), sharedState, options);
                } else if (System.getProperty("dsdk.dsdk.version") != null) {
                    // loginに失敗したあとはLoginModuleの状態を元に戻す。
                    lm.abort();
                    lm = new Krb5LoginModule();
                    // The second branch resets the module in the same way when that system
                    // property is set. In both branches, and otherwise, the original exception is
                    // rethrown.
                    lm.initialize(krb5Subject, new ProxyCallbackHandler(setting), sharedState, options);
                }
                throw e;
            }
        }
    }
}
