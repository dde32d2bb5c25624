package jp.co.velralio.xgp.common.job.conf;

import java.util.List;

/**
 * Settings for one job getter: its queues and worker kinds in priority order, and a thread count
 * that can be overridden at run time.
 */
public class JobGetterConf {

    /** job getterID */
    private final String id;
    
    /** キュー(優先度順) */
    private final List priorityOfQueue;
    
    /** worker種類(優先度順) */
    private final List priorityOfWorker;
    
    /** スレッド数 */
    private long threadCount;
    
    /** ジョブコントロールファイルで指定されたスレッド数 */
    private final long defaultThreadCount;

    /**
     * Instantiates a new job getter conf.
     * 
     * @param aId the a id
     * @param aPriorityOfQueue the a priority of queue
     * @param aPriorityOfWorker the a priority of worker
     * @param aThreadCount スレッド数(負の場合はジョブコントロールファイルで指定されたスレッド数を使う)
     * @param aDefaultThreadCount the a default thread count
     */
    public JobGetterConf(String aId, List aPriorityOfQueue, List aPriorityOfWorker, long aThreadCount, long aDefaultThreadCount) {
        
        this.id = aId;
        this.priorityOfQueue = aPriorityOfQueue;
        this.priorityOfWorker = aPriorityOfWorker;
        // A negative value means "use the count from the job control file"; see getThreadCount.
        this.threadCount = aThreadCount;
        this.defaultThreadCount = aDefaultThreadCount;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId() {
        return this.id;
    }
    
    /**
     * Gets the priority of queue.
     * 
     * @return the priority of queue
     */
    public List getPriorityOfQueue() {
        return this.priorityOfQueue;
    }

    /**
     * Gets the priority of worker.
     * 
     * @return the priority of worker
     */
    public List getPriorityOfWorker() {
        return this.priorityOfWorker;
    }
    
    /**
     * スレッド数の設定を行う。
     * 負の値を指定した場合はジョブコントロールファイルで指定された値を使う。
     * 
     * @param aThreadCount スレッド数(負の場合はジョブコントロールファイルで指定されたスレッド数を使う)
     */
    public void setThreadCount(long aThreadCount) {
        // Only the override changes; defaultThreadCount stays the value from the file, so passing
        // -1 restores it.
        this.threadCount = aThreadCount;
    }
    
    /**
     * Gets the thread count.
     * 
     * @return the thread count
     */
    public long getThreadCount() {
        // Any value of zero or more wins, so 0 threads is a valid override, while -1 or lower
        // falls back to the file value, e.g. 5 returns 5 and -1 returns defaultThreadCount.
        if (this.threadCount > -1) { // 0スレッドもあり。
            return this.threadCount;
        } else {
            return this.defaultThreadCount;
        }
    }
    
    /**
     * 引数の値がジョブコントロールファイルで指定されたスレッド数の場合はtrue、そうでない場合はfalseを返す。
     * @param aThreadCount スレッド数
     * @return 引数の値がジョブコントロールファイルで指定されたスレッド数の場合はtrue、そうでない場合はfalse
     */
    public boolean isDefaultThreadCount(long aThreadCount) {
        // Compares with the file value only, not with the current override.
        if (this.defaultThreadCount == aThreadCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * to string.
     * 
     * @return the string
     */
    public String toString() {

        StringBuffer strBuf = new StringBuffer(200);
        strBuf.append("[Job Getter conf ");
        strBuf.append("[ID : ").append(this.id).append(", ");
        strBuf.append("Queue : ").append(this.priorityOfQueue).append(", ");
        strBuf.append("Worker : ").append(this.priorityOfWorker).append(", ");
        // Prints the stored field, so a negative override shows as is instead of the effective
        // count.
        strBuf.append("Thread count : ").append(this.threadCount).append("]");
        strBuf.append(" ]");

        return strBuf.toString();
    }
}
