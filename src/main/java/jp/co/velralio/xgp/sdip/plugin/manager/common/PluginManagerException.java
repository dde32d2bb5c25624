package jp.co.velralio.xgp.sdip.plugin.manager.common;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * Checked exception that carries a type, component ID, error code, action code and an optional map
 * of extra information.
 */
public class PluginManagerException extends Exception {
    private ExceptionType type;
    private String component_ID = null;
    private int error_Code = 0;
    private int action_Code = 0;
    private Map additional_info = null;

    /**
     * Not reachable from outside. Every public constructor takes at least a type.
     */
    private PluginManagerException() {
        super();
        type = null;
        component_ID = null;
        error_Code = 0;
        action_Code = 0;
    }

    /**
     * Copies every field from a PluginException so callers see one exception type. The original
     * exception is not kept as the cause, so its stack trace is lost.
     */
    public PluginManagerException(PluginException e) {
        super(e.getMessage());
        this.type = e.getType();
        this.component_ID = e.getComponentID();
        this.error_Code = e.getErrorCode();
        this.action_Code = e.getActionCode();
        this.additional_info = e.getAdditionalInfo();
    }

    /**
     * Leaves the message, component ID and additional info null, and both codes 0.
     */
    public PluginManagerException(ExceptionType type) {
        super();
        this.type = type;
    }

    public PluginManagerException(ExceptionType type, String component_ID,
        int error_Code, int action_Code) {
        super();
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * Only a message and a type. The component ID stays null and the codes stay 0.
     */
    public PluginManagerException(ExceptionType type, String s) {
        super(s);
        this.type = type;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    public PluginManagerException(ExceptionType type, String s,
        String component_ID, int error_Code, int action_Code) {
        super(s);
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    public PluginManagerException(ExceptionType type, String s,
        String component_ID, int error_Code, int action_Code,
        Map additionalInfo) {
        super(s);
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
        this.additional_info = additionalInfo;
    }

    /**
     * The only constructor that keeps a cause.
     */
    public PluginManagerException(ExceptionType type, String s,
        String component_ID, int error_Code, int action_Code,
        Map additionalInfo, Throwable t) {
        super(s, t);
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
        this.additional_info = additionalInfo;
    }

    /**
     * This method will return the type of this exception.
     * @return The exception type.
     */
    public ExceptionType getType() {
        return this.type;
    }

    /**
     * This method will return the name of this exception object.
     * @return The string of name.
     */
    public String getName() {
        // Throws NullPointerException when the type is null, which is possible because the type
        // constructors accept null.
        return this.type.getName();
    }

    /**
     * This method will return the component ID of this exception,
     * that will be used to recover from this exception.
     * @return The string of component ID.
     */
    public String getComponentID() {
        return this.component_ID;
    }

    /**
     * This method will set the component ID to this exception,
     * that will be used to recover from this exception.
     * @param component_ID The string of component ID.
     */
    public void setComponentID(String component_ID) {
        this.component_ID = component_ID;
    }

    /**
     * This method will return the error code of this exception,
     * that will be used to recover from this exception.
     * @return The integer value of error code.
     */
    public int getErrorCode() {
        return this.error_Code;
    }

    /**
     * This method will set the error code to this exception,
     * that will be used to recover from this exception.
     * @param error_Code The integer value of error code.
     */
    public void setErrorCode(int error_Code) {
        this.error_Code = error_Code;
    }

    /**
     * This method will return the action code of this exception,
     * that will be used to recover from this exception.
     * @return The integer value of action code.
     */
    public int getActionCode() {
        return this.action_Code;
    }

    /**
     * This method will set the action code to this exception,
     * that will be used to recover from this exception.
     * @param action_Code The integer value of action code.
     */
    public void setActionCode(int action_Code) {
        this.action_Code = action_Code;
    }

    /**
     * This method will return the additional information of this exception,
     * that will be used to recover from this exception.
     * @return The object of additional information.
     */
    public Map getAdditionalInfo() {
        // May return null, since only some constructors set this map.
        return this.additional_info;
    }

    /**
     * This method will set the additional information to this exception,
     * that will be used to recover from this exception.
     * @param additional_info The map object of additional information.
     */
    public void setAdditonalInfo(Map additional_info) {
        this.additional_info = additional_info;
    }
}
