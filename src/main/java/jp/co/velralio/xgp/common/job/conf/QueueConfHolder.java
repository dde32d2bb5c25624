/*
 * Builds two lookup structures from the job control configuration, given as two lists of maps: a
 * job type to queue id mapping, and a list of QueueInfo objects, one per queue entry, each holding
 * the job types routed to it. The constructor does all the work once, and the other methods only
 * read what it built. The lookups by queue id and by queue type scan the list in configuration
 * order, so when two entries share an id or a type, the first one wins.
 */
package jp.co.velralio.xgp.common.job.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.job.QueueInfo;
import jp.co.velralio.xgp.common.job.util.InnerUtility;

public class QueueConfHolder {

    /** <job-type> → <queue> */
    private final Map jobTypeToQueue;
    
    /** QueueInfoのリスト */
    private final List queueInfos;


    /**
     * Instantiates a new queue conf holder.
     * 
     * @param aJobTypeConf the a job type conf
     * @param aQueueConf the a queue conf
     */
    public QueueConfHolder(List aJobTypeConf, List aQueueConf) {

        // Both lists are checked before any entry is read, with messages that name the
        // configuration tag each list came from.
        InnerUtility.checkNull(aJobTypeConf, "<job-type-conf> tag is invalid");
        InnerUtility.checkNull(aQueueConf, "<queue-conf> tag is invalid");
          
        this.jobTypeToQueue = new HashMap();
        this.queueInfos = new ArrayList();

        // Each entry maps its "type" value to its "queue" value; because this is a HashMap put, a
        // later entry with the same type replaces the earlier one.
        for (int i = 0; i < aJobTypeConf.size(); i++) {

            Map mapJobType = (Map) aJobTypeConf.get(i);
            String strJobType = (String) mapJobType.get("type");
            String strQueueId = (String) mapJobType.get("queue");

            jobTypeToQueue.put(strJobType, strQueueId);
        }
        
        // Queue entries keep their list order here; an entry without a "type" gets the type
        // "normal".
        for (int i = 0; i < aQueueConf.size(); i++) {
            Map mapQueueType = (Map) aQueueConf.get(i);
            String qId = (String) mapQueueType.get("id");
            String qType = (String) mapQueueType.get("type");
            if (qType == null) {
                qType = "normal";
            }
            QueueInfo qInfo = new QueueInfo(qId, qType);
            
            // Every job type whose mapped queue id equals this queue's id is attached to it, in
            // HashMap iteration order rather than file order. A job type that names no defined
            // queue appears only in jobTypeToQueue.
            for (Iterator jobtypeIterator = jobTypeToQueue.entrySet().iterator(); jobtypeIterator
                    .hasNext();) {
                Map.Entry jobtypeEntry = (Map.Entry) jobtypeIterator.next();
                String targetQueueId = (String) jobtypeEntry.getValue();
                String typeJob = (String) jobtypeEntry.getKey();
                if (qId.equals(targetQueueId))
                    qInfo.addJobType(typeJob);
            }
            queueInfos.add(qInfo);
        }
    }

    /**
     * Corresponding queue.
     * 
     * @param aJobType the a job type
     * 
     * @return the string
     */
    public String correspondingQueue(String aJobType) {

        // Returns null for a job type that has no entry.
        return (String) jobTypeToQueue.get(aJobType);
    }
    
    /**
     * Gets the queue ids.
     * 
     * @return the queue ids
     */
    public List getQueueIds() {
        
        // A new list of ids, in the same order as the queue entries.
        List result = new ArrayList();
        Iterator itQueueInfos = queueInfos.iterator();
        while(itQueueInfos.hasNext()) {
            result.add(((QueueInfo)itQueueInfos.next()).getQueueId());
        }
        
        return result;
    }
    
    /**
     * 指定された属性値を持つキューIDを返却する。
     * 
     * @param type 属性値
     * 
     * @return 属性値typeを持つキューID
     */
    public String getSpecifiedQueueId(String type) {
        
        // Returns the first match; for example, with queues a:normal and b:normal, the type
        // "normal" gives "a". Returns null when no queue has the type.
        Iterator itQueueInfos = queueInfos.iterator();
        while(itQueueInfos.hasNext()) {
            QueueInfo qi = (QueueInfo)itQueueInfos.next();
            if (type.equals(qi.getQueueType())){
                return qi.getQueueId();
            }
        }
        
        return null;
    }
    
    /**
     * 指定されたQueueIDを持つQueueInfoを返却する。
     * 
     * @param queueID キューID
     * @return QueueInfo オブジェクト
     */
    public QueueInfo getQueueInfo(String queueID) {
       
        // Returns the first queue with an equal id, or null when there is none.
        Iterator itQueueInfos = queueInfos.iterator();
        while(itQueueInfos.hasNext()) {
            QueueInfo qi = (QueueInfo)itQueueInfos.next();
            if (queueID.equals(qi.getQueueId()))
                return qi;
        }
        
        return null;
    }
    
    /**
     * queueInfos のリストを返却
     * @return 　queueInfos・属性
     */
    public List getQueueInfo() {
        
        // Returns the holder's own list, so changes made by the caller are seen by later lookups.
        return queueInfos;
    }

    /**
     * to string.
     * 
     * @return the string
     */
    public String toString() {

        StringBuffer strBuf = new StringBuffer(200);
        strBuf.append("[Job type conf : ").append(
                this.jobTypeToQueue).append(", ");
        strBuf.append("Queue conf : ").append(this.queueInfos)
            .append("]");
        return strBuf.toString();
    }
}
