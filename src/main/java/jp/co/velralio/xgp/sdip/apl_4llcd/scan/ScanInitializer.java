/*
 * Creates and tears down the single ScannerControl the application uses and wires a
 * ScanEventListener into it. The control is published through ScanCtrlProvider so other code can
 * reach it. initialize must run before anyone reads the provider's controller, and destroy clears
 * it again.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;
import jp.co.velralio.dsdk.simplepanel.Window;

/**
 * スキャンドライバの初期化クラスです。<br>
 *
 */
public class ScanInitializer {

	/**
	 * ScannerControlオブジェクト<br>
	 * ScanInitializerクラスを使用して本オブジェクトのライフサイクルを管理する。<br>
	 */
	private static ScannerControl scannerControl = null;

	/**
	 * Scanningイベントのリスナです。<br>
	 */
	private static ScanEventListener eventListener = null;

	/**
	 * ScannerControlのインスタンスを生成します。<br>
	 * @param window ウィンドウ
	 * @param receiver 実行コンテキストの状態変化を受信するレシーバ
	 */
	public static void initialize(final Window window, final ScanEventReceiver receiver) {
		// Only a call made while no control exists has any effect. Later calls ignore their window
		// and receiver, so a new receiver is not installed until destroy has run.
		if (scannerControl == null) {
			ScanData scanData = ScanSettings.getInstance().getScanData();
			eventListener = new ScanEventListener(receiver);
			// The same listener is passed to the constructor and also registered as the scanner
			// event handler on the next line.
			scannerControl = new ScannerControl(window, "", scanData, eventListener);
			scannerControl.addScannerEventHandler(eventListener);
			// The control is published only after the handler is registered, so users of the
			// provider get a fully wired control.
			ScanCtrlProvider.setController(scannerControl);
		}
	}

	/**
	 * ScannerControlのインスタンスに対して{@link ScannerControl#destroy()}<br>
	 * メソッドを呼び出し、ScannerControlオブジェクトのライフサイクルを停止する。<br>
	 */
	public static void destroy() {
		if (scannerControl != null) {
			try {
				scannerControl.destroy();
				if (eventListener != null) {
					scannerControl.removeScannerEventHandler(eventListener);
					eventListener = null;
				}
				scannerControl = null;
			} finally {
				// The provider is cleared even when destroy throws, so it stops handing out this
				// control.
				ScanCtrlProvider.clearController();
			}
		}
	}
}
