/*
 * Declares a typed key-value lookup in which, for each of ten value kinds, a supports method tells
 * whether a key can be read as that kind and a matching get method returns the value. As the first
 * comment states, callers check the supports method for a key before calling the getter for the
 * same key.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

public interface PluginDataExchange {
	/**
	 *	指定したキーのString値を取得できるかどうかを返します。
	 *	trueの場合、getStringValueでそのキーのStringを取り出すことができます。
	 *
	 * @param key       String値を識別するキー文字列です。
	 * @return 取得できる場合true
	 * @throws PluginException
	 */
	boolean supportsStringValue(String key)  throws PluginException;
	/**
	 * Each getter takes pluginName and callerInfo along with the key, so an implementation can
	 * answer per requesting plug-in, whereas the supports methods take only the key.
	 */
	String getStringValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsBooleanValue(String key)  throws PluginException;
	boolean getBooleanValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsIntValue(String key)  throws PluginException;
	int getIntValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsLongValue(String key)  throws PluginException;
	long getLongValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsDoubleValue(String key)  throws PluginException;
	double getDoubleValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsShortValue(String key)  throws PluginException;
	short getShortValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsFloatValue(String key)  throws PluginException;
	float getFloatValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsByteValue(String key)  throws PluginException;
	byte getByteValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsCharValue(String key)  throws PluginException;
	char getCharValue(String key, String pluginName, Object callerInfo) throws PluginException;

	boolean supportsObjectValue(String key)  throws PluginException;
	Object getObjectValue(String key, String pluginName, Object callerInfo) throws PluginException;
}
