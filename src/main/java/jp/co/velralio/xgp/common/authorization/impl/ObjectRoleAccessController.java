/*
 * Answers the allowed-operations query from in-memory role data held by an ObjectRoleAdmin. It
 * gathers the roles of all the given users and looks up the access entry of each role on the
 * target. Each entry is split into a set of operation names, and the union is returned with no
 * duplicates.
 */
package jp.co.velralio.xgp.common.authorization.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
  * AccessController for ObjectRoleAdmin
  */
public class ObjectRoleAccessController extends AbstractRoleAccessController {
	private final ObjectRoleAdmin roleAdmin;

	public ObjectRoleAccessController(final ObjectRoleAdmin ra) {
		super(ra.getConfiguration());
		this.roleAdmin = ra;
	}

	protected List getAllowedOperations(String target, String[] users) {
		Set roles = new HashSet();
		// Read once and used for every lookup in this call.
		RoleData rData = this.roleAdmin.getRoleData();
		for (int i = 0; i < users.length; i++) {
			String[] subjectRoles = rData.getSubjectRoles(users[i]);
			if (null != subjectRoles) {
				for (int j = 0; j < subjectRoles.length; j++) {
					roles.add(subjectRoles[j]);
				}
			}
		}
		// No roles means nothing is granted, so the shared immutable empty list is returned.
		if (roles.isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		Set uniqueAuth = new HashSet();
		Iterator roleIt = roles.iterator();
		// One AccessRequest is reused: it is built with the first role, and its role id is then
		// replaced for each later role.
		RoleData.AccessRequest request = new RoleData.AccessRequest(target, (String)(roleIt.next()));
		uniqueAuth.addAll(ObjectRoleAdmin.splitToSet(rData.getAccessRoleId(request)));
		while (roleIt.hasNext()) {
			request.setRoleID((String)(roleIt.next()));
			uniqueAuth.addAll(ObjectRoleAdmin.splitToSet(rData.getAccessRoleId(request)));
		}
		List operations = new ArrayList(uniqueAuth.size());
		for (Iterator authIt = uniqueAuth.iterator(); authIt.hasNext(); ) {
			operations.add(authIt.next());
		}
		return operations;
	}
}
