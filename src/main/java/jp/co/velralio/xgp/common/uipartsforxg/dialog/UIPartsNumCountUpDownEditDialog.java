/*
 * A modal dialog for entering one integer within a range, either from keypad key codes or from
 * on-screen clear, "#" and sign-toggle buttons, shown in a number label next to OK and Cancel
 * buttons. Callers set the initial value, range, unit, title, guidance and button names first,
 * then call create(), which reads them to build every child part and to register the key listener.
 * Digits pass through appendDigit, which keeps a running value in inputValue, limits its length by
 * maxDigits or minDigits, and clamps it. The OK button, the "#" button and key code 11 clamp the
 * shown value and then call the OK callback. The change listener is called after most inputs. The
 * sign flag positive, inputValue and the number label's text are the shared state that all these
 * paths read and write.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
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
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.WindowAppearanceTable;
import jp.co.velralio.xgp.common.uipartsforxg.component.ColorConsts;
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
 * 数値入力ダイアログの表示を制御するクラス.<br/>
 * <pre>使用できる属性(追加拡張済み)<br>
 * ATTR_DLG_UNIT属性、ATTR_DLG_TITLE属性、ATTR_NUM_MAXVALUE属性、ATTR_NUM_MINVALUE属性
 * </pre><br> 
 * <pre>登録可能イベント(追加拡張済み)<br>
 * 			１、OKボタンが押された際にイベントが呼ばれるACTION_OKイベント
 * 			２、CANCELボタンが押された際にイベントが呼ばれるACTION_CANCELイベント
 * 			３、入力操作が行われた際にイベントが呼ばれるACTION_DLG_CHANGEイベント
 * </pre>
 * 
 */


public class UIPartsNumCountUpDownEditDialog extends UIPartsDialogImpl implements EditDialogConsts
{

	//登録・削除対象となる属性文字列定義
	
	/**
	 * タイトルラベルの表示文字列を設定する属性
	 */
	public static final String ATTR_DLG_TITLE = AttributesConstant.ATTR_DLG_TITLE;
	/**
	 * 数値の単位の表示文字列を設定する属性
	 */
	public static final String ATTR_DLG_UNIT = AttributesConstant.ATTR_DLG_UNIT;
	/**
	 * 最大数値を設定する属性
	 */
	public static final String ATTR_NUM_MAXVALUE = AttributesConstant.ATTR_NUM_MAXVALUE;
	/**
	 * 最小数値を設定する属性
	 */
	public static final String ATTR_NUM_MINVALUE = AttributesConstant.ATTR_NUM_MINVALUE;
	
	/**
	 * ＯＫボタンが押された際に呼ばれるイベント
	 */
	public static final String ACTION_OK =AttributesConstant.ACTION_OK;
	/**
	 * キャンセルボタンが押された際に呼ばれるイベント
	 */
	public static final String ACTION_CANCEL =AttributesConstant.ACTION_CANCEL;
	/**
	 * 入力操作が行われた際に呼ばれるイベント
	 */
	public static final String ACTION_DLG_CHANGE = AttributesConstant.ACTION_DLG_CHANGE;

	/**
	 * Keys reported by getKeyList; the last four are consumed by setAttributes and getAttribute
	 * here, and the rest are left to the base classes.
	 */
	private static final String[] attributeKeys = {UIPartsWindowContainerImpl.ATTR_ID,
		UIPartsWindowContainerImpl.ATTR_APPEARANCE_TYPE,
		UIPartsWindowContainerImpl.ATTR_VISIBLE,
		UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_FG,
		UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_BG,
		UIPartsWindowContainerImpl.ATTR_RECT_X,
		UIPartsWindowContainerImpl.ATTR_RECT_Y,
		UIPartsWindowContainerImpl.ATTR_RECT_W,
		UIPartsWindowContainerImpl.ATTR_RECT_H,
		UIPartsWindowContainerImpl.ATTR_ENABLE,
		UIPartsWindowContainerImpl.ATTR_FONT,
		UIPartsDialogImpl.ATTR_MODAL,
		ATTR_DLG_UNIT,
		ATTR_DLG_TITLE,
		ATTR_NUM_MINVALUE,
		ATTR_NUM_MAXVALUE};
	/* 
	 * 登録属性リストの取得
	 */
	@Override
	public List getKeyList() {
		// Arrays.asList gives a fixed-size view backed by the static array, so callers cannot add
		// or remove keys, and a set() call would change the shared array for every instance.
		return java.util.Arrays.asList(attributeKeys);
	}

	//数値ラベルの初期値
	private String iniValue = null;
	/*フォーカス表示用ボタン*/
	private UIPartsButtonImpl feedbackButton = null;
	
	/*テンキーのキーコード表*/
	private Vector codeTables;

	/**
	 * Shows titleString, not the entered value; the value lives in numLabel.
	 */
	protected UIPartsLabelImpl titleLabel = null;
	
	/**
	 * Font for the title, guidance, unit, clear button, sign button and range label; the
	 * constructor picks it by model, and setFont can replace it before create().
	 */
	private Font labelFont = Font.F16;
	

	/**
	 * Created in create(), so these stay null until then, and getOkDButton/getCancelDButton return
	 * null before it.
	 */
	protected UIPartsButtonImpl okDButton = null;
	protected UIPartsButtonImpl cancelDButton = null;
	
	
	/**
	 * Layout rects computed in create() from the dialog width and the EditDialogConsts margins.
	 */
	protected Rect titleRect = null;
	protected Rect guidanceRect = null;
	protected Rect okDButtonRect = null;
	protected Rect cancelDButtonRect = null;
	
    //ダイアログタイトル（デフォルト値空）
    private String titleString = "";
	
