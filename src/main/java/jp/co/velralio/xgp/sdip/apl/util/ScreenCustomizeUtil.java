/*
 * Adds the current scan settings to an event's parameter map when a customized screen is
 * initialized or repainted from the scan-settings plugin. It reads per-screen attributes from the
 * ViewState cache under "screen-props" and checks the screen's "customized" flag. It then compares
 * the calling plugin's identifier with the scan-settings plugin's. Only when all checks pass does
 * it put ScreenEventReceiver's scan parameters into param under INIT_BERFORE_PARAM_KEY; in every
 * other case param is left unchanged.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.uiaction.ScreenEventReceiver;

/**
 * スクリーン カスタマイズに使用されます。
 *
 *
 */
public class ScreenCustomizeUtil {

    /**
     * 初期化時にスキャン設定値を渡すパラメータのキーとして使用されます。
     */
    public static final String INIT_BERFORE_PARAM_KEY = "_before";

    //==================================================
    // スクリーン カスタマイズ・ユーティリティ
    //==================================================
    /**
     *
     * スクリーンカスタマイズ用のパラメータを追加するメソッド。
     *
     * 初期化または再描画の際、画面がカスタマイズされていて、<br>
     * 呼び出し元のプラグインがスキャン設定である場合に、スキャン設定値をパラメータに追加します。<br>
     *
     * @param screenName 画面名
     * @param actionName イベント名
     * @param pluginData プラグイン
     * @param param イベント呼び出しパラメータ
     *
     *
     */
    public static void addCustomizeParameter(String screenName, String actionName, PluginData pluginData, Map param) {
    	Log.log(ScreenCustomizeUtil.class, "[RIS] "
    			+ "addCustomizeParameter start.");

        //---------------------------------------------------
        // 次の場合にのみ、パラメータを追加
        // 　初期化呼び出しまたはリフレッシュ スクリーン
        // 　スクリーンのカスタマイズがあるかどうかを確認
        // 　呼び出し機能がスキャン設定
        //---------------------------------------------------
        // 初期化または再描画の場合
        if (UIFrameworkConstants.ACTION_ONINIT.equalsIgnoreCase(actionName)
            || UIFrameworkConstants.ACTION_ONREPAINT.equalsIgnoreCase(actionName)) {

        	// screenProps is read as a map from screen name to attribute map cached in ViewState;
        	// a screen with no entry yields a null map and skips the rest.
        	ViewState viewState = ViewState.getInstance();
            Map screenProps = (Map)viewState.getCachedData("screen-props");
            Map map = (Map)screenProps.get(screenName);
            Log.log(ScreenCustomizeUtil.class, "[RIS] "
                    + "screenAttrs : " + map);

            if (map != null && map.containsKey("customized")) {

                Log.log(ScreenCustomizeUtil.class, "[RIS] "
                        + "exist customized key.");
                String custmized = (String)map.get("customized");
            	// Boolean.valueOf ignores case, so "true" or "TRUE" count as customized while any
            	// other text, such as "yes", does not.
            	if (custmized != null && Boolean.valueOf(custmized).booleanValue()) {

            		Log.log(ScreenCustomizeUtil.class, "[RIS] "
                    		+ "screen customized.");

            		// スキャン設定が呼ばれた場合
                    Map scanSettingInfo = XgAppUtil.getScanSettingPluginInfo();
                    String scanSettingId = PluginData.getUniqueIdentifier(scanSettingInfo);
                    // Identifiers are compared without regard to case, and a null scan-settings
                    // identifier means no match.
                    if (scanSettingId != null && scanSettingId.equalsIgnoreCase(pluginData.getUniqueIdentifier())) {
                    	Log.log(ScreenCustomizeUtil.class, "[RIS] "
                        		+ "scan settings event.");
                        // Any earlier value under "_before" in param is replaced.
                        param.put(INIT_BERFORE_PARAM_KEY, ScreenEventReceiver.getScanParam());
                    }
            	}
            }
        }
        Log.log(ScreenCustomizeUtil.class, "[RIS] "
            + "addCustomizeParameter end.");

    }
}
