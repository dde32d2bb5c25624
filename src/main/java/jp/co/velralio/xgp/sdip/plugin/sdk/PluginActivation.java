/*
 * Reports whether a plugin name and version are activated by delegating to an ActivationHandler
 * chosen at run time. The first isActivated call builds the handler from a class name in the
 * configuration, or, if none is set, from the gsnx.type system property, and keeps it in a static
 * field for later calls.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * プラグイン有効化状態情報を取得するクラスです。
 */
public class PluginActivation {

    private static ActivationHandler handler = null;

    /**
     * 対象プラグインを指定して有効化状態を取得する.
     *
     * @param pluginName 有効化状態を取得したいプラグイン名
     * @param pluginVersion 有効化状態を取得したいプラグインのバージョン名
     * @return 有効化されていればtrue。有効化でない、あるいは判別できなければfalse
     */
    public static boolean isActivated(final String pluginName, final String pluginVersion) {
        // A failed creation is not remembered: while no handler can be made, every call repeats
        // the lookup and returns false.
        if (handler == null) {
            handler = createHandler((GlobalConfiguration)
                InstanceProvider.getInstance("GlobalConfiguration"));
        }
        return handler != null ? handler.isActivated(pluginName, pluginVersion) : false;
    }

    private static ActivationHandler createHandler(final GlobalConfiguration configuration) {
        // 設定値からハンドラのクラス名を取得
        String clsname = configuration.getString("PluginSDKForJava.ActivationCheckMethod", null);
        if (clsname == null) {
            // 設定値がなければ実行系環境タイプから判定
            String type = System.getProperty("gsnx.type");
            // For example, gsnx.type set to server or utility picks the server handler and p2p
            // picks the file handler; any other value, or no property, leaves no handler.
            if ("server".equals(type) || "utility".equals(type)) {
                clsname = "jp.co.velralio.xgp.sdip.plugin.sdk.ActivationHandlingByServer";
            } else if ("p2p".equals(type)) {
                clsname = "jp.co.velralio.xgp.sdip.plugin.sdk.ActivationHandlingByFile";
            } else {
                // 該当するハンドラなし
                clsname = null;
            }
        }

        ActivationHandler r = null;
        if (clsname != null) {
            Object o = null;
            try {
                // The class needs an accessible no-argument constructor. A loading or
                // instantiation failure, or a class that is not an ActivationHandler, yields null.
                o = Class.forName(clsname).newInstance();
            } catch (InstantiationException e) {
                o = null;
            } catch (IllegalAccessException e) {
                o = null;
            } catch (ClassNotFoundException e) {
                o = null;
            }
            r = o instanceof ActivationHandler
                ? (ActivationHandler)o : null;
        }

        return r;
    }
}
