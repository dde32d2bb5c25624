/*
 * Stand-in for the device SDK client library's property map (log-in properties).
 */
package jp.co.velralio.ssdk.common;

import java.util.HashMap;

public class Property extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static final String USER = "jp.co.velralio.ssdk.login.user";
    public static final String PASSWORD = "jp.co.velralio.ssdk.login.password";

    public Property() {
    }

    /** Log-in properties of a user name (user or user@REALM) and password. */
    public static Property createDefaultLoginProperty(String user, String password) {
        Property p = new Property();
        p.put(USER, user);
        p.put(PASSWORD, password);
        return p;
    }
}
