/*
 * Shows one level of a cached tree as a fixed number of node-button rows, with a header (return
 * button and title label) and up/down scroll buttons. When left and right buttons are also
 * supplied, long titles are split by width into pages. Settings arrive as string attributes before
 * create(), which works out the layout and builds every child part. lineNumbers maps each row to a
 * child index of the active node, and the scroll, enter and return listeners change it or the
 * active node and then refresh the rows. Selection lives in a checkbox or radio group and is
 * copied page by page into a NodeStock, which, with scroll position and colours, is saved and
 * restored through UIPartsState.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.ImageIconAppendException;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.NodeStock;
import jp.co.velralio.xgp.common.uipartsforxg.NodeStockMemory;
import jp.co.velralio.xgp.common.uipartsforxg.NodeStockXml;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNodeImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItemRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * Composite tree list built on the component list base. Every header, scroll, frame and group part
 * is added to it through super.add during create(), so create() must run once the attributes and
 * rect are set.
 */
public class UIPartsCacheTreeImpl extends UIPartsComponentListImpl implements UIPartsCacheTree {

	/**
	 * Keys for the five user listeners. getActionListener, setActionListener and
	 * removeActionListener all match these same keys, and getActionKeys returns them in this
	 * order.
	 */
	public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;
	public static final String ACTION_PLUSBTN = AttributesConstant.ACTION_PLUSBTN;
	public static final String ACTION_RETURN_BTN = AttributesConstant.ACTION_RETURN_BTN;
	public static final String ACTION_SCROLL_ITEM_UP = AttributesConstant.ACTION_SCROLL_ITEM_UP;
	public static final String ACTION_SCROLL_ITEM_DOWN = AttributesConstant.ACTION_SCROLL_ITEM_DOWN;

	/**
	 * Attribute keys taken over from AttributesConstant. setAttributes reads and removes the ones
	 * it handles, and the rest go on to the base class.
	 */
	public static final String ATTR_NODEBTN_ACTIVENODE_RECT_X = AttributesConstant.ATTR_NODEBTN_ACTIVENODE_RECT_X;
	public static final String ATTR_NODEBTN_ACTIVENODE_RECT_Y = AttributesConstant.ATTR_NODEBTN_ACTIVENODE_RECT_Y;
	public static final String ATTR_NODEBTN_ACTIVENODE_RECT_W = AttributesConstant.ATTR_NODEBTN_ACTIVENODE_RECT_W;
	public static final String ATTR_NODEBTN_ACTIVENODE_RECT_H = AttributesConstant.ATTR_NODEBTN_ACTIVENODE_RECT_H;
	public static final String ATTR_NODEBTN_ATTRCOLOR_BG = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_BG;
	public static final String ATTR_NODEBTN_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_BG_NONE;
	public static final String ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE;
	public static final String ATTR_NODEBTN_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_BG_GRAY;
	public static final String ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY;
	public static final String ATTR_NODEBTN_ATTRCOLOR_FG = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_FG;
	public static final String ATTR_NODEBTN_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_FG_NONE;
	public static final String ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE;
	public static final String ATTR_NODEBTN_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_FG_GRAY;
	public static final String ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY;
	public static final String ATTR_NODEBTN_LEAF_ATTRICON = AttributesConstant.ATTR_NODEBTN_LEAF_ATTRICON;
	public static final String ATTR_LIST_DISPLAY_SIZE = AttributesConstant.ATTR_LIST_DISPLAY_SIZE;
	public static final String ATTR_DISPLAY_LIST_FRAME = AttributesConstant.ATTR_DISPLAY_LIST_FRAME;
	public static final String ATTR_MULTIPLE_SELECTION = AttributesConstant.ATTR_MULTIPLE_SELECTION;
	public static final String ATTR_SELECTABLE_ITEM_TYPE = AttributesConstant.ATTR_SELECTABLE_ITEM_TYPE;
	public static final String ATTR_NODEBTN_PLUS_ATTRICON = AttributesConstant.ATTR_NODEBTN_PLUS_ATTRICON;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_GRAY = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_GRAY;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_GRAY_X = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_GRAY_X;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_GRAY_Y = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_GRAY_Y;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY_X = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY_X;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY_Y = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY_Y;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_INVERSE = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_INVERSE;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_INVERSE_X = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_INVERSE_X;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_INVERSE_Y = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_INVERSE_Y;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_NONE = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_NONE;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_NONE_X = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_NONE_X;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_NONE_Y = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_NONE_Y;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_X = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_X;
	public static final String ATTR_NODEBTN_RETURN_ATTRICON_Y = AttributesConstant.ATTR_NODEBTN_RETURN_ATTRICON_Y;
	public static final String ATTR_NODEBTN_RETURN_RECT_X = AttributesConstant.ATTR_NODEBTN_RETURN_RECT_X;
	public static final String ATTR_NODEBTN_RETURN_RECT_Y = AttributesConstant.ATTR_NODEBTN_RETURN_RECT_Y;
	public static final String ATTR_NODEBTN_RETURN_RECT_W = AttributesConstant.ATTR_NODEBTN_RETURN_RECT_W;
	public static final String ATTR_NODEBTN_RETURN_RECT_H = AttributesConstant.ATTR_NODEBTN_RETURN_RECT_H;
	public static final String ATTR_NODEBTN_ROW_MARGEN = AttributesConstant.ATTR_NODEBTN_ROW_MARGEN;
	public static final String ATTR_SCROLL_AMOUNT = AttributesConstant.ATTR_SCROLL_AMOUNT;
	public static final String ATTR_SELECTABLE_TYPE = AttributesConstant.ATTR_SELECTABLE_TYPE;

	/**
	 * Action commands given to the scroll and page buttons in createScrollBtn.
	 * ScrollButtonListener compares the command of the pressed button against these to choose what
	 * to do.
	 */
	private final static String upCommand = "up";
	private final static String downCommand = "down";
	private final static String leftCommand = "left";
	private final static String rightCommand = "right";
	/**
	 *
	 * 選択可能種別（マルチ、シングル、非選択）を表現する定数
	 *
	 */
	public static final String SELECTABLE_MULTI = "true";
	/**
	 * SELECTABLE_MULTI and SELECTABLE_SINGLE are the strings that Boolean.valueOf reads as true
	 * and false, and setAttributes parses the selection flags with Boolean.valueOf.
	 */
	public static final String SELECTABLE_SINGLE = "false";
	public static final String SELECTABLE_NOSELECT = "noselect";

	/**
	 * Toggle types passed to each node button through setToggleType. NodeToggleListener and
	 * NodeSelectListener both return at once for a TYPE_NOSELECT button, so its clicks never
	 * change selection.
	 */
	public static final int TYPE_MULTI = 2;
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_NOSELECT = 0;

	/**
	 * Default width of the branch area at the left of each node button. It is also the default
	 * width of the return button.
	 */
	public static final int PLUS_BUTTON_WIDTH = 56;

	/**
	 * Horizontal gap in pixels between the return button and the title label. createHeaderParts
	 * also takes it off the label width a second time, so the label keeps the same gap on its
	 * right side.
	 */
	private static int labelGap = 5;

	/**
	 * Kept apart from the base font so that getFont returns what was last set, and used for the
	 * title label and for each node button.
	 */
	private Font textFont = Font.F12;
	private UIPartsAttributeColor viewBtnColor;
	private UIPartsAttributeColor activeColor;
	/**
	 * Layout rectangles. Each is null until it is configured or until create() and
	 * createHeaderParts derive a default, and those defaults are built only when the field is
	 * still null.
	 */
	private Rect activeButtonRect;
	private Rect workSpaceRect;
	private Rect headerRect;
	private Rect returnRect;

	/**
	 * Visibility of the title label, applied in createHeaderParts.
	 */
	private boolean activeButtonVisible = true;
	private int rowMargin = 2;
	private int plusButtonWidth = PLUS_BUTTON_WIDTH;
	/**
	 * Number of rows the view moves for each up or down press, and also how far the downward bound
	 * check in ScrollButtonListener looks ahead.
	 */
	private int amountOfScroll = 1;
	/**
	 * pageIndex is the title segment shown in cut display. maxPages is the largest segment count
	 * that updateViewBtn has seen since the last reset, and NodeEnterListener resets both to 0.
	 */
	private int pageIndex = 0;
	private int maxPages = 0;
	/**
	 * Height of one row. A value of 0 means create() computes it from the widget height.
	 */
	private int nodeHeight;
	/**
	 * Toggle type chosen in makeComponentFromItem and later reapplied per row by
	 * updateButtonToggle.
	 */
	private int toggleType = 0;

	private boolean selectable;
	private boolean multiSelection;
	private boolean baseFrame = true;
	/**
	 * Becomes true in createScrollBtn only when both a left and a right button were supplied. It
	 * switches updateViewBtn from whole titles to width-split title pages.
	 */
	private boolean cutDisplay = false;

	private UIPartsButtonImpl baseFrameButton;
	private UIPartsButtonImpl returnButton;
	private UIPartsLabelImpl titleLabel;

	private String returnImage = null;
	private String returnDisabledImage = null;
	private String plusImage = null;
	private String leafImage = null;

	private UIPartsButton upButton;
	private UIPartsButton downButton;
	private UIPartsButton maxUpButton;
	private UIPartsButton maxDownButton;
	private UIPartsButton leftButton = null;
	private UIPartsButton rightButton = null;

	/**
	 * One button per visible row, rebuilt by makeComponentFromItem. Row i shows the child at index
	 * lineNumbers[i], stored as the button's user data.
	 */
	private UIPartsCacheTreeNodeButton[] nodeButtons;
	private int listDisplaySize = 5;
	/**
	 * rootNode is built by init and is never shown as a row. activeNode is the node whose children
	 * the rows show, and it starts as the root.
	 */
	private UIPartsCacheTreeNode rootNode = null;
	private UIPartsCacheTreeNode activeNode = null;
	/**
	 * Reference to this widget, so that the static notifyItemRequest and the inner listeners can
	 * pass it as the event source.
	 */
	private UIPartsCacheTreeImpl self;

	private UIPartsActionListener multiListener;
	private UIPartsActionListener returnListener;
	private UIPartsActionListener plusListener;
	private UIPartsActionListener scrollUpListener;
	private UIPartsActionListener scrollDownListener;
	private UIPartsItemRequestListener itemRequestListener;

	/**
	 * Child index shown by each row. It has listDisplaySize entries, and scrolling keeps them
	 * consecutive. setUIPartsState may replace it with a saved array, which the restoring flag
	 * then protects.
	 */
	private int[] lineNumbers;

	/**
	 * Checkbox group (multi selection) or radio group (single), created once and reused. The node
	 * buttons join it, and it holds the current selection as id strings.
	 */
	UIPartsGroupControl groupControl;

	/**
	 * A value of -1 means "not set". Any other value overrides the toggle type derived from the
	 * selection flags, but only while the widget is selectable.
	 */
	private int selectableButtonType = -1;

	/**
	 * Row buttons kept out of the group because the active node had fewer loaded children than
	 * rows when the buttons were built. addSpareButtons moves them in as more children appear.
	 */
	private List spareButtons;

	/**
	 * Selected ids held until groupControl exists. makeComponentFromItem applies them once the
	 * buttons are in place.
	 */
	private String[] pendingSelection;

	/**
	 * Limits which rows can be selected, as read by updateButtonToggle: 1 means branches only, 2
	 * means leaves only, and the default 3 or any other value leaves the toggle type unchanged.
	 */
	private int selectableItemType = 3;

