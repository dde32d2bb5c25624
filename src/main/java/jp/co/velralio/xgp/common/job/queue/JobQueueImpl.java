/*
 * Coordinates access to a job queue whose real work is done by a JobQueueImpl2 core, built from
 * the DataStoreManager and GlobalConfiguration. Each JobQueue and Maintenance call is forwarded to
 * the core, and most of them are wrapped in a start/end pair on a DataReaderWriter. The end call
 * sits in a finally block, so it runs even when the core throws. Calls about one job use the
 * per-ID form keyed by that job's data ID, and calls that span a group or the whole queue use the
 * All form. Lock and unlock go through a second DataReaderWriter, kept apart from the one used for
 * data.
 */
package jp.co.velralio.xgp.common.job.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.util.DataReaderWriter;
import jp.co.velralio.xgp.common.datastore.util.DataReaderWriterImpl;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueException;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;

/*
 *  JobQueueImpl.java
 *
 *  ジョブキューに対する読み込み／書き込みの制御処理を行うクラスです。
 */
public class JobQueueImpl implements JobQueue, Maintenance {
    /**
     * Holds all queue state; this class keeps nothing of its own beyond the two reader/writers.
     */
    private JobQueueImpl2 core;
    /**
     * Brackets data access: per-ID reading and writing for single-job calls, and the All forms for
     * group-wide or queue-wide calls.
     */
    private DataReaderWriter dataReaderWriter = new DataReaderWriterImpl();
    /**
     * Used only by lockData and unlockData, so changes to lock state are bracketed separately from
     * dataReaderWriter.
     */
    private DataReaderWriter lockReaderWriter = new DataReaderWriterImpl();

    /**
     * The core is built here, but the DataStore list reaches it only through initialize.
     */
    public JobQueueImpl(DataStoreManager manager, GlobalConfiguration config) {
        core = new JobQueueImpl2( manager, config );
    }


    /* (非 Javadoc)
     * @see JobQueue#initialize(java.util.List)
     */
    public void initialize(List dsList){
        core.initialize( dsList );
    }


