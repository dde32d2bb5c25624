/*
 * Sets up and tears down the shared scanner control. initialize acts only while no ScannerControl
 * exists. It builds a ScanEventListener, creates the control with the current scan settings,
 * starts a ScanAccountService on RIS devices, registers the caller's receiver, attaches the
 * listener, and publishes the control through ScanCtrlProvider. destroy reverses this: it cancels
 * an active scan first, detaches the listener, and clears the provider and its own reference in a
 * finally block. It stops the account service whether or not a control existed.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * スキャンに関する初期化を行うクラス.<br>
 *
 * APは、initializeでScannerControlクラスの構成と、
 * ScannerControlEventHandler、ScanAccountServiceを初期化し、設定する。
 */
public class ScanInitializer {

    /** スキャナー制御のインスタンス */
    private static ScannerControl scannerControl = null;

    /** スキャナーイベントのリスナー */
     private static ScanEventListener eventListener = null;

     /**
     * スキャンの課金データを出力する。<br>
     * RIS機器のみ動作。		
     */
     private static ScanAccountService accountService = null;

    /**
     * インスタンスを初期化する.<br>
     *
     * @param window スキャナー制御に渡すウィンドウ
     * @param receiver スキャンイベントのレシーバ
     */
    public static void initialize(final Window window,
    				final ScanEventReceiver receiver) {

    	// A repeated call does nothing, so a receiver passed to it is not registered.
    	if (scannerControl == null) {

    		// 設定情報の取得
    		final ScanData scanSettings = ScanSettings.getInstance().getScanData();

    		// スキャナー制御の構成と設定
    		eventListener = new ScanEventListener();
    		// The listener is built before the account service starts because its constructor
    		// creates the static receiver list that ScanAccountService.start adds to.
    		scannerControl = new ScannerControl(window, "", scanSettings, eventListener);

    		// 課金サービス
    		if (XgAppUtil.isRIS() && ScanInitializer.accountService == null) {
    			ScanInitializer.accountService = new ScanAccountService();
    			ScanInitializer.accountService.start();
    		}

    		// スキャンイベントのレシーバを登録する
    		ScanEventListener.addScanEventReceiver(receiver);

			// スキャン制御にイベントリスナーを追加する
    		scannerControl.addScannerEventHandler(eventListener);

    		// コントローラーを保存する
    		ScanCtrlProvider.setController(scannerControl);
       	}
    }

    /**
     * スキャン制御をもとに戻す.<br>
     */
    public static void destroy() {

    	Log.log(ScanInitializer.class, "[RIS] destroy() start.");

    	// Without an existing control, only the account service is stopped.
    	if (scannerControl != null) {

    		// スキャン制御を終了する
    		// (すでに終了している場合もエラーとしない)
    		try {
    			// The control is destroyed only while a scan is in progress; any exception here is
    			// swallowed so that teardown continues.
    			if (ProjectManager.getInstance().isScanning()) {
    			Log.log(ScanInitializer.class, "[RIS] isScanning() true.");

    			// The cancel flag is set before the control is destroyed, and the event processor
    			// is destroyed after it.
    			ScanEventProcessor.getInstance().setScanCancelFlag(true);

    			Log.log(ScanInitializer.class, "[RIS] setScanCancelFlag() true.");

	    			scannerControl.destroy();

					ScanEventProcessor.getInstance().destory();

		    		Log.log(ScanInitializer.class, "[RIS] destroy() end.");

    			}
			} catch (Exception e) {
			}

    		// The finally block clears the provider and the static reference even if handler
    		// removal throws, so a later initialize can build a new control.
    		try {

				// スキャンイベントのリスナーを解除する
    			if (eventListener != null) {

	    			scannerControl.removeScannerEventHandler(eventListener);
	    			eventListener = null;

	    			Log.log(ScanInitializer.class, "[RIS] removeScannerEventHandler() end.");
    			}
    		}finally {

        		// コントローラーを破棄する
        		ScanCtrlProvider.clearController();
        		scannerControl = null;

        		Log.log(ScanInitializer.class, "[RIS] removeController() end.");
			}

    	}

		// Stopping unregisters the account receiver from the static listener list before the
		// service reference is dropped.
		if (XgAppUtil.isRIS() && ScanInitializer.accountService != null) {
			ScanInitializer.accountService.stop();
			ScanInitializer.accountService = null;
		}

		Log.log(ScanInitializer.class, "[RIS] destroy() end.");

    }

}
