package jp.co.velralio.xgp.common.plugin.manager.utility;

/**
 * 
 * The class for PluginManagerUtilityException type definition
 * 
 */

public class PluginManagerUtilityExceptionType {

	/**
	 * exception registry for exception type's name
	 */
	private static final java.util.Map				registry = new java.util.HashMap();

	// exception types
	
	/**
	 * exception having no error
	 */
	public static final PluginManagerUtilityExceptionType NO_ERROR 							= new PluginManagerUtilityExceptionType("NO_ERROR");
	/**
	 * exception having specified data not found
	 */
	public static final PluginManagerUtilityExceptionType SPECIFIED_DATA_NOT_FOUND			= new PluginManagerUtilityExceptionType("SPECIFIED_DATA_NOT_FOUND");
	/**
	 * exception having specified language is not supported
	 */
	public static final PluginManagerUtilityExceptionType SPECIFIED_LANGUAGE_NOT_SUPPORTED	= new PluginManagerUtilityExceptionType("SPECIFIED_LANGUAGE_NOT_SUPPORTED");
	/**
	 * exception having specified function is not supported
	 */
	public static final PluginManagerUtilityExceptionType SPECIFIED_FUNCTION_NOT_SUPPORTED	= new PluginManagerUtilityExceptionType("SPECIFIED_FUNCTION_NOT_SUPPORTED");
	/**
	 * exception having invalid parameter
	 */
	public static final PluginManagerUtilityExceptionType INVALID_PARAMETER					= new PluginManagerUtilityExceptionType("INVALID_PARAMETER");
	/**
	 * exception having disk space not enough
	 */
	public static final PluginManagerUtilityExceptionType NOT_ENOUGH_DISK_SPACE				= new PluginManagerUtilityExceptionType("NOT_ENOUGH_DISK_SPACE");
	/**
	 * exception having memory is not enough
	 */
	public static final PluginManagerUtilityExceptionType NOT_ENOUGH_MEMORY 				= new PluginManagerUtilityExceptionType("NOT_ENOUGH_MEMORY");
	/**
	 * exception having IO device error
	 */
	public static final PluginManagerUtilityExceptionType IO_ERROR 							= new PluginManagerUtilityExceptionType("IO_ERROR");
	/**
	 * Unexpected Exception
	 */
	public static final PluginManagerUtilityExceptionType UNEXPECTED_EXCEPTION				= new PluginManagerUtilityExceptionType("UNEXPECTED_EXCEPTION");
	/**
	 * exception having specified Plug-in not found
	 */
	public static final PluginManagerUtilityExceptionType SPECIFIED_PLUGIN_NOT_FOUND		= new PluginManagerUtilityExceptionType("SPECIFIED_PLUGIN_NOT_FOUND");
	/**
	 * exception having not ready
	 */
	public static final PluginManagerUtilityExceptionType NOT_READY							= new PluginManagerUtilityExceptionType("NOT_READY");
	/**
	 * exception having file format not supported
	 */
	public static final PluginManagerUtilityExceptionType NOT_SUPPORTED_FILE_FORMAT		= new PluginManagerUtilityExceptionType("NOT_SUPPORTED_FILE_FORMAT");
	/**
	 * Return value is invalid
	 */
	public static final PluginManagerUtilityExceptionType INVALID_RETURN_VALUE				= new PluginManagerUtilityExceptionType("INVALID_RETURN_VALUE");
	/**
	 * Fatal Error
	 */
	public static final PluginManagerUtilityExceptionType FATAL_ERROR						= new PluginManagerUtilityExceptionType("FATAL_ERROR");

	// exception type variable for member ; must be set final
	/**
	 * exception type's name
	 */
	private final String							name;

	/**
	 * Private and always throws, so a type can only be built with a name through the other
	 * constructor.
	 */
	private PluginManagerUtilityExceptionType() 
	throws Exception
	{
		// The throw below makes any use of this constructor fail.
		super();
		throw new Exception("The exception name not specified.");
	}

	/**
	 * exception initializer
	 * this method will assigns passed parameter into member for the exception.
	 * @param name 
	 * 			specifies String name to input exception type name
	 */
	private PluginManagerUtilityExceptionType(String name){
		// registry is declared before the constants, so it already exists when each constant
		// registers itself during static initialization. Moving it below them would make registry
		// null here.
		this.name = name;
		// A repeated name would replace the earlier entry; every constant above uses a distinct
		// name.
		registry.put(name, this);
	}

	/**
	 * this method will return exception type name in String type
	 * @return exception name
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * this method will search the exception name and return registered exception 
	 * type object if the exception already defined 
	 * @param name String
	 * 			specifies exception type name
	 * @return PluginManagerUtilityExceptionType
	 */
	public static PluginManagerUtilityExceptionType search(String name){
		// Returns null for a name that no constant registered. Lookup is by exact, case-sensitive
		// string.
		return (PluginManagerUtilityExceptionType)registry.get(name);
	}
}
