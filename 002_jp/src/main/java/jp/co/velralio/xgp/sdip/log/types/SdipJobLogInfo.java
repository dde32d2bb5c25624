package jp.co.velralio.xgp.sdip.log.types;

import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.LogInfo;

/**
 * Job systemにスキャンジョブ実行時のログを出力するためのclass
 *
 */
public class SdipJobLogInfo extends JobLogInfo {
	/*
	 * (1)ジョブ情報
	 */
	/**
	 * (1)ジョブ情報: プロジェクト名
	 */
	public static final String PROJECT_NAME = "PROJECT_NAME";
	
	/**
	 * (1)ジョブ情報: プロジェクトIDと文章ID
	 */
	public static final String GENERATION_JOBID = "GENERATION_JOBID";
	
	/**
	 * (1)生成文章情報: 文章サイズ
	 */
	public static final String HEAD_PAGE_SIZE = "HEAD_PAGE_SIZE";
	
	/**
	 * (1)生成文章情報: 文章解像度
	 */
	public static final String HEAD_PAGE_RESOLUTION = "HEAD_PAGE_RESOLUTION";
	 
	/*
	 * (3)ログ抽出条件
	 */
	/**
	 * (3)コントロールプロファイル: プロファイル内容
	 */
	public static final String PROFILE_INFO = "PROFILE_INFO";
	
	/**
	 * (3)コントロールプロファイル: 選択プロジェクトID
	 */
	public static final String PROJECT_ID = "PROJECT_ID";
	
	/** (3)コントロールプロファイル: スキャンページ枚数*/
	public static final String SCAN_PAGE_COUNT = "SCAN_PAGE_COUNT";
	
	/**
	 * (3)コントロールプロファイル: ユーザーがログインした端末のMACアドレス
	 */
	public static final String MAC_ADDRESS = "MAC_ADDRESS";
	
	/**
	 * (3)コントロールプロファイル: ユーザーがログインした端末のIPアドレス
	 */
	public static final String HOST_ADDRESS = "HOST_ADDRESS";
	
	/**
	 * (3)コントロールプロファイル: ジョブが発行された装置
	 */
	public static final String DEVICE_NAME = "DEVICE_NAME";
	
	/*
	 * (4) Job情報(Job Systemから取得)
	 */
	/**
	 * (4) Job情報(Job Systemから取得):ステータスのリスト
	 */
	//ステートが完了
	public static final String JOB_STATUS_COMPLETE = "complete";
	//ステートが異常
	public static final String JOB_STATUS_ERROR = "error";
	//ステートが致命的エラー
	public static final String JOB_STATUS_FATAL = "fatal";
	//ステートが準備中
	public static final String JOB_STATUS_READY = "ready";
	//ステートが中断
	public static final String JOB_STATUS_CANCEL = "cancel";
	//ステートが処理中
	public static final String JOB_STATUS_PROCESSING = "processing";
	//ステートが保留中
	public static final String JOB_STATUS_SUSPENDED = "suspended";
	//ステートが削除済み
	public static final String JOB_STATUS_DELETE = "delete";
	//ステートが不明
	public static final String JOB_STATUS_UNKNOWN = "unknown";
	
	/**
	 * (4) Job情報(Job Systemから取得): タイプ「SCAN」
	 */
	//スキャン
	public static final String JOB_TYPE_SCAN = "scan";

	/**
	 * (4) Job情報(Job Systemから取得): タイプ「FAX」
	 */
	//ファックス
	public static final String JOB_TYPE_FAX = "fax";
	
	/**
	 * 獲得するStatusのリスト
	 * @return Statusのリスト
	 */
	public static String[] getStatusList() {
		// Excludes JOB_STATUS_UNKNOWN, so "unknown" never appears in this list. A new array is
		// built on each call.
		String[] statusList = { JOB_STATUS_COMPLETE, JOB_STATUS_ERROR, JOB_STATUS_FATAL, JOB_STATUS_READY, JOB_STATUS_CANCEL, JOB_STATUS_PROCESSING, JOB_STATUS_SUSPENDED, JOB_STATUS_DELETE };
		return statusList;
	}
	
	/**
	 * デフォルトコンストラクタ
	 */
	public SdipJobLogInfo() {
		super();
	}
	
	/**
	 * コピーコンストラクタ
	 * @param param
	 */
	public SdipJobLogInfo(SdipJobLogInfo param) {
		// Holds no fields of its own; every value lives in JobLogInfo extension properties, so the
		// base copy carries them all.
		super((JobLogInfo)param);
	}

	/**
	 * ログクラスのコピーを行う
	 * @return コピーされた新しいインスタンス
	 */
	public LogInfo shallowCopy() {
		// All state sits in the base class, so this copy is as deep as the JobLogInfo copy
		// constructor makes it.
		return new SdipJobLogInfo(this);
	}
	/**
	 * JobLogInfoの内容からインスタンスを生成する
	 * @param param
	 */
	public SdipJobLogInfo(JobLogInfo param) {
		// Lets any JobLogInfo be viewed through these typed accessors over the same extension
		// keys.
		super(param);
	}

