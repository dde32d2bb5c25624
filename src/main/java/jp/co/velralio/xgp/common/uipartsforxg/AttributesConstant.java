/*
 * Collects the string keys and values that UI parts exchange: attribute names for geometry, state,
 * icons, colors, paging, lists, trees, dialogs and image previews, then event names, button names
 * and the allowed values of a few attributes. Every member is a public static final String or int
 * with a literal initializer, so the class holds no mutable state and needs no call order. Many
 * keys come in families that share one naming pattern, such as a plain key with enabled, selected,
 * disabled and selected-disabled variants, or x, y, width and height for one rectangle. Event
 * names, button names and toggle codes that belong together stay in step only through their
 * literals; nothing in the class links them.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * Each field is a constant with a literal initializer, so the Java compiler copies its value into
 * every class that reads it. After a value changes, those classes must be recompiled or they keep
 * using the old string or number.
 */
public class AttributesConstant {

    /**
     * These five numbered keys have identifier-like values instead of readable names. Each value
     * differs from every other key in the class, so a lookup with one of them cannot match another
     * attribute.
     */
    public static final String ATTR_SP_INFO_1 = "u5D8A208C-C31A-450f-B15E-0AC85791D985";

    public static final String ATTR_SP_INFO_2 = "uB687E850-D9C6-4413-9F37-CA602A7F2E0F";

    public static final String ATTR_SP_INFO_3 = "u60436E4F-1A6A-410f-878C-9541E86EAB5C";

    public static final String ATTR_SP_INFO_4 = "u03FD9BE3-4AA8-4afd-8A45-1F7CDB0B98E6";

    public static final String ATTR_SP_INFO_5 = "uFF67D476-9719-44b3-855C-767BD682E15B";

    /**
     * Spelled out as a full camel-case phrase, so it does not clash with the shorter scroll keys
     * such as scrollVisible or scrollItemNum further down.
     */
    public static final String ATTR_CONTROL_SCROLLBTN_ENABLED = "controlScrollButtonEnabled";

    /**
     * Upper case with underscores, unlike the camel-case attribute keys. Because string equality
     * in Java is case-sensitive and no other value here equals it, it cannot collide with any of
     * them.
     */
    public static final String STATE_TYPE = "STATE_DATA_TYPE";

    public static final String ATTR_VALUE = "value";

    /**
     * The part's own rectangle. The label, item area, dialog, active node, return button, preview
     * region and locator rectangles below follow the same x, y, width, height pattern, each with
     * its own prefix in the value.
     */
    public static final String ATTR_RECT_X = "x";

    public static final String ATTR_RECT_Y = "y";

    public static final String ATTR_RECT_W = "width";

    public static final String ATTR_RECT_H = "height";

    public static final String ATTR_ID = "id";

    public static final String ATTR_ENABLE = "enabled";

    public static final String ATTR_VISIBLE = "visible";

    public static final String ATTR_APPEARANCE_TYPE = "appearance";

    public static final String ATTR_FONT = "fontSize";

    public static final String ATTR_SELECTED = "selected";

    public static final String ATTR_REVERSE = "reverse";

    /**
     * The constant is named TEXT but the key is label, while ATTR_INPUTFULLTEXT further down is
     * the key text. Pick by value, not by name, when reading or writing a part's caption.
     */
    public static final String ATTR_TEXT = "label";

    /**
     * All lower case, unlike its neighbours; the value must be matched exactly, with no capital L.
     */
    public static final String ATTR_DISPLAY_TEXT = "displaylabel";

    public static final String ATTR_SHAPE = "shape";

    /**
     * Icon keys follow a fixed mapping from name suffix to value: NONE is enabled, INVERSE is
     * selected, GRAY is disabled and INV_GRAY is selected-disabled. The bare key icon sits beside
     * the four variants as its own entry.
     */
    public static final String ATTR_ATTRICON = "icon";

    public static final String ATTR_ATTRICON_NONE = "enabledIcon";

