/*
 * Wraps a com.sun.naming enumeration behind the package's NamingEnumeration, rethrowing naming
 * errors from close, hasMore and next as SunNamingException. SunLdapContextWrapper returns it from
 * its plain searches.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.util.Enumeration;

class NamingEnumerationWrapper implements NamingEnumeration {
  protected final com.sun.naming.NamingEnumeration enumeration;
  NamingEnumerationWrapper(com.sun.naming.NamingEnumeration en) {
    if (en == null) {
      throw new NullPointerException("en is null.");
    }
    enumeration = en;
  }
  public void close() throws NamingException {
    try {
      enumeration.close();
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public boolean hasMore() throws NamingException {
    try {
      return enumeration.hasMore();
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public Object next() throws NamingException {
    try {
      return enumeration.next();
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  /**
   * The Enumeration methods cast the inner object to java.util.Enumeration and forward without
   * exception mapping, so whatever they throw reaches the caller unchanged.
   */
  public boolean hasMoreElements() {
    return ((Enumeration)enumeration).hasMoreElements();
  }
  public Object nextElement() {
    return ((Enumeration)enumeration).nextElement();
  }
}
