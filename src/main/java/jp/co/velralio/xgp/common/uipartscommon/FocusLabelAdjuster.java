/*
 * Works out which slice of a label fits a fixed-width area so that the cursor position stays
 * visible, and where to draw the underline. update passes the saved first index to
 * getFocusLabelArea and keeps the new one, so each window scrolls from the last one; calls on one
 * instance must follow cursor moves in order.
 */
package jp.co.velralio.xgp.common.uipartscommon;

/**
 * フォーカス可能なテキストフィールドのラベル表示範囲を計算するツールクラス.<br>
 *
 */
public class FocusLabelAdjuster {
	
	/** 文字列表示領域のラベル幅サイズ(全角と半角の平均サイズ). */
	private int labelWidth = 0;
	
	/** 1文字あたりの幅 */
	private int fontWidth = 0;
	
	/** 前に表示した文字列の先頭文字のインデックス */
	private int previousViewStrFirstIndex;
	
	/**
	 * コンストラクタ.<br>
	 * 
	 * @param labelWidth 文字列表示領域のラベル幅サイズ(全角と半角の平均サイズ)
	 * @param fontWidth 1文字あたりの幅
	 */
	public FocusLabelAdjuster(int labelWidth, int fontWidth){
		
		this.labelWidth = labelWidth;
		this.fontWidth = fontWidth;
	}
	
	/**
	 * フォーカスを持たせるテキストラベルの表示領域調整に必要な情報を返す.<br>
	 * 
	 * @param label フォーカスを表すテキストフィールドの属性名
	 * @param position フォーカスを表すテキストフィールドの入力位置
	 * @return 情報 FocusLabelInfo
	 */
	public FocusLabelInfo update(String label, int position){
		
		FocusLabelInfo labelInfo = getFocusLabelArea(label, labelWidth, fontWidth, position, previousViewStrFirstIndex);
		// Saved so the next call scrolls from this window rather than from the start.
		previousViewStrFirstIndex = labelInfo.getViewStrFirstIndex();
		return labelInfo;
	}
	
	/**
	 * 入力属性ラベルの表示サイズを調整する.<br>
	 * <br>
	 * ラベルの表示位置を考慮し、文字列を切り出す.<br>
	 * 
	 * @param label ラベルのテキスト
	 * @param labelWidth ラベルのフォントを考慮した幅
	 * @param charWidth ラベルのフォント文字幅
	 * @param position カーソルの位置
	 * @param viewStrFirstIndex 前の表示文字列の先頭文字位置
	 * @return FocusLabelInfo 文字ラベル座標情報
	 */
	private FocusLabelInfo getFocusLabelArea(String label, int labelWidth, int charWidth, int position, int viewStrFirstIndex) {
		
		// Zero or negative widths would divide by zero below, so this returns empty view text and
		// keeps the previous first index.
		if (labelWidth <= 0 || charWidth <= 0) {
			return new FocusLabelInfo(label, "", position, labelWidth, charWidth, 0, viewStrFirstIndex);
		}
		
		// This is the number of whole characters that fit; for example, a width of 100 with 12 per
		// character gives 8.
		int labelCount = labelWidth / charWidth;
		String newViewText = "";
		int newLeftPosition = 0;
		int startPosition = 0;
		int endPosition = 0;
		
		// The cursor ran past the right edge. With 8 characters, index 0 and position 10, the
		// window starts at 3 and shows indices 3 to 10, and the underline goes at (10-3)*12=84.
		if (position - labelCount >= viewStrFirstIndex) {
			if (position - labelCount < 0) {
				newLeftPosition = 0;
			} else {
				newLeftPosition = position - labelCount + 1;
			}
		} else {
			// The cursor moved left of the window, so the window starts at the cursor.
			if (viewStrFirstIndex > position) {
				newLeftPosition = position;
			} else {
				newLeftPosition = viewStrFirstIndex;
			}
		}
		
		// その位置からの文字列を取得
		if(label.length() <= position){
			startPosition = newLeftPosition;
			endPosition = label.length();
			newViewText = label.substring(startPosition);
		}else{
			// The whole label fits, so the window resets to the start.
			if (label.length() <= labelCount) {
				newLeftPosition = 0;
				startPosition = 0;
				endPosition = label.length();
				newViewText = label;
			} else {
				startPosition = newLeftPosition;
				endPosition = startPosition + labelCount;
				if (endPosition > label.length()) {
					endPosition = label.length();
				}
				newViewText = label.substring(startPosition, endPosition);
			}
		}
		
		// ラベルの下線の描画位置を計算
		int underLineX = (position - startPosition) * charWidth;
		
		return new FocusLabelInfo(label, newViewText, position, labelWidth, charWidth, underLineX, startPosition);
	}
}
