package jp.co.velralio.xgp.sdip.plugin.common;

/**
 * システムパラメータの定数を表す。
 * <p class="ja">
 * これらの定数を使用してシステムパラメータの取得を行う。
 * </p>
 * <p class="en">
 * The methods take a constant and use it to identify each. 
 * </p>
 * 
 */
public class SystemParameterConstants 
{
	/**
	 * Parameter key of the requester.
	 * <p class="ja">
	 * 呼び出し元を表すパラメータキー値
	 * </p>
	 */
	public static final String KEY_REQUESTED_BY = "@RequestedBy";
	
	/**
	 * Parameter key of the requester info.	
	 * <p class="ja">呼び出し元の情報を表すパラメータキー値</p>
	 * 
	 */
	public static final String KEY_REQUESTER_INFO = "@RequesterInfo";
	
	/**
	 * Parameter key of a session id.
	 * <p class="ja">
	 * セッションID
	 * </p>
	 * 
	 */
	public static final String KEY_SESSION_ID = "@SessionID";
	
	/**
	 * Parameter key of a profile id.
	 * <p class="ja">
	 * プロファイルID
	 * </p>
	 * 
	 */
	public static final String KEY_PROFILE_ID = "@ProfileID";
	
	

	/**
	 * グループID
	 */
	public static final String KEY_GROUP_ID = "@GroupID";

	

	/**
	 * <p class="ja">
	 * プロジェクトID</p>
	 */
	public static final String KEY_PROJECT_ID = "@ProjectID";

	

	/**
	 * Parameter key for identifying instances.
	 * <p class="ja">
	 * インスタンスIDを特定するパラメータキー
	 * </p>
	 */
	public static final String KEY_INSTANCE_ID = "@InstanceID";
	
	

	/**
	 * Parameter key to specify an IP address.
	 * <p class="ja">
	 * IPアドレスを表すパラメータキー値
	 * </p>
	 */
	public static final String KEY_IP = "IP";
	
	/**
	 * Parameter key to specify a serial number.
	 * <p class="ja">
	 * シリアルナンバーを表すパラメータキー値
	 * </p>
	 */
	public static final String KEY_SERIAL_NUMBER = "SerialNumber";
	
	/**
	 * Parameter key to specify setting level.
	 * <p class="ja">
	 * 設定レベルを表すパラメータキー値
	 * </p>
	 */
	public static final String KEY_SETTING_LEVEL = "SettingLevel";
	
	/**
	 * 管理ツールからのアクセスを表すパラメータ値
	 * <p class="ja">
	 * 管理ツールからのアクセスを表すパラメータ値
	 * </p>
	 */
	public static final String VALUE_ADMIN_TOOL = "AdminTool";
	
	/**
	 * 複合機からのアクセスを表すパラメータ値
	 * <p class="ja">
	 * 複合機からのアクセスを表すパラメータ値
	 * </p>
	 */
	public static final String VALUE_MFD = "MFD";
	
	/**
	 * システムレベルからのアクセスを表すパラメータ値
	 * <p class="ja">
	 * システムレベルからのアクセスを表すパラメータ値
	 * </p>
	 */
	public static final String VALUE_SYSTEM = "System";
	
	/**
	 * プロファイルレベルからのアクセスを表すパラメータ値
	 * <p class="ja">
	 * プロファイルレベルからのアクセスを表すパラメータ値
	 * </p>
	 */
	public static final String VALUE_PROFILE = "Profile";
	
	
	/**
	 * プロジェクトレベルからのアクセスを表すパラメータ値
	 * <p class="ja">
	 * プロジェクトレベルからのアクセスを表すパラメータ値
	 * </p>
	 */
	public static final String VALUE_PROJECT = "Project";
	
}
