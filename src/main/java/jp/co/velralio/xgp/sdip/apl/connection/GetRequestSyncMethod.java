package jp.co.velralio.xgp.sdip.apl.connection;

import java.util.Map;

/**
 * Asks the admin tool to send this device its profile (answered DEVICE_NOT_REGISTERED when the
 * admin tool does not know the device).
 */
public class GetRequestSyncMethod extends AdminToolConnection {

    public GetRequestSyncMethod(String address, String port, String siteName, String language) {
        super(address, port, siteName, language);
    }

    protected String getService() {
        return "requestSync";
    }

    /**
     * No fields of its own; only the common device address, host name and language are sent.
     */
    protected void addParameters(Map params) {
    }
}
