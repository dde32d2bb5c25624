/*
 * Keeps SDIP job log values as extension properties of the inherited job log, each stored under
 * one of the string keys declared below; this class declares no instance fields of its own. Each
 * typed setter passes its value straight to the superclass setExtensionProperty, and each typed
 * getter reads it back through getPropertyOrEmpty, so callers get "" instead of null or a wrongly
 * typed value. SdipDetailLogInfo's constructor reads the job ID, generation date, job type,
 * project ID and remote-log flag from an instance of this class, so getProjectId here feeds the
 * detail log's project ID.
 */
package jp.co.velralio.xgp.sdip.log.types;

import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.LogInfo;

/**
 * SDIPジョブ情報ログ管理クラス。<br>
 *
 */
public class SdipJobLogInfo extends JobLogInfo {

	/** 拡張プロパティキー：「プロジェクト名」*/
	public static final String PROJECT_NAME;
	/** 拡張プロパティキー：「生成ジョブID」*/
	public static final String GENERATION_JOBID;
	/** 拡張プロパティキー：「ページサイズ」*/
	public static final String HEAD_PAGE_SIZE;
	/** 拡張プロパティキー：「ページ解像度」*/
	public static final String HEAD_PAGE_RESOLUTION;
	/** 拡張プロパティキー：「設定プロファイル情報」*/
	public static final String PROFILE_INFO;
	/** 拡張プロパティキー：「プロジェクトID」*/
	public static final String PROJECT_ID;
	/** 拡張プロパティキー：「原稿ページ数」*/
	public static final String SCAN_PAGE_COUNT;
	/** 拡張プロパティキー：「ＭＡＣアドレス」*/
	public static final String MAC_ADDRESS;
	/** 拡張プロパティキー：「ＩＰアドレス」*/
	public static final String HOST_ADDRESS;
	/** 拡張プロパティキー：「マシン機器名」*/
	public static final String DEVICE_NAME;
	/** 拡張プロパティキー：「スキャンタイプ」*/
	public static final String SCAN_TYPE;
	/** 拡張プロパティキー：「カラーページ数」*/
	public static final String COLOR_PAGE_COUNT;
	/** 拡張プロパティキー：「白黒ページ数」*/
	public static final String BW_PAGE_COUNT;

	static {
		// Each key's text equals its constant name; if one is changed, values already stored under
		// the old text are no longer found by the matching getter.
		PROJECT_NAME = "PROJECT_NAME";
		GENERATION_JOBID = "GENERATION_JOBID";
		HEAD_PAGE_SIZE = "HEAD_PAGE_SIZE";
		HEAD_PAGE_RESOLUTION = "HEAD_PAGE_RESOLUTION";
		PROFILE_INFO = "PROFILE_INFO";
		PROJECT_ID = "PROJECT_ID";
		SCAN_PAGE_COUNT = "SCAN_PAGE_COUNT";
		MAC_ADDRESS = "MAC_ADDRESS";
		HOST_ADDRESS = "HOST_ADDRESS";
		DEVICE_NAME = "DEVICE_NAME";
		SCAN_TYPE = "SCAN_TYPE";
		COLOR_PAGE_COUNT = "COLOR_PAGE_COUNT";
		BW_PAGE_COUNT = "BW_PAGE_COUNT";
	}

	/** 「処理ステータス」「処理完了」*/
	public static final String JOB_STATUS_COMPLETE;
	/** 「処理ステータス」「処理エラー」*/
	public static final String JOB_STATUS_ERROR;
	/** 「処理ステータス」「処理失敗」*/
	public static final String JOB_STATUS_FATAL;
	/** 「処理ステータス」「ジョブ実行待ち」*/
	public static final String JOB_STATUS_READY;
	/** 「処理ステータス」「ジョブ実行中キャンセル」*/
	public static final String JOB_STATUS_CANCEL;
	/** 「処理ステータス」「処理中」*/
	public static final String JOB_STATUS_PROCESSING;
	/** 「処理ステータス」「サスペンド中」*/
	public static final String JOB_STATUS_SUSPENDED;
	/** 「処理ステータス」「ジョブ削除」*/
	public static final String JOB_STATUS_DELETE;
	/** 「処理ステータス」「不明」*/
	public static final String JOB_STATUS_UNKNOWN;
	/** 「ジョブタイプ」「読み取り」*/
	public static final String JOB_TYPE_SCAN;
	/** 「ジョブタイプ」「ＦＡＸ送信」*/
	public static final String JOB_TYPE_FAX;

