package jp.co.velralio.xgp.common.messagebus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The MessageBus exception type.
 * 
 */
public class MessageBusExceptionType implements Serializable {

    /** All ExceptionTypes */
    private static final Map INDEX = new HashMap();

    /** Exception name */
    private final String name;

    /** Boot failed exception */
    public static final MessageBusExceptionType BOOT_FAILED = new 
        MessageBusExceptionType("BOOT_FAILED");

    /** Initialization failed exception */
    public static final MessageBusExceptionType INIT_FAILED = new 
        MessageBusExceptionType("INIT_FAILED");

    /** Parameter error*/
    public static final MessageBusExceptionType PARAMETER_ERROR = new 
        MessageBusExceptionType("PARAMETER_ERROR");

    /** Component error */
    public static final MessageBusExceptionType COMPONENT_ERROR = new 
        MessageBusExceptionType("COMPONENT_ERROR");

    /** Stop error */
    public static final MessageBusExceptionType STOP_ERROR = new 
        MessageBusExceptionType("STOP_ERROR");

    /** 
     * Basic constructor.
     * <p>
     * @param name Exception name
     */
    private MessageBusExceptionType(final String name) {
        super();
        this.name = name;
        // Each constructed constant registers itself by name, and a duplicate name would replace
        // the earlier entry; INDEX must be declared above the constants so that it exists when
        // they are created.
        INDEX.put(name, this);
    }

    /**
     * Returns the name property.
     * <p>
     * @return the name 
     */
    public String getName() {
        return name;
    }

    /**
     * Search the system responsibility exception type by exception type.
     * <p> 
     * 
     * @param exceptionName The exception type
     * @return The system responsibility exception type
     */
    public static MessageBusExceptionType lookup(final String exceptionName) {
        // An unknown name returns null.
        return (MessageBusExceptionType) INDEX.get(exceptionName);
    }
}
