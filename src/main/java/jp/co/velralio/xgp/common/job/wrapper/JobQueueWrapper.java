package jp.co.velralio.xgp.common.job.wrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.JobControllerExceptionType;
import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.job.impl.JobDelayOperationInfo;
import jp.co.velralio.xgp.common.job.queue.JobQueue;
import jp.co.velralio.xgp.common.job.queue.JobQueueDefinition;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueException;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueExceptionType;
import jp.co.velralio.xgp.common.job.util.InnerUtility;

/**
 * <p>JobQueueのラップクラスです。
 */
public class JobQueueWrapper {

	/**
	 * ジョブキューオブジェクト
	 */
	private JobQueue jobQueue;

	/**
	 * 遅延処理対象のジョブIDと遅延理由の保持クラスのオブジェクト
	 */
	private JobDelayOperationInfo delayOperationInfo = new JobDelayOperationInfo();

	/**
	 * 既にインスタンス化されているJobQueueオブジェクトを設定します。
	 * 
	 * @param jobQueue ジョブキュー
	 */
	public void setJobQueue(JobQueue jobQueue){
		this.jobQueue = jobQueue;
	}

	/**
	 * (JobController　Client / Queue 共通)
	 * 指定されたキューIDでJobQueueを初期化します。
	 * 
	 * @param queueIdList 初期化対象のキューIDリスト(null不可)
	 */
	public void initialize( List queueIdList ){

		// JobQueueライブラリ　動的初期化処理
		List queueDefinitionList = new ArrayList();
		// Each queue ID becomes one definition with the same datastore and factory class names, so
		// every queue is backed the same way. An empty list still calls initialize with an empty
		// definition list.
		for (int i = 0; i < queueIdList.size(); i++) {
			String queueId = (String)queueIdList.get(i);
			JobQueueDefinition qd = new JobQueueDefinition(
					queueId,
					"jp.co.velralio.xgp.common.datastore.DataWithStatusAndAttachedFilesVQueue",
					"jp.co.velralio.xgp.common.job.data.JobDataFactory");
			queueDefinitionList.add(qd);
		}

		// Passes all definitions in one call rather than one per queue. A null entry in
		// queueIdList goes into a definition unchecked here.
		jobQueue.initialize(queueDefinitionList);
	}

