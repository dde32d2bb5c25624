package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Principal;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * A user found in the directory through the proxy (or anonymous) search of an LDAPConfirm
 * profile. The proxy account's name and password are read from the profile on demand.
 */
public class LDAPConfirmPrincipal implements ProxyPrincipal {

    private static final long serialVersionUID = 2436160585467712813L;

    /** The DN of the user found. */
    private final String name;

    /** The id of the profile that found the user. */
    private final String profileId;

    /** The proxy account's principal. */
    private final Principal proxyPrincipal;

    /**
     * All three arguments are required, and the id must resolve to an LDAPConfirm profile when the
     * principal is built; otherwise construction fails.
     */
    LDAPConfirmPrincipal(final String name, final String profileId,
            final Principal principal) {
        if (name == null || profileId == null || principal == null) {
            throw new NullPointerException("some parameters are null. "
                    + name + ", " + profileId + ", " + principal);
        }
        if (getProfile(profileId) == null) {
            throw new IllegalArgumentException("authentication profile is invalid.");
        }
        this.name = name;
        this.profileId = profileId;
        this.proxyPrincipal = principal;
    }

    public String toString() {
        return getName();
    }

    /** A directory server has no domain. */
    public String getDomain() {
        return null;
    }

    /**
     * The key is not used. The password is read from the profile's proxy setting on every call, so
     * it follows the profile as it is now.
     */
    public String getPassword(final Key key) throws GeneralSecurityException {
        return getProxySetting().getPassword();
    }

    public Principal getPrincipal() {
        return this.proxyPrincipal;
    }

    public String getUserName() {
        return getProxySetting().getUserName();
    }

    public String getName() {
        return this.name;
    }

    Profile getProfile(final String profileId) {
        return ProfileUtil.getProfile(profileId, "LDAPConfirm");
    }

    /**
     * A new ProxySetting is built from a fresh profile lookup on each call; nothing from the
     * profile is held by this principal.
     */
    private ProxySetting getProxySetting() {
        return new ProxySetting(getProfile(this.profileId));
    }
}
