package jp.co.velralio.xgp.sdip.plugin.sdk;

import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

/**
 * リソース情報展開APIクラス
 * <p>
 * 自プラグインのリソースファイルに定義されている情報を取得する際に利用するAPIを提供する。
 * </p>
 */
public class ResourceIDResolver {

    /** リソースマッパー */
    ResourceMapper mapper = null;

    /**
     * インスタンスを生成し、リソースマッパーを準備する。
     */
    public ResourceIDResolver() {

        // 準備
        mapper = new ResourceMapper();
    }

    /**
     * 指定したプラグインのリソースから、キー（resourceID）に対応する文字列を取得する。
     * @param pluginID プラグインのID
     * @param resourceID リソースID
     * @exception PluginException pluginIDまたはresourceIDがnullの場合。
     * @return String 該当リソースの文字列
     */
    public String getLocalizedText(String pluginID, String resourceID) throws PluginException {

        // 準備
        String resource = null;

        // 引数チェック
        if ((pluginID == null) || (resourceID == null)) {
            // A null ID or key is rejected before the mapper is called; lookups that find nothing
            // return whatever the mapper gives back.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        } else {
            resource = mapper.getString(pluginID, resourceID);
            return resource;
        }
    }
}
