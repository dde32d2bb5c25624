/*
 * Plugs LDAP into the authentication framework as an internal provider. It names the login module
 * and principal class, turns a profile's LDAP authentication properties into a flat option map,
 * and builds directory tools. getDirectoryTool creates a data accessor for the provider, domain
 * and profile, then opens a connection to an LDAPServer built from the same profile and domain. It
 * then picks a principal converter and wraps all three in a DefaultDirectoryTool. The connection's
 * environment and its SSL and StartTLS flags come from the accessor's properties.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.LDAPPrincipal;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.impl.IdentityConverter;
import jp.co.velralio.xgp.common.authentication.impl.PrincipalConverterBuilder;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

/**
 * {@link InternalProvider}の実装です。
 *
 */
public class LDAPProvider implements InternalProvider {

    /** ディレクトリ認証のキーを取得するときに使用します。 */
    private static final int AUTHENTICATION_TYPE_LENGTH =
            "LDAP".length();

    /**
     * Only rejects a null profile; nothing else is released for LDAP profiles.
     */
    public void cleanUpProfile(Profile profile) throws IOException {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
    }

    public Configuration getConfiguration() {
        return LDAPConfiguration.INSTANCE;
    }

    public String getLoginModuleClass() {
        return "jp.co.velralio.xgp.common.plugin.authentication.ldap."
                + "LDAPLoginModule";
    }

    public Class<?> getPrincipalClass() {
        return LDAPPrincipal.class;
    }

    /**
     * Falls back to IdentityConverter when the LDAP converter cannot be built, so callers still
     * get a converter; the failure is only logged as a warning.
     */
    public PrincipalConverter newConverter(DirectoryDataAccessor accessor,
            Object context) {
        try {
            return new LDAPPrincipalConverter(accessor, context);
        }
        catch (NamingException e) {
            AuthenticationLog.warn(
                    "Failed to get LDAPPrincipalConverter", e);
            return IdentityConverter.INSTANCE;
        }
    }

    public String normalizePrincipal(String principal) {
        return normalizePrincipalImpl(principal);
    }

    public Map<String, Object> setUpProfile(Profile profile) {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }

