/*
 * Process-wide selector between the JCE and DIRECT_BOUNCYCASTLE encryption engine modes, kept in
 * one static field that starts at JCE. setEngineMode accepts only those two values, and
 * getEngineMode and getEngineModeByString report the current one.
 */
package jp.co.velralio.dsdk.document.pdf.mode;

/**
 * javax.cryptoパッケージ（Java Cryptography Extentions）を使用するモードの設定をおこなうsetter.<br>
 *
 */
public class PdEncryptEngineMode {

	/**
	 * 暗号化処理において、javax.cryptoパッケージを用いてデータ転送するモード<br>
	 */
	public static int JCE = 0;

	/**
	 * 暗号化処理において、bouncycastlepackageを用いてデータ転送するモード。<br>
	 */
	public static int DIRECT_BOUNCYCASTLE = 1;

	private static int currentMode = JCE;

	/**
	 * javax.cryptoパッケージモードを設定する
	 *
	 * @param mode <br>
	 *            （PdEncryptEngineMode.JCE の値） , or<br>
	 *            （PdEncryptEngineMode.DIRECT_BOUNCYCASTLE の値）
	 */
	public static void setEngineMode(int mode) {
		// Any other int, for example 2, throws IllegalArgumentException and leaves the current
		// mode unchanged.
		if (mode != JCE && mode != DIRECT_BOUNCYCASTLE) {
			throw new IllegalArgumentException("mode can't be " + mode);
		}
		currentMode = mode;
	}

	/**
	 * javax.cryptoパッケージモードを返す<br>
	 * @return PdEncryptEngineModeの値
	 */
	public static int getEngineMode() {
		return currentMode;
	}

	/**
	 * javax.cryptoパッケージモードの文字列を返す<br>
	 *
	 * @hidden
	 * @return 暗号化モード("PdEncryptEngineMode.JCE" または"PdEncryptEngineMode.DIRECT_BOUNCYCASTLE")
	 */
	public static String getEngineModeByString() {
		// Only DIRECT_BOUNCYCASTLE has its own label; every other value, JCE included, falls
		// through to the JCE string.
		if (currentMode == DIRECT_BOUNCYCASTLE) {
			return "PdEncryptEngineMode.DIRECT_BOUNCYCASTLE";
		}
		return "PdEncryptEngineMode.JCE";
	}

}
