/*
 * Edits a button's text through the panel's soft keyboard, through inline typing from a USB
 * keyboard into an overlay cursor label, or through a USB keyboard dialog. computeOpenMode picks
 * the input from the USB connection, the sharp-key state and the dialog flag, and buttonAction and
 * openDialog open it. The listener classes, cancelAction and focusOut then commit or discard the
 * entry, update inputFullText and the title, and notify the close, OK, cancel or first-OK
 * listeners. With retype set, the first entry goes to firstValue and a RetypeThread opens a second
 * input. setOpenMode registers this part with UIPartsSystem while an input is open.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardString;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardStringEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardStringListener;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Language;
import jp.co.velralio.dsdk.panel.SoftKeyboard;
import jp.co.velralio.dsdk.panel.SoftKeyboardOpenException;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.extra.SoftKeyboardCloseOption;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Focusable;
import jp.co.velralio.xgp.common.uipartsforxg.LanguageManager;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsDialog;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsUsbKeyboardDialog;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.util.StringUtility;

/**
 * <p>
 * [機能概要]<br>
 * テキスト編集ボタンクラス
 * </p>
 */
public class UIPartsTextEditableButton extends UIPartsEditableBaseLabel implements Focusable {

    /**
     * Starting limit for skbMaxLength. setSkbMaxLength keeps any accepted value between 1 and
     * SOFT_KEYBOARD_INPUT_MAX_NUMBER (256), so this default of 128 sits inside that range.
     */
    private static final int DEFAULT_MAX_LENGTH = 128;

    /**
     * [機能概要]<br>
     * 表示の *
     */
    public static final char PATTERN = '*';
    /**
     * [機能概要]<br>
     * SkbMaxLengthの属性名
     */
    public static final String ATTR_SKB_MAXLENGTH = AttributesConstant.ATTR_SKB_MAXLENGTH;
    /**
     * [機能概要]<br>
     * Titleの属性名
     */
    public static final String ATTR_TITLE = AttributesConstant.ATTR_TITLE;
    /**
     * [機能概要]<br>
     * Languageの属性名
     */
    public static final String ATTR_SKB_LANGUAGE = AttributesConstant.ATTR_SKB_LANGUAGE;
    /**
     * [機能概要]<br>
     * inputFullTextの属性名
     */
    public static final String ATTR_INPUTFULLTEXT = AttributesConstant.ATTR_INPUTFULLTEXT;
    /**
     * [機能概要]<br>
     * Passwordの属性名
     */
    public static final String ATTR_SKB_PWFLAG = AttributesConstant.ATTR_SKB_PWFLAG;
    
    /**
     * [機能概要]<br>
     * ソフトキーボードのフィードバック属性名
     */
    public static final String ATTR_SKB_FEEDBACK = AttributesConstant.ATTR_SKB_FEEDBACK;
    
    
    /**
     * [機能概要]<br>
     * OKイベント
     */
    public static final String ACTION_OK = AttributesConstant.ACTION_OK;
    /**
     * [機能概要]<br>
     * CANCELイベント
     */
    public static final String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;
    /**
     * [機能概要]<br>
     * キーボードダイアログオープンイベント
     */
    public static final String ACTION_DLG_OPEN = AttributesConstant.ACTION_DLG_OPEN;
    /**
     * [機能概要]<br>
     * キーボードダイアログクローズイベント
     */
    public static final String ACTION_DLG_CLOSE = AttributesConstant.ACTION_DLG_CLOSE;
    /**
     * [機能概要]<br>
     * 許可する入力文字数
     */
    private int skbMaxLength = DEFAULT_MAX_LENGTH;
    /**
     * [機能概要]<br>
     * キーボードタイトル
     */
    private String skbTitle = "";
    /**
     * [機能概要]<br>
     * フルテキスト
     */
    private String inputFullText = "";
    /**
     * [機能概要]<br>
     * 表示する言語
     */
    private Language language;
    
    /**
     * [機能概要]<br>
     * 再入力用タイトル
     */
    public static final String ATTR_RETYPE_TITLE = AttributesConstant.ATTR_RETYPE_TITLE;
    /**
     * [機能概要]<br>
     * 1回目の入力完了時のイベント
     */
    public static final String ACTION_FIRST_OK = AttributesConstant.ACTION_FIRST_OK;
    /**
     * [機能概要]<br>
     * 再入力時初回入力値
     */
    public static final String ATTR_FIRST_VALUE = AttributesConstant.ATTR_FIRST_VALUE;
    /**
     * [機能概要]<br>
     * 再入力フラグ
     */
    public static final String ATTR_RETYPE = AttributesConstant.ATTR_RETYPE;
    /**
     * [機能概要]<br>
     * USBキーボードダイアログ有効フラグ
     */
    public static final String ATTR_USB_KEYBOARD_DIALOG_TYPE = AttributesConstant.ATTR_USB_KEYBOARD_DIALOG_TYPE;
    /**
     * [機能概要]<br>
     * ソフトキーボードの最大文字数
     */
    public static final int SOFT_KEYBOARD_INPUT_MAX_NUMBER = 256;
    /**
     * [機能概要]<br>
     * OKイベントリスナー
     */
    private UIPartsActionListener okListener;
    /**
     * [機能概要]<br>
     * CANCELイベントリスナー
     */
    private UIPartsActionListener cancelListener;
    /**
     * [機能概要]<br>
     * Password表示時のフラグ<br>
     * true | falseで設定
     */
    private boolean passwordFlag;
    /**
     * [機能概要]<br>
     * 再入力時1回目の入力値
     */
    private String firstValue;
    /**
     * [機能概要]<br>
     * 再入力時ダイアログのタイトルテキスト
     */
    private String retypeTitle;
    /**
     * [機能概要]<br>
     * 再入力フラグ<br>
     * true | falseで設定<br>
     * true  : 再入力を行う<br>
     * false : 再入力を行わない (デフォルト)
     */
    private boolean retype;
    /**
     * [機能概要]<br>
     * 再入力不一致時のエラーダイアログ
     */
    private UIPartsDialog validateDialog;
    /**
     * [機能概要]<br>
     * USBキーボード入力ダイアログ
     */
    private UIPartsUsbKeyboardDialog usbDialog;
    /**
     * [機能概要]<br>
     * USBキーボード入力用文字列
     */
    private KeyboardString keyboardString;
    /**
     * [機能概要]<br>
     * 属性のキーリスト
     */
    private static final String[] attributeKeys = new String[] {
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        UIPartsComponentListImpl.ATTR_FONT,
        UIPartsEditableBaseLabel.ATTR_ALIGNMENT,
        UIPartsEditableBaseLabel.ATTR_TEXT,
        UIPartsEditableBaseLabel.ATTR_SHAPE,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_NONE,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_NONE,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INVERSE,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INVERSE,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_GRAY,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_GRAY,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INV_GRAY,
        UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INV_GRAY,
        UIPartsEditableBaseLabel.ATTR_DISPLAY_TEXT,

         UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X,           //ラベル表示エリア＆表示位置の指定（Ｘ位置）
         UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y,           //ラベル表示エリア＆表示位置の指定（Ｙ位置）
         UIPartsEditableBaseLabel.ATTR_LABEL_RECT_W,           //ラベル表示エリア＆表示位置の指定（幅）
         UIPartsEditableBaseLabel.ATTR_LABEL_RECT_H,           //ラベル表示エリア＆表示位置の指定（高さ）

        ATTR_SKB_MAXLENGTH,
        ATTR_TITLE,
        ATTR_SKB_LANGUAGE,
        ATTR_INPUTFULLTEXT,
        ATTR_SKB_PWFLAG,
        ATTR_SKB_FEEDBACK,
        
        UIPartsEditableBaseLabel.ATTR_INVARIABLE_SHAPE,
        ATTR_USB_KEYBOARD_DIALOG_TYPE
    };

    /**
     * [概要] <br>
     * ロケール文字列と言語の対応表
     * 
     */

    private static final Object[][] languageTable = { { "cs_CZ", Language.cs }, { "da_DK", Language.da },
            { "nl_NL", Language.nl }, { "en_US", Language.en }, { "fi_FI", Language.fi }, { "fr_FR", Language.fr },
            { "de_DE", Language.de }, { "hu_HU", Language.hu }, { "it_IT", Language.it }, { "ja_JP", Language.ja }, 
            { "ko_KR", Language.ko }, { "no_NO", Language.no }, { "pl_PL", Language.pl }, { "pt_PT", Language.pt }, 
            { "zh_CN", Language.zhCN }, { "es_ES", Language.es }, { "sv_SE", Language.sv }, { "zh_TW", Language.zhTW }, 
            { "tr_TR", Language.tr }, { "ru_RU", Language.ru }, { "auto", Language.auto } };

    /**
     * 属性のキーリストを取得する.<br>
     * 
     * @return 属性のキーリスト
     */
    public List getKeyList() {
        // Arrays.asList returns a fixed-size view backed by the shared static attributeKeys array.
        // Add or remove on the result throws UnsupportedOperationException, and set would alter
        // the list seen by every instance. getAttribute and setAttributes also handle keys absent
        // from this list, such as ATTR_RETYPE, ATTR_RETYPE_TITLE and ATTR_FIRST_VALUE.
        return Arrays.asList(attributeKeys);
    }

