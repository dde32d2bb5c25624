/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.LoginEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

/** A log-in on the device: result 0 is a success; the subject is who logged in. */
public class LoginEvent extends java.util.EventObject {

    private final int result;

    private final AuthSubject subject;

    public LoginEvent(Object source, int result, AuthSubject subject) {
        super(source);
        this.result = result;
        this.subject = subject;
    }

    public int getResult() {
        return result;
    }

    public AuthSubject getSubject() {
        return subject;
    }
}
