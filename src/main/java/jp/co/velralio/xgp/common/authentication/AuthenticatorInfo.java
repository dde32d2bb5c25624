package jp.co.velralio.xgp.common.authentication;

/**
 * Names the profile an {@link Authenticator} call works on.
 */
public class AuthenticatorInfo {

    /**
     * Null until set; DefaultAuthenticator's login and logout methods then use "prof_device_sso".
     */
    private String profileID;

    public AuthenticatorInfo() {
    }

    public String getProfileID() {
        return this.profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }
}