	public static final int MAX_GD_LENGTH = 2;
	
	
	/**
	 * Filled from system label strings in the constructor; a non-null name set before create()
	 * replaces it on the button.
	 */
	protected String okDButtonName;
	protected String cancelDButtonName;
	
	
    /**
     * Stored callbacks that this class calls itself rather than registering on the buttons; they
     * are reached from SubmitButtonActionListener, key code 11, the "#" button and
     * forceCloseDialog.
     */
    protected UIPartsActionListener callBackOkActionListener = null;
    protected UIPartsActionListener callBackCancelActionListener = null;
    protected SubmitButtonActionListener submitButtonActListener = null;
    
    
    /**
	 *  フォーカス表示シェイプの指定（スタンドアロン）;
	 */
	public static final String SHAPE_FB_STANDALONE = "uiparts.numcountupdowneditdialog.shape.STANDALONE";
	/**
	 *  フォーカス表示シェイプの指定（上側）;
	 */
	public static final String SHAPE_FB_TOP_SIDE = "uiparts.numcountupdowneditdialog.shape.TOP_SIDE";
	/**
	 *  フォーカス表示シェイプの指定（右側）;
	 */
	public static final String SHAPE_FB_RIGHT_SIDE = "uiparts.numcountupdowneditdialog.shape.RIGHT_SIDE";
	/**
	 * フォーカス表示シェイプの指定（左側）
	 */
	public static final String SHAPE_FB_LEFT_SIDE = "uiparts.numcountupdowneditdialog.shape.LEFT_SIDE";
	
	
	//最大値の桁数
	private int maxDigits;
	//最小値の桁数
	private int minDigits;
	//正負
	private boolean positive = true; 
	 //最大値
	private int maxNum = 9;
	//最小値
	private int minNum = -9;
	
	//クリアボタンラベル
	private String clearLabel;

	
	/**
	 * Null means no unit label is added in create().
	 */
	private String unit = null;
	
	/**
	 * Font of the entered value; F24 normally, F12 on UWVGA models.
	 */
	private Font valueFont = Font.F24;
	private Font buttonFont = Font.F16;
	
	

	/**
	 * Alias of this, used by the inner listener classes and passed to the static helpers.
	 */
	UIPartsNumCountUpDownEditDialog thisDialog = this;
	
	/**
	 * Called after key input, clear, "#", OK/Cancel and forceCloseDialog; the sign toggle does not
	 * call it.
	 */
	private UIPartsActionListener changeListener;
	/**
	 * Number built from the digits typed since the last clear or sign toggle; null means nothing
	 * has been typed yet, so the next digit replaces whatever the label shows, such as the initial
	 * value, instead of appending to it.
	 */
	private Integer inputValue;
	private UIPartsLabelImpl numLabel;
	private UIPartsLabelImpl unitLabel;
	private UIPartsButtonImpl sharpButton;
	private UIPartsButtonImpl clearButton;
	private UIPartsButtonImpl absButton;
	/**
	 * Shows the range as "< min - max >", for example "< -9 - 9 >" with the defaults.
	 */
	protected UIPartsLabelImpl maxMinLabel = null;
	private String guidance1;
	private String guidance2;
	protected UIPartsLabelAreaImpl guidanceDLabelArea = null;

	/**
	 * 
	 * 数値入力ダイアログコントロールクラスのインスタンスを構築する.
	 * @param owner 親ウィンドウへの参照
	 */
	
	public UIPartsNumCountUpDownEditDialog(Window owner) 
	{
		//親ウィンドウ、モーダル
		super(owner, true, new Size("uiparts.editdialogconsts.dialogsize"), 4);
		
		
		//ベースアピアランスの設定
		super.setAppearance(WindowAppearanceTable.getInstance().
				getAppearance("uiparts.numcountupdowneditdialog.appearance.BASE"));
		
		//ＳｕｂｍｉｔボタンＬｉｓｔｅｎｅｒの生成
		submitButtonActListener = new SubmitButtonActionListener();
		
		//モーダルとして使用する
		this.setModal(true);

		//数値ラベルと単位ラベルの生成
		numLabel = new UIPartsLabelImpl();
		// The unit label is only styled and added in create() when a unit is set.
		unitLabel = new UIPartsLabelImpl();
		//english
		if (AppConfig.getLocalelanguage().equals("en"))
		{
			// Both language branches pick the same fonts: F12 for label, value and buttons on
			// UWVGA models, otherwise F16, F24 and F16.
			if (AppConfig.isUWVGAModel()){
				labelFont = Font.F12;
				valueFont = Font.F12;
				buttonFont = Font.F12;
			}else{
				labelFont = Font.F16;
				valueFont = Font.F24;
				buttonFont = Font.F16;
			}
		//japanese
		}else{
			if (AppConfig.isUWVGAModel()){
				labelFont = Font.F12;
				valueFont = Font.F12;
				buttonFont = Font.F12;
			}else{
				labelFont = Font.F16;
				valueFont = Font.F24;
				buttonFont = Font.F16;
			}
		}
		// Defaults are taken at construction time, so a later locale change does not update these
		// strings unless a setter is called before create().
		okDButtonName = UIPartsSystem.getInstance().getLabelString("OK");
		cancelDButtonName = UIPartsSystem.getInstance().getLabelString("Cancel");
		clearLabel = UIPartsSystem.getInstance().getLabelString(
		"uiparts.numcountupdowneditdialog.clear");
		guidance1 = UIPartsSystem.getInstance().getLabelString(
		"uiparts.numcountupdowneditdialog.guidance1");
		guidance2 = UIPartsSystem.getInstance().getLabelString(
		"uiparts.numcountupdowneditdialog.guidance2");
		
	}

