/*
 * Watches one upload to SSA and, once it ends, settles the fax job that started it. Each timer run
 * first checks its finished flag, then holds the XGPEnergyControl lock, so energy-save mode is
 * blocked while SsaAdapter is asked whether the upload for ssaId is complete. While it is not
 * complete, the run changes nothing, and a later run checks again. On completion, the fax storage
 * is cleaned up through FaxDocSupervisor only if the upload succeeded. The job key is unmarked
 * either way, the SSA session is terminated, and the task cancels itself.
 */
package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.TimerTask;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * SSAUploadPostProcessorクラス<br>
 *  SSAクライアントアップロード処理後処理クラス<br>
 *
 */
public class SSAUploadPostProcessor extends TimerTask {

	/**
	 * SSA ID
	 */
	private String ssaId = null;

	/**
	 * ファイルを保持する変数
	 */
	private FaxStorage storage = null;

	/**
	 * 処理終了フラグ<br>
	 * true: 終了, false: 未終了
	 */
	private boolean finished = false;

	/**
	 * FAXジョブキー
	 */
	private String jobKey = null;

	/**
	 * コンストラクタです。<br>
	 * @param id SSA ID
	 * @param storage ファイル
	 * @param jobKey FAXジョブキー
	 */
	public SSAUploadPostProcessor(final String id, final FaxStorage storage, final String jobKey) {
		this.ssaId = id;
		this.storage = storage;
		this.finished = false;
		this.jobKey = jobKey;
	}

	/**
	 * SSAのアップロード終了を確認し、ファイルの削除を行います。<br>
	 */
	public void run() {
		// cancel() only stops future runs, so this flag is what turns any further run into a no-op
		// once the job is settled.
		if (finished) {
			return;
		}

		XGPEnergyControl energyControl = new XGPEnergyControl();
		boolean locked = false;
		try {
			energyControl.lock();
			locked = true;
		} catch (Exception e) {
			e.printStackTrace();
			SystemLogUtils.writeExceptionLog(
					"Failed to disable state transition to energy save mode. ", e);
		}

		// If the lock could not be taken, the check is skipped, nothing is cancelled, and the next
		// timer run tries again.
		if (locked) {
			try {
				SsaAdapter ssaAdapter = SsaAdapter.getInstance();
				boolean complete = false;
				boolean exception = false;

				try {
					complete = ssaAdapter.isComplete(ssaId);
				} catch (NullPointerException e) {
					exception = true;
				} catch (SSAException e) {
					SystemLog.writeError("", "sdipesac",
							"SSAUploadPostProcessor.java", "run()", 0,
							"Failed to confirm SSA process result. SSAException occurred."
									+ " ID: " + ssaId
									+ " Exception message: " + e.getMessage());
					e.printStackTrace();
					exception = true;
				}

				// The status query failed, so the job is unmarked and the task stops without
				// cleaning up the stored fax.
				if (exception) {
					cancel();
					finished = true;
					FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(
							jobKey);
					storage = null;
					ssaId = null;
				} else {
					// Not complete yet: no state changes, so the task keeps polling on later runs.
					if (complete) {
						FaxDocSupervisor supervisor = FaxDocSupervisor.getInstance();
						if (ssaAdapter.isSuccess(ssaId)) {
							supervisor.cleanupProcessedFax(storage);
						} else {
							SystemLog.writeError("", "sdipesac",
									"SSAUploadPostProcessor.java", "run()", 0,
									"Job upload failed.");
						}
						// Unmarked after the outcome is handled, on success and on failure alike.
						supervisor.unmarkCurrentlyProcessing(jobKey);
						try {
							ssaAdapter.terminate(ssaId);
						} catch (SSAException e) {
							SystemLog.writeError("", "sdipesac",
									"SSAUploadPostProcessor.java", "run()", 0,
									"SSA failed to terminate."
											+ " Exception message: " + e.getMessage());
							e.printStackTrace();
						}
						cancel();
						finished = true;
						ssaId = null;
						storage = null;
					}
				}
			} finally {
				// Reached only when lock() succeeded, so every unlock pairs with a lock.
				energyControl.unlock();
			}
		}
	}
}
