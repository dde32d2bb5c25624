/*
 * Singleton PrincipalConverter that passes names and DNs through unchanged but upper-cases
 * principals during normalization, so "alice" and "Alice" both normalize to "ALICE". Each method
 * throws NullPointerException on null input.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

public class CapitalizedConverter implements PrincipalConverter {
  public static final PrincipalConverter INSTANCE = new CapitalizedConverter();

  private CapitalizedConverter() {
  }

  public String convertToName(final String principal) {
    if (null == principal) { throw new NullPointerException("principal is null.");
    }
    return principal;
  }

  public String convertToPrincipal(final String principalDN, final Attributes attrs) {
    if (null == principalDN) { throw new NullPointerException("dn is null.");
    }
    return principalDN;
  }

  public String normalizePrincipal(final String principal) {
    if (null == principal) { throw new NullPointerException("principal is null.");
    }
    // toUpperCase() without an argument uses the default locale, so some letters can map
    // differently depending on that locale.
    return principal.toUpperCase();
  }
}
