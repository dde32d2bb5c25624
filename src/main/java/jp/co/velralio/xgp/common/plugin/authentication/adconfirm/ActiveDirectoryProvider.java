/*
 * Supplies the Active Directory specifics to the authentication framework: the login module class,
 * the principal class and converter, lowercase name normalization, profile property extraction and
 * the path of a profile's krb5 configuration file. Several choices switch on the system property
 * xgp.embedded.sdk.type. When it equals "ssdk", the SSDK login module and context utility are used
 * and Kerberos is reported as not in use; otherwise the J2SE variants apply. getDirectoryTool ties
 * the pieces together: it opens a directory context for an authenticated subject and wraps it with
 * a data accessor and a principal converter.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.impl.PrincipalConverterBuilder;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * Active Directory の認証を担当するクラスです。
 */
public class ActiveDirectoryProvider implements InternalProvider {

    static final String ATTR_PURPOSE = "xgp.authentication.attribute.internal.purpose";

    static final String ATTR_PURPOSE_TEMPORARY = "temporary";

    /**
     * Length of the type name, which is 22; setUpProfile skips this many characters plus one
     * separator to reach each property's own key.
     */
    private static final int AUTHENTICATION_TYPE_LENGTH =
        "ActiveDirectoryConfirm".length();

    /**
     * プロパティのエイリアスキーです。
     */
    static final String ALIAS_KEY = "Authentication:alias";

    /**
     * temporaryディレクトリ内のファイルなどをプロファイル削除時に削除する。
     * 
     * @param profile プロファイル
     * @throws NullPointerException profile が null の場合
     */
    public void cleanUpProfile(Profile profile) {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        // The result of delete is ignored, so a missing file is not an error.
        getKrb5ConfFile(profile).delete();
    }
    
    /**
     * Active Directory 用の設定を返します。
     * 
     * @return {@link ActiveDirectoryConfiguration#INSTANCE}
     * @see InternalProvider#getConfiguration()
     * @see InternalProvider#setUpProfile(Profile)
     */
    public Configuration getConfiguration() {
        return ActiveDirectoryConfiguration.INSTANCE;
    }

