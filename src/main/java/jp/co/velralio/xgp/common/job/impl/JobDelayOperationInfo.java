/*
 * Records, for each delayed or paused job, the id of the queue whose operation caused the delay,
 * and answers lookups by job or by queue. enter, both clear methods and getJobIds synchronize on
 * one static lock shared by every instance, while contains and get read the map without it. enter
 * keeps the first queue recorded for a job, so a job must be cleared before it can be entered
 * under another queue.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <B>ジョブ（の実行）遅延に関する（操作）情報を保持/管理します。</B> 
 */
public class JobDelayOperationInfo {

    /** ジョブIDをキーにキューIDを保持するマップ */ 
    private Map queueIdByJobId;

    /** ロックオブジェクト */
    private static final Object lock;
    
    static {
        lock = new Object();
    }
    
    /**
     * コンストラクタです。
     */
    public JobDelayOperationInfo() {
        super();
        queueIdByJobId = new HashMap();
    }
    
    /**
     * ジョブIDに関する情報が存在するかを返します。
     * 
     * @param jobId ジョブID、存在確認の対象
     * 
     * @return true：存在する、false：存在しない
     */
    public boolean contains(String jobId) {

        return queueIdByJobId.containsKey(jobId);
    }

    /**
     * ジョブIDは、どのキューID（キューに対する操作『一時停止/遅延実行』）に対して
     * 行われた操作による影響か（どのキューで操作したか）を返します。
     * 
     * @param jobId 操作影響確認の対象となるジョブID
     * 
     * @return 操作された、キューIDを返します。
     *         該当するものがない場合、nullを返します。
     */
    public String get(String jobId) {

        return (String) queueIdByJobId.get(jobId);
    }

    /**
     * 指定されたキューに対する情報となるジョブID群を返します。
     * 
     * @param queueId キュー ID、ここで指定されたキューのジョブのみを返します。
     * 
     * @return ジョブ ID（群）を返します。
     */
    public Set getJobIds(String queueId) {
        // Builds a new set on each call by scanning every entry, so its cost grows with the number
        // of recorded jobs; a null queueId gives an empty set.
        HashSet jobIds = new HashSet();
        if (queueId != null) {
            synchronized (lock) {
                Iterator idRange = queueIdByJobId.entrySet().iterator();
                while (idRange.hasNext()) {
                    Map.Entry jobIdKey = (Map.Entry) idRange.next();
                    if (queueId.equals((String) jobIdKey.getValue())) {
                        jobIds.add(jobIdKey.getKey());
                    }
                }
            }
        }
        return jobIds;
    }
    
    /**
     * 新規に情報を登録します。
     * 
     * @param jobId ジョブID
     * @param queueId キューID
     */
    public void enter(String jobId, String queueId) {

        synchronized (lock) {
            // An existing entry is never overwritten: entering job A under queue Q1 and then under
            // Q2 leaves Q1 recorded.
            if (!queueIdByJobId.containsKey(jobId)) {
                queueIdByJobId.put(jobId, queueId);
            }
        }
    }

    /**
     * 指定されたジョブIDの情報をクリアします。
     * 
     * @param jobId クリアの対象となるジョブID
     */
    public void clear(String jobId) {

        synchronized (lock) {
            queueIdByJobId.remove(jobId);
        }
    }
    
    /**
     * 内部で管理している情報をすべてクリアします。
     * 
     */
    public void clear() {

        synchronized (lock) {
            queueIdByJobId.clear();
        }
    }
}
