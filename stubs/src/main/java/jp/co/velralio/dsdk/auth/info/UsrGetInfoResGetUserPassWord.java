/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.info.UsrGetInfoResGetUserPassWord): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.info;

/** The answer of the user-info service: the user's password. */
public class UsrGetInfoResGetUserPassWord {

    private final String password;

    public UsrGetInfoResGetUserPassWord(String password) {
        this.password = password;
    }

    public String getUsrGetInfoResGetUserPassWordString() {
        return password;
    }
}
