/*
 * Holds the token and the service principal name that are used to request a Negotiate token. The
 * principal is "http@" followed by the host. The host is first canonicalized through URIUtils
 * unless a configuration flag turns that off. If the lookup fails, the failure is logged at debug
 * level and the host is used as given.
 */
package jp.co.velralio.xgp.sdip.util.auth.http.ssdk;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.URIUtils;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.httpclient.Credentials;

public class SsdkKrbCredentials implements Credentials {
    private String ssdkToken = null;
    private String servicePrincipalName = null;

    public SsdkKrbCredentials(final String ssdkToken, final String host) {
        this.ssdkToken = ssdkToken;
        // For host h, the result is "http@" plus the canonical name of h, or "http@h" when
        // conversion is disabled or fails.
        this.servicePrincipalName = "http@" + convertIpToFqdn(host);
    }

    public String getSsdkToken() {
        return this.ssdkToken;
    }

    public String getServicePrincipalName() {
        return this.servicePrincipalName;
    }

    // IPアドレスをFQDNに変換するかどうかの設定をGlobalConfigurationから読み出し、
    // 必要であればFQDNに変換する
    private static String convertIpToFqdn(final String ipAddress) {
        boolean isEnable;
        GlobalConfiguration c = (GlobalConfiguration) InstanceProvider
        .getInstance("GlobalConfiguration");
        // Defaults to true, so conversion happens when the key is absent.
        isEnable = c.getBoolean(
                "SsdkKrbCredentials.convert-ip-to-fqdn.flag", true);
        if (!isEnable) {
            return ipAddress;
        }
        try {
            return URIUtils.canonicalizeHostName(ipAddress);
        } catch (Exception e) {
            SystemLog.writeDebug("", "", "SsdkKrbCredentials",
                    "convertIpToFQDN", 0, 0,
                    "The query to the DNS server has failed. Exception:"
                    + e.getMessage() + ":" + e.toString());
        }
        return ipAddress;
    }
}
