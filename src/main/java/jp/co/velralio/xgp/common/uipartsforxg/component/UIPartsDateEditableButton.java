/*
 * Turns a date field into a button that, when pressed, lets the user edit its year, month and day,
 * either in place with the keyboard (focus mode) or through a separate date edit dialog. A press
 * reaches actionPerformed through the ACTION_BTN listener that the constructor registers, and
 * actionPerformed calls normalizeDate. normalizeDate fires the open listener, then uses focus mode
 * when it is enabled, the system is connected and the sharp key was not pressed; otherwise it
 * builds and shows a dialog configured from the dlg fields. In focus mode, KeyboardInputListener
 * writes digits into the internal field and moves between its three parts, and ENTER or ESCAPE
 * calls focusOut, which stores the date (on ENTER), stops the keyboard and fires the close
 * listener and then the OK or cancel listener. The dialog path does the same through
 * DialogOkListener and DialogCancelListener, and create must run first because it builds the
 * internal field that focus editing uses.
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
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsDateEditDialog;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * 日付入力編集可能になったボタンが使用するオブジェクト
 */
public class UIPartsDateEditableButton extends UIPartsSimpleDateField implements Focusable, UIPartsActionListener {

    /** ダイアログメッセージ1の属性名 */
    public static final String ATTR_DLG_GUIDANCE1 = AttributesConstant.ATTR_DLG_GUIDANCE1;
    /** ダイアログメッセージ2の属性名 */
    public static final String ATTR_DLG_GUIDANCE2 = AttributesConstant.ATTR_DLG_GUIDANCE2;
    /** タイトルの属性名 */
    public static final String ATTR_TITLE = AttributesConstant.ATTR_TITLE;

    /** OKアクションイベントのキー名 */
    public static final String ACTION_OK = AttributesConstant.ACTION_OK;
    /** Cancelアクションイベントのキー名 */
    public static final String ACTION_CANCEL = AttributesConstant.ACTION_CANCEL;

    /** ダイアログの見栄えを設定する属性名 */
    public static final String ATTR_DLG_APPEARANCE_TYPE =
          AttributesConstant.ATTR_DLG_APPEARANCE_TYPE;
    /** ダイアログを排他モードで表示するか非排他モードで表示するかを指定する属性名 */
    public static final String ATTR_DLG_MODAL = AttributesConstant.ATTR_DLG_MODAL;
    /** ダイアログの表示位置（X 座標）を設定する属性名 */
    public static final String ATTR_DLG_RECT_X = AttributesConstant.ATTR_DLG_RECT_X;
    /** ダイアログの表示位置（Y 座標）を設定する属性名 */
    public static final String ATTR_DLG_RECT_Y = AttributesConstant.ATTR_DLG_RECT_Y;
    /** ダイアログのサイズ（幅）を設定する属性名 */
    public static final String ATTR_DLG_RECT_W = AttributesConstant.ATTR_DLG_RECT_W;
    /** ダイアログのサイズ（高さ）を設定する属性名 */
    public static final String ATTR_DLG_RECT_H = AttributesConstant.ATTR_DLG_RECT_H;

    /** ダイアログタイトル */
    private String dlgTitle = "";

    /** 値変更イベントのキー */
    public static final String ACTION_DLG_CHANGE = AttributesConstant.ACTION_DLG_CHANGE;
    /** ダイアログを開くイベントのキー名 */
    public static final String ACTION_DLG_OPEN = AttributesConstant.ACTION_DLG_OPEN;
    /** ダイアログを閉じるイベントのキー名 */
    public static final String ACTION_DLG_CLOSE = AttributesConstant.ACTION_DLG_CLOSE;
    /** 配置方法　属性名 */
    public static final String ATTR_ALIGNMENT = AttributesConstant.ATTR_ALIGNMENT;

    /**日付編集ダイアログのフォーカスモード*/
    private boolean focusMode = true;
    /**内部に保持しているインスタンス*/
    private InternalSimpleDateField internalField = null;

    /** キーボードバッファ */
    private String inputBuffer;
    /**カーソルの位置*/
    private int cursorPos2 = 1;
    /** キーボードのハンドル */
    private Object keyboardHandle = null;
    /**キーボードのリスナ*/
    private KeyboardInputListener keyboardListener = null;

    /**OKアクションリスナ */
    private UIPartsActionListener okListener;
    /**キャンセルアクションリスナ*/
    private UIPartsActionListener cancelListener;

    /** ダイアログのキャンセルボタン名 */
    private String cancelButtonName = null;
    /** ダイアログのOKボタン名 */
    private String okButtonName = null;
    /**日付編集ダイアログ*/
    private UIPartsDateEditDialog editDialog;
    /**ダイアログの見栄えの指定文字列*/
    private String appearanceType;
    /**ダイアログのBG面色*/
    private String dlgBackgroundColor;
    /**ダイアログのFG面色*/
    private String dlgForegroundColor;
    /**日付編集ダイアログの状態*/
    private boolean dlgEnabled = true;
    /**ダイアログの表示属性*/
    private boolean dlgVisible = true;
    /**ダイアログのフォント種別*/
    private String dlgFont;
    /**ダイアログの排他属性*/
    private boolean dlgModal = true;
    /**ダイアログの表示座標・サイズ*/
    private Rect dlgRect;
    /**値変更リスナ*/
    private UIPartsActionListener changeListener;
    /**ダイアログオープンリスナ*/
    private UIPartsActionListener dlgOpenListener;
    /**ダイアログクローズリスナ*/
    private UIPartsActionListener dlgCloseListener;

