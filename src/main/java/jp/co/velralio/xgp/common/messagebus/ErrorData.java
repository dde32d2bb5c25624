package jp.co.velralio.xgp.common.messagebus;

/**
 * This class consolidates error data.
 * 
 */
public class ErrorData {
    /**
     * Constant for SUCCESS.
     */
    public static final String SUCCESS =  "SUCCESS";

    /**
     * Constant for ERROR_BAD_MESSAGE.
     */
    public static final String ERROR_BAD_MESSAGE = "ERROR_BAD_MESSAGE";

    /**
     * Constant for ERROR_BAD_FORMAT_FILE.
     */
    public static final String ERROR_BAD_FORMAT_FILE = "ERROR_BAD_FORMAT_FILE";

    /**
     * Constant for ERROR_GOING_ON.
     */
    public static final String ERROR_GOING_ON = "ERROR_GOING_ON";

    /**
     * Constant for ERROR_SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWN.
     */
    public static final String ERROR_SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWN
                                                        = "SHUTDOWN_ALREADY_BEEN_SENT_SHUTDOWN";

    /**
     * Constant for ERROR_STOP_SYSTEM.
     */
    public static final String ERROR_STOP_SYSTEM = "ERROR_STOP_SYSTEM";

    /**
     * Constant for ERROR_EXCLUSION.
     */
    public static final String ERROR_EXCLUSION = "ERROR_EXCLUSION";

    /**
     * Constant for ERROR_DESTINATION_MANAGER.
     */
    public static final String ERROR_DESTINATION_MANAGER = "ERROR_DESTINATION_MANAGER";
}
