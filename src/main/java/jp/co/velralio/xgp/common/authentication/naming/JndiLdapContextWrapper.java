/*
 * Implements the package's LdapContext on a javax.naming.ldap context. The public constructor
 * builds an InitialLdapContext from an environment table. For GSSAPI binds it first canonicalizes
 * the provider URL, and when one system property and a socket factory are both set it creates the
 * context on a helper thread; the protected constructor takes an existing context instead.
 * Operations forward to that context, unwrap package Name arguments with get, wrap results in the
 * package's types and rethrow javax NamingException as JavaxNamingException. A paged search sets a
 * request control, reads every entry and clears the control; getResponseCookie then yields the
 * cookie to pass into the next page's search.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.directory.SearchControls;
import javax.naming.ldap.BasicControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.URIUtils;

final class JndiLdapContextWrapper implements LdapContext {
  private final javax.naming.directory.DirContext context;
  public JndiLdapContextWrapper(Hashtable hashtable)
      throws NamingException {
    try {
      // The canonical URL is written back into the caller's table before the context is built from
      // it, so the caller also sees the changed value.
      if ("GSSAPI".equals(hashtable.get(DirContext.SECURITY_AUTHENTICATION))) {
        String providerUrl = null;
        try {
          providerUrl = (String)hashtable.get(DirContext.PROVIDER_URL);
          // If this throws, the put is skipped, so the table keeps its original URL, and
          // providerUrl, which is logged, still holds that value.
          providerUrl = URIUtils.canonicalizeURI(providerUrl);
          hashtable.put(DirContext.PROVIDER_URL, providerUrl);
        } catch (Throwable e) {
          // URLの正規化に失敗した場合はthrowしない
          SystemLog.writeInfo(
              "",
              "platform",
              "DirContextWrapper",
              "canonicalizeHostNameIfKerberos()",
              10900104,
              0,
              providerUrl);
        } // end of try-catch
      } // end of if
      context = createContext(hashtable);
    } catch (javax.naming.NamingException ne) {
      throw new JavaxNamingException(ne);
    }
  }
  /**
   * Creates the context on the calling thread unless the dsdk.dsdk.version property is set and the
   * table names a socket factory. In that case a ContextCreatorThread whose context class loader
   * is this class's loader does the work, so lookups through the context class loader during
   * creation use that loader while the caller's thread keeps its own.
   */
  private InitialLdapContext createContext(Hashtable hashtable)
      throws javax.naming.NamingException {
    String vendorVersion = System.getProperty("dsdk.dsdk.version");
    if (vendorVersion != null) {
      // DSDK上でソケットファクトリ指定時は、このクラスのローダを持つ別スレッドでコンテキストを生成する
      if (hashtable.containsKey("java.naming.ldap.factory.socket")) {
        ContextCreatorThread creatorThread = new ContextCreatorThread(hashtable);
        creatorThread.setContextClassLoader(getClass().getClassLoader());
        creatorThread.start();
        try {
          // join waits for run to finish and makes the fields it wrote visible here; an interrupt
          // during the wait becomes a NamingException carrying only the message.
          creatorThread.join();
        } catch (InterruptedException e) {
          throw new javax.naming.NamingException(e.getMessage());
        } // end of try-catch
        if (ContextCreatorThread.getContext(creatorThread) != null) {
          return ContextCreatorThread.getContext(creatorThread);
        }
        if (ContextCreatorThread.getException(creatorThread) != null) {
          throw ContextCreatorThread.getException(creatorThread);
        }
        throw new javax.naming.NamingException("Un expected exception occurred!");
      }
    }
    return new InitialLdapContext(hashtable, null);
  }
  /**
   * No null check; methods that cast to javax.naming.ldap.LdapContext throw ClassCastException
   * unless the given context is one.
   */
  protected JndiLdapContextWrapper(javax.naming.directory.DirContext dirContext) {
    context = dirContext;
  }
  public final Object addToEnvironment(String propName, Object propVal)
      throws NamingException {
    try {
      return context.addToEnvironment(propName, propVal);
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final void close() throws NamingException {
    try {
      context.close();
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  /** The LDAP unbind ends the session, which closes the connection. */
  public final void unbind() throws NamingException {
    close();
  }
  public final Name composeName(Name name, Name prefix) throws NamingException {
    try {
      return new NameWrapper(context.composeName(
          (javax.naming.Name)name.get(), (javax.naming.Name)prefix.get()));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Attributes getAttributes(Object name) throws NamingException {
    try {
      return new AttributesWrapper(((name instanceof String)
          ? (context.getAttributes((String)name))
          : (context.getAttributes(toJndiName(name)))));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Attributes getAttributes(Object name, String[] attrIDs) throws NamingException {
    try {
      return new AttributesWrapper(((name instanceof String)
          ? (context.getAttributes(((String)name), attrIDs))
          : (context.getAttributes(toJndiName(name), attrIDs))));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final String getNameInNamespace() throws NamingException {
    try {
      return context.getNameInNamespace();
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final NameParser getNameParser(Object name) throws NamingException {
    try {
      return new NameParserWrapper(((name instanceof String)
          ? (context.getNameParser(((String)name)))
          : (context.getNameParser(toJndiName(name)))));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  /**
   * This overload always goes through toJndiName, so a plain String name must be passed to the
   * String overload below.
   */
  public final NamingEnumeration search(Object name, String filter, Object cons)
      throws NamingException {
    try {
      return new JavaxNamingEnumerationWrapper(
          context.search(toJndiName(name), filter, (SearchControls)cons));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final NamingEnumeration search(String name, String filter, Object cons)
      throws NamingException {
    try {
      return new JavaxNamingEnumerationWrapper(context.
          search(name, filter, (SearchControls)cons));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Object get() {
    return context;
  }
  /**
   * Reads the response controls of the context's last operation, so call it after a paged search
   * and before any other operation on this context. It returns an empty array when no controls
   * came back or none has the searched ID. Otherwise it decodes the value as a sequence, discards
   * the integer and returns the octet string, mapping a null string to an empty array.
   */
  public final byte[] getResponseCookie() throws NamingException {
    byte[] cookies = new byte[0];
    javax.naming.ldap.LdapContext ldapContext = (javax.naming.ldap.LdapContext)context;
    try {
      javax.naming.ldap.Control[] controls = ldapContext.getResponseControls();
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
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    }
  }
  /**
   * Fetches one page: sets a single critical request control whose value encodes pageSize and the
   * cookie, sending a null cookie as empty, then reads the whole page into a new list. Calling
   * getResponseCookie afterwards gives the cookie for the next page.
   */
  public final List search(Name name, String filter, Object cons, int pageSize, byte[] cookies)
      throws NamingException {
    if (filter == null) {
      throw new NullPointerException("filter is null");
    }
    List list = new ArrayList();
    javax.naming.ldap.LdapContext ldapContext = (javax.naming.ldap.LdapContext)context;
    try {
      ldapContext.setRequestControls(new Control[] {
          new BasicControl("1.2.840.113556.1.4.319",
                           true,
                           encodeControlValue(pageSize,
                                              ((cookies == null) ? (new byte[0]) : (cookies))))
      });
      javax.naming.NamingEnumeration en = ldapContext.search((javax.naming.Name)name.get(),
                                                  filter,
                                                  (SearchControls)cons);
      readAll(en, cons, list);
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    } finally {
      // Clearing in finally keeps later operations on this shared context from resending the
      // control, whether the search succeeded or failed; a clearing failure is only logged so it
      // cannot replace the search's own result or exception.
      try {
        ldapContext.setRequestControls(null);
      } catch (javax.naming.NamingException ex) {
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
    javax.naming.ldap.LdapContext ldapContext = (javax.naming.ldap.LdapContext)context;
    try {
      ldapContext.setRequestControls(new Control[] {
          new BasicControl("1.2.840.113556.1.4.319",
                           true,
                           encodeControlValue(pageSize,
                                              ((cookies == null) ? (new byte[0]) : (cookies))))
      });
      javax.naming.NamingEnumeration en = ldapContext.search(name, filter,
          (SearchControls)cons);
      readAll(en, cons, list);
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    } finally {
      try {
        ldapContext.setRequestControls(null);
      } catch (javax.naming.NamingException ex) {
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
  private static void readAll(javax.naming.NamingEnumeration en, Object cons, List list)
      throws javax.naming.NamingException {
    try {
      while (en.hasMore()) {
        list.add(en.next());
      } // end of while
    } catch (javax.naming.SizeLimitExceededException e) {
      // A null cons or a count limit of 0 means no limit was requested, so the server's size limit
      // is rethrown as an error; with a limit of 500, the entries already added are kept and
      // returned.
      if (cons == null || ((SearchControls)cons).getCountLimit() == 0) {
        throw e;
      }
    } catch (javax.naming.PartialResultException e) {
      // referrals are not followed: the entries of this server are complete
    }
  }
  /**
   * A package Name is unwrapped with get; anything else is cast as it is, so it must already be a
   * javax.naming.Name or a ClassCastException follows.
   */
  private static javax.naming.Name toJndiName(Object name) {
    return (javax.naming.Name)((name instanceof Name) ? ((Name)name).get() : name);
  }
  /**
   * Encodes the control value as a BER sequence of the page size as an integer and the cookie as
   * an octet string; getTrimmedBuf returns only the written bytes. Page size 100 with an empty
   * cookie gives 7 bytes: a 2-byte sequence header, 3 for the integer and 2 for the empty string.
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
   * Sends a critical sort control on attr as the only request control, then returns the search's
   * enumeration unread; the IOException clause covers the SortControl constructor, which encodes
   * its value.
   */
  public final NamingEnumeration sortSearch(String name, String filter, Object cons, String attr)
      throws NamingException {
    javax.naming.ldap.LdapContext ldapContext = (javax.naming.ldap.LdapContext)context;
    try {
      ldapContext.setRequestControls(new Control[] {new javax.naming.ldap.SortControl(attr, true)});
      return new JavaxNamingEnumerationWrapper(((javax.naming.directory.DirContext)ldapContext).search(name, filter, (SearchControls)cons));
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    } catch (java.io.IOException e2) {
      throw NamingFactory.newNamingException(e2);
    }
  }
  /**
   * Carries the environment into run and the outcome back out; run sets exactly one of context or
   * exception, and the static accessors are read only after join.
   */
  static final class ContextCreatorThread extends Thread {
    private final Hashtable env;
    private javax.naming.ldap.InitialLdapContext context;
    private javax.naming.NamingException exception;
    public ContextCreatorThread(Hashtable hashtable) {
      super();
      env = hashtable;
    }
    static InitialLdapContext getContext(ContextCreatorThread thread) {
      return thread.context;
    }
    static javax.naming.NamingException getException(ContextCreatorThread thread) {
      return thread.exception;
    }
    public final void run() {
      try {
        context = new javax.naming.ldap.InitialLdapContext(env, null);
      } catch (javax.naming.NamingException e) {
        exception = e;
      } catch (Throwable t) {
        // Any other throwable becomes a plain NamingException so createContext has something to
        // throw; its cause is not kept.
        exception = new javax.naming.NamingException("Un expected exception occurred.");
      }
    }
  }
}