    /**
     * Attribute names this button accepts, as returned by getKeyList: the inherited date field
     * keys, plus the dialog title, guidance, appearance, modal and rectangle keys, and the
     * alignment key.
     */
    private static final String[] keyList3 = {
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        UIPartsComponentListImpl.ATTR_FONT,
        UIPartsSimpleDateField.ATTR_YEAR,
        UIPartsSimpleDateField.ATTR_MONTH,
        UIPartsSimpleDateField.ATTR_DAY,
        UIPartsSimpleDateField.ATTR_SHAPE,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_FG,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_BG,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_BG_NONE,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_FG_NONE,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_BG_INVERSE,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_FG_INVERSE,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_BG_GRAY,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_FG_GRAY,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_FG_INV_GRAY,
        UIPartsSimpleDateField.ATTR_ATTRCOLOR_BG_INV_GRAY,
        UIPartsSimpleDateField.ATTR_DATE_FORMAT,
        UIPartsSimpleDateField.ATTR_FROM,
        UIPartsSimpleDateField.ATTR_TO,
        ATTR_DLG_GUIDANCE1,
        ATTR_DLG_GUIDANCE2,
        ATTR_TITLE,
        ATTR_DLG_APPEARANCE_TYPE,
        ATTR_DLG_MODAL,
        ATTR_DLG_RECT_X,
        ATTR_DLG_RECT_Y,
        ATTR_DLG_RECT_W,
        ATTR_DLG_RECT_H,
        UIPartsSimpleDateField.ATTR_INVARIABLE_SHAPE,
        ATTR_ALIGNMENT,
    };
    /** ダイアログメッセージ１ */
    private String guidance1;
    /** ダイアログメッセージ２ */
    private String guidance2;

    /**
     * Arrays.asList gives a fixed-size list backed by keyList3, so add or remove on it throws
     * UnsupportedOperationException, and set writes through into the shared static array.
     */
    public List getKeyList() {
        return Arrays.asList(keyList3);
    }


    /**オブジェクトを生成する
     */
    public UIPartsDateEditableButton() {
        // Base state comes first; the shape, enabled state, button listener and default texts
        // below then override or add to it.
        super();

        setShapeString("uiparts.dateeditablebutton.shape.BASE");
        // super.setEnabled is called directly, not the override below, so dlgFlag keeps its
        // initial true value and a press starts editing.
        super.setEnabled(true);

        //ボタン押下時のアクションリスナとして自身を登録する
        super.setActionListener(UIPartsSimpleDateField.ACTION_BTN,
                this);

        // ボタン名を設定する
        okButtonName = UIPartsSystem.getInstance().getLabelString(
        "OK");
        // The OK and Cancel labels are looked up once here, and normalizeDate passes them to each
        // new dialog; setOkButtonName and setCancelButtonName can replace them.
        cancelButtonName = UIPartsSystem.getInstance().getLabelString(
        "Cancel");

        // メッセージを設定する
        guidance1 = UIPartsSystem.getInstance().getLabelString(
        "uiparts.dateeditdialog.guidance1");
        // These are default guidance texts from the label table; setAttributes replaces each one
        // only when its key is present.
        guidance2 = UIPartsSystem.getInstance().getLabelString(
        "uiparts.dateeditdialog.guidance2");

    }

    /**
     * ダイアログのタイトルを取得します。
     *
     * @return ダイアログのタイトル
     */
    public String getDlgTitle() {
        return dlgTitle;
    }

   /**
    * ダイアログのタイトルを設定します。
    *
    * @param title ダイアログのタイトル
    */
    public void setDlgTitle(String title) {
        // A null or empty title is ignored and the previous title is kept (initially the empty
        // string), so a title cannot be cleared through this method.
        if ((title == null) || (title.length() <= 0)) {
            return;
        }

        dlgTitle = title;
    }

    /**
     * OKボタンのアクションリスナを設定します。
     *
     * @param listener OKボタンのアクションリスナ
     */
     public void setOKListener(UIPartsActionListener listener) {
         // A null listener is ignored, so this cannot clear the OK listener;
         // removeActionListener(ACTION_OK) is the way to clear it.
         if (listener == null) {
             return;
         }

         okListener = listener;
     }

     /**
      * キャンセルボタンのアクションリスナを設定します。
      *
      * @param listener キャンセルボタンのアクションリスナ
      */
     public void setCancelListener(UIPartsActionListener listener) {
         // As with OK, null is ignored here; removeActionListener(ACTION_CANCEL) clears the cancel
         // listener.
         if (listener == null) {
             return;
         }
         cancelListener = listener;
     }

