/*
 * Implements the Active Directory authentication plugin: it supplies the configuration, login
 * module names, principal class and converters, and builds directory tools. getDirectoryTool
 * creates a data accessor, opens a DirContext through createContext and wraps it with a principal
 * converter. createContext binds either with Kerberos GSSAPI, running the bind inside the Kerberos
 * environment and Subject.doAs, or with a simple bind whose SSL and StartTLS flags come from
 * properties. setUpProfile flattens the profile's ActiveDirectory properties into a map, and
 * cleanUpProfile deletes the per-profile krb5 conf file that getKrb5ConfFile names.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Configuration;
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
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

public class ActiveDirectoryProvider implements InternalProvider {

  static final String ALIAS_KEY = "Authentication:alias";
  /**
   * Is 15; setUpProfile skips this many characters plus one separator, so a key such as
   * "ActiveDirectory:krbprop:kdc" becomes "krbprop:kdc".
   */
  private static final int AUTHENTICATION_TYPE_LENGTH = "ActiveDirectory".length();
  static final String ATTR_PURPOSE = "xgp.authentication.attribute.internal.purpose";
  static final String ATTR_PURPOSE_TEMPORARY = "temporary";

  /**
   * {@link InternalProvider#cleanUpProfile(Profile)}
   */
  public void cleanUpProfile(Profile profile) {
    if (null == profile) {
      throw new NullPointerException("profile is null.");
    }
    // File.delete reports a missing file by returning false rather than throwing, and that result
    // is ignored here.
    getKrb5ConfFile(profile).delete();
  }

  /**
   * {@link InternalProvider#getConfiguration()}
   */
  public Configuration getConfiguration() {
    return ActiveDirectoryConfiguration.INSTANCE;
  }

  /**
   * {@link InternalProvider#getLoginModuleClass()}
   */
  public String getLoginModuleClass() {
    return "jp.co.velralio.xgp.common.plugin.authentication.ad.ActiveDirectoryLoginModule";
  }

  /**
   * {@link InternalProvider#getPrincipalClass()}
   */
  public Class getPrincipalClass() {
    // Loads the class on first use and caches it in the static field; there is no synchronization,
    // and a load failure surfaces as NoClassDefFoundError from loadClass.
    return (kerberosPrincipalClass == null)
        ? (kerberosPrincipalClass = loadClass("javax.security.auth.kerberos.KerberosPrincipal"))
        : kerberosPrincipalClass;
  }

  private static Class kerberosPrincipalClass;

  /**
   * {@link InternalProvider#newConverter(DirectoryDataAccessor, Object)}
   */
  public PrincipalConverter newConverter(DirectoryDataAccessor directoryDataAccessor, Object context) {
    return new ActiveDirectoryPrincipalConverter(directoryDataAccessor, context);
  }

  /**
   * {@link InternalProvider#normalizePrincipal(String)}
   */
  public String normalizePrincipal(String principal) {
    return normalizePrincipalImpl(principal);
  }

  /**
   * {@link InternalProvider#setUpProfile(Profile)}
   */
  public Map setUpProfile(Profile profile) {
    if (null == profile) {
      throw new NullPointerException("profile is null.");
    }
    Map config = new HashMap();
    for (Iterator iterator =
        profile.getAuthenticationPropertyIterator("ActiveDirectory"); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      // Keys are assumed to be at least 16 characters long; a shorter key would make substring
      // throw.
      String authName = ((String) entry.getKey()).substring(AUTHENTICATION_TYPE_LENGTH + 1);
      // Kerberos keys lose their prefix, e.g. "krbprop:default_realm" is stored as
      // "default_realm".
      if (authName.startsWith("krbprop:")) {
        config.put(authName.substring("krbprop:".length()), entry.getValue());
        continue;
      }
      // Any other key is kept only if it has no colon, so nested keys such as "x:y" are dropped
      // from the map.
      if (0 > authName.indexOf(':')) {
        config.put(authName, entry.getValue());
      }
    }
    return config;
  }

  static String normalizePrincipalImpl(String principal) {
    if (null == principal) {
      throw new NullPointerException("principal is null.");
    }
    // Lower-cases with the default locale, so the same principal string always normalizes to the
    // same key.
    return principal.toLowerCase();
  }

  static File getKrb5ConfFile(Profile profile) {
    // The root string is concatenated as given with no separator added, so a root "/tmp/xgp/" and
    // id "p1" give "/tmp/xgp/p1.conf".
    return new File(new StringBuffer()
      .append(ProfileManager.INSTANCE.getTemporaryProfileStorageRoot())
      .append(profile.getId())
      .append(".conf")
      .toString());
  }

  /**
   * {@link InternalProvider#getDirectoryTool(javax.security.auth.Subject,
   *  String, String, String, java.util.Map)}
   */
  public DirectoryTool getDirectoryTool(final Subject subject,
      String domainName, String authenticationType,
      final String profileId, final Map params) throws NamingException {
    final DefaultDirectoryDataAccessor dda =
      new DefaultDirectoryDataAccessor(authenticationType, domainName,
                                       profileId);
    // GSSAPI is chosen only when the "GSSAPI" entry is Boolean.TRUE; a missing entry or a String
    // "true" selects the simple bind.
    DirContext dirContext = createContext(
        dda, subject,
        new ActiveDirectoryServer(profileId, domainName),
        Boolean.TRUE.equals(params.get("GSSAPI")));
    PrincipalConverter converter = getConverter(dda, dirContext);
    // If building the tool throws, the freshly opened context is closed before rethrowing so its
    // connection is released.
    try {
      return new DefaultDirectoryTool(dirContext, dda, converter);
    } catch (RuntimeException e) {
      dirContext.close();
      throw e;
    } catch (Error e) {
      dirContext.close();
      throw e;
    }
  }

  /**
   * Active Directoryの検索を行なう。<br />
   *
   * @param subject ログイン済みユーザの{@link Subject}
   * @param server 接続するActive Directory
   * @param useGSSAPI GSSAPIを使う場合はtrue、使わない場合はfalse
   * @return Active Directoryのコンテキスト。使い終わったら完了処理を呼ぶこと。
   * @throws NamingException Active Directory検索時に例外が起きた場合
   */
  static DirContext createContext(final Subject subject, ActiveDirectoryServer server, boolean useGSSAPI)
      throws NamingException {
    // Builds the accessor from the server's own profile and domain, always with the
    // "ActiveDirectory" type.
    String profileId = server.getProfile().getId();
    String domainName = server.getDomainName();
    DirectoryDataAccessor directoryDataAccessor =
      new DefaultDirectoryDataAccessor(
        "ActiveDirectory", domainName, profileId);
    return createContext(directoryDataAccessor, subject, server, useGSSAPI);
  }

  private static DirContext createContext(final DirectoryDataAccessor directoryDataAccessor,
      final Subject subject, ActiveDirectoryServer server, boolean useGSSAPI) throws NamingException {
    // Hashtable rejects null keys and values, so a null in the env properties would throw
    // NullPointerException here.
    final Hashtable env = new Hashtable();
    final Map envProperties = directoryDataAccessor.getEnvProperties();
    env.putAll(envProperties);

    final DirectoryConnector connector = new DirectoryConnector(server);

    DirContext result;
    if (useGSSAPI) {
      AuthenticationLog.debug("Use GSS authentication.");
      try {
        // The nesting is: Krb5Environment runs DoAsAction, which refreshes the krb5 conf and calls
        // KerberosClient with this server's config; the inner action ignores securityPrincipal and
        // binds under Subject.doAs so GSSAPI uses the subject's credentials.
        result = (DirContext)
            Krb5Environment.executeAction(
                new DoAsAction(new Krb5Config(server), new KerberosClient.Action() {
                  public Object run(String securityPrincipal) throws Exception {
                    return Subject.doAs(
                                    subject,
                                    new ActiveDirectoryAction(env, connector));
                  }
                }));
      } catch (PrivilegedActionException e) {
        // Unwraps the privileged failure: runtime exceptions are rethrown as-is, NamingException
        // is rethrown after logging the subject, and anything else is wrapped in a
        // NamingException.
        Exception cause = e.getException();
        AuthenticationLog.debug("Failed to get DirectoryTool.", cause);
        if (cause instanceof RuntimeException) {
          throw (RuntimeException) cause;
        } else if (cause instanceof NamingException) {
          AuthenticationLog.debugParam("Subject: ", subject);
          throw (NamingException) cause;
        } else {
          throw NamingFactory.newNamingException(cause);
        }
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw NamingFactory.newNamingException(e);
      }
    }
    else {
      AuthenticationLog.debug("Use simple authentication.");
      try {
        // Simple bind passes the subject along with the SSL and StartTLS flags; an IOException
        // from it is converted to NamingException.
        result =
          ((DefaultDirectoryConnector) connector).createDirContext(env, subject,
                         getBooleanProperty(directoryDataAccessor, "ssl_enabled"),
                         getBooleanProperty(directoryDataAccessor, "start_tls_enabled"));
      } catch (IOException e) {
        throw NamingFactory.newNamingException(e);
      }
    }
    return result;
  }

  private static boolean getBooleanProperty(
      DirectoryDataAccessor directoryDataAccessor, String propertyName) {
    Object object = directoryDataAccessor.getProperty(propertyName);
    // A Boolean value is used directly; any other object is parsed from its string form, so "TRUE"
    // is true, "yes" is false, and a missing property is false.
    if (object instanceof Boolean) {
      return ((Boolean) object).booleanValue();
    }
    return null != object && Boolean.valueOf(object.toString()).booleanValue();
  }

  /**
   * 設定されたPrincipalConverterを生成する。設定が無いか生成できない場合は既定のものを返す。
   */
  private PrincipalConverter getConverter(DirectoryDataAccessor directoryDataAccessor, DirContext dirContext) {
    // The property must be a String or the cast throws; a builder result of null falls back to the
    // default ActiveDirectoryPrincipalConverter.
    String converterName = (String) directoryDataAccessor.getProperty("principalConverter");
    if (null != converterName) {
      PrincipalConverter converter = PrincipalConverterBuilder.getBuilder()
          .newConverter(converterName, directoryDataAccessor, dirContext);
      if (null != converter) {
        return converter;
      }
    }
    return newConverter(directoryDataAccessor, dirContext);
  }

  /**
   * Adapts a KerberosClient action to the Krb5Environment callback so the krb5 conf is refreshed
   * before the Kerberos call runs.
   */
  private static class DoAsAction implements Krb5Environment.Action {
    private final Krb5Config conf;
    private final KerberosClient.Action action;
    private DoAsAction(Krb5Config conf, KerberosClient.Action action) {
      this.conf = conf;
      this.action = action;
    }
    public Object run(Krb5Environment env) throws Exception {
      // The refresh result is not used; the Kerberos action runs whether or not the conf changed.
      boolean changed = env.refreshKrb5Conf();
      if (changed) { }
      return KerberosClient.executeAction(conf, action);
    }
  }

  /**
   * 引数をもとにActive Directoryの検索を実行する{@link PrivilegedExceptionAction}の実装
   */
  static class ActiveDirectoryAction implements PrivilegedExceptionAction
  {
    /**
     * A private copy of the environment, so adding the authentication mechanism in run does not
     * modify the caller's table.
     */
    final Hashtable env = new Hashtable();
    final DirectoryConnector connector;

    /**
     * コンストラクタ
     * @param props Active Directoryの接続に必要な環境変数
     * @param connector Connectior
     */
    ActiveDirectoryAction(Hashtable props, DirectoryConnector connector) {
      this.env.putAll(props);
      this.connector = connector;
    }

    /**
     * Active Directoryの検索を実行する。
     *
     * @return DirContext Active Directoryのコンテキスト。使い終わったら完了処理を呼ぶこと。
     * @throws Exception Active Directoryの検索に失敗した場合
     */
    public Object run() throws Exception
    {
      // Forces the GSSAPI mechanism for this bind, overriding any SECURITY_AUTHENTICATION value
      // copied from the accessor.
      env.put(DirContext.SECURITY_AUTHENTICATION, "GSSAPI");
      return ((DefaultDirectoryConnector) connector).createDirContext(env);
    }
  }

  /**
   * {@link InternalProvider#getPrepareLoginModuleClass()}
   */
  public String getPrepareLoginModuleClass() {
    return "jp.co.velralio.xgp.common.authentication.krb5.LoginModuleSupporter";
  }

  /**
   * {@link InternalProvider#getPrepareLoginModuleOptions(Profile)}
   */
  public Map getPrepareLoginModuleOptions(Profile profile) {
    // The prepare login module gets no provider-specific options; the shared immutable empty map
    // is returned.
    return Collections.EMPTY_MAP;
  }

  /**
   * {@link InternalProvider#isKerberos()}
   */
  public boolean isKerberos() {
    return true;
  }

  /**
   * {@link InternalProvider#hasDirectoryTool()}
   */
  public boolean hasDirectoryTool() {
    return true;
  }

  /**
   * {@link InternalProvider#getFailover(Profile)}
   */
  public Failover getFailover(Profile profile) {
    return new ActiveDirectoryFailover(profile);
  }

  /**
   * {@link InternalProvider#getDomainInfo()}
   */
  public DomainInfo getDomainInfo() {
    return new ActiveDirectoryDomainInfo();
  }

  /**
   * {@link java.lang.Class#forName(String)}のClassNotFoundExceptionを捕捉して{@link NoClassDefFoundError}をスローする
   * @param className クラス名
   * @return {@link java.lang.Class}
   */
  static Class loadClass(String className) {
    try {
      // A ClassNotFoundException is rethrown as NoClassDefFoundError carrying the same message, so
      // callers need no checked-exception handling.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
