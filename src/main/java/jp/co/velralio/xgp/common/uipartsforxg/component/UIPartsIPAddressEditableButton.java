/*
 * Implements a button that holds an IP address string and, when pressed, opens an IP address edit
 * dialog seeded with that value. Script attributes and setters store the dialog's title,
 * guidances, button names, appearance, colours, font, modality and rectangle in fields, and
 * openDialog copies them into a fresh dialog each time. The OK and Cancel listeners close and
 * discard the dialog, with OK writing the edited address back into the button first. Listeners
 * registered under the action keys are called around this cycle: the open listener before the
 * dialog is built, then the close listener, then the OK or Cancel listener.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsIPAddressEditDialog;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.util.StringUtility;

/**
 * It listens to its own inner button through actionPerformed, so a press reaches openDialog only
 * while ipDlgFlag is true.
 */
public class UIPartsIPAddressEditableButton extends UIPartsEditableBaseLabel implements UIPartsActionListener {

    /**
     * This attribute key is listed in keyList and consumed by setAttributes, but no field of this
     * class stores its value.
     */
    public static final String ATTR_IP_ADDRESS_TYPE = AttributesConstant.ATTR_IP_ADDRESS_TYPE;
    public static final String IP_ADDRESS_TYPE_V4 = "ipAddressTypeV4";
    public static final String IP_ADDRESS_TYPE_V6 = "ipAddressTypeV6";
    // ダイアログのタイトル／ガイダンス等に関するパラメータ
    public static final String ATTR_TITLE = AttributesConstant.ATTR_TITLE;
    public static final String ACTION_OK = AttributesConstant.ACTION_OK;
    public static final String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;
    public static final String ATTR_INPUTFULLTEXT = AttributesConstant.ATTR_INPUTFULLTEXT;
    /**
     * <p>
     * ダイアログのガイダンス１番目を設定するパラメータです.
     * </p>
     */
    public static final String ATTR_DLG_GUIDANCE1 = AttributesConstant.ATTR_DLG_GUIDANCE1;
    /**
     * <p>
     * ダイアログのガイダンス２番目を設定するパラメータです.
     * </p>
     */
    public static final String ATTR_DLG_GUIDANCE2 = AttributesConstant.ATTR_DLG_GUIDANCE2;

    /**
     * <p>
     * ダイアログの外観を決定するパラメータです.
     * </p>
     */
    public static final String ATTR_DLG_APPEARANCE_TYPE = AttributesConstant.ATTR_DLG_APPEARANCE_TYPE;

    /**
     * <p>
     * ダイアログをモードにするかモードレスにするかのパラメータです.
     * </p>
     */
    public static final String ATTR_DLG_MODAL = AttributesConstant.ATTR_DLG_MODAL;

    /**
     * <p>
     * ダイアログの表示位置／サイズを設定するパラメータです.<br>
     * ATTR_DLG_RECT_Xは表示位置のX座標です.<br>
     * ATTR_DLG_RECT_Yは表示位置のY座標です.<br>
     * ATTR_DLG_RECT_Wは表示位置の幅です.<br>
     * ATTR_DLG_RECT_Hは表示位置の高さです.<br>
     * </p>
     */
    public static final String ATTR_DLG_RECT_X = AttributesConstant.ATTR_DLG_RECT_X;
    public static final String ATTR_DLG_RECT_Y = AttributesConstant.ATTR_DLG_RECT_Y;
    public static final String ATTR_DLG_RECT_W = AttributesConstant.ATTR_DLG_RECT_W;
    public static final String ATTR_DLG_RECT_H = AttributesConstant.ATTR_DLG_RECT_H;

    /** ダイアログのタイトル。 */
    private String dialogTitle = "IP Address";

    /** 入力IP。 */
    private String inputFullText = "000.000.000.000";

