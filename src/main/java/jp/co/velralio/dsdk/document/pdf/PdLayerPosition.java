/*
 * Has exactly two instances, FOREGROUND and BACKGROUND; the private constructor prevents any
 * others, so values can be compared with ==.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * PDFオブジェクトのレイヤーのポジションを指定します。
 * <p>
 * このクラスの定数は、{@link PdInsertText}や{@link PdInsertImage}
 * の挿入先レイヤーの位置として使用します。
 * <p>
 * FOREGROUND、BACKGROUNDに分かれています。
 * 
 */
public class PdLayerPosition {
	private static final int LAYER_FOREGROUND = 0;
	private static final int LAYER_BACKGROUND = 1;

	/**
	 * テキストまたは画像最前面を表します。
	 */
	public static final PdLayerPosition FOREGROUND = new PdLayerPosition(
			LAYER_FOREGROUND);

	/**
	 * テキストまたは画像最背面を表します。
	 */
	public static final PdLayerPosition BACKGROUND = new PdLayerPosition(
			LAYER_BACKGROUND);

	private final int position;

	private PdLayerPosition(int position) {
		this.position = position;
	}
}