	/**
	 * (JobController　Queue)
	 * 指定されたキューに、ジョブを新規登録します。
	 * 
	 * @param job ジョブ(null不可)
	 * @param qId キューID(null不可)
	 * @param outputLog ジョブログ出力有無(出力する場合は、true)
	 * @throws JobControllerException 復旧不可能の場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#addData(String, JobData, String)
	 */
	public void putJob( WrappedJobData job, String qId, boolean outputLog )
		throws JobControllerException{

		try {

			// ジョブデータを登録
			jobQueue.addData(job.getCurrentQueueId(), job.getJobData(), qId);

			// ジョブログ出力
			if(outputLog){
				// The log is written only after addData returns, so a rejected job is never logged
				// as registered.
				LogWrapper.writeJobLog(job);
			}

		} catch (JobQueueException e) {
			// データストア無し
			if(e.getName().equals( JobQueueExceptionType.DATASTORE_NOT_FOUND.getName() ) ){
				// DATASTORE_NOT_FOUND here means qId names no initialized queue, but the message
				// reports the job type instead of the queue ID.
				String msg = new StringBuffer().append("[JobController] Invalid job type [")
					.append(job.getJobType()).append("]")
					.toString();
				throw new JobControllerException(
						JobControllerExceptionType.QUEUE_NOT_FOUND, msg);
			}
			// ジョブID重複
			if(e.getName().equals( JobQueueExceptionType.DATA_ALREADY_EXIST.getName() ) ){
				// A duplicate job ID surfaces as an unchecked RuntimeException, not
				// JobControllerException, so callers catching only the checked type will not see
				// it.
				String msg = new StringBuffer().append("[JobController] Job ID is invalid. Duplicated Job ID is [")
					.append(job.getJobId())
					.append("]")
					.toString();
				// 復旧不可能である。　アプリバグ
				throw new RuntimeException(msg);
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 指定されたキューから、次に実行するジョブを取り出します。
	 * 後続のジョブとjobがない場合はnullを返します。
	 * 
	 * @param currentQId  現在のキューID(null不可)
	 * @param job ジョブ(null可)
	 * @return 次に実行するジョブ
	 * @throws JobControllerException 復旧不可能の場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#nextData(String, JobData, boolean)
	 */
	public WrappedJobData nextJob( String currentQId, WrappedJobData job )
		throws JobControllerException{

		try {
			// ジョブを取得
			JobData data = null;
			// A null job is passed through as null data, so the queue decides the first job from
			// currentQId alone.
			if(job != null){
				data = job.getJobData();
			}
			// The third argument is always true in this wrapper.
			data = jobQueue.nextData( currentQId, data, true);

			// A null result from the queue maps to a null return, not to an exception.
			return data != null ? new WrappedJobData(data) : null;

		} catch ( JobQueueException e ) {
			// データが存在しない場合
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// データストア無し
			if(e.getName().equals( JobQueueExceptionType.DATASTORE_NOT_FOUND.getName() ) ){
				throw new JobControllerException(
						JobControllerExceptionType.QUEUE_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブを取得します。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @return ジョブ
	 * @throws JobControllerException ジョブが無い場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#getData(String)
	 */
	public WrappedJobData getJob( String jobId )
		throws JobControllerException{

		// ジョブを取得
		JobData job = jobQueue.getData(jobId);
		// getJob signals absence by a null return from getData, not by a JobQueueException, so no
		// catch is needed.
		if (job != null) {
			return new WrappedJobData(job);
		}

		String msg = new StringBuffer().append("[JobController] Job ID [")
			.append(jobId)
			.append("] is not found")
			.toString();
		throw new JobControllerException(
				JobControllerExceptionType.JOB_NOT_FOUND, msg);
	}

	/**
	 * (JobController　Queue)
	 * 指定したキューにあるジョブ情報をリストとして返します。
	 * 
	 * @param qId キューID(null不可)
	 * @return ジョブ情報リスト
	 * @throws JobControllerException 復旧不可能な場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#getDataList(String)
	 * @see WrappedJobData#getJobList(List)
	 */
	public List getJobInfo( String qId )
		throws JobControllerException{

		// ジョブ一覧を取得
		List dataList = jobQueue.getDataList(qId);
		// A null list from the queue means the queue ID is unknown. An existing but empty queue
		// gives an empty list.
		if (dataList != null) {
			return WrappedJobData.getJobList(dataList);
		}

		String msg = new StringBuffer().append("[JobController] Invalid Queue ID [")
			.append(qId)
			.append("]")
			.toString();
		throw new JobControllerException(
				JobControllerExceptionType.QUEUE_NOT_FOUND, msg);
	}
	
	/**
	 * (JobController　Queue)
	 * 指定したキューにあるジョブ情報の内、READY状態のジョブのみをリストとして返します。
	 * 
	 * @param qId キューID(null不可)
	 * @return ジョブ情報リスト（READY状態のジョブのみ）
	 * @throws JobControllerException 復旧不可能な場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#getDataList(String)
	 * @see WrappedJobData#getReadyJobList(List)
	 */
	public List getReadyJobInfo(String qId) throws JobControllerException {

		// ジョブ一覧を取得
		List dataList = jobQueue.getDataList(qId);
		if (dataList != null) {
			// Only jobs whose normalized status equals JOB_READY are kept, so the result may be
			// shorter than the queue.
			return WrappedJobData.getReadyJobList(dataList);
		}

		String msg = new StringBuffer().append(
				"[JobController] Invalid Queue ID [").append(qId)
				.append("]").toString();
		throw new JobControllerException(
				JobControllerExceptionType.QUEUE_NOT_FOUND, msg);
	}

	/**
	 * (JobController　Queue)
	 * 指定したキューにあるジョブIDをリストとして返します。
	 * 
	 * @param qId キューID(null不可)
	 * @return ジョブIDリスト
	 * @throws JobControllerException 復旧不可能な場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#getDataIdList(String)
	 */
	public List getJobIds(String qId) throws JobControllerException {

		// ジョブIDリストを取得
		List jobIdList = jobQueue.getDataIdList(qId);
		if(jobIdList != null){
			// The ID list from the queue is returned as is, not wrapped or copied.
			return jobIdList;
		}

		String msg = new StringBuffer().append("[JobController] Invalid Queue ID [")
			.append(qId)
			.append("]")
			.toString();
		throw new JobControllerException(
				JobControllerExceptionType.QUEUE_NOT_FOUND, msg);
	}

	/**
	 * (JobController　Queue)
	 * 指定したキューにある処理中のジョブリストを返します。
	 * 
	 * @param qId キューID(null不可)
	 * @return ジョブリスト
	 * @throws JobControllerException 復旧不可能な場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#getProcessingDataList(String)
	 */
	public List getProcessingJobs(String qId) throws JobControllerException {

		// 処理中のデータリストを取得
		List dataList = jobQueue.getProcessingDataList(qId);

		// Processing data stays as WrappedJobData here, unlike getJobInfo, which converts to Job.
		if(dataList != null){

			// WrappedJobDataリストを作成
			List jobList = new ArrayList();
			for (int i = 0; i < dataList.size(); i++) {
				JobData data = (JobData)dataList.get(i);
				jobList.add(new WrappedJobData(data));
			}

			return jobList;
		}

		String msg = new StringBuffer().append("[JobController] Invalid Queue ID [")
			.append(qId)
			.append("]")
			.toString();
		throw new JobControllerException(
				JobControllerExceptionType.QUEUE_NOT_FOUND, msg);
	}

	/**
	 * (JobController　Queue)
	 * 存在する全てのジョブ情報をリストとして返します。
	 * 
	 * @return ジョブ情報リスト
	 * @see WrappedJobData#getJobList(List)
	 * @see JobQueue#getAllData()
	 */
	public List getAllJob() {

		// ジョブ一覧を取得
		List jobList = jobQueue.getAllData();
		// getJobList accepts null and returns an empty list in that case.
		return WrappedJobData.getJobList(jobList);
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブをロックします。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @return ロックできた場合は、true。
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#lockData(String)
	 */
	public boolean lock( String jobId )
		throws JobControllerException{

		// Returns the queue's answer directly. A false return means the lock was not taken,
		// whereas a missing job throws instead.
		try {
			// ジョブをロック
			return jobQueue.lockData(jobId);

		} catch (JobQueueException e) {
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブをアンロックします。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#unlockData(String)
	 */
	public void unlock( String jobId )
			throws JobControllerException{
		try {
			// ジョブをアンロック
			jobQueue.unlockData(jobId);

		} catch (JobQueueException e) {
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 既存ジョブの情報を、引数のWrappedJobDataオブジェクトで更新します。
	 * 
	 * @param job ジョブ
	 * @param outputLog ジョブログ出力有無(出力する場合は、true)
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#updateData(JobData)
	 */
	public void updateJob( WrappedJobData job, boolean outputLog )
		throws JobControllerException{

		try {
			// Existing job data is replaced first, and the log is written only if the update
			// succeeded.
			jobQueue.updateData(job.getJobData());

			// ジョブログ出力
			if(outputLog){
				LogWrapper.writeJobLog(job);
			}

		} catch (JobQueueException e) {
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブを、引数のキューへ移動します。
	 * 
	 * @param job ジョブ
	 * @param qId キューID(null不可)
	 * @param outputLog ジョブログ出力有無(出力する場合は、true)
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @throws JobControllerException 復旧不可能の場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#moveData(JobData, String)
	 * @see #clearDelayOperationJob(String)
	 */
	public void moveJob( WrappedJobData job, String qId, boolean outputLog )
			throws JobControllerException{

		try {

			// 遅延実行されているジョブの場合は、待ち行列から削除
			clearDelayOperationJob(job.getJobId());

			// ジョブの移動
			jobQueue.moveData(job.getJobData(), qId);

			// ジョブログ出力
			if (outputLog) {
				// The log is written after the move, so it reflects the job's state once moved.
				LogWrapper.writeJobLog(job);
			}

		} catch (JobQueueException e) {
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// データストア無し
			if(e.getName().equals( JobQueueExceptionType.DATASTORE_NOT_FOUND.getName() ) ){
				throw new JobControllerException(
						JobControllerExceptionType.QUEUE_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブを削除します。
	 * 
	 * @param job ジョブ(null不可)
	 * @param outputLog ジョブログ出力有無(出力する場合は、true)
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#removeData(String)
	 * @see #clearDelayOperationJob(String)
	 */
	public void removeJob( WrappedJobData job, boolean outputLog )
		throws JobControllerException{

		try {
			// ジョブログ出力
			if (outputLog) {
				// Unlike the other operations, the log is written before removal, while the job
				// data is still intact. A failed removal therefore still leaves a log entry.
				LogWrapper.writeJobLog(job);
			}

			// ジョブを削除
			jobQueue.removeData(job.getJobId());
			// 遅延処理対象のジョブの場合は、遅延処理から除外
			clearDelayOperationJob( job.getJobId() );

			// デバッグモードの場合は、削除したことを記録する
			if (LogWrapper.isDebug()) {
				// Debug records use the current queue held in the wrapper object, which may differ
				// from the queue's stored state.
				StringBuffer msg = new StringBuffer(200)
						.append("Remove Job from queue, Job ID [")
						.append(job.getJobId()).append("], Current Queue [")
						.append(job.getCurrentQueueId()).append("]");
				LogWrapper.writeSystemLog(job.getJobId(),
						"debug", getClass()
								.getName(), "removeJob", 0, msg.toString(), 0);
			}

		} catch (JobQueueException e) {
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブの実行順序を変更します。
	 * 同じジョブキューの最後尾に移動します。
	 *
	 * @param job ジョブ(null不可)
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#changeDataExcutionOrderToLast(String)
	 */
	public void changeJobExecutionOrderToLast( WrappedJobData job )
			throws JobControllerException {

		try {
			// 実行順序変更対象データのIDを引数に実行順序を変更
			jobQueue.changeDataExcutionOrderToLast(job.getJobId());

		} catch (JobQueueException e) {
			if(e.getName().equals( JobQueueExceptionType.DATA_NOT_FOUND.getName() )){
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}

	}
	
	/**
	 * (JobController　Queue)
	 * <p>指定されたジョブの待ち行列順番を変更します。</p>
	 * 
	 * @param jobId ジョブID(null不可)
	 * @param jobIndex 待ち行列順番
	 * @throws JobControllerException 指定されたジョブが存在しない場合(JobControllerExceptionType.JOB_NOT_FOUND)
	 * @see JobQueue#changeDataExecutionOrderNum(String, int)
	 */
	public void changeJobAbsolutePosition( String jobId, int jobIndex )
			throws JobControllerException {

		try {
			// 実行順序変更対象データのIDを引数に実行順序を変更
			jobQueue.changeDataExecutionOrderNum(jobId, jobIndex);

		} catch (JobQueueException e) {
			if (e.getName().equals(
					JobQueueExceptionType.DATA_NOT_FOUND.getName())) {
				throw new JobControllerException(
						JobControllerExceptionType.JOB_NOT_FOUND, e
								.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * ジョブIDのリストをジョブ情報のリストとして返します。
	 * 存在しないジョブIDが含まれていた場合は、無視します。
	 * 
	 * @param jobIdList ジョブIDのリスト(null不可)
	 * @return ジョブ情報リスト
	 * @see JobQueue#getData(String)
	 */
	public List getJobList( List jobIdList ) {

		List jobList = new ArrayList();

		// ジョブIDリストからジョブリストを作成
		for (int i = 0; i < jobIdList.size(); i++) {
			String jobId = (String)jobIdList.get(i);
			JobData data = jobQueue.getData(jobId);
			if(data != null) {
				jobList.add( new WrappedJobData(data) );
			}
		}
		return jobList;
	}

	/**
	 * (JobController　Queue)
	 * 指定したキューにあるジョブの数を返します。
	 * 
	 * @param qId キューID(null不可)
	 * @return ジョブの数
	 * @throws JobControllerException 復旧不可能の場合(JobControllerExceptionType.QUEUE_NOT_FOUND)
	 * @see JobQueue#getDataCount(String)
	 */
	public int getJobCount( String qId ) throws JobControllerException{

		try {
			// DATASTORE_NOT_FOUND is the only case mapped here. An empty queue simply returns 0.
			return jobQueue.getDataCount(qId);
		} catch (JobQueueException e) {
			// データストア無し
			if(e.getName().equals( JobQueueExceptionType.DATASTORE_NOT_FOUND.getName() ) ){
				throw new JobControllerException(
						JobControllerExceptionType.QUEUE_NOT_FOUND,
						e.getMessage());
			}
			// その他
			throw unexpectedQueueException(e);
		}
	}

	/**
	 * (JobController　Queue)
	 * ジョブ数を返します。
	 * 
	 * @return ジョブ数
	 * @see JobQueue#getAllDataCount()
	 */
	public int getAllJobCount() {
		return jobQueue.getAllDataCount();
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブが存在するか検証します。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @return 存在する場合は、true
	 * @see JobQueue#isDataExist(String)
	 */
	public boolean isJobExists( String jobId ){
		return jobQueue.isDataExist(jobId);
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブが遅延処理対象のジョブか検証します。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @return 存在する場合は、true
	 * @see JobDelayOperationInfo#contains(String)
	 */
	public boolean containsDelayOperationJob( String jobId ){
		// Delay tracking is held only in this wrapper instance, separate from the queue contents.
		return delayOperationInfo.contains(jobId);
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブの遅延理由を取得します。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @return ジョブの遅延理由
	 * @see JobDelayOperationInfo#get(String)
	 */
	public String getDelayOperation( String jobId ){
		return delayOperationInfo.get(jobId);
	}

	/**
	 * (JobController　Queue)
	 * キューIDを指定して、そのキューで遅延処理されているジョブのジョブIDリストを取得します。
	 * 
	 * @param qId キューID(null不可)
	 * @return ジョブIDの集合
	 * @see JobDelayOperationInfo#getJobIds(String)
	 */
	public Set getSpecifiedDelayOperationJobs( String qId ){
		return delayOperationInfo.getJobIds(qId);
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブを遅延理由付きで、遅延処理対象のジョブとして登録します。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @param opeId ジョブの遅延理由(null不可)
	 * @see JobDelayOperationInfo#enter(String, String)
	 */
	public void enterDelayOperationJob( String jobId, String opeId ){
		delayOperationInfo.enter(jobId, opeId);
	}

	/**
	 * (JobController　Queue)
	 * 指定されたジョブを遅延処理対象から除外します。
	 * 
	 * @param jobId ジョブID(null不可)
	 * @see JobDelayOperationInfo#clear(String)
	 */
	public void clearDelayOperationJob( String jobId ) {
		// Clearing an ID is done unconditionally by callers in moveJob and removeJob, whether or
		// not the job was delayed.
		delayOperationInfo.clear(jobId);
	}

	/**
	 * (JobController　Queue)
	 * 全ジョブを遅延処理対象から除外します。
	 * 
	 * @see JobDelayOperationInfo#clear()
	 */
	public void clearDelayOperationJob() {
		delayOperationInfo.clear();
	}

	/**
	 * 異常時に使用する例外を生成します。
	 */
	private static RuntimeException unexpectedQueueException(JobQueueException e){
		// Example message: "Unexpected JobQueueException occured. " followed by the exception
		// details from InnerUtility.
		StringBuffer sb = new StringBuffer(200)
			.append("Unexpected JobQueueException occured. ")
			.append(InnerUtility.getExceptionInfo(e));
		return new RuntimeException(sb.toString());
	}
}
