package jp.co.velralio.xgp.common.plugin.event;

import java.util.Map;

/**
 * Exception for the Event QCS Plugin
 */
public class EventPluginException extends Exception {

    /**
     * Stays null only when a constructor is given null, and getName() then throws
     * NullPointerException.
     */
    private EventExceptionType type = null;
    /**
     * componentID associated with this instance of exception
     */
    private String component_ID = null;
    /**
     * errorCode associated with this instance
     */
    private int error_Code = 0;
    /**
     * actionCode associated with this instance
     */
    private int action_Code = 0;
    /**
     * additionalInfo associated with this instance
     */
    private Map additional_Info = null;
    /**
     * The key to get the additional info for the plugin exception
     */
    public static String ADDITION_INSTRUCITON = "instruction";
    /**
     * The value to get the additional info for the plugin exception
     */
    public static String INSTRUCTION_CONTINUE = "continue";
    /**
     * The value to get the additional info for the plugin exception
     */
    public static String INSTRUCTION_STOP = "stop";

    /**
     * Private constructor.
     */
    private EventPluginException() {
        // No code path reaches this constructor; it stops an instance being made without a type.
        type = null;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     */
    public EventPluginException(EventExceptionType errorType) {
        // No detail message is set, so getMessage() returns null.
        this.type = errorType;
        // The codes reset to 0 here, which matches the field defaults.
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     * @param message the detail message
     */
    public EventPluginException(EventExceptionType errorType, String message) {
        // The message goes to Throwable, so getMessage() returns it.
        super(message);
        this.type = errorType;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     * @param component_ID a componentID
     * @param error_Code a error code
     */
    public EventPluginException(EventExceptionType errorType, String component_ID, int error_Code) {
        // action_Code keeps its default of 0, and there is no message.
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     * @param component_ID a componentID
     * @param error_Code a errorCode
     * @param action_Code a actionCode
     */
    public EventPluginException(EventExceptionType errorType, String component_ID, int error_Code,
            int action_Code) {
        // Sets both codes without a message; additional_Info stays null.
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     * @param component_ID a componentID
     * @param error_Code a errorCode
     * @param message a detail message
     */
    public EventPluginException(EventExceptionType errorType, String component_ID, int error_Code,
            String message) {
        // action_Code keeps its default of 0 with this overload.
        super(message);
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     * @param component_ID a componentID
     * @param error_Code a errorCode
     * @param action_Code a actionCode
     * @param message a detail message
     */
    public EventPluginException(EventExceptionType errorType, String component_ID, int error_Code,
            int action_Code,String message) {
        // Sets every field except additional_Info, which stays null.
        super(message);
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * Constructs an instance of EventPluginException.
     *
     * @param errorType an error event type
     * @param component_ID a componentID
     * @param error_Code a errorCode
     * @param action_Code a actionCode
     * @param message a detail message
     * @param additional_Info a additionalInfo
     */     
    public EventPluginException(EventExceptionType errorType, String component_ID, int error_Code,
            int action_Code, String message, Map additional_Info) {
        // The map is stored as given, without a copy, so later changes to it by the caller show
        // through getAdditionalInfo().
        super(message);
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
        this.additional_Info = additional_Info;
    }

    /**
     * Returns the exception type of this event.
     *
     * @return the exception type
     */
    public EventExceptionType getType() {
        return this.type;
    }

    /**
     * Returns the name of the exception type of this event.
     *
     * @return the name of the exception type
     */
    public String getName() {
        // Throws NullPointerException if the type was given as null.
        return this.type.getName();
    }

    /**
     * Returns the componentID associated with this instance.
     *
     * @return the componentID
     */
    public String getComponentID() {
        return component_ID;
    }

    /**
     * Set the componentID to this instance.
     *
     * @param component_ID a componentID
     */
    public void setComponentID(String component_ID) {
        this.component_ID = component_ID;
    }

    /**
     * Returns the errorCode associated with this instance.
     *
     * @return the errorCode
     */
    public int getErrorCode() {
        return error_Code;
    }

    /**
     * Set the errorCode to this instance.
     *
     * @param error_Code a errorCode
     */
    public void setErrorCode(int error_Code) {
        this.error_Code = error_Code;
    }

    /**
     * Returns the actionCode associated with this instance.
     *
     * @return the actionCode
     */
    public int getActionCode() {
        return action_Code;
    }

    /**
     * Set the actionCode to this instance.
     *
     * @param action_Code a actionCode
     */
    public void setActionCode(int action_Code) {
        this.action_Code = action_Code;
    }

    /**
     * Returns the additionalInfo associated with this instance.
     *
     * @return the additionalInfo
     */
    public Map getAdditionalInfo() {
        // Returns the stored map itself, or null unless a map was set through the last constructor
        // or the setter.
        return additional_Info;
    }

    /**
     * Set the additionalInfo to this instance.
     *
     * @param additional_Info a additionalInfo
     */
    public void setAdditionalInfo(Map additional_Info) {
        // Stores the reference as given; passing null clears it.
        this.additional_Info = additional_Info;
    }
}
