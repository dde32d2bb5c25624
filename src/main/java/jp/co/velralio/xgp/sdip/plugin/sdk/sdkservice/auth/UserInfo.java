/*
 * Holds one principal's user name, password, e-mail address and home directory as plain fields,
 * filled by the login parser through the setters.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * タイトル: UserInfo.java
 * </p>
 * <p>
 * 説明 : ユーザー情報クラス
 * </p>
 * 
 */
public class UserInfo {

    /** ユーザーの認証情報 */
    private String password;

    /** ユーザー名 */
    private String userName;

    /** メールアドレス */
    private String emailAddress;

    /** ホームディレクトリ */
    private String homeDirectory;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Builds a new map on each call holding only the user name and password, under
     * AuthEventNotification's key constants. E-mail and home directory are left out, and an unset
     * field is stored as a null value.
     */
    public Map getAllValue() {
        Map map = new HashMap();
        map.put(AuthEventNotification.USER_NAME_ID, userName);
        map.put(AuthEventNotification.PASSWORD_ID, password);
        return map;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setHomeDirectory(String homeDirectory) {
        this.homeDirectory = homeDirectory;
    }

    public void setPassword(String crypedPassword) {
        this.password = crypedPassword;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
