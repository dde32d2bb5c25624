package jp.co.velralio.xgp.common.uipartscommon;

/**
 * フォーカス可能なテキストラベル描画に必要情報管理.<br>
 */
public class FocusLabelInfo {
	
	/** 表示文字列 */
	private String viewLabel = "";
	
	/** 元の文字列 */
	private String label = "";
	
	/** 入力位置 */
	private int position;
	
	/** 文字列領域の表示幅 */
	private int labelWidth;
	
	/** 文字列の表示文字幅 */
	private int fontWidth;
	
	/** 下線のX座標 */
	private int underLine_X;
	
	/** 位置の場所からの文字列先頭インデックス */
	private int viewStrFirstIndex;
	
	/**
	 * 文字ラベル描画に必要情報の設定.<br>
	 * 
	 * @param label ラベル
	 * @param viewText ラベル表示位置からの文字列
	 * @param position 文字入力位置
	 * @param labelWidth 文字列領域のラベル幅サイズ(全角と半角の平均サイズ)
	 * @param fontWidth 1文字あたりの幅
	 * @param underLine_X 下線をひくX座標(TextFieldのXY座標からの相対値)
	 * @param viewStrFirstIndex 位置の場所からの表示文字先頭インデックス
	 */
	public FocusLabelInfo(String label, String viewText, int position, int labelWidth, int fontWidth, int underLine_X, int viewStrFirstIndex) {
		// The values are stored as given. No range checks are made here.
		this.label = label;
		this.viewLabel = viewText;
		this.position = position;
		this.labelWidth = labelWidth;
		this.fontWidth = fontWidth;
		this.underLine_X = underLine_X;
		this.viewStrFirstIndex = viewStrFirstIndex;
	}
	
	/**
	 * 位置の場所からの表示文字先頭インデックスを返す.<br>
	 * 
	 * @return 位置の場所からの表示文字先頭インデックス
	 */
	int getViewStrFirstIndex() {
		// Package-private, so only classes in this package can read it. FocusLabelAdjuster uses it
		// to carry the scroll start between updates.
		return viewStrFirstIndex;
	}
	
	/**
	 * 文字列の表示文字幅を返す.<br>
	 * 
	 * @return 文字列の表示文字幅
	 */
	public int getFontWidth() {
		return fontWidth;
	}
	
	/**
	 * 文字列領域の表示幅サイズを返す.<br>
	 * 
	 * @return 文字列領域の表示幅サイズ
	 */
	public int getLabelWidth() {
		return labelWidth;
	}
	
	/**
	 * 元のテキストラベルの文字列を返す.<br>
	 * 
	 * @return ラベルの文字列
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * テキストフィールドの入力位置を返す.<br>
	 * 
	 * @return テキストフィールドの入力位置
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * 下線をひくX座標を返す.<br>
	 * 
	 * @return 　下線をひくX座標
	 */
	public int getUnderLine_X() {
		// Relative to the field's origin. It is (position - viewStrFirstIndex) * fontWidth, e.g.
		// (10 - 3) * 12 = 84.
		return underLine_X;
	}
	
	/**
	 * 表示可能領域サイズからテキストラベルの表示する文字列を返す.<br>
	 * 
	 * @return テキストラベルの表示する文字列
	 */
	public String getViewLabel() {
		return viewLabel;
	}
}