	/**
	 * Returns the label font, not the value or button font.
	 */
	public Font getFont() {
		return labelFont;
	}

	/**
	 * OKボタンを渡す
	 * @return　OKボタン
	 */
	public UIPartsButtonImpl getOkDButton()
	{
		return okDButton;
	}
	
	/**
	 * キャンセルボタンを渡す
	 * @return　キャンセルボタン
	 */
	public UIPartsButtonImpl getCancelDButton()
	{
		return cancelDButton;
	}
	
	
    /**
     * ダイアログのタイトルを設定する
     * @param titleString 設定するタイトル文字列
     */
    public void setTitleString(String titleString)
    {
        // A null title is ignored and the previous title, initially empty, is kept.
        if(titleString != null)
            this.titleString = titleString;
    }

    /**
     * ダイアログのガイダンス文字列を1行設定する(2行目は消去する)
     * @param guidanceString 設定するガイダンス文字列(1行目)
     */
    public void setGuidanceString(String guidanceString)
    {
        // A null first line leaves guidance1 as it was, but the second line is cleared in every
        // case.
        if(guidanceString != null)
            this.guidance1 = guidanceString;
        // A null second line is passed to the guidance Text in create(), so only one line of
        // guidance is meant to show.
        this.guidance2 = null;
    }
    
    /**
     * ダイアログのガイダンス文字列(1行目)を取得する
     * @return 設定されたガイダンス文字列(1行目)
     */
	public String getGuidance1() {
		return guidance1;
	}
    
    /**
     * ダイアログのガイダンス文字列(2行目)を取得する
     * @return 設定されたガイダンス文字列(2行目)
     */
	public String getGuidance2() {
		return guidance2;
	}
    
    /**
     * ダイアログのガイダンス文字列を２行取得する
     * @return 設定されたガイダンス文字列(1+2行)
     */
	public String[] getGuidance() {
		// Either entry may be null, for example after setGuidanceString.
		String[] ret = {getGuidance1(),getGuidance2()};
		return ret;
	}
  /**
   * ダイアログのガイダンス文字列を設定する
   * @param guidanceString 設定するガイダンス文字列(1行目)
   * @param guidanceString2 設定するガイダンス文字列(2行目)
   */
   public void setGuidancesString(String guidanceString,String guidanceString2)
   {
       // Unlike setGuidanceString, a null argument here leaves that line unchanged instead of
       // clearing it.
       if(guidanceString != null)
           this.guidance1 = guidanceString;
       if(guidanceString2 != null)
           this.guidance2 = guidanceString2;
   }
   
    /**
     * OKボタンの名称を設定する
     * @param okDButtonName 設定するボタン名称
     */
    public void setOkButtonName(String okDButtonName)
    {
        // Null is ignored; the name only reaches the button if it is set before create().
        if(okDButtonName != null)
            this.okDButtonName = okDButtonName;
    }

    /**
     * キャンセルボタンの名称を設定する
     * @param cancelDButtonName 設定するボタン名称
     */
	public void setCancelButtonName(String cancelDButtonName) {
		if (cancelDButtonName != null)
			this.cancelDButtonName = cancelDButtonName;
	}

    /**
     * OKボタンのActionListenerを設定する
     * @param listener 設定するアクションリスナー
     */
	public void setOKButtonActionListener(UIPartsActionListener listener) {
		// Stored only; the OK button itself keeps its internal SubmitButtonActionListener, which
		// looks this field up when it fires.
		this.callBackOkActionListener = listener;
	}

	/**
     * CANCELボタンのActionListenerを設定する
     * @param listener 設定するアクションリスナー
     */
	public void setCancelButtonActionListener(UIPartsActionListener listener) {
		this.callBackCancelActionListener = listener;
	}


	/**
	 * ダイアログで使用するフォントを設定する
	 * @param font フォント
	 */
	public void setFont(Font font)
	{
		// Only parts built afterwards use the new font, so this must be called before create() to
		// take effect.
		this.labelFont = font; 
	}

	/**
	 *  国情報の変更
	 * @param event UIパーツシステムイベント(言語変更)

	 */
	public void eventChangeLocale(UIPartsSystemEvent event)
	{
		super.eventChangeLocale(event);
	}
	
	/** 
	 * UIパーツを追加する
	 */
	public void create()
	{	
		//-----------------------------------------------------
		//ダイアログタイトル
		//-----------------------------------------------------
		titleRect = new Rect(TITLE_LABEL_X, TITLE_LABEL_Y,
						super.getRect().getWidth() - TITLE_LABEL_X
											- TITLELABEL_BUTTON_MARGIN_W
											- DIALOG_OKBUTTON_MARGIN_W
											- SUBMIT_BUTTON_MARGIN_W
											- (SUBMIT_BUTTON_W << 1),
											TITLE_LABEL_H);
		// The title label spans from TITLE_LABEL_X up to the Cancel button: the width subtracts
		// the margins and twice SUBMIT_BUTTON_W (the shift by one doubles it) for the Cancel and
		// OK buttons to its right.
		titleLabel = new UIPartsLabelImpl();
		titleLabel.setRect(titleRect);
		titleLabel.setTitle(titleString);
		titleLabel.setFont(labelFont);
		add((UIPartsComponentList) titleLabel);
		//---------------------------------------
			
		//-----------------------------------------------------------
		//ガイダンス指定
		//-----------------------------------------------------------
		guidanceRect = new Rect(GUIDANCE_LABEL_X, GUIDANCE_LABEL_Y,
							super.getRect().getWidth() - (GUIDANCE_LABEL_X <<1),
							GUIDANCE_LABEL_H);
		
        // Two lines of guidance with equal left and right insets, since GUIDANCE_LABEL_X is
        // subtracted twice from the dialog width.
        Text[] guidanceText = new Text[2];
        guidanceText[0] = new Text(guidance1);
        guidanceText[1] = new Text(guidance2);
		guidanceDLabelArea = new UIPartsLabelAreaImpl();
		guidanceDLabelArea.addText(guidanceText);
		guidanceDLabelArea.setRect(guidanceRect);
		guidanceDLabelArea.setFont(labelFont);
		guidanceDLabelArea.setDisplayedLines(2);
		guidanceDLabelArea.setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.NONE);
		add((UIPartsComponentList) guidanceDLabelArea);
		// フィードバック領域
    	feedbackButton = new UIPartsButtonImpl();
    	//外枠
		feedbackButton.setRect(new Rect("uiparts.editdialogconsts.feedbackaera"));
		// ボタン形状の設定
		feedbackButton.setShapeString(SHAPE_FB_STANDALONE);
		// An enabled button with the standalone feedback shape, placed from the named layout rect.
		feedbackButton.setEnabled(true);
		add((UIPartsComponentList) feedbackButton);
		//数値ラベル・単位ラベルの文字色と背景色
		UIPartsAttributeColor attr = new UIPartsAttributeColor();

