/*
 * Supplies the SDIP notification settings by reading keyed values from the Configuration base and
 * applying defaults. Locale, date format, administrator addresses, spool size, send interval,
 * subject and body header each come from one or more keys, with fallbacks when a key is absent or
 * unusable. The administrator list is parsed from one CSV value, and getFirstAdminMailAddress and
 * getBodyHeader build on getAdminMailAddress and getDefaultLocale. getUserMailAddress returns
 * null, so user addresses do not come from here.
 */
package jp.co.velralio.xgp.sdip.log.appender.notification;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.log.appender.notification.Configuration;
import jp.co.velralio.xgp.common.util.CSVHelper;

/**
 * ユーザ指定項目を提供する設定クラス
 *
 */
public class SdipConfiguration extends Configuration {

   
    /**
     * デフォルトのロケールを取得します。
     * 
     * @return ロケール
     */
	@Override
    public String getDefaultLocale() {
        String locale = super.getString(
                "system-settings.general.default-language", "en_US");
        // Only five-character values such as en_US are kept; anything else, such as "en", falls
        // back to en_US.
        if (5 != locale.length()) {
            locale = null;
        }
        if (null == locale) {
            locale = "en_US";
        }
        return locale;
    }

    /**
     * 日付のフォーマットを取得します。
     * 
     * @return 日付フォーマット
     */
	@Override
    public String getDateFormat() {
        String format = super.getString("system-settings.general.date-format",
                "yyyy.MM.dd");
        // The time part is always appended, so the default gives "yyyy.MM.dd HH:mm:ss z" and a
        // configured pattern supplies only the part before the time.
        return format + " HH:mm:ss z";
    }

    /**
     * 管理者のE-Mailアドレスを取得します。
     * 
     * @return 管理者のE-Mailアドレス、管理者のE-Mailアドレスが未登録ならnull
     */
    public List getAdminMailAddress() {
        String addressCSV = super.getString(
                "system-settings.administrator.mail-address", null);
        if (null != addressCSV) {
            List addresses = new ArrayList();
            // Counts the CSV fields by probing CSVHelper.indexOf with rising indexes until it
            // returns -1; that count is then passed to values.
            int toIndex = 0;
            for ( ; ; toIndex++) {
                if (CSVHelper.indexOf(addressCSV, toIndex) == -1) {
                    break;
                }
            }
            String[] dirty = CSVHelper.values(addressCSV, toIndex);
            for (int i = 0; i < dirty.length; i++) {
                // Each value is trimmed and unquoted; empty entries and repeats are skipped, so a
                // value like "p, ,p,q" gives [p, q].
                String address = CSVHelper.trimQuote(dirty[i].trim());
                if (address.equals("")) {
                    continue;
                }
                if (addresses.contains(address)) {
                    continue;
                }
                addresses.add(address);
            }
            // An empty result is reported as null, never as an empty list, so callers test only
            // for null.
            if (addresses.size() > 0) {
                return addresses;
            }
        }
        return null;
    }

    /**
     * 管理者のE-Mailアドレス1つ目を取得します。
     * 
     * @return 管理者のE-Mailアドレス、管理者のE-Mailアドレスが未登録ならnull
     */
    public String getFirstAdminMailAddress() {
        List addresses = getAdminMailAddress();
        if (null != addresses) {
            // Index 0 exists because getAdminMailAddress never returns an empty list.
            return (String) addresses.get(0);
        }
        return null;
    }

    /**
     * ユーザのE-Mailアドレスを取得します。
     * 
     * @param subject
     * @return 常にnull
     */
    public List getUserMailAddress(Subject subject) {
    	return null;
    }

    /**
     * Eメールのスプールサイズを取得します.
     * 
     * @return Eメール自送のスプールサイズ
     */
    public long getMaxSpoolSize() {
        // Number of queued messages at which AdminSMTPSender flushes; 100 by default.
        return super.getLong("tmp.NotificationSetting.notify.maxSpoolSize", 100L);
    }

    /**
     * E-mail自動送信機能を呼び出す間隔を取得します。
     * 
     * @return E-mail自動送信機能を呼び出す間隔
     */
    public long getInterval() {
            // Defaults to 60L * 1000L, that is 60000.
            return super.getLong("tmp.NotificationSetting.notify.interval",
                            60L * 1000L);
    }

    /**
     * 件名を取得します。
     * 
     * @param userLocale 使用ロケール
     * @return E-mailの件名
     */
    public String getSubject(String userLocale) {
        if (null == userLocale) {
            userLocale = getDefaultLocale();
        }

        // The fallback subject embeds the gsnx.displayName system property; if it is unset, string
        // concatenation inserts the word null.
        String displayName = System.getProperty("gsnx.displayName");
        String defaultSubject = "Error report(s) from " + displayName;
        // A locale key such as NotificationSetting.body.subject_en_US overrides the fallback.
        return super.getString("NotificationSetting.body.subject_" + userLocale,
                defaultSubject);
    }

    /**
     * ボディメッセージのヘッダを取得します。
     * 
     * @param userLocale 使用ロケール
     * @return ボディメッセージのヘッダ
     */
    public StringBuffer getBodyHeader(String userLocale) {
        if (null == userLocale) {
            userLocale = getDefaultLocale();
        }
        
        StringBuffer header = new StringBuffer();

        int lines = (int) super.getLong("NotificationSetting.body.lines", 3L);
        for (int i = 1; i <= lines; i++) {
            String message = super.getString("NotificationSetting.body.line" + i + "_" + userLocale, null);
            if (null != message) {
                header.append(message + "\r\n");
                continue;
            }
            switch(i) {
            case 1:
                header.append(super.getString("NotificationSetting.line" + i + "." + userLocale,
                        "The below job(s) have failed or some system error(s) have occurred.") +
                        "\r\n" + "\r\n");
                break;
            case 2:
                header.append(super.getString("NotificationSetting.line" + i + "." + userLocale,
                        ""));
                break;
            case 3:
                header.append(super.getString("NotificationSetting.line" + i + "." + userLocale,
                        "For more detailed information, please access the Administration Utility.") + "\r\n" + "\r\n");
                break;
            default:
                header.append("\r\n");
                break;
            }
        }
        
        return header;
    }

}
