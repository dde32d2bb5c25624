/*
 * Builds a composite button part from an inner button and a label area, which the constructor
 * configures and adds as its two children. Most getters and setters forward to one child or both:
 * the button holds listeners, selection, toggle type, icons and shape, and the label area holds
 * text, font and alignment. setAttributes reads a string map in a fixed order (shape flag,
 * alignment, colours, icons, rect, label rect, shape, text, selection, toggle) and removes each
 * key it handles before passing the rest to the base class. One colour object is shared by both
 * children, and the label rectangle follows the part's rectangle until setLabelRect pins it.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.ImageIconAppendException;
import jp.co.velralio.dsdk.panel.LabelArea;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.VerticalAlignment;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.StringSeparate;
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
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * [機能] 編集可能な拡張ボタン UI部品です。
 * <p>内部にボタンとラベルエリアを持っています。 ＜外部設定属性一覧＞
 * <p>
 * <li> ATTR_ALIGNMENT テキストの横方向の並びを指定。</li>
 * <li> ATTR_VERTICAL_ALIGNMENT テキストの縦方向の並びを指定。</li>
 * <li> ATTR_INVARIABLE_SHAPE ボタンの形状を固定するかどうかを指定。</li>
 * <li> ATTR_TEXT ボタンに表示されるテキスト。</li>
 * <li> ATTR_ATTRCOLOR_BG 背景色を指定。</li>
 * <li> ATTR_ATTRCOLOR_FG テキストの色を指定。</li>
 * <li> ATTR_ATTRCOLOR_BG_NONE ATTRIBUTE_TYPEによって NONE のとき の背景色を指定。</li>
 * <li> ATTR_ATTRCOLOR_FG_NONE ATTRIBUTE_TYPEによって NONE のとき のテキストの色を指定。</li>
 * <li> ATTR_ATTRCOLOR_BG_INVERSE ATTRIBUTE_TYPEによって INVERSE のとき の背景色を指定。</li>
 * <li> ATTR_ATTRCOLOR_FG_INVERSE 同上 テキストの色を指定。</li>
 * <li> ATTR_ATTRCOLOR_BG_GRAY ATTRIBUTE_TYPEによって GRAY のとき の背景色を指定。</li>
 * <li> ATTR_ATTRCOLOR_FG_GRAY 同上 テキストの色を指定。</li>
 * <li> ATTR_ATTRCOLOR_BG_INV_GRAY ATTRIBUTE_TYPEによって INV_GRAY のとき の背景色を指定。</li>
 * <li> ATTR_ATTRCOLOR_FG_INV_GRAY 同上 テキストの色を指定。</li>
 * <li> ATTR_ATTRICON 画像アイコンを指定。</li>
 * <li> ATTR_ATTRICON_NONE ATTRIBUTE_TYPEによって NONE のとき のアイコン。</li>
 * <li> ATTR_ATTRICON_INVERSE 同上 INVERSE のときのアイコン。</li>
 * <li> ATTR_ATTRICON_GRAY 同上 GRAY のときのアイコン。</li>
 * <li> ATTR_ATTRICON_INV_GRAY 同上 INV_GRAY のときのアイコン。</li>
 * <li> ATTR_ATTRICON_NONE_X ATTRIBUTE_TYPEによって NONE のとき のアイコンのX座標。</li>
 * <li> ATTR_ATTRICON_INVERSE_X 同上 INVERSE のときのアイコンのX座標。</li>
 * <li> ATTR_ATTRICON_GRAY_X 同上 GRAY のときのアイコンのX座標。</li>
 * <li> ATTR_ATTRICON_INV_GRAY_X 同上 INV_GRAY のときのアイコンのX座標。</li>
 * <li> ATTR_ATTRICON_X アイコンのX座標。</li>
 * <li> ATTR_ATTRICON_NONE_Y ATTRIBUTE_TYPEによって NONE のとき のアイコンのY座標。</li>
 * <li> ATTR_ATTRICON_INVERSE_Y 同上 INVERSE のときのアイコンのY座標。</li>
 * <li> ATTR_ATTRICON_GRAY_Y 同上 GRAY のときのアイコンのY座標。</li>
 * <li> ATTR_ATTRICON_INV_GRAY_Y 同上 INV_GRAY のときのアイコンのY座標。</li>
 * <li> ATTR_ATTRICON_Y アイコンのY座標。</li>
 * <li> ATTR_SHAPE ボタンの形を指定。</li>
 * <li> ATTR_LABEL_RECT_X ラベルのX座標を設定します。</li>
 * <li> ATTR_LABEL_RECT_Y ラベルのY座標を設定します。</li>
 * <li> ATTR_LABEL_RECT_W ラベルの幅を設定します。</li>
 * <li> ATTR_LABEL_RECT_H ラベルの高さを設定します。</li>
 * <li> ATTR_TOGGLE_TYPE トグルタイプを設定します。</li>
 * </p>
 * <p>
 * ＜アクションリスナ＞
 * <p>
 * <li> ACTION_BTN ボタンが押されたとき</li>
 * </p>
 * <p>
 * ＜ステート＞
 * <p>
 * <li> ATTR_ALIGNMENT テキストの横方向の並び。</li>
 * <li> ATTR_VERTICAL_ALIGNMENT テキストの縦方向の並び。</li>
 * <li> ATTR_ATTRCOLOR_BG 背景色。</li>
 * <li> ATTR_ATTRCOLOR_FG テキストの色。</li>
 * </p>
 */