	static {
		// The "processing" and "unknown" texts match SdipDetailLogInfo.STATUS_PROCESSING and
		// STATUS_UNKNOWN, so the same word serves at job level and detail level.
		JOB_STATUS_COMPLETE = "complete";
		JOB_STATUS_ERROR = "error";
		JOB_STATUS_FATAL = "fatal";
		JOB_STATUS_READY = "ready";
		JOB_STATUS_CANCEL = "cancel";
		JOB_STATUS_PROCESSING = "processing";
		JOB_STATUS_SUSPENDED = "suspended";
		JOB_STATUS_DELETE = "delete";
		JOB_STATUS_UNKNOWN = "unknown";
		JOB_TYPE_SCAN = "scan";
		JOB_TYPE_FAX = "fax";
	}

	/**
	 * 「ステータス」スコープ値リスト取得メソッド<br>
	 *
	 * @return 「ステータス」スコープ値リスト（complete、error、fatal、ready、cancel、processing、suspended、delete）
	 */
	public static String[] getStatusList() {
		// A new array is built on each call, so a caller that edits the result does not change
		// later results. It holds eight statuses and leaves out JOB_STATUS_UNKNOWN and both job
		// types.
		return new String[] { JOB_STATUS_COMPLETE, JOB_STATUS_ERROR, JOB_STATUS_FATAL,
				JOB_STATUS_READY, JOB_STATUS_CANCEL, JOB_STATUS_PROCESSING, JOB_STATUS_SUSPENDED, JOB_STATUS_DELETE };
	}


	/**
	 * デフォルトコンストラクタ
	 */
	public SdipJobLogInfo() {
		super();
	}

	/**
	 * コンストラクタ。<br>
	 * 全インスタンス変数に対して指定されたオブジェクトの値と同じ値を持つ<br>
	 * 利用状況ログ情報オブジェクトを生成する。<br>
	 *
	 * @param sdipJobLogInfo このオブジェクトの元となる利用状況ログ情報オブジェクト
	 */
	public SdipJobLogInfo(SdipJobLogInfo sdipJobLogInfo) {
		// Since this class has no fields, the copy consists only of what the superclass
		// constructor copies, extension properties included.
		super(sdipJobLogInfo);
	}

	@Override
	public LogInfo shallowCopy() {
		// Builds the copy through the copy constructor above; the declared return type is LogInfo,
		// so callers need a cast to reach the typed getters.
		return new SdipJobLogInfo(this);
	}

	/**
	 * コンストラクタ。<br>
	 *
	 * @param jobLogInfo ジョブログ情報
	 */
	public SdipJobLogInfo(JobLogInfo jobLogInfo) {
		// Hands any JobLogInfo to the superclass constructor, so an instance can be built from a
		// job log that is not of this class; the typed getters then read whatever extension
		// properties that constructor carries over.
		super(jobLogInfo);
	}

	/**
	 * 「生成ジョブID」取得メソッド。<br>
	 *
	 * @return 「生成ジョブID」
	 */
	public String getGenerationJobId() {

		// When GENERATION_JOBID was never set, this returns "" rather than null.
		return this.getPropertyOrEmpty(GENERATION_JOBID);
	}