    /**
     * [機能概要]<br>
     * フィードバック有効フラグ
     */
    private boolean feedback;
    /**
     * [機能概要]<br>
     * 入力ステータス変更時動作フラグ
     */
    private boolean dlgFlg;
    
    // ------------------------------------------------------------------------
    //  Constructor & Destructor
    // ------------------------------------------------------------------------
    /**
     * インスタンス作成.<br>
     * 
     */
    public UIPartsTextEditableButton() {

        // The keyboard language is chosen in two steps: the system locale may be remapped through
        // the soft-key map, then the resulting string is turned into a Language. A null map, an
        // empty map, or a map without an entry for the locale all leave the locale string as it
        // is. Example: locale "ja_JP" with a map entry "ja_JP" -> "en_US" gives lang "en_US".
        String locale = UIPartsSystem.getInstance().getLanguage();
        Map softKeyMap = UIPartsSystem.getInstance().getSoftKeyKind();
        String lang;
        if (softKeyMap == null) {
            lang = locale;
        } else if (softKeyMap.size() == 0) {
            lang = locale;
        } else {
            // Map values are cast to String, so a non-String value for this locale throws
            // ClassCastException out of the constructor.
            lang = (String) softKeyMap.get(locale);
            if (lang == null) {
                lang = locale;
            }
        }

        // 対応表に無い場合はLanguageManagerから取得する
        Language setLang = null;

        // Exact, case-sensitive match against the first column of languageTable; the first hit
        // wins and stops the scan. Example: "en_US" selects Language.en, while "en" or "EN_US"
        // finds nothing here.
        for (int i = 0; i < languageTable.length; i++) {
            String key = (String) languageTable[i][0];
            if (key.equals(lang)) {
                setLang = (Language) languageTable[i][1];
                break;
            }
        }
        // Any string not in the table, including short forms without a country part, is resolved
        // by LanguageManager instead. setSkbLanguage uses the same lookup for every value.
        if (setLang == null) {
            setLang = LanguageManager.getInstance().getLanguage(lang);
        }

        this.language = setLang;
        this.passwordFlag = false;
        this.firstValue = "";
        this.retypeTitle = "";
        this.retype = false;
        this.validateDialog = null;
        this.keyboardString = null;
        // self is cleared here and assigned at the end of the constructor. Every listener
        // notification in this class uses self as the event source, so events raised from the
        // inner listener classes still carry this button.
        this.self = null;
        this.dlgFlg = true;
        this.feedback = true;
        this.skbSoftKeyboard = null;
        this.skbRetypeSoftKeyboard = null;
        // The mode field is written directly rather than through setOpenMode, so constructing a
        // button never registers or unregisters it with UIPartsSystem as the part being edited.
        this.skbOpenMode = OPEN_NP;
        this.skbLabel = null;
        this.skbkeyinput = null;
        this.skbUsbDlgFlg = false;
        this.setShapeString("uiparts.texteditablebutton.shape.BASE");
        this.self = this;

        // super.setActionListener is called because this class overrides setActionListener and
        // stores ACTION_BTN listeners in buttonListener instead. Going through the base class
        // binds the base button press to ButtonActionListener, while buttonListener is only
        // notified later, when an input is opened.
        super.setActionListener(UIPartsEditableBaseLabel.ACTION_BTN, new ButtonActionListener());

    }

    /**
     * 許可する入力文字数を取得する.<br>
     * 
     * @return 許可する入力文字数<br>
     */
    public int getSkbMaxLength() {
        return skbMaxLength;
    }

    /**
     * 許可する入力文字数を設定する.<br>
     * 
     * @param x : 長さ
     */
    public void setSkbMaxLength(int x) {
        // Values above 256 are clamped to 256, and positive values up to 256 are taken as given.
        // Zero or negative values are ignored, so the previous limit stays. Example: 300 stores
        // 256, 50 stores 50, and -1 leaves 128. Text already in inputFullText is not rechecked
        // against the new limit.
        if (x > SOFT_KEYBOARD_INPUT_MAX_NUMBER) {
            this.skbMaxLength = SOFT_KEYBOARD_INPUT_MAX_NUMBER;
        } else if (x > 0) {
            this.skbMaxLength = x;
        }
    }

    /**
     * キーボードタイトルを取得する.<br>
     * 
     * @return キーボードタイトル<br>
     */
    public String getSkbTitle() {
        return skbTitle;
    }

    /**
     * キーボードタイトルを設定する.<br>
     * 
     * @param x : キーボードタイトル
     */
    public void setSkbTitle(String x) {
        // Null or empty titles are ignored, so once set, the keyboard title cannot be cleared back
        // to the empty default through this setter or the ATTR_TITLE attribute.
        if (x == null || x.length() <= 0) {
            return;
        }

        this.skbTitle = x;
    }

    /**
     * フルテキストを取得する.<br>
     * 
     * @return フルテキスト<br>
     */
    public String getInputFullText() {
        return inputFullText;
    }

    /**
     * フルテキストを設定する.<br>
     * 
     * @param x : フルテキスト
     * @param displayFlag : 表示フラグ true | falseで設定
     */
    public void setInputFullText(String x, boolean displayFlag) {
        // A null value is ignored and leaves both the stored text and the shown title unchanged.
        // Otherwise the text passes through StringUtility.checkStringByLength with the current
        // skbMaxLength before it is stored.
        if (x == null) {
            return;
        }

        this.inputFullText = StringUtility.checkStringByLength(x, this.skbMaxLength);

        //パスワード表示
        String text = null;
        // In password mode the button shows a PATTERN fill of the stored text, and otherwise the
        // text itself. inputFullText keeps the real value, so getValue is not affected by masking.
        if (this.passwordFlag) {
            text =
                    StringUtility
                            .Fill(this.getInputFullText(), UIPartsTextEditableButton.PATTERN);
        } else {
            text = this.getInputFullText();
        }
        setTitle(text);

        // displayFlag only controls the repaint. The title is updated either way, so callers
        // passing false, as setValue does, see the new text at the next repaint.
        if (displayFlag == true) {
            repaint();
        }
    }

    /**
     * okリスナを設定する.<br>
     * 
     * @param x : okリスナ
     */
    public void setOKListener(UIPartsActionListener x) {
        // Null is ignored, so the OK listener can only be cleared through
        // removeActionListener(ACTION_OK); the cancel setter below follows the same rule.
        if (x == null) {
            return;
        }
        this.okListener = x;
    }

    /**
     * cancelリスナを設定する.<br>
     * 
     * @param x : cancelリスナ
     */
    public void setCancelListener(UIPartsActionListener x) {
        if (x == null) {
            return;
        }
        this.cancelListener = x;
    }

    /**
     * ソフトキーボードの言語を取得する.<br>
     * 
     * @return ソフトキーボードの言語
     */
    public String getSkbLanguage() {

        return this.language.toString();
    }

    /**
     * ソフトキーボードの言語を設定する.<br>
     * 
     * @param x : ソフトキーボードの言語
     */
    public void setSkbLanguage(String x) {
        // Unlike the constructor, this path skips languageTable and hands every string,
        // locale-style or not, straight to LanguageManager, storing the result as returned.
        Language setLang = LanguageManager.getInstance().getLanguage(x);
        this.language = setLang;
    }

    /**
     * Known keys are applied here and removed from the trimmed map, so super.setAttributes only
     * receives the rest. ATTR_INPUTFULLTEXT is applied before ATTR_SKB_MAXLENGTH and
     * ATTR_SKB_PWFLAG. A full text in the same map is therefore checked against the previous
     * length limit and shown with the previous password setting. A password flag of true masks the
     * title afterwards.
     */
    @Override
    public void setAttributes(Map attributes) throws UIPartsException {

        // 属性マップを整える
        attributes = PartsUtil.trimAttributeMap(attributes);

        // 属性値を設定する
        if (attributes.containsKey(ATTR_SKB_LANGUAGE)) {
            this.setSkbLanguage((String) attributes.get(ATTR_SKB_LANGUAGE));
            attributes.remove(ATTR_SKB_LANGUAGE);
        }
        if (attributes.containsKey(ATTR_TITLE)) {
            this.setSkbTitle((String) attributes.get(ATTR_TITLE));
            attributes.remove(ATTR_TITLE);
        }

        if (attributes.containsKey(ATTR_RETYPE_TITLE)) {
            this.retypeTitle = (String) attributes.get(ATTR_RETYPE_TITLE);
            attributes.remove(ATTR_TITLE);
        }

        if (attributes.containsKey(ATTR_INPUTFULLTEXT)) {
            this.setInputFullText((String) attributes.get(ATTR_INPUTFULLTEXT), true);
            attributes.remove(ATTR_INPUTFULLTEXT);
        }
        // A value that is not an integer string becomes a BAD_PARAMETER UIPartsException. In that
        // case the keys after this one are not applied and super.setAttributes is not reached,
        // while the keys already handled above keep their new values.
        if (attributes.containsKey(ATTR_SKB_MAXLENGTH)) {
            try {
                this.setSkbMaxLength(
                        Integer.parseInt((String) attributes.get(ATTR_SKB_MAXLENGTH)));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                        "ATTR_SKB_MAXLENGTH is wrong.");
            }
            attributes.remove(ATTR_SKB_MAXLENGTH);
        }
        if (attributes.containsKey(ATTR_SKB_PWFLAG)) {
            // Boolean.valueOf yields true only for "true" in any letter case; "1", "yes" or a null
            // value all give false. The feedback, retype and USB dialog flags below use the same
            // parsing.
            this.setPasswordFlag(
                    Boolean.valueOf((String) attributes.get(ATTR_SKB_PWFLAG)).booleanValue());
            attributes.remove(ATTR_SKB_PWFLAG);
        }
        if (attributes.containsKey(ATTR_SKB_FEEDBACK)) {
            this.setFeedback(
                    Boolean.valueOf((String) attributes.get(ATTR_SKB_FEEDBACK)).booleanValue());
            attributes.remove(ATTR_SKB_FEEDBACK);
        }
        if (attributes.containsKey(ATTR_RETYPE)) {
            this.retype = Boolean.valueOf((String) attributes.get(ATTR_RETYPE)).booleanValue();
            attributes.remove(ATTR_RETYPE);
        }

