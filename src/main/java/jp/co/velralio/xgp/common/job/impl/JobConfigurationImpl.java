/*
 * Gives access, through JobConfiguration, to per-job-type thread counts and to per-queue schedule
 * settings: whether a time window is used, start and stop times, whether days of the week are
 * selected, and which days. Every method looks up the current accessor from JobConfHolder on each
 * call and hands its arguments straight to the matching setter or getter. The class holds no state
 * of its own, so a change to the held accessor takes effect on the next call. Several getters call
 * accessor methods whose names differ from the setters', so a rename on the accessor side must
 * follow both names.
 */
package jp.co.velralio.xgp.common.job.impl;

import jp.co.velralio.xgp.common.job.JobConfiguration;
import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;

/**
 * <pre>
 * 【JobConfigurationImpl】
 * ジョブ制御共通設定アクセスクラスです。
 * 
 * </pre>
 */
public class JobConfigurationImpl implements JobConfiguration {

    /**
     * コンストラクタです。
     */
    JobConfigurationImpl() {
    }

    // //////////////////////////////////////////////////////////////////
    // スレッド数
    // //////////////////////////////////////////////////////////////////
    /**
     * 各種ジョブプロセスのスレッド数を設定します。
     * 
     * @param jobType
     *            ジョブ種別
     * @param valueThreadCount
     *            スレッド数
     */
    public void setThreadCount(String jobType, long valueThreadCount) {
        // The accessor is looked up on every call instead of being cached, so a replacement in
        // JobConfHolder is picked up at once.
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        config.setThreadCount(jobType, valueThreadCount);
    }

    /**
     * スレッド数を取得します。
     * 
     * @param jobType
     *            ジョブ種別
     * @return スレッド数
     */
    public long getThreadCount(String jobType) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Returns whatever the accessor holds for jobType, with no checking or default applied
        // here.
        return config.getThreadCount(jobType);
    }

    // //////////////////////////////////////////////////////////////////
    // スケジュール実行
    // //////////////////////////////////////////////////////////////////
    /**
     * キューを稼動させる時間指定の有効/無効を設定します。
     * 
     * @param queueId
     *            キューID
     * @param valueEnable
     *            有効/無効
     */
    public void setScheduledExecTimeSelected(String queueId, boolean valueEnable) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        config.setScheduledExecTimeSelected(queueId, valueEnable);
    }

    /**
     * キューを稼動させる時間指定の有効/無効を取得します。
     * 
     * @param queueId
     *            キューID
     * @return 有効/無効
     */
    public boolean getScheduledExecTimeSelected(String queueId) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Reads getScheduledExecutionIsTimeSelected, an accessor method named differently from the
        // setScheduledExecTimeSelected used by the setter.
        return config.getScheduledExecutionIsTimeSelected(queueId);
    }

    /**
     * キューを稼動させる開始時刻を設定します。
     * 
     * @param queueId
     *            キューID
     * @param valueStartTime
     *            開始時刻
     */
    public void setScheduledExecStartTime(String queueId, long valueStartTime) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Start and stop times are passed on as long values without any check that the start comes
        // before the stop.
        config.setScheduledExecStartTime(queueId, valueStartTime);
    }

    /**
     * キューを稼動させる開始時刻を取得します。
     * 
     * @param queueId
     *            キューID
     * @return 開始時刻
     */
    public long getScheduledExecStartTime(String queueId) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Reads getScheduledExecutionStartTime, which pairs with setScheduledExecStartTime above.
        return config.getScheduledExecutionStartTime(queueId);
    }

    /**
     * キューを稼動させる終了時刻を設定します。
     * 
     * @param queueId
     *            キューID
     * @param valueStopTime
     *            終了時刻
     */
    public void setScheduledExecStopTime(String queueId, long valueStopTime) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        config.setScheduledExecStopTime(queueId, valueStopTime);
    }

    /**
     * キューを稼動させる終了時刻を取得します。
     * 
     * @param queueId
     *            キューID
     * @return 終了時刻
     */
    public long getScheduledExecStopTime(String queueId) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Reads getScheduledExecutionStopTime, which pairs with setScheduledExecStopTime.
        return config.getScheduledExecutionStopTime(queueId);
    }

    /**
     * キューを稼動させる曜日指定の有効/無効を設定します。
     * 
     * @param queueId
     *            キューID
     * @param valueEnable
     *            有効/無効
     */
    public void setScheduledExecDaySelected(String queueId, boolean valueEnable) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        config.setScheduledExecDaySelected(queueId, valueEnable);
    }

    /**
     * キューを稼動させる曜日指定の有効/無効を取得します。
     * 
     * @param queueId
     *            キューID
     * @return 有効/無効
     */
    public boolean getScheduledExecDaySelected(String queueId) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Reads getScheduledExecutionIsDaySelected, which pairs with setScheduledExecDaySelected.
        return config.getScheduledExecutionIsDaySelected(queueId);
    }

    /**
     * キューを稼動させる曜日を設定します。
     * 
     * @param queueId
     *            キューID
     * @param dayList
     *            曜日
     */
    public void setScheduledExecWeek(String queueId, String[] dayList) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // The array reference is passed on as given; this method makes no copy of it.
        config.setScheduledExecWeek(queueId, dayList);
    }

    /**
     * キューを稼動させる曜日を取得します。
     * 
     * @param queueId
     *            キューID
     * @return 曜日
     */
    public String[] getScheduledExecWeek(String queueId) {
        AbstractJobConfAccessor config = JobConfHolder.getAccessor();
        // Reads getScheduledExecutionDayOfWeek and returns its array with no copy made here.
        return config.getScheduledExecutionDayOfWeek(queueId);
    }

}
