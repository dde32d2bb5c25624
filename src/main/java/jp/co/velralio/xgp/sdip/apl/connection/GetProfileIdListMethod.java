package jp.co.velralio.xgp.sdip.apl.connection;

import java.util.Map;

/**
 * Fetches the profiles of the admin tool (items: id, name).
 */
public class GetProfileIdListMethod extends AdminToolConnection {

    public GetProfileIdListMethod(String address, String port, String siteName, String language) {
        super(address, port, siteName, language);
    }

    protected String getService() {
        return "getProfileIdList";
    }

    /**
     * Sends only the common fields: device address, host name and language.
     */
    protected void addParameters(Map params) {
    }
}
