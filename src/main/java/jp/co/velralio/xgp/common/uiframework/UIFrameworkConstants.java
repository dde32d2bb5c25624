/*
 * Holds the string constants that the UI framework shares: element names of the screen-definition
 * XML, attribute keys for UI parts and actions, action event names, system property keys and
 * values, separator strings, language and font settings, and display-size and stretch settings.
 * Several UI part attribute keys are taken from AttributesConstant rather than written as
 * literals, so the framework and the parts library read the same keys. The class is final and
 * cannot be instantiated, so every member is reached statically.
 */
package jp.co.velralio.xgp.common.uiframework;

import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;

/**
 * UI framework constants.
 */
public final class UIFrameworkConstants {

	/**
	 * The private constructor stops instantiation; the class only carries static constants.
	 */
	private UIFrameworkConstants(){
	}

	/**
	 * Message and label resource identifiers grouped under one name; MAX_LEN is stored as the
	 * String "128", not an int, so a caller that needs a number must parse it.
	 */
	public class ResourceID {
		public static final String VALIDATION_FAIL  = "SDiP_LCD_B364";
		public static final String INVALID_INPUT_MAX_LENGTH  = "SDiP_LCD_B366";
		public static final String INVALID_INPUT_MIN_LENGTH  = "SDiP_LCD_B367";
		public static final String INVALID_MATCH_ENTRY       = "SDiP_LCD_B378";
		public static final String INVALID_EMIAL_ENTRY       = "SDiP_LCD_B103";
		public static final String LABLE_OK                  = "SDiP_LCD_B16";
		public static final String LABLE_CANCEL              = "SDiP_LCD_B12";
		public static final String MAX_LEN                   = "128";
	}

    public final static String   COMPONENT_ID            = "esapltfm";

	//【UI Framework】表示画面定義XMLに関する設定情報

	/**
	 * Screen tag
	 */
	public final static String   SCREEN_TAG   = "screen";
	/**
	 * Window tag
	 */
	public final static String   WINDOW_TAG   = "window";

	/**	タブタグ */
	public final static String   NAVIGATOR_TAG   = "navigator";

	/**
	 * UI part tag
	 */
	public final static String   PART_TAG        = "part";


	/**
	 * リストオプションタグ
	 */
	public final static String   OPTION_TAG      = "option";

	/**
	 * Element names matched against tags in the screen-definition XML; renaming a value here
	 * changes which elements the framework recognises in existing screen files.
	 */
	public final static String   GROUP_TAG       = "group";

	public final static String   SET_TAG         = "set";

	public final static String   ACTION_TAG         = "action";

	public final static String   VALUE_TAG         = "value";

	public final static String   TREE_TAG        = "tree";

	public final static String 	 ITEM_TAG		= "item";

	public static final String   PAGE_TAG		= "page";

	public static final String CANDIDATE_TAG = "candidate";

	public static final String SELECTED_TAG = "selected";

	public final static String CUSTOMIZE_TAG = "custom";

	public final static String   EXTENSION_TAG   = "extension";

	public final static String   ENHANCING_TAG   = "extensionParts";

	public final static String   VALUES_TAG      = "values";

	public final static String   	INVOKEMETHOD_TAG = "invokeMethod";

	public final static String 	SCROLLBUTTON_TAG = "scrollButton";

	public final static String 	CHANGEATTRIBUTE_TAG = "changeAttribute";

	public final static String   SCREEN_DATA_TAG     = "screen_data";

    /**
     * Kept separate from UIPARTS_ATTR_RESTORE: this key carries the "uifw:" prefix, while that one
     * is the plain "restore".
     */
    final public static String	UIFW_ATTR_CACHE_RESTORE  ="uifw:restore";