    /**
     * <p>
     * ダイアログの[Change]ボタン押下時に発行されるアクションキーです.<br>
     * </p>
     */
    public static final String ACTION_DLG_CHANGE = AttributesConstant.ACTION_DLG_CHANGE;

    /**
     * <p>
     * ダイアログが開かれる前に発行される<br>
     * アクションキーです.<br>
     * ダイアログが開かれる前にダイアログの各パラメータを設定したり<br>
     * 外部データを読み込んだりすることができます.<br>
     * </p>
     */
    public static final String ACTION_DLG_OPEN = AttributesConstant.ACTION_DLG_OPEN;

    /**
     * <p>
     * ダイアログが閉じた後に発行される<br>
     * アクションキーです.<br>
     * ダイアログが閉じた後にダイアログの各パラメータから値を取得することができます.<br>
     * </p>
     */
    public static final String ACTION_DLG_CLOSE = AttributesConstant.ACTION_DLG_CLOSE;

    /** パラメータの格納されたキー。 */
    private static final String[] keyList = {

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
            UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X,
            UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y,
            UIPartsEditableBaseLabel.ATTR_LABEL_RECT_W,
            UIPartsEditableBaseLabel.ATTR_LABEL_RECT_H,
            // IPアドレス編集ダイアログに関する属性
            ATTR_IP_ADDRESS_TYPE, ATTR_TITLE, ATTR_INPUTFULLTEXT, ATTR_DLG_GUIDANCE1,
            ATTR_DLG_GUIDANCE2, ATTR_DLG_APPEARANCE_TYPE, ATTR_DLG_MODAL, ATTR_DLG_RECT_X,
            ATTR_DLG_RECT_Y, ATTR_DLG_RECT_W, ATTR_DLG_RECT_H,
            UIPartsEditableBaseLabel.ATTR_INVARIABLE_SHAPE,
    };

    /** ダイアログのChangeアクション設定用。 */
    private UIPartsActionListener changListener;

    /** ダイアログのガイダンス１。 */
    private String guidance1;

    /** ダイアログのガイダンス２。 */
    private String guidance2;

    /** ＯＫボタン押下アクション設定用。 */
    private UIPartsActionListener okListener;

    /** キャンセルボタン押下アクション設定用。 */
    private UIPartsActionListener cancelListener;

    /** IPアドレス編集ダイアログ。 */
    private UIPartsIPAddressEditDialog dialog;

    /**
     * Always refers to this instance once the constructor has run; the inner listeners use it to
     * reach the button's members.
     */
    private UIPartsIPAddressEditableButton self = null;

    /**
     * Localized "Cancel" label loaded in the constructor and copied to every dialog that
     * openDialog builds.
     */
    private String cancelButtonName = null;

    /**
     * Localized "OK" label loaded in the constructor and copied to every dialog that openDialog
     * builds.
     */
    private String okButtonName = null;

    /** IPアドレス各部の数値整形用。 */
    private DecimalFormat numberFormat = new DecimalFormat("#");

    /** ダイアログの外観。 */
    private String appearanceType;

    /**
     * Colour string turned into a UIPartsColor for the dialog window background only when
     * openDialog runs; null leaves the dialog's default.
     */
    private String windowBGColor;

    private String windowFGColor;

    /**
     * Dialog enabled state; it is separate from the button's own enabled state, which setEnabled
     * and ipDlgFlag control.
     */
    private boolean enabled = true;

    private boolean visible = true;

    /**
     * Font name resolved through FontManager when the dialog is built; null keeps the dialog's
     * font.
     */
    private String font;

    /**
     * Returns a fixed-size list view over the shared static keyList array, so add and remove on it
     * throw.
     */
    public List getKeyList() {
        return Arrays.asList(keyList);
    }

    public String getDlgFGcolor() {
        return windowFGColor;
    }

    /**
     * The setDlg* setters below only change fields; a dialog that is already open keeps its values
     * until it is rebuilt.
     */
    public void setDlgFGcolor(String windowFGColor) {
        this.windowFGColor = windowFGColor;
    }

