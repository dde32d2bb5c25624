/*
 * Implements the Provider for "passoire" authentication by returning the passoire configuration, a
 * login module class name and a principal class, and by passing principals through unchanged. The
 * principal class is the nested class a, loaded by name on first request and cached in a static
 * field that a.getName also fills. setUpProfile reads the properties stored under the "builtin"
 * type and keeps those scoped to passoire or left unscoped.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.Provider;

public class PassoireProvider implements Provider {
  /**
   * Set by whichever of getPrincipalClass or a.getName runs first; later calls reuse the cached
   * value.
   */
  static Class principalClass = null;

  /**
   * Length of "passoire", 8, used to strip the nested type prefix.
   */
  private static final int authTypeLength = PassoireConfiguration.AUTHENTICATION_TYPE.length();

  public void cleanUpProfile(final Profile profile) throws IOException {
    if (null == profile) { throw new NullPointerException("profile is null.");
    }
  }

  public Configuration getConfiguration() {
    return PassoireConfiguration.INSTANCE;
  }

  public String getLoginModuleClass() {
    return "jp.co.velralio.xgp.common.authentication.PassoireLoginModule";
  }

  public Class getPrincipalClass() {
    if (principalClass == null) {
      // The binary name with "$" refers to the private nested class a below. If it cannot be
      // found, classForName raises NoClassDefFoundError.
      principalClass =
          classForName("jp.co.velralio.xgp.common.authentication.impl.PassoireProvider$a");
    }

    return principalClass;
  }

  public String normalizePrincipal(final String principal) {
    if (null == principal) { throw new NullPointerException("principal is null.");
    }
    return principal;
  }

  /**
   * Properties are read under the "builtin" type, and the first prefix stripped is the length of
   * "builtin" plus one, 8 characters. A nested "passoire:" prefix is then cut after the length of
   * "passoire" plus one, 9 characters.
   */
  public Map setUpProfile(final Profile profile) {
    if (null == profile) { throw new NullPointerException("profile is null.");
    }

    final Map properties = new HashMap();
    for (final Iterator iterator =
        profile.getAuthenticationPropertyIterator(BuiltinAdminConfiguration.AUTHENTICATION_TYPE); iterator
        .hasNext();) {
      final Map.Entry entry = (Map.Entry) iterator.next();
      // A key shorter than 8 characters throws StringIndexOutOfBoundsException.
      final String key = ((String) entry.getKey()).substring(BuiltinAdminConfiguration.AUTHENTICATION_TYPE
          .length() + 1);
      // For "builtin:passoire:x" the first cut leaves "passoire:x", which is stored as "x".
      // "builtin:builtin:acceptsGuest" leaves "builtin:acceptsGuest", which has a colon but the
      // wrong prefix, so it is dropped.
      if (key.startsWith(getConfiguration().getAuthType() + ":")) {
        properties.put(key.substring(authTypeLength + 1), entry.getValue().toString());
      } else if (0 > key.indexOf(':')) {
        properties.put(key, entry.getValue().toString());
      }
    }
    return properties;
  }

  public DirectoryTool getDirectoryTool(final Subject subject, final String principal,
      final String principalDN, final String credential, final Map properties)
      throws NamingException {
    throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
        "Directory tool for passoire authentication is not supported.");
  }

  public boolean hasDirectoryTool() {
    return false;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need to declare
   * nothing.
   */
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Principal whose name is the binary name of its own class. It holds no per-instance state, so
   * every instance reports the same name.
   */
  private static class a implements Principal {

    public String getName() {
      return PassoireProvider.principalClass == null ? (PassoireProvider.principalClass =
          PassoireProvider
          .classForName("jp.co.velralio.xgp.common.authentication.impl.PassoireProvider$a"))
          .getName() : PassoireProvider.principalClass.getName();
    }
  }

}
