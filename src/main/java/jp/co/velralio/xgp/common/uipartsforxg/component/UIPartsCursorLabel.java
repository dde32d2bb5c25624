/*
 * Label that shows a text with a one-pixel underline marking the cursor position inside it. The
 * underline Pattern is built on the first repaint by clearText, sized to half of one letter's
 * width in the current font, and added to the window; a FocusLabelAdjuster then gives the visible
 * slice of the value and the underline's x offset. After create, setRect and setFont rebuild the
 * underline geometry and the adjuster.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.AttributeColor;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Pattern;
import jp.co.velralio.xgp.common.uipartscommon.FocusLabelAdjuster;
import jp.co.velralio.xgp.common.uipartscommon.FocusLabelInfo;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;

/**
 * <p>
 * フォーカス処理対応部品ラベルの実装クラス
 * </p>
 */


public class UIPartsCursorLabel extends UIPartsLabelAreaImpl {

    private static final long serialVersionUID = -2955872731656522502L;

    // クラス内変数
    private Pattern underLine = null;; // 下線用Pattern
    private int cursorPosition = 0; // フォーカスする位置（文字の左からの位置）
    private int underLinePosition = 1; // 下線の位置（枠の下部からの位置）

    /**
     * Label's absolute X from the last clearText; repaint adds the adjuster's offset to it.
     */
    private int absoluteCoordinate_X = 0;
    /**
     * Rebuilt by each clearText; repaint relies on it existing.
     */
    private FocusLabelAdjuster focusAdjuster;

    // オブジェクト生成完了フラグ
    private boolean createFlag;
    /**
     * コンストラクタ
     */
    public UIPartsCursorLabel() {
        super();
        // Starts with an empty value, so getValue gives "" rather than null before any value is
        // set.
        super.setValue("");
    }

    /**
     * テキストを更新します
     */
    public void repaint() {

        // 下線の生成
        if (underLine == null) {
            // The first repaint builds the underline and adjuster, which needs a window for the
            // Pattern.
            clearText();
        }
        // 下線を表示しない
        underLine.setVisible(false);

        FocusLabelInfo info = focusAdjuster.update(getValue(), getCursorPosition());

        // 座標の取得
        int coordinate_X = info.getUnderLine_X();
        String showText = info.getViewLabel();
        // The Y set in clearText is kept; only X follows the cursor.
        int coordinate_Y = underLine.getY();

        // テキストの再表示
        super.setTitle(showText);

        // 下線の表示
        underLine.setVisible(isVisible());
        // A label at absolute X 40 with an adjuster offset of 12 puts the underline at X 52.
        underLine.setLocation(absoluteCoordinate_X + coordinate_X, coordinate_Y);
        underLine.repaint();
        super.repaint();
    }

    /**
     * パーツを表示します
     */
    public void create() {
        super.create();
        // Until this is set, setRect and setFont only store values and the underline waits for the
        // first repaint.
        createFlag = true;
    }

    private void clearText() {

        // Underline Y is absolute Y plus height minus underLinePosition: Y 100, height 20 and
        // position 1 give 119. The width is half a letter width by integer division, so 12 or 13
        // both give 6.
        Point coordinate = getAbsPoint(); // カーソルラベルのタイトルの絶対座標を取得
        absoluteCoordinate_X = coordinate.getX(); // カーソルラベルの絶対座標（X座標）
        int absoluteCoordinate_Y = coordinate.getY(); // カーソルラベルの絶対座標（Y座標）

        // 下線をラベルの下端からの位置 - 下線の位置
        int underLineCoordinate_Y = absoluteCoordinate_Y + getRect().getHeight() - getUnderLinePosition();

        // 1文字表示する最大幅を取得
        Font f = getFont();
        FontManager fm = FontManager.getInstance();
        int oneLetter_Width = fm.getWidth(f);
        int groundLine_width = oneLetter_Width / 2;

        if (underLine == null) {
            underLine = new Pattern(absoluteCoordinate_X, underLineCoordinate_Y, groundLine_width, 1, Pattern.Type.ALL1);
            // 屬性カラーの設定
            AttributeColor gl_color = this.getUIPartsAttributeColor().getAttributeColorObj();
            underLine.setAttributeColor(gl_color);
            Container cont = (Container) getWindow();
            cont.add(underLine);
        } else {
            underLine.setBounds(absoluteCoordinate_X, underLineCoordinate_Y, groundLine_width, 1);
        }

        // The usable width is the rect width minus 2 pixels.
        focusAdjuster = new FocusLabelAdjuster(getRect().getWidth() - 2, groundLine_width);
    }

    public void setRect(Rect r) {
        super.setRect(r);

        if ( createFlag ) {
            clearText();
        }
    }
    /**
     * 引数で指定したフォントをUIPartsに設定する。
     *
     * @param newFont
     *            表\示の際に使用するフォント
     */
    public void setFont(Font newFont) {
        super.setFont(newFont);
        if ( createFlag ) {
            clearText();
        }
    }

    public void destroy() {
        super.destroy();
        // UIPartsCursorLabelの破棄処理
        if (getWindow() != null) {
            // The underline is removed only when a window resolves; afterwards it is null, so the
            // next repaint builds a new one.
            Container cont = (Container) getWindow();
            cont.remove(underLine);
            underLine = null;
        }

    }

	public void setVisible(boolean visibleFlg) {
		// The underline follows the label's visibility once it exists.
		super.setVisible(visibleFlg);
		if (underLine != null) {
            underLine.setVisible(visibleFlg);
        }
	}

    /**
     * フォーカスカーソルの位置を返します（文字の左端からの位置）
     *
     *
     * @return cursorPosition フォーカスカーソルの位置
     */
    public int getCursorPosition() {
        return cursorPosition;
    }

    /**
     * フォーカスをセットする位置を指定します（文字の左端からの位置）
     *
     * @param position
     *            フォーカスカーソルの位置
     */
    public void setCursorPosition(int position) {

        cursorPosition = position;
    }

    /**
     * 下線の位置（枠の底辺からの位置）を取得します
     *
     * @return underLinePosition　枠の底辺からの下線の位置（ピクセル単位）
     */
    public int getUnderLinePosition() {

        return underLinePosition;
    }

    /**
     * 下線の位置（枠の底辺からの位置）を設定します
     *
     * @param position
     *            枠の底辺からの位置（ピクセル単位）
     */
    public void setUnderLinePosition(int position) {

        underLinePosition = position;
    }

}