    /**
     * UIPart attributes
     */
    final public static String   UIPARTS_ATTR_ID     = AttributesConstant.ATTR_ID;
    /**
     * Unlike the neighbouring keys, "type" is a literal, so a change in AttributesConstant moves
     * the other keys but not this one.
     */
    final public static String   UIPARTS_ATTR_TYPE   = "type";
    final public static String   UIPARTS_ATTR_XCORDINATE   = AttributesConstant.ATTR_RECT_X;
    final public static String   UIPARTS_ATTR_YCORDINATE   = AttributesConstant.ATTR_RECT_Y;
    final public static String   UIPARTS_ATTR_WIDTH        = AttributesConstant.ATTR_RECT_W;
    final public static String   UIPARTS_ATTR_HEIGHT       = AttributesConstant.ATTR_RECT_H;
    final public static String   UIPARTS_ATTR_LABEL        = AttributesConstant.ATTR_TEXT;
    final public static String   UIPARTS_ATTR_FONTSIZE     = AttributesConstant.ATTR_FONT;
    final public static String   UIPARTS_ATTR_REQUIRED     = "required";
    final public static String   UIPARTS_ATTR_SELECTED     = AttributesConstant.ATTR_SELECTED;
    /**
     * The required attribute is written as the strings "true" and "false" rather than a boolean.
     */
    final public static String   ATTR_REQUIRED_TRUE       = "true";
    final public static String   ATTR_REQUIRED_FALSE      = "false";

    final public static String   UIPARTS_ATTR_VALUE     = AttributesConstant.ATTR_VALUE;

    /**
     * Plain attribute names read from part definitions: encrypt, retype and restore.
     */
    final public static String   UIPARTS_ATTR_ENCRYPT   = "encrypt";

    final public static String   UIPARTS_ATTR_RETYPE     = "retype";

    final public static String   UIPARTS_ATTR_RESTORE      = "restore";

    /**
     * Icon position keys alias AttributesConstant in the same way as the rectangle keys above.
     */
    final public static String   UIPARTS_ATTR_ICON_X      = AttributesConstant.ATTR_ATTRICON_X;
    final public static String   UIPARTS_ATTR_ICON_Y      = AttributesConstant.ATTR_ATTRICON_Y;



    /**
     * System Property
     */
    final public static String   SYSTEM_PANEL_SIZE = "dsdk.panel.panelsize";
    /**
     * Values the panel-size property named by SYSTEM_PANEL_SIZE is compared against.
     */
    final public static String   SYSTEM_PANEL_SIZE_HVGA = "HVGA";
    final public static String   SYSTEM_PANEL_SIZE_WVGA = "WVGA";
    final public static String   SYSTEM_PANEL_SIZE_SVGA = "SVGA";
    final public static String   SYSTEM_PANEL_SIZE_uWVGA = "uWVGA";

	/**
	 * UIParts types
	 */
	final public static String   UIPARTS_TYPE_WINDOW       = "Window";
    /**
     * Type names are matched as strings; the constants differ in case and spelling, for example
     * "TabNavigator" versus "ToggleButtonNavigator".
     */
    public final static String   UIPARTS_TYPE_SCROLLWINDOW = "ScrollWindow";
    public final static String   UIPARTS_TYPE_TAVNAVI      = "TabNavigator";
    public final static String   UIPARTS_TYPE_TOGGLENAVI      = "ToggleButtonNavigator";
	final public static String   UIPARTS_TYPE_DIALOG       = "Dialog";
	final public static String   UIPARTS_TYPE_LABEL        = "Label";
	final public static String   UIPARTS_TYPE_BUTTON       = "Button";
	final public static String   UIPARTS_TYPE_IMAGE        = "Image";
	final public static String   UIPARTS_TYPE_GROUP        = "Group";

	/**
	 * UIPARTS_TYPE_GROUP, UIPARTS_PAGE_TYPE_GROUP and UIPARTS_ITEM_TYPE_GROUP all hold "Group", so
	 * a string comparison alone cannot tell these contexts apart.
	 */
	final public static String   UIPARTS_PAGE_TYPE_GROUP   = "Group";
	final public static String   UIPARTS_ITEM_TYPE_PAGE    = "Page";
	final public static String   UIPARTS_ITEM_TYPE_GROUP   = "Group";
	final public static String   UIPARTS_ITEM_TYPE_TREE    = "Tree";

	public final static String   UIPARTS_TYPE_LABEL_AREA   = "LabelArea";

