package jp.co.velralio.xgp.sdip.log.types;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.log.types.AbstractLogInfo;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.LogInfo;

/**
 * 利用状況ログ情報管理クラス。<br>
 *
 */
public class SdipDetailLogInfo extends AbstractLogInfo {

	/** 「処理ステータス」「成功」*/
	public static final String STATUS_SUCCESS;
	/** 「処理ステータス」「失敗」*/
	public static final String STATUS_FAIL;
	/** 「処理ステータス」「処理中」*/
	public static final String STATUS_PROCESSING;
	/** 「処理ステータス」「不明」*/
	public static final String STATUS_UNKNOWN;
	
	static {
		STATUS_SUCCESS = "success";
		STATUS_FAIL = "fail";
		STATUS_PROCESSING = "processing";
		STATUS_UNKNOWN = "unknown";
	}

	/**
	 * 「ステータス」スコープ値リスト取得メソッド<br>
	 *
	 * @return 「ステータス」スコープ値リスト（成功、失敗、処理中）
	 */
	public static String[] getStatusList(){
		// STATUS_UNKNOWN is left out of the list, so it holds only the three states a caller may
		// choose; a new instance still starts as unknown.
		return new String[] { STATUS_SUCCESS, STATUS_FAIL, STATUS_PROCESSING };
	}

	/**
	 * 「ジョブID」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String jobId = "";

	/**
	 * 「ステータス」インスタンス変数 <br>
	 * 初期値は「不明」。
	 */
	private String status =	SdipDetailLogInfo.STATUS_UNKNOWN;

	/**
	 * 「ジョブタイプ」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String jobType = "";

	/**
	 * 「登録日時」インスタンス変数 <br>
	 * 初期値はnull
	 */
	private Calendar generationDate = null;

	/**
	 * 「開始日時」インスタンス変数 <br>
	 * 初期値はnull
	 */
	private Calendar startDate = null;

	/**
	 * 「終了日時」インスタンス変数 <br>
	 * 初期値はnull
	 */
	private Calendar endDate = null;

	/**
	 * 「リトライ数」インスタンス変数 <br>
	 * 初期値は0。
	 */
	private int retryCount = 0;

	/**
	 * 「プラグイン情報」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String pluginInfo = "";

	/**
	 * 「コンポーネント」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String componentId = "";

	/**
	 * 「エラーコード」インスタンス変数 <br>
	 * 初期値は-1。
	 */
	private int errorCode = -1;

	/**
	 * 「アクションコード」インスタンス変数 <br>
	 * 初期値は-1。
	 */
	private int actionCode = -1;

	/**
	 * 「プラグイン名」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String pluginName = "";

	/**
	 * 「プラグイン種別」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String pluginKind = "";

	/**
	 * 「プラグインタイプ」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String pluginType = "";

	/**
	 * 「プラグインIndex」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String pluginIndex = "";

	/**
	 * 「プロジェクトID」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String projectId = "";

	/**
	 * 「アドレス」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String address = "";

	/**
	 * 「アドレスパス」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String addressPaths = "";

	/**
	 * 「アドレス数」インスタンス変数 <br>
	 * 初期値は0。
	 */
	private int addressCount = 0;

	/**
	 * 「宛先数」インスタンス変数 <br>
	 * 初期値は0。
	 */
	private int destinationCount = 0;

	/**
	 * 「ページ数」インスタンス変数 <br>
	 * 初期値は0。
	 */
	private int pageCount = 0;

	/**
	 * 「ページサイズ」インスタンス変数 <br>
	 * 初期値は0。
	 */
	private int pageSize = 0;

	/**
	 * 「リマインズ」インスタンス変数 <br>
	 * 初期値は空。
	 */
	private String remains = "";

	/**
	 * 「リマインズ回数」インスタンス変数 <br>
	 * 初期値は0。
	 */
	private int remainsCount = 0;

