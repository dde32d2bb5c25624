package jp.co.velralio.xgp.common.job;

import java.util.List;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

/**
 * <p>[機  能] Job を操作する API を定義する。</p>
 * <p>[解  説] なし</p>
 * <P>[備  考] なし</P>
 */
public interface JobController {

    /**
     * <p>[機  能] Job を JobController に登録をする。</p>
     * <p>[解  説] JobController にジョブの登録を行う。</p>
     * <p>[備  考] なし</p>
     *
     * @param job パラメータ。
     * @throws JobControllerException 例外。
     */
    public void putJob(Job job)
    throws JobControllerException;

    /**
     * <p>[機  能] 異常ジョブの JobController に登録をする。</p>
     * <p>[解  説] JobController に異常ジョブの登録を行う。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobId Job を特定するID。
     * @param logInfo システムログ情報。
     * @throws JobControllerException 例外。
     */
    public void putFailureJob(String jobId, SystemLogInfo logInfo)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job の Job 情報を取得する。</p>
     * <p>[解  説] 指定されたジョブの情報を取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobId Job を特定する ID。
     * @return Job オブジェクト。
     * @throws JobControllerException 例外。
     */
    public Job getJob(String jobId)
    throws JobControllerException;

    /**
     * <p>[機  能] JobController が保持している Job 情報の一覧を取得する。</p>
     * <p>[解  説] ジョブの一覧を取得する。</p>
     * <p>[備  考] Job 情報がない場合であってもnullを返すことはない。(検索結果0件扱い）</p>
     *
     * @return ソートされた状態の Job 情報のコレクション。
     * @throws JobControllerException 例外。
     */
    public List getJobInfo()
    throws JobControllerException;

    /**
     * <p>[機  能] JobController が保持している指定された <code>Queue Id</code> に属する
     * Job 情報を取得する。</p>
     * <p>[解  説] <code>Queue Id</code>を指定してジョブの一覧を取得する。</p>
     * <p>[備  考] Job 情報がない場合であっても null を返すことはない。(検索結果0件扱い）</p>
     *
     * @param queueId Queue ID。
     * @return ソートされた状態の Job 情報のコレクション。
     * @throws JobControllerException 例外。
     */
    public List getJobInfo(String queueId)
    throws JobControllerException;

    /**
     * <p>[機  能] JobController が保持している指定された <code>Queue Id</code> に属する
     * Job 情報を取得する。</p>
     * <p>[解  説] 取得する Job を <code>Queue Id</code> で絞込み、Job Id のみ取得します</p>
     * <p>[備  考] Job 情報がない場合であっても null を返すことはない(検索結果0件扱い)。</p>
     *
     * @param queueId Queue ID。
     * @return ソートされた状態の Job Id のコレクション。
     * @throws JobControllerException 例外。
     */
    public List getJobIds(String queueId)
    throws JobControllerException;


    /**
     * <p>[機  能] JobController が保持しているキューの情報を取得する。</p>
     * <p>[解  説] キューの情報を取得する。</p>
     * <p>[備  考] QueueInfoインターフェース</p>
     *
     * @return QueueInfoのコレクション。
     */
    public List getQueueInfo();

    /**
     * <p>[機  能] JobController が保持している Job 数を取得する。</p>
     * <p>[解  説] Job 数を取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return Job 数。
     */
    public int getJobCount();

    /**
     * <p>[機  能] JobController が保持している指定の<code>Queue Id</code>に属する
     * Job 数を取得する。</p>
     * <p>[解  説] Job 数を<code>Queue Id</code>を指定して取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @param queueId Queue ID。
     * @return Job 数。
     * @throws JobControllerException 例外。
     */
    public int getJobCount(String queueId)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job を JobController から削除する。</p>
     * <p>[解  説] 指定された Job を JobController から削除する。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobIds Job を特定する ID。
     * @throws JobControllerException 例外。
     */
    public void deleteJob(List jobIds)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job を JobController から削除する。</p>
     * <p>[解  説] 指定された Job を JobController から削除する。</p>
     * <p>[備  考] 削除に失敗した場合、 JobControllerException のExceptionInfoに例外情報を設定する。</p>
     *
     * @param jobIds Job を特定する ID リスト。
     * @param subject 指定されたユーザーが有効かチェックする場合に指定するSubject。
     *             指定しない場合は null を設定する。
     * @throws JobControllerException 例外。
     */
    public void deleteJob(List jobIds, Subject subject)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job を一時停止状態にする。</p>
     * <p>[解  説] 指定された Job を一時停止状態にする。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobIds Job を特定する ID。
     * @throws JobControllerException 例外。
     */
    public void suspendJob(List jobIds)
    throws JobControllerException;
 
    /**
     * <p>[機  能] 指定された Job を一時停止状態にする。</p>
     * <p>[解  説] 指定された Job を一時停止状態にする。</p>
     * <p>[備  考] 停止に失敗した場合、 JobControllerException のExceptionInfoに例外情報を設定する。</p>
     *
     * @param jobIds Job を特定する ID。
     * @param subject 指定されたユーザーが有効かチェックする場合に指定するSubject。
     *             指定しない場合は null を設定する。
     * @throws JobControllerException 例外。
     */
    public void suspendJob(List jobIds, Subject subject)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job を再開状態にする。</p>
     * <p>[解  説] 指定された Job を再開状態にする。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobIds Job を特定する ID。
     * @throws JobControllerException 例外。
     */
    public void restartJob(List jobIds)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job を再開状態にする。</p>
     * <p>[解  説] 指定された Job を再開状態にする。</p>
     * <p>[備  考] 再開に失敗した場合、 JobControllerException のExceptionInfoに例外情報を設定する。</p>
     *
     * @param jobIds Job を特定する ID。
     * @param subject 指定されたユーザーが有効かチェックする場合に指定するSubject。
     *             指定しない場合は null を設定する。
     * @throws JobControllerException 例外。
     */
    public void restartJob(List jobIds, Subject subject)
    throws JobControllerException;

    /**
     * <p>[機  能] 指定された Job の、キュー内での実行順序を変更する。</p>
     * <p>[解  説] 指定された Job の、キュー内での実行順序を変更する。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobId Job を特定する ID。
     * @param delta 現在の位置から移動する量。 0より大きい場合は先頭へ,0より小さい場合は後尾へ移動する
     * @throws JobControllerException 例外。
     */
    public void changeJobExecutionOrder(String jobId, int delta)
    throws JobControllerException;

    /**
     * <p>[機  能] ジョブ実行の設定を取得するインタフェースを取得する</p>
     * <p>[解  説] ジョブ実行の設定を取得するインタフェースを取得する</p>
     * <p>[備  考] null を返すことはない。</p>
     *
     * @return ジョブ実行の設定を取得するインタフェース
     */
    public JobConfiguration getJobConfiguration();


    /**
     * <p>[機  能] 退避された異常ジョブの一覧を取得する。</p>
     *
     * @return 異常ジョブを退避したフォルダの絶対パスのリスト。
     * @throws JobControllerException 例外。
     */
    public List getFailureJobs() throws JobControllerException;

    /**
     * <p>[機  能] 退避された異常ジョブをすべて削除する。</p>
     *
     * @throws JobControllerException 例外。
     */
    public void deleteFailureJob() throws JobControllerException;
}