    public static final String ATTR_ATTRICON_INVERSE = "selectedIcon";

    public static final String ATTR_ATTRICON_GRAY = "disabledIcon";

    public static final String ATTR_ATTRICON_INV_GRAY = "selectedDisabledIcon";

    /**
     * Each icon variant has its own X and Y offset key, and iconX and iconY stand apart from them.
     * For example, the selected icon uses selectedIcon, selectedIconX and selectedIconY.
     */
    public static final String ATTR_ATTRICON_NONE_X = "enabledIconX";

    public static final String ATTR_ATTRICON_INVERSE_X = "selectedIconX";

    public static final String ATTR_ATTRICON_GRAY_X = "disabledIconX";

    public static final String ATTR_ATTRICON_INV_GRAY_X = "selectedDisabledIconX";

    public static final String ATTR_ATTRICON_X = "iconX";

    public static final String ATTR_ATTRICON_NONE_Y = "enabledIconY";

    public static final String ATTR_ATTRICON_INVERSE_Y = "selectedIconY";

    public static final String ATTR_ATTRICON_GRAY_Y = "disabledIconY";

    public static final String ATTR_ATTRICON_INV_GRAY_Y = "selectedDisabledIconY";

    public static final String ATTR_ATTRICON_Y = "iconY";

    /**
     * Colors use the same four-state mapping as icons, split into fore and back. In the enabled
     * pair, the BG constant is declared before FG, so check the value rather than the order when
     * picking one.
     */
    public static final String ATTR_ATTRCOLOR_FG = "foreColor";

    public static final String ATTR_ATTRCOLOR_BG = "backColor";

    public static final String ATTR_ATTRCOLOR_BG_NONE = "enabledBackColor";

    public static final String ATTR_ATTRCOLOR_FG_NONE = "enabledForeColor";

    public static final String ATTR_ATTRCOLOR_BG_INVERSE = "selectedBackColor";

    public static final String ATTR_ATTRCOLOR_FG_INVERSE = "selectedForeColor";

    public static final String ATTR_ATTRCOLOR_FG_GRAY = "disabledForeColor";

    public static final String ATTR_ATTRCOLOR_BG_GRAY = "disabledBackColor";

    public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = "selectedDisabledForeColor";

    public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = "selectedDisabledBackColor";

    /**
     * The values this key takes are the TOGGLE_TYPE_ strings near the end of the class, which have
     * parallel int codes.
     */
    public static final String ATTR_TOGGLE_TYPE = "toggle";

    public static final String ATTR_LABEL_RECT_X = "labelX";

    public static final String ATTR_LABEL_RECT_Y = "labelY";

    public static final String ATTR_LABEL_RECT_W = "labelWidth";

    public static final String ATTR_LABEL_RECT_H = "labelHeight";

    /**
     * The alignment values near the end of the class are center, left, top and middle; no right or
     * bottom value is defined here.
     */
    public static final String ATTR_ALIGNMENT = "align";

    public static final String ATTR_VERTICAL_ALIGNMENT = "verticalAlign";

    public static final String ATTR_TITLE = "title";

    /**
     * Paging keys: pageNumber, totalPage and currentPage are separate entries, so updating one
     * does not change the others.
     */
    public static final String ATTR_PAGE_NUMBER = "pageNumber";

    public static final String ATTR_ALL_PAGE_COUNT = "totalPage";

    public static final String ATTR_CURRENT_PAGE = "currentPage";

    /**
     * The constant is named BUTTON_COUNT but the key is itemCountPerPage.
     */
    public static final String ATTR_BUTTON_COUNT = "itemCountPerPage";

    public static final String ATTR_FAR_PAGE_NUMBER = "farPageNumber";

    public static final String ATTR_FAR_WINDOW_ID = "farWindowId";

    /**
     * Tab button shape and size keys are separate from the part's own shape, width and height keys
     * above.
     */
    public static final String ATTR_TABBTN_SHAPE = "tabBtnShape";

