package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * Thrown when a secondary PIN is refused; the error code doubles as the resource id of its message.
 */
public class SecondaryPinException extends Exception {

    private static final long serialVersionUID = 6019312775401238641L;

    public SecondaryPinException(final String errorCode) {
        super(errorCode);
    }

    /**
     * The code is stored as the message, so this always equals getMessage().
     */
    public String getErrorCode() {
        return getMessage();
    }
}
