/*
 * Singleton PrincipalConverter that returns its input unchanged from every method, so names,
 * principals and normalized forms all equal what was passed in. Each method throws
 * NullPointerException on null.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

public class IdentityConverter implements PrincipalConverter {
  public static final PrincipalConverter INSTANCE = new IdentityConverter();

  private IdentityConverter() {
  }

  public String convertToName(final String principal) {
    if (null == principal) { throw new NullPointerException("principal is null.");
    }
    return principal;
  }

  /**
   * attrs is ignored and may be null, because the DN itself becomes the principal.
   */
  public String convertToPrincipal(final String principalDN, final Attributes attrs) {
    if (null == principalDN) { throw new NullPointerException("dn is null.");
    }
    return principalDN;
  }

  public String normalizePrincipal(final String principal) {
    if (null == principal) { throw new NullPointerException("principal is null.");
    }
    return principal;
  }
}
