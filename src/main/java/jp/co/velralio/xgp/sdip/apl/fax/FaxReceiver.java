/*
 * Starts and stops fax intake. start registers a FaxReceiveListener with the SDK's FaxReception
 * and, if configured, a Timer that runs FaxPollingTask periodically. stop undoes both, and destory
 * also releases TimerControl.
 */
package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.Timer;

import jp.co.velralio.dsdk.function.fax.FaxReception;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

public class FaxReceiver {

	private static FaxReception reception = null;

	private static FaxReceiveListener receiveListener = null;

	private static boolean started = false;

	private static Timer pollingTimer = null;

	public static void start() {

		// SDK\u306b\u30ea\u30b9\u30ca\u30fc\u3092\u767b\u9332
		if (reception == null) {
			// Registration happens only while reception is null, so repeated start calls do not
			// add a second listener.
			reception = new FaxReception();
			receiveListener = new FaxReceiveListener();
			reception.addFaxReceptionListener(receiveListener);
		}
		started = true;
		
		// \u30dd\u30fc\u30ea\u30f3\u30bf\u30a4\u30de\u30fc\u306e\u8d77\u52d5
		if (pollingTimer == null) {
			final GlobalConfiguration config 
				= (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
			long interval 
					= config.getLong("XG-SDiP_Application.Fax.fax-storage-polling-interval", 0);
			// The interval is configured in seconds and used as both the first delay and the
			// period; 30 becomes 30000 ms, and 0 or less starts no timer.
			if (interval > 0) {
				interval = interval * 1000L;
				pollingTimer = new Timer();
				pollingTimer.scheduleAtFixedRate(new FaxPollingTask(), interval, interval);
			}
		}
	}

	public static void stop() {
		detachListener();
		if(pollingTimer != null) {
			pollingTimer.cancel();
			pollingTimer = null;
		}
	}

	public static void destory() {
		detachListener();
		if(pollingTimer != null) {
			pollingTimer.cancel();
			pollingTimer = null;
		}
		TimerControl.release();
	}

	private static void detachListener() {
		try {
			// SDK\u306e\u30ea\u30b9\u30ca\u30fc\u89e3\u9664
			if (reception != null) {
				reception.removeFaxReceptionListener(receiveListener);
			}
		} finally {
			// \u30ea\u30bd\u30fc\u30b9\u89e3\u653e
			receiveListener = null;
			started = false;
			reception = null;	
		}
	}
	

	/**
	 * \u73fe\u5728\u30ea\u30b9\u30ca\u30fc\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u308b\u304b\u3069\u3046\u304b\u5224\u5b9a\u3044\u305f\u3057\u307e\u3059
	 * @return true to indicate this object has been started, false otherwise
	 */
	public static boolean isStarted() {
		return started;
	}
}
