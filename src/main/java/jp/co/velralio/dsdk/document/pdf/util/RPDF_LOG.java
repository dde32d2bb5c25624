/*
 * Static debug logger whose print and println methods write to a replaceable PrintStream, which is
 * System.out at first. Every output method writes only when DEBUG_VERSION equals CURRENT_VERSION.
 * With CURRENT_VERSION set to RELEASE_VERSION (true) and DEBUG_VERSION false, every call currently
 * returns without output. setOutputStream swaps the target for all later calls.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * メッセージ等を標準出力に表示します。<br>
 *
 * 初期値として、<code>DEFAULT_OUTPUT_STREAM</code>に設定された標準出力を表すOutputStream(<code>System.out</code>等)を<br>
 * 保持しています。このOutputStreamに対してメッセージ等を出力します。<br>
 * また<code>setOutputStream()</code>メソッドにより、保持しているOutputStreamを設定することができます。<br>
 * <code>CURRENT_VERSION</code>フラグはデフォルトとして、<code>RELEASE_VERSION</code>に設定されます。<br>
 *
 * このフラグを<code>DEBUG_VERSION</code>として出力コードとしてコンパイルするとメッセージ等を標準出力に表示します。 <br>
 * そうでない設定にすると一部を除いて標準出力されるコードは消えます。<br>
 * 全ビルド時には<code>CURRENT_VERSION</code>を<code>RELEASE_VERSION</code>に設定することを忘れずに。<br>
 *
 */
public final class RPDF_LOG {
	/** リリースバージョン(フラグ) */
	private static final boolean RELEASE_VERSION = true;

	/** デバッグバージョン(フラグ) */
	private static final boolean DEBUG_VERSION = false;

	/** 現在バージョン(フラグ) */
	private static final boolean CURRENT_VERSION = RELEASE_VERSION;

	/** 標準の出力先ストリーム */
	private static final PrintStream DEFAULT_OUTPUT_STREAM = System.out;

	/** 出力先ストリーム */
	private static PrintStream out = DEFAULT_OUTPUT_STREAM;

	/** インスタンス生成禁止 */
	private RPDF_LOG() {
	}

	/**
	 * バイトデータを出力します。
	 *
	 */
	public static void print(byte b) {
		// The test compares compile-time constants, so the compiler evaluates it; setting
		// CURRENT_VERSION to DEBUG_VERSION turns on output for every method at once.
		if (DEBUG_VERSION == CURRENT_VERSION)
			out.print(b);
	}

	/**
	 * バイトデータを改行付で出力します。
	 *
	 */
	public static void println(byte b) {
		if (DEBUG_VERSION == CURRENT_VERSION)
			out.println(b);
	}

	/**
	 * intデータを出力します。
	 *
	 */
	public static void print(int i) {
		if (DEBUG_VERSION == CURRENT_VERSION)
			out.print(i);
	}

	/**
	 * intデータを改行付で出力します。
	 *
	 */
	public static void println(int i) {
		if (DEBUG_VERSION == CURRENT_VERSION)
			out.println(i);
	}

	/**
	 * オブジェクトデータを出力します。
	 *
	 */
	public static void print(Object o) {
		if (DEBUG_VERSION == CURRENT_VERSION)
			out.print(o);
	}

	/**
	 * オブジェクトデータを改行付で出力します。
	 *
	 */
	public static synchronized void println(Object o) {

		if (DEBUG_VERSION == CURRENT_VERSION) {
			out.println(o);

		} else {
			return;
		}
	}

	/**
	 * 出力ストリームを設定します。
	 *
	 */
	public static synchronized void setOutputStream(OutputStream stream) {
		// Wraps the given stream in a new PrintStream; the previous one is not closed here.
		out = new PrintStream(stream);
	}
}
