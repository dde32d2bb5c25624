/*
 * Drives user authentication through JAAS LoginContexts set up by named profiles, using the
 * profile ID prof_device_sso when the caller gives none. The login overloads lead into
 * loginWithCredential. It clones the chosen profile into a temporary internal login profile and
 * may trim that profile's auth sequence. It then logs in through performLogin and deletes the
 * clone afterwards. performLogin fills in default domains for each auth type and sends a profile
 * with a Kerberos provider to KerberosAuthenticator, otherwise it uses a plain LoginContext; it
 * then records the password in AuthInfoRegistry against the resulting subject. Each JAAS call runs
 * with this class's loader as the thread context class loader and puts the caller's loader back in
 * a finally block.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.krb5.KerberosAuthenticator;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * <p>
 * Default implementation of <code>Authenticator</code>.
 * It obtains login information and performs login and logout, the two core operations
 * in authentication, through JAAS <code>LoginContext</code>s.
 * </p>
 *
 */
public class DefaultAuthenticator implements Authenticator {

	/**
	 * a step of how login information can be obtained
	 */
	public LoginInfo getLoginInfo(AuthenticatorInfo info)
		throws LoginException
	{
		if (info == null) {
			throw new NullPointerException("There is a parameter which is null");
		}

		// The handler records which of name, password and domain the login modules asked for. The
		// login here is only a probe, so a LoginException from it is ignored and the result is
		// built from those flags alone.
		LoginInfoCallbackHandler callback = new LoginInfoCallbackHandler();

		// LoginContext loads login modules through the thread context class loader, so that loader
		// is pointed at this class's loader for the call and put back in finally, even when login
		// throws.
		final Thread THISTHREAD = Thread.currentThread();
		final ClassLoader ORIGINALCLASSLOADER = THISTHREAD.getContextClassLoader();
		THISTHREAD.setContextClassLoader(
				DefaultAuthenticator.class.getClassLoader());

		try {
			LoginContext ctx = new LoginContext(info.getProfileID(), callback);
			ctx.login();
		} catch (LoginException ex) {
			// do nothing
		} finally {
			THISTHREAD.setContextClassLoader(ORIGINALCLASSLOADER);
		}
		AuthenticationLog.debug(
				new StringBuffer().append("hasName:").append(callback.hasName())
					.append(", hasPassword:").append(callback.hasPassword())
					.append(", hasDomain:").append(callback.hasDomain()).toString());
		// Login counts as possible only when both a name and a password were requested; whether a
		// domain was requested is passed on separately.
		return new LoginInfo(callback.hasName() && callback.hasPassword(), 
				callback.hasDomain(), false, null, null);
	}

	/**
	 * a step of how login can be performed by directly using <code>LoginContext</code>
	 */
	public Subject login(AuthenticatorInfo info,  String account,  String password) 
		throws LoginException
	{
		return login(info, account, password, null);
	}

	public Subject login(AuthenticatorInfo info, String account, String password, String domain)
		throws LoginException
	{
		return loginWithKey(info, account, password, domain, null);
	}

	public Subject loginWithKey(AuthenticatorInfo info, String account, String password, Key key)
		throws LoginException
	{
		return loginWithKey(info, account, password, null, key);
	}

	public Subject loginWithKey(AuthenticatorInfo info, String account, String password, String domain, Key key)
		throws LoginException
	{
		// Keys have the form authType + ":domain". For example, with auth types {"a","b"} where
		// only a's provider has DomainInfo and domain "D", the map becomes {"a:domain"="D"}. The
		// entry is stored even when domain is null, which lets performLogin put the provider's
		// primary domain in its place.
		Map domainInfo = new HashMap();

		AuthenticatorInfo defaultInfo = new AuthenticatorInfo();
		defaultInfo.setProfileID(info.getProfileID());
		if (defaultInfo.getProfileID() == null) {
			defaultInfo.setProfileID("prof_device_sso");
		}
		
		// An unknown profile leaves the map empty, and login still goes ahead under that profile
		// ID.
		Profile prof = ProfileManager.INSTANCE.getProfile(defaultInfo.getProfileID());
		if (prof != null) {
			String[] authTypes = prof.getAuthTypes();
			for (int i=0; i < authTypes.length; i++) {
				InternalProvider provider = ProviderManager.getInstance().getInternalProvider(authTypes[i]);
				if (provider != null) {
					DomainInfo providerDomainInfo = provider.getDomainInfo();
					if (providerDomainInfo != null) {
						domainInfo.put(authTypes[i] + ":" + "domain", domain);
					}
				}
			}
		}

		return login(defaultInfo, account, password, key, domainInfo);
	}