    /* (非 Javadoc)
     * @see JobQueue#addData(java.lang.String, JobData, java.lang.String)
     * @see DataReaderWriter#startWriting
     * @see DataReaderWriter#endWriting
     */
    public void addData(String dataStoreId, JobData data, String qid) throws JobQueueException
    {
        try{
            // The bracket key is read from the job being added, so it covers that one ID rather
            // than the whole queue; the finally block ends it with the same ID.
            dataReaderWriter.startWriting( data.getDataID() );
            core.addData( dataStoreId, data, qid );
        }finally{
            dataReaderWriter.endWriting( data.getDataID() );
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#removeData(java.lang.String)
     * @see DataReaderWriter#startWriting
     * @see DataReaderWriter#endWriting
     */
    public void removeData(String id) throws JobQueueException
    {
        try{
            dataReaderWriter.startWriting( id );
            core.removeData( id );
        }finally{
            dataReaderWriter.endWriting( id );
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#removeDataSet(java.util.List)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public void removeDataSet(List idList) throws JobQueueException
    {
        try{
            // Removing a list of IDs touches several jobs, so one All bracket covers them all
            // instead of one bracket per ID.
            dataReaderWriter.startWritingAll();
            core.removeDataSet( idList );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#nextData(java.lang.String)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public JobData nextData(String groupid) throws JobQueueException
    {
        try{
            // Picking the next job looks across every job in the group, so the whole-queue write
            // form is taken even though the call only returns a job.
            dataReaderWriter.startWritingAll();
            return core.nextData( groupid );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#getData(java.lang.String)
     * @see DataReaderWriter#startReading
     * @see DataReaderWriter#endReading
     */
    public JobData getData(String id) {
        try{
            // The read uses the same ID key as the per-ID writers, so reading one job is bracketed
            // against writes to that ID.
            dataReaderWriter.startReading( id );
            return core.getData( id );
        }finally{
            dataReaderWriter.endReading( id );
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#updateData(JobData)
     * @see DataReaderWriter#startWriting
     * @see DataReaderWriter#endWriting
     */
    public void updateData(JobData data) throws JobQueueException
    {
        try{
            // The key comes from the replacement data, so its ID must match the stored job's ID
            // for the bracket to cover the job being updated.
            dataReaderWriter.startWriting( data.getDataID() );
            core.updateData( data );
        }finally{
            dataReaderWriter.endWriting( data.getDataID() );
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#updateDataSet(java.util.List)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public void updateDataSet(List vDataList) throws JobQueueException
    {
        try{
            // A set update can touch many jobs, hence the All write form rather than per-ID
            // brackets.
            dataReaderWriter.startWritingAll();
            core.updateDataSet( vDataList );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#isDataExist(java.lang.String)
     * @see DataReaderWriter#startReading
     * @see DataReaderWriter#endReading
     */
    public boolean isDataExist(String id) {
        try{
            dataReaderWriter.startReading( id );
            return core.isDataExist( id );
        }finally{
            dataReaderWriter.endReading( id );
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#getAllData()
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public List getAllData() {
        try{
            // A whole-queue read; getDataList and getDataIdList also use the All form, because
            // which jobs fall in a group depends on every job's group.
            dataReaderWriter.startReadingAll();
            return core.getAllData();
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#getDataList(java.lang.String)
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public List getDataList(String groupid) {
        try{
            dataReaderWriter.startReadingAll();
            return core.getDataList( groupid );
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#getDataIdList(java.lang.String)
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public List getDataIdList(String groupid) {
        try{
            dataReaderWriter.startReadingAll();
            return core.getDataIdList( groupid );
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see JobQueue#searchData(java.util.Map)
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public List searchData(Map mSearchParam)throws JobQueueException
    {
        try{
            dataReaderWriter.startReadingAll();
            // A search can match any job, so the whole queue is held for reading while the core
            // evaluates the search map.
            return core.searchData( mSearchParam );
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#changeDataExecutionOrderNum(java.lang.String, int)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public void changeDataExecutionOrderNum(String id, int orderNumber) throws JobQueueException {
        try{
            // Changing one job's execution order can shift the others in its group, so the
            // whole-queue write form is used even though only one ID is passed.
            dataReaderWriter.startWritingAll();
            core.changeDataExecutionOrderNum( id, orderNumber );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#changeDataExecutionOrderUpdown(java.lang.String, int)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public void changeDataExecutionOrderUpdown(String id, int updown) throws JobQueueException {
        try{
            dataReaderWriter.startWritingAll();
            // Swapping a job with the one above or below it in its group writes two jobs, so the
            // All form is taken rather than a per-ID bracket.
            core.changeDataExecutionOrderUpdown( id, updown );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#changeDataExcutionOrderToLast(java.lang.String)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public void changeDataExcutionOrderToLast(String id) throws JobQueueException {
        try{
            dataReaderWriter.startWritingAll();
            // Moving a job to the end of its group changes its place relative to every other job
            // in that group, so the All write form is used.
            core.changeDataExcutionOrderToLast( id );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#lockData(java.lang.String)
     * @see DataReaderWriter#startWriting
     * @see DataReaderWriter#endWriting
     */
    public boolean lockData(String dataID) throws JobQueueException {
        try{
            // The result comes straight from the core: true means the lock was taken, and false
            // means the job was already locked.
            lockReaderWriter.startWriting( dataID );
            return core.lockData( dataID );
        }finally{
            lockReaderWriter.endWriting( dataID );
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#unlockData(java.lang.String)
     * @see DataReaderWriter#startWriting
     * @see DataReaderWriter#endWriting
     */
    public void unlockData(String dataID) throws JobQueueException {
        try{
            // Uses the same reader/writer and key as lockData, so a lock and an unlock of the same
            // ID are bracketed against each other.
            lockReaderWriter.startWriting( dataID );
            core.unlockData( dataID );
        }finally{
            lockReaderWriter.endWriting( dataID );
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#getAllDataCount()
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public int getAllDataCount() {
        try{
            dataReaderWriter.startReadingAll();
            return core.getAllDataCount();
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#getDataCount(java.lang.String)
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public int getDataCount(String groupID) throws JobQueueException {
        try{
            dataReaderWriter.startReadingAll();
            // Counting one group still needs every job's group, hence the whole-queue read.
            return core.getDataCount( groupID );
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#moveData(JobData, java.lang.String)
     * @see DataReaderWriter#startWriting
     * @see DataReaderWriter#endWriting
     */
    public void moveData(JobData oldData, String newGroup) throws JobQueueException {
        try{
            // Only the moved job's ID is bracketed, even though its group changes to newGroup.
            dataReaderWriter.startWriting( oldData.getDataID() );
            core.moveData( oldData, newGroup );
        }finally{
            dataReaderWriter.endWriting( oldData.getDataID() );
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#nextData(java.lang.String, boolean)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public JobData nextData(String groupIndex, boolean isupdate) throws JobQueueException {
        try{
            dataReaderWriter.startWritingAll();
            // With isupdate set, the core may reset execution order inside the group, so the write
            // form is taken as in the single-argument nextData.
            return core.nextData( groupIndex, isupdate );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public String toString() {
        try{
            // Even the string form is built under the whole-queue read bracket, like getAllData.
            dataReaderWriter.startReadingAll();
            return core.toString();
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }


    /* (非 Javadoc)
     * @see Maintenance#execute(int, java.util.Map)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public void execute(int maintenanceType, Map info) throws MaintenanceException {
        try{
            // Maintenance work is bracketed like the other whole-queue writes.
            dataReaderWriter.startWritingAll();
            core.execute( maintenanceType, info );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }


    /* (非 Javadoc)
     * @see Maintenance#getProgress()
     */
    public int getProgress() {
        // Progress, status and maintenance types go straight to the core with no bracket here.
        return core.getProgress();
    }


    /* (非 Javadoc)
     * @see Maintenance#getStatus()
     */
    public int getStatus() {
        return core.getStatus();
    }

    /* (非 Javadoc)
     * @see Maintenance#setValidMaintenanceTypes(java.util.ArrayList)
     */
    public void setValidMaintenanceTypes(ArrayList mainTypes) {
        // The Maintenance method name differs from the core's; the list is handed to
        // setMaintenanceTypes as is.
        core.setMaintenanceTypes( mainTypes );
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#nextData(java.lang.String, Data, boolean)
     * @see DataReaderWriter#startWritingAll
     * @see DataReaderWriter#endWritingAll
     */
    public JobData nextData(String groupIndex, Data prevJob, boolean order) throws JobQueueException {
        try{
            // The core re-sorts the group's first job against prevJob before choosing, which can
            // reorder jobs, hence the whole-queue write form.
            dataReaderWriter.startWritingAll();
            return core.nextData( groupIndex, prevJob, order );
        }finally{
            dataReaderWriter.endWritingAll();
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.job.queue.JobQueue#getProcessingDataList(java.lang.String)
     * @see DataReaderWriter#startReadingAll
     * @see DataReaderWriter#endReadingAll
     */
    public List getProcessingDataList(String groupIndex) {
        try{
            dataReaderWriter.startReadingAll();
            // A group-wide read; the interface allows null when the group has no jobs.
            return core.getProcessingDataList( groupIndex );
        }finally{
            dataReaderWriter.endReadingAll();
        }
    }
}