	/**
	 * (1)ジョブ情報: プロジェクトIDと文章ID
	 * @return プロジェクトIDと文章ID
	 */
	public String getGenerationJobId() {
		// Never returns null: a missing or non-String value comes back as "". The same applies to
		// every getter below.
		return (String)getStringExtensionProperty(GENERATION_JOBID);
	}
	
	public void setGenerationJobId(String orderJobId) {
		// The value is passed to the base class unchanged; a null here later reads back as "". The
		// same applies to every setter below.
		super.setExtensionProperty(GENERATION_JOBID, orderJobId);
	}
		
	/**
	 * (1)ジョブ情報: 文章解像度
	 * @return 文章解像度
	 */
	public String getHeadPageResolution() {
		return (String)getStringExtensionProperty(HEAD_PAGE_RESOLUTION);
	}
	
	/**
	 * (1)ジョブ情報: 文章解像度
	 * @param headPageResolution 新しい文章解像度
	 */
	public void setHeadPageResolution(String headPageResolution) {
		super.setExtensionProperty(HEAD_PAGE_RESOLUTION, headPageResolution);
	}
		
	/**
	 * (1)ジョブ情報: 文章サイズ
	 * @return 文章サイズ
	 */
	public String getHeadPageSize() {
		return (String)getStringExtensionProperty(HEAD_PAGE_SIZE);
	}
	
	/**
	 * (1)ジョブ情報: 文章サイズ
	 * @param headPageSize 新しい文章サイズ
	 */
	public void setHeadPageSize(String headPageSize) {
		super.setExtensionProperty(HEAD_PAGE_SIZE, headPageSize);
	}
	
	/**
	 * (1)ジョブ情報: プロジェクト名
	 * @return プロジェクト名
	 */
	public String getProjectName() {
		return (String)getStringExtensionProperty(PROJECT_NAME);
	}
	
	/**
	 * (1)ジョブ情報: プロジェクト名
	 * @param projectName 新しいプロジェクト名
	 */
	public void setProjectName(String projectName) {
		super.setExtensionProperty(PROJECT_NAME, projectName);
	}
		
	/**
	 * (3)コントロールプロファイル: 選択プロジェクトID
	 * @return プロジェクトID
	 */
	public String getProjectId() {
		// SdipDetailLogInfo(SdipJobLogInfo) copies this value, so an unset ID reaches the detail
		// record as "".
		return (String)getStringExtensionProperty(PROJECT_ID);
	}

	/**
	 *  (3)コントロールプロファイル: 選択プロジェクトID
	 * @param projectId 新しいプロジェクトID
	 */
	public void setProjectId(String projectId) {
		super.setExtensionProperty(PROJECT_ID, projectId);
	}

	/**
	 * (3)コントロールプロファイル: プロファイル内容
	 * 
	 * @return プロファイル内容
	 */
	public String getProfileInfo() {
		return (String)getStringExtensionProperty(PROFILE_INFO);
	}

	/**
	 * (3)コントロールプロファイル: プロファイル内容
	 * 
	 * @param profileInfo　新しいプロファイル内容
	 */
	public void setProfileInfo(String profileInfo) {
		super.setExtensionProperty(PROFILE_INFO, profileInfo);
	}
	
	/**
	 *  (3)コントロールプロファイル: スキャンページ枚数
	 * @param scanPageCount 新しいスキャンページ枚数
	 */
	public void setScanPageCount(String scanPageCount) {
		// The page count is kept as a String, not parsed, so callers convert it themselves.
		super.setExtensionProperty(SCAN_PAGE_COUNT, scanPageCount);
	}
	
	/**
	 *  (3)コントロールプロファイル: スキャンページ枚数
	 * @return スキャンページ枚数
	 */
	public String getScanPageCount() {
		return (String)getStringExtensionProperty(SCAN_PAGE_COUNT);
	}
	
	//macアドレス
	public void setMacAddress(String macAddress) {
		super.setExtensionProperty(MAC_ADDRESS, macAddress);
	}
	
	public String getMacAddress() {
		return (String)getStringExtensionProperty(MAC_ADDRESS);
	}
	//ipアドレス
	public void setHostAddress(String hostAddress) {
		super.setExtensionProperty(HOST_ADDRESS, hostAddress);
	}
	
	public String getHostAddress() {
		return (String)getStringExtensionProperty(HOST_ADDRESS);
	}
	
	//ジョブが発行された装置名
	public void setDeviceName(String deviceName) {
		super.setExtensionProperty(DEVICE_NAME, deviceName);
	}
	
	public String getDeviceName() {
		return (String)getStringExtensionProperty(DEVICE_NAME);
	}
	
	public String toString() {
		// Always "", so logging this object shows none of its properties.
		return "";
	}

	// 拡張プロパティを文字列で取得する。未設定または取得失敗時は空文字
	private String getStringExtensionProperty(String key) {
		// Covers both a property stored under another type, which causes a ClassCastException, and
		// any exception from the base lookup. All of them read as "".
		try {
			String value = (String) super.getExtensionProperty(key);
			return (null != value) ? value : "";
		} catch (Exception e) {
			return "";
		}
	}

}
