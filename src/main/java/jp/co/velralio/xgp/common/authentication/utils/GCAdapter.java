/*
 * Static getters that read values from the global configuration by full key. Each call loads the
 * configuration afresh through loadConfiguration, and both a failed load and any exception from
 * the lookup turn into a fixed fallback per type: false or the caller's default for booleans, null
 * for strings and sub-keys, an empty array for string arrays, and -1 for longs. A stored -1 and a
 * failure therefore look the same to a caller of getLongWithFullId.
 */
package jp.co.velralio.xgp.common.authentication.utils;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * GC から設定値を取得するためのユーティリティ。
 */
public final class GCAdapter {
	/**
	 * 全てのキーを含む指定されたキーより、対応するブーリアン型の値を取得する。
	 * 
	 * @param p_fullKey キー
	 * @return 対応するブーリアン型の値。 デフォルト: false
	 */
	public static boolean getBooleanWithFullId(String p_fullKey) {
		GlobalConfiguration l_gc = null;
		// loadConfiguration returns null when the factory throws, so that case lands in the else
		// branch and gives the same false as a missing key.
		if ((l_gc = loadConfiguration()) != null) {
			try {
				// The catch takes any Exception, runtime ones included, so a malformed value also
				// yields false instead of propagating.
				return l_gc.getBoolean(p_fullKey, false);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 全てのキーを含む指定されたキーより、対応するブーリアン型の値を取得する。
	 * 
	 * @param p_fullKey キー
	 * @param p_defValue デフォルト値
	 * @return 値
	 */
	public static boolean getBooleanWithFullId(String p_fullKey,
		boolean p_defValue) {
		GlobalConfiguration l_gc = null;
		if ((l_gc = loadConfiguration()) != null) {
			try {
				return l_gc.getBoolean(p_fullKey, p_defValue);
			} catch (Exception e) {
				return p_defValue;
			}
		} else {
			return p_defValue;
		}
	}

	/**
	 * 全てのキーを含む指定されたキーより、文字列を取得する。
	 * 
	 * @param p_fullKey キー
	 * @return 対応する文字列。
	 */
	public static String getStringWithFullId(String p_fullKey) {
		GlobalConfiguration l_gc = null;
		if ((l_gc = loadConfiguration()) != null) {
			try {
				return l_gc.getString(p_fullKey);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
    
	/**
	 * 全てのキーを含む指定されたキーより、文字列配列を取得する。
	 * 
	 * @param p_fullKey キー
	 * @return 対応する文字列配列。
	 */
	public static String[] getStringArrayWithFullId(String p_fullKey) {
		GlobalConfiguration l_gc = null;
		if ((l_gc = loadConfiguration()) != null) {
			try {
				// Both a null configuration and an exception from this lookup fall through to the
				// empty array below.
				return l_gc.getStringArray(p_fullKey);
			} catch (Exception e) {
				// 取得に失敗した場合は空の配列を返す
			}
		}
        return new String[0];
	}

	/**
	 * 指定されたキーより、対応する long 型の値を取得する。
	 * 
	 * @param p_fullKey キー
	 * @return 対応する long 型の値。
	 */
	public static long getLongWithFullId(String p_fullKey) {
		GlobalConfiguration l_gc = null;
		if ((l_gc = loadConfiguration()) != null) {
			try {
				// -1 is the fallback for both a failed load and a failed lookup.
				return l_gc.getLong(p_fullKey);
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * 指定されたキーより、対応するキー値の配列を取得する。
	 * 
	 * @param p_key キー
	 * @return 対応するキーの配列。
	 */
	public static String[] getSubKeys(String p_key) {
		GlobalConfiguration l_gc = null;
		if ((l_gc = loadConfiguration()) != null) {
			try {
				return l_gc.getKeys(p_key);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * GC をロードする。
	 * 
	 * @return GC。エラーが発生した場合は null を返す。
	 */
	private static GlobalConfiguration loadConfiguration() {
		GlobalConfiguration l_gc = null;
		try {
			// Nothing is cached here, so every getter call goes through
			// GlobalConfigurationFactory.getInstance again.
			l_gc = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			// The exception is only printed to standard error; the caller just sees null.
			e.printStackTrace();
		}
		return l_gc;
	}

}
