package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;

/**
 * ScannerControlの提供クラスです。<br>
 * <ul>
 * 本クラスの利用目的は、アプリ全体で共有される<br>
 * ScannerControlのライフスコープの一元管理を行うことです。<br>
 * 本クラスのライフサイクルにおいては、<br>
 * ScannerControlのインスタンスが共有内部状態として保持されます(Singleton)。<br>
 * クライアントは getController() メソッドを呼び出すことで<br>
 * 共有状態のインスタンスを参照します。<br>
 * </ul>
 */
public class ScanCtrlProvider {

	/**
	 * ロックオブジェクトの定義です。<br>
	 * <ul>
	 * インスタンスの参照に関するロックオブジェクトです。<br>
	 * clearController()・setController()・getController()メソッド実行時に獲得されます。<br>
	 * </ul>
	 */
	private static Object lock = new Object();

	/**
	 * ScannerControlインスタンス<br>
	 * <ul>
	 * 参照を保持します。<br>
	 * </ul>
	 */
	private static ScannerControl controller = null;

	/**
	 * コントローラオブジェクトを設定します。<br>
	 * @param ctrl ScannerControlのインスタンスです
	 */
	static void setController(final ScannerControl ctrl) {
		// All three accessors use the same lock, so a reader sees either the old controller or the
		// new one, never a half-done swap.
		synchronized (lock) {
			controller = ctrl;
		}
	}

	/**
	 * コントローラオブジェクトを取得します。<br>
	 * @return ScannerControlのインスタンスです
	 */
	public static ScannerControl getController() {
		synchronized (lock) {
			// This returns null before setController and after clearController, so callers must
			// check for null.
			return controller;
		}
	}

	/**
	 * コントローラを解放します。<br>
	 */
	static void clearController() {
		synchronized (lock) {
			controller = null;
		}
	}
}
