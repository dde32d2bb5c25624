package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * Base of the Windows domain ("NT") login module; its user principal is {@link NTPrincipal}.
 */
public abstract class NTLoginModule extends AbstractLoginModule {

    /**
     * A user authenticated by a Windows domain controller ("DOMAIN\\user" or "user").
     */
    public static class NTPrincipal implements Principal, Serializable {

        private static final long serialVersionUID = 2361045853725187372L;

        private final String name;

        public NTPrincipal(String name) {
            // Rejecting null lets equals and hashCode use name without checks.
            if (null == name) {
                throw new NullPointerException("name is null.");
            }
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public boolean equals(Object o) {
            // Classes must match exactly, so a subclass never equals an NTPrincipal of the same
            // name; hashCode uses only the name, consistent with this.
            return null != o && o.getClass() == getClass() && this.name.equals(((NTPrincipal) o).name);
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        public String toString() {
            return "NTPrincipal: " + this.name;
        }
    }
}
