/*
 * String resource IDs for the regex-use and flow-use locations and for the OFF and ON values; each
 * value equals its constant's name.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

public final class ResourceID {

	/**
	 * 正規表現使用のリソースID.
	 */
	public static final String USING_LOCATION_REGEX = "USING_LOCATION_REGEX";
	
	/**
	 * フロー使用のリソースID.
	 */
	public static final String USING_LOCATION_FLOW = "USING_LOCATION_FLOW";
	
	/**
	 * OFFのリソースID.
	 */
	public static final String OFF = "OFF";
	
	/**
	 * ONのリソースID.
	 */
	public static final String ON = "ON";
}