		// One color attribute, white text on the COL_XF_N_05B background, is shared by the number
		// and unit labels.
		attr.setColor(UIPartsAttributeType.NONE, 
				UIPartsAttributeColor.UIPartsAttribute.FG, 
				UIPartsColor.WHITE);
		attr.setColor(UIPartsAttributeType.NONE, 
				UIPartsAttributeColor.UIPartsAttribute.BG, 
				ColorConsts.COL_XF_N_05B_COLOR_NONE_BG);
		numLabel.setFont(valueFont);
		numLabel.setUIPartsAttributeColor(attr);
		numLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
		numLabel.setRect(new Rect("uiparts.numcountupdowndialog.numlabel"));
		// iniValue must be a decimal integer string before create(): Integer.parseInt throws
		// NumberFormatException for null or non-numeric text. The initial sign sets positive, so
		// "-5" starts in negative mode. A one-signed range overrides this further down.
		numLabel.setTitle(getIniValue());
		positive = Integer.parseInt(getIniValue())>=0;
		
		add((UIPartsComponentList) numLabel);
		if (getUnit()!=null) {
			unitLabel.setFont(labelFont);
			unitLabel.setUIPartsAttributeColor(attr);
			unitLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
			unitLabel.setRect(new Rect("uiparts.numcountupdowndialog.unit"));
			unitLabel.setTitle(getUnit());
			add((UIPartsComponentList) unitLabel);
		}	

		//////////////////////////////////////////////////////////////
		//キャンセルボタンの設定
		//////////////////////////////////////////////////////////////
		cancelDButtonRect = new Rect(super.getRect().getWidth() 
							- DIALOG_OKBUTTON_MARGIN_W
							- SUBMIT_BUTTON_MARGIN_W
							- (SUBMIT_BUTTON_W << 1),
								SUBMIT_BUTTON_MARGIN_H,
		      		SUBMIT_BUTTON_W, SUBMIT_BUTTON_H);
		// The Cancel button sits just left of OK: its x is the dialog width minus both margins and
		// two button widths.
		cancelDButton = new UIPartsButtonImpl();
		cancelDButton.setShapeString("uiparts.button.shape.COL_XB_C_03B");
		