    public static final String ATTR_TABBTN_H = "tabBtnH";

    public static final String ATTR_TABBTN_W = "tabBtnW";

    /**
     * Takes auto or always from the SCROLL_VERTICAL_VIEW_ constants at the end. Note that the FIX
     * constant holds always, not fix.
     */
    public static final String ATTR_SCROLL_VERTICAL_VIEW_TYPE = "scrollDisplayType";

    public static final String ATTR_LIST_DISPLAY_SIZE = "viewableItemNum";

    public static final String ATTR_LIST_DISPLAY_POINT = "listDisplayPoint";

    /**
     * Keys whose constants carry the SKB prefix are maxLength, isPassword, language and feedback;
     * their values carry no prefix, so maxLength is shared by any part that reads that name.
     */
    public static final String ATTR_SKB_MAXLENGTH = "maxLength";

    public static final String ATTR_COMBOBTN_WIDTH = "comboWidth";

    public static final String ATTR_FROM = "from";

    public static final String ATTR_TO = "to";

    public static final String ATTR_DLG_GUIDANCE1 = "guidance1";

    public static final String ATTR_DLG_GUIDANCE2 = "guidance2";

    public static final String ATTR_SKB_PWFLAG = "isPassword";

    public static final String ATTR_SKB_LANGUAGE = "language";

    /**
     * Date parts are three separate keys, with the date layout held under its own dateFormat key.
     */
    public static final String ATTR_YEAR = "year";

    public static final String ATTR_MONTH = "month";

    public static final String ATTR_DAY = "day";

    public static final String ATTR_DATE_FORMAT = "dateFormat";

    public static final String ATTR_MANUAL_ENTRY_FLG = "manualEntry";

    public static final String ATTR_SELECTABLE_TYPE = "selectable";

    public static final String ATTR_MULTIPLE_SELECTION = "allowMultipleSelection";

    /**
     * The bounds are two independent keys; nothing here requires minValue to be at most maxValue.
     */
    public static final String ATTR_NUM_MAXVALUE = "maxValue";

    public static final String ATTR_NUM_MINVALUE = "minValue";

    public static final String ATTR_DLG_UNIT = "unit";

    public static final String ATTR_DLG_APPEARANCE_TYPE = "dialogAppearanceType";

    /**
     * The item area rectangle inside a list; its values use the itemArea prefix, not list.
     */
    public static final String ATTR_LIST_AREA_RECT_X = "itemAreaX";

    public static final String ATTR_LIST_AREA_RECT_Y = "itemAreaY";

    public static final String ATTR_LIST_AREA_RECT_W = "itemAreaWidth";

    public static final String ATTR_LIST_AREA_RECT_H = "itemAreaHeight";

    /**
     * Holds how many items one scroll step moves, as opposed to viewableItemNum above.
     */
    public static final String ATTR_SCROLL_AMOUNT = "scrollItemNum";

    public static final String ATTR_DISPLAY_CUT = "displaycut";

    public static final String ATTR_ONE_ITEM_H = "itemHeight";

    /**
     * Per-item colors repeat the four-state fore and back scheme with an item prefix. For example,
     * the disabled fore color of an item is itemDisabledForeColor.
     */
    public static final String ATTR_ITEM_ATTRCOLOR_FG = "itemForeColor";

    public static final String ATTR_ITEM_ATTRCOLOR_BG = "itemBackColor";

    public static final String ATTR_ITEM_ATTRCOLOR_FG_NONE = "itemEnabledForeColor";

    public static final String ATTR_ITEM_ATTRCOLOR_BG_NONE = "itemEnabledBackColor";

    public static final String ATTR_ITEM_ATTRCOLOR_FG_INVERSE = "itemSelectedForeColor";

    public static final String ATTR_ITEM_ATTRCOLOR_BG_INVERSE = "itemSelectedBackColor";

    public static final String ATTR_ITEM_ATTRCOLOR_FG_GRAY = "itemDisabledForeColor";

