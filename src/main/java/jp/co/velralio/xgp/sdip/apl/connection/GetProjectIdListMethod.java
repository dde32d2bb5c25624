package jp.co.velralio.xgp.sdip.apl.connection;

import java.util.Map;

/**
 * Fetches the projects of one profile of the admin tool (items: id, name).
 */
public class GetProjectIdListMethod extends AdminToolConnection {

    private final String profileId;

    public GetProjectIdListMethod(String address, String port, String siteName, String language,
            String profileId) {
        super(address, port, siteName, language);
        this.profileId = profileId;
    }

    protected String getService() {
        return "getProjectIdList";
    }

    protected void addParameters(Map params) {
        // A null profileId is sent as an empty value, since encode writes null as "".
        params.put("profileId", profileId);
    }
}