	/**
	 * a step of how logout can be performed by directly using <code>LoginContext</code>
	 */
	public void logout(AuthenticatorInfo info, Subject subject)
		throws LoginException
	{
		if (info == null || subject == null) {
			throw new NullPointerException("There is a parameter which is null");
		}

		AuthenticatorInfo defaultInfo = new AuthenticatorInfo();
		defaultInfo.setProfileID(info.getProfileID());
		if (defaultInfo.getProfileID() == null) {
			defaultInfo.setProfileID("prof_device_sso");
		}
		
		// The same class loader swap as in login, so the profile's modules resolve the same way
		// during logout; exceptions from logout propagate after the loader is put back.
		final Thread THISTHREAD = Thread.currentThread();
		final ClassLoader ORIGINALCLASSLOADER = THISTHREAD.getContextClassLoader();
		THISTHREAD.setContextClassLoader(
				DefaultAuthenticator.class.getClassLoader());

		LoginContext ctx = null;
		try {
			ctx = new LoginContext(defaultInfo.getProfileID(), subject);
			ctx.logout();
		} finally {
			THISTHREAD.setContextClassLoader(ORIGINALCLASSLOADER);
		}
	}

	/**
	 * Re-authenticates the user held by the agent by replaying the user name, login parameters and
	 * password (decrypted with key) from its AuthenticatedInfo against the same profile. If the
	 * subject carries an earlier Credential, only the auth types that credential holds are run.
	 * The result merges the new principals with the old subject's device and user-info principals.
	 */
	public Subject login(final SubjectAgent agent, final Key key) 
		throws LoginException, GeneralSecurityException
	{
		if (agent == null) {
			throw new NullPointerException("agent is null");
		}

		final Subject subject = agent.toSubject();
		final AuthenticatedInfo info = AuthenticatedInfo.retrieveInstance(subject);

		if (info == null) {
			throw new LoginException("can't find authenticated info in subject");
		}

		final Set creds = subject.getPrivateCredentials(ResultCollector.Credential.class);
		// When several Credentials exist only one is used, and which one depends on the set's
		// iteration order.
		ResultCollector.Credential prevCredential = creds.isEmpty()
			? null : (ResultCollector.Credential) creds.toArray()[0];

		AuthenticatorInfo authInfo = new AuthenticatorInfo();
		authInfo.setProfileID(info.getProfileId());

		String password = null;
		try {
			try {
				// The decryption runs through doPrivileged with a null context, so only this
				// code's own permissions apply and not those of its callers.
				password = (String)AccessController.doPrivileged(
				      new PrivilegedExceptionAction() {
				        private final AuthenticatedInfo authenticatedInfo = info;
				        private final Key passwordKey = key;
				        public final Object run() throws GeneralSecurityException {
				          return authenticatedInfo.getPassword(passwordKey);
				        }

				      }
				      , null);
			} catch (PrivilegedActionException exception) {
			  PrivilegedActionException doThrow = exception;
			  // run() declares only GeneralSecurityException, so the wrapped cause can be cast
			  // back and rethrown to the outer handler.
			  throw (GeneralSecurityException)exception.getException();
			}
		} catch (GeneralSecurityException e) {
		  // A password that cannot be decrypted ends the re-login with null instead of an
		  // exception.
		  return null;
		}
		Subject idPDCSubject = loginWithCredential(authInfo, info.getUserName(),
				password, key,
				subject, info.getLoginParameters(), prevCredential);

		// Copied into a new set so that adding the old subject's principals does not touch the new
		// subject.
		Set principals = new HashSet(idPDCSubject.getPrincipals());
		principals.addAll(subject.getPrincipals(DevicePrincipal.class));
		principals.addAll(subject.getPrincipals(UserInfoPrincipal.class));

		Set publicCredentials = idPDCSubject.getPublicCredentials();

		Set privateCredentials = new HashSet(idPDCSubject.getPrivateCredentials());
		// The freshly authenticated subject is itself kept as a private credential of the combined
		// subject.
		privateCredentials.add(idPDCSubject);

		boolean readOnly = idPDCSubject.isReadOnly();
		return new Subject(readOnly, principals, publicCredentials, privateCredentials);
	}