    public static final String ATTR_ITEM_ATTRCOLOR_BG_GRAY = "itemDisabledBackColor";

    public static final String ATTR_ITEM_ATTRCOLOR_FG_INV_GRAY = "itemSelectedDisabledForeColor";

    public static final String ATTR_ITEM_ATTRCOLOR_BG_INV_GRAY = "itemSelectedDisabledBackColor";

    public static final String ATTR_ITEM_CELLWIDTHS = "itemCellWidths";

    public static final String ATTR_ITEM_SHAPE = "itemShape";

    public static final String ATTR_DISPLAY_LIST_FRAME = "displayFrame";

    public static final String ATTR_NEXTPAGE = "nextPage";

    /**
     * The key is rowMargen exactly as written; a reader that spells it any other way will not find
     * the entry.
     */
    public static final String ATTR_NODEBTN_ROW_MARGEN = "rowMargen";

    /**
     * Tree keys: branch width and icon, leaf icon, then the active node and return button
     * rectangles and icons.
     */
    public static final String ATTR_NODEBTN_PLUS_W = "branchWidth";

    public static final String ATTR_NODEBTN_PLUS_ATTRICON = "branchIcon";

    public static final String ATTR_NODEBTN_LEAF_ATTRICON = "leafIcon";

    public static final String ATTR_NODEBTN_ACTIVENODE_RECT_X = "activeNodeX";

    public static final String ATTR_NODEBTN_ACTIVENODE_RECT_Y = "activeNodeY";

    public static final String ATTR_NODEBTN_ACTIVENODE_RECT_W = "activeNodeWidth";

    public static final String ATTR_NODEBTN_ACTIVENODE_RECT_H = "activeNodeHeight";

    /**
     * The return button has its own full icon set with the same four-state mapping and X and Y
     * offsets, each value prefixed with return.
     */
    public static final String ATTR_NODEBTN_RETURN_RECT_X = "returnX";

    public static final String ATTR_NODEBTN_RETURN_RECT_Y = "returnY";

    public static final String ATTR_NODEBTN_RETURN_RECT_W = "returnWidth";

    public static final String ATTR_NODEBTN_RETURN_RECT_H = "returnHeight";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON = "returnIcon";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_NONE = "returnEnabledIcon";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_INVERSE = "returnSelectedIcon";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_GRAY = "returnDisabledIcon";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY = "returnSelectedDisabledIcon";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_NONE_X = "returnEnabledIconX";

    /**
     * The enabled, selected, disabled and selected-disabled variants of the return icon are each a
     * separate key.
     */
    public static final String ATTR_NODEBTN_RETURN_ATTRICON_INVERSE_X = "returnSelectedIconX";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_GRAY_X = "returnDisabledIconX";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY_X = "returnSelectedDisabledIconX";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_X = "returnIconX";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_NONE_Y = "returnEnabledIconY";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_INVERSE_Y = "returnSelectedIconY";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_GRAY_Y = "returnDisabledIconY";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_INV_GRAY_Y = "returnSelectedDisabledIconY";

    public static final String ATTR_NODEBTN_RETURN_ATTRICON_Y = "returnIconY";

    public static final String ATTR_REQUIRED = "required";

    /**
     * Node colors use the same four-state fore and back scheme with a node prefix.
     */
    public static final String ATTR_NODEBTN_ATTRCOLOR_FG = "nodeForeColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_BG = "nodeBackColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_BG_NONE = "nodeEnabledBackColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_FG_NONE = "nodeEnabledForeColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_BG_INVERSE = "nodeSelectedBackColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_FG_INVERSE = "nodeSelectedForeColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_FG_GRAY = "nodeDisabledForeColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_BG_GRAY = "nodeDisabledBackColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_FG_INV_GRAY = "nodeSelectedDisabledForeColor";

    public static final String ATTR_NODEBTN_ATTRCOLOR_BG_INV_GRAY = "nodeSelectedDisabledBackColor";