        Map<String, Object> result = new HashMap<String, Object>();
        // Each key starts with the "LDAP" type name plus one separator character, which the
        // substring below strips by dropping 4 + 1 characters, so "LDAP" + separator +
        // "ldapauth:timeout" becomes "ldapauth:timeout".
        for (Iterator<?> itr = profile
                .getAuthenticationPropertyIterator("LDAP");
                itr.hasNext();) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) itr.next();
            final String key = ((String) entry.getKey()).substring(
                    AUTHENTICATION_TYPE_LENGTH + 1);
            // Dropping the 9 characters of "ldapauth:" stores ldapauth:timeout as timeout; values
            // are stored in their toString form.
            if (key.startsWith("ldapauth:")) {
                result.put(key.substring(9),
                        entry.getValue().toString());
            }
            else {
                if (0 > key.indexOf(':')) {
                    // ディレクトリのキーを含むキー(':'を含むキー)は
                    // ここでは変換しない。
                    result.put(key, entry.getValue().toString());
                }
            }
        }
        // The proxy password is read through the encrypted accessor and decoded as UTF-8, or in
        // the platform default charset if that is unsupported. It is put last, so it overrides any
        // plain proxy_password entry added by the loop; when absent, no entry is added.
        byte[] bpwd = profile.getEncryptedAuthenticationProperty(
            "LDAP",
            "proxy_password");
        if (null != bpwd) {
            String pwd = null;
            try {
                pwd = new String(bpwd, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                pwd = new String(bpwd);
            }
            result.put("proxy_password", pwd);
        }
        return result;
    }

    /**
     * Package-visible so other classes here share the same rule: a null principal throws
     * NullPointerException, and otherwise String.toLowerCase with the default locale is applied.
     */
    static String normalizePrincipalImpl(String principal) {
        if (null == principal) {
            throw new NullPointerException("principal is null.");
        }
        return principal.toLowerCase();
    }

    /**
     * 指定された情報に対応したディレクトリツールを返します。
     *
     * @param subject {@link Subject}
     * @param name ディレクトリサーバー名の正規化された名前
     * @param providerID プロバイダーID
     * @param profileID プロファイルID
     * @param myOptions {@link #setUpProfile(Profile)}から返された値。
     * このインプリメントでは使っていません。
     * @return 指定された情報に対応したディレクトリツール
     * @throws NamingException 接続に失敗した場合
     */
    public DirectoryTool getDirectoryTool(Subject subject,
            String name, String providerID, String profileID,
            Map myOptions)
        throws NamingException {

        final LDAPDirectoryDataAccessor dda
            = new LDAPDirectoryDataAccessor(providerID, name, profileID);
        final DirContext cx = createContext(subject,
                new LDAPServer(profileID, name), dda);
        final PrincipalConverter c = getConverter(dda, cx);
        // If building the tool throws an unchecked exception or error, the just-opened context is
        // closed before rethrowing; on success the tool holds the context.
        try {
            return new DefaultDirectoryTool(cx, dda, c);
        }
        catch (RuntimeException e) {
            cx.close();
            throw e;
        }
        catch (Error e) {
            cx.close();
            throw e;
        }
    }

    /**
     * 指定されたサーバーへの接続を試みます。
     *
     * @param server サーバーの情報
     * @return サーバーへの接続を表すオブジェクト
     * @throws NamingException 接続に失敗した場合
     */
    static DirContext createContext(Subject subject,
            LDAPServer server)
        throws NamingException {

        // Uses "LDAP" as the provider ID and takes the domain and profile ID from the server
        // itself.
        return createContext(subject, server, new LDAPDirectoryDataAccessor(
                "LDAP",
                server.getDomainName(), server.getProfile().getId()));
    }

    private static DirContext createContext(Subject subject,
            LDAPServer server, DirectoryDataAccessor ddo)
        throws NamingException {

        final Hashtable<Object, Object> env =
                new Hashtable<Object, Object>();
        // The accessor's environment entries are copied into a new table handed to the connector.
        env.putAll(ddo.getEnvProperties());

        AuthenticationLog.debug("Use simple authentication.");

        // An IOException from the connector is rethrown as this framework's NamingException, so
        // callers see one exception type for failed connections.
        try {
            return (DirContext) new DirectoryConnector(server)
                    .createDirContext(
                        env, subject, getBooleanProperty(ddo,
                            "ssl_enabled"),
                        getBooleanProperty(ddo,
                            "start_tls_enabled"));
        }
        catch (IOException e) {
            throw NamingFactory.newNamingException(e);
        }
    }

    /**
     * A Boolean value is used as is; any other value goes through Boolean.valueOf on its text, so
     * "TRUE" gives true, "yes" gives false, and a missing property gives false.
     */
    private static boolean getBooleanProperty(DirectoryDataAccessor ddo,
            String key) {
        Object value = ddo.getProperty(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        else {
            return (null != value &&
                    Boolean.valueOf(value.toString()).booleanValue());
        }
    }

    /**
     * A converter named by the principalConverter property wins when the builder can make one; an
     * unknown name or missing property falls through to newConverter, which may itself fall back
     * to IdentityConverter.
     */
    private PrincipalConverter getConverter(DirectoryDataAccessor dda,
            DirContext cx) {

        String s = (String) dda.getProperty("principalConverter");
        if (null != s) {
            PrincipalConverter result =
                    PrincipalConverterBuilder.getBuilder()
                    .newConverter(s, dda, cx);
            if (null != result) {
                return result;
            }
        }
        return newConverter(dda, cx);
    }

    public boolean hasDirectoryTool() {
        return true;
    }

    public Failover getFailover(Profile profile) {
        return new LDAPFailover(profile);
    }

    /**
     * No preparation login module is used, so its options are always an empty map.
     */
    public String getPrepareLoginModuleClass() {
        return null;
    }

    public Map<?, ?> getPrepareLoginModuleOptions(Profile profile) {
        return Collections.EMPTY_MAP;
    }

    public boolean isKerberos() {
        return false;
    }

    public DomainInfo getDomainInfo() {
        return null;
    }
}
