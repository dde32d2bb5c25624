package jp.co.velralio.xgp.sdip.apl.fax;

import java.util.TimerTask;

import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;
import jp.co.velralio.xgp.sdip.apl.util.DeviceHostInfo;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;

/**
 * Periodic sweep of the fax storage, started by FaxReceiver (same job as the 4-line app's
 * FaxPollingTask, over this app's FaxProcessor).
 */
public class FaxPollingTask extends TimerTask {

	public void run() {
		// The sweep runs only when the property is exactly "true"; a missing value or any other
		// casing turns it off.
		if (!"true".equals(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX.getKeyName()))) {
			return;
		}
		// Host information is reloaded on every sweep, before any fax is handled.
		DeviceHostInfo.load();
		SystemLogUtils.writeDebugLog("The fax storage sweep process start");
		FaxProcessor.executeAll();
		SystemLogUtils.writeDebugLog("The fax storage sweep process end");
	}
}
