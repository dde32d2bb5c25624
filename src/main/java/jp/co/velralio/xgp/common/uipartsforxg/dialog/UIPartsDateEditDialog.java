/*
 * Builds and runs a modal dialog for entering a date. The date field has three parts (year, month,
 * day) with a cursor on one of them. Digit keys fill the part under the cursor, the arrow buttons
 * move the cursor, Clear (or key 13) restores the date captured at create time, and OK, Cancel,
 * key 11 and the # button forward to caller callbacks. The setters for title, guidance, button
 * names, font, date range and value must run before create(), which reads them once to lay out the
 * child components and record the initial value. Typed digits collect in _inputBuffer and are
 * written into the current part by inputDigit; filling a part moves the cursor on through
 * moveCursor and refreshCursorState, which keep the cursor in 1..3 and the arrow buttons' enabled
 * states in step. After most button actions the change listener, if one is set, is notified with
 * this dialog as the event source.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.CodeTable;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.Size;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.WindowAppearanceTable;
import jp.co.velralio.xgp.common.uipartsforxg.component.InternalSimpleDateField;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsArrowButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelArea;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelAreaImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;
import jp.co.velralio.xgp.common.uipartsforxg.util.BuzzerManager;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * UIParts for XG に提供する、日付編集ダイアログのコンポーネントを表すクラスです。<br> <br>
 *
 */
public class UIPartsDateEditDialog extends UIPartsDialogImpl implements EditDialogConsts {

	// ########### 定数の定義 ###########
	/* 本コンポーネントで使用する属性 */
	public final static String ATTR_DLG_GUIDANCE1 = AttributesConstant.ATTR_DLG_GUIDANCE1;

	public final static String ATTR_DLG_GUIDANCE2 = AttributesConstant.ATTR_DLG_GUIDANCE2;

	public final static String ATTR_TITLE = AttributesConstant.ATTR_TITLE;

	public final static String ACTION_OK = AttributesConstant.ACTION_OK;

	public final static String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;

	// ########### フィールド定義 ###########
	private int _cursorPosition = 1; // カーソル位置

	/**
	 * Digits typed into the current date part since the last cursor move or reset. It is cleared
	 * whenever the cursor moves and whenever its length reaches the part's label length, so it
	 * never holds more digits than the part being edited.
	 */
	private String _inputBuffer;

	// カーソルUIのインスタンス
	private UIPartsArrowButton _buttonNext;

	private UIPartsArrowButton _buttonPrev;

	/**
	 * Pairs of key code and digit string, built in create(). The key listener scans it to turn a
	 * key press into a digit; it stays null until create() runs.
	 */
	private Vector _codeTables; // キーコードテーブル

	/**
	 * These three fonts are overwritten in the constructor based on the device model, so the
	 * initial values shown here only matter if that logic changes.
	 */
	private Font _font = Font.F16;

	private Font _fontDate = Font.F24;

	private Font _buttonFont = Font.F16;

	/**
	 * 日付入力フィードバックコンポーネント
	 */
	private InternalSimpleDateField _feedbackPanel = null;

	/** 曜日ラベル */
	private UIPartsLabelImpl _labelWeek = null;

	/** クリアボタン */
	private UIPartsButtonImpl _buttonClear = null;

	/** クリアボタンネーム */
	private String _nameClear;

	/** シャープボタン */
	private UIPartsButtonImpl _buttonSharp = null;

	/** タイトル・テキスト */
	private String _textTitle;

	/** ガイダンス・テキスト */
	private String _textGuidance1;

	private String _textGuidance2;

	/** ガイダンス長 */
	public final static int MAX_GD_LENGTH = 2;

	/**
	 * Button captions, loaded from the label table in the constructor. They can be overridden by
	 * setOkButtonName and setCancelButtonName, but only before create(), which copies them into
	 * the buttons.
	 */
	protected String okDButtonName;

	protected String cancelDButtonName;

	protected UIPartsLabelImpl titleLabel = null;

	protected UIPartsLabelAreaImpl guidanceDLabelArea = null;

	/**
	 * Shows the allowed range built from the feedback panel's min and max calendars; it is filled
	 * once in create().
	 */
	protected UIPartsLabelImpl _dateRangeLabel = null;

	protected UIPartsButtonImpl okDButton = null;

	protected UIPartsButtonImpl cancelDButton = null;

	/**
	 * The layout rectangles below are computed in create() from the dialog width and the layout
	 * constants, and are kept only as references.
	 */
	protected Rect titleRect = null;

	protected Rect guidanceRect = null;

	// サブミットボタン矩形定義用変数
	protected Rect okDButtonRect = null;

	protected Rect cancelDButtonRect = null;

	/** 各操作における OKボタンのコールバックリスナー */
	protected UIPartsActionListener callBackOkActionListener = null;

	/**
	 * Called by SubmitButtonActionListener and forceCloseDialog. The OK callback above is also
	 * reached from key 11 and the # button.
	 */
	protected UIPartsActionListener callBackCancelActionListener = null;

	/** サブミットボタン リスナーオブジェクト( 各ボタンクリック時の処理用リスナーオブジェクト ) */
	protected SubmitButtonActionListener submitButtonActListener = null;

	/**
	 * The action name that setActionListener, removeActionListener and getActionListener map to
	 * the change listener rather than to a button.
	 */
	public final static String ACTION_DLG_CHANGE = AttributesConstant.ACTION_DLG_CHANGE;

