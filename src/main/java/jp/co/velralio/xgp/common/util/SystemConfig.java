/*
 * Wraps GlobalConfiguration lookups in static getters that fall back to the caller's default. Each
 * getter asks the factory again on every call and keeps no reference of its own.
 */
package jp.co.velralio.xgp.common.util;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * System settings read from the GlobalConfiguration.<BR>
 * When the GlobalConfiguration cannot be had, or the key is absent, the default value is returned.
 */
public final class SystemConfig {

	private SystemConfig() {
	}

	/**
	 * The exception is swallowed and turned into null, which every getter below treats as a signal
	 * to use the default.
	 */
	private static GlobalConfiguration getConfiguration() {
		try {
			return GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			return null;
		}
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		GlobalConfiguration gc = getConfiguration();
		// Without a configuration the default is returned as given; otherwise it is passed on for
		// the configuration to apply.
		return (null == gc) ? defaultValue : gc.getBoolean(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		GlobalConfiguration gc = getConfiguration();
		return (null == gc) ? defaultValue : gc.getLong(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		GlobalConfiguration gc = getConfiguration();
		return (null == gc) ? defaultValue : gc.getString(key, defaultValue);
	}

	public static String[] getStringArray(String key, String[] defaultValue) {
		GlobalConfiguration gc = getConfiguration();
		return (null == gc) ? defaultValue : gc.getStringArray(key, defaultValue);
	}
}
