/*
 * Immutable Principal for the built-in administrator; its equality and hash depend only on its
 * exact class and its name.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * The built-in administrator, authenticated by BuiltinAdminLoginModule.
 */
public class BuiltinAdminPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = -6620497516352731651L;

    private final String name;

    public BuiltinAdminPrincipal(String name) {
        if (null == name) {
            throw new NullPointerException("name is null.");
        }
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean equals(Object o) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain one, which keeps equals symmetric. The constructor's null check lets name be used
        // here without a check.
        return null != o && o.getClass() == getClass() && this.name.equals(((BuiltinAdminPrincipal) o).name);
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return "BuiltinAdminPrincipal: " + this.name;
    }
}
