/*
 * Reacts to dialog open and close events by saving start-key state and pausing or resuming
 * auto-logoff, and skips both while a scan is in progress. A cached "dialogOpenStartKeyStatus"
 * entry marks an open dialog: onOpen sets it, onClose removes it, and updateScreenStatus only
 * rewrites it while it is present.
 */
package jp.co.velralio.xgp.sdip.apl.listener;

import jp.co.velralio.xgp.common.uiframework.DialogActionListener;
import jp.co.velralio.xgp.sdip.apl.StartKeyManager;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * Dialog関連のイベントを処理する
 */
public class DialogUIActionListener implements DialogActionListener {

	/** dialog close. */
	public static final String DIALOG_ON_CLOSE = "onClose";
	/** dialog open. */
	public static final String DIALOG_ON_OPEN = "onOpen";
	
	/**
	 * ダイアログ表示／非表示の場合の処理を行う
	 * 
	 * @param args action args
	 */
	public void onAction(String args) {
		
		if (DIALOG_ON_OPEN.equals(args)) {//ダイアログ表示
			if(!ProjectManager.getInstance().isScanning()) {//スキャン中の場合以外
				// The cache entry is only written when absent, so a second dialog opening over the
				// first keeps the start-key status saved by the first.
				if(null == (String)ViewState.getInstance().getCacheDialogInfo("dialogOpenStartKeyStatus")) {//ダイアログが重複することをチェック
					boolean previousStartKeyStatus = StartKeyManager.getInstance().getRecoveryStartKeyStatus();
					ViewState.getInstance().cacheDialogInfo("dialogOpenStartKeyStatus", String.valueOf(previousStartKeyStatus));
					//ダイアログ表示時には、スタートキー状態を無効にする
					ScanEventProcessor.getInstance().setStartKey(false);//スタートキー無効化
					//自動ログオフ停止
					AutoLogoffListener.getInstance().stop();
				}
			}
		} else if (DIALOG_ON_CLOSE.equals(args)) { //ダイアログ非表示
			if (!ProjectManager.getInstance().isScanning()) { //スキャン中の場合以外
				// Removing the marker lets the next onOpen save a fresh status.
				ViewState.getInstance().removeCacheDialogInfo("dialogOpenStartKeyStatus");
				// Auto-logoff restarts only on screens that allow it. The start key below is
				// recomputed from the required parameters rather than read back from the cache.
				if (ScreenUtils.isCurrScreenAbleToAutoLogOff()) { // 自動ログオフの処理開始
					XgAppUtil.startAutoLogoffTimer();
				}
				//ダイアログ非表示時には、リアルタイムでスタートキー状態を検査して設定する
				XgAppUtil.setStartKeyStatus(XgAppUtil.isRequiredParamFinished());
			}
		}
	}
	
	/**
	 * 現時点のスタートキー状態をキャッシュに退避する（ダイアログには影響がない状態で処理される）
	 * 
	 * @param status boolean status of startKey
	 */
	public static void updateScreenStatus(boolean status) {
		// With no dialog open nothing is cached and the status is dropped. While one is open, the
		// saved value follows the latest status, for example true replaces a saved "false".
		if (null != (String)ViewState.getInstance().getCacheDialogInfo("dialogOpenStartKeyStatus")) {
			ViewState.getInstance().cacheDialogInfo("dialogOpenStartKeyStatus", String.valueOf(status));
		}
	}
}
