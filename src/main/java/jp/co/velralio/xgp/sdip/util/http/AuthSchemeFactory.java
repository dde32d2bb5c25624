package jp.co.velralio.xgp.sdip.util.http;

import jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme;
import jp.co.velralio.xgp.sdip.util.auth.http.ssdk.SsdkKrbAuthScheme;

import org.apache.commons.httpclient.auth.AuthScheme;

/*
 * 以下の動作を行うクラス.
 * - 対象のアプリケーションが SSDK だった場合 SsdkKrbAuthScheme を返す.
 * - 対象のアプリケーションが DSDK だった場合 GSSScheme を返す.
 */
public class AuthSchemeFactory {

    /**
     * 対象のアプリケーションに相応したAuthSchemeを返すメソッド.
     * @param isSSDK 対象のアプリケーションがSSDKの場合true
     * @return 対象のアプリケーションに相応したAuthScheme
     */
    public AuthScheme getAuthScheme(boolean isSSDK) {
        // true selects the SSDK Kerberos scheme, false the GSS scheme; a new instance is returned
        // on every call.
        if (isSSDK) {
            return new SsdkKrbAuthScheme();
        } else {
            return new GSSScheme();
        }
    }
}
