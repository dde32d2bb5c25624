package jp.co.velralio.xgp.common.plugin.manager.common;

import java.util.Map;

/**
 * PluginHandler exception.
 */
public class PluginHandlerException extends Exception {

    /**
     * Stays null only when a constructor is given null, and getName() then throws
     * NullPointerException.
     */
    private PluginHandlerExceptionType type = null;
    /**
     * componentID associated with this instance of exception.
     */
    private String component_ID = null;
    /**
     * errorCode associated with this instance.
     */
    private int error_Code = 0;
    /**
     * actionCode associated with this instance.
     */
    private int action_Code = 0;
    /**
     * additionalInfo associated with this instance.
     */
    private Map additional_Info = null;

    /**
     * Private constructor.
     */
    private PluginHandlerException() {
        // No code path reaches this constructor; it stops an instance being made without a type.
        type = null;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType) {
        // No detail message is set, so getMessage() returns null, and both codes are 0.
        this.type = errorType;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param message detail message
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String message) {
        // The message goes to Throwable; the codes reset to 0, as in the field defaults.
        super(message);
        this.type = errorType;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param component_ID component ID
     * @param error_Code errorCode
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String component_ID,
            int error_Code) {
        // action_Code keeps its default of 0, and there is no message.
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param component_ID component ID
     * @param error_Code errorCode
     * @param action_Code actionCode
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String component_ID,
            int error_Code,
            int action_Code) {
        // Sets both codes without a message; additional_Info stays null.
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param component_ID component ID
     * @param error_Code errorCode
     * @param message detail message
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String component_ID,
            int error_Code,
            String message) {
        // action_Code keeps its default of 0 with this overload.
        super(message);
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param component_ID component ID
     * @param error_Code errorCode
     * @param action_Code actionCode
     * @param message detail message
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String component_ID,
            int error_Code,
            int action_Code, String message) {
        // Sets every field except additional_Info, which stays null.
        super(message);
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param component_ID component ID
     * @param error_Code errorCode
     * @param action_Code actionCode
     * @param message detail message
     * @param additional_Info additionalInfo
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String component_ID,
            int error_Code,
            int action_Code, String message, Map additional_Info) {
        // The map is stored as given, without a copy, so the caller and this exception share it.
        super(message);
        this.type = errorType;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
        this.additional_Info = additional_Info;
    }

    /**
     * Constructs an instance of PluginHandlerException.
     *
     * @param errorType error event type
     * @param component_ID component ID
     * @param error_Code errorCode
     * @param action_Code actionCode
     * @param message detail message
     * @param additional_Info additionalInfo
     * @param cause the cause
     */
    public PluginHandlerException(PluginHandlerExceptionType errorType, String component_ID,
            int error_Code,
            int action_Code, String message, Map additional_Info, Throwable cause) {
        this(errorType, component_ID, error_Code, action_Code, message, additional_Info);
        initCause(cause);
    }

    /**
     * Return the exception type of this event.
     *
     * @return PluginHandlerExceptionType
     */
    public PluginHandlerExceptionType getType() {
        return this.type;
    }

    /**
     * Return the name of exception type of this event.
     *
     * @return the exception name
     */
    public String getName() {
        // Throws NullPointerException if the type was given as null.
        return this.type.getName();
    }

    /**
     * Return the componentID associated with this instance.
     *
     * @return String
     */
    public String getComponentID() {
        return component_ID;
    }

    /**
     * Sets the componentID to this instance.
     *
     * @param component_ID component ID
     */
    public void setComponentID(String component_ID) {
        this.component_ID = component_ID;
    }

    /**
     * Return the errorCode associated with this instance.
     *
     * @return int
     */
    public int getErrorCode() {
        return error_Code;
    }

    /**
     * Sets the errorCode to this instance.
     *
     * @param error_Code errorCode
     */
    public void setErrorCode(int error_Code) {
        this.error_Code = error_Code;
    }

    /**
     * Return the actionCode associated with this instance.
     *
     * @return int
     */
    public int getActionCode() {
        return action_Code;
    }

    /**
     * Sets the actionCode to this instance.
     *
     * @param action_Code actionCode
     */
    public void setActionCode(int action_Code) {
        this.action_Code = action_Code;
    }

    /**
     * Return the additionalInfo associated with this instance.
     *
     * @return Map
     */
    public Map getAdditionalInfo() {
        // Returns the stored map itself, or null unless it was set.
        return additional_Info;
    }

    /**
     * Sets the additionalInfo to this instance.
     *
     * @param additional_Info additionalInfo
     */
    public void setAdditionalInfo(Map additional_Info) {
        // Stores the reference as given; passing null clears it.
        this.additional_Info = additional_Info;
    }
}