        if (attributes.containsKey(ATTR_USB_KEYBOARD_DIALOG_TYPE)) {
            this.setUSBDialogMode(
                    Boolean.valueOf((String) attributes.get(ATTR_USB_KEYBOARD_DIALOG_TYPE)).booleanValue());
            attributes.remove(ATTR_USB_KEYBOARD_DIALOG_TYPE);
        }

        super.setAttributes(attributes);
    }

    /**
     * 属性値を読み込む.<br>
     * 
     * @param key : 属性のキー
     * @return 属性値
     */
    public String getAttribute(String key) {

        // Each key handled by setAttributes is answered from the field it sets, with booleans and
        // the length returned as strings such as "true" or "128". ATTR_FIRST_VALUE is read-only
        // here and holds the first entry of a retype sequence. Unknown keys go to the base class.
        // A null key throws NullPointerException at the first equals call.
        if (key.equals(ATTR_SKB_LANGUAGE)) {
            return getSkbLanguage();
        }

        else if (key.equals(ATTR_TITLE)) {
            return getSkbTitle();
        }
        else if (key.equals(ATTR_RETYPE_TITLE)) {
            return this.retypeTitle;
        }

        else if (key.equals(ATTR_INPUTFULLTEXT)) {
            return getInputFullText();
        }

        else if (key.equals(ATTR_SKB_MAXLENGTH)) {
            return String.valueOf(getSkbMaxLength());
        }

        else if (key.equals(ATTR_SKB_PWFLAG)) {
            return String.valueOf(isPasswordFlag());
        }

        else if (key.equals(ATTR_SKB_FEEDBACK)) {
            return String.valueOf(isFeedback());
        }

        else if (key.equals(ATTR_RETYPE)) {
            return String.valueOf(retype);
        }

        else if (key.equals(ATTR_FIRST_VALUE)) {
            return this.firstValue;
        }

        else if (key.equals(ATTR_USB_KEYBOARD_DIALOG_TYPE)) {
            return String.valueOf(isUSBDialogMode());
        }

        else {
            return super.getAttribute(key);
        }
    }

    /**
     * イベントを発行する.<br>
     * 
     * @param actionKey : イベントキー
     */
    public void sendEvent(String actionKey) throws UIPartsException {
        // The mode is computed from the connection and sharp-key state at the moment of the call.
        // The same event can therefore open different inputs depending on whether a USB keyboard
        // is attached.
        sendEvent(actionKey, this.computeOpenMode());
    }

    /**
     * イベントを発行する.<br>
     * 
     * @param key : イベントキー
     * @param openMode : 表示モード
     */
    public void sendEvent(String key, int openMode) throws UIPartsException {
        // ACTION_BTN opens an input. ACTION_CANCEL and ACTION_OK both close the open input through
        // cancelAction: rollBack true discards the entry and false commits it. Other keys are
        // ignored. After opening the soft keyboard, the calling thread sleeps 500 ms (100 * 5); an
        // interrupt ends that wait early, but the keyboard has already been opened.
        if (key.equals(UIPartsEditableBaseLabel.ACTION_BTN)) {
            this.buttonAction(openMode);
            if (openMode == OPEN_SK) {
                try {
                    Thread.sleep(100 * 5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } else if (key.equals(ACTION_CANCEL)) {
            this.cancelAction(true);
        } else if (key.equals(ACTION_OK)) {
            this.cancelAction(false);
        }
    }

    /**
     * 表示中の入力を閉じる.<br>
     * 
     * @param rollBack : 元に戻すか
     */
    private void cancelAction(boolean rollBack) {

        // Which input is closed depends on the stored open mode, not on the current connection
        // state, so the close matches what buttonAction opened.
        int openMode = this.getOpenMode();

        // Both references can be set at once. The retype keyboard is closed first and the main
        // keyboard second, so when both exist softKeyBoard ends as the main one. That is the
        // keyboard whose text handleKeyEvent reads on commit.
        if ( openMode == OPEN_SK && (this.skbRetypeSoftKeyboard != null || this.skbSoftKeyboard != null) ) {
            // ソフトキーボードが開いているか、再入力ソフトキーボードが開いているか
            SoftKeyboard softKeyBoard = null;

            // 再入力のソフトキーボードが表示されている場合再入力キーボードを閉じる
            if( this.skbRetypeSoftKeyboard != null ){
                SoftKeyboardCloseOption.close(this.skbRetypeSoftKeyboard);
                softKeyBoard = this.skbRetypeSoftKeyboard;
                this.skbRetypeSoftKeyboard = null;
            }

            // ソフトキーボードが表示されている場合ソフトキーボードを閉じる
            if( this.skbSoftKeyboard != null ){
                SoftKeyboardCloseOption.close(this.skbSoftKeyboard);
                softKeyBoard = this.skbSoftKeyboard;
                this.skbSoftKeyboard = null;
            }

            // If dialogCloseListener throws, the catch below swallows it and neither the commit
            // nor the cancel step runs. The open mode then stays OPEN_SK although the keyboards
            // are already closed and their references cleared.
            try {
                if (this.dialogCloseListener != null) {
                    this.dialogCloseListener.actionPerformed(new ActionEvent(this.self));
                }
                // On commit, handleKeyEvent copies the keyboard text into inputFullText, fires the
                // OK listener, restores the old text if a listener throws, and resets the mode, so
                // nothing more is needed here.
                if (!rollBack) {
                    this.handleKeyEvent(new KeyEvent(softKeyBoard, -1));
                    return;
                }
                new KeyEvent(softKeyBoard, -1);
                // On rollback, inputFullText is left as it was; finishCancel only notifies
                // listeners and resets the open mode to OPEN_NP.
                this.finishCancel();
            } catch (UIPartsException e) {
                // 特に処理なし
            }
        }
        // --- ソフトキーボード(表示時 | 再入力中) ここまで ---

        else if (openMode == OPEN_USB_KEY && (this.keyboardString != null || this.usbDialog != null)) {
            // Inline USB editing is closed with focusOut(false) for both rollBack values, which
            // redisplays the stored text, notifies the cancel listener and drops the mode to
            // OPEN_NP. The usbDialog test also matches the second entry of an inline retype
            // sequence, which opens a USB dialog while the mode stays OPEN_USB_KEY.
            this.focusOut(false);
        } else if (openMode == OPEN_USB_DLG && this.usbDialog != null) {
            // The dialog is torn down and its reference cleared before any listener runs, so
            // listener code sees no open dialog. Unlike the dialog's own OK listener, this path
            // does not copy the dialog value into inputFullText; rollBack only picks whether the
            // cancel or the OK listener is notified.
            this.usbDialog.dispose();
            this.usbDialog.destroy();
            this.usbDialog = null;
            try {

                if (this.dialogCloseListener != null) {
                    this.dialogCloseListener.actionPerformed(new ActionEvent(this.self));
                }

                if (rollBack) {
                    if (this.cancelListener != null) {
                        this.cancelListener.actionPerformed(new ActionEvent(this.self));
                    }
                } else {
                    if (this.okListener != null) {
                        this.okListener.actionPerformed(new ActionEvent(this.self));
                    }
                }
            } catch (UIPartsException e) {
                // 例外時特に処理なし
            }
            // Reached even when a listener throws, because the catch above swallows the exception.
            this.setOpenMode(OPEN_NP);
        }
    }

    /**
     * actionListenerを設定する.<br>
     * 
     * @param key : 属性値のキー
     * @param actionListener ：actionListener <br>
     */
    public void setActionListener(String key, UIPartsActionListener actionListener) {
        // Keys not listed are ignored. ACTION_OK and ACTION_CANCEL go through setters that ignore
        // null, whereas the other keys store whatever is passed, null included.
        if (key.equals(UIPartsEditableBaseLabel.ACTION_BTN)) {
            this.buttonListener = actionListener;
        } else if (key.equals(ACTION_OK)) {
            this.setOKListener(actionListener);
        } else if (key.equals(ACTION_CANCEL)) {
            this.setCancelListener(actionListener);
        } else if (key.equals(ACTION_DLG_OPEN)) {
            this.dialogOpenListener = actionListener;
        } else if (key.equals(ACTION_DLG_CLOSE)) {
            this.dialogCloseListener = actionListener;
        }
        else if (key.equals(ACTION_FIRST_OK)) {
            this.firstOkListener = actionListener;
        }
    }

    /**
     * actionListenerのキーリストを取得 する.<br>
     * 
     * @return actionListenerのキーリスト<br>
     */
    public String[] getActionKeys() {
        // A new array is built on each call, so callers may change the returned array without
        // affecting later calls.
        String[] rtn = new String[] {
            UIPartsEditableBaseLabel.ACTION_BTN,
            ACTION_OK,
            ACTION_CANCEL,
            ACTION_DLG_OPEN,
            ACTION_DLG_CLOSE
        };
        return rtn;
    }

    /**
     * actionListenerを削除する.<br>
     * 
     * @param key : アクションのキー <br>
     */
    public void removeActionListener(String key) {
        // Unlike setActionListener, this clears the OK and cancel listeners directly, which is the
        // only way to unset them; unknown keys are ignored.
        if (key.equals(UIPartsEditableBaseLabel.ACTION_BTN)) {
            this.buttonListener = null;
        } else if (key.equals(ACTION_OK)) {
            this.okListener = null;
        } else if (key.equals(ACTION_CANCEL)) {
            this.cancelListener = null;
        } else if (key.equals(ACTION_DLG_OPEN)) {
            this.dialogOpenListener = null;
        } else if (key.equals(ACTION_DLG_CLOSE)) {
            this.dialogCloseListener = null;
        } else if (key.equals(ACTION_FIRST_OK)) {
            this.firstOkListener = null;
        }
    }

    /**
     * アクションキーに応じたリスナを取得する.<br>
     * 
     * @param key : アクションのキー <br>
     * @return 対応するactionListner
     */
    public UIPartsActionListener getActionListener(String key) {
        // Returns null both for an unset listener and for a key this class does not handle.
        if (key.equals(UIPartsEditableBaseLabel.ACTION_BTN)) {
            return this.buttonListener;
        } else if (key.equals(ACTION_OK)) {
            return this.okListener;
        } else if (key.equals(ACTION_CANCEL)) {
            return this.cancelListener;
        } else if (key.equals(ACTION_DLG_OPEN)) {
            return this.dialogOpenListener;
        } else if (key.equals(ACTION_DLG_CLOSE)) {
            return this.dialogCloseListener;
        }
        else if (key.equals(ACTION_FIRST_OK)) {
            return this.firstOkListener;
        }
        else {
            return null;
        }

    }

    /**
     * Passwordモードに設定する.<br>
     * 
     * @param flag : True=設定する False=設定しない
     */
    public void setPasswordFlag(boolean flag) {
        // Turning the flag on masks the current title at once. Turning it off does not restore the
        // plain text; that only reappears when setInputFullText or displayText next rewrites the
        // title from inputFullText.
        if (flag == true) {
            this.setTitle(StringUtility.Fill(this.getTitle(), PATTERN));
        }
        this.passwordFlag = flag;
    }

    /**
     * Passwordモードか否かををチェックする.<br>
     * 
     * @return True=Password | False= 通常モード
     */
    public boolean isPasswordFlag() {
        return this.passwordFlag;
    }

    /**
     * 表示値を取得する.<br>
     * 
     * @return 表示値
     */
    public String getValue() {
        return this.getInputFullText();

    }

    /**
     * 値をセットする.<br>
     * 
     * @param value : 表示値<br>
     */
    public void setValue(String value) {
        // Stores the value with displayFlag false, so the title changes but no repaint is
        // requested; a null value is ignored.
        this.setInputFullText(value, false);
    }

    /**
     * コンポーネントを生成する.<br>
     * 
     */
    public void create() {

        // ＵＳＢキーボード入力用ラベルの作成
        if (isUSBDialogMode() == false && skbLabel == null && UIPartsSystem.getInstance().isConnected()) {
            // The inline editing label is built only when dialog mode is off, no label exists yet,
            // and a USB keyboard is connected when create runs. Without the label, computeOpenMode
            // falls back to the USB dialog, so inline editing needs the keyboard attached before
            // create.
            skbLabel = new UIPartsCursorLabel();
            skbLabel.setUnderLinePosition(7);
            Rect rect = this.getRect();
            // The label reuses the button's width and height with its origin at 0,0. It is added
            // as a child of this component below and stays hidden until openKeyboardEditor shows
            // it.
            rect = new Rect(0, 0, rect.getWidth(), rect.getHeight());
            skbLabel.setRect(rect);
            skbLabel.setVisible(false);

            //フィードバックラベルの表示設定
            this.getFeedbackLabel().setVisible(this.isVisible());

            this.add((InternalComponentList) this.skbLabel);
        }

        super.create();

        // Masking is reapplied after super.create has run, so the title is shown as a PATTERN fill
        // whenever the password flag is already on.
        if (this.passwordFlag) {
            //パスワード表示の時だけ伏字にする
            setTitle(StringUtility.Fill(this.getTitle(), PATTERN));

        }
        // With dlgFlg off, presses never open an input (see ButtonActionListener), and the buzzer
        // is cleared by passing null to setBuzzer.
        if (!this.isDlgFlag()) {
            setBuzzer(null);
        }
    }

    /**
     * ボタン押下時に通知するリスナを設定する.<br>
     * 
     * @param pressListener : ボタン押下リスナ
     */
    final void setPressListener(UIPartsActionListener pressListener) {
        // Package-private, so only classes in this package can hook presses. The listener runs on
        // every press while dlgFlg is true, before the open mode is computed.
        this.pressListener = pressListener;
    }

    /**
     * ソフトキーボードクラス.<br>
     */
    private SoftKeyboard skbSoftKeyboard;

    /**
     * 再入力ソフトキーボードクラス
     */
    private SoftKeyboard skbRetypeSoftKeyboard;

    /**
     * 表示モード
     */
    private int skbOpenMode;
    /**
     * 入力モード(通常)
     */
    private static final int OPEN_NP = 0;

    /**
     * 入力モード(ソフトキーボード)
     */
    private static final int OPEN_SK = 1;

    /**
     * 入力モード(ＵＳＢキーボード)
     */
    private static final int OPEN_USB_KEY = 2;

    /**
     * 入力モード(ＵＳＢキーボードダイアログ)
     */
    private static final int OPEN_USB_DLG = 3;

    /**
     * 表示用ラベル
     */
    private UIPartsCursorLabel skbLabel;

    /**
     * ＵＳＢキーボードの最新の入力
     */
    KeyboardInput skbkeyinput;

    /**
     * イベントリスナ
     */
    private UIPartsActionListener buttonListener;

    /**
     * Notified after the first entry of a retype sequence, once firstValue holds it. If it throws
     * UIPartsException, firstValue is reset to the empty string and the second entry is not
     * opened.
     */
    private UIPartsActionListener firstOkListener;
    /**
     * イベントリスナ
     */
    private UIPartsActionListener dialogOpenListener;
    /**
     * イベントリスナ
     */
    private UIPartsActionListener dialogCloseListener;

    /**
     * pressListener
     */
    private UIPartsActionListener pressListener;

    /**
     * Refers to this button once construction finishes. The inner listener classes use it as the
     * event source because their own this would be the listener object.
     */
    private UIPartsTextEditableButton self;

    /**
     * USBキーボードダイアログの表示モード
     */
    private boolean skbUsbDlgFlg;

    /**
     * USBキーボードダイアログを表示するか
     * 
     * @return
     */
    public boolean isUSBDialogMode() {
        return this.skbUsbDlgFlg;
    }

    /**
     * USBキーボードダイアログを表示するかの設定を行う
     * <p>
     * true :表示する false :表示しない
     * <p>
     * 
     * @param t
     */
    public void setUSBDialogMode(boolean t) {
        // computeOpenMode reads this flag on each press, and create reads it once. Setting it to
        // false after create has run does not build the inline label, so computeOpenMode keeps
        // choosing the dialog until a label exists.
        this.skbUsbDlgFlg = t;
    }

    /**
     * @return validateDialog
     */
    public UIPartsDialog getValidateDialog() {
        return validateDialog;
    }

    /**
     * @param validateDialog セットする validateDialog
     */
    public void setValidateDialog(UIPartsDialog validateDialog) {
        this.validateDialog = validateDialog;
    }

    /**
     * @return feedback
     */
    public boolean isFeedback() {
        return feedback;
    }

    /**
     * @param feedback セットする feedback
     */
    public void setFeedback(boolean feedback) {
        // With feedback off, handleKeyEvent and the USB dialog OK path do not redraw confirmed
        // text on the button. focusOutFinal also does not copy the inline editor's text into
        // inputFullText.
        this.feedback = feedback;
    }

    public boolean isDlgFlag() {
        return dlgFlg;
    }

    /**
     * ButtonActionListener checks this on every press. create reads it only once for the buzzer,
     * so a change after create affects presses but not the buzzer.
     */
    public void setDlgFlag(boolean dlgFlg) {
        this.dlgFlg = dlgFlg;
    }

    /**
     * Bound to the base label's ACTION_BTN press. It checks dlgFlg, notifies pressListener with
     * this inner object as the source, then picks the input mode and opens it through
     * buttonAction. postCleaning has nothing to release.
     */
    private final class ButtonActionListener implements UIPartsActionListener {

        ButtonActionListener() {

        }

        public void actionPerformed(ActionEvent e) throws UIPartsException {
            if (dlgFlg) {
                if (pressListener != null) {
                    pressListener.actionPerformed(new ActionEvent(this));
                }
                int mode = computeOpenMode();
                buttonAction(mode);
            }
        }

        public void postCleaning() {

        }
    }

    /**
     * [機能概要]<br>
     * USBキーボードダイアログのOKリスナ
     * 
     */
    private final class UsbDialogOkListener implements UIPartsActionListener {

        /**
         * True for the first dialog of a retype sequence; false for a single entry or for the
         * retype confirmation.
         */
        private boolean first;

        /**
         * インスタンスを作成します.
         */
        public UsbDialogOkListener(boolean first) {
            this.first = first;
        }

        /**
         * アクションイベント処理を行います.
         * @param e アクションイベント
         */
        public void actionPerformed(ActionEvent e) throws UIPartsException {

            // First entry: the dialog value becomes firstValue, and the dialog is torn down before
            // listeners run. The open mode is not reset here because a second dialog follows.
            // RetypeThread calls openDialog with OPEN_USB_DLG, an empty initial text and
            // retypeTitle, and that dialog gets a listener whose first flag is false.
            if (this.first == true) {
                final UIPartsUsbKeyboardDialog dialog = (UIPartsUsbKeyboardDialog) e.getSource();
                firstValue = dialog.getValue();
                dialog.dispose();
                dialog.destroy();
                usbDialog = null;
                try {

                    if (dialogCloseListener != null) {
                        dialogCloseListener.actionPerformed(new ActionEvent(
                                self));
                    }

                    if (firstOkListener != null) {
                        firstOkListener.actionPerformed(new ActionEvent(
                                self));
                    }
                } catch (UIPartsException ee) {
                    // 不一致時の値を初期化
                    firstValue = "";
                    // A throwing listener ends the sequence: no second dialog is opened, and the
                    // open mode is left as buttonAction set it.
                    return;
                }

                // ２回目の表示
                RetypeThread th = new RetypeThread(OPEN_USB_DLG);
                th.start();
            } else {
                // Final entry: the previous text is kept so it can be restored if the close or OK
                // listener throws UIPartsException. In that case the old text is redrawn even when
                // feedback is off. The code does not compare the value with firstValue; a listener
                // can read it through getAttribute(ATTR_FIRST_VALUE).
                final String value = inputFullText;

                final UIPartsUsbKeyboardDialog dialog = (UIPartsUsbKeyboardDialog) e.getSource();
                inputFullText = dialog.getValue();
                if (feedback == true) {
                    displayText(inputFullText);
                }
                dialog.dispose();
                dialog.destroy();

                try {

                    if (dialogCloseListener != null) {
                        dialogCloseListener.actionPerformed(new ActionEvent(
                                self));
                    }

                    if (okListener != null) {
                        okListener.actionPerformed(new ActionEvent(
                                self));
                    }

                } catch (UIPartsException ee) {

                    inputFullText = value;
                    displayText(inputFullText);
                }
                // Reached after both outcomes, since the exception is handled above.
                setOpenMode(OPEN_NP);
            }

        }

        /**
         * 後処理を実行します.
         */
        public void postCleaning() {
        }
    }

    /**
     * [機能概要]<br>
     * USBキーボードダイアログのキャンセルリスナ
     * 
     */
    private final class UsbDialogCancelListener implements UIPartsActionListener {

        /**
         * インスタンスを作成します.
         */
        public UsbDialogCancelListener() {

        }

        /**
         * アクションイベント処理を行います.
         * @param e アクションイベント
         */
        public void actionPerformed(ActionEvent e) throws UIPartsException {
            // Cancel leaves inputFullText untouched, tears the dialog down before listeners run,
            // and resets the mode even if a listener throws. In a retype sequence, firstValue
            // keeps whatever the first entry stored.
            final UIPartsUsbKeyboardDialog dialog = (UIPartsUsbKeyboardDialog) e.getSource();
            dialog.dispose();
            dialog.destroy();
            usbDialog = null;
            try {

                if (dialogCloseListener != null) {
                    dialogCloseListener.actionPerformed(new ActionEvent(
                            self));
                }

                if (cancelListener != null) {
                    cancelListener.actionPerformed(new ActionEvent(
                            self));
                }
            } catch (UIPartsException ee) {
                // 本処理なし
            }
            setOpenMode(OPEN_NP);
        }

        /**
         * 後処理を実行します.
         */
        public void postCleaning() {
        }
    }

    /**
     * [機能概要]<br>
     * USBキーボードの入力を受け取るリスナ
     * 
     */
    private final class KeyboardStringHandler implements KeyboardStringListener {

        /**
         * インスタンスを生成します.
         */
        public KeyboardStringHandler(boolean first) {
        }

        /**
         * キーイベント受信処理を行う
         * <p>
         * イベント引数 から情報を取得し 入力された（表示文字）処理を行う
         * 
         * @param e 入力イベント
         */

        public final void event(KeyboardStringEvent e) {

            // Character input updates the overlay label without taking the action lock. Commands
            // go through UIPartsSystem.startAction and are dropped when it returns false.
            String result = e.getString();
            int position = e.getCursorPosition();

            // The event is cast to KeyboardEvent to read the raw input, so the KeyboardString must
            // deliver events of that type. The input is kept in the package field skbkeyinput.
            skbkeyinput = ((KeyboardEvent) e).getInput();
            if (skbkeyinput instanceof KeyboardChar) {

                // The label shows a PATTERN fill in password mode while KeyboardString keeps the
                // real text, which focusOutFirst and focusOutFinal later read back.
                if (isPasswordFlag()) {
                    ((UIPartsLabelAreaImpl) skbLabel).setValue(StringUtility.Fill(result, PATTERN));
                    ((UIPartsLabelAreaImpl) skbLabel).setTitle(StringUtility.Fill(result, PATTERN));
                } else {
                    ((UIPartsLabelAreaImpl) skbLabel).setValue(result);
                    ((UIPartsLabelAreaImpl) skbLabel).setTitle(result);
                }

                skbLabel.setCursorPosition(position);

                repaint();

            } else if (skbkeyinput instanceof KeyboardCommand) {

                // Enter confirms and Escape cancels through focusOut, which picks the retype or
                // final path; any other command only refreshes the text and cursor. endAction in
                // the finally block releases the lock only on the path where startAction
                // succeeded.
                if (UIPartsSystem.getInstance().startAction()) {
                    try {
                        // enter
                        if (skbkeyinput == KeyboardCommand.ENTER) {
                            focusOut(true);

                            // エスケープ
                        } else if (skbkeyinput == KeyboardCommand.ESCAPE) {
                            focusOut(false);

                            // 移動
                            // カーソルの移動だけを行う
                        } else {

                            if (isPasswordFlag()) {
                                ((UIPartsLabelAreaImpl) skbLabel).setValue(StringUtility.Fill(result, PATTERN));
                                ((UIPartsLabelAreaImpl) skbLabel).setTitle(StringUtility.Fill(result, PATTERN));
                            } else {
                                ((UIPartsLabelAreaImpl) skbLabel).setValue(result);
                                ((UIPartsLabelAreaImpl) skbLabel).setTitle(result);
                            }

                            skbLabel.setCursorPosition(position);

                            repaint();
                        }
                    } finally {
                        UIPartsSystem.getInstance().endAction();
                    }
                }
            }
        }
    }

    /**
     * 接続状態から表示モードを決める.<br>
     * 
     * @return 表示モード
     */
    private int computeOpenMode() {
        // The result is a snapshot of the connection and sharp-key state. buttonAction clears the
        // sharp-key status afterwards, so the next press is judged again. Example: USB connected,
        // sharp key not pushed, dialog mode off and label built gives OPEN_USB_KEY.
        int mode = OPEN_NP;

        final boolean hasUsb = UIPartsSystem.getInstance().isConnected();
        final boolean pushSharp = UIPartsSystem.getInstance().isPushSharpKey();

        // The soft keyboard is used when no USB keyboard is connected, or when the sharp key was
        // pushed, even with USB present. Otherwise the USB dialog flag picks between the dialog
        // and inline editing; the dialog is also used while the inline label is missing, because
        // the keyboard was connected after create().
        if (false == hasUsb || pushSharp == true) {
            mode = OPEN_SK;
        } else if (isUSBDialogMode() || skbLabel == null) {
            mode = OPEN_USB_DLG;
        } else {
            mode = OPEN_USB_KEY;
        }

        return mode;

    }

    /**
     * [機能概要]<br>
     * 再入力用の入力を開くスレッド
     * 
     */
    private final class RetypeThread extends Thread {

        /**
         * Mode passed on to openDialog for the second entry. With OPEN_USB_KEY and retype set,
         * openDialog opens a USB dialog rather than the inline editor.
         */
        private int openMode;

        /**
         * インスタンスを生成します.
         */
        public RetypeThread(int openMode) {
            this.openMode = openMode;
        }

        public final void run() {

            // Runs on its own thread and retries opening the second input. A value of -1 from
            // UIPartsSystem selects the defaults of 3000 ms overall and 100 ms between attempts.
            // Example: with both values -1, it retries every 100 ms until more than 3000 ms have
            // passed since start, at most about 30 attempts.
            final long start = System.currentTimeMillis();

            final UIPartsSystem sys = UIPartsSystem.getInstance();

            final long timeout = sys.getRetypeTimeOutInterval();
            final long sleeptime = sys.getRetypeSleepTimeInterval();

            final long udpateTimeout = (timeout == -1) ? 3000 : timeout;
            final long updateSleeptime = (sleeptime == -1) ? 100 : sleeptime;

            while (true) {
                try {
                    // The second input always opens with empty text and retypeTitle, so the user
                    // types the value again rather than editing the first entry.
                    openDialog(openMode, "", retypeTitle);

                    break;
                } catch (UIPartsException e) {

                    final UIPartsExceptionType e_type = e.getType();

                    // Only the two open-failure types are retried. For OPEN_SK, openDialog has
                    // already retried once after cancelAction, so a failure here means that retry
                    // also failed. Any other exception type is printed and ends the thread.
                    if (UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD.equals(e_type)
                            || UIPartsExceptionType.FAIL_OPEN_USB_KEYBOARD.equals(e_type)) {
                        // 開けるまで待って再試行する
                        final long end = System.currentTimeMillis();

                        // The elapsed time is only checked after a failure. On timeout the thread
                        // ends without notifying any listener, and the open mode stays as it was.
                        if ((end - start) > udpateTimeout) {
                            // タイムオーバー
                            break;
                        }

                        try {
                            // An interrupted sleep is printed and the loop goes on, so an
                            // interrupt does not stop the retries.
                            Thread.sleep(updateSleeptime);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        e.printStackTrace();
                        break;
                    }
                }
            }

        }

    }

    /**
     * [機能概要]<br>
     * ソフトキーボードのキー押下リスナ
     * 
     */
    private final class KeyPressHandler extends KeyAdapter {

        /**
         * True on the keyboard opened by openRetypeSoftKeyboard for the first entry of a retype
         * sequence; false on the main keyboard from openSoftKeyboard.
         */
        private boolean firstOpen;

        /**
         * インスタンスを作成します.
         * @param first 1回目か否か
         */
        public KeyPressHandler(boolean first) {
            this.firstOpen = first;
        }

        public final void keyPressed(KeyEvent event) {

            // Key presses are handled only while UIPartsSystem grants the action lock.
            // DelayedEndActionThread releases the lock 100 ms after handling, not at the end of
            // this method.
            if (UIPartsSystem.getInstance().startAction()) {

                try {

                    // OKボタン
                    if (event.getKeyCode() == 250) {
                        
                        // ソフトキーボードの参照をクリアする
                        skbRetypeSoftKeyboard = null;
                        // Both references are dropped before any listener runs, so a later
                        // cancelAction sees no open keyboard and openSoftKeyboard builds a new one
                        // next time.
                        skbSoftKeyboard = null;
                        
                        // 1回目の入力の時
                        if (this.firstOpen) {
                            if (event != null) {
                                SoftKeyboard softKeyboard = (SoftKeyboard) event.getSource();
                                // First entry: the typed text becomes firstValue and the close and
                                // first-OK listeners run. RetypeThread then opens the main soft
                                // keyboard for the second entry through openDialog(OPEN_SK, "",
                                // retypeTitle).
                                firstValue = softKeyboard.getStrdata();
    
                                // 入力確定
                                try {
    
                                    if (dialogCloseListener != null) {
                                        dialogCloseListener.actionPerformed(new ActionEvent(
                                                self));
                                    }
    
                                    if (firstOkListener != null) {
                                        firstOkListener.actionPerformed(new ActionEvent(
                                                self));
                                    }
    
                                } catch (UIPartsException ee) {
                                    //　不一致時の値を初期化
                                    firstValue = "";
    
                                    return;
                                }
                                // ソフトキーボードを再表示
                                RetypeThread th = new RetypeThread(OPEN_SK);
                                th.start();
                            }
                        } else {
                            // Second entry or single entry: handleKeyEvent stores the text,
                            // notifies the close and OK listeners, and resets the mode.
                            handleKeyEvent(event);
                        }
    
                        // Cancelボタン
                    } else if (event.getKeyCode() == 251) {
                        // Key code 251 does not clear the keyboard references, so the next open
                        // reuses the same keyboard object and only updates its settings.
                        finishCancel();
                    }
                } catch (Throwable t) {
                    // Any Throwable from the handling is printed and not rethrown, so the
                    // keyboard's listener call never sees an exception.
                    t.printStackTrace();
                } finally {
                    DelayedEndActionThread delayedEndActionThread = new DelayedEndActionThread();
                    delayedEndActionThread.start();
                }
            }
        }
    }

    private final class DelayedEndActionThread extends Thread {

        @Override
        public void run() {
            try {
                // Because the lock is held for 100 ms after a handled key, startAction refuses
                // presses that arrive in that window.
                Thread.sleep(100);
                // チャタリング防止
                UIPartsSystem.getInstance().endAction();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // --------------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------------

    /**
     * ソフトキーボードの入力を確定する.<br>
     * 
     * @param event ：キーボードのイベント
     */

    private void handleKeyEvent(KeyEvent event) {

        // A null event changes nothing, not even the open mode. Otherwise the previous text is
        // kept for rollback, and the keyboard's text becomes inputFullText and is drawn when
        // feedback is on.
        if (event != null) {
            SoftKeyboard softKeyboard = (SoftKeyboard) event.getSource();

            String value = inputFullText;
            inputFullText = softKeyboard.getStrdata();
            //フィードバックの場合
            if (feedback == true) {
                this.displayText(inputFullText);

            }

            //イベントの発行
            try {

                if (dialogCloseListener != null) {
                    dialogCloseListener.actionPerformed(new ActionEvent(
                            self));
                }

                if (okListener != null) {
                    okListener.actionPerformed(new ActionEvent(
                            self));
                }

            } catch (UIPartsException ee) {
                //不一致時の値を格納
                inputFullText = value;
                // If either listener throws, the previous text is restored and redrawn regardless
                // of feedback. The mode is reset after both outcomes.
                this.displayText(inputFullText);
            }
            setOpenMode(OPEN_NP);
        }
    }

    /**
     * キャンセルの処理.<br>
     * 
     */
    private void finishCancel() {
        // The close and cancel listeners share one try, so if the close listener throws, the
        // cancel listener is skipped. The mode is reset to OPEN_NP either way.
        try {
            if (dialogCloseListener != null) {
                dialogCloseListener.actionPerformed(new ActionEvent(
                        self));
            }

            if (this.cancelListener != null) {
                this.cancelListener.actionPerformed(new ActionEvent(
                        self));
            }
        } catch (UIPartsException ee) {
            //特に処理なし
        }
        //表示モードをデフォルトに戻す
        this.setOpenMode(OPEN_NP);
    }

    /**
     * テキストを表示する.<br>
     * 
     * @param value : 表示テキスト
     */
    private void displayText(String value) {

        // Masks with PATTERN when the password flag is set, then repaints; through the repaint
        // override, this also refreshes the inline label when one exists.
        String title;

        if (passwordFlag) {
            title = StringUtility.Fill(value, PATTERN);
        } else {
            title = value;
        }
        setTitle(title);
        repaint();
    }

    /**
     * ソフトキーボードを表示する.<br>
     * 
     * @param fulltext : フルテキスト
     * @param title ：表示タイトル
     */
    private void openSoftKeyboard(String fulltext, String title) throws UIPartsException {
        // An existing keyboard is reused, and only its title, echo text, length limit, language
        // and password flag are refreshed. KeyPressHandler(false) is attached only when a new
        // keyboard is built, so reuse does not add a second handler from this code.
        if (this.skbSoftKeyboard == null) {

            // The EXP_SHIFT_OFF subset is passed only for Japanese, and only when the Subset class
            // could be loaded at class initialisation. Otherwise the constructor without a subset
            // is used.
            if (Language.ja.equals(language) && hasSubsetClass) {
                // ソフトキーボードの生成（日本語の場合　サブセットを設定）
                this.skbSoftKeyboard = new SoftKeyboard(getWindow(), new Text(title), fulltext, skbMaxLength, language,
                        passwordFlag, SoftKeyboard.Subset.EXP_SHIFT_OFF);
            } else {
                // ソフトキーボードの生成（日本語以外の場合）
                this.skbSoftKeyboard = new SoftKeyboard(getWindow(), new Text(title), fulltext, skbMaxLength, language,
                        passwordFlag);
            }

            this.skbSoftKeyboard.addKeyListener(this.new KeyPressHandler(false));

        } else {
            this.skbSoftKeyboard.setTitle(title);
            this.skbSoftKeyboard.setEcho(fulltext);
            this.skbSoftKeyboard.setMaxLength(this.skbMaxLength);
            this.skbSoftKeyboard.setLanguage(this.language);
            this.skbSoftKeyboard.setPassword(this.passwordFlag);
        }

        // The open and button listeners run before show. SoftKeyboardOpenException from show
        // becomes FAIL_OPEN_SOFT_KEYBOARD, which openDialog and RetypeThread retry. A
        // UIPartsException from either listener skips show and is not passed on, so buttonAction
        // still sets OPEN_SK.
        try {
            if (this.dialogOpenListener != null) {
                this.dialogOpenListener.actionPerformed(new ActionEvent(
                        self));
            }

            if (this.buttonListener != null) {
                this.buttonListener.actionPerformed(new ActionEvent(
                        self));
            }
            this.skbSoftKeyboard.show();
        } catch (SoftKeyboardOpenException e) {

            // 同時イベント受付不可
            throw new UIPartsException(UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD );

        } catch (UIPartsException e) {
        }

    }

    /**
     * 再入力ソフトキーボードを表示する.<br>
     * 
     * @param fulltext : フルテキスト
     * @param title ：表示タイトル
     */
    private void openRetypeSoftKeyboard(String fulltext, String title) throws UIPartsException {

        // Works like openSoftKeyboard but for the first entry of a retype sequence. The keyboard
        // carries KeyPressHandler(true), and firstValue is cleared only after show succeeds, so a
        // failed open leaves the previous first value in place.
        if (skbRetypeSoftKeyboard == null) {

            if (Language.ja.equals(language) && hasSubsetClass) {
                // ソフトキーボードの生成（日本語の場合　サブセットを設定）
                this.skbRetypeSoftKeyboard = new SoftKeyboard(getWindow(), new Text(title), fulltext, skbMaxLength, language,
                        passwordFlag, SoftKeyboard.Subset.EXP_SHIFT_OFF);
            } else {

                // ソフトキーボードの生成（日本語以外の場合）
                this.skbRetypeSoftKeyboard = new SoftKeyboard(getWindow(), new Text(title), fulltext, skbMaxLength, language,
                        passwordFlag);
            }

            this.skbRetypeSoftKeyboard.addKeyListener(this.new KeyPressHandler(true));

        } else {
            this.skbRetypeSoftKeyboard.setTitle(title);
            this.skbRetypeSoftKeyboard.setEcho(fulltext);
            this.skbRetypeSoftKeyboard.setMaxLength(this.skbMaxLength);
            this.skbRetypeSoftKeyboard.setLanguage(this.language);
            this.skbRetypeSoftKeyboard.setPassword(this.passwordFlag);
        }

        try {
            if (this.dialogOpenListener != null) {
                this.dialogOpenListener.actionPerformed(new ActionEvent(
                        self));
            }

            if (this.buttonListener != null) {
                this.buttonListener.actionPerformed(new ActionEvent(
                        self));
            }

            this.skbRetypeSoftKeyboard.show();

            this.firstValue = "";

        } catch (SoftKeyboardOpenException e) {

            // 同時イベント受付不可
            throw new UIPartsException(UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD );
        } catch (UIPartsException e) {
        }

    }

    /**
     * ＵＳＢキーボードで直接入力を開始する.<br>
     * 
     * @param first : 再入力の1回目か
     * @param fulltext : フルテキスト
     */
    private void openKeyboardEditor(boolean first, String fulltext) throws UIPartsException {

        // The modal check comes first, so a refused open changes no state. FAIL_OPEN_USB_KEYBOARD
        // is the failure RetypeThread waits on and retries.
        if (UIPartsSystem.getInstance().isModalDialog()) {
            // モーダルが表示されているので同時イベント受付不可
            throw new UIPartsException(UIPartsExceptionType.FAIL_OPEN_USB_KEYBOARD);

        }

        // ＵＳＢキーボード入力基準
        UIPartsSystem.getInstance().setFocusObj(this);

        // ＵＳＢキーボードエンコード＆デコーダー
        if (fulltext == null) {
            fulltext = "";
        }
        // setFocusObj above makes this part the target of USB keyboard input; focusOutFirst and
        // focusOutFinal clear it again. The KeyboardString starts with the full text and the
        // cursor at its end, limited to skbMaxLength. Example: fulltext "abc" opens with the
        // cursor at 3.
        keyboardString =
                new KeyboardString(this.new KeyboardStringHandler(first), fulltext,
                        fulltext.length(), this.getSkbMaxLength());
        keyboardString.open();

        // The overlay label's font is chosen from the button's font; any font not listed gets F16.
        if (Font.RMF13.equals(this.getFont())) {
            skbLabel.setFont(Font.F12);
        } else if (Font.RMF17S.equals(this.getFont())) {
            skbLabel.setFont(Font.F16);
        } else if (Font.RMF17W.equals(this.getFont())) {
            skbLabel.setFont(Font.F16);
        } else if (Font.RMF26.equals(this.getFont())) {
            skbLabel.setFont(Font.F24);
        } else {
            skbLabel.setFont(Font.F16);
        }

        // The overlay is drawn black on white in a square box, independent of the button's own
        // colours.
        UIPartsAttributeColor attributeColor = new UIPartsAttributeColor();
        attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, UIPartsColor.WHITE);
        attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
        ((UIPartsLabelAreaImpl) skbLabel).setUIPartsAttributeColor(attributeColor);

        //keyboardラベル修飾
        ((UIPartsLabelAreaImpl) skbLabel).setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.SQUARE);

        //keyboardラベルへ表示文字をセット
        String title = this.getTitle();

        ((UIPartsLabelAreaImpl) skbLabel).setValue(title);
        // The label starts from the button's title, which is a PATTERN fill in password mode,
        // while KeyboardString holds the real text. The cursor goes to the end of the title, and
        // the feedback label is hidden while the overlay is shown.
        skbLabel.setVisible(true);
        this.getFeedbackLabel().setVisible(false);

        skbLabel.setCursorPosition(title.length());

        // Listener exceptions propagate from here after the KeyboardString is open and the overlay
        // visible; buttonAction then skips setOpenMode.
        if (this.dialogOpenListener != null) {
            this.dialogOpenListener.actionPerformed(new ActionEvent(this.self));
        }
        if (this.buttonListener != null) {
            this.buttonListener.actionPerformed(new ActionEvent(this.self));
        }

        this.repaint();
    }

    /**
     * ＵＳＢキーボードダイアログを表示する.<br>
     * 
     * @param first : 再入力の1回目か
     * @param fulltext : フルテキスト
     * @param title 表示タイトル
     */
    private void openUsbKeyboardDialog(boolean first, String fulltext, String title) throws UIPartsException {

        // Uses the same modal check as the inline editor. Each call builds a new dialog with
        // minimum length 0, the current length limit and the password view. Its OK listener
        // carries the first flag, which decides between storing firstValue and committing.
        if (UIPartsSystem.getInstance().isModalDialog()) {
            // モーダル表示で同時イベント受付不可のため
            throw new UIPartsException( UIPartsExceptionType.FAIL_OPEN_USB_KEYBOARD);

        }

        usbDialog = new UIPartsUsbKeyboardDialog(getWindow());
        usbDialog.setTitleString(title);
        usbDialog.setValue(fulltext);
        usbDialog.setMaxLength(this.getSkbMaxLength());
        usbDialog.setMinLength(0);
        usbDialog.setPasswordView(this.passwordFlag);

        usbDialog.setActionListener(ACTION_OK, this.new UsbDialogOkListener(first));
        usbDialog.setActionListener(ACTION_CANCEL, this.new UsbDialogCancelListener());

        // Open and button listeners run before the dialog is created and shown. An exception from
        // them propagates, and the dialog is then neither created nor shown.
        if (this.dialogOpenListener != null) {
            this.dialogOpenListener.actionPerformed(new ActionEvent(
                    self));
        }

        if (this.buttonListener != null) {
            this.buttonListener.actionPerformed(new ActionEvent(
                    self));
        }
        usbDialog.create();
        usbDialog.show();
    }

    public int getOpenMode()
    {
        return skbOpenMode;
    }

    /**
     * Values other than the four mode constants are ignored and leave both the field and
     * UIPartsSystem untouched. OPEN_NP unregisters this part, and each open mode registers it as
     * the text edit part.
     */
    private void setOpenMode( int mode )
    {
        //表示モードに応じてUIPartsSystemの編集中パーツを登録・解除する
        switch (mode) {
            case OPEN_NP:
            {
                skbOpenMode = mode;
                UIPartsSystem.getInstance().removeTextEditPart();

                break;
            }
            case OPEN_SK:
            case OPEN_USB_DLG:
            case OPEN_USB_KEY:
            {
                skbOpenMode = mode;
                UIPartsSystem.getInstance().setTextEditPart(this);

                break;
            }
        }
    }

    /**
     * ボタン用アクション.<br>
     * 
     * @param openMode : 表示モード
     */
    private void buttonAction(int openMode) throws UIPartsException {

        // The sharp-key status read by computeOpenMode is cleared on every open, whichever mode
        // was chosen.
        UIPartsSystem.getInstance().clearSharpKeyStatus();

        // 再入力を行う場合
        if (this.retype == true) {

            // First entry of a retype sequence: it opens with the current text and skbTitle.
            // retypeTitle is used only for the second input opened by RetypeThread.
            String value = this.inputFullText;

            // 再入力タイトル
            String orgTitle = this.skbTitle;

            // 各表示モードにより処理を分岐
            if (openMode == OPEN_SK) {
                // ソフトキーボード
                this.openRetypeSoftKeyboard(value, orgTitle);

            } else if (openMode == OPEN_USB_KEY) {
                // ＵＳＢキーボード
                this.openKeyboardEditor( true, value );

            } else if (openMode == OPEN_USB_DLG) {
                // ＵＳＢキーボードダイアログ
                this.openUsbKeyboardDialog( true, value, orgTitle);
            }
        } else {
            // Without retype, openDialog opens the chosen input; OPEN_NP opens nothing but still
            // reaches setOpenMode.
            openDialog(openMode, inputFullText, skbTitle);
        }

        // ダイアログモード設定
        setOpenMode( openMode );
    }

    /**
     * 表示モードに応じた入力を開く.<br>
     * 
     * @param openMode : 表示モード
     * @param value : 初期表示文字列
     * @param title : 表示タイトル
     * @throws UIPartsException
     */

    private void openDialog(int openMode, String value, String title) throws UIPartsException {

        // 各表示モードにより処理を分岐
        if (openMode == OPEN_SK) {
            // ソフトキーボード
            try
            {
                // A failed open triggers cancelAction(true), which closes any soft keyboard this
                // part still references while in OPEN_SK, then retries once. A second failure
                // propagates to buttonAction or RetypeThread.
                this.openSoftKeyboard(value, title);
            } catch( UIPartsException e )
            {
                //取消処理
                this.cancelAction(true);

                //再開処理
                this.openSoftKeyboard(value, title);
            }

        } else if (openMode == OPEN_USB_KEY) {
            // With retype set, OPEN_USB_KEY opens a USB dialog; this is how RetypeThread shows the
            // second entry of an inline USB sequence.
            if (!this.retype) {
                // ＵＳＢキーボード
                this.openKeyboardEditor(false, value);
            } else {
                // 再入力時はＵＳＢキーボードダイアログ
                this.openUsbKeyboardDialog(false, value, title);
            }

        } else if (openMode == OPEN_USB_DLG) {
            // ＵＳＢキーボードダイアログ
            this.openUsbKeyboardDialog(false, value, title);
        }
    }

    /**
     * フォーカスアウト処理
     * 
     * <p>
     * 再入力フラグ（retype）によって処理を分ける
     * 
     * @param flag 入力された値格納フラグ
     */
    public void focusOut(boolean flag) {
        // KeyboardStringHandler calls this with true on Enter and false on Escape, and
        // cancelAction calls it with false. The retype flag picks the first-entry handling.
        if (retype) {
            focusOutFirst(flag);
        } else {
            focusOutFinal(flag);
        }
    }

    /**
     * 1回目の入力に対するフォーカスアウト処理
     * 
     * @param flag 入力された値格納フラグ
     */
    public void focusOutFirst(boolean flag) {
        // Confirms the first inline entry. firstValue is read from KeyboardString before it is
        // closed, then the overlay is hidden, USB focus is released, and the close and first-OK
        // listeners run.
        if (flag) {
            if (keyboardString != null) {
                firstValue = keyboardString.getString();
            }

            // フォーカス復帰
            if (keyboardString != null) {
                keyboardString.close();
                keyboardString = null;
            }
            if (skbLabel != null) {
                this.skbLabel.setVisible(false);
                this.getFeedbackLabel().setVisible(this.isVisible());

            }

            repaint();

            // ＵＳＢキーボード入力解除
            UIPartsSystem.getInstance().setFocusObj(null);

            try {
                if (dialogCloseListener != null) {
                    dialogCloseListener.actionPerformed(new ActionEvent(self));
                }

                if (firstOkListener != null) {
                    firstOkListener.actionPerformed(new ActionEvent(self));
                }

            } catch (UIPartsException e) {
                // 不一致時の値を初期化
                firstValue = "";
                // A throwing listener clears firstValue and returns without opening the second
                // entry, leaving the open mode as it was.
                return;
            }
            // ２回目の表示
            RetypeThread th = new RetypeThread(OPEN_USB_KEY);
            // The second entry is opened on another thread through openDialog(OPEN_USB_KEY), which
            // with retype set shows a USB dialog. The mode stays OPEN_USB_KEY until that dialog's
            // listeners reset it.
            th.start();
        } else {
            // Escape during the first entry: the stored text is redrawn, the overlay hidden, focus
            // released, the close and cancel listeners notified, and the mode reset.
            this.displayText(inputFullText);
            if (keyboardString != null) {
                keyboardString.close();
            }

            if (skbLabel != null) {
                this.skbLabel.setVisible(false);
                this.getFeedbackLabel().setVisible(this.isVisible());

            }

            repaint();

            // ＵＳＢキーボード入力解除
            UIPartsSystem.getInstance().setFocusObj(null);

            try {
                if (dialogCloseListener != null) {
                    dialogCloseListener.actionPerformed(new ActionEvent(self));
                }

                if (cancelListener != null) {
                    cancelListener.actionPerformed(new ActionEvent(self));
                }
            } catch (UIPartsException e) {
                // 復帰時特に処理なし
            }
            this.setOpenMode(OPEN_NP);
        }

    }

    /**
     * 最終的な入力に対するフォーカスアウト処理
     * 
     * @param flag 入力された値格納フラグ
     */
    public void focusOutFinal(boolean flag) {
        if (flag) {
            // The previous text is kept so it can be restored if the close or OK listener throws
            // UIPartsException.
            String value = this.inputFullText;

            // フィードバック表示ONの場合
            if (this.feedback == true) {
                // The editor's text is copied into inputFullText only when feedback is on. With
                // feedback off, the confirmed text is dropped and inputFullText keeps its old
                // value.
                if (keyboardString != null) {
                    inputFullText = keyboardString.getString();
                }
                this.displayText(inputFullText);

            }

            // フォーカス復帰
            if (keyboardString != null) {
                keyboardString.close();
                keyboardString = null;
            }
            if (skbLabel != null) {
                this.skbLabel.setVisible(false);
                this.getFeedbackLabel().setVisible(this.isVisible());

            }

            repaint();

            // ＵＳＢキーボード入力解除
            UIPartsSystem.getInstance().setFocusObj(null);

            try {
                if (dialogCloseListener != null) {
                    dialogCloseListener.actionPerformed(new ActionEvent(self));
                }

                if (okListener != null) {
                    okListener.actionPerformed(new ActionEvent(self));
                }
            } catch (UIPartsException e) {
                // 復帰時
                inputFullText = value;
                this.displayText(inputFullText);
            }
        } else {
            // 値は変わっていないので同じ値を表示し直す
            this.displayText(inputFullText);
            if (keyboardString != null) {
                keyboardString.close();
            }

            if (skbLabel != null) {
                this.skbLabel.setVisible(false);
                this.getFeedbackLabel().setVisible(this.isVisible());

            }

            repaint();

            // ＵＳＢキーボード入力解除
            UIPartsSystem.getInstance().setFocusObj(null);

            try {
                if (dialogCloseListener != null) {
                    dialogCloseListener.actionPerformed(new ActionEvent(self));
                }

                if (cancelListener != null) {
                    cancelListener.actionPerformed(new ActionEvent(self));
                }
            } catch (UIPartsException e) {
                // 復帰時特に処理なし
            }
        }
        // Both branches reach this line, so the mode returns to OPEN_NP after every final confirm
        // or cancel.
        this.setOpenMode(OPEN_NP);
    }

    public void destroy() {
        // cancelAction(true) closes whichever input is open as a rollback, notifying listeners
        // where that path does. The keyboard string and validation dialog are released only after
        // that.
        this.cancelAction(true);

        if (this.keyboardString != null) {
            this.keyboardString.close();
            this.keyboardString = null;
        }

        if (this.validateDialog != null) {
            this.validateDialog.destroy();
            this.validateDialog = null;
        }

        super.destroy();
    }

    protected void finalize() throws Throwable {

        // Repeats the destroy sequence but ends in super.finalize instead of super.destroy. The
        // JVM runs finalize on a finalizer thread at an unspecified time, so listeners reached
        // through cancelAction may be called from that thread.
        this.cancelAction(true);

        if (this.keyboardString != null) {
            this.keyboardString.close();
            this.keyboardString = null;
        }

        if (this.validateDialog != null) {
            this.validateDialog.destroy();
            this.validateDialog = null;
        }

        super.finalize();
    }

    /**
     * 現在の状態を取得する.<br>
     * 
     * @return 状態<br>
     */
    public UIPartsState getUIPartsState() {

        // 設定値と現在の状態を設定する
        UIPartsState state = super.getUIPartsState();
        // Only the length, title, language and password flag are added on top of the base state;
        // the full text, retype and feedback settings are not part of it.
        state.put(ATTR_SKB_MAXLENGTH, this.getAttribute(ATTR_SKB_MAXLENGTH));
        state.put(ATTR_TITLE, this.getAttribute(ATTR_TITLE));
        state.put(ATTR_SKB_LANGUAGE, this.getAttribute(ATTR_SKB_LANGUAGE));
        state.put(ATTR_SKB_PWFLAG, this.getAttribute(ATTR_SKB_PWFLAG));

        return state;
    }

    @Override
    public void repaint() {        
        //ＵＳＢキーボード入力中は文字表示コンポーネントの再表示を行う
        if( null != this.skbLabel ){
            // While the overlay exists, it is repainted before the base component, so every
            // repaint in this class also refreshes the inline editor's text and cursor.
            this.skbLabel.repaint();
        }
        
        super.repaint();
    }
    
    private static final boolean hasSubsetClass;
    //サブセットを使ってよいか
    static {
        // Class.forName probes for the nested SoftKeyboard.Subset class at class initialisation.
        // hasSubsetClass is true only when that class loads, and the keyboard constructors that
        // take a Subset are used only then.
        boolean bRet = false;
        try {
            Class.forName("jp.co.velralio.dsdk.panel.SoftKeyboard$Subset");
            bRet = true;
        } catch (final java.lang.ClassNotFoundException e) {
            bRet = false;
        }
        hasSubsetClass = bRet;
    }
}
