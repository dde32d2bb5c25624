/*
 * Provides one shared PrintStream on System.err whose println(String) writes a timestamp, a space
 * and the message, but only while the static enabled flag is true, and that flag starts false. The
 * flag and the level are static, so every caller sees the same settings, and the level is only
 * stored and returned here.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.io.OutputStream;
import java.io.PrintStream;

public class ApLogStream extends PrintStream {

	// ログストリームインスタンス
	private static ApLogStream instance = new ApLogStream(System.err);

	// 有効フラグ
	private static boolean enabledFlag = false;

	// ログ出力レベル
	private static int logLevel = 1;

	/**
	 * コンストラクタ
	 */
	protected ApLogStream(OutputStream stream) {
		super(stream);
	}

	/**
	 * ログメッセージを出力します。
	 * @param msg メッセージ
	 */
	public void println(String msg) {

		// Nothing is written until setEnabledFlag(true) has been called.
		if (enabledFlag == true) {
			super.print(DateTimeUtility.getRealTime().getDateTimeString() + " ");
			super.println(msg);
		}
	}

	/**
	 * ログ出力レベルを設定します。
	 * @param logLevel ログレベル
	 */
	public static void setLevel(int logLevel) {

		ApLogStream.logLevel = logLevel;
	}

	/**
	 * ログ出力レベルを返却します。
	 * @return ログレベル
	 */
	public static int getLevel() {

		return logLevel;
	}

	/**
	 * ログ出力の有効/無効を設定します。有効がtrueです。
	 * @param enabledFlag ログ出力有効/無効フラグ
	 */
	public static void setEnabledFlag(boolean enabledFlag) {

		ApLogStream.enabledFlag = enabledFlag;
	}

	/**
	 * ログ出力の有効/無効を返却します。有効の場合はtrueです。
	 * @return ログ出力有効/無効フラグ
	 */
	public static boolean getEnabledFlag() {

		return ApLogStream.enabledFlag;
	}

	/**
	 * ログ出力のインスタンスを取得します。（シングルトン）
	 */
	public static ApLogStream getInstance() {

		if (instance == null) {
			instance = new ApLogStream(System.err);
		}
		return instance;
	}
}