    /**
     * 属性マップで属性を設定する.
     * 本クラスで扱わない属性は親クラスに渡す.
     *
     * @param attrs 属性マップ
     *
     * @exception UIPartsException 指定に誤りがある場合に例外が発生する.
     */
    public void setAttributes(Map attrs) throws UIPartsException {

        // Each key handled below is removed from this trimmed map, so only the keys left over
        // reach super.setAttributes at the end.
        Map attributes = PartsUtil.trimAttributeMap(attrs);

        UIPartsDateEditableButton dateEditButton = this;
        /*---------------------------------- parse attribute start */

        if (attributes.containsKey(ATTR_TITLE)) {
            // The title goes through setDlgTitle, so a null or empty title value leaves the
            // current title in place.
            dateEditButton.setDlgTitle((String) attributes.get(ATTR_TITLE));
            attributes.remove(ATTR_TITLE);
        }
        if (attributes.containsKey(ATTR_DLG_GUIDANCE1)) {
            dateEditButton.guidance1 = (String) attributes.get(ATTR_DLG_GUIDANCE1);
            attributes.remove(ATTR_DLG_GUIDANCE1);
        }
        if (attributes.containsKey(ATTR_DLG_GUIDANCE2)) {
            dateEditButton.guidance2 = (String) attributes.get(ATTR_DLG_GUIDANCE2);
            attributes.remove(ATTR_DLG_GUIDANCE2);
        }
        // Guidance is pushed even when neither key was given, and setGuidancesString also forwards
        // both texts to a dialog that is already open.
        dateEditButton.setGuidancesString(dateEditButton.guidance1, dateEditButton.guidance2);

        if (attributes.containsKey(ATTR_DLG_APPEARANCE_TYPE)) {
            dateEditButton.setAppearanceType((String) attributes.get(ATTR_DLG_APPEARANCE_TYPE));
            attributes.remove(ATTR_DLG_APPEARANCE_TYPE);
        }
        if (attributes.containsKey(ATTR_DLG_MODAL)) {
            // Boolean parsing yields true only for "true" in any letter case; any other text, null
            // included, sets the dialog to non-modal.
            dateEditButton.setDlgModal
                (new Boolean((String) attributes.get(ATTR_DLG_MODAL)).booleanValue());
            attributes.remove(ATTR_DLG_MODAL);
        }
        // The dialog rectangle is taken only when all four keys are present; if one is missing,
        // none are parsed and all four stay in the map for super.setAttributes.
        if (attributes.containsKey(ATTR_DLG_RECT_X)
                    && attributes.containsKey(ATTR_DLG_RECT_Y)
                    && attributes.containsKey(ATTR_DLG_RECT_W)
                    && attributes.containsKey(ATTR_DLG_RECT_H)) {
            int x, y, w, h;

           // Each value must parse as a decimal int. A bad value throws BAD_PARAMETER and leaves
           // dlgRect unchanged, while the title, guidance, appearance and modal values set above
           // stay applied.
           try {
                x = Integer.parseInt((String) attributes.get(ATTR_DLG_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                                            e,
                                            "ATTR_RECT_X is wrong.");
            }

            try {
                y = Integer.parseInt((String) attributes.get(ATTR_DLG_RECT_Y));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                                            e,
                                            "ATTR_DLG_RECT_Y is wrong.");
            }
            try {
                w = Integer.parseInt((String) attributes.get(ATTR_DLG_RECT_W));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                                            e,
                                            "ATTR_DLG_RECT_W is wrong.");
            }
            try {
                h = Integer.parseInt((String) attributes.get(ATTR_DLG_RECT_H));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                                            e,
                                            "ATTR_DLG_RECT_H is wrong.");
            }
            // For example, X "10", Y "20", W "200" and H "100" give Rect(10, 20, 200, 100), which
            // normalizeDate later passes to the dialog with setRect.
            dateEditButton.dlgRect = new Rect(x, y, w, h);