	/**
	 * 「個別パラメータ」インスタンス変数 <br>
	 * 初期値はnull。
	 */
	private HashMap pluginParameter = null;

	/**
	 * リモートログ管理フラグ <br>
	 * 初期値はfalse。
	 */
	private boolean remoteLog = false;

	/**
	 * コンストラクタ。<br>
	 *
	 */
	public SdipDetailLogInfo() {
		super();
	}

	/**
	 * コンストラクタ。<br>
	 *
	 * @param jobLogInfo SDIPジョブログ情報オブジェクト
	 */
	public SdipDetailLogInfo(SdipJobLogInfo jobLogInfo) {
		// The superclass copies the common log fields first; the lines after it take over only the
		// job-level values this detail record shares with its job.
		super(jobLogInfo);
		this.setJobId(jobLogInfo.getJobId());
		// A null generation date from the job leaves this field null, because the setter ignores
		// null instead of clearing.
		this.setGenerationDate(jobLogInfo.getGenerationDate());
		this.setJobType(jobLogInfo.getJobType());
		this.setProjectId(jobLogInfo.getProjectId());
		// The remote-log flag is copied so a detail record follows the same logging route as its
		// job.
		this.setRemoteLog(jobLogInfo.getRemoteLog());
	}

	/**
	 * コンストラクタ。<br>
	 *
	 * @param another このクラスのオブジェクト
	 */
	public SdipDetailLogInfo(SdipDetailLogInfo another) {
		// Fields are copied through the setters, so the dates and the parameter map are cloned
		// rather than shared with the source object.
		super(another);
		this.setJobId(another.getJobId());
		this.setGenerationDate(another.getGenerationDate());
		this.setStartDate(another.getStartDate());
		this.setEndDate(another.getEndDate());
		this.setPluginName(another.getPluginName());
		this.setPluginKind(another.getPluginKind());
		this.setPluginType(another.getPluginType());
		this.setPluginIndex(another.getPluginIndex());
		this.setJobType(another.getJobType());
		this.setProjectId(another.getProjectId());
		this.setAddress(another.getAddress());
		this.setAddressPaths(another.getAddressPaths());
		this.setAddressCount(another.getAddressCount());
		this.setDestinationCount(another.getDestinationCount());
		this.setPageSize(another.getPageSize());
		this.setPageCount(another.getPageCount());
		// The status passes through setStatus, so an empty status in the source stays empty here
		// and does not fall back to unknown.
		this.setStatus(another.getStatus());
		this.setRetryCount(another.getRetryCount());
		this.setPluginInfo(another.getPluginInfo());
		this.setComponentID(another.getComponentID());
		this.setErrorCode(another.getErrorCode());
		this.setActionCode(another.getActionCode());
		this.setRemains(another.getRemains());
		this.setRemainsCount(another.getRemainsCount());
		// If the source has no parameter map, its getter returns null and setPluginParameter
		// leaves this copy's map null as well.
		this.setPluginParameter(another.getPluginParameter());
		this.setRemoteLog(another.getRemoteLog());
	}

	/**
	 * このオブジェクトの浅いコピーを取得する。
	 *
	 * @return thisオブジェクトの浅いコピーとなる、新しいオブジェクト。
	 */
	public LogInfo shallowCopy() {
		// Dates and the parameter map are cloned by the copy constructor, while the strings are
		// shared, which is harmless because strings are immutable.
		return new SdipDetailLogInfo(this);
	}

	/**
	 * 「ジョブID」取得メソッド。<br>
	 *
	 * @return 「ジョブID」
	 */
	public String getJobId() {
		return this.jobId;
	}

	/**
	 * 「ジョブID」設定メソッド。<br>
	 *
	 * @param jobId 「ジョブID」
	 */
	public void setJobId(String jobId) {
		// Null is stored as an empty string, so getJobId never returns null.
		this.jobId = null != jobId ? jobId: "";
	}