    /**
     * The current node colors define only plain, enabled and disabled variants; there are no
     * selected or selected-disabled keys for it.
     */
    public static final String ATTR_ACTIVE_ATTRCOLOR_BG = "currentNodeBackColor";

    public static final String ATTR_ACTIVE_ATTRCOLOR_BG_NONE = "currentNodeEnabledBackColor";

    public static final String ATTR_ACTIVE_ATTRCOLOR_BG_GRAY = "currentNodeDisabledBackColor";

    public static final String ATTR_ACTIVE_ATTRCOLOR_FG = "currentNodeForeColor";

    public static final String ATTR_ACTIVE_ATTRCOLOR_FG_NONE = "currentNodeEnabledForeColor";

    public static final String ATTR_ACTIVE_ATTRCOLOR_FG_GRAY = "currentNodeDisabledForeColor";

    /**
     * dialogModal is a different key from modal, declared further down; a part reading one does
     * not see a value stored under the other.
     */
    public static final String ATTR_DLG_MODAL = "dialogModal";

    public static final String ATTR_DLG_RECT_X = "dialogX";

    public static final String ATTR_DLG_RECT_Y = "dialogY";

    public static final String ATTR_DLG_RECT_W = "dialogW";

    public static final String ATTR_DLG_RECT_H = "dialogH";

    /**
     * The constant name says SHAPE_KIND but the key is lineType.
     */
    public static final String ATTR_SHAPE_KIND = "lineType";

    public static final String ATTR_IP_ADDRESS_TYPE = "ipAddressType";

    public static final String ATTR_INPUTFULLTEXT = "text";

    /**
     * The constant name says SCROLL_BUTTON_TYPE but the key is stepperPosition.
     */
    public static final String ATTR_SCROLL_BUTTON_TYPE = "stepperPosition";

    /**
     * verticalScrollType is separate from scrollDisplayType, which is the key behind
     * ATTR_SCROLL_VERTICAL_VIEW_TYPE.
     */
    public static final String ATTR_SCROLL_LIST_VERTICAL_VIEW_TYPE = "verticalScrollType";

    public static final String ATTR_ITEM_TYPE = "itemType";

    public static final String ATTR_SKB_FEEDBACK = "feedback";

    public static final String ATTR_ATTRCOLOR = "color";

    public static final String ATTR_ATTRTYPE = "type";

    public static final String ATTR_MODAL = "modal";

    /**
     * The only key here that contains a dot and starts with a capital letter, so it must be
     * matched exactly as written.
     */
    public static final String ATTR_DLG_TITLE = "Dlg.Title";

    public static final String ATTR_SPACE = "space";

    public static final String ATTR_WINDOW_ID = "windowId";

    public static final String ATTR_ALL_COUNT = "allItemCount";

    public static final String ATTR_LINE_NUM = "lineNum";

    public static final String ATTR_LEAF = "isLeaf";

    public static final String ATTR_SCROLL_VISIBLE = "scrollVisible";

    public static final String ATTR_IS_MANUAL_ENTRY = "isManualEntry";

    public static final String ATTR_INVARIABLE_SHAPE = "invariableShape";

    // パーツ情報を取得するためのattributeのキー
    public static final String ATTR_PREVIEW_REGION_RECT_X = "imageAreaX";
    /**
     * The preview region values use the imageArea prefix and the locator values use the locator
     * prefix, each with X, Y, Width and Height.
     */
    public static final String ATTR_PREVIEW_REGION_RECT_Y = "imageAreaY";
    public static final String ATTR_PREVIEW_REGION_RECT_W = "imageAreaWidth";
    public static final String ATTR_PREVIEW_REGION_RECT_H = "imageAreaHeight";
    public static final String ATTR_PREVIEW_LOCATOR_RECT_X = "locatorX";
    public static final String ATTR_PREVIEW_LOCATOR_RECT_Y = "locatorY";
    public static final String ATTR_PREVIEW_LOCATOR_RECT_W = "locatorWidth";
    public static final String ATTR_PREVIEW_LOCATOR_RECT_H = "locatorHeight";
    /**
     * Vertical and horizontal scroll sizes are independent keys.
     */
    public static final String ATTR_SCROLL_VERTICAL_AMOUNT = "verticalScrollSize";
    public static final String ATTR_SCROLL_HORIZONTAL_AMOUNT = "horizontalScrollSize";
    public static final String ATTR_PATH = "path";
    /**
     * Locator colors define plain, enabled and disabled entries only, with no selected variants.
     */
    public static final String ATTR_LOCATOR_ATTRCOLOR = "locatorColor";
    public static final String ATTR_LOCATOR_ATTRCOLOR_NONE = "locatorEnabledColor";
    public static final String ATTR_LOCATOR_ATTRCOLOR_GRAY = "locatorDisabledColor";