	/**
	 * login performs the user authentication. 
	 *
	 * <p>
	 * <code>login()</code> will first determine the appropriate <code>Profile</code>.
	 * The actual calling of one or more authentication plug-ins is accomplished indirectly, 
	 * through a JAAS <code>LoginContext</code> call. 
	 * </p>
	 * @param info Authenticator Information 
	 * @param account name of user who is going to be authenticated
	 * @param password password of specified user account which will be used as authenticated credential
	 * @param key key for the password
	 * @param map it specified properties and values which can used in authentication performing. (domain, ...)
	 * @return return authentication result subject
	 * @throws LoginException when authentication is failed
	 */
	public Subject login(AuthenticatorInfo info, String account, String password, Key key, Map map)
		throws LoginException {
		return login(info, account, password, key, null, map);
	}

	/**
	 * login performs the user authentication. 
	 *
	 * <p>
	 * <code>login()</code> will first determine the appropriate <code>Profile</code>.
	 * The actual calling of one or more authentication plug-ins is accomplished indirectly, 
	 * through a JAAS <code>LoginContext</code> call. 
	 * </p>
	 * @param info Authenticator Information 
	 * @param account name of user who is going to be authenticated
	 * @param password password of specified user account which will be used as authenticated credential
	 * @param key key for the password
	 * @param  subject Subject which will be used as authenticated target when new LoginContext is created
	 * @param map it specified properties and values which can used in authentication performing. (domain, ...)
	 * @return return authentication result subject
	 * @throws LoginException when authentication is failed
	 */
	public Subject login(AuthenticatorInfo info, String account, String password, Key key, Subject subject, Map map)
		throws LoginException
	{
		return loginWithCredential(info, account, password, key, subject, map, null);
	}

	/**
	 * A null prevCredential keeps the full auth sequence of the profile; a non-null one trims it
	 * through filterAuthSequence.
	 */
	private Subject loginWithCredential(AuthenticatorInfo info, String account, String password, Key key, Subject subject, Map map, ResultCollector.Credential prevCredential)
		throws LoginException
	{
		if (info == null) {
			throw new NullPointerException("target is null");
		}

		AuthenticationLog.debug(
			new StringBuffer("login() - profileId: ").append(info.getProfileID())
					.append(", account: ").append(account).toString()
			);

		final ClassLoader ORIGINALCLASSLOADER = Thread.currentThread().getContextClassLoader();
		final Thread THISTHREAD = Thread.currentThread();
		final ClassLoader TARGETCLASSLOADER = 
			DefaultAuthenticator.class.getClassLoader();
		THISTHREAD.setContextClassLoader(TARGETCLASSLOADER);
		Profile prof = null;
		try {
			AuthenticatorInfo mappedTarget = new AuthenticatorInfo();
			mappedTarget.setProfileID(info.getProfileID());

			if (mappedTarget.getProfileID() == null) {
				mappedTarget.setProfileID("prof_device_sso");
			}

			// The parent profile itself is not changed. A copy gets the internal profile type, an
			// alias back to the parent and the filtered sequence, and is committed so that
			// performLogin can look it up by its own ID.
			Profile parentProf = ProfileManager.INSTANCE.getProfile(mappedTarget.getProfileID());
			if (null != parentProf) {
				AuthenticationLog.debug(
					new StringBuffer("duplicating login profile: ").append(parentProf.getId()).toString());
				prof = ProfileUtil.getLoginProfile(parentProf.getId());
				AuthenticationLog.debug(
						new StringBuffer("duplicated login profile: ").append(prof.getId()).toString());
				prof.setAttribute("Authentication:profile_type", "internal");
				prof.setAttribute("Authentication:alias", parentProf.getId());
				filterAuthSequence(prof, prevCredential);
				prof.commit();
				mappedTarget.setProfileID(prof.getId());
			}

			return performLogin(mappedTarget, account, password, key, subject, map);
		} catch (AuthenticationException ae) {
			LoginException lex = new LoginException(ae.getMessage());
			ExceptionHelper.initCause(lex, ae);
			throw lex;
		} finally {
			// The temporary profile is deleted whether login succeeded or failed; when the parent
			// profile was not found, prof is still null and nothing is deleted.
			if (null != prof) {
				AuthenticationLog.debug(new StringBuffer("delete login profile: ").append(prof.getId()).toString());
				try {
					ProfileManager.INSTANCE.deleteProfile(prof.getId());
				} catch (NullPointerException ex) {
					AuthenticationLog.debug(ex);
				}
			}
			THISTHREAD.setContextClassLoader(ORIGINALCLASSLOADER);
		}
	}