	/**
	 * The attribute keys this dialog accepts: the container's common keys plus modal, the two
	 * guidance lines and the title.
	 */
	private static final String[] attributeKeys = new String[] { UIPartsWindowContainerImpl.ATTR_ID,
		UIPartsWindowContainerImpl.ATTR_APPEARANCE_TYPE, UIPartsWindowContainerImpl.ATTR_VISIBLE,
		UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_FG, UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_BG,
		UIPartsWindowContainerImpl.ATTR_RECT_X, UIPartsWindowContainerImpl.ATTR_RECT_Y,
		UIPartsWindowContainerImpl.ATTR_RECT_W, UIPartsWindowContainerImpl.ATTR_RECT_H,
		UIPartsWindowContainerImpl.ATTR_ENABLE, UIPartsWindowContainerImpl.ATTR_FONT, ATTR_MODAL, ATTR_DLG_GUIDANCE1,
		ATTR_DLG_GUIDANCE2, ATTR_TITLE };

	/**
	 * Arrays.asList returns a fixed-size list backed by the static array, so callers cannot add or
	 * remove entries.
	 */
	public List getKeyList() {
		return Arrays.asList(UIPartsDateEditDialog.attributeKeys);
	}

	/**
	 * Shape keys for the feedback field; create() uses only the standalone shape.
	 */
	public final static String SHAPE_FB_STANDALONE = "uiparts.dateeditdialog.shape.STANDALONE";

	public final static String SHAPE_FB_TOP_SIDE = "uiparts.dateeditdialog.shape.TOP_SIDE";

	public final static String SHAPE_FB_RIGHT_SIDE = "uiparts.dateeditdialog.shape.RIGHT_SIDE";

	public final static String SHAPE_FB_LEFT_SIDE = "uiparts.dateeditdialog.shape.LEFT_SIDE";

	// UIPartsDateEditDialogインスタンス参照用
	UIPartsDateEditDialog self = this;

