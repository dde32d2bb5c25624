package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.Timer;

import jp.co.velralio.dsdk.function.fax.FaxReception;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

public class FaxReceiver {

/**
 * The interface to receive FAX data.
 */
	private static FaxReception reception = null;

/**
 * The listener to receive FAX data.
 */
	private static FaxReceiveListener listener = null;

/**
 * A flag indicating whether the FAX receiver has been started.
 */
	private static boolean started = false;

/**
 * The timer to do fax polling.
 */
	private static Timer pollingTimer = null;

/**
 * Start the FAX receiver.
 */
	public static void start() {
		// The listener is registered only once; a repeated start keeps the existing reception
		// object.
		if (reception == null) {
			reception = new FaxReception();
			listener = new FaxReceiveListener();
			reception.addFaxReceptionListener(listener);
		}
		started = true;

		if (pollingTimer == null) {
            final long interval = ((GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration")).getLong(
                "XG-SDiP_Application.Fax.fax-storage-polling-interval", 0L);

            // Polling is enabled only for a positive interval given in seconds; 30 becomes a 30000
            // ms delay and period.
            if (interval > 0) {
                // Interval is configured in seconds
                final long poll = interval * 1000L;
                final FaxPollingTask task = new FaxPollingTask();
                pollingTimer = new Timer();
                pollingTimer.scheduleAtFixedRate(task, poll, poll);
            }
        }
	}

/**
 * Stop the FAX receiver.
 */
	public static void stop() {
		try {
			if (reception != null) {
				reception.removeFaxReceptionListener(listener);
			}
		} finally {
			listener = null;
			started = false;
			reception = null;
		}

        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer = null;
        }

		// Stopping also releases any pending SSA upload polling tasks.
		TimerControl.release();
	}

/**
 * Get whether the FAX service has already been started.
 *
 * @return true if the FAX service has already been started.
 */
	public static boolean isStarted() {
		return started;
	}

}
