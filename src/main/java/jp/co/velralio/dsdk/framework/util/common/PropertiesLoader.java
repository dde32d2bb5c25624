/*
 * Reads a resource bundle for the default locale and copies each key and its string value into a
 * new Properties. A null or empty name returns it empty. If loading fails, the message goes to
 * ApLogStream and whatever was copied so far is returned.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class PropertiesLoader {

    public static Properties loadProperties(final String name) {
        final Properties prop = new Properties();
        if (name == null || name.length() == 0) {
            return prop;
        }

        try {
            // リソースバンドルを取得
            final ResourceBundle rb = ResourceBundle.getBundle(name, Locale
                    .getDefault());
            // プロパティを読み込み
            final Enumeration<String> keys = rb.getKeys();
            String key;
            String value;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                value = rb.getString(key);
                try {
                    // A failure storing one entry is logged, and the remaining keys are still
                    // copied.
                    prop.put(key, value);
                } catch (final Exception e) {
                	 ApLogStream.getInstance().println("[SDK_F_SCAN_]" + "Cannot get properties:" + e);
                }
            }
        } catch (final Exception e) {
            ApLogStream.getInstance().println("[SDK_F_SCAN_]" + "Cannot load Property File");
        }

        return prop;
    }
}
