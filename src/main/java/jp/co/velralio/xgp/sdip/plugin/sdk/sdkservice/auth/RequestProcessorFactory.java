/*
 * Maps a request path to a RequestProcessor class name and creates a new instance of that class by
 * reflection on every call.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>タイトル: RequestProcessorFactory.java</p>
 * <p>説明 :RequestProcessor Factoryクラス</p>
 * 
 */
public class RequestProcessorFactory {

    /**
     * Keys must match the path exactly, including the leading slash and letter case, e.g.
     * "/Logout".
     */
    private static Map methodNameMap = new HashMap();

    private RequestProcessor requestProcessor;

    static {
        methodNameMap.put("/Login", "jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.LoginRequestProcessor");
        methodNameMap.put("/Logout", "jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.LogoutRequestProcessor");
        methodNameMap.put("/ForceLogout", "jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.ForceLogoutRequestProcessor");
    }

    public RequestProcessorFactory() {
    }

    public RequestProcessor getRequestProcessor(String pathInfo) {
        String className = (String) methodNameMap.get(pathInfo);

        try {
            // An unknown path gives a null class name, so Class.forName throws. The exception is
            // printed, and the field still holds the processor this factory last created, or null
            // if there was none.
            requestProcessor = (RequestProcessor) Class.forName(className)
                    .newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestProcessor;
    }

}