	/**
	 * 「生成ジョブID」設定メソッド。<br>
	 *
	 * @param generationJobId 「生成ジョブID」
	 */
	public void setGenerationJobId(String generationJobId) {

		// The value is passed on unchanged, null included; whatever gets stored, the getter turns
		// a null back into "".
		super.setExtensionProperty(GENERATION_JOBID, generationJobId);
	}

	/**
	 * 「ページ解像度」取得メソッド。<br>
	 *
	 * @return 「ページ解像度」
	 */
	public String getHeadPageResolution() {

		return this.getPropertyOrEmpty(HEAD_PAGE_RESOLUTION);
	}

	/**
	 * 「ページ解像度」設定メソッド。<br>
	 *
	 * @param pageResolution 「ページ解像度」
	 */
	public void setHeadPageResolution(String pageResolution) {

		super.setExtensionProperty(SdipJobLogInfo.HEAD_PAGE_RESOLUTION, pageResolution);
	}

	/**
	 * 「ページサイズ」取得メソッド。<br>
	 *
	 * @return 「ページサイズ」
	 */
	public String getHeadPageSize() {

		return this.getPropertyOrEmpty(HEAD_PAGE_SIZE);
	}

	/**
	 * 「ページサイズ」設定メソッド。<br>
	 *
	 * @param pageSize 「ページサイズ」
	 */
	public void setHeadPageSize(String pageSize) {

		super.setExtensionProperty(SdipJobLogInfo.HEAD_PAGE_SIZE, pageSize);
	}

	/**
	 * 「プロジェクト名」取得メソッド。<br>
	 *
	 * @return 「プロジェクト名」
	 */
	public String getProjectName() {

		return this.getPropertyOrEmpty(PROJECT_NAME);
	}

	/**
	 * 「プロジェクト名」設定メソッド。<br>
	 *
	 * @param projectName 「プロジェクト名」
	 */
	public void setProjectName(String projectName) {

		super.setExtensionProperty(SdipJobLogInfo.PROJECT_NAME, projectName);
	}

	/**
	 * 「プロジェクトID」取得メソッド。<br>
	 *
	 * @return 「プロジェクトID」
	 */
	public String getProjectId() {

		return this.getPropertyOrEmpty(PROJECT_ID);
	}

	/**
	 * 「プロジェクトID」設定メソッド。<br>
	 *
	 * @param projectId 「プロジェクトID」
	 */
	public void setProjectId(String projectId) {

		super.setExtensionProperty(SdipJobLogInfo.PROJECT_ID, projectId);
	}

	/**
	 * 「プロファイル情報」取得メソッド。<br>
	 *
	 * @return 「プロファイル情報」
	 */
	public String getProfileInfo() {

		return this.getPropertyOrEmpty(PROFILE_INFO);
	}

	/**
	 * 「プロファイル情報」設定メソッド。<br>
	 *
	 * @param value 「プロファイル情報」
	 */
	public void setProfileInfo(String value) {

		super.setExtensionProperty(SdipJobLogInfo.PROFILE_INFO, value);
	}

	/**
	 * 「原稿ページ数」設定メソッド。<br>
	 *
	 * @param value 「原稿ページ数」
	 */
	public void setScanPageCount(String value) {

		// Page counts are kept as text and never parsed here, so "12" is stored and returned as
		// "12"; any numeric check or conversion is left to the caller.
		super.setExtensionProperty(SdipJobLogInfo.SCAN_PAGE_COUNT, value);
	}

	/**
	 * 「原稿ページ数」取得メソッド。<br>
	 *
	 * @return 「原稿ページ数」
	 */
	public String getScanPageCount() {

		return this.getPropertyOrEmpty(SCAN_PAGE_COUNT);
	}

	/**
	 * 「ＭＡＣアドレス」設定メソッド。<br>
	 *
	 * @param value 「ＭＡＣアドレス」
	 */
	public void setMacAddress(String value) {

		super.setExtensionProperty(SdipJobLogInfo.MAC_ADDRESS, value);
	}

