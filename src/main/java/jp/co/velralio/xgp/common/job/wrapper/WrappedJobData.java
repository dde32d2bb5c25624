package jp.co.velralio.xgp.common.job.wrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;

/**
 * ジョブデータ
 */
public class WrappedJobData extends DataModel{

	/**
	 * JobData
	 */
	private JobData jobData;

	/**
	 * 省エネ制御
	 */
	private XGPEnergyControl energyControl;

	/**
	 * 実行するジョブのSubject
	 */
	private Subject subject;

	/**
	 * コンストラクタ
	 * 
	 * @param job JobData(null不可)
	 */
	public WrappedJobData(JobData job) {
		InnerUtility.checkNull(job);
		jobData = job;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param job ジョブ情報(null不可)
	 */
	public WrappedJobData(Job job) {

		InnerUtility.checkNull(job);

		// ジョブIDを設定
		String jobId = job.getJobId();
		if (jobId == null) {
			// A job without an ID gets a freshly generated UUID, so two wrappers of the same
			// ID-less Job receive different IDs.
			jobId = InnerUtility.generateUuid();
		}

		// Job data must be created from the factory with the final ID before any setters are
		// called.
		this.jobData = getDataFactory().createJobData(jobId);

		// ステータスを設定
		String jobStatus = job.getJobStatus();
		if (jobStatus == null) {
			// A null status defaults to JOB_READY.
			jobStatus = JobControllerConsts.JOB_READY;
		}
		jobData.setJobStatus(jobStatus);

		// 登録時間、更新時間を設定
		jobData.setRegistrationDate(job.getRegistrationDate());
		jobData.setLastModifiedDate(job.getLastModifiedDate());

		// リトライ回数
		jobData.setRetryCount(job.getRetryCount());

		// オリジナルキューID、カレントキューIDに、生成時のキューID設定
		jobData.setOriginalQueueId(job.getQueueId());
		// The original and current queue both start as the creation queue. Only the current one
		// changes afterward.
		jobData.setCurrentQueueId(job.getQueueId());
		// jobタイプを設定
		jobData.setJobType(job.getJobType());
		// サブジェクトパスを設定
		jobData.setSubjectPath(job.getSubjectPath());
		// 生成日時を設定
		jobData.setGenerationDate(job.getGenerationDate());
		// 処理対象を設定
		jobData.setTargetName(job.getTargetName());
		// 実行ユーザ
		jobData.setUserName(job.getUserName());
		// ユーザプリンシパル
		jobData.setUserPrincipal(job.getUserPrincipal());
		// 本体名
		jobData.setMachineName(job.getMachineName());
		// 処理対象数を設定
		jobData.setTargetCount(job.getTargetCount());
		// サイズを設定
		jobData.setTargetSize(job.getTargetSize());

		// 拡張プロパティを設定
		jobData.setExtensionProperty(job.getExtensionProperty());
	}

	/**
	 * 引数のJobDataから生成されたJobオブジェクトを返します。
	 * 
	 * @param data JobData
	 * @return Job
	 */
	public static Job getJob(JobData data) {
		// The attached files path comes from the data, not from the Job passed in at creation.
		Job job = new Job(data.getAttachedFilesPath(), data.getJobType());
		job.setJobId(data.getDataID());
		String status = data.getJobStatus();
		status = InnerUtility.normalizeJobStatus(status);
		job.setJobStatus(status);
		job.setRegistrationDate(data.getRegistrationDate());
		job.setLastModifiedDate(data.getLastModifiedDate());
		job.setRetryCount(data.getRetryCount());
		// The Job's queue ID is the original queue, not the current one.
		job.setQueueId(data.getOriginalQueueId());

		job.setSubjectPath(data.getSubjectPath());
		job.setGenerationDate(data.getGenerationDate());
		job.setTargetName(data.getTargetName());
		job.setUserName(data.getUserName());
		job.setUserPrincipal(data.getUserPrincipal());
		job.setMachineName(data.getMachineName());
		job.setTargetCount(data.getTargetCount());
		job.setTargetSize(data.getTargetSize());

		Map extensionProperty = data.getExtensionProperty();
		if(extensionProperty != null){
			// The extension map is copied entry by entry so changes to the Job's map do not reach
			// the stored data. The values themselves are shared.
			Map map = new HashMap();
			Set entry = extensionProperty.entrySet();
			for (Iterator i = entry.iterator(); i.hasNext();) {
				Map.Entry ele = (Map.Entry)i.next();
				map.put(ele.getKey(), ele.getValue());
			}
			job.setExtensionProperty(map);
		}
		
		return job;
	}

	/**
	 * JobDataリストを元に、Jobクラスのリストを返します。(Null可)
	 * 
	 * @param dataList Jobデータ一覧(null可)
	 * @return リスト
	 * @see #getJob(JobData)
	 */
	public static List getJobList(List dataList) {
		List jobList = new ArrayList();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				JobData data = (JobData) dataList.get(i);
				jobList.add(getJob(data));
			}
		}
		return jobList;
	}
	
	/**
	 * READY状態のジョブのみのJobDataリストを元に、Jobクラスのリストを返します。(Null可)
	 * 
	 * @param dataList Jobデータ一覧(null可)
	 * @return リスト
	 * @see #getJob(JobData)
	 */
	public static List getReadyJobList(List dataList) {
		List jobList = new ArrayList();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				JobData data = (JobData) dataList.get(i);
				// The status is normalized before comparison, matching what getJob exposes.
				String status = InnerUtility.normalizeJobStatus(data.getJobStatus());
				if (JobControllerConsts.JOB_READY.equals(status)) {
					jobList.add(getJob(data));
				}
			}
		}
		return jobList;
	}

	/**
	 * Jobクラスを返します。
	 * 
	 * @return Job
	 */
	public Job getJob() {
		return getJob(jobData);
	}

	/**
	 * JobDataを返します。
	 * 
	 * @return JobData(null保障無し)
	 */
	public JobData getJobData() {
		return jobData;
	}

	/**
	 * ジョブIDを返します。
	 * 
	 * @return ジョブID
	 * @see JobData#getDataID()
	 */
	public String getJobId() {
		return jobData.getDataID();
	}

	/**
	 * ステータスを返します。
	 * 
	 * @return ステータス
	 * @see JobData#getJobStatus()
	 */
	public String getJobStatus() {
		return jobData.getJobStatus();
	}

	/**
	 * ステータスを設定します。
	 * 
	 * @param status ステータス
	 * @see JobData#setJobStatus(String)
	 */
	public void setJobStatus(String status) {
		jobData.setJobStatus(status);
	}

	/**
	 * 登録時間を返します。
	 * 
	 * @return 登録時間
	 * @see JobData#getRegistrationDate()
	 */
	public Calendar getRegistrationDate() {
		return jobData.getRegistrationDate();
	}

	/**
	 * 登録時間を設定します。
	 * 
	 * @param registrationDate 登録時間
	 * @see JobData#setRegistrationDate(Calendar)
	 */
	public void setRegistrationDate(Calendar registrationDate) {
		jobData.setRegistrationDate(registrationDate);
	}

	/**
	 * 更新時間を返します。
	 * 
	 * @return 更新時間
	 * @see JobData#getLastModifiedDate()
	 */
	public Calendar getLastModifiedDate() {
		return jobData.getLastModifiedDate();
	}

	/**
	 * 更新時間を設定します。
	 * 
	 * @param lastModifiedDate 更新時間
	 * @see JobData#setLastModifiedDate(Calendar)
	 */
	public void setLastModifiedDate(Calendar lastModifiedDate) {
		jobData.setLastModifiedDate(lastModifiedDate);
	}

	/**
	 * リトライ回数を返します。
	 * 
	 * @return リトライ回数
	 * @see JobData#getRetryCount()
	 */
	public int getRetryCount() {
		return jobData.getRetryCount();
	}

	/**
	 * リトライ回数を設定します。
	 * 
	 * @param retryCount
	 * @see JobData#setRetryCount(int)
	 */
	public void setRetryCount(int retryCount) {
		jobData.setRetryCount(retryCount);
	}

	/**
	 * リトライ回数をインクリメントします。
	 * 
	 * @see JobData#setRetryCount(int)
	 */
	public void incrementalRetryCount() {
		// No upper bound is applied here. Limits are left to callers.
		jobData.setRetryCount(jobData.getRetryCount() + 1);
	}

	/**
	 * オリジナルキューIDを返します。
	 * 
	 * @return オリジナルキューID
	 * @see JobData#getOriginalQueueId()
	 */
	public String getOriginalQueueId() {
		return jobData.getOriginalQueueId();
	}

	/**
	 * カレントキューIDを返します。
	 * 
	 * @return カレントキューID
	 * @see JobData#getCurrentQueueId()
	 */
	public String getCurrentQueueId() {
		return jobData.getCurrentQueueId();
	}

	/**
	 * カレントキューIDをセットします
	 * 
	 * @param qId
	 * @see JobData#setCurrentQueueId(String)
	 */
	public void setCurrentQueueId(String qId) {
		jobData.setCurrentQueueId(qId);
	}

	/**
	 * pathを返します。
	 * 
	 * @return path
	 * @see JobData#getAttachedFilesPath()
	 */
	public String getPath() {
		return jobData.getAttachedFilesPath();
	}

	/**
	 * ジョブタイプを返します。
	 * 
	 * @return ジョブタイプ
	 * @see JobData#getJobType()
	 */
	public String getJobType() {
		return jobData.getJobType();
	}

	/**
	 * サブジェクトパスを返します。
	 * 
	 * @return サブジェクトパス
	 * @see JobData#getSubjectPath()
	 */
	public String getSubjectPath() {
		return jobData.getSubjectPath();
	}

	/**
	 * サブジェクトパスを設定します。
	 * 
	 * @param subjectPath
	 * @see JobData#setSubjectPath(String)
	 */
	public void setSubjectPath(String subjectPath) {
		jobData.setSubjectPath(subjectPath);
	}
	
	/**
	 * 生成日時を取得します。<br>
	 * @return 生成日時
	 * @see JobData#getGenerationDate()
	 */
	public Calendar getGenerationDate() {
		return jobData.getGenerationDate();
	}

	/**
	 * 指定された処理対象名を返します。<br>
	 * @return targetName 指定された処理対象名
	 * @see JobData#getTargetName()
	 */
	public String getTargetName() {
		return jobData.getTargetName();
	}
	
	/**
	 * 実行ユーザ名を取得します。<br>
	 * @return userName 実行ユーザ名
	 * @see JobData#getUserName()
	 */
	public String getUserName() {
		return jobData.getUserName();
	}
	
	/**
	 * UserPrincipal名を取得します。<br>
	 * @return userPrincipal UserPrincipal名
	 * @see JobData#getUserPrincipal()
	 */
	public String getUserPrincipal() {
		return jobData.getUserPrincipal();
	}
	
	/**
	 * 本体名を取得します。<br>
	 * @return machineName
	 * @see JobData#getMachineName()
	 */
	public String getMachineName() {
		return jobData.getMachineName();
	}
	
	/**
	 * 処理対象の個数を取得します。<br>
	 * @return targetCount 処理対象の個数
	 * @see JobData#getTargetCount()
	 */
	public int getTargetCount() {
		return jobData.getTargetCount();
	}
	
	/**
	 * 処理対象のサイズの総計を取得します。<br>
	 * @return targetSize 処理対象のサイズの総計
	 * @see JobData#getTargetSize()
	 */
	public int getTargetSize() {
		return jobData.getTargetSize();
	}
	
	/**
	 * 拡張情報を取得します。<br>
	 * @return extensionProperty 拡張情報
	 * @see JobData#getExtensionProperty()
	 */
	public Map getExtensionProperty() {
		return jobData.getExtensionProperty();
	}
	
	public void letStatusWait() {
		jobData.letStatusWait();
	}
	
	public void letStatusReady() {
		jobData.letStatusReady();
	}
	
	public int getCurrentRetryCount() {
		return jobData.getCurrentRetryCount();
	}
	
	public void setCurrentRetryCount(int count) {
		jobData.setCurrentRetryCount(count);
	}
	
	/**
	 * 現在のリトライ回数をインクリメントします。
	 * 
	 * @see JobData#setCurrentRetryCount(int)
	 */
	public void incrementalCurrentRetryCount() {
		jobData.setCurrentRetryCount(jobData.getCurrentRetryCount() + 1);
	}

	/**
	 * @param subject 実行するジョブのSubject
	 */
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
	/**
	 * @return 実行するジョブのSubject
	 */
	public Subject getSubject(){
		return subject;
	}
	
	public void setEnergyControl(XGPEnergyControl energyControl) {
		this.energyControl =energyControl;
	}
	
	public void unlock() {
		// setEnergyControl must be called first, because energyControl starts as null.
		energyControl.unlock();
	}
	
	/**
	 * Job情報をStringで出力します。
	 * 
	 * @return String形式のJob情報
	 */
	public String toString(){
		// Builds a new Job on every call, copying the extension properties each time.
		return getJob().toString();
	}
}
