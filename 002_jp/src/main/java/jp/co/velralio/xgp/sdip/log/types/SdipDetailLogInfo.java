/*
 * Holds the detail record for one job step: job and plugin identifiers, timing, counts, error and
 * action codes, and plugin parameters. Every String setter turns null into an empty string, so the
 * String getters never return null. Calendar values are cloned on the way in and on the way out,
 * and plugin parameters are copied into a new HashMap, so no caller holds a reference into this
 * object's state. One constructor seeds only the job-level fields from an SdipJobLogInfo. The copy
 * constructor, which shallowCopy calls, copies every field through these same setters.
 */
package jp.co.velralio.xgp.sdip.log.types;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.log.types.AbstractLogInfo;
import jp.co.velralio.xgp.common.log.types.LogInfo;

public class SdipDetailLogInfo extends AbstractLogInfo {
	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_FAIL = "fail";
	public static final String STATUS_PROCESSING = "processing";
	public static final String STATUS_UNKNOWN = "unknown";
	
	/**
	 * Builds a new array on each call, so a caller can change it without effect here. It lists
	 * three states and leaves out STATUS_UNKNOWN, even though that is the starting value of
	 * status.
	 */
	public static String[] getStatusList(){
		String[] statusList = { STATUS_SUCCESS, STATUS_FAIL, STATUS_PROCESSING };
		return statusList;
	}
	
	private String jobId = "";
	/**
	 * This default only lasts until a setter runs: setStatus(null) stores an empty string, not
	 * STATUS_UNKNOWN.
	 */
	private String status = STATUS_UNKNOWN;
	private String jobType = "";
	private Calendar generationDate = null;
	private Calendar startDate = null;
	private Calendar endDate = null;
	private int retryCount = 0;
	private String pluginInfo = "";
	private String componentID = "";
	/**
	 * The error and action codes start at -1 and keep that value until a setter or the copy
	 * constructor replaces it.
	 */
	private int errorCode = -1;
	private int actionCode = -1;
	private String pluginName = "";
	private String pluginKind = "";
	private String pluginType = "";
	private String pluginIndex = "";
	private String projectId = "";
	private String address = "";
	private int addressCount = 0;
	private int destinationCount = 0;
	private int pageCount = 0;
	private int pageSize = 0;
	private String remains = "";
	private int remainsCount = 0;
	/**
	 * Stays null until setPluginParameter gets a usable map, and goes back to null if that copy
	 * fails.
	 */
	private HashMap pluginParam = null;

	/**
	 * デフォルトコンストラクタ
	 */
	public SdipDetailLogInfo() {
		super();
	}
	
	/**
	 * コンストラクタ
	 * @param param
	 */
	public SdipDetailLogInfo(SdipJobLogInfo param) {
		// The cast picks the superclass constructor that takes a LogInfo. Only four job-level
		// fields are copied below; the rest keep their defaults, so status stays unknown and
		// errorCode stays -1.
		super((LogInfo)param);
		
		setJobId(param.getJobId());
		setGenerationDate(param.getGenerationDate());
		setJobType(param.getJobType());
		setProjectId(param.getProjectId());		
	}
	
	/**
	 * コピーコンストラクタ
	 * @param param
	 */
	public SdipDetailLogInfo(SdipDetailLogInfo param) {
		super((LogInfo)param);

		// Each value goes through the setters, so null strings become empty strings and dates are
		// cloned twice, once by the getter and once by the setter. A null date on the source
		// reaches a setter that returns early, so the new object's date stays null as well.
		setJobId(param.getJobId());
		setGenerationDate(param.getGenerationDate());
		setStartDate(param.getStartDate());
		setEndDate(param.getEndDate());
		setPluginName(param.getPluginName());
		setPluginKind(param.getPluginKind());
		setPluginType(param.getPluginType());
		setPluginIndex(param.getPluginIndex());
		setJobType(param.getJobType());
		setProjectId(param.getProjectId());
		setAddress(param.getAddress());
		setAddressCount(param.getAddressCount());
		setDestinationCount(param.getDestinationCount());
		setPageSize(param.getPageSize());
		setPageCount(param.getPageCount());
		setStatus(param.getStatus());
		setRetryCount(param.getRetryCount());
		setPluginInfo(param.getPluginInfo());
		setComponentID(param.getComponentID());
		setErrorCode(param.getErrorCode());
		setActionCode(param.getActionCode());
		setRemains(param.getRemains());
		setRemainsCount(param.getRemainsCount());
		// When the source has no parameters, its getter returns null. putAll(null) then throws
		// inside setPluginParameter, which leaves this copy's map null too, so a missing map is
		// preserved.
		setPluginParameter(param.getPluginParameter());		
	}

