/*
 * Creates LDAP directory contexts for one auth type and domain, choosing a DirContextFactory in
 * each overload: anonymous with SSL and StartTLS flags, bound with an explicit user name and
 * password, bound with credentials taken from a Subject, or plain. Each path goes through the
 * protected createDirContext, which adds a default connect timeout to the environment before the
 * factory opens the context.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.Hashtable;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

public class DefaultDirectoryConnector extends DirectoryAccountCreator {
	/**
	 * authType and domain are used only to build the account when binding from a Subject.
	 */
	private final String authType;
	private final String domain;

	public DefaultDirectoryConnector(final String authType, final String domain) {
		this.authType = authType;
		this.domain = domain;
	}

  public DirContext createDirContext(Hashtable environment, boolean sslEnabled, boolean useStartTls)
  	throws NamingException, IOException {
  	// Writes into the caller's table, marking the connection as unauthenticated before the flag
  	// factory opens it.
  	environment.put(DirContext.SECURITY_AUTHENTICATION, "none");
  	return createDirContext(new FlagDirContextFactory(sslEnabled, useStartTls), environment);
  }

	public DirContext createDirContext(Hashtable environment, String userName, String password, boolean sslEnabled, boolean useStartTls)
  	throws NamingException, IOException {
  	return createDirContext(new CredentialDirContextFactory(userName, password, sslEnabled, useStartTls), 
  			environment);
  }

	public DirContext createDirContext(Hashtable environment, Subject subject, boolean sslEnabled, boolean useStartTls)
  	throws NamingException, IOException {
  	// Bind credentials come from the account built from the subject and this connector's auth type and
  	// domain; the password is decrypted just before the connection is made.
  	Account accountImpl=createAccount(subject, authType, domain);
  	return createDirContext(new CredentialDirContextFactory(accountImpl.getName(), accountImpl.decryptInfo(), sslEnabled, useStartTls), 
  			environment);
  }

	public DirContext createDirContext(Hashtable environment)
  	throws NamingException, IOException {
  	return createDirContext(new PlainDirContextFactory(), environment);
	}
	
  protected DirContext createDirContext(DirContextFactory factory, Hashtable environment) 
  	throws NamingException, IOException {
    // A timeout the caller set is kept; otherwise 30000 milliseconds (30 seconds) is written into
    // the caller's own table, so it also stays for later calls that reuse that table.
    if(!environment.containsKey("com.sun.jndi.ldap.connect.timeout"))
      environment.put("com.sun.jndi.ldap.connect.timeout", "30000");
    return factory.createContext(environment);
  }

  /**
   * Hands the environment straight to NamingFactory and adds no SSL, StartTLS or bind settings of
   * its own.
   */
  static final class PlainDirContextFactory implements DirContextFactory {
  	public final DirContext createContext(Hashtable environment) 
  		throws NamingException, IOException {
  		return NamingFactory.newDirContext(environment);
  	}
  }

  /**
   * Adds a user name and password to the SSL and StartTLS flags, and binds with them instead of
   * anonymously.
   */
  static final class CredentialDirContextFactory extends FlagDirContextFactory {
  	private String userName;
  	private String password;
  	
  	CredentialDirContextFactory(String username, String password, boolean sslEnabled, boolean useStartTls) {
  		super(sslEnabled, useStartTls);
  		this.userName = username;
  		this.password = password;
  	}

    public final DirContext createContext(Hashtable environment) 
    	throws NamingException, IOException {
    	return LDAPHelper.createDirContext(environment, userName, password, sslEnabled, useStartTls);
    }
  }

  /**
   * Opens a connection without user credentials using only the two flags; its fields are protected
   * and the class is not final, so CredentialDirContextFactory can reuse the flags while replacing
   * createContext.
   */
  static class FlagDirContextFactory implements DirContextFactory {
    protected boolean sslEnabled;
    protected boolean useStartTls;

    FlagDirContextFactory(boolean sslEnabled, boolean useStartTls) {
    	this.sslEnabled = sslEnabled;
    	this.useStartTls = useStartTls;
    }

    public DirContext createContext(Hashtable environment) 
    	throws NamingException, IOException {
    	return LDAPHelper.createDirContext(environment, sslEnabled, useStartTls);
    }
  }

  /**
   * The single step each overload varies: turning the prepared environment into an open
   * DirContext.
   */
  static interface DirContextFactory {
    public abstract DirContext createContext(Hashtable environment) 
    	throws NamingException, IOException;
  }
}