	private static Subject performLogin(AuthenticatorInfo mappedTarget, String account, String password, Key key, Subject subject, Map map)
		throws LoginException
	{
		TimeStamp.initThreadName();
		TimeStamp.log(
			new StringBuffer("start login() - ").append(mappedTarget.getProfileID())
			  .append(", ")
			  .append(account).toString()
			);

		// The caller's map is copied so that the defaults added below stay local; map must not be
		// null, because copying a null map throws NullPointerException.
		Map targetDomainInfo = new HashMap(map);

		Subject tmpSubject = null;
		// Login modules add principals and credentials to the subject, which a read-only Subject
		// rejects, so a read-only one is replaced by a writable copy of its sets.
		if (subject == null) {
			tmpSubject = null;
		} else if (subject.isReadOnly()) {
			tmpSubject = new Subject(false, subject.getPrincipals(), subject.getPublicCredentials(), subject.getPrivateCredentials());
		} else {
			tmpSubject = subject;
		}

		LoginContext ctx = null;
		Profile prof = ProfileManager.INSTANCE.getProfile(mappedTarget.getProfileID());

		try {
			if (null != prof) {
				// Set when the first Kerberos provider is seen; a second Kerberos provider in the
				// same profile aborts the login. realm keeps that provider's caller-supplied
				// domain and is only logged.
				boolean kerberosCount = false;
				String realm = null;
				String[] authTypes = prof.getAuthTypes();
				// Lets callback consumers see the full list of auth types for this profile
				// alongside the domain entries.
				targetDomainInfo.put("jp.co.velralio.xgp.common.authentication.AuthenticationTypeList", Arrays.asList(authTypes));
				for (int i=0; i < authTypes.length; i++) {
					InternalProvider provider = ProviderManager.getInstance().getInternalProvider(authTypes[i]);
					if (provider != null) {
						String key2 = authTypes[i] +":"+"domain";
						String val = (String)targetDomainInfo.get(key2);
						DomainInfo domainInfo = provider.getDomainInfo();
						String primaryDomain;
						// A domain the caller supplied takes priority; only when the key is absent
						// or null is the provider's primary domain for this profile filled in.
						if (val == null && domainInfo != null
								&& (primaryDomain = domainInfo.getPrimaryDomain(prof)) != null) {
							targetDomainInfo.put(key2, primaryDomain);
							AuthenticationLog.debug(new StringBuffer().append("[").append(authTypes[i]).append("]targetDomain: ").append(primaryDomain).toString());
						}
						if (provider.isKerberos()) {
							if (kerberosCount) {
								throw new LoginException("Two or more Kerberos cannot be executed.");
							}
							kerberosCount = true;
							realm = val;
						}
					}
				}
				if (kerberosCount) {
					AuthenticationLog.debug(new StringBuffer()
						.append("account: ").append(account)
						.append(", realm: ").append(realm).toString());
					// KerberosAuthenticator carries out the login itself and returns its
					// LoginContext, so the generic path below is skipped.
					ctx = new KerberosAuthenticator(prof)
						.login(account, password, key, tmpSubject, targetDomainInfo);
				}
			}
			// Used when the profile is unknown or has no Kerberos provider; without a subject,
			// LoginContext creates a new one.
			if (null == ctx) {
				if (tmpSubject == null) {
					ctx = new LoginContext(mappedTarget.getProfileID(),
						new ParameterCallbackHandler(account, password, key, targetDomainInfo));
				} else {
					ctx = new LoginContext(mappedTarget.getProfileID(),
						tmpSubject, new ParameterCallbackHandler(account, password, key, targetDomainInfo));
				}
				ctx.login();
			}
			if (AuthenticationLog.isDebugEnabled()) {
				AuthenticationLog.debug(new StringBuffer("Login succeeded:").append(ctx.getSubject().getPrincipals()).toString());
			}
		} catch (LoginException le) {
			AuthenticationLog.debug("login fail - ", le);
			TimeStamp.log(
					new StringBuffer("end login() - failed: ")
					  .append(le.getMessage())
					  .toString());
			throw le;
		} catch (AuthenticationException ae) {
			LoginException lex = new LoginException(ae.getMessage());
			ExceptionHelper.initCause(lex, ae);
			TimeStamp.log(
					new StringBuffer("end login() - failed: ")
					  .append(ae.getMessage())
					  .toString());
			throw lex;
		}
		TimeStamp.log("end login() - succeeded");

		AuthInfoRegistry registry = AuthInfoRegistry.getInstance();
		// Reached only after a successful login; the password is stored encrypted, keyed by the
		// authenticated subject.
		registry.putUserAuthInfo(ctx.getSubject(), new EncryptedString(password));

		return ctx.getSubject();
	}

