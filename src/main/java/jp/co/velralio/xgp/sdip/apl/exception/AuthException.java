package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * Thrown when a log-in is refused (custom authentication found no valid path).
 */
public class AuthException extends Exception {

    private static final long serialVersionUID = -1830471929563741029L;

    /**
     * Carries only a message, with no error code or cause.
     */
    public AuthException(final String message) {
        super(message);
    }
}
