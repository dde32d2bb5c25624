/*
 * Implements the Provider for "builtin" authentication by returning the builtin configuration, a
 * login module class name and the BuiltinAdminPrincipal class. Principals pass through unchanged,
 * and every converter request gets IdentityConverter. setUpProfile turns the profile's builtin
 * properties into a plain name-to-string map. cleanUpProfile only checks its argument, and no
 * directory tool is offered.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.BuiltinAdminPrincipal;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.authentication.spi.Provider;

public class BuiltinAdminProvider implements Provider {
  /**
   * Holds 7, the length of "builtin"; adding one to it also drops the colon that follows.
   */
  private static final int authTypeLength = BuiltinAdminConfiguration.AUTHENTICATION_TYPE.length();
  public void cleanUpProfile(final Profile profile) throws IOException {
    if (null == profile) { throw new NullPointerException("profile is null.");
    }
  }

  public Configuration getConfiguration() {
    return BuiltinAdminConfiguration.INSTANCE;
  }

  public String getLoginModuleClass() {
    return "jp.co.velralio.xgp.common.authentication.BuiltinAdminLoginModule";
  }

  public Class getPrincipalClass() {
    return BuiltinAdminPrincipal.class;
  }

  /**
   * Both arguments are ignored, and the shared identity converter is returned for any input.
   */
  public PrincipalConverter newConverter(final DirectoryDataAccessor dataAccessor,
      final Object object) {
    return IdentityConverter.INSTANCE;
  }

  public String normalizePrincipal(final String principal) {
    if (null == principal) { throw new NullPointerException("principal is null.");
    }
    return principal;
  }

  public Map setUpProfile(final Profile profile) {
    if (null == profile) { throw new NullPointerException("profile is null.");
    }

    final Map properties = new HashMap();
    for (final Iterator iterator = profile
        .getAuthenticationPropertyIterator(BuiltinAdminConfiguration.AUTHENTICATION_TYPE); iterator
        .hasNext();) {
      final Map.Entry entry = (Map.Entry) iterator.next();
      // Each key is expected to start with "builtin:", and this cut drops those 8 characters. For
      // "builtin:builtin:acceptsGuest" the rest is "builtin:acceptsGuest", which matches the
      // nested prefix and is stored as "acceptsGuest".
      final String key = ((String) entry.getKey()).substring(authTypeLength + 1);
      if (key.startsWith(BuiltinAdminConfiguration.AUTHENTICATION_TYPE + ":")) {
        final int l = BuiltinAdminConfiguration.AUTHENTICATION_TYPE.length();
        properties.put(key.substring(l + 1), entry.getValue().toString());
      } else if (0 > key.indexOf(':')) {
        properties.put(key, entry.getValue().toString());
      }
    }
    return properties;
  }

  /**
   * Always throws, reporting an unsupported operation, which matches hasDirectoryTool returning
   * false.
   */
  public DirectoryTool getDirectoryTool(final Subject subject, final String principal,
      final String principalDN, final String credential, final Map properties)
      throws NamingException {
    throw NamingFactory.newNamingException("javax.naming.OperationNotSupportedException",
        "Directory tool for builtin authentication is not supported.");
  }

  public boolean hasDirectoryTool() {
    return false;
  }
}
