package jp.co.velralio.xgp.sdip.apl.adapter;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * Global Configuration reader of the large-panel app. Hands on to the 4-line app's GCAdapter,
 * which reads the same configuration.
 */
public final class GCAdapter {

	/**
	 * This class holds only static readers. Most delegate to the 4-line app's class of the same
	 * name, while the overloads with a default and getKeys read GlobalConfigurationFactory
	 * directly.
	 */
	private GCAdapter() {
	}

	public static boolean getBooleanWithFullId(String fullId) {
		return jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter.getBooleanWithFullId(fullId);
	}

	public static boolean getBooleanWithFullId(String fullId, boolean defaultValue) {
		return jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter.getBooleanWithFullId(fullId, defaultValue);
	}

	public static long getLongWithFullId(String fullId, long defaultValue) {
		return jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter.getLongWithFullId(fullId, defaultValue);
	}

	public static String getStringWithFullId(String fullId) {
		return jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter.getStringWithFullId(fullId);
	}

	/**
	 * @return the value, or defaultValue when the key can't be read
	 */
	public static String getStringWithFullId(String fullId, String defaultValue) {
		try {
			// Any Exception, including one thrown while obtaining the configuration instance,
			// returns defaultValue. A null default can therefore come back as null.
			return GlobalConfigurationFactory.getInstance().getString(fullId, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String[] getStringArrayWithFullId(String fullId) {
		return jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter.getStringArrayWithFullId(fullId);
	}

	/**
	 * @return the array, or defaultValue when the key can't be read
	 */
	public static String[] getStringArrayWithFullId(String fullId, String[] defaultValue) {
		try {
			return GlobalConfigurationFactory.getInstance().getStringArray(fullId, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getBooleanProp4Screen(String screenId, String proName) {
		return jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter.getBooleanProp4Screen(screenId, proName);
	}

	/**
	 * @return the full ids of the keys under the prefix, or null when they can't be read
	 */
	public static String[] getKeys(String prefix) {
		try {
			GlobalConfiguration gc = GlobalConfigurationFactory.getInstance();
			// A failure to obtain the instance is caught as well and also gives null, so callers
			// must check for null before iterating.
			return gc.getKeys(prefix);
		} catch (Exception e) {
			return null;
		}
	}
}
