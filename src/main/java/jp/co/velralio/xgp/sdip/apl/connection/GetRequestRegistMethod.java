/*
 * Builds the registration request: the constructor keeps the device's settings, and addParameters
 * adds them as form fields after the common ones that execute sets.
 */
package jp.co.velralio.xgp.sdip.apl.connection;

import java.util.Map;

/**
 * Registers this device with the admin tool: its name, profile, whether it scans, and the
 * project and lines of fax reception.
 */
public class GetRequestRegistMethod extends AdminToolConnection {

    private final String deviceName;
    private final String profileId;
    private final boolean useScanner;
    private final boolean useFax;
    private final String projectId;
    /**
     * One flag per fax reception line, sent as faxG3-1 through faxIP.
     */
    private final boolean g3Line1;
    private final boolean g3Line2;
    private final boolean g3Line3;
    private final boolean g4;
    private final boolean internet;
    private final boolean ip;

    public GetRequestRegistMethod(String address, String port, String siteName, String language,
            String deviceName, String profileId, boolean useScanner, boolean useFax, String projectId,
            boolean g3Line1, boolean g3Line2, boolean g3Line3, boolean g4, boolean internet, boolean ip) {
        // The common address, port, site and language go to AdminToolConnection, which builds the
        // URL from them.
        super(address, port, siteName, language);
        this.deviceName = deviceName;
        this.profileId = profileId;
        this.useScanner = useScanner;
        this.useFax = useFax;
        this.projectId = projectId;
        this.g3Line1 = g3Line1;
        this.g3Line2 = g3Line2;
        this.g3Line3 = g3Line3;
        this.g4 = g4;
        this.internet = internet;
        this.ip = ip;
    }

    protected String getService() {
        return "requestRegist";
    }

    /**
     * Booleans are sent as the strings true or false, and the base class sends a null deviceName,
     * profileId or projectId as an empty field. No value is checked against another: with useFax
     * false, the line flags are still sent as given.
     */
    protected void addParameters(Map params) {
        params.put("deviceName", deviceName);
        params.put("profileId", profileId);
        params.put("useScanner", String.valueOf(useScanner));
        params.put("useFax", String.valueOf(useFax));
        params.put("projectId", projectId);
        params.put("faxG3-1", String.valueOf(g3Line1));
        params.put("faxG3-2", String.valueOf(g3Line2));
        params.put("faxG3-3", String.valueOf(g3Line3));
        params.put("faxG4", String.valueOf(g4));
        params.put("faxInternet", String.valueOf(internet));
        params.put("faxIP", String.valueOf(ip));
    }
}
