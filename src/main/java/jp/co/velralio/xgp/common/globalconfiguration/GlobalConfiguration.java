package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * Typed key/value store for platform-wide settings; each key carries a type from
 * GlobalConfigurationSchema.
 */
public interface GlobalConfiguration
{
	void clear();

	/**
	 * @param key
	 */
	void clearProperty(String key);

	/**
	 * @param key
	 * 
	 * @return
	 */
	String getType(String key);

	/**
	 * @param key
	 * 
	 * @return
	 */
	String getString(String key);

	/**
	 * @param key
	 * @param defaultValue
	 * 
	 * @return
	 */
	String getString(String key, String defaultValue);

	/**
	 * @param key
	 * 
	 * @return
	 */
	boolean getBoolean(String key);

	/**
	 * @param key
	 * @param defaultValue
	 * 
	 * @return
	 */
	boolean getBoolean(String key, boolean defaultValue);

	/**
	 * @param key
	 * 
	 * @return
	 */
	long getLong(String key);

	/**
	 * @param key
	 * @param defaultValue
	 * 
	 * @return
	 */
	long getLong(String key, long defaultValue);

	/**
	 * @param key
	 * 
	 * @return
	 */
	String[] getStringArray(String key);

	/**
	 * @param key
	 * @param defaultValue
	 * 
	 * @return
	 */
	String[] getStringArray(String key, String[] defaultValue);

	/**
	 * @param key
	 * 
	 * @return
	 */
	Object getUntyped(String key);

	/**
	 * @param key
	 * @param value
	 */
	void setString(String key, String value);

	/**
	 * @param key
	 * @param value
	 */
	void setBoolean(String key, boolean value);

	/**
	 * @param key
	 * @param value
	 */
	void setLong(String key, long value);

	/**
	 * @param key
	 * @param value
	 */
	void setStringArray(String key, String[] value);

	/**
	 * @param key
	 * @param value
	 * @param type
	 */
	void setUntyped(String key, Object value, GlobalConfigurationSchema type);

	/**
	 * @param key
	 * 
	 * @return
	 */
	boolean containsKey(String key);

	/**
	 * @param prefix
	 * 
	 * @return
	 */
	String[] getKeys(String prefix);

	/**
	 * @return
	 */
	String[] getKeys();

	/**
	 * @return
	 */
	boolean isEmpty();

}
