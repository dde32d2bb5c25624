/*
 * Builds the AccessController decisions on one abstract query, getAllowedOperations, which
 * subclasses answer with the operation names granted on a target to a list of user names.
 * Subject-based calls reduce the Subject to one name taken from its first principal, then delegate
 * to the String-array forms. isAllowed maps the list to a decision: empty gives NOT_APPLICABLE, a
 * matching name gives PERMIT, no match gives DENY, and a SQLException gives INDETERMINATE.
 */
package jp.co.velralio.xgp.common.authorization.impl;

import java.security.Principal;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConfigurationManager;
import jp.co.velralio.xgp.common.authorization.AccessController;
import jp.co.velralio.xgp.common.authorization.Effect;
import jp.co.velralio.xgp.common.authorization.Target;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
  * abstract base class for AccessControllers based on roles
  */
public abstract class AbstractRoleAccessController implements AccessController {
	/**
	 * Used only by isAllowed(Subject, Target), to turn a principal into a normalized user id.
	 */
	private final ConfigurationManager configurationManager;
	
	protected AbstractRoleAccessController(GlobalConfiguration cfg) {
		this.configurationManager = new ConfigurationManager(cfg);
	}

	public String[] getOperationList(String target, String users[]) throws SQLException {
		if (null == target || null == users) {
			throw new NullPointerException("One of or both of target and users are null.");
		}
		for (int i = 0; i < users.length; i++) {
			if (null == users[i]) {
				throw new NullPointerException("users[" + i + "] is null.");
			}
		}
		
		List result;
		// An empty list returns a fresh empty array at once, without building a set.
		if ((result = this.getAllowedOperations(target, users)).size() < 1) {
			return new String[0];
		}
		// Several roles can grant the same operation, so the HashSet removes duplicates; the order
		// of the returned array is therefore unspecified.
		Set uniqueAuthorization = new HashSet();
		for (Iterator it = result.iterator(); it.hasNext(); ) {
			uniqueAuthorization.add(it.next());
		}
		return (String[])(uniqueAuthorization.toArray(new String[uniqueAuthorization.size()]));
	}
    
	public String[] getOperationList(String target, Subject subject) throws SQLException {
		if (null == subject || null == target) {
			throw new NullPointerException("One of or both of subject and target are null.");
		}
		
		// Unlike isAllowed(Subject, Target), this path uses the raw principal name with no
		// normalization.
		Principal[] userprn = (Principal[])(subject.getPrincipals().toArray(new Principal[0]));
		
		return this.getOperationList(target, new String[] {userprn[0].getName()});
	}

	public final Effect isAllowed(Subject subject, Target target) {
		if (null == subject || null == target) {
			throw new NullPointerException("One of or both of subject and target are null.");
		}
		
		Principal[] userprn = (Principal[])(subject.getPrincipals().toArray(new Principal[0]));
		
		String normalizedUserId;
		// A null from normalizePrincipal falls back to the raw principal name, so a user is still
		// checked under some name.
		if (null != (normalizedUserId = this.configurationManager.normalizePrincipal(userprn[0]))) {
			return this.isAllowed(target.getId(), new String[] {normalizedUserId}, target.getAction());
		}
		else {
			return this.isAllowed(target.getId(), new String[] {userprn[0].getName()}, target.getAction());
		}
	}

	public Effect isAllowed(String target, String users[], String operation) {
		if (null == target || null == users || null == operation) {
			throw new NullPointerException("Some parameters are null.");
		}
		// Every entry is checked before any lookup, so a null entry fails before the store is
		// queried.
		for (int i = 0; i < users.length; i++) {
			if (null == users[i]) {
				throw new NullPointerException("users[" + i + "] is null.");
			}
			AuthenticationLog.debugParam("user=", users[i]);
		}
		try {
			List result = this.getAllowedOperations(target, users);
			AuthenticationLog.debug("Authorization: result list size = " + result.size());
			if (result.size() < 1) {
				return new Effect(NOT_APPLICABLE, null);
			}
			AuthenticationLog.debug("Authorization: result list = " + result.toString());
			// Matching uses equals, so names must agree exactly, case included. Example: list
			// [read, write] with operation write gives PERMIT; with operation delete it gives
			// DENY.
			for (int i = 0; i < result.size(); i++) {
				if (operation.equals(result.get(i))) {
					return new Effect(PERMIT, null);
				}
			}
			return  new Effect(DENY, null);
    	}
    	catch (SQLException e) {
    		AuthenticationLog.warn(this.getClass().getName() + "#isAllowd() - SQLException - " + e.getMessage(), e);
    		return new Effect(INDETERMINATE, null);
    	}
	}
	
	/**
	 * Must return the operation names granted on target to any of users; duplicates are allowed,
	 * and callers read the list by size, index and iterator.
	 */
	protected abstract List getAllowedOperations(String target, String[] users) throws SQLException;
}
