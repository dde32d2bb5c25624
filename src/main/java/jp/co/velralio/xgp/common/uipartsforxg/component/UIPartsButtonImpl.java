/*
 * Wraps the panel toolkit's Button as a UI part that is configured through string attribute maps.
 * setAttributes turns keys for enable, font, rect, selection, text, colours, icons, id and toggle
 * type into calls on the Button and on local fields, removing each key it consumes, and passes
 * whatever is left to a UIPartsImpl delegate; getAttribute maps keys back to strings. Selection
 * lives in one boolean and, unless invariableShape is set, is mirrored together with the enabled
 * flag into the toolkit attribute type (NONE, INVERSE, GRAY or INV_GRAY). Clicks reach an inner
 * ActionDispatcher, which runs the toggle behaviour, then the group listener, then the user
 * listener, inside the system's startAction/endAction guard. The full text is kept apart from the
 * label, which is re-fitted to the width through FontManager whenever the bounds or the rect
 * change.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Dialog;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.ImageIconAppendException;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.ButtonShapTable;
import jp.co.velralio.xgp.common.uipartsforxg.Focusable;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * ボタンUIパーツの実装クラス。
 */
public class UIPartsButtonImpl extends Button implements ToggleAction, UIPartsButton {

	private static final long serialVersionUID = -3515736478399012104L;
	/**
	 * Free-form string set by setValue; getUIPartsState saves it under ATTR_VALUE and
	 * setUIPartsState restores it.
	 */
	private String strValue = null;
	/**
	 * Single backing field for both isReverse and isSelected, written only by setReverse (and so
	 * by setSelected).
	 */
	private boolean selected;
	/**
	 * Common icon offset. Setting ATTR_ATTRICON_X/Y copies it into all four per-variant fields
	 * below, and per-variant keys processed later in the same call can then override them. The
	 * values persist between setAttributes calls.
	 */
	private int commonIconX;
	private int commonIconY;
	private int noneIconX;
	private int noneIconY;
	private int invIconX;
	private int invIconY;
	private int grayIconX;
	private int grayIconY;
	private int invGrayIconX;
	private int invGrayIconY;
	/**
	 * Last value passed to setVisible; ATTR_VISIBLE is read from here rather than from the
	 * toolkit.
	 */
	private boolean displayVisible = true;

	/**
	 * Delegate that receives every attribute key this class does not consume, and that stores the
	 * id and the user data.
	 */
	private UIPartsImpl base;
	/**
	 * Aliases of AttributesConstant, so callers can name the keys and toggle codes through this
	 * class.
	 */
	public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;
	public static final String ATTR_ENABLE = AttributesConstant.ATTR_ENABLE;
	public static final String ATTR_FONT = AttributesConstant.ATTR_FONT;
	public static final String ATTR_ID = AttributesConstant.ATTR_ID;
	public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
	public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
	public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
	public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
	public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;
	public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;
	public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;
	public static final String ATTR_DISPLAY_TEXT = AttributesConstant.ATTR_DISPLAY_TEXT;
	public static final String ATTR_VISIBLE = AttributesConstant.ATTR_VISIBLE;
	public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
	public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;
	public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
	public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
	public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
	public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
	public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
	public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
	public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
	public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;
	public static final String ATTR_ATTRICON = AttributesConstant.ATTR_ATTRICON;
	public static final String ATTR_ATTRICON_NONE = AttributesConstant.ATTR_ATTRICON_NONE;
	public static final String ATTR_ATTRICON_INVERSE = AttributesConstant.ATTR_ATTRICON_INVERSE;
	public static final String ATTR_ATTRICON_GRAY = AttributesConstant.ATTR_ATTRICON_GRAY;
	public static final String ATTR_ATTRICON_INV_GRAY = AttributesConstant.ATTR_ATTRICON_INV_GRAY;
	public static final String ATTR_ATTRICON_NONE_X = AttributesConstant.ATTR_ATTRICON_NONE_X;
	public static final String ATTR_ATTRICON_INVERSE_X = AttributesConstant.ATTR_ATTRICON_INVERSE_X;
	public static final String ATTR_ATTRICON_GRAY_X = AttributesConstant.ATTR_ATTRICON_GRAY_X;
	public static final String ATTR_ATTRICON_INV_GRAY_X = AttributesConstant.ATTR_ATTRICON_INV_GRAY_X;
	public static final String ATTR_ATTRICON_X = AttributesConstant.ATTR_ATTRICON_X;
	public static final String ATTR_ATTRICON_NONE_Y = AttributesConstant.ATTR_ATTRICON_NONE_Y;
	public static final String ATTR_ATTRICON_INVERSE_Y = AttributesConstant.ATTR_ATTRICON_INVERSE_Y;
	public static final String ATTR_ATTRICON_GRAY_Y = AttributesConstant.ATTR_ATTRICON_GRAY_Y;
	public static final String ATTR_ATTRICON_INV_GRAY_Y = AttributesConstant.ATTR_ATTRICON_INV_GRAY_Y;
	public static final String ATTR_ATTRICON_Y = AttributesConstant.ATTR_ATTRICON_Y;
	public static final String ATTR_TOGGLE_TYPE = AttributesConstant.ATTR_TOGGLE_TYPE;
	public static final String TOGGLE_TYPE_NONE = AttributesConstant.TOGGLE_TYPE_NONE;
	public static final String TOGGLE_TYPE_RADIO = AttributesConstant.TOGGLE_TYPE_RADIO;
	public static final String TOGGLE_TYPE_CHECKBOX = AttributesConstant.TOGGLE_TYPE_CHECKBOX;
	public static final String TOGGLE_TYPE_WINK = AttributesConstant.TOGGLE_TYPE_WINK;
	public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;
	public static final int TOGGLE_NONE = AttributesConstant.TOGGLE_NONE;
	public static final int TOGGLE_RADIO = AttributesConstant.TOGGLE_RADIO;
	public static final int TOGGLE_CHECKBOX = AttributesConstant.TOGGLE_CHECKBOX;
	public static final int TOGGLE_WINK = AttributesConstant.TOGGLE_WINK;

	/**
	 * 属性定義キー一覧配列
	 */
	private static final String[] keyNames = {
		ATTR_ID,
		ATTR_ENABLE,
		ATTR_FONT,
		ATTR_RECT_X,
		ATTR_RECT_Y,
		ATTR_RECT_W,
		ATTR_RECT_H,
		ATTR_SELECTED,
		ATTR_SHAPE,
		ATTR_TEXT,
		ATTR_DISPLAY_TEXT,
		ATTR_VISIBLE,
		ATTR_ATTRCOLOR_FG,
		ATTR_ATTRCOLOR_BG,
		ATTR_ATTRCOLOR_BG_NONE,
		ATTR_ATTRCOLOR_FG_NONE,
		ATTR_ATTRCOLOR_BG_INVERSE,
		ATTR_ATTRCOLOR_FG_INVERSE,
		ATTR_ATTRCOLOR_BG_GRAY,
		ATTR_ATTRCOLOR_FG_GRAY,
		ATTR_ATTRCOLOR_FG_INV_GRAY,
		ATTR_ATTRCOLOR_BG_INV_GRAY,
		ATTR_TOGGLE_TYPE,
		ATTR_INVARIABLE_SHAPE
	};

