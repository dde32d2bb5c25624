/*
 * Writes device details into a document through its DocumentHandler. Device name and MAC address
 * go under the basic section, and a separate method sets a ucPluginInfo noDevice flag of "true".
 * Both methods act only on the handler passed in and keep no state of their own.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc.util;

import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.input.uc.UCInputPlugin;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;

/**
 * <pre>
 *
 * 資料　Documentに関する機能
 * Documentハンドラー、Documentのユーティリティ機能
 *
 * </pre>
 */
public class DocumentUtil {
    /**
    * デバイス固有の情報をSDHに追加します。
    *
    * @param devProps 管理されているデバイスの属性
    * @param documentSdh Document SDHの参照
    *
    */
    public void addDevicePropertiesIntoSDH(Map devProps,
                                           DocumentHandler documentSdh) {
        String deviceName = "";
        String macAddress = null;
        //set deviceName
        if (null != devProps) {
            deviceName = (String) devProps.get("device_name");
        }
        // A null devProps, a missing device_name or an empty one all fall back to copying the
        // document's own basic hostAddress value in as device_name.
        if (deviceName == null || deviceName.equals("")) {
            UCInputPlugin.writeDebug("DataReceiver.java",
                                     "uploadData",
                                     ConfigurationKey.COMPONENT_ID,
                                     0,
                                     "deviceName=null or deviceName=empty" +
                                     ",put hostAddress as deviceName into document.xml");
            // If that fallback fails, the exception is only logged at info level and device_name
            // stays unset. The MAC address step below still runs.
            try {
                documentSdh.addProperty("basic", "device_name",
                    documentSdh.getPropertyByString("basic", "hostAddress"));
            } catch (Exception e) {
                UCInputPlugin.writeInfo("DocumentUtil.java",
                                        "addDeviceNameIntoDocument",
                                        ConfigurationKey.COMPONENT_ID,
                                        0,
                                        0, "documentSdh.addProperty(" +
                                        "DOCUMENT_BASIC,DISSETTING_SETTED_DEVICENAME)" +
                                        " exception,do nothing");
            }
        } else {
            documentSdh.addProperty("basic", "device_name", deviceName);
        }
        // The MAC address is always written. With no map or no macAddress entry, it is written as
        // an empty string.
        macAddress = "";
        if (devProps != null) {
            macAddress = (String) devProps.get("macAddress");
        }
        if (macAddress == null) {
            macAddress = "";
        }
        documentSdh.addProperty("basic",
                                "macAddress",
                                macAddress);

    }

    /**
    * document.xmlにノードucPluginInfo/noDevice:trueを作り込む
    *
    * @param documentSdh Document SDHの参照
    *
    */
    public void addNoDeviceInfoFlag(DocumentHandler documentSdh) {
        // A failure to add the flag is printed and logged but not rethrown, so the caller gets no
        // signal that the flag is absent.
        try {
            documentSdh.addProperty("ucPluginInfo", "noDevice", "true");
        } catch (Exception e) {
            String msg = "documentSdh.getPropertyByString(ucPluginInfo,noDevice" +
                         ",1) exception=" +
                         e.getMessage() +
                         "maybe wrong transmission happen";
            System.out.println(msg);
            UCInputPlugin.writeError("DocumentUtil.java",
                                     "addNoDeviceInfoFlag",
                                     ConfigurationKey.COMPONENT_ID,
                                     52020010,
                                     0,
                                     msg);
        }
    }
}
