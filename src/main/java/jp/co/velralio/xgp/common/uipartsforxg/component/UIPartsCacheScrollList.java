/*
 * Presents a page-cached, scrollable list of item buttons and passes most of its work to an inner
 * ListPageScrollImpl, which holds pages, the current page, listeners, geometry and selection. The
 * list itself keeps the row layout settings: visible row count, row height, the list area
 * rectangle, cell widths, colours, shape and selection mode. setAttributes stores these, and
 * create then calls layoutButtons, which builds one button per visible row. Rows beyond the
 * current page's item count wait in hiddenButtons, and the inner repaint moves them into the
 * button group as pages with more items arrive. getUIPartsState and setUIPartsState save and
 * restore the attributes together with the selection and stock-file data.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.StringSeparate;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor.UIPartsAttribute;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

public class UIPartsCacheScrollList
implements UIPartsCachePageScroll, InternalComponentList {
	/**
	 * Each of these constants re-exports the AttributesConstant key of the same name under this
	 * class.
	 */
	public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
	public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
	public static final String ATTR_ALL_PAGE_COUNT = AttributesConstant.ATTR_ALL_PAGE_COUNT;
	public static final String ATTR_LIST_DISPLAY_SIZE = AttributesConstant.ATTR_LIST_DISPLAY_SIZE;
	public static final String ATTR_CURRENT_PAGE = AttributesConstant.ATTR_CURRENT_PAGE;
	public static final String ATTR_LIST_AREA_RECT_X = AttributesConstant.ATTR_LIST_AREA_RECT_X;
	public static final String ATTR_LIST_AREA_RECT_Y = AttributesConstant.ATTR_LIST_AREA_RECT_Y;
	public static final String ATTR_LIST_AREA_RECT_W = AttributesConstant.ATTR_LIST_AREA_RECT_W;
	public static final String ATTR_LIST_AREA_RECT_H = AttributesConstant.ATTR_LIST_AREA_RECT_H;
	public static final String ATTR_SCROLL_AMOUNT = AttributesConstant.ATTR_SCROLL_AMOUNT;
	public static final String ATTR_SELECTABLE_TYPE = AttributesConstant.ATTR_SELECTABLE_TYPE;
	public static final String ATTR_DISPLAY_CUT = AttributesConstant.ATTR_DISPLAY_CUT;
	public static final String ATTR_FAR_PAGE_NUMBER = AttributesConstant.ATTR_FAR_PAGE_NUMBER;
	public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
	public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
	public static final String ACTION_SCROLL_ITEM_UP = AttributesConstant.ACTION_SCROLL_ITEM_UP;
	public static final String ACTION_SCROLL_ITEM_DOWN = AttributesConstant.ACTION_SCROLL_ITEM_DOWN;
	public static final String ATTR_ID = AttributesConstant.ATTR_ID;
	public static final String ATTR_ITEM_ATTRCOLOR_BG = AttributesConstant.ATTR_ITEM_ATTRCOLOR_BG;
	public static final String ATTR_ITEM_ATTRCOLOR_FG = AttributesConstant.ATTR_ITEM_ATTRCOLOR_FG;
	public static final String ATTR_ITEM_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ITEM_ATTRCOLOR_BG_NONE;
	public static final String ATTR_ITEM_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ITEM_ATTRCOLOR_FG_NONE;
	public static final String ATTR_ITEM_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ITEM_ATTRCOLOR_BG_INVERSE;
	public static final String ATTR_ITEM_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ITEM_ATTRCOLOR_FG_INVERSE;
	public static final String ATTR_ITEM_SHAPE = AttributesConstant.ATTR_ITEM_SHAPE;
	public static final String ATTR_ONE_ITEM_H = AttributesConstant.ATTR_ONE_ITEM_H;
	public static final String ATTR_ITEM_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ITEM_ATTRCOLOR_BG_GRAY;
	public static final String ATTR_ITEM_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ITEM_ATTRCOLOR_FG_GRAY;
	public static final String ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY;
	public static final String ATTR_DISPLAY_LIST_FRAME = AttributesConstant.ATTR_DISPLAY_LIST_FRAME;
	public static final String ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY;
	public static final String ATTR_ITEM_CELLWIDTHS = AttributesConstant.ATTR_ITEM_CELLWIDTHS;
	public static final String ATTR_MULTIPLE_SELECTION = AttributesConstant.ATTR_MULTIPLE_SELECTION;
	
	public static final String ATTR_ENABLE = AttributesConstant.ATTR_ENABLE;
	
	public static final String ATTR_FONT = AttributesConstant.ATTR_FONT;
	public static final String ATTR_VISIBLE = AttributesConstant.ATTR_VISIBLE;
	
	/**
	 * Number of item rows the list shows at once, set from ATTR_LIST_DISPLAY_SIZE; layoutButtons
	 * creates exactly this many buttons.
	 */
	private int buttonCount;
	/**
	 * Area inside getRect() that holds the item buttons. It stays null until setAttributes
	 * receives all four list-area keys or layoutButtons supplies a default.
	 */
	private Rect listAreaRect = null;
	/**
	 * Cell widths for each item button. The same array object is handed to every button that
	 * layoutButtons creates, and layoutButtons defaults it to {-1} when nothing was set.
	 */
	private int[] space;
	/**
	 * Unscaled width that the default list area leaves free at the right edge of getRect().
	 */
	private static final int baseWidth = 52;
	/**
	 * baseWidth scaled by the STRETCH_Y factor in setAttributes; with 1.5 it becomes round(52 *
	 * 1.5) = 78.
	 */
	private int scaledWidth = baseWidth;
	private static final int baseHeight = 32;
	/**
	 * Height of one item row. It starts at baseHeight, STRETCH_Y scales it, and ATTR_ONE_ITEM_H
	 * replaces it.
	 */
	private int buttonHeight = baseHeight;
	private UIPartsAttributeColor attributeColor;
	private String itemShape;
	
	public static final String ATTR_SELECTABLE_BUTTN_TYPE = AttributesConstant.ATTR_SELECTABLE_BUTTN_TYPE;
	
	/**
	 * ボタンを選択しない
	 */
	public static final int TOGGLE_NONE = AttributesConstant.TOGGLE_NONE;
	

	/**
	 * ラジオボタンモード
	 */
	public static final int TOGGLE_RADIO = AttributesConstant.TOGGLE_RADIO;
	
	/**
	 * チェックボックスモード
	 */
	public static final int TOGGLE_CHECKBOX = AttributesConstant.TOGGLE_CHECKBOX;
	
	/**
	 * ウィンクモード
	 */
	public static final int TOGGLE_WINK = AttributesConstant.TOGGLE_WINK;
	
	/**
	 * Toggle type forced on every selectable button; -1 means layoutButtons picks 1 for single
	 * selection or 2 for multiple selection.
	 */
	private int selectableButtonType = -1;
	/**
	 * Buttons created by layoutButtons but not yet in the group because the current page had too
	 * few items. Taken from the front by pollHiddenButton.
	 */
	private List hiddenButtons;
	public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;
	/**
	 * Delegate that receives almost every call; it is always a ListPageScrollImpl, set by the
	 * constructor.
	 */
	private UIPartsCacheButtonPageScrollImpl pageScrollImpl;
	private boolean selectable = true;
	private boolean multiSelection;
	
	/**
	 * Only stored and read through the protected setFileMode and getFileMode.
	 */
	private boolean fileMode = true;

	/**
	 * Keys that getKeyList reports for this part, covering both locally handled keys and those
	 * passed on to the delegate.
	 */
	private static final String[] attributeKeys = new String[] {
			ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H,
			ATTR_LIST_AREA_RECT_X, ATTR_LIST_AREA_RECT_Y, 
			ATTR_LIST_AREA_RECT_W, ATTR_LIST_AREA_RECT_H, 
			ATTR_SCROLL_AMOUNT, 
			ATTR_SELECTABLE_TYPE, ATTR_DISPLAY_CUT, 
			ATTR_ALL_PAGE_COUNT, ATTR_LIST_DISPLAY_SIZE, 
			ATTR_CURRENT_PAGE, ATTR_FAR_PAGE_NUMBER, 
			ATTR_ID, ATTR_ONE_ITEM_H, ATTR_MULTIPLE_SELECTION,
			ATTR_ITEM_ATTRCOLOR_FG, ATTR_ITEM_ATTRCOLOR_BG, 
			ATTR_ITEM_ATTRCOLOR_FG_NONE, ATTR_ITEM_ATTRCOLOR_BG_NONE,
			ATTR_ITEM_ATTRCOLOR_FG_INVERSE, ATTR_ITEM_ATTRCOLOR_BG_INVERSE, 
			ATTR_ITEM_ATTRCOLOR_FG_GRAY, ATTR_ITEM_ATTRCOLOR_BG_GRAY, 
			ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY, ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY, 
			ATTR_ITEM_SHAPE, ATTR_DISPLAY_LIST_FRAME, ATTR_ITEM_CELLWIDTHS, 
			ATTR_ENABLE, ATTR_FONT, ATTR_VISIBLE
	};
	
	/**
	 * Arrays.asList returns a fixed-size view over the static array, so add or remove on the
	 * result throws UnsupportedOperationException, and set writes into the shared array.
	 */
	public List getKeyList() {
		return Arrays.asList(attributeKeys);
	}
	
	/**
	 * Creates the inner delegate first, because every other method goes through it, and turns its
	 * base frame on by default; ATTR_DISPLAY_LIST_FRAME can later switch it off.
	 */
	public UIPartsCacheScrollList() {
		pageScrollImpl = new ListPageScrollImpl();
		pageScrollImpl.setBaseFrame(true);
	}
	
	/**
	 * Settings given to setAttributes before this call shape the buttons; later changes to row
	 * count, height or colours have no effect until layoutButtons runs again.
	 */
	public void create() {
		layoutButtons(false);
	}

	/**
	 * Builds buttonCount item buttons stacked in the list area. Those the current page can fill
	 * join the button group, and the rest go to hiddenButtons. The group is then handed to the
	 * delegate, which rebuilds its components, with isPageDiv passed on unchanged.
	 */
	final void layoutButtons(boolean isPageDiv) {
		// Default area when none was set: origin (0, 0), the part's height, and its width minus
		// scaledWidth; a 400-wide part with scaledWidth 52 gets a 348-wide list area.
		if (getListAreaRect() == null) {
			setListAreaRect(new Rect(0, 0, getRect().getWidth() - 
					scaledWidth, getRect().getHeight()));
		}
		// An existing group is reused. Otherwise a radio group serves single selection and a
		// checkbox group serves multiple selection, following the current multiSelection flag.
		UIPartsGroupControl btnGroup = pageScrollImpl.getButtonGroup();
		if (btnGroup == null) {
			if (!isMultiSlection()) {
				btnGroup = new UIPartsCacheRadioBtnGroup(true);
			} else {
				btnGroup = new UIPartsCacheCheckBoxGroup(true);
			}
		}
		// Buttons take their width from this rectangle, so it must be set before the loop below.
		btnGroup.setRect(getListAreaRect());

		UIPartsButton[] uiPartsButton = 
			new UIPartsButton[getButtonCount()];
		// When no cell widths were given, every button receives the one-element array {-1}.
		if (space == null) {
			space = new int[1];
			space[0] = -1;
		}
		
		// Item count of the current page decides how many buttons join the group now; a missing
		// page counts as zero items, so every button starts hidden.
		int itemCount = 0;
		UIPartsCachePage page = getPage(getCurrentPage());
		if (page != null) itemCount = page.getItemCount();
		// Replaced on each layout, so buttons from an earlier layout are not reused.
		hiddenButtons = new ArrayList(getButtonCount());
		for (int i = 0; i < getButtonCount(); i++) {
			uiPartsButton[i] = new UIPartsCacheItemListButton(space);
			// Rows are placed relative to the group, with row i at y = i * buttonHeight; with
			// height 32 and five rows, they sit at 0, 32, 64, 96 and 128.
			uiPartsButton[i].setRect(
					new Rect(0, (i * (getButtonHeight())) + 0, 
							btnGroup.getRect().getWidth(), 
							getButtonHeight()));
			// A non-selectable list gets toggle type 0 on every button. Otherwise
			// selectableButtonType is used when it is not -1, and 2 or 1 is used by selection
			// mode.
			if (!isSelectable()) {
				uiPartsButton[i].setToggleType(0);
			} else if (isMultiSlection()) {
				uiPartsButton[i].setToggleType(
						selectableButtonType == -1 ? 2 : selectableButtonType);
			} else {
				uiPartsButton[i].setToggleType(
						selectableButtonType == -1 ? 1 : selectableButtonType);
			}
			// Colours and shape are applied only when set, so buttons keep their own defaults
			// otherwise.
			if (getUIPartsAttributeColor() != null) {
				uiPartsButton[i].setUIPartsAttributeColor(
						getUIPartsAttributeColor());
			}
			if (getItemShape() != null) {
				uiPartsButton[i].setShapeString(getItemShape());
			}
			// Example: with five rows and a current page of three items, buttons 0 to 2 join the
			// group and buttons 3 and 4 go to hiddenButtons.
			if (i < itemCount) {
				btnGroup.add(uiPartsButton[i]);
			} else {
				hiddenButtons.add(uiPartsButton[i]);
			}
		}
		// The group is handed over only after it is filled, and rebuildComponents runs next so the
		// delegate builds from the finished group; visibility is then copied from the
		// display-visible flag.
		pageScrollImpl.setButtonGroup(btnGroup);
		pageScrollImpl.rebuildComponents(isPageDiv);
		pageScrollImpl.setVisible(isDisplayVisible());
	}

	public void addPage(UIPartsCachePage page) {
		pageScrollImpl.addPage(page);
	}

	public void destroy() {
		pageScrollImpl.destroy();
	}

	public void eventChangeLocale(UIPartsSystemEvent event) {
		pageScrollImpl.eventChangeLocale(event);
	}

	public UIPartsActionListener getActionListener(String key) {
		return pageScrollImpl.getActionListener(key);
	}

	public UIPartsCachePage[] getAllPage() {
		return pageScrollImpl.getAllPage();
	}

	public int getAllPageCount() {
		return pageScrollImpl.getAllPageCount();
	}

	/**
	 * Answers locally stored layout, colour and selection keys and passes every other key to the
	 * delegate. The list-area keys need the list area set, either by setAttributes or by
	 * layoutButtons.
	 */
	public String getAttribute(String key) {
		String result = null;
		UIPartsColor ac;
		UIPartsAttributeColor uiPartsAttributeColor = 
			getUIPartsAttributeColor();
		if (key.equals(ATTR_LIST_AREA_RECT_X)) {
			return String.valueOf(getListAreaRect().getX());
		}  else if (key.equals(ATTR_LIST_AREA_RECT_Y)) {
			return String.valueOf(getListAreaRect().getY());
		}  else if (key.equals(ATTR_LIST_AREA_RECT_W)) {
			return String.valueOf(getListAreaRect().getWidth());
		}  else if (key.equals(ATTR_LIST_AREA_RECT_H)) {
			return String.valueOf(getListAreaRect().getHeight());
		}	else if(key.equals(ATTR_LIST_DISPLAY_SIZE)) {
			return String.valueOf(getButtonCount());
		}	else if (key.equals(ATTR_LIST_DISPLAY_SIZE)) {
			return String.valueOf(getButtonCount());
		} else if(key.equals(
				ATTR_SCROLL_AMOUNT) || key.equals(ATTR_DISPLAY_CUT)) {
		} else if (key.equals(ATTR_ITEM_ATTRCOLOR_BG)) {
			// Each colour key returns null when no attribute colour object was ever set, and
			// otherwise the colour string for its type and channel.
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				// ATTR_ITEM_ATTRCOLOR_BG reads the same NONE-type background as
				// ATTR_ITEM_ATTRCOLOR_BG_NONE; the plain FG key likewise matches FG_NONE.
				ac = uiPartsAttributeColor.getColor(
						UIPartsAttributeType.NONE,
						UIPartsAttribute.BG);
				result = ac.getColorStr();
			}
			return result;
		} else if (key.equals(ATTR_ITEM_ATTRCOLOR_BG_GRAY)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(
						UIPartsAttributeType.GRAY,
						UIPartsAttribute.BG);
				result = ac.getColorStr();
			}
			return result;
		} else if (key.equals(ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(
						UIPartsAttributeType.INV_GRAY,
						UIPartsAttribute.BG);
				result = ac.getColorStr();
			}
			return result;
		} else if (key.equals(ATTR_ITEM_ATTRCOLOR_BG_INVERSE)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(
						UIPartsAttributeType.INVERSE,
						UIPartsAttribute.BG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ITEM_ATTRCOLOR_BG_NONE)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(UIPartsAttributeType.NONE,
						UIPartsAttribute.BG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ITEM_ATTRCOLOR_FG)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(UIPartsAttributeType.NONE,
						UIPartsAttribute.FG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ITEM_ATTRCOLOR_FG_GRAY)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(UIPartsAttributeType.GRAY,
						UIPartsAttribute.FG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(
						UIPartsAttributeType.INV_GRAY,
						UIPartsAttribute.FG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ITEM_ATTRCOLOR_FG_INVERSE)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(
						UIPartsAttributeType.INVERSE,
						UIPartsAttribute.FG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ITEM_ATTRCOLOR_FG_NONE)) {
			if (uiPartsAttributeColor == null) {
				result = null;
			} else {
				ac = uiPartsAttributeColor.getColor(UIPartsAttributeType.NONE,
						UIPartsAttribute.FG);
				result = ac.getColorStr();
			}
			return result;
		}	else if (key.equals(ATTR_ONE_ITEM_H)) {
			return String.valueOf(getButtonHeight());
		}	else if (key.equals(ATTR_DISPLAY_LIST_FRAME)) {
			return String.valueOf(isBaseFrame());
		}	else if (key.equals(ATTR_ITEM_CELLWIDTHS)) {
			// Joins the cell widths with a comma separator, so the default array {-1} reports as
			// "-1". The widths must have been set or laid out first.
			final int cols[] = getSpace();
			String widthStr[] = new String[cols.length];
			for (int i = 0; i < cols.length; i++) {
				widthStr[i] = String.valueOf(cols[i]);
			}
			String arrayStr;
			StringSeparate sp = new StringSeparate();
			arrayStr = sp.array2str(widthStr, ",");
			return arrayStr;
		}	else if (key.equals(ATTR_ITEM_SHAPE)) {
			return getItemShape();
		}	else if (key.equals(ATTR_SELECTABLE_TYPE)) {
			return String.valueOf(isSelectable());
		}	else if (key.equals(ATTR_MULTIPLE_SELECTION)) {
			return String.valueOf(isMultiSlection());
		} else if (key.equals(ATTR_SELECTABLE_BUTTN_TYPE)) {
			return String.valueOf(selectableButtonType);
		}
		// Keys not matched above reach the delegate, and so do ATTR_SCROLL_AMOUNT and
		// ATTR_DISPLAY_CUT, whose branch above is empty.
		return pageScrollImpl.getAttribute(key);
	}

	public int getCurrentPage() {
		return pageScrollImpl.getCurrentPage();
	}

	public Font getFont() {
		return pageScrollImpl.getFont();
	}

	public String getId() {
		return pageScrollImpl.getId();
	}

	public UIPartsButton getMaxPageDownButton() {
		return pageScrollImpl.getMaxPageDownButton();
	}

	public UIPartsButton getMaxPageUpButton() {
		return pageScrollImpl.getMaxPageUpButton();
	}

	public UIPartsCachePage getPage(int index) {
		return pageScrollImpl.getPage(index);
	}

	public UIPartsButton getPageDownButton() {
		return pageScrollImpl.getPageDownButton();
	}

	public UIPartsPageRequestListener getPageRequestListener() {
		return pageScrollImpl.getPageRequestListener();
	}

	public UIPartsButton getPageUpButton() {
		return pageScrollImpl.getPageUpButton();
	}

	public Rect getRect() {
		return pageScrollImpl.getRect();
	}

	public Object getUserData() {
		return pageScrollImpl.getUserData();
	}

	public String getValue() {
		return pageScrollImpl.getValue();
	}

	public boolean isEnabled() {
		return pageScrollImpl.isEnabled();
	}

	public boolean isReverse() {
		return pageScrollImpl.isReverse();
	}

	public boolean isVisible() {
		return pageScrollImpl.isVisible();
	}

	public void removeActionListener(String key) {
		pageScrollImpl.removeActionListener(key);
	}

	public void repaint() {
		pageScrollImpl.repaint();
	}

	public void sendEvent(String eventName) throws UIPartsException {
		pageScrollImpl.sendEvent(eventName);
	}

	public void setActionListener(String key, UIPartsActionListener al) {
		pageScrollImpl.setActionListener(key, al);
	}

	public String[] getActionKeys() {
		return pageScrollImpl.getActionKeys();
	}

	public void setAllPageCount(int allPageCount) {
		pageScrollImpl.setAllPageCount(allPageCount);
	}

	/**
	 * Takes the keys this list handles out of the trimmed map, stores their values, and passes the
	 * remaining keys to the delegate. Values are read as strings. Layout values take effect at the
	 * next layoutButtons call.
	 */
	@SuppressWarnings("unchecked")
	public void setAttributes(Map attributes) throws UIPartsException {
		// Matched keys are removed from this map before it goes to the delegate, so the delegate
		// never sees them.
		Map attrs = PartsUtil.trimAttributeMap(attributes);
		// The ID is applied before anything that can throw, so it is set even when a later value
		// is malformed.
		if (attrs.containsKey(ATTR_ID)) {
			setId((String) attrs.get(ATTR_ID));
			attrs.remove(ATTR_ID);
		}
		// The list area is replaced only when all four keys are present. If some are missing, none
		// is applied here and all of them are left in the map for the delegate.
		if (attrs.containsKey(ATTR_LIST_AREA_RECT_X) && attrs.containsKey(ATTR_LIST_AREA_RECT_Y)
		&& attrs.containsKey(ATTR_LIST_AREA_RECT_W) && attrs.containsKey(ATTR_LIST_AREA_RECT_H)) {
			int x, y, w, h;
			try {
				x = Integer.parseInt((String) attrs.get(ATTR_LIST_AREA_RECT_X));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_BUTTON_AREA_RECT_X is wrong.");
			}
			try {
				y = Integer.parseInt((String) attrs.get(ATTR_LIST_AREA_RECT_Y));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_BUTTON_AREA_RECT_Y is wrong.");
			}
			try {
				w = Integer.parseInt((String) attrs.get(ATTR_LIST_AREA_RECT_W));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_BUTTON_AREA_RECT_W is wrong.");
			}
			try {
				h = Integer.parseInt((String) attrs.get(ATTR_LIST_AREA_RECT_H));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_BUTTON_AREA_RECT_H is wrong.");
			}
			// Reached only after all four values parse; a malformed value throws BAD_PARAMETER
			// before any of them is applied.
			setListAreaRect(new Rect(x, y, w, h));
				
			attrs.remove(ATTR_LIST_AREA_RECT_X);
			attrs.remove(ATTR_LIST_AREA_RECT_Y);
			attrs.remove(ATTR_LIST_AREA_RECT_W);
			attrs.remove(ATTR_LIST_AREA_RECT_H);
		}
		// Any failure while parsing or storing the row count is wrapped as BAD_PARAMETER.
		if(attrs.containsKey(ATTR_LIST_DISPLAY_SIZE)) {
			try {
				setButtonCount(Integer.parseInt((String) attrs.get(ATTR_LIST_DISPLAY_SIZE)));
			} catch (Exception e) {
			throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PAGE_NUMBER is wrong.");
			}
		attrs.remove(ATTR_LIST_DISPLAY_SIZE);
		}
		// All colour keys collect into one colour object: the current one when it exists,
		// otherwise a new one. It is installed once at the end, and only if a colour key was
		// present.
		UIPartsAttributeColor ac = null;
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_BG)) {
			ac = getUIPartsAttributeColor();
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			// The plain BG and FG keys use the two-argument setColor without an attribute type;
			// the keys with a suffix name their type explicitly.
			ac.setColor(UIPartsAttribute.BG, new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_BG)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_BG);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_FG)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttribute.FG, new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_FG)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_FG);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_BG_NONE)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.BG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_BG_NONE)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_BG_NONE);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_FG_NONE)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.FG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_FG_NONE)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_FG_NONE);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_BG_INVERSE)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.BG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_BG_INVERSE)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_BG_INVERSE);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_FG_INVERSE)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.FG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_FG_INVERSE)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_FG_INVERSE);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_BG_GRAY)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttribute.BG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_BG_GRAY)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_BG_GRAY);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_FG_GRAY)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttribute.FG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_FG_GRAY)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_FG_GRAY);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttribute.BG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY);
		}
		if (attrs.containsKey(ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY)) {
			if (ac == null) {
				ac = getUIPartsAttributeColor();
			}
			if (ac == null) {
				ac = new UIPartsAttributeColor();
			}
			ac.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttribute.FG, 
					new UIPartsColor((String) attrs.get(ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY)));	
			attrs.remove(ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY);
		}
		if (ac != null) {
			setUIPartsAttributeColor(ac);
		}
		if (attrs.containsKey(ATTR_SELECTABLE_TYPE)) {
			setSelectable(Boolean.valueOf((String) 
					attrs.get(ATTR_SELECTABLE_TYPE)));
			attrs.remove(ATTR_SELECTABLE_TYPE);
		}
		if (attrs.containsKey(ATTR_MULTIPLE_SELECTION)) {
			setMultiSlection(Boolean.valueOf((String) 
					attrs.get(ATTR_MULTIPLE_SELECTION)));
			attrs.remove(ATTR_MULTIPLE_SELECTION);
		}
		if (attrs.containsKey(ATTR_ITEM_SHAPE)) {
			setItemShape((String) attrs.get(ATTR_ITEM_SHAPE));
			attrs.remove(ATTR_ITEM_SHAPE);
		}
		// Scales both row height and reserved width from their base values, so a factor of 1.5
		// gives height 48 and width 78, whatever earlier stretches were applied.
		if (attrs.containsKey(AttributesConstant.STRETCH_Y)) {
			float scaleY = Float.valueOf(
					(String) attrs.get(AttributesConstant.STRETCH_Y));
			setButtonHeight(Math.round(baseHeight * scaleY));
			scaledWidth = Math.round(baseWidth * scaleY);
			attrs.remove(AttributesConstant.STRETCH_Y);
		}
		// Handled after STRETCH_Y, so an explicit row height wins when both keys arrive together.
		// A malformed value throws NumberFormatException instead of UIPartsException.
		if (attrs.containsKey(ATTR_ONE_ITEM_H)) {
			setButtonHeight(Integer.parseInt(
					(String) attrs.get(ATTR_ONE_ITEM_H)));
			attrs.remove(ATTR_ONE_ITEM_H);
		}
		if (attrs.containsKey(ATTR_DISPLAY_LIST_FRAME)) {
			setBaseFrame(Boolean.valueOf(
					(String) attrs.get(ATTR_DISPLAY_LIST_FRAME)));
			attrs.remove(ATTR_DISPLAY_LIST_FRAME);
		}
		if (attrs.containsKey(ATTR_ITEM_CELLWIDTHS)) {
			int widthStr[] = null;
			// Splits the value on commas and parses each part, so "120,80" becomes {120, 80}; a
			// non-numeric part throws NumberFormatException.
			String String = (String) attrs.get(ATTR_ITEM_CELLWIDTHS);
			StringSeparate sp = new StringSeparate();
			String[] array = sp.str2array(String, ",");
			widthStr = new int[array.length];
			for (int i = 0; i < array.length; i++) {
				widthStr[i] = Integer.parseInt(array[i]);
			}
			setSpace(widthStr);
			attrs.remove(ATTR_ITEM_CELLWIDTHS);
		}
		// Setting this to -1 restores the default toggle choice in layoutButtons.
		if(attrs.containsKey(ATTR_SELECTABLE_BUTTN_TYPE)) {
			selectableButtonType = Integer.parseInt((String) attrs.get(ATTR_SELECTABLE_BUTTN_TYPE));
			attrs.remove(ATTR_SELECTABLE_BUTTN_TYPE);
		}
		// The delegate receives what is left, including partial list-area keys,
		// ATTR_SCROLL_AMOUNT, page count and current page.
		pageScrollImpl.setAttributes(attrs);
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isMultiSlection() {
		return multiSelection;
	}

	public void setMultiSlection(boolean multiSelection) {
		this.multiSelection = multiSelection;
	}

	public void setCurrentPage(int page) {
		pageScrollImpl.setCurrentPage(page);
	}

	public void setEnabled(boolean enabled) {
		pageScrollImpl.setEnabled(enabled);
	}

	public void setFont(Font font) {
		pageScrollImpl.setFont(font);
	}

	/**
	 * Stored here only; none of this list's methods read it except getFileMode.
	 */
	protected void setFileMode(boolean select) {
		fileMode = select;
	}

	protected boolean getFileMode() {
		return fileMode;
	}

	public void setId(String id) {
		pageScrollImpl.setId(id);
	}

	public void setMaxPageDownButton(UIPartsButton maxPageDown) {
		pageScrollImpl.setMaxPageDownButton(maxPageDown);
	}

	public void setMaxPageUpButton(UIPartsButton maxPageUp) {
		pageScrollImpl.setMaxPageUpButton(maxPageUp);
	}

	public void setPageDownButton(UIPartsButton pageDown) {
		pageScrollImpl.setPageDownButton(pageDown);
	}

	public void setPageRequestListener(UIPartsPageRequestListener pageRequestListener) {
		pageScrollImpl.setPageRequestListener(pageRequestListener);
	}

	public void setPageUpButton(UIPartsButton pageUp) {
		pageScrollImpl.setPageUpButton(pageUp);
	}

	public void setRect(Rect rect) {
		pageScrollImpl.setRect(rect);
	}

	public void setReverse(boolean isReverse) {
		pageScrollImpl.setReverse(isReverse);
	}

	public void setUserData(Object data) {
		pageScrollImpl.setUserData(data);
	}

	public void setValue(String value) {
		pageScrollImpl.setValue(value);
	}

	public void setVisible(boolean visible) {
		pageScrollImpl.setVisible(visible);
	}

	/**
	 * Equality is decided by the delegate, except that this list is always equal to itself.
	 */
	public boolean equals(Object obj) {
		return obj == this || pageScrollImpl.equals(obj);
	}

	public Point getAbsPoint() {
		return pageScrollImpl.getAbsPoint();
	}

	public Vector getContainer() {
		return pageScrollImpl.getContainer();
	}

	public int getFarPageNumber() {
		return pageScrollImpl.getFarPageNumber();
	}

	public UIParts getParentUIParts() {
		return pageScrollImpl.getParentUIParts();
	}

	public Window getWindow() {
		return pageScrollImpl.getWindow();
	}

	public boolean isDisplayVisible() {
		return pageScrollImpl.isDisplayVisible();
	}

	public void remove(int page) {
		pageScrollImpl.remove(page);
	}

	public void setDisplayVisible(boolean visible) {
		pageScrollImpl.setDisplayVisible(visible);
	}

	public void setDisplayEnabled(boolean enabled) {
		pageScrollImpl.setDisplayEnabled(enabled);
	}

	public boolean isDisplayEnabled() {
		return pageScrollImpl.isDisplayEnabled();
	}

	public void setParentUIParts(UIParts propertyParent) {
		pageScrollImpl.setParentUIParts(propertyParent);
	}

	/**
	 * Read by layoutButtons and by the inner repaint, where it caps how many hidden buttons can
	 * join the group.
	 */
	public int getButtonCount() {
		return buttonCount;
	}

	public void setButtonCount(int buttonCount) {
		this.buttonCount = buttonCount;
	}

	public Rect getListAreaRect() {
		return listAreaRect;
	}

	public void setListAreaRect(Rect itemAreaRect) {
		this.listAreaRect = itemAreaRect;
	}

	public int[] getSpace() {
		return space;
	}

	public void setSpace(int[] space) {
		this.space = space;
	}

	public int getButtonHeight() {
		return buttonHeight;
	}

	public void setButtonHeight(int oneItemHeight) {
		this.buttonHeight = oneItemHeight;
	}

	public UIPartsAttributeColor getUIPartsAttributeColor() {
		return attributeColor;
	}

	public void setUIPartsAttributeColor(UIPartsAttributeColor uiPartAttributeColor) {
		this.attributeColor = uiPartAttributeColor;
	}

	public String getItemShape() {
		return itemShape;
	}

	public void setItemShape(String itemShape) {
		this.itemShape = itemShape;
	}

	public boolean isBaseFrame() {
		return pageScrollImpl.isBaseFrame();
	}

	public void setBaseFrame(boolean baseFrame) {
		pageScrollImpl.setBaseFrame(baseFrame);
	}

	public void cancelSelected() {
		pageScrollImpl.cancelSelected();
	}

	public String[] getSelected() {
		return pageScrollImpl.getSelected();
	}

	/**
	 * Package-level entry used by setUIPartsState after restoreGroupControl, so that the delegate
	 * has a group to apply the selection to.
	 */
	final void applySelected(String[] Selected) {
		pageScrollImpl.setSelected(Selected);
	}

	public void removeAllPage() {
		pageScrollImpl.removeAllPage();
	}
	
	/**
	 * Builds a saved state holding the keys UIPartsSystem reports for this part, fixed layout and
	 * selection keys, the selection itself, stock-file data, the value, a type tag and the toggle
	 * type.
	 */
	public UIPartsState getUIPartsState() {
		 UIPartsStateImpl spi = new UIPartsStateImpl();
		 // Keys from the system are stored only when they have a non-null value; the explicit puts
		 // below are made whatever getAttribute returns.
		 final String attrKey[] = UIPartsSystem.getInstance().getDataInfoKey(this);
		 for (int i = 0; i < attrKey.length; i++) {
			 String value = null;
			 if ((value = getAttribute(attrKey[i])) != null) {
				 spi.put(attrKey[i], value);
			 }
		 }
		 spi.put(AttributesConstant.ATTR_MULTIPLE_SELECTION, 
					getAttribute(ATTR_MULTIPLE_SELECTION));
		 spi.put(AttributesConstant.ATTR_SELECTABLE_TYPE,
					getAttribute(ATTR_SELECTABLE_TYPE));
		 spi.put(AttributesConstant.ATTR_ALL_PAGE_COUNT,
					getAttribute(ATTR_ALL_PAGE_COUNT));
		 spi.put(AttributesConstant.ATTR_LIST_DISPLAY_SIZE,
					getAttribute(ATTR_LIST_DISPLAY_SIZE));
		 spi.put(AttributesConstant.ATTR_CURRENT_PAGE,
					getAttribute(ATTR_CURRENT_PAGE));
		 spi.put(AttributesConstant.ATTR_ONE_ITEM_H,
					getAttribute(ATTR_ONE_ITEM_H));
		 spi.put(AttributesConstant.ATTR_ITEM_CELLWIDTHS,
					getAttribute(ATTR_ITEM_CELLWIDTHS));
		 spi.put(AttributesConstant.ATTR_ITEM_SHAPE,
					getAttribute(ATTR_ITEM_SHAPE));
		 spi.put(AttributesConstant.ATTR_DISPLAY_LIST_FRAME,
					getAttribute(ATTR_DISPLAY_LIST_FRAME));

		 // Three parts make up the selection: the selected IDs, the delegate's serializable
		 // selection info, and the last selected item map.
		 final String selArray[] = getSelected();
		 spi.put(AttributesConstant.ATTR_SP_INFO_1, selArray);
		 spi.put(AttributesConstant.ATTR_SP_INFO_2, getSelectedInfo());
		 // The data file path comes from renameStockFile on the delegate, and setUIPartsState
		 // later hands it back through setStockFileName.
		 spi.put(AttributesConstant.DATA_FILE_PATH, pageScrollImpl.renameStockFile());
		 spi.put(AttributesConstant.ATTR_SP_INFO_3, getLastSelectedItem());
		 spi.put(AttributesConstant.ATTR_VALUE, getValue());
		 
		 // Type tag recorded with the state; setUIPartsState removes it before applying
		 // attributes.
		 spi.put(AttributesConstant.STATE_TYPE, "UIPartsEnumerationItem");
		 
		 spi.put(AttributesConstant.ATTR_SELECTABLE_BUTTN_TYPE, String.valueOf(selectableButtonType));
		 
		 return spi;
	 }

	protected Serializable getSelectedInfo() {
		return pageScrollImpl.getSelectedInfo();
	}

	protected void setSelectedInfo(Serializable selectedInfo, boolean multiSelection) {
		pageScrollImpl.setSelectedInfo(selectedInfo, multiSelection);
	}
	
	/**
	 * Restoring of the button group
	 */
	protected void restoreGroupControl() {
		// Ensures the delegate has a button group before a selection is applied. It reuses the
		// current group, or creates a radio group for single selection and a checkbox group for
		// multiple selection.
		UIPartsGroupControl buttonGroup = 
			pageScrollImpl.getButtonGroup();
		if (buttonGroup == null) {
			if (!isMultiSlection()) {
				buttonGroup = new UIPartsCacheRadioBtnGroup(true);
			} else {
				buttonGroup = new UIPartsCacheCheckBoxGroup(true);
			}
		}
		pageScrollImpl.setButtonGroup(buttonGroup);
	}

	/**
	 * Restores a state saved by getUIPartsState. The special entries are taken out first, the rest
	 * is applied as attributes, and then the selection and stock file are restored using the
	 * restored selection mode.
	 */
	public void setUIPartsState(UIPartsState spi) {
		 String selInfo[] = null;
		 Serializable selectedInfo = null;
		 Map lastSelectedItemMap = null;
		 String filePath = null;

		 // The value entry is applied and removed first so that setAttributes does not receive it.
		 if (spi.containsKey(AttributesConstant.ATTR_VALUE)) {
			 String value = spi.getValue();
			 setValue(value);
			 spi.remove(AttributesConstant.ATTR_VALUE);
		 }
		 
		 // Selection entries are only remembered at this point, because they must wait until
		 // setAttributes has restored ATTR_MULTIPLE_SELECTION.
		 if (spi.get(AttributesConstant.ATTR_SP_INFO_1) != null) {
			 selInfo = (String[]) spi.get(AttributesConstant.ATTR_SP_INFO_1);
			 spi.remove(AttributesConstant.ATTR_SP_INFO_1);
		 }
		 if (spi.get(AttributesConstant.ATTR_SP_INFO_2) != null) {
			 selectedInfo = (Serializable) spi.get(AttributesConstant.ATTR_SP_INFO_2);
			 spi.remove(AttributesConstant.ATTR_SP_INFO_2);
		 }
		 if (spi.get(AttributesConstant.ATTR_SP_INFO_3) != null) {
			 // Unlike the other selection entries, the last selected item map goes to the delegate
			 // straight away.
			 lastSelectedItemMap = (Map) spi.get(AttributesConstant.ATTR_SP_INFO_3);
			 pageScrollImpl.setLastSelectedItemMap(lastSelectedItemMap);
			 spi.remove(AttributesConstant.ATTR_SP_INFO_3);
		 }
		 if (spi.get(AttributesConstant.DATA_FILE_PATH) != null) {
			 filePath = (String) spi.get(AttributesConstant.DATA_FILE_PATH);
			 spi.remove(AttributesConstant.DATA_FILE_PATH);
		 }
		 
		 // The type tag is removed because it is not an attribute.
		 if (spi.get(AttributesConstant.STATE_TYPE) != null) {
			 spi.remove(AttributesConstant.STATE_TYPE);
		 }
		 
		 // A malformed attribute is printed and skipped, and restoration carries on with the
		 // selection and file entries.
		 try {
			 setAttributes(spi);
		 } catch (UIPartsException e) {
			 e.printStackTrace();
		 }
		 
		 // The group is created before the IDs are applied, because the selection is set on the
		 // delegate's button group.
		 if (selInfo != null) {
			 restoreGroupControl();
			 applySelected(selInfo);
		 }
		 // Uses isMultiSlection after setAttributes, so the restored selection mode decides how
		 // the info is read.
		 if (selectedInfo != null) {
			 setSelectedInfo(selectedInfo, isMultiSlection());
		 }
		 if (filePath != null) {
			 pageScrollImpl.setStockFileName(filePath, isMultiSlection());
		 }
		 // Marks the delegate as restored once every part above has been applied.
		 setUIPartsStateFlag(true);
	 }

	public void setUIPartsStateFlag(boolean enable) {
		pageScrollImpl.setUIPartsStateFlag(enable);
	}

	public UIPartsEnumerationItem getSelectedItems() {
		return pageScrollImpl.getSelectedItems();
	}

	public void setSelectedItemIds(
			String[] selectedItems) {
		pageScrollImpl.setSelectedItemIds(selectedItems);
	}

	/**
	 * A null key list gives an empty map. Every key is included, even when its value is null.
	 */
	public Map getAttributes(List keyList) {
		Map map = new HashMap();
		if (keyList != null) {
			for (Iterator i = keyList.iterator(); i.hasNext();) {
				String key = (String) i.next();
				map.put(key, getAttribute(key));
			}
		}
		return map;
	}

	public Map getLastSelectedItem() {
		return pageScrollImpl.getLastSelectedItem();
	}

	public boolean isInsufficientPage() {
		return pageScrollImpl.isInsufficientPage();
	}

	public void setAmountOfPage(int amountOfPage) {
		pageScrollImpl.setAmountOfPage(amountOfPage);
	}

	@SuppressWarnings("unchecked")
	public void updateValues(List requestList) {
		pageScrollImpl.updateValues(requestList);
	}

	/**
	 * Gives the inner delegate access to the list's hidden buttons; the list is null until
	 * layoutButtons has run.
	 */
	static List getHiddenButtons(UIPartsCacheScrollList scrollList) {
		return scrollList.hiddenButtons;
	}

	static UIPartsCacheButtonPageScrollImpl getPageScrollImpl(UIPartsCacheScrollList list) {
		return list.pageScrollImpl;
	}

	/**
	 * Removes and returns the oldest hidden button, so buttons join in row order; returns null
	 * when none are left. layoutButtons must have run first.
	 */
	static UIPartsButton pollHiddenButton(UIPartsCacheScrollList outer) {
		if (outer.hiddenButtons.isEmpty()) {
			return null;
		} else {
			UIPartsButton first = (UIPartsButton) 
			outer.hiddenButtons.get(0);
			outer.hiddenButtons.remove(0);
			return first;
		}
	}
	
	/**
	 * Delegate subclass that adds hidden row buttons to the group before each repaint, so a page
	 * with more items than currently shown rows gets enough buttons.
	 */
	private final class ListPageScrollImpl
	extends UIPartsCacheButtonPageScrollImpl {

		/**
		 * Only ever adds buttons, up to buttonCount; when a page has fewer items, rows already in
		 * the group stay there.
		 */
		public final void repaint() {
			if(!getHiddenButtons(UIPartsCacheScrollList.this).isEmpty()) {
				int itemCount = 0;
				UIPartsCachePage page;
				if ((page = getPage(getCurrentPage())) != null) {
					itemCount = page.getItemCount();
				}
				// The current page's item count is capped at buttonCount, because no more buttons
				// exist.
				if (itemCount > UIPartsCacheScrollList.this.getButtonCount()) itemCount = UIPartsCacheScrollList.this.getButtonCount();
				// Number of extra buttons needed. Example: with five rows, three in the group and
				// a page of seven items, the cap gives 5 and two buttons are polled; a count of
				// zero or less adds nothing.
				int count = itemCount - 
				getPageScrollImpl(UIPartsCacheScrollList.this).
				getButtonGroup().getAllBtns().length;
				for (int i = 0; i < count; i++) {
					UIPartsButton hiddenButton = pollHiddenButton(
							UIPartsCacheScrollList.this);
					getPageScrollImpl(UIPartsCacheScrollList.this).
					getButtonGroup().add(hiddenButton);
					// Each moved button is created after joining the group. It is added to the
					// window only when it is a Component, and the window is cast to Container for
					// that.
					hiddenButton.create();
					if (hiddenButton instanceof Component) {
						((Container) getWindow()).add(
								(Component) hiddenButton);
					}
				}
			}
			// The base repaint runs after the group has reached its new size.
			super.repaint();
		}
	}
}
