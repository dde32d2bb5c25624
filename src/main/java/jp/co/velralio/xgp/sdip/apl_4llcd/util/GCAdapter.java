/*
 * Reads typed values from the global configuration by full key, fetching the configuration from
 * its factory on every call. If the factory reports a GlobalConfigurationException or the lookup
 * throws, each getter falls back to a fixed result: false, null, an empty array or the caller's
 * default. The two screen helpers build a key of the form
 * XG-SDiP_Application.ScreenInfo.<screen>.<property> and delegate to the single-value getters.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * Global Configurationの読込を行うアダプタクラス。
 * 
 */
public final class GCAdapter {
	
	/**
	 * boolean値をGCから読み込む。
	 * 
	 * @param fullId true / false
	 * @return 取得できない場合はfalse
	 */
	public static boolean getBooleanWithFullId(String fullId) {
			boolean flag = false;
			GlobalConfiguration gc = getConfiguration();
			if (gc != null) {
				try {
					// Even when the configuration is available, a missing key yields false through
					// the default argument.
					flag = gc.getBoolean(fullId, false);
				} catch (Exception e) {
					// キーが取得できない場合はfalse
				}
			}
			
			return flag;
		}
	
	/**
	 * String値(単数形)をGCから読み込む。
	 * 
	 * @param fullId 
	 * @return 取得できない場合はnull
	 */
	public static String getStringWithFullId(String fullId) {
			String value = null;
			GlobalConfiguration gc = getConfiguration();
			if (gc != null) {
				try {
					value = gc.getString(fullId);
				} catch (Exception e) {
					// キーが取得できない場合はnull
				}
			}
			
			return value;
		}
	
	/**
	 * 文字列型配列をGCから読み込む。
	 * 
	 * @param fullId
	 * @return 取得できない場合は空配列
	 */
	public static String[] getStringArrayWithFullId(String fullId) {
			String[] realArray = new String[0];
			GlobalConfiguration gc = getConfiguration();
			if (gc != null) {
				try {
					// A lookup that throws leaves the preallocated empty array as the result.
					realArray = gc.getStringArray(fullId);
				} catch (Exception e) {
					// キーが取得できない場合は空配列
				}
			}
			return realArray;
		}
	
	/**
	 * boolean値をGCから読み込む。
	 * 
	 * @param fullId true / false
	 * @param defaultValue デフォルト値
	 * @return 取得できない場合はデフォルト値
	 */
	public static boolean getBooleanWithFullId(String fullId, boolean defaultValue) {
			boolean flag = defaultValue;
			GlobalConfiguration gc = getConfiguration();
			if (gc != null) {
				try {
					flag = gc.getBoolean(fullId, defaultValue);
				} catch (Exception e) {
				}
			}
			return flag;
		}
	
	/**
	 * 指定スクリーンのboolean値をGCから読み込む。
	 * 
	 * @param screenId
	 * @param proName
	 * @return
	 */
	public static boolean getBooleanProp4Screen( String screenId, String proName ) {
		// For example screen "Top" and property "visible" give the key
		// XG-SDiP_Application.ScreenInfo.Top.visible, and a null screenId is appended as the text
		// "null".
		String fullId = "XG-SDiP_Application.ScreenInfo." + screenId + "." + proName;
		return getBooleanWithFullId( fullId );
	}
	
	/**
	 * 指定スクリーンの文字列値をGCから読み込む。
	 * 
	 * @param scriptName
	 * @param proName
	 * @return
	 */
	public static String getStringProp4Screen( String scriptName, String proName ) {
		// The key is built the same way as the boolean key, with the script name in the screen
		// position.
		String fullId = "XG-SDiP_Application.ScreenInfo." + scriptName + "." + proName;
		return getStringWithFullId( fullId );
	}
	
	private static GlobalConfiguration getConfiguration() {
		GlobalConfiguration gc = null;
		try {
			// A factory failure is printed and turned into null, which each getter treats as a
			// signal to return its fallback.
			gc = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException ge) {
			ge.printStackTrace();
		}
		return gc;
	}

	/**
	 * long値をGCから読み込む。
	 * 
	 * @param fullId
	 * @param defaultValue
	 * @return 取得できない場合はデフォルト値
	 */
	public static long getLongWithFullId( String fullId, long defaultValue ) {
		long value = defaultValue;
		GlobalConfiguration gc = getConfiguration();
		if ( gc != null ) {
			try {
				// SendEvent uses this for its retry timeout and sleep interval, passing 3000 and
				// 100 as the defaults.
				value = gc.getLong( fullId, defaultValue );
			} catch ( Exception e ) {
			}
		}
		return value;
	}
}
