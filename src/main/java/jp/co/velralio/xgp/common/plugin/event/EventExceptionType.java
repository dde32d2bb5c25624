/*
 * Defines a closed set of exception kinds that a plugin can report, as a class with private
 * constructors and public constant instances rather than a Java enum. Each constant is built once
 * during class initialization, and its constructor registers it in the shared INDEX map under its
 * name. search then maps a name string back to that same registered instance.
 */
package jp.co.velralio.xgp.common.plugin.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * プラグインからの例外発生時に例外の種類を示す列挙型です。
 */
public final class EventExceptionType implements Serializable {

	/**
	 * Must stay declared above the constants, because static initializers run in textual order. If
	 * the constants came first, their constructors would call put on a still-null map and class
	 * initialization would fail. Keys are the names and values are the constants.
	 */
	private static final Map INDEX = new HashMap();
	
    public static final EventExceptionType NO_ERROR                       = new EventExceptionType( "NO_ERROR" );
    public static final EventExceptionType SPECIFIED_ATTRIBUTE_NOT_FOUND  = new EventExceptionType( "SPECIFIED_ATTRIBUTE_NOT_FOUND" );
    public static final EventExceptionType SPECIFIED_LANGUAGE_NOT_SUPPORTED = new EventExceptionType("SPECIFIED_LANGUAGE_NOT_SUPPORTED");
    public static final EventExceptionType SPECIFIED_UI_NOT_SUPPORTED           = new EventExceptionType("SPECIFIED_UI_NOT_SUPPORTED");
    public static final EventExceptionType FAILED_TO_ACQUIRE_LIST               = new EventExceptionType("FAILED_TO_ACQUIRE_LIST");
    public static final EventExceptionType FAILED_TO_PROCESS_DATA               = new EventExceptionType("FAILED_TO_PROCESS_DATA");
    public static final EventExceptionType ACCESS_DENIED                        = new EventExceptionType("ACCESS_DENIED");
    public static final EventExceptionType NOT_ENOUGH_DISK_SPACE                = new EventExceptionType("NOT_ENOUGH_DISK_SPACE");
    public static final EventExceptionType NOT_ENOUGH_MEMORY                    = new EventExceptionType("NOT_ENOUGH_MEMORY");
    public static final EventExceptionType SPECIFIED_FUNCTION_NOT_SUPPORTED     = new EventExceptionType("SPECIFIED_FUNCTION_NOT_SUPPORTED");
    public static final EventExceptionType SPECIFIED_METHOD_NOT_SUPPORTED		= new EventExceptionType("SPECIFIED_METHOD_NOT_SUPPORTED");
    public static final EventExceptionType INVALID_PARAMETER					= new EventExceptionType("INVALID_PARAMETER");
    public static final EventExceptionType FATAL_ERROR							= new EventExceptionType("FATAL_ERROR");
    public static final EventExceptionType UNKNOWN_ERROR						= new EventExceptionType("UNKNOWN_ERROR");
    public static final EventExceptionType UNEXPECTED_EXCEPTION					= new EventExceptionType("UNEXPECTED_EXCEPTION");
    public static final EventExceptionType SPECIFIED_PLUGIN_NOT_FOUND			= new EventExceptionType("SPECIFIED_PLUGIN_NOT_FOUND");
    public static final EventExceptionType NOT_READY							= new EventExceptionType("NOT_READY");
    public static final EventExceptionType REQUIRED_PARAMETER_NOT_FOUND			= new EventExceptionType("REQUIRED_PARAMETER_NOT_FOUND");
    public static final EventExceptionType INAPPROPRIATE_MODE					= new EventExceptionType("INAPPROPRIATE_MODE");
    public static final EventExceptionType NOT_SUPPORTED_FILE_FORMAT			= new EventExceptionType("NOT_SUPPORTED_FILE_FORMAT");
    public static final EventExceptionType INVALID_RETURN_VALUE                 = new EventExceptionType("INVALID_RETURN_VALUE");
    public static final EventExceptionType SPECIFIED_MODULE_NOT_FOUND           = new EventExceptionType("SPECIFIED_MODULE_NOT_FOUND");
    
    /**
     * Holds the name passed at construction; for every constant shown it equals the field's own
     * identifier, so ACCESS_DENIED holds "ACCESS_DENIED".
     */
    private final String exception_name;
    
    /**
     * Blocks construction without a name: any call fails at once with a checked Exception.
     */
    private EventExceptionType() throws Exception {
        throw new Exception( "The exception name not specified." );
    }
    private EventExceptionType(final String exception_name) {
        this.exception_name = exception_name;
        // Registration is a side effect of construction, so every constant can be found by search
        // once the class is initialized; a second constant built with an existing name would
        // replace the earlier map entry.
        INDEX.put( exception_name, this );
    }
    
    /**
     * 例外の名称を取得します。
     * @return 名称
     */
    public final String getName() {
        return this.exception_name;
    }
    
    public static EventExceptionType search(final String exception_name) {
		// A plain map lookup returns the constant for an exact, case-sensitive name match, and
		// null for an unknown name or for null, since nothing is stored under a null key.
		return (EventExceptionType) INDEX.get(exception_name);
	}
}