    /**
     * Key names starting with is here, such as isDisplayLocator and isDisplayExtensionParts, read
     * as flags, but nothing in this class fixes their value type.
     */
    public static final String ATTR_PREVIEW_LOCATOR = "isDisplayLocator";
    public static final String ATTR_PREVIEW_REGION_SHAPE = "imageAreaShape";
    public static final String ATTR_PREVIEW_REGION_INVARIABLE_SHAPE = "imageAreaInvariableShape";

    public static final String ATTR_ALL_ZOOM_COUNT = "zoomCount";
    public static final String ATTR_PREVIEW_BUTTONS = "isDisplayExtensionParts";

    /**
     * The selectable item type and button type are two keys, both separate from the plain
     * selectable key above.
     */
    public static final String ATTR_SELECTABLE_ITEM_TYPE = "selectableItemType";
    public static final String ATTR_SELECTABLE_BUTTN_TYPE = "selectableButtonType";

    /**
     * retype, firstValue and retypeTitle are three independent keys.
     */
    public static final String ATTR_RETYPE = "retype";
    public static final String ATTR_FIRST_VALUE = "firstValue";
    public static final String ATTR_RETYPE_TITLE = "retypeTitle";

    public static final String ATTR_USB_KEYBOARD_DIALOG_TYPE = "usbKeyboardDialogType";

    public static final String ATTR_BACKUP_ITEM_LIST = "backupItemList";

    /**
     * Stretch keys are named without the ATTR_ prefix, but they are attribute-style keys like the
     * rest.
     */
    public static final String STRETCH_X = "stretchX";

    public static final String STRETCH_Y = "stretchY";

    /**
     * Gadgets からのイベント：連打ボタン押下.
     */
    public static final String ACTION_BTN = "onClick";

    /**
     * Gadgets からのイベント：トグルボタン押下.
     */
    public static final String ACTION_MULTIBTN = "onSelect";

    /**
     * Gadgets からのイベント：トグルボタン1つの選択解除.
     */
    public static final String ACTION_MULTIBTN_ONE = "onPickOut";

    /**
     * Gadgets からのイベント：ダイアログの OK ボタン押下.
     */
    public static final String ACTION_OK = "onEnter";

    /**
     * Gadgets からのイベント：ダイアログの CANCEL ボタン押下.
     */
    public static final String ACTION_CANCEL = "onCancel";

    /**
     * Gadgets からのイベント：リストアイテムスクロール操作 UP.
     */
    public static final String ACTION_SCROLL_ITEM_UP = "onItemScrollUp";

    /**
     * Gadgets からのイベント：リストアイテムスクロール操作 DOWN.
     */
    public static final String ACTION_SCROLL_ITEM_DOWN = "onItemScrollDown";

    /**
     * Gadgets からのイベント：ドロップダウンリスト変更.
     */
    public static final String ACTION_DLG_CHANGE = "onChange";

    /**
     * Gadgets からのイベント：テンキーUP.
     */
    public static final String ACTION_COUNT_UP = "onCountUp";

    /**
     * Gadgets からのイベント：テンキーDown.
     */
    public static final String ACTION_COUNT_DOWN = "onCountDown";

