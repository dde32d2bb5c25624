/*
 * Runs a POST against a device endpoint and retries once on a rewritten path when the first try
 * returns 404, 0 or a socket error. The outcome is recorded per device as the applicationType
 * attribute of the device entry whose ip attribute equals the request host. That recorded type
 * decides whether the first try on the original path is made at all. getApplicationType and
 * recordApplicationType both read the entries through getDeviceList, which uses the
 * DistSettingManager obtained once when the class loads.
 */
package jp.co.velralio.xgp.sdip.util.http;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpRedirector {
    /**
     * Looked up once at class load and used by every helper below, so the instance must exist
     * before the first request.
     */
    private static DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider
            .getInstance("DistSettingManager");
    
    /**
     * HttpClientクラスのexecuteMethodのラッパー.
     * まず元のURLでリクエストを行い、404もしくは0が返った場合は
     * SSDKの可能性があるため、リクエストパスの gsnx を rws/sop/gsnx に書き換え、
     * PostMethodのbodyをそのままにしてリクエストを再度送ります。
     * 判定結果(DSDK/SSDK)はデバイスの設定に記録します。
     */
    public static int checkURLAndExecuteMethod(PostMethod method,
                                               HttpClient client) throws HttpException,
                                                                 IOException {
        // 0 means no response arrived, which is the case when the first try throws
        // SocketException.
        int code = 0;
        SocketException ex = null;
        String hostName = method.getURI().getHost();
        // The URL host serves as the device key and must equal the stored ip attribute string
        // exactly.
        String ip = hostName;
        String applicationType = getApplicationType(hostName);

        /*
         * このデバイスで初めての処理もしくは以前はDSDKだったデバイスのエンドポイントの場合は、
         * まず入れ替えをせずの状態でリクエストを行う。
         */
        if (applicationType == null || applicationType.equals("DSDK")) {
            // The original URL is tried only for devices recorded as DSDK or not yet recorded; any
            // other recorded type goes straight to the rewritten URL.
            try {
                // Execute method.
                code = client.executeMethod(method);
               
            } catch (SocketException e) {
                ex = e;
            }
            /*
             * レスポンスコードが404あるいは0なら、SSDKの場合がありえるので URLを入れ替えて再度リクエストを行う
             */
            if (code == HttpStatus.SC_NOT_FOUND || code == 0) {
            } else {
                // DSDKとして記録する
                recordApplicationType("DSDK", ip);
                // Any other status, including errors such as 500, records DSDK and is returned
                // without a retry.
                return code;
            }
        }

        URI uri = method.getURI();
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        // The rebuilt URL does not keep the original port: it uses 80 for http and 443 for any
        // other scheme.
        int port = 80;
        if (!"http".equals(scheme)) {
            port = 443;
        }
        // A path that lacks /gsnx, such as a bare servlet name, gets it prefixed first.
        if (path.indexOf("/gsnx") == -1) { // サーブレット名の場合
            path = "/gsnx" + path;
        }
        // /gsnx/svc becomes /rws/sop/gsnx/svc, and /svc becomes /gsnx/svc and then
        // /rws/sop/gsnx/svc; only the first "gsnx" is replaced.
        path = path.replaceFirst("gsnx", "rws/sop/gsnx");
        String newURL = scheme + "://" + host + ":" + port + path;
        // The same PostMethod and body are sent again, and the method keeps the new URI
        // afterwards.
        method.setURI(new URI(newURL));

        // Execute method.
        code = client.executeMethod(method);
        // Only a device with no recorded type is marked SSDK, so a device recorded as DSDK keeps
        // that type even when the retry succeeds.
        if (code != HttpStatus.SC_NOT_FOUND && applicationType == null) {
            // SSDKとして記録する
            recordApplicationType("SSDK", ip);
        }
       
        // When the retry also gives 404, the socket error from the first try is rethrown;
        // otherwise the retry's code is returned.
        if (code == HttpStatus.SC_NOT_FOUND && ex != null) {
            throw ex;
        }
        return code;
    }
    
    /**
     * Updates only the first device whose ip matches; with a null ip or no match nothing is
     * stored.
     */
    private static void recordApplicationType(String type, String ip) {
        // IPアドレスがnullの場合プロパティに設定しない
        if (ip == null)
            return;
        List l = getDeviceList();
        if (l != null) {
            for (Iterator iter = l.iterator(); iter.hasNext();) {
                Map itemProp = (Map) iter.next();
                Map attr = (Map) itemProp
                        .get(DistSettingConsts.Device_Schema.ATTRIBUTE);
                String uuid = (String) itemProp
                        .get(DistSettingConsts.Common_Schema.UUID);
                String sIp = (String) attr.get("ip");
                if (ip.equals(sIp)) {
                    attr.put("applicationType", type);
                    try {
                        // The change is written back through a new DistSetting: the device is
                        // fetched by uuid, given the updated attribute map and saved, and a
                        // failure is only printed.
                        DistSetting ds = distSettingManager.createDistSetting();
                        Device d = (Device) ds.getItem(uuid);
                        d.addAttributeList(attr);
                        ds.updateItem(d);
                    } catch (DistSettingException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Returns the applicationType of the first matching device, or null when the host is null, no
     * device matches or the attribute is unset.
     */
    private static String getApplicationType(String ip) {
        // IPアドレスがnullの場合nullを返す
        if (ip == null)
            return null;
        List l = getDeviceList();
        String typeStr = null;
        if (null != l) {
            for (Iterator iter = l.iterator(); iter.hasNext();) {
                Map itemProp = (Map) iter.next();
                Map attr = (Map) itemProp
                        .get(DistSettingConsts.Device_Schema.ATTRIBUTE);
                String sIp = (String) attr.get("ip");
                if (ip.equals(sIp)) {
                    typeStr = (String) attr.get("applicationType");
                    break;
                }
            }
        }
        return typeStr;
    }
    
    /**
     * On DistSettingException the empty list created first is returned, so callers see no devices.
     */
    private static List getDeviceList() {
        List list = new ArrayList();
        DistSetting ds = distSettingManager.createDistSetting();
        List props = new ArrayList();
        props.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
        try {
            list = ds.getItemsProps(DistSettingConsts.ItemType.DEVICE, props,
                    "@UCInputPlugin");
        } catch (DistSettingException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * True only for a recorded SSDK type; unknown or unrecorded devices give false.
     */
    public static boolean isSSDKApplication(String ip){
        String type = getApplicationType(ip);
        return "SSDK".equals(type);
    }
}