	/**
	 * 「ステータス」取得メソッド。<br>
	 *
	 * @return 「ステータス」
	 */
	public String getStatus() {
		return this.status;
	}

	/**
	 * 「ステータス」設定メソッド。<br>
	 *
	 * @param status 「ステータス」
	 */
	public void setStatus(String status) {
		// A null status becomes an empty string, not STATUS_UNKNOWN.
		this.status = null != status ? status : "";
	}

	/**
	 * 「ジョブタイプ」取得メソッド。<br>
	 *
	 * @return 「ジョブタイプ」
	 */
	public String getJobType() {
		return this.jobType;
	}

	/**
	 * 「ジョブタイプ」設定メソッド。<br>
	 *
	 * @param jobType 「ジョブタイプ」
	 */
	public void setJobType(String jobType) {
		this.jobType = null != jobType ? jobType : "";
	}

	/**
	 * 「登録日時」取得メソッド。<br>
	 *
	 * @return 「登録日時」
	 */
	public Calendar getGenerationDate() {
		// A clone is returned so that a caller who changes the Calendar cannot change the stored
		// date.
		return (null != this.generationDate) ? (Calendar) this.generationDate.clone() : null;
	}

	/**
	 * 「登録日時」設定メソッド。<br>
	 *
	 * @param generationDate 「登録日時」
	 */
	public void setGenerationDate(Calendar generationDate) {
		// Null is ignored rather than stored, so once a date has been set it cannot be cleared
		// through this setter.
		if(null == generationDate){
			return;
		}
		// The argument is cloned so that later changes by the caller do not reach this record.
		this.generationDate = (Calendar) generationDate.clone();
	}

	/**
	 * 「開始日時」取得メソッド。<br>
	 *
	 * @return 「開始日時」
	 */
	public Calendar getStartDate() {
		// A clone is returned, and the value stays null until a non-null date is set.
		return (null != this.startDate) ? (Calendar) this.startDate.clone() : null;
	}

	/**
	 * 「開始日時」設定メソッド。<br>
	 *
	 * @param startDate 「開始日時」
	 */
	public void setStartDate(Calendar startDate) {
		// Null leaves any earlier start date in place.
		if(null == startDate){
			return;
		}
		this.startDate = (Calendar) startDate.clone();
	}

	/**
	 * 「終了日時」取得メソッド。<br>
	 *
	 * @return 「終了日時」
	 */
	public Calendar getEndDate() {
		// A clone is returned, and the value stays null until a non-null date is set.
		return (null != this.endDate) ? (Calendar) this.endDate.clone() : null;
	}

	/**
	 * 「終了日時」設定メソッド。<br>
	 *
	 * @param endDate 「終了日時」
	 */
	public void setEndDate(Calendar endDate) {
		// Null leaves any earlier end date in place.
		if(null == endDate){
			return;
		}
		this.endDate = (Calendar) endDate.clone();
	}

	/**
	 * 「リトライ数」取得メソッド。<br>
	 *
	 * @return 「リトライ数」
	 */
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * 「リトライ数」設定メソッド。<br>
	 *
	 * @param retryCount 「リトライ数」
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 「プラグイン情報」取得メソッド。<br>
	 *
	 * @return 「プラグイン情報」
	 */
	public String getPluginInfo() {
		return this.pluginInfo;
	}

	/**
	 * 「プラグイン情報」設定メソッド。<br>
	 *
	 * @param pluginInfo 「プラグイン情報」
	 */
	public void setPluginInfo(String pluginInfo) {
		this.pluginInfo = null != pluginInfo ? pluginInfo : "";
	}

	/**
	 * 「コンポーネント」取得メソッド。<br>
	 *
	 * @return 「コンポーネント」
	 */
	public String getComponentID() {
		return this.componentId;
	}

