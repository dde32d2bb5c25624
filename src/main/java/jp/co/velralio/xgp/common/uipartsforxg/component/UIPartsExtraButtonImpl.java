/*
 * Adapts a panel ExtraButton to the UIParts component model by turning string-keyed attribute maps
 * into widget settings and reading them back as strings. setAttributes handles bounds, text lines,
 * colours, icons, shape and toggle type itself, and passes whatever keys remain to a UIPartsImpl
 * base, which also holds the id and user data. Text lines are kept in fulltext and fitted again as
 * labels through FontManager whenever the bounds or rect change. The selected flag and the enabled
 * state together pick one of four panel attribute types, unless invariableShape freezes the look.
 * Presses run through the inner ActionDispatcher, which takes an execution right from
 * UIPartsSystem and then calls the toggle listener, the group listener and the user listener in
 * that order.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.ExtraButton;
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
import jp.co.velralio.xgp.common.uipartsforxg.StringSeparate;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor.UIPartsAttribute;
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
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * Adds a selected flag, toggle behaviour, group repaint handling and relative-to-absolute
 * positioning on top of the panel ExtraButton; the panel's own bounds are set to absolute
 * coordinates during repaint, while uirect holds the position relative to the parent.
 */
public class UIPartsExtraButtonImpl extends ExtraButton implements
		ToggleAction,UIPartsExtraButton {

	/** 親UIPartsオブジェクト */
	private UIParts parent = null;
	/** 表示文字列 */
	private String viewtext = "";
	/** 表示文字列の配列 */
	private ArrayList fulltext;

	/** title属性文字列 */
	public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;
	/** text属性文字列 */
	public static final String ATTR_DISPLAY_TEXT = AttributesConstant.ATTR_DISPLAY_TEXT;
	/** shape属性文字列 */
	public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;
	/** ボタンが生成される際に登録されるActionListener */
	public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;
	/** 高さ属性文字列 */
	public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
	/** 幅属性文字列 */
	public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
	/** 横座標属性文字列 */
	public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
	/** 縦座標属性文字列 */
	public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
	/** 有効属性文字列 */
	public static final String ATTR_ENABLE = AttributesConstant.ATTR_ENABLE;
	/** 位置関係以外の属性値の変更を封じる属性文字列 */
	public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;
	/** フォント属性文字列 */
	public static final String ATTR_FONT = AttributesConstant.ATTR_FONT;
	/** 選択属性文字列 */
	public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;
	/** 表示属性文字列 */
	public static final String ATTR_VISIBLE = AttributesConstant.ATTR_VISIBLE;
	/** Id属性文字列 */
	public static final String ATTR_ID = AttributesConstant.ATTR_ID;

	/** 色属性の前景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
	/** 色属性の背景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;

	/** 色属性タイプnoneの背景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
	/** 色属性タイプnoneの前景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
	/** 色属性タイプinverseの背景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
	/** 色属性タイプinverseの前景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
	/** 色属性タイプgrayの背景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
	/** 色属性タイプgrayの前景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
	/** 色属性タイプinv-grayの前景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
	/** 色属性タイプinv-grayの背景色属性文字列 */
	public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;

	/** アイコン属性名 */
	public static final String ATTR_ATTRICON = AttributesConstant.ATTR_ATTRICON;
	/** 型属性が無くなった場合に表示される
	 * アイコン属性名 */
	public static final String ATTR_ATTRICON_NONE = AttributesConstant.ATTR_ATTRICON_NONE;
	/** 型属性が反転している場合に表示される
	 * アイコン属性名 */
	public static final String ATTR_ATTRICON_INVERSE = AttributesConstant.ATTR_ATTRICON_INVERSE;
	/** 型属性がグレーになった場合に表示される
	 * アイコン属性名 */
	public static final String ATTR_ATTRICON_GRAY = AttributesConstant.ATTR_ATTRICON_GRAY;
	/** 型属性がグレー(反転グレー)になった場合に表示される
	 * アイコン属性名 */
	public static final String ATTR_ATTRICON_INV_GRAY = AttributesConstant.ATTR_ATTRICON_INV_GRAY;

	/** 型属性が無くなった場合に表示されるアイコン属性名
	 * に対応するX座標 */
	public static final String ATTR_ATTRICON_NONE_X = AttributesConstant.ATTR_ATTRICON_NONE_X;
	/** 型属性が反転している場合に表示される
	 * アイコン属性名に対応するX座標 */
	public static final String ATTR_ATTRICON_INVERSE_X = AttributesConstant.ATTR_ATTRICON_INVERSE_X;
	/** 型属性がグレーになった場合に表示される
	 * アイコン属性名に対応するX座標 */
	public static final String ATTR_ATTRICON_GRAY_X = AttributesConstant.ATTR_ATTRICON_GRAY_X;
	/** 型属性がグレー(反転グレー)になった場合に表示される
	 * アイコン属性名に対応するX座標 */
	public static final String ATTR_ATTRICON_INV_GRAY_X = AttributesConstant.ATTR_ATTRICON_INV_GRAY_X;
	/** アイコン属性名に対応するX座標
	 * （共通座標）*/
	public static final String ATTR_ATTRICON_X = AttributesConstant.ATTR_ATTRICON_X; // ATTR_ATTRICON に対する座標

	/** 型属性が無くなった場合に表示される
	 * アイコン属性名に対応するY座標 */
	public static final String ATTR_ATTRICON_NONE_Y = AttributesConstant.ATTR_ATTRICON_NONE_Y;
	/** 型属性が反転している場合に表示される
	 * アイコン属性名に対応するY座標 */
	public static final String ATTR_ATTRICON_INVERSE_Y = AttributesConstant.ATTR_ATTRICON_INVERSE_Y;
	/** 型属性がグレーになった場合に表示される
	 * アイコン属性名に対応するY座標 */
	public static final String ATTR_ATTRICON_GRAY_Y = AttributesConstant.ATTR_ATTRICON_GRAY_Y;
	/** 型属性がグレー(反転グレー)になった場合に表示される
	 * アイコン属性名に対応するY座標 */
	public static final String ATTR_ATTRICON_INV_GRAY_Y = AttributesConstant.ATTR_ATTRICON_INV_GRAY_Y;
	/** アイコン属性名に対応するY座標
	 * （共通座標）*/
	public static final String ATTR_ATTRICON_Y = AttributesConstant.ATTR_ATTRICON_Y; // ATTR_ATTRICON に対する座標

	/** トグルタイプ属性文字列 */
	public static final String ATTR_TOGGLE_TYPE = AttributesConstant.ATTR_TOGGLE_TYPE;

	/** トグルタイプ属性文字列none */
	public static final String TOGGLE_TYPE_NONE = AttributesConstant.TOGGLE_TYPE_NONE;
	/** トグルタイプ属性文字列radio */
	public static final String TOGGLE_TYPE_RADIO = AttributesConstant.TOGGLE_TYPE_RADIO;
	/** トグルタイプ属性文字列checkbox */
	public static final String TOGGLE_TYPE_CHECKBOX = AttributesConstant.TOGGLE_TYPE_CHECKBOX;
	/** トグルタイプ属性文字列wink */
	public static final String TOGGLE_TYPE_WINK = AttributesConstant.TOGGLE_TYPE_WINK;

	/** トグルタイプ :非トグル状態*/
	public static final int TOGGLE_NONE = AttributesConstant.TOGGLE_NONE;
	/** トグルタイプ :ラジオボタン*/
	public static final int TOGGLE_RADIO = AttributesConstant.TOGGLE_RADIO;
	/** トグルタイプ :チェックボックス */
	public static final int TOGGLE_CHECKBOX = AttributesConstant.TOGGLE_CHECKBOX;
	/** トグルタイプ :点滅 */
	public static final int TOGGLE_WINK = AttributesConstant.TOGGLE_WINK;

	/**
	 * User listener registered under ACTION_BTN; dispatch calls it last, after the toggle and
	 * group listeners, and removeActionListener clears it.
	 */
	private UIPartsActionListener action;
	/**
	 * Whenever this is non-null, setSelected, repaint and repaintInternal cast it to
	 * UIPartsGroupControl, so only objects of that type may be stored here.
	 */
	private UIPartsActionListener groupListener;
 	/**
 	 * The class of this listener is the toggle type: getToggleType derives the type from it with
 	 * instanceof, and a null value means TOGGLE_NONE; dispatch runs it first and calls
 	 * postCleaning on it afterwards.
 	 */
 	private UIPartsActionListener changeSelectListener;

	/** 表示モード */
	private int dispMode;
	/** ビューのモード */
	private int viewMode;
	/** 選択状態 */
     private boolean selected;
	/** 表示状態。表示属性。 */
	private boolean displayVisible = true;

	/** キー値 */
	private String keyname;

	/** ベースとなるUIPartsを所持 */
	private UIPartsImpl base;

	/**
	 * Keys reported by getKeyList; the icon keys that setAttributes also accepts are not part of
	 * this list.
	 */
	private static final String attributeKeys[] = { ATTR_ID, ATTR_ENABLE, ATTR_FONT, ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H,
		ATTR_SELECTED, ATTR_SHAPE, ATTR_TEXT, ATTR_DISPLAY_TEXT, ATTR_VISIBLE, ATTR_ATTRCOLOR_FG, ATTR_ATTRCOLOR_BG, ATTR_ATTRCOLOR_BG_NONE,
		ATTR_ATTRCOLOR_FG_NONE, ATTR_ATTRCOLOR_BG_INVERSE, ATTR_ATTRCOLOR_FG_INVERSE, ATTR_ATTRCOLOR_BG_GRAY, ATTR_ATTRCOLOR_FG_GRAY,
		ATTR_ATTRCOLOR_FG_INV_GRAY, ATTR_ATTRCOLOR_BG_INV_GRAY, ATTR_TOGGLE_TYPE, ATTR_INVARIABLE_SHAPE };

	/**
	 * Arrays.asList gives a fixed-size view backed by the shared static array, so callers cannot
	 * add or remove entries, and a set on the list would write through to the array used by every
	 * instance.
	 */
	public List getKeyList() {
	    return Arrays.asList( attributeKeys );
	}

	/** アイコン情報を保持 */
	private UIPartsAttributeIcon attrIcon = null;

	/** 色情報を保持 */
	private UIPartsAttributeColor attrColor = null;
	/** 当パーツの位置情報を保持。 */
	private Rect uirect = null;

	/** サブオブジェクト */
	private Object subObj;

	/** 位置関係以外の属性値の変更を封じるフラグ */
	private boolean invariableShape;

	/** 状態制御フラグ */
	boolean displayEnabled = true;
	/**
	 * 押したときにブザー音が鳴るかを保持する
	 */
	private boolean buzzerMode = false;

	/**
	 * Free-form value with no attribute key of its own; getUIPartsState reports it under
	 * AttributesConstant.ATTR_VALUE and setUIPartsState restores it.
	 */
	private String strValue = null;

	/** グループ化した場合の再描画フラグ */
	private boolean deamndGroupRepaint = false;

	/**
	 * コンストラクタ。
	 */
	public UIPartsExtraButtonImpl() {
		// The panel starts with an empty label. setSubObject(this) makes the instanceof
		// UIPartsButton checks in setSelected, setToggleType and dispatch test this instance until
		// setSubObject replaces it.
		super("");
		this.setSubObject(this);
		// The base is created before initialize because setAttributes and the id accessors
		// delegate to it.
		base = new UIPartsImpl();
		// initialize must run before any call that reaches fulltext, because setBounds, setRect
		// and setTitle dereference it without a null check.
		this.initialize();
	}

	/**
	 * 渡された表示属性文字列情報を追加
	 * @param texts 表示属性文字列情報
	 */
	public void addTitle(String[] texts) {
		// Appends to the existing lines rather than replacing them; a null array throws
		// NullPointerException before anything is added.
		for (int i = 0; i < texts.length; i++) {
			fulltext.add(texts[i]);
		}
		// The panel labels are appended the same way, so fulltext and the label list grow
		// together.
		this.addDispText(texts);
	}

	/**
	 * 渡された表示文字列情報を追加
	 * @param texts 表示文字列情報
	 */
	public void addDispText(String[] texts) {
		// テキスト表示
		FontManager fm = FontManager.getInstance();
		// Each text is fitted to the rect width with the current dispMode and font; the texts are
		// not recorded in fulltext, so the re-layouts that rebuild from fulltext do not add them
		// again.
		Font font = this.getFont();
		for (int i = 0; i < texts.length; i++) {
			// getRect() gives a 0x0x0x0 rect until setRect is called, so before that each text is
			// fitted to a width of 0.
			super.addLabel(fm.getString(texts[i], getRect().getWidth(),
					this.dispMode, font));
		}
	}

	/**
	 * toggle動作。
	 */
	public void changeToggle() {
		// Goes through setSelected rather than setReverse, so a flip also notifies the group
		// listener.
		this.setSelected(!this.isSelected());
	}

	/**
	 * 指定した属性値情報を返す
	 * @param key 指定キー文字列
	 * @return 指定した属性値情報
	 */
	public String getAttribute(String key) {

		// Checks the keys one after another; any key that no branch matches, and a toggle type
		// outside the four known ones, falls through to base.getAttribute at the end.
		if (key.equals(ATTR_INVARIABLE_SHAPE)) {
			return String.valueOf(this.isInvariableShape());
		}
		else if (key.equals(ATTR_ENABLE)) {
			// 状態制御 true/false を返す
			return String.valueOf(this.isDisplayEnabled());
		}
		else if (key.equals(ATTR_FONT)) {
			// Font.toString is the same form that setAttributes matches against the F12 family, so
			// the value can be fed back in.
			return this.getFont().toString();
		}
		else if (key.equals(ATTR_RECT_X)) {
			return String.valueOf(this.getRect().getX());
		}
		else if (key.equals(ATTR_RECT_Y)) {
			return String.valueOf(this.getRect().getY());
		}
		else if (key.equals(ATTR_RECT_W)) {
			return String.valueOf(this.getRect().getWidth());
		}
		else if (key.equals(ATTR_RECT_H)) {
			return String.valueOf(this.getRect().getHeight());
		}
		else if (key.equals(ATTR_SELECTED)) {
			return String.valueOf(this.isSelected());
		}
		else if (key.equals(ATTR_TEXT)) {
			// ATTR_TEXT joins the stored source lines with "\n", while ATTR_DISPLAY_TEXT joins the
			// fitted labels the panel holds, which can be shortened versions of those lines.
			return joinLines(getStringTitle());
		}
		else if (key.equals(ATTR_DISPLAY_TEXT)) {
			return joinLines(getStringDispText());
		}
		else if (key.equals(ATTR_VISIBLE)) {
			return String.valueOf(this.isDisplayVisible());
		}
		else if (key.equals(ATTR_ID)) {
			return this.getId();
		}
		else if (key.equals(ATTR_SHAPE)) {
			return this.getShapeString();
		}
		else if (key.equals(ATTR_ATTRCOLOR_BG)) {
			// attrColor is set in initialize; plain ATTR_ATTRCOLOR_BG and ATTR_ATTRCOLOR_BG_NONE
			// both read the NONE-type background entry.
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.BG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.GRAY,
					UIPartsAttribute.BG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttribute.BG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.BG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.BG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_FG)) {
			// The same holds for foreground: ATTR_ATTRCOLOR_FG and ATTR_ATTRCOLOR_FG_NONE return
			// the same NONE-type entry.
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.FG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.GRAY,
					UIPartsAttribute.FG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttribute.FG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.FG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
			UIPartsColor pColor = attrColor.getColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.FG);
			return pColor.getColorStr();
		}
		else if (key.equals(ATTR_TOGGLE_TYPE)) {
			// getToggleType returns -1 when the listener is of none of the four classes; no branch
			// here matches, and the key then goes to the base.
			if (this.getToggleType() == TOGGLE_NONE) {
				return TOGGLE_TYPE_NONE;
			}
			else if (this.getToggleType() == TOGGLE_RADIO) {
				return TOGGLE_TYPE_RADIO;
			}
			else if (this.getToggleType() == TOGGLE_CHECKBOX) {
				return TOGGLE_TYPE_CHECKBOX;
			}
			else if (this.getToggleType() == TOGGLE_WINK) {
				return TOGGLE_TYPE_WINK;
			}
		}
		// Keys the base does not know are answered however UIPartsImpl decides; getUIPartsState
		// skips any null answers.
		return base.getAttribute(key);
	}

	/** 共通アイコンX座標 */
	private int commonIconX;
	/** 共通アイコンY座標 */
	private int commonIconY;
	/** 型属性が無くなった場合に表示されるアイコンX座標 */
	private int noneIconX;
	/** 型属性が無くなった場合に表示されるアイコンY座標 */
	private int noneIconY;
	/** 型属性が反転している場合に表示されるアイコンX座標 */
	private int invIconX;
	/** 型属性が反転している場合に表示されるアイコンY座標 */
	private int invIconY;
	/** 型属性がグレーになった場合に表示されるアイコンX座標 */
	private int grayIconX;
	/** 型属性がグレーになった場合に表示されるアイコンY座標 */
	private int grayIconY;
	/** 型属性がグレー(反転グレー)になった場合に表示されるアイコンX座標 */
	private int invGrayIconX;
	/** 型属性がグレー(反転グレー)になった場合に表示されるアイコンY座標 */
	private int invGrayIconY;

	/**
	 * 渡されたUIPartsAttributeIconオブジェクトを設定
	 * @param icon UIPartsAttributeIconオブジェクト
	 */
	public void setUIPartsAttributeIcon(UIPartsAttributeIcon icon) {
		// Keeps the wrapper and passes its panel icon object to the widget, so later reads through
		// super.getAttributeIcon see it.
		this.attrIcon = icon;
		super.setAttributeIcon(icon.getAttributeIconObj());
	}

	/**
	 * 設定されているUIPartsAttributeIconオブジェクトを返す
	 * @return UIPartsAttributeIconオブジェクト
	 */
	public UIPartsAttributeIcon getUIPartsAttributeIcon() {
		// Builds a new wrapper from the panel on every call and replaces attrIcon with it, so
		// changes to a wrapper returned earlier no longer reach attrIcon.
		this.attrIcon = new UIPartsAttributeIcon(super.getAttributeIcon());
		return this.attrIcon;
	}

	/**
	 * 設定されているアトリビュートタイプを返す
	 * @return アトリビュートタイプ
	 */
	public UIPartsAttributeType getUIPartsAttributeType() {
		// Maps the panel enum back to the wrapper constant by comparing it with each wrapper's
		// panel object in turn.
		jp.co.velralio.dsdk.util.Enum aType = super.getAttributeType();

		if (aType.equals(UIPartsAttributeType.NONE.getAttributeTypeObj())) {
			return UIPartsAttributeType.NONE;
		}
		else if (aType.equals(UIPartsAttributeType.INVERSE.getAttributeTypeObj())) {
			return UIPartsAttributeType.INVERSE;
		}
		else if (aType.equals(UIPartsAttributeType.INV_GRAY.getAttributeTypeObj())) {
			return UIPartsAttributeType.INV_GRAY;
		}
		else if (aType.equals(UIPartsAttributeType.GRAY.getAttributeTypeObj())) {
			return UIPartsAttributeType.GRAY;
		}
		else if (aType.equals(UIPartsAttributeType.EXTEND1.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND1;
		}
		else if (aType.equals(UIPartsAttributeType.EXTEND2.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND2;
		}
		else if (aType.equals(UIPartsAttributeType.EXTEND3.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND3;
		}

		// An attribute type matching none of the seven wrappers gives null.
		return null;
	}

	/**
	 * 渡されたアトリビュートタイプを設定
	 * @param type アトリビュートタイプ
	 */
	public void setUIPartsAttributeType(UIPartsAttributeType type) {
		// A type whose panel object is null is ignored and the current attribute type stays
		// unchanged.
		if (type.getAttributeTypeObj()!= null) {
			super.setAttributeType(type.getAttributeTypeObj());
		}
	}

	/**
	 * UIPartsBMPIconオブジェクトを設定
	 * @param icon 設定するUIPartsBMPIconオブジェクト
	 */
	public void setUIPartsImageIcon(UIPartsBMPIcon icon) {
		// Sets the image icon directly on the widget; no field here records it.
		super.setIcon(icon.getImageIconObj());
	}

	/**
	 * 設定されているUIPartsBMPIconを返す
	 * @return UIPartsBMPIcon
	 */
	public UIPartsBMPIcon getUIPartsImageIcon() {
		// Builds a new wrapper around the panel icon on each call.
		return new UIPartsBMPIcon(super.getIcon());
	}

	/**
	 * 当部品の矩形オブジェクトを返す。
	 */
	public Rect getRect() {
		// Created on first use, so callers never get null; stringTrimer and repaint read the field
		// directly and do depend on it having been set.
		if (uirect == null) {
			uirect = new Rect(0, 0, 0, 0);
		}
		return uirect;
	}


	/**
	 * 表示文字列を返す。
	 */
	public String getDispText() {
		// ラベルを抽出して返す
		return this.getLabel();
	}

	/**
	 * 固有データ取得。
	 */
	public Object getUserData() {
		// User data lives only in the base object.
		return base.getUserData();
	}

	/**
	 * 内部の初期化処理。
	 *
	 */
	protected void initialize() {
		// 文字列記録用リストの初期化
		fulltext = new ArrayList();
		// The font returned here is discarded.
		this.getFont();
		// viewMode 1 is stored only; dispMode 16 is the mode passed to every FontManager.getString
		// call.
		viewMode = 1;
		dispMode = 16;
		// Calls the panel's setBounds directly, bypassing the override here; fulltext is still
		// empty, so no text layout would be needed.
		super.setBounds(0, 0, 50, 50);
		// 色関係を設定
		UIPartsAttributeColor pColor = new UIPartsAttributeColor();
		// The default background is ColorConsts.CLEARNESS for the type-less colour slot.
		pColor.setColor(UIPartsAttribute.BG, ColorConsts.CLEARNESS);
		// The inverse-state foreground is black on a colour panel model and white otherwise.
		if (UIPartsSystem.getInstance().isColorPanelModel() == true) {
			pColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG,
					UIPartsColor.BLACK);
		} else {
			pColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG,
					UIPartsColor.WHITE);
		}
		// From this point attrColor is non-null, which getAttribute and getUIPartsState rely on
		// without checking.
		this.setUIPartsAttributeColor(pColor);
		// ボタンの形状を取得して設定
		this.setShapeString("COL_XB_B_01B");

		// アクションリスナーを追加する。
		super.addActionListener(new ActionDispatcher());
	}

	/**
	 * @return 選択状態
	 */
	public boolean isReverse() {
		// selected is the only selection state; setReverse is the sole writer, and isSelected
		// reads the value through here.
		return selected;
	}

	/**
	 * @return isReverse()
	 */
	public boolean isSelected() {
		return this.isReverse();
	}

	/**
	 * アクションリスナー削除。
	 *
	 * @param eventType
	 *            削除するアクションリスナーのイベントタイプ
	 */
	public void removeActionListener(String eventType) {
		// 自前リスナを削除する
		if (eventType.equals(ACTION_BTN)) {
			// Only ACTION_BTN is handled; other event types are ignored, and the toggle and group
			// listeners stay in place.
			action = null;
		}
	}

	/**
	 * 対応したイベントを発生させる
	 *
	 * @param action
	 *            エレメント名
	 */
	public void sendEvent(String action) {
		// Calls the user listener directly, bypassing startAction and the toggle and group
		// listeners. Nothing is called when no user listener is set.
		if (action.equals(ACTION_BTN)) {
			// Listener failures of type UIPartsException are printed and not passed on to the
			// caller.
			try {
				if (this.action != null) {
					this.action.actionPerformed(new ActionEvent(this));
				}
			}
			catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
		else if (action.equals("")) {
			// An empty action string reaches the RootActionListener instances registered on the
			// panel, here the ActionDispatcher from initialize; its sendEvent runs the full
			// listener chain on the caller's thread.
			ActionListener[] listeners = this.getActionListeners();
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] instanceof RootActionListener) {
					((RootActionListener) listeners[i])
							.sendEvent(new ActionEvent(this));
				}
			}
		}
	}

	/**
	 * アクションリスナーを設定する。
	 *
	 */

	public void setActionListener(String eventType, UIPartsActionListener l) {
		// NULL以外、かつ、同じタイプの場合のみ実施
		if (l != null && eventType.equals(ACTION_BTN)) {
			// A null listener or another event type leaves both the listener and the buzzer flag
			// unchanged.
			action = l;
			// リスナーが設定されたときのみブザーon
			buzzerMode = true;
		}
	}

	/**
	 * 設定可能なアクションリスナーのキーを取得する。
	 *
	 */
	public String[] getActionKeys() {
		// ACTION_BTN is the only key that setActionListener and getActionListener accept.
		String[] list;
		// 自前分を加えて返す
		list = new String[] { ACTION_BTN };

		return list;
	}

	/**
	 * 渡されたUIPartsAttributeColorをオブジェクトを設定
	 * @param color UIPartsAttributeColorオブジェクト
	 */
	public void setUIPartsAttributeColor(UIPartsAttributeColor color) {
		// The wrapper is kept and its panel object pushed to the widget; later edits to the
		// wrapper need another call here before the widget sees them.
		this.attrColor = color;
		super.setAttributeColor(this.attrColor.getAttributeColorObj());
	}

	/**
	 * 設定されているUIPartsAttributeColors
	 * @return UIPartsAttributeColorオブジェクト
	 */
	public UIPartsAttributeColor getUIPartsAttributeColor() {
		// As with icons, the wrapper is rebuilt from the panel and replaces attrColor.
		this.attrColor = new UIPartsAttributeColor(super.getAttributeColor());
		return this.attrColor;
	}

	/**
	 * 属性を設定。<BR>
	 * 実際に設定する項目のみを入れ込む。省略時はそのまま
	 *
	 * @param att
	 *            設定する属性値の詰まった連想配列
	 * @throws UIPartsException
	 *             例外発生した場合
	 */
	public void setAttributes(Map att) throws UIPartsException {
		// Each key handled below is removed from target, so base.setAttributes at the end receives
		// only what this class did not handle.
		Map target = PartsUtil.trimAttributeMap(att);

		if (target.containsKey(ATTR_INVARIABLE_SHAPE)) {
			// This key is read first so that setEnabled and setSelected, later in the same call,
			// already respect the new invariableShape value.
			this.setInvariableShape(Boolean.valueOf((String) target.get(ATTR_INVARIABLE_SHAPE)).booleanValue());
			target.remove(ATTR_INVARIABLE_SHAPE);
		}

		// Only the exact strings "true" and "false" are accepted; anything else throws, and the
		// attributes handled before this point stay applied.
		if (target.containsKey(ATTR_ENABLE)) {
			// パラメータ解析
			if(((String) target.get(ATTR_ENABLE)).equals("true")) {
				this.setEnabled(true);
			}
			else if(((String) target.get(ATTR_ENABLE)).equals("false")) {
				this.setEnabled(false);
			}
			else {
				// 変なパラメータよ
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_ENABLE is wrong.");
			}
			target.remove(ATTR_ENABLE);
		}

		// The font string must equal the toString of a member of the F12 family; if none matches,
		// the font is left as it was and no error is raised.
		if (target.containsKey(ATTR_FONT)) {
			Font tmpfont = null;

			String fontStr = (String) target.get(ATTR_FONT);
			// フォントに一致するものがあるかチェックする
			Iterator iterFont = Font.F12.family().iterator();
			while (iterFont.hasNext()) {
				Font temp = (Font) iterFont.next();
				if (fontStr.equals(temp.toString()) == true) {
					tmpfont = temp;
					break;
				}
			}
			if (tmpfont != null) {
				this.setFont(tmpfont);
			}
			target.remove(UIPartsComponentListImpl.ATTR_FONT);
		}

		// Bounds are applied only when X, Y, W and H are all present; for example, X, Y and W
		// without H change nothing and the three keys go on to the base.
		check: if (target.containsKey(ATTR_RECT_X)) {
			if (!target.containsKey(ATTR_RECT_Y))
				break check;
			if (!target.containsKey(ATTR_RECT_W))
				break check;
			if (!target.containsKey(ATTR_RECT_H))
				break check;
			// とりあえず、全部あるときしか処理しない
			int px;
			try {
				// Each coordinate is parsed in turn, and the first one that fails throws
				// BAD_PARAMETER naming that coordinate.
				px = Integer.parseInt((String) target.get(ATTR_RECT_X));
			}
			catch (NumberFormatException e) {
				// 変なパラメータよ
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_RECT_X is wrong.");
			}
			int py;
			try {
				py = Integer.parseInt((String) target.get(ATTR_RECT_Y));
			}
			catch (NumberFormatException e) {
				// 変なパラメータよ
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_RECT_Y is wrong.");
			}
			int pw;
			try {
				pw = Integer.parseInt((String) target.get(ATTR_RECT_W));
			}
			catch (NumberFormatException e) {
				// 変なパラメータよ
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_RECT_W is wrong.");
			}
			int ph;
			try {
				ph = Integer.parseInt((String) target.get(ATTR_RECT_H));
			}
			catch (NumberFormatException e) {
				// 変なパラメータよ
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						"ATTR_RECT_H is wrong.");
			}
			// setRect updates uirect and fits the text again; the panel's own bounds follow at the
			// next repaint.
			this.setRect(new Rect(px, py, pw, ph));

			target.remove(ATTR_RECT_X);
			target.remove(ATTR_RECT_Y);
			target.remove(ATTR_RECT_W);
			target.remove(ATTR_RECT_H);
		}

		if (target.containsKey(ATTR_SELECTED)) {
			// Boolean.valueOf treats any value other than a case-insensitive "true" as false
			// without raising an error, unlike ATTR_ENABLE; the call goes through setSelected, so
			// the group is notified.
			this.setSelected(Boolean.valueOf((String) target.get(ATTR_SELECTED))
					.booleanValue());
			target.remove(ATTR_SELECTED);
		}

		if (target.containsKey(ATTR_TEXT)) {
			// 改行区切りの文字列を配列にして設定
			String strList = (String) target.get(ATTR_TEXT);
			StringSeparate stsep = new StringSeparate();
			// The text is split on "\n", so "OK\nCancel" becomes two lines, the first shown
			// through setDispText and the second appended as a label.
			String[] str = stsep.str2array(strList, "\n");
			this.setTitle(str);
			target.remove(ATTR_TEXT);
		}

		if (target.containsKey(ATTR_VISIBLE)) {
			// Also stores displayVisible, which getAttribute reports for ATTR_VISIBLE.
			this.setVisible(Boolean.valueOf((String) target.get(ATTR_VISIBLE)).booleanValue());
			target.remove(ATTR_VISIBLE);
		}

		// Fallback for a null attrColor; after initialize it is already set.
		if (attrColor == null) {
			attrColor = this.getUIPartsAttributeColor();
		}

		// Each colour key changes the shared attrColor wrapper and then pushes the whole wrapper
		// to the widget again, so earlier colour keys in the same call stay applied.
		if (target.containsKey(ATTR_ATTRCOLOR_BG)) {
			attrColor.setColor(UIPartsAttribute.BG, new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_BG)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_BG);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_FG)) {
			attrColor.setColor(UIPartsAttribute.FG, new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_FG)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_FG);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
			attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_BG_NONE)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_BG_NONE);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
			attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_FG_NONE)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_FG_NONE);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
			attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_BG_INVERSE)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
			attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_FG_INVERSE)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
			attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_BG_GRAY)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_BG_GRAY);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
			attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_FG_GRAY)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_FG_GRAY);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		}
		if (target.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG,
					new UIPartsColor((String) target.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
			this.setUIPartsAttributeColor(attrColor);
			target.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		}

		// Only ImageIconAppendException is caught here; a NumberFormatException from any
		// coordinate escapes unwrapped, after the earlier keys have already been applied.
		try {
			boolean iconFlag = false;
			// The common X is copied to all four per-type X values. The common keys are handled
			// before the per-type keys, so in the same call a per-type value wins:
			// ATTR_ATTRICON_X=5 with ATTR_ATTRICON_GRAY_X=8 puts the gray icon at 8 and the rest
			// at 5.
			if (target.containsKey(ATTR_ATTRICON_X)) {
				commonIconX = Integer.parseInt((String) target.get(ATTR_ATTRICON_X));
				this.noneIconX = commonIconX;
				this.invIconX = commonIconX;
				this.grayIconX = commonIconX;
				this.invGrayIconX = commonIconX;
				target.remove(ATTR_ATTRICON_X);
				// 座標の保持のみ。アイコンは設定しない
			}

			if (target.containsKey(ATTR_ATTRICON_Y)) {
				commonIconY = Integer.parseInt((String) target.get(ATTR_ATTRICON_Y));
				this.noneIconY = commonIconY;
				this.invIconY = commonIconY;
				this.grayIconY = commonIconY;
				this.invGrayIconY = commonIconY;
				target.remove(ATTR_ATTRICON_Y);
				// 座標の保持のみ。アイコンは設定しない
			}

			// The common icon takes commonIconX and commonIconY, which keep their values from
			// earlier calls when this call does not set them.
			if (target.containsKey(ATTR_ATTRICON)) {
				if (attrIcon == null) {
					attrIcon = this.getUIPartsAttributeIcon();
				}
				// A new icon object is built from the given string for each icon key.
				UIPartsBMPIcon keyIcon = new UIPartsBMPIcon((String) target.get(ATTR_ATTRICON));
				keyIcon.setX(commonIconX);
				keyIcon.setY(commonIconY);

				attrIcon.setIcon(keyIcon);
				target.remove(ATTR_ATTRICON);
				iconFlag = true;
			}

			// Per-type coordinates only update the stored values; they take effect when the
			// matching icon key arrives, in this call or a later one.
			if (target.containsKey(ATTR_ATTRICON_NONE_X)) {
				noneIconX = Integer.parseInt((String) target.get(ATTR_ATTRICON_NONE_X));
				target.remove(ATTR_ATTRICON_NONE_X);
				// 座標の保持のみ。アイコンは設定しない
			}

			if (target.containsKey(ATTR_ATTRICON_NONE_Y)) {
				this.noneIconY = Integer.parseInt((String) target.get(ATTR_ATTRICON_NONE_Y));
				target.remove(ATTR_ATTRICON_NONE_Y);
				// 座標の保持のみ。アイコンは設定しない
			}

			// Each per-type icon is placed at that type's current X and Y and stored under its
			// attribute type in the shared attrIcon.
			if (target.containsKey(ATTR_ATTRICON_NONE)) {
				if (attrIcon == null) {
					attrIcon = this.getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon nIcon = new UIPartsBMPIcon((String) target.get(ATTR_ATTRICON_NONE));
				nIcon.setX(noneIconX);
				nIcon.setY(noneIconY);

				attrIcon.setIcon(UIPartsAttributeType.NONE, nIcon);
				target.remove(ATTR_ATTRICON_NONE);
				iconFlag = true;
			}

			if (target.containsKey(ATTR_ATTRICON_INVERSE_X)) {
				invIconX = Integer.parseInt((String) target.get(ATTR_ATTRICON_INVERSE_X));
				target.remove(ATTR_ATTRICON_INVERSE_X);
				// 座標の保持のみ。アイコンは設定しない
			}

			if (target.containsKey(ATTR_ATTRICON_INVERSE_Y)) {
				invIconY = Integer.parseInt((String) target.get(ATTR_ATTRICON_INVERSE_Y));
				target.remove(ATTR_ATTRICON_INVERSE_Y);
				// 座標の保持のみ。アイコンは設定しない
			}

			// Same as NONE, but for the inverse-state icon at invIconX and invIconY.
			if (target.containsKey(ATTR_ATTRICON_INVERSE)) {
				if (attrIcon == null) {
					attrIcon = this.getUIPartsAttributeIcon();
				}

				UIPartsBMPIcon tmpIcon = new UIPartsBMPIcon((String) target.get(ATTR_ATTRICON_INVERSE));
				tmpIcon.setX(invIconX);
				tmpIcon.setY(invIconY);
				
				attrIcon.setIcon(UIPartsAttributeType.INVERSE, tmpIcon);
				target.remove(ATTR_ATTRICON_INVERSE);
				iconFlag = true;
			}

			if (target.containsKey(ATTR_ATTRICON_GRAY_X)) {
				grayIconX = Integer.parseInt((String) target.get(ATTR_ATTRICON_GRAY_X));
				target.remove(ATTR_ATTRICON_GRAY_X);
				// 座標の保持のみ。アイコンは設定しない
			}

			if (target.containsKey(ATTR_ATTRICON_GRAY_Y)) {
				grayIconY = Integer.parseInt((String) target.get(ATTR_ATTRICON_GRAY_Y));
				target.remove(ATTR_ATTRICON_GRAY_Y);
				// 座標の保持のみ。アイコンは設定しない
			}

			// Same again for the gray-state icon at grayIconX and grayIconY.
			if (target.containsKey(ATTR_ATTRICON_GRAY)) {
				if (attrIcon == null) {
					attrIcon = this.getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon tmpI = new UIPartsBMPIcon((String) target.get(ATTR_ATTRICON_GRAY));
				tmpI.setX(grayIconX);
				tmpI.setY(grayIconY);

				attrIcon.setIcon(UIPartsAttributeType.GRAY, tmpI);
				target.remove(ATTR_ATTRICON_GRAY);
				iconFlag = true;

			}

			if (target.containsKey(ATTR_ATTRICON_INV_GRAY_X)) {
				invGrayIconX = Integer.parseInt((String) target.get(ATTR_ATTRICON_INV_GRAY_X));
				target.remove(ATTR_ATTRICON_INV_GRAY_X);
				// 座標の保持のみ。アイコンは設定しない
			}

			if (target.containsKey(ATTR_ATTRICON_INV_GRAY_Y)) {
				invGrayIconY = Integer.parseInt((String) target.get(ATTR_ATTRICON_INV_GRAY_Y));
				target.remove(ATTR_ATTRICON_INV_GRAY_Y);
				// 座標の保持のみ。アイコンは設定しない
			}

			// Same again for the inverse-gray icon at invGrayIconX and invGrayIconY.
			if (target.containsKey(ATTR_ATTRICON_INV_GRAY)) {
				if (this.attrIcon == null) {
					this.attrIcon = this.getUIPartsAttributeIcon();
				}

				UIPartsBMPIcon tmpI2 = new UIPartsBMPIcon((String) target.get(ATTR_ATTRICON_INV_GRAY));
				tmpI2.setX(invGrayIconX);
				tmpI2.setY(invGrayIconY);

				attrIcon.setIcon(UIPartsAttributeType.INV_GRAY, tmpI2);
				target.remove(ATTR_ATTRICON_INV_GRAY);
				iconFlag = true;
			}

			// The widget gets the icon set once, and only if at least one icon key was present.
			if (iconFlag == true) {
				this.setUIPartsAttributeIcon(attrIcon);
			}
		}
		catch (ImageIconAppendException e) {
			// The stack trace is printed and processing goes on with the id and the keys after it.
			e.printStackTrace();
		}

		// The id is stored in the base, which getId also reads.
		if (target.containsKey(ATTR_ID)) {
			// とりあえず設定する
			this.setId((String) target.get(ATTR_ID));
			target.remove(ATTR_ID);
		}

		// ButtonShapTable turns the shape string into the widget's shape value.
		if (target.containsKey(ATTR_SHAPE)) {
			this.setShapeString((String) target.get(ATTR_SHAPE));
			target.remove(ATTR_SHAPE);
		}

		// This key is not removed from target, so base.setAttributes receives it as well;
		// setToggleType changes nothing unless the sub object is a UIPartsButton.
		if (target.containsKey(ATTR_TOGGLE_TYPE)) {
			// 指定されたタイプ文字列を取得する。
			String typeStr = (String) target.get(ATTR_TOGGLE_TYPE);
			// どのタイプか
			if (TOGGLE_TYPE_NONE.equals(typeStr)) {
				this.setToggleType(TOGGLE_NONE);
			}
			else if (TOGGLE_TYPE_RADIO.equals(typeStr)) {
				this.setToggleType(TOGGLE_RADIO);
			}
			else if (TOGGLE_TYPE_CHECKBOX.equals(typeStr)) {
				this.setToggleType(TOGGLE_CHECKBOX);
			}
			else if (TOGGLE_TYPE_WINK.equals(typeStr)) {
				this.setToggleType(TOGGLE_WINK);
			}
			else {
				// An unknown toggle string throws, and the base then gets none of the remaining
				// keys.
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_TOGGLE_TYPE is wrong.");
			}
		}

		// The remaining keys, including any the base does not recognise, go to the base last.
		base.setAttributes(target);
	}

	/**
	 * 無効状態設定
	 */
	public void setEnabled(boolean enable) {
		// The panel is enabled or disabled first, so isEnabled in setWinkSelected sees the new
		// state.
		super.setEnabled(enable);
		// 自分が選択されている場合、反転設定。
		if (this.invariableShape == false) {
			// Attribute type chosen from the enabled state and the selected flag: enabled gives
			// NONE, or INVERSE if selected; disabled gives GRAY, or INV_GRAY if selected.
			AttributeType mAttr = AttributeType.NONE;
			if (enable) {
				if (this.isReverse()) {
					mAttr = AttributeType.INVERSE;
				}
			} else {
				mAttr = AttributeType.GRAY;
				if (this.isReverse()) {
					mAttr = AttributeType.INV_GRAY;
				}

			}
			this.setAttributeType(mAttr);
		}
		// displayEnabled follows even when invariableShape leaves the look unchanged.
		this.setDisplayEnabled(enable);
	}

	public void setFont(Font font) {
		super.setFont(font);
	}

	/**
	 * 矩形オブジェクトを設定し、表示しなおす。
	 */

	public void setRect(Rect rect) {
		// Replaces the rect with the given object itself, not a copy, then fits the stored lines
		// to the new width.
		uirect = rect;
		if (fulltext.size() > 0) {
			this.setTitle((String[]) fulltext.toArray(new String[fulltext
					.size()]));
		}
	}

	/**
	 * 文字列リストにtextで設定された複数の文字列を設定する。
	 * <p>
	 * 設定時、 格納された文字列はラベルとして表示される。
	 * </p>
	 *
	 * @param text
	 *            設定する文字列リスト
	 */
	public void setTitle(String[] text) {

		// 一旦表示リストをクリア
		fulltext.clear();
		// 文字設定にわたされたリストの各リストを最初から表示させる。
		for (int i = 0; i < text.length; i++) {
			// fulltext is rebuilt from the argument, so passing fulltext's own contents, as
			// setRect and setBounds do, keeps the same lines.
			fulltext.add(text[i]);
			// The first line replaces the panel label through setDispText; the later lines are
			// appended with addLabel.
			if (i == 0) {
				this.setDispText(text[i]);
			} else {
				String str = text[i];
				FontManager fm = FontManager.getInstance();
				Font font = this.getFont();
				// Lines after the first are sized to the rect width, or to the panel's width while
				// no rect is set. The first line goes through setDispText, which uses the panel's
				// current width instead.
				super.addLabel(fm.getString(str, uirect != null ? uirect.getWidth() : super.getWidth(),
						this.dispMode, font));
			}
		}
	}

	/**
	 * 選択状態設定。
	 *
	 * @param reverse
	 *            選択状態に反転されるかのtrue/false
	 */

	public void setReverse(boolean reverse) {
		// 選択状態設定
		this.selected = reverse;
		// 状態設定
		this.setWinkSelected(reverse);
	}

	/**
	 * wink動作で選択状態になったときの設定・解除
	 *
	 * @param select
	 */
	public void setWinkSelected(boolean select) {
		// Same four-way choice as setEnabled, but it reads the panel's isEnabled state and the
		// given flag instead of the stored selection.
		if (this.invariableShape == false) {
			// 選択されていたら、反転
			if (select) {
				if (this.isEnabled()) {
					this.setAttributeType(AttributeType.INVERSE);
				} else {
					this.setAttributeType(AttributeType.INV_GRAY);
				}
			} else {
				if (this.isEnabled()) {
					this.setAttributeType(AttributeType.NONE);
				} else {
					this.setAttributeType(AttributeType.GRAY);
				}

			}
		}
	}

	/** 表示文字列を設定する */
	public void setDispText(String str) {
		// viewtext records the raw string before it is fitted.
		this.viewtext = str;
		// 文字列の調整
		FontManager fm = FontManager.getInstance();
		Font font = this.getFont();
		// The fitting width is the panel's current width, not the uirect width.
		super.setLabel(fm.getString(str, super.getWidth(), this.dispMode, font));
	}
	/** 固有データ設定 */
	public void setUserData(Object data) {
		this.base.setUserData(data);
	}
	/**
	 * 表示/非表示
	 *
	 * @param
	 *            true: 表示 false：非表示状態設定。
	 */
	public void setVisible(boolean val) {
		// displayVisible follows the panel's visibility so getAttribute can report it.
		super.setVisible(val);
		// 表示状態を保持する。
		this.setDisplayVisible(val);
	}

	/**
	 * Wink動作を設定する。
	 *
	 * @param isWink
	 *            wink動作にする場合はtrue。
	 */
	public void setWink(boolean isWink) {
		// wink動作の設定・解除
		int nowType = this.getToggleType();
		// Only switches between WINK and NONE; a radio or checkbox toggle type is left as it is.
		if (nowType == TOGGLE_WINK || nowType == TOGGLE_NONE) {
			if (isWink) {
				this.setToggleType(TOGGLE_WINK);
			} else {
				this.setToggleType(TOGGLE_NONE);
			}
		}
	}

	/**
	 * Returns false whatever the toggle type is.
	 */
	public boolean getWink() {
		return false;
	}

	/**
	 * 渡された文字列がボタン幅に収まる大きさに変える。
	 *
	 * @param data
	 *            加工する文字列
	 * @return 内にある幅に納められた文字列。
	 */
	public String stringTrimer(String data) {
		// Fits the string to the uirect width with the current font and dispMode.
		FontManager fm = FontManager.getInstance();
		Font font = this.getFont();

		// Grows the panel to the font's height when the rect is shorter: with a rect height of 10
		// and a font height of 12, setSize(width, 12) is called; uirect itself is not changed.
		int height = fm.getHeight(font);

		int drawHeight = uirect.getHeight();
		if (drawHeight < height) {
			// サイズ修正
			this.setSize(uirect.getWidth(), height);
		}
		String text = fm.getString(data, uirect.getWidth(), this.dispMode,
				font);
		return text;
	}

	/**
	 * create処理。
	 */
	public void create() {
		// ブザーが必要ないとき(false)にはブザーの設定を解除する。
		if (buzzerMode == false) {
			// Removes the buzzer unless setActionListener, setGroupListener or a non-NONE
			// setToggleType turned it on earlier.
			this.setBuzzer(null);
		}
	}

	/**
	 * 言語変化の通知を受け、自身の別言語への変化処理を行う。
	 *
	 */
	public void eventChangeLocale(UIPartsSystemEvent event) {

	}

	/**
	 * Idを返します。
	 * @return ベースの固有ID
	 */
	public String getId() {
		// The id lives only in the base.
		return base.getId();
	}

	/**
	 * 親UIPartsオブジェクトを返す。
	 */
	public UIParts getParentUIParts() {
		return parent;
	}

	/**
	 * 所属ウィンドウを返す。
	 */
	public Window getWindow() {
		// Reads the window from one of four known parent kinds; any other parent, or no parent,
		// gives null.
		Window mainWin = null;

		if (this.parent != null) {
			if (this.parent instanceof InternalComponentList) {
				InternalComponentList list = (InternalComponentList) this.parent;
				mainWin = list.getWindow();
			} else if (this.parent instanceof UIPartsWindowContainerImpl) {
				UIPartsWindowContainerImpl list = (UIPartsWindowContainerImpl) this.parent;
				mainWin = list.getWindow();
			} else if (this.parent instanceof UIPartsWindowContainerEx) {
				UIPartsWindowContainerEx list = (UIPartsWindowContainerEx) this.parent;
				mainWin = list.getWindow();
			} else if (this.parent instanceof UIPartsVirtualWindow) {
				UIPartsVirtualWindow list = (UIPartsVirtualWindow) this.parent;
				mainWin = list.getWindow();
			}

		}
		return mainWin;
	}

	/**
	 * ベースに対しidを設定する。
	 */
	public void setId(String id) {
		// The id lives only in the base.
		base.setId(id);
	}

	/**
	 * 親を設定。
	 */
	public void setParentUIParts(UIParts parent) {
		// The parent is used by getWindow and getAbsPoint.
		this.parent = parent;
	}

	/**
	 * 選択状態設定。
	 */
	public void setSelected(boolean selected) {
		// 選択状態設定
		this.setReverse(selected);

		// After the flag and the look change, a non-internal group control is told the new
		// selection of the sub object, identified by its id.
		if (this.groupListener != null) {
			// 内部使用の場合には処理しない
			if (!((UIPartsGroupControl) this.groupListener).isInternalUse()) {

				// 内部使用でなく、サブオブジェクトがBUTTONならば
				if (this.getSubObject() instanceof UIPartsButton) {
					UIPartsButton partsBtn = (UIPartsButton) this.getSubObject();

					((UIPartsGroupControl) this.groupListener).changeSelected(
							partsBtn.getId(), partsBtn.isSelected());

					// Only a UIPartsCacheRadioBtnGroup marks a pending group repaint; the next
					// repaint then goes to the group once instead of this button.
					if(this.groupListener instanceof UIPartsCacheRadioBtnGroup) {
						deamndGroupRepaint = true;
					}
				}
			}
		}
	}

	/**
	 * Negative values are clamped to 0, so (-3, 4, -1, 10) becomes (0, 4, 0, 10); the stored lines
	 * are then fitted again because the width may have changed.
	 */
	public void setBounds(int x, int y, int w, int h) {
		// マイナス値処理を行う。
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (w < 0) {
			w = 0;
		}
		if (h < 0) {
			h = 0;
		}
		super.setBounds(x, y, w, h);
		if (fulltext.size() > 0) {
			this.setTitle((String[]) fulltext.toArray(new String[fulltext
					.size()]));
		}
	}

	/**
	 * Negative coordinates are clamped to 0; the text is not fitted again here.
	 */
	public void setLocation(int x, int y) {
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		super.setLocation(x, y);
	}

	/**
	 * Negative sizes are clamped to 0; unlike setBounds, this does not fit the stored lines again.
	 */
	public void setSize(int w, int h) {
		if (w < 0) {
			w = 0;
		}
		if (h < 0) {
			h = 0;
		}
		super.setSize(w, h);
	}

	/**
	 * @return Returns the dispMode.
	 */
	public int getDispMode() {
		// dispMode is the mode argument for every FontManager.getString call made here.
		return dispMode;
	}

	/**
	 * @param dispMode
	 *            The dispMode to set.
	 */
	public void setDispMode(int dispMode) {
		// A new mode affects only text laid out after the change.
		this.dispMode = dispMode;
	}

	/**
	 * @return Returns the viewMode.
	 */
	public int getViewMode() {
		return viewMode;
	}

	/**
	 * @param viewMode
	 *            The viewMode to set.
	 */
	public void setViewMode(int viewMode) {
		// viewMode is stored only; no code here reads it apart from this getter.
		this.viewMode = viewMode;
	}

	/**
	 * 表示文字配列データを一つだけにして設定する
	 */
	public void setTitle(String title) {
		// 表示列リストをクリア
		fulltext.clear();
		// 一つだけを追加
		fulltext.add(title);
		// 表示
		this.setDispText(title);
	}

	/**
	 * 表示文字列リストの最初のデータを返す。
	 */
	public String getTitle() {
		// 表示列リストの最初のデータを返す
		return (String) fulltext.get(0);
	}

	/**
	 * 表示リストをString型配列で返す。
	 */
	public String[] getStringTitle() {
		// 表示列リストを返す。
		return (String[]) fulltext
				.toArray(new String[fulltext.size()]);

	}

	/**
	 * 表示文字列リストを返す
	 */
	public String[] getStringDispText() {
		// Returns the fitted labels held by the panel, not the source lines in fulltext.
		return super.getStringList();
	}

	/**
	 * 指定した位置文字列を削除する
	 */
	public void removeTitle(int index) {
		// タイトル記録を削除
		fulltext.remove(index);
		// ラベルリストを削除
		super.removeLabel(index);
	}

	/**
	 * 親の位置を加えた絶対座標を返す。
	 */
	public Point getAbsPoint() {
		// 自身の位置
		int x = 0;
		// Starts from uirect's relative position, or from (0, 0) when no rect is set.
		int y = 0;
		if (uirect != null) {
			x = uirect.getX();
			y = uirect.getY();
		}
		// The parent's absolute position is added for three parent kinds: a rect at (10, 5) inside
		// a parent at (100, 40) gives (110, 45); any other parent kind gives the relative position
		// unchanged.
		if (parent instanceof UIPartsComponentListImpl) {
			Point p2 = ((UIPartsComponentListImpl) parent).getAbsPoint();
			int xt = x + p2.getX();
			int yt = y + p2.getY();
			return new Point(xt, yt);
		} else if (parent instanceof UIPartsWindowContainerImpl) {
			Point p2 = ((UIPartsWindowContainerImpl) parent).getAbsPoint();
			int xt = x + p2.getX();
			int yt = y + p2.getY();
			return new Point(xt, yt);
		} else if (parent instanceof UIPartsVirtualWindow) {
			Point p2 = ((UIPartsVirtualWindow) parent).getAbsPoint();
			int xt = x + p2.getX();
			int yt = y + p2.getY();
			return new Point(xt, yt);
		}
		return new Point(x, y);
	}

	/**
	 * repaint処理。
	 */
	public void repaint() {
		// A pending group repaint takes priority: the group is redrawn, the flag is cleared, and
		// this button does no drawing of its own.
		if(this.deamndGroupRepaint == true && this.groupListener != null) {
			((UIPartsGroupControl)this.groupListener).repaint();
			this.setGroupRepaint(false);
		}
		else {
			// Moves the panel to absolute coordinates with the rect's size; setBounds also fits
			// the stored text again.
			if (uirect != null) {
				this.setBounds(this.getAbsPoint().getX(), this.getAbsPoint().getY(),
						uirect.getWidth(), uirect.getHeight());
			}
			// repaintInternal checks the group flag again, which is now false, and may redraw only
			// if UIPartsSystem allows immediate painting.
			this.repaintInternal(false);
		}
	}
	/**
	 * forceRepaint処理。
	 */
	public void forceRepaint() {
		// Draws even when immediate painting is off, unless a group repaint is pending.
		this.repaintInternal(true);
	}

	/**
	 * repaint処理の内部処理。
	 */
	private void repaintInternal(boolean force) {
		// The group repaint branch mirrors the one in repaint, so forceRepaint also gives way to a
		// pending group redraw.
		if(this.deamndGroupRepaint == true && this.groupListener != null) {
			((UIPartsGroupControl)this.groupListener).repaint();
			this.setGroupRepaint(false);
		}
		else {
			// Same placement step as in repaint, so a forced redraw also uses absolute
			// coordinates.
			if (uirect != null) {
				this.setBounds(this.getAbsPoint().getX(), this.getAbsPoint().getY(),
						uirect.getWidth(), uirect.getHeight());
			}
			// 強制時、または即時描画設定時のみコンポーネント自身を描画
			if (force || (!force &&	UIPartsSystem.getInstance().isImmediatePaint())) {
				// The panel is drawn only when forced or when UIPartsSystem reports immediate
				// painting.
				super.repaint();
			}
		}
	}
	/**
	 * グループリスナーを設定する
	 *
	 * @param group
	 *            設定するグループリスナー
	 */
	public void setGroupListener(UIPartsActionListener group) {
		// Setting null removes the group, but the buzzer flag stays as it was.
		this.groupListener = group;
		if(group != null) {
			// リスナーが設定されたときのみブザーon
			buzzerMode = true;
		}
	}

	/** 表示状態を返す */
	public boolean isDisplayVisible() {
		// Read by getAttribute for ATTR_VISIBLE; setVisible keeps it in step with the panel.
		return displayVisible;
	}

	/**
	 * 表示状態を設定する
	 */
	public void setDisplayVisible(boolean visible) {
		// Changing this alone does not change the panel's visibility.
		this.displayVisible = visible;
	}

	/**
	 * 破棄処理。所属ウィンドウから自身を削除する
	 */
	public void destroy() {
		// Removes this widget from the window found by getWindow; without a known parent, nothing
		// happens.
		Window tempWin = this.getWindow();
		if (tempWin != null) {
			tempWin.remove(this);
		}
	}

	/**
	 * 所属ウィンドウから自身を削除する
	 */
	public void removeAllInWin() {
		// Same removal as destroy.
		Window tempWin = this.getWindow();
		if (tempWin != null) {
			tempWin.remove(this);
		}

	}

	/**
	 * 値を取得
	 */
	public String getValue() {
		// May be null until setValue or setUIPartsState sets it.
		return this.strValue;
	}

	/**
	 * 値を設定
	 */
	public void setValue(String value) {
		// Not part of setAttributes; it is set only here and through setUIPartsState.
		strValue = value;
	}

	/**
	 * 指定したイベントタイプのActionListenerを取得する。
	 */
	public UIPartsActionListener getActionListener(String eventType) {
		// Only ACTION_BTN is answered; the group and toggle listeners are never returned.
		if (eventType.equals(ACTION_BTN)) {
			return action;
		}
		return null;
	}

	/**
	 * ユーザー任意コンポーネントの設定
	 */
	public void setSubObject(Object obj) {
		// Decides which object the UIPartsButton checks test and which object group and user
		// listeners receive as the event source.
		this.subObj = obj;
	}

	/**
	 * ユーザー任意コンポーネントの返却
	 */
	public Object getSubObject() {
		// Set to this instance in the constructor.
		return this.subObj;
	}

	/**
	 * DSDKの形状文字列をセット
	 */
	public void setShapeString(String shapeStr) {
		// DSDKの形状文字列を渡して、それに対応するtypeを受け取る
		this.setShape(ButtonShapTable.getInstance().getShape(
				shapeStr));
	}

	/**
	 * DSDKの文字列を取得
	 *
	 * @return 属性型のString
	 */
	public String getShapeString() {
		// 現在のtypeを取得して、それに対応するDSDKの文字列を返す
		return this.getShape().toString();

	}

	/**
	 * アイコン追加メソッド
	 */
	public int addUIPartsAttributeIcon(UIPartsAttributeIcon icon){
		// Returns whatever index or count the panel's addAttributeIcon returns.
		return super.addAttributeIcon(icon.getAttributeIconObj());
	}

	/**
	 * アイコン削除メソッド
	 */
	public void removeUIPartsAttributeIcon(UIPartsAttributeIcon icon) {
		// The panel icon object inside the wrapper is what gets removed.
		super.removeAttributeIcon(icon.getAttributeIconObj());
	}

	/**
	 * アイコン設定メソッド(特定の場所のみ)
	 */
	public void setIcon(UIPartsAttributeIcon icon, int point) {
		// point is passed on to the panel unchanged.
		super.setIcon(icon.getAttributeIconObj(), point);
	}

	/**
	 * メソッド呼び出し。常にnullを返す。
	 */
	public Object call(String method, Object arg) {
		// Returns null for any method name and argument.
		return null;
	}

	/**
	 * トグルタイプの設定
	 */
	public void setToggleType(int toggleType) {
		// 任意サブコンポーネントがButtonの場合のみ
		if (this.getSubObject() instanceof UIPartsButton) {
			// Cases use the literal values 0 through 3; any other value prints a message and
			// leaves the current listener unchanged.
			switch (toggleType) {
				case 0:
					// 現状のリスナーの設定を解除
					this.changeSelectListener = null;
					break;
				case 1:
					this.changeSelectListener = new RadioButtonAction();
					// リスナーが設定されたときのみブザーon
					buzzerMode = true;
					break;
				case 2:
					this.changeSelectListener = new CheckBoxAction();
					// リスナーが設定されたときのみブザーon
					buzzerMode = true;
					break;
				case 3:
					this.changeSelectListener = new WinkAction();
					// リスナーが設定されたときのみブザーon
					buzzerMode = true;
					break;
				default:
					// No exception is raised for an unknown type.
					System.out.println("[SDK_F_UIPAT]ExtraButtonImpl::toggle type is wrong.");
					break;
			}
		}

	}

	/**
	 * トグルタイプを取得
	 */
	public int getToggleType() {
		// 現状のタイプを求める
		int nowToggleType = -1;
		// Derived from the listener's class, so the type cannot get out of step with the listener
		// actually in place.
		if (this.changeSelectListener == null) {
			// 設定なし
			nowToggleType = TOGGLE_NONE;
		} else if (this.changeSelectListener instanceof RadioButtonAction) {
			// ラジオボタン
			nowToggleType = TOGGLE_RADIO;
		} else if (this.changeSelectListener instanceof CheckBoxAction) {
			// チェックボックス
			nowToggleType = TOGGLE_CHECKBOX;
		} else if (this.changeSelectListener instanceof WinkAction) {
			// ウインク動作
			nowToggleType = TOGGLE_WINK;
		}
		return nowToggleType;
	}

	/**
	 * Registered once in initialize; it is also the RootActionListener that sendEvent("") looks up
	 * among the panel's listeners.
	 */
	private final class ActionDispatcher implements
			RootActionListener {
		/**
		 * ボタン押下イベントを別スレッドで処理する。
		 */
		public final void actionPerformed( final ActionEvent e ) {
			// actionEvent無視
			if (UIPartsSystem.getInstance().isSendEventExec()) {
				// Presses are ignored while UIPartsSystem reports a sendEvent in progress.
				return;
			}
			// システムに実行権を要求し、取得できた場合だけ先に進む。
			if (!UIPartsSystem.getInstance().startAction()) {
				// When the execution right cannot be obtained, the press is dropped, not queued.
				return;
			}
			// セクション終了はかならず行う。
			try {

				// Each accepted press runs on a new thread; endAction in its finally block holds
				// the right until every listener has returned, even if one throws.
				new Thread() {
					public final void run() {
						try {
							dispatchToListeners(e);
						}
						catch (Throwable t) {
							t.printStackTrace();
						}
						finally {
							UIPartsSystem.getInstance().endAction();
						}
					}
				}.start();

			}
			catch (Throwable t) {
				// If the thread cannot be created or started, the right is released here so it is
				// not held forever.
				UIPartsSystem.getInstance().endAction();
			}
		}

		/**
		 * イベント実行
		 */
		public final void sendEvent( final ActionEvent e ) {
			// システムに実行権を要求し、取得できた場合だけ先に進む。
			if (!UIPartsSystem.getInstance().startAction()) {
				// Unlike actionPerformed, this runs the listeners on the caller's thread and does
				// not check isSendEventExec.
				return;
			}
			// セクション終了はかならず行う。
			try {
				// endAction in the finally block releases the right even if a listener throws.
				dispatchToListeners(e);
			} finally {
				UIPartsSystem.getInstance().endAction();
			}

		}

		private void dispatchToListeners(final ActionEvent e) {
			// While any object holds focus, a press only removes that focus and runs no listener.
			Object obj = e.getSource();

			// フォーカス中のオブジェクトがあればフォーカスを外すだけにする。
			Focusable focusItem = UIPartsSystem.getInstance().getFocusObj();
			if (focusItem != null) {
				focusItem.focusOut(false);
			} else {
				// UIPartsButton Actionのみ実行
				if (obj instanceof UIPartsButton) {
					// A local copy, so postCleaning reaches the same listener that ran even if
					// setToggleType replaces the field during dispatch.
					UIPartsActionListener tmpListener = changeSelectListener;
					try {
						// 選択・解除処理
						if (tmpListener != null) {
							// The toggle listener gets the button itself as source, while the
							// group and user listeners below get its sub object.
							tmpListener.actionPerformed(new ActionEvent(obj));
						}
						// 自前のリスナ>上位のグループ>ユーザリスナ
						// という順に実行されること。
						Object partsBtn = ((UIPartsButton) obj).getSubObject();

						// The group sees the press after the toggle listener has updated the
						// selection.
						if (groupListener != null) {
							groupListener.actionPerformed(new ActionEvent(
									partsBtn));
						}
						// A UIPartsException from an earlier listener skips this call without
						// notice.
						if (action != null) {
							action.actionPerformed(new ActionEvent(partsBtn));
						}
					} catch (UIPartsException e1) {
						// 後処理はfinallyで行う
					} finally {
						if (tmpListener != null) {
							// Cleanup of the toggle listener runs even when a later listener
							// failed.
							tmpListener.postCleaning();
						}
					}
				}
			}
		}
	}

	/**
	 * 文字列リストを改行区切りの文字列に変換する
	 */
	private static String joinLines(String[] lines) {
		// Joins the lines with "\n", the same separator that setAttributes splits ATTR_TEXT on.
		StringSeparate sep = new StringSeparate();
		return sep.array2str(lines, "\n");
	}

    /**
     * <p>現在の状態を UIPartsState の形式で取得します。
     * 状態取得は、設定で取得指定される DataInfo の対象属性 と各属性の値のみ設定します。</p>
     *  属性値は、getAttribute(String key)による値をセットします。
     *  加えて値と、色属性の背景色・前景色を PARTS_STATE_PREFIX 付きのキーで設定します。
     */
    public UIPartsState getUIPartsState() {
        // The keys come from UIPartsSystem's DataInfo settings for this instance, and each value
        // is read through getAttribute.
        UIPartsState ret = new UIPartsStateImpl();

		// キーのリストを取得
		String[] keys = UIPartsSystem.getInstance().getDataInfoKey(this);

		// Keys whose value is null are left out of the state.
		for(int i = 0; i < keys.length; i++) {
			String value = this.getAttribute(keys[i]);
			// 値が存在しないものはとばす。
			if(value != null) {
				ret.put(keys[i], value);
			}
		}

		// 値
		ret.put(AttributesConstant.ATTR_VALUE, this.getValue());
		// 色保持
		UIPartsColor attrColorBg = attrColor.getColor(UIPartsAttribute.BG);
		// The type-less BG and FG colours are saved under prefixed keys so they do not clash with
		// the plain attribute keys.
		if(attrColorBg.getColorStr() != null) {
			ret.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG,
					attrColorBg.getColorStr());
		}
		UIPartsColor attrColorFg = attrColor.getColor(UIPartsAttribute.FG);
		if(attrColorFg.getColorStr() != null) {
			ret.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG,
					attrColorFg.getColorStr());
		}
		return ret;
    }

    /**
     * <p>UIPartsState に設定された状態を当パーツに設定します。</p>
     *
     * @param status 設定するステータスレコード
     */
    public void setUIPartsState(UIPartsState status) {
    	// 当パーツの色レコードを、ATTR_ATTRCOLOR_BG/FG のみに変更
    	if(status.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG)) {
    		// The prefixed colour keys are turned back into plain ones in the passed-in status
    		// itself, so the caller's object is changed.
    		status.put(ATTR_ATTRCOLOR_BG, status.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG));
    		status.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG);
    	}
    	if(status.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG)) {
    		status.put(ATTR_ATTRCOLOR_FG, status.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG));
    		status.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG);
    	}

    	// 値の設定
    	if(status.containsKey(AttributesConstant.ATTR_VALUE)) {
    		// The value is restored through status.getValue() and its key removed so setAttributes
    		// does not send it to the base.
    		this.setValue(status.getValue());
    		status.remove(AttributesConstant.ATTR_VALUE);
    	}

    	try {
			// A bad attribute is only printed; the attributes applied before it stay applied.
			this.setAttributes(status);
		} catch (UIPartsException e) {
			e.printStackTrace();
		}
    }

    /**
     * 指定した属性キーのリストから属性とキーの対応表（キー、値のセット）を取得
     */
    public Map getAttributes( List keyList ) {
        // Every key in the list gets an entry, null values included, because getAttribute's result
        // is stored unfiltered; a null list gives an empty map.
        Map result = new HashMap();
        if (keyList != null) {
            Iterator keys = keyList.iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String val = getAttribute(key);
                result.put(key, val);
            }
        }
        return result;
    }

    /**
     * 位置関係以外の属性値の変更を封じる設定。
	 *
	 * @param invariableShape
	*            位置関係以外の属性値の変更を封じる場合はtrue。
     */
    public void setInvariableShape( boolean invariableShape ) {
    	// Once true, setEnabled and setWinkSelected stop changing the attribute type, but the
    	// selection and enabled flags still update.
    	this.invariableShape = invariableShape;
    }

    /**
     * 位置関係以外の属性値の変更を封じる場合はtrue。
     */
    public boolean isInvariableShape() {
    	// Reported as a string by getAttribute for ATTR_INVARIABLE_SHAPE.
    	return this.invariableShape;
    }
    /**
     * 有効状態の表示フラグを設定する。
     *
     * @param val
     *            有効状態
     */
    public void setDisplayEnabled(boolean val) {
        // 有効状態の変動
    	this.displayEnabled = val;
    }

    /**
     * 有効状態の表示フラグを返す。
     *
     * @return Returns the displayEnabled.
     */
    public boolean isDisplayEnabled() {
        // 有効状態の返却
        return this.displayEnabled;
    }

    /**
     * Called with false after the group has been redrawn; setSelected sets it to true for cache
     * radio groups.
     */
    public void setGroupRepaint(boolean val) {
    	this.deamndGroupRepaint = val;
    }
}