	@Override
	public LogInfo shallowCopy() {
		// Even though the method is called shallowCopy, the copy constructor gives the new object
		// its own Calendar clones and its own parameter map. Strings are shared, which is harmless
		// because they are immutable.
		return new SdipDetailLogInfo(this);
	}

	/**
	 * ジョブIDを返します。
	 * 
	 * @return
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * ジョブIDを設定します。
	 * 
	 * @param jobId
	 */
	public void setJobId(String jobId) {
		// With this null-to-empty rule on every String setter, callers can compare or concatenate
		// these fields without a null check.
		this.jobId = (null != jobId) ? jobId : "";;
	}
	
	/**
	 * ジョブの状態を返します。
	 * 
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * ジョブの状態を設定します。
	 * 
	 * @param status
	 */
	public void setStatus(String status) {
		// Values are not checked against getStatusList, so any string, including an empty one, is
		// accepted.
		this.status = (null != status) ? status : "";
	}

	/**
	 * ジョブ種別を返します。
	 * 
	 * @return
	 */
	public String getJobType() {
		return jobType;
	}

	/**
	 * ジョブ種別を設定します。
	 * 
	 * @param jobType
	 */
	public void setJobType(String jobType) {
		this.jobType = (null != jobType) ? jobType : "";;
	}
	
	/**
	 * 生成日時を返します。
	 * 
	 * @return
	 */
	public Calendar getGenerationDate() {
		// A null date is returned as null. Otherwise the caller gets a clone, so a call such as
		// add(Calendar.DAY_OF_MONTH, 1) on the result leaves the stored date unchanged.
		if (null == generationDate) {
			return null;
		}
		return (Calendar)generationDate.clone();
	}

	/**
	 * 生成日時を設定します。
	 * 
	 * @param generationDate
	 */
	public void setGenerationDate(Calendar generationDate) {
		// Null is ignored, so once a date is set it cannot be cleared back to null through this
		// setter. The same holds for the start and end dates.
		if (null == generationDate) {
			return;
		}
		this.generationDate = (Calendar)generationDate.clone();;
	}
	
	/**
	 * ジョブの開始時刻を返します。
	 * 
	 * @return
	 */
	public Calendar getStartDate() {
		if (null == startDate) {
			return null;
		}
		return (Calendar)startDate.clone();
	}

	/**
	 * ジョブの開始時刻を設定します。
	 * 
	 * @param startDate
	 */
	public void setStartDate(Calendar startDate) {
		// Passing null leaves an earlier start date in place rather than erasing it.
		if (null == startDate) {
			return;
		}
		this.startDate = (Calendar)startDate.clone();;
	}
	
	/**
	 * ジョブの終了時刻を返します。
	 * 
	 * @return
	 */
	public Calendar getEndDate() {
		if (null == endDate) {
			return null;
		}
		return (Calendar)endDate.clone();
	}

	/**
	 * ジョブの終了時刻を設定します。
	 * 
	 * @param endDate
	 */
	public void setEndDate(Calendar endDate) {
		// Passing null leaves an earlier end date in place rather than erasing it.
		if (null == endDate) {
			return;
		}
		this.endDate = (Calendar)endDate.clone();
	}
	
	/**
	 * リトライ回数を返します。
	 * 
	 * @return
	 */
	public int getRetryCount() {
		return retryCount;
	}
	
	/**
	 * リトライ回数を設定します。
	 * 
	 * @param retryCount
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	/**
	 * 実行中のプラグイン情報を返します。
	 * 
	 * @return
	 */	
	public String getPluginInfo() {
		return pluginInfo;
	}
	
	/**
	 * 実行中のプラグイン情報を設定します。
	 * 
	 * @param pluginInfo
	 */
	public void setPluginInfo(String pluginInfo) {
		this.pluginInfo = (null != pluginInfo) ? pluginInfo : "";
	}
	
	/**
	 * 構成要素IDを返します。
	 * 
	 * @return
	 */	
	public String getComponentID() {
		return componentID;
	}
	
	/**
	 * 構成要素IDを設定します。
	 * 
	 * @param componentID
	 */
	public void setComponentID(String componentID) {
		this.componentID = (null != componentID) ? componentID : "";
	}
	
	/**
	 * エラーコードを返します。
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * エラーコードを設定します。
	 * 
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * アクションコードを返します。
	 * 
	 * @return
	 */
	public int getActionCode() {
		return actionCode;
	}
	
