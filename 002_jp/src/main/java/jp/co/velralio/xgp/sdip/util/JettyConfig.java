/*
 * Chooses the SSL key used by a Jetty web server from the GlobalConfiguration. The no-argument
 * select reads the key name and passes it to select(key), which acts only when the server type is
 * Jetty.
 */
package jp.co.velralio.xgp.sdip.util;

import java.io.IOException;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.security.JettySSL;

/**
 *
 * <p>
 * <b>概要</b><br>
 * Jetty用のSSL証明書を切り替えます。
 * <hr>
 * </p>
 *
 */
public class JettyConfig {

    private static final String GC_KEY_CURRENT_JETTY_KEY = "local.security.web-server.key";
    private static final String KEY_NONE = "none";

    /**
     * GlobalConfigurationに設定されている鍵を選択します。
     *
     * @throws IOException
     */
    public static void select() throws IOException {
        // If the key cannot be read, "none" is passed on to JettySSL.
        select(getCurrentJettyKeyStore());
    }

    /**
     * Webサーバーが Jetty の場合、指定された鍵を選択します。
     *
     * @param key
     *
     * @throws IOException
     */
    public static void select(String key) throws IOException {
        if (isJetty()) {
            JettySSL.select(key);
        }
    }

    /**
     * 現在の鍵名を取得します。取得できない場合は "none" を返します。
     *
     * @return 鍵名
     */
    private static String getCurrentJettyKeyStore() {
        try {
            // A missing key and any exception both give "none".
            return GlobalConfigurationFactory.getInstance().getString(
                    GC_KEY_CURRENT_JETTY_KEY, KEY_NONE);
        } catch (Exception e) {
            return KEY_NONE;
        }
    }

    private static boolean isJetty() {
        // An unset "xgp.webServerType" property counts as Jetty, so the switch happens unless
        // another server type is named.
        String serverType = System.getProperty("xgp.webServerType");
        if (null == serverType) {
            serverType = "jetty";
        }
        return serverType.equalsIgnoreCase("jetty");
    }

}