	/**
	 * Keeps only the entries whose auth type the earlier credential holds. For example, the
	 * sequence [A, group(B, C)] with a credential holding A and C becomes [A, group(C)]. A group
	 * left empty is dropped, and a kept group keeps its required flag. A failure from setAuthTypes
	 * is only logged.
	 */
	private static void filterAuthSequence(Profile prof, ResultCollector.Credential prevCredential) {
		if (prevCredential == null) {
			return;
		}

		AuthenticationLog.debug("re-build sequence.");
		Profile.AuthSequenceEntry[] authSequence = prof.getAuthSequence();
		List newSequenceList = new ArrayList();
		for (int authSeqIndex = 0;
				 authSeqIndex < authSequence.length;
				 authSeqIndex++) {
			if (authSequence[authSeqIndex] instanceof Profile.SingleEntry) {
				Profile.SingleEntry entry = (Profile.SingleEntry)authSequence[authSeqIndex];
				if (prevCredential.hasAuthType(entry.getAuthType())) {
					newSequenceList.add(entry);
				} else {
					AuthenticationLog.debug(
							new StringBuffer()
								.append(entry.getAuthType())
								.append(" is removed because it fails in the authentication.")
								.toString());
				}
			} else {
				Profile.GroupEntry group = (Profile.GroupEntry)authSequence[authSeqIndex];
				List newEntries = new ArrayList();
				for (int entryIndex = 0;
						 entryIndex < group.size();
						 entryIndex++) {
					if (prevCredential.hasAuthType(group.getEntry(entryIndex).getAuthType())) {
						newEntries.add(group.getEntry(entryIndex));
					} else {
						AuthenticationLog.debug(
								new StringBuffer()
									.append(group.getEntry(entryIndex).getAuthType())
									.append(" is removed from group because it fails in the authentication.")
									.toString());
					}
				}
				if (newEntries.size() > 0) {
					Profile.SingleEntry[] newEntriesArray = 
						(Profile.SingleEntry[])newEntries.toArray(new Profile.SingleEntry[newEntries.size()]);
					newSequenceList.add(new Profile.GroupEntry(newEntriesArray, group.isRequired()));
				}
			}
		}
		try {
			prof.setAuthTypes(
				(Profile.AuthSequenceEntry[])newSequenceList.toArray(new Profile.AuthSequenceEntry[newSequenceList.size()]));
		} catch(AuthenticationException ex) {
			AuthenticationLog.debug(ex);
		}
		return;
	}

}
