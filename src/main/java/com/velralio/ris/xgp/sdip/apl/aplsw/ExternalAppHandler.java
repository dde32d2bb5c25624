/*
 * Base class for handlers that switch the display to an external application. getHandler picks the
 * subclass from a flag that is set once, when the class loads, from the SDK major version.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

public abstract class ExternalAppHandler {
	private static boolean gwPlusSupported = false;
	static {
		if (XGPSystem.getDsdkMajorVer() >= 10) {
			gwPlusSupported = true;
			System.out.println("[XG-SD] SwitchOwner is not supported, but GW+ is supported.");
		}
	}
	/**
	 * Returns null for a null application, so callers must check the result before calling
	 * swtichDisplay.
	 */
	public static final ExternalAppHandler getHandler(ExternalApplication app) {
		ExternalAppHandler handler = null;
		if (app != null) {
			if (gwPlusSupported) {
				handler = new GwPlusExtAppHandler(app);
			} else {
				handler = new GwExtAppHandler(app);
			}
		}
		return handler;
	}

	public abstract void swtichDisplay() throws AplSwitchException;
	public abstract boolean isSwitchDispSupported();
}
