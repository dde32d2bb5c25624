/*
 * Static helpers for the UI framework: single-occurrence string replacement, localized text lookup
 * through ResourceMapper using the current screen language, and typed reads from the global
 * configuration. Every configuration read goes through getGlobalConfiguration and falls back to a
 * default or null when the factory fails.
 */
package jp.co.velralio.xgp.common.uiframework.util;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.util.ResourceMapper;

public class CommonUtil {
	/**
	 * 文字列置換処理
	 * 指定文字列を、置換する
	 * 
	 * @param srcStr 元文字列
	 * @param oldStr 置換する文字列
	 * @param newStr　新しい文字列
	 * @return　置換された文字列
	 */
	public static String replaceString(String srcStr, String oldStr, String newStr){
		// Only the first occurrence is replaced, e.g. replaceString("a-b-c", "-", "+") gives
		// "a+b-c". A null or empty oldStr returns srcStr unchanged.
		if(null == oldStr || "".equals(oldStr)){
			return srcStr;
		}
		// A null replacement deletes the first match instead.
		if(null ==newStr){
			newStr = "";
		}
		if(null != srcStr){
			int stLocatin = srcStr.indexOf(oldStr);
			if(stLocatin > -1){
				StringBuffer buf = new StringBuffer();
				buf.append(srcStr.substring(0, stLocatin));
				buf.append(newStr);
				buf.append(srcStr.substring(stLocatin + oldStr.length()));
				return buf.toString();
			}
		}
		return srcStr;
	}
	
	/**
	 * リソースIDからテキストを取得
	 * @param keyGen
	 * @return
	 */
	public static String getStringFromResourceId(String keyGen){
		ResourceMapper mapper = new ResourceMapper();
		// The screen language is passed as the product-id argument of the lookup.
		String productId = ScreenManager.getInstance().getLanguage();
		return mapper.getString("esapltfm", productId, keyGen);
	}
	
	/**
	 * global configurationから値を取得する
	 * フルIDから指定したFULLキーの値を見つける
	 * @param keyGen
	 * @return 
	 */
	public static long getLongWithFullId(String keyGen, long defaultVal){
		// Returns defaultVal when no configuration instance is available.
		long returnValue = defaultVal;
		GlobalConfiguration glbConfig = getGlobalConfiguration();
		if(null != glbConfig){
			returnValue = glbConfig.getLong(keyGen, defaultVal);
		}
		return returnValue;
	}
	
	/**
	 * global configurationから値を取得する
	 * フルIDから指定したFULLキーの値を見つける
	 * @param keyGen
	 * @return 
	 */
	public static String[] getStringArray(String keyGen){
		String[] returnValue =null;
		GlobalConfiguration glbConfig = getGlobalConfiguration();
		if(null == glbConfig){
			return returnValue;
		}
		// Any exception from the lookup is swallowed and yields null, the same result as a missing
		// configuration.
		try {
			returnValue = glbConfig.getStringArray(keyGen);
		} catch (Exception e) {}
		return returnValue;
	}
	
	/**
	 * Global Configuration Interface
	 * @return
	 */
	private static GlobalConfiguration getGlobalConfiguration(){
		GlobalConfigurationExtension gconfig = null;
		try {
			// A factory failure is printed and null is returned, and the callers turn that null
			// into their fallback.
			gconfig = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			e.printStackTrace();
		}
		return gconfig;
	}
}
