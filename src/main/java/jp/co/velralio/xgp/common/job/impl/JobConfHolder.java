/*
 * Keeps one process-wide configuration accessor for this package. initialize rejects null, runs
 * the accessor's own initialize, and only then stores it, so getAccessor returns an accessor whose
 * setup has finished. initialize must run before any call to getAccessor.
 */
package jp.co.velralio.xgp.common.job.impl;

import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;

/**
 * JobConfHolderクラス
 */
final class JobConfHolder {

    private static JobConfHolder instance;

	private AbstractJobConfAccessor accessor;

	private JobConfHolder(AbstractJobConfAccessor accessor) {
		this.accessor = accessor;
	}

	/**
	 * accessor
	 *
	 * @return accessor
	 */
	static AbstractJobConfAccessor getAccessor() {
		if (instance.accessor == null) {
			throw new NullPointerException("job config is null");
		}
		return instance.accessor;
	}

	/**
	 * 初期化
	 * @param accessor accessor
	 */
	static void initialize(AbstractJobConfAccessor accessor ){
		if (accessor == null) {
			throw new NullPointerException("job config is null");
		}

		// If this throws, the previously stored holder is kept.
		accessor.initialize();

		instance = new JobConfHolder(accessor);
	}

}
