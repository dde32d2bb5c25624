/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AuthListener): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

/** Told of the device's log-ins and log-outs. */
public interface AuthListener extends java.util.EventListener {

    void login(LoginEvent event);

    void logout(LogoutEvent event);

    void release(AuthReleaseEvent event);

    void setUp(AuthSetUpEvent event);
}
