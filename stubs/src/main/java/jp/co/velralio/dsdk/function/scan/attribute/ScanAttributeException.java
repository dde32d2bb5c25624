/*
 * Stand-in for the device SDK's scan attribute error (an attribute value the scanner refuses).
 */
package jp.co.velralio.dsdk.function.scan.attribute;

public class ScanAttributeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScanAttributeException() {
        super();
    }

    public ScanAttributeException(String message) {
        super(message);
    }
}
