package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

/**
 * This class gets realm name and user name, password from Subject.
 *
 */
public class NqKerb5Authenticator {
	private Subject subject = null;
	/**
	 * Used when the one-argument constructor is called.
	 */
	private String authType = "ActiveDirectory";

	/**
	 * NqKerb5Authenticator
	 * 
	 * @param subject
	 */
	public NqKerb5Authenticator(Subject subject) {
		this.subject = subject;
	}

	/**
	 * NqKerb5Authenticator with authentication type
	 * 
	 * @param subject
	 * @param authType
	 */
	public NqKerb5Authenticator(Subject subject, String authType) {
		this.subject = subject;
		this.authType = authType;
	}

	/**
	 * Get domain
	 * 
	 * @return domain
	 */
	public String getDomain() {
		String domain = "";
		if (subject == null) {
			// With no subject the domain is the empty string rather than null.
			return domain;
		}
		Set<Principal> set = subject.getPrincipals();
		Iterator<Principal> it = set.iterator();
		while (it.hasNext()) {
			try {
				// A principal that is not a KerberosPrincipal fails the cast and is skipped; the
				// first Kerberos principal found supplies the realm.
				KerberosPrincipal kp = (KerberosPrincipal)it.next();
				domain = kp.getRealm();
				break;
			} catch (Exception e) {
			}
		}
		// Returns the empty string when no Kerberos principal is present.
		return domain;
	}

	/**
	 * Get username.
	 * 
	 * @return userName
	 */
	public String getUserName() {
		String userName = null;
		try {
			userName = UserInfo.getUserName(subject);
		} catch (PluginException e) {
			// Both a PluginException and a null result give the empty string, so callers never
			// receive null.
			userName = "";
		}
		userName = userName == null ? "" : userName;
		return userName;
	}

	/**
	 * Get password
	 * 
	 * @return password
	 */
	public String getPassword() {
		String password = null;
		try {
			// No second value is supplied to the password lookup; a failure is reported as an
			// empty password.
			password = UserInfo.getPassword(this.subject, null);
		} catch (PluginException e) {
			password = "";
		}
		password = password == null ? "" : password;
		return password;
	}

	/**
	 * Get Subject
	 * 
	 * @return subject
	 */
	public Subject getSubject() {
		return this.subject;
	}
}