	/**
	 * 「コンポーネント」設定メソッド。<br>
	 *
	 * @param componentId 「コンポーネント」
	 */
	public void setComponentID(String componentId) {
		this.componentId = null != componentId ? componentId : "";
	}

	/**
	 * 「エラーコード」取得メソッド。<br>
	 *
	 * @return 「エラーコード」
	 */
	public int getErrorCode() {
		// This returns -1 until a code is set.
		return this.errorCode;
	}

	/**
	 * 「エラーコード」設定メソッド。<br>
	 *
	 * @param errorCode 「エラーコード」
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 「アクションコード」取得メソッド。<br>
	 *
	 * @return 「アクションコード」
	 */
	public int getActionCode() {
		// This returns -1 until a code is set.
		return this.actionCode;
	}

	/**
	 * 「アクションコード」設定メソッド。<br>
	 *
	 * @param actionCode 「アクションコード」
	 */
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/**
	 * 「プラグイン名」取得メソッド。<br>
	 *
	 * @return 「プラグイン名」
	 */
	public String getPluginName() {
		return this.pluginName;
	}

	/**
	 * 「プラグイン名」設定メソッド。<br>
	 *
	 * @param pluginName 「プラグイン名」
	 */
	public void setPluginName(String pluginName) {
		this.pluginName = null != pluginName ? pluginName : "";
	}

	/**
	 * 「プラグイン種別」取得メソッド。<br>
	 *
	 * @return 「プラグイン種別」
	 */
	public String getPluginKind() {
		return this.pluginKind;
	}

	/**
	 * 「プラグイン種別」設定メソッド。<br>
	 *
	 * @param pluginKind 「プラグイン種別」
	 */
	public void setPluginKind(String pluginKind) {
		this.pluginKind = null != pluginKind ? pluginKind : "";
	}

	/**
	 * 「プラグインタイプ」取得メソッド。<br>
	 *
	 * @return 「プラグインタイプ」
	 */
	public String getPluginType() {
		return this.pluginType;
	}

	/**
	 * 「プラグインタイプ」設定メソッド。<br>
	 *
	 * @param pluginType 「プラグインタイプ」
	 */
	public void setPluginType(String pluginType) {
		this.pluginType = null != pluginType ? pluginType : "";
	}

	/**
	 * 「プラグインIndex」取得メソッド。<br>
	 *
	 * @return 「プラグインIndex」
	 */
	public String getPluginIndex() {
		return this.pluginIndex;
	}

	/**
	 * 「プラグインIndex」設定メソッド。<br>
	 *
	 * @param pluginIndex 「プラグインIndex」
	 */
	public void setPluginIndex(String pluginIndex) {
		this.pluginIndex = null != pluginIndex ? pluginIndex : "";
	}

	/**
	 * 「プロジェクトID」取得メソッド。<br>
	 *
	 * @return 「プロジェクトID」
	 */
	public String getProjectId() {
		return this.projectId;
	}

	/**
	 * 「プロジェクトID」設定メソッド。<br>
	 *
	 * @param projectId 「プロジェクトID」
	 */
	public void setProjectId(String projectId) {
		this.projectId = null != projectId ? projectId : "";
	}

	/**
	 * 「アドレス」取得メソッド。<br>
	 *
	 * @return 「アドレス」
	 */
	public String getAddress() {
		return this.address;
	}

	/**
	 * 「アドレス」設定メソッド。<br>
	 *
	 * @param address 「アドレス」
	 */
	public void setAddress(String address) {
		this.address = null != address ? address : "";
	}

	/**
	 * 「アドレスパス」取得メソッド。<br>
	 *
	 * @return 「アドレスパス」
	 */
	public String getAddressPaths() {
		return this.addressPaths;
	}

	/**
	 * 「アドレスパス」設定メソッド。<br>
	 *
	 * @param addressPaths 「アドレスパス」
	 */
	public void setAddressPaths(String addressPaths) {
		this.addressPaths = null != addressPaths ? addressPaths : "";
	}

