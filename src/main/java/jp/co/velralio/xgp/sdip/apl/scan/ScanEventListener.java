/*
 * Forwards scanner framework callbacks to every registered ScanEventReceiver. Control events
 * become ScanEventResult objects, completed-count events pass the cumulative count, and timer
 * events pass the remaining time. The receiver list is static and is created by the constructor,
 * so a listener must exist before any receiver is added. Each receiver call is wrapped so that one
 * receiver's exception is printed and the remaining receivers still run.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.framework.function.scan.ImpressionsCountHandler;
import jp.co.velralio.dsdk.framework.function.scan.Result;
import jp.co.velralio.dsdk.framework.function.scan.ScanCompletedCountEvent;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControlEvent;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControlEventHandler;
import jp.co.velralio.dsdk.framework.function.scan.ScannerTimerEventHandler;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;

public class ScanEventListener implements ImpressionsCountHandler, ScannerControlEventHandler, ScannerTimerEventHandler {

	private static List receivers;

	public ScanEventListener() {
		// Constructing another listener replaces the shared list, dropping every receiver
		// registered before it.
		receivers = new ArrayList();
	}

	public static void addScanEventReceiver(ScanEventReceiver receiver) {
		synchronized (ScanEventListener.class) {
			receivers.add(receiver);
		}
	}

	public static void removeScanEventReceiver(ScanEventReceiver receiver) {
		synchronized (ScanEventListener.class) {
			receivers.remove(receiver);
		}
	}

	@Override
	public void actionEvent(ScannerControlEvent objEvent) {

		// get result
		Result result = (Result) objEvent.getSource();

		if (receivers != null){
			boolean locked = false;
			// The energy lock is taken for each receiver call and released in finally once it has
			// been acquired.
			XGPEnergyControl energy = new XGPEnergyControl();
			for (int i = 0; i < receivers.size(); i++) {
				try {
					energy.lock();
					locked = true;
					// A new ScanEventResult is built per receiver, so each receiver gets its own
					// object.
					ScanEventResult sr = new ScanEventResult(result);
					((ScanEventReceiver) receivers.get(i)).receiveScanEvent(sr);
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					if (locked) {
						energy.unlock();
					}
				}
			}
		}
	}

	@Override
	public void attributeUpdate(ScanCompletedCountEvent countEvent) {
		if (receivers != null){

			for (int i = 0; i < receivers.size(); i++) {
				try {
					// The completed count is cumulative for the job; receivers such as
					// ScanAccountReceiver derive page increments from it.
					int count = countEvent.getCompletedCount();
					((ScanEventReceiver) receivers.get(i)).receiveScanCountEvent(count);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.velralio.dsdk.framework.function.scan.ScannerTimerEventHandler#updateRestTimeCount(long)
	 */
	public void updateRestTimeCount(long timer) {
		if (receivers != null){
			for (int i = 0; i < receivers.size(); i++) {
				try {
					((ScanEventReceiver) receivers.get(i))
							.recieveBatchTimeoutEvent(timer);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}


}