	/**
	 * Each separator is a one-character literal String, not a char.
	 */
	public final static String   SPLIT_UNDERLINE = "_";
	public final static String   SPLIT_OPEN_CURLY = "{";
	public final static String   SPLIT_CLOSE_CURLY = "}";
	public final static String   SPLIT_OPEN_PAREN = "(";
	public final static String   SPLIT_CLOSE_PAREN = ")";
	public final static String   SPLIT_DOT = ".";
	public final static String   SPLIT_POUND = "#";
	public final static String   SPLIT_SLASH = "/";
	public final static String   SPLIT_COMMA = ",";

	/**
	 * Written as an XML numeric character reference rather than as the raw character.
	 */
	public final static String FORBIDDEN_CHAR = "&#x1;";

	public final static String UIPARTS_NOT_FOUND = "&#38;";

	/**
	 * The two-character token %s, the same token String.format uses for a string argument.
	 */
	public final static String STR_REPLACE_SEPARATOR = "%s";


    // 【UI Framework】内部ライブラリで利用する属性

	// ---------------------------------------------------------------------
	public final static String UI_ON_ACTION                = "doUIAction";

	/**
	 * Key naming the action type; "if" is the attribute name for a conditional action.
	 */
	public static final String ACTION_TYPE = "actionType";

	public final static String ACTION_ATTR_IF = "if";

	// ---------------------------------------------------------------------
	public final static String ACTION_ATTR_ID = "actionId";

	public final static String ACTION_ATTR_TARGET = "target";

	public final static String ACTION_ATTR_VALUE  = "value";

    public final static String ACTION_ATTR_PARAM = "parameters";

    /**
     * Event names an action can be bound to, from screen lifecycle events to item scrolling and
     * paging.
     */
    public final static String ACTION_ONINIT = "onInit";

	public final static String ACTION_ONENTER = "onEnter";

	public final static String ACTION_ONCANCEL  = "onCancel";

	public final static String ACTION_ON_CLOSE = "onClose";

	public final static String ACTION_ON_OPEN = "onOpen";

	public final static String ACTION_FIRST_ONENTER = "onFirstEnter";

	public final static String ACTION_ONREPAINT = "onRepaint";

	public final static String ACTION_ONCLICK = "onClick";

	public final static String ACTION_ONSELECT = "onSelect";

	public final static String ACTION_ONACTION = "onAction";

	public final static String ACTION_ITEMSCROLLUP = "onItemScrollUp";

	public final static String ACTION_ITEMSCROLLDOWN = "onItemScrollDown";

	public final static String SCREEN_DATA_ELEMENT = "screenDataElement";

	public final static String ACTION_ON_NEXT_ITEMS = "onNextItems";

	/**
	 * Both "id" and "force" are short keys; "id" collides with no other constant in this class.
	 */
	public final static String ACTION_ID = "id";

	public final static String ACTION_FORCE_INIT = "force";

    /**
     * Keys for validation settings: the rule itself, maximum and minimum length and the required
     * flag.
     */
    public static final String VALIDATION_RULE = "validationRule";
    public static final String STR_MAX_LENGTH = "maxLength";
    public static final String STR_MIN_LENGTH = "minLength";
    public static final String VALIDATE_IS_REQUIRED = "isRequired";

	/**
	 * Language settings
	 */
	final public static String   LANGUAGE_JP = "ja_JP";
	/**
	 * LANGUAGE is the setting key; LANGUAGE_JP and LANGUAGE_AUTO are values it may hold.
	 */
	final public static String   LANGUAGE = "language";
	final public static String   LANGUAGE_AUTO = "auto";
    /**
     * Message font sizes
     */
    final public static String   MES_FONTSIZE_JP = "F24";
    /**
     * The default font string is distinct from the Japanese one above.
     */
    final public static String   MES_DEFAULT_FONTSIZE = "RMF26";

	/**
	 * Screen display size and stretch settings
	 */
	public static final String SCREEN_DISPLAYSIZE = "displaySize";

	/**
	 * SCREEN_STRETCH is the key; the three values below are ON, OFF and SMALLER_ON.
	 */
	public static final String SCREEN_STRETCH = "stretch";

	final public static String   SCREEN_STRETCH_ON = "ON";
	final public static String   SCREEN_STRETCH_OFF = "OFF";
	final public static String   SCREEN_STRETCH_SMALLERON = "SMALLER_ON";
}
