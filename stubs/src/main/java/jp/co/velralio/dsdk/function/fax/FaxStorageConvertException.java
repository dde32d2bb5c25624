/*
 * Stand-in for the device SDK's fax document conversion error.
 */
package jp.co.velralio.dsdk.function.fax;

public class FaxStorageConvertException extends Exception {

    private static final long serialVersionUID = 1L;

    public FaxStorageConvertException(String message) {
        super(message);
    }
}
