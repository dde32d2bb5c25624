/*
 * Implements a composite search-and-pick window: the user searches coded items by name or by code,
 * pages through the results in a scroll list, selects one row, and sees it in a label area that
 * has a reset button. The constructor obtains the parts factory, initialize creates the child
 * parts, the first setAttributes lays them out from panel properties scaled by the stretch
 * factors, and create wires the inner listeners and adds the children to the window, so the calls
 * must come in that order. A search is fired through the registered search listener, which can
 * read getSearchCondition and hand results back through setResult. Two pairs of counters are
 * shared across all of this: nextSearchPage/searchPageCount track the page within the whole
 * result, and itemPage/itemPageCount track the page within the items held locally. The private
 * inner listeners change that state only through the package-level static accessors.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheScrollList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsExtraButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

import org.kxml2.kdom.Element;

public class CodeSelector extends CustomUIPartsWindow {

	/**
	 * Set true at the end of every setAttributes call; the layout block runs only while it is
	 * false, so later calls update titles and labels but never move or resize children.
	 */
	private boolean laidOut = false;

	private UIPartsFactory factory;

	private ScreenContext context;

	/**
	 * Horizontal and vertical scale factors passed to every computeRect call; they must arrive in
	 * the first setAttributes call to affect the layout.
	 */
	private float stretchX = 1.0F;

	private float stretchY = 1.0F;

	/**
	 * Font attribute applied to the buttons during the first layout and to the list in create, so
	 * a later change to it does not reach parts already set up.
	 */
	private String fontSize = "F16";

	/**
	 * Text of the last confirmed search; getSearchCondition reports it trimmed, and reports null
	 * as an empty string.
	 */
	private String searchText = "";

	/**
	 * Page count across the whole search result, derived in setResult as ceil(total /
	 * viewableItemNum); for example 25 hits at 6 per page gives ceil(4.17) = 5.
	 */
	private int searchPageCount = 1;

	/**
	 * 1-based page of the whole result now on screen; it decides whether the page buttons are
	 * enabled and is reported as nextPage in the search condition.
	 */
	private int nextSearchPage = 1;

	/**
	 * Rows per page; setAttributes forces it into 1..10, with 0 or negative input falling back to
	 * 6, so the divisions that use it never divide by zero.
	 */
	private int viewableItemNum = 6;

	/**
	 * Set only during the first layout and read by create for the row height and list area, so
	 * create before setAttributes would see 0.
	 */
	private int listHeight;

	private int listWidth;

	/**
	 * Vertical offset used for the icons of both page buttons.
	 */
	private int pageIconY;

	/**
	 * Passed to the search edit box only when not null.
	 */
	private String keyboardLanguage;

	private UIPartsButton nameRadioBtn;

	private UIPartsButton codeRadioBtn;

	private UIPartsButton searchBtn;

	private UIPartsTextEditableButton searchEditBox;

	private UIPartsButton viewAllBtn;

	private UIPartsButton recentBtn;

	private UIPartsButton resetBtn;

	private UIPartsCacheScrollList scrollList;

	private UIPartsExtraButton selectedLabelArea;

	private UIPartsButton pageUpBtn;

	private UIPartsButton pageDownBtn;

	/**
	 * Caption shown on the first line of the selected label area, above the chosen item's label.
	 */
	private String selectedLabel = "";

	/**
	 * Items held locally, possibly more than one screen; itemPage and itemPageCount page through
	 * this list, and showItemPage copies the current slice into itemsPage.
	 */
	private List items = new ArrayList();

	/**
	 * Filled only when setResult receives the recent result type; RecentListener copies it into
	 * items to show it again without a search.
	 */
	private List recentItems = new ArrayList();

	/**
	 * Null means nothing selected; getSelectedItem replaces null with an item whose four
	 * attributes are empty, and clearSelection sets it back to null.
	 */
	private UIPartsCacheItemImpl selectedItem;

	/**
	 * 1-based page within items; setItems leaves it unchanged, so callers set it before new items
	 * arrive.
	 */
	private int itemPage = 1;

	private int itemPageCount = 1;

	/**
	 * Single page group added to the scroll list; showItemPage empties and refills it instead of
	 * adding pages.
	 */
	private UIPartsCachePageImpl itemsPage;

	private UIPartsActionListener searchListener;

	private UIPartsActionListener selectStatusListener;

	/**
	 * Event type names accepted by setActionListener and getActionListener.
	 */
	public static final String EVENT_ON_SEARCH = "onSearch";

	public static final String EVENT_ON_SELECT_STATUS_CHANGED = "onSelectStatusChanged";

	/**
	 * Keys of each item's attribute map; the name and code values also serve as the searchTarget
	 * value in the search condition.
	 */
	public static final String ITEM_ATTR_ID = "id";

	public static final String ITEM_ATTR_CODE = "code";

	public static final String ITEM_ATTR_NAME = "name";

	public static final String ITEM_ATTR_LABEL = "label";

	/**
	 * Keys of the map returned by getSearchCondition; all its values are strings.
	 */
	public static final String SEARCH_CONDITION_TARGET = "searchTarget";

	public static final String SEARCH_CONDITION_TEXT = "searchText";

	public static final String SEARCH_CONDITION_NEXT_PAGE = "nextPage";

	public static final String SEARCH_CONDITION_VIEWABLE_ITEM_NUM = "viewableItemNum";

	/**
	 * Keys read by setResult: the total count must be an Integer, and the items list must hold
	 * HashMap elements because showItemPage casts and clones them.
	 */
	public static final String SEARCH_RESULT_TOTAL_COUNT = "searchResultTotalCount";

	public static final String SEARCH_RESULT_ITEMS = "searchResultItems";

	public static final String SEARCH_RESULT_ITEM_TYPE = "resultItemType";

	public static final String SEARCH_RESULT_ITEM_TYPE_RECENT = "recent";

	/**
	 * Result type that makes setResult reset all four page counters to 1 before showing the items.
	 */
	public static final String RESULT_ITEM_TYPE_SEARCH_FAILED = "searchFailed";

	/**
	 * Keys read by setResult to replace the selected item; the other three are read only when the
	 * id key is present.
	 */
	public static final String SELECTED_ITEM_ID = "selectedItemId";

	public static final String SELECTED_ITEM_CODE = "selectedItemCode";

	public static final String SELECTED_ITEM_NAME = "selectedItemName";

	public static final String SELECTED_ITEM_LABEL = "selectedItemLabel";

	/**
	 * コンストラクタ。
	 * 
	 * @throws UIFrameworkException
	 *             UIFrameworkExceptionが発生した場合
	 */
	public CodeSelector() throws UIFrameworkException {
		// Obtained here so initialize can create the child parts; every item later built by
		// createItem comes from the same factory.
		this.factory = ReflectionUIPartsFactory.getInstance();
	}

	/**
	 * このUIPartsオブジェクトを初期化する。<br>
	 * 他のUIPartsオブジェクトを保持する<br>
	 * コンテナでは、子となるUIPartsオブジェクトの生成や初期化を行う。
	 * 
	 * @param context
	 *            ScreenContext
	 * 
	 * @throws UIFrameworkException
	 *             UIFrameworkExceptionが発生した場合
	 * 
	 */
	public void initialize(ScreenContext context) throws UIFrameworkException {
		// Kept for the listeners that create builds, so initialize must run before create.
		this.context = context;
		// Each child is created by type name and cast; a factory that returns another type for a
		// name fails here with a ClassCastException.
		this.nameRadioBtn = (UIPartsButton) this.factory.createComponentList("Button");
		this.codeRadioBtn = (UIPartsButton) this.factory.createComponentList("Button");
		this.searchBtn = (UIPartsButton) this.factory.createComponentList("LabelAreaButton");
		this.searchEditBox = (UIPartsTextEditableButton) this.factory.createComponentList("EditBox");
		this.searchEditBox.setUSBDialogMode(true);
		this.viewAllBtn = (UIPartsButton) this.factory.createComponentList("Button");
		this.recentBtn = (UIPartsButton) this.factory.createComponentList("Button");
		this.selectedLabelArea = (UIPartsExtraButton) this.factory.createComponentList("LabelAreaButton");
		this.resetBtn = (UIPartsButton) this.factory.createComponentList("Button");
		this.scrollList = (UIPartsCacheScrollList) this.factory.createGroup("TableListBox");
		this.pageUpBtn = (UIPartsButton) this.factory.createComponentList("Button");
		// The page buttons are attached to the scroll list, not to the window; create never adds
		// them to the window itself.
		this.scrollList.setPageUpButton(this.pageUpBtn);
		this.pageDownBtn = (UIPartsButton) this.factory.createComponentList("Button");
		this.scrollList.setPageDownButton(this.pageDownBtn);
		// The one page the list ever holds; rows for the current page go into it.
		this.itemsPage = (UIPartsCachePageImpl) this.factory.createPage("Group");
		this.scrollList.addPage(this.itemsPage);
	}

	/**
	 * 属性情報を設定する。設定した属性値に基づいて、コントロールの見た目や入力モードが決定される。 setAttributesのパラメータに渡された属性以外の値は、 既にコントロールにセットされている値、
	 * もしくはコントロール毎の初期値となる。
	 * 
	 * @param attributes
	 *            属性情報のMap。
	 * 
	 * @throws UIPartsException
	 *             UIPartsExceptionが発生した場合
	 */
	public void setAttributes(Map attributes) throws UIPartsException {
		// Stretch values are taken out of the caller's map before super.setAttributes sees it, so
		// the map passed in is changed; a non-numeric value throws NumberFormatException.
		if (attributes.containsKey("stretchX")) {
	        this.stretchX = Float.valueOf((String) attributes.get("stretchX"));
			attributes.remove("stretchX");
		}
		if (attributes.containsKey("stretchY")) {
	        this.stretchY = Float.valueOf((String) attributes.get("stretchY"));
			attributes.remove("stretchY");
		}

		// Width and height are only raised, to at least 360 by 126, and written back into the same
		// map before super applies it; for example "300" becomes "360", while "500" stays as
		// given.
		if (attributes.containsKey("width")) {
			int width = Integer.parseInt((String) attributes.get("width"));
			if (width < 360) {
				attributes.put("width", String.valueOf(360));
			}
		}
		if (attributes.containsKey("height")) {
			int height = Integer.parseInt((String) attributes.get("height"));
			if (height < 126) {
				attributes.put("height", String.valueOf(126));
			}
		}

		// The layout block below reads getRect after this call.
		super.setAttributes(attributes);

		// Example of the clamp: "0" or "-3" gives 6, "15" gives 10, "4" stays 4.
		if (attributes.containsKey("viewableItemNum")) {
			this.viewableItemNum = Integer.parseInt((String) attributes.get("viewableItemNum"));
			if (this.viewableItemNum <= 0) {
				this.viewableItemNum = 6;
			} else if (this.viewableItemNum > 10) {
				this.viewableItemNum = 10;
			}
		}
		if (attributes.containsKey("keyboardLanguage")) {
			this.keyboardLanguage = (String) attributes.get("keyboardLanguage");
		}
		if (attributes.containsKey("fontSize")) {
			this.fontSize = (String) attributes.get("fontSize");
		}

		// Titles and the selected caption are applied on every call, unlike the geometry, which is
		// set only once.
		if (attributes.containsKey(CustomUIPartsConstants.NAME_LABEL)) {
			this.nameRadioBtn.setTitle((String) attributes.get(CustomUIPartsConstants.NAME_LABEL));
		}
		if (attributes.containsKey(CustomUIPartsConstants.CODE_LABEL)) {
			this.codeRadioBtn.setTitle((String) attributes.get(CustomUIPartsConstants.CODE_LABEL));
		}
		if (attributes.containsKey(CustomUIPartsConstants.SEARCH_LABEL)) {
			this.searchBtn.setTitle((String) attributes.get(CustomUIPartsConstants.SEARCH_LABEL));
		}
		if (attributes.containsKey(CustomUIPartsConstants.VIEW_ALL_LABEL)) {
			this.viewAllBtn.setTitle((String) attributes.get(CustomUIPartsConstants.VIEW_ALL_LABEL));
		}
		if (attributes.containsKey(CustomUIPartsConstants.RECENT_LABEL)) {
			this.recentBtn.setTitle((String) attributes.get(CustomUIPartsConstants.RECENT_LABEL));
		}
		if (attributes.containsKey(CustomUIPartsConstants.RESET_LABEL)) {
			this.resetBtn.setTitle((String) attributes.get(CustomUIPartsConstants.RESET_LABEL));
		}
		if (attributes.containsKey(CustomUIPartsConstants.SELECTED_LABEL)) {
			this.selectedLabel = (String) attributes.get(CustomUIPartsConstants.SELECTED_LABEL);
			updateSelectedLabel();
		}

		// One-time layout: every rect comes from panel properties through computeRect, and some
		// widths are stretched to the right and bottom edges of this window's own rect.
		if (!this.laidOut) {
			Properties properties = CustomUIPartsUtil.loadPanelProperties(this);
			// These already include the 360 by 126 minimums applied above.
			int width = getRect().getWidth();
			int height = getRect().getHeight();
			this.nameRadioBtn.setRect(computeRect("nameRadioBtn", properties));
			this.codeRadioBtn.setRect(computeRect("codeRadioBtn", properties));
			// The button rect is kept because its height is used to centre the icon vertically.
			Rect rect = computeRect("searchBtn", properties);
			this.searchBtn.setRect(rect);
			Map labelAttributes = new HashMap();
			Rect labelRect = computeRect("searchBtn.label", properties);
			labelAttributes.put(AttributesConstant.ATTR_LABEL_RECT_X, String.valueOf(labelRect.getX()));
			labelAttributes.put(AttributesConstant.ATTR_LABEL_RECT_Y, String.valueOf(labelRect.getY()));
			labelAttributes.put(AttributesConstant.ATTR_LABEL_RECT_W, String.valueOf(labelRect.getWidth()));
			labelAttributes.put(AttributesConstant.ATTR_LABEL_RECT_H, String.valueOf(labelRect.getHeight()));
			// The icon is centred in the space left of the label: iconX = (labelX - iconW) / 2
			// when the label starts to the right of the icon's width, otherwise 0. The division is
			// on ints, so labelX 51 and iconW 30 give 21 / 2 = 10 before rounding.
			int iconX = 0;
			int iconW = Integer.parseInt(properties.getProperty("searchBtn.icon.w"));
			if (labelRect.getX() > iconW) {
				iconX = Math.round((labelRect.getX() - iconW) / 2);
			}
			// Same centring vertically: a button 40 high with an icon 24 high gives iconY = 8; an
			// icon as tall as the button or taller gives 0.
			int iconY = 0;
			int iconH = Integer.parseInt(properties.getProperty("searchBtn.icon.h"));
			if (rect.getHeight() > iconH) {
				iconY = Math.round((rect.getHeight() - iconH) / 2);
			}
			labelAttributes.put(AttributesConstant.ATTR_ATTRICON_X, String.valueOf(iconX));
			labelAttributes.put(AttributesConstant.ATTR_ATTRICON_Y, String.valueOf(iconY));
			// Only the label and icon placement are set now; shape, font and the icon itself are
			// added by the second setAttributes call on this button further down.
			this.searchBtn.setAttributes(labelAttributes);
			this.viewAllBtn.setRect(computeRect("viewAllBtn", properties));
			this.recentBtn.setRect(computeRect("recentBtn", properties));
			// The selected area runs from its configured x to the right edge: width 360 and x 100
			// give a width of 260. Its label is narrower by the gap counted on both sides.
			Map selectedCodeAttributes = new HashMap();
			Rect selectedCodeAreaRect = computeRect("selectedCodeLabelArea", properties);
			selectedCodeAttributes.put(AttributesConstant.ATTR_RECT_X, String.valueOf(selectedCodeAreaRect.getX()));
			selectedCodeAttributes.put(AttributesConstant.ATTR_RECT_Y, String.valueOf(selectedCodeAreaRect.getY()));
			selectedCodeAttributes.put(AttributesConstant.ATTR_RECT_W, String.valueOf(width - selectedCodeAreaRect.getX()));
			selectedCodeAttributes.put(AttributesConstant.ATTR_RECT_H, String.valueOf(selectedCodeAreaRect.getHeight()));
			Rect selectedCodeLabelRect = computeRect("selectedCodeLabelArea.label", properties);
			selectedCodeAttributes.put(AttributesConstant.ATTR_LABEL_RECT_X, String.valueOf(selectedCodeLabelRect.getX()));
			selectedCodeAttributes.put(AttributesConstant.ATTR_LABEL_RECT_Y, String.valueOf(selectedCodeLabelRect.getY()));
			selectedCodeAttributes.put(AttributesConstant.ATTR_LABEL_RECT_W, String.valueOf(width - selectedCodeAreaRect.getX() - 2
					* Integer.parseInt(properties.getProperty("selectedCodeLabelArea.lable.gap"))));
			selectedCodeAttributes.put(AttributesConstant.ATTR_LABEL_RECT_H, String.valueOf(selectedCodeLabelRect.getHeight()));
			this.selectedLabelArea.setAttributes(selectedCodeAttributes);
			// The reset button is right-aligned: x = width - buttonWidth - rightGap, for example
			// 360 - 60 - 10 = 290.
			Map resetBtnAttributes = new HashMap();
			Rect resetBtnRect = computeRect("resetBtn", properties);
			resetBtnAttributes.put(AttributesConstant.ATTR_RECT_X, String.valueOf(width - resetBtnRect.getWidth() - Integer.parseInt(properties.getProperty("resetBtn.gap.right"))));
			resetBtnAttributes.put(AttributesConstant.ATTR_RECT_Y, String.valueOf(resetBtnRect.getY()));
			resetBtnAttributes.put(AttributesConstant.ATTR_RECT_W, String.valueOf(resetBtnRect.getWidth()));
			resetBtnAttributes.put(AttributesConstant.ATTR_RECT_H, String.valueOf(resetBtnRect.getHeight()));
			this.resetBtn.setAttributes(resetBtnAttributes);

			// The list fills the window from its configured x and y to the right and bottom edges.
			Map scrollListAttributes = new HashMap();
			Rect scrollListRect = computeRect("scrollList", properties);
			scrollListAttributes.put(AttributesConstant.ATTR_RECT_X, String.valueOf(scrollListRect.getX()));
			scrollListAttributes.put(AttributesConstant.ATTR_RECT_Y, String.valueOf(scrollListRect.getY()));
			scrollListAttributes.put(AttributesConstant.ATTR_RECT_W, String.valueOf(width - scrollListRect.getX()));
			scrollListAttributes.put(AttributesConstant.ATTR_RECT_H, String.valueOf(height - scrollListRect.getY()));
			this.scrollList.setAttributes(scrollListAttributes);

			// The row area is the list rect less the inner gaps and less the column on the right
			// that holds the page buttons.
			this.listHeight = height - scrollListRect.getY() - Integer.parseInt(properties.getProperty("scrollList.gap.y"));
			this.listWidth = width - scrollListRect.getX() - Integer.parseInt(properties.getProperty("pageBtn.w"))
					- Integer.parseInt(properties.getProperty("scrollList.gap.x")) - Integer.parseInt(properties.getProperty("pageBtn.gap.x"))
					- Integer.parseInt(properties.getProperty("scrollList.gap.right"));

			// The two page buttons split the list height minus their gap and 2 more pixels;
			// listHeight 100 and gap 4 give (100 - 4 - 2) / 2 = 47 each.
			int pageUpBtnHeight = Math.round((this.listHeight - Integer.parseInt(properties.getProperty("pageBtn.gap.y")) - 2) / 2);
			// Page up sits right of the row area at the top gap; page down sits below it, offset
			// by one button height plus the gap.
			this.pageUpBtn.setRect(new Rect(this.listWidth + Integer.parseInt(properties.getProperty("scrollList.gap.x")) + Integer.parseInt(properties.getProperty("pageBtn.gap.x")), Integer
					.parseInt(properties.getProperty("scrollList.gap.y")), Integer.parseInt(properties.getProperty("pageUpBtn.w")), pageUpBtnHeight));

			this.pageDownBtn.setRect(new Rect(this.listWidth + Integer.parseInt(properties.getProperty("scrollList.gap.x")) + Integer.parseInt(properties.getProperty("pageBtn.gap.x")),
					pageUpBtnHeight + Integer.parseInt(properties.getProperty("pageBtn.gap.y")) + Integer.parseInt(properties.getProperty("scrollList.gap.y")), Integer
							.parseInt(properties.getProperty("pageDownBtn.w")), pageUpBtnHeight));

			// One icon offset centres the icons of both buttons, computed from the page-down icon
			// height.
			this.pageIconY = Math.round((pageUpBtnHeight - Integer.parseInt(properties.getProperty("pageDownBtn.iconH"))) / 2);

			// This second property set supplies appearance values (shapes, icons, alignment,
			// colours) and is cleared once the block has used it.
			Properties defaultProperties = CustomUIPartsUtil.loadPanelProperties(this);
			Map nameBtnAttributes = new HashMap();
			nameBtnAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
			nameBtnAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("nameRadioBtn.shape"));
			// The name button starts selected and the code button does not, so a new control
			// searches by name.
			nameBtnAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, AttributesConstant.TOGGLE_TYPE_RADIO);
			nameBtnAttributes.put(AttributesConstant.ATTR_SELECTED, Boolean.TRUE.toString());
			nameBtnAttributes.put(AttributesConstant.ATTR_ID, ITEM_ATTR_NAME);
			Map codeBtnAttributes = new HashMap();
			codeBtnAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
			codeBtnAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("codeRadioBtn.shape"));
			codeBtnAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, AttributesConstant.TOGGLE_TYPE_RADIO);
			codeBtnAttributes.put(AttributesConstant.ATTR_SELECTED, Boolean.FALSE.toString());
			codeBtnAttributes.put(AttributesConstant.ATTR_ID, ITEM_ATTR_CODE);
			Map searchBtnAttributes = new HashMap();
			searchBtnAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
			searchBtnAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("searchBtn.shape"));
			searchBtnAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, AttributesConstant.TOGGLE_TYPE_WINK);
			searchBtnAttributes.put(AttributesConstant.ATTR_ATTRICON, defaultProperties.getProperty("searchBtn.icon"));
			Map searchEditBoxAttributes = new HashMap();
			// The edit box starts hidden; its title is taken from the search label in this first
			// call's map only, not from later calls.
			searchEditBoxAttributes.put(AttributesConstant.ATTR_VISIBLE, Boolean.FALSE.toString());
			searchEditBoxAttributes.put(AttributesConstant.ATTR_TITLE, attributes.get(CustomUIPartsConstants.SEARCH_LABEL));
			// Without a keyboardLanguage attribute in this first call, no keyboard language is
			// passed to the edit box.
			if (this.keyboardLanguage != null) {
				searchEditBoxAttributes.put(AttributesConstant.ATTR_SKB_LANGUAGE, this.keyboardLanguage);
			}
			Map viewAllBtnAttributes = new HashMap();
			viewAllBtnAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
			viewAllBtnAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("viewAllBtn.shape"));
			viewAllBtnAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, AttributesConstant.TOGGLE_TYPE_WINK);
			Map recentBtnAttributes = new HashMap();
			recentBtnAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
			recentBtnAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("recentBtn.shape"));
			recentBtnAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, AttributesConstant.TOGGLE_TYPE_WINK);
			// The recent button starts disabled; a confirmed search or view-all enables it, and
			// RecentListener disables it again.
			recentBtnAttributes.put(AttributesConstant.ATTR_ENABLE, Boolean.FALSE.toString());
			Map selectedCodeLabelAttributes = new HashMap();
			selectedCodeLabelAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
			selectedCodeLabelAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("selectedCodeLabelArea.shape"));
			selectedCodeLabelAttributes.put(AttributesConstant.ATTR_ALIGNMENT, defaultProperties.getProperty("selectedCodeLabelArea.align"));
			selectedCodeLabelAttributes.put(AttributesConstant.ATTR_ATTRCOLOR_BG, defaultProperties.getProperty("selectedCodeLabelArea.backColor"));
			selectedCodeLabelAttributes.put(AttributesConstant.ATTR_INVARIABLE_SHAPE, Boolean.TRUE.toString());
			Map resetBtnAttributes2 = new HashMap();
			resetBtnAttributes2.put(AttributesConstant.ATTR_FONT, this.fontSize);
			resetBtnAttributes2.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("resetBtn.shape"));
			resetBtnAttributes2.put(AttributesConstant.ATTR_VISIBLE, defaultProperties.getProperty("resetBtn.visible"));
			// The reset button starts disabled; updateSelectedLabel enables it once an item with a
			// non-empty id is selected.
			resetBtnAttributes2.put(AttributesConstant.ATTR_ENABLE, Boolean.FALSE.toString());
			Map pageUpAttributes = new HashMap();
			pageUpAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, defaultProperties.getProperty("pageUpBtn.toggle"));
			pageUpAttributes.put(AttributesConstant.ATTR_ATTRICON, defaultProperties.getProperty("pageUpBtn.icon"));
			pageUpAttributes.put(AttributesConstant.ATTR_ATTRICON_X, defaultProperties.getProperty("pageUpBtn.iconX"));
			pageUpAttributes.put(AttributesConstant.ATTR_ATTRICON_Y, String.valueOf(this.pageIconY));
			pageUpAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("pageUpBtn.shape"));
			Map pageDownAttributes = new HashMap();
			pageDownAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, defaultProperties.getProperty("pageDownBtn.toggle"));
			pageDownAttributes.put(AttributesConstant.ATTR_ATTRICON, defaultProperties.getProperty("pageDownBtn.icon"));
			pageDownAttributes.put(AttributesConstant.ATTR_ATTRICON_X, defaultProperties.getProperty("pageDownBtn.iconX"));
			pageDownAttributes.put(AttributesConstant.ATTR_ATTRICON_Y, String.valueOf(this.pageIconY));
			pageDownAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("pageDownBtn.shape"));

			this.nameRadioBtn.setAttributes(nameBtnAttributes);
			this.codeRadioBtn.setAttributes(codeBtnAttributes);
			// The two buttons are grouped as a radio pair; getSearchCondition checks only
			// codeRadioBtn and treats anything else as a name search.
			UIPartsCacheRadioBtnGroup radioGroup = new UIPartsCacheRadioBtnGroup();
			radioGroup.add(this.nameRadioBtn);
			radioGroup.add(this.codeRadioBtn);

			this.searchBtn.setAttributes(searchBtnAttributes);
			this.searchEditBox.setAttributes(searchEditBoxAttributes);
			this.viewAllBtn.setAttributes(viewAllBtnAttributes);
			this.recentBtn.setAttributes(recentBtnAttributes);
			this.selectedLabelArea.setAttributes(selectedCodeLabelAttributes);
			this.resetBtn.setAttributes(resetBtnAttributes2);

			this.pageUpBtn.setAttributes(pageUpAttributes);
			this.pageDownBtn.setAttributes(pageDownAttributes);

			defaultProperties.clear();
		}
		// Set even when the block was skipped, so only the first call ever lays out.
		this.laidOut = true;
	}

	/**
	 * リスナを設定します。これにより、コントロールに対しイベントを行った場合、リスナから伝播されます。
	 * 
	 * @param eventType
	 *            イベントタイプ
	 * @param listener
	 *            リスナ
	 */
	public void setActionListener(String eventType, UIPartsActionListener listener) {
		// Only two event types are stored and others are ignored; onSearch is matched ignoring
		// case, while onSelectStatusChanged must match exactly here.
		if (EVENT_ON_SEARCH.equalsIgnoreCase(eventType)) {
			this.searchListener = listener;
		} else if (EVENT_ON_SELECT_STATUS_CHANGED.equals(eventType)) {
			this.selectStatusListener = listener;
		}
	}

	/**
	 * 指定したイベントタイプのリスナを取得。
	 * 
	 * @param eventType
	 *            イベントタイプ
	 * @return リスナ
	 */
	public UIPartsActionListener getActionListener(String eventType) {
		// Returns null for any other event type or for one never registered.
		if (EVENT_ON_SEARCH.equalsIgnoreCase(eventType)) {
			return this.searchListener;
		} else if (EVENT_ON_SELECT_STATUS_CHANGED.equalsIgnoreCase(eventType)) {
			return this.selectStatusListener;
		} else {
			return null;
		}
	}

	/**
	 * 拡張データを設定する。このコントロールでは何もしない。
	 * 
	 * @param node
	 *            拡張データ
	 * @throws UIFrameworkException
	 *             UIFrameworkExceptionが発生した場合
	 */
	public void setExtensionData(Element node) throws UIFrameworkException {
	}

	/**
	 * 必須入力でコードが未選択の場合はfalseを返す。
	 * 
	 * @return 入力済みかどうか
	 */
	public boolean isRequiredInput() {
		// The lazily created selected item always has a code attribute, so a required control with
		// nothing selected reports false, and one with a non-empty code reports true.
		if (super.required) {
			UIPartsCacheItemImpl selectedItem = getSelectedItem();
			if (selectedItem.getAttribute(ITEM_ATTR_CODE).equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * アプリ側の情報を基にコンポーネントの内容を設定します。
	 * 
	 * @param param
	 *            コンポーネントに設定する値
	 * @throws UIFrameworkException
	 *             UIFrameworkExceptionが発生した場合
	 */
	public void setResult(Map param) throws UIFrameworkException {
		try {
			// The count must be an Integer, or the cast throws; 13 hits at 6 per page give
			// ceil(2.17) = 3 pages.
			if (param.containsKey(SEARCH_RESULT_TOTAL_COUNT)) {
				this.searchPageCount = (int) Math.ceil(((Integer) param.get(SEARCH_RESULT_TOTAL_COUNT)).intValue() / (float) this.viewableItemNum);
			}
			// The selected item is updated in place, creating the empty one first if needed,
			// rather than replaced with a new object.
			if (param.containsKey(SELECTED_ITEM_ID)) {
				Map attributes = new HashMap();
				attributes.put(ITEM_ATTR_ID, (String) param.get(SELECTED_ITEM_ID));
				attributes.put(ITEM_ATTR_CODE, (String) param.get(SELECTED_ITEM_CODE));
				attributes.put(ITEM_ATTR_NAME, (String) param.get(SELECTED_ITEM_NAME));
				attributes.put(ITEM_ATTR_LABEL, (String) param.get(SELECTED_ITEM_LABEL));
				getSelectedItem().setAttributes(attributes);
			}
			if (param.containsKey(SEARCH_RESULT_ITEMS)) {
				List items = (List) param.get(SEARCH_RESULT_ITEMS);
				String resultItemType = (String) param.get(SEARCH_RESULT_ITEM_TYPE);
				// Recent results are also kept in recentItems for RecentListener; searchFailed
				// resets all four page counters before the items are shown. Every type then goes
				// through setItems.
				if (SEARCH_RESULT_ITEM_TYPE_RECENT.equals(resultItemType)) {
					this.recentItems.clear();
					this.recentItems.addAll(items);
				} else if (RESULT_ITEM_TYPE_SEARCH_FAILED.equals(resultItemType)) {
					this.nextSearchPage = 1;
					this.searchPageCount = 1;
					this.itemPage = 1;
					this.itemPageCount = 1;
				}
				setItems(items);
			}
			// A non-empty selected id is passed to the scroll list state as a one-element array,
			// so the list is told which row is selected after new rows arrive.
			String id = getSelectedItem().getAttribute(ITEM_ATTR_ID);
			if (!id.equals("")) {
				UIPartsStateImpl scrollListState = new UIPartsStateImpl();
				String[] selected = { id };
				scrollListState.put(AttributesConstant.ATTR_SP_INFO_1, selected);
				this.scrollList.setUIPartsState(scrollListState);
			}
			updateSelectedLabel();
		} catch (UIPartsException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * コントロールのアイテムを設定する
	 * 
	 * @param items
	 *            直接ではなく、指定リストのコピーをコントロールのアイテムとする。 コレクション内の先頭から順番に表示される。
	 * 
	 * @throws UIFrameworkException
	 *             UIFrameworkExceptionが発生した場合
	 */
	public void setItems(List items) throws UIFrameworkException {
		// A null list shows as empty. The list is copied, but its maps are shared with the caller.
		if (items == null) {
			items = new ArrayList();
		}
		this.items.clear();
		this.items.addAll(items);
		// Example: 14 items at 6 per page give ceil(2.33) = 3 local pages; an empty list gives 0,
		// which becomes 1.
		int count = (int) Math.ceil(this.items.size() / (float) this.viewableItemNum);
		if (count > 1) {
			this.itemPageCount = count;
		} else {
			this.itemPageCount = 1;
		}
		// The whole-result page count is raised to at least the local page count, for results that
		// came without a total count or with a smaller one.
		if (this.searchPageCount < this.itemPageCount) {
			this.searchPageCount = this.itemPageCount;
		}
		showItemPage();
	}

	/**
	 * スクロールボタンを更新し、表示状態であれば画面へ描画し、非表示であれば破棄する。
	 */
	public void show() {
		// The page buttons are refreshed first, so their state is current whether the window is
		// drawn or disposed.
		updateScrollButtons();
		if (!isVisible()) {
			super.dispose();
		} else {
			super.show();
		}
	}

	/**
	 * 現在検索している条件情報を返す。
	 * 
	 * @return 条件情報 以下のキーでMapが戻される。 searchTarget:"name"or "code" searchText:検索する文字列
	 *         nextPage:要求する検索結果のページ番号。 viewableItemNum:表示アイテム数
	 */
	public Map getSearchCondition() {
		// Example result: target "code", text "abc" from stored " abc ", nextPage "2",
		// viewableItemNum "6".
		Map condition = new HashMap();
		if (this.codeRadioBtn.isSelected()) {
			condition.put(SEARCH_CONDITION_TARGET, ITEM_ATTR_CODE);
		} else {
			condition.put(SEARCH_CONDITION_TARGET, ITEM_ATTR_NAME);
		}
		if (this.searchText == null) {
			condition.put(SEARCH_CONDITION_TEXT, "");
		} else {
			condition.put(SEARCH_CONDITION_TEXT, this.searchText.trim());
		}
		condition.put(SEARCH_CONDITION_NEXT_PAGE, String.valueOf(this.nextSearchPage));
		condition.put(SEARCH_CONDITION_VIEWABLE_ITEM_NUM, String.valueOf(this.viewableItemNum));
		return condition;
	}

	/**
	 * 選択しているアイテムを取得する。
	 * 
	 * @return UIPartsItemCacheの実装。 Map形式で取り扱える属性は次の４つ。
	 *         id:アプリ固有のID。 code:コード値。
	 *         name:アイテムの名前。
	 *         label:コントロールのアイテムエリアに表示する文字列。
	 */
	public UIPartsCacheItemImpl getSelectedItem() {
		// Lazy creation means callers, the label refresh and isRequiredInput among them, can read
		// attributes without null checks, even right after clearSelection.
		if (this.selectedItem == null) {
			this.selectedItem = new UIPartsCacheItemImpl();
			Map attributes = new HashMap();
			attributes.put(ITEM_ATTR_ID, "");
			attributes.put(ITEM_ATTR_CODE, "");
			attributes.put(ITEM_ATTR_NAME, "");
			attributes.put(ITEM_ATTR_LABEL, "");
			try {
				this.selectedItem.setAttributes(attributes);
			} catch (UIPartsException e) {
		        e.printStackTrace();
			}
		}
		return this.selectedItem;
	}

	/**
	 * 選択済みのラベルを更新します。
	 */
	private void updateSelectedLabel() {
		// The area text is the caption, a newline, then the item label when an item is selected;
		// with no selection only the caption and newline remain.
		StringBuffer buf = new StringBuffer();
		buf.append(this.selectedLabel).append("\n");
		if (getSelectedItem().getId().equals("")) {
			this.resetBtn.setEnabled(false);
		} else {
			// Reading the field directly works because getSelectedItem on the line above has just
			// ensured it is not null.
			buf.append(this.selectedItem.getAttribute(ITEM_ATTR_LABEL));
			this.resetBtn.setEnabled(true);
		}
		Map attributes = new HashMap();
		attributes.put("label", buf.toString());
		try {
			this.selectedLabelArea.setAttributes(attributes);
		} catch (UIPartsException e) {
	        e.printStackTrace();
		}
		this.selectedLabelArea.repaint();
	}

	/**
	 * アイテムリストを画面へ描画します。
	 */
	private void showItemPage() {
		// The page is emptied first, so an empty items list leaves no rows, and the buttons are
		// still refreshed at the end.
		this.itemsPage.removeAllItem();
		if (this.items == null) {
			return;
		}
		int itemSize = this.items.size();
		// The loop below treats range[0] as the 1-based first position and stops before 0-based
		// index range[1]; with range {7, 12}, indices 6 to 11 are shown.
		int[] range = CustomUIPartsUtil.getPageRange(itemSize, this.itemPage, this.viewableItemNum);
		if (itemSize > 0) {
			for (int i = 0; i < this.viewableItemNum; i++) {
				int no = range[0] - 1 + i;
				if ((no < this.items.size()) && (no < range[1])) {
					// Each row gets a shallow clone of the item's map, so setting attributes on
					// the row does not change the map kept in items; an element that is not a
					// HashMap throws here.
					Map attributes = (Map) ((HashMap) this.items.get(no)).clone();
					this.itemsPage.add(createItem(attributes));
				}
			}
		}
		updateScrollButtons();
	}

	/**
	 * アイテムを生成します。
	 * 
	 * @param attributes
	 *            属性値
	 * @return アイテム
	 */
	private UIPartsCacheItemImpl createItem(Map attributes) {
		// If the factory call fails, null is returned; if only setAttributes fails, the item is
		// returned without its attributes. Both errors are printed.
		UIPartsCacheItemImpl item = null;
		try {
			item = (UIPartsCacheItemImpl) this.factory.createItem("Page");
			item.setAttributes(attributes);
		} catch (UIFrameworkException e) {
		    e.printStackTrace();
		} catch (UIPartsException e) {
		    e.printStackTrace();
		}
		return item;
	}

	/**
	 * プロパティ設定値を座標とサイズに変換します。
	 * 
	 * @param name
	 *            設定値キー
	 * @param properties
	 *            設定値読み込み
	 * @return RECT 座標と幅と高さ
	 */
	private Rect computeRect(String name, Properties properties) {
		// Uses the "CodeSelector" panel name and the current stretch factors, so rects taken
		// during the first layout reflect stretch values from that same call.
		return CustomUIPartsUtil.getRect(name, properties, "CodeSelector", this.stretchX, this.stretchY);
	}

	/**
	 * 検索結果のスクロールボタンを更新します。
	 */
	private void updateScrollButtons() {
		// Page down is enabled only before the last page of the whole result and page up only
		// after the first, each also only while the control itself is enabled; page 1 of 3 gives
		// down on and up off.
		if (this.nextSearchPage < this.searchPageCount) {
			this.pageDownBtn.setEnabled(isEnabled());
		} else {
			this.pageDownBtn.setEnabled(false);
		}
		if (this.nextSearchPage > 1) {
			this.pageUpBtn.setEnabled(isEnabled());
		} else {
			this.pageUpBtn.setEnabled(false);
		}
		this.pageDownBtn.repaint();
		this.pageUpBtn.repaint();
	}

	/**
	 * 選択を解除します。
	 */
	static void clearSelection(CodeSelector dialog) {
		// Nulling the field makes the next getSelectedItem return a fresh empty item; every row on
		// the current page is also marked unselected. The label is not refreshed here, so callers
		// follow with refreshSelectedLabel.
		dialog.selectedItem = null;
		dialog.scrollList.cancelSelected();
		for (int i = 0; i < dialog.itemsPage.getItemCount(); i++) {
			UIPartsCacheItemImpl item = dialog.itemsPage.get(i);
			Map attributes = new HashMap();
			attributes.put(AttributesConstant.ATTR_SELECTED, Boolean.FALSE.toString());
			try {
				item.setAttributes(attributes);
			} catch (UIPartsException e) {
		        e.printStackTrace();
			}
		}
	}

	/**
	 * 選択済ラベルを更新します。
	 */
	static void refreshSelectedLabel(CodeSelector dialog) {
		dialog.updateSelectedLabel();
	}

	/**
	 * 選択リスナを取得します。
	 * 
	 * @return 選択リスナ
	 */
	static UIPartsActionListener getSelectStatusListener(CodeSelector dialog) {
		return dialog.selectStatusListener;
	}

	/**
	 * 次のページ数を初期化します。
	 * 
	 * @return 次のページ数
	 */
	static int resetNextSearchPage(CodeSelector dialog, int nextSearchPage) {
		// The second argument is ignored; the page always becomes 1.
		dialog.nextSearchPage = 1;
		return dialog.nextSearchPage;
	}

	/**
	 * 最近のアイテムを取得します。
	 * 
	 * @return 最近のアイテムリスト
	 */
	static List getRecentItems(CodeSelector dialog) {
		// Returns the live list, not a copy.
		return dialog.recentItems;
	}

	/**
	 * 一覧表示件数を取得します。
	 * 
	 * @return 一覧表示件数
	 */
	static int getViewableItemNum(CodeSelector dialog) {
		return dialog.viewableItemNum;
	}

	/**
	 * 一覧のページ数を設定します。
	 * 
	 * @param dialog
	 *            コード選択ダイアログ
	 * @param itemPageCount
	 *            一覧のページ数
	 * @return 一覧のページ数
	 */
	static int setItemPageCount(CodeSelector dialog, int itemPageCount) {
		dialog.itemPageCount = itemPageCount;
		return dialog.itemPageCount;
	}

	/**
	 * 検索結果のページ数を設定します。
	 * 
	 * @param dialog
	 *            コード選択ダイアログ
	 * @param searchPageCount
	 *            検索結果のページ数
	 * @return 検索結果のページ数
	 */
	static int setSearchPageCount(CodeSelector dialog, int searchPageCount) {
		dialog.searchPageCount = searchPageCount;
		return dialog.searchPageCount;
	}

	/**
	 * 一覧ページ数を取得します。
	 * 
	 * @return 一覧ページ数
	 */
	static int getItemPageCount(CodeSelector dialog) {
		return dialog.itemPageCount;
	}

	/**
	 * 一覧表示ページを設定します。
	 * 
	 * @param itemPage
	 *            一覧表示ページ
	 * @return itemPage 一覧表示ページ
	 */
	static int setItemPage(CodeSelector dialog, int itemPage) {
		dialog.itemPage = itemPage;
		return dialog.itemPage;
	}

	/**
	 * アイテムリストを取得します。
	 * 
	 * @return アイテムリスト
	 */
	static List getItems(CodeSelector dialog) {
		// Returns the live list; RecentListener clears and refills it directly.
		return dialog.items;
	}

	/**
	 * アイテムページを再構築します。
	 */
	static void rebuildItemPage(CodeSelector dialog) {
		dialog.showItemPage();
	}

	/**
	 * 最近のボタンを取得します。
	 * 
	 * @return 最近のボタン
	 */
	static UIPartsButton getRecentBtn(CodeSelector dialog) {
		return dialog.recentBtn;
	}

	/**
	 * 検索テキストを設定します。
	 * 
	 * @return 検索テキスト
	 */
	static String setSearchText(CodeSelector dialog, String searchText) {
		dialog.searchText = searchText;
		return dialog.searchText;
	}

	/**
	 * 検索テキストボックスを取得します。
	 * 
	 * @return 検索テキストボックス
	 */
	static UIPartsTextEditableButton getSearchEditBox(CodeSelector dialog) {
		return dialog.searchEditBox;
	}

	/**
	 * 検索リスナを取得します。
	 * 
	 * @return 検索リスナ
	 */
	static UIPartsActionListener getSearchListener(CodeSelector dialog) {
		return dialog.searchListener;
	}

	/**
	 * 選択中アイテムを設定します。
	 * 
	 * @param selectedItem
	 *            選択中アイテム
	 * @return 選択中アイテム
	 */
	static UIPartsCacheItemImpl setSelectedItem(CodeSelector dialog, UIPartsCacheItemImpl selectedItem) {
		dialog.selectedItem = selectedItem;
		return dialog.selectedItem;
	}

	/**
	 * 次の検索ページ数を取得します。
	 * 
	 * @return 次の検索ページ数
	 */
	static int getNextSearchPage(CodeSelector dialog) {
		return dialog.nextSearchPage;
	}

	/**
	 * 次の検索ページ数をデクリメントします。
	 * 
	 * @return 次の検索ページ数
	 */
	static int decrementNextSearchPage(CodeSelector dialog) {
		// Postfix decrement: the returned value is the page before the change; callers ignore it.
		return dialog.nextSearchPage--;
	}

	/**
	 * 一覧ページをデクリメントします。
	 * 
	 * @return 一覧ページ数
	 */
	static int decrementItemPage(CodeSelector dialog) {
		// Returns the page before the decrement.
		return dialog.itemPage--;
	}

	/**
	 * 一覧ページを取得します。
	 * 
	 * @return 一覧ページ数
	 */
	static int getItemPage(CodeSelector dialog) {
		return dialog.itemPage;
	}

	/**
	 * 検索ページ数を取得します。
	 * 
	 * @return 検索ページ数
	 */
	static int getSearchPageCount(CodeSelector dialog) {
		return dialog.searchPageCount;
	}

	/**
	 * 次の検索ページをインクリメントします。
	 * 
	 * @return 次の検索ページ数
	 */
	static int incrementNextSearchPage(CodeSelector dialog) {
		// Returns the page before the increment.
		return dialog.nextSearchPage++;
	}

	/**
	 * 一覧ページをインクリメントします。
	 * 
	 * @return 一覧ページ数
	 */
	static int incrementItemPage(CodeSelector dialog) {
		// Returns the page before the increment.
		return dialog.itemPage++;
	}

	/**
	 * コンテナ作成します。各コンポーネントの配置とリスナの配備をします。
	 */
	public void create() {
		// Listeners get the context stored by initialize. Selection goes through the list's
		// multi-button action, paging through its coercive scroll actions.
		this.viewAllBtn.setActionListener(AttributesConstant.ACTION_BTN, new ViewAllResetListener(this.context));
		this.searchBtn.setActionListener(AttributesConstant.ACTION_BTN, new SearchClearListener(this.context));
		this.searchEditBox.setActionListener(AttributesConstant.ACTION_OK, new SearchTextListener(this.context));
		this.searchEditBox.setActionListener(AttributesConstant.ACTION_CANCEL, new CancelListener(this.context));
		this.scrollList.setActionListener(AttributesConstant.ACTION_COERCIVE_SCROLL_ITEM_UP, new ScrollItemUpListener(this.context));
		this.scrollList.setActionListener(AttributesConstant.ACTION_COERCIVE_SCROLL_ITEM_DOWN, new ScrollItemDownListener(this.context));
		this.scrollList.setActionListener(UIPartsCacheScrollList.ACTION_MULTIBTN, new ItemSelectListener(this.context));
		this.recentBtn.setActionListener(AttributesConstant.ACTION_BTN, new RecentListener(this.context));
		this.resetBtn.setActionListener(AttributesConstant.ACTION_BTN, new ResetButtonListener(this.context));

		Properties defaultProperties = CustomUIPartsUtil.loadPanelProperties(this);
		Map scrollListAttributes = new HashMap();
		scrollListAttributes.put(AttributesConstant.ATTR_FONT, this.fontSize);
		scrollListAttributes.put(AttributesConstant.ATTR_SHAPE, defaultProperties.getProperty("scrollList.shape"));
		scrollListAttributes.put(AttributesConstant.ATTR_ITEM_SHAPE, defaultProperties.getProperty("scrollList.itemShape"));
		scrollListAttributes.put(AttributesConstant.ATTR_TOGGLE_TYPE, defaultProperties.getProperty("scrollList.toggle"));
		scrollListAttributes.put(AttributesConstant.ATTR_CURRENT_PAGE, defaultProperties.getProperty("scrollList.currentPage"));
		scrollListAttributes.put(AttributesConstant.ATTR_ALL_PAGE_COUNT, defaultProperties.getProperty("scrollList.totalPage"));
		scrollListAttributes.put(AttributesConstant.ATTR_LIST_AREA_RECT_X, defaultProperties.getProperty("scrollList.itemArea.x"));
		scrollListAttributes.put(AttributesConstant.ATTR_LIST_AREA_RECT_Y, defaultProperties.getProperty("scrollList.itemArea.y"));

		// Row height is listHeight divided by rows per page on ints, for example 100 / 6 = 16;
		// listHeight comes from the first setAttributes, which must therefore run before create.
		int itemHeight = Math.round(this.listHeight / this.viewableItemNum);
		scrollListAttributes.put(AttributesConstant.ATTR_ONE_ITEM_H, String.valueOf(itemHeight));

		scrollListAttributes.put(AttributesConstant.ATTR_LIST_AREA_RECT_W, String.valueOf(this.listWidth));
		scrollListAttributes.put(AttributesConstant.ATTR_LIST_AREA_RECT_H, String.valueOf(this.listHeight));
		scrollListAttributes.put(AttributesConstant.ATTR_SELECTABLE_TYPE, Boolean.TRUE.toString());
		scrollListAttributes.put(AttributesConstant.ATTR_MULTIPLE_SELECTION, Boolean.FALSE.toString());
		scrollListAttributes.put(AttributesConstant.ATTR_LIST_DISPLAY_SIZE, String.valueOf(this.viewableItemNum));
		scrollListAttributes.put(AttributesConstant.ATTR_CONTROL_SCROLLBTN_ENABLED, Boolean.TRUE.toString());
		try {
			this.scrollList.setAttributes(scrollListAttributes);
		} catch (UIPartsException e) {
		    e.printStackTrace();
		}
		defaultProperties.clear();

		// The page buttons and itemsPage are not added here because they belong to the scroll
		// list; super.create runs only after all children are added.
		super.add(this.nameRadioBtn);
		super.add(this.codeRadioBtn);
		super.add(this.searchBtn);
		super.add(this.searchEditBox);
		super.add(this.viewAllBtn);
		super.add(this.recentBtn);
		super.add(this.selectedLabelArea);
		super.add(this.resetBtn);
		super.add(this.scrollList);
		super.create();
	}

	/**
	 * アイテム選択リスナです。
	 */
	private final class ItemSelectListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public ItemSelectListener(ScreenContext context) {
			super(context);
		}

		/**
		 * Painting is held off while the state changes and restored in finally, with a full screen
		 * repaint even if a step throws.
		 */
		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				UIPartsCacheItemImpl tmpItem = (UIPartsCacheItemImpl) ((EventObject) event).getSource();
				boolean change = false;
				// Rows are matched by code. Tapping the selected row clears the selection; tapping
				// another row selects it. Either way the status listener fires only on a change
				// between none and some: selecting with nothing selected, or deselecting.
				// Switching from one item to another does not fire it.
				if (selector.getSelectedItem().getAttribute(ITEM_ATTR_CODE).equals(tmpItem.getAttribute(ITEM_ATTR_CODE))) {
					CodeSelector.clearSelection(selector);
					change = true;
				} else {
					if (selector.getSelectedItem().getId().equals("")) {
						change = true;
					}
					CodeSelector.setSelectedItem(selector, tmpItem);
				}
				CodeSelector.refreshSelectedLabel(selector);
				if ((change) && (null != CodeSelector.getSelectStatusListener(selector))) {
					CodeSelector.getSelectStatusListener(selector).actionPerformed(event);
				}
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}

	/**
	 *スクロールダウンボタンです。
	 */
	private final class ScrollItemDownListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public ScrollItemDownListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				// Nothing moves on the last page of the whole result. Otherwise the overall page
				// advances and, if the local items have another page, only the local page moves;
				// if not, the search listener fires with the new nextPage already set, and the
				// local page restarts at 1.
				if (CodeSelector.getNextSearchPage(selector) < CodeSelector.getSearchPageCount(selector)) {
					CodeSelector.incrementNextSearchPage(selector);
					if (CodeSelector.getItemPage(selector) < CodeSelector.getItemPageCount(selector)) {
						CodeSelector.incrementItemPage(selector);
					} else {
						if (null != CodeSelector.getSearchListener(selector)) {
							CodeSelector.getSearchListener(selector).actionPerformed(event);
						}
						// Example: 12 items held at 6 per page (2 local pages), nextSearchPage 2
						// of 5 on local page 2; a press makes nextSearchPage 3, fires the search,
						// and sets itemPage to 1.
						CodeSelector.setItemPage(selector, 1);
					}
				}
				// The page is redrawn from the final itemPage, even after the listener has
				// delivered new items.
				CodeSelector.rebuildItemPage(selector);
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}

	/**
	 *スクロールアップボタンです。
	 */
	private final class ScrollItemUpListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public ScrollItemUpListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				// The overall page and the local page step back together; when the local page
				// drops below 1, the previous chunk is requested and the local page moves to the
				// last page of the items then held.
				if (CodeSelector.getNextSearchPage(selector) > 1) {
					CodeSelector.decrementNextSearchPage(selector);
					CodeSelector.decrementItemPage(selector);
					if (CodeSelector.getItemPage(selector) < 1) {
						if (null != CodeSelector.getSearchListener(selector)) {
							CodeSelector.getSearchListener(selector).actionPerformed(event);
						}
						// The page count is read after the listener runs, so it reflects any items
						// that setResult delivered during that call.
						CodeSelector.setItemPage(selector, CodeSelector.getItemPageCount(selector));
					}
				}
				CodeSelector.rebuildItemPage(selector);
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}

	/**
	 * 検索入力キャンセルボタンです。
	 */
	private final class CancelListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public CancelListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			// Only the edit box text is cleared; the stored search text and the page counters keep
			// their values.
			CodeSelector.getSearchEditBox(selector).setValue("");
		}
	}
	
	/**
	 *  検索ボタンです。
	 */
	private final class SearchClearListener extends UIActionListener {

		private final CodeSelector selector = CodeSelector.this;
		
		public SearchClearListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			// The edit box is cleared before the button event is sent to it, so it opens empty. The
			// stored text stays until a search is entered, so a cancelled input keeps the current
			// filter for the next page.
			CodeSelector.getSearchEditBox(selector).setValue("");
			CodeSelector.getSearchEditBox(selector).sendEvent(AttributesConstant.ACTION_BTN);
		}
	}

	/**
	 * 検索入力決定ボタンです。
	 */
	private final class SearchTextListener extends UIActionListener {

		private final CodeSelector selector = CodeSelector.this;
		
		public SearchTextListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				// The stored text is the full input, trimmed later in getSearchCondition. All page
				// counters go back to 1 before the listener fires, so the condition it reads asks
				// for page 1.
				CodeSelector.setSearchText(selector, CodeSelector.getSearchEditBox(selector).getInputFullText());
				CodeSelector.resetNextSearchPage(selector, 1);
				CodeSelector.setSearchPageCount(selector, 1);
				CodeSelector.setItemPage(selector, 1);
				CodeSelector.setItemPageCount(selector, 1);
				CodeSelector.getRecentBtn(selector).setEnabled(true);
				CodeSelector.getSearchEditBox(selector).setValue("");
				if (CodeSelector.getSearchListener(selector) != null) {
					CodeSelector.getSearchListener(selector).actionPerformed(event);
				}
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}

	/**
	 * すべてボタンです。
	 */
	private final class ViewAllResetListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public ViewAllResetListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				// Same as a confirmed search but with empty text, so the condition reports "" as
				// the search text.
				CodeSelector.setSearchText(selector, "");
				CodeSelector.resetNextSearchPage(selector, 1);
				CodeSelector.setSearchPageCount(selector, 1);
				CodeSelector.setItemPage(selector, 1);
				CodeSelector.setItemPageCount(selector, 1);
				CodeSelector.getRecentBtn(selector).setEnabled(true);
				CodeSelector.getSearchEditBox(selector).setValue("");
				if (CodeSelector.getSearchListener(selector) != null) {
					CodeSelector.getSearchListener(selector).actionPerformed(event);
				}
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}

	/**
	 *  最近のボタンです。
	 */
	private final class RecentListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public RecentListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				// Shows the recent items locally without firing the search listener. Example: 8
				// recent items at 6 per page give 2 pages. Both page counts match and both
				// counters restart at 1, so the scroll listeners move them together.
				CodeSelector.resetNextSearchPage(selector, 1);
				int count = (int) Math.ceil(CodeSelector.getRecentItems(selector).size() / (float) CodeSelector.getViewableItemNum(selector));
				if (count > 1) {
					CodeSelector.setItemPageCount(selector, count);
				} else {
					CodeSelector.setItemPageCount(selector, 1);
				}
				CodeSelector.setSearchPageCount(selector, CodeSelector.getItemPageCount(selector));
				CodeSelector.setItemPage(selector, 1);
				CodeSelector.getItems(selector).clear();
				CodeSelector.getItems(selector).addAll(CodeSelector.getRecentItems(selector));
				CodeSelector.rebuildItemPage(selector);
				// Disabled while the recent list is shown; a confirmed search or view-all enables
				// it again.
				CodeSelector.getRecentBtn(selector).setEnabled(false);
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}

	/**
	 * リセットボタンです。
	 */
	private final class ResetButtonListener extends UIActionListener {
		
		private final CodeSelector selector = CodeSelector.this;
		
		public ResetButtonListener(ScreenContext context) {
			super(context);
		}

		public final void actionPerformed(ActionEvent event) throws UIPartsException {
			try {
				UIPartsSystem.getInstance().setImmediatePaint(false);
				// The selection is cleared and the label redrawn, which also disables the reset
				// button; unlike row selection, the status listener fires on every press.
				CodeSelector.clearSelection(selector);
				CodeSelector.refreshSelectedLabel(selector);
				if (null != CodeSelector.getSelectStatusListener(selector)) {
					CodeSelector.getSelectStatusListener(selector).actionPerformed(event);
				}
			} finally {
				UIPartsSystem.getInstance().setImmediatePaint(true);
				CustomUIPartsUtil.repaintScreen(this._context);
			}
		}
	}
}