    /**
     * Gadgets からのイベント：リストアイテム最大スクロール操作UP.
     */
    public static final String ACTION_SCROLL_ITEM_MAXUP = "upMaxScroll";

    /**
     * Gadgets からのイベント：リストアイテム最大スクロール操作 DOWN.
     */
    public static final String ACTION_SCROLL_ITEM_MAXDOWN = "downMaxScroll";

    /**
     * G-Pads からのイベント：戻るボタン押下.
     */
    public static final String ACTION_RETURN_BTN = "onReturn";

    /**
     * G-Pads からのイベント：＋ボタン押下.
     */
    public static final String ACTION_PLUSBTN = "onItemOpen";

    /**
     * G-Pads からのイベント：ライブラリーで変更されたアイテムの状態を要求.
     */
    public static final String ACTION_CHANGE_ITEM = "changeItem";

    /**
     * G-Pads からのダイアログパーツイベント：上ボタン押下.
     */
    public static final String ACTION_BTN_UP = "upButton";

    /**
     * G-Pads からのダイアログパーツイベント：下ボタン押下.
     */
    public static final String ACTION_BTN_DOWN = "downButton";

    /**
     * Gadgets からのイベント：ウィンドウスクロール操作 UP.
     */
    public static final String ACTION_SCROLL_WINDOW_UP = "onPageScrollUp";

    /**
     * Gadgets からのイベント：ウィンドウスクロール操作 DOWN.
     */
    public static final String ACTION_SCROLL_WINDOW_DOWN = "onPageScrollDown";

    /**
     * Gadgets からのイベント：ウィンドウスクロール最大スクロール操作 UP.
     */
    public static final String ACTION_SCROLL_WINDOW_MAXUP = "onPageTop";

    /**
     * Gadgets からのイベント：ウィンドウスクロール最大スクロール操作 DOWN.
     */
    public static final String ACTION_SCROLL_WINDOW_MAXDOWN = "onPageBottom";

    /**
     * Gadgets からのイベント：ダイアログオープン.
     */
    public static final String ACTION_DLG_OPEN = "onOpen";

    /**
     * Gadgets からのイベント：ダイアログクローズ.
     */
    public static final String ACTION_DLG_CLOSE = "onClose";

    /**
     * Gadgets からのイベント：強制的にリストアイテムスクロール.
     */
    public static final String ACTION_COERCIVE_SCROLL_ITEM_UP = "onCoerciveItemScrollUp";

    /**
     * Gadgets からのイベント：強制的にリストアイテムスクロール.
     */
    public static final String ACTION_COERCIVE_SCROLL_ITEM_DOWN = "onCoerciveItemScrollDown";

    /**
     * Gadgets からのイベント：イメージスクロール操作 UP.
     */
    public static final String ACTION_SCROLL_IMAGE_UP = "onImageScrollUp";

    /**
     * Gadgets からのイベント：イメージスクロール操作 DOWN.
     */
    public static final String ACTION_SCROLL_IMAGE_DOWN = "onImageScrollDown";

    /**
     * Gadgets からのイベント：イメージスクロール操作 LEFT.
     */
    public static final String ACTION_SCROLL_IMAGE_LEFT = "onImageScrollLeft";

    /**
     * Gadgets からのイベント：イメージスクロール操作 RIGHT.
     */
    public static final String ACTION_SCROLL_IMAGE_RIGHT = "onImageScrollRight";

    /**
     * Gadgets からのイベント：ズームボタン(大)押下.
     */
    public static final String ACTION_ZOOM_IN = "onZoomIn";

    /**
     * Gadgets からのイベント：ズームボタン(小)押下.
     */
    public static final String ACTION_ZOOM_OUT = "onZoomOut";

    /**
     * Gadgets からのイベント：イメージスクロール操作 左上.
     */
    public static final String ACTION_SCROLL_IMAGE_UPPER_LEFT = "onImageScrollUpLeft";

