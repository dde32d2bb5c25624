/*
 * Holds a piece of text together with its start and end positions, all set by the constructor.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

/**
 * 位置情報付きのテキストを格納します。<br>
 */
final class PositionedText {
	
	/**
	 * 開始位置
	 */
	int startIndex;
	
	/**
	 * 終了位置
	 */
	int endIndex;

	/**
	 * テキスト
	 */
	String text;
	
	public PositionedText(int s, int e, String t) {
		startIndex = s;
		endIndex = e;
		text = t;
	}
}