	/**
	 * Reports whether selected items are stocked in an XML file rather than in memory. The XML
	 * stock is used only when multi selection is also on.
	 */
	public boolean isSelectedItemHddChache() {
		return selectedItemHddCache;
	}

	public void setSelectedItemHddChache(boolean hdd) {
		selectedItemHddCache = hdd;
	}

	/**
	 * Active node id read from a saved state. It is only stored here and handed out by
	 * getRestoreActiveNodeId.
	 */
	private String restoreActiveNodeId;

	/**
	 * Holds the selection page by page. It is created lazily by create(), syncSelectedItems or
	 * getSelectedNodes, and the same rule chooses the type in each place.
	 */
	private NodeStock nodeStock;

	/**
	 * Set by init from whether the uiparts.tempdir system property exists.
	 */
	private boolean selectedItemHddCache;

	/**
	 * Data file name for the XML stock. It comes from the stock in getUIPartsState, or from the
	 * saved state in setUIPartsState, where it is cut to the part after the last slash.
	 */
	private String dataFilePath;

	/**
	 * True from the end of setUIPartsState until create() finishes. While true, create() keeps the
	 * restored selection and both makeComponentFromItem and settingActiveNode keep the restored
	 * lineNumbers.
	 */
	private boolean restoring;

	/**
	 * Saved in-memory stock content from a restored state, passed to a new NodeStockMemory.
	 */
	private Object stockData;

	/**
	 * Enables the return button only when the active node is not the root and the widget itself is
	 * enabled. The wink follows the same flag. It does nothing before createHeaderParts has run
	 * only if returnButton is null, and init always creates one.
	 */
	private void updateReturnButtonState() {
		if (returnButton == null) {
			return;
		}
		boolean enabled = false;
		if (!getActiveNode().isRoot()) {
			enabled = isEnabled();
		}
		returnButton.setEnabled(enabled);
		returnButton.setWink(enabled);
		returnButton.repaint();
	}

	public static final String ATTR_ONE_ITEM_H = AttributesConstant.ATTR_ONE_ITEM_H;

	public static final String ATTR_LIST_AREA_RECT_X = AttributesConstant.ATTR_LIST_AREA_RECT_X;

	public static final String ATTR_LIST_AREA_RECT_Y = AttributesConstant.ATTR_LIST_AREA_RECT_Y;

	public static final String ATTR_LIST_AREA_RECT_W = AttributesConstant.ATTR_LIST_AREA_RECT_W;

	public static final String ATTR_LIST_AREA_RECT_H = AttributesConstant.ATTR_LIST_AREA_RECT_H;

	public static final String ATTR_ACTIVE_ATTRCOLOR_BG = AttributesConstant.ATTR_ACTIVE_ATTRCOLOR_BG;

	public static final String ATTR_ACTIVE_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ACTIVE_ATTRCOLOR_BG_NONE;

	public static final String ATTR_ACTIVE_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ACTIVE_ATTRCOLOR_BG_GRAY;

	public static final String ATTR_ACTIVE_ATTRCOLOR_FG = AttributesConstant.ATTR_ACTIVE_ATTRCOLOR_FG;

	public static final String ATTR_ACTIVE_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ACTIVE_ATTRCOLOR_FG_NONE;

	public static final String ATTR_ACTIVE_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ACTIVE_ATTRCOLOR_FG_GRAY;

	public static final String ATTR_NODEBTN_PLUS_W = AttributesConstant.ATTR_NODEBTN_PLUS_W;

	public static final String ATTR_SELECTABLE_BUTTN_TYPE = AttributesConstant.ATTR_SELECTABLE_BUTTN_TYPE;

	/**
	 * Attribute keys this widget reports through getKeyList, including the base class keys for id,
	 * enable, rect, visibility and font.
	 */
	private static final String attributeKeys2[] = { UIPartsImpl.ATTR_ID,
			UIPartsComponentListImpl.ATTR_ENABLE,
			UIPartsComponentListImpl.ATTR_RECT_X,
			UIPartsComponentListImpl.ATTR_RECT_Y,
			UIPartsComponentListImpl.ATTR_RECT_W,
			UIPartsComponentListImpl.ATTR_RECT_H,
			UIPartsComponentListImpl.ATTR_VISIBLE,
			UIPartsComponentListImpl.ATTR_FONT, ATTR_LIST_DISPLAY_SIZE,
			ATTR_SCROLL_AMOUNT, ATTR_SELECTABLE_TYPE, ATTR_DISPLAY_LIST_FRAME,
			ATTR_MULTIPLE_SELECTION, ATTR_NODEBTN_ROW_MARGEN, ATTR_ONE_ITEM_H,
			ATTR_LIST_AREA_RECT_X, ATTR_LIST_AREA_RECT_Y, ATTR_LIST_AREA_RECT_W,
			ATTR_LIST_AREA_RECT_H, ATTR_NODEBTN_PLUS_W,
			ATTR_NODEBTN_ATTRCOLOR_BG, ATTR_NODEBTN_ATTRCOLOR_BG_NONE,
			ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE,
			ATTR_NODEBTN_ATTRCOLOR_BG_GRAY,
			ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY,
			ATTR_NODEBTN_ATTRCOLOR_FG, ATTR_NODEBTN_ATTRCOLOR_FG_NONE,
			ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE,
			ATTR_NODEBTN_ATTRCOLOR_FG_GRAY,
			ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY, ATTR_ACTIVE_ATTRCOLOR_BG,
			ATTR_ACTIVE_ATTRCOLOR_BG_NONE, ATTR_ACTIVE_ATTRCOLOR_BG_GRAY,
			ATTR_ACTIVE_ATTRCOLOR_FG, ATTR_ACTIVE_ATTRCOLOR_FG_NONE,
			ATTR_ACTIVE_ATTRCOLOR_FG_GRAY };

	/**
	 * Ids gathered by getSearchableSelectedNodes. They keep adding up across calls until
	 * getSelectedNodes clears the list after merging.
	 */
	private List searchableSelected;

	/**
	 * Attribute map of the node last selected through the group, copied in NodeSelectListener and
	 * saved and restored as SP_INFO_5.
	 */
	private Map lastSelectedItem;

	/**
	 * Returns a fixed-size list view of the key array, so callers cannot add to or remove from it.
	 */
	public List getKeyList() {
		return Arrays.asList(attributeKeys2);
	}

	public Rect getWorkSpaceRect() {
		return workSpaceRect;
	}

	public void setWorkSpaceRect(Rect workSpaceRect) {
		this.workSpaceRect = workSpaceRect;
	}

	/**
	 * init builds the root node, the frame button, the title label and the return button, so later
	 * setters and setAttributes can use them before create().
	 */
	public UIPartsCacheTreeImpl() {
		init();
	}

	/**
	 * Builds the widget. Sizes come first because every part below is placed from nodeHeight,
	 * headerRect and workSpaceRect.
	 */
	public void create() {
		// On a fresh build, the initial selection comes from tree nodes already flagged selected.
		// groupControl is usually still null here, so the ids wait in pendingSelection until
		// makeComponentFromItem applies them.
		if (!restoring) {
			List list = searchSelectedNodes(rootNode);
			applySelectedIds((String[]) list.toArray(new String[list.size()]));
		}
		// Splits the height into listDisplaySize rows plus one header row, after 4 pixels of
		// padding. Example: height 200, 5 rows, margin 2 gives 196 / 6 = 32, minus 2, so 30.
		if (nodeHeight == 0) {
			this.nodeHeight = (this.getRect().getHeight() - 4)
					/ (listDisplaySize + 1) - rowMargin;
		}
		if (headerRect == null) {
			// Header row starts at (8, 4), is as tall as one node row and is 8 pixels narrower
			// than the widget.
			this.headerRect = new Rect(8, 4, getRect().getWidth() - 8, nodeHeight);
		}
		if (workSpaceRect == null) {
			// Keeps 64 pixels on the left and 47 on the right, where the 32-pixel scroll buttons
			// sit 10 pixels out. Example: width 300, header y 4 and height 30 give a list area of
			// (64, 34, 189, 166).
			if (this.getRect().getWidth() - 64 - 47 > 0) {
				workSpaceRect = new Rect(
						64,
						this.headerRect.getHeight() + this.headerRect.getY(),
						this.getRect().getWidth() - 64 - 47,
						this.getRect().getHeight()
						- this.headerRect.getHeight()
						- this.headerRect.getY());
			} else {
				// If the widget is too narrow, the list area becomes an empty rect at the origin.
				workSpaceRect = new Rect(0, 0, 0, 0);
			}
		}
		// The frame is added first, so it comes before every other part in the list.
		if (baseFrame) {
			createBaseLabel();
		}
		// Order matters here. settingActiveNode runs while nodeButtons is still null on a first
		// build, so it only sets the title. Next the buttons are made. restoring is cleared only
		// after that, so restored lineNumbers survive, and updateViewBtn needs both the buttons
		// and the group.
		createScrollBtn();
		createHeaderParts();
		settingActiveNode(activeNode);
		makeComponentFromItem();
		restoring = false;
		updateViewBtn();
		super.create();

		// The XML file stock is chosen only when HDD caching is on and multi selection is on.
		// Otherwise an in-memory stock is seeded with any restored stockData.
		if (nodeStock == null) {

			if (selectedItemHddCache && multiSelection) { // マルチの時だけ
				nodeStock = new NodeStockXml("node", dataFilePath);
				return;
			}
			nodeStock = new NodeStockMemory(multiSelection, stockData);
		}

	}

	/**
	 * Gives the frame button a fixed shape and adds it as a plain part. setRect keeps its size
	 * equal to the widget at the origin.
	 */
	protected void createBaseLabel() {
		baseFrameButton.setShapeString("uiparts.treeimpl.shape.BASE");
		baseFrameButton.setInvariableShape(true);
		super.add((InternalComponentList) baseFrameButton);
	}

	/**
	 * Lays out the header: the return button at the left, then the title label filling the rest of
	 * the header row.
	 */
	protected void createHeaderParts() {

		// Default return button: at the header origin, plusButtonWidth wide and header-high.
		if (returnRect == null) {
			returnRect = new Rect(headerRect.getX(), headerRect.getY(),
					this.getPlusButtonWidth(), headerRect.getHeight());
		}
		returnButton.setRect(returnRect);

		returnButton.setShapeString("uiparts.treeimpl.shape.RETURNBUTTON");
		UIPartsAttributeIcon returnAttrIcon = null;

		try {
			// Centres the enabled icon in the button. Example: width 56 and a 24-pixel icon give x
			// = (56 - 24) / 2 = 16.
			if (this.returnImage != null) {
				UIPartsBMPIcon riu = new UIPartsBMPIcon(returnImage);
				riu.setX((returnRect.getWidth() - riu.getWidth()) / 2);
				riu.setY((returnRect.getHeight() - riu.getHeight()) / 2);
				returnAttrIcon = new UIPartsAttributeIcon(riu);
				returnAttrIcon.setIcon(UIPartsAttributeType.NONE, riu);
			}

			// The disabled image becomes the GRAY variant of the same attribute icon. If only this
			// image is set, a fresh icon object holds it.
			if (returnDisabledImage != null) {
				UIPartsBMPIcon riu = new UIPartsBMPIcon(returnDisabledImage);
				riu.setX((returnRect.getWidth() - riu.getWidth()) / 2);
				riu.setY((returnRect.getHeight() - riu.getHeight()) / 2);
				if (returnAttrIcon == null)
					returnAttrIcon = new UIPartsAttributeIcon();
				returnAttrIcon.setIcon(UIPartsAttributeType.GRAY, riu);
			}

		} catch (ImageIconAppendException e) {
			// A failed image load is printed and skipped. The button keeps whatever icon was built
			// before the failure, which may be null.
			e.printStackTrace();
		}
		returnButton.setUIPartsAttributeIcon(returnAttrIcon);
		returnButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
				new ReturnButtonListener());

