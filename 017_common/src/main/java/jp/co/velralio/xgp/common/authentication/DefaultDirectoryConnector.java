package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.Hashtable;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

public class DefaultDirectoryConnector extends DirectoryAccountCreator {
	private final String hostName;
	private final String baseDn;

	public DefaultDirectoryConnector(final String hostName, final String baseDn) {
		this.hostName = hostName;
		this.baseDn = baseDn;
	}

  public DirContext createDirContext(Hashtable environment, boolean sslEnabled, boolean followReferrals)
  	throws NamingException, IOException {
  	// No credentials are sent, so the server sees an anonymous bind; this changes the caller's
  	// table.
  	environment.put(DirContext.SECURITY_AUTHENTICATION, "none");
  	return createDirContext(new FlagDirContextFactory(sslEnabled, followReferrals), environment);
  }

	public DirContext createDirContext(Hashtable environment, String hostName, String cnoeNetCON, boolean sslEnabled, boolean followReferrals)
  	throws NamingException, IOException {
  	return createDirContext(new CredentialDirContextFactory(hostName, cnoeNetCON, sslEnabled, followReferrals), 
  			environment);
  }

	public DirContext createDirContext(Hashtable environment, Subject subject, boolean sslEnabled, boolean followReferrals)
  	throws NamingException, IOException {
  	// Bind credentials come from the account built from the subject and this connector's host and
  	// base DN; the password is decrypted just before the connection is made.
  	Account accountImpl=createAccount(subject, hostName, baseDn);
  	return createDirContext(new CredentialDirContextFactory(accountImpl.getName(), accountImpl.decryptInfo(), sslEnabled, followReferrals), 
  			environment);
  }

	public DirContext createDirContext(Hashtable environment)
  	throws NamingException, IOException {
  	return createDirContext(new PlainDirContextFactory(), environment);
	}
	
  protected DirContext createDirContext(DirContextFactory factory, Hashtable environment) 
  	throws NamingException, IOException {
    // A connect timeout of 30000 ms applies only when the caller has not set one; the caller's
    // table is changed in place.
    if(!environment.containsKey("com.sun.jndi.ldap.connect.timeout"))
      environment.put("com.sun.jndi.ldap.connect.timeout", "30000");
    return factory.createContext(environment);
  }

  static final class PlainDirContextFactory implements DirContextFactory {
  	public final DirContext createContext(Hashtable environment) 
  		throws NamingException, IOException {
  		return NamingFactory.newDirContext(environment);
  	}
  }

  /**
   * Adds a user name and password to the SSL and referral flags, and binds with them instead of
   * anonymously.
   */
  static final class CredentialDirContextFactory extends FlagDirContextFactory {
  	private String userName;
  	private String password;
  	
  	CredentialDirContextFactory(String username, String password, boolean sslEnabled, boolean followReferrals) {
  		super(sslEnabled, followReferrals);
  		this.userName = username;
  		this.password = password;
  	}

    public final DirContext createContext(Hashtable environment) 
    	throws NamingException, IOException {
    	return LDAPHelper.createDirContext(environment, userName, password, sslEnabled, followReferrals);
    }
  }

  static class FlagDirContextFactory implements DirContextFactory {
    protected boolean sslEnabled;
    protected boolean followReferrals;

    FlagDirContextFactory(boolean sslEnabled, boolean followReferrals) {
    	this.sslEnabled = sslEnabled;
    	this.followReferrals = followReferrals;
    }

    public DirContext createContext(Hashtable environment) 
    	throws NamingException, IOException {
    	return LDAPHelper.createDirContext(environment, sslEnabled, followReferrals);
    }
  }

  static interface DirContextFactory {
    public abstract DirContext createContext(Hashtable environment) 
    	throws NamingException, IOException;
  }
}
