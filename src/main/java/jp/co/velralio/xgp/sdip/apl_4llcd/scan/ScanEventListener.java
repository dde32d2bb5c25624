/*
 * Receives scanner framework callbacks and passes them on to the application's ScanEventReceiver.
 * Job state events are wrapped in a ScanEventResult, and completed counts are passed on as
 * numbers. Any Throwable thrown while the receiver handles an event is printed and swallowed, so
 * it does not reach the scanner framework.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import jp.co.velralio.dsdk.framework.function.scan.ImpressionsCountHandler;
import jp.co.velralio.dsdk.framework.function.scan.Result;
import jp.co.velralio.dsdk.framework.function.scan.ScanCompletedCountEvent;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControlEvent;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControlEventHandler;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;

/**
 *
 * ScanEventListenerクラス<br>
 *
 */
public class ScanEventListener implements ImpressionsCountHandler, ScannerControlEventHandler {

	/**
	 * ScanEventReceiverインスタンス
	 */
	private static ScanEventReceiver receiver;

	/**
	 * コンストラクタです。<br>
	 * @param receiver 実行コンテキストの状態変化を受信するレシーバ
	 */
	public ScanEventListener(final ScanEventReceiver receiver) {
		super();
		// The receiver is static, so constructing another listener replaces the receiver that
		// every existing listener uses.
		ScanEventListener.receiver = receiver;
	}

	/**
	 * {@inheritDoc}<br>
	 *
	 */
	public void actionEvent(final ScannerControlEvent e) {
		Object resultObject = e.getSource();
		// The event source must be a Result, since this cast happens before the try block.
		Result result = (Result) resultObject;
		// With no receiver set, both callbacks drop their events without any other action.
		if (receiver != null) {
			// The energy-save lock is held while the receiver handles the event. Because lock may
			// throw, unlock runs only if lock succeeded.
			boolean stateTransitionDisabled = false;
			XGPEnergyControl energyControl = new XGPEnergyControl();
			try {
				energyControl.lock();
				stateTransitionDisabled = true;
				ScanEventResult scanEvent = new ScanEventResult(result);
				receiver.receiveScanEvent(scanEvent);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (stateTransitionDisabled) {
					energyControl.unlock();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}<br>
	 *
	 */
	public void attributeUpdate(final ScanCompletedCountEvent e) {
		if (receiver != null) {
			try {
				int totalCompletedCount = e.getCompletedCount();
				receiver.receiveScanCountEvent(totalCompletedCount);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
