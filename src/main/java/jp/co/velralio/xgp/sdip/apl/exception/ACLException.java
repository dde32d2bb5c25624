package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * Thrown when the logged-in user has no access right to the project (ExceptionType.ACL_EXCEPTION).
 */
public class ACLException extends Exception {

    private static final long serialVersionUID = 4847102234412369945L;
    /**
     * Fixed for this class; no constructor takes a type.
     */
    private String type = ExceptionType.ACL_EXCEPTION;

    public ACLException(final String message) {
        super(message);
    }

    public String getExceptionType() {
        return this.type;
    }
}