	/**
	 * 「アドレス数」取得メソッド。<br>
	 *
	 * @return 「アドレス数」
	 */
	public int getAddressCount() {
		return this.addressCount;
	}

	/**
	 * 「アドレス数」設定メソッド。<br>
	 *
	 * @param addressCount 「アドレス数」
	 */
	public void setAddressCount(int addressCount) {
		this.addressCount = addressCount;
	}

	/**
	 * 「宛先数」取得メソッド。<br>
	 *
	 * @return 「宛先数」
	 */
	public int getDestinationCount() {
		return this.destinationCount;
	}

	/**
	 * 「宛先数」設定メソッド。<br>
	 *
	 * @param destinationCount 「宛先数」
	 */
	public void setDestinationCount(int destinationCount) {
		this.destinationCount = destinationCount;
	}

	/**
	 * 「ページ数」取得メソッド。<br>
	 *
	 * @return 「ページ数」
	 */
	public int getPageCount() {
		return this.pageCount;
	}

	/**
	 * 「ページ数」設定メソッド。<br>
	 *
	 * @param pageCount 「ページ数」
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * 「ページサイズ」取得メソッド。<br>
	 *
	 * @return 「ページサイズ」
	 */
	public int getPageSize() {
		return this.pageSize;
	}

	/**
	 * 「ページサイズ」設定メソッド。<br>
	 *
	 * @param pageSize 「ページサイズ」
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 「リマインズ」取得メソッド。<br>
	 *
	 * @return 「リマインズ」
	 */
	public String getRemains() {
		return this.remains;
	}

	/**
	 * 「リマインズ」設定メソッド。<br>
	 *
	 * @param remains 「リマインズ」
	 */
	public void setRemains(String remains) {
		this.remains = null != remains ? remains : "";
	}

	/**
	 * 「リマインズ回数」取得メソッド。<br>
	 *
	 * @return 「リマインズ回数」
	 */
	public int getRemainsCount() {
		return this.remainsCount;
	}

	/**
	 * 「リマインズ回数」設定メソッド。<br>
	 *
	 * @param remainsCount 「リマインズ回数」
	 */
	public void setRemainsCount(int remainsCount) {
		this.remainsCount = remainsCount;
	}

	/**
	 * 「個別パラメータ」取得メソッド。<br>
	 *
	 * @return 「個別パラメータ」
	 */
	public Map getPluginParameter() {
		// When no map has been set, the clone call throws and the catch turns this into a null
		// return, so callers must expect null.
		Map map = null;
		try{
			// HashMap.clone copies only the entries, so the keys and values are still shared with
			// this object.
			map = (Map) this.pluginParameter.clone();
		} catch (Exception e) {
			map = null;
		}
		return map;
	}

	/**
	 * 「個別パラメータ」設定メソッド。<br>
	 *
	 * @param pluginParameter 「個別パラメータ」
	 */
	public void setPluginParameter(Map pluginParameter) {
		try{
			// A fresh map is created on every call, so the caller's map is never stored directly.
			this.pluginParameter = new HashMap();
			// A null argument makes putAll throw, and the catch then leaves the field null instead
			// of holding an empty map.
			this.pluginParameter.putAll(pluginParameter);
		} catch (Exception e) {
			this.pluginParameter = null;
		}
	}

	/**
	 * リモートログ管理フラグ設定メソッド。<br>
	 *
	 * @param remoteLog リモートログ管理フラグ
	 */
	public void setRemoteLog(boolean remoteLog){
		this.remoteLog = remoteLog;
	}

	/**
	 * リモートログ管理フラグ取得メソッド。<br>
	 *
	 * @return リモートログ管理フラグ
	 */
	public boolean getRemoteLog(){
		return this.remoteLog;
	}

	/**
	 * 文字列表現を取得します。 <br>
	 *
	 * @return 常に空文字
	 */
	public String toString(){
		return "";
	}
}
