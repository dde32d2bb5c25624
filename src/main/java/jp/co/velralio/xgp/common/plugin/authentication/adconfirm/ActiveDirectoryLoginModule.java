/*
 * Logs a user in to Active Directory as a login module. An inner Krb5LoginModule does the Kerberos
 * exchange into a private subject, and an LDAP search then resolves the user. initialize loads the
 * profile and builds ProxySetting. login asks the caller's handler for the domain and runs
 * LoginAction through KerberosClient; on success, that action stores the KDC in sharedState.
 * commit needs that entry. It searches for the user with a copy of the Kerberos subject and moves
 * the resulting ProxyPrincipal and Kerberos credentials into the caller's subject; logout undoes
 * this. Calls must follow initialize, login, commit.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXLoginModule;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXNameCallback;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXTextInputCallback;

public class ActiveDirectoryLoginModule implements GSNXLoginModule
{
	/**
	 * LoginAction may replace this after a failed login, and setLoginModule can swap it, so it is
	 * not final.
	 */
	private Krb5LoginModule lm = new Krb5LoginModule();
	
	private LdapBind bind = new LdapBind(); 

	private Subject subject;

	private CallbackHandler callbackHandler;

	private Map sharedState;
	
	private Map options;

	private ProxySetting setting;
	
	/**
	 * Filled by the inner module with Kerberos principal and tickets; commit copies its
	 * credentials into the caller's subject and logout removes them.
	 */
	private Subject krb5Subject;
	
	/**
	 * The principal that commit added to the caller's subject; logout removes it.
	 */
	private ProxyPrincipal committedPrincipal;
	

	/**
	 * Key under which a successful inner login records the KDC it used; commit throws
	 * LoginException when it is absent.
	 */
	static final String KEY_AUTHENTICATED = "jp.co.velralio.xgp.common.plugin.authentication.adconfirm.authenticated";
	
	public ActiveDirectoryLoginModule()
	{
	}
	
	public final void initialize( Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options )
	{
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
		
		String profileId = AbstractSimpleLoginModule.getProfileId( options );
		AuthenticationLog.debug( "[ActiveDirectoryLoginModule]Getting profile ID: " + profileId );
		Profile profile = ProfileUtil.getProfile( profileId, getAuthType() );
		setting = new ProxySetting(profile);
		krb5Subject = new Subject();
		
		// The inner module gets a ProxyCallbackHandler built from the setting, not the caller's
		// handler, but shares the same sharedState and options.
		lm.initialize( krb5Subject, new ProxyCallbackHandler( setting ), sharedState, options );
	}
	
	public boolean login() throws LoginException
	{
		TimeStamp.log("ActiveDirectory authentication...");
		
		// Lets GSS obtain credentials outside the current Subject; as a system property it applies
		// to the whole JVM, not just this login.
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
		
		Profile profile = setting.getProfile();
		AuthenticationLog.debug( "profile for " + getAuthType() + ": " + profile.getId() );
		
		GSNXTextInputCallback domain = new GSNXTextInputCallback( "domain" );
		Callback[] callbacks = new Callback[]{ domain };

		handle( callbackHandler, callbacks );

		String domainName = ((jp.co.velralio.xgp.common.authentication.GSNXTextInputCallback)domain).getText();

		AuthenticationLog.debug("domainName=" + domainName);

		try {
			ActiveDirectoryServer server = new ActiveDirectoryServer( profile.getId(), domainName );
			// The server is built from the profile ID and the domain the handler returned, and
			// LoginAction is run with that server's Krb5Config.
			Boolean authenticateResult = (Boolean)KerberosClient.executeAction(new Krb5Config(server), new LoginAction() );
			TimeStamp.log("ActiveDirectory authentication succeeded");
			return authenticateResult;
		} catch ( RuntimeException re ) {
			TimeStamp.log("ActiveDirectory authentication failed");
			throw re;
		} catch ( Exception e ) {
			TimeStamp.log("ActiveDirectory authentication failed");
			// A LoginException passes through as it is; any other checked failure becomes a
			// LoginException with the original as its cause.
			if ( e instanceof LoginException ) {
				throw (LoginException)e;
			}
			LoginException le = new LoginException( e.getMessage() );
			ExceptionHelper.initCause(le, e);
			throw le;
		}
	}

	public boolean commit() throws LoginException
	{
		// The inner commit runs first so that krb5Subject holds the Kerberos principal and tickets
		// before the search and the credential copy below use them.
		boolean commit = lm.commit();
		
		String kdc = (String)sharedState.get(KEY_AUTHENTICATED);
		if ( kdc == null ) {
			throw new LoginException("KDC cannot be specified.");
		}
		
		// The search gets a copy rebuilt through serialization; if copying fails it gets
		// krb5Subject itself.
		ProxyPrincipal p = searchLoginUser( copy(krb5Subject), kdc, callbackHandler, setting );
		if ( p != null ) {
			// KerberosPrincipal を ProxyPrincipal に変える
			subject.getPrincipals().remove( p.getPrincipal() );
			((Set)subject.getPrincipals()).add(p);
			committedPrincipal = p;
			// Subject に Ticket を設定する
			subject.getPublicCredentials().addAll( krb5Subject.getPublicCredentials() );
			subject.getPrivateCredentials().addAll( krb5Subject.getPrivateCredentials() );
			return commit;
		} else {
			// No user found: nothing is moved into the caller's subject, and the inner commit
			// result is dropped.
			return false;
		}
	}

	public boolean abort() throws LoginException
	{
		// Only the inner module is aborted; nothing is removed from the caller's subject here.
		return lm.abort();
	}

	public boolean logout() throws LoginException
	{
		if ( committedPrincipal != null ) {
			subject.getPrincipals().remove( committedPrincipal );
			committedPrincipal = null;
		}
		// Removes the credentials that commit copied, which works because the inner logout, run
		// afterwards, is what empties krb5Subject.
		subject.getPublicCredentials().removeAll( krb5Subject.getPublicCredentials() );
		subject.getPrivateCredentials().removeAll( krb5Subject.getPrivateCredentials() );
		return lm.logout();
	}

	// private
	
	private class LoginAction implements KerberosClient.Action
	{
		/**
		 * The kdc argument is written to sharedState only when the inner login returns without
		 * throwing, which commit later relies on.
		 */
		public Object run(String kdc) throws Exception {
			
			String krb5Conf = System.getProperty("java.security.krb5.conf");
			if (null != krb5Conf) {
				File krb5conf = new File(krb5Conf);
				AuthenticationLog.debug("java.security.krb5.conf "+krb5Conf+ " => " + krb5conf.getAbsolutePath() + " " + krb5conf.isFile());
			} else {
				AuthenticationLog.debug("java.security.krb5.conf is null.");
			}
			
			long loginStart = System.currentTimeMillis();
			boolean b = false;
			try {
				b = lm.login();
				sharedState.put(KEY_AUTHENTICATED, kdc );
			} catch (LoginException le) {
				// Elapsed time lets KerberosClient.isTimeout judge the failure; for example, a
				// start at 1000 ms and a failure at 31000 ms gives 30000 ms.
				long loginTime = System.currentTimeMillis() - loginStart;
				AuthenticationLog.debug(le);
				// After a timeout, or whenever the dsdk.dsdk.version property is set, the module
				// is aborted and replaced with a fresh one for any retry; like the one made in
				// initialize, it gets the proxy handler.
				if (KerberosClient.isTimeout(le, loginTime)) {
					AuthenticationLog.debug("timeout occurred.");
					// 初期化をやり直す
					lm.abort();
					lm = new Krb5LoginModule();
					lm.initialize(krb5Subject, new ProxyCallbackHandler( setting ), sharedState, options);
				} else if (System.getProperty("dsdk.dsdk.version") != null) {
					// timeoutでない場合もLoginModuleをやり直す
					lm.abort();
					lm = new Krb5LoginModule();
					lm.initialize(krb5Subject, new ProxyCallbackHandler( setting ), sharedState, options);
				}
				// The original exception is rethrown whether or not the module was reset.
				throw le;
			}
			return new Boolean(b);
		}
	}
	
	
	private String getAuthType()
	{
		return ("ActiveDirectoryConfirm");
	}
	
	
	/**
	 * Asks the handler again for user name and domain, and cuts the name at the first '@' (for
	 * example "user@REALM" becomes "user"). LdapBind then searches with the Kerberos subject, the
	 * KDC passed in as domain, the short name and the typed domain. Naming failures become
	 * LoginException with the cause kept.
	 */
	private ProxyPrincipal searchLoginUser( Subject kerberosSubject, String domain, CallbackHandler callbackHandler, ProxySetting s) throws LoginException
	{
		GSNXNameCallback ncback = new GSNXNameCallback( "User name" );
		GSNXTextInputCallback dcback = new GSNXTextInputCallback( "domain" );
		Callback[] callbacks = new Callback[] { ncback, dcback };
		handle( callbackHandler, callbacks );
		try
		{
			String name = ((jp.co.velralio.xgp.common.authentication.GSNXNameCallback)ncback).getName();
			if ( name.indexOf( '@' ) != -1 )
			{
				name = name.substring( 0, name.indexOf( '@' ) );
			}
			String domainCand = ((jp.co.velralio.xgp.common.authentication.GSNXTextInputCallback)dcback).getText();
			return bind.searchUser( kerberosSubject, domain, name, domainCand, s );
		}
		catch ( NamingException e )
		{
			AuthenticationLog.debug("NamingException occurred.", e);
			LoginException le =  new LoginException( "NamingException " + e.getMessage() );
			ExceptionHelper.initCause(le, e);
			throw le;
		}
	}

	/**
	 * Turns IOException and UnsupportedCallbackException from the handler into LoginException with
	 * the original as cause, so callers only deal with LoginException.
	 */
	private void handle( CallbackHandler callbackHandler, Callback[] callbacks ) throws LoginException
	{
		try
		{
			callbackHandler.handle( callbacks );
		}
		catch ( IOException e )
		{
			AuthenticationLog.debug("IOException occurred.", e);
			LoginException le = new LoginException( "IOException " + e.getMessage() ); 
			ExceptionHelper.initCause(le, e);
			throw le;
		}
		catch ( UnsupportedCallbackException e )
		{
			AuthenticationLog.debug("Some callback doesn't handled - " + e.getCallback().getClass(), e);
			LoginException le = new LoginException( "Error:" + e.getCallback().toString() + " not available to garner authentication information from the user" );
			ExceptionHelper.initCause(le, e);
			throw le;
		}
	}
	
	// util
	
	private Subject copy( Subject s )
	{
		// Copies by serializing a SubjectAgent of the subject and reading it back; on any failure
		// the same subject instance is returned instead of a copy.
		SubjectAgent sa = SubjectAgent.createObject(s);
		try
		{
			return ((SubjectAgent)toObject(toByte(sa))).toSubject();
		}
		catch (Exception e)
		{
			AuthenticationLog.debug(e);
			return s;
		}
	}
	
	/**
	 * Uses Java serialization; finally closes the object stream, or the byte stream if the object
	 * stream was never created.
	 */
	private byte[] toByte( Object o ) throws IOException
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream( baos );
			oos.writeObject( o );
			return baos.toByteArray();
		} finally {
			if ( oos != null ) {
				try {
					oos.close();
				} catch (IOException e) {
					throw e;
				}
			} else {
				try {
					baos.close();
				} catch ( IOException e) {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Reverse of toByte: reads one object back, with the same close rule in finally.
	 */
	private Object toObject( byte[] b ) throws IOException, ClassNotFoundException
	{
		final ByteArrayInputStream bais = new ByteArrayInputStream( b );
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream( bais );
			return ois.readObject();
		} finally {
			if ( ois != null ) {
				try {
					ois.close();
				} catch (IOException e) {
					throw e;
				}
			} else {
				try {
					bais.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}

	/**
	 * Package-level hooks to swap the inner module and LdapBind; a module set after initialize was
	 * not initialized by this class.
	 */
	void setLoginModule( Krb5LoginModule lm )
	{
		this.lm = lm;
	}

	Krb5LoginModule getLoginModule()
	{
	    return this.lm;
	}

	void setLdapBind( LdapBind bind )
	{
		this.bind = bind;
	}

}