		returnButton.setWink(true);
		super.add((InternalComponentList) returnButton);

		// Title label default: it starts labelGap after the return button and loses the gap on
		// both sides. Example: header x 8, width 292, return x 8, width 56 give x 69 and width 292
		// - 56 - 8 - 10 = 218.
		if (activeButtonRect == null) {
			activeButtonRect = new Rect(returnRect.getWidth()
					+ returnRect.getX() + labelGap,
					this.headerRect.getY(),
					headerRect.getWidth() - returnRect.getWidth()
					- returnRect.getX() - (labelGap << 1), headerRect.getHeight());
		}

		titleLabel.setRect(activeButtonRect);

		titleLabel.setFont(getFont());

		// When no active colour was configured, the title uses a light grey background with black
		// text.
		if (activeColor == null) {
			activeColor = new UIPartsAttributeColor();
			activeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor(215, 215, 215));
			activeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG,
					UIPartsColor.BLACK);
		}
		titleLabel.setUIPartsAttributeColor(activeColor);

		titleLabel.setAlignment(UIPartsEditableBaseLabel.ALIGNMENT_LEFT);

		titleLabel.setVisible(activeButtonVisible);
		super.add((InternalComponentList) titleLabel);

	}

	/**
	 * Creates default arrow buttons only if none were injected through setUpButton or
	 * setDownButton. Each is 32 by 94, 10 pixels right of the list area, with down placed directly
	 * under up.
	 */
	protected void createScrollBtn() {
		if (upButton == null) {
			upButton = new UIPartsArrowButton();
			((UIPartsArrowButton) upButton)
					.setIconType(UIPartsArrowButton.IconType.UP_ARROW);
			upButton.setRect(new Rect(
					workSpaceRect.getWidth() + workSpaceRect.getX() + 10,
					this.headerRect.getHeight() + this.headerRect.getY(),
					32,
					94));
		}

		if (downButton == null) {
			downButton = new UIPartsArrowButton();
			((UIPartsArrowButton) downButton)
					.setIconType(UIPartsArrowButton.IconType.DOWN_ARROW);
			downButton.setRect(new Rect(
					workSpaceRect.getWidth() + workSpaceRect.getX() + 10,
					this.headerRect.getHeight() + this.headerRect.getY() + 94,
					32,
					94));
		}

		// Commands and listeners are set on injected buttons too, so ScrollButtonListener can tell
		// them apart.
		this.upButton.setActionCommand(upCommand);
		this.downButton.setActionCommand(downCommand);

		// Each button gets its own listener instance. They share all state through the enclosing
		// widget's fields.
		this.upButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
				new ScrollButtonListener());
		this.downButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
				new ScrollButtonListener());

		this.upButton.setWink(true);
		this.downButton.setWink(true);

		super.add(this.upButton);
		super.add(this.downButton);

		// Left and right buttons switch on cut display only when both are present. They must be
		// supplied before create(), since only this method reads them.
		if (leftButton != null && rightButton != null) { // 左右ボタンがある場合は分割表示
			cutDisplay = true;

			this.leftButton.setActionCommand(leftCommand);
			this.rightButton.setActionCommand(rightCommand);

			this.leftButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
					new ScrollButtonListener());
			this.rightButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
					new ScrollButtonListener());

			this.leftButton.setWink(true);
			this.rightButton.setWink(true);

			super.add(this.leftButton);
			super.add(this.rightButton);
		}
	}

	/**
	 * Any key not listed returns null.
	 */
	public UIPartsActionListener getActionListener(String key) {
		if (key.equals(ACTION_MULTIBTN)) {
			return multiListener;
		} else if (key.equals(ACTION_RETURN_BTN)) {
			return returnListener;
		} else if (key.equals(ACTION_PLUSBTN)) {
			return plusListener;
		} else if (key.equals(ACTION_SCROLL_ITEM_UP)) {
			return scrollUpListener;
		} else if (key.equals(ACTION_SCROLL_ITEM_DOWN)) {
			return scrollDownListener;
		}
		return null;
	}

	/**
	 * Alignment is not stored, because setActiveButtonAlignment ignores its argument.
	 */
	public String getActiveButtonAlignment() {
		return null;
	}

	public UIPartsAttributeColor getActiveButtonColor() {
		return activeColor;
	}

	public Rect getActiveButtonRect() {
		return activeButtonRect;
	}

	public boolean getActiveButtonView() {
		return activeButtonVisible;
	}

	public UIPartsCacheTreeNode getActiveNode() {
		return activeNode;
	}

	/**
	 * Reports the total the active node holds. That total can be set ahead of the loaded children
	 * through setAllCount, and scrolling bounds use it.
	 */
	public int getAllCount() {
		return getActiveNode().getAllCount();
	}

	public int getAmountOfScroll() {
		return amountOfScroll;
	}

	/**
	 * Returns attributes as strings. Plain BG and FG keys read the NONE variant, the same as the
	 * _NONE keys. Colour keys require a colour object to exist, and unknown keys go to the base
	 * class.
	 */
	public String getAttribute(String key) {
		if (key.equals(ATTR_LIST_DISPLAY_SIZE))
			return String.valueOf(getListDisplaySize());
		else if (key.equals(ATTR_SCROLL_AMOUNT))
			return String.valueOf(getAmountOfScroll());
		else if (key.equals(ATTR_SELECTABLE_TYPE))
			return String.valueOf(isSelectable());
		else if (key.equals(ATTR_DISPLAY_LIST_FRAME))
			return String.valueOf(isBaseFrame());
		else if (key.equals(ATTR_MULTIPLE_SELECTION))
			return String.valueOf(isMultiSlection());
		else if (key.equals(ATTR_NODEBTN_ROW_MARGEN))
			return String.valueOf(getRowMargen());
		else if (key.equals(ATTR_ONE_ITEM_H))
			return String.valueOf(getNodeHeight());
		else if (key.equals(ATTR_LIST_AREA_RECT_X))
			return String.valueOf(getWorkSpaceRect().getX());
		else if (key.equals(ATTR_LIST_AREA_RECT_Y))
			return String.valueOf(getWorkSpaceRect().getY());
		else if (key.equals(ATTR_LIST_AREA_RECT_W))
			return String.valueOf(getWorkSpaceRect().getWidth());
		else if (key.equals(ATTR_LIST_AREA_RECT_H))
			return String.valueOf(getWorkSpaceRect().getHeight());
		else if (key.equals(ATTR_NODEBTN_PLUS_W))
			return String.valueOf(getPlusButtonWidth());
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_BG))
			return getViewBtnColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_BG_GRAY))
			return getViewBtnColor().getColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY))
			return getViewBtnColor().getColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE))
			return getViewBtnColor().getColor(UIPartsAttributeType.INVERSE,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_BG_NONE))
			return getViewBtnColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_FG))
			return getViewBtnColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_FG_GRAY))
			return getViewBtnColor().getColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY))
			return getViewBtnColor().getColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE))
			return getViewBtnColor().getColor(UIPartsAttributeType.INVERSE,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_NODEBTN_ATTRCOLOR_FG_NONE))
			return getViewBtnColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_ACTIVE_ATTRCOLOR_BG))
			return getActiveButtonColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_ACTIVE_ATTRCOLOR_BG_NONE))
			return getActiveButtonColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_ACTIVE_ATTRCOLOR_BG_GRAY))
			return getActiveButtonColor().getColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
		else if (key.equals(ATTR_ACTIVE_ATTRCOLOR_FG))
			return getActiveButtonColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_ACTIVE_ATTRCOLOR_FG_NONE))
			return getActiveButtonColor().getColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_ACTIVE_ATTRCOLOR_FG_GRAY))
			return getActiveButtonColor().getColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
		else if (key.equals(ATTR_SELECTABLE_ITEM_TYPE))
			return String.valueOf(this.selectableItemType);
		else if (key.equals(ATTR_SELECTABLE_BUTTN_TYPE))
			return String.valueOf(this.selectableButtonType);
		else
			return super.getAttribute(key);
	}

	/**
	 * Reads the colour straight from the frame button, so it reflects setBaseFrameAttributeColor.
	 */
	public UIPartsAttributeColor getBaseFrameAttributeColor() {
		return baseFrameButton.getUIPartsAttributeColor();
	}

	public UIPartsCacheTreeNode getCacheRootNode() {
		return this.rootNode;
	}

	public UIPartsButton getDownButton() {
		return downButton;
	}

	public Font getFont() {
		return this.textFont;
	}

	public String getLeafImage() {
		return leafImage;
	}

	public UIPartsButton getLeftButton() {
		return leftButton;
	}

	public int getListDisplaySize() {
		return listDisplaySize;
	}

	public UIPartsButton getMaxDownButton() {
		return maxDownButton;
	}

	public UIPartsButton getMaxUpButton() {
		return maxUpButton;
	}

	protected int getNodeHeight() {
		return nodeHeight;
	}

	/**
	 * Maps a child index to a node. Negative indexes and indexes at or beyond the active node's
	 * total give null, and removeAllNode relies on this by passing -1. Otherwise the active node's
	 * getChildAt result is returned.
	 */
	private UIPartsCacheTreeNode getChildNode(int line) {
		UIPartsCacheTreeNode child = null;
		if( line < 0 ) {
			child = null;
		} else {
			if (activeNode.getAllCount() > 0 && line < activeNode.getAllCount())
				child = activeNode.getChildAt(line);
		}
		return child;
	}

	public int getPlusButtonWidth() {
		return plusButtonWidth;
	}

	public String getPlusImage() {
		return plusImage;
	}

	public String getReturnImage() {
		return returnImage;
	}

	public Rect getReturnRect() {
		return returnRect;
	}

	public UIPartsButton getRightButton() {
		return rightButton;
	}

	public UIPartsCacheTreeNode getRootNode() {
		return rootNode;
	}

	public int getRowMargen() {
		return rowMargin;
	}

	public UIPartsItemRequestListener getUIPartsItemRequestListener() {
		return itemRequestListener;
	}

	public UIPartsButton getUpButton() {
		return upButton;
	}

	/**
	 * Falls back to the colour of the first row button when none was configured.
	 * makeComponentFromItem also stores that colour in viewBtnColor.
	 */
	public UIPartsAttributeColor getViewBtnColor() {
		if (viewBtnColor != null)
			return viewBtnColor;
		else if (nodeButtons[0] != null)
			return nodeButtons[0].getUIPartsAttributeColor();
		else
			return null;
	}

	/**
	 * Builds the root, an empty-titled node marked as root, and makes it active. It also creates
	 * the frame, title and return parts so that setters can be used before create().
	 */
	protected void init() {
		self = this;

		UIPartsCacheTreeNodeImpl rnode = new UIPartsCacheTreeNodeImpl();
		rnode.setRoot(true);
		rnode.setTitle("");
		setRootNode(rnode);

		activeNode = rootNode;

		baseFrameButton = new UIPartsButtonImpl();

		titleLabel = new UIPartsLabelImpl();

		// The XML stock is possible only when the uiparts.tempdir system property is set.
		if (System.getProperty("uiparts.tempdir") == null) {
			setSelectedItemHddChache(false);
		} else {
			setSelectedItemHddChache(true);
		}

		returnButton = new UIPartsButtonImpl();
	}

	public boolean isBaseFrame() {
		return baseFrame;
	}

	public boolean isDispOfCut() {
		return cutDisplay;
	}

	public boolean isMultiSlection() {
		return multiSelection;
	}

	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Builds the selection group and one button per row, binds rows to lineNumbers, and adds the
	 * group as a part. It assumes nodeHeight and workSpaceRect are already set by create().
	 */
	protected void makeComponentFromItem() {

		// 選択型コントロールのグループの生成
		if (isMultiSlection()) {
			// The group type follows multi selection only the first time. An existing group, for
			// example one from restoreGroupControl, is reused.
			if (groupControl == null) {
				groupControl = new UIPartsCacheCheckBoxGroup(true);
			}
			toggleType = TYPE_MULTI;
		} else {
			if (groupControl == null) {
				groupControl = new UIPartsCacheRadioBtnGroup(true);
			}
			toggleType = TYPE_SINGLE;
		}

		// Precedence: non-selectable always wins with NOSELECT. Otherwise a configured
		// selectableButtonType replaces the type derived from multi selection, and only then is
		// the select listener attached.
		if (!isSelectable()) {
			toggleType = TYPE_NOSELECT;
		} else {
			if (selectableButtonType != -1) {
				toggleType = selectableButtonType;
			}
			groupControl.setActionListener(AttributesConstant.ACTION_MULTIBTN_ONE,
					new NodeSelectListener());
		}
		// The buttons are rebuilt on each call. When restoring, lineNumbers keeps its saved values
		// instead of being reset to 0..n-1.
		this.nodeButtons = new UIPartsCacheTreeNodeButton[listDisplaySize];
		if (!restoring) {
			this.lineNumbers = new int[listDisplaySize];
		}

		// One attribute icon holds the plus image as NONE and the leaf image as GRAY. Each is
		// centred in the branch area, which is plusButtonWidth by nodeHeight.
		UIPartsAttributeIcon plusAttrIcon = null;
		try {
			if (this.plusImage != null) {
				UIPartsBMPIcon pub = new UIPartsBMPIcon(this.plusImage);
				int x = (this.getPlusButtonWidth() - pub.getWidth()) / 2;
				int y = (nodeHeight - pub.getHeight()) / 2;
				pub.setX(x);
				pub.setY(y);

				plusAttrIcon = new UIPartsAttributeIcon(pub);
				plusAttrIcon.setIcon(UIPartsAttributeType.NONE, pub);
			}
			if (this.leafImage != null) {
				UIPartsBMPIcon lfu = new UIPartsBMPIcon(this.leafImage);
				int x = (this.getPlusButtonWidth() - lfu.getWidth()) / 2;
				int y = (nodeHeight - lfu.getHeight()) / 2;
				lfu.setX(x);
				lfu.setY(y);
				if (plusAttrIcon == null)
					plusAttrIcon = new UIPartsAttributeIcon();
				plusAttrIcon.setIcon(UIPartsAttributeType.GRAY, lfu);
			}
		} catch (ImageIconAppendException e) {
			e.printStackTrace();
		}

		// Counts only children already loaded under the active node, which decides how many rows
		// join the group now.
		int childCount = getActiveNode().getChildCount();

		spareButtons = new ArrayList();

		for (int i = 0; i < listDisplaySize; i++) {
			nodeButtons[i] = new UIPartsCacheTreeNodeButton();
			nodeButtons[i].setBranchRect(new Rect(0, 0, this.getPlusButtonWidth(),
					this.nodeHeight));
			// Row i sits at list y + (nodeHeight + rowMargin) * i. Example: y 34, height 30 and
			// margin 2 put row 2 at y 98.
			nodeButtons[i].setRect(new Rect(workSpaceRect.getX(), workSpaceRect
					.getY()
					+ (nodeHeight + rowMargin) * i, workSpaceRect.getWidth(),
					nodeHeight));

			nodeButtons[i].setShapeString("uiparts.treeimpl.shape.NODE");

			// Without a configured colour, the first button's default colour is adopted. Every
			// later button then receives that same object.
			if (viewBtnColor != null)
				nodeButtons[i].setUIPartsAttributeColor(viewBtnColor);
			else
				viewBtnColor = nodeButtons[i].getUIPartsAttributeColor();

			nodeButtons[i].setFont(getFont());

			nodeButtons[i].setToggleType(toggleType);

			if (plusAttrIcon != null)
				nodeButtons[i].setUIPartsAttributeIcon(plusAttrIcon);

			if( ! restoring) {
				lineNumbers[i] = i;
			}

			// 子ノードの数だけgroupControlに登録し、残りは予備として保持
			if( i < childCount ) {
				groupControl.add(nodeButtons[i]);
			} else {
				spareButtons.add(nodeButtons[i]);
			}


		}

		// Applies any selection saved before the group existed, now that its buttons are present.
		if (pendingSelection != null) {
			groupControl.setSelected(pendingSelection);
		}

		//グループを登録
		add((InternalComponentList) groupControl);


	}
	
	/**
	 * Moves spare buttons into the group until it holds min(loaded children, rows). Example: 4
	 * children, 5 rows and 2 grouped move 2 spares. Because create() has already run, each one is
	 * created here and added to the window container.
	 */
	private void addSpareButtons() {
		if( ! spareButtons.isEmpty() ) {
			int childCount = getActiveNode().getChildCount();

			if (childCount > getListDisplaySize()) {
				childCount = getListDisplaySize();
			}
			int alreadyAdd = groupControl.getAllBtns().length;

			int newAdd = childCount - alreadyAdd;

			for( int i = 0; i < newAdd; i++ ) {
				UIPartsButton spare;
				if( spareButtons.isEmpty() ) {
					spare = null;
				} else {
					spare = (UIPartsButton)spareButtons.get(0);
					spareButtons.remove(0);
				}

				groupControl.add(spare);
				spare.create();
				if( spare instanceof Component ) {
					((Container)(getWindow())).add((Component)spare);
				}
			}
		}
	}

	/**
	 * Before the group exists, returns the pending ids, which may be null.
	 */
	public String[] getSelected() {
		if (groupControl == null) {
			return pendingSelection;
		}
		return groupControl.getSelected();
	}

	/**
	 * Defers the ids when there is no group yet, so a call made before create() is not lost.
	 */
	private void applySelectedIds(String[] selected) {
		if (groupControl == null) {
			pendingSelection = selected;
			return;
		}
		groupControl.setSelected(selected);
	}

	/**
	 * Clears the listener for a known key and ignores any other key.
	 */
	public void removeActionListener(String key) {
		if (key.equals(ACTION_MULTIBTN)) {
			multiListener = null;
		} else if (key.equals(ACTION_RETURN_BTN)) {
			returnListener = null;
		} else if (key.equals(ACTION_PLUSBTN)) {
			plusListener = null;
		} else if (key.equals(ACTION_SCROLL_ITEM_UP)) {
			scrollUpListener = null;
		} else if (key.equals(ACTION_SCROLL_ITEM_DOWN)) {
			scrollDownListener = null;
		}

	}

	/**
	 * Unbinds every row, drops all children of the root and makes the root active again. It
	 * neither repaints nor resets lineNumbers.
	 */
	public void removeAllNode() {

		for( int i = 0; i < listDisplaySize; i++ ) {
			updateBtnItemInfor(nodeButtons[i], this.getChildNode(-1));
		}
		rootNode.removeAllChildren();
		this.activeNode = rootNode;
	}

	/**
	 * Rebinds each row to consecutive child indexes starting at the first row's index. Next it
	 * brings in spares for newly loaded children, then refreshes the buttons before the base
	 * repaint.
	 */
	public void repaint() {
		int startLine = lineNumbers[0];
		for (int i = 0; i < lineNumbers.length; i++,startLine++) {
			if( i > activeNode.getChildCount() ) {
				updateBtnItemInfor(nodeButtons[i], null);
			}

			updateBtnItemInfor(nodeButtons[i], getChildNode(startLine));
		}
		addSpareButtons();

		updateViewBtn();
		super.repaint();
	}

	/**
	 * Stores the listener under a known key and ignores any other key.
	 */
	public void setActionListener(String key, UIPartsActionListener listener) {
		if (key.equals(ACTION_MULTIBTN)) {
			multiListener = listener;
		} else if (key.equals(ACTION_RETURN_BTN)) {
			returnListener = listener;
		} else if (key.equals(ACTION_PLUSBTN)) {
			plusListener = listener;
		} else if (key.equals(ACTION_SCROLL_ITEM_UP)) {
			scrollUpListener = listener;
		} else if (key.equals(ACTION_SCROLL_ITEM_DOWN)) {
			scrollDownListener = listener;
		}
	}

	/**
	 * Returns a new array on each call.
	 */
	public String[] getActionKeys() {
		return new String[] { ACTION_MULTIBTN,
				ACTION_RETURN_BTN,
				ACTION_PLUSBTN,
				ACTION_SCROLL_ITEM_UP,
				ACTION_SCROLL_ITEM_DOWN };
	}

	public void setActiveButtonAlignment(String align) {
	}

	public void setActiveButtonColor(UIPartsAttributeColor color) {
		this.activeColor = color;
	}

	public void setActiveButtonRect(Rect rect) {
		this.activeButtonRect = rect;
	}

	public void setActiveButtonView(boolean visible) {
		this.activeButtonVisible = visible;
	}

	/**
	 * Lets the loader set the active node's total before its children arrive, which enables
	 * scrolling and item requests past the loaded rows.
	 */
	public void setAllCount(int count) {
		getActiveNode().setAllCount(count);
	}

	public void setAmountOfScroll(int amount) {
		this.amountOfScroll = amount;
	}

	/**
	 * Reads this widget's keys from a trimmed copy of the map and removes each one it handles, so
	 * the base class sees only the rest. Parse failures in display size, scroll amount, item type
	 * and list area become BAD_PARAMETER errors.
	 */
	public void setAttributes(Map attributes) throws UIPartsException {
		Map newAttrMap = PartsUtil.trimAttributeMap(attributes);

		// Example: "2" limits selection to leaf rows, as applied later by updateButtonToggle.
		if (newAttrMap.containsKey(ATTR_SELECTABLE_ITEM_TYPE)) {
			try {
				selectableItemType = Integer
						.parseInt((String) newAttrMap
								.get(ATTR_SELECTABLE_ITEM_TYPE));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_SELECTABLE_ITEM_TYPE is wrong.");

			}
			newAttrMap.remove(ATTR_SELECTABLE_ITEM_TYPE);
		}

		if (newAttrMap.containsKey(ATTR_LIST_DISPLAY_SIZE)) {
			try {
				this.setListDisplaySize(Integer
						.parseInt((String) newAttrMap
								.get(ATTR_LIST_DISPLAY_SIZE)));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_NODEBTN_LIST_DISPLAY_SIZE is wrong.");

			}
			newAttrMap.remove(ATTR_LIST_DISPLAY_SIZE);
		}
		if (newAttrMap.containsKey(ATTR_SCROLL_AMOUNT)) {
			try {
				this.setAmountOfScroll(Integer
						.parseInt((String) newAttrMap.get(ATTR_SCROLL_AMOUNT)));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_NODEBTN_SCROLL_AMOUNT is wrong.");

			}
			newAttrMap.remove(ATTR_SCROLL_AMOUNT);
		}
		// Boolean.valueOf returns true only for "true", ignoring case, so any other text,
		// "noselect" included, turns selection off.
		if (newAttrMap.containsKey(ATTR_SELECTABLE_TYPE)) {
			this.setSelectable(Boolean.valueOf(
					(String) newAttrMap.get(ATTR_SELECTABLE_TYPE)).booleanValue());
			newAttrMap.remove(ATTR_SELECTABLE_TYPE);
		}
		if (newAttrMap.containsKey(ATTR_DISPLAY_LIST_FRAME)) {
			this.setBaseFrame(Boolean.valueOf(
					(String) newAttrMap.get(ATTR_DISPLAY_LIST_FRAME)).booleanValue());
			newAttrMap.remove(ATTR_DISPLAY_LIST_FRAME);
		}
		if (newAttrMap.containsKey(ATTR_MULTIPLE_SELECTION)) {
			this.setMultiSlection(Boolean.valueOf(
					(String) newAttrMap.get(ATTR_MULTIPLE_SELECTION)).booleanValue());
			newAttrMap.remove(ATTR_MULTIPLE_SELECTION);
		}
		// Parsed without a catch, so a non-number here throws NumberFormatException rather than
		// UIPartsException.
		if (newAttrMap.containsKey(ATTR_NODEBTN_ROW_MARGEN)) {
			this.rowMargin = Integer.parseInt((String) newAttrMap
					.get(ATTR_NODEBTN_ROW_MARGEN));
			newAttrMap.remove(ATTR_NODEBTN_ROW_MARGEN);
		}
		// The image keys only store a path and stay in the map, so they also reach the base class.
		if (newAttrMap.containsKey(ATTR_NODEBTN_RETURN_ATTRICON)) {
			try {
				this.setReturnImage((String) newAttrMap
						.get(ATTR_NODEBTN_RETURN_ATTRICON));
			} catch (Exception e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_NODEBTN_RETURN_ATTRICON is wrong.");

			}
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_RETURN_ATTRICON_GRAY)) {
			try {
				this.setReturnDisabledImage((String) newAttrMap
						.get(ATTR_NODEBTN_RETURN_ATTRICON_GRAY));
			} catch (Exception e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_NODEBTN_RETURN_ATTRICON_GRAY is wrong.");

			}
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_PLUS_ATTRICON)) {
			try {
				this.setPlusImage((String) newAttrMap
						.get(ATTR_NODEBTN_PLUS_ATTRICON));
			} catch (Exception e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_NODEBTN_PLUS_ATTRICON is wrong.");

			}
		}

		if (newAttrMap.containsKey(ATTR_NODEBTN_LEAF_ATTRICON)) {
			try {
				this.setLeafImage((String) newAttrMap
						.get(ATTR_NODEBTN_LEAF_ATTRICON));
			} catch (Exception e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_NODEBTN_LEAF_ATTRICON is wrong.");

			}
		}

		// Plain BG and FG keys use the two-argument setColor. The suffixed keys below set a single
		// state variant: NONE, INVERSE, GRAY or INV_GRAY.
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_BG)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_BG)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_BG);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_FG)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_FG)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_FG);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_BG_NONE)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_BG_NONE)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_BG_NONE);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_FG_NONE)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_FG_NONE)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_FG_NONE);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_BG_GRAY)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_BG_GRAY)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_BG_GRAY);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_FG_GRAY)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_FG_GRAY)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_FG_GRAY);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY);
		}
		if (newAttrMap.containsKey(ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY)) {
			if (viewBtnColor == null)
				viewBtnColor = new UIPartsAttributeColor();
			viewBtnColor.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) newAttrMap
							.get(ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY)));
			this.setViewBtnColor(viewBtnColor);
			newAttrMap.remove(ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY);
		}
		// A set height skips the derived row height in create().
		if (newAttrMap.containsKey(ATTR_ONE_ITEM_H)) {
			this.setNodeHeight(Integer.parseInt((String) newAttrMap.get(ATTR_ONE_ITEM_H)));
			newAttrMap.remove(ATTR_ONE_ITEM_H);
		}
		// The list area is applied only when all four parts are present. If any is missing, every
		// part stays in the map and goes to the base class.
		if (newAttrMap.containsKey(ATTR_LIST_AREA_RECT_X)
				&& newAttrMap.containsKey(ATTR_LIST_AREA_RECT_Y)
				&& newAttrMap.containsKey(ATTR_LIST_AREA_RECT_W)
				&& newAttrMap.containsKey(ATTR_LIST_AREA_RECT_H)) {

			int x = -1;
			try {
				x = Integer.parseInt((String) newAttrMap.get(ATTR_LIST_AREA_RECT_X));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_LIST_AREA_RECT_X is wrong.");

			}
			int y = -1;
			try {
				y = Integer.parseInt((String) newAttrMap.get(ATTR_LIST_AREA_RECT_Y));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_LIST_AREA_RECT_Y is wrong.");

			}

			int w = -1;
			try {
				w = Integer.parseInt((String) newAttrMap.get(ATTR_LIST_AREA_RECT_W));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_LIST_AREA_RECT_W is wrong.");

			}
			int h = -1;
			try {
				h = Integer.parseInt((String) newAttrMap.get(ATTR_LIST_AREA_RECT_H));
			} catch (NumberFormatException e) {

				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_LIST_AREA_RECT_H is wrong.");

			}
			setWorkSpaceRect(new Rect(x, y, w, h));
			newAttrMap.remove(ATTR_LIST_AREA_RECT_X);
			newAttrMap.remove(ATTR_LIST_AREA_RECT_Y);
			newAttrMap.remove(ATTR_LIST_AREA_RECT_W);
			newAttrMap.remove(ATTR_LIST_AREA_RECT_H);
		}
		// Sets the branch area and the default return button width.
		if (newAttrMap.containsKey(ATTR_NODEBTN_PLUS_W)) {
			this.setPlusButtonWidth(Integer.parseInt((String) newAttrMap.get(ATTR_NODEBTN_PLUS_W)));
			newAttrMap.remove(ATTR_NODEBTN_PLUS_W);
		}
		// Creates the title colour object on first use. Later keys then change that same object.
		if (newAttrMap.containsKey(ATTR_ACTIVE_ATTRCOLOR_BG)) {
			if (this.getActiveButtonColor() == null)
				activeColor = new UIPartsAttributeColor();
			activeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) newAttrMap
							.get(ATTR_ACTIVE_ATTRCOLOR_BG)));
			this.setActiveButtonColor(activeColor);
			newAttrMap.remove(ATTR_ACTIVE_ATTRCOLOR_BG);
		}
		if (newAttrMap.containsKey(ATTR_ACTIVE_ATTRCOLOR_FG)) {
			if (this.getActiveButtonColor() == null)
				activeColor = new UIPartsAttributeColor();
			activeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) newAttrMap
							.get(ATTR_ACTIVE_ATTRCOLOR_FG)));
			this.setActiveButtonColor(activeColor);
			newAttrMap.remove(ATTR_ACTIVE_ATTRCOLOR_FG);
		}
		if (newAttrMap.containsKey(ATTR_ACTIVE_ATTRCOLOR_BG_NONE)) {
			if (activeColor == null)
				activeColor = new UIPartsAttributeColor();
			activeColor.setColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) newAttrMap
							.get(ATTR_ACTIVE_ATTRCOLOR_BG_NONE)));
			this.setActiveButtonColor(activeColor);
			newAttrMap.remove(ATTR_ACTIVE_ATTRCOLOR_BG_NONE);
		}
		if (newAttrMap.containsKey(ATTR_ACTIVE_ATTRCOLOR_FG_NONE)) {
			if (activeColor == null)
				activeColor = new UIPartsAttributeColor();

			activeColor.setColor(UIPartsAttributeType.NONE,
					UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) newAttrMap
							.get(ATTR_ACTIVE_ATTRCOLOR_FG_NONE)));
			this.setActiveButtonColor(activeColor);
			newAttrMap.remove(ATTR_ACTIVE_ATTRCOLOR_FG_NONE);
		}
		if (newAttrMap.containsKey(ATTR_ACTIVE_ATTRCOLOR_BG_GRAY)) {
			if (activeColor == null)
				activeColor = new UIPartsAttributeColor();
			activeColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String) newAttrMap
							.get(ATTR_ACTIVE_ATTRCOLOR_BG_GRAY)));
			this.setActiveButtonColor(activeColor);
			newAttrMap.remove(ATTR_ACTIVE_ATTRCOLOR_BG_GRAY);
		}
		if (newAttrMap.containsKey(ATTR_ACTIVE_ATTRCOLOR_FG_GRAY)) {
			if (activeColor == null)
				activeColor = new UIPartsAttributeColor();
			activeColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor((String) newAttrMap
							.get(ATTR_ACTIVE_ATTRCOLOR_FG_GRAY)));
			this.setActiveButtonColor(activeColor);
			newAttrMap.remove(ATTR_ACTIVE_ATTRCOLOR_FG_GRAY);
		}

		// Parsed without a catch, like the row margin and plus width. makeComponentFromItem reads
		// it as the toggle type override.
		if (newAttrMap.containsKey(ATTR_SELECTABLE_BUTTN_TYPE)) {
			this.selectableButtonType = Integer.parseInt((String) newAttrMap
					.get(ATTR_SELECTABLE_BUTTN_TYPE));
			newAttrMap.remove(ATTR_SELECTABLE_BUTTN_TYPE);
		}

		// Passes the remaining keys, including the image keys, to the base component list.
		super.setAttributes(newAttrMap);

	}

	public void setBaseFrame(boolean baseFrame) {
		this.baseFrame = baseFrame;
	}

	public void setBaseFrameAttributeColor(UIPartsAttributeColor attb) {
		baseFrameButton.setUIPartsAttributeColor(attb);
	}

	public void setDownButton(UIPartsButton downButton) {
		this.downButton = downButton;
	}

	public void setFont(Font font) {
		this.textFont = font;
		super.setFont(font);
	}

	public void setLeafImage(String leafImage) {
		this.leafImage = leafImage;
	}

	public void setLeftButton(UIPartsButton leftButton) {
		this.leftButton = leftButton;
	}

	public void setListDisplaySize(int size) {
		this.listDisplaySize = size;
	}

	public void setMaxDownButton(UIPartsButton maxDownButton) {
		this.maxDownButton = maxDownButton;
	}

	public void setMaxUpButton(UIPartsButton maxUpButton) {
		this.maxUpButton = maxUpButton;
	}

	public void setMultiSlection(boolean slection) {
		this.multiSelection = slection;
	}

	protected void setNodeHeight(int nodeHeight) {
		this.nodeHeight = nodeHeight;
	}

	public void setPlusButtonWidth(int width) {
		this.plusButtonWidth = width;
	}

	public void setPlusImage(String img) {
		this.plusImage = img;
	}

	/**
	 * Keeps the frame button the same size as the widget, at the origin.
	 */
	public void setRect(Rect rect) {
		super.setRect(rect);
		if (baseFrameButton != null) {
			baseFrameButton.setRect(new Rect(0, 0, rect.getWidth(), rect
					.getHeight()));
		}
	}

	public void setReturnImage(String img) {
		this.returnImage = img;
	}

	public void setReturnDisabledImage(String img) {
		this.returnDisabledImage = img;
	}

	public void setReturnRect(Rect rect) {
		this.returnRect = rect;
	}

	public void setRightButton(UIPartsButton rightButton) {
		this.rightButton = rightButton;
	}

	protected void setRootNode(UIPartsCacheTreeNode rootNode) {
		this.rootNode = rootNode;
	}

	public void setRootNodeTitle(String title) {
		rootNode.setTitle(title);
	}

	public void setRowMargen(int rowMargen) {
		this.rowMargin = rowMargen;
	}

	public void setSelectable(boolean select) {
		this.selectable = select;
	}

	/**
	 * Makes a node active and rebinds every row. On a normal change the rows reset to indexes
	 * 0..n-1, so the view opens at the top, while a restore keeps the saved indexes.
	 */
	public void settingActiveNode(UIPartsCacheTreeNode activeNode) {
		this.activeNode = activeNode;
		titleLabel.setUserData(activeNode);
		titleLabel.setTitle(activeNode.getTitle());

		if (nodeButtons != null) {
			for (int i = 0; i < lineNumbers.length; i++) {
				if( i > this.activeNode.getAllCount()) {
					updateBtnItemInfor(nodeButtons[i], null);
				}
				if( ! restoring) {
					lineNumbers[i] = i;
				}
				updateBtnItemInfor(nodeButtons[i], getChildNode(lineNumbers[i]));
			}
		}

		updateReturnButtonState();

	}

	public void setUIPartsItemRequestListener(
			UIPartsItemRequestListener itemRequestListener) {
		this.itemRequestListener = itemRequestListener;
	}

	public void setUpButton(UIPartsButton upButton) {
		this.upButton = upButton;
	}

	public void setViewBtnColor(UIPartsAttributeColor viewBtnColor) {
		this.viewBtnColor = viewBtnColor;
	}

	/**
	 * Binding a row to a node only sets its user data. updateViewBtn later reads that data to set
	 * the title, id, visibility and listeners.
	 */
	protected void updateBtnItemInfor(UIPartsButton button, UIPartsCacheTreeNode item) {
		button.setUserData(item);

	}

	// 1: 枝ノードのみ選択可、2: 葉ノードのみ選択可、それ以外は変更しない
	private void updateButtonToggle(boolean isLeaf, UIPartsCacheTreeNodeButton button) {
		if (selectableItemType == 1) {
			if (isLeaf) {
				button.setToggleType(TYPE_NOSELECT);
			} else {
				button.setToggleType(toggleType);
			}
		} else if (selectableItemType == 2) {
			if (isLeaf) {
				button.setToggleType(toggleType);
			} else {
				button.setToggleType(TYPE_NOSELECT);
			}
		}

	}

	/**
	 * Refreshes every row from its bound node, the scroll button states and, in cut display, the
	 * title pages and the left and right buttons.
	 */
	protected void updateViewBtn() {

		boolean cutTitleShown = false;

		if (this.upButton != null && this.downButton != null) {
			// Scrolling is off when all items fit. Otherwise down is on while the last row is
			// before the final index, and up is on while the first row is not 0. Example: 12 items
			// with rows 5 to 9 enable both.
			if (listDisplaySize >= this.activeNode.getAllCount()) {
				this.upButton.setEnabled(false);
				this.downButton.setEnabled(false);
				this.upButton.setWink(false);
				this.downButton.setWink(false);

			} else {
				if (lineNumbers[lineNumbers.length - 1] < this.activeNode.getAllCount() - 1) {
					this.downButton.setEnabled(this.isEnabled());
					this.downButton.setWink(this.isEnabled());
				} else {
					this.downButton.setEnabled(false);
					this.downButton.setWink(false);
				}
				if (lineNumbers[0] == 0) {
					this.upButton.setEnabled(false);
					this.upButton.setWink(false);
				} else {
					this.upButton.setEnabled(this.isEnabled());
					this.upButton.setWink(this.isEnabled());
				}
			}
			upButton.repaint();
			downButton.repaint();
		}
		UIPartsCacheTreeNodeImpl currentNode;
		for (int j = 0; j < listDisplaySize; j++) {

			// A row without a node is hidden.
			currentNode = (UIPartsCacheTreeNodeImpl) nodeButtons[j].getUserData();
			if (currentNode != null) {
				String cutStr[] = null;
				String titleStr;
				if (super.isVisible()) {
					nodeButtons[j].setVisible(true);
				}
				// The row id becomes the node id, so the group's selected ids are node ids that
				// isNodeSelected and syncSelectedItems can match.
				nodeButtons[j].setId(currentNode.getId());

				if (this.isEnabled()) {
					nodeButtons[j].setEnabled(currentNode.isEnabled());
				}

				// Each refresh wraps the node's own button listener, so toggling updates the
				// node's selected flag before that listener runs.
				UIPartsActionListener listerner = currentNode
						.getActionListener(UIPartsButtonImpl.ACTION_BTN);
				nodeButtons[j].setActionListener(UIPartsButtonImpl.ACTION_BTN,
						new NodeToggleListener(listerner));

				if (cutDisplay == false) {
					nodeButtons[j].setTitle(currentNode.getTitle());

				}

				if (cutDisplay) {

					// Splits the title into pieces that fit the button width minus 4, cutting
					// until the rest fits whole. Example: a title three widths long gives three
					// pieces. A title that fits leaves the list empty.
					if ((nodeButtons[j].getRect().getWidth() - 4) >= 0) {
						titleStr = currentNode.getTitle();

						// タイトルを表示幅ごとに分割
						int counter = nodeButtons[j].getNodeButtonWidth() - 4;
						Vector cutedStr = new Vector();
						String lastCut = titleStr;
						FontManager fm = FontManager.getInstance();
						Font f = this.getFont();
						while (!lastCut.equals(fm.getCutString(lastCut, counter, f))) {
							cutedStr.add(fm.getCutString(lastCut, counter, f));
							lastCut = fm.getStringRemainder(lastCut, counter, f);
							if (lastCut.equals(fm.getCutString(lastCut, counter, f))) {
								cutedStr.add(lastCut);
								break;
							}
						}
						cutStr = new String[cutedStr.size()];
						cutedStr.copyInto(cutStr);
						if (cutStr.length > maxPages)
							maxPages = cutStr.length;
					}
					// An empty split on page 0 shows the full title. A page beyond this title's
					// pieces shows nothing. Otherwise the page's piece is shown and left and right
					// are marked useful.
					if (cutStr != null) {
						if (cutStr.length == 0 && pageIndex == 0)
							nodeButtons[j].setTitle(currentNode.getTitle());
						else if (pageIndex >= cutStr.length)
							nodeButtons[j].setTitle("");
						else {
							nodeButtons[j].setTitle(cutStr[pageIndex]);
							cutTitleShown = true;
						}
					}

				}
				// Leaf rows lose the enter action and get the leaf look. Branch rows get an enter
				// listener that opens the node.
				if (currentNode.isLeaf()) {
					nodeButtons[j].removeBranchActionListener();

					updateButtonToggle(true, nodeButtons[j]);
					nodeButtons[j].setLeaf(true);
				} else {
					nodeButtons[j].setBranchActionListener(new NodeEnterListener());

					if (isEnabled()) {
						updateButtonToggle(false, nodeButtons[j]);
					}
					nodeButtons[j].setLeaf(!isEnabled());
				}
			} else {
				nodeButtons[j].setVisible(false);
			}

		}

		// The group is updated once, after every row has its toggle type and binding.
		groupControl.update();

		titleLabel.repaint();
		// 最大スクロールに達していない場合は下ボタンを有効にする
		if (activeNode.getAllCount() > listDisplaySize && downButton != null) {
			if (lineNumbers[lineNumbers.length - 1] >= this.activeNode.getAllCount() - 1) {
			} else if (isEnabled()) {
				downButton.setEnabled(true);
			}
		}
		// With no split title on page 0 both page buttons are off. On the first page only right is
		// on, on the last page only left is on, and in between both are on.
		if (cutDisplay) {
			if (!cutTitleShown && pageIndex == 0) {
				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
			} else if (pageIndex <= 0) {
				leftButton.setEnabled(false);
				rightButton.setEnabled(true);
			} else if (pageIndex >= maxPages - 1) {
				leftButton.setEnabled(true);
				rightButton.setEnabled(false);
			} else {
				leftButton.setEnabled(true);
				rightButton.setEnabled(true);
			}
			leftButton.repaint();
			rightButton.repaint();
		}
		upButton.repaint();
		downButton.repaint();
	}

	/**
	 * Compares the node id with the group's selected ids, or with the pending ids before the group
	 * exists.
	 */
	private boolean isNodeSelected(UIPartsCacheTreeNode node) {
		if (node == null)
			return false;
		String[] ids = getSelected();
		String nodeId = node.getId();
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (nodeId.equals(ids[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public String getActiveNodeId() {
		if (activeNode != null) {
			return activeNode.getId();
		} else {
			return null;
		}
	}

	/**
	 * Stores the selection of the visible rows under a page number, so moving away keeps what was
	 * picked. The page is the first row divided by the row count. Example: rows 10 to 14 with 5
	 * rows give page 2.
	 */
	private void syncSelectedItems() {

		if (nodeStock == null) {

			if (selectedItemHddCache && multiSelection) { // マルチの時だけ
				nodeStock = new NodeStockXml("node", dataFilePath);
			} else {
				nodeStock = new NodeStockMemory(multiSelection, stockData);
			}

		}

		NodeStock stock = nodeStock;

		int matrixNum = lineNumbers[0] / listDisplaySize;

		List selected = null;

		// Collects selected nodes bound to rows, each only once. When none is selected the list
		// stays null.
		for ( int i = 0; i < nodeButtons.length; i++ ) {
			UIPartsCacheTreeNodeImpl linked = (UIPartsCacheTreeNodeImpl) nodeButtons[i].getUserData();
			if (isNodeSelected(linked)) {
				if( selected == null ) {
					selected = new ArrayList();
				}
				if( selected.contains(linked) == false) {
					selected.add(linked);
				}
			}
		}

		stock.updateSelectedItemList(matrixNum, selected, getActiveNodeId());
	}

	public int[] getLineNumber() {
		return lineNumbers;
	}

	/**
	 * Saves attributes, then the selection, stock content, active node id, row indexes, last
	 * selected node and colours, for setUIPartsState to read back.
	 */
	public UIPartsState getUIPartsState() {
		UIPartsState s = super.getUIPartsState();

		String attrs[] = new String[] {
				ATTR_NODEBTN_ACTIVENODE_RECT_X,
				ATTR_NODEBTN_ACTIVENODE_RECT_Y,
				ATTR_NODEBTN_ACTIVENODE_RECT_W,
				ATTR_NODEBTN_ACTIVENODE_RECT_H,
				ATTR_NODEBTN_ATTRCOLOR_BG_NONE,
				ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE,
				ATTR_NODEBTN_ATTRCOLOR_BG_GRAY,
				ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY,
				ATTR_NODEBTN_ATTRCOLOR_FG_NONE,
				ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE,
				ATTR_NODEBTN_ATTRCOLOR_FG_GRAY,
				ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY, ATTR_NODEBTN_LEAF_ATTRICON,
				ATTR_LIST_DISPLAY_SIZE, ATTR_DISPLAY_LIST_FRAME,
				ATTR_MULTIPLE_SELECTION, ATTR_NODEBTN_PLUS_ATTRICON,
				ATTR_NODEBTN_RETURN_RECT_X, ATTR_NODEBTN_RETURN_RECT_Y,
				ATTR_NODEBTN_RETURN_RECT_W, ATTR_NODEBTN_RETURN_RECT_H,
				ATTR_NODEBTN_ROW_MARGEN, ATTR_SCROLL_AMOUNT,
				ATTR_SELECTABLE_TYPE, ATTR_ONE_ITEM_H,
				ATTR_LIST_AREA_RECT_X, ATTR_LIST_AREA_RECT_Y,
				ATTR_LIST_AREA_RECT_W, ATTR_LIST_AREA_RECT_H,
				ATTR_ACTIVE_ATTRCOLOR_BG_NONE,
				ATTR_ACTIVE_ATTRCOLOR_BG_GRAY,
				ATTR_ACTIVE_ATTRCOLOR_FG_NONE,
				ATTR_ACTIVE_ATTRCOLOR_FG_GRAY,
				ATTR_NODEBTN_PLUS_W, ATTR_SELECTABLE_ITEM_TYPE,
				ATTR_SELECTABLE_BUTTN_TYPE
		};

		// Only non-null attribute values go into the state.
		for (int i = 0; i < attrs.length; i++) {
			String tmp = getAttribute(attrs[i]);
			if (tmp != null) {
				s.put(attrs[i], tmp);
			}
		}

		s.put(AttributesConstant.ATTR_SP_INFO_1, getSelected());

		// The visible page is synced first, so the stock content saved below includes it.
		syncSelectedItems();

		Serializable selectedInfo;
		// An XML stock reports its data file path, which is also kept in dataFilePath. A memory
		// stock's content is stored as it is.
		if (nodeStock instanceof NodeStockXml) {
			dataFilePath = (String) nodeStock.getSelectedInfo();
			selectedInfo = dataFilePath;
		} else
		 {
			selectedInfo = (Serializable) nodeStock.getSelectedInfo();
		}

		s.put(AttributesConstant.ATTR_SP_INFO_2, selectedInfo);

		String activeNodeId = getActiveNodeId();

		s.put(AttributesConstant.ATTR_SP_INFO_3, activeNodeId);

		// Stores the lineNumbers array itself, not a copy, so later scrolling changes what this
		// state holds.
		s.put(AttributesConstant.ATTR_SP_INFO_4, getLineNumber());

		s.put(AttributesConstant.ATTR_SP_INFO_5, getLastSelectedItem());

		s.put(AttributesConstant.DATA_FILE_PATH, dataFilePath);
		s.put(AttributesConstant.STATE_TYPE, "UIPartsEnumerationNode");

		// Plain colours are saved under prefixed keys. setUIPartsState moves them back to the
		// attribute keys.
		UIPartsColor bg;

		bg = this.getViewBtnColor().getColor(UIPartsAttributeColor.UIPartsAttribute.BG);
		if (bg.getColorStr() != null) {
			s.put(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_NODEBTN_ATTRCOLOR_BG, bg.getColorStr());
		}

		UIPartsColor fg;

		fg = this.getViewBtnColor().getColor(UIPartsAttributeColor.UIPartsAttribute.FG);
		if (fg.getColorStr() != null) {
			s.put(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_NODEBTN_ATTRCOLOR_FG, fg.getColorStr());
		}

		UIPartsColor actBg;

		actBg = this.getActiveButtonColor().getColor(
				UIPartsAttributeColor.UIPartsAttribute.BG);
		if (actBg.getColorStr() != null) {
			s.put(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ACTIVE_ATTRCOLOR_BG, actBg.getColorStr());
		}

		UIPartsColor actFg;

		actFg = this.getActiveButtonColor().getColor(
				UIPartsAttributeColor.UIPartsAttribute.FG);
		if (actFg.getColorStr() != null) {
			s.put(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ACTIVE_ATTRCOLOR_FG, actFg.getColorStr());
		}

		return s;
	}

	/**
	 * Takes the widget's own entries out of the state before the base class applies the rest as
	 * attributes. It leaves the restoring flag set, so the next create() keeps the saved rows and
	 * selection.
	 */
	public void setUIPartsState(UIPartsState s) {

		String[] sp_info1 = null;
		Object sp_info2 = null;

		if(s.containsKey(AttributesConstant.ATTR_VALUE)){
			setValue( s.getValue());
			s.remove(AttributesConstant.ATTR_VALUE);
		}

		if (s.get(AttributesConstant.ATTR_SP_INFO_1) != null) {

			sp_info1 = (String[]) s.get(AttributesConstant.ATTR_SP_INFO_1);

			s.remove(AttributesConstant.ATTR_SP_INFO_1);

		}

		if (s.get(AttributesConstant.ATTR_SP_INFO_2) != null) {

			sp_info2 = s.get(AttributesConstant.ATTR_SP_INFO_2);

			s.remove(AttributesConstant.ATTR_SP_INFO_2);

		}

		if (s.get(AttributesConstant.ATTR_SP_INFO_3) != null) {
			restoreActiveNodeId = (String) s.get(AttributesConstant.ATTR_SP_INFO_3);
			s.remove(AttributesConstant.ATTR_SP_INFO_3);
		}
		if (s.get(AttributesConstant.ATTR_SP_INFO_4) != null) {
			int[] sp_info4 = (int[]) s.get(AttributesConstant.ATTR_SP_INFO_4);
			// The saved array replaces the row indexes outright. Its length is expected to match
			// listDisplaySize.
			this.lineNumbers = sp_info4;
			s.remove(AttributesConstant.ATTR_SP_INFO_4);
		}

		if (s.get(AttributesConstant.ATTR_SP_INFO_5) != null) {
			lastSelectedItem = (Map) s.get(AttributesConstant.ATTR_SP_INFO_5);
			s.remove(AttributesConstant.ATTR_SP_INFO_5);
		}

		s.remove(AttributesConstant.DATA_FILE_PATH);

		// プレフィックス付きの色属性を通常の属性キーへ移す
		if (s.containsKey(AttributesConstant.PARTS_STATE_PREFIX
				+ ATTR_NODEBTN_ATTRCOLOR_BG)) {
			s.put(ATTR_NODEBTN_ATTRCOLOR_BG, s.get(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_NODEBTN_ATTRCOLOR_BG));
			s.remove(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_NODEBTN_ATTRCOLOR_BG);
		}

		if (s.containsKey(AttributesConstant.PARTS_STATE_PREFIX
				+ ATTR_NODEBTN_ATTRCOLOR_FG)) {
			s.put(ATTR_NODEBTN_ATTRCOLOR_FG, s.get(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_NODEBTN_ATTRCOLOR_FG));
			s.remove(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_NODEBTN_ATTRCOLOR_FG);
		}
		if (s.containsKey(AttributesConstant.PARTS_STATE_PREFIX
				+ ATTR_ACTIVE_ATTRCOLOR_BG)) {
			s.put(ATTR_ACTIVE_ATTRCOLOR_BG, s.get(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ACTIVE_ATTRCOLOR_BG));
			s.remove(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ACTIVE_ATTRCOLOR_BG);
		}

		if (s.containsKey(AttributesConstant.PARTS_STATE_PREFIX
				+ ATTR_ACTIVE_ATTRCOLOR_FG)) {
			s.put(ATTR_ACTIVE_ATTRCOLOR_FG, s.get(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ACTIVE_ATTRCOLOR_FG));
			s.remove(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ACTIVE_ATTRCOLOR_FG);
		}

		super.setUIPartsState(s);

		if (s.get(AttributesConstant.STATE_TYPE) != null) {
			s.remove(AttributesConstant.STATE_TYPE);
		}

		// The group is created now, so the saved ids go straight into it instead of waiting as
		// pending ids.
		if (sp_info1 != null) {
			restoreGroupControl();
			applySelectedIds(sp_info1);
		}

		if (sp_info2 != null) {

			// A string means an XML data file, and only the part after the last slash is kept.
			// Example: "a/b/c" keeps "c". Any other value is in-memory stock content.
			if (sp_info2 instanceof String) {

				dataFilePath = ((String) sp_info2).substring(((String) sp_info2)
						.lastIndexOf("/") + 1);
			} else {
				stockData = sp_info2;
			}
		}

		s.remove(AttributesConstant.DATA_FILE_PATH);
		// Set last, so create() knows a restore happened.
		restoring = true;
	}

	/**
	 * Creates the group ahead of create() using the current multi selection flag.
	 * makeComponentFromItem then reuses it.
	 */
	protected void restoreGroupControl() {
		if (groupControl == null) {
			if (!isMultiSlection()) {
				groupControl = new UIPartsCacheRadioBtnGroup(true);
			} else
				groupControl = new UIPartsCacheCheckBoxGroup(true);
		}
	}

	/**
	 * Syncs the visible page, then takes the stock's selected items and merges in the selected
	 * nodes found in the loaded tree with their ids. The id list is cleared afterwards so that the
	 * next call starts fresh.
	 */
	public UIPartsEnumerationNode getSelectedNodes() {

		syncSelectedItems();

		if (nodeStock == null) {

			if (selectedItemHddCache && multiSelection) { // マルチの時だけ

				nodeStock = new NodeStockXml("node", dataFilePath);
			} else {
				nodeStock = new NodeStockMemory(multiSelection, stockData);
			}

		}

		UIPartsEnumerationNode node = nodeStock.getSelectedEnumerationItems();

		// ここで通常のキャッシュツリーとマージ
		node.add(getSearchableSelectedNodes(this.getCacheRootNode()), searchableSelected);

		searchableSelected.clear();

		return node;

	}

	/**
	 * Releases the stock before the base class tears down its parts.
	 */
	public void destroy() {
		if (nodeStock != null)
			nodeStock.destroy();
		super.destroy();
	}

	protected void finalize() throws Throwable {

		if (nodeStock != null)
			nodeStock.destroy();
		super.finalize();
	}

	public String getRestoreActiveNodeId() {
		return restoreActiveNodeId;
	}

	/**
	 * Clears the group selection and the pending ids, then releases the stock. The stock field
	 * keeps its object, so it is not recreated.
	 */
	public void cancelSelected() {

		groupControl.cancelSelected();

		pendingSelection = null;

		if (nodeStock != null)
			nodeStock.destroy();
	}

	/**
	 * Walks the tree depth first, parent before children, and returns the ids of nodes whose own
	 * selected flag is set. The starting node itself is never included.
	 */
	public List searchSelectedNodes(UIPartsCacheTreeNode node) {
		ArrayList ret = new ArrayList();

		Enumeration e = node.getChildren();

		while (e.hasMoreElements()) {
			UIPartsCacheTreeNode tn = (UIPartsCacheTreeNode) e.nextElement();
			if (tn.isSelected()) {
				ret.add(tn.getId());
			}
			ret.addAll(searchSelectedNodes(tn));
		}

		return ret;
	}

	/**
	 * Like searchSelectedNodes, but it checks the group's selected ids and returns nodes. It also
	 * appends each id to searchableSelected, so ids build up across calls until that list is
	 * cleared.
	 */
	public List getSearchableSelectedNodes(UIPartsCacheTreeNode node) {

		if (searchableSelected == null) {
			searchableSelected = new ArrayList();
		}

		ArrayList ret = new ArrayList();

		Enumeration e = node.getChildren();

		while (e.hasMoreElements()) {
			UIPartsCacheTreeNode tn = (UIPartsCacheTreeNode) e.nextElement();
			if (isNodeSelected(tn)) {
				ret.add(tn);
				searchableSelected.add(tn.getId());
			}
			ret.addAll(getSearchableSelectedNodes(tn));
		}

		return ret;
	}

	/**
	 * Keeps only ids found somewhere below the root. Example: ids {a, x} where only a exists
	 * selects just a. It defers the result when there is no group yet.
	 */
	public void setSelectedNodeIds(String[] ids) {
		UIPartsCacheTreeNode root = this.getRootNode();
		List result = new ArrayList();

		List nodeIds = collectNodeIds(root);

		for (int i = 0; i < ids.length; i++) {
			if (nodeIds.contains(ids[i])) {
				result.add(ids[i]);
			}
		}

		applySelectedIds((String[]) result.toArray(new String[result.size()]));
	}

	/**
	 * ツリー構造からノードIDを抜き取ります
	 *
	 * @param node 探索を始めるノード
	 * @return 子孫ノードのIDのリスト
	 */
	private List collectNodeIds(UIPartsCacheTreeNode node) {
		ArrayList result = new ArrayList();
		Enumeration e = node.getChildren();
		while (e.hasMoreElements()) {
			UIPartsCacheTreeNode tn = (UIPartsCacheTreeNode) e.nextElement();
			result.add(tn.getId());

			result.addAll(collectNodeIds(tn));
		}

		return result;
	}

	public Map getLastSelectedItem() {
		return lastSelectedItem;
	}

	/**
	 * Wraps a node's own listener: it copies the row's selected state to the node, forwards the
	 * event with the node as its source, then repaints the group.
	 */
	private final class NodeToggleListener implements UIPartsActionListener {

		private UIPartsActionListener listener;

		NodeToggleListener(UIPartsActionListener l) {
			listener = l;
		}

		public final void actionPerformed(ActionEvent actionEvent)
				throws UIPartsException {

			UIPartsButton button = (UIPartsButton) actionEvent.getSource();

			if (button.getToggleType() == TYPE_NOSELECT) {
				return;
			}

			UIPartsCacheTreeNode node = (UIPartsCacheTreeNode) button
					.getUserData();
			node.setSelected(button.isSelected());

			if (listener != null) {
				listener.actionPerformed(new ActionEvent(node));
			}

			groupControl.repaint();

		}

		public final void postCleaning() {
		}

	}

	/**
	 * Collects the indexes in [start, end] that have no loaded child and asks the item-request
	 * listener for the span from the lowest to the highest. Example: range 5 to 9 with 5 and 6
	 * loaded requests 7 to 9. With a null actionId nothing is sent.
	 */
	static void notifyItemRequest(UIPartsCacheTreeImpl self, int start, int end,
			String actionId) {

		List getList = new ArrayList();

		for (int i = start, size = start; i <= end; i++, size++) {
			if (self.getChildNode(i) == null) {
				getList.add(new Integer(i));
			}
		}

		if (getList.size() > 0 && actionId != null) {

			Collections.sort(getList);

			Integer[] integers = (Integer[]) getList.toArray(new Integer[getList.size()]);

			if (self.itemRequestListener != null) {
				int start2 = integers[0];
				int end2 = integers[integers.length - 1];

				UIPartsSystemEvent e = new UIPartsSystemEvent();

				e.setSource(self.self);

				HashMap param = new HashMap(2);
				// The listener learns why the items are wanted only through the actionId
				// parameter.
				param.put("actionId", actionId);
				e.setParameter(param);

				try {
					self.itemRequestListener.itemRequestAction(start2, end2, e);
				} catch (UIPartsException ex) {
					ex.printStackTrace();
				}
			}
			getList.clear();
		}

	}

	/**
	 * Group-level listener: it copies the row's selected state to its node, records that node's
	 * attributes as the last selected item, and then calls the multi listener.
	 */
	private final class NodeSelectListener implements UIPartsActionListener {

		public final void actionPerformed(ActionEvent actionEvent)
				throws UIPartsException {

			UIPartsButton button = (UIPartsButton) actionEvent.getSource();
			if (button.getToggleType() == TYPE_NOSELECT) {
				return;
			}

			UIPartsCacheTreeNode n = (UIPartsCacheTreeNode) button.getUserData();
			n.setSelected(button.isSelected());

			lastSelectedItem = n.getAttributes(n.getKeyList());

			// ユーザが任意で取得用
			if (multiListener != null)
				multiListener.actionPerformed(new ActionEvent(n));
		}

		public final void postCleaning() {
		}

	}

	/**
	 * Opens a branch row. Painting is paused, the page being left is synced, title paging is reset
	 * and the node becomes active. Next the node's own plus listener runs, or else the widget's,
	 * and its exceptions are dropped. Rows are then rebound from the top and painting resumes.
	 */
	private final class NodeEnterListener implements UIPartsActionListener {

		public final void actionPerformed(ActionEvent actionEvent)
				throws UIPartsException {

			UIPartsSystem.getInstance().setImmediatePaint(false);

			syncSelectedItems();

			pageIndex = 0;
			maxPages = 0;
			UIPartsButton button = (UIPartsButton) actionEvent.getSource();
			UIPartsCacheTreeNode node = (UIPartsCacheTreeNode) button.getUserData();

			activeNode = node;
			UIPartsActionListener plus = null;

			if ((plus = node.getActionListener(UIPartsCacheTreeNodeImpl.ACTION_PLUSBTN)) != null) {
				try {
					plus.actionPerformed(new ActionEvent(self));
				} catch (UIPartsException e) {

				}

			} else {
				if (plusListener != null) {
					try {
						plusListener.actionPerformed(new ActionEvent(self));
					} catch (UIPartsException e) {

					}
				}
			}

			int size = 0;
			size = node.getAllCount();
			if (size > listDisplaySize) {
				size = listDisplaySize;
			}

			// The null actionId means no request goes out, so only the plus listeners above can
			// load the children here.
			notifyItemRequest(self, 0, size - 1, null);
			settingActiveNode(node);

			addSpareButtons();
			updateViewBtn();
			updateReturnButtonState();

			UIPartsSystem.getInstance().setImmediatePaint(true);
			UIPartsSystem.getInstance().repaintFrontDialog(self.getWindow());

		}

		public final void postCleaning() {
		}

	}

	/**
	 * Handles all four scroll commands. It pauses painting and syncs the page before moving rows,
	 * and it rebinds rows, adds spares and repaints afterwards.
	 */
	private final class ScrollButtonListener implements UIPartsActionListener {

		public final void actionPerformed(ActionEvent actionEvent)
				throws UIPartsException {

			UIPartsSystem.getInstance().setImmediatePaint(false);

			syncSelectedItems();

			UIPartsButtonImpl button = (UIPartsButtonImpl) actionEvent.getSource();

			if (button.getActionCommand().equals(upCommand)) {
				// Up moves every row back by the scroll amount while the first row stays above 0.
				// Otherwise it snaps to 0..n-1. Example: rows 3 to 7 with amount 2 become 1 to 5,
				// and with amount 3 they snap to 0 to 4.
				if (lineNumbers[0] - amountOfScroll > 0) {
					notifyItemRequest(self, lineNumbers[0] - amountOfScroll,
							lineNumbers[lineNumbers.length - 1]
							- amountOfScroll, "onNextItems");
					for (int i = 0; i < lineNumbers.length; i++) {
						lineNumbers[i] -= amountOfScroll;
						updateBtnItemInfor(nodeButtons[i],
								getChildNode(lineNumbers[i]));
					}
				} else {
					notifyItemRequest(self, 0, lineNumbers.length - 1, "onNextItems");

					for (int i = 0; i < lineNumbers.length; i++) {
						lineNumbers[i] = i + 0;
						updateBtnItemInfor(nodeButtons[i],
								getChildNode(lineNumbers[i]));
					}
				}

				try {
					if (scrollUpListener != null)
						scrollUpListener.actionPerformed(new ActionEvent(self));
				} catch (UIPartsException e) {

				}

			} else if (button.getActionCommand().equals(downCommand)) {
				// Down moves every row forward. When the last row would pass the total, only the
				// rows up to the total are requested. Example: 12 items, rows 7 to 11, amount 2
				// request 9 to 11 and make rows 9 to 13. Rows 12 and 13 bind null and are hidden.
				if (lineNumbers[lineNumbers.length - 1] + amountOfScroll < activeNode
						.getAllCount()) {
					notifyItemRequest(self, lineNumbers[0] + amountOfScroll,
							lineNumbers[lineNumbers.length - 1]
							+ amountOfScroll, "onNextItems");

					for (int i = 0; i < lineNumbers.length; i++) {
						lineNumbers[i] += amountOfScroll;
						updateBtnItemInfor(nodeButtons[i],
								getChildNode(lineNumbers[i]));
					}
				} else {
					notifyItemRequest(self, lineNumbers[0] + amountOfScroll, activeNode
							.getAllCount()
							- 1, "onNextItems");

					for (int i = 0; i < lineNumbers.length; i++) {
						lineNumbers[i] += amountOfScroll;
						updateBtnItemInfor(nodeButtons[i],
								getChildNode(lineNumbers[i]));
					}
				}
				try {
					if (scrollDownListener != null)
						scrollDownListener.actionPerformed(new ActionEvent(self));
				} catch (UIPartsException e) {

				}
			} else if (button.getActionCommand().equals(leftCommand)) {
				// Left and right only change the title page. updateViewBtn then sets both page
				// buttons from the new page.
				rightButton.setEnabled(true);
				if (pageIndex > 0)
					pageIndex--;
			} else if (button.getActionCommand().equals(rightCommand)) {
				leftButton.setEnabled(true);
				if (pageIndex < maxPages - 1)
					pageIndex++;
			}

			addSpareButtons();
			updateViewBtn();

			UIPartsSystem.getInstance().setImmediatePaint(true);
			UIPartsSystem.getInstance().repaintFrontDialog(self.getWindow());
		}

		public final void postCleaning() {
		}

	}

	/**
	 * Moves to the parent of the active node unless it is the root, syncing the current page
	 * first. The return listener is called even at the root, while rows are rebound and item
	 * requests made only after a real move.
	 */
	private final class ReturnButtonListener implements UIPartsActionListener {

		public final void actionPerformed(ActionEvent actionEvent)
				throws UIPartsException {

			UIPartsSystem.getInstance().setImmediatePaint(false);

			syncSelectedItems();

			boolean refresh = false;

			if (!getActiveNode().isRoot()) {

				// Leaving a level turns both page buttons on. The later refresh then sets them
				// again from the page state.
				if (leftButton != null && rightButton != null) {
					leftButton.setEnabled(true);
					rightButton.setEnabled(true);
				}
				activeNode = getActiveNode().getParent();
				refresh = true;
			}

			try {

				if (returnListener != null)
					returnListener.actionPerformed(new ActionEvent(self));
			} catch (UIPartsException e) {

			}

			addSpareButtons();

			if (refresh) {

				int tmpInt = activeNode.getAllCount();
				if (tmpInt > listDisplaySize) {
					tmpInt = listDisplaySize;
				}
				// As in NodeEnterListener, the null actionId means no item request is sent here.
				notifyItemRequest(self, 0, tmpInt - 1, null);
				settingActiveNode(activeNode);

				updateViewBtn();
			}
			updateReturnButtonState();

			UIPartsSystem.getInstance().setImmediatePaint(true);
			UIPartsSystem.getInstance().repaintFrontDialog(self.getWindow());
		}

		public final void postCleaning() {
		}

	}
}
