/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.LogoutEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

/** A log-out on the device: result 0 is a log-out that the applications must follow. */
public class LogoutEvent extends java.util.EventObject {

    private final int result;

    public LogoutEvent(Object source, int result) {
        super(source);
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
