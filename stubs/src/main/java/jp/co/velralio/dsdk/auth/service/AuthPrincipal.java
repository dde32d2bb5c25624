/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AuthPrincipal): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

/**
 * A logged-in identity: its authentication type (3 is a personal log-in), and the user ID and
 * password as bytes with their character-code numbers.
 */
public class AuthPrincipal implements java.security.Principal {

    private final AuthType authType;

    private final byte[] userId;

    private final short userIdCharCode;

    private final byte[] userPw;

    private final short userPwCharCode;

    public AuthPrincipal(int type, byte[] userId, short userIdCharCode, byte[] userPw, short userPwCharCode) {
        this.authType = new AuthType(type);
        this.userId = userId;
        this.userIdCharCode = userIdCharCode;
        this.userPw = userPw;
        this.userPwCharCode = userPwCharCode;
    }

    public String getName() {
        return String.valueOf(authType.getType());
    }

    public AuthType getAuthType() {
        return authType;
    }

    public byte[] getUserID() {
        return userId;
    }

    public short getUserIDCharCode() {
        return userIdCharCode;
    }

    public byte[] getUserPW() {
        return userPw;
    }

    public short getUserPWCharCode() {
        return userPwCharCode;
    }

    public static class AuthType {

        private final int type;

        AuthType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