	/**
	 * アクションコードを設定します。
	 * 
	 * @param actionCode
	 */
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}
	
	/**
	 * プラグイン名を返します。
	 * 
	 * @return
	 */
	public String getPluginName() {
		return pluginName;
	}
	
	/**
	 * プラグイン名を設定します。
	 * 
	 * @param pluginName
	 */
	public void setPluginName(String pluginName) {
		this.pluginName = (null != pluginName) ? pluginName : "";
	}
	
	/**
	 * プラグイン種別を返します。
	 * 
	 * @return
	 */
	public String getPluginKind() {
		return pluginKind;
	}
	
	/**
	 * プラグイン種別を設定します。
	 * 
	 * @param pluginKind
	 */
	public void setPluginKind(String pluginKind) {
		this.pluginKind = (null != pluginKind) ? pluginKind : "";
	}
	
	/**
	 * プラグイン形態を返します。
	 * 
	 * @return
	 */
	public String getPluginType() {
		return pluginType;
	}
	
	/**
	 * プラグイン形態を設定します。
	 * 
	 * @param pluginType
	 */
	public void setPluginType(String pluginType) {
		this.pluginType = (null != pluginType) ? pluginType : "";
	}
	
	/**
	 * プロジェクトのプラグインインデックスを返します。
	 * @return
	 */
	public String getPluginIndex(){
		return this.pluginIndex;
	}
	
	/**
	 * プロジェクトのプラグインインデックスを設定します。
	 * @param pluginIndex
	 */
	public void setPluginIndex(String pluginIndex){
		this.pluginIndex = null != pluginIndex ? pluginIndex : "";
	}
	
	/**
	 * プロジェクトIDを返します。
	 * 
	 * @return
	 */
	public String getProjectId() {
		return projectId;
	}
	
	/**
	 * プロジェクトIDを設定します。
	 * 
	 * @param projectId
	 */
	public void setProjectId(String projectId) {
		this.projectId = (null != projectId) ? projectId : "";
	}
	
	/**
	 * 宛先を返します。
	 * 
	 * @return
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * 宛先を設定します。
	 * 
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = (null != address) ? address : "";
	}
	
	/**
	 * 宛先数を返します。
	 * 
	 * @return
	 */
	public int getAddressCount() {
		return addressCount;
	}
	
	/**
	 * 宛先数を設定します。
	 * 
	 * @param addressCount
	 */
	public void setAddressCount(int addressCount) {
		this.addressCount = addressCount;
	}
	
	/**
	 * 送信先数を返します。
	 * 
	 * @return
	 */
	public int getDestinationCount() {
		return destinationCount;
	}
	
	/**
	 * 送信先数を設定します。
	 * @param destinationCount
	 */
	public void setDestinationCount(int destinationCount){
		this.destinationCount = destinationCount;
	}
	
	/**
	 * ページ数を返します。
	 * 
	 * @return
	 */
	public int getPageCount() {
		return pageCount;
	}
	
	/**
	 * ページ数を設定します。
	 * 
	 * @param pageCount
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * ページサイズを返します。
	 * 
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}
	
	/**
	 * ページサイズを設定します。
	 * 
	 * @param page_size
	 */
	public void setPageSize(int page_size) {
		this.pageSize = page_size;
	}
	
	/**
	 * 作業フォルダに残っているファイルを返します。
	 * 
	 * @return
	 */
	public String getRemains() {
		return remains;
	}
	
	/**
	 * 作業フォルダに残っているファイルを設定します。
	 * 
	 * @param remains
	 */
	public void setRemains(String remains) {
		this.remains = (null != remains) ? remains : "";
	}
	
	/**
	 * 作業フォルダに残っているファイル数を返します。
	 * 
	 * @return
	 */
	public int getRemainsCount() {
		return remainsCount;
	}
	
	/**
	 * 作業フォルダに残っているファイル数を設定します。
	 * 
	 * @param remainsCount
	 */
	public void setRemainsCount(int remainsCount) {
		this.remainsCount = remainsCount;
	}
	
	/**
	 * 実行中のプラグインのパラメータ情報を返します。
	 * 
	 * @return
	 */
	public Map getPluginParameter(){
		// HashMap.clone copies the map but not its values, so the caller gets its own keys and
		// shares the value objects.
		try {
			// When pluginParam is null, this line throws a NullPointerException, and the catch
			// below turns it into a null result.
			return (Map)pluginParam.clone();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 実行中のプラグインのパラメータ情報を設定します。
	 * 
	 * @param param
	 */
	public void setPluginParameter(Map param){
		try {
			// A new map is built on each call, so later changes to the caller's map do not show up
			// here. A null argument makes putAll throw, and the catch then sets the field to null,
			// which means passing null clears the parameters.
			pluginParam = new HashMap();
			pluginParam.putAll(param);
		} catch (Exception e) {
			pluginParam = null;
		}
	}

	/**
	 * 文字列表現を返します。
	 */
	public String toString() {
		return "";
	}
}
