package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

/**
 * 動的UI取得に実装する。
 * 
 */
public interface DynamicUI {
	/**
	 * 動的にUIを取得するためのメソッド。
	 * 
     * @param name 
     *  DynamicUIの対象となるUI名
	 * @param initialParams 
	 *  getInitialParametersで取得される初期パラメータ
     * @param locale 
     *  ロケール
     * @return 取得したUIData
	 * @throws PluginException
	 * 	<br>PluginExceptionが発生した場合にはExceptionTypeを含むPluginException
	 */
    public UIData getUI(String name, String param, String currentParams, Map initialParams, Map additionalParams, Subject subject, String locale) throws PluginException;
    
    /**
     * 初期パラメータを取得する。
     * @param pluginContext
     * @param scope
     * @return 初期パラメータ
     * @throws PluginException
     * 	<br>PluginExceptionが発生した場合にはExceptionTypeを含むPluginException
     */
    public ParameterData getInitialParameters(Map pluginContext, Map scope) throws PluginException;    
}