	/**
	 * The one user listener for ACTION_BTN. setActionListener replaces it, removeActionListener
	 * clears it, and dispatch calls it last.
	 */
	private UIPartsActionListener action;
	/**
	 * Mode passed to FontManager.getString when the text is fitted to the width; the constructor
	 * sets it to 16.
	 */
	private int dispMode;
	/**
	 * Untruncated text returned for ATTR_TEXT; the label holds the width-fitted form.
	 */
	private String fulltext = "";
	/**
	 * Group controller. repaint, repaintNow and setSelected cast it to UIPartsGroupControl, so any
	 * non-null value must be of that type.
	 */
	private UIPartsActionListener groupListener;
	/**
	 * Its concrete class encodes the toggle type. getToggleType derives the type by instanceof,
	 * and dispatch calls it first on each click.
	 */
	private UIPartsActionListener changeSelectListener;
	private UIParts parent = null;
	/**
	 * Position relative to the parent. It is null until setRect or getRect is called, and while it
	 * is null repaint does not reposition the button.
	 */
	private Rect uirect;
	private int viewMode;
	/**
	 * Last text passed to setDispText. setBounds and setRect re-apply it through setTitle so that
	 * the label is refitted to the new width.
	 */
	private String viewtext = "";
	/**
	 * Set by setSelected when the group is a UIPartsCacheRadioBtnGroup. The next repaint is then
	 * handed to the group and the flag is cleared.
	 */
	private boolean deamndGroupRepaint = false;
	/**
	 * Cached wrappers. The getters replace them with fresh wrappers built from the toolkit's
	 * current objects, and the setters push the wrapper back to the toolkit.
	 */
	private UIPartsAttributeIcon attrIcon = null;
	private UIPartsAttributeColor attrColor = null;
	/**
	 * The object reported as this button. The constructor sets it to this. setSelected and
	 * setToggleType act only while it is a UIPartsButton, and dispatch passes it as the event
	 * source to the group and user listeners.
	 */
	private Object subObj;
	/**
	 * When true, setEnabled and setWinkSelected leave the toolkit attribute type unchanged.
	 */
	private boolean invariableShape;


	/**
	 * UIParts aggregation for the leaf, getting the key list when you are defining the UIParts.
	 * @return keyNames
	 */
	public List getKeyList() {
		// The result is a fixed-size view of keyNames, so adding to it or removing from it throws.
		// The icon keys and their offset keys are accepted by setAttributes but do not appear in
		// this list.
		return Arrays.asList(keyNames);
	}

	/**
	 * コンストラクタ
	 */
	public UIPartsButtonImpl() {
		// The sub object must be this button before the group and toggle logic runs, because that
		// logic only acts when the sub object is a UIPartsButton.
		setSubObject(this);
		base = new UIPartsImpl();

		// The background is set without an attribute type. The inverse foreground depends on the
		// panel model: black when isColorPanelModel is true, white otherwise.
		UIPartsAttributeColor _attrColor = new UIPartsAttributeColor();

		_attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, ColorConsts.CLEARNESS);
		if (UIPartsSystem.getInstance().isColorPanelModel()){
			_attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
		} else {
			_attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
		}
		// Stores the wrapper and hands its toolkit colour object to the Button, so attrColor is
		// non-null from construction on.
		setUIPartsAttributeColor(_attrColor);

		// The shape is resolved by name through ButtonShapTable.
		setShapeString("COL_XB_B_01B");

