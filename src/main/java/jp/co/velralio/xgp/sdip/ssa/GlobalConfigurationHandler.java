/*
 * Answers the default-language query from an injected GlobalConfiguration; every other operation
 * keeps its empty default.
 */
package jp.co.velralio.xgp.sdip.ssa;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

/**
 * GlobalConfiguration操作実装クラス。
 * 
 *
 */
public class GlobalConfigurationHandler extends DefaultSAHandler {

    /*-----------------------------------------------------------------------*
     * フィールド
     *-----------------------------------------------------------------------*/

    /** GlobalConfiguration。 */
    private GlobalConfiguration globalConfiguration;

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /**
     * GlobalConfigurationを設定する。
     * @param configurationParam 設定するGlobalConfiguration
     */
    public void setGlobalConfiguration(
            GlobalConfiguration configurationParam) {
        this.globalConfiguration = configurationParam;
    }
    
    /** {@inheritDoc} */
    public String getDefaultLanguage() {
        // 設定値から言語の選択を取得
        // globalConfigurationから言語を取得
        String language = globalConfiguration.getString(
                SSAConstants.DEFAULT_LANGUAGE);
        // Returns whatever getString gives for the DEFAULT_LANGUAGE key, null included;
        // setGlobalConfiguration must run first.
        return language;
    }
}
