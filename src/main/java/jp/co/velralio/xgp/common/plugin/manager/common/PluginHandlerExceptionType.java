package jp.co.velralio.xgp.common.plugin.manager.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The enumerated types for the PluginHandler.
 */
public class PluginHandlerExceptionType implements Serializable {

    /**
     * Instances by name
     */
    private final static Map typesByName = new HashMap();

    /**
     * Access denied
     */
    public final static PluginHandlerExceptionType ACCESS_DENIED = new PluginHandlerExceptionType("ACCESS_DENIED");
    /**
     * Storage full
     */
    public final static PluginHandlerExceptionType NOT_ENOUGH_DISK_SPACE = new PluginHandlerExceptionType("NOT_ENOUGH_DISK_SPACE");
    /**
     * Memory full
     */
    public final static PluginHandlerExceptionType NOT_ENOUGH_MEMORY = new PluginHandlerExceptionType("NOT_ENOUGH_MEMORY");
    /**
     * Unsupported function specified
     */
    public final static PluginHandlerExceptionType SPECIFIED_FUNCTION_NOT_SUPPORTED = new PluginHandlerExceptionType("SPECIFIED_FUNCTION_NOT_SUPPORTED");
    /**
     * Unsupported method specified
     */
    public final static PluginHandlerExceptionType SPECIFIED_METHOD_NOT_SUPPORTED = new PluginHandlerExceptionType("SPECIFIED_METHOD_NOT_SUPPORTED");
    /**
     * Unexpected method argument specified
     */
    public final static PluginHandlerExceptionType INVALID_PARAMETER = new PluginHandlerExceptionType("INVALID_PARAMETER");
    /**
     * Fatal processing error
     */
    public final static PluginHandlerExceptionType FATAL_ERROR = new PluginHandlerExceptionType("FATAL_ERROR");
    /**
     * Unknown error occurred.
     */
    public final static PluginHandlerExceptionType UNKNOWN_ERROR = new PluginHandlerExceptionType("UNKNOWN_ERROR");
    /**
     * Unexpected exception occurred.
     */
    public final static PluginHandlerExceptionType UNEXPECTED_EXCEPTION = new PluginHandlerExceptionType("UNEXPECTED_EXCEPTION");
    /**
     * PluginHandler is not ready.
     */
    public final static PluginHandlerExceptionType NOT_READY = new PluginHandlerExceptionType("NOT_READY");
    /**
     * The exception name.
     */
    private final String exception_name;

    /**
     * Private constructor. Always fails, since a name is required.
     *
     * @throws Exception always
     */
    private PluginHandlerExceptionType() throws Exception {
        // Throws so that no type can exist without a name to register under.
        throw new Exception("The exception name not specified.");
    }

    /**
     * Constructor
     *
     * @param exception_name PluginHandlerExceptionType name
     */
    private PluginHandlerExceptionType(String exception_name) {
        // Each instance registers itself while the static fields are being set up. typesByName is
        // declared above the constants so it already exists when they register; moving it below
        // them would make put() throw NullPointerException during class initialization. A second
        // instance with the same name would replace the first in the map.
        this.exception_name = exception_name;
        //Put the PluginHandlerExceptionType
        typesByName.put(exception_name, this);
    }

    /**
     * Returns the string of the PluginHandlerExceptionType.
     *
     * @return the string of the PluginHandlerExceptionType
     */
    public String getName() {
        // This name is also the key that search() looks up.
        return exception_name;
    }

    /**
     * Searches instance of the specified PluginHandlerExceptionType in the enum
     * class.
     *
     * @param name the name of the exception
     * @return PluginHandlerExceptionType instance, if exist. null if there is no
     * specified exception
     */
    public static PluginHandlerExceptionType search(String name) {
        // Matching is exact and case-sensitive, and an unknown name gives null. Deserialized
        // instances are never registered and are not the same objects as these constants.
        return (PluginHandlerExceptionType) typesByName.get(name);
    }
}
