/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.RebootException): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

public class RebootException extends Exception {

    public RebootException(String message) {
        super(message);
    }
}
