/*
 * Shows a label with a two-pixel underline cursor, a Pattern placed in the parent window below the
 * character at the cursor position. create places the pattern at the label's absolute position and
 * builds a FocusLabelAdjuster from the label width and half the font width. repaint asks that
 * adjuster for the text to show and the underline offset. create must run before repaint, and
 * before that the label must belong to a window.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.dsdk.simplepanel.Container;
import jp.co.velralio.dsdk.simplepanel.Font;
import jp.co.velralio.dsdk.simplepanel.Pattern;
import jp.co.velralio.xgp.common.uipartscommon.FocusLabelAdjuster;
import jp.co.velralio.xgp.common.uipartscommon.FocusLabelInfo;

public class UIPartsCursorLabel extends UIPartsLabelImpl {

	/**
	 * The cursor pattern.
	 */
	private Pattern cursorPattern;

	/**
	 * The cursor position.
	 */
	private int cursorPosition = 0;

	/**
	 * The cursor x.
	 */
	private int cursorX = 0;

	/**
	 * The adjuster.
	 */
	private FocusLabelAdjuster adjuster;

	/**
	 * Instantiates a new UIPartsCursorLabel.
	 */
	public UIPartsCursorLabel() {
		setValue("");
	}

	public void repaint() {
		// ラベルの文字複写
		FocusLabelInfo info = adjuster.update(getValue(), getCursorPosition());
		// The offset is added to cursorX, the label's absolute x, so the underline moves with the
		// cursor.
		int ofs = info.getUnderLine_X();
		super.setTitle(info.getViewLabel());

		((Component) cursorPattern).setVisible(isVisible());
		((Component) cursorPattern).setX(cursorX + ofs);
		cursorPattern.repaint();

		super.repaint();
		if (cursorPattern != null) {
			cursorPattern.repaint();
		}
	}

	public void create() {
		super.create();
		Point point = getAbsPoint();
		cursorX = point.getX();
		int py = point.getY();
		// cy is the label's bottom pixel row, e.g. y 10 and height 12 give 21.
		int cy = py + getRect().getHeight() - 1;
		Font font = getFont();
		StringLengthAdjustor sla = StringLengthAdjustor.getInstance();
		int mw = sla.getWidth(font);
		// The cursor is half the font width, e.g. 12 gives 6 pixels.
		int cw = mw / 2;
		// This check keeps a repeated create from adding a second pattern to the window.
		if (cursorPattern == null) {
			cursorPattern = new Pattern(cursorX, cy, cw, 2, Pattern.Type.ALL1);
			((Container) getWindow()).add(cursorPattern);
		}
		if (adjuster == null) {
			adjuster = new FocusLabelAdjuster(getRect().getWidth(), cw);
		}
	}

	public void destroy() {
		super.destroy();
		// The pattern is removed and cleared only when a window is still reachable.
		if (getWindow() != null) {
			((Container) getWindow()).remove(cursorPattern);
			cursorPattern = null;
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (cursorPattern != null) {
			((Component) cursorPattern).setVisible(visible);
		}
	}

	/**
	 * Gets the cursor position.
	 *
	 * @return the cursor position
	 */
	public int getCursorPosition() {
		return cursorPosition;
	}

	/**
	 * Sets the cursor position.
	 *
	 * @param position the new cursor position
	 */
	public void setCursorPosition(int position) {
		this.cursorPosition = position;
	}
}
