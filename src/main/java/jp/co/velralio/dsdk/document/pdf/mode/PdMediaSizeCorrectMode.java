/*
 * Static settings for automatic paper-size correction on PDF output: an on/off flag, the list of
 * candidate media sizes, and a residual threshold that decides when correction applies. The size
 * list is copied on both set and get, so callers cannot change the stored array. The threshold is
 * stored multiplied by a unit factor that the getter divides back out. The private constructor
 * blocks instances.
 */
package jp.co.velralio.dsdk.document.pdf.mode;

import jp.co.velralio.dsdk.document.common.print.attribute.standard.MediaSize;

/**
 * ＰＤＦ出力時に自動的に出力用紙を判定し、適した用紙へ補正するか否かを設定する。<br>
 * setAutoメソッドにより、自動による用紙補正の有効・無効を切り替える。<br>
 * <br>
 *
 */
public final class PdMediaSizeCorrectMode {

	/**
	 * 扱う用紙サイズの自動補正機能を使用するか否かのデフォルト：未使用
	 */
	public static final boolean DEFAULT_AUTO_CORRECT_MODE = false;

	/**
	 * 扱う用紙サイズの自動補正機能を使用するか否かのフラグ<br>
	 * 　　true のとき：自動補正モード<br>
	 * 　　false のとき：自動補正モード以外<br>
	 */
	private static boolean isAuto = DEFAULT_AUTO_CORRECT_MODE;

	/**
	 * 対象となるＰｒｉｎｔ用紙サイズの基準値：
	 * 	ISOのA0から A6,JISのB0から B7,NAのLETTER,LEGAL,8X10、その他 非ISO/JIS、EngineeringのA,B<br>
	 */
	public static final MediaSize[] DEFAULT_MEDIASIZES = { MediaSize.ISO.A0, MediaSize.ISO.A1,
			MediaSize.ISO.A2, MediaSize.ISO.A3, MediaSize.ISO.A4,
			MediaSize.ISO.A5, MediaSize.ISO.A6, MediaSize.JIS.B0,
			MediaSize.JIS.B1, MediaSize.JIS.B2, MediaSize.JIS.B3,
			MediaSize.JIS.B4, MediaSize.JIS.B5, MediaSize.JIS.B6,
			MediaSize.JIS.B7, MediaSize.NA.LETTER, MediaSize.NA.LEGAL,
			MediaSize.Other.EXECUTIVE, MediaSize.Other.LEDGER,
			MediaSize.Other.INVOICE, MediaSize.Other.FOLIO,
			MediaSize.Other.JAPANESE_POSTCARD,
			MediaSize.Other.JAPANESE_DOUBLE_POSTCARD, MediaSize.Engineering.A,
			MediaSize.Engineering.B,MediaSize.NA.NA_8X10
	};

	/**
	 * 対象となるＰｒｉｎｔ用紙サイズ<br>
	 */
	private static MediaSize[] targetMediaSizes = DEFAULT_MEDIASIZES;

	/**
	 * 推定用紙サイズと比較して決められる残留値の閾値デフォルト値<br>
	 */
	public static final float DEFAULT_THRESHOLD = 10000f;

	/**
	 * 推定用紙サイズと比較して決められる残留値の閾値<br>
	 */
	private static float threshold = DEFAULT_THRESHOLD;

	/*
	 *
	 *	コンストラクタ
	 *
	 */
	private PdMediaSizeCorrectMode() {
	}

	/**
	 * 扱う用紙サイズの自動補正機能を使用するか否かを指定する。<br>
	 *
	 * @param mode
	 * 	true の場合、自動補正サービスをサポートします。<br>
	 * 	false の場合、自動補正サービスを無効にします。<br>
	 */
	public static void setAuto(boolean mode) {
		// No validation; the new value is what the next call to isAuto returns.
		isAuto = mode;
	}

	/**
	 * 扱う用紙サイズの自動補正機能を使用するか否かを取得する。<br>
	 *
	 * @return 対象のＰｒｉｎｔ用紙サイズの使用状態 <br>
	 *         true = 自動補正サービスをサポートします。<br>
	 *         false = 自動補正サービスを無効にします。
	 */
	public static boolean isAuto() {
		return isAuto;
	}

	/**
	 * 対象となるＰｒｉｎｔ用紙サイズを設定する。<br>
	 * 設定された対象の用紙サイズのみ自動補正を有効にする。<br>
	 *
	 * @param sizes
	 *            用紙マッピングのサンプルとして使用される用紙サイズの一覧。
	 */
	public static void setTargetMediaSizes(MediaSize[] sizes) {
		// Null is rejected, but an empty array is accepted and leaves no candidate sizes.
		if (sizes == null) {
			throw new NullPointerException("targetMediaSizes can't be null.");
		}
		int length = sizes.length;
		MediaSize[] tmpMedisizes = new MediaSize[length];
		// Because of the copy, later writes to the caller's array do not change the stored list;
		// the MediaSize elements themselves are shared.
		System.arraycopy(sizes, 0, tmpMedisizes, 0, length); // shallow copy
		targetMediaSizes = tmpMedisizes;
	}

	/**
	 * 対象となるＰｒｉｎｔ用紙サイズを取得する。<br>
	 *
	 * @return 対象の用紙サイズ <br>
	 */
	public static MediaSize[] getTargetMediaSizes() {
		int length = targetMediaSizes.length;
		MediaSize[] tmpMedisizes = new MediaSize[length];
		// Returns a copy, so editing the result cannot change the stored list.
		System.arraycopy(targetMediaSizes, 0, tmpMedisizes, 0, length);// shallow copy
		return tmpMedisizes;
	}

	/**
	 * 入力された用紙サイズと推定された用紙サイズと比較して、用紙サイズの補正を行うか否かを決める残留値の閾値を返す。<br>
	 *
	 * @param units 単位の係数<br>
	 * @return 閾値<br>
	 */
	public static float getThreshold(int units) {
		// Units below 1 are refused, which also rules out division by zero.
		if (units < 1) {
			throw new IllegalArgumentException("units must be +ve value");
		}
		// Float division: with the default 10000, units 1 gives 10000 and units 3 gives about
		// 3333.33; after setThreshold(100, 100), the stored 10000 read with units 100 gives back
		// 100.
		return threshold / units;
	}

	/**
	 * 入力された用紙サイズと推定された用紙サイズと比較して、用紙サイズの補正を行うか否かを決める残留値の閾値をセットする。<br>
	 *
	 * @param threshold
	 *            残留量の設定値<br>
	 * @param units
	 * 			単位の係数(入力した値*units で保持する)<br>
	 * @throws IllegalArgumentException
	 */
	public static void setThreshold(float threshold, int units) {
		// A negative threshold is refused; zero is allowed.
		if (threshold < 0) {
			throw new IllegalArgumentException("threshold can't be negative.");
		}
		// Stored as threshold times units, so 2.5 with units 1000 becomes 2500, and getThreshold
		// must be given the same units to read 2.5 back.
		PdMediaSizeCorrectMode.threshold = threshold * units;
	}
}
