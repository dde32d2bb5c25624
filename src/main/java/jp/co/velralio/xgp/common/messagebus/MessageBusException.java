package jp.co.velralio.xgp.common.messagebus;

/**
 * The MessageBus exception.
 * 
 */
public class MessageBusException extends Exception {

    /** The exception type */
    private MessageBusExceptionType type;

    /**
     * Basic constructor.
     * <p>
     * @param type The exception type
     */
    public MessageBusException(final MessageBusExceptionType type) {
        super();
        this.type = type;
    }

    /**
     * Basic constructor.
     * <p> 
     * @param type The exception type
     * @param cause Cause
     */
    public MessageBusException(final MessageBusExceptionType type, final Throwable cause) {
        // The type may be null, and getName would then throw NullPointerException.
        super(cause);
        this.type = type;
    }

    /**
     * Basic constructor.
     * <p> 
     * @param type The exception type
     * @param msg Message
     */
    public MessageBusException(final MessageBusExceptionType type, final String msg) {
        super(msg);
        this.type = type;
    }

    /**
     * Basic constructor.
     * <p> 
     * @param type The exception type
     * @param msg Message
     * @param cause Cause
     */
    public MessageBusException(final MessageBusExceptionType type, final String msg,
                                final Throwable cause) {
        super(msg, cause);
        this.type = type;
    }

    /**
     * Returns the exception type.
     * <p>
     * @return the exceptionType 
     */
    public MessageBusExceptionType getType() {
        return type;
    }

    /**
     * Returns the exception type name.
     * <p>
     * @return the exceptionName 
     */
    public String getName() {
        // This throws NullPointerException if the exception was built with a null type.
        return type.getName();
    }
}
