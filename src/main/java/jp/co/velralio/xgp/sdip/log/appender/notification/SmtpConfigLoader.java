/*
 * Reads every key under system-settings.administrator.mailserver from the global configuration
 * into a map keyed by the part after the last dot. Username and password values are decrypted with
 * CryptUtil and read as UTF-8; if decryption fails the value becomes empty. Any other failure
 * while reading is rethrown as an IOException.
 */
package jp.co.velralio.xgp.sdip.log.appender.notification;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.security.CryptUtil;

/**
 * SMTP設定情報を読み込むクラス
 * 
 * 
 */
final class SmtpConfigLoader {
    /**
     * メール設定を読み込む。
     * 
     * @return メール設定
     * @throws IOException
     */
    public static Map loadMailServerSettings() throws IOException {
        Map settings = new HashMap();
        try {
            GlobalConfiguration config = GlobalConfigurationFactory.getInstance();
            String[] keys = config.getKeys("system-settings.administrator.mailserver");
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                int last = key.lastIndexOf('.');
                // Keys with no dot, or a dot only at position 0, are skipped;
                // "system-settings.administrator.mailserver.SmtpServerAddress" is stored as
                // SmtpServerAddress.
                if (last > 0) {
                    String shortKey = key.substring(last + 1);
                    String value = config.getString(key, "");
                    // Matched case-insensitively, while the map keeps the key as written.
                    if (shortKey.equalsIgnoreCase("SmtpUsername") || shortKey.equalsIgnoreCase("SmtpPassword")) {
                        // 認証情報は暗号化されているため復号する
                        try {
                            byte[] sourceBytes = CryptUtil.toByteArray(value);
                            char[] keyChars = "CRYPT_KEY_PLACEHOLDER".toCharArray();
                            byte[] destBytes = CryptUtil.decrypt(sourceBytes, keyChars);
                            value = new String(destBytes, "UTF-8");
                        } catch (Exception e) {
                            value = "";
                        }
                    }
                    settings.put(shortKey, value);
                }
            }
        } catch (Exception e) {
            throw new IOException();
        }
        return settings;
    }
}
