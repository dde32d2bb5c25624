/*
 * Fixed set of named error categories in type-safe enumeration style. The private constructor
 * creates only the constants below, and each constant registers itself by name, so lookup returns
 * the same instance and categories can be compared with ==.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfigurationExceptionType {

	/** typesByName */
	private static final Map<String, GlobalConfigurationExceptionType> typesByName =
			new HashMap<String, GlobalConfigurationExceptionType>();

	/** IO_ERROR */
	public final static GlobalConfigurationExceptionType IO_ERROR = 
		 new GlobalConfigurationExceptionType( "IO_ERROR");

	/** FILE_NOT_FOUND */
	public final static GlobalConfigurationExceptionType FILE_NOT_FOUND = 
		 new GlobalConfigurationExceptionType("FILE_NOT_FOUND");

	/** VALUE_NOT_FOUND */
	public final static GlobalConfigurationExceptionType VALUE_NOT_FOUND = 
		new GlobalConfigurationExceptionType("VALUE_NOT_FOUND");

	/** DEFFERENT_TYPE */
	public final static GlobalConfigurationExceptionType DEFFERENT_TYPE = 
		 new GlobalConfigurationExceptionType("DEFFERENT_TYPE");

	/** PARAMETER_ERROR */
	public final static GlobalConfigurationExceptionType PARAMETER_ERROR = 
		new GlobalConfigurationExceptionType("PARAMETER_ERROR");

	/** RELOAD_ERROR */
	public final static GlobalConfigurationExceptionType RELOAD_ERROR =
		new GlobalConfigurationExceptionType("RELOAD_ERROR");

	/** INIT_ERROR **/
	public final static GlobalConfigurationExceptionType INIT_ERROR = 
		new GlobalConfigurationExceptionType("INIT_ERROR");

	/** MAINTENANCE_ERROR */
	public final static GlobalConfigurationExceptionType MAINTENANCE_ERROR = 
		new GlobalConfigurationExceptionType("MAINTENANCE_ERROR");

	/** XML_CONFIGURATION_EXCEPTION */
	public final static GlobalConfigurationExceptionType XML_CONFIGURATION_EXCEPTION = 
		new GlobalConfigurationExceptionType("XML_CONFIGURATION_EXCEPTION");

	/** name */
	private final String name;

	/**
	 * 
	 * @param name
	 */
	private GlobalConfigurationExceptionType(final String name)
	{
		this.name = name;

		// Registration runs while the static constants are initialised. It depends on typesByName
		// being declared above them, since static initialisers run in textual order and the map
		// would otherwise still be null.
		typesByName.put(name, this);
	}

	/**
	 * 
	 * @param name
	 * @return GlobalConfigurationExceptionType タイプ名から対応するタイプを取得する
	 */
	public static GlobalConfigurationExceptionType lookup(final String name)
	{
		// Names are matched exactly and case-sensitively, so "IO_ERROR" gives IO_ERROR; an unknown
		// or null name gives null.
		return typesByName.get(name);
	}

	/**
	 * 
	 * @return String タイプ名を取得する
	 */
	public String getName()
	{
		return name;
	}
}