	/**
	 * 「ＭＡＣアドレス」取得メソッド。<br>
	 *
	 * @return 「ＭＡＣアドレス」
	 */
	public String getMacAddress() {

		return this.getPropertyOrEmpty(MAC_ADDRESS);
	}

	/**
	 * 「ＩＰアドレス」設定メソッド。<br>
	 *
	 * @param value 「ＩＰアドレス」
	 */
	public void setHostAddress(String value) {

		super.setExtensionProperty(SdipJobLogInfo.HOST_ADDRESS, value);
	}

	/**
	 * 「ＩＰアドレス」取得メソッド。<br>
	 *
	 * @return 「ＩＰアドレス」
	 */
	public String getHostAddress() {

		return this.getPropertyOrEmpty(HOST_ADDRESS);
	}

	/**
	 * 「マシン機器名」設定メソッド。<br>
	 *
	 * @param value 「マシン機器名」
	 */
	public void setDeviceName(String value) {

		super.setExtensionProperty(SdipJobLogInfo.DEVICE_NAME, value);
	}

	/**
	 * 「マシン機器名」取得メソッド。<br>
	 *
	 * @return 「マシン機器名」
	 */
	public String getDeviceName() {

		return this.getPropertyOrEmpty(DEVICE_NAME);
	}

	/**
	 * 「スキャンタイプ」設定メソッド。<br>
	 *
	 * @param value 「スキャンタイプ」
	 */
	public void setScanType(String value) {

		super.setExtensionProperty(SdipJobLogInfo.SCAN_TYPE, value);
	}

	/**
	 * 「スキャンタイプ」取得メソッド。<br>
	 *
	 * @return スキャンタイプ
	 */
	public String getScanType() {

		return this.getPropertyOrEmpty(SCAN_TYPE);
	}

	/**
	 * 「カラーページ数」設定メソッド。<br>
	 *
	 * @param value 「カラーページ数」
	 */
	public void setColorPageCount(String value) {

		super.setExtensionProperty(SdipJobLogInfo.COLOR_PAGE_COUNT, value);
	}

	/**
	 * 「カラーページ数」取得メソッド。<br>
	 *
	 * @return 「カラーページ数」
	 */
	public String getColorPageCount() {

		return this.getPropertyOrEmpty(COLOR_PAGE_COUNT);
	}

	/**
	 * 「白黒ページ数」設定メソッド。<br>
	 *
	 * @param value 「白黒ページ数」
	 */
	public void setBwPageCount(String value) {

		super.setExtensionProperty(SdipJobLogInfo.BW_PAGE_COUNT, value);
	}

	/**
	 * 「白黒ページ数」取得メソッド。<br>
	 *
	 * @return 「白黒ページ数」
	 */
	public String getBwPageCount() {

		return this.getPropertyOrEmpty(BW_PAGE_COUNT);
	}

	/**
	 * 文字列表現を取得します。 <br>
	 *
	 * @return 常に空文字
	 */
	public String toString(){
		// Always returns "", so printing or logging this object directly shows none of its values.
		return "";
	}

	/**
	 * 拡張プロパティの値を文字列で取得する。<br>
	 * 設定されていない場合は空文字を返す。<br>
	 *
	 * @param key 拡張プロパティキー
	 * @return 文字列
	 */
	private String getPropertyOrEmpty(String key) {
		// Starts from "" so that every path ending here without a readable string still returns
		// empty text.
		String value = "";
		try {
			// The cast fails with ClassCastException when the stored value is not a String; for
			// example an Integer 5 stored under SCAN_PAGE_COUNT ends in the catch below and reads
			// as "".
			value =(String) super.getExtensionProperty(key);
			// An unset key or a stored null both reach this check and become "".
			if (null == value) {
				value = "";
			}
		} catch (Exception e) {
			// Any exception from the lookup or the cast is swallowed, so every typed getter in
			// this class returns "" instead of throwing.
			return "";
		}
		return value;
	}
}
