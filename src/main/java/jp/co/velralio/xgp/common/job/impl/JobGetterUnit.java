/*
 * Groups the job-fetching threads for one getter id and drives them together. createGetterThread
 * builds as many threads as the getter's configured thread count. start, stop, shutdown and join
 * then apply to every thread in the map, so threads must be created before those calls have any
 * effect.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.job.wrapper.EventPluginManagerWrapper;
import jp.co.velralio.xgp.common.job.wrapper.JobQueueWrapper;

/**
 * JobGetterUnitクラス<br>
 * <br>
 * ジョブ取得クラスです。
 */
public class JobGetterUnit {


	/**
	 * スレッド
	 */
	private Map<String, JobGetterThread> threads;

	/** getter id */
	private String getterId;

	/** ジョブ取得クラス名 **/
	private String name;

	/**
	 * コンストラクタ
	 *
	 * @param getterId job getter id
	 */
	public JobGetterUnit(String getterId) {
		this.getterId = getterId;
		// Keyed by unit id; a HashMap is iterated in no fixed order, so threads start and stop in
		// arbitrary order.
		threads = new HashMap<String, JobGetterThread>();
	}

	/**
	 * 開始する
	 */
	public void start() {
		for (String unitId: threads.keySet()) {
            JobGetterThread thread = threads.get(unitId);
            thread.start();
		}
	}

	/**
	 * 一時停止する
	 */
	public void stop() {
        for (String unitId : threads.keySet()) {
            JobGetterThread thread = threads.get(unitId);
            thread.stop();
        }
	}

	/**
	 * シャットダウンする
	 */
	public void shutdown() {
        for (String unitId : threads.keySet()) {
            JobGetterThread thread = threads.get(unitId);
            thread.shutdown();
        }
    }

    /**
     * スレッド終了を待つ
     */
    public void join() {
        for (String unitId : threads.keySet()) {
            JobGetterThread thread = threads.get(unitId);
            // Polls once a second until this thread reports inactive, then moves on to the next
            // one; an interruption is ignored and polling continues.
            while (thread.isActive()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    /**
     * ジョブキューとジョブ実行オブジェクトとプラグイン管理マネージャを設定し、スレッドを生成する。
     *
     * @param jobQueue
     *            キュークラス
     * @param executor
     *            ジョブ実行オブジェクト
     * @param eventPlugins
     *            プラグインマネージャ
     */
    public void createGetterThread(JobQueueWrapper jobQueue, JobExecutorBundle executor,
            EventPluginManagerWrapper eventPlugins) {
        long threadCount = JobConfHolder.getAccessor().getJobGetterConf(getterId).getThreadCount();
        for (long i = 0; i < threadCount; i++) {
            // Unit ids are the name plus an index, such as fetch_0 and fetch_1 for the name fetch
            // and a count of 2. setName must come first, otherwise the literal text null is
            // appended in place of the name.
            StringBuffer buf = new StringBuffer();
            buf.append(name);
            buf.append("_");
            buf.append(i);
            String unitId = buf.toString();
            JobGetterThread jobGetterThread = new JobGetterThread(getterId, unitId, jobQueue, executor,
                    eventPlugins);
            // Calling this again with the same name replaces entries that have matching ids, and a
            // thread count of zero or less creates no threads.
            threads.put(unitId, jobGetterThread);
		}
	}

	/**
	 * 名前を設定する
	 *
	 * @param name getter name
	 */
	public void setName(String name) {
		this.name = name;
	}

}