		cancelDButton.setFont(buttonFont);
		cancelDButton.setTitle(cancelDButtonName);
		cancelDButton.setRect(cancelDButtonRect);
		// Each submit button gets its own listener instance; the listener tells OK from Cancel by
		// comparing the event source with okDButton.
		cancelDButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SubmitButtonActionListener());
		add((UIPartsComponentList) cancelDButton);

		//////////////////////////////////////////////////////////////
		//OKボタンの設定
		//////////////////////////////////////////////////////////////
		okDButtonRect = new Rect(super.getRect().getWidth() 
								- SUBMIT_BUTTON_W
								- DIALOG_OKBUTTON_MARGIN_W,
								SUBMIT_BUTTON_MARGIN_H,
		      		SUBMIT_BUTTON_W, SUBMIT_BUTTON_H);
		// The OK button is right-aligned: its x is the dialog width minus one button width and the
		// OK margin.
		okDButton = new UIPartsButtonImpl();
		okDButton.setShapeString("uiparts.button.shape.COL_XB_C_04B");
		
		okDButton.setFont(buttonFont);
		okDButton.setTitle(okDButtonName);
		okDButton.setRect(okDButtonRect);
		okDButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SubmitButtonActionListener());
		add((UIPartsComponentList) okDButton);

		//テンキーのキーコードと数字の対応表
		codeTables = new Vector();
		// Maps key codes 0 to 9 to the digit strings "0" to "9" for the key handler's lookup.
		codeTables.add(new CodeTable(0, "0"));
		codeTables.add(new CodeTable(1, "1"));
		codeTables.add(new CodeTable(2, "2"));
		codeTables.add(new CodeTable(3, "3"));
		codeTables.add(new CodeTable(4, "4"));
		codeTables.add(new CodeTable(5, "5"));
		codeTables.add(new CodeTable(6, "6"));
		codeTables.add(new CodeTable(7, "7"));
		codeTables.add(new CodeTable(8, "8"));
		codeTables.add(new CodeTable(9, "9"));

		//キー入力処理（11:確定、13:クリア、数字キー:桁の追加）
		super.addKeyListener(new KeyAdapter() {
			// Any UIPartsException from a callback is swallowed here, while a
			// NumberFormatException from clampInput is not caught.
			public final void keyPressed(final KeyEvent event) {
				try {
					// Key code 11 behaves like OK: it clamps the value, then calls the OK listener
					// directly when one is set.
					if (event.getKeyCode() == 11) {
						// The OK callback is called directly here, so this path skips the change
						// listener, unlike the OK button.
						playBuzzer(UIPartsNumCountUpDownEditDialog.this);
						clampInput(thisDialog);
						if (callBackOkActionListener != null)
							callBackOkActionListener.actionPerformed(
									new ActionEvent((UIPartsDialogImpl)thisDialog));
						return;
					}
					// Key code 13 empties the value and returns, without calling the change
					// listener.
					if (event.getKeyCode()==13) {
						playBuzzer(thisDialog);
						clearInput(thisDialog);
						return;
					}
					// Linear search: the first code table entry that matches the key code supplies
					// the digit, and at most one digit is appended per key press.
					for (int index = 0; index < getCodeTables(thisDialog).size(); index++) {
						if (((CodeTable) getCodeTables(thisDialog).get(index)).equals(event.getKeyCode())) {
							playBuzzer(thisDialog);
							appendDigit(thisDialog,
			                        ((CodeTable) getCodeTables(thisDialog).get(index)).getValue());
			                    break;
			                }
						}
						// This runs for every key other than 11 and 13, including keys that
						// matched no digit.
						if (findChangListener(thisDialog) != null) {
							findChangListener(thisDialog).actionPerformed(
			                            new ActionEvent((UIPartsDialogImpl)thisDialog));
						}
				} catch (UIPartsException exception) {
				}
			}
		});
		
		// Clear, "#" and sign buttons take their rects and shapes from named layout keys, and only
		// the clear and sign buttons get the label font.
		clearButton = new UIPartsButtonImpl();
		clearButton.setTitle(clearLabel);
		clearButton.setRect(new Rect("uiparts.editdialogconsts.clearbutton"));
		clearButton.setFont(labelFont);
		
		sharpButton = new UIPartsButtonImpl();
		sharpButton.setRect(new Rect("uiparts.editdialogconsts.sharp"));
		
		absButton = new UIPartsButtonImpl();
		absButton.setRect(new Rect("uiparts.numcountupdowndialog.absbtn"));
		absButton.setFont(labelFont);
		absButton.setTitle("-/+");
		
		clearButton.setShapeString("uiparts.numcountupdowneditdialog.shape.CLEAR");
		sharpButton.setShapeString("uiparts.numcountupdowneditdialog.shape.SHARP");
		absButton.setShapeString("uiparts.numcountupdowneditdialog.shape.ABS");
		// The "#" caption is added unless the resolved sharp shape string is COL_XB_E_01B.
		if (!sharpButton.getShapeString().equals("COL_XB_E_01B")) {
			sharpButton.setTitle("#");
		}

		clearButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ClearActionListener());
		// The "#" button behaves like OK through ConfirmActionListener.
		sharpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ConfirmActionListener());
		absButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new SignToggleActionListener());
		
		//正负值特殊处理
		if (maxNum>=0&&minNum>=0) {
			positive = true;
			absButton.setEnabled(false);
		} else if (maxNum<=0&&minNum<=0){
			positive = false;
			absButton.setEnabled(false);
		}
		
		add((UIPartsComponentList) clearButton);
		add((UIPartsComponentList) sharpButton);
		add((UIPartsComponentList) absButton);
		
		//最小値・最大値ラベル
		int maxTemp = getMaxNum();
		int minTemp = getMinNum();
		maxMinLabel = new UIPartsLabelImpl();
		maxMinLabel.setRect(new Rect("uiparts.numcountupdowndialog.maxminlabel"));
		maxMinLabel.setFont(labelFont);
		maxMinLabel.setTitle("< "+ minTemp +" - "+ maxTemp +" >");
		add((UIPartsComponentList) maxMinLabel);
		// The digit limits count characters including the minus sign: min -150 gives minDigits 4
		// ("-150"), max 200 gives maxDigits 3. A limit that is not set here stays at its previous
		// value, 0 at first, which blocks all digits in that sign, but the sign forcing above
		// keeps that mode from being selected.
		if (minTemp<0) {
			minDigits = String.valueOf(minTemp).length();
		}
		if (maxTemp>=0) {
			maxDigits = String.valueOf(maxTemp).length();
		}
		// The base-class create runs only after every child part has been added.
		super.create();
		
	}
	
	/**UML:消去メソッド**/
	protected void clear() 
	{
		
		// Drops references to parts, strings, rects and listeners built in the constructor and
		// create(); numLabel, unitLabel, absButton, the range and the numeric state are left as
		// they are.
		codeTables = null;
		
		labelFont = null;
		
		feedbackButton = null;
		clearButton = null;
		sharpButton = null;
		titleString = null;
		guidance1 = null;
		guidance2 = null;
		
		okDButtonName = null;
		cancelDButtonName = null;
		
		titleLabel = null;
		guidanceDLabelArea = null;
		okDButton = null;
		cancelDButton = null;
		
		titleRect = null;
		guidanceRect = null;
		okDButtonRect = null;
		cancelDButtonRect = null;

		callBackOkActionListener = null;
		callBackCancelActionListener = null;
		submitButtonActListener = null;
		changeListener = null;


	}
	
	public String getCancelDButtonName() {
		return cancelDButtonName;
	}
	
	public String getOkDButtonName() {
		return okDButtonName;
	}
	
	/**
	 * Returns the entered value shown in the number label, not the dialog title; the dialog title
	 * is titleString.
	 */
	public String getTitle() {
		return numLabel.getTitle();
	}

	/**
	 * Sets the number label text, which the clamp and sign helpers later parse as an integer.
	 */
	public void setTitle(String valueLabel){
		this.numLabel.setTitle(valueLabel);
	}
	public void setText(Text text){
		this.numLabel.setTitle(text);
	}
	/**
	 *数値ラベルの初期値
	 * 
	 */
	public String getIniValue() {
		return iniValue;
	}

	/**
	 * Must be set to an integer string before create(), which parses it.
	 */
	public void setIniValue(String inivalue) {
		iniValue = inivalue;
	}

	public int getMaxNum() {
		return maxNum;
	}
	/**
	 * create() reads the range for the label text, the digit limits and the forced sign, so
	 * changes made after create() only affect clamping and appendDigit's caps.
	 */
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	public int getMinNum() {
		return minNum;
	}
	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	
	/**
	 * 属性Mapを指定して属性値を設定する、
	 * 追加拡張を有効化のため
	 * 
	 * ＵＩパーツコンポーネントインターフェースからのオーバーロードメソッドとして、<br>
	 * 指定マップから対応属性の設定をします。追加属性はこのクラスで実装しています。
	 * 
	 * @param attributes 属性Map
	 * @exception UIPartsException 属性値不正
	 */
	public void setAttributes(Map attributes) throws UIPartsException
	{
		//引数のmapをtrim処理してから各見出しの設定する
		attributes = PartsUtil.trimAttributeMap(attributes);
		
		// A non-integer max or min becomes a BAD_PARAMETER UIPartsException carrying the
		// NumberFormatException as its cause. Each handled key is removed so that the base class
		// only sees the remaining attributes.
		if (attributes.containsKey(ATTR_NUM_MAXVALUE)) {
			try {
				setMaxNum(Integer.parseInt((String)attributes.get(ATTR_NUM_MAXVALUE)));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_NUM_MAXVALUE is wrong.");
			}
			attributes.remove(ATTR_NUM_MAXVALUE);
		}
		if (attributes.containsKey(ATTR_NUM_MINVALUE)) {
			try {
				setMinNum(Integer.parseInt((String)attributes.get(ATTR_NUM_MINVALUE)));
			} catch (NumberFormatException e) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
						e, "ATTR_NUM_MINVALUE is wrong.");
			}
			attributes.remove(ATTR_NUM_MINVALUE);
		}
		
		//ダイアログテキスト
		if(attributes.containsKey(ATTR_DLG_TITLE))
		{
			// ATTR_DLG_TITLE goes to titleString, which create() shows in the title label; the
			// number label keeps the value. getAttribute reads the title back from titleString.
			setTitleString(
					(String)attributes.get(ATTR_DLG_TITLE));
			attributes.remove(ATTR_DLG_TITLE);
		}
		if(attributes.containsKey(ATTR_DLG_UNIT))
		{
			// Stored only; whether a unit label exists is decided when create() runs.
			setUnit(
					(String)attributes.get(ATTR_DLG_UNIT));
			attributes.remove(ATTR_DLG_UNIT);
		}
		//残りの属性は親クラスで設定する
		super.setAttributes(attributes);
	}
	
	/** 
	 * 属性値を取得する
	 * 引数　attrName 属性名
     */
	public String getAttribute(String attrName)
    	{
    	   	// The four dialog attributes are answered from this class's fields, with max and min
    	   	// as decimal strings; all other names go to the base class.
    	   	if(attrName.equals(ATTR_DLG_UNIT)){
    	   		return getUnit();
    	   	}
    	   	if(attrName.equals(ATTR_DLG_TITLE)){
    	   		return titleString;
    	   	}
    	   	if(attrName.equals(ATTR_NUM_MAXVALUE)){
    	   		return String.valueOf(getMaxNum());
    	   	}
    	   	if(attrName.equals(ATTR_NUM_MINVALUE)){
	   			return String.valueOf(getMinNum());
    	   	}
    		return super.getAttribute(attrName);
    }
	
	/** 
	 * UIパーツアクションリスナーの追加、<br/>
	 * 自パーツからの子パーツへのアクションリスナー登録のワークアラウンド<br/>
	 * 引数	 actionName アクション名<br/>
	 * 　	 listener アクションリスナー.
     */
	public void setActionListener(String actionName, UIPartsActionListener listener)
    {
		// Names other than the three actions are silently ignored and not passed to the base
		// class.
		if (actionName.equals(ACTION_OK)) {
			setOKButtonActionListener(listener);
			return;
		}
		if (actionName.equals(ACTION_CANCEL)) {
			setCancelButtonActionListener(listener);
			return;
		}
		if (actionName.equals(ACTION_DLG_CHANGE)) {
			setChangListener(listener);
			return;
		}
    }

	/** 
	 * UIパーツアクションリスナーの削除、<br/>
	 * 自パーツからの子パーツへのアクションリスナー削除のワークアラウンド<br/>
	 * 引数	 actionName アクション名<br/>
     */
	public void removeActionListener(String actionName)
    {
		// For OK and Cancel this removes the button's internal submit listener, so the button
		// stops reacting, while the stored callback stays and is still called by key 11, the "#"
		// button and forceCloseDialog. Requires create() to have run, since the buttons are null
		// before it.
		if (actionName.equals(ACTION_OK)) {
			okDButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
			return;
		} else if (actionName.equals(ACTION_CANCEL)) {
			cancelDButton.removeActionListener(UIPartsButtonImpl.ACTION_BTN);
			return;
		} else if (actionName.equals(ACTION_DLG_CHANGE)) {
			changeListener = null;
			return;
		}
    }

	/** 
	 * UIパーツアクションリスナーの取得、<br/>
	 * 自パーツからの子パーツへのアクションリスナー取得のワークアラウンド<br/>
	 * 引数	 actionName アクション名<br/>
     */
	public UIPartsActionListener getActionListener(String actionName)
    {
		// For OK and Cancel this returns the button's internal SubmitButtonActionListener, not the
		// callback passed to setActionListener; it needs create() to have run first.
		if (actionName.equals(ACTION_OK)) {
			return okDButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
		} else if (actionName.equals(ACTION_CANCEL)) {
			return cancelDButton.getActionListener(UIPartsButtonImpl.ACTION_BTN);
		} else if (actionName.equals(ACTION_DLG_CHANGE)) {
			return getChangListener();
		} else {
			return null;
		}
    }

	public UIPartsActionListener getChangListener() {
		return changeListener;
	}

	public void setChangListener(UIPartsActionListener changListener) {
		this.changeListener = changListener;
	}
	
	
	
	
	/**
	 * Handles both submit buttons: OK clamps the value and then calls the OK callback, any other
	 * source is treated as Cancel, and the change listener follows in both cases. Callback
	 * exceptions propagate to the caller.
	 */
	protected class SubmitButtonActionListener implements UIPartsActionListener {

      	/**
      	 * アクションが実行された時のイベント処理.
     	 * @param event ＡＣＴＩＯＮイベント
     	 * @throws UIPartsException ＵＩパーツの例外
     	 */
    	public void actionPerformed(ActionEvent event) throws UIPartsException
     	{
    		UIPartsButtonImpl button = 
    			(UIPartsButtonImpl)event.getSource();
			if(button == okDButton)
			{
				clampInput(thisDialog);
				if(callBackOkActionListener != null)
					callBackOkActionListener.actionPerformed(
							new ActionEvent((UIPartsDialogImpl)thisDialog));
			}
			else
			{
				if(callBackCancelActionListener != null)
					callBackCancelActionListener.actionPerformed(
							new ActionEvent((UIPartsDialogImpl)thisDialog));				
			}
			
			if (findChangListener(thisDialog) != null) {
				findChangListener(thisDialog).actionPerformed(
                            new ActionEvent((UIPartsDialogImpl)thisDialog));
			}
    		
		}
		/**
		 * アクション実行後のリソース開放処理.<br>
		 */
		public void postCleaning() {
		}
	}

    /**
     * Only calls listeners, the cancel callback and then the change listener. Each call has its
     * own try block, so a failing cancel callback does not stop the change listener.
     */
    public void forceCloseDialog() {
        try {
			if (callBackCancelActionListener != null) {
				callBackCancelActionListener.actionPerformed(
		                new ActionEvent((UIPartsDialogImpl)thisDialog));
			}
		} catch (UIPartsException e) {
			e.printStackTrace();
		}
        if (changeListener != null) {
			try {
				changeListener.actionPerformed(
	                            new ActionEvent((UIPartsDialogImpl)thisDialog));
			} catch (UIPartsException e) {
				e.printStackTrace();
			}

		}
    }
    /**
     * Sounds the buzzer through the dialog's window for each accepted key press.
     */
    static void playBuzzer(UIPartsNumCountUpDownEditDialog dialog) {
		BuzzerManager.play(dialog.getDlg(), 0);
	}
    
    /**
     * Clamps the shown value into [minNum, maxNum]; for example 150 with 0..100 becomes 100, and
     * -20 becomes 0. An empty label is left empty, and a non-numeric label throws
     * NumberFormatException. inputValue is left untouched.
     */
    static void clampInput(final UIPartsNumCountUpDownEditDialog dialog) {
		String title = dialog.getTitle();
		if (!"".equals(title)) {
			int value = Integer.parseInt(title);
			value = Math.min(value, dialog.maxNum);
			value = Math.max(value, dialog.minNum);
		    dialog.numLabel.setTitle(String.valueOf(value));
		}
	}
    
    /**
     * Resets both the typed value and the label, so the next digit starts a new number.
     */
    static void clearInput(final UIPartsNumCountUpDownEditDialog dialog) {
		dialog.inputValue = null;
		dialog.numLabel.setTitle("");
		dialog.numLabel.repaint();
	}
    
    static Vector getCodeTables(final UIPartsNumCountUpDownEditDialog dialog) {
		return dialog.codeTables;
	}

    /**
     * Builds the next candidate from the absolute typed value plus the digit, for example 12 and
     * "3" give "123". It rejects the digit once the value's text, including any minus sign,
     * reaches the digit limit: with max 9, a typed 7 blocks any further digit.
     */
    static void appendDigit(final UIPartsNumCountUpDownEditDialog dialog,
            final String digit) {
		int tempint = dialog.inputValue != null ? dialog.inputValue.intValue() : 0;
		int digitCount = (dialog.inputValue == null ? 0 : dialog.inputValue.toString().length());
	    if (dialog.positive && digitCount >= dialog.maxDigits
	        || !dialog.positive && digitCount >= dialog.minDigits) {
	        return;
	    }
	    // A NumberFormatException here, raised only for text beyond the long range, leaves the
	    // value and the label unchanged.
	    try {
	        tempint = Math.abs(tempint);
	        String templong = tempint + digit;
	        if (dialog.positive) {
	        	long tempNum = Long.parseLong(templong);
	            // With minNum above zero, a leading zero is rejected, because 0 can never start a
	            // valid value.
	            if (dialog.minNum>0&&tempNum==0) {
	            	return;
	            }
	            
	            // Values above max are capped. When min and max have the same text length, a
	            // candidate of that full length is raised to min; for example, with 150..300,
	            // typing 1, 2, 0 gives 120, which becomes 150.
	            if (tempNum > dialog.maxNum) {
	            	tempNum = dialog.maxNum;
	            } else if (String.valueOf(dialog.minNum).length() == String.valueOf(dialog.maxNum).length()) {
	            	if (String.valueOf(tempNum).length()==String.valueOf(dialog.minNum).length()) {
	            		tempNum = tempNum < dialog.minNum&&dialog.minNum > 0 ? dialog.minNum : tempNum;
				}
			}
	            dialog.inputValue = new Integer(new Long(tempNum).intValue());
	        } else {
	        	// The negative mirror of the branch above: the minus sign is prepended, so
	        	// -300..-150 turns a full-length -120 into -150, and a value below min is raised
	        	// to min.
	        	long tempNum = Long.parseLong("-"+templong);
	            if (dialog.maxNum<0&&tempNum==0) {
	            	return;
	            }
	            
	            if (tempNum < dialog.minNum) {
	            	tempNum = dialog.minNum;
	            } else if (String.valueOf(dialog.minNum).length() == String.valueOf(dialog.maxNum).length()) {
	            	if (String.valueOf(tempNum).length()==String.valueOf(dialog.maxNum).length()) {
	            		tempNum = tempNum > dialog.maxNum&&dialog.maxNum < 0 ? dialog.maxNum : tempNum;
				}
			}
	            dialog.inputValue = new Integer(new Long(tempNum).intValue());
	        }
	    } catch (NumberFormatException e) {
	        return;
	    }
	    // The label shows the new typed value, replacing the initial or clamped text that was
	    // there before.
	    dialog.numLabel.setTitle(dialog.inputValue.toString());
	    dialog.numLabel.repaint();
	}

    static UIPartsActionListener findChangListener(final UIPartsNumCountUpDownEditDialog dialog) {
		return dialog.changeListener;
	}
    
    // シャープボタンのアクションリスナー
    private final class ConfirmActionListener implements UIPartsActionListener {

		public final void actionPerformed(final ActionEvent event)
				throws UIPartsException {
			// Confirms like the OK button: clamps, calls the OK callback, then the change
			// listener.
			UIPartsNumCountUpDownEditDialog.this.clampInput(thisDialog);
			// The sharp button confirms like OK and calls the OK listener when one is set.
			if (UIPartsNumCountUpDownEditDialog.this.callBackOkActionListener != null)
				UIPartsNumCountUpDownEditDialog.this.callBackOkActionListener
						.actionPerformed(new ActionEvent((UIPartsDialogImpl)UIPartsNumCountUpDownEditDialog.this.thisDialog));
			if (UIPartsNumCountUpDownEditDialog.findChangListener(thisDialog) != null) {
				findChangListener(thisDialog).actionPerformed(
						new ActionEvent((UIPartsDialogImpl)thisDialog));
			}

		}

		public final void postCleaning() {
		}

	}

    // クリアボタンのアクションリスナー
    private final class ClearActionListener implements UIPartsActionListener {

	public final void actionPerformed(ActionEvent event)
			throws UIPartsException {
		// Clears the value, then calls the change listener if one is set.
		UIPartsNumCountUpDownEditDialog.this.clearInput(thisDialog);
		if (UIPartsNumCountUpDownEditDialog.findChangListener(thisDialog) != null) {
			findChangListener(thisDialog).actionPerformed(
					new ActionEvent((UIPartsDialogImpl)thisDialog));
		}
	}

	public final void postCleaning() {
	}

}
    
    // 正負切替ボタンのアクションリスナー
    private final class SignToggleActionListener implements UIPartsActionListener {

	/**
	 * The flag flips even when the label is empty, so it sets the sign for the next digits typed.
	 */
	public final void actionPerformed(ActionEvent event) {
		setPositive(thisDialog, !isPositive(thisDialog));
		String title = thisDialog.getTitle();
		if ("".equals(title)) {
			return;
		}
		// Parsed outside the try, so a non-numeric label throws out of the handler before the
		// finally block can reset the input.
		int value = Integer.parseInt(title);
		try {
			if (isPositive(thisDialog)) {
				// Integer.MIN_VALUE has no positive int counterpart and Math.abs leaves it
				// negative, so it is mapped to MAX_VALUE before the cap to max.
				value = (value==Integer.MIN_VALUE) ? Integer.MAX_VALUE : Math.abs(value);
				value = Math.min(value, getMaxNumOf(thisDialog));
			} else {
				// Prepends a minus to the current text, so 7 becomes -7, and -7 is raised to -5
				// when min is -5. A label that is already negative gives "--7", which fails to
				// parse, and the label is left unchanged.
				value = Integer.parseInt("-"+value);
				value = Math.max(value, getMinNumOf(thisDialog));
			}
			getNumLabel(thisDialog).setTitle(String.valueOf(value));
			getNumLabel(thisDialog).repaint();
		} catch (NumberFormatException e) {
			return;
		} finally {
			// Runs on success and on a parse failure inside the try, so the next digit starts a
			// new number instead of appending to the toggled one.
			resetInput(thisDialog, null);
		}
		
	}

	public final void postCleaning() {
	}

}
    static boolean setPositive(final UIPartsNumCountUpDownEditDialog dialog, final boolean positive) {
		return dialog.positive = positive;
	}

    /**
     * The inputValue argument is not used; the typed value is always set to null.
     */
    static Integer resetInput(final UIPartsNumCountUpDownEditDialog dialog,final Integer inputValue) {
		return dialog.inputValue = null;
	}
    static UIPartsLabelImpl getNumLabel(final UIPartsNumCountUpDownEditDialog dialog) {
		return dialog.numLabel;
	}

    static int getMinNumOf(final UIPartsNumCountUpDownEditDialog dialog) {
		return dialog.minNum;
	}

    static int getMaxNumOf(final UIPartsNumCountUpDownEditDialog dialog) {
		return dialog.maxNum;
	}

    static boolean isPositive(final UIPartsNumCountUpDownEditDialog dialog) {
		return dialog.positive;
	}


	
}
