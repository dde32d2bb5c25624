/*
 * Controls the scan start key through ScanEventProcessor, and can save its state, disable it and
 * later restore it. setRecoveryStartKeyStatus stores the current state as "true" or "false" and
 * turns the key off. recoveryStartKey applies the saved value, or the current state if nothing is
 * saved, and then forgets it.
 */
package jp.co.velralio.xgp.sdip.apl;

import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;

public class StartKeyManager {

	private String recoveryStartKeyStatus = null;

	private static StartKeyManager instance = null;

	public static StartKeyManager getInstance() {
		if (instance == null) {
			instance = new StartKeyManager();
		}
		return instance;
	}

	public void setStartKey(final boolean isEnabled) {
		ScanEventProcessor.getInstance().setStartKey(isEnabled);
	}


	public boolean getStartKeyStatus() {
		return ScanEventProcessor.getInstance().scanStatus();
	}

	public void setStartkey(final String value) {
		// 何もしない
	}


	public void setRecoveryStartKeyStatus() {
		recoveryStartKeyStatus = String.valueOf(getStartKeyStatus());
		setStartKey(false);
	}


	public boolean getRecoveryStartKeyStatus() {
		if (null != recoveryStartKeyStatus) {
			// Boolean.valueOf maps only "true", ignoring case, to true, so the stored text
			// round-trips exactly.
			return Boolean.valueOf(recoveryStartKeyStatus).booleanValue();
		} else {
			return getStartKeyStatus();
		}
	}


	public void recoveryStartKey() {
		ScanEventProcessor.getInstance().setStartKey(getRecoveryStartKeyStatus());
		// The saved state is cleared after restoring, so a second call re-applies the current
		// state instead.
		recoveryStartKeyStatus = null;
	}


	public void clearRecoveryStartKeyStatus() {
		recoveryStartKeyStatus = null;
	}

}
