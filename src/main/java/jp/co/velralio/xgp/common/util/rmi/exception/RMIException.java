package jp.co.velralio.xgp.common.util.rmi.exception;

/**
 * A failed remote call; the cause is the exception of the connection or of the called method.
 */
public class RMIException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause keeps the original connection or method exception for callers to inspect.
     */
    public RMIException(String message, Throwable cause) {
        super(message, cause);
    }
}