		this.viewMode = 1;
		this.dispMode = 16;
		// The dispatcher is the only route by which toolkit clicks reach changeSelectListener,
		// groupListener and action. sendEvent("") finds it again through getActionListeners
		// because it is a RootActionListener.
		ActionDispatcher actionDispatcher = new ActionDispatcher();
		addActionListener(actionDispatcher);
	}

	/**
	 * ボタンのトグルを状態を変更する 
	 */
	public void changeToggle() {
		// Goes through setSelected, so a group listener is notified just as for an external
		// change.
		setSelected(!isSelected());
	}

	/**
	 * ボタンの作成
	 */
	public void create() {
		// buzzerMode becomes true only through setActionListener, a non-null setGroupListener, or
		// a toggle type other than none. If none of these has happened before create, the buzzer
		// is cleared, so those calls have to come first.
		if (!buzzerMode){
			setBuzzer(null);
		}
	}

	/**
	 * ロケール変更イベントを受け取り、フォントをF16に設定する
	 * @param e UIPartsSystemEventオブジェクト 
	 */
	@Override
	public void eventChangeLocale(UIPartsSystemEvent e) {
		// The event content is ignored; every locale change resets the font to F16.
		super.setFont(Font.F16); 		
	}

	/**
	 * 親部品を考慮した絶対座標を取得
	 * @return 絶対座標
	 */
	public Point getAbsPoint() {
		// The result is the button's own rect offset (0,0 when there is no rect) plus the parent's
		// absolute point, found recursively through the parent chain. Only three container kinds
		// contribute, and any other parent, or none, adds nothing. For example, a rect at (10,5)
		// inside a window container at (100,40) gives (110,45).
		int x = 0;
		int y = 0;

		if (uirect != null){
			x = this.uirect.getX();
			y = this.uirect.getY();
		}
		if (parent instanceof UIPartsComponentListImpl){
			Point point = ((UIPartsComponentListImpl)parent).getAbsPoint();
			int pX = point.getX(); 
			int pY = point.getY(); 
			x += pX;
			y += pY;
			return new Point(x, y);

		} else if (parent instanceof UIPartsWindowContainerImpl){

			Point point = ((UIPartsWindowContainerImpl)parent).getAbsPoint();
			int pX = point.getX(); 
			int pY = point.getY(); 
			x += pX;
			y += pY;
			return new Point(x, y);

		} else if (parent instanceof UIPartsVirtualWindow){
			Point point = ((UIPartsVirtualWindow)parent).getAbsPoint();
			int pX = point.getX(); 
			int pY = point.getY(); 
			x += pX;
			y += pY;
			return new Point(x, y);
		}
		return new Point(x, y);
	}

	/**
	 * ボタンの属性を取得
	 * @param key 属性キー
	 * @return 該当属性
	 */
	public String getAttribute(String key) {
		// A null key throws NullPointerException at the first equals. Keys not matched here go to
		// base.getAttribute.
		UIPartsColor _color;

		if (key.equals(ATTR_INVARIABLE_SHAPE)){
			return String.valueOf(isInvariableShape());
		} else if (key.equals(ATTR_ENABLE)) {
			// This returns displayEnabled, the last value passed to setEnabled, not the toolkit's
			// enabled state.
			return String.valueOf(isDisplayEnabled());
		} else if(key.equals(ATTR_FONT)){
			// The font name is its toString, which is the same form that setAttributes matches
			// against the F12 family, so a value read here can be fed back.
			return this.getFont().toString();
		} else if(key.equals(ATTR_RECT_X)){
			// getRect creates a zero rect when none exists, so reading any rect key leaves uirect
			// non-null, and later repaints will then call setBounds with it.
			return String.valueOf(this.getRect().getX());
		} else if(key.equals(ATTR_RECT_Y)){
			return String.valueOf(this.getRect().getY());
		} else if(key.equals(ATTR_RECT_W)){
			return String.valueOf(this.getRect().getWidth());
		} else if(key.equals(ATTR_RECT_H)){
			return String.valueOf(this.getRect().getHeight());
		} else if(key.equals(UIPartsComponentListImpl.ATTR_REVERSE)){
			return String.valueOf(this.isReverse());
		} else if(key.equals(ATTR_SELECTED)){
			return String.valueOf(this.isSelected());
		} else if(key.equals(ATTR_TEXT)){
			// ATTR_TEXT gives the full text; ATTR_DISPLAY_TEXT gives the label as fitted to the
			// width.
			return this.getTitle();
		} else if(key.equals(ATTR_DISPLAY_TEXT)){
			return this.getDispText();
		} else if(key.equals(ATTR_VISIBLE)){
			return String.valueOf(this.isDisplayVisible());
		} else if (key.equals(ATTR_ATTRCOLOR_BG)){
			// Both plain BG and BG_NONE read the NONE entry; likewise FG and FG_NONE below.
			_color = this.attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)){
			_color = this.attrColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)){
			_color = this.attrColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)){
			_color = this.attrColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_BG_NONE)){
			_color = this.attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_FG)){
			_color = this.attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)){
			_color = this.attrColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)){
			_color = this.attrColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)){
			_color = this.attrColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_ATTRCOLOR_FG_NONE)){
			_color = this.attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG);
			return _color.getColorStr(); 
		} else if (key.equals(ATTR_SHAPE)){
			return getShapeString();
		} else if (key.equals(ATTR_ID)){
			return getId();
		} else if (key.equals(ATTR_TOGGLE_TYPE)){

			// An unrecognised listener class makes getToggleType return -1, which maps to null
			// here.
			if (this.getToggleType() == TOGGLE_NONE){
				return TOGGLE_TYPE_NONE;
			} else if (this.getToggleType() == TOGGLE_RADIO){
				return TOGGLE_TYPE_RADIO;
			} else if (this.getToggleType() == TOGGLE_CHECKBOX){
				return TOGGLE_TYPE_CHECKBOX;
			} else if (this.getToggleType() == TOGGLE_WINK){
				return TOGGLE_TYPE_WINK;
			} else {
				return null;
			}
		} else {
			return base.getAttribute(key);
		}
	}

	/**
	 * ボタンの属性種別UIPartsAttributeTypeの取得
	 * @return attrType ボタンの属性種別
	 */
	@Override
	public UIPartsAttributeType getUIPartsAttributeType() {
		// Converts the toolkit enum back by comparing it with each known type's toolkit object; a
		// type that matches none of them gives null.
		jp.co.velralio.dsdk.util.Enum attrType = super.getAttributeType();
		if(attrType.equals(UIPartsAttributeType.NONE.getAttributeTypeObj())) {
			return UIPartsAttributeType.NONE;
		}
		else if(attrType.equals(UIPartsAttributeType.INVERSE.getAttributeTypeObj())) {
			return UIPartsAttributeType.INVERSE;
		}
		else if(attrType.equals(UIPartsAttributeType.INV_GRAY.getAttributeTypeObj())) {
			return UIPartsAttributeType.INV_GRAY;
		}
		else if(attrType.equals(UIPartsAttributeType.GRAY.getAttributeTypeObj())) {
			return UIPartsAttributeType.GRAY;
		}
		else if(attrType.equals(UIPartsAttributeType.EXTEND1.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND1;
		}
		else if(attrType.equals(UIPartsAttributeType.EXTEND2.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND2;
		}
		else if(attrType.equals(UIPartsAttributeType.EXTEND3.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND3;
		}
		else {
			return null;
		}
	}

	/**
	 * ボタンの属性アイコンUIPartsAttributeIconのインスタンスを取得
	 * @return 属性アイコン
	 */
	@Override
	public UIPartsAttributeIcon getUIPartsAttributeIcon() {
		// Each call builds a new wrapper from the toolkit's current icon and caches it, so edits
		// made to an earlier wrapper that were not pushed are dropped.
		this.attrIcon = new UIPartsAttributeIcon(super.getAttributeIcon());
		return this.attrIcon;
	}

	/**
	 * 子要素を持つUIパーツ用。ボタンには存在しない処理。
	 * @param key 属性キー
	 * @param value 属性値
	 * @return Object
	 */
	public Object getChildAttribute(String key, String value) {
		// A button has no children, so this is always null.
		return null;
	}

	/**
	 * ボタンの表示状態を取得
	 * @return 表示モード
	 */
	public int getDispMode() {
		return this.dispMode;
	}

	/**
	 * ボタンの表示テキストを取得
	 * @return 表示テキスト
	 */
	public String getDispText() {
		// The label is the fitted form made by setDispText, not the text as given.
		return super.getLabel();
	}

	/**
	 * ボタンのIDを取得
	 * @return ID
	 */
	public String getId() {
		return this.base.getId();
	}

	/**
	 * ボタンのイメージアイコンUIPartsBMPIconのインスタンスを取得
	 * @return イメージアイコン
	 */
	@Override
	public UIPartsBMPIcon getUIPartsImageIcon() {
		// Each call wraps the toolkit's current icon in a new object.
		return new UIPartsBMPIcon(super.getIcon());
	}

	/**
	 * ボタンの親部品を取得
	 * @return 親部品のインスタンス
	 */
	@Override
	public UIParts getParentUIParts() {
		return this.parent;
	}

	/**
	 * ボタンのサイズ、位置情報を取得
	 * @return Rectオブジェクト
	 */
	public Rect getRect() {
		// Creates a zero rect on first use. As a side effect, repaint will reposition the button
		// from then on.
		if (uirect == null) {
			uirect = new Rect(0, 0, 0, 0);
		}
		return uirect;
	}

	/**
	 * ボタンの全文表示テキストを取得
	 * @return テキスト
	 */
	public String getTitle() {
		return this.fulltext;
	}

	/**
	 * ボタンのユーザーデータを取得
	 * @return ユーザーデータ
	 */
	public Object getUserData() {
		return base.getUserData();
	}

	/**
	 * ボタンのメッセージモードを取得
	 * @return メッセージモード
	 */
	public int getViewMode() {
		return this.viewMode;
	}

	/**
	 * ボタンの親Windowを取得
	 * @return Windowオブジェクト
	 */
	@Override
	public Window getWindow() {
		// Resolves the window through four parent kinds. Any other parent, or none, gives null,
		// and destroy and removeAllInWin then do nothing.
		if (this.parent != null) {
			if (this.parent instanceof InternalComponentList) {
				InternalComponentList comListImpl = (InternalComponentList) this.parent;
				return comListImpl.getWindow();
			} else if (this.parent instanceof UIPartsWindowContainerImpl) {
				UIPartsWindowContainerImpl container = (UIPartsWindowContainerImpl) this.parent;
				return container.getWindow();
			} else if (this.parent instanceof UIPartsVirtualWindow) {
				UIPartsVirtualWindow virtualWindow = (UIPartsVirtualWindow) this.parent;
				return virtualWindow.getWindow();
			} else if (this.parent instanceof UIPartsWindowContainerEx) {
				UIPartsWindowContainerEx container = (UIPartsWindowContainerEx) this.parent;
				return container.getWindow();
			}
		}
		return null;
	}

	/**
	 * ボタンが反転表示かどうかを取得
	 * @return true:反転表示
	 */
	@Override
	public boolean isReverse() {
		return this.selected;
	}

	/**
	 * ボタンが選択しているかどうかを取得
	 * @return ボタンの選択状態
	 */
	public boolean isSelected() {
		return isReverse();
	}

	/**
	 * アクション登録解除(ルートの部品のみ対応)
	 * @param key イベント種別
	 */
	public void removeActionListener(String key) {
		// Only ACTION_BTN clears the listener; other keys are ignored and a null key throws.
		if (key.equals(ACTION_BTN))
			this.action = null;
	}

	/**
	 * ボタンの再描画
	 */
	public void repaint() {
		// When a group repaint is pending, the group repaints and the flag is cleared. Otherwise
		// the button is placed at its absolute point and repaintNow(false) follows, which places
		// it again and paints only when the system is in immediate-paint mode.
		if (this.deamndGroupRepaint && this.groupListener != null){
			((UIPartsGroupControl)this.groupListener).repaint();
			this.setGroupRepaint(false);
		} else {
			if (this.uirect != null) {
				// setBounds clamps negative values to zero and refits the label to the new width.
				this.setBounds(this.getAbsPoint().getX(),this.getAbsPoint().getY(),this.uirect.getWidth(), this.uirect.getHeight());
			}
			repaintNow(false);
		}
	}

	@Override
	public void forceRepaint() {
		// Paints whatever the immediate-paint setting is, but still defers to a pending group
		// repaint first.
		repaintNow(true);
	}

	private void repaintNow(boolean forceRepaint) {
		if (this.deamndGroupRepaint && this.groupListener != null){
			((UIPartsGroupControl)this.groupListener).repaint();
			this.setGroupRepaint(false);
		} else {
			if (this.uirect != null) {
				this.setBounds(this.getAbsPoint().getX(),this.getAbsPoint().getY(),this.uirect.getWidth(), this.uirect.getHeight());
			}
			if (forceRepaint){
				super.repaint();

			} else {
				// Without the force flag, painting is skipped unless the system paints
				// immediately, so the bounds change but nothing is redrawn yet.
				if (UIPartsSystem.getInstance().isImmediatePaint()) {
					super.repaint();
				}
			}

		}

	}

	/**
	 * グループコントロール器を使用する場合の描画通知
	 * @param isDemAndRepaint グループ再描画要求
	 */
	public void setGroupRepaint(boolean isDemAndRepaint) {
		// setSelected sets this flag for cached radio groups; both repaint paths clear it after
		// delegating.
		this.deamndGroupRepaint = isDemAndRepaint;
	}

	/**
	 * リスナーにイベントを渡す
	 * @param key イベント種別
	 */
	public void sendEvent(String key) {
		// ACTION_BTN calls the user listener directly on the calling thread, with this button as
		// the source. A click goes through dispatch instead and passes the sub object, with no
		// toggle or group step.
		if (key.equals(ACTION_BTN)) {
			try {
				// Nothing is called before setActionListener. Listener exceptions are only printed.
				if (action != null) {
					action.actionPerformed(new ActionEvent(this));
				}
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
		// An empty key runs the whole click path synchronously through every root listener,
		// including the one registered in the constructor.
		if (key.equals("") ) {
			ActionListener [] listeners=	getActionListeners();
			for(int i = 0 ; i < listeners.length;i++){
				if(listeners[i] instanceof RootActionListener){
					((RootActionListener)listeners[i]).sendEvent(new ActionEvent(this));
				}
			}
		}
	}

	/**
	 * アクションリスナーを登録する
	 * @param key イベント種別
	 * @param action 呼び出されるリスナ 
	 */
	public void setActionListener(String key, UIPartsActionListener action) {
		// A null listener or another key is ignored and does not clear the current listener;
		// removeActionListener does that.
		if ((action != null) && key.equals(ACTION_BTN)) {
			this.action = action;
			// Keeps the buzzer when create runs later.
			buzzerMode = true;
		}
	}

	/**
	 * アクションキーの一覧を取得する
	 * @return key イベント種別
	 */
	public String[] getActionKeys(){
		// A button exposes only the ACTION_BTN event.
		String[] key = {ACTION_BTN} ;
		return key;
	}

	/**
	 * ボタンの表示色を指定する
	 * @param col UIPartsAttributeColorタイプのオブジェクト
	 */
	@Override
	public void setUIPartsAttributeColor(UIPartsAttributeColor col) {
		// A null argument throws here, and after that attrColor would be null.
		this.attrColor = col;
		super.setAttributeColor(attrColor.getAttributeColorObj());
	}

	/**
	 * ボタンのイメージアイコン表示を指定する
	 * @param icon
	 */
	@Override
	public void setUIPartsAttributeIcon(UIPartsAttributeIcon icon) {
		this.attrIcon = icon;
		super.setAttributeIcon(attrIcon.getAttributeIconObj());
	}

	/**
	 * ボタンの属性色UIPartsAttributeColorのインスタンスを取得
	 * @return 属性色のインスタンス
	 */
	@Override
	public UIPartsAttributeColor getUIPartsAttributeColor() {
		// Replaces the cached wrapper with a new one read from the toolkit. setAttributes calls
		// this only when attrColor is null.
		this.attrColor = new UIPartsAttributeColor(super.getAttributeColor());
		return this.attrColor;
	}

	/**
	 * ボタンに属性を設定する
	 * @param attrs 属性マップ
	 * @throws UIPartsException
	 */
	@Override
	public void setAttributes(Map attrs) throws UIPartsException {
		// Works on the map returned by trimAttributeMap and removes each key it consumes, so only
		// unhandled keys reach base.setAttributes at the end.
		Map attributeMap = PartsUtil.trimAttributeMap(attrs);

		// Handled first so that setEnabled and setSelected, later in this same call, respect the
		// new flag.
		if (attributeMap.containsKey(ATTR_INVARIABLE_SHAPE)) {
			setInvariableShape(Boolean.valueOf((String) attributeMap.get(ATTR_INVARIABLE_SHAPE)));
			attributeMap.remove(ATTR_INVARIABLE_SHAPE);
		}
		// Enable comes before selected: setEnabled picks a type from the current reverse state,
		// then setSelected recomputes it from the new selection and enabled state. Boolean.valueOf
		// treats anything other than a case-insensitive "true", including null, as false.
		if (attributeMap.containsKey(ATTR_ENABLE)){
			setEnabled(Boolean.valueOf((String)attributeMap.get(ATTR_ENABLE)));
			attributeMap.remove(ATTR_ENABLE);
		}

		// The font is found by comparing the value with the toString of each font in the F12
		// family. An unmatched name leaves the font unchanged.
		if (attributeMap.containsKey(ATTR_FONT)) {
			String fontName = (String) attributeMap.get(ATTR_FONT);
			Iterator it = Font.F12.family().iterator();
			Font font = null;
			while (it.hasNext()) {
				Font fontTemp = (Font) it.next();
				if (fontName.equals(fontTemp.toString())) {
					font = fontTemp;
					break;
				}
			}
			if (font != null) {
				setFont(font);
			}
			attributeMap.remove(UIPartsComponentListImpl.ATTR_FONT);
		}

		// The rect is applied only when all four keys are present; otherwise the keys stay in the
		// map and reach base unparsed.
		if (attributeMap.containsKey(UIPartsComponentListImpl.ATTR_RECT_X) && attributeMap.containsKey(UIPartsComponentListImpl.ATTR_RECT_Y) && attributeMap.containsKey(UIPartsComponentListImpl.ATTR_RECT_W) && attributeMap.containsKey(UIPartsComponentListImpl.ATTR_RECT_H)) {

			int x, y, w, h;
			try {
				x = Integer.parseInt((String) attributeMap.get(ATTR_RECT_X));
			} catch (NumberFormatException e) {
				// Failure stops the call. Attributes applied above keep their new values, and
				// nothing after this point is applied.
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_X is wrong.");
			}
			try {
				y = Integer.parseInt((String) attributeMap.get(ATTR_RECT_Y));
			} catch (NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_Y is wrong.");
			}
			try {
				w = Integer.parseInt((String) attributeMap.get(ATTR_RECT_W));
			} catch (NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_W is wrong.");
			}
			try {
				h = Integer.parseInt((String) attributeMap.get(ATTR_RECT_H));
			} catch (NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_H is wrong.");
			}
			// setRect stores the rect and refits any text; the toolkit bounds change only at the
			// next repaint.
			setRect(new Rect(x, y, w, h));
			attributeMap.remove(ATTR_RECT_X);
			attributeMap.remove(ATTR_RECT_Y);
			attributeMap.remove(ATTR_RECT_W);
			attributeMap.remove(ATTR_RECT_H);
		}
		// Goes through setSelected, so the group is told about the change.
		if (attributeMap.containsKey(ATTR_SELECTED)){
			setSelected(Boolean.valueOf((String)attributeMap.get(ATTR_SELECTED)));
			attributeMap.remove(ATTR_SELECTED);
		}
		// setTitle fits the text to the current width, so it should follow any size change.
		if (attributeMap.containsKey(ATTR_TEXT)){
			setTitle((String)attributeMap.get(ATTR_TEXT));
			attributeMap.remove(ATTR_TEXT);
		}
		if (attributeMap.containsKey(ATTR_VISIBLE)){
			setVisible(Boolean.valueOf((String)attributeMap.get(ATTR_VISIBLE)));
			attributeMap.remove(ATTR_VISIBLE);
		}

		if (attributeMap.containsKey(ATTR_SHAPE)){
			setShapeString((String)attributeMap.get(ATTR_SHAPE));
			attributeMap.remove(ATTR_SHAPE);
		}
		// For each colour key, a missing wrapper is read from the toolkit, the single entry is
		// changed, and the whole wrapper is pushed back. Plain BG and FG are set without an
		// attribute type, while the suffixed keys target one type each.
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_BG)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_BG);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_BG);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_FG)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_FG);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_FG);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_BG_NONE)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_BG_NONE);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_BG_NONE);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_FG_NONE)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_FG_NONE);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_FG_NONE);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_BG_INVERSE);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_FG_INVERSE);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_BG_GRAY)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_BG_GRAY);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_BG_GRAY);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_FG_GRAY)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_FG_GRAY);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_FG_GRAY);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_BG_INV_GRAY);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		}
		if (attributeMap.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)){
			String color = (String)attributeMap.get(ATTR_ATTRCOLOR_FG_INV_GRAY);
			if (this.attrColor == null){
				this.attrColor = this.getUIPartsAttributeColor();
			}
			this.attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor(color));
			this.setUIPartsAttributeColor(this.attrColor);
			attributeMap.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		}
		// Offsets are processed before the icon of the same variant, so an offset given in the
		// same call takes effect. A non-numeric offset throws NumberFormatException, which this
		// try does not catch. For example, X=4 with GRAY_X=8 puts the common icon at x 4 and the
		// gray icon at x 8.
		try {

			boolean isSetIcon = false;

			if (attributeMap.containsKey(ATTR_ATTRICON_X)){
				this.commonIconX = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_X));
				this.noneIconX = this.commonIconX;
				this.invIconX = this.commonIconX;
				this.grayIconX = this.commonIconX; 
				this.invGrayIconX = this.commonIconX;
				attributeMap.remove(ATTR_ATTRICON_X);
			}
			if (attributeMap.containsKey(ATTR_ATTRICON_Y)){
				this.commonIconY = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_Y));
				this.noneIconY = this.commonIconY;
				this.invIconY = this.commonIconY;
				this.grayIconY = this.commonIconY; 
				this.invGrayIconY = this.commonIconY;
				attributeMap.remove(ATTR_ATTRICON_Y);
			}


			if (attributeMap.containsKey(ATTR_ATTRICON)){
				if (this.attrIcon == null){
					this.attrIcon = this.getUIPartsAttributeIcon();
				}
				String iconName = (String)attributeMap.get(ATTR_ATTRICON);
				UIPartsBMPIcon icon = new UIPartsBMPIcon(iconName);
				icon.setX(this.commonIconX);
				icon.setY(this.commonIconY);
				this.attrIcon.setIcon(icon);
				isSetIcon = true;
				// For these four names the key stays in the map and is passed on to
				// base.setAttributes.
				if (iconName.equals(UIPartsArrowButton.IconType.ICON_NAME_UP_TRIANGLE) ||
						iconName.equals(UIPartsArrowButton.IconType.ICON_NAME_DOWN_TRIANGLE) ||
						iconName.equals(UIPartsArrowButton.IconType.ICON_NAME_UP_ARROW) ||
						iconName.equals(UIPartsArrowButton.IconType.ICON_NAME_DOWN_ARROW)){
					// 矢印系のアイコン名は属性マップに残す。
				} else {
					attributeMap.remove(ATTR_ATTRICON);
				}
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_NONE_X)){
				this.noneIconX = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_NONE_X));
				attributeMap.remove(ATTR_ATTRICON_NONE_X);
			}
			if (attributeMap.containsKey(ATTR_ATTRICON_NONE_Y)){
				this.noneIconY = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_NONE_Y));
				attributeMap.remove(ATTR_ATTRICON_NONE_Y);
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_NONE)){
				if (this.attrIcon == null){
					this.attrIcon = this.getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon icon = new UIPartsBMPIcon((String)attributeMap.get(ATTR_ATTRICON_NONE));
				icon.setX(this.noneIconX);
				icon.setY(this.noneIconY);
				this.attrIcon.setIcon(UIPartsAttributeType.NONE,icon);
				isSetIcon = true;
				attributeMap.remove(ATTR_ATTRICON_NONE);
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_INVERSE_X)){
				this.invIconX = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_INVERSE_X));
				attributeMap.remove(ATTR_ATTRICON_INVERSE_X);
			}
			if (attributeMap.containsKey(ATTR_ATTRICON_INVERSE_Y)){
				this.invIconY = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_INVERSE_Y));
				attributeMap.remove(ATTR_ATTRICON_INVERSE_Y);
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_INVERSE)){
				if (this.attrIcon == null){
					this.attrIcon = this.getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon icon = new UIPartsBMPIcon((String)attributeMap.get(ATTR_ATTRICON_INVERSE));
				icon.setX(this.invIconX);
				icon.setY(this.invIconY);
				this.attrIcon.setIcon(UIPartsAttributeType.INVERSE,icon);
				isSetIcon = true;
				attributeMap.remove(ATTR_ATTRICON_INVERSE);
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_GRAY_X)){
				this.grayIconX = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_GRAY_X));
				attributeMap.remove(ATTR_ATTRICON_GRAY_X);
			}
			if (attributeMap.containsKey(ATTR_ATTRICON_GRAY_Y)){
				this.grayIconY = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_GRAY_Y));
				attributeMap.remove(ATTR_ATTRICON_GRAY_Y);
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_GRAY)){
				if (this.attrIcon == null){
					this.attrIcon = this.getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon icon = new UIPartsBMPIcon((String)attributeMap.get(ATTR_ATTRICON_GRAY));
				icon.setX(this.grayIconX);
				icon.setY(this.grayIconY);
				this.attrIcon.setIcon(UIPartsAttributeType.GRAY,icon);
				isSetIcon = true;
				attributeMap.remove(ATTR_ATTRICON_GRAY);
			}

			if (attributeMap.containsKey(ATTR_ATTRICON_INV_GRAY_X)){
				this.invGrayIconX = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_INV_GRAY_X));
				attributeMap.remove(ATTR_ATTRICON_INV_GRAY_X);
			}
			if (attributeMap.containsKey(ATTR_ATTRICON_INV_GRAY_Y)){
				this.invGrayIconY = Integer.parseInt((String)attributeMap.get(ATTR_ATTRICON_INV_GRAY_Y));
				attributeMap.remove(ATTR_ATTRICON_INV_GRAY_Y);
			}
			if (attributeMap.containsKey(ATTR_ATTRICON_INV_GRAY)){
				if (this.attrIcon == null){
					this.attrIcon = this.getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon icon = new UIPartsBMPIcon((String)attributeMap.get(ATTR_ATTRICON_INV_GRAY));
				icon.setX(this.invGrayIconX);
				icon.setY(this.invGrayIconY);
				this.attrIcon.setIcon(UIPartsAttributeType.INV_GRAY,icon);
				isSetIcon = true;
				attributeMap.remove(ATTR_ATTRICON_INV_GRAY);
			}

			// The wrapper is pushed to the toolkit once, and only if at least one icon key was
			// present.
			if (isSetIcon){
				this.setUIPartsAttributeIcon(this.attrIcon);
			}
		} catch (ImageIconAppendException e1) {
			// The exception is only printed. Because the push above is skipped, none of this
			// call's icons reach the toolkit, although the wrapper already holds the ones set
			// before the failure.
			e1.printStackTrace();
		}

		// The id is stored in base, which getId and the selection notification read.
		if (attributeMap.containsKey(ATTR_ID)){
			setId((String)attributeMap.get(ATTR_ID));
			attributeMap.remove(ATTR_ID); 
		}

		// An unknown value throws after every attribute above has been applied, and
		// base.setAttributes is then never called.
		if (attributeMap.containsKey(ATTR_TOGGLE_TYPE)) {
			// ATTR_TOGGLE_TYPE は属性マップから削除しない。
			setToggleTypeByName((String)attributeMap.get(ATTR_TOGGLE_TYPE));
		}

		base.setAttributes(attributeMap);
	}

	/**
	 * A null name fails every comparison and throws BAD_PARAMETER, as does any name not among the
	 * four constants.
	 */
	final void setToggleTypeByName(String toggleType) throws UIPartsException {
		if (TOGGLE_TYPE_NONE.equals(toggleType)) {
			setToggleType(TOGGLE_NONE);
		} else if (TOGGLE_TYPE_RADIO.equals(toggleType)) {
			setToggleType(TOGGLE_RADIO);
		} else if (TOGGLE_TYPE_CHECKBOX.equals(toggleType)) {
			setToggleType(TOGGLE_CHECKBOX);
		} else if (TOGGLE_TYPE_WINK.equals(toggleType)) {
			setToggleType(TOGGLE_WINK);
		} else {
			throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,"ATTR_TOGGLE_TYPE is wrong.");
		}
	}

	/**
	 * ボタンの属性種別を指定する。
	 * @param attrType 属性種別
	 */
	@Override
	public void setUIPartsAttributeType(UIPartsAttributeType attrType) {
		// A null type is ignored.
		if(attrType != null) {
			super.setAttributeType(attrType.getAttributeTypeObj());
		}
	}

	/**
	 * ボタンの外形を変更する
	 * @param x X座標
	 * @param y Y座標
	 * @param width 幅 
	 * @param height 高さ
	 */
	public void setBounds(final int x, final int y, final int width, final int height) {
		// Negative values are clamped to zero; for example (-5, 10, 30, -1) becomes (0, 10, 30,
		// 0). Any text is then refitted to the new width.
		int ybounds = y >= 0 ? y : 0;
		int xbounds = x >= 0 ? x: 0;
		int widthbounds = width >= 0 ? width: 0;
		int heightbounds = height >= 0 ? height : 0;		
		super.setBounds(xbounds, ybounds, widthbounds, heightbounds);
		if(!viewtext.equals("")){
			setTitle(viewtext);
		}
	}

	/**
	 * ボタンの外形サイズを変更する
	 */
	public void setSize(final int width, final int height) {
		// This clamps like setBounds but does not refit the text.
		int widthbounds = width >= 0 ? width: 0;
		int heightbounds = height >= 0 ? height : 0;		

		super.setSize(widthbounds, heightbounds);
	}

	/**
	 * ボタンの表示位置を変更する
	 */
	public void setLocation(final int x, final int y) {
		int xbounds = x >= 0 ? x: 0;
		int ybounds = y >= 0 ? y : 0;		

		super.setLocation(xbounds, ybounds);
	}

	/**
	 * ボタンの表示状態を設定
	 * @param 表示状態
	 */
	public void setDispMode(int dispMode) {
		this.dispMode = dispMode;
	}

	/**
	 * ボタンのテキスト表示
	 * @param 表示テキスト
	 */
	public void setDispText(String message) {
		// The raw message is kept in viewtext for later refits. The label receives FontManager's
		// fitted version, measured against the current toolkit width.
		this.viewtext = message;
		FontManager mngr = FontManager.getInstance();
		Font font =  this.getFont();
		int width = super.getWidth();
		// On UWVGA models with shape COL_XB_D_02B, the text is fitted to 12 less than the width.
		if (AppConfig.isUWVGAModel() && Button.Shape.COL_XB_D_02B.equals(getShape())){
			width = super.getWidth() - 12 ;
		}
		message = mngr.getString(message, width, this.dispMode, font);
		super.setLabel(message);
	}
	/**
	 * 画面で有効か無効かを設定
	 * @param 表示状態
	 */
	public void setEnabled(boolean b) {
		// Resulting types: enabled and selected gives INVERSE, enabled alone gives NONE, disabled
		// and selected gives INV_GRAY, and disabled alone gives GRAY. displayEnabled is updated
		// even when invariableShape keeps the type fixed.
		super.setEnabled(b);

		if(!invariableShape){
			AttributeType attributeType;

			if(b){
				attributeType = AttributeType.NONE;
				if(isReverse()){
					attributeType = AttributeType.INVERSE;
				}
			}else{
				attributeType = AttributeType.GRAY;
				if(isReverse()){
					attributeType = AttributeType.INV_GRAY;
				}
			}
			this.setAttributeType(attributeType);
		}

		setDisplayEnabled(b);		
	}

	/**
	 * ボタンのフォントを設定する
	 * @param font フォント
	 */
	public void setFont(Font font) {
		super.setFont(font);
	}

	/**
	 * グループコントローラの登録
	 * @param リスナ
	 */
	public void setGroupListener(UIPartsActionListener listener) {
		// A null listener removes the group but leaves buzzerMode as it was.
		this.groupListener = listener;
		if (listener != null) {
			buzzerMode = true;
		}
	}

	/**
	 * IDを設定する
	 * @param id　設定ID
	 */
	public void setId(String id) {
		base.setId(id);
	}

	/**
	 * イメージアイコンを設定する
	 * @param image
	 */
	public void setUIPartsImageIcon(UIPartsBMPIcon image) {
		// Null clears the icon in the toolkit.
		if(image != null) {
			super.setIcon(image.getImageIconObj());
		} else {
			super.setIcon(null);
		}
	}

	/**
	 * 親部品を保持する。
	 * @param parent 親部品
	 */
	@Override
	public void setParentUIParts(UIParts parent) {
		this.parent = parent;
	}

	/**
	 * ボタンサイズを決定する。
	 * @param Rectオブジェクト
	 */
	public void setRect(Rect rect) {
		// Only stored; setBounds is applied when repaint runs. Any text is refitted to the current
		// toolkit width.
		this.uirect = rect;
		if(!viewtext.equals("")){
			setTitle(viewtext);
		}
	}

	/**
	 * ボタンの表示色を設定する
	 * @param 表示色 true:反転(黒)、false:通常色(白)
	 */
	@Override
	public void setReverse(boolean b) {
		// This updates the state and the look but does not notify the group; setSelected does
		// both.
		this.selected = b;
		setWinkSelected(b);
	}

	/**
	 * ボタンの表示色を反転で設定する
	 * @param b 表示色 true:反転(黒)、false:通常色(白)
	 */
	public void setWinkSelected(boolean b) {
		// This reads the toolkit's isEnabled, not displayEnabled, and does not change the selected
		// field.
		if(!invariableShape){
			if (b){
				if (this.isEnabled()){
					this.setAttributeType(AttributeType.INVERSE);
				} else {
					this.setAttributeType(AttributeType.INV_GRAY);
				}
			} else {
				if (this.isEnabled()){
					this.setAttributeType(AttributeType.NONE);
				} else {
					this.setAttributeType(AttributeType.GRAY);
				}
			}
		}
	}

	/**
	 * ボタンの選択を設定する
	 * @param b 選択色 true:選択状態、false:非選択状態
	 */
	public void setSelected(boolean b) {
		// When the group reports internal use, the state is applied without notifying the group.
		// Otherwise the group gets the sub object's id and its new state.
		setReverse(b);

		if (this.groupListener != null){
			UIPartsGroupControl group = (UIPartsGroupControl)this.groupListener;

			if (group.isInternalUse()){
				return;
			}
			if (this.getSubObject() instanceof UIPartsButton){
				UIPartsButton button = (UIPartsButton)this.getSubObject();
				group.changeSelected(button.getId(), button.isSelected());
				if(group instanceof UIPartsCacheRadioBtnGroup){
					this.deamndGroupRepaint = true;
				}
			}
		}
	}

	/**
	 * ボタンの形状ソース（プロパティ形式）を文字列で設定 
	 * @param 表示形状 ソース
	 */
	public void setShapeString(String buttonType) {
		super.setShape(ButtonShapTable.getInstance().getShape(buttonType));
	}

	/**
	 * 全文の表示テキストの登録
	 * @param 全文
	 */
	public void setTitle(String message) {
		// The full text is fitted at once, using the width the button has now.
		fulltext = message;

		setDispText(fulltext);
	}

	/**
	 * ユーザーデータを登録
	 * @param ユーザーデータ
	 */
	public void setUserData(Object data) {
		base.setUserData(data);
	}

	/**
	 * メッセージモードの登録
	 * @param viewMode メッセージモード
	 */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * 表示の指定
	 * @param b 表示状態
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		setDisplayVisible(b);
	}

	/**
	 * 現在のボタンにWink(点滅)を設定
	 */
	public void setWink(boolean on) {
		// Only switches between WINK and NONE; radio and checkbox buttons are left unchanged.
		int toggleType = this.getToggleType();
		if (toggleType == UIPartsButtonImpl.TOGGLE_WINK
				|| toggleType == UIPartsButtonImpl.TOGGLE_NONE) {
			if (on) {
				setToggleType(UIPartsButtonImpl.TOGGLE_WINK);
			} else {
				setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
			}
		}
	}

	/**
	 * Wink状態を取得する
	 * @return 常にfalse
	 */
	public boolean getWink() {
		// Always returns false, whatever setWink has done.
		return false;
	}

	/**
	 * 表示文字の取得
	 * @param 文字列
	 * @return 変換文字列
	 */
	public String stringTrimer(String s) {
		// If the button is shorter than the font, the height grows to the font height first, for
		// example from 10 to 16. The string is then fitted to the width and returned; the label is
		// not changed.
		FontManager mngr = FontManager.getInstance();
		Font font = this.getFont();
		int h = mngr.getHeight(font);
		if (this.getHeight() < h){
			setSize(getWidth(),h);
		}
		s = mngr.getString(s, super.getWidth(), this.dispMode, font);
		return s;
	}

	/**
	 * 表示状態かどうかを返す。
	 * @return 表示フラグ
	 */
	public boolean isDisplayVisible() {
		return displayVisible;
	}

	/**
	 * 表示状態かどうかを設定する。
	 * @param isVisible 表示フラグ
	 */
	public void setDisplayVisible(boolean isVisible) {
		this.displayVisible = isVisible;
	}

	/**
	 * 部品自身を削除
	 */
	public void destroy() {
		// This is the same as removeAllInWin: it removes the button from the window resolved
		// through the parent, if there is one.
		if(this.getWindow()!=null){
			this.getWindow().remove(this);
		}

	}

	/**
	 * ボタンをWindowから削除
	 */
	public void removeAllInWin() {
		if(this.getWindow()!=null){
			this.getWindow().remove(this);
		}		
	}

	/**
	 * ボタンの文字列情報を取得する
	 * @return 文字列情報
	 */
	public String getValue() {
		return strValue;
	}

	/**
	 * ボタンに文字列情報を持たせる
	 * @param 文字列情報
	 */
	public void setValue(String val) {
		this.strValue= val;

	}



	public UIPartsActionListener getActionListener(String key) {
		// Only ACTION_BTN returns a listener; any other key, or no registered listener, gives
		// null.
		if (this.action != null && key.equals(ACTION_BTN))
			return this.action;
		return null;
	}

	public void setSubObject(Object subObj) {
		this.subObj = subObj;
	}

	/**
	 * サブオブジェクトを取得する
	 */
	public Object getSubObject() {
		return subObj;
	}

	/**
	 * 現在のボタン形状を文字列で取得する
	 * @return　形状名
	 */
	@Override
	public String getShapeString() {
		jp.co.velralio.dsdk.util.Enum shape = super.getShape();
		return shape.toString();
	}

	/**
	 * 未実装
	 */
	@Override
	public Object call(String key , Object val){
		return null;
	}

	/**
	 * トグルタイプを指定（なし、ラジオボタン、チェックボックス、Wink）
	 */
	public void setToggleType(int toggleType) {
		// Nothing changes unless the sub object is a UIPartsButton. The cases are the literals 0
		// to 3, each call creates a new listener instance, and any other value prints a message
		// and keeps the previous listener.
		if (getSubObject() instanceof UIPartsButton) {
			switch (toggleType) {
			case 0:
				changeSelectListener = null;
				break;
			case 1:
				changeSelectListener = new RadioButtonAction();
				buzzerMode = true;
				break;
			case 2:
				changeSelectListener = new CheckBoxAction();
				buzzerMode = true;
				break;
			case 3:
				changeSelectListener = new WinkAction();
				buzzerMode = true;
				break;
			default:
				System.out.println("[SDK_F_UIPAT]ButtonImpl::toggle type is wrong.");
				break;
			}
		}
	}

	/**
	 * トグルタイプを返す
	 */
	public int getToggleType() {
		// The type is inferred from the listener's class, so it always matches the last successful
		// setToggleType.
		if (changeSelectListener == null) {
			return UIPartsButtonImpl.TOGGLE_NONE;
		} else if (changeSelectListener instanceof RadioButtonAction) {
			return UIPartsButtonImpl.TOGGLE_RADIO;
		} else if (changeSelectListener instanceof CheckBoxAction) {
			return UIPartsButtonImpl.TOGGLE_CHECKBOX;
		} else if (changeSelectListener instanceof WinkAction) {
			return UIPartsButtonImpl.TOGGLE_WINK;
		} else {
			return -1;
		}
	}

	/**
	 * UIPart状態管理クラス UIPartsState の取得（UIPartsState経由でのページ管理生成・復元用） 
	 * @return UIPartsState インスタンス
	 */
	@Override
	public UIPartsState getUIPartsState() {
		// Saves every key that UIPartsSystem lists for this part, skipping null values. It always
		// stores the value, even when it is null, and stores the plain BG and FG colours under
		// prefixed keys.
		UIPartsState state = new UIPartsStateImpl();

		String[] infoKeyList = UIPartsSystem.getInstance().getDataInfoKey(this);

		for (int i = 0; i < infoKeyList.length; i++) {
			String key = infoKeyList[i];

			String val = getAttribute(key);
			if (val != null) {
				state.put(key, val);
			}
		}

		// PartsState
		state.put(AttributesConstant.ATTR_VALUE, getValue());

		// AttributeColor(BG)
		UIPartsColor colorBG = this.attrColor.getColor(UIPartsAttributeColor.UIPartsAttribute.BG); 
		if (colorBG.getColorStr()!=null){
			state.put(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_BG, colorBG.getColorStr());
		}

		// AttributeColor(FG)
		UIPartsColor colorFG = this.attrColor.getColor(UIPartsAttributeColor.UIPartsAttribute.FG);
		if (colorFG.getColorStr() != null){
			state.put(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_FG, colorFG.getColorStr());
		}

		return state;
	}

	/**
	 * UIPart状態管理クラス UIPartsState の設定（UIPartsState経由でのページ状態復元用） 
	 * @param state:UIPartsState インスタンス
	 */
	@Override
	public void setUIPartsState(UIPartsState state) {

		// PartsState
		if (state.containsKey(AttributesConstant.ATTR_VALUE)){
			// The value is read with state.getValue(), not by key, and then removed so that
			// setAttributes does not see it.
			this.setValue(state.getValue());
			state.remove(AttributesConstant.ATTR_VALUE);
		}	

		if (state.containsKey(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_BG)){
			// Prefixed colour keys are renamed to the plain keys, so setAttributes applies them as
			// the BG and FG colours without a type.
			state.put(ATTR_ATTRCOLOR_BG,state.get(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_BG));
			state.remove(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_BG);
		}
		if (state.containsKey(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_FG)){
			state.put(ATTR_ATTRCOLOR_FG,state.get(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_FG));
			state.remove(AttributesConstant.PARTS_STATE_PREFIX+ATTR_ATTRCOLOR_FG);
		}

		try {
			// All remaining entries are applied as attributes; a failure is only printed and may
			// leave the state partly applied.
			this.setAttributes(state);
		} catch (UIPartsException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 引数Listのキーに対応する属性値をkey-value形式のMapで取得する。
	 * @param keyList 属性キーの一覧(UIParts#getKeyList()で取得できる値と同じもの)
	 * @return 指定した属性のkey-value形式Map
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map getAttributes(List keyList) {
		// A null list gives an empty map; values may be null, for example for an unknown toggle
		// type.
		Map attrMap = new HashMap();
		if (keyList != null) {
			Iterator ite = keyList.iterator();
			while (ite.hasNext()) {
				String key = (String) ite.next();
				attrMap.put(key, this.getAttribute(key));
			}
		}
		return attrMap;
	}



	/**
	 * The new flag does not change the current attribute type; it applies from the next setEnabled
	 * or setReverse call.
	 */
	public void setInvariableShape(boolean invariableShape) {
		this.invariableShape = invariableShape;
	}

	/**
	 * 形状固定フラグを返す。
	 * 	trueの場合、有効/選択状態を変更しても属性種別を変更しない。
	 * 	デフォルトはfalse
	 */
	public boolean isInvariableShape() {
		return invariableShape;
	}


	/**
	 * Last value passed to setEnabled; ATTR_ENABLE is read from here.
	 */
	boolean displayEnabled = true;

	public void setDisplayEnabled(boolean displayEnabled) {
		this.displayEnabled = displayEnabled;
	}

	public boolean isDisplayEnabled() {
		return displayEnabled;
	}



	/**
	 * Decides in create whether the buzzer is kept. Listener and toggle setters set it; nothing
	 * here clears it.
	 */
	private boolean buzzerMode = false;

	/**
	 * Registered by the constructor. It takes clicks from the toolkit asynchronously and from
	 * sendEvent("") synchronously, and both go through dispatch.
	 */
	private final class ActionDispatcher implements RootActionListener {



		public final void actionPerformed(final ActionEvent e) {
			// Clicks are dropped while the system is running a synchronous sendEvent.
			if (UIPartsSystem.getInstance().isSendEventExec()) {
				return;
			}

			// When startAction refuses, the click is dropped. Otherwise a new thread runs dispatch
			// and always calls endAction; if the thread cannot be created or started, endAction is
			// called here instead.
			if (UIPartsSystem.getInstance().startAction()){
				try {
					// 別スレッドでディスパッチする
					Thread t = new Thread(){
						public void run() {
							try {
								dispatch(e);
							} catch (Throwable err) {
								err.printStackTrace();
							} finally {
								UIPartsSystem.getInstance().endAction();
							}

						}
					};

					t.start();
				} catch (Throwable e1) {
					UIPartsSystem.getInstance().endAction();
				}
			}

		}

		/**
		 * 呼び出し元スレッドでディスパッチする
		 * @param e イベント
		 */
		public final void sendEvent(ActionEvent e) {
			// Dispatches on the calling thread. endAction runs only when startAction succeeded.
			if (UIPartsSystem.getInstance().startAction()){
				try {
					dispatch(e);
				} finally {
					UIPartsSystem.getInstance().endAction();
				}
			}
		}

		private void dispatch(ActionEvent e) {

			Object source = e.getSource();
			// A focused object takes the click: it loses focus and nothing else happens.
			Focusable focus = UIPartsSystem.getInstance().getFocusObj();
			if (focus!=null){
				focus.focusOut(false);
				return;
			}
			// While a modal dialog is open, only clicks whose source's direct parent is a Dialog
			// go on.
			if (UIPartsSystem.getInstance().isModalDialog()) {
				boolean cancelAction = true;
				if (source instanceof Component) {
					cancelAction = !isInDialog(UIPartsButtonImpl.this, (Component) source);
				}
				if (cancelAction) {
					return;
				}
			}


			if (source instanceof UIPartsButton){
				// The order is fixed: the toggle listener gets the real source, then the group
				// listener and the user listener get the sub object. A UIPartsException from any
				// of them ends the chain silently.
				UIPartsActionListener ev = getChangeSelectListener(UIPartsButtonImpl.this);
				try {
					if (ev!=null) ev.actionPerformed(new ActionEvent(source));

					// Despite its name, this is the sub object, not the string id.
					Object id = ((UIPartsButton)source).getSubObject();

					if (getGroupListener(UIPartsButtonImpl.this)!=null) getGroupListener(UIPartsButtonImpl.this).actionPerformed(new ActionEvent(id));

					if (getAction(UIPartsButtonImpl.this) != null){
						getAction(UIPartsButtonImpl.this).actionPerformed(new ActionEvent(id));
					}
				} catch (UIPartsException err) {

				}catch (Throwable e1) {
					e1.printStackTrace();
				}finally {
					// postCleaning runs even when a listener throws.
					if (ev != null){
						ev.postCleaning();
					}
				}
			}
		}

	}

	/**
	 * Dialog のボタンかどうかを取得する。
	 * @param panelWindow 判定するコンポーネント
	 * @return true Dialog のボタン false Dialog のボタンではない
	 */
	static boolean isInDialog(UIPartsButtonImpl uiPartsBtn,
			Component panelWindow) {

		// The first parameter is not read; the result is true only when the component's direct
		// parent is a Dialog.
		return panelWindow != null && panelWindow.getParent() instanceof Dialog;
	}

	static UIPartsActionListener getChangeSelectListener(UIPartsButtonImpl uiPartsBtn) {
		
		// These static accessors let the inner dispatcher read the listener fields of a given
		// button.
		return uiPartsBtn.changeSelectListener;
	}

	static UIPartsActionListener getGroupListener(UIPartsButtonImpl uiPartsBtn) {
		
		return uiPartsBtn.groupListener;
	}

	static UIPartsActionListener getAction(UIPartsButtonImpl uiPartsBtn) {
		
		return uiPartsBtn.action;
	}
}
