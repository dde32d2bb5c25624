/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.info.UsrGetInfoResGetUserPassWord): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.info;

/** The answer of the user-info service: the user's password (a PC hands out none). */
public class UsrGetInfoResGetUserPassWord {

    public String getUsrGetInfoResGetUserPassWordString() {
        return null;
    }
}
