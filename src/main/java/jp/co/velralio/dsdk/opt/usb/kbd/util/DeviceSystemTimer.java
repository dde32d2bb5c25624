/*
 * Limits system-status requests to at most one per second and skips the request in some power
 * states.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.util;

import jp.co.velralio.dsdk.core.manager.Session;
import jp.co.velralio.dsdk.util.PowerMode;

public class DeviceSystemTimer {

	/** システムタイマリセットウェイト時間(1sec) */
	private static final long RESET_WAIT_TIMER = 1000;

	private static long rst_timer = 0;

	public static boolean resetTimer() {
		long time = System.currentTimeMillis();
		// Calls within 1000 ms of the last accepted one return true without any request. For
		// example, with the last call at 5000, a call at 5800 returns true and a call at 6001
		// proceeds.
		if ((rst_timer + RESET_WAIT_TIMER) < time) {
			rst_timer = time;
			boolean result = false;
			switch (getPowerStatus()) {
			// 状態取得失敗(-1)および特定の省エネ状態ではリセット要求を送らない
			case -1:
			case 2:
			case 6:
				result = true;
				break;

			default:
				result = Session.sysStatReq(3);
				break;
			}

			return result;
		} else {
			return true;
		}
	}

	/**
	 * 省エネ状態コードを取得
	 */
	private static int getPowerStatus() {
		int result = -1;
		try {
			result = PowerMode.getInstance().getEnergyStatus();
		} catch (Exception e) {
		}

		return result;
	}
}
