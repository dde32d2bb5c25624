/*
 * Adapts a javax.naming.NameParser so each parsed name comes back as a NameWrapper and each parse
 * failure as JavaxNamingException; a null parser is rejected at construction.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class NameParserWrapper implements NameParser {
  private final javax.naming.NameParser parser;
  NameParserWrapper(javax.naming.NameParser parser) {
    if (parser == null) {
      throw new NullPointerException("parser is null.");
    }
    this.parser = parser;
  }
  public final Name parse(String name) throws NamingException {
    try {
      return new NameWrapper(parser.parse(name));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
}
