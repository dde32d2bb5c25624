package jp.co.velralio.dsdk.document.pdf.mode;

/**
 * 機能の制限レベルを設定する<br>
 * <br>
 */
public class PdFunctionMode {

	/**
	 * 制限なし
	 */
	public static int NO_LIMITATION = 0;

	/**
	 * 制限：レベル１
	 */
	public static int LIMITATION_LEVEL_1 = 1;

	private static int currentMode = NO_LIMITATION;

	/**
	 * 制限レベルを設定する。<br>
	 *
	 * @param mode <br>
	 *            （PdFunctionMode.NO_LIMITATION の値）,or<br>
	 *            （PdFunctionMode.LIMITATION_LEVEL_1 の値）
	 */
	public static void setLimitationLevel(int mode) {
		// Only the two defined levels are accepted; the level is process-wide and defaults to no
		// limitation.
		if (mode != NO_LIMITATION && mode != LIMITATION_LEVEL_1) {
			throw new IllegalArgumentException("mode can't be " + mode);
		}
		currentMode = mode;
	}

	/**
	 * 現在の制限レベルを返す。<br>
	 *
	 * @return integer int型の現在のフラグ値
	 */
	public static int getLimitationLevel() {
		return currentMode;
	}

	/**
	 * 現在の制限レベルを文字列で返す。<br>
	 *
	 * @hidden
	 * @return String フラグ定数値の文字列表記
	 */
	public static String getLimitationString() {
		if (currentMode == NO_LIMITATION) {
			return "PdFunctionMode.NO_LIMITATION";
		} else if (currentMode == LIMITATION_LEVEL_1) {
			return "PdFunctionMode.LIMITATION_LEVEL_1";
		}
		// An empty string is returned only if the public mode fields were reassigned so that
		// currentMode matches neither.
		return "";
	}
}
