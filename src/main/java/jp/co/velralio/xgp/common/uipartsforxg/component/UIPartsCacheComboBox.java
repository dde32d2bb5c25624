/*
 * Builds a combo box from a text-editable button and an adjacent drop button, with a paged,
 * single-selection scroll list of cached items shown in a modal dialog. init() wires the buttons
 * and the list, setAttributes() sets the type, list placement, colours and sizes, and create()
 * lays out the buttons, caps the list height to the parent frame and shows the current selection.
 * Pressing the drop button runs ItemSelectListener, which opens the dialog at the spot chosen by
 * computeDropPosition() and locks the drop button. Picking an item or closing the dialog unlocks
 * it. The selectedItem field is shared by the listeners, state save and restore and
 * getSelectedItems(), and holds either a list item or the typed-in item that OkListener creates.
 * Paging calls are forwarded to the scroll list, which owns the pages.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsComboBoxDialog;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * コンボボックスのUIPartsです。
 */
public class UIPartsCacheComboBox extends UIPartsComponentListImpl implements
		UIPartsCachePageScroll {

	/**
	 * Attribute keys re-exported from AttributesConstant so callers can name them through this
	 * class; every ATTR_ key declared here also appears in keyList and is handled by getAttribute
	 * and setAttributes.
	 */
	public static final String ATTR_MANUAL_ENTRY_FLG = AttributesConstant.ATTR_MANUAL_ENTRY_FLG;

	public static final String ATTR_LIST_DISPLAY_POINT = AttributesConstant.ATTR_LIST_DISPLAY_POINT;

	public static final String ATTR_LIST_DISPLAY_SIZE = AttributesConstant.ATTR_LIST_DISPLAY_SIZE;

	public static final String ATTR_ALL_PAGE_COUNT = AttributesConstant.ATTR_ALL_PAGE_COUNT;

	public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;

	public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;

	public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;

	public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;

	public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;

	public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;

	public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;

	public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;

	public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;

	public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;

	public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;

	public static final String ATTR_BACKUP_ITEM_LIST = AttributesConstant.ATTR_BACKUP_ITEM_LIST;

	/**
	 * Action keys routed by setActionListener, getActionListener and removeActionListener;
	 * getActionKeys lists all of these except ACTION_CANCEL.
	 */
	public static final String ACTION_OK = AttributesConstant.ACTION_OK;

	public static final String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;

	public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;

	public static final String ATTR_SKB_MAXLENGTH = AttributesConstant.ATTR_SKB_MAXLENGTH;

	public static final String ATTR_TITLE = AttributesConstant.ATTR_TITLE;

	public static final String ACTION_SCROLL_ITEM_UP = AttributesConstant.ACTION_SCROLL_ITEM_UP;

	public static final String ACTION_SCROLL_ITEM_DOWN = AttributesConstant.ACTION_SCROLL_ITEM_DOWN;

	public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;

	public static final String ACTION_DLG_OPEN = AttributesConstant.ACTION_DLG_OPEN;

	public static final String ACTION_DLG_CLOSE = AttributesConstant.ACTION_DLG_CLOSE;

	/**
	 * コンボボタンの幅
	 */
	public static final String ATTR_COMBOBTN_WIDTH = AttributesConstant.ATTR_COMBOBTN_WIDTH;

	/**
	 * コンボボックスタイプの確認
	 */
	public static final String TYPE_COMBO_BOX = "true";
	/**
	 * コンボボックスタイプの確認
	 */
	public static final String TYPE_CHOICE = "false";
	/**
	 * コンボボックスリストの表示が基準ボタンの上
	 */
	public static final String LIST_DISPLAY_POINT_TOP = "top";
	/**
	 * コンボボックスリストの表示が基準ボタンの下
	 */
	public static final String LIST_DISPLAY_POINT_BOTTOM = "bottom";
	/**
	 * リスト表示タイプ上部表示
	 */
	public static final int TOPTYPE = 0;
	/**
	 * リスト表示タイプ下部表示
	 */
	public static final int BOTTOMTYPE = 1;

	/**
	 * Stored on the editable button through setInvariableShape, not in a field of this class.
	 */
	public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;

	public static final int UP_DOWN_TRIANGLE_BUTTON_WIDTH = 72;

	/**
	 * 上下ボタンの高さ
	 */
	public static final int UP_DOWN_TRIANGLE_BUTTON_HEIGHT = 32;

	/**
	 * Read and written directly on the scroll list's current page, so it reflects paging done
	 * inside the open list.
	 */
	public static final String ATTR_CURRENT_PAGE = AttributesConstant.ATTR_CURRENT_PAGE;

	/**
	 * Forwarded to the editable button's alignment; getAttribute reads it back from there.
	 */
	public static final String ATTR_ALIGNMENT = AttributesConstant.ATTR_ALIGNMENT;

	/**
	 * Inherited base keys come first, then this component's own; getKeyList exposes this shared
	 * static array.
	 */
	private static final String[] keyList = {
			// 基本
			ATTR_ID, ATTR_ENABLE, ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W,
			ATTR_RECT_H, ATTR_VISIBLE, ATTR_FONT, ATTR_MANUAL_ENTRY_FLG,
			ATTR_LIST_DISPLAY_POINT, ATTR_LIST_DISPLAY_SIZE,
			ATTR_ALL_PAGE_COUNT, ATTR_ATTRCOLOR_FG, ATTR_ATTRCOLOR_BG,
			ATTR_ATTRCOLOR_BG_NONE, ATTR_ATTRCOLOR_FG_NONE,
			ATTR_ATTRCOLOR_BG_INVERSE, ATTR_ATTRCOLOR_FG_INVERSE,
			ATTR_ATTRCOLOR_BG_GRAY, ATTR_ATTRCOLOR_FG_GRAY,
			ATTR_ATTRCOLOR_FG_INV_GRAY, ATTR_ATTRCOLOR_BG_INV_GRAY, ATTR_SHAPE,
			ATTR_SKB_MAXLENGTH, ATTR_TITLE, ATTR_COMBOBTN_WIDTH,
			ATTR_INVARIABLE_SHAPE, ATTR_CURRENT_PAGE, ATTR_ALIGNMENT,
			ATTR_BACKUP_ITEM_LIST,
	};

	/**
	 * コンボボタンの基準幅
	 */
	public static final int DEFAULT_COMBO_BTN_WIDTH = 48;

	/**
	 * Arrays.asList gives a fixed-size view backed by the static array: add or remove throws
	 * UnsupportedOperationException, and set writes into the array every instance shares.
	 */
	public List getKeyList() {
		return Arrays.asList(keyList);
	}

	/**
	 * コンボボタンの幅を取得する stretch_xのデフォルトサイズに合わせた幅を取得する
	 * 
	 * @return コンボボタンの幅
	 */
	public int getComboButtonWidth() {
		return comboButtonWidth;
	}

	/**
	 * Takes effect on layout only when called before create(), which subtracts this width from the
	 * editable button and gives it to the drop button; openListDialog also uses it the first time
	 * for the default page buttons.
	 */
	public void setComboButtonWidth(int comboButtonWidth) {
		this.comboButtonWidth = comboButtonWidth;
	}

	/**
	 * コンボボタンクリック時のイベントリスナ
	 */
	public UIPartsActionListener getComboClickListener() {
		return comboClickListener;
	}

	/**
	 * ItemSelectListener calls this listener when the drop button is pressed, after the
	 * dialog-open listener and before the list opens; a UIPartsException thrown by either one
	 * stops the list from opening.
	 */
	public void setComboClickListener(UIPartsActionListener comboClickListener) {
		this.comboClickListener = comboClickListener;
	}

	// リスト項目選択時のイベントリスナ
	private UIPartsActionListener scrollListListener = null;

	// コンボボックスのタイプ
	private boolean comboBoxType = false;

	// コンボボトン
	private UIPartsButtonImpl dropButton = null;

	// リスト表示タイプ。
	private int listDisplayPoint = BOTTOMTYPE;

	// リスト表示ダイアログ
	private UIPartsComboBoxDialog listDialog;

	// 編集可能ボタン
	protected UIPartsTextEditableButton editableButton = null;

	// 手入力項目
	private UIPartsCacheItemImpl manualEntryItem = null;

	// コンボボックスリストの表示サイズ
	private int listDisplaySize = 5;

	/**
	 * Set to this in init() so the inner listener classes can pass the combo box itself as the
	 * event source and read its geometry.
	 */
	private UIPartsCacheComboBox self;

	// スクロールリスト
	private UIPartsCacheScrollList scrollList = null;

	// 選択アイテムの状態を保持するか
	private boolean backupItemState = false;

	// 選択している状態
	private UIPartsCacheItemImpl selectedItem;

	/**
	 * Becomes true at the end of create(); until then repaint() returns at once and
	 * getSelectedItems() answers from the scroll list instead of from selectedItem.
	 */
	private boolean initialized;

	/**
	 * Starts at DEFAULT_COMBO_BTN_WIDTH; setAttributes may scale it with STRETCH_X or replace it
	 * with ATTR_COMBOBTN_WIDTH.
	 */
	private int comboButtonWidth = DEFAULT_COMBO_BTN_WIDTH;

	/**
	 * Called by OkListener after typed text is committed; setOKListener ignores null, so only
	 * removeActionListener(ACTION_OK) clears it.
	 */
	UIPartsActionListener okListener;

	/** コンボボックスクリック時のイベントリスナ */
	private UIPartsActionListener comboClickListener;

	/** リスト表示中はコンボボタンを無効にする */
	private boolean locked = false;

	/**
	 * Kept here and also registered on the editable button under ACTION_DLG_OPEN;
	 * ItemSelectListener calls this copy before opening the list.
	 */
	private UIPartsActionListener dialogOpenListener;

	/**
	 * ダイアログを閉じた際のイベントリスナ
	 */
	private UIPartsActionListener dialogCloseListener;

	/**
	 * Set in create() to row height times listDisplaySize, shrunk to fit the frame; it sizes the
	 * dialog, the scroll list and the background, and places the default page-down button.
	 */
	private int listHeight;

	/**
	 * init() runs right after super() so the editable button, drop button and scroll list exist
	 * before any setter or setAttributes call reaches them.
	 */
	public UIPartsCacheComboBox() {
		super();
		init();
	}

	/**
	 * Call after setAttributes and after the component has its rect. The width is split between
	 * the two buttons, for example a 300 by 40 box with a 48 button gives the editable button
	 * (0,0,252,40) and the drop button (252,0,48,40); then the superclass create runs, listHeight
	 * is fitted to the frame, the initial selection is resolved and initialized is set.
	 */
	public void create() {

		// Passes comboBoxType as the editable button's dialog flag; it stays as it was when
		// create() ran.
		editableButton.setDlgFlag(comboBoxType);
		// 入力テキストボタンの幅をドロップボタンの分縮める
		editableButton.setRect(new Rect(0, 0, super.getRect().getWidth()
				- getComboButtonWidth(), super.getRect().getHeight()));
		// One icon holder is filled by whichever branch below matches listDisplayPoint.
		UIPartsAttributeIcon icon = new UIPartsAttributeIcon();
		UIPartsBMPIcon d_icon;
		UIPartsArrowButton.IconType type;
		// The drop button starts where the editable button ends and spans the full component
		// height.
		Rect d_button_rect = new Rect(editableButton.getRect().getWidth(), 0,
				getComboButtonWidth(), super.getRect().getHeight());
		// TOPTYPE gets an up triangle and BOTTOMTYPE a down triangle; any other value, which
		// setListDisplayPoint accepts, leaves the drop button without icon, rect or shape.
		if (listDisplayPoint == TOPTYPE) {
			type = UIPartsArrowButton.IconType.UP_TRIANGLE;
			d_icon = type.getIcon();
			// アイコンの中心位置を、ボタンの中心位置に合わせる
			d_icon.setX(d_button_rect.getWidth() / 2
					- type.getIconSize().getWidth() / 2);
			// Integer centring: a 48 by 40 button with a 16 by 12 icon gives x = 24 - 8 = 16 and y
			// = 20 - 6 = 14; odd sizes round down.
			d_icon.setY(d_button_rect.getHeight() / 2
					- type.getIconSize().getHeight() / 2);
			icon.setIcon(d_icon);
			dropButton.setUIPartsAttributeIcon(icon);
			dropButton.setRect(d_button_rect);
			dropButton.setShapeString("uiparts.combobox.shape.COMBOBTN");
			// This wink setting is replaced at the end of create() by the isButtonEnabled()
			// result.
			dropButton.setWink(true);
		} else if (listDisplayPoint == BOTTOMTYPE) {
			type = UIPartsArrowButton.IconType.DOWN_TRIANGLE;
			d_icon = type.getIcon();
			// アイコンの中心位置を、ボタンの中心位置に合わせる
			d_icon.setX(d_button_rect.getWidth() / 2
					- type.getIconSize().getWidth() / 2);
			d_icon.setY(d_button_rect.getHeight() / 2
					- type.getIconSize().getHeight() / 2);
			icon.setIcon(d_icon);
			dropButton.setUIPartsAttributeIcon(icon);
			dropButton.setRect(d_button_rect);
			dropButton.setShapeString("uiparts.combobox.shape.COMBOBTN");
			dropButton.setWink(true);
		}
		
		// Child rects and the drop button's look are set before the superclass create runs.
		super.create();

		// リストを開くときに、全体の高さを探っておく
		listHeight = this.editableButton.getRect().getHeight()
				* this.listDisplaySize;
		// If the list is taller than the frame height minus the frame's y, listDisplaySize is cut
		// to whole rows that fit. Example: row 40 and size 5 give 200; with frame height 180 and y
		// 0, size becomes 180 / 40 = 4 and listHeight 160. The cut size is kept, so
		// getAttribute(ATTR_LIST_DISPLAY_SIZE) then reports 4.
		if (listHeight > getParentFrame().getHeight() - getParentFrame().getY()) {
			this.listDisplaySize = (getParentFrame().getHeight() - getParentFrame()
					.getY())
					/ this.editableButton.getRect().getHeight();
			listHeight = this.editableButton.getRect().getHeight()
					* this.listDisplaySize;
		}

		// コンボボックスの値を設定する。
		if (manualEntryItem != null) {
			// The typed-in item is only the starting choice; a selected list item found below
			// replaces it.
			selectedItem = manualEntryItem;
		}
		// Each getNextItem overwrites selectedItem, so the last selected list item wins; an
		// exception is printed and hasMoreItems decides whether the loop goes on.
		for (UIPartsEnumerationItem iter = this.scrollList.getSelectedItems(); iter
				.hasMoreItems();) {
			try {
				selectedItem = iter.getNextItem();
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}

		// Only the first element of the title array is shown; with no selection the text is left
		// as it was.
		if (selectedItem != null)
			this.editableButton.setInputFullText(selectedItem.getTitle()[0],
					false);

		// Drop button state follows isButtonEnabled(), so a box with no pages starts with a
		// disabled, non-winking drop button.
		boolean enabled = isButtonEnabled();
		dropButton.setEnabled(enabled);
		dropButton.setWink(enabled);
		// Set last so repaint() and getSelectedItems() change behaviour only after layout and
		// selection are done.
		initialized = true;

		return;
	}

	/**
	 * Returns the dialog's top-left as window position plus the component's absolute position;
	 * only y may move. BOTTOMTYPE tries below, then above, then y = 0; TOPTYPE tries above first.
	 * Example BOTTOMTYPE: y 300, row 40, listHeight 200, frame height 480, frame y 0: 300 + 40 +
	 * 200 = 540 is not below 480, 300 - 200 = 100 > 0, so y = 100 and the list ends at the box's
	 * top edge.
	 */
	private Point computeDropPosition() {
		int x = 0;
		int y = 0;
		Point d_rtn = new Point();
		x = getWindow().getX();
		y = getWindow().getY();
		x += self.getAbsPoint().getX();
		y = y + self.getAbsPoint().getY();
		// 基準ボタンより下側
		if (this.listDisplayPoint == BOTTOMTYPE) {
			// 下側に表示できる場合
			if (y + editableButton.getRect().getHeight() + listHeight < getParentFrame().getHeight()
					- getParentFrame().getY()) {
				// Below: the list starts at the bottom edge of the editable button.
				y = y + this.editableButton.getRect().getHeight();
			} else if (y - listHeight > 0) {
				// 上側に表示できる場合
				y = (y) - listHeight;
			} else {
				// 画面上端に表示する。
				y = 0;
			}

		} else if (this.listDisplayPoint == TOPTYPE) {
			// 上側に表示できる場合
			if ((y) - listHeight >= 0) {
				// Above: the list's bottom edge meets the top of the component; a result of
				// exactly 0 counts as fitting here, unlike the BOTTOMTYPE branch.
				y = y - listHeight;
			} else if (y + editableButton.getRect().getHeight() + listHeight < getParentFrame()
					.getHeight()
					- getParentFrame().getY()) {
				// 下側に表示できる場合
				y = y + this.editableButton.getRect().getHeight();
			} else {
				// 画面上端に表示する。
				y = 0;
			}
		}
		d_rtn.setX(x);
		d_rtn.setY(y);
		return d_rtn;

	}

	/**
	 * Frameまで探る。
	 * 
	 * @return
	 */
	private Frame getParentFrame() {
		// Walks up from the window through getParent until a Frame is found and returns it; a
		// window that is itself a Frame is returned at once, and a chain that ends first gives
		// null.
		Frame d_frame = null;
		Object d_temp = this.getWindow();
		while (!(d_temp instanceof Frame)) {
			d_temp = ((Component) d_temp).getParent();
			if (d_temp == null)
				break;
		}
		if (d_temp == null)
			return null;
		else
			d_frame = (Frame) d_temp;
		return d_frame;
	}

	/**
	 * Answers this component's keys from live state: the type and placement from fields, page data
	 * from the scroll list, and colours, shape, title, length and alignment from the editable
	 * button. Any other key goes to the superclass. ATTR_ATTRCOLOR_BG and ATTR_ATTRCOLOR_BG_NONE
	 * both read the NONE background, and the two FG keys likewise read the NONE foreground.
	 */
	public String getAttribute(String key) {
		if (key.equals(ATTR_MANUAL_ENTRY_FLG)) {
			// The strings "true" and "false" match how setAttributes parses this key with
			// Boolean.valueOf, so a saved state restores the same type.
			if (isComboBoxType()) {
				return TYPE_COMBO_BOX;
			}
			return TYPE_CHOICE;
		} else if (key.equals(ATTR_LIST_DISPLAY_POINT)) {
			// A listDisplayPoint other than TOPTYPE or BOTTOMTYPE matches neither branch and falls
			// through to the superclass lookup.
			if (getListDisplayPoint() == TOPTYPE) {
				return LIST_DISPLAY_POINT_TOP;
			} else if (getListDisplayPoint() == BOTTOMTYPE) {
				return LIST_DISPLAY_POINT_BOTTOM;
			}
		} else if (key.equals(ATTR_INVARIABLE_SHAPE)) {
			return String.valueOf(isInvariableShape());
		} else if (key.equals(ATTR_LIST_DISPLAY_SIZE)) {
			return String.valueOf(getListDisplaySize());
		} else if (key.equals(ATTR_TITLE)) {
			return getSkbTitle();
		} else if (key.equals(ATTR_SKB_MAXLENGTH)) {
			return String.valueOf(getSkbMaxLength());
		} else if (key.equals(ATTR_ATTRCOLOR_BG)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
			return editableButton.getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		} else if (key.equals(ATTR_SHAPE)) {
			return editableButton.getShapeString();
		} else if (key.equals(ATTR_COMBOBTN_WIDTH)) {
			return String.valueOf(getComboButtonWidth());
		} else if (key.equals(ATTR_ALL_PAGE_COUNT)) {
			return String.valueOf(getAllPageCount());
		} else if (key.equals(UIPartsCacheComboBox.ATTR_CURRENT_PAGE)) {
			// Read from the scroll list each time, so it reflects paging done inside the open
			// list.
			return String.valueOf(scrollList.getCurrentPage());
		}else if (key.equals(ATTR_ALIGNMENT)) {
			return getAlignment();
		}else if (key.equals(ATTR_BACKUP_ITEM_LIST)) {
			return String.valueOf(isBackupItemState());
		}
		return super.getAttribute(key);
	}

	/**
	 * リスト表示位置を取得 TOP：ボタンの上 BOTTOM:ボタンの下
	 * 
	 * @return
	 */
	public int getListDisplayPoint() {
		return listDisplayPoint;
	}

	/**
	 * リスト表示サイズ
	 * 
	 * @return
	 */
	public int getListDisplaySize() {
		return listDisplaySize;
	}

	/**
	 * 初期化
	 */
	protected void init() {
		// コンボボックスにする場合必要なコンポーネント
		editableButton = new UIPartsTextEditableButton();
		// The drop button and, later, the list items share ItemSelectListener, which tells them
		// apart by the type of the event source.
		dropButton = new UIPartsButtonImpl();
		editableButton.setEnabled(true);
		dropButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
				new ItemSelectListener());
		// OK on the editable button commits the typed text as the typed-in item through
		// OkListener.
		editableButton.setActionListener(UIPartsTextEditableButton.ACTION_OK,
				new OkListener());
		// Pressing the editable button resets its text to the committed typed-in title, or to
		// empty when there is none.
		editableButton
				.setPressListener(new TitleSyncListener());
		// Both buttons are children of this component; the scroll list is not, and is added to the
		// dialog only in openListDialog.
		super.add(editableButton);
		super.add((InternalComponentList) dropButton);
		// コンボボックスのリスト
		self = this;
		// ComboList sets itself to selectable, single selection, so a pick replaces the previous
		// one.
		scrollList = new ComboList();
		scrollList.setBaseFrame(false);
	}

	/**
	 * コンボボタンタイプチェック。
	 * @return true:テキスト入力可能なタイプ(コンボボタンタイプ)。 false:テキスト入力不可能なタイプ(プルダウンメニュータイプ)。
	 */
	public boolean isComboBoxType() {
		return comboBoxType;
	}

	/**
	 * 属性のセット
	 */
	public void setAttributes(Map map) throws UIPartsException {
		// Each key handled here is removed from the map so the superclass gets only the rest;
		// ATTR_TITLE and ATTR_SKB_MAXLENGTH are applied but left in, so the superclass sees them
		// too.
		map = PartsUtil.trimAttributeMap(map);

		if (map.containsKey(ATTR_MANUAL_ENTRY_FLG)) {
			// Boolean.valueOf gives true only for "true" in any case; anything else, such as
			// "yes", makes the box a choice type.
			setComboBoxType(Boolean.valueOf((String) map
					.get(ATTR_MANUAL_ENTRY_FLG)).booleanValue());
			map.remove(ATTR_MANUAL_ENTRY_FLG);
		}

		if (map.containsKey(ATTR_LIST_DISPLAY_POINT)) {
			// Only exact "top" or "bottom" are accepted; anything else throws BAD_PARAMETER, and
			// keys already applied above stay applied.
			if (((String) map.get(ATTR_LIST_DISPLAY_POINT))
					.equals(LIST_DISPLAY_POINT_TOP)) {
				setListDisplayPoint(TOPTYPE);
			} else if (((String) map.get(ATTR_LIST_DISPLAY_POINT))
					.equals(LIST_DISPLAY_POINT_BOTTOM)) {
				setListDisplayPoint(BOTTOMTYPE);
			} else {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_LIST_DISPLAY_POINT is wrong.");
			}
			map.remove(ATTR_LIST_DISPLAY_POINT);
		}

		if (map.containsKey(ATTR_TITLE)) {
			setSkbTitle((String) map.get(ATTR_TITLE));
		}
		if (map.containsKey(ATTR_SKB_MAXLENGTH)) {
			// A non-numeric value here surfaces as NumberFormatException, not as UIPartsException
			// as with the list size and page count below.
			setSkbMaxLength(Integer
					.parseInt((String) map.get(ATTR_SKB_MAXLENGTH)));
		}

		if (map.containsKey(ATTR_LIST_DISPLAY_SIZE)) {
			try {
				// Goes through setListDisplaySize, so values below 2 are stored as 2; parse
				// failures are wrapped in BAD_PARAMETER.
				setListDisplaySize(Integer.parseInt((String) map
						.get(ATTR_LIST_DISPLAY_SIZE)));
			} catch (Exception e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_PAGE_NUMBER is wrong.");
			}
			map.remove(ATTR_LIST_DISPLAY_SIZE);
		}

		if (map.containsKey(ATTR_ALL_PAGE_COUNT)) {
			try {
				// The page count lives in the scroll list and decides whether the drop button can
				// be enabled.
				setAllPageCount(Integer.parseInt((String) map
						.get(ATTR_ALL_PAGE_COUNT)));
			} catch (Exception e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_ALL_PAGE_COUNT is wrong.");
			}
			map.remove(ATTR_ALL_PAGE_COUNT);
		}

		// The colour object is fetched from the editable button once and reused by every colour
		// key below; each key writes one slot and stores the object back, so several keys in one
		// map add up.
		UIPartsAttributeColor AttrColor = null;
		/* 通常色 */
		if (map.containsKey(ATTR_ATTRCOLOR_BG)) {
			AttrColor = editableButton.getUIPartsAttributeColor();
			// Two-argument setColor without a type; getAttribute answers ATTR_ATTRCOLOR_BG from
			// the NONE type's background.
			AttrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) map
					.get(ATTR_ATTRCOLOR_BG)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_BG);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_FG)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) map
					.get(ATTR_ATTRCOLOR_FG)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_FG);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) map.get(ATTR_ATTRCOLOR_BG_NONE)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_BG_NONE);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) map.get(ATTR_ATTRCOLOR_FG_NONE)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_FG_NONE);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) map
							.get(ATTR_ATTRCOLOR_BG_INVERSE)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) map
							.get(ATTR_ATTRCOLOR_FG_INVERSE)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) map.get(ATTR_ATTRCOLOR_BG_GRAY)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_BG_GRAY);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) map.get(ATTR_ATTRCOLOR_FG_GRAY)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_FG_GRAY);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) map
							.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		}
		if (map.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			if (AttrColor == null) {
				AttrColor = editableButton.getUIPartsAttributeColor();
			}
			AttrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) map
							.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
			editableButton.setUIPartsAttributeColor(AttrColor);
			map.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		}
		if (map.containsKey(ATTR_SHAPE)) {
			editableButton.setShapeString((String) map.get(ATTR_SHAPE));
			map.remove(ATTR_SHAPE);
		}

		// Scales the default width, not the current one: a stretch of 1.5 gives round(48 × 1.5) =
		// 72. ATTR_COMBOBTN_WIDTH is handled next, so when both are given the explicit width wins.
		if (map.containsKey(AttributesConstant.STRETCH_X)) {
			float stretchX = Float.valueOf((String)map.get(AttributesConstant.STRETCH_X)).floatValue();
			setComboButtonWidth(Math.round(UIPartsCacheComboBox.DEFAULT_COMBO_BTN_WIDTH * stretchX));
			map.remove(AttributesConstant.STRETCH_X);
		}
		if (map.containsKey(UIPartsCacheComboBox.ATTR_COMBOBTN_WIDTH)) {
			setComboButtonWidth(Integer.parseInt((String) map
					.get(UIPartsCacheComboBox.ATTR_COMBOBTN_WIDTH)));
			map.remove(UIPartsCacheComboBox.ATTR_COMBOBTN_WIDTH);
		}

		if (map.containsKey(UIPartsCacheComboBox.ATTR_INVARIABLE_SHAPE)) {
			setInvariableShape(Boolean.valueOf(
					(String) map.get(UIPartsCacheComboBox.ATTR_INVARIABLE_SHAPE))
					.booleanValue());
			map.remove(UIPartsCacheComboBox.ATTR_INVARIABLE_SHAPE);
		}
		if (map.containsKey(UIPartsCacheComboBox.ATTR_CURRENT_PAGE)) {
			// Set directly on the scroll list; a non-numeric value surfaces as
			// NumberFormatException.
			scrollList.setCurrentPage((Integer.parseInt((String) map
					.get(UIPartsCacheComboBox.ATTR_CURRENT_PAGE))));
			map.remove(UIPartsCacheComboBox.ATTR_CURRENT_PAGE);
		}
		if (map.containsKey(ATTR_ALIGNMENT)) {
			setAlignment((String) map.get(ATTR_ALIGNMENT));
			map.remove(ATTR_ALIGNMENT);
		}if (map.containsKey(ATTR_BACKUP_ITEM_LIST)) {
			// When true, getUIPartsState also saves every page, and setUIPartsState adds them
			// back.
			setBackupItemState(Boolean.valueOf((String) map.get(ATTR_BACKUP_ITEM_LIST)).booleanValue());
			map.remove(ATTR_BACKUP_ITEM_LIST);
		}
		// Whatever is left, including base keys such as the rect and ATTR_TITLE, goes to the
		// superclass.
		super.setAttributes(map);
	}

	/**
	 * コンボボタンタイプを設定。
	 * @param comboBoxType true:テキスト入力可能なタイプ(コンボボタンタイプ)。
	 * 						false:テキスト入力不可能なタイプ(プルダウンメニュータイプ)。
	 */
	public void setComboBoxType(boolean comboBoxType) {
		this.comboBoxType = comboBoxType;
	}

	/**
	 * コンボボックスリストの表示位置を設定。 TOP ⇒ボタンの上 BOTTOM ⇒ボタンの下
	 * 
	 * @param listDisplayPoint
	 */
	public void setListDisplayPoint(int listDisplayPoint) {
		this.listDisplayPoint = listDisplayPoint;
	}

	/**
	 * Rescans all pages for items whose ATTR_SELECTED attribute is "true"; the last such item
	 * becomes selectedItem and only its id is applied again through setSelected. If none is found,
	 * selectedItem keeps its previous value, and the text shows that item's title or is cleared
	 * when it is null.
	 */
	public void refreshSelectedItem() {
		UIPartsCachePage[] pages = getAllPage();
		String[] selected = null;

		for (int j = 0; j < pages.length; j++) {
			UIPartsCacheItemImpl[] iter = pages[j].getAllItem();
			for (int i = 0; i < iter.length; i++) {
				if ("true".equals(iter[i]
							.getAttribute(UIPartsButtonImpl.ATTR_SELECTED))) {
					selectedItem = iter[i];
					if (selected == null) {
						selected = new String[1];
					}
					selected[0] = selectedItem.getId();
				}
			}
		}
		// setSelected receives a one-element array, which keeps the list single-selection even if
		// several items were marked.
		if (selected != null) {
			setSelected(selected);
		}
		if (selectedItem != null)
			this.editableButton.setInputFullText(selectedItem.getTitle()[0],
					false);
		else {
			this.editableButton.setInputFullText("", false);
		}
		// Dropping the typed-in item makes later state snapshots store null under ATTR_SP_INFO_3,
		// and TitleSyncListener then clears the text on press.
		manualEntryItem = null;
	}

	/**
	 * リスト表示サイズ *
	 * 
	 * @param listDisplaySize
	 */
	public void setListDisplaySize(int listDisplaySize) {
		// Values below 2 are stored as 2: 0 gives 2 and 7 gives 7; create() may cut the stored
		// value further to fit the frame.
		if (listDisplaySize > 1) {
			this.listDisplaySize = listDisplaySize;
		} else {
			this.listDisplaySize = 2;
		}
		setButtonCount(listDisplaySize);
	}

	/**
	 * UIPartscachの中身が変化した際にはこのメソッドを呼び、 内部情報と表示を一致させる。
	 */
	public void updata() {

		// Repaints the list only once a dialog exists, meaning after the first openListDialog;
		// before that it does nothing.
		if (this.listDialog != null)
			this.scrollList.repaint();
		return;

	}

	/** 選択を変更時のイベント */
	public void setOKListener(UIPartsActionListener listener) {
		// Null is ignored, so a listener can only be removed through
		// removeActionListener(ACTION_OK).
		if (listener != null) {
			this.okListener = listener;
		}
	}

	/**
	 * Clears the listener where setActionListener stored it; unknown keys are ignored. For
	 * ACTION_DLG_OPEN and ACTION_DLG_CLOSE only the field here is cleared, and the copy registered
	 * on the editable button stays.
	 */
	public void removeActionListener(String key) {
		if (key.equals(ACTION_OK)) {
			this.okListener = null;
		} else if (key.equals(ACTION_CANCEL)) {
			editableButton.removeActionListener(ACTION_CANCEL);
		} else if (key.equals(ACTION_MULTIBTN)) {
			this.scrollListListener = null;

		} else if (key.equals(ACTION_SCROLL_ITEM_UP)) {
			this.scrollList
					.removeActionListener(UIPartsCacheScrollList.ACTION_SCROLL_ITEM_UP);
		} else if (key.equals(ACTION_SCROLL_ITEM_DOWN)) {
			this.scrollList
					.removeActionListener(UIPartsCacheScrollList.ACTION_SCROLL_ITEM_DOWN);
		} else if (key.equals(UIPartsCacheComboBox.ACTION_BTN)) {
			this.comboClickListener = null;
		} else if (key.equals(ACTION_DLG_OPEN)) {
			this.dialogOpenListener = null;
		} else if (key.equals(ACTION_DLG_CLOSE)) {
			this.dialogCloseListener = null;
		}
		return;
	}

	public void sendEvent(String key) throws UIPartsException {
		super.sendEvent(key);
	}

	/**
	 * Routes each key to its owner: OK and the button and dialog keys stay on this class, cancel
	 * goes to the editable button, scroll keys go to the scroll list. Unknown keys are ignored,
	 * and a null cancel or OK listener is dropped.
	 */
	public void setActionListener(String key, UIPartsActionListener listener) {
		if (key.equals(ACTION_OK)) {
			setOKListener(listener);
		} else if (key.equals(ACTION_CANCEL)) {
			setCancelListener(listener);
		} else if (key.equals(ACTION_MULTIBTN)) {
			setScrollListListener(listener);
		} else if (key.equals(ACTION_SCROLL_ITEM_UP)) {
			this.scrollList.setActionListener(
					UIPartsCacheScrollList.ACTION_SCROLL_ITEM_UP, listener);
		} else if (key.equals(ACTION_SCROLL_ITEM_DOWN)) {
			this.scrollList
					.setActionListener(
							UIPartsCacheScrollList.ACTION_SCROLL_ITEM_DOWN,
							listener);
		} else if (key.equals(UIPartsCacheComboBox.ACTION_BTN)) {
			setComboClickListener(listener);
		} else if (key.equals(ACTION_DLG_OPEN)) {
			this.dialogOpenListener = listener;
			editableButton.setActionListener(ACTION_DLG_OPEN, listener);
		} else if (key.equals(ACTION_DLG_CLOSE)) {
			this.dialogCloseListener = listener;
			editableButton.setActionListener(ACTION_DLG_CLOSE, listener);
		}
		return;
	}

	/**
	 * A new array on each call, so callers may change it freely.
	 */
	public String[] getActionKeys() {
		String[] str = { ACTION_OK, ACTION_MULTIBTN,
				ACTION_SCROLL_ITEM_UP, ACTION_SCROLL_ITEM_DOWN, ACTION_BTN,
				ACTION_DLG_OPEN, ACTION_DLG_CLOSE, };
		return str;
	}

	/**
	 * Answers from the same place setActionListener stored to; an unknown key gives null.
	 */
	public UIPartsActionListener getActionListener(String key) {
		if (key.equals(ACTION_CANCEL)) {
			return editableButton.getActionListener(key);
		} else if (key.equals(ACTION_OK)) {
			return this.okListener;
		} else if (key.equals(ACTION_MULTIBTN)) {
			return getScrollListListener();
		} else if (key.equals(ACTION_SCROLL_ITEM_UP)) {
			return this.scrollList
					.getActionListener(UIPartsCacheScrollList.ACTION_SCROLL_ITEM_UP);
		} else if (key.equals(ACTION_SCROLL_ITEM_DOWN)) {
			return this.scrollList
					.getActionListener(UIPartsCacheScrollList.ACTION_SCROLL_ITEM_DOWN);
		} else if (key.equals(ACTION_BTN)) {
			return this.getComboClickListener();
		} else if (key.equals(ACTION_DLG_OPEN)) {
			return this.dialogOpenListener;
		} else if (key.equals(ACTION_DLG_CLOSE)) {
			return this.dialogCloseListener;
		}
		return null;
	}

	/** キャンセルボタン押下時のイベント */
	public void setCancelListener(UIPartsActionListener listener) {
		// Null is ignored, so this cannot clear a cancel listener;
		// removeActionListener(ACTION_CANCEL) does that on the editable button.
		if (listener != null) {
			editableButton.setCancelListener(listener);

		}
	}

	/**
	 * リスト項目選択時のイベント
	 * 
	 * @return
	 */
	public UIPartsActionListener getScrollListListener() {
		return scrollListListener;
	}

	/**
	 * リスト項目選択時のイベント
	 * 
	 * @param listener
	 */
	public void setScrollListListener(UIPartsActionListener listener) {
		this.scrollListListener = listener;
	}

	/**
	 * The feedback colours are the editable button's colours, the same object setAttributes edits
	 * for the ATTR_ATTRCOLOR_ keys.
	 */
	public void setFeedbackUIPartsAttributeColor(UIPartsAttributeColor color) {
		editableButton.setUIPartsAttributeColor(color);
	}

	public UIPartsAttributeColor getFeedbackUIPartsAttributeColor() {
		return editableButton.getUIPartsAttributeColor();
	}

	/**
	 * 編集可能ボタンの形状名をセットする
	 * 
	 * @see #getFeedbackShapeString()
	 * @param shapeString
	 *            編集可能ボタンの形状名
	 */
	public void setFeedbackShapeString(String shapeString) {
		editableButton.setShapeString(shapeString);
	}

	/**
	 * 編集可能ボタンの形状名を返却する。
	 * 
	 * @see #setFeedbackShapeString(String)
	 * @return 編集可能ボタンの形状名
	 */
	public String getFeedbackShapeString() {
		return editableButton.getShapeString();
	}

	/**
	 * SKB言語を取得する。
	 */
	public String getSkbLanguage() {
		return editableButton.getSkbLanguage();
	}

	/**
	 * SKBの最大入力長を取得する。
	 * 
	 * @return 最大入力長
	 */
	public int getSkbMaxLength() {
		return editableButton.getSkbMaxLength();
	}

	/**
	 * SKBタイトルを取得する。
	 * 
	 * @return
	 */
	public String getSkbTitle() {
		return editableButton.getSkbTitle();
	}

	/**
	 * SKB言語を設定する。
	 * 
	 * @param language
	 *            言語
	 */
	public void setSkbLanguage(String language) {
		editableButton.setSkbLanguage(language);
	}

	/**
	 * SKBの最大入力長を設定する。
	 * 
	 * @param maxLength
	 *            最大入力長
	 */
	public void setSkbMaxLength(int maxLength) {
		editableButton.setSkbMaxLength(maxLength);
	}

	/**
	 * SKBの多言語対応のfstringを設定する。
	 * 
	 * @param skbfstring
	 *            SKBタイトル
	 */
	public void setSkbTitle(String skbfstring) {
		editableButton.setSkbTitle(skbfstring);
	}

	/**
	 * ページを1ページ追加する。
	 * 
	 * @param page
	 *            ページUIPartscache
	 */
	public void addPage(UIPartsCachePage page) {
		// Pages are held only by the scroll list; like most paging methods that follow, this just
		// forwards to it.
		this.scrollList.addPage(page);
	}

	public void addPage(UIPartsCachePage page, boolean isNext) {
	}

	/**
	 * ページを取得する。
	 * 
	 * @return 保持しているページのArray
	 */
	public UIPartsCachePage[] getAllPage() {
		return this.scrollList.getAllPage();
	}

	/**
	 * ページ
	 * 
	 * @return
	 */
	public int getAllPageCount() {
		return this.scrollList.getAllPageCount();
	}

	/**
	 * アイテムリスト表示エリアのRectangle。
	 * 
	 * @return
	 */
	public Rect getListAreaRect() {
		return this.scrollList.getListAreaRect();
	}

	/**
	 * アイテムマルチボタン数
	 * 
	 * @return
	 */
	public int getButtonCount() {
		return this.scrollList.getButtonCount();
	}

	/**
	 * 現在のページを取得する。
	 * 
	 * @return 現在のページ数
	 */
	public int getCurrentPage() {
		return this.scrollList.getCurrentPage();
	}

	/**
	 * 遠いページ送りボタン間の最短ページ数を取得する。
	 * 
	 * @return 遠いページ送りボタン間の最短ページ数
	 */
	public int getFarPageNumber() {
		return this.scrollList.getFarPageNumber();
	}

	/**
	 * 最後のページ送りボタンを取得する。
	 * 
	 * @return 最後のページ送りボタン
	 */
	public UIPartsButton getMaxPageDownButton() {
		return this.scrollList.getMaxPageDownButton();
	}

	/**
	 * 最初のページ送りボタンを取得する。
	 * 
	 * @return 最初のページ送りボタンの値
	 */
	public UIPartsButton getMaxPageUpButton() {
		return this.scrollList.getMaxPageUpButton();
	}

	/**
	 * ページを取得する。
	 * 
	 * @param number
	 *            ページ番号
	 * @return ページUIPartscache
	 */
	public UIPartsCachePage getPage(int number) {
		return this.scrollList.getPage(number);
	}

	/**
	 * 次ページボタン。
	 * 
	 * @return 次ページボタン
	 */
	public UIPartsButton getPageDownButton() {
		return this.scrollList.getPageDownButton();
	}

	/**
	 * 位置指定用リスナ
	 * 
	 * @return 位置指定用リスナ
	 */
	public UIPartsPageRequestListener getPageRequestListener() {
		return this.scrollList.getPageRequestListener();
	}

	/**
	 * 前ページボタン。
	 * 
	 * @return 前ページボタン
	 */
	public UIPartsButton getPageUpButton() {
		return this.scrollList.getPageUpButton();
	}

	/**
	 * 各ボタンのスペースを取得する。
	 * 
	 * @return 各ボタンのスペース
	 * */
	public int[] getSpace() {
		return this.scrollList.getSpace();
	}

	/**
	 * ページを1ページ削除する。
	 * 
	 * @param number
	 *            ページ番号
	 */
	public void remove(int number) {
		// Removes a page by number from the scroll list, not a child component.
		this.scrollList.remove(number);
	}

	/**
	 * 全ページ数を設定する。
	 * 
	 * @param num
	 *            全ページ数
	 */
	public void setAllPageCount(int num) {
		// A count of 0 keeps the drop button disabled; the change shows on the next repaint() or
		// setEnabled().
		this.scrollList.setAllPageCount(num);
	}

	/**
	 * アイテムリスト表示エリアのRectangleを設定する。
	 */
	public void setListAreaRect(Rect rect) {
		this.scrollList.setListAreaRect(rect);
	}

	/**
	 * 表示ボタン数を設定する。
	 * 
	 * @param num
	 *            表示ボタン数
	 */
	public void setButtonCount(int num) {
		// Also reached from setListDisplaySize, which passes on the list size it is given.
		this.scrollList.setButtonCount(num);
	}

	/**
	 * 現在のページを設定する。
	 * 
	 * @param page
	 *            ページnumber
	 */
	public void setCurrentPage(int page) {
		this.scrollList.setCurrentPage(page);
	}

	/**
	 * 最後のページ送りボタンを設定する。
	 * 
	 * @param button
	 *            最後のページ送りボタン
	 */
	public void setMaxPageDownButton(UIPartsButton button) {
		this.scrollList.setMaxPageDownButton(button);
	}

	/**
	 * 最初のページ送りボタンを設定する。
	 * 
	 * @param button
	 *            最初のページ送りボタン
	 */
	public void setMaxPageUpButton(UIPartsButton button) {
		this.scrollList.setMaxPageUpButton(button);
	}

	/**
	 * 次ページボタンを設定する。
	 * 
	 * @param button
	 *            次ページボタン
	 */
	public void setPageDownButton(UIPartsButton button) {
		this.scrollList.setPageDownButton(button);
	}

	/**
	 * 位置指定用リスナをセットする。
	 * 
	 * @param listener
	 *            位置指定用リスナ
	 */
	public void setPageRequestListener(UIPartsPageRequestListener listener) {
		this.scrollList.setPageRequestListener(listener);
	}

	/**
	 * 前ページボタンを設定する。
	 * 
	 * @param button
	 *            前ページボタン
	 */
	public void setPageUpButton(UIPartsButton button) {
		this.scrollList.setPageUpButton(button);
	}

	/**
	 * ボタン間の幅を設定する。
	 * 
	 * @param space
	 *            各ボタンのスペース
	 */
	public void setSpace(int[] space) {
		this.scrollList.setSpace(space);
	}

	/**
	 * Always a one-element array; the element stays null when nothing is selected. For a typed-in
	 * item created by OkListener the id is the component id followed by the time in milliseconds.
	 */
	public String[] getSelected() {
		String[] str = new String[1];
		if (selectedItem != null) {
			str[0] = selectedItem.getAttribute(AttributesConstant.ATTR_ID);
		}
		return str;
	}

	public void repaint() {
		// Nothing is drawn before create(); after it, each repaint recomputes the drop button
		// state so page count and lock changes show up.
		if(!initialized)
			return;
		boolean enabled = isButtonEnabled();
		dropButton.setEnabled(enabled);
		dropButton.setWink(enabled);
		super.repaint();
	}

	private boolean isButtonEnabled() {
		// Example: 3 pages, enabled and not locked gives true; 0 pages, or a list open, gives
		// false.
		return getAllPageCount() != 0 && isEnabled() && !locked;
	}
	
	public void setEnabled(boolean b) {
		// The superclass update comes first so isEnabled() inside isButtonEnabled() sees the new
		// value.
		super.setEnabled(b);
		

		boolean enabled = isButtonEnabled();
		dropButton.setEnabled(enabled);
		dropButton.setWink(enabled);
	}

	/**
	 * アイテムの選択設定を行う
	 * 
	 * @param ids
	 *            sid一覧文字列array
	 */
	public void setSelected(String[] ids) {
		// Changes the selection in the scroll list only; selectedItem and the shown text change
		// only on refreshSelectedItem() or a pick.
		this.scrollList.applySelected(ids);
	}

	/**
	 * すべての中身を削除する。
	 */
	public void removeAllPage() {
		this.scrollList.removeAllPage();
	}

	/* このcomboboxの状態。 */
	private Map lastSelectedState;

	public UIPartsState getUIPartsState() {
		// Adds this component's attributes as strings, then the special keys read back by
		// setUIPartsState: ATTR_SP_INFO_1 the selected id array, 2 the selected item's state, 3
		// the typed-in item's state, 4 the last selected map, and 5 all pages when the backup flag
		// is set.
		UIPartsState d_rtn = super.getUIPartsState();
		d_rtn.put(ATTR_MANUAL_ENTRY_FLG,
					getAttribute(ATTR_MANUAL_ENTRY_FLG));
		d_rtn.put(ATTR_ALL_PAGE_COUNT,
					getAttribute(ATTR_ALL_PAGE_COUNT));
		d_rtn.put(ATTR_LIST_DISPLAY_POINT,
					getAttribute(ATTR_LIST_DISPLAY_POINT));
		d_rtn.put(ATTR_SHAPE,
					getAttribute(ATTR_SHAPE));
		d_rtn.put(ATTR_SKB_MAXLENGTH,
					getAttribute(ATTR_SKB_MAXLENGTH));
		d_rtn.put(ATTR_TITLE,
					getAttribute(ATTR_TITLE));
		d_rtn.put(ATTR_COMBOBTN_WIDTH,
					getAttribute(ATTR_COMBOBTN_WIDTH));
		d_rtn.put(ATTR_INVARIABLE_SHAPE,
					getAttribute(ATTR_INVARIABLE_SHAPE));
		d_rtn.put(ATTR_CURRENT_PAGE,
					getAttribute(ATTR_CURRENT_PAGE));
		d_rtn.put(AttributesConstant.ATTR_SP_INFO_1, getSelected());
		// When both fields are null they are equal, so ATTR_SP_INFO_2 receives null from
		// getManualEntryState().
		if(selectedItem == manualEntryItem) {
			d_rtn.put(AttributesConstant.ATTR_SP_INFO_2, getManualEntryState());
		}
		else if (selectedItem != null) {
			d_rtn.put(AttributesConstant.ATTR_SP_INFO_2, selectedItem.getUIPartsState());
		}
		d_rtn.put(AttributesConstant.ATTR_SP_INFO_3, getManualEntryState());
		/* 最後に選択された情報 */
		d_rtn.put(AttributesConstant.ATTR_SP_INFO_4, getLastSelectedItem());
		
		if (isBackupItemState()) {
			d_rtn.put(AttributesConstant.ATTR_SP_INFO_5, getAllPage());
		}
		d_rtn.put(AttributesConstant.STATE_TYPE, "UIPartsEnumerationItem");
		d_rtn.put(ATTR_ALIGNMENT, getAttribute(ATTR_ALIGNMENT));
		return d_rtn;
	}

	public void setUIPartsState(UIPartsState state) {
		// Each special key is applied and removed before the remaining state reaches the
		// superclass; group control is restored on the scroll list before the saved ids are
		// applied.
		if (state.get(AttributesConstant.ATTR_SP_INFO_1) != null) {
			this.scrollList.restoreGroupControl();
			setSelected((String[]) state.get(AttributesConstant.ATTR_SP_INFO_1));
			state.remove(AttributesConstant.ATTR_SP_INFO_1);
		}
		if (state.get(AttributesConstant.ATTR_SP_INFO_2) != null) {
			// The saved item state goes to the scroll list; selectedItem itself is not set here.
			this.scrollList
					.setSelectedInfo(
							(Serializable) state
									.get(AttributesConstant.ATTR_SP_INFO_2),
							false);
			state.remove(AttributesConstant.ATTR_SP_INFO_2);
		}
		if (state.get(AttributesConstant.ATTR_SP_INFO_3) != null) {
			UIPartsState map = (UIPartsState) state
					.get(AttributesConstant.ATTR_SP_INFO_3);
			// A fresh item is rebuilt from its saved state; it becomes selectedItem only if
			// create() runs later.
			UIPartsCacheItemImpl manualEntryItem = new UIPartsCacheItemImpl();
			manualEntryItem.setUIPartsState(map);
			setManualEntryItem(manualEntryItem);
			state.remove(AttributesConstant.ATTR_SP_INFO_3);
		}

		if (state.get(AttributesConstant.ATTR_SP_INFO_4) != null) {
			this.lastSelectedState = (Map) state
					.get(AttributesConstant.ATTR_SP_INFO_4);
			state.remove(AttributesConstant.ATTR_SP_INFO_4);
		}
		if (state.get(AttributesConstant.ATTR_SP_INFO_5) != null) {
			UIPartsCachePage[] pages = (UIPartsCachePage[]) state
					.get(AttributesConstant.ATTR_SP_INFO_5);
			if ((pages != null) && (pages.length > 0)) {
				// Saved pages are added after whatever pages the scroll list already holds.
				for (int i = 0; i < pages.length; i++) {
					this.addPage(pages[i]);
				}
			}
			state.remove(AttributesConstant.ATTR_SP_INFO_5);
		}
		if (state.get(AttributesConstant.STATE_TYPE) != null) {
			state.remove(AttributesConstant.STATE_TYPE);
		}
		this.scrollList.setUIPartsStateFlag(true);
		super.setUIPartsState(state);
	}

	/**
	 * Null when nothing has been typed in and committed or restored.
	 */
	private UIPartsState getManualEntryState() {
		if (manualEntryItem != null) {
			return manualEntryItem.getUIPartsState();
		}
		return null;
	}

	/**
	 * Before create() it returns the scroll list's enumeration, putting selectedItem at index 0
	 * when the list has no selection of its own. After create() it returns a one-shot enumeration
	 * over selectedItem.
	 */
	public UIPartsEnumerationItem getSelectedItems() {
		/* まだ反映される前の場合はそれを用いて返却 */
		if (!initialized) {
			UIPartsEnumerationItem item = scrollList.getSelectedItems();
			if (this.selectedItem != null && !item.hasMoreItems()) {
				List list = new ArrayList();
				list.add(this.selectedItem);
				item.add(0, list);
			}
			return item;
		}
		else {
			return new UIPartsEnumerationItem() {
				// True until the first getNextItem(), so hasMoreItems() gives true at most once
				// per enumeration.
				boolean pending = true;

				public void add(int index, List items) {
				}

				public void close() {
				}

				public void destroy() {
				}

				// The count is ignored: the result holds one item, or none when nothing is
				// selected.
				public UIPartsCacheItemImpl[] getNextItem(int count) throws UIPartsException {
					if (selectedItem != null) {
						return new UIPartsCacheItemImpl[] { getNextItem() };
					} else {
						return new UIPartsCacheItemImpl[] {};
					}
				}

				public UIPartsCacheItemImpl getNextItem() throws UIPartsException {
					pending = false;
					if (selectedItem != null) {
						Map map = new HashMap();
						// Writes the flag into the selected item itself each time, marking whether
						// it is the typed-in item; a failure is printed and the item is still
						// returned.
						map.put(AttributesConstant.ATTR_IS_MANUAL_ENTRY, String
								.valueOf(selectedItem == manualEntryItem));
						try {
							selectedItem.setAttributes(map);
						} catch (UIPartsException e) {
							e.printStackTrace();
						}
					}
					return selectedItem;
				}

				public boolean hasMoreItems() {
					if (selectedItem != null && pending) {
						return true;
					} else {
						return false;
					}
				}
			};
		}
	}

	public void cancelSelected() {
		// Clears the list and the local selection; the text in the editable button is left as it
		// was.
		this.scrollList.cancelSelected();
		this.selectedItem = null;
	}

	/**
	 * Selectedな状態にするitemIdをセットする
	 */
	public void setSelectedItemIds(String[] str) {
		this.scrollList.setSelectedItemIds(str);
	}

	public void setManualEntryItem(UIPartsCacheItemImpl manualEntryItem) {
		// Does not change selectedItem; create() uses this item as the starting choice when called
		// first.
		this.manualEntryItem = manualEntryItem;
	}

	public void destroy() {
		// The dialog is not a child of this component, so it is released here before the
		// superclass cleanup.
		if (listDialog != null) {
			listDialog.destroy();
		}
		super.destroy();
	}

	protected void finalize() throws Throwable {
		if (listDialog != null) {
			listDialog.destroy();
		}
		super.finalize();
	}

	public void setInvariableShape(boolean invariableShape) {
		editableButton.setInvariableShape(invariableShape);
	}

	public boolean isInvariableShape() {
		return editableButton.isInvariableShape();
	}

	/**
	 * The dialog is built once, on the first open; later opens only call show() on it, so
	 * position, size and default buttons come from that first call.
	 */
	private void openListDialog() {
		if (listDialog == null) {
			listDialog = new UIPartsComboBoxDialog(getWindow());
			listDialog.setModal(true);
			// computeDropPosition() runs twice, once per coordinate; the dialog is as wide as the
			// combo box and listHeight tall.
			listDialog.setRect(new Rect(computeDropPosition().getX(), computeDropPosition()
					.getY(), self.getRect().getWidth(), listHeight));
			listDialog.setModal(true);
			
			// The list and the background fill the dialog from its origin.
			Rect d_present = new Rect(0, 0, self.getRect().getWidth(),
					listHeight);
			scrollList.setRect(d_present);
			// Rows are as tall as the editable button, matching the row height used for listHeight
			// in create().
			scrollList.setButtonHeight(this.editableButton.getRect()
					.getHeight());
			if (this.getFont()!=null)
			{
				scrollList.setFont(getFont());
			}
			
			// A default page-up button goes at the top right, comboButtonWidth wide and as tall as
			// the combo box; one set earlier through setPageUpButton is kept.
			if (this.scrollList.getPageUpButton() == null) {
				UIPartsArrowButton d_button = new UIPartsArrowButton();
				Rect d_rect = new Rect(this.getRect().getWidth()
						- getComboButtonWidth(), 0, getComboButtonWidth(), this
						.getRect().getHeight());
				d_button.setRect(d_rect);
				d_button.setIconType(UIPartsArrowButton.IconType.UP_TRIANGLE);
				d_button
						.setShapeString("uiparts.updownbuttonset.shape.UPBUTTON");
				d_button.setWink(true);
				this.scrollList.setPageUpButton(d_button);
			}

			// Default page-down button at the bottom right: with listHeight 200 and height 40 it
			// sits at y = 160.
			if (this.scrollList.getPageDownButton() == null) {
				UIPartsArrowButton d_button = new UIPartsArrowButton();
				Rect d_rect = new Rect(this.getRect().getWidth()
						- getComboButtonWidth(), listHeight
						- this.getRect().getHeight(), getComboButtonWidth(),
						this.getRect().getHeight());
				d_button.setRect(d_rect);
				d_button.setIconType(UIPartsArrowButton.IconType.DOWN_TRIANGLE);
				d_button
						.setShapeString("uiparts.updownbuttonset.shape.DOWNBUTTON");
				d_button.setWink(true);
				this.scrollList.setPageDownButton(d_button);
			}

			// With no list area given, it defaults to the size of one editable button row.
			if (this.scrollList.getListAreaRect() == null) {
				this.scrollList.setListAreaRect(new Rect(0, 0, this.editableButton
						.getRect().getWidth(), this.editableButton.getRect()
						.getHeight()));
			}
			// Item picks reach ItemSelectListener with a cache item as the source, which takes its
			// pick branch.
			this.scrollList.setActionListener(
					UIPartsCacheScrollList.ACTION_MULTIBTN,
					new ItemSelectListener());
			// 背景も追加
			UIPartsButtonImpl back = new UIPartsButtonImpl();
			// A full-size background button whose press closes the dialog; the same close listener
			// is also registered for the dialog's own close.
			back.setRect(d_present);
			back.setShapeString("NOCNR");
			/** ダイアログクローズ *****************************************/
			DialogCloseListener clistener = new DialogCloseListener();
			back.setActionListener(UIPartsButtonImpl.ACTION_BTN, clistener);

			listDialog.add((UIPartsComponentList) back);
			listDialog.add(scrollList);
			listDialog.setCloseDialogListener(clistener);
			// create() runs once, after all children are added.
			listDialog.create();
		}
		listDialog.show();
	}

	/**
	 * 前データ保持フラグを取得する true：前データを保持する false：前データを保持しない
	 * 
	 * @return true:「可」 false:「否」
	 */
	public boolean isBackupItemState() {
		return backupItemState;
	}

	/**
	 * Null until an item is picked, text is committed or a state is restored; otherwise the
	 * manual-entry flag is written into the stored map itself, and that map is returned.
	 */
	public Map getLastSelectedItem() {
		if (lastSelectedState == null) {
			return null;
		}
		lastSelectedState.put(
				AttributesConstant.ATTR_IS_MANUAL_ENTRY, String
				.valueOf(selectedItem == manualEntryItem));
		return lastSelectedState;
	}

	/**
	 * @return このスクロールリストにおいてページが足りないレイアウトがされている場合 trueを返す。
	 */
	public boolean isInsufficientPage() {
		return scrollList.isInsufficientPage();
	}

	public void setAmountOfPage(int amount) {
		scrollList.setAmountOfPage(amount);
	}

	public void updateValues(List values) {
		scrollList.updateValues(values);
	}

	/**
	 * 前データ保持フラグを設定する
	 * 
	 * @param backupFalg
	 *            true:「可」 false:「否」
	 */
	public void setBackupItemState(boolean backupFalg) {
		this.backupItemState = backupFalg;
	}

	/***************************************************************************************************************************************
	 * Listeners
	 **************************************************************************/
	private final class ItemSelectListener implements UIPartsActionListener {

		public void postCleaning() {

		}

		public void actionPerformed(ActionEvent e) throws UIPartsException {
			// The source decides the path: a cache item means a pick from the list, anything else
			// means the drop button was pressed.
			Object source = e.getSource();
			if (source instanceof UIPartsCacheItemImpl) {
				dropButton.setEnabled(true);
				dropButton.repaint();
				UIPartsCacheItemImpl selecteditem = (UIPartsCacheItemImpl) source;
				// The pick becomes the selection, and its map becomes the last selected state.
				selectedItem = selecteditem;
				lastSelectedState = selecteditem.getMap();
				editableButton.setInputFullText(selectedItem.getTitle()[0],
						true);
				listDialog.dispose();
				// Unlocking after dispose lets repaint and setEnabled enable the drop button
				// again.
				locked = false;
				
				// The close listener runs first, then the pick listener with the original event.
				if (dialogCloseListener != null)
					dialogCloseListener.actionPerformed(new ActionEvent(self));
				if (scrollListListener != null)
					scrollListListener.actionPerformed(e);
				return;
			}

			// A listener can stop the list from opening by throwing UIPartsException; the method
			// then returns with the drop button state unchanged.
			try {
				if (dialogOpenListener != null)
					dialogOpenListener.actionPerformed(new ActionEvent(self));
				if (comboClickListener != null)
					comboClickListener.actionPerformed(e);
			} catch (UIPartsException ex) {
				return;
			}

			dropButton.setEnabled(false);
			openListDialog();
			// While locked, isButtonEnabled() stays false, so repaint() and setEnabled() cannot
			// re-enable the drop button during the open list.
			locked = true;
			dropButton.repaint();

		}

	}

	private final class DialogCloseListener implements UIPartsActionListener {

		/**
		 * Closing without a pick: the listener is told first, then the drop button is enabled
		 * again, the dialog disposed and the lock released; the selection is unchanged.
		 */
		public void actionPerformed(final ActionEvent e)
				throws UIPartsException {
			if (dialogCloseListener != null) {
				dialogCloseListener.actionPerformed(new ActionEvent(self));
			}
			dropButton.setEnabled(true);
			dropButton.repaint();
			listDialog.dispose();
			locked = false;
		}

		public void postCleaning() {
		}

	}

	/** 「OK」ボタンアクション リスナ */
	private final class OkListener implements UIPartsActionListener {

		public void postCleaning() {

		}

		/**
		 * The typed-in item is created once and reused; each OK overwrites its title and value
		 * with the current text.
		 */
		public void actionPerformed(ActionEvent e) throws UIPartsException {
			/* 手入力の場合 */
			if (manualEntryItem == null) {
				manualEntryItem = new UIPartsCacheItemImpl();
				Map map = new HashMap();
				// The id is the component id followed by the time in milliseconds.
				map.put(UIPartsImpl.ATTR_ID, self.getId()
						+ System.currentTimeMillis());
				try {
					manualEntryItem.setAttributes(map);
				} catch (UIPartsException e1) {
					e1.printStackTrace();
				}
			}
			manualEntryItem.setTitle(editableButton.getInputFullText());
			manualEntryItem.setValue(editableButton.getInputFullText());
			selectedItem = manualEntryItem;
			lastSelectedState = manualEntryItem.getMap();
			// Clearing the list selection keeps a list item from replacing the typed-in choice in
			// create() or getSelectedItems().
			scrollList.cancelSelected();
			if (okListener != null)
				okListener.actionPerformed(new ActionEvent(self));
		}

	}

	private final class TitleSyncListener implements UIPartsActionListener {

		public void postCleaning() {

		}

		/**
		 * Restores the text to the committed typed-in title; a null title array leaves the text
		 * unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			if (manualEntryItem == null) {
				self.editableButton.setInputFullText("", false);
				return;
			}
			String[] strs = manualEntryItem.getTitle();
			if (strs != null) {
				self.editableButton.setInputFullText(strs[0], false);
			}

		}
	}
	
	/**
	 * Alignment belongs to the editable button; the combo box keeps no copy.
	 */
	public void setAlignment(String alignment) {
		this.editableButton.setAlignment(alignment);
	}

	public String getAlignment() {
		return this.editableButton.getAlignment();
	}

	/**
	 * リスト領域
	 * 
	 */
	protected class ComboList extends UIPartsCacheScrollList {

		ComboList() {

			UIPartsAttributeColor color = new UIPartsAttributeColor();
			color.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, UIPartsColor.lightGray);
			color.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);

			// Selectable with single selection, so one pick replaces the previous one.
			setSelectable(true);
			setMultiSlection(false);
			restoreGroupControl();

		}

		protected void repaintVewButtonArray() {

		}

		/**
		 * Lays out the buttons without calling the superclass create.
		 */
		public void create() {

			super.layoutButtons(true);

		}
	}

}
