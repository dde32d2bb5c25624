/*
 * Builds an ObjectRoleAdmin on an empty map-backed configuration. It grants the single operation
 * "manage-jobs" on the target "administrator" to the role "operators", which user alice holds. It
 * then checks that ObjectRoleAccessController permits exactly that operation: "manage", though a
 * prefix of the granted name, is denied.
 */
package jp.co.velralio.xgp.common.authorization.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authorization.Role;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

import org.junit.Test;

/**
 * The administrator check of the server (AuthHelper.isAdminBySubject): a user's roles grant the
 * operation "manage" on the target "administrator" only when a role lists that very operation.
 */
public class ObjectRoleAccessControllerTest {

    @Test
    public void onlyTheGrantedOperationIsPermitted() throws Exception {
        // The configuration class is not public, so its two-Map constructor is opened by
        // reflection and given two empty maps.
        Constructor c = Class.forName("jp.co.velralio.xgp.common.authentication.io.MapGlobalConfiguration")
            .getDeclaredConstructor(new Class[] { Map.class, Map.class });
        c.setAccessible(true);
        ObjectRoleAdmin admin = new ObjectRoleAdmin(
            (GlobalConfiguration) c.newInstance(new Object[] { new HashMap(), new HashMap() }));
        Subject subject = new Subject();
        Role role = new Role();
        role.setName("operators");
        // The role is defined first; the user is then bound to it, and the operation is allowed on
        // it by name.
        admin.addRoles(subject, new Role[] { role });
        admin.setUserInformations(subject, "alice", new HashMap());
        admin.addUserRole(subject, "alice", "operators");
        admin.allowOperations(subject, "operators", "administrator", new String[] { "manage-jobs" });

        ObjectRoleAccessController controller = new ObjectRoleAccessController(admin);
        String[] users = new String[] { "alice" };
        assertEquals("PERMIT", controller.isAllowed("administrator", users, "manage-jobs").getDecision());
        assertEquals("DENY", controller.isAllowed("administrator", users, "manage").getDecision());
    }
}
