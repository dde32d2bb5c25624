package jp.co.velralio.xgp.sdip.plugin.manager.log;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

/**
 * ロギングプラグインの管理系を扱います。 プラグイン単位での情報提供をまとめます。
 * 
 * 
 */
public interface LogPluginManagement {

	
    /**
     * ロギングプラグインの一覧を取得します。
     * <p>
     * このメソッドはロギングプラグインを状態に関わらず取得します。
     *
     * @return ロギングプラグインリスト(Map)
     * @throws PluginManagerException プラグインマネージャからの例外
     */
    Map enumeratePlugins() throws PluginManagerException;

    /**
     * ロギングプラグインの一覧を取得します。取得するロギングプラグインの対象を引数で指定できます。
     *
     * @param enumerateMode プラグイン列挙モード
     * @return ロギングプラグインリスト(Map)
     * @throws PluginManagerException プラグインマネージャからの例外
     */
    Map enumeratePlugins(int enumerateMode) throws PluginManagerException;

    /**
     * プラグインの属性を取得します。
     * <p>プラグインのマニフェスト定義ファイル(plugin.xml)から指定された属性名([通知用属性]XMLノード名)が定義されているか
     * 取得し存在した場合は指定属性および付随する属性を含む連想配列を取得します。
     * </p>
     *
     * @param pluginId プラグインID
     * @param attributeName 属性名([通知用属性]XMLノード名)
     * @return 属性付き値。マニフェスト定義ファイルに属性が存在しない場合はNULLを返却します。 マニフェスト定義ファイルの定義構成は以下の通り。
     *
     * <pre>
     * {@literal
     * <属性名>属性値</属性名>
     * }
     * </pre>
     *
     * @exception PluginManagerException 引数が不正な場合、またはマニフェスト定義ファイル解析処理中にエラーが生じた場合。
     */
    Map getPluginAttribute(String pluginId, String attributeName) throws PluginManagerException;
}
