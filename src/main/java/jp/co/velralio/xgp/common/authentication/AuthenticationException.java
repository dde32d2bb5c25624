package jp.co.velralio.xgp.common.authentication;

/**
 * Failure of a configuration or profile operation of the authentication library.
 */
public class AuthenticationException extends AbstractException {

    private static final long serialVersionUID = 6312574117651326412L;

    public AuthenticationException(Reason reason) {
        super(reason);
    }

    public AuthenticationException(Reason reason, String message) {
        super(reason, message);
    }

    public AuthenticationException(Reason reason, String message, Throwable cause) {
        super(reason, message, cause);
    }

    public static class Reason extends AbstractReason {

        private static final long serialVersionUID = -5008806014659585717L;

        private static int nextCode = 0;

        protected Reason() {
            // Codes are given in declaration order from 0: CONFIGURATION_ERROR is 0 and
            // SERVER_NOT_FOUND is 3. Reordering the constants changes their codes, and subclass
            // instances continue from 4.
            this(nextCode++);
        }

        private Reason(int code) {
            // The category is fixed, so toString gives, for example, "11101000-0".
            super(11101000, code);
        }

        /** The configuration is wrong as a whole. */
        public static final Reason CONFIGURATION_ERROR = new Reason();

        /** A configuration parameter is wrong. */
        public static final Reason CONFIGURATION_PARAMETER_ERROR = new Reason();

        /** The server answered, but is not the expected one. */
        public static final Reason SERVER_MISMATCH = new Reason();

        /** No server could be reached. */
        public static final Reason SERVER_NOT_FOUND = new Reason();
    }
}