	/**
	 * コンストラクタ
	 *
	 * @param pParent
	 *            親ウィンドウ
	 */
	public UIPartsDateEditDialog(final Window pParent) {
		// The dialog size comes from a named size entry rather than the parent window.
		super(pParent, true, new Size("uiparts.editdialogconsts.dialogsize"), 4);

		// ****************************************************************************
		// フィードバックパネルのインスタンスを生成
		// ****************************************************************************
		this._feedbackPanel = new InternalSimpleDateField();

		// Colors are set for both the plain and the inverse attribute states, so the field has a
		// defined background and a white foreground in either state.
		final UIPartsAttributeColor feedbackAttrColor = new UIPartsAttributeColor();

		// フィードバック部分の背景色, 前景色を設定
		feedbackAttrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG,
				new UIPartsColor(255, 200, 0));
		feedbackAttrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG,
				new UIPartsColor(64, 90, 167));
		feedbackAttrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG,
				UIPartsColor.white);
		feedbackAttrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG,
				UIPartsColor.white);

		this._feedbackPanel.setUIPartsAttributeColor(feedbackAttrColor);

		// 曜日ラベルの生成
		this._labelWeek = new UIPartsLabelImpl();

		// Looks up the dialog's base appearance by name from the shared appearance table.
		super.setAppearance(WindowAppearanceTable.getInstance().getAppearance(
				"uiparts.dateeditdialog.appearance.BASE"));

		this.submitButtonActListener = new SubmitButtonActionListener();

		// Font choice depends only on whether the model is UWVGA: F12 for all three fonts there,
		// otherwise F16 for text and buttons and F24 for the date. Both language branches apply
		// that same rule.
		if (AppConfig.getLocalelanguage().equals( "en")) {
			if (AppConfig.isUWVGAModel())
			{
				_font = Font.F12;
				_fontDate = Font.F12;
				_buttonFont = Font.F12;
			} else {

				_font = Font.F16;
				_fontDate = Font.F24;
				_buttonFont = Font.F16;
			}
		} else {

			if (AppConfig.isUWVGAModel()) {

				_font = Font.F12;
				_fontDate = Font.F12;
				_buttonFont = Font.F12;

			} else {
				_font = Font.F16;
				_fontDate = Font.F24;
				_buttonFont = Font.F16;
			}
		}

		// 入力バッファのクリア
		this._inputBuffer = "";

		// OKボタンタイトルを設定します.
		okDButtonName = UIPartsSystem.getInstance().getLabelString("OK");
		// Captions and default guidance come from the label table at construction time. The
		// setters below replace them only when given a non-null value.
		cancelDButtonName = UIPartsSystem.getInstance().getLabelString("Cancel");

		this._nameClear = UIPartsSystem.getInstance().getLabelString("uiparts.dateeditdialog.clear");

		this._textGuidance1 = UIPartsSystem.getInstance().getLabelString("uiparts.dateeditdialog.guidance1");

		this._textGuidance2 = UIPartsSystem.getInstance().getLabelString("uiparts.dateeditdialog.guidance2");

	}

	/**
	 * The range is stored on the feedback panel. create() reads it back to build the range label,
	 * so set it before create() for the label to show it.
	 */
	public void setMaxCalendar(final Calendar cal) {
		this._feedbackPanel.setMaxCalendar(cal);
	}

	public void setMinCalendar(final Calendar cal) {
		this._feedbackPanel.setMinCalendar(cal);
	}

	/**
	 * Returns the font used for the labels and the Clear button; it does not return the date font
	 * or the button font.
	 */
	public Font getFont() {
		return _font;
	}

	/**
	 * Returns null until create() has built the buttons.
	 */
	public UIPartsButtonImpl getOkButton() {
		return okDButton;
	}

	public UIPartsButtonImpl getCancelButton() {
		return cancelDButton;
	}

	/**
	 * Joins the panel's raw month, day and year strings as month/day/year, with no padding or
	 * parsing. For example, the strings "5", "6" and "1234" give "5/6/1234".
	 */
	public String getDate() {
		final StringBuffer date = new StringBuffer();

		final String mouth = this._feedbackPanel.getStrMonth();
		final String day = this._feedbackPanel.getStrDay();
		final String year = this._feedbackPanel.getStrYear();

		date.append(mouth);
		date.append("/");
		date.append(day);
		date.append("/");
		date.append(year);

		return date.toString();
	}

	/**
	 * タイトル設定します。
	 *
	 * @param pLabel
	 *            タイトル・テキスト
	 */
	public void setTitleString(final String pLabel) {

		// A null argument is ignored, so the previous title stays in place.
		if (pLabel != null) {
			this._textTitle = pLabel;
		}

	}

	/**
	 * ガイダンス文字列を設定します。
	 *
	 * @param pLabel
	 *            タイトル・テキスト
	 */
	public void setGuidanceString(final String pLabel) {

		if (pLabel != null) {
			this._textGuidance1 = pLabel;
		}
		this._textGuidance2 = null;

	}

	/**
	 * ガイダンス1行目文字列を返す。
	 *
	 */
	public String getGuidance1() {
		return this._textGuidance1;
	}

	/**
	 * ガイダンス2行目文字列を返す。
	 *
	 */
	public String getGuidance2() {
		return this._textGuidance2;
	}

	/**
	 * ガイダンス文字列を２つ返す。
	 *
	 */
	public String[] getGuidance() {
		// Returns a new two-element array in line order. An element may be null before create()
		// has replaced nulls with "".
		final String[] tmp = { this._textGuidance1, this._textGuidance2 };

		return tmp;
	}

	/**
	 * ガイダンス文字列を２つ設定する。
	 *
	 */
	public void setGuidancesString(final String guidance1, final String guidance2) {

		// Each line is replaced only when its argument is non-null, so passing null keeps that
		// line's current text.
		if (guidance1 != null) {
			this._textGuidance1 = guidance1;
		}

		if (guidance2 != null) {
			this._textGuidance2 = guidance2;
		}

	}

	/**
	 * 「OK」ボタンタイトルをセットします。
	 *
	 * @param pLabel
	 *            ボタン名称
	 */
	public void setOkButtonName(final String pLabel) {
		// Has an effect only before create(), which copies the name into the OK button's title.
		if (pLabel != null) {
			this.okDButtonName = pLabel;
		}

	}

	/**
	 * 「Cancel」ボタンタイトルをセットします。
	 *
	 * @param pLabel
	 *            ボタンタイトル
	 */
	public void setCancelButtonName(final String pLabel) {
		if (pLabel != null) {
			this.cancelDButtonName = pLabel;
		}

	}

	/**
	 * OKボタン押下時の連携処理を設定します。
	 *
	 * @param listener
	 *            アクションリスナ
	 */
	public void setOKButtonActionListener(final UIPartsActionListener listener) {
		// Stores the OK callback. The OK button, the # button and key 11 all reach it, each
		// invoking it with this dialog as the event source.
		this.callBackOkActionListener = listener;
	}

	/**
	 * Cancelボタン押下時の連携処理を設定します。
	 *
	 * @param listener
	 *            アクションリスナ
	 */
	public void setCancelButtonActionListener(final UIPartsActionListener listener) {
		this.callBackCancelActionListener = listener;
	}

	/**
	 * フォントを設定します。
	 *
	 * @param pFont
	 *            フォント
	 */
	public void setFont(final Font pFont) {
		// create() reads this font for the title, guidance, weekday and range labels and for the
		// Clear button, so it applies to them only when set before create().
		this._font = pFont;
	}

	/**
	 *
	 * 言語読み込み後に一括処理します。<br>
	 * <br>
	 *
	 * カレントのロケールを切り替えた場合に発行されるイベントです。<BR>
	 * 本メソッドをオーバライドすることで、ロケール変更後の一括の処理が可能となります。<BR>
	 *
	 *
	 * @param pUIPartsSystemEvent
	 *            ロケール変更時のイベント
	 */
	public void eventChangeLocale(final UIPartsSystemEvent pUIPartsSystemEvent) {
		// Delegates to the parent with no extra handling in this class.
		super.eventChangeLocale(pUIPartsSystemEvent);
	}

	public void create() {
		// Records the current date in yyyymmdd form. resetInput restores this value, so a date set
		// with setValue or the setYear/setMonth/setDay methods before create() is what Clear
		// returns to.
		this._initValue = this.getValue();

		// The title spans from TITLE_LABEL_X to the left of the two submit buttons.
		// SUBMIT_BUTTON_W << 1 is twice the button width, and TITLELABEL_BUTTON_MARGIN_W keeps a
		// gap before the Cancel button.
		this.titleRect = new Rect(TITLE_LABEL_X, TITLE_LABEL_Y,
				super.getRect().getWidth() - TITLE_LABEL_X - TITLELABEL_BUTTON_MARGIN_W - DIALOG_OKBUTTON_MARGIN_W
						- SUBMIT_BUTTON_MARGIN_W - (SUBMIT_BUTTON_W << 1), TITLE_LABEL_H);

		this.titleLabel = new UIPartsLabelImpl();
		this.titleLabel.setRect(this.titleRect);

		this.titleLabel.setTitle(this._textTitle);
		this.titleLabel.setFont(this._font);
		this.add((UIPartsComponentList) this.titleLabel);

		// ガイダンス・ラベルの生成 テキストエリアに変更
		this.guidanceRect = new Rect(GUIDANCE_LABEL_X, GUIDANCE_LABEL_Y, super.getRect().getWidth()
				- (GUIDANCE_LABEL_X << 1), GUIDANCE_LABEL_H);

		// One Text per guidance line, sized to the two lines the label area displays.
		Text[] _gdl = new Text[MAX_GD_LENGTH];

		if (this._textGuidance1 == null) {
			this._textGuidance1 = "";
		}
		if (this._textGuidance2 == null) {
			this._textGuidance2 = "";
		}

		_gdl[0] = new Text(this._textGuidance1);
		_gdl[1] = new Text(this._textGuidance2);

		this.guidanceDLabelArea = new UIPartsLabelAreaImpl();

		this.guidanceDLabelArea.addText(_gdl);

		this.guidanceDLabelArea.setRect(this.guidanceRect);
		this.guidanceDLabelArea.setFont(this._font);
		// Shows exactly the two guidance lines, with no frame drawn around them.
		this.guidanceDLabelArea.setDisplayedLines(MAX_GD_LENGTH);

		// デコレーションなし
		this.guidanceDLabelArea.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.NONE);

		this.add((UIPartsComponentList) this.guidanceDLabelArea);

		// The field, weekday label, range label, arrow, Clear and # buttons are placed from named
		// rectangle entries rather than computed from the dialog size.
		this._feedbackPanel.setRect(new Rect("uiparts.editdialogconsts.feedbackaera"));

		this._feedbackPanel.setShapeString(SHAPE_FB_STANDALONE);
		this._feedbackPanel.setEnabled(true);

		this._feedbackPanel.setFont(this._fontDate);

		this.add(this._feedbackPanel);

		this._labelWeek.setRect(new Rect("uiparts.editdialogconsts.weeklabel"));
		this._labelWeek.setFont(this._font);

		final UIPartsAttributeColor labelAttrColor = new UIPartsAttributeColor();

		// 曜日ラベルの背景色を設定
		labelAttrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, UIPartsColor.white);
		this._labelWeek.setUIPartsAttributeColor(labelAttrColor);

		// The weekday is taken from the panel's current date; moveCursor refreshes it later.
		this._labelWeek.setTitle(this._feedbackPanel.getStrDayOfWeek());
		this.add((UIPartsComponentList) this._labelWeek);

		this._dateRangeLabel = new UIPartsLabelImpl();
		this._dateRangeLabel.setRect(new Rect("uiparts.editdialogconsts.dateRangeLabel"));
		this._dateRangeLabel.setFont(this._font);

		// Builds the range text using the panel's date format. With both bounds it reads "min -
		// max", with only min "min - ", with only max "- max", and with neither it is empty.
		final Calendar min = this._feedbackPanel.getMinCalendar();
		final Calendar max = this._feedbackPanel.getMaxCalendar();
		final DateFormat df = new SimpleDateFormat(this._feedbackPanel.getDateFormat());
		StringBuffer sb = new StringBuffer();
		if (min != null) {
			sb.append(df.format(min.getTime()));
			sb.append(" - ");
		}
		if (max != null) {
			if (sb.length() <= 0) {
				sb = new StringBuffer("- ");
			}
			sb.append(df.format(max.getTime()));
		}
		this._dateRangeLabel.setTitle(sb.toString());
		this.add((UIPartsComponentList) this._dateRangeLabel);

		// The left arrow moves the cursor back and the right arrow moves it forward through the
		// three date parts, via moveCursor.
		this._buttonPrev = new UIPartsArrowButton();
		this._buttonPrev.setRect(new Rect("uiparts.editdialogconsts.cursor.prev"));
		this._buttonPrev.setIconType(UIPartsArrowButton.IconType.LEFT_ARROW);

		this._buttonNext = new UIPartsArrowButton();
		this._buttonNext.setRect(new Rect("uiparts.editdialogconsts.cursor.next"));
		this._buttonNext.setIconType(UIPartsArrowButton.IconType.RIGHT_ARROW);

		this._buttonPrev.setShapeString("uiparts.dateeditdialog.shape.PREV");
		this._buttonNext.setShapeString("uiparts.dateeditdialog.shape.NEXT");

		// 初期カーソルは先頭項目のため、前へボタンは無効
		this._buttonPrev.setEnabled(false);

		this._buttonPrev.setWink(true);
		this._buttonNext.setWink(true);

		// クリックイベントハンドラ
		this._buttonPrev.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PrevButtonActionListener());
		this._buttonNext.setActionListener(UIPartsButtonImpl.ACTION_BTN, new NextButtonActionListener());
		this.add((UIPartsComponentList) this._buttonPrev);
		this.add((UIPartsComponentList) this._buttonNext);

		// キーコードリストを作成します
		this._codeTables = new Vector();
		// Maps key codes 0 through 9 to the digit strings "0" through "9"; the key listener
		// compares each entry with the pressed key code.
		this._codeTables.add(new CodeTable(0, "0"));
		this._codeTables.add(new CodeTable(1, "1"));
		this._codeTables.add(new CodeTable(2, "2"));
		this._codeTables.add(new CodeTable(3, "3"));
		this._codeTables.add(new CodeTable(4, "4"));
		this._codeTables.add(new CodeTable(5, "5"));
		this._codeTables.add(new CodeTable(6, "6"));
		this._codeTables.add(new CodeTable(7, "7"));
		this._codeTables.add(new CodeTable(8, "8"));
		this._codeTables.add(new CodeTable(9, "9"));

		// キーストロークを受信します
		super.addKeyListener(new KeyAdapter() {

			public final void keyPressed(final KeyEvent pKeyEvent) {

				// Key 11 acts like OK and key 13 like Clear; any other code is matched against the
				// digit table. The OK path calls the listener only if it is set and does not
				// notify the change listener.
				if (pKeyEvent.getKeyCode() == 11) {
					UIPartsDateEditDialog.this.playBuzzer();

					try {
						if (UIPartsDateEditDialog.this.callBackOkActionListener != null) {
							UIPartsDateEditDialog.this.callBackOkActionListener.actionPerformed(new ActionEvent(
									UIPartsDateEditDialog.this.self));
						}
					} catch (final UIPartsException e) {
						// A failure in the OK callback is printed and does not leave this key
						// handler.
						e.printStackTrace();
					}
				} else if (pKeyEvent.getKeyCode() == 13) {
					UIPartsDateEditDialog.this.playBuzzer();

					// reset入力
					UIPartsDateEditDialog.resetInput(UIPartsDateEditDialog.this);

				} else {
					// Only the first matching entry is used; a key code with no match produces no
					// buzzer and no input.
					for (int i = 0; i < UIPartsDateEditDialog.getCodeTables(UIPartsDateEditDialog.this).size(); ++i) {
						if (((CodeTable) UIPartsDateEditDialog.getCodeTables(UIPartsDateEditDialog.this).get(i))
								.equals(pKeyEvent.getKeyCode())) {
							UIPartsDateEditDialog.this.playBuzzer();
							UIPartsDateEditDialog.inputDigit(UIPartsDateEditDialog.this,
									((CodeTable) UIPartsDateEditDialog.getCodeTables(UIPartsDateEditDialog.this)
											.get(i)).getValue());
							break;
						}
					}
				}
			}
		});

		// Clear restores the initial date, and # acts as OK; both notify the change listener
		// afterwards.
		this._buttonClear = new UIPartsButtonImpl();

		this._buttonClear.setFont(this._font);
		this._buttonClear.setTitle(this._nameClear);
		this._buttonClear.setRect(new Rect("uiparts.editdialogconsts.clearbutton"));

		this._buttonSharp = new UIPartsButtonImpl();
		this._buttonSharp.setRect(new Rect("uiparts.editdialogconsts.sharp"));

		// The Clear button reuses the PREV shape key.
		this._buttonClear.setShapeString("uiparts.dateeditdialog.shape.PREV");
		this._buttonSharp.setShapeString("uiparts.dateeditdialog.shape.SHARP");
		// The "#" caption is set only when getShapeString() does not return that specific shape
		// name.
		if (!this._buttonSharp.getShapeString().equals("COL_XB_E_01B")) {

			this._buttonSharp.setTitle("#");

		}

		// クリックイベントハンドラ
		this._buttonClear.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ClearButtonActionListener());

		this._buttonSharp.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SharpButtonActionListener());

		this.add((UIPartsComponentList) this._buttonClear);
		this.add((UIPartsComponentList) this._buttonSharp);

		// ****************************************************************************
		// キャンセルボタンの設定
		// ****************************************************************************
		final Rect extremesCancelButtonRect = new Rect(super.getRect().getWidth() - DIALOG_OKBUTTON_MARGIN_W
				- SUBMIT_BUTTON_MARGIN_W - (SUBMIT_BUTTON_W << 1), SUBMIT_BUTTON_MARGIN_H, SUBMIT_BUTTON_W,
				SUBMIT_BUTTON_H);

		// Cancel sits SUBMIT_BUTTON_MARGIN_W to the left of the OK button, and both are
		// SUBMIT_BUTTON_W wide. For a dialog width W and OK margin M, Cancel starts at W - M -
		// SUBMIT_BUTTON_MARGIN_W - 2·SUBMIT_BUTTON_W and OK starts at W - M - SUBMIT_BUTTON_W.
		this.cancelDButtonRect = extremesCancelButtonRect;

		this.cancelDButton = new UIPartsButtonImpl();
		this.cancelDButton.setShapeString("uiparts.button.shape.COL_XB_C_03B");
		this.cancelDButton.setFont(this._buttonFont);
		this.cancelDButton.setTitle(this.cancelDButtonName);
		this.cancelDButton.setRect(this.cancelDButtonRect);

		// クリックイベントハンドラ
		this.cancelDButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SubmitButtonActionListener());

		// Both submit buttons get a new SubmitButtonActionListener, which tells OK from Cancel by
		// the event source.
		this.add((UIPartsComponentList) this.cancelDButton);

		// ****************************************************************************
		// ＯＫボタンの設定
		// ****************************************************************************
		final Rect extremesOkButtonRect = new Rect(super.getRect().getWidth() - SUBMIT_BUTTON_W
				- DIALOG_OKBUTTON_MARGIN_W, SUBMIT_BUTTON_MARGIN_H, SUBMIT_BUTTON_W, SUBMIT_BUTTON_H);

		this.okDButtonRect = extremesOkButtonRect;

		this.okDButton = new UIPartsButtonImpl();
		this.okDButton.setShapeString("uiparts.button.shape.COL_XB_C_04B");
		this.okDButton.setFont(this._buttonFont);
		this.okDButton.setTitle(this.okDButtonName);
		this.okDButton.setRect(this.okDButtonRect);

		// クリックイベントハンドラ
		this.okDButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SubmitButtonActionListener());

		this.add((UIPartsComponentList) this.okDButton);

		// The parent's create() runs last, after every child component has been added.
		super.create();

	}

	/** カーソル移動処理（1: 次へ、それ以外: 前へ） */
	private void moveCursor(final int direction) {

		// Leaving a part discards any partial digits, so returning to that part starts fresh.
		this._inputBuffer = "";
		if (direction == 1) {
			// Clamps the cursor to 1..3. Next at 3 stays at 3 and Prev at 1 stays at 1; any
			// direction other than 1 means Prev.
			if (this._cursorPosition >= 3) {
				this._cursorPosition = 3;
			} else {
				++this._cursorPosition;
			}
		} else {
			if (this._cursorPosition <= 1) {
				this._cursorPosition = 1;
			} else {
				--this._cursorPosition;
			}
		}

		// The panel checks its calendar before the weekday is read, so the label shows the weekday
		// of the checked date.
		this._feedbackPanel.checkCalendar();
		this._labelWeek.setTitle(this._feedbackPanel.getStrDayOfWeek());
		this._labelWeek.repaint();

		this.refreshCursorState();

	}

	private void refreshCursorState() {
		// Passes cursor positions 0 to 3 through unchanged; any other value leaves the panel's
		// cursor where it was.
		if (this._cursorPosition == 0) {
			this._feedbackPanel.setCursorViewPos(0);
		} else if (this._cursorPosition == 1) {
			this._feedbackPanel.setCursorViewPos(1);
		} else if (this._cursorPosition == 2) {
			this._feedbackPanel.setCursorViewPos(2);
		} else if (this._cursorPosition == 3) {
			this._feedbackPanel.setCursorViewPos(3);
		}

		// カーソル移動ボタンの状態を再設定
		if (this._buttonPrev != null && this._buttonNext != null) {
			// The null check allows calls before create(), for example from setDateFormat. Prev is
			// enabled except at 1, and Next is enabled except at 3.
			if (this._cursorPosition <= 1) {
				this._buttonPrev.setEnabled(false);
				this._buttonNext.setEnabled(true);
			} else if (this._cursorPosition >= 3) {
				this._buttonPrev.setEnabled(true);
				this._buttonNext.setEnabled(false);
			} else {
				this._buttonPrev.setEnabled(true);
				this._buttonNext.setEnabled(true);
			}

			this._buttonPrev.repaint();
			this._buttonNext.repaint();
		}
	}

	/** 内部リソース解放 */
	protected void clear() {
		// *************************************
		// フィールド変数
		// *************************************
		this._inputBuffer = null;

		// カーソルUIのインスタンス
		this._buttonNext = null;
		// Drops references to fields, child components and listeners. After this, most methods,
		// including the getters that read the feedback panel, fail with a NullPointerException.
		this._buttonPrev = null;

		this._codeTables = null;

		this._font = null;

		this._feedbackPanel = null;
		this._buttonClear = null;

		// クリアボタンネーム
		this._nameClear = null;

		this._buttonSharp = null;

		// タイトル・テキスト
		this._textTitle = null;

		// ガイダンス・テキスト
		this._textGuidance1 = null;
		this._textGuidance2 = null;

		this.okDButtonName = null;
		this.cancelDButtonName = null;

		this.titleLabel = null;
		this.guidanceDLabelArea = null;
		this.okDButton = null;
		this.cancelDButton = null;

		// サブミットボタン矩形定義用変数
		this.titleRect = null;
		this.guidanceRect = null;
		this.okDButtonRect = null;
		this.cancelDButtonRect = null;

		this.callBackOkActionListener = null;
		this.callBackCancelActionListener = null;

		/** サブミットボタン リスナーオブジェクト( 各ボタンクリック時の処理用リスナーオブジェクト ) */
		this.submitButtonActListener = null;

		this._changListener = null;

	}

	/** Cancelボタン用のラベル */
	public String getCancelDButtonName() {
		return this.cancelDButtonName;
	}

	/** OKボタン用のラベル */
	public String getOkDButtonName() {
		return this.okDButtonName;
	}

	public int getDay() {
		// Parses the panel's string with Integer.parseInt, so a non-numeric string throws
		// NumberFormatException; the same holds for getMonth and getYear.
		return Integer.parseInt(this._feedbackPanel.getStrDay());
	}

	public int getMonth() {
		return Integer.parseInt(this._feedbackPanel.getStrMonth());
	}

	public int getYear() {
		return Integer.parseInt(this._feedbackPanel.getStrYear());
	}

	public void setDay(final int day) {
		// Stores the number without zero padding: setDay(6) writes "6". The same holds for
		// setMonth and setYear.
		this._feedbackPanel.setStrDay(String.valueOf(day));
	}

	public void setMonth(final int month) {
		this._feedbackPanel.setStrMonth(String.valueOf(month));
	}

	public void setYear(final int year) {
		this._feedbackPanel.setStrYear(String.valueOf(year));
	}

	public void setDateFormat(final String dateFormat) {
		// Changing the format sends the cursor back to the first part and updates the arrow
		// buttons.
		this._feedbackPanel.setDateFormat(dateFormat);
		this._cursorPosition = 1;
		this.refreshCursorState();
	}

	public void setAttributes(final Map pAttrs) throws UIPartsException {
		// The title and guidance keys are handled here and removed from the trimmed map before the
		// parent sees it. Guidance 2 is applied only when guidance 1 is also present; on its own
		// it passes through to the parent.
		final Map trimmedAttrs = PartsUtil.trimAttributeMap(pAttrs);

		if (trimmedAttrs.containsKey(UIPartsDateEditDialog.ATTR_TITLE)) {
			this.setTitleString((String) trimmedAttrs.get(UIPartsDateEditDialog.ATTR_TITLE));
			trimmedAttrs.remove(UIPartsDateEditDialog.ATTR_TITLE);
		}
		if (trimmedAttrs.containsKey(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1)
				&& trimmedAttrs.containsKey(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE2)) {
			this.setGuidancesString((String) trimmedAttrs.get(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1),
					(String) trimmedAttrs.get(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE2));
			trimmedAttrs.remove(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1);
			trimmedAttrs.remove(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE2);
		} else if (trimmedAttrs.containsKey(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1)) {
			this.setGuidanceString((String) trimmedAttrs.get(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1));
			trimmedAttrs.remove(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1);
		}

		super.setAttributes(trimmedAttrs); // 親クラスをコール
	}

	/*
	 * 本コンポーネントが持つコンポーネントのパラメータを取得します
	 *
	 * @param pKey キー
	 *
	 * @return パラメータ
	 */

	public String getAttribute(final String pKey) {
		// pKey must not be null. The title and guidance keys are answered from this class, and all
		// other keys are answered by the parent.
		if (pKey.equals(UIPartsDateEditDialog.ATTR_TITLE)) {
			return this.getTitleString();
		} else if (pKey.equals(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE1)) {
			return this.getGuidance1();
		} else if (pKey.equals(UIPartsDateEditDialog.ATTR_DLG_GUIDANCE2)) {
			return this.getGuidance2();
		} else {
			return super.getAttribute(pKey);
		}
	}

	public void setActionListener(final String actionName, final UIPartsActionListener listener) {
		// OK and Cancel store callbacks rather than replacing the buttons' own listeners. Unknown
		// action names are ignored.
		if (actionName.equals(ACTION_OK)) {
			this.setOKButtonActionListener(listener);
		} else if (actionName.equals(ACTION_CANCEL)) {
			this.setCancelButtonActionListener(listener);
		} else if (actionName.equals(UIPartsDateEditDialog.ACTION_DLG_CHANGE)) {
			this.setChangListener(listener);
		}
	}

	public void setValue(final String value) {
		// Accepts only an 8-character yyyymmdd string, for example "12340506", which gives year
		// 1234, month 5 and day 6. Any other length is ignored, a null value throws
		// NullPointerException, and non-digits throw NumberFormatException.
		if (value.length() == 8) {
			this.setYear(Integer.parseInt(value.substring(0, 4)));
			this.setMonth(Integer.parseInt(value.substring(4, 6)));
			this.setDay(Integer.parseInt(value.substring(6, 8)));
		}
	}

	public String getValue() {
		final StringBuffer sb = new StringBuffer();

		final String yearStr = String.valueOf(this.getYear());
		// Left-pads the year to 4 digits and the month and day to 2 digits. For example, year 987,
		// month 3 and day 7 give "09870307", which setValue accepts back.
		for (int i = 0; i < 4 - yearStr.length(); i++) {
			sb.append("0");
		}
		sb.append(yearStr);

		final String monthStr = String.valueOf(this.getMonth());
		for (int i = 0; i < 2 - monthStr.length(); i++) {
			sb.append("0");
		}
		sb.append(monthStr);

		final String dayStr = String.valueOf(this.getDay());
		for (int i = 0; i < 2 - dayStr.length(); i++) {
			sb.append("0");
		}
		sb.append(dayStr);

		return sb.toString();
	}

	public void removeActionListener(final String actionName) {
		if (actionName.equals(ACTION_OK)) {
			// For OK and Cancel this removes the button's own listener installed by create(), not
			// the stored callback. It requires create() to have run.
			this.okDButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
		} else if (actionName.equals(ACTION_CANCEL)) {
			this.cancelDButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
		} else if (actionName.equals(UIPartsDateEditDialog.ACTION_DLG_CHANGE)) {
			this._changListener = null;
		}
	}

	public UIPartsActionListener getActionListener(final String actionName) {

		if (actionName.equals(ACTION_OK)) {

			// Returns the button's listener installed by create(), not the callback passed to
			// setActionListener. It requires create() to have run and returns null for unknown
			// names.
			return this.okDButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);

		} else if (actionName.equals(ACTION_CANCEL)) {

			return this.cancelDButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);

		} else if (actionName.equals(UIPartsDateEditDialog.ACTION_DLG_CHANGE)) {

			return this.getChangListener();

		} else {

			return null;
		}
	}

	/**
	 * タイトル文字列取得します
	 *
	 */
	public String getTitleString() {
		return this._textTitle;
	}

	/***
	 *
	 * @param pString
	 */
	public void setDayOfWeekList(final String pString) {
		// Passes the weekday list straight through to the feedback panel.
		this._feedbackPanel.setDayOfWeekList(pString);
	}

	/***
	 *
	 * @return
	 */
	public String getDayOfWeekList() {
		return this._feedbackPanel.getDayOfWeekList();
	}

	/**
	 * Returns the listener notified after button actions and by forceCloseDialog; it may be null.
	 */
	public UIPartsActionListener getChangListener() {
		return this._changListener;
	}

	public void setChangListener(final UIPartsActionListener _changListener) {
		this._changListener = _changListener;
	}

	public void forceCloseDialog() {

		// Behaves like Cancel: it calls the cancel callback and then the change listener, if each
		// is set. Each call has its own try, so a failure in the first does not skip the second.
		if (this.callBackCancelActionListener != null) {

			try {
				this.callBackCancelActionListener.actionPerformed(new ActionEvent(this.self));
			} catch (final UIPartsException e) {
				e.printStackTrace();
			}
		}

		if (this._changListener != null) {
			try {
				this._changListener.actionPerformed(new ActionEvent(this.self));
			} catch (final UIPartsException e) {
				e.printStackTrace();
			}
		}
	}

	// ########### 内部クラスの定義 ###########
	/** サブミットボタンのアクションリスナクラス */
	protected class SubmitButtonActionListener implements UIPartsActionListener {

		/**
		 * Stateless apart from access to the enclosing dialog, so each button can have its own
		 * instance.
		 */
		protected SubmitButtonActionListener() {
		}

		/**
		 * The event source must be a UIPartsButtonImpl, or the cast fails. Any source other than
		 * the OK button is treated as Cancel.
		 */
		public void actionPerformed(final ActionEvent pEvent) throws UIPartsException {
			final Object obj = pEvent.getSource();
			final UIPartsButtonImpl sourceButton = (UIPartsButtonImpl) obj;

			if (sourceButton == UIPartsDateEditDialog.this.okDButton) {

				if (UIPartsDateEditDialog.this.callBackOkActionListener != null) {
					UIPartsDateEditDialog.this.callBackOkActionListener.actionPerformed(new ActionEvent(
							UIPartsDateEditDialog.this.self));
				}

			} else {

				if (UIPartsDateEditDialog.this.callBackCancelActionListener != null) {
					UIPartsDateEditDialog.this.callBackCancelActionListener.actionPerformed(new ActionEvent(
							UIPartsDateEditDialog.this.self));
				}

			}
			// changListenerをコールする
			if (getChangeListener(UIPartsDateEditDialog.this) != null) {
				// Runs only when the callback above did not throw, because a UIPartsException from
				// it propagates to the caller first.
				getChangeListener(UIPartsDateEditDialog.this).actionPerformed(new ActionEvent(
						UIPartsDateEditDialog.this.self));
			}

		}

		/**
		 * No resources to release.
		 */
		public void postCleaning() {
		}

	}

	private final class PrevButtonActionListener implements UIPartsActionListener {
		public final void actionPerformed(final ActionEvent event) throws UIPartsException {
			// Any value other than 1 moves back, so 2 means Prev.
			UIPartsDateEditDialog.this.moveCursor(2);
			// changListenerをコールする
			if (getChangeListener(UIPartsDateEditDialog.this) != null) {
				getChangeListener(UIPartsDateEditDialog.this).actionPerformed(new ActionEvent(UIPartsDateEditDialog.this.self));
			}
		}

		public final void postCleaning() {
		}
	}

	/**
	 * Same as Prev but moves forward; the change listener is notified after the move.
	 */
	private final class NextButtonActionListener implements UIPartsActionListener {

		public final void actionPerformed(final ActionEvent event) throws UIPartsException {
			UIPartsDateEditDialog.this.moveCursor(1);
			// changListenerをコールする
			if (getChangeListener(UIPartsDateEditDialog.this) != null) {
				getChangeListener(UIPartsDateEditDialog.this).actionPerformed(new ActionEvent(UIPartsDateEditDialog.this.self));
			}
		}

		public final void postCleaning() {
		}
	}

	private final class ClearButtonActionListener implements UIPartsActionListener {
		public final void actionPerformed(final ActionEvent event) throws UIPartsException {
			// Restores the initial date, then notifies the change listener.
			UIPartsDateEditDialog.resetInput(UIPartsDateEditDialog.this);
			// changListenerをコールする
			if (getChangeListener(UIPartsDateEditDialog.this) != null) {
				getChangeListener(UIPartsDateEditDialog.this).actionPerformed(new ActionEvent(UIPartsDateEditDialog.this.self));
			}
		}

		public final void postCleaning() {
		}
	}

	/**
	 * Handles the # button.
	 */
	private final class SharpButtonActionListener implements UIPartsActionListener {

		/**
		 * Acts as OK, calling the callback only if it is set, and notifies the change listener only
		 * if the callback does not throw.
		 */
		public final void actionPerformed(final ActionEvent event) throws UIPartsException {
			// OK相当
			if (UIPartsDateEditDialog.this.callBackOkActionListener != null) {
				UIPartsDateEditDialog.this.callBackOkActionListener.actionPerformed(new ActionEvent(
						UIPartsDateEditDialog.this.self));
			}

			// changListenerをコールする
			if (getChangeListener(UIPartsDateEditDialog.this) != null) {
				getChangeListener(UIPartsDateEditDialog.this).actionPerformed(new ActionEvent(UIPartsDateEditDialog.this.self));
			}
		}

		public final void postCleaning() {
		}
	}

	private void playBuzzer() {
		// Plays the buzzer with argument 0 on this dialog's window; the key handler calls it
		// before acting on any key it recognizes.
		BuzzerManager.play(this.getDlg(), 0);
	}

	/**
	 * The yyyymmdd value recorded when create() runs; resetInput writes it back to the panel.
	 */
	private String _initValue;

	/**
	 * Notified after the Prev, Next, Clear, OK, Cancel and # button actions and by
	 * forceCloseDialog. Key presses do not notify it.
	 */
	private UIPartsActionListener _changListener;

	/**
	 * Static accessors that take the dialog explicitly; the anonymous key listener and the inner
	 * listeners use them.
	 */
	static void playBuzzer(final UIPartsDateEditDialog owner) {
		owner.playBuzzer();
	}

	/**
	 * Clears partial digits and restores the date recorded at create(). The cursor position is
	 * left as it was.
	 */
	static void resetInput(final UIPartsDateEditDialog owner) {
		owner._inputBuffer = "";
		// The panel is then checked and repainted so the display matches the restored value.
		owner._feedbackPanel.setValue(owner._initValue);
		owner._feedbackPanel.checkCalendar();
		owner._feedbackPanel.repaint();
	}

	static Vector getCodeTables(final UIPartsDateEditDialog owner) {
		return owner._codeTables;
	}

	/**
	 * Appends the digit and writes the buffer into the part under the cursor, whose current label
	 * is read from index cursor - 1. When the buffer reaches the label's length, it is emptied and
	 * the cursor advances. For example, with a 2-character label at cursor 1: "1" writes "1" and
	 * only refreshes; then "2" writes "12", clears the buffer and moves the cursor to 2.
	 */
	static void inputDigit(final UIPartsDateEditDialog owner, final String str) {
		owner._inputBuffer = owner._inputBuffer + str;

		// The label is read before writing, so its length is the target length for this part.
		final String label = owner._feedbackPanel.getValueLabel(owner._cursorPosition - 1);

		// The length is captured before the buffer is emptied, so the comparison below still sees
		// a full part and advances the cursor.
		final int collectLength = owner._inputBuffer.length();
		if (owner._cursorPosition == 0) {

		} else if (owner._cursorPosition == 1) {
			owner._feedbackPanel.setValueLabel(label, owner._inputBuffer);
			// The cursor is reassigned to its current value here; the move itself happens below.
			if (owner._inputBuffer.length() >= label.length()) {
				// Rewindする
				owner._inputBuffer = "";
				owner._cursorPosition = 1;
			}
		} else if (owner._cursorPosition == 2) {
			owner._feedbackPanel.setValueLabel(label, owner._inputBuffer);
			if (owner._inputBuffer.length() >= label.length()) {
				// Rewindする
				owner._inputBuffer = "";
				owner._cursorPosition = 2;
			}

		} else if (owner._cursorPosition == 3) {
			owner._feedbackPanel.setValueLabel(label, owner._inputBuffer);
			if (owner._inputBuffer.length() >= label.length()) {
				// Rewindする
				owner._inputBuffer = "";
				owner._cursorPosition = 3;
			}
		}

		// cursorを進める
		if (collectLength == label.length()) {
			moveCursorOf(owner, 1);
		} else {
			owner.refreshCursorState();
		}

	}

	/**
	 * Static entry point to moveCursor for code that holds the dialog as a parameter.
	 */
	static void moveCursorOf(final UIPartsDateEditDialog owner, final int direction) {
		owner.moveCursor(direction);
	}

	/**
	 * Reads the change-listener field directly; the inner listeners use it to decide whether to
	 * notify.
	 */
	static UIPartsActionListener getChangeListener(final UIPartsDateEditDialog owner) {
		return owner._changListener;
	}

}
