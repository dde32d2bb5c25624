/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.info.UserInfoVasAccess): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.info;

/**
 * Access to the device's user-info service. A PC has no such service: every request is
 * answered SDK_VAS_FALSE and no password is handed out.
 */
public class UserInfoVasAccess {

    public static final int SDK_VAS_TRUE = 1;

    public static final int SDK_VAS_FALSE = 0;

    public UserInfoVasAccess(Object caller) {
    }

    public int getUsrGetUserInfo() {
        return SDK_VAS_FALSE;
    }

    public UsrGetInfoResGetUserPassWord getUsrGetInfoResGetUserPassWord() {
        return null;
    }
}
