/*
 * Stand-in for the device SDK's fax unit error.
 */
package jp.co.velralio.dsdk.function.fax;

public class FaxException extends Exception {

    private static final long serialVersionUID = 1L;

    public FaxException(String message) {
        super(message);
    }
}
