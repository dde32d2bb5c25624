/*
 * Records whether the server can be reached, as a static flag that starts true and is updated by a
 * background check. checkReferServer starts a ReferServerChecker thread unless one is still
 * running. The thread asks the SSA screen provider for the server-mode default language with power
 * saving held off, and sets the flag true on success or false on any Throwable.
 * getEnabledReferServer therefore reports the result of the last finished check, or true before
 * any check has finished.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl.XgSdipAppConsts;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;

/**
 * サーバ  参照状態を情報を保持するクラス。
 *
 *
 */
public final class ServerReferenceState {
    /** サーバーを参照可能かどうかを表すフラグ */
    private static boolean enabledReferServer = true;
    /** サーバーチェックを行うスレッド */
    private static ReferServerChecker referServerThread = null;

	//==================================================
	// コンストラクタ
	//==================================================
	/**
	 * プライベートコンストラクター<br>
	 */
	private ServerReferenceState() {
	}

	/**
	 * サーバー参照状態を設定する。
	 *
	 * @param enabledServer true:参照可、false:参照不可
	 */
    public static void setEnabledReferServer(boolean enabledServer) {
        enabledReferServer = enabledServer;
    }

	/**
	 * サーバの参照チェック実行後、サーバの参照状態を取得する。
	 *
	 * @return true:参照可, false:参照不可
	 */
    public static boolean getEnabledReferServer() {
        return enabledReferServer;
    }

	/**
	 * サーバーを参照できるかを非同期でチェックする。
	 */
    public static void checkReferServer() {
        // スレッドが未作成もしくは終了済みの場合はスレッドを作成
        if (referServerThread == null || !referServerThread.isAlive()) {
            // A finished thread cannot be restarted, so a new instance is created each time; calls
            // made while a check is still running start nothing.
            referServerThread = new ReferServerChecker();
            referServerThread.start();
        }
    }

/**
 * サーバの参照をチェックするためのスレッド。
 *
 *
 */
static final class ReferServerChecker extends Thread{

		/**
		 * {@inheritDoc}<br>
		 * サーバーを参照できるか確認する。
		 */
		public final void run() {
			boolean locked = false;
			XGPEnergyControl energyContolOb = new XGPEnergyControl();
			try {
				/** 節電解除と節電制御抑止 */
				energyContolOb.lock();
				// locked is set only after lock() returns, so the finally block unlocks only a
				// lock that was actually taken.
				locked = true;
				ScreenProvider sp = SsaAdapter.getInstance().getScreenProvider();
				sp.getDefaultLanguage( XgSdipAppConsts.PropertyValue.MODE_SERVER );
				setEnabledReferServer(true);
			} catch (Throwable e) {
				setEnabledReferServer(false);
				return;
			} finally {
				if (locked) {
					/** 節電制御抑止と節電抑止解除 */
					energyContolOb.unlock();
				}
			}
			return;
		}
}

}
