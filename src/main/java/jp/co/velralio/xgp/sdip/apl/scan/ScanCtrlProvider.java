/*
 * Holds one ScannerControl in a static field guarded by a private lock. ScanInitializer sets and
 * clears it. Readers such as ScanAccountService get null before setup and after clearing.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;

/**
 * Holds the shared ScannerControl instance.
 */
public class ScanCtrlProvider {

	private static Object lock = new Object();
	/** The controller instance. */
	private static ScannerControl controller = null;

	static void setController(final ScannerControl controller) {
		synchronized (lock) {
			ScanCtrlProvider.controller = controller;
		}
	}

	public static ScannerControl getController() {
		synchronized (lock) {
			return controller;
		}
	}

	static void clearController() {
		synchronized (lock) {
			controller = null;
		}
	}
}
