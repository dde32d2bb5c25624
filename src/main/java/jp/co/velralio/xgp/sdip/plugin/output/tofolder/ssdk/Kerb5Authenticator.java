/*
 * Holds a JAAS Subject passed in at construction and hands it back through getSubject. It also
 * stores a user name set through setUser.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import javax.security.auth.Subject;

public class Kerb5Authenticator {

    private Subject subject = null;
    private String user = "";

    public Kerb5Authenticator(Subject subject) {
        this.subject = subject;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDomain() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    public Subject getSubject() {
        return this.subject;
    }

}