public class UIPartsEditableExtraButton extends UIPartsComponentListImpl
		implements UIPartsExtraButton {
	/**
	 * Icon offsets used when setAttributes builds icons. They keep their values between calls, so
	 * an icon key given without coordinates reuses whatever offsets an earlier call left here; all
	 * start at 0.
	 */
	private int iconX ;
	private int iconY ;
	/**
	 * Each state-specific pair is overwritten by ATTR_ATTRICON_X/Y whenever those keys appear. It
	 * then differs from iconX/iconY only if its own key is given in the same or a later call.
	 */
	private int noneIconX ;
	private int noneIconY ;
	private int inverseIconX ;
	private int inverseIconY ;
	private int grayIconX ;
	private int grayIconY ;
	private int invGrayIconX ;
	private int invGrayIconY ;

	/// ボタンのアクションキー。
	public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;

	/// ラベル表示、テキスト横方向アラインメント指定。
	public static final String ATTR_ALIGNMENT = AttributesConstant.ATTR_ALIGNMENT;

	/// ラベル表示、テキスト縦方向アラインメント指定。
	public static final String ATTR_VERTICAL_ALIGNMENT = AttributesConstant.ATTR_VERTICAL_ALIGNMENT;

	/**
	 * Parsed with Boolean.valueOf in setAttributes, kept in invariableShape and forwarded to the
	 * button.
	 */
	public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;
	/// 表示テキスト。
	public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;

	/// 文字色指定。
	public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
	/// 背景色指定。
	public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;
	/// 背景色指定。
	public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
	/// 文字色指定。
	public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;

	/// 背景色指定。
	public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
	/// 文字色指定。
	public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;

	/// モノクロ特別色指定。背景色指定。
	public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;

	/// モノクロ特別色指定。文字色指定。
	public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;

	/// モノクロ特別色指定。文字色指定。
	public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;

	/// モノクロ特別色指定。背景色指定。
	public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;

	/// アイコン指定。省略された場合アイコンは表示されない。
	public static final String ATTR_ATTRICON = AttributesConstant.ATTR_ATTRICON;

	/// アイコン指定。
	public static final String ATTR_ATTRICON_NONE = AttributesConstant.ATTR_ATTRICON_NONE;

	/// アイコン指定。
	public static final String ATTR_ATTRICON_INVERSE = AttributesConstant.ATTR_ATTRICON_INVERSE;

	/// アイコン指定。
	public static final String ATTR_ATTRICON_GRAY = AttributesConstant.ATTR_ATTRICON_GRAY;

	/// アイコン指定。
	public static final String ATTR_ATTRICON_INV_GRAY = AttributesConstant.ATTR_ATTRICON_INV_GRAY;

	/// アイコン表示位置。x
	public static final String ATTR_ATTRICON_NONE_X = AttributesConstant.ATTR_ATTRICON_NONE_X;

	/// アイコン表示位置。x
	public static final String ATTR_ATTRICON_INVERSE_X = AttributesConstant.ATTR_ATTRICON_INVERSE_X;

	/// アイコン表示位置。x
	public static final String ATTR_ATTRICON_GRAY_X = AttributesConstant.ATTR_ATTRICON_GRAY_X;

	/// アイコン表示位置。x
	public static final String ATTR_ATTRICON_INV_GRAY_X = AttributesConstant.ATTR_ATTRICON_INV_GRAY_X;

	/// アイコン表示位置。x
	public static final String ATTR_ATTRICON_X = AttributesConstant.ATTR_ATTRICON_X;

	/// アイコン表示位置。y
	public static final String ATTR_ATTRICON_NONE_Y = AttributesConstant.ATTR_ATTRICON_NONE_Y;

	/// アイコン表示位置。y
	public static final String ATTR_ATTRICON_INVERSE_Y = AttributesConstant.ATTR_ATTRICON_INVERSE_Y;

	/// アイコン表示位置。y
	public static final String ATTR_ATTRICON_GRAY_Y = AttributesConstant.ATTR_ATTRICON_GRAY_Y;

	/// アイコン表示位置。y
	public static final String ATTR_ATTRICON_INV_GRAY_Y = AttributesConstant.ATTR_ATTRICON_INV_GRAY_Y;

	/// アイコン表示位置。y
	public static final String ATTR_ATTRICON_Y = AttributesConstant.ATTR_ATTRICON_Y;

	/// ボタンの形を指定。
	public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;

	/// ラベル表示位置。X座標
	public static final String ATTR_LABEL_RECT_X = AttributesConstant.ATTR_LABEL_RECT_X;

	/// ラベル表示位置。Y座標
	public static final String ATTR_LABEL_RECT_Y = AttributesConstant.ATTR_LABEL_RECT_Y;

	/// ラベル幅指定。
	public static final String ATTR_LABEL_RECT_W = AttributesConstant.ATTR_LABEL_RECT_W;

	/// ラベル高さ指定。
	public static final String ATTR_LABEL_RECT_H = AttributesConstant.ATTR_LABEL_RECT_H;

	/// 選択かどうかを決定。
	public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;

	/// 表示テキスト。
	public static final String ATTR_DISPLAY_TEXT = AttributesConstant.ATTR_DISPLAY_TEXT;

	/// ラベル横方向アラインメント中央指定値。
	public static final String ALIGNMENT_CENTER = AttributesConstant.ALIGNMENT_CENTER;

	/// ラベル横方向アラインメント左指定値。
	public static final String ALIGNMENT_LEFT = AttributesConstant.ALIGNMENT_LEFT;

	/// ラベル縦方向アラインメント上指定値。
	public static final String ALIGNMENT_TOP = AttributesConstant.ALIGNMENT_TOP;

	/// ラベル縦方向アラインメント中央指定値。
	public static final String ALIGNMENT_MIDDLE = AttributesConstant.ALIGNMENT_MIDDLE;

	/// トグルタイプを設定。
	public static final String ATTR_TOGGLE_TYPE = AttributesConstant.ATTR_TOGGLE_TYPE;
	/// トグルタイプ無し指定。
	public static final String TOGGLE_TYPE_NONE = AttributesConstant.TOGGLE_TYPE_NONE;
	/// トグルタイプラジオ指定。
	public static final String TOGGLE_TYPE_RADIO = AttributesConstant.TOGGLE_TYPE_RADIO;
	/// トグルタイプチェックボックス指定。
	public static final String TOGGLE_TYPE_CHECKBOX = AttributesConstant.TOGGLE_TYPE_CHECKBOX;
	/// トグルタイプウィンク指定。
	public static final String TOGGLE_TYPE_WINK = AttributesConstant.TOGGLE_TYPE_WINK;

	/**
	 * The four int toggle codes are compared against getToggleType in getAttribute to map the
	 * button's code back to one of the TOGGLE_TYPE_* names.
	 */
	public static final int TOGGLE_NONE = AttributesConstant.TOGGLE_NONE;

	public static final int TOGGLE_RADIO = AttributesConstant.TOGGLE_RADIO;

	public static final int TOGGLE_CHECKBOX = AttributesConstant.TOGGLE_CHECKBOX;

	public static final int TOGGLE_WINK = AttributesConstant.TOGGLE_WINK;

	/// アイコン指定。省略された場合アイコンは表示されない。
	private UIPartsAttributeIcon attributeIcon;

	/// 各色を管理する。
	private UIPartsAttributeColor attributeColor;

	/**
	 * Sized to the whole part at relative origin (0,0). It owns action listeners, selection,
	 * toggle type, wink, icons and shape for the composite.
	 */
	private UIPartsButtonImpl button = null; ///< ボタン。

	/**
	 * Holds title and display text, font and both alignments. Its rectangle lies inside the
	 * button's area, inset by the label margins unless setLabelRect fixed it.
	 */
	private UIPartsLabelAreaImpl m_labelArea = null; ///< ラベルエリア。

	/**
	 * Keys accepted by this part, returned by getKeyList: the base keys (id, enable, rect,
	 * visible, font) followed by every key handled in setAttributes or getAttribute.
	 */
	private static final String[] attributeKeys6 = { UIPartsImpl.ATTR_ID, ATTR_ENABLE,
			ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H, ATTR_VISIBLE,
			ATTR_FONT, ATTR_ALIGNMENT, ATTR_INVARIABLE_SHAPE, ATTR_TEXT, ATTR_ATTRCOLOR_FG, ATTR_ATTRCOLOR_BG,

			ATTR_ATTRCOLOR_BG_NONE, ATTR_ATTRCOLOR_FG_NONE,
			ATTR_ATTRCOLOR_BG_INVERSE, ATTR_ATTRCOLOR_FG_INVERSE,
			ATTR_ATTRCOLOR_BG_GRAY,

			ATTR_ATTRCOLOR_FG_GRAY, ATTR_ATTRCOLOR_FG_INV_GRAY,
			ATTR_ATTRCOLOR_BG_INV_GRAY,

			ATTR_ATTRICON,

			ATTR_ATTRICON_NONE, ATTR_ATTRICON_INVERSE, ATTR_ATTRICON_GRAY,
			ATTR_ATTRICON_INV_GRAY,

			ATTR_ATTRICON_NONE_X, ATTR_ATTRICON_INVERSE_X,
			ATTR_ATTRICON_GRAY_X, ATTR_ATTRICON_INV_GRAY_X,

			ATTR_ATTRICON_X,

			ATTR_ATTRICON_NONE_Y, ATTR_ATTRICON_INVERSE_Y,
			ATTR_ATTRICON_GRAY_Y, ATTR_ATTRICON_INV_GRAY_Y,

			ATTR_ATTRICON_Y,

			ATTR_SHAPE,

			ATTR_LABEL_RECT_X, ATTR_LABEL_RECT_Y, ATTR_LABEL_RECT_W,
			ATTR_LABEL_RECT_H,

			ATTR_DISPLAY_TEXT, ATTR_SELECTED, ATTR_TOGGLE_TYPE,

			ATTR_VERTICAL_ALIGNMENT };

	/// 属性リストを返す。
	public List getKeyList() {
		// Arrays.asList returns a fixed-size view backed by the shared static array. add or remove
		// on it throws UnsupportedOperationException, and set would write into attributeKeys6 for
		// every instance.
		List list;
		list = Arrays.asList(attributeKeys6);
		return list;
	}

	/// ラベル位置の初期値。
	private static final int labelMarginX = UIPartsSystem
			.getInstance().getRectInfo("uiparts.editablebutton.labelX.margin");

	/**
	 * Both margins are read once, at class initialization, from the system rect table. setRect
	 * insets the label by them on every side, and setAttributes uses them as defaults for a partly
	 * given label rect.
	 */
	private static final int labelMarginY = UIPartsSystem
			.getInstance().getRectInfo("uiparts.editablebutton.labelY.margin");

	/**
	 * Stays null until the first setRect or setLabelRect. getLabelRect reports (0,0,0,0) while it
	 * is null.
	 */
	private Rect m_labelRect = null; ///< ラベル領域。初期化は遅延させる。

	/**
	 * Once true, setRect stops recomputing the label rectangle, so resizing the part leaves the
	 * label where setLabelRect put it. No code in this class sets it back to false.
	 */
	private boolean m_labelRectSet = false; ///< ラベル領域が setLabelRect で指定済みかどうか。

	/**
	 * Background given to the shared colour object in the constructor, built from the components
	 * (255, 0, 255).
	 */
	private UIPartsColor defaultColor;

	/**
	 * Written only by setVisible and setDisplayVisible and read only by isDisplayVisible;
	 * isVisible asks the children instead.
	 */
	private boolean displayVisible2 = true; ///< 表示の可視／不可視。

	/**
	 * Local copy of the value forwarded to the button, so isInvariableShape and getAttribute can
	 * answer without asking the button.
	 */
	private boolean invariableShape;

	///
	/// [機能] コンストラクタ
	///
	/// [パラメータ] なし
	///
	/// [戻り値] なし
	///
	public UIPartsEditableExtraButton() {
		// The button must exist before the next line, because setSubObject forwards to the button
		// field and would throw NullPointerException if it were still null.
		button = new UIPartsButtonImpl();
		// Registers this composite as the button's sub object, so code holding the button can
		// reach the enclosing part through getSubObject.
		this.setSubObject(this);
		// The label starts centred both ways. setAlignment and setVerticalAlignment change this
		// later.
		m_labelArea = new UIPartsLabelAreaImpl();
		m_labelArea.setHorizontalAlignment(HorizontalAlignment.CENTER);
		m_labelArea.setVerticalAlignment(VerticalAlignment.MIDDLE);

		// Both children start with attribute type NONE and visible, so getUIPartsAttributeType
		// reports NONE and isVisible reports true until something changes them.
		button.setUIPartsAttributeType(UIPartsAttributeType.NONE);
		button.setVisible(true);

		m_labelArea.setUIPartsAttributeType(UIPartsAttributeType.NONE);
		m_labelArea.setVisible(true);

		attributeColor = new UIPartsAttributeColor();
		defaultColor = new UIPartsColor(255, 0, 255);

		// The INVERSE foreground depends on the panel model: black when isColorPanelModel is true,
		// white otherwise.
		if (UIPartsSystem.getInstance().isColorPanelModel()) {
			attributeColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.FG, UIPartsColor.BLACK);
		} else {
			attributeColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.FG, UIPartsColor.WHITE);
		}
		// The background is set with the untyped form of setColor, then the object is shared with
		// both children by the next call.
		attributeColor.setColor(UIPartsAttribute.BG, defaultColor);
		setUIPartsAttributeColor(attributeColor);

		// When the base class has no rectangle yet, a 50 by 50 one is set through the overridden
		// setRect below. The button then gets (0,0,50,50) and the label rectangle is inset by the
		// margins; with margins of 4 and 3 it would be (4,3,42,44).
		if (getRect() == null) {
			setRect(new Rect(0, 0, 50, 50));
		}

		// Children are added only after they are configured, button first and label area second.
		add((InternalComponentList) button);
		add((InternalComponentList) m_labelArea);
	}

	///
	/// [機能] setter
	///
	/// [パラメータ] horizontalAlignment -
	///
	///
	/// [戻り値] なし
	///
	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		// The alignment setters and getters, getFont and getTitle all use the label area only; the
		// button keeps no copy.
		m_labelArea.setHorizontalAlignment(horizontalAlignment);
	}

	///
	/// [機能] setter
	///
	/// [パラメータ] verticalAlignment -
	///
	///
	/// [戻り値] なし
	///
	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		m_labelArea.setVerticalAlignment(verticalAlignment);
	}

	///
	/// [機能] getter
	///
	/// [パラメータ] なし
	///
	///
	/// [戻り値] 横方向アラインメント
	///
	public HorizontalAlignment getHorizontalAlignment() {
		return m_labelArea.getHorizontalAlignment();
	}

	///
	/// [機能] getter
	///
	/// [パラメータ] なし
	///
	///
	/// [戻り値] 縦方向アラインメント
	///
	public VerticalAlignment getVerticalAlignment() {
		return m_labelArea.getVerticalAlignment();
	}

	///
	/// [機能] getter
	///
	/// [パラメータ] なし
	///
	///
	/// [戻り値] この部品のフォント
	///
	public Font getFont() {
		return m_labelArea.getFont();
	}

	///
	/// [機能] getter
	///
	/// [パラメータ] なし
	///
	///
	/// [戻り値] この部品のタイトル
	public String getTitle() {
		return m_labelArea.getTitle();
	}

	/**
	 * True when either child is visible. The displayVisible2 flag is not consulted.
	 */
	public boolean isVisible() {
		if (button.isVisible() || m_labelArea.isVisible()) {
			return true;
		} else {
			return false;
		}
	}

	///
	/// 色を設定。
	/// [機能] setter
	///
	/// [パラメータ] attributeColor - 色
	///
	///
	/// [戻り値] なし
	///
	public void setUIPartsAttributeColor(UIPartsAttributeColor attributeColor) {
		// Both children receive the same object, so setAttributes can change entries on the field
		// and call this again to push the change to both.
		this.attributeColor = attributeColor;
		m_labelArea.setUIPartsAttributeColor(this.attributeColor);
		button.setUIPartsAttributeColor(this.attributeColor);
	}

	///
	/// 色取得。
	///
	public UIPartsAttributeColor getUIPartsAttributeColor() {
		// The constructor always sets the field, so the button's colours are used only after a
		// caller passed null to setUIPartsAttributeColor.
		if (attributeColor == null) {
			return button.getUIPartsAttributeColor();
		}
		return attributeColor;
	}

	/**
	 * The type goes to both children so their colours and icons follow the same state.
	 */
	public void setUIPartsAttributeType(UIPartsAttributeType type) {
		m_labelArea.setUIPartsAttributeType(type);
		button.setUIPartsAttributeType(type);
	}

	public UIPartsAttributeType getUIPartsAttributeType() {
		// Reports the type only when both children agree. If the children differ, it returns null
		// rather than picking one.
		if (m_labelArea.getUIPartsAttributeType().equals(
				button.getUIPartsAttributeType())) {
			return button.getUIPartsAttributeType();
		} else {
			return null;
		}

	}

	///
	/// [機能] setter
	///
	/// [パラメータ] font - フォント
	///
	///
	/// [戻り値] なし
	///
	public void setFont(Font font) {
		m_labelArea.setFont(font);
	}

	///
	/// [機能] setter
	///
	/// [パラメータ] title - タイトル
	///
	///
	/// [戻り値] なし
	///
	public void setTitle(String title) {
		m_labelArea.setTitle(title);
	}

	///
	/// [機能] setter
	///
	/// [パラメータ] visible - 可視かどうか
	///
	///
	/// [戻り値] なし
	///
	public void setVisible(boolean visible) {
		// Sets both children and records the value in displayVisible2, so isVisible and
		// isDisplayVisible agree after this call.
		button.setVisible(visible);
		m_labelArea.setVisible(visible);
		setDisplayVisible(visible);
	}

	/**
	 * アクションリスナーをこのボタンにセットします。<br>
	 * <br>
	 * [パラメータ]<br>
	 * key - アクションキー<br>
	 * listener - リスナー
	 */
	public void setActionListener(String key, UIPartsActionListener listener) {
		// Listeners, action keys and sendEvent are handled by the button alone; ACTION_BTN is the
		// key for a press.
		button.setActionListener(key, listener);
	}

	/**
	 * アクションキーの一覧を取得します。<br>
	 * <br>
	 * [戻り値]<br>
	 * String[] - アクションキーの配列
	 */
	public String[] getActionKeys() {
		return button.getActionKeys();
	}

	/**
	 * アクションリスナーを削除します。<br>
	 * <br>
	 * [パラメータ]<br>
	 * key - アクションキー
	 */
	public void removeActionListener(String key) {
		button.removeActionListener(key);
	}

	/**
	 * イベントを送信します。<br>
	 * <br>
	 * [パラメータ]<br>
	 * key - アクションキー
	 */
	public void sendEvent(String key) {
		button.sendEvent(key);
	}

	/**
	 * ポジ反判定
	 * @return
	 */
	public boolean isReverse() {
		return button.isReverse();
	}

	/**
	 * Reverse is applied to both children so text and button invert together. isReverse reads only
	 * the button.
	 */
	public void setReverse(boolean bl) {
		button.setReverse(bl);
		m_labelArea.setReverse(bl);
	}

	/**
	 * [機能] 属性を一括設定します。
	 *
	 * [パラメータ] mapAttr - 属性マップ
	 *
	 *
	 * [戻り値] なし
	 *
	 */
	public void setAttributes(Map mapAttr) throws UIPartsException {

		// 有効なキーを除く属性を削除。
		mapAttr = PartsUtil.trimAttributeMap(mapAttr);

		// Each handled key is removed from this map, so only unhandled keys reach
		// super.setAttributes at the end.
		Map map = mapAttr;

		// Boolean.valueOf gives true only for "true" in any letter case; any other string, or a
		// missing value, gives false.
		if (map.containsKey(ATTR_INVARIABLE_SHAPE)) {
			setInvariableShape(Boolean.valueOf((String) map.get(ATTR_INVARIABLE_SHAPE)).booleanValue());
			map.remove(ATTR_INVARIABLE_SHAPE);
		}

		// setAlignment accepts only the CENTER and LEFT values. Any other value prints a message
		// and keeps the current alignment, and a null value throws NullPointerException.
		if (map.containsKey(ATTR_ALIGNMENT)) {
			String alignment = (String) map.get(ATTR_ALIGNMENT);
			setAlignment(alignment);
			map.remove(ATTR_ALIGNMENT);
		}

		if (map.containsKey(ATTR_VERTICAL_ALIGNMENT)) {
			String alignment = (String) map.get(ATTR_VERTICAL_ALIGNMENT);
			setVerticalAlignment(alignment);
			map.remove(ATTR_VERTICAL_ALIGNMENT);
		}

		// Each colour block parses the string into a UIPartsColor, writes it into the shared
		// colour object and re-applies that object to both children. The plain BG and FG keys use
		// the untyped setColor; the typed keys below are written later in the same call.
		if (map.containsKey(ATTR_ATTRCOLOR_BG)) {
			// A null field falls back to the button's colour object, which is then modified in
			// place.
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttribute.BG, new UIPartsColor(
					(String) map.get(ATTR_ATTRCOLOR_BG)));
			setUIPartsAttributeColor(attributeColor);
			map.remove(ATTR_ATTRCOLOR_BG);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_FG)) {
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}
			attributeColor.setColor(UIPartsAttribute.FG, new UIPartsColor(
					(String) map.get(ATTR_ATTRCOLOR_FG)));
			setUIPartsAttributeColor(attributeColor);
			map.remove(ATTR_ATTRCOLOR_FG);
		}

		// The typed keys fill one entry each of the NONE, INVERSE, GRAY and INV_GRAY states, in
		// that order, for background and then foreground.
		if (map.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {

			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.BG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_BG_NONE)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_BG_NONE);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {

			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.NONE,
					UIPartsAttribute.FG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_FG_NONE)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_FG_NONE);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {

			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.BG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_BG_INVERSE)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.INVERSE,
					UIPartsAttribute.FG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_FG_INVERSE)));
			setUIPartsAttributeColor(attributeColor);
			map.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttribute.BG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_BG_GRAY)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_BG_GRAY);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.GRAY,
					UIPartsAttribute.FG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_FG_GRAY)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_FG_GRAY);

		}

		if (map.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttribute.BG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		}

		if (map.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			if (attributeColor == null) {
				attributeColor = getUIPartsAttributeColor();
			}

			attributeColor.setColor(UIPartsAttributeType.INV_GRAY,
					UIPartsAttribute.FG, new UIPartsColor(
							(String) map.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
			setUIPartsAttributeColor(attributeColor);

			map.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		}

		// Only ImageIconAppendException is caught; it is printed and swallowed, and processing
		// resumes at the rect keys. If it is thrown midway, the remaining icon keys stay in the
		// map and setUIPartsAttributeIcon is skipped. A NumberFormatException from an icon
		// coordinate is not caught here and leaves the method unwrapped.
		try {
			// The generic coordinate is copied to all four states before the state keys are read.
			// For example, ATTR_ATTRICON_X=10 with ATTR_ATTRICON_GRAY_X=20 gives 10 for NONE,
			// INVERSE and INV_GRAY and 20 for GRAY.
			if (map.containsKey(ATTR_ATTRICON_X)) {
				iconX=Integer.parseInt((String) map.get(ATTR_ATTRICON_X));
				noneIconX = iconX;
				inverseIconX = iconX;
				grayIconX = iconX;
				invGrayIconX = iconX;
				map.remove(ATTR_ATTRICON_X);
			}
			if (map.containsKey(ATTR_ATTRICON_Y)) {
				iconY = Integer.parseInt((String) map.get(ATTR_ATTRICON_Y));
				noneIconY = iconY;
				inverseIconY = iconY;
				grayIconY = iconY;
				invGrayIconY = iconY;
				map.remove(ATTR_ATTRICON_Y);
			}
			// Set when any icon key is seen, so the icon set is pushed to the button once at the
			// end, and only if something changed.
			boolean applyAttributeIcon=false;
			if (map.containsKey(ATTR_ATTRICON)) {
				// The button's icon set is fetched on first need and then kept in the field. Icons
				// from earlier calls stay in it alongside the new ones.
				if (attributeIcon == null) {
					attributeIcon = getUIPartsAttributeIcon();
				}
				// The generic icon takes iconX/iconY and is stored with the untyped setIcon.
				UIPartsBMPIcon imageIcon = new UIPartsBMPIcon((String) map
						.get(ATTR_ATTRICON));
				imageIcon.setX(iconX);
				imageIcon.setY(iconY);
				attributeIcon.setIcon(imageIcon);
				map.remove(ATTR_ATTRICON);
				applyAttributeIcon=true;

			}
			// Within each state, the coordinate keys are read before the icon key, so coordinates
			// in the same call apply to the icon built next. Coordinates given without an icon are
			// only kept for later calls.
			if (map.containsKey(ATTR_ATTRICON_NONE_X)) {
				noneIconX = Integer.parseInt((String) map.get(ATTR_ATTRICON_NONE_X));
				map.remove(ATTR_ATTRICON_NONE_X);
			}
			if (map.containsKey(ATTR_ATTRICON_NONE_Y)) {
				noneIconY = Integer.parseInt((String) map.get(ATTR_ATTRICON_NONE_Y));
				map.remove(ATTR_ATTRICON_NONE_Y);
			}
			if(map.containsKey(ATTR_ATTRICON_NONE)) {
				if (attributeIcon == null) {
					attributeIcon = getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon imageIcon = new UIPartsBMPIcon((String) map
						.get(ATTR_ATTRICON_NONE));
				imageIcon.setX(noneIconX);
				imageIcon.setY(noneIconY);
				attributeIcon.setIcon(UIPartsAttributeType.NONE,
						imageIcon);
				map.remove(ATTR_ATTRICON_NONE);
				applyAttributeIcon=true;

			}


			if (map.containsKey(ATTR_ATTRICON_INVERSE_X)) {
				inverseIconX = Integer.parseInt((String) map.get(ATTR_ATTRICON_INVERSE_X));
				map.remove(ATTR_ATTRICON_INVERSE_X);
			}
			if (map.containsKey(ATTR_ATTRICON_INVERSE_Y)) {
				inverseIconY = Integer.parseInt((String) map.get(ATTR_ATTRICON_INVERSE_Y));
				map.remove(ATTR_ATTRICON_INVERSE_Y);
			}
			if(map.containsKey(ATTR_ATTRICON_INVERSE)) {
				if (attributeIcon == null) {
					attributeIcon = getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon imageIcon = new UIPartsBMPIcon((String) map
						.get(ATTR_ATTRICON_INVERSE));
				imageIcon.setX(inverseIconX);
				imageIcon.setY(inverseIconY);
				attributeIcon.setIcon(UIPartsAttributeType.INVERSE,
						imageIcon);
				map.remove(ATTR_ATTRICON_INVERSE);
				applyAttributeIcon=true;

			}

			if (map.containsKey(ATTR_ATTRICON_GRAY_X)) {
				grayIconX = Integer.parseInt((String) map.get(ATTR_ATTRICON_GRAY_X));
				map.remove(ATTR_ATTRICON_GRAY_X);
			}
			if (map.containsKey(ATTR_ATTRICON_GRAY_Y)) {
				grayIconY = Integer.parseInt((String) map.get(ATTR_ATTRICON_GRAY_Y));
				map.remove(ATTR_ATTRICON_GRAY_Y);
			}
			if(map.containsKey(ATTR_ATTRICON_GRAY)) {
				if (attributeIcon == null) {
					attributeIcon = getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon imageIcon = new UIPartsBMPIcon((String) map
						.get(ATTR_ATTRICON_GRAY));
				imageIcon.setX(grayIconX);
				imageIcon.setY(grayIconY);
				attributeIcon.setIcon(UIPartsAttributeType.GRAY,
						imageIcon);
				map.remove(ATTR_ATTRICON_GRAY);
				applyAttributeIcon=true;

			}

			if (map.containsKey(ATTR_ATTRICON_INV_GRAY_X)) {
				invGrayIconX = Integer.parseInt((String)map.get(ATTR_ATTRICON_INV_GRAY_X));
				map.remove(ATTR_ATTRICON_INV_GRAY_X);
			}
			if (map.containsKey(ATTR_ATTRICON_INV_GRAY_Y)) {
				invGrayIconY = Integer.parseInt((String)map.get(ATTR_ATTRICON_INV_GRAY_Y));
				map.remove(ATTR_ATTRICON_INV_GRAY_Y);
			}
			if(map.containsKey(ATTR_ATTRICON_INV_GRAY)) {
				if (attributeIcon == null) {
					attributeIcon = getUIPartsAttributeIcon();
				}
				UIPartsBMPIcon imageIcon = new UIPartsBMPIcon((String) map
						.get(ATTR_ATTRICON_INV_GRAY));
				imageIcon.setX(invGrayIconX);
				imageIcon.setY(invGrayIconY);
				attributeIcon.setIcon(UIPartsAttributeType.INV_GRAY,
						imageIcon);
				map.remove(ATTR_ATTRICON_INV_GRAY);
				applyAttributeIcon=true;

			}


			// Re-applies the possibly modified icon set to the button.
			if(applyAttributeIcon){
				setUIPartsAttributeIcon(attributeIcon);
			}
		} catch (ImageIconAppendException e) {
			e.printStackTrace();
		}

		// サイズ設定
		if (map.containsKey(ATTR_RECT_X)
				&& (map.containsKey(ATTR_RECT_Y)
						&& (map.containsKey(ATTR_RECT_W) && map
								.containsKey(ATTR_RECT_H)))) {

			// The rectangle is applied only when all four keys are present. Otherwise none are
			// parsed here and all of them pass on to the base class.
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;

			// Each bad number becomes a BAD_PARAMETER UIPartsException naming the key. The first
			// bad key stops the method before anything later in it is applied.
			try {
				x = Integer.parseInt((String) map.get(ATTR_RECT_X));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe,
						"ATTR_RECT_X is wrong.");
			}

			try {
				y = Integer.parseInt((String) map.get(ATTR_RECT_Y));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe,
						"ATTR_RECT_Y is wrong.");
			}

			try {
				w = Integer.parseInt((String) map.get(ATTR_RECT_W));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe,
						"ATTR_RECT_W is wrong.");
			}

			try {
				h = Integer.parseInt((String) map.get(ATTR_RECT_H));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe,
						"ATTR_RECT_H is wrong.");
			}

			// The part's rectangle is set before the label block below, so default label sizes
			// come from the new size. The overridden setRect also recomputes the label rectangle
			// unless it was pinned.
			Rect r = new Rect(x, y, w, h);
			setRect(r);

			map.remove(ATTR_RECT_X);
			map.remove(ATTR_RECT_Y);
			map.remove(ATTR_RECT_W);
			map.remove(ATTR_RECT_H);

		}

		// ラベル領域設定
		if (map.containsKey(ATTR_LABEL_RECT_X)
				|| map.containsKey(ATTR_LABEL_RECT_Y)
				|| map.containsKey(ATTR_LABEL_RECT_W)
				|| map.containsKey(ATTR_LABEL_RECT_H)) {

			// Any one of the four label keys triggers this block, and missing ones are filled from
			// the margins. For example, with a 100x40 part, margins 4 and 3 and only X=10 given:
			// x=10, y=3, w=100-10-4=86, h=40-3-3=34.
			int x = labelMarginX;
			if (map.containsKey(ATTR_LABEL_RECT_X)) {
				try {
					x = Integer.parseInt((String) map.get(ATTR_LABEL_RECT_X));
				} catch (NumberFormatException nfe) {
					throw new UIPartsException(
							UIPartsExceptionType.BAD_PARAMETER, nfe,
							"ATTR_LABEL_RECT_X is wrong.");
				}
				map.remove(ATTR_LABEL_RECT_X);
			}

			int y = labelMarginY;
			if (map.containsKey(ATTR_LABEL_RECT_Y)) {
				try {
					y = Integer.parseInt((String) map.get(ATTR_LABEL_RECT_Y));
				} catch (NumberFormatException nfe) {
					throw new UIPartsException(
							UIPartsExceptionType.BAD_PARAMETER, nfe,
							"ATTR_LABEL_RECT_Y is wrong.");
				}
				map.remove(ATTR_LABEL_RECT_Y);
			}

			// 幅・高さの既定値は、ラベル位置と右下のマージンから求める。
			int w = this.getRect().getWidth()
					- x - labelMarginX;
			if (map.containsKey(ATTR_LABEL_RECT_W)) {
				try {
					w = Integer.parseInt((String) map.get(ATTR_LABEL_RECT_W));
				} catch (NumberFormatException nfe) {
					throw new UIPartsException(
							UIPartsExceptionType.BAD_PARAMETER, nfe,
							"ATTR_LABEL_RECT_W is wrong.");
				}
				map.remove(ATTR_LABEL_RECT_W);
			}

			int h = this.getRect().getHeight()
					- y - labelMarginY;
			if (map.containsKey(ATTR_LABEL_RECT_H)) {
				try {
					h = Integer.parseInt((String) map.get(ATTR_LABEL_RECT_H));
				} catch (NumberFormatException nfe) {
					throw new UIPartsException(
							UIPartsExceptionType.BAD_PARAMETER, nfe,
							"ATTR_LABEL_RECT_H is wrong.");
				}
				map.remove(ATTR_LABEL_RECT_H);
			}
			// Goes through setLabelRect, so this rectangle is pinned and later setRect calls no
			// longer move the label.
			Rect r = new Rect(x, y, w, h);
			setLabelRect(r);
		}

		// The shape string goes to the button unchanged.
		if (map.containsKey(ATTR_SHAPE)) {
			setShapeString((String)map.get(ATTR_SHAPE));
			map.remove(ATTR_SHAPE);
		}

		// Text is split on newline into one title line per element; getAttribute rebuilds it with
		// joinLines using the same separator.
		if (map.containsKey(ATTR_TEXT)) {
			String str = (String) map.get(ATTR_TEXT);

			StringSeparate sep = null;
			sep = new StringSeparate();
			String last[] = sep.str2array(str, "\n");
			setTitle(last);
			map.remove(ATTR_TEXT);

		}

		// setSelected also reverses the label area, so the text inverts with the selection.
		if (map.containsKey(ATTR_SELECTED)) {
			boolean tmpR = (Boolean.valueOf((String) map.get(ATTR_SELECTED)).booleanValue());
			setSelected(tmpR);
			map.remove(ATTR_SELECTED);
		}

		if (map.containsKey(ATTR_ALIGNMENT)) {
			setAlignment((String) map.get(ATTR_ALIGNMENT));
			map.remove(ATTR_ALIGNMENT);
		}

		// The name is resolved by the button; getAttribute maps the resulting int code back to a
		// name.
		if (map.containsKey(ATTR_TOGGLE_TYPE)) {
			String toggleName = (String) map.get(ATTR_TOGGLE_TYPE);
			button.setToggleTypeByName(toggleName);
		}

		// 親クラスの setAttributes を呼び出す。
		super.setAttributes(map);
	}

	/**
	 * The array form replaces the label area's title lines; setAttributes uses it for ATTR_TEXT.
	 */
	public void setTitle(String[] stringList) {
		m_labelArea.setTitle(stringList);
	}

	/**
	 * [機能] ラベルの横方向アラインメントを設定します。
	 *
	 * [パラメータ] alignment - 横方向アラインメント指定値
	 *
	 *
	 * [戻り値] なし
	 *
	 */
	public void setAlignment(String alignment) {
		if (alignment.equals(ALIGNMENT_CENTER)) {
			m_labelArea
					.setHorizontalAlignment(HorizontalAlignment.CENTER);
		} else if (alignment.equals(ALIGNMENT_LEFT)) {
			m_labelArea.setHorizontalAlignment(HorizontalAlignment.LEFT);
		} else {
			System.out.println("[SDK_F_UIPAT]EditableExtraButton::alignment is wrong.");
		}
	}

	/**
	 * [機能] ラベルの縦方向アラインメントを設定します。
	 *
	 * [パラメータ] alignment - 縦方向アラインメント指定値
	 *
	 *
	 * [戻り値] なし
	 *
	 */
	public void setVerticalAlignment(String alignment) {
		// Only the MIDDLE and TOP values are recognized. Anything else prints a message and leaves
		// the alignment as it was, and null throws NullPointerException.
		if (alignment.equals(ALIGNMENT_MIDDLE)) {
			m_labelArea.setVerticalAlignment(VerticalAlignment.MIDDLE);
		} else if (alignment.equals(ALIGNMENT_TOP)) {
			m_labelArea.setVerticalAlignment(VerticalAlignment.TOP);
		} else {
			System.out.println("[SDK_F_UIPAT]LabelAreaImpl::alignment is wrong.");
		}
	}

	/**
	 * [機能] 属性値取得
	 *
	 * [パラメータ] name - 属性ｷｰ
	 *
	 *
	 * [戻り値] 属性値
	 *
	 */
	public String getAttribute(String name) {
		// Keys owned by this part are answered locally and every other name goes to the base
		// class. The colour branches read the shared colour object with an explicit state, so
		// ATTR_ATTRCOLOR_BG and ATTR_ATTRCOLOR_BG_NONE both return the NONE background, and FG and
		// FG_NONE both return the NONE foreground.
		String attribute;
		if (name.equals(ATTR_INVARIABLE_SHAPE)) {
			attribute = String.valueOf(isInvariableShape());
		} else if (name.equals(ATTR_SELECTED)) {
			attribute = String.valueOf(this.isSelected());
		} else if (name.equals(ATTR_TEXT)) {

			// 取ってくる文字列は配列なので、ここで合成する必要がある。
			attribute = joinLines(this.getStringTitle());

		} else if (name.equals(ATTR_DISPLAY_TEXT)) {
			// 上記ATTR_TEXTにおける説明と同じ
			attribute = joinLines(getStringDispText());

		} else if (name.equals(ATTR_ATTRCOLOR_BG)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.NONE, UIPartsAttribute.BG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.GRAY, UIPartsAttribute.BG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.INVERSE, UIPartsAttribute.BG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_BG_NONE)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.NONE, UIPartsAttribute.BG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_FG)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.NONE, UIPartsAttribute.FG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.GRAY, UIPartsAttribute.FG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.INVERSE, UIPartsAttribute.FG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_ATTRCOLOR_FG_NONE)) {
			UIPartsColor color = attributeColor.getColor(
					UIPartsAttributeType.NONE, UIPartsAttribute.FG);
			attribute = color.getColorStr();

		} else if (name.equals(ATTR_LABEL_RECT_X)) {
			// Reads through getLabelRect, so before any rectangle is set the four label keys
			// report "0".
			attribute = String
					.valueOf(this.getLabelRect().getX());

		} else if (name.equals(ATTR_LABEL_RECT_Y)) {
			attribute = String
					.valueOf(this.getLabelRect().getY());

		} else if (name.equals(ATTR_LABEL_RECT_W)) {
			attribute = String
					.valueOf(this.getLabelRect().getWidth());

		} else if (name.equals(ATTR_LABEL_RECT_H)) {
			attribute = String
					.valueOf(this.getLabelRect().getHeight());
		} else if (name.equals(ATTR_SHAPE)) {
			attribute = this.getShapeString();
		} else if (name.equals(ATTR_ALIGNMENT)) {
			attribute = this.getAlignment();

		} else if (name.equals(ATTR_VERTICAL_ALIGNMENT)) {
			attribute = this.getStrVerticalAlignment();

		} else if (name.equals(ATTR_TOGGLE_TYPE)) {
			// Unknown toggle codes fall back to the base class for ATTR_TOGGLE_TYPE.
			if (getToggleType() == TOGGLE_NONE) {
				attribute = TOGGLE_TYPE_NONE;
			} else if (getToggleType() == TOGGLE_RADIO) {
				attribute = TOGGLE_TYPE_RADIO;
			} else if (getToggleType() == TOGGLE_CHECKBOX) {
				attribute = TOGGLE_TYPE_CHECKBOX;
			} else if (getToggleType() == TOGGLE_WINK) {
				attribute = TOGGLE_TYPE_WINK;
			} else {
				attribute = super.getAttribute(name);
			}
		} else {
			attribute = super.getAttribute(name);
		}
		return attribute;
	}

	/**
	 * [機能] 横方向アラインメント取得
	 *
	 * [パラメータ] なし
	 *
	 *
	 * [戻り値] 横方向アラインメントの文字列
	 *
	 */
	public String getAlignment() {

		String attribute;
		attribute = m_labelArea.getAlignment();

		return attribute;
	}

	/**
	 * @return 縦方向アラインメントの文字列。
	 */
	public String getStrVerticalAlignment() {
		String attribute;
		attribute = m_labelArea.getStrVerticalAlignment();
		return attribute;
	}

	/**
	 * The button always sits at (0,0) with the part's size, while the base class stores the
	 * absolute rectangle. For example, rect (30,20,100,40) gives the button (0,0,100,40) and, with
	 * margins 4 and 3, an unpinned label (4,3,92,34).
	 */
	public void setRect(Rect rect) {

		// ボタンはこの部品内の相対座標で配置する。
		Rect r = new Rect(0, 0, rect.getWidth(), rect
				.getHeight());

		// ラベルの取得
		m_labelArea.getStringTitle();

		super.setRect(rect);

		button.setRect(r);

		// ラベル位置が設定済みかどうかを確認。
		if (!m_labelRectSet) {
			// 未設定のときは、自分自身の座標から値を計算
			Rect rLabel = r;
			// Built from r, so the label is placed relative to the part and inset by the margins
			// on both sides. A part narrower than twice labelMarginX gives a negative width.
			m_labelRect = new Rect(rLabel.getX() + labelMarginX,
					rLabel.getY() + labelMarginY, rLabel.getWidth() - (2 * labelMarginX),
					rLabel.getHeight() - (2 * labelMarginY)
			);
			m_labelArea.setRect(m_labelRect);

		}
	}

	/**
	 * ラベル領域を設定します。<br>
	 * <br>
	 * [パラメータ]<br>
	 * rect - ラベル領域のレクト。
	 */
	public void setLabelRect(Rect rect) {
		// Setting the flag makes this rectangle survive later setRect calls. The same object is
		// stored and handed to the label area.
		m_labelRectSet = true;
		m_labelRect = rect;
		m_labelArea.setRect(m_labelRect);
	}

	/**
	 * ラベル領域を取得します。<br>
	 * [パラメータ]<br>
	 * なし<br>
	 * <br>
	 * [戻り値]<br>
	 * レクト。
	 */
	public Rect getLabelRect() {
		// Returns a new empty rectangle rather than null, which lets getAttribute call the
		// coordinate getters unguarded.
		if (m_labelRect == null) {
			return new Rect(0, 0, 0, 0);
		} else {
			return m_labelRect;
		}
	}

	/**
	 * Display mode, view mode and dynamic display text belong to the label area only.
	 */
	public int getDispMode() {
		return m_labelArea.getDispMode();
	}

	public void setDispMode(int m) {
		m_labelArea.setDispMode(m);
	}

	public int getViewMode() {
		return m_labelArea.getViewMode();
	}

	public void setViewMode(int m) {
		m_labelArea.setViewMode(m);
	}

	public void setDispText(String param) {
		m_labelArea.setDispText(param);
	}

	public String getDispText() {
		return m_labelArea.getDispText();
	}

	/**
	 * Selection is stored on the button. changeToggle below flips it through setSelected, so the
	 * label's reverse state follows.
	 */
	public boolean isSelected() {
		return button.isSelected();
	}

	public void setSelected(boolean selected) {
		button.setSelected(selected);

		m_labelArea.setReverse(selected);
	}

	/**
	 * グループ・パーツにUIPartsActionListenerをセットします。<br>
	 * グループ・パーツを作成し,そのグループ・パーツに属しているパーツがセットされている場合のみ有効です。<br>
	 * <br>
	 * パラメータ<br>
	 * listener - リスナー
	 */
	public void setGroupListener(UIPartsActionListener listener) {
		button.setGroupListener(listener);
	}

	/**
	 * ボタン押下時に送信するアクションコマンドを返します。<br>
	 * <br>
	 * 戻り値<br>
	 * ボタン押下時に送信するアクションコマンド
	 */
	public String getActionCommand() {
		// The field is cast to the panel Button type to reach the action command; setActionCommand
		// uses the same cast.
		return ((Button) button).getActionCommand();
	}

	/**
	 * 背景用の画像アイコンを取得します。<br>
	 * <br>
	 * 戻り値<br>
	 * 背景用の画像アイコン。未設定の場合はnullが返却されます。
	 */
	public UIPartsBMPIcon getUIPartsImageIcon() {
		// The single background image differs from the per-state icon set returned by
		// getUIPartsAttributeIcon.
		return button.getUIPartsImageIcon();
	}

	/**
	 * ボタンの状態に関連づいたアイコンセット。<br>
	 * ボタンの状態は、UIPartsAttributeType.NONE, UIPartsAttributeType.INVERSE, UIPartsAttributeType.GRAY,
	 * UIPartsAttributeType.INV_GRAY で定義されている。
	 * 戻り値<br>
	 * ボタンの状態に関連づいたアイコンセット
	 */
	public UIPartsAttributeIcon getUIPartsAttributeIcon() {
		// Returns the button's set itself. setAttributes adds icons to it and then passes it back
		// through setUIPartsAttributeIcon.
		return button.getUIPartsAttributeIcon();
	}

	/**
	 * 動的に変化するテキストラベルを取得します。<br>
	 * <br>
	 * 戻り値<br>
	 * テキストラベル
	 */
	public String[] getStringDispText() {
		// Dynamic text comes from the label area's string list, while getStringTitle returns the
		// static title lines.
		return ((LabelArea) m_labelArea).getStringList();
	}




	/**
	 * 表示用のテキストラベル（静的な文字列）を取得します。<br>
	 * <br>
	 * 戻り値<br>
	 * テキストラベル
	 */
	public String[] getStringTitle() {
		return m_labelArea.getStringTitle();
	}

	/**
	 * ウィンクの使用。
	 * @return
	 */
	public boolean getWink() {
		return button.getWink();
	}

	/**
	 * 表示の可視／不可視を取得します。<br>
	 * <br>
	 * 戻り値<br>
	 * true が表示可、false が不可視になります。
	 */
	public boolean isDisplayVisible() {
		return displayVisible2;
	}
	/**
	 * 表示の可視／不可視を設定します。<br>
	 * <br>
	 * パラメータ<br>
	 * visible - true が表示可、false が不可視になります。
	 */
	public void setDisplayVisible(boolean visible) {
		displayVisible2 = visible;
	}

	/**
	 * Appending display text or title lines and removing a title by index all act on the label
	 * area.
	 */
	public void addDispText(String[] str) {
		m_labelArea.addDispText(str);
	}

	public void addTitle(String[] str) {
		m_labelArea.addTitle(str);
	}

	/**
	 * Calls setSelected rather than the button directly, so the label area's reverse state is
	 * updated too.
	 */
	public void changeToggle() {
		// 選択状態を反転する
		boolean tmpB = this.isSelected();
		this.setSelected(!tmpB);
	}

	public void removeTitle(int index) {
		m_labelArea.removeTitle(index);
	}

	public void setActionCommand(String actionCommand) {
		((Button) button).setActionCommand(actionCommand);
	}

	public void setUIPartsAttributeIcon(UIPartsAttributeIcon attri) {
		button.setUIPartsAttributeIcon(attri);
	}

	/**
	 * Sets the button's background image, which is separate from the per-state icon set.
	 */
	public void setUIPartsImageIcon(UIPartsBMPIcon icon) {
		button.setUIPartsImageIcon(icon);
	}

	public void setWink(boolean bl) {
		button.setWink(bl);
	}

	public String stringTrimer(String content) {
		return m_labelArea.stringTrimer(content);
	}

	/**
	 * Stored on the button; the constructor passes this composite.
	 */
	public void setSubObject(Object obj) {
		button.setSubObject(obj);
	}

	public Object getSubObject() {
		return button.getSubObject();
	}

	public void setShapeString(String shape) {
		button.setShapeString(shape);
	}

	public String getShapeString() {
		return button.getShapeString();
	}

	public Object call(String methodName, Object parameters) {
		return null;
	}

	public void setBounds(int x, int y, int width, int height) {

	}

	public void setBuzzer(Buzzer buzzer) {

	}

	public Buzzer getBuzzer() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public void setLabel(String str) {

	}

	public void setLabel(Text text) {

	}

	public void addActionListener(ActionListener listener) {

	}

	public void removeActionListener(ActionListener listener) {

	}

	public ActionListener[] getActionListeners() {
		return null;
	}

	public String getName() {
		return null;
	}

	public void setName(String name) {

	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	public void addKeyListener(KeyListener l) {

	}

	public void removeKeyListener(KeyListener l) {

	}

	public KeyListener[] getKeyListeners() {
		return null;
	}

	public void setLocation(int x, int y) {

	}

	public void setSize(int width, int height) {

	}

	public Container getParent() {
		return null;
	}

	public void validate() {

	}

	public void invalidate() {

	}

	public boolean isValid() {
		return false;
	}

	public Object getTreeLock() {
		return null;
	}

	public int addLabel(String str) {
		return 0;
	}

	public void addLabel(int index, String str) {

	}

	public int addLabel(Text text) {
		return 0;
	}

	public void addLabel(int index, Text text) {

	}

	public void addLabel(String[] str) {

	}

	public void addLabel(Text[] text) {

	}

	public String[] getStringList() {
		return null;
	}

	public String getLabel(int index) {
		return null;
	}

	public Text[] getTextList() {
		return null;
	}

	public void removeLabel(int index) {

	}

	public void removeLabel(String text) {

	}

	public void removeText(Text text) {

	}

	public void setLabel(String str, int index) {

	}

	public void setLabel(Text text, int index) {

	}

	public void removeUIPartsAttributeIcon(UIPartsAttributeIcon icon) {

	}

	public void setIcon(UIPartsAttributeIcon icon, int index) {

	}

	public int addUIPartsAttributeIcon(UIPartsAttributeIcon icon) {
		return 0;
	}

	/**
	 * Int toggle codes go straight to the button, and the TOGGLE_* constants give their meaning.
	 */
	public void setToggleType(int type) {
		button.setToggleType(type);
	}

	public int getToggleType() {
		return button.getToggleType();
	}

	public UIPartsActionListener getActionListener(String key) {
		return button.getActionListener(key);
	}

	/**
	 * Rebuilds a single string from lines with newline separators, the reverse of the split done
	 * for ATTR_TEXT.
	 */
	private static String joinLines(String[] lines) {
		StringSeparate sep = null;
		sep = new StringSeparate();
		String str;
		str = sep.array2str(lines, "\n");
		return str;
	}

	/**
	 * Repaints the label area first and then the button.
	 */
	public void repaint() {
		m_labelArea.repaint();
		button.repaint();
	}

	/**
	 * 現在の状態を取得します。<br>
	 *
	 * [パラメータ] なし
	 *
	 *
	 * [戻り値] UIPartsState
	 *
	 */
	public UIPartsState getUIPartsState() {
		// Adds both alignment strings, taken through getAttribute, to the base state. It also adds
		// the untyped background and foreground under PARTS_STATE_PREFIX keys, leaving out any
		// colour whose string is null.
		UIPartsState state = super.getUIPartsState();

		// テキスト位置
		state.put(AttributesConstant.ATTR_ALIGNMENT,
				getAttribute(AttributesConstant.ATTR_ALIGNMENT));
		state.put(AttributesConstant.ATTR_VERTICAL_ALIGNMENT,
				getAttribute(AttributesConstant.ATTR_VERTICAL_ALIGNMENT));

		UIPartsColor bgColor = this.attributeColor.getColor(UIPartsAttribute.BG);
		if (bgColor.getColorStr() != null) {
			state.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG,
					bgColor.getColorStr());
		}
		UIPartsColor fgColor = this.attributeColor.getColor(UIPartsAttribute.FG);
		if (fgColor.getColorStr() != null) {
			state.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG,
					fgColor.getColorStr());
		}

		return state;
	}

	/**
	 * ステートを一括設定します。<br>
	 *
	 * [パラメータ] state UIPartsState
	 *
	 *
	 * [戻り値] なし
	 */
	public void setUIPartsState(UIPartsState state) {

		// Renames the prefixed colour entries written by getUIPartsState back to the plain
		// attribute keys. The caller's state object is changed in place before the base class
		// receives it.
		if (state.containsKey(
				AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG)) {
			state.put(ATTR_ATTRCOLOR_BG, state.get(
					AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG));
			state.remove(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ATTRCOLOR_BG);
		}
		if (state.containsKey(
				AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG)) {
			state.put(ATTR_ATTRCOLOR_FG, state.get(
					AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG));
			state.remove(AttributesConstant.PARTS_STATE_PREFIX
					+ ATTR_ATTRCOLOR_FG);
		}

		// 上でステートをセットして、ここで普通にアトリビュートセットのためにセットしている。
		super.setUIPartsState(state);
	}

	/**
	 * Stored locally and forwarded to the button, so both copies stay equal as long as the value
	 * is changed only through this method.
	 */
	public void setInvariableShape(boolean b) {
		this.invariableShape = b;
		button.setInvariableShape(b);
	}

	public boolean isInvariableShape() {
		return invariableShape;
	}

	/**
	 * Forwarded to the button only.
	 */
	public void setGroupRepaint(boolean b) {
		button.setGroupRepaint(b);
	}

}
