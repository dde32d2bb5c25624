/*
 * Reads and writes, through static methods, the algorithm name held by the shared
 * EncryptAlgorithm.ARCFOUR member; the two public constants offer ARCFOUR and RC4 as names to pass
 * in. Because that member is static, every later caller of getCompatibleRC4AlgorithmName sees a
 * change.
 */
package jp.co.velralio.dsdk.document.pdf.mode;

import jp.co.velralio.dsdk.document.pdf.security.EncryptAlgorithm;

/**
 * 暗号アルゴリズムのモードを設定する<br>
 *
 */
public class PdEncryptAlgorithmMode {

	/**
	 * 空文字列
	 */
	private static final int STR_EMPTY = 0;

	/**
	 * AdobeReaderでRC4と呼ばれるアルゴリズムの代替となる暗号アルゴリズム名（デフォルト）
	 */
	public static final String DEFAULT_ARCFOUR_ALGORITHM_NAME = "ARCFOUR";

	/**
	 * AdobeReaderでRC4と呼ばれるアルゴリズムの代替となる暗号アルゴリズム名
	 */
	public static final String DEFAULT_RC4_ALGORITHM_NAME = "RC4";

	/**
	 * RC4アルゴリズムの代替となるアルゴリズム名をセットする。<br>
	 *
	 * @param algorithm
	 *            RC4と互換なアルゴリズム名
	 */
	public static void setCompatibleRC4AlgorithmName(String algorithm) {
		// Null and empty names are rejected before the shared value is touched, so a failed call
		// leaves the previous name in place.
		if (algorithm == null) {
			throw new NullPointerException("algorithm is null.");
		}
		if (algorithm.length() == STR_EMPTY) {
			throw new IllegalArgumentException("algorithm is empty string.");
		}

		// No other check is made; any non-empty string, for example "RC4", is passed on as given.
		EncryptAlgorithm.ARCFOUR.setAlgorithmName(algorithm);
	}

	/**
	 * RC4アルゴリズムの代替であるアルゴリズム名を返す<br>
	 *
	 * @return AdobeReaderでRC4と呼ばれるアルゴリズムと互換のアルゴリズム名
	 */
	public static String getCompatibleRC4AlgorithmName() {
		return EncryptAlgorithm.ARCFOUR.getAlgorithmName();
	}

}
