/*
 * Shows an integer count in a tappable label with down and up arrow buttons at the right edge,
 * plus optional jump-to-minimum and jump-to-maximum buttons that a caller supplies. The fields
 * count, minCount and maxCount are shared by the arrow-button listeners, the edit dialog's OK path
 * and the keyboard-entry code. Pressing the label calls startEdit, which either opens a
 * direct-entry overlay fed by KeyboardManager events or creates an edit dialog. Both paths end by
 * firing the dialog-close listener and then the OK or cancel listener. setRect and setAttributes
 * should run before create, because create derives the button and label rectangles from the
 * component width and builds the overlay. repaint and updateButtonStates read upButton and
 * downButton, which create assigns.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardManager;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Focusable;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsScrollButton;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsNumCountUpDownEditDialog;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * 数値の[＋]/[−]ボタンを持った編集ボタンのUIパーツです。
 *<p>
 * 本コンポーネントでは以下のイベントが発生します。
 * <p>
 * {@link #ACTION_OK ACTION_OK} 
 * / {@link #ACTION_CANCEL ACTION_CANCEL}<br>
 * 　編集を確定またはキャンセルすると発生します。
 * <p>
 * {@link #ACTION_DLG_CHANGE ACTION_DLG_CHANGE}<br>
 * 　編集ダイアログで値が変更されると発生します。
 * <p>
 * {@link #ACTION_COUNT_UP ACTION_COUNT_UP}<br>
 * 　[+]ボタンを押すと発生するイベントです。＋ボタンを押した回数だけ発生します。
 * <p>
 * {@link #ACTION_COUNT_DOWN ACTION_COUNT_DOWN} <br>
 * 　[-]ボタンを押すと発生するイベントです。－ボタンを押した回数だけ発生します。
 * <p>
 * USBキーボードが接続されている場合は、編集ダイアログの代わりに
 * キーボードから直接数値を入力できます。
 */
