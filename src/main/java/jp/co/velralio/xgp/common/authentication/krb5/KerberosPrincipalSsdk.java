/*
 * An immutable principal that holds one non-null client principal name; equality and hash code use
 * only that name, so two instances with the same name match in a Subject's principal set.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user authenticated by the device's Kerberos client (the client principal name).
 */
public class KerberosPrincipalSsdk implements Principal, Serializable {

    private static final long serialVersionUID = -1781552396468001874L;

    private final String name;

    public KerberosPrincipalSsdk(String name) {
        if (null == name) {
            throw new NullPointerException("name is null.");
        }
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean equals(Object o) {
        // The name comparison is case-sensitive, and instanceof also lets a subclass with the same
        // name compare equal.
        return o instanceof KerberosPrincipalSsdk && this.name.equals(((KerberosPrincipalSsdk) o).name);
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return "KerberosPrincipalSsdk: " + this.name;
    }
}
