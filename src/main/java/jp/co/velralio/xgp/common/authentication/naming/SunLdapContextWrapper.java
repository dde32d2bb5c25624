/*
 * Implements the package's LdapContext on a com.sun.naming LDAP context, with the same operations
 * as JndiLdapContextWrapper on those types. The constructor creates an InitialLdapContext from an
 * environment table while the thread's context class loader is switched to a chosen loader; the
 * protected constructor takes an existing context. Operations forward to the context, unwrap
 * package Name arguments with get, wrap results and rethrow com.sun.naming NamingException as
 * SunNamingException. The paged search and getResponseCookie work as a pair in the same way, while
 * sortSearch is not supported.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import com.sun.naming.ldap.BasicControl;
import com.sun.naming.Context;
import com.sun.naming.directory.SearchControls;
import com.sun.naming.ldap.Control;
import com.sun.naming.ldap.InitialLdapContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

final class SunLdapContextWrapper implements LdapContext {
  private final com.sun.naming.directory.DirContext context;
  /**
   * The context class loader is switched to the loader of the socket factory class named in the
   * table, or of com.sun.jndi.ldap.LdapCtxFactory when none is named, only while the context is
   * created; finally restores the caller's loader even when creation fails.
   */
  public SunLdapContextWrapper(Hashtable hashtable)
      throws NamingException {
    ClassLoader ldapCtxLoader = null;
    ClassLoader mainLoader = Thread.currentThread().getContextClassLoader();

    if (hashtable.containsKey("java.naming.ldap.factory.socket")) {
      Class clazz = null;
      try {
        // ユーザ指定のLoaderを利用するため、ユーザ指定のSocketFacotryクラスのクラスローダを取る。
        clazz = Class.forName((String)hashtable.get("java.naming.ldap.factory.socket"));
        ldapCtxLoader = clazz.getClassLoader();
        Thread.currentThread().setContextClassLoader(ldapCtxLoader);
      } catch (ClassNotFoundException ex) {
        throw NamingFactory.newNamingException(ex);
      }
    } else {
      // LdapCtxFactoryクラスのクラスローダを使う。
      ldapCtxLoader = ((ldapCtxFactoryClass == null)
        ? (ldapCtxFactoryClass = loadClass("com.sun.jndi.ldap.LdapCtxFactory"))
        : ldapCtxFactoryClass).getClassLoader();
      Thread.currentThread().setContextClassLoader(ldapCtxLoader);
    }

    try {
      context = new InitialLdapContext(hashtable, null);
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    } finally {
      Thread.currentThread().setContextClassLoader(mainLoader);
    } // end of try-catch-finally
  }
  /**
   * No null check; the paged and cookie methods need the given context to be a
   * com.sun.naming.ldap.LdapContext.
   */
  protected SunLdapContextWrapper(com.sun.naming.directory.DirContext dirctx) {
    context = dirctx;
  }
  public final Object addToEnvironment(String propName, Object propVal)
      throws NamingException {
    try {
      return ((Context)context).addToEnvironment(propName, propVal);
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final void close() throws NamingException {
    try {
      ((Context)context).close();
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  /** The LDAP unbind ends the session, which closes the connection. */
  public final void unbind() throws NamingException {
    close();
  }
  /**
   * Both arguments must wrap a com.sun.naming.Name, because each is unwrapped with get and cast
   * before composing.
   */
  public final Name composeName(Name name, Name prefix) throws NamingException {
    try {
      return new NameWrapper2(((Context)context).composeName(
          (com.sun.naming.Name)name.get(), (com.sun.naming.Name)prefix.get()));
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final Attributes getAttributes(Object name) throws NamingException {
    try {
      return new SunAttributes(((name instanceof String)
          ? (context.getAttributes((String)name))
          : (context.getAttributes(toJndiName(name)))));
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final Attributes getAttributes(Object name, String[] attrIDs) throws NamingException {
    try {
      return new SunAttributes(((name instanceof String)
          ? (context.getAttributes(((String)name), attrIDs))
          : (context.getAttributes(toJndiName(name), attrIDs))));
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final String getNameInNamespace() throws NamingException {
    try {
      return ((Context)context).getNameInNamespace();
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final NameParser getNameParser(Object name) throws NamingException {
    try {
      return new NameParserAdapter(((name instanceof String)
          ? (((Context)context).getNameParser(((String)name)))
          : (((Context)context).getNameParser(toJndiName(name)))));
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  /**
   * Always goes through toJndiName, so a plain String name must be passed to the String overload
   * below.
   */
  public final NamingEnumeration search(Object name, String filter, Object cons)
      throws NamingException {
    try {
      return new NamingEnumerationWrapper(
          context.search(toJndiName(name), filter, (SearchControls)cons));
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final NamingEnumeration search(String name, String filter, Object cons)
      throws NamingException {
    try {
      return new NamingEnumerationWrapper(context.
          search(name, filter, (SearchControls)cons));
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    }
  }
  public final Object get() {
    return context;
  }
  /**
   * Same steps as JndiLdapContextWrapper.getResponseCookie. It reads the last operation's response
   * controls, finds the one with the searched ID, skips its integer and returns its octet string,
   * giving an empty array for no controls, no match or a null string.
   */
  public final byte[] getResponseCookie() throws NamingException {
    byte[] cookies = new byte[0];
    com.sun.naming.ldap.LdapContext ldapContext =
        (com.sun.naming.ldap.LdapContext)context;
    try {
      com.sun.naming.ldap.Control[] controls = ldapContext.getResponseControls();
      if (controls == null) {
        return cookies;
      } // end of if
      for (int i = 0 ; i < controls.length ; i++) {
        if ("1.2.840.113556.1.4.319".equals(controls[i].getID())) {
          byte[] value = controls[i].getEncodedValue();
          com.sun.jndi.ldap.BerDecoder decoder
          = new com.sun.jndi.ldap.BerDecoder(value, 0, value.length);
          decoder.parseSeq(null);
          decoder.parseInt();
          cookies = decoder.parseOctetString(com.sun.jndi.ldap.Ber.ASN_OCTET_STR, null);
          if (cookies == null) {
            return new byte[0];
          } // end of if
          return cookies;
        } // end of if
      } // end of for
      return cookies;
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    }
  }
  /**
   * Fetches one page with a single critical request control encoding pageSize and the cookie,
   * sending a null cookie as empty, then reads the page into a new list and clears the control;
   * getResponseCookie then gives the next page's cookie.
   */
  public final List search(Name name, String filter, Object cons, int pageSize, byte[] cookies)
      throws NamingException {
    if (filter == null) {
      throw new NullPointerException("filter is null");
    }
    List list = new ArrayList();
    com.sun.naming.ldap.LdapContext ldapContext =
        (com.sun.naming.ldap.LdapContext)context;
    try {
      ldapContext.setRequestControls(new com.sun.naming.ldap.Control[] {
          (Control)new BasicControl("1.2.840.113556.1.4.319",
                                  true,
                                  encodeControlValue(pageSize,
                                                     ((cookies == null) ? (new byte[0]) : (cookies))))
      });
      com.sun.naming.NamingEnumeration en =
          ((com.sun.naming.directory.DirContext)ldapContext).search((com.sun.naming.Name)name.get(),
                                                   filter,
                                                   (SearchControls)cons);
      readAll(en, cons, list);
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    } finally {
      // Cleared in finally so later operations on this context do not resend the control; a
      // clearing failure is only logged so it cannot replace the search's result or exception.
      try {
        ldapContext.setRequestControls(null);
      } catch (com.sun.naming.NamingException ex) {
        AuthenticationLog.error("", ex);
      }
    }
    return list;
  }
  public final List search(String name, String filter, Object cons, int pageSize, byte[] cookies)
      throws NamingException {
    if (filter == null) {
      throw new NullPointerException("filter is null");
    }
    List list = new ArrayList();
    com.sun.naming.ldap.LdapContext ldapContext =
        (com.sun.naming.ldap.LdapContext)context;
    try {
      ldapContext.setRequestControls(new com.sun.naming.ldap.Control[] {
          (Control)new BasicControl("1.2.840.113556.1.4.319",
                                  true,
                                  encodeControlValue(pageSize,
                                                     ((cookies == null) ? (new byte[0]) : (cookies))))
      });
      com.sun.naming.NamingEnumeration en = ((com.sun.naming.directory.DirContext)ldapContext).search(name, filter,
          (SearchControls)cons);
      readAll(en, cons, list);
    } catch (com.sun.naming.NamingException e) {
      throw new SunNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    } finally {
      try {
        ldapContext.setRequestControls(null);
      } catch (com.sun.naming.NamingException ex) {
        AuthenticationLog.error("", ex);
      }
    }
    return list;
  }
  /**
   * Reads every entry of a search. A size limit ends the list without an error only when the
   * caller set a count limit (the server counts it over all pages), and a referral that the
   * profile does not follow (PartialResultException) ends it too; any other limit or error is
   * thrown.
   */
  private static void readAll(com.sun.naming.NamingEnumeration en, Object cons, List list)
      throws com.sun.naming.NamingException {
    try {
      while (en.hasMore()) {
        list.add(en.next());
      } // end of while
    } catch (com.sun.naming.SizeLimitExceededException e) {
      // For example, cons with a count limit of 200 ends the list at the server's limit and
      // returns what was read; a null cons or a limit of 0 rethrows.
      if (cons == null || ((SearchControls)cons).getCountLimit() == 0) {
        throw e;
      }
    } catch (com.sun.naming.PartialResultException e) {
      // referrals are not followed: the entries of this server are complete
    }
  }
  /**
   * A package Name is unwrapped with get; anything else is cast as it is and must already be a
   * com.sun.naming.Name.
   */
  private static com.sun.naming.Name toJndiName(Object name) {
    return (com.sun.naming.Name)((name instanceof Name) ? ((Name)name).get() : name);
  }
  /**
   * Builds the same BER value as in JndiLdapContextWrapper, a sequence of the page size as an
   * integer and the cookie as an octet string, for example 7 bytes for size 100 and an empty
   * cookie.
   */
  private static byte[] encodeControlValue(int pageSize, byte[] cookies)
      throws java.io.IOException {
    com.sun.jndi.ldap.BerEncoder encoder =
        new com.sun.jndi.ldap.BerEncoder(10 + cookies.length);
    encoder.beginSeq(com.sun.jndi.ldap.Ber.ASN_SEQUENCE | com.sun.jndi.ldap.Ber.ASN_CONSTRUCTOR);
    encoder.encodeInt(pageSize);
    encoder.encodeOctetString(cookies, com.sun.jndi.ldap.Ber.ASN_OCTET_STR);
    encoder.endSeq();
    return encoder.getTrimmedBuf();
  }
  /**
   * Makes no search: each call builds a SunNamingException, logs it as an error and throws it.
   */
  public final NamingEnumeration sortSearch(String name, String filter, Object cons, String attr)
      throws NamingException {
        SunNamingException unsupportedException =
            new SunNamingException("Called unsupported method:sortSearch");
            AuthenticationLog.error("Called unsupported method:sortSearch", unsupportedException);
            throw unsupportedException;
  }
  /**
   * Filled on the first constructor call without a socket factory, so later calls reuse the class
   * instead of loading it again.
   */
  private static Class ldapCtxFactoryClass = null;
  /**
   * A missing class becomes NoClassDefFoundError, an Error the constructor does not catch, so it
   * reaches the caller instead of a NamingException.
   */
  static Class loadClass(String classname) {
    try {
      return Class.forName(classname);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
