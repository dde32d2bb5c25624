package jp.co.velralio.xgp.common.job;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>[機  能] ジェット処理を管理するキューの情報を保持する。</p>
 * <p>[解  説] なし</p>
 * <p>[備  考] なし</p>
  */
public class QueueInfo {


    private final String queueId;

   private final String queueType;

    /**
     * A set, so adding the same job type twice keeps a single entry.
     */
    private final Set jobTypes;
    
    /**
     * <p>[機  能] QueueID,QueueTypeを設定する。</p>
     * <p>[解  説] イニシャライズ</p>
     * <p>[備  考] なし</p>
     * 
     * @param id QueueId
     * @param type QueueType
     */
    public QueueInfo(String id, String type) {
        this.queueId = id;
        this.queueType = type;
        // Always non-empty-capable and never null, so getJobType() can be iterated without a null
        // check.
        jobTypes = new HashSet();
    }
    
    /**
     * <p>[機  能] QueueIDを取得する。</p>
     * <p>[解  説] QueueIDを取得する。</p>
     * <p>[備  考] なし</p>
     * 
     * @return QueueId
     */
    public String getQueueId() {
        return this.queueId;
    }
    
    /**
     * <p>[機  能] QueueTypeを取得する。</p>
     * <p>[解  説] QueueTypeを取得する。</p>
     * <p>[備  考] なし</p>
     * 
     * @return QueueType
     */
    public String getQueueType() {
        return this.queueType;
    }

    /**
     * <p>[機  能] JobTypeを取得する。</p>
     * <p>[解  説] JobTypeを取得する。</p>
     * <p>[備  考] なし</p>
     * 
     * @return　QueueIdのJobType
     */
    public Set getJobType() {
        // Returns the internal set itself, so callers can change the job types held by this queue.
        return this.jobTypes;
    }

    /**
     * <p>[機  能] JobTypeを設定する。</p>
     * <p>[解  説] JobTypeを設定する。</p>
     * <p>[備  考] なし</p>
     * @param jobType 対応するJobType
     */
    public void addJobType(String jobType) {
        jobTypes.add(jobType);
    }

    /**
     * <p>[機  能] QueueInfoの情報を取得する。</p>
     * <p>[解  説] QueueInfoの情報を取得する。</p>
     * <p>[備  考] なし</p>
     * 
     * @return QueueId,QueueType,JobTypeの情報
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(200);
        sb.append("[Queue info ");
        sb.append("[Queue ID : ").append(this.queueId).append(", ");
        sb.append("Queue type : ").append(this.queueType).append(", ");
        sb.append("Corresponding Job type :").append(this.jobTypes).append("]");
        // The output closes with "] ]" to match both opening brackets, for example "[Queue info
        // [Queue ID : q1, Queue type : normal, Corresponding Job type :[print] ]".
        sb.append(" ]");
        return sb.toString();
    }
}
