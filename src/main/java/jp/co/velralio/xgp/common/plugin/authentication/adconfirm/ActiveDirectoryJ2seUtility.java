/*
 * Opens an LDAP directory context to an Active Directory server, either through Kerberos/GSS or
 * through ActiveDirectoryProvider.createContext, depending on ActiveDirectoryProvider.isGSS for
 * the server and the setting's domain name. On the GSS path the connection is packed into a
 * KerberosClient.Action. DoAsAction wraps that action so Krb5Environment.executeAction can run it,
 * and in turn hands it to KerberosClient.executeAction with the server's Krb5Config. The action
 * runs ActiveDirectoryProvider.ActiveDirectoryAction as the given subject. getPrincipal separately
 * picks a Kerberos principal out of a subject.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.security.PrivilegedActionException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

public class ActiveDirectoryJ2seUtility
{
	private ActiveDirectoryJ2seUtility()
	{
	}

	public static DirContext createContext( DirectoryDataAccessor accessor, Subject subject, final ActiveDirectoryServer server, ProxySetting setting )
		throws NamingException
	{
		DirContext ctx;

		if ( ActiveDirectoryProvider.isGSS( server, setting.getDomainName() ) )
		{
			AuthenticationLog.debug( "Use GSS authentication." );

			// The action gets its own table holding the accessor's environment entries, not the
			// accessor's map itself.
			Hashtable env = new Hashtable();
			env.putAll( accessor.getEnvProperties() );
						
			DirectoryConnector connector = new DirectoryConnector( server );
			try
			{
				KerberosClient.Action action = new KerberosClient.Action() {
					public Object run( String dc ) throws Exception
					{
						// In sync mode, setting the krb5 config and connecting both happen under
						// one shared lock, so no other thread using that lock can swap the config
						// between the two steps; a failure to set the config is only logged, and
						// the connection is still tried.
						if (Krb5Environment.isKrb5SynMode()) {
							synchronized (Krb5Environment.getKrb5SynSemaphore()) {
								try {
									Krb5Environment.setupKrb5Config(new Krb5Config(server));
								} catch (Exception e) {
									AuthenticationLog.warn("[ActiveDirectoryProvider#createContext()] ActiveDirectoryConfirm: Failed to setKrb5Config().", e);
								}
								return Subject.doAs(subject, new ActiveDirectoryProvider.ActiveDirectoryAction(env, connector));
							}
						} else {
							return Subject.doAs(subject, new ActiveDirectoryProvider.ActiveDirectoryAction(env, connector));
						}
					}
				};
				ctx = (DirContext)Krb5Environment.executeAction( new DoAsAction( new Krb5Config( server ), action ) );
			}
			catch( PrivilegedActionException e )
			{
				// Subject.doAs wraps checked failures; runtime causes and NamingException are
				// rethrown unchanged, and any other cause is wrapped by NamingFactory.
				Exception cause = e.getException();
				if ( cause instanceof RuntimeException )
				{
					throw (RuntimeException)cause;
				}
				if ( cause instanceof NamingException )
				{
					AuthenticationLog.debugParam( "Subject: ", subject );
					throw (NamingException)cause;
				}
				throw NamingFactory.newNamingException( cause );
			}
			catch( RuntimeException e )
			{
				// Without this catch the next one would wrap runtime failures as NamingException.
				AuthenticationLog.debug( "Failed to create DirContext.", e );
				throw e;
			}
			catch( Exception e )
			{
				throw NamingFactory.newNamingException( e );
			}
		}
		else
		{
			ctx = ActiveDirectoryProvider.createContext( accessor, server, setting );
		}
		return ctx;
	}
	
	/**
	 * Returns the first KerberosPrincipal in the set's iteration order, or null when the subject
	 * holds none.
	 */
	public static KerberosPrincipal getPrincipal( Subject subject )
	{
		Iterator itr = subject.getPrincipals( KerberosPrincipal.class ).iterator();
		if ( itr.hasNext() )
		{
			return (KerberosPrincipal)itr.next();
		}
		return null;
	}
	
	/**
	 * Adapts a KerberosClient.Action to Krb5Environment.Action, so it runs only after the
	 * environment is asked to refresh its krb5 configuration.
	 */
	private static class DoAsAction implements Krb5Environment.Action
	{
		private final Krb5Config conf;

		private final KerberosClient.Action action;

		private DoAsAction( Krb5Config conf, KerberosClient.Action action )
		{
			this.conf = conf;
			this.action = action;
		}

		public Object run( Krb5Environment e ) throws Exception
		{
			if ( !e.refreshKrb5Conf() )
			{
			}
			return KerberosClient.executeAction( conf, action );
		}
	}
}