public class UIPartsNumCountUpDownEditableButton extends UIPartsComponentListImpl implements Focusable,
		UIPartsActionListener, UIPartsScrollButton {

	public final static String	ATTR_NUM_MAXVALUE					= AttributesConstant.ATTR_NUM_MAXVALUE;		// 数値の最大値設定
	public final static String	ATTR_NUM_MINVALUE					= AttributesConstant.ATTR_NUM_MINVALUE;		// 数値の最小値の設定
	/**
	 * Attribute key that maps to tenkeyDialogFlag; when that flag is false, a press on the label
	 * does not start editing.
	 */
	public final static String	ATTR_MANUAL_ENTRY_FLG				= AttributesConstant.ATTR_MANUAL_ENTRY_FLG;
	/**
	 * Key that sendEvent accepts to start editing from code instead of from a press on the label.
	 */
	public final static String	ACTION_BTN							= AttributesConstant.ACTION_BTN;
	
	public final static String	ATTR_TITLE							= AttributesConstant.ATTR_TITLE;				// 編集ダイアログのタイトル文字
	public final static String	ATTR_DLG_UNIT						= AttributesConstant.ATTR_DLG_UNIT;			// 編集ダイアログの単位文字の設定

	// 設定可能なAction
	public final static String	ACTION_OK							= AttributesConstant.ACTION_OK;
	public final static String	ACTION_CANCEL						= AttributesConstant.ACTION_CANCEL;
	public static final String	ACTION_DLG_OPEN						= AttributesConstant.ACTION_DLG_OPEN;
	public static final String	ACTION_DLG_CLOSE					= AttributesConstant.ACTION_DLG_CLOSE;

	// 属性キー
	public final static String	ATTR_DLG_APPEARANCE_TYPE			= AttributesConstant.ATTR_DLG_APPEARANCE_TYPE;
	public final static String	ATTR_ATTRCOLOR_FG					= AttributesConstant.ATTR_ATTRCOLOR_FG;				// 属性色の設定(前景)カラー
	public final static String	ATTR_ATTRCOLOR_BG					= AttributesConstant.ATTR_ATTRCOLOR_BG;				// 属性色の設定(背景)カラー
	public final static String	ATTR_ATTRCOLOR_BG_NONE				= AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;		// 各ステートが同一の場合の色の設定（背景）
	public static final String	ATTR_ATTRCOLOR_FG_NONE				= AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;		// 各ステートが同一の場合の色の設定（前景）
	public final static String	ATTR_ATTRCOLOR_BG_INVERSE			= AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;		// 各ステートが反転状態の場合の色の設定（背景）
	public final static String	ATTR_ATTRCOLOR_FG_INVERSE			= AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;		// 各ステートが反転状態の場合の色の設定（前景）
	public final static String	ATTR_ATTRCOLOR_FG_GRAY				= AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;		// 各ステートがグレーアウト状態の場合の色の設定（前景）
	public final static String	ATTR_ATTRCOLOR_BG_GRAY				= AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;		// 各ステートがグレーアウト状態の場合の色の設定（背景）
	public final static String	ATTR_ATTRCOLOR_FG_INV_GRAY			= AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
	public final static String	ATTR_ATTRCOLOR_BG_INV_GRAY			= AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;
	public final static String	ATTR_SHAPE							= AttributesConstant.ATTR_SHAPE;					// 形状属性の設定
	public final static String	ATTR_DLG_GUIDANCE1					= AttributesConstant.ATTR_DLG_GUIDANCE1;			// 編集ダイアログのガイダンス（1行目）
	public final static String	ATTR_DLG_GUIDANCE2					= AttributesConstant.ATTR_DLG_GUIDANCE2;			// 編集ダイアログのガイダンス（2行目）
	public final static String	ATTR_ALIGNMENT						= AttributesConstant.ATTR_ALIGNMENT;				// 文字列の表示位置の設定
	public static final String	ATTR_INVARIABLE_SHAPE				= AttributesConstant.ATTR_INVARIABLE_SHAPE;
	/**
	 * Attribute key whose value setAttributes parses as a float into scale.
	 */
	private static String		stretchXAttr						= AttributesConstant.STRETCH_X;
	/**
	 * Horizontal factor applied to DEFAULT_SCROLL_BTN_WIDTH in create; 1.5 gives round(48 * 1.5) =
	 * 72 pixels per arrow button.
	 */
	private float	scale	= Float.valueOf("1").floatValue();		// X方向の倍率

	// 文字配置
	public final static String	ALIGNMENT_CENTER					= AttributesConstant.ALIGNMENT_CENTER;
	public final static String	ALIGNMENT_LEFT						= AttributesConstant.ALIGNMENT_LEFT;

	// 増減ボタンのサイズ
	public final static int		DEFAULT_SCROLL_BTN_WIDTH			= 48;
	public final static int		DEFAULT_SCROLL_BTN_HEIGHT			= 32;
	public final static String	ACTION_DLG_CHANGE					= AttributesConstant.ACTION_DLG_CHANGE;
	public final static String  ACTION_COUNT_UP					= AttributesConstant.ACTION_COUNT_UP;
	public final static String  ACTION_COUNT_DOWN					= AttributesConstant.ACTION_COUNT_DOWN;

	/**
	 * Keys reported by getKeyList, including the base keys (ID, enable, rect, visible, font) that
	 * setAttributes leaves for the superclass.
	 */
	private static final String[] attributeKeys8 =

	new String[] {
			UIPartsImpl.ATTR_ID, // ID文字列
			UIPartsComponentListImpl.ATTR_ENABLE,// 使用可能状態の設定
			UIPartsComponentListImpl.ATTR_RECT_X, // 矩形のX座標を設定
			UIPartsComponentListImpl.ATTR_RECT_Y, // 矩形のY座標を設定
			UIPartsComponentListImpl.ATTR_RECT_W, // 矩形の幅を設定
			UIPartsComponentListImpl.ATTR_RECT_H, // 矩形の高さを設定
			
			UIPartsComponentListImpl.ATTR_VISIBLE, // 表示・非表示状態を設定
			UIPartsComponentListImpl.ATTR_FONT, // フォントを設定
			
			ATTR_NUM_MAXVALUE, // 数値の最大値設定
			ATTR_NUM_MINVALUE, // 数値の最小値の設定
			ATTR_MANUAL_ENTRY_FLG,// ボタンタッチ時の編集ダイアログ表示フラグ
			
			ATTR_TITLE,		 // タイトル文字
			ATTR_DLG_UNIT,// 編集ダイアログの単位文字の設定
			
			ATTR_ATTRCOLOR_FG,		// 属性色の設定(前景)カラー
			ATTR_ATTRCOLOR_BG,	 // 属性色の設定(背景)カラー
			ATTR_ATTRCOLOR_BG_NONE,//... 各ステートが同一の場合の色の設定（背景）
			ATTR_ATTRCOLOR_FG_NONE,//... 各ステートが同一の場合の色の設定（前景）
			ATTR_ATTRCOLOR_BG_INVERSE,//... 各ステートが反転状態の場合の色の設定（背景）
			ATTR_ATTRCOLOR_FG_INVERSE,//... 各ステートが反転状態の場合の色の設定（前景）
			ATTR_ATTRCOLOR_BG_GRAY,//... 各ステートがグレーアウト状態の場合の色の設定（背景）
			ATTR_ATTRCOLOR_FG_GRAY,//... 各ステートがグレーアウト状態の場合の色の設定（前景）
			ATTR_ATTRCOLOR_FG_INV_GRAY,
			ATTR_ATTRCOLOR_BG_INV_GRAY,
			
			ATTR_SHAPE,//... 形状属性の設定
			ATTR_DLG_GUIDANCE1,	// 編集ダイアログのガイダンス（1行目）
			ATTR_DLG_GUIDANCE2, // 編集ダイアログのガイダンス（2行目）
			 ATTR_ALIGNMENT,// 文字列の表示位置の設定
			
 			 ATTR_DLG_APPEARANCE_TYPE,// 編集ダイアログの外観種別
			
			ATTR_INVARIABLE_SHAPE,
	};
	
	/**
	 * キー入力の最大値 {@link java.lang.Integer#MAX_VALUE Integer.MAX_VALUE}
	 */
	public final static int							D_KEY_INPUT_MAX			= Integer.MAX_VALUE;
	/**
	 * キー入力の最小値 {@link java.lang.Integer#MIN_VALUE Integer.MIN_VALUE}.
	 */
	public final static int							D_KEY_INPUT_MIN			= Integer.MIN_VALUE;
	
	/**
	 * ダイアログ種別：数値
	 */
	public static final String	UPDOWN_TYPE_NUMBER				= "updownTypeNumber";

	/**
	 * このボタンの属性リストを取得する。
	 * @return 属性リスト
	 */
	public List getKeyList() {
		// Arrays.asList returns a fixed-size view backed by the shared static array, so set() on
		// the returned list writes into attributeKeys8 for every instance.
		return Arrays.asList(attributeKeys8);
	}

	/**
	 * Optional jump-to-minimum button; create wires and adds it only if it was set before create
	 * runs.
	 */
	public UIPartsButton getMaxDownButton() {
		return maxDownButton;
	}

	public void setMaxDownButton(UIPartsButton maxDownButton) {
		this.maxDownButton = maxDownButton;
	}

	/**
	 * Optional jump-to-maximum button; like maxDownButton, it is wired only when set before
	 * create, and its rect must come from the caller.
	 */
	public UIPartsButton getMaxUpButton() {
		return maxUpButton;
	}

	public void setMaxUpButton(UIPartsButton maxUpButton) {
		this.maxUpButton = maxUpButton;
	}

	/**
	 * When set before create, this button is used as given and create does not assign it a rect.
	 */
	public UIPartsButton getUpButton() {
		return upButton;
	}

	public void setUpButton(UIPartsButton upButton) {
		this.upButton = upButton;
	}

	public UIPartsButton getDownButton() {
		return downButton;
	}

	public void setDownButton(UIPartsButton downButton) {
		this.downButton = downButton;
	}

	/**
	 * When still null at create, create fills it with the area to the left of the two arrow
	 * buttons.
	 */
	public Rect getCountEditRect() {
		return countEditRect;
	}

	public void setCountEditRect(Rect countEditRect) {
		this.countEditRect = countEditRect;
	}

	/**
	 * キーボード入力を停止し、編集ダイアログを破棄する。
	 */
	public void destroy() {

		// stopKeyboardInput does nothing while keyboardHandle is null, so this call costs nothing
		// when no keyboard session is active.
		if (UIPartsSystem.getInstance().getKeyboardType() == UIPartsSystem.HARD_KEYBOARD)
			stopKeyboardInput();

		// Tears down a dialog that is still open; the field itself is not cleared here.
		if (editDialog != null)
			editDialog.destroy();

		super.destroy();

	}

	/**
	 * Repeats the cleanup from destroy for instances reclaimed without an explicit destroy call.
	 */
	protected void finalize() throws Throwable {

		if (UIPartsSystem.getInstance().getKeyboardType() == UIPartsSystem.HARD_KEYBOARD)
			stopKeyboardInput();

		if (editDialog != null)
			editDialog.destroy();

		super.finalize();
	}

	/**
	 * コンストラクタ。
	 */
	public UIPartsNumCountUpDownEditableButton() {
		super();
	
		// エディタブル文字ボタン
		countLabel = new UIPartsEditableBaseLabel();
		// Starts at "0" to match the initial count field value.
		countLabel.setTitle("0");
		countLabel.setEnabled(true);
		countLabel.setAlignment(UIPartsEditableBaseLabel.ALIGNMENT_LEFT); // デフォルトは左寄せ
		// Default shape; setShapeString and the ATTR_SHAPE attribute replace it on the same label.
		countLabel.setShapeString("uiparts.numcountupdowneditablebutton.shape.BASE");

		// Presses on the label come back to actionPerformed on this object, which decides whether
		// editing may start.
		countLabel.setActionListener(UIPartsEditableBaseLabel.ACTION_BTN, this);

		// The label is the first child; the arrow buttons and the keyboard overlay are added later
		// in create.
		this.add(countLabel);
		
		// イベントの発生元として自身を保持する
		self = this;
		
		// OK/Cancelボタンのラベルの設定
		okButtonName = UIPartsSystem.getInstance().getLabelString("OK");
		// Label strings are looked up once here; setOkButtonName and setCancelButtonName can
		// replace them, and null leaves the dialog's own defaults.
		cancelButtonName = UIPartsSystem.getInstance().getLabelString("Cancel");
		
		// Default guidance lines come from these label keys; ATTR_DLG_GUIDANCE1/2 or the guidance
		// setters replace them later.
		final String ATTR_DLG_GUIDANCE1_STR = "uiparts.numcountupdowneditdialog.guidance1";
		final String ATTR_DLG_GUIDANCE2_STR = "uiparts.numcountupdowneditdialog.guidance2";
		guidance1 = UIPartsSystem.getInstance().getLabelString(ATTR_DLG_GUIDANCE1_STR);
		guidance2 = UIPartsSystem.getInstance().getLabelString(ATTR_DLG_GUIDANCE2_STR);
	}

	/**
	 * 属性値を取得します。
	 */
	public String getAttribute(String key) {
		// Keys not handled in this chain fall through to the superclass.
		if (key.equals(ATTR_TITLE)) {
			return getTitle();
		} else if (key.equals(ATTR_DLG_UNIT)) {
			return getUnit();
		} else if (key.equals(ATTR_NUM_MAXVALUE)) {
			// Numeric limits are returned as decimal strings of the int fields; with the defaults,
			// max gives "99" and min gives "-99".
			return String.valueOf(getMaxCount());
		} else if (key.equals(ATTR_NUM_MINVALUE)) {
			return String.valueOf(getMinCount());
		} else if (key.equals(ATTR_MANUAL_ENTRY_FLG)) {// ボタンタッチ時の編集ダイアログ表示フラグ
			return String.valueOf(isTenkeyDialogFlag());
		} else if (key.equals(ATTR_INVARIABLE_SHAPE)) {
			return String.valueOf(isInvariableShape());
		} else if (key.equals(ATTR_SHAPE)) {
			return getShapeString();
		} else if (key.equals(ATTR_DLG_GUIDANCE1)) {
			return getGuidance1();
		} else if (key.equals(ATTR_DLG_GUIDANCE2)) {
			// getGuidance always builds a two-element array, so this returns guidance2, which may
			// be null.
			if (getGuidance().length == 2) {
				return getGuidance()[1];
			} else {
				return super.getAttribute(key);
			}
		} else if (key.equals(ATTR_DLG_APPEARANCE_TYPE)) {
			return getAppearanceType();
		} else if (key.equals(ATTR_ATTRCOLOR_BG)) {
			// The plain background key reads the NONE-state colour, the same value that
			// ATTR_ATTRCOLOR_BG_NONE returns; all colours are read from the label's attribute
			// colour object.
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
			UIPartsColor color = getUIPartsAttributeColor().getColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG);
			return color.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG)) {
			// The plain foreground key likewise reads the NONE-state foreground, the same as
			// ATTR_ATTRCOLOR_FG_NONE.
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
			UIPartsColor color = getUIPartsAttributeColor().getColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG);
			return color.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
			UIPartsColor uiPartsColor = getUIPartsAttributeColor().getColor(
					UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG);
			return uiPartsColor.getColorStr();
		} else if (key.equals(ATTR_ALIGNMENT)) {
			return getAlignment();
		} else {
			return super.getAttribute(key);
		}
	}

	/**
	 * 属性を設定する。本メソッドに渡す属性マップは{@link Map}のkey/valueにいずれもString型で指定してください。
	 * 属性の一覧は{@link #getKeyList()}を参照してください。
	 * 
	 * @param attrs String型のkeyとvalueを持つ{@link Map}
	 * @throws UIPartsException attrsのいずれかの値が不正な場合
	 */
	public void setAttributes(Map attrs) throws UIPartsException {

		// Works on the trimmed map; each handled key is removed from it so that
		// super.setAttributes receives only the keys this class does not handle.
		attrs = PartsUtil.trimAttributeMap(attrs);
		
		// The rect is built only when both X and Y are present. W and H must then also be present,
		// because Integer.parseInt of a missing (null) value throws NumberFormatException, which
		// becomes BAD_PARAMETER. If only one of X or Y is given, all four keys pass through to the
		// superclass.
		if ((attrs.containsKey(ATTR_RECT_X)) &&
				(attrs.containsKey(ATTR_RECT_Y))) {
			int x;
			try {
				x = Integer.parseInt((String)attrs.get(ATTR_RECT_X));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_X is wrong.");
			}
			int y;
			try {
				y = Integer.parseInt((String)attrs.get(ATTR_RECT_Y));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_Y is wrong.");
			}
			int width;
			try {
				width = Integer.parseInt((String)attrs.get(ATTR_RECT_W));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_W is wrong.");
			}
			int height;
			try {
				height = Integer.parseInt((String)attrs.get(ATTR_RECT_H));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_H is wrong.");
			}

			// Applied before create so that create can derive button and label positions from this
			// width.
			this.setRect(new Rect(x, y, width, height));

			attrs.remove(ATTR_RECT_X);
			attrs.remove(ATTR_RECT_Y);
			attrs.remove(ATTR_RECT_W);
			attrs.remove(ATTR_RECT_H);
		}

		if (attrs.containsKey(ATTR_NUM_MAXVALUE)) {

			Long l = null;
			try {
				// Parsed as a Long so that values above the int range are accepted and clamped;
				// "3000000000" becomes Integer.MAX_VALUE (2147483647). Text outside the long range
				// throws NumberFormatException and is reported as BAD_PARAMETER.
				l = new Long((String) attrs.get(ATTR_NUM_MAXVALUE));
				if (l.longValue() > D_KEY_INPUT_MAX) {
					l = new Long(D_KEY_INPUT_MAX);
				}
				// The current count is not adjusted here; create and startEdit clamp it into the
				// range later.
				this.setMaxCount(l.intValue());

			} catch (NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_NUM_MAXVALUE is wrong.");
			}
			attrs.remove(ATTR_NUM_MAXVALUE);
		}

		if (attrs.containsKey(ATTR_NUM_MINVALUE)) {
			Long l = null;
			try {
				// Mirrors the maximum case, clamping values below Integer.MIN_VALUE up to it.
				l = new Long((String) attrs.get(ATTR_NUM_MINVALUE));
				if (l.longValue() < D_KEY_INPUT_MIN) {
					l = new Long(D_KEY_INPUT_MIN);
				}
				this.setMinCount(l.intValue());
			} catch (NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_NUM_MINVALUE is wrong.");
			}
			attrs.remove(ATTR_NUM_MINVALUE);
		}
		if (attrs.containsKey(ATTR_TITLE)) {
			setTitle((String) attrs.get(ATTR_TITLE));
			attrs.remove(ATTR_TITLE);
		}
		if (attrs.containsKey(ATTR_DLG_UNIT)) {
			setUnit((String) attrs.get(ATTR_DLG_UNIT));
			attrs.remove(ATTR_DLG_UNIT);
		}
		if (attrs.containsKey(ATTR_MANUAL_ENTRY_FLG)) {
			// Boolean.valueOf yields true only for "true" ignoring case; any other text, including
			// "1", turns the flag off.
			setTenkeyDialogFlag(Boolean.valueOf((String) attrs
					.get(ATTR_MANUAL_ENTRY_FLG)).booleanValue());
			attrs.remove(ATTR_MANUAL_ENTRY_FLG);
		}
		if (attrs.containsKey(ATTR_SHAPE)) {
			setShapeString((String) attrs.get(ATTR_SHAPE));
			attrs.remove(ATTR_SHAPE);
		} 
		if (attrs.containsKey(ATTR_DLG_GUIDANCE1)) {
			setGuidance1((String) attrs.get(ATTR_DLG_GUIDANCE1));
			attrs.remove(ATTR_DLG_GUIDANCE1);
		}
		if (attrs.containsKey(ATTR_DLG_GUIDANCE2)) {
			this.guidance2 = (String) attrs.get(ATTR_DLG_GUIDANCE2);
			attrs.remove(ATTR_DLG_GUIDANCE2);
		}
		if (attrs.containsKey(ATTR_DLG_APPEARANCE_TYPE)) {
			setAppearanceType((String) attrs.get(ATTR_DLG_APPEARANCE_TYPE));
			attrs.remove(ATTR_DLG_APPEARANCE_TYPE);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_BG)) {
			// The colour object is fetched from the label once per instance and cached. Each
			// colour key then edits it and pushes it back to the label.
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			// The plain BG and FG keys use the setColor overload without a state type, whereas the
			// keys below name a state (NONE, INVERSE, GRAY, INV_GRAY).
			attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_BG)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_BG);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_FG)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_FG)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_FG);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor
					.setColor(UIPartsAttributeType.NONE,
							UIPartsAttributeColor.UIPartsAttribute.BG,
							new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_BG_NONE)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_BG_NONE);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor
					.setColor(UIPartsAttributeType.NONE,
							UIPartsAttributeColor.UIPartsAttribute.FG,
							new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_FG_NONE)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_FG_NONE);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_BG_INVERSE)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_FG_INVERSE)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_BG_GRAY)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_BG_GRAY);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_FG_GRAY)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_FG_GRAY);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttributeColor.UIPartsAttribute.BG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		}
		if (attrs.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			if (attributeColor == null) {
				attributeColor = this.getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttributeColor.UIPartsAttribute.FG,
					new UIPartsColor((String) attrs.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
			setUIPartsAttributeColor(attributeColor);
			attrs.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		}
		
		// 文字列の配置
		if (attrs.containsKey(ATTR_ALIGNMENT)) {
			setAlignment((String) attrs.get(ATTR_ALIGNMENT));
			attrs.remove(ATTR_ALIGNMENT);
		}

		if (attrs.containsKey(ATTR_INVARIABLE_SHAPE)) {
			// Same Boolean rule as the manual-entry flag: only "true" ignoring case enables it.
			setInvariableShape(Boolean
					.valueOf((String) attrs.get(ATTR_INVARIABLE_SHAPE))
					.booleanValue());
			attrs.remove(ATTR_INVARIABLE_SHAPE);
		}
		if (attrs.containsKey(stretchXAttr)) {
			// Float.valueOf throws an unchecked NumberFormatException on bad text; it leaves this
			// method directly instead of as a UIPartsException.
			scale = Float.valueOf((String) attrs.get(stretchXAttr))
					.floatValue();
			attrs.remove(stretchXAttr);
		}

		// Remaining keys, such as ID, enable, visible and font, are handled by the superclass.
		super.setAttributes(attrs);

	}

	/**
	 * 属性色設定
	 * @param uiPartsAttributeColor 属性色
	 */
	public void setUIPartsAttributeColor(
			UIPartsAttributeColor uiPartsAttributeColor) {
		// Colours live on the count label; this component keeps no colour state apart from the
		// attributeColor cache.
		this.countLabel.setUIPartsAttributeColor(uiPartsAttributeColor);
	}

	/**
	 * 属性色取得
	 * @return 属性色
	 */
	public UIPartsAttributeColor getUIPartsAttributeColor() {
		return this.countLabel.getUIPartsAttributeColor();
	}

	/**
	 * Passed to the edit dialog only when non-null.
	 */
	public void setAppearanceType(String appearanceType) {
		this.appearanceType = appearanceType;
	}

	public String getAppearanceType() {
		return appearanceType;
	}

	/**
	 * ガイダンス文字列を一行指定します。
	 * 
	 * @param guidance1 ガイダンス文字列
	 */
	public void setGuidanceString(String guidance1) {
		this.guidance1 = guidance1;

	}

	/**
	 * ガイダンスをセットします。
	 * @param guidance1 1行目のガイダンス文字列
	 * @param guidance2 2行目のガイダンス文字列
	 */
	public void setGuidancesString(String guidance1, String guidance2) {
		this.guidance1 = guidance1;
		this.guidance2 = guidance2;
	}

	/**
	 * ガイダンス文字列を取得します。
	 * 
	 * @return 1行目と2行目のガイダンス文字列
	 */
	public String[] getGuidance() {
		// A new array is built on every call, so changing its elements does not alter the stored
		// guidance.
		String[] temp = new String[2];
		temp[0] = getGuidance1();
		temp[1] = this.guidance2;
		return temp;
	}

	/**
	 * 形状の種別（UI部品としての意味付け）を設定します。<br>
	 * <pre>
	 * 例)"uiparts.numcountupdowneditablebutton.shape.BASE"
	 * </pre>
	 * 
	 * @param str 形状の種別（UI部品としての意味付け）
	 */
	public void setShapeString(String str) {
		// The shape belongs to the count label; the arrow buttons keep their own.
		this.countLabel.setShapeString(str);
	}

	/**
	 * 本クラスが使用している形状の種別を取得します。
	 * 
	 * @return 形状の種別（UI部品としての意味付け）
	 */
	public String getShapeString() {
		return this.countLabel.getShapeString();
	}

	/**
	 * ＯＫ選択時のリスナを設定します。
	 * 
	 * @param listener ＯＫ選択時のリスナ
	 */
	public void setOKListener(UIPartsActionListener listener) {
		// A null listener is ignored here; removeActionListener is the way to clear it.
		if (listener != null)
			this.okListener = listener;
	}

	/**
	 * Cancel選択時のリスナを設定します。
	 * 
	 * @param listener Cancel選択時のリスナ
	 */
	public void setCancelListener(UIPartsActionListener listener) {
		if (listener != null)
			this.cancelListener = listener;
	}

	/**
	 * このクラスに、アクションリスナを登録します。
	 * 
	 * @param action アクションキー
	 * @param listener アクションリスナ
	 */
	public void setActionListener(String action,
			UIPartsActionListener listener) {
		// The action key must be non-null; keys not listed here are ignored without error.
		if (action.equals(ACTION_OK)) {
			setOKListener(listener);
		} else if (action.equals(ACTION_CANCEL)) {
			setCancelListener(listener);
		} else if (action.equals(ACTION_DLG_CHANGE)) {
			// A change listener set this way is also forwarded to a dialog that is currently open.
			this.setChangListener(listener);
		} else if (action.equals(ACTION_COUNT_UP  )) {
			this.setCountUpListener(listener);
		} else if (action.equals(ACTION_COUNT_DOWN  )) {
			this.setCountDownListener(listener);
		} else if (action.equals(ACTION_DLG_OPEN)) {
			this.dialogOpenListener = listener;
		} else if (action.equals(ACTION_DLG_CLOSE)) {
			this.dialogCloseListener = listener;
		} 
	}

	/**
	 * このクラスで使用可能なアクションキーを取得します。
	 * 
	 * @return このクラスで使用可能なアクションキーのセット
	 */
	public String[] getActionKeys() {
		// 設定可能なアクションを配列にして返す
		return new String[] {ACTION_OK,ACTION_CANCEL,ACTION_DLG_CHANGE,ACTION_COUNT_UP,ACTION_COUNT_DOWN,ACTION_DLG_OPEN,ACTION_DLG_CLOSE};
	}

	/**
	 * このクラスに登録されているアクションリスナを破棄します。
	 * 
	 * @param key アクションキー
	 */
	public void removeActionListener(String key) {
		// Unknown keys are ignored; clearing ACTION_DLG_CHANGE also clears it on an open dialog.
		if (key.equals(ACTION_OK)) {
			okListener = null;
		} else if (key.equals(ACTION_CANCEL)) {
			cancelListener = null;
		} else if (key.equals(ACTION_DLG_CHANGE)) {
			this.setChangListener(null);
		} else if (key.equals(ACTION_COUNT_UP  )) {
			this.setCountUpListener(null);
		} else if (key.equals(ACTION_COUNT_DOWN  )) {
			this.setCountDownListener(null);
		} else if (key.equals(ACTION_DLG_OPEN)) {
			this.dialogOpenListener = null;
		} else if (key.equals(ACTION_DLG_CLOSE)) {
			this.dialogCloseListener = null;
		}
	}

	/**
	 * このクラスに登録されているアクションリスナを取得します。
	 * 
	 * @param key アクションキー
	 * @return アクションリスナ
	 */
	public UIPartsActionListener getActionListener(String key) {
		// Returns null for keys this class does not know.
		if (key.equals(ACTION_OK)) {
			return okListener;
		} else if (key.equals(ACTION_CANCEL)) {
			return cancelListener;
		}  else if (key.equals(ACTION_DLG_CHANGE)) {
			return this.getChangListener();
		} else if (key.equals(ACTION_COUNT_UP  )) {
			return this.getCountUpListener();
		} else if (key.equals(ACTION_COUNT_DOWN  )) {
			return this.getCountDownListener();
		} else if (key.equals(ACTION_DLG_OPEN)) {
			return this.dialogOpenListener;
		} else if (key.equals(ACTION_DLG_CLOSE)) {
			return this.dialogCloseListener;
		}
		return null;
	}

	/**
	 * 数値ラベルが押された時の処理
	 */
	public void actionPerformed(ActionEvent evt) throws UIPartsException {
		// 値の変更要求 ダイアログ表示
		if (tenkeyDialogFlag) {
			// Editing starts only when the manual-entry flag is on and the component is enabled;
			// otherwise a press is ignored.
			if (this.isEnabled())
				startEdit();
		}
	}

	/**
	 * 数値の編集ダイアログを開くか、キーボードからの直接入力を開始する
	 * 
	 * @throws UIPartsException
	 */
	private void startEdit() throws UIPartsException {
		
		// The open listener can veto editing by throwing UIPartsException; startEdit then returns
		// without opening anything.
		try {
			if (this.dialogOpenListener != null) {
				dialogOpenListener.actionPerformed(new ActionEvent(this));
			}
			// リスナが例外をスローした場合は編集を開始しない
		} catch(UIPartsException in) {
			return;
		}

		// USBキーボード
		final boolean connected = UIPartsSystem.getInstance()
				.isConnected();
		// The sharp-key status is read before it is cleared, so each startEdit sees only presses
		// made since the previous one.
		final boolean pushSharpKeyFlag = UIPartsSystem.getInstance().isPushSharpKey();
		
		UIPartsSystem.getInstance().clearSharpKeyStatus();
		
		// キーボード接続時は直接入力モードにする
		if (this.isFocusMode() && connected && !pushSharpKeyFlag && inputArea != null) {
			// Direct keyboard entry needs focus mode, a connected keyboard, no pending sharp-key
			// press, and an overlay built by create. If the keyboard was connected only after
			// create, inputArea is null and the dialog is used instead.
			this.setFocus();
		} else {
			// At most one dialog per component; a press while a dialog is open does nothing.
			if (editDialog != null)
				return;

			// A fresh dialog is built for each edit; the OK and Cancel listeners null the field
			// again when the dialog closes.
			editDialog= new UIPartsNumCountUpDownEditDialog(this.getWindow());
			editDialog.setOKButtonActionListener(new OkDialogListener());
			editDialog.setCancelButtonActionListener(new CancelDialogListener());

			if (changeListener != null) {
				editDialog.setChangListener(changeListener);
			}

			editDialog.setTitleString(title);
			// Null names leave the dialog's default button labels.
			if (okButtonName != null)
				editDialog.setOkButtonName(okButtonName);
			if (cancelButtonName != null)
				editDialog.setCancelButtonName(cancelButtonName);
			if (guidance1 != null) {
				editDialog.setGuidancesString(guidance1, guidance2);
			}

			// An out-of-range count is clamped for the dialog's initial value and in the count
			// field. For example, with min 10 and count 3, the dialog starts at "10" and count
			// becomes 10, while the label keeps its old text until OK.
			if (count < getMinCount()) {
				editDialog.setIniValue(Integer.toString(getMinCount()));
				count = getMinCount();
			} else if (count > getMaxCount()) {
				editDialog.setIniValue(Integer.toString(getMaxCount()));
				count = getMaxCount();
			} else {
				editDialog.setIniValue(String.valueOf(count));
			}

			if (appearanceType != null)
				editDialog.setAppearanceType(appearanceType);
			// The dialog receives the limits directly from the fields.
			editDialog.setMaxNum(maxCount);
			editDialog.setMinNum(minCount);
			editDialog.setUnit(getUnit());
			// The dialog must be created before it is shown.
			editDialog.create();
			editDialog.show();
		}
	}

	/**
	 * Cancelボタンのボタン文字列を取得します。
	 * 
	 * @return Cancelボタンの文字列
	 */
	public String getCancelButtonName() {
		return cancelButtonName;
	}

	/**
	 * Cancelボタンのボタン文字列を設定します。
	 * 
	 * @param cancelButtonName Cancelボタンの文字列
	 */
	public void setCancelButtonName(String cancelButtonName) {
		this.cancelButtonName = cancelButtonName;
	}

	/**
	 * OKボタンのボタン文字列を取得します。<br>
	 * nullの場合はダイアログのデフォルトが指定されます。
	 * 
	 * @return OKボタンの文字列
	 */
	public String getOkButtonName() {
		return okButtonName;
	}

	/**
	 * OKボタンのボタン文字列を設定します。<br>
	 * nullの場合はダイアログのデフォルトが指定されます。
	 * 
	 * @param okButtonName OKボタンの文字列
	 */
	public void setOkButtonName(String okButtonName) {
		this.okButtonName = okButtonName;
	}

	/**
	 * ガイダンス文字列（1行目）を取得します。<br>
	 * 
	 * @return ガイダンス文字列（1行目）
	 */
	public String getGuidance1() {
		return guidance1;
	}
	
	public void setGuidance1(String guidance1) {
		this.guidance1 = guidance1;
	}
	/**
	 * タイトル文字列の取得します。
	 * @return タイトル文字列
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * タイトル文字列を設定します。
	 * @param title タイトル文字列
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * ボタンタッチ時の編集ダイアログ表示を行うかの設定値の取得<br>
	 * true:ダイアログ起動、false:ダイアログ起動なし
	 * @return ボタンタッチ時のダイアログ表示設定値
	 */
	public boolean isTenkeyDialogFlag() {
		// Defaults to true, so a press on the label opens an editor unless it is turned off.
		return tenkeyDialogFlag;
	}

	/**
	 * ボタンタッチ時の編集ダイアログ表示を行うかの設定値の設定<br>
	 * true:ダイアログ起動、false:ダイアログ起動なし
	 * @param dialogFlag ボタンタッチ時のダイアログ表示設定値
	 */
	public void setTenkeyDialogFlag(boolean dialogFlag) {
		this.tenkeyDialogFlag = dialogFlag;
	}

  public String getUnit() {
		return unit;
	}
  
	public void setUnit(String unit) {
		this.unit = unit;
	}
 
	/**
	 * 最大数の制御上限の取得します。
	 * 
	 * @return 最大数の制御上限
	 */
	public int getMaxCount() {
		return maxCount;
	}
	/**
	 * 最大数の制御上限の設定します。
	 * 
	 * @param maxCount 最大数の制御上限
	 */
	public void setMaxCount(int maxCount) {
		// Changing a limit leaves count and the button states alone until create, startEdit,
		// repaint or an arrow press.
		this.maxCount = maxCount;
	}

	/**
	 * 最小数の制御下限を取得します。
	 * 
	 * @return 最小数の制御下限
	 */
	public int getMinCount() {
		return minCount;
	}
	/**
	 * 最小数の制御下限を設定します。
	 * 
	 * @param minCount 最小数の制御下限
	 */
	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}
	/**
	 * 現在の数の取得します。
	 * 
	 * @return 現在の数
	 */
	public int getCount() {
		return count;
	}
	/**
	 * 現在の数の設定します。
	 * 
	 * @param count 現在の数
	 */
	public void setCount(int count) {
		// カウントをセットする
		this.count = count;
		// No clamping: any int is shown as is. Only the label repaints, so the arrow enable states
		// catch up on the next repaint of this component.
		this.countLabel.setTitle(String.valueOf(count));
		// エディタブル文字ボタン
		this.countLabel.repaint();
	}
	
	/**
	 * Clamps count into range first through setCount, so the label shows the clamped value; with
	 * the default range -99..99, a count of 150 becomes 99.
	 */
	public void create() {
		// カウントをセットする
		if (count < getMinCount()) {
			setCount(getMinCount());
		} else if (count > getMaxCount()) {
			setCount(getMaxCount());
		}

		// With scale 1 this is 48; with 0.75 it is round(36.0) = 36.
		int maxButtonWidth = Math.round(DEFAULT_SCROLL_BTN_WIDTH * scale);

		// DownButtonの作成
		if (downButton == null) {
			// The default down arrow sits two button widths from the right edge at full height;
			// for a 300-wide rect at scale 1 it spans x 204 to 252.
			downButton = new UIPartsArrowButton();
			((UIPartsArrowButton) downButton)
					.setIconType(UIPartsArrowButton.IconType.DOWN_ARROW);
			downButton.setRect(new Rect(getRect().getWidth()
					- maxButtonWidth * 2, 0, maxButtonWidth, getRect()
					.getHeight()));
		}
		// The button is added, and its listener replaced, on every create call, including when it
		// was supplied through setDownButton.
		this.add(downButton);
		// "down" selects the single-step branch in CountDownButtonListener.
		downButton.setActionCommand("down");
		downButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
				new CountDownButtonListener());
		downButton.setWink(true);

		// UpButtonの作成
		if (upButton == null) {
			upButton = new UIPartsArrowButton();
			((UIPartsArrowButton) upButton)
					.setIconType(UIPartsArrowButton.IconType.UP_ARROW);
			// The default up arrow takes the rightmost button width; for a 300-wide rect it starts
			// at x 252.
			upButton.setRect(new Rect(getRect().getWidth() - maxButtonWidth, 0,
					maxButtonWidth, getRect().getHeight()));
		}
		this.add(upButton);
		// "up" selects the single-step branch in CountUpButtonListener.
		upButton.setActionCommand("up");
		upButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
				new CountUpButtonListener());
		upButton.setWink(true);
		
		// MaxDownButtonの作成
		if (null != maxDownButton) {
			// "maxDown" makes CountDownButtonListener jump straight to minCount; the button's
			// position must be set by the caller.
			maxDownButton.setActionCommand("maxDown");
			maxDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
					new CountDownButtonListener());
			
			maxDownButton.setWink(true);
			this.add(maxDownButton);
		}
		

		// maxUpButtonの作成
		if (null != maxUpButton) {
			// "maxUp" makes CountUpButtonListener jump straight to maxCount.
			maxUpButton.setActionCommand("maxUp");
			maxUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
					new CountUpButtonListener());
			maxUpButton.setWink(true);
			this.add(maxUpButton);
		}
		
		// 数値表示領域を作成する
		if (countEditRect == null) {

			// The default label area fills the width left of both arrows, for example 300 - 96 =
			// 204. Jump buttons are not subtracted from it.
			countEditRect = new Rect(0, 0, getRect().getWidth()
					- maxButtonWidth * 2, getRect().getHeight());
		}
		this.countLabel.setRect(countEditRect);
		
		// USBキーボード入力用の領域
		if ((isFocusMode() == true) && 
			inputArea == null && 
			UIPartsSystem.getInstance().isConnected()) {
			
			// The overlay is built once, only when focus mode is on and a keyboard is connected at
			// create time. It covers the label's rect and stays hidden until setFocus.
			inputArea = new UIPartsLabelAreaImpl();
			inputArea.setRect(this.countLabel.getRect());
			inputArea.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.SQUARE);
			inputArea.setVisible(false);
			// Keeps the label's own feedback display in step with this component's visibility
			// while the overlay is hidden.
			this.countLabel.getFeedbackLabel().setVisible(this.isVisible());
			this.add(inputArea);
		}
	
		// Called after all children are added so that the superclass creates them too.
		super.create();
	}
	
	/**
	 * 増減ボタンの有効状態を更新して再描画する。
	 */
	public void repaint() {
		
		// Requires create to have run, because downButton and upButton are dereferenced below.
		boolean enabled;

		if (inputArea != null) {
			// The overlay repaints first so that typed input is shown even when the buttons do not
			// change.
			inputArea.repaint();
		}
		
		// 本体がグレー状態であれば、増減ボタンをすべてenable=falseにする
		if (this.count <= this.minCount) {
			// At or below the minimum the down arrows are disabled regardless of enablement;
			// otherwise they follow isEnabled, so a disabled component greys all arrows.
			enabled = false;
		} else {
			enabled = this.isEnabled();
		}

		// downButton
		if (enabled != downButton.isEnabled()) {
			// setEnabled is called only on a change, and the jump-to-minimum button always takes
			// the same state as the down arrow.
			downButton.setEnabled(enabled);
			if (null != maxDownButton) {
				maxDownButton.setEnabled(enabled);
			}
		}

		// Mirror rule for the up side; with count 99 and max 99, up and jump-to-maximum are
		// disabled.
		if (this.count >= this.maxCount) {
			enabled = false;
		} else {
			enabled = this.isEnabled();
		}
		if (enabled != upButton.isEnabled()) {
			upButton.setEnabled(enabled);
			if (null != maxUpButton) {
				maxUpButton.setEnabled(enabled);
			}
		}
	
		super.repaint();

	}
	
	public void setRect(Rect rect) {
		super.setRect(rect);
	}

	/**
	 * 数値を文字列として取得する。 接頭語、接尾辞、単位は付加されない
	 * 
	 * @return 現在の値を示す文字列
	 */
	public String getValue() {
		// Plain decimal text of count, such as "-5", with no unit.
		return String.valueOf(getCount());
	}

	/**
	 * 数字をセットする。 接頭語、接尾辞、単位は付加されない
	 * 
	 * @param value 現在の値を示す文字列
	 */
	public void setValue(String value) {
		// Integer.parseInt throws NumberFormatException for non-integer text; the value is not
		// clamped.
		setCount(Integer.parseInt(value));
	}

	/**
	 * イベントを代理で発生させる。ACTION_BTNの場合は編集を開始する。
	 * 
	 * @param key アクションキー
	 */
	public void sendEvent(String key) {
		// Only ACTION_BTN is handled. Unlike actionPerformed, the manual-entry flag and enabled
		// state are not checked here. A veto or failure from startEdit is printed, not rethrown.
		if (key.equals(ACTION_BTN)) {
			try {
				// 値の変更要求
				startEdit();
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**文字列表示位置の設定<br>
	 * 
	 *    ALIGNMENT_CENTER   : 中央寄せで表示 
	 *    ALIGNMENT_LEFT    : 左寄せで表示
	 * @param align
	 */
	public void setAlignment(String align) {
		// Alignment is stored on the count label, which was constructed left-aligned.
		this.countLabel.setAlignment(align);
	}
	
	/**
	 * 文字列表示位置を取得する。
	 * <br>
	 * @return 文字列表示位置の種別を示す定数
	 */
	public String getAlignment() {
		return this.countLabel.getAlignment();
	}

	/**
	 * 値加算ボタンのリスナ
	 *
	 */
	private final class CountUpButtonListener implements
			UIPartsActionListener {
		/**
		 * Shared by the up arrow and the jump-to-maximum button; the source button's action
		 * command selects the behaviour.
		 */
		public void actionPerformed(ActionEvent evt) throws UIPartsException {
			UIPartsButton button = (UIPartsButton) evt.getSource();
			if (button.getActionCommand().equals("up")) {
				// カウントアップ
				if (count < maxCount) {
					// Steps only while below the maximum; at count 98 with max 99 one press gives
					// 99, and later presses leave it at 99.
					count++;
					countLabel.setTitle(String.valueOf(count));
					countLabel.repaint();
				}
			}
			else if (button.getActionCommand().equals("maxUp")) {
				// 最大値にする
				count = maxCount;
				// Jumps straight to the maximum whatever the current count is.
				countLabel.setTitle(String.valueOf(maxCount));
				countLabel.repaint();
			}
			// Refreshes the arrow enable states after the change, for example disabling up once
			// count reaches max.
			updateButtonStates();
			
			// アクションリスナがセットされていたら通知する。
			if (countUpListener != null) {
				// Fires on every press, even when count was already at the maximum and did not
				// change; the event source is the outer component.
				countUpListener.actionPerformed(new ActionEvent(self));
			}
		}
		
		public void postCleaning() {

		}
	}

	/**
	 * タイトル文字列
	 */
	private String title = "";
	/**
	 * Stays null until set, so ATTR_DLG_UNIT may read back as null.
	 */
	private String unit = null;
	private int count = 0;
	/**
	 * Default range is -99 to 99 inclusive; setAttributes may widen it up to the full int range.
	 */
	private int maxCount = 99;
	private int minCount = -99;
	/**
	 * Shows the count, receives presses, and holds shape, colours, alignment and the
	 * invariable-shape flag for the whole component.
	 */
	private UIPartsEditableBaseLabel countLabel;
	/**
	 * 数値表示領域の矩形。
	 */
	private Rect countEditRect;
	/**
	 * Assigned in create when still null; repaint and updateButtonStates use them without a null
	 * check.
	 */
	private UIPartsButton upButton,downButton;
	private UIPartsButton maxUpButton,maxDownButton;
	private UIPartsActionListener countUpListener;
	private UIPartsActionListener countDownListener;
	

	/**
	 * Set to this in the constructor and used as the event source in every listener notification.
	 */
	private UIPartsNumCountUpDownEditableButton self = null;
	
	/**
	 * Non-null only while an edit dialog is open; startEdit uses this to refuse a second dialog.
	 */
	private UIPartsNumCountUpDownEditDialog editDialog;
	private String guidance1,guidance2;
	private UIPartsActionListener okListener;
	private UIPartsActionListener cancelListener;
	/**
	 * Backs ATTR_MANUAL_ENTRY_FLG.
	 */
	private boolean tenkeyDialogFlag = true;
	

	private String okButtonName;
	private String cancelButtonName;
	/**
	 * Lazily filled from the label by the first colour key in setAttributes, then reused.
	 */
	private UIPartsAttributeColor attributeColor = null;

	private String appearanceType;
	/**
	 * The open listener may veto editing by throwing; the close listener fires before the OK or
	 * cancel listener on every completed edit.
	 */
	private UIPartsActionListener dialogOpenListener;
	private UIPartsActionListener dialogCloseListener;

/**
 * フォーカスモードの取得.<br>
 *
 * @return	フォーカスモード
 */
public boolean isFocusMode() {
	// Read in create and startEdit; when false, the dialog is always used.
	return focusMode;
}

	/**
	 * フォーカスモードの設定<br>
	 *
	 * @param focusMode	フォーカスモード
	 */
	public void setFocusMode(boolean focusMode) {
		// Takes effect on the overlay only if set before create.
		this.focusMode = focusMode;
	}

	/**
	 * フォーカスモード.
	 */
	private boolean	focusMode		= true;

	/**
	 * キーボード入力のフィードバック用領域
	 */
	private UIPartsLabelArea inputArea = null;
	
	/**
	 * Last accepted input text; applyInputText refreshes it from inputNumber when one is present.
	 */
	private String inputText = "";

	/**
	 * 変更イベントのリスナ
	 */
	private UIPartsActionListener changeListener;

	/**
	 * ＵＳＢ－ｋｅｙｂｏａｒｄ
	 */
	// キーボード入力のハンドル
	private Object keyboardHandle = null;

	/**
	 * Paired with keyboardHandle: both are set in setFocus and cleared together in
	 * stopKeyboardInput.
	 */
	private KeyInputListener keyboardListener = null;

	/**
	 * Sign of the number being typed; appendDigit builds negative or positive text from it, and
	 * setPositive flips it.
	 */
	private boolean	     positive = true;

	/**
	 * ＵＳＢ－ｋｅｙｂｏａｒｄの入力を停止する
	 */
	private void stopKeyboardInput() {

		KeyboardManager km = KeyboardManager.getInstance();

		// Without an active handle, nothing is removed or stopped.
		if (keyboardHandle != null) {

			// The listener is detached before the input is stopped.
			km.removeKeyboardListener(keyboardListener);
			keyboardListener = null;
			km.stop(keyboardHandle);
			keyboardHandle = null;
		}

	}
	
	/**
	 * 変更イベントListenerを取得します。
	 * 
	 * @return 変更イベント発生時に通知を受けるようにセットされているリスナ
	 */
	public UIPartsActionListener getChangListener() {
		return changeListener;
	}
	
	/**
	 * 変更イベントListenerを設定します。
	 * 
	 * @param changeListener 変更イベントListener
	 */
	public void setChangListener(UIPartsActionListener changeListener) {
		// Forwarded to a dialog that is already open so that changes in it are reported.
		this.changeListener = changeListener;
		
		if (editDialog != null) {
			editDialog.setChangListener(changeListener);
		}
	}
	
	
	/**
	 * カウントダウンListenerを取得します。
	 * 
	 * @return カウントダウン時に通知を受けるようにセットされているリスナ
	 */
	public UIPartsActionListener getCountDownListener() {
		return countDownListener;
	}
	
	/**
	 * カウントダウンListenerを設定します。
	 * 　
	 * @param listener カウントダウン時に通知を受けるリスナ
	 */
	public void setCountDownListener(UIPartsActionListener listener) {
		this.countDownListener = listener;
	}

	/**
	 * カウントアップListenerを取得します。
	 * 
	 * @return カウントアップ時に通知を受けるようにセットされているリスナ
	 */	
	public UIPartsActionListener getCountUpListener() {
		return countUpListener;
	}

	/**
	 * カウントアップListenerを設定します。
	 * 　
	 * @param listener カウントアップ時に通知を受けるリスナ
	 */
	public void setCountUpListener(UIPartsActionListener listener) {
		this.countUpListener = listener;
	}

	public UIPartsState getUIPartsState() {
		// Adds the range, flag, title, unit, guidance and invariable-shape values to the
		// superclass state; colours, shape and alignment are not added here.
		UIPartsState uiPartsState = super.getUIPartsState();
		
		uiPartsState.put(ATTR_NUM_MAXVALUE, this.getAttribute(ATTR_NUM_MAXVALUE));
		uiPartsState.put(ATTR_NUM_MINVALUE, this.getAttribute(ATTR_NUM_MINVALUE));
		uiPartsState.put(ATTR_MANUAL_ENTRY_FLG, this.getAttribute(ATTR_MANUAL_ENTRY_FLG));
		
		uiPartsState.put(ATTR_TITLE, this.getAttribute(ATTR_TITLE));
		uiPartsState.put(ATTR_DLG_UNIT, this.getAttribute(ATTR_DLG_UNIT));
		uiPartsState.put(ATTR_DLG_GUIDANCE1, this.getAttribute(ATTR_DLG_GUIDANCE1));
		uiPartsState.put(ATTR_DLG_GUIDANCE2, this.getAttribute(ATTR_DLG_GUIDANCE2));

		uiPartsState.put(ATTR_INVARIABLE_SHAPE, this.getAttribute(ATTR_INVARIABLE_SHAPE));
		return uiPartsState;
	}
	
	/**
	 * invariableShapeを設定する
	 * @param bl invariableShape
	 */
	public void setInvariableShape(boolean bl) {
		// Delegated to the count label.
		this.countLabel.setInvariableShape(bl);
	}

	/**
	 * invariableShapeを取得する
	 * @return true/false
	 */
	public boolean isInvariableShape() {
		return this.countLabel.isInvariableShape();
	}
	
	public void postCleaning() {
	}


	/**
	 * フォーカスをSetし、キーボードからの入力を開始する<br>
	 * 
	 */
	private void setFocus() {


		// Registers this component as the focus object before keyboard input starts.
		UIPartsSystem.getInstance().setFocusObj(this);

		KeyboardManager km = KeyboardManager.getInstance();

		// The typed value is seeded from the current count; getValue yields int text, so the
		// fallback of 0 applies only if that text fails to parse.
		String valueString = this.getValue();
		try {
			inputNumber = new Integer(valueString);
		} catch(NumberFormatException ne) {
			inputNumber = new Integer(0);
		}

		// Ends any earlier session first so that its listener is removed before a new one is
		// added.
		stopKeyboardInput();
		keyboardListener = new KeyInputListener();
		km.addKeyboardListener(keyboardListener);

		try {
			// If starting fails, the handle stays null and no keys arrive, but the overlay below
			// is still shown.
			keyboardHandle = km.start();
		} catch (IOException ioException) {
			ioException.printStackTrace();
			keyboardHandle = null;
		}
		
 
		// Digit limit for negative entry counts the minus sign, so -99 gives 3. It is set only
		// when min is negative; otherwise it keeps its earlier value, which starts at 0 and blocks
		// digits while the sign is negative.
		if (getMinCount() < 0 ) {
			minDigits = String.valueOf(getMinCount()).length();
		}
		// Digit limit for positive entry: max 99 gives 2, so at most two digits can be typed; 1000
		// gives 4.
		if (getMaxCount() >= 0) {
			maxDigits = String.valueOf(getMaxCount()).length();
		}
		// The sign flag starts from the seeded value's sign.
		if (inputNumber.intValue() < 0) {
			positive = false;
		} else {
			positive = true;
		}
		
		// フィードバック用の領域のフォントと色の設定を行う
		inputArea.setFont(Font.F16);
		// 背景を白、文字を黒にする。
		UIPartsAttributeColor attrColor = new UIPartsAttributeColor();
		// The overlay always uses a white background with black text, independent of the
		// component's colours.
		attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
				UIPartsColor.WHITE);
		attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG,
				UIPartsColor.BLACK);
		inputArea.setUIPartsAttributeColor(attrColor);
		// The overlay starts out showing the current count, the same value as inputNumber.
		String feedbackString = Integer.toString(count);
		inputArea.setValue(feedbackString);
		inputArea.setTitle(feedbackString);

		// The overlay replaces the label's own feedback display until focus leaves.
		inputArea.setVisible(true);
		this.countLabel.getFeedbackLabel().setVisible(false);
		this.repaint();

	}
	
	/**
	 * inputAreaに書き込むための入力済み数字
	 */
	private Integer inputNumber;

	/**
	 * フォーカスが抜けた場合、処理を行う。<br>
	 * OKで抜けた場合、データの設定、カウントボタンラベルに表示を行う<br>
	 * Cancelで抜けた場合、フィードバック領域の表示消去
	 * @param isOK　falseの場合NG　入力値は破棄する。
	 */
	public void focusOut(boolean isOK) {
		// OK applies the typed value; if it cannot be applied, the exit is handled as a cancel.
		if (isOK == true) {
			// OKの場合、実際にＵＩパーツに値を設定する。
			boolean ret = applyInputText();
			// Happens when no number was typed and no earlier text exists, because the empty text
			// fails to parse.
			if (ret == false) {
				leaveFocusWithCancel();
				return;
			}
		} else {
			leaveFocusWithCancel();
			return;
		}

		// キーボード入力を停止する。
		this.stopKeyboardInput();
		// フィードバック用領域の表示をやめる

		if(inputArea != null) {
			// Hides the overlay and restores the label's feedback display to this component's
			// visibility.
			this.inputArea.setVisible(false);
			this.countLabel.getFeedbackLabel().setVisible(this.isVisible());
		}
		this.repaint();

		// Focus is released before listeners run.
		UIPartsSystem.getInstance().setFocusObj(null);

		try {

			// The close listener runs before the OK listener; a UIPartsException from either is
			// swallowed, and if the close listener throws, the OK listener is skipped.
			if (dialogCloseListener != null) {
				dialogCloseListener.actionPerformed(new ActionEvent(self));
			}
			
			if (this.okListener != null) {
				okListener.actionPerformed(new ActionEvent(self));
			}
			
		} catch (UIPartsException e) {
		}

	}
	
	/**
	 * フォーカスが抜ける場合、キャンセルを呼ぶ
	 * 処理はキャンセルボタンだけ異なる
	 */
	private void leaveFocusWithCancel() {
		// キーボード入力を停止する。
		this.stopKeyboardInput();
		// フィードバック用領域の表示をやめる

		if(inputArea != null) {
			// Same teardown as the OK path; the count is left unchanged.
			this.inputArea.setVisible(false);
			this.countLabel.getFeedbackLabel().setVisible(this.isVisible());
		}
		this.repaint();

		UIPartsSystem.getInstance().setFocusObj(null);

		try {

			// Close then cancel; exceptions are swallowed, as on the OK path.
			if (dialogCloseListener != null) {
				dialogCloseListener.actionPerformed(new ActionEvent(self));
			}

			if (this.cancelListener != null) {
				cancelListener.actionPerformed(new ActionEvent(self));
			}

		} catch (UIPartsException e) {
		}
	}

	/**
	 * 入力された数値（文字）の設定をする<br>
	 * OKでフォーカスが抜けた場合に呼ばれる<br>
	 * この場合、値の設定、カウントボタン領域の表示を行う<br>
	 * エラーが発生したら設定しない
	 */
	private boolean applyInputText() {

		// After Delete or Backspace, inputNumber is null and the previous inputText is applied
		// instead; with no earlier text, the empty string fails to parse.
		if (inputNumber != null ) {
			inputText = inputNumber.toString();
		}
		
		try {
			// 数値か？そうでないか
			int numData = Integer.parseInt(inputText);
			// Clamped into range; typing 150 with range -99..99 stores 99.
			numData = Math.max(Math.min(numData, getMaxCount()), getMinCount());

			// Updates count and the label text together.
			setCount(numData);
		} catch (NumberFormatException ne) {
			// Reported as false so that focusOut treats the exit as a cancel.
			return false;
		}
		
		this.repaint();

		return true;
	}

	private int minDigits;
	private int maxDigits;
	
	/**
	 * 入力中の数値をクリアする
	 */
	private void clearInputNumber() {

		// Clears the typed value and the overlay text; the sign flag keeps its current value.
		inputNumber = null;
		if (inputArea != null ) {
			inputArea.setTitle("");
			inputArea.repaint();
		}
	}
	
	/**
	 * 入力中の数値を増減する
	 * @param val 増減値
	 */
	private void stepCount(final int val) {

		// With nothing typed, stepping starts from 0.
		int cur = (inputNumber == null ? 0 : inputNumber.intValue());
		int maxValue = getMaxCount();
		int minValue = getMinCount();
		
		// At the maximum only a downward step moves, at the minimum only an upward step, and
		// anywhere else either direction moves.
		if ((cur == maxValue) && (val < 0) ||
			(cur == minValue) && (val > 0) || 
			(cur != minValue && cur != maxValue)) {
			cur  = cur + val;
		} 
		
		// The result is clamped, so a typed value beyond the range snaps to it: with max 50 and 99
		// typed, Up gives min(100, 50) = 50 and Down gives min(98, 50) = 50.
		int newValue = Math.min(cur, maxValue);
		newValue = Math.max(newValue, minValue);

		inputNumber = new Integer(newValue);
		
		// Keeps the sign flag in step with the stepped value, for example after stepping from 0
		// down to -1.
		if (inputNumber.intValue() < 0) {
			positive = false;
		} else {
			positive = true;
		}
		
		inputArea.setTitle(inputNumber.toString());
		inputArea.repaint();
	}
	
	// 入力中の数値の符号を切り替える
	private void setPositive(boolean argIsPositive) {
		
		// Acts only when the sign actually changes; pressing '-' twice does nothing the second
		// time.
		if (positive != argIsPositive) {
			positive = argIsPositive;
			
			// Rebuilds the number from the overlay text when inputNumber was dropped but text
			// remains; after clearInputNumber the text is empty, so it stays null.
			if (inputNumber == null && !inputArea.getTitle().equals("")) {
				// inputAreaのタイトルから数値作成
				inputNumber = new Integer(inputArea.getTitle());
			}
			
			// inputNumberがないか、0の場合（マイナスだけ入力済み）？
			if (inputNumber == null || inputNumber.intValue() == 0) {
				// With nothing typed or a zero value, only the flag flips; digits typed afterwards
				// are then built with the new sign, so '-' then '5' gives -5.
				return;
			}
			
			try {
				int newValue = 0;
				if (positive) {
					int absValue = 0;
					// Math.abs(Integer.MIN_VALUE) overflows back to a negative number, so that
					// case is mapped to Integer.MAX_VALUE.
					if (inputNumber.intValue() == Integer.MIN_VALUE) {
						absValue = Integer.MAX_VALUE;
					} else {
						absValue = Math.abs(inputNumber.intValue());
					}
					
					int maxValue = getMaxCount();
					// The positive result is clamped to the maximum; -30 with max 20 becomes 20.
					newValue = Math.min(absValue, maxValue);
				} else {
					// Prefixes a minus sign to the current text and clamps to the minimum; 30 with
					// min -20 becomes -20. Text that does not parse leaves inputNumber unchanged,
					// with only the flag flipped.
					int negValue = Integer.parseInt("-" + inputNumber.toString());
					int minValue = getMinCount();
					newValue = Math.max(negValue, minValue);
				}
				
				inputNumber = new Integer(newValue);
				inputArea.setTitle(inputNumber.toString());
				inputArea.repaint();
			} catch(NumberFormatException ne) {
				// 何もしない
			}
		}
	}
	

	private void appendDigit(String digitStr) {
		// With nothing typed, digits are appended to 0.
		int inputValue = (inputNumber == null ? 0 : inputNumber.intValue());
		// The length counts a minus sign, matching how minDigits was measured.
		int intDigits = (inputNumber == null ? 0 : inputNumber.toString().length());		
		
		// 入力時の桁数チェック
		if ((positive && intDigits >= maxDigits) ||
			(!positive && intDigits >= minDigits)) {
			// Stops growth at the limit; with max 99, "9" then "9" gives 99, and a third digit is
			// ignored. With min -99, -99 reaches length 3 and stops.
			return;
		}
		
		try {
			int newValue = 0;
			if (positive) {
				// Appends to the absolute value, so a leading zero disappears: 0 then '5' parses
				// "05" as 5, and 4 then '2' gives 42.
				newValue = Integer.parseInt(""+Math.abs(inputValue)+digitStr);
				// When the minimum is positive, a zero result such as a first '0' is rejected.
				if (getMinCount() > 0 && newValue == 0) {
					return;
				}
			} else {
				// Builds negative text from the absolute value, so -4 then '2' gives -42 and
				// nothing then '5' gives "-05", which is -5.
				newValue = Integer.parseInt("-" + String.valueOf(Math.abs(inputValue)+digitStr));
			}
			// No range clamp while typing; with max 50, typing 99 shows 99, and Enter stores 50
			// via applyInputText. Text beyond the int range fails to parse and the digit is
			// dropped.
			inputNumber = new Integer(newValue);
		
		} catch(NumberFormatException ne) {
			// 何もしない
			return;
		}

		inputArea.setTitle(inputNumber.toString());
		inputArea.repaint();
	}


	/**
	 * ＵＳＢ－ｋｅｙｂｏａｒｄ用 <br>
	 * KeyboardManagerから受け取るリスナ
	 */
	private final class KeyInputListener implements KeyboardListener {
		/**
		 * HWキーボードのイベントを処理します。
		 * @param evt HWキーボードから渡されるイベント
		 */
		public final void event(KeyboardEvent evt) {
			// Character keys edit the number; command keys step, clear, confirm or cancel.
			KeyboardInput kinput = evt.getInput();

			// 0-9のキー入力処理
			if (kinput instanceof KeyboardChar) {

				KeyboardChar kchar = (KeyboardChar) kinput;
			
				char sChar = kchar.getChar();
				// Digits append, '-' and '+' set the sign, and every other character returns
				// without effect.
				switch(sChar) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// テンキーでの文字値を処理する
					String intValStr = String.valueOf(sChar);
					appendDigit(intValStr);
					break;
				case '-':
					// 負数にセットする
					setPositive(false);
					break;
				case '+':
					// 正数にセットする
					setPositive(true);
					break;
					
				// Letters, spaces and all other characters are ignored.
				default:
					// その他のキーの場合、何もせず終了
					return;
				}
			} else if (kinput instanceof KeyboardCommand) {
				
				KeyboardCommand kCmd = (KeyboardCommand) kinput;
				String name = kCmd.toString();
				
				// 数値増減イベント
				if (KeyboardCommand.ARROW_UP.equals(kCmd)) {
					// The arrow keys change the typed value by one, subject to the rules in
					// stepCount.
					stepCount(1);
				} else if (KeyboardCommand.ARROW_DOWN.equals(kCmd)) {
					stepCount(-1);
				}
				
				// 編集クリア
				else if (KeyboardCommand.DELETE.equals(kCmd)) {	// オールクリアキー
					// Both Delete and Backspace clear the whole typed value, not a single digit.
					clearInputNumber();
				} else if (kCmd == KeyboardCommand.BACKSPACE) {	// ＢＳキー
					clearInputNumber();
				}
				// 確定ボタン
				if (kCmd == KeyboardCommand.ENTER) {	// OKキー
					// フィードバック用領域の表示消去、エントリを設定する。
					focusOut(true);
					// Enter is checked after the arrow and clear chain; it applies the value and
					// ends the session.
					return;
				}
				// Escape discards the typed value and ends the session as a cancel.
				if (kCmd == KeyboardCommand.ESCAPE) {	// キャンセルキー
					focusOut(false);
					return;
				}
			}
		}
	}

	/** 編集ダイアログのキャンセルボタンのリスナ */
	private final class CancelDialogListener implements
			UIPartsActionListener {

		public void actionPerformed(ActionEvent evt) {

			// The dialog is closed and the field is cleared before any listener runs, so a
			// listener can start a new edit.
			editDialog.dispose();
			editDialog.destroy();
			editDialog = null;

			try {
				
				// The count is not touched on cancel. The close listener runs before the cancel
				// listener, and exceptions from either are swallowed.
				if (dialogCloseListener != null) {
					dialogCloseListener.actionPerformed(new ActionEvent(self));
				}

				if (self.cancelListener != null) {
					self.cancelListener.actionPerformed(new ActionEvent(self));
				}
				
			} catch (UIPartsException e) {
			}
		}

		public void postCleaning() {

		}
	}

	/** 編集ダイアログのOKボタンのリスナ */
	private final class OkDialogListener implements
			UIPartsActionListener {
		public void actionPerformed(ActionEvent evt) throws UIPartsException {
			// titleから数値を読み取り、countにセットする（数字表記）
			if (editDialog.getTitle().equals("")) {
				// An empty dialog text keeps the current count and rewrites it to the label.
				countLabel.setTitle(String.valueOf(count));
				inputText = String.valueOf(count);
			} else {

				// Dialog text is parsed directly into count without clamping here; the dialog
				// received maxCount and minCount through setMaxNum and setMinNum.
				count = Integer.parseInt(editDialog.getTitle());
				countLabel.setTitle(editDialog.getTitle());
				inputText = editDialog.getTitle();
			}

			// The dialog is torn down before listeners run, so startEdit can open a fresh one.
			editDialog.dispose();
			editDialog.destroy();
			editDialog = null;
			// A full repaint, then updateButtonStates, so the arrows reflect the new count.
			UIPartsNumCountUpDownEditableButton.this.repaint();
			updateButtonStates();
			
			// Unlike the cancel path, a UIPartsException from these listeners propagates to the
			// dialog's caller.
			if (dialogCloseListener != null) {
				dialogCloseListener.actionPerformed(new ActionEvent(self));
			}

			// アクションリスナが設定されていれば通知する。
			if (self.okListener != null) {
				self.okListener.actionPerformed(new ActionEvent(self));
			}
		}

		public void postCleaning() {

		}
	}

	/**
	 * 値減算ボタンのリスナ。通知先は{@link UIPartsNumCountUpDownEditableButton#ACTION_COUNT_DOWN 
	 * ACTION_COUNT_DOWN}で指定可能です。
	 */
	private final class CountDownButtonListener implements
			UIPartsActionListener {
		/**
		 * Shared by the down arrow and the jump-to-minimum button; the source button's action
		 * command selects the behaviour.
		 */
		public void actionPerformed(ActionEvent evt) throws UIPartsException {
			// カウントダウン
			UIPartsButton button = (UIPartsButton) evt.getSource();
			
			if (button.getActionCommand().equals("down")) {
				if (count > minCount) {
					// Steps only while above the minimum; at -98 with min -99 one press gives -99,
					// and later presses leave it there.
					count--;
					countLabel.setTitle(String.valueOf(count));
					countLabel.repaint();
				}
			} else if (button.getActionCommand().equals("maxDown")) {
				// 最小値にする
				count = minCount;
				// Jumps straight to the minimum whatever the current count is.
				countLabel.setTitle(String.valueOf(minCount));
				countLabel.repaint();
			}
			// Refreshes the arrow states, for example re-enabling up after leaving the maximum.
			updateButtonStates();

			// アクションリスナがセットされていたら通知する。
			if (countDownListener != null) {
				// Fires on every press, even when count did not change.
				countDownListener.actionPerformed(new ActionEvent(self));
			}
		}
		
		public void postCleaning() {

		}
	}

	/**
	 * Unlike repaint, this ignores the component's enabled state: each side depends only on the
	 * count and the range. Only the buttons whose state changes are repainted.
	 */
	private void updateButtonStates() {
		boolean enabled = true;
		
		// At count -99 with min -99, the down and jump-to-minimum buttons become disabled.
		if(count <= minCount) {
			enabled = false;
		}
		
		// downButton
		if (enabled != downButton.isEnabled()) {
			downButton.setEnabled(enabled);
			downButton.repaint();
			if (null != maxDownButton) {
				maxDownButton.setEnabled(enabled);
				maxDownButton.repaint();
			}
		}
		
		// upButton
		enabled = true;
		// The up side mirrors the down side: count at or above max disables the up and
		// jump-to-maximum buttons.
		if(count >= maxCount) {
			enabled = false;
		}

		// A jump-to-maximum button always takes the up arrow's state and repaints with it.
		if (enabled != upButton.isEnabled()) {
			upButton.setEnabled(enabled);
			upButton.repaint();
			if (null != maxUpButton) {
				maxUpButton.setEnabled(enabled);
				maxUpButton.repaint();
			}
		}
	}
	

}