    public String getDlgBGcolor() {
        return windowBGColor;
    }

    public void setDlgBGcolor(String windowBGColor) {
        this.windowBGColor = windowBGColor;
    }

    public boolean isDlgModal() {
        return modal;
    }

    public void setDlgModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isDlgVisible() {
        return visible;
    }

    public void setDlgVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDlgEnabled() {
        return enabled;
    }

    public void setDlgEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDlgFont() {
        return font;
    }

    public void setDlgFont(String font) {
        this.font = font;
    }

    /** ダイアログがモードダイアログかモードレスダイアログか。 */
    private boolean modal = true;

    /** ダイアログの位置、サイズ。 */
    private Rect rect;

    /** ダイアログが開かれる前に発行されるマクロ設定用。 */
    private UIPartsActionListener dlgOpenListener;

    /** ダイアログが閉じた後に発行されるマクロ設定用。 */
    private UIPartsActionListener dlgCloseListener;

    /**
     * Gates whether a press of the inner button opens the dialog; setEnabled keeps it equal to the
     * enabled state.
     */
    private boolean ipDlgFlag = true;

    public boolean isIpDlgFlag() {
        return ipDlgFlag;
    }

    public void setIpDlgFlag(boolean ipDlgFlag) {
        this.ipDlgFlag = ipDlgFlag;
    }

    /**
     * Creates a new Ip address editable button instance.
     */
    public UIPartsIPAddressEditableButton() {
        // The button registers itself through super.setActionListener because this class's
        // override drops ACTION_BTN, so clicks reach actionPerformed.
        super();

        setShapeString("uiparts.ipaddresseditablebutton.shape.BASE");
        this.self = this;
        super.setEnabled(true);
        super.setActionListener(ACTION_BTN, this);
        okButtonName = UIPartsSystem.getInstance().getLabelString("OK");
        cancelButtonName = UIPartsSystem.getInstance().getLabelString(
                "Cancel");

        guidance1 = UIPartsSystem.getInstance().getLabelString(
                "uiparts.ipaddresseditdialog.guidance1");

        guidance2 = UIPartsSystem.getInstance().getLabelString(
                "uiparts.ipaddresseditdialog.guidance2");

    }

    /**
     * ダイアログタイトルを取得します。
     * 
     * @return String ダイアログタイトル
     */
    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * ダイアログタイトルを設定します。
     * 
     * @param title
     *            ダイアログタイトル
     */
    public void setDialogTitle(final String title) {
        // A null or empty title is ignored, so the previous title (initially "IP Address") stays
        // in place.
        if (null != title && title.length() > 0) {
            dialogTitle = title;
        }
    }

    /**
     * 初期値となるテキストを取得します。 　
     * <p>
     * 
     * @return String 初期値となるテキスト
     */
    public String getInputFullText() {
        return inputFullText;
    }

    /**
     * ＩＰを設定します。
     * 
     * @param text
     *            初期値となるＩＰ
     */
    public void setInputFullText(String text, boolean isSetTitleFlag) {

        // A null text leaves the stored address and the title unchanged.
        if (null == text) {
            return;
        }
        // The text goes through checkStringByLength with a limit of 256 before it is split into
        // parts.
        text = StringUtility.checkStringByLength(text, 256);
        inputFullText = text;
        String fullText = inputFullText;
        Vector tokens = new Vector();
        // StringTokenizer skips empty tokens, so "1..2" yields two parts and is rebuilt as "1.2".
        StringTokenizer tokenizer = new StringTokenizer(fullText, ".");
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        Vector parts = tokens;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            String part = (String) parts.get(i);
            try {
                buffer.append(numberFormat.format(new Integer(part)));
            } catch (final NumberFormatException e) {
                buffer.append(part);
            }
            // A dot is put only between parts, never after the last one.
            if (i != parts.size() - 1) {
                buffer.append(".");
            }
        }
        inputFullText = buffer.toString();
        String args[] = null;