    /**
     * 認証を担当するログインモジュールのクラス名を返します。
     * 
     * @return ログインモジュールのクラス名
     */
    public String getLoginModuleClass() {
    	// Only the exact value "ssdk" selects the SSDK module; an unset property or any other
    	// value falls back to the J2SE module.
    	if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
    		return ActiveDirectoryLoginModuleSsdk.class.getName();
    	} else {
	        return ActiveDirectoryLoginModule.class.getName();
    	}
    }

    /**
     * プリンシパルの実装クラスを返します。
     *
     * @return プリンシパルの実装クラスオブジェクト
     */
    public Class getPrincipalClass() {
        return ActiveDirectoryPrincipal.class;
    }

    /**
     * プリンシパルコンバータを作成します。
     *
     * @param accessor ディレクトリ・データ・アクセッサ
     * @param context ディレクトリ・コンテキスト
     * @return プリンシパルコンバータ
     */
    public PrincipalConverter newConverter(
        DirectoryDataAccessor accessor, Object context) {

        return new ActiveDirectoryPrincipalConverter(accessor, context);
    }

    /**
     * プリンシパル名を正規化します。
     * 大文字は小文字に変換されます。
     *
     * @param name プリンシパル名
     * @return 正規化されたプリンシパル名
     * @see InternalProvider#normalizePrincipal(String)
     */
    public String normalizePrincipal(String name) {
        return normalizePrincipalImpl(name);
    }

    /**
     * プロファイルの認証プロパティから設定を取り出します。
     *
     * @param profile プロファイル
     * @return 設定のマップ
     * @throws NullPointerException profile が null の場合
     */
    public Map setUpProfile(Profile profile) {

        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        Map result = new HashMap();

        // Each key is assumed to consist of the type name, one separator character and a suffix;
        // substring throws for a shorter key.
        Iterator itr =
            profile.getAuthenticationPropertyIterator("ActiveDirectoryConfirm");
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            String key =
                ((String) entry.getKey()).substring(AUTHENTICATION_TYPE_LENGTH + 1);
            // A suffix "krbprop:realm" is stored as "realm", a suffix "host" is kept as it is, and
            // any other suffix containing a colon, such as "x:y", is dropped.
            if (key.startsWith("krbprop:")) {
                result.put(
                    key.substring("krbprop:".length()),
                    entry.getValue());
            } else if (0 > key.indexOf(':')) {
                result.put(key, entry.getValue());
            }
        }

        return result;
    }

    static String normalizePrincipalImpl(String name) {

        if (null == name) {
            throw new NullPointerException("principal is null.");
        }
        // Uses the default locale's lower-casing, so "User" becomes "user".
        return name.toLowerCase();
    }

    static File getKrb5ConfFile(Profile profile) {

        // The storage root is joined to the id by plain string concatenation, so for id "p1" the
        // path is the root followed by "p1.conf".
        return new File(
            ProfileManager.INSTANCE.getTemporaryProfileStorageRoot() +
            profile.getId() + ".conf");
    }

    /**
     * ディレクトリツールを取得します。
     *
     * @param subject 認証済みのサブジェクト
     * @param domainName ドメイン名
     * @param name ユーザー名
     * @param profileId プロファイルID
     * @param surrogate サロゲート情報
     * @return ディレクトリツール
     * @exception NamingException ネーミングに関する例外が発生した場合
     */
    public DirectoryTool getDirectoryTool(
        Subject subject, String domainName, String name, String profileId,
        Map surrogate) throws NamingException {

        DirectoryDataAccessor accessor =
            new DefaultDirectoryDataAccessor(name, domainName, profileId);
        final Profile profile = ProfileUtil.getProfile(profileId, accessor.getAuthType());
        ProxySetting setting = new ProxySetting(profile);
        DirContext context = null;
        // The Kerberos principal is added to the subject only while the context is created, and
        // the finally block removes it again whether or not creation succeeds.
        Principal krb = getKrbPrincipal(subject);
        try {
        	if (krb != null) {
        		subject.getPrincipals().add(krb);
        	}
        	ActiveDirectoryServer server = new ActiveDirectoryServer(profileId, domainName);
        	// Same switch as getLoginModuleClass: the SSDK utility under "ssdk", the J2SE one
        	// otherwise.
        	if ( "ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
        		context = ActiveDirectorySsdkUtility.createContext( accessor, subject, server, setting );
        	} else {
        		context = ActiveDirectoryJ2seUtility.createContext( accessor, subject, server, setting );
        	}
        } finally {
        	if (krb != null) {
        		subject.getPrincipals().remove(krb);
        	}
        }

        PrincipalConverter converter = getConverter(accessor, context);

        // If building the tool throws an unchecked exception or error, the context is closed
        // before rethrowing; on success the tool holds the context.
        try {
            return new DefaultDirectoryTool(context, accessor, converter);
        } catch (RuntimeException e) {
            context.close();
            throw e;
        } catch (Error e) {
            context.close();
            throw e;
        }
    }

    /**
     * Kerberos認証フレームワーク用のプリンシパルを取得します。
     *
     * @param subject サブジェクト
     * @return Kerberos認証フレームワーク用のプリンシパル
     */
    private Principal getKrbPrincipal(Subject subject) {
        // Only the first ActiveDirectoryPrincipal counts, and its wrapped principal is returned;
        // null when the subject holds none.
        Iterator itr = subject.getPrincipals(ActiveDirectoryPrincipal.class).iterator();
        if (itr.hasNext()) {
            return ((ActiveDirectoryPrincipal) itr.next()).getPrincipal();
        }

        return null;
    }

    /**
     * ディレクトリコンテキストを作成します。
     *
     * @param accessor ディレクトリ・データ・アクセッサ
     * @param server サーバー
     * @param setting 設定
     * @return ディレクトリ・コンテキスト
     * @exception NamingException ネーミングに関する例外が発生した場合
     */
    static DirContext createContext(
        DirectoryDataAccessor accessor, ActiveDirectoryServer server,
        ProxySetting setting) throws NamingException {

            // Simple bind with the profile's user principal name and password, not with the end
            // user's credentials.
            AuthenticationLog.debug("Use simple authentication.");

            Hashtable env = new Hashtable();
            env.putAll(accessor.getEnvProperties());
            // The provider URL is overridden only for a no-retry server that has a URL; other
            // servers keep whatever the accessor's environment holds.
            if (server instanceof ActiveDirectoryServerNoRetry) {
                if (server.getProviderURL() != null) {
                    env.put(DirContext.PROVIDER_URL, server.getProviderURL());
                }
            }

            DefaultDirectoryConnector connector =
                new DirectoryConnector(server);
            try {
                return connector.createDirContext(
                    env, setting.getUserPrincipalName(), setting.getPassword(),
                    getBooleanProperty(accessor, "ssl_enabled"),
                    getBooleanProperty(accessor, "start_tls_enabled"));
            } catch (IOException e) {
                // I/O failures while connecting are converted into the naming exception type that
                // callers already handle.
                throw NamingFactory.newNamingException(e);
            }
    }

    /**
     * GSS-APIを使用するか判定します。
     *
     * @param server サーバー
     * @param userDomainName ユーザーのドメイン名
     * @return GSS-APIを使用する場合 {@code true}
     */
    static boolean isGSS(ActiveDirectoryServer server, String userDomainName) {
    	// GSS-API is never used under the SSDK; otherwise it requires the Authentication.gss
    	// setting, which defaults to false.
    	if ( "ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
    		return false;
    	} else {
	        if (!ConfigurationHolder.getConfig().getBoolean("Authentication.gss", false)) {
	            return false;
	        }
	
	        String domainName = ((ConnectionServer) server).getDomainName();
	        // When dsdk.dsdk.version is set, the server's domain must equal the user's domain
	        // ignoring case: "EXAMPLE.COM" matches "example.com", while a different domain returns
	        // false. Without that property the domains are not compared.
	        if (System.getProperty("dsdk.dsdk.version") != null &&
	            !domainName.equalsIgnoreCase(userDomainName)) {
	            AuthenticationLog.debug("domainName: " + domainName);
	            AuthenticationLog.debug("userDomainName: " + userDomainName);
	            return false;
	        }
	
	        return true;
    	}
    }

    private static boolean getBooleanProperty(DirectoryDataAccessor accessor, String key) {
        Object obj = accessor.getProperty(key);
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        // Values that are not Boolean are parsed from their text: "true" in any case gives true,
        // anything else such as "yes" gives false, and a missing property gives false.
        return obj != null && Boolean.valueOf(obj.toString()).booleanValue();
    }

    private PrincipalConverter getConverter(
        DirectoryDataAccessor accessor, DirContext context) {

        // A named converter is tried first; if no name is set or the builder returns null, the
        // default Active Directory converter is used.
        String name = (String) accessor.getProperty("principalConverter");
        if (null != name) {
            PrincipalConverter converter =
                PrincipalConverterBuilder.getBuilder().newConverter(
                    name, accessor, context);
            if (null != converter) {
                return converter;
            }
        }
        return newConverter(accessor, context);
    }

    /**
     * ディレクトリ・ツールを作成できる場合 <code>true</code>を返します。
     *
     * @return ディレクトリ・ツールを作成できる場合<code>true</code>を返します。
     */
    public boolean hasDirectoryTool() {
        return true;
    }

    /**
     * {@link Failover}を取得します。
     *
     * @param profile プロファイル
     * @return {@link Failover}
     */
    public Failover getFailover(Profile profile) {
        return new ActiveDirectoryFailover(profile);
    }

    /**
     * ログインモジュールサポータのクラス名を取得します。
     *
     * @return ログインモジュールサポータのクラス名
     */
    public String getPrepareLoginModuleClass() {
        return LoginModuleSupporter.class.getName();
    }

    /**
     * ログインモジュールサポータ用のオプションを取得します。
     *
     * @param profile プロファイル
     * @return ログインモジュールサポータ用のオプション
     */
    public Map getPrepareLoginModuleOptions(Profile profile) {
        Map options = new HashMap();
        // The supporter receives a ProxySetting built from the profile under the supporter's own
        // key.
        options.put(LoginModuleSupporter.KEY_PROXY_SETTING, new ProxySetting(profile));
        return options;
    }

    /**
     * このプロバイダが、認証にKerberosを使用する場合 true とします。
     *
     * @return 本プロバイダがKerberosを使用する場合 <code>true</code>
     */
    public boolean isKerberos() {
    	// Follows the same switch as the login module choice: false only when
    	// xgp.embedded.sdk.type is "ssdk".
    	if ( "ssdk".equals(System.getProperty("xgp.embedded.sdk.type")) ) {
    		return false;
    	} else {
    		return true;
    	}
    }

    /**
     * このプロバイダが、認証に利用する Kerberos に関する情報を提供する {@link DomainInfo} を返します。
     * @return 本プロバイダの Kerberos に関する情報を提供する {@link DomainInfo}
     */
    public DomainInfo getDomainInfo() {
    	return new ActiveDirectoryDomainInfo();
    }

    /**
     * Opens a directory context with GSSAPI authentication as a privileged action.
     */
    static class ActiveDirectoryAction implements PrivilegedExceptionAction {

        final Hashtable env;

        final DirectoryConnector connector;

        ActiveDirectoryAction(Hashtable env, DirectoryConnector connector) {

            // Copies the environment, so setting GSSAPI in run does not change the caller's table.
            this.env = new Hashtable();
            this.env.putAll(env);
            this.connector = connector;
        }

        public Object run() throws Exception {

            this.env.put(DirContext.SECURITY_AUTHENTICATION, "GSSAPI");
            // Requires the connector to be a DefaultDirectoryConnector; the one-argument call
            // passes only the environment, with no user name or password.
            return ((DefaultDirectoryConnector) this.connector).createDirContext(this.env);
        }
    }
}