            attributes.remove(ATTR_DLG_RECT_X);
            attributes.remove(ATTR_DLG_RECT_Y);
            attributes.remove(ATTR_DLG_RECT_W);
            attributes.remove(ATTR_DLG_RECT_H);
        }

        // Keys not consumed above, such as year, month, day, range and colors, are left to the
        // superclass.
        super.setAttributes(attributes);
    }

    /**
     * 日付編集ダイアログの見栄えを設定。
     *
     * @param appearanceType 見栄えの指定文字列
     */
    public void setAppearanceType(String appearanceType) {
        // The value is only stored here; normalizeDate applies it to the next dialog when it is
        // not null.
        this.appearanceType = appearanceType;
    }

    /**
     * 日付編集ダイアログの見栄えを取得。
     *
     * @return 見栄えの指定文字列
     */
    public String getAppearanceType() {
        return appearanceType;
    }

    /**
     * ダイアログのBG面の色(文字列)を登録します。
     * 
     * @param bgcolor BG面の色(文字列)
     */
    public void setDlgBGcolor(String bgcolor) {
        // The color text is turned into a UIPartsColor only when a dialog is built, so nothing
        // checks it here.
        this.dlgBackgroundColor = bgcolor;
    }

    /**
     * ダイアログのFG面の色(文字列)を登録します。
     * 
     * @param fgcolor FG面の色(文字列)
     */
    public void setDlgFGcolor(String fgcolor) {
        // As with the background, this takes effect on the next dialog and is skipped there while
        // null.
        this.dlgForegroundColor = fgcolor;
    }

    /**
     * ダイアログの状態(TRUE/FALSE)を引数で指定。
     * 
     * @param enabled TRUE 有効<br>
     *                FALSE 無効
     */
    public void setDlgEnabled(boolean enabled) {
        // This is copied to the dialog only when one is built, so a dialog that is already open
        // keeps its state.
        this.dlgEnabled = enabled;
    }

    /**
     * ダイアログの表示、非表示(TRUE/FALSE)を引数で指定します。
     * 
     * @param visible TRUE ダイアログ表示<br>
     *                FALSE ダイアログは表示しない
     * @see #setDlgEnabled(boolean)
     */
    public void setDlgVisible(boolean visible) {
        // Like the enabled state, this is read only when normalizeDate builds the dialog.
        this.dlgVisible = visible;
    }

    /**
     * ダイアログのフォント種別を指定します。
     * 
     * @param type フォント種別
     */
    public void setDlgFont(String type) {
        // The font type name is resolved through FontManager when the dialog is built, and a null
        // name leaves the dialog's own font.
        this.dlgFont = type;
    }

    /**
     * ダイアログの排他属性をTRUE/FALSEで指定します。
     * 
     * @param modal TRUE 排他モード<br>
     *              FALSE 非排他モード
     */
    public void setDlgModal(boolean modal) {
        // This is read when the dialog is built and is also reported by
        // getAttribute(ATTR_DLG_MODAL) as "true" or "false".
        this.dlgModal = modal;
    }

    /**
     * 属性を取得します。
     *
     * @param key 属性名
     * @return 属性値
     */
    public String getAttribute(String key) {
        // Dialog keys are answered here and any other key goes to the superclass; key must not be
        // null, because equals is called on it.
        if (key.equals(ATTR_TITLE)) {
            return getDlgTitle();
        }
        if (key.equals(ATTR_DLG_GUIDANCE1)) {
            return getGuidance1();
        }
        if (key.equals(ATTR_DLG_GUIDANCE2)) {
            // getGuidance always builds a two-element array, so this returns guidance2, which may
            // be null.
            if (2 == getGuidance().length) {
                return getGuidance()[1];
            }
        }
        if (key.equals(ATTR_DLG_APPEARANCE_TYPE)) {
            return getAppearanceType();
        }
        if (key.equals(ATTR_DLG_MODAL)) {
            // With the default dlgModal this gives "true".
            return String.valueOf(this.isDlgModal());
        }
        if (key.equals(ATTR_DLG_RECT_X)) {
            // Until setAttributes has set a rectangle, all four rectangle keys read as "0".
            if (null == dlgRect) {
                return "0";
            }
            return String.valueOf(this.dlgRect.getX());
        }
        if (key.equals(ATTR_DLG_RECT_Y)) {
            if (null == dlgRect) {
                return "0";
            }
            return String.valueOf(this.dlgRect.getY());
        }
        if (key.equals(ATTR_DLG_RECT_W)) {
            if (null == dlgRect) {
                return "0";
            } 
            return String.valueOf(this.dlgRect.getWidth());
        }
        if (key.equals(ATTR_DLG_RECT_H)) {
            if (null == dlgRect) {
                return "0";
            }
            return String.valueOf(this.dlgRect.getHeight());
        }
        // Keys not matched above, including the shape, range and alignment keys, are answered by
        // the superclass.
        return super.getAttribute(key);
    }

    /**
     * ダイアログのBG面の色を取得します。
     * 
     * @return BG面の色
     */
    public String getDlgBGcolor() {
        return this.dlgBackgroundColor;
    }

    /**
     * ダイアログのFG面の色を取得します。
     * 
     * @return FG面の色
     */
    public String getDlgFGcolor() {
        return this.dlgForegroundColor;
    }

    /**
     * ダイアログの設定を取得します。
     * 
     * @return TRUE 有効<br>
     *         FALSE 無効
     */
    public boolean isDlgEnabled() {
        return this.dlgEnabled;
    }

    /**
     * ダイアログの表示、非表示の状態を取得します。
     * 
     * @return TRUE ダイアログ表示<br>
     *         FALSE 非表示
     * @see #isDlgEnabled()
     */
    public boolean isDlgVisible() {
        return this.dlgVisible;
    }

    /**
     * ダイアログのフォント種別を取得します。
     * 
     * @return フォント種別
     */
    public String getDlgFont() {
        return this.dlgFont;
    }

    /**
     * ダイアログの排他属性を取得します。
     * 
     * @return TRUE 排他モード<br>
     *         FALSE 非排他モード
     */
    public boolean isDlgModal() {
        return this.dlgModal;
    }

    /**
     * アクションリスナを設定します。
     * 
     * @param key アクションキー
     * @param listener アクションリスナ
     */
    public void setActionListener(String key, UIPartsActionListener listener) {
        // Only the five dialog keys are recognised here. Other keys, ACTION_BTN included, are
        // ignored, so this override cannot replace the button listener the constructor registered
        // through super. A null listener is ignored for OK and cancel but clears the open and
        // close listeners.
        if (key.equals(ACTION_OK)) {
            setOKListener(listener);
        } else if (key.equals(ACTION_CANCEL)) {
            setCancelListener(listener);
        } else if (key.equals(ACTION_DLG_CHANGE)) {
            setChangListener(listener);
        } else if (key.equals(ACTION_DLG_OPEN)) {
            this.dlgOpenListener = listener;
        } else if (key.equals(ACTION_DLG_CLOSE)) {
            this.dlgCloseListener = listener;
        }
    }

    /**
     * アクションキーのリストを取得します。
     * 
     * @return アクションキーのリスト
     */
    public String[] getActionKeys() {
        // A new array is built on each call, so callers may change it freely.
        String[] actKeys = {
            ACTION_OK,
            ACTION_CANCEL,
            ACTION_DLG_CHANGE,
            ACTION_DLG_OPEN,
            ACTION_DLG_CLOSE
        };
        return actKeys;
    }

    /**
     * 設定したアクションリスナを取り除きます。
     * 
     * @param key アクションキー
     */
    public void removeActionListener(String key) {
        // Only the change listener is also removed from an open dialog; the other listeners live
        // only in this object.
        if (key.equals(ACTION_OK)) {
            this.okListener = null;
        } else if (key.equals(ACTION_CANCEL)) {
            this.cancelListener = null;
        } else if (key.equals(ACTION_DLG_CHANGE)) {
            this.changeListener = null;
            if (this.editDialog != null) {
                this.editDialog.removeActionListener(ACTION_DLG_CHANGE);
            }
        } else if (key.equals(ACTION_DLG_OPEN)) {
            this.dlgOpenListener = null;
        } else if (key.equals(ACTION_DLG_CLOSE)) {
            this.dlgCloseListener = null;
        }
    }

    /**
     * 値変更リスナを返します。
     * 
     * @return リスナ
     */
    public UIPartsActionListener getChangListener() {
        return this.changeListener;
    }

    /**
     * 値変更リスナを登録します。ダイアログが開いていればダイアログにも登録します。
     * 
     * @param listener リスナ
     */
    public void setChangListener(UIPartsActionListener listener) {
        // The listener is also pushed to an open dialog, and a dialog built later copies it in
        // normalizeDate, so both paths use the same listener.
        this.changeListener = listener;
        if (this.editDialog != null) {
            this.editDialog.setChangListener(listener);
        }
    }

    /**
     * アクションリスナを取得します。
     * 
     * @param key アクションキー
     * @return アクションリスナ
     */
    public UIPartsActionListener getActionListener(String key) {
        // An unknown key gives null rather than an error.
        if (key.equals(ACTION_OK)) {
            return this.okListener;
        }
        if (key.equals(ACTION_CANCEL)) {
            return this.cancelListener;
        }
        if (key.equals(ACTION_DLG_CHANGE)) {
            return this.getChangListener();
        }
        if (key.equals(ACTION_DLG_OPEN)) {
            return this.dlgOpenListener;
        }
        if (key.equals(ACTION_DLG_CLOSE)) {
            return this.dlgCloseListener;
        }
        return null;
    }


    /**
     * ボタン押下時に日付編集ダイアログを呼び出す。
     *
     * @param ae アクションイベント
     * @throws UIPartsException UI部品操作エラー
     */
    public void actionPerformed(ActionEvent ae) throws UIPartsException {
        // dlgFlag follows setEnabled, so a disabled button ignores presses; sendEvent skips this
        // check.
        if (dlgFlag) {
            normalizeDate();
        } 
    }

    /**
     * フォーカスモードでの編集を開始するか、日付編集ダイアログを表示する。
     *
     * @throws UIPartsException
     */
    private void normalizeDate() throws UIPartsException {
        //オープンリスナ呼び出し
        try {
            // An open listener that throws UIPartsException cancels the edit, so neither focus
            // mode nor the dialog starts.
            if (this.dlgOpenListener != null) {
                dlgOpenListener.actionPerformed(new ActionEvent(this));
            }
        } catch (UIPartsException e) {
            return;
        }

        // DSDK接続状態を取得する
        boolean connected = UIPartsSystem.getInstance().isConnected();

        // シャープキー情報を取得する
        boolean sharpKeyPressed = UIPartsSystem.getInstance().isPushSharpKey();

        // シャープキー状態をクリアする
        UIPartsSystem.getInstance().clearSharpKeyStatus();

        // フォーカスモードかつ接続中で、シャープキーが押されていない場合はフォーカスモードで編集する
        if (isFocusMode()
                && connected 
                && !sharpKeyPressed) 
        {
            // フォーカスを動かす.
            UIPartsDateEditableButton ogj = this;
            
            // This button becomes the system focus object, and focusOut sets it back to null.
            UIPartsSystem.getInstance().setFocusObj(ogj);

            // This needs the internal field that create builds when focus mode is on and the
            // system is connected. Editing starts on the year part, which matches cursorPos2
            // because focusOut resets it to 1.
            internalField.setCursorViewPos(1);
            KeyboardManager manager = KeyboardManager.getInstance();
            // A new listener is made for each edit; updateFieldTexts removes it and stops the
            // keyboard when editing ends.
            keyboardListener = new KeyboardInputListener();

            manager.addKeyboardListener(keyboardListener);

            try {
                // If the keyboard fails to start, keyboardHandle stays null, and updateFieldTexts
                // then skips removing the listener and stopping.
                keyboardHandle = manager.start();
            } catch (IOException e) {
                e.printStackTrace();
                keyboardHandle = null;
            }

            // The in-place field uses the fixed F16 font and black text on white, whatever the
            // button's own colors are.
            internalField.setFont(Font.F16);
            UIPartsAttributeColor attr = new UIPartsAttributeColor();
            attr.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, UIPartsColor.WHITE);
            attr.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
            internalField.setUIPartsAttributeColor(attr);
            internalField.setVisible(true);
            // The internal field gets the button's current date, format and range, and inputBuffer
            // is cleared so the first digit starts a fresh part.
            internalField.setValue(getValueIgnoreEmpty());
            internalField.setDateFormat(this.getDateFormat());
            internalField.setMaxCalendar(getMaxCalendar());
            internalField.setMinCalendar(getMinCalendar());
            this.inputBuffer = "";

            // 再描画する
            this.repaint();

            return;
        }

        // Only one dialog exists at a time: while editDialog is set, further presses return, and
        // the OK and cancel listeners set it back to null.
        if (editDialog != null) {
            // ダイアログを開いている場合
            return;
        }

        // The dialog opens on the button's window, and its OK and cancel buttons are routed to the
        // inner listeners that copy the value back and tear it down.
        editDialog = new UIPartsDateEditDialog(this.getWindow());

        // ボタンリスナー登録
        editDialog.setOKButtonActionListener(new DialogOkListener());
        editDialog.setCancelButtonActionListener(new DialogCancelListener());

        // 他のリスナもコピーする
        if (null != changeListener) {
            // The change listener is copied only when set; setChangListener keeps it in step while
            // the dialog stays open.
            editDialog.setChangListener(changeListener);
        }

        // 各種設定
        editDialog.setTitleString(dlgTitle);
        // Title, guidance and button labels come from this object's fields, so values set
        // beforehand through setAttributes or the setters appear in the dialog.
        editDialog.setGuidancesString(guidance1, guidance2);
        editDialog.setOkButtonName(this.okButtonName);
        editDialog.setCancelButtonName(this.cancelButtonName);

        // カレント値設定
        editDialog.setValue(this.getValueIgnoreEmpty());
        // The dialog gets the current date with the same format and weekday names as the button.
        editDialog.setDateFormat(this.getDateFormat());
        editDialog.setDayOfWeekList(this.getDayOfWeekList());

        // ダイアログ状態設定
        editDialog.setEnabled(dlgEnabled);
        // The dialog's enabled, visible and modal states and its date range are copied from this
        // object each time a dialog is built.
        editDialog.setVisible(dlgVisible);
        editDialog.setModal(dlgModal);
        editDialog.setMaxCalendar(getMaxCalendar());
        editDialog.setMinCalendar(getMinCalendar());
        // Optional settings are applied only when set; otherwise the dialog keeps its own
        // defaults.
        if (null != appearanceType) {
            editDialog.setAppearanceType(appearanceType);
        }
        if (null != dlgBackgroundColor) {
            editDialog.setWindowBGUIPartsColor(new UIPartsColor(dlgBackgroundColor));
        }
        if (null != dlgForegroundColor) {
            editDialog.setWindowFGUIPartsColor(new UIPartsColor(dlgForegroundColor));
        }
        if (null != dlgFont) {
            // FontManager turns the stored type name into a font.
            editDialog.setFont(FontManager.getInstance().getFont(dlgFont));
        }
        if (null != dlgRect) {
            // dlgRect is set only through setAttributes with all four rectangle keys.
            editDialog.setRect(dlgRect);
        }
        // Every setting is applied before the dialog is created and shown.
        editDialog.create();
        editDialog.show();

    }

    /** OKリスナクラス */
    private final class DialogOkListener implements UIPartsActionListener {

        /**
         * Copies the dialog's year, month and day into the button and marks it not empty. It then
         * disposes and destroys the dialog and clears editDialog before firing the close listener
         * and then the OK listener. Because the field is cleared first, a listener can start a new
         * edit; an exception from the close listener propagates and skips the OK listener.
         */
        public final void actionPerformed(ActionEvent e) throws UIPartsException {

            // 値を取得してセットする。
            setYear(editDialog.getYear());
            setMonth(editDialog.getMonth());
            setDay(editDialog.getDay());
            setIsEmpty(false);

            // ダイアログを閉じる
            editDialog.dispose();

            // ダイアログを破棄する
            editDialog.destroy();

            // Clearing the field lets the next press build a new dialog.
            editDialog = null;

            // Repaints after the date is stored so the button shows the new value before the
            // listeners run.
            repaint();
            
            //クローズリスナ呼び出し
            if (dlgCloseListener != null) {
                dlgCloseListener.actionPerformed(new ActionEvent(UIPartsDateEditableButton.this));
            }
            //OKリスナ呼び出し
            if (okListener != null) {
                okListener.actionPerformed(new ActionEvent(UIPartsDateEditableButton.this));
            }
        }

      /**
       * Nothing is held that needs cleaning.
       */
      public final void postCleaning() {}
    }

    /** キャンセルリスナクラス */
    private final class DialogCancelListener implements UIPartsActionListener {

        /**
         * Leaves the button's date unchanged: it only tears down the dialog and then fires the
         * close listener and the cancel listener, in that order.
         */
        public final void actionPerformed(final ActionEvent e) throws UIPartsException {

            // ダイアログを閉じる
            editDialog.dispose();

            // ダイアログを破棄する
            editDialog.destroy();

            editDialog = null;

          //クローズリスナ呼び出し
            if (dlgCloseListener != null) {
                dlgCloseListener.actionPerformed(new ActionEvent(UIPartsDateEditableButton.this));
            }
            //キャンセルリスナ呼び出し
            if (cancelListener != null) {
                cancelListener.actionPerformed(new ActionEvent(UIPartsDateEditableButton.this));
            }
        }

        /**
         * Nothing is held that needs cleaning.
         */
        public final void postCleaning() {}
    }

    /**
     * 編集対象のカーソル位置(年・月・日)を移動する。
     * 
     * @param flag 1 右へ移動 それ以外 左へ移動
     * @return カーソルの位置が変更の場合：true 変更でない場合：false
     */
    private boolean formatDateFromToday(int flag) {

        // A flag of 1 moves right and any other value moves left, clamped to 1..3 for year, month
        // and day. inputBuffer is cleared so digits typed in the new part start fresh. For
        // example, at 3 with flag 1 the position stays 3 and false is returned; at 2 with flag 2
        // it becomes 1 and true is returned.
        boolean ret = true;
        this.inputBuffer = "";
        int beforePos = this.cursorPos2;

        // Left or Right
        if (flag == 1) {
            if (this.cursorPos2 >= 3) {
                this.cursorPos2 = 3;
            } else {
                this.cursorPos2++;
            }
        } else {
            if (this.cursorPos2 <= 1) {
                this.cursorPos2 = 1;
            } else {
                this.cursorPos2--;
            }
        }

        // OK, set the pos.
        internalField.checkCalendar();
        // The internal field's view position mirrors cursorPos2.
        if (this.cursorPos2 == 0) {
            internalField.setCursorViewPos(0);
        } else if (this.cursorPos2 == 1) {
            internalField.setCursorViewPos(1);
        } else if (this.cursorPos2 == 2) {
            internalField.setCursorViewPos(2);
        } else if (this.cursorPos2 == 3) {
            internalField.setCursorViewPos(3);
        }

        // false tells the keyboard listener that nothing moved, so it skips the repaint.
        if (beforePos == this.cursorPos2) {
            ret = false;
        }

        return ret;
    }

    /**
     * ダイアログのキャンセルボタン名を返します。
     * 
     * @return dlgCancelButtonName ダイアログのキャンセルボタン名
     */
    public String getCancelButtonName() {
        return this.cancelButtonName;
    }

    /**
     * ダイアログのメッセージを配列に保持して返します。
     * 
     * @return guidances ダイアログのメッセージ
     */
    public String[] getGuidance() {
        // A new array is built on each call, with guidance1 first and guidance2 second; either may
        // be null.
        String[] guidances = new String[2];
        guidances[0] = this.guidance1;
        guidances[1] = this.guidance2;
        return guidances;
    }

    /**
     * ダイアログのメッセージ１を返します。
     * 
     * @return guidance ダイアログのメッセージ
     */
    public String getGuidance1() {
        return this.guidance1;
    }

    /**
     * ダイアログのOKボタンの表示名を返します。
     * 
     * @return dlgOkButtonName ダイアログOKボタンの表示名
     */
    public String getOkButtonName() {
        return this.okButtonName;
    }

    /**
     * ダイアログのキャンセルボタン名を設定します。
     * 
     * @param cancelButtonName ダイアログのキャンセルボタン名
     */
    public void setCancelButtonName(String cancelButtonName) {
        this.cancelButtonName = cancelButtonName;
    }

    /**
     * 日付編集ダイアログのメッセージ用のStrメッセージを２つ設定します。
     * 
     * @param g1 ガイダンス1
     * @param g2 ガイダンス2
     */
    public void setGuidancesString(String g1, String g2) {
        // Both texts are stored and, if a dialog is open, forwarded to it at once.
        this.guidance1 = g1;
        this.guidance2 = g2;
        if (this.editDialog != null) {
            editDialog.setGuidancesString(g1, g2);
        }
    }

    /**
     * 日付編集ダイアログのメッセージ１を設定します。
     * 
     * @param guide ガイダンス1
     */
    public void setGuidanceString(String guide) {
        // Only the first text changes; guidance2 is kept as it was.
        this.guidance1 = guide;
        if (this.editDialog != null) {
            editDialog.setGuidanceString(guide);
        }
    }

    /**
     * ダイアログのOKボタンの表示名を設定します。
     * 
     * @param okButtonName ダイアログOKボタンの表示名
     */
    public void setOkButtonName(String okButtonName) {
        // This is read when normalizeDate builds the next dialog.
        this.okButtonName = okButtonName;
    }

    /**
     * @return dlgFlag を戻します。
     */
    public boolean isDlgFlag() {
        return dlgFlag;
    }

    /**
     * @param dlgFlag dlgFlag を設定。
     */
    public void setDlgFlag(boolean dlgFlag) {
        // setEnabled also writes this flag, so a later setEnabled call overrides a value set here.
        this.dlgFlag = dlgFlag;
    }
    
    /** ボタン押下時に編集を開始するかどうかのフラグ */
    private boolean dlgFlag = true;

    /**
     * イベントのキーを指定して仮想的にイベントを発生させます。
     * 
     * @param key キー
     */
    public void sendEvent(String key) {
        // Only ACTION_BTN is handled. It starts editing without checking dlgFlag, and a
        // UIPartsException is printed rather than thrown.
        if (key.equals(UIPartsEditableBaseLabel.ACTION_BTN)) {
            try {
                normalizeDate();
            } catch (UIPartsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the listed keys to the superclass state, reading each through getAttribute and skipping
     * null values, so an unset guidance text is left out.
     */
    public jp.co.velralio.xgp.common.uipartsforxg.UIPartsState getUIPartsState() {

        UIPartsState state = super.getUIPartsState();
        String[] keys = {
                UIPartsSimpleDateField.ATTR_SHAPE,
                ATTR_TITLE,
                ATTR_DLG_GUIDANCE1,
                ATTR_DLG_GUIDANCE2,
                UIPartsSimpleDateField.ATTR_TO,
                UIPartsSimpleDateField.ATTR_FROM,
                UIPartsSimpleDateField.ATTR_INVARIABLE_SHAPE,
                ATTR_ALIGNMENT,
        };
        String value;

        for (int i = 0; i < keys.length; i++) {
            value = getAttribute(keys[i]);
            if (null != value) {
                // The title defaults to an empty string, not null, so it is always stored.
                state.put(keys[i], value);
            }
        }
        return state;
    }

    /**
     * Enabling or disabling the button also allows or blocks the edit that a press starts.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setDlgFlag(enabled);
    }

    // --------------------------------------------------------------------------------------------------------------------
    // アクションリスナ実装

    public void postCleaning() {
    }

    /**
     * ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・ 以下、フォーカスモード用の処理
     * ・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
     */

    /** キーボード入力のリスナ */
    private final class KeyboardInputListener implements KeyboardListener {

        /**
         * Handles one key event. Digits fill the part under cursorPos2, the arrows move between
         * parts, DELETE and BACKSPACE restore originalValue, ENTER commits and ESCAPE cancels.
         */
        public final void event(KeyboardEvent event) {
            KeyboardInput inputCommand = event.getInput();
            boolean changeView = true;

            // キーボード入力文字の場合.
            if (inputCommand instanceof KeyboardChar) {

                // 入力文字を取得する.
                char c = ((KeyboardChar) inputCommand).getChar();
                // Characters other than digits fall through with changeView still true, so they
                // only cause a repaint.
                switch (c) {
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
                    // 数字の場合
                    String strChar = String.valueOf(c);
                    inputBuffer += strChar;
                    // getValueLabel is indexed from 0 while cursorPos2 runs from 1, so the year
                    // part is index 0.
                    String target = internalField
                            .getValueLabel(cursorPos2 - 1);
                    // The length is taken after the new digit is appended and before the buffer
                    // may be cleared below.
                    int tempLength = inputBuffer.length();

                    switch (cursorPos2) {
                    case 0:
                        break;
                    case 1: // Year
                        // Each digit rewrites the whole part with the buffer. Once the buffer is
                        // as long as the part's text, it is cleared so the next digit starts over.
                        internalField.setValueLabel(target, inputBuffer);
                        if (inputBuffer.length() >= target.length()) {
                            inputBuffer = "";
                        }
                        break;
                    case 2: // Month
                        internalField.setValueLabel(target, inputBuffer);
                        if (inputBuffer.length() >= target.length()) {
                            inputBuffer = "";
                        }
                        break;
                    case 3: // Day
                        internalField.setValueLabel(target, inputBuffer);
                        if (inputBuffer.length() >= target.length()) {
                            inputBuffer = "";
                        }
                        break;
                    default:
                        break;
                    }

                    // For example, if the year text has four characters, the fourth digit makes
                    // tempLength 4, so the cursor moves to the month; on the day part the cursor
                    // stays put because formatDateFromToday stops at 3.
                    if (tempLength == target.length()) {
                        formatDateFromToday(1);
                    }
                }

            // 特殊キーコマンドの場合.
            } else if (inputCommand instanceof KeyboardCommand) {
                KeyboardCommand cmd = (KeyboardCommand) inputCommand;
                cmd.toString();

                // DELETE KEY
                if (KeyboardCommand.DELETE.equals(cmd)) {
                    // DELETE and BACKSPACE both drop typed digits and put back originalValue,
                    // which is the value captured when create built the internal field.
                    if (internalField != null) {
                        inputBuffer = "";
                        internalField.setValue(originalValue);
                        internalField.checkCalendar();
                        internalField.repaint();
                    }
                } else if (cmd == KeyboardCommand.BACKSPACE) {
                    if (internalField != null) {
                        inputBuffer = "";
                        internalField.setValue(originalValue);
                        internalField.checkCalendar();
                        internalField.repaint();
                    }
                } else if (cmd == KeyboardCommand.ARROW_LEFT) {
                    // The arrows report whether the cursor moved, and a move blocked at either end
                    // skips the repaint.
                    changeView = formatDateFromToday(2);
                } else if (cmd == KeyboardCommand.ARROW_RIGHT) {
                    changeView = formatDateFromToday(1);
                }

                // ENTER and ESCAPE return right after focusOut, which hides the internal field, so
                // no repaint of it follows.
                if (cmd == KeyboardCommand.ENTER) {
                    focusOut(true);
                    return;
                } else if (cmd == KeyboardCommand.ESCAPE) {
                    focusOut(false);
                    return;
                }

            }
            // Reached for digits, other characters, DELETE, BACKSPACE and moving arrows.
            if (changeView) {
                // 表示更新する必要あり.
                internalField.repaint();
            }
        }

    }

    /**
     * 内部保持の元の値.
     */
    private String originalValue;

    /** 
     * Focus out.
     * @param selectFlag ok or cancel
     */
    public void focusOut(boolean selectFlag) {

        // Both branches stop the keyboard, hide the internal field, repaint and clear the system
        // focus. They then fire the close listener followed by the OK listener (true) or the
        // cancel listener (false), and a UIPartsException from either listener is swallowed,
        // skipping what remains.
        if (selectFlag) {

            // 内部フィールドの日付を設定
            if (internalField != null) {

                // Each part string is parsed with Integer.parseInt, so it must hold only digits;
                // for example, "05" sets month 5.
                this.setYear(Integer.parseInt(internalField.getStrYear()));
                this.setMonth(Integer.parseInt(internalField.getStrMonth()));
                this.setDay(Integer.parseInt(internalField.getStrDay()));
                super.setIsEmpty(false);
            }

            // フォーカスを解除
            updateFieldTexts();

            // InnerComponetを隠す.
            if (this.internalField != null) {
                internalField.setVisible(false);
            }

            // ボタン表示の更新
            this.repaint();

            // 対象を設定する.
            UIPartsSystem.getInstance().setFocusObj(null);

            try {
                //クローズリスナ呼び出し
                if (dlgCloseListener != null) {
                    dlgCloseListener.actionPerformed(new ActionEvent(this));
                }
                //OKリスナ呼び出し
                if (okListener != null) {
                    okListener.actionPerformed(new ActionEvent(this));
                }
            } catch (UIPartsException e) {
                //本メソッド内で取得したエラーは無視
            }
        } else {
            // フォーカスを解除
            updateFieldTexts();

            // InnerComponetを隠す.
            if (this.internalField != null) {
                internalField.setVisible(false);
            }

            // ボタン表示の更新
            this.repaint();

            // 対象を設定する.
            UIPartsSystem.getInstance().setFocusObj(null);
            
            try {
                //クローズリスナ呼び出し
                if (dlgCloseListener != null) {
                    dlgCloseListener.actionPerformed(new ActionEvent(this));
                }
                //キャンセルリスナ呼び出し
                if (cancelListener != null) {
                    cancelListener.actionPerformed(new ActionEvent(this));
                }
            } catch (UIPartsException e) {
                //本メソッド内で取得したエラーは無視
            }
        }
        // The cursor returns to the year part for the next edit, whichever way editing ended.
        cursorPos2 = 1;
    }

    /**
     * キーボードリスナを解除し、キーボードを停止します。
     */
    private void updateFieldTexts() {

        // キーボードの情報があれば、破棄のためリリースを送る.
        KeyboardManager manager = KeyboardManager.getInstance();
        // Cleanup happens only when the keyboard started. The handle is cleared, so a second call
        // from destroy or finalize does nothing.
        if (keyboardHandle != null) {
            manager.removeKeyboardListener(keyboardListener);
            keyboardListener = null;
            manager.stop(keyboardHandle);
            keyboardHandle = null;
        }
    }

    public boolean isFocusMode() {
        // Read by create, when it decides whether to build the internal field, and by
        // normalizeDate on each press.
        return this.focusMode;
    }

    public void setFocusMode(boolean mode) {
        // Set this before create, because create builds the internal field only when focus mode is
        // on.
        focusMode = mode;
    }

    /**
     * 内部部品を作成する.
     */
    public void create() {

        // 合成BOXを生成する.
        if (isFocusMode() && UIPartsSystem.getInstance().isConnected()
                && (internalField == null)) {
            // The internal field is built once, only in focus mode with a connection, and
            // originalValue is captured here for DELETE and BACKSPACE to restore.
            originalValue = getValue();
            internalField = new InternalSimpleDateField(true);

            // 親のRectを取得してInnerComponentのRectを決定する.
            Rect rect = getRect();
            // The internal field sits at 0,0 inside the button with the button's width and height,
            // so getRect must already hold the button's size.
            internalField.setRect(new Rect(0, 0, rect.getWidth(), rect
                    .getHeight()));

            internalField
                    .setUIPartsBox(UIPartsLabelArea.UIPartsDecoration.SQUARE);
            // The field stays hidden until a press starts focus editing, and focusOut hides it
            // again.
            internalField.setVisible(false);
            this.add(internalField);
        }

        // Adding the internal field before super.create lets it be created together with the
        // button.
        super.create();
    }

    public void destroy() {

        // キーボード種別を確認する.
        if (UIPartsSystem.getInstance().getKeyboardType() 
                == UIPartsSystem.HARD_KEYBOARD) {

            // キーボードの情報があれば、破棄のためリリースを送る.
            updateFieldTexts();
        }
        // An open dialog is destroyed together with the button.
        if (this.editDialog != null) {
            this.editDialog.destroy();
        }
        super.destroy();
    }

    /**
     * The same cleanup as destroy runs on garbage collection, releasing the hardware keyboard and
     * any open dialog.
     */
    protected void finalize() throws Throwable {
        // キーボード種別を確認する.
        if (UIPartsSystem.getInstance().getKeyboardType() 
                == UIPartsSystem.HARD_KEYBOARD) {

            // キーボードの情報があれば、破棄のためリリースを送る.
            updateFieldTexts();
        }
        if (this.editDialog != null) {
            this.editDialog.destroy();
        }
        super.finalize();
    }

}
