/*
 * Holds an integer rotation limited to the range 0 to 359 inclusive; the constructor throws for
 * 360, for -1 and for anything else outside that range.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * PDFオブジェクトに対してイメージを回転して挿入します。
 *
 */
public class PdItemRotation {

	private static final int ROTATE_MAX = 359;
	private static final int ROTATE_MIN = 0;

	private int rotation;

	public PdItemRotation(int rotation) {
		rangeCheckRotateValue(rotation);
		this.rotation = rotation;
	}

	public int get() {
		return rotation;
	}

	/**
	 * 回転角範囲チェック
	 * 
	 * @throws IllegalArgumentException
	 *             引数が範囲外である場合
	 */
	private void rangeCheckRotateValue(int value) {
		if (value > PdItemRotation.ROTATE_MAX
				|| value < PdItemRotation.ROTATE_MIN) {
			throw new IllegalArgumentException("rotation out of range: "
					+ value);
		}
	}
}
