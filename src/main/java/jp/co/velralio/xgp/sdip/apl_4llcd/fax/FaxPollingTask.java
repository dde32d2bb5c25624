package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.util.TimerTask;

import jp.co.velralio.xgp.sdip.apl_4llcd.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl_4llcd.Property;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DeviceHostInfo;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;

/**
 * obtainment task of reception FAX.
 */
public class FaxPollingTask extends TimerTask {

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public void run() {
		// check whether the property of function enable is true or false
		String isFaxEnabled = ApplicationProperty
				.getPropertyValue(Property.ENABLED_FAX.getKeyName());
		// The property must be exactly "true"; any other value skips the sweep, and a null value
		// throws.
		if (isFaxEnabled.compareTo("true") != 0) {
			return;
		}
		// Host information is refreshed before every sweep so processing uses current values.
		DeviceHostInfo.load();	// get Device Host Information
		SystemLogUtils.writeDebugLog("The fax storage sweep process start");
		FaxProcessor.executeAll();
		SystemLogUtils.writeDebugLog("The fax storage sweep process end");
	}

}
