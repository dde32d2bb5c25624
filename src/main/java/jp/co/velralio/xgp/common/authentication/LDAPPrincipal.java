/*
 * Immutable, serializable Principal with a non-null name; it equals another only when both are
 * exactly LDAPPrincipal with the same name.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user authenticated by an LDAP bind; the name is the user's DN.
 */
public class LDAPPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 4461620233147309325L;

    private final String name;

    public LDAPPrincipal(String name) {
        if (null == name) {
            throw new NullPointerException("name is null.");
        }
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean equals(Object o) {
        // An LDAPPrincipal and a BuiltinAdminPrincipal with the same name are never equal, since
        // the classes must match exactly.
        return null != o && o.getClass() == getClass() && this.name.equals(((LDAPPrincipal) o).name);
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return "LDAPPrincipal: " + this.name;
    }
}