        // The normalized text goes to setTitle, so the title and the value seeded into the next
        // dialog match.
        setTitle(inputFullText);

    }

    /**
     * OKボタン押下時マクロ設定用。
     * 
     * @param listener
     *            OKボタン押下時マクロ設定用
     */
    public void setOKListener(UIPartsActionListener listener) {
        if (null != listener) {
            this.okListener = listener;
        }
    }

    /**
     * Cancelボタン押下時マクロ設定用。
     * 
     * @param listener
     *            Cancelボタン押下時マクロ設定用
     */
    public void setCancelListener(UIPartsActionListener listener) {
        if (null != listener) {
            this.cancelListener = listener;
        }
    }

    /**
     * <br>
     * スクリプトから属性を設定します。
     * 
     * @param attributes
     *            既存のattributesに追加する属性リスト
     * 
     * @exception UIPartsException
     *                ダイアログの位置、サイズが数値でない場合
     */
    public void setAttributes(Map attributes) throws UIPartsException {

        // Each key this class handles is removed after use so that only the remaining keys reach
        // super.setAttributes.
        Map attrs = PartsUtil.trimAttributeMap(attributes);

        // Values applied here stay applied even if a later rectangle value fails to parse and an
        // exception is thrown.
        if (attrs.containsKey(ATTR_TITLE)) {
            setDialogTitle((String) attrs.get(ATTR_TITLE));
            attrs.remove(ATTR_TITLE);
        }

        if (attrs.containsKey(ATTR_DLG_GUIDANCE1)) {
            guidance1 = (String) attrs.get(ATTR_DLG_GUIDANCE1);
            attrs.remove(ATTR_DLG_GUIDANCE1);
        }

        if (attrs.containsKey(ATTR_DLG_GUIDANCE2)) {
            guidance2 = (String) attrs.get(ATTR_DLG_GUIDANCE2);
            attrs.remove(ATTR_DLG_GUIDANCE2);
        }

        // Runs on every call, rewriting both guidance fields with their current or just-updated
        // values.
        setGuidancesString(guidance1, guidance2);

        if (attrs.containsKey((ATTR_IP_ADDRESS_TYPE))) {

            attrs.remove(ATTR_IP_ADDRESS_TYPE);
        }

        if (attrs.containsKey((ATTR_INPUTFULLTEXT))) {

            setInputFullText((String) attrs.get(ATTR_INPUTFULLTEXT), true);
            attrs.remove(ATTR_INPUTFULLTEXT);
        }

        if (attrs.containsKey((ATTR_DLG_APPEARANCE_TYPE))) {

            setAppearanceType((String) attrs.get(ATTR_DLG_APPEARANCE_TYPE));
            attrs.remove(ATTR_DLG_APPEARANCE_TYPE);
        }

        if (attrs.containsKey(ATTR_DLG_MODAL)) {
            // Boolean(String) yields true only for "true" in any letter case; any other text, or
            // null, makes the dialog modeless.
            setDlgModal(new Boolean((String) attrs.get(ATTR_DLG_MODAL))
                    .booleanValue());
            attrs.remove(ATTR_DLG_MODAL);
        }

        // The rectangle is applied only when all four keys are present; if any is missing none is
        // used, and the keys that are present go on to the superclass.
        if (attrs.containsKey(ATTR_DLG_RECT_X)
                && attrs.containsKey(ATTR_DLG_RECT_Y)
                && attrs.containsKey(ATTR_DLG_RECT_W)
                && attrs.containsKey(ATTR_DLG_RECT_H)) {
            int x = 0;
            try {
                // A null or non-numeric value makes parseInt throw, which is rethrown as a
                // BAD_PARAMETER UIPartsException.
                x = Integer.parseInt((String) attrs.get(ATTR_DLG_RECT_X));
            } catch (final NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_RECT_X is wrong.");
            }
            int y = 0;
            try {
                y = Integer.parseInt((String) attrs.get(ATTR_DLG_RECT_Y));
            } catch (final Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_DLG_RECT_Y is wrong.");
            }
            int width = 0;
            try {
                width = Integer.parseInt((String) attrs.get(ATTR_DLG_RECT_W));
            } catch (final Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_DLG_RECT_W is wrong.");
            }
            int height = 0;
            try {
                height = Integer.parseInt((String) attrs.get(ATTR_DLG_RECT_H));
            } catch (final Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_DLG_RECT_H is wrong.");
            }
            // The new rectangle is used only by dialogs built from now on.
            rect = new Rect(x, y, width, height);
            attrs.remove(ATTR_DLG_RECT_X);
            attrs.remove(ATTR_DLG_RECT_Y);
            attrs.remove(ATTR_DLG_RECT_W);
            attrs.remove(ATTR_DLG_RECT_H);
        }

        // 残りの属性は親クラスで処理する
        super.setAttributes(attrs);

    }

    public void setAppearanceType(String appearanceType) {
        this.appearanceType = appearanceType;

    }

    public String getAppearanceType() {
        return appearanceType;
    }

    /**
     * <br>
     * 以下の属性を返します。
     * <br>
     * ・継承
     * <br>
     * 
     * @return 既存の属性リスト
     */
    public String getAttribute(String key) {

        // The key must not be null, since each branch calls key.equals.
        if (key.equals(ATTR_TITLE)) {
            return getDialogTitle();
        } else if (key.equals(ATTR_DLG_GUIDANCE1)) {
            return getGuidance1();
        } else if (key.equals(ATTR_DLG_GUIDANCE2)) {
            // getGuidance always builds a two-element array, so this returns guidance2.
            if (getGuidance().length == 2) {
                return getGuidance()[1];
            }
        } else if (key.equals(ATTR_INPUTFULLTEXT)) {
            return getInputFullText();

        } else if (key.equals(ATTR_IP_ADDRESS_TYPE)) {
            // 親クラスの値を返す

        } else if (key.equals(ATTR_DLG_APPEARANCE_TYPE)) {
            return getAppearanceType();
        } else if (key.equals(ATTR_DLG_MODAL)) {
            return String.valueOf(isDlgModal());
        } else if (key.equals(ATTR_DLG_RECT_X)) {
            // With no rectangle set, each rectangle coordinate is reported as "0".
            if (null == rect) {
                return "0";
            } else {
                return String.valueOf(rect.getX());
            }
        } else if (key.equals(ATTR_DLG_RECT_Y)) {
            if (null == rect) {
                return "0";
            } else {
                return String.valueOf(rect.getY());
            }
        } else if (key.equals(ATTR_DLG_RECT_W)) {
            if (null == rect) {
                return "0";
            } else {
                return String.valueOf(rect.getWidth());
            }
        } else if (key.equals(ATTR_DLG_RECT_H)) {
            if (null == rect) {
                return "0";
            } else {
                return String.valueOf(rect.getHeight());
            }
        }
        // Any other key, and any branch that returns nothing above, falls through to the
        // superclass.
        return super.getAttribute(key);

    }

    /**
     * <br>
     * To set the specified action lister.
     * 
     * @param key
     *            actionKey strings(ACTION_OK,ACTION_CANCEL)
     * @param listener
     *            action lister
     */
    public void setActionListener(String key, UIPartsActionListener listener) {

        // OK and Cancel listeners cannot be cleared by passing null here, while Change, Open and
        // Close accept null; unknown keys, including ACTION_BTN, are ignored.
        if (key.equals(ACTION_OK)) {
            setOKListener(listener);
        } else if (key.equals(ACTION_CANCEL)) {
            setCancelListener(listener);
        } else if (key.equals(ACTION_DLG_CHANGE)) {
            setChangListener(listener);
        } else if (key.equals(ACTION_DLG_OPEN)) {
            dlgOpenListener = listener;
        } else if (key.equals(ACTION_DLG_CLOSE)) {
            dlgCloseListener = listener;
        }

    }

    /**
     * <br>
     * actionKeysを戻します。
     * <br>
     * 
     * @return  既存のactionKeysリスト
     */
    public String[] getActionKeys() {
        // A new array is built on each call, so callers may change it.
        String[] actionKeys = {

                ACTION_OK,

                ACTION_CANCEL,

                ACTION_DLG_CHANGE,

                ACTION_DLG_OPEN,

                ACTION_DLG_CLOSE
        };
        return actionKeys;
    }

    /**
     * Only the Change listener is also removed from an open dialog; the others take effect at the
     * next event.
     */
    public void removeActionListener(String key) {

        if (key.equals(ACTION_OK)) {

            okListener = null;

        } else if (key.equals(ACTION_CANCEL)) {

            cancelListener = null;

        } else if (key.equals(ACTION_DLG_CHANGE)) {

            changListener = null;

            // ダイアログのChangeイベント
            if (null != dialog)
                dialog.removeActionListener(ACTION_DLG_CHANGE);

        } else if (key.equals(ACTION_DLG_OPEN)) {

            dlgOpenListener = null;

        } else if (key.equals(ACTION_DLG_CLOSE)) {

            dlgCloseListener = null;
        }

    }

    /**
     * Returns null for any key not listed in getActionKeys.
     */
    public UIPartsActionListener getActionListener(String key) {
        UIPartsActionListener ret = null;
        if (key.equals(ACTION_OK)) {

            ret = okListener;
        } else if (key.equals(ACTION_CANCEL)) {

            ret = cancelListener;
        } else if (key.equals(ACTION_DLG_CHANGE)) {

            ret = getChangListener();
        } else if (key.equals(ACTION_DLG_OPEN)) {

            ret = dlgOpenListener;
        } else if (key.equals(ACTION_DLG_CLOSE)) {

            ret = dlgCloseListener;
        }
        return ret;
    }

    public UIPartsActionListener getChangListener() {
        return changListener;
    }

    // ////////////////////////////////////////////////
    // 説明：　IPアドレス編集ダイアログのChangeイベント
    // ////////////////////////////////////////////////
    public void setChangListener(UIPartsActionListener changListener) {
        // A dialog that is already open receives the new Change listener at once; later dialogs
        // get it in openDialog.
        this.changListener = changListener;
        if (null != dialog)
            dialog.setChangListener(changListener);
    }

    /**
     * @return value
     */
    public String getValue() {

        return getInputFullText();
    }

    /**
     * Goes through the same normalization as the ATTR_INPUTFULLTEXT attribute, for example "010"
     * becomes "10".
     */
    public void setValue(String value) {

        setInputFullText(value, false);
    }

    // 内部ボタン押下時、有効であればダイアログを開く
    public void actionPerformed(ActionEvent event) throws UIPartsException {
        // When the button is disabled, ipDlgFlag is false and the press is ignored.
        if (ipDlgFlag) {
            openDialog();
        }
    }

    /**
     * Closes the dialog without touching the stored address, then notifies the close and Cancel
     * listeners.
     */
    private final class CancelListener implements UIPartsActionListener {

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {

            // ノーマルダイアログ終了
            dialog.dispose();
            // Clearing the field before the callbacks run lets a callback open a new dialog.
            dialog.destroy();
            dialog = null;

            // The close listener is called before the Cancel listener.
            if (null != dlgCloseListener) {
                (dlgCloseListener).actionPerformed(new ActionEvent(
                        UIPartsIPAddressEditableButton.this));
            }

            if (null != cancelListener) {
                (cancelListener).actionPerformed(new ActionEvent(
                        UIPartsIPAddressEditableButton.this.self));
            }

        }

        public final void postCleaning() {

        }

    }

    /**
     * Copies the dialog's address into the title and inputFullText, closes the dialog, then
     * notifies the close and OK listeners in that order.
     */
    private final class OkListener implements UIPartsActionListener {

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {

            // ノーマルダイアログ終了
            // 入力されたIPアドレスを反映
            self.setTitle(dialog.getIPAddress());
            // The address is stored as the dialog returns it, without the leading-zero
            // normalization of setInputFullText.
            self.inputFullText = dialog.getIPAddress();

            // The dialog is disposed and destroyed, and the field is cleared so the next
            // openDialog builds a new one.
            dialog.dispose();
            dialog.destroy();
            dialog = null;

            self.repaint();
            // Listeners run after repaint, so they see the updated value through getValue.
            if (null != dlgCloseListener) {
                (dlgCloseListener).actionPerformed(new ActionEvent(
                        UIPartsIPAddressEditableButton.this));
            }

            if (null != okListener) {
                (okListener).actionPerformed(new ActionEvent(
                        UIPartsIPAddressEditableButton.this.self));
            }

        }

        public final void postCleaning() {

        }

    }

    /**
     * The order is: open listener, single-dialog check, construction, copying of settings and
     * address, then create and show.
     */
    private void openDialog() throws UIPartsException {
        try {
            // The open listener runs before the dialog is built, so settings it changes are used;
            // if it throws UIPartsException the dialog is not opened.
            if (null != dlgOpenListener) {

                (dlgOpenListener).actionPerformed(new ActionEvent(this));

            }

        } catch (final UIPartsException e) {
            return;
        }
        // Only one dialog exists at a time; when one is already open the call returns, though the
        // open listener has already run.
        if (null != dialog)
            return;

        // The dialog is attached to the button's window, and OK and Cancel get fresh inner
        // listeners bound to this instance.
        dialog = new UIPartsIPAddressEditDialog(getWindow());
        dialog.setOKButtonActionListener(new OkListener());
        dialog.setCancelButtonActionListener(new CancelListener());
        // /////////////////////////////////////////////////////
        // 説明：ＩＰダイアログのイベント
        // /////////////////////////////////////////////////////
        if (null != changListener)
            dialog.setChangListener(changListener);

        // 通常ダイアログに準拠
        dialog.setTitleString(dialogTitle);
        // Copies guidances and button names from the fields, which setAttributes or the setters
        // may have changed since construction.
        dialog.setGuidancesString(guidance1, guidance2);
        dialog.setOkButtonName(okButtonName);
        dialog.setCancelButtonName(cancelButtonName);

        // ///////////////////////////////////////////////
        // 説明：ダイアログに現在のＩＰを設定
        // ///////////////////////////////////////////////
        dialog.sepIPAddress(inputFullText);

        // These are the dialog-only enabled and visible fields set through setDlgEnabled and
        // setDlgVisible.
        dialog.setEnabled(enabled);
        dialog.setVisible(visible);

        // Null appearance and colour fields are skipped so the dialog keeps its own defaults.
        dialog.setModal(modal);
        // ダイアログの外観。
        if (null != appearanceType) {
            dialog.setAppearanceType(appearanceType);
        }
        if (null != windowBGColor) {
            dialog.setWindowBGUIPartsColor(new UIPartsColor(windowBGColor));
        }

        if (null != windowFGColor) {
            dialog.setWindowFGUIPartsColor(new UIPartsColor(windowFGColor));
        }

        // ////////////////////////////////////////////////////////////////////
        // 説明：ダイアログをOpenする場合は、事前にダイアログのフォント、位置、サイズを設定する
        // ////////////////////////////////////////////////////////////////////
        if (null != font) {
            // Font and rectangle must be set before create, since the dialog is built from them
            // there.
            dialog.setFont(FontManager.getInstance().getFont((font)));
        }
        if (null != rect) {
            dialog.setRect(rect);
        }
        // create must come before show.
        dialog.create();

        dialog.show();

    }

    /**
     * ダイアログキャンセルボタン名を返す。
     * 
     * @return String
     */
    public String getCancelButtonName() {
        return cancelButtonName;
    }

    /**
     * ダイアログのガイダンスを返す。
     * 
     * @return String[]
     */
    public String[] getGuidance() {
        // Returns a new array on each call, so changes to it do not affect the stored guidances.
        String guidances[] = new String[2];
        guidances[0] = guidance1;
        guidances[1] = guidance2;
        return guidances;

    }

    /**
     * ダイアログのガイダンス１を返す。
     * 
     * @return String
     */
    public String getGuidance1() {
        return guidance1;
    }

    /**
     * ダイアログOKボタン名を返す。
     * 
     * @return String
     */
    public String getOkButtonName() {
        return okButtonName;
    }

    /**
     * ダイアログキャンセルボタン名を設定する。
     * 
     * @param cancelButtonName
     *            String
     */
    public void setCancelButtonName(String cancelButtonName) {
        this.cancelButtonName = cancelButtonName;
    }

    /**
     * ダイアログのガイダンスを設定する。
     * 
     * @param guidance1
     *            String
     * @param guidance2
     *            String
     */
    public void setGuidancesString(String guidance1, String guidance2) {
        this.guidance1 = guidance1;
        this.guidance2 = guidance2;
    }

    /**
     * ダイアログのガイダンス１を設定する。
     * 
     * @param guidance1
     *            String
     */
    public void setGuidanceString(String guidance1) {
        this.guidance1 = guidance1;
    }

    /**
     * ダイアログOKボタン名を設定する。
     * 
     * @param okButtonName
     *            String
     */
    public void setOkButtonName(String okButtonName) {
        this.okButtonName = okButtonName;
    }

    /**
     * ACTION_BTN opens the dialog directly, without checking ipDlgFlag; a UIPartsException is
     * printed and the event ends there.
     */
    public void sendEvent(String sEventName) {

        if (sEventName.equals(ACTION_BTN)) {
            try {
                openDialog();
            } catch (final UIPartsException e) {
                e.printStackTrace();
                return;

            }
        }

    }

    /**
     * Adds alignment, title and both guidances, read through getAttribute, to the superclass
     * state.
     */
    public UIPartsState getUIPartsState() {
        UIPartsState uiPartsState = super.getUIPartsState();
        // 親クラスでは対応できなかった子クラス独自の属性状態を追加する
        uiPartsState.put(AttributesConstant.ATTR_ALIGNMENT,
                getAttribute(AttributesConstant.ATTR_ALIGNMENT));

        uiPartsState.put(AttributesConstant.ATTR_TITLE,
                getAttribute(AttributesConstant.ATTR_TITLE));

        uiPartsState.put(AttributesConstant.ATTR_DLG_GUIDANCE1,
                getAttribute(AttributesConstant.ATTR_DLG_GUIDANCE1));

        uiPartsState.put(AttributesConstant.ATTR_DLG_GUIDANCE2,
                getAttribute(AttributesConstant.ATTR_DLG_GUIDANCE2));
        return uiPartsState;
    }

    // ////////////////////////////////////////////////////////////////////
    // 説明：有効状態に合わせてダイアログを開けるかどうかのフラグも設定する
    // ////////////////////////////////////////////////////////////////////
    public void setEnabled(boolean b) {
        // Disabling the button also stops its presses from opening the dialog.
        super.setEnabled(b);
        setIpDlgFlag(b);

    }

    // 事後メモリ解除処理
    public void postCleaning() {

    }

    /**
     * An open dialog is destroyed together with the button.
     */
    public void destroy() {
        if (null != dialog) {
            dialog.destroy();
        }

        super.destroy();

    }

    // デストラクタ
    protected void finalize() throws Throwable {
        // A dialog still held when the object is finalized is destroyed before the superclass
        // finalizer runs.
        if (null != dialog) {
            dialog.destroy();
        }
        super.finalize();
    }

}
