/*
 * Stand-in for the device SDK's scan error (scanner busy, bad document).
 */
package jp.co.velralio.dsdk.function.scan;

public class ScanException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScanException() {
        super();
    }

    public ScanException(String message) {
        super(message);
    }
}
