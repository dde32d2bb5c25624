/*
 * Holds the plugin value used to filter devices and the attribute key names (ip, device id,
 * profile, project, serial code) read from device maps.
 */
package jp.co.velralio.xgp.sdip.util;

public class DisSettingUtilForDeviceConstas {

	public static final String UCPLUGIN_ID = "@UCInputPlugin";

	public static final String DEVICE_IP = "ip";

	public static final String DEVICE_ID = "device_id";

	public static final String PROFILE_ID = "profile_id";

	public static final String PROJECT_ID = "project_id";

	public static final String DEVICE_SERIAL_CODE = "serial_code";

}