    /**
     * Gadgets からのイベント：イメージスクロール操作 左下.
     */
    public static final String ACTION_SCROLL_IMAGE_BOTTOM_LEFT = "onImageScrollDownLeft";

    /**
     * Gadgets からのイベント：イメージスクロール操作 右上.
     */
    public static final String ACTION_SCROLL_IMAGE_UPPER_RIGHT = "onImageScrollUpRight";

    /**
     * Gadgets からのイベント：イメージスクロール操作 右下.
     */
    public static final String ACTION_SCROLL_IMAGE_BOTTOM_RIGHT = "onImageScrollDownRight";

    /**
     * A separate event name from onEnter, which ACTION_OK holds; a match on one does not cover the
     * other.
     */
    public static final String ACTION_FIRST_OK = "onFirstEnter";

    /**
     * Gadgets からのイベント：ボタン押下.
     */
    public static final String BUTTON_SCROLL_UP = "imageScrollUp";

    /**
     * Each image scroll and zoom button name is its event name without the leading on and with a
     * lower-case first letter. For example, onImageScrollDown becomes imageScrollDown and onZoomIn
     * becomes zoomIn.
     */
    public static final String BUTTON_SCROLL_DOWN = "imageScrollDown";

    public static final String BUTTON_SCROLL_LEFT = "imageScrollLeft";

    public static final String BUTTON_SCROLL_RIGHT = "imageScrollRight";

    public static final String BUTTON_ZOOM_IN = "zoomIn";

    public static final String BUTTON_ZOOM_OUT = "zoomOut";

    public static final String BUTTON_SCROLL_UPPER_LEFT = "imageScrollUpLeft";

    public static final String BUTTON_SCROLL_BOTTOM_LEFT = "imageScrollDownLeft";

    public static final String BUTTON_SCROLL_UPPER_RIGHT = "imageScrollUpRight";

    public static final String BUTTON_SCROLL_BOTTOM_RIGHT = "imageScrollDownRight";

    /**
     * countUp and countDown follow the same rule and pair with onCountUp and onCountDown.
     * maxCountUp and maxCountDown have no event constant of that form in this class.
     */
    public static final String BUTTON_COUNT_UP = "countUp";

    public static final String BUTTON_COUNT_DOWN = "countDown";

    public static final String BUTTON_MAX_COUNT_UP = "maxCountUp";

    public static final String BUTTON_MAX_COUNT_DOWN = "maxCountDown";

    /**
     * Toggle names and the int codes below share the same order, so each name pairs with one code
     * by position: none with 0, radio with 1, check with 2 and wink with 3.
     */
    public static final String TOGGLE_TYPE_NONE = "none";
    public static final String TOGGLE_TYPE_RADIO = "radio";
    public static final String TOGGLE_TYPE_CHECKBOX = "check";
    public static final String TOGGLE_TYPE_WINK = "wink";

    /**
     * This class has no method that converts between these codes and the TOGGLE_TYPE_ strings. Any
     * mapping is done elsewhere and must change together with both sets of values.
     */
    public static final int TOGGLE_NONE = 0;
    public static final int TOGGLE_RADIO = 1;
    public static final int TOGGLE_CHECKBOX = 2;
    public static final int TOGGLE_WINK = 3;

    public static final String ALIGNMENT_CENTER = "center";
    public static final String ALIGNMENT_LEFT = "left";
    public static final String ALIGNMENT_TOP = "top";
    public static final String ALIGNMENT_MIDDLE = "middle";

    /**
     * auto and always are the two values defined for the vertical scroll display key.
     */
    public static final String SCROLL_VERTICAL_VIEW_AUTO = "auto";
    public static final String SCROLL_VERTICAL_VIEW_FIX = "always";

    public static final String TESTKEY_1 = "testkey";
    public static final String DATA_FILE_PATH = "uipartsDataFilePath";

    /**
     * UI パーツの状態に設置する格納キーの先頭文字列.
     */
    public static final String PARTS_STATE_PREFIX = "state_";

}
