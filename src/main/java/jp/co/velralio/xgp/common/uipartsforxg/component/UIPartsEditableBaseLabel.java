/*
 * Builds one on-screen part from two children: a button that fills the whole area and a label laid
 * over it with a small inset. The constructor creates both, gives them one color object, sizes the
 * part to 50 by 50 and adds the button before the label. Text, alignment, font and display modes
 * are handled by the label. Shape, actions, buzzer and the invariable-shape flag are handled by
 * the button. Visibility, reverse, attribute type and colors go to both. setAttributes consumes
 * the keys it knows, removing each, and hands the rest to the superclass.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * <P>
 * 外観上はボタンだが、実際はボタンの上にラベルを乗せた特殊なパーツ。
 *
 * <br><b>責務</b>
 * <ul>
 * <li>ボタンの上にラベルがのった特殊なパーツの属性等を設定・取得メソッドを実装</li>
 * </ul>
 * </p>
 *
 */
public class UIPartsEditableBaseLabel extends UIPartsComponentListImpl {

    /**
     * ラベル移動用の余白
     */
    private static int labelInset = 4;

    /**
     * ID:スーパークラスより継承<BR>
     * DESC:スーパークラスより継承<BR>
     * TYPE:スーパークラスより継承<BR>
     * DEFAULT:スーパークラスより継承<BR>
     * RANGE: スーパークラスより継承<BR>
     */
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;

    /**
     * ID:text-align<BR>
     * DESC:表示際の配置<BR>
     * TYPE:String<BR>
     * RANGE: "center"->中央ぞろえ, "left"->左ぞろえ<BR>
     */
    public static final String ATTR_ALIGNMENT =
            AttributesConstant.ATTR_ALIGNMENT;

    /**
     * ID:text<BR>
     * TYPE:String<BR>
     */
    public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;

    /**
     * 形状を設定する
     * 詳細は名を参照
     */
    public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;

    /** alignment */
    public static final String ALIGNMENT_CENTER
        = AttributesConstant.ALIGNMENT_CENTER;
    /** alignment */
    public static final String  ALIGNMENT_LEFT
        = AttributesConstant.ALIGNMENT_LEFT;


    /** 標準的な色を変更するためのプロパティ：パーツベースカラー（フォアグラウンド） */
    public static final String
        ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;

    /** 標準的な色を変更するためのプロパティ：パーツベースカラー（バックグラウンド） */
    public static final String
        ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（未使用）（× の色） */
    public static final String
        ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（未使用）（文字の色） */
    public static final String
        ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（反転中）（BGの色） */
    public static final String
        ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（反転中）（文字の色） */
    public static final String
        ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（ボタン無効）（文字の色） */
    public static final String
        ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（ボタン無効）（BGの色） */
    public static final String
        ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（ボタン無効中）（文字の色） */
    public static final String
        ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;

    /** 標準的な色を変更するためのプロパティ：パーツ状態カラー（ボタン無効中）（BGの色） */
    public static final String
        ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;

    /** <b>ATTRIBUTE NAME</b><br>
     * 表示テキスト（動的に変更される）<br>
     * <em>多重テキストの設定方法</em>
     * <ul>
     * <li>ATTR_TEXTのテキスト内に%s等をいれる</li>
     * <li>ATTR_DISPLAY_TEXTで"アイテム1","アイテム2"を設定する</li>
     * </ul>
     * <b>TYPE:</b>String
     * <b>TRIGGER:</b>内部値が変更される
     * <b>DESCRIPTION:</b>
     * @see #setDispText(String)
     * @see #getDispText()
     */
    public static final String ATTR_DISPLAY_TEXT
        = AttributesConstant.ATTR_DISPLAY_TEXT;

    /** <b>ATTRIBUTE NAME</b><br>
     * ラベルのx座標（内部寸法）<br>
     * <b>TYPE:</b>Integer
     * <b>TRIGGER:</b>内部値が変更される
     * <b>DESCRIPTION:</b>
     * @see #setLabelRect(Rect)
     * @see #getLabelRect()
     */
    public static final String ATTR_LABEL_RECT_X
        = AttributesConstant.ATTR_LABEL_RECT_X;

    /** <b>ATTRIBUTE NAME</b><br>
     * ラベルのy座標（内部寸法）<br>
     * <b>TYPE:</b>Integer
     * <b>TRIGGER:</b>内部値が変更される
     * <b>DESCRIPTION:</b>
     * @see #setLabelRect(Rect)
     * @see #getLabelRect()
     */
    public static final String ATTR_LABEL_RECT_Y
        = AttributesConstant.ATTR_LABEL_RECT_Y;

    /** <b>ATTRIBUTE NAME</b><br>
     * ラベルの横サイズ<br>
     * <b>TYPE:</b>Integer
     * <b>TRIGGER:</b>内部値が変更される
     * <b>DESCRIPTION:</b>
     * @see #setRect(Rect)
     * @see #getRect
     */
    public static final String ATTR_LABEL_RECT_W
        = AttributesConstant.ATTR_LABEL_RECT_W;

    /** <b>ATTRIBUTE NAME</b><br>
     * ラベルの縦サイズ<br>
     * <b>TYPE:</b>Integer
     * <b>TRIGGER:</b>内部値が変更される
     * <b>DESCRIPTION:</b>
     * @see #setRect(Rect)
     * @see #getRect()
     */
    public static final String ATTR_LABEL_RECT_H
        = AttributesConstant.ATTR_LABEL_RECT_H;

    /**
     * <b>ATTRIBUTE NAME</b><br>
     * 形状を変更させない<br>
     * <b>TYPE:</b> boolean
     * <b>TRIGGER:</b> 内部値が変更される
     */
    public static final String ATTR_INVARIABLE_SHAPE
        = AttributesConstant.ATTR_INVARIABLE_SHAPE;

    /**
     *  SWX画面の高さ非対応サイズ変換係数
     */
    private static String stretchYAttrName = AttributesConstant.STRETCH_Y;
    /**
     *  SWX画面の高さ非対応サイズ変換係数
     */
    private float stretchFactor = Float.valueOf("1");

    /** 内部ラベルを左寄り用のFBの形 */
    public static final String SHAPE_FB_STANDALONE = "uiparts.buttonlabelset.shape.STANDALONE";

    /**
     * 属性のキーの配列
     */
    private static final String[] attributeKeys4 = {
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        UIPartsComponentListImpl.ATTR_FONT,
        ATTR_ALIGNMENT,
        ATTR_TEXT,
        ATTR_SHAPE,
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
        ATTR_DISPLAY_TEXT,
        ATTR_LABEL_RECT_X,
        ATTR_LABEL_RECT_Y,
        ATTR_LABEL_RECT_W,
        ATTR_LABEL_RECT_H,
        ATTR_INVARIABLE_SHAPE,
    };

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl
     * #getKeyList()
     */
    public List getKeyList() {
        // Arrays.asList returns a fixed-size list backed by the static key array, so callers
        // cannot add or remove keys, and the order shown above is the order returned.
        return Arrays.asList(attributeKeys4);
    }


    /**
     * ボタン部分のInstance
     */
    private UIPartsButtonImpl buttonPart = null;

    /**
     * フィードバック（表示）部分のインスタンス
     */
    private UIPartsLabelImpl labelPart = null;

    /**
     * カラーを設定する属性。
     * ラベルとボタンで同じのものを設定するので１箇所で保持する。
     */
    private UIPartsAttributeColor attributeColor = null;

    /**
     * ラベル座標
     */
    private Rect labelRect = null;

    /**
     * コンストラクタ。<br>
     * すべてのUIPartsは、このコンストラクタを実装する事。
     */
    public UIPartsEditableBaseLabel() {

        // ボタン部分の作成
        this.buttonPart = new UIPartsButtonImpl();
        // Links the button to this composite before anything else is configured on it.
        this.buttonPart.setSubObject(this);

        // 形状固定フラグをセットする。これはボタンパーツにあるか、どうか。
        setInvariableShape(true);

        // 表示部分の作成
        this.labelPart = new UIPartsLabelImpl();
        // The label is enabled on its own here; this class defines no setEnabled that would
        // forward to it.
        this.labelPart.setEnabled(true);
        // Must follow the label's creation, because setAlignment forwards directly to labelPart
        // and would fail on a null field; the default alignment is left.
        setAlignment(UIPartsLabelImpl.ALIGNMENT_LEFT);

        // 属性タイプ
        this.buttonPart.setUIPartsAttributeType(UIPartsAttributeType.NONE);
        // Both children start on NONE, so getUIPartsAttributeType sees equal types and returns
        // NONE instead of null.
        this.labelPart.setUIPartsAttributeType(UIPartsAttributeType.NONE);

        // ボタンとラベルの表示属性を同じにする。
        this.labelPart.setVisible(true);

        // 見え方を設定
        // パーツをテキストだけにするのであれば、FG,BGの2種類あれば十分なので、これだけを設定する。
        UIPartsAttributeColor attrColor = new UIPartsAttributeColor();
        // Light grey background, with red, green and blue all set to 215.
        UIPartsColor bgColor = new UIPartsColor(215, 215, 215);
        UIPartsSystem.getInstance().isColorPanelModel();
        // Text is black in the normal (NONE) state and, after the next call, in the inverted state
        // as well.
        attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
        //パーツ状態カラー（反転中）の文字色を設定する。
        attrColor.setColor(UIPartsAttributeType.INVERSE,UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
        // The background is set without a state type, unlike the two foreground calls above.
        attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, bgColor);
        // The same color object goes to both children so they start with identical colors; the
        // attributeColor field is left null here, so getUIPartsAttributeColor returns the button's
        // object until a color is set through this class.
        this.labelPart.setUIPartsAttributeColor(attrColor);
        this.buttonPart.setUIPartsAttributeColor(attrColor);

        // サイズの指定
        if (getRect() == null) {
            // On a new instance this runs this class's setRect, which also lays out the label
            // because labelRect is still null: with an inset of 4 and a stretch factor of 1 the
            // label gets Rect(4, 4, 42, 42) inside the 50 by 50 button. It must come after
            // labelPart is created, since setRect reads the label's title.
            this.setRect(new Rect(0,0,50,50));
        }

        // ボタン、ラベルを追加 順序に注意
        add((InternalComponentList) buttonPart);
        add((InternalComponentList) labelPart);
    }

    /**
     * @return alignment 水平方向の位置合わせ方式(center / left / 正の値 / 負の値)
     * <br>・center ... 表示領域の中央に表示する。<br>
     * ・left ... 表示領域の左よりに表示する。<br>
     * ・正の値 ... x 座標位置へ表示する。<br>
     * ・負の値 ... 表示領域の右よりに表示する。<br>
     */
    public String getAlignment() {
        // Alignment, font and title are all read from the label child.
        return labelPart.getAlignment();
    }

    /**
     * @return Font データ表示時のフォント。
     */
    public Font getFont() {
        return labelPart.getFont();
    }

    /**
     * @return title タイトルコンポーネントにおいて、タイトル文字列を返します。
     */
    public String getTitle() {
        return this.labelPart.getTitle();
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl
     * #repaint()
     */
    public void repaint(){
        // Repaints the label and then the button; it does not call the superclass repaint.
        labelPart.repaint();
        buttonPart.repaint();
    }

    /**
     * 表示属性を返す(ラベルとボタンのOR)
     *
     * @return boolean 表示状態（TRUE:表示，FALSE:非表示）
     */
    public boolean isVisible() {
        boolean status;
        // The composite counts as visible while either child is visible, e.g. a hidden button
        // under a visible label still gives true; setVisible gives both children the same value.
        if (buttonPart.isVisible() || labelPart.isVisible()) {
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    /**
     * 水平方向の位置合わせ方式を設定します。<br>
     * 正の整数の場合は位置を示す座標です。
     * @param alignment
     *            水平方向の位置合わせ方式(center / left / 正の値 / 負の値)<br>
     *            ・center ... 表示領域の中央に表示する。<br>
     *            ・left ... 表示領域の左よりに表示する。<br>
     *            ・正の値 ... x 座標位置へ表示する。<br>
     *            ・負の値 ... 表示領域の右よりに表示する。<br>
     */
    public void setAlignment(String alignment) {
        labelPart.setAlignment(alignment);
    }

    /**
     * 表示色の設定を行います。
     *
     * @param attrColor
     *            UIPartsAttributeColor
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor attrColor) {
        // The object is kept in attributeColor so that setAttributes can later change single
        // entries in it and push the same object to both children again.
        this.attributeColor = attrColor;
        labelPart.setUIPartsAttributeColor(attrColor);
        buttonPart.setUIPartsAttributeColor(attrColor);
    }

    /**
     * 表示色の設定を取得します。
     *
     * @return UIPartsAttributeColor 表示色設定
     */
    public UIPartsAttributeColor getUIPartsAttributeColor() {
        if (attributeColor == null) {
            // Until a color has been set through this class the field is null, so the button's
            // color object is returned; the constructor gave that same object to the label.
            return buttonPart.getUIPartsAttributeColor();
        } else {
            return attributeColor;
        }
    }

    /**
     * UIPartsにある属性を設定するメソッド。<br>
     *
     * @param attrType
     *            属性でグレイ化表示を使用する場合は setActionListener()に登録するリスナの個数や setEnabled()を
     *            false にした場合の表示状態 (非反転色 / 反転色 / グレイ / 反転グレイ / なし)
     */
    public void setUIPartsAttributeType(UIPartsAttributeType attrType) {
        // Both children always get the same type here, which keeps getUIPartsAttributeType from
        // returning null.
        labelPart.setUIPartsAttributeType(attrType);
        buttonPart.setUIPartsAttributeType(attrType);
    }

    /**
     * @return 属性で反転色表示を使用する場合は 押下状態が反転色で描画されるように設定されています。 setActionListener()を呼び出した場合は true
     *         で画像を表示します。グレイ化表示を使用する場合は setActionListener()に登録するリスナの個数や setEnabled()を
     *         false にした場合の表示状態 (非反転色 / 反転色 / グレイ / 反転グレイ / なし)
     */
    public UIPartsAttributeType getUIPartsAttributeType() {
        // 　両方とも同じであれば（正常な状態）
        if (labelPart.getUIPartsAttributeType() == buttonPart.getUIPartsAttributeType()) {
            return buttonPart.getUIPartsAttributeType();

        } else {
            // A mismatch can arise when a child is changed directly, for instance through
            // getFeedbackLabel, so callers must handle a null result.
            return null;
        }
    }


    /**
     * 形状ファイルの位置を表す文字列を設定します。<br>
     * 単一状態の形状画像(TYPE_SINGLE)を使用する場合は null を設定します。<br>
     * 単一状態の形状画像(TYPE_SINGLE)を使用する場合は UIPartsShapeType.TYPE_XX_STR を使用して、形状毎のタイプ、 状態の形状画像
     * (TYPE_MULTI/TYPE_SLIDE/TYPE_VALUE/TYPE_DIGITAL/TYPE_KEY)を使用する場合は
     * UIPartsShapeType.TYPE_XX_STR を/を区切り文字として使用して、"形状ファイルが置かれているタイプ/形状ファイルが置かれている状態/
     * 形状タイプフォルダ内での相対パス"という形式で指定して下さい。
     *
     * @param shapeString
     *            形状ファイルの位置を表す文字列
     */
    public void setShapeString(String shapeString) {
        // The shape is stored on the button only; getShapeString reads it back from there.
        this.buttonPart.setShapeString(shapeString);
    }

    /**
     * 形状ファイルの位置を表す文字列を返します。<br>
     *
     * @return 形状ファイルの位置を表す文字列
     */
    public String getShapeString() {
       return this.buttonPart.getShapeString();
    }

    /**
     * @param str
     *            タイトル文字列
     */
    public void setTitle(String str) {
        // Sets only the label's title; setRect reads it back and sets it again after a resize.
        this.labelPart.setTitle(str);
    }

    /**
     * UIPartsに表示属性を設定するメソッド。<br>
     * パーツがバインドされているコンポーネントのsetVisibleでも同様。<br>
     *
     * @param visible
     *            表示状態（TRUE:表示，FALSE:非表示）
     */
    public void setVisible(boolean visible) {
        // Both children and the composite's own display flag (setDisplayVisible from the
        // superclass) receive the same value, which keeps isVisible consistent with it.
        this.buttonPart.setVisible(visible);
        this.labelPart.setVisible(visible);
        setDisplayVisible(visible);
    }

    /**
     * 動作を実行するクラスのインスタンスを、アクションが発生した事象のタイプごとに登録します。<br>
     * 動作のタイミングは UIPartsActionType を使って指定します。 <br>
     *
     * @param actionKey
     *            （UIPartsActionListener で定義した依存するアクションKEY値） <br>
     *            このパーツの属性 ACTION_NEXT1 で指定したKEY名で登録される。
     * @param action
     *            UIPartsActionListenerインターフェースを実装しているクラスのインスタンス
     */
    public void setActionListener(String actionKey, UIPartsActionListener action) {
        // Listeners are registered on the button only; sendEvent, getActionKeys and
        // removeActionListener all use the same button, so the label carries no actions.
        buttonPart.setActionListener(actionKey, action);
    }

    /**
     * 設定されているaction のタイプを配列に入れて返します。action が設定されていないときは null を返します。 <br>
     *
     * @return action のタイプを配列で返します。action が設定されていないときは null を返します。
     *         UIPartsActionListener で定義したアクションKEYが返る
     */
    public String[] getActionKeys() {
        return buttonPart.getActionKeys();
    }

    /**
     * 引数で指定されたaction タイプに対して設定されているlisterner のインスタンス設定を削除します。 <br>
     *
     * @param actionKey
     *            removeActionListener()で定義したKEY値 <br>
     *            このパーツの属性 ACTION_NEXT1 で指定したKEY名で登録される。
     */
    public void removeActionListener(String actionKey) {
        buttonPart.removeActionListener(actionKey);
    }

    /**
     * イベントが発生した際にパーツから送出するメソッド。 <br>
     *
     * @param actionKey
     *            依存するアクションKEY値（UIPartsActionListenerで定義) <br>
     *            このパーツの属性 ACTION_NEXT1 で指定したKEY名で登録される。
     * @exception UIPartsException
     *                EndoingAPIを実行中に、アプリケーションおよびフレームワーク動作上の問題が発生した場合
     */
    public void sendEvent(String actionKey) throws UIPartsException {
        buttonPart.sendEvent(actionKey);
    }

    /**
     * @return reverse ON/OFF 反転ON/OFF
     */
    public boolean isReverse() {
        // Read from the button alone; setReverse writes the same value to both children, so the
        // two agree unless a child is changed directly.
        return buttonPart.isReverse();
    }

    /**
     * 反転のスイッチを行います。<br>
     * 表示されているパーツを画像的に逆転させる場合に使用します。
     * (例：非反転の副音声パーツを選択すると、反転副音声の表示になる場合など)<br>
     *
     * @param reverse
     *            reverse ON/OFF
     */
    public void setReverse(boolean reverse) {
        buttonPart.setReverse(reverse);
        labelPart.setReverse(reverse);
    }

    /**
     * 属性を設定します。<br>
     * 属性のキーに設定されていない属性が存在した場合は、 その属性は初期化されます。<br>
     *
     * @param attributeMap
     *            属性のキーと値のマップ<キー,値>
     * @throws UIPartsException
     *             アプリケーションおよびフレームワーク動作上の問題が発生した場合 <br>
     *             ファイルの読み込みエラーが発生した場合<br>
     *             setShapeStringの形状ファイルの位置を表す文字列がまちがっている場合
     */
    public void setAttributes(Map attributeMap) throws UIPartsException {

         // All later steps work on the map returned by PartsUtil.trimAttributeMap; each handled
         // key is removed from it so that super.setAttributes at the end only receives keys this
         // class did not consume.
         Map map = PartsUtil.trimAttributeMap(attributeMap);

         // プロパティの登録
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ALIGNMENT)) {
            // The value is cast to String, as are the other values read below; a value of another
            // type throws ClassCastException.
            setAlignment((String)map.get(UIPartsEditableBaseLabel.ATTR_ALIGNMENT));
            map.remove(UIPartsEditableBaseLabel.ATTR_ALIGNMENT);
        }
        // The label rect is applied only when all four keys are present; if some are missing, none
        // of the four is removed here and they are passed on to the superclass.
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X)
            && map.containsKey(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y)
            && map.containsKey(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_W)
            && map.containsKey(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_H)) {

            // These zero starts are always overwritten by the parses below, because any parse
            // failure throws before they could be used.
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;

            // Each value must parse as a decimal int: "10" gives 10, while "10px" becomes a
            // UIPartsException with BAD_PARAMETER naming the offending key, and the label rect is
            // left unchanged.
            try {
                x = Integer.parseInt((String) map.get(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                            "ATTR_LABEL_RECT_X is wrong.");
            }

            try {
                y = Integer.parseInt((String) map.get(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                            "ATTR_LABEL_RECT_Y is wrong.");
            }

            try {
                w = Integer.parseInt((String) map.get(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_W));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                            "ATTR_LABEL_RECT_W is wrong.");
            }

            try {
                h = Integer.parseInt((String) map.get(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_H));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                            "ATTR_LABEL_RECT_H is wrong.");
            }
            // setLabelRect stores the rect and passes it to the label; since labelRect is then
            // non-null, any later setRect call keeps this rect instead of computing an inset one.
            setLabelRect(new Rect(x, y, w, h));
            map.remove(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X);
            map.remove(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y);
            map.remove(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_W);
            map.remove(UIPartsEditableBaseLabel.ATTR_LABEL_RECT_H);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_TEXT)) {
            // ATTR_TEXT becomes the label's title; per setDispText's note, display text has to be
            // set before this call.
            setTitle((String)map.get(UIPartsEditableBaseLabel.ATTR_TEXT));
            map.remove(UIPartsEditableBaseLabel.ATTR_TEXT);
        }


        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG)) {

            // On the first color key the button's current color object is adopted, changed in
            // place, then stored and pushed to both children by setUIPartsAttributeColor; every
            // following color block repeats the push after its own change.
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            // The generic BG and FG keys use the call without a state type and are processed
            // before the per-state keys, so a per-state value given in the same map is applied
            // after them.
            attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG,
                            new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_NONE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            // From here each key sets one color for one state: NONE, INVERSE, GRAY or INV_GRAY,
            // each with BG and FG.
            attributeColor.setColor(UIPartsAttributeType.NONE,
                    UIPartsAttributeColor.UIPartsAttribute.BG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_NONE)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_NONE);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_NONE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.NONE,
                    UIPartsAttributeColor.UIPartsAttribute.FG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_NONE)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_NONE);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INVERSE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INVERSE,
                    UIPartsAttributeColor.UIPartsAttribute.BG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INVERSE)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INVERSE);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INVERSE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INVERSE,
                    UIPartsAttributeColor.UIPartsAttribute.FG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INVERSE)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INVERSE);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.GRAY,
                    UIPartsAttributeColor.UIPartsAttribute.BG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_GRAY);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.GRAY,
                    UIPartsAttributeColor.UIPartsAttribute.FG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_GRAY);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INV_GRAY,
                    UIPartsAttributeColor.UIPartsAttribute.BG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INV_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INV_GRAY);
        }
        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INV_GRAY,
                    UIPartsAttributeColor.UIPartsAttribute.FG,
                    new UIPartsColor((String)map.get(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INV_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            map.remove(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INV_GRAY);
        }

        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_SHAPE)) {
            // The shape string goes to the button, and it is applied before the invariable-shape
            // flag from the same map is changed.
            setShapeString((String)map.get(UIPartsEditableBaseLabel.ATTR_SHAPE));
            map.remove(UIPartsEditableBaseLabel.ATTR_SHAPE);
        }

        if (map.containsKey(UIPartsEditableBaseLabel.ATTR_INVARIABLE_SHAPE)) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text, such
            // as "yes" or "1", sets the flag to false.
            setInvariableShape(Boolean.valueOf((String) map.get(UIPartsEditableBaseLabel.ATTR_INVARIABLE_SHAPE)));
            map.remove(UIPartsEditableBaseLabel.ATTR_INVARIABLE_SHAPE);
        }
        if(map.containsKey(stretchYAttrName)){
            // Parsed with Float.valueOf, e.g. "1.5"; a malformed value throws
            // NumberFormatException directly, not a UIPartsException. The key is removed so the
            // superclass does not see it.
            stretchFactor = Float.valueOf((String) map.get(stretchYAttrName));
            map.remove(stretchYAttrName);
        }
        // Only keys not consumed above reach the superclass, including the part's own position and
        // size keys from the key list.
        super.setAttributes(map);
    }

    /**
     * 属性値を取得します。<br>
     *
     * @param attrName
     *            属性名
     * @return 属性値
     */
    public String getAttribute(String attrName) {
        // attrName must be non-null, since equals is called on it; text, display text, alignment
        // and the invariable flag are answered from the children before any color lookup.
        if (attrName.equals(UIPartsEditableBaseLabel.ATTR_TEXT)) {
            return getTitle();
        } else if (attrName.equals(UIPartsEditableBaseLabel.ATTR_DISPLAY_TEXT)) {
            return getDispText();
        } else if (attrName.equals(UIPartsEditableBaseLabel.ATTR_ALIGNMENT)) {
            return getAlignment();

        } else if (attrName.equals(ATTR_INVARIABLE_SHAPE)) {
            // Gives "true" or "false".
            return String.valueOf(isInvariableShape());
        }

        // Color keys are answered here only after attributeColor has been set by
        // setUIPartsAttributeColor or by a color key in setAttributes; before that they fall
        // through to super.getAttribute.
        if (attributeColor != null) {
            if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG)) {
                // ATTR_ATTRCOLOR_BG and ATTR_ATTRCOLOR_BG_NONE both read the NONE state's
                // background, and below the FG and FG_NONE keys both read the NONE foreground, so
                // each pair returns the same string.
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.NONE,
                        UIPartsAttributeColor.UIPartsAttribute.BG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_GRAY)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.GRAY,
                        UIPartsAttributeColor.UIPartsAttribute.BG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INV_GRAY)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.INV_GRAY,
                        UIPartsAttributeColor.UIPartsAttribute.BG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_INVERSE)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.INVERSE,
                        UIPartsAttributeColor.UIPartsAttribute.BG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_NONE)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.NONE,
                        UIPartsAttributeColor.UIPartsAttribute.BG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.NONE,
                        UIPartsAttributeColor.UIPartsAttribute.FG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_GRAY)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.GRAY,
                        UIPartsAttributeColor.UIPartsAttribute.FG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INV_GRAY)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.INV_GRAY,
                        UIPartsAttributeColor.UIPartsAttribute.FG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_INVERSE)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.INVERSE,
                        UIPartsAttributeColor.UIPartsAttribute.FG);
                return c.getColorStr();
            } else if (attrName
                    .equals(UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_NONE)) {
                UIPartsColor c = attributeColor.getColor(
                        UIPartsAttributeType.NONE,
                        UIPartsAttributeColor.UIPartsAttribute.FG);
                return c.getColorStr();
            }
        }
        if (attrName.equals(UIPartsEditableBaseLabel.ATTR_SHAPE)) {
            return getShapeString();
       }else if(attrName.equals(ATTR_LABEL_RECT_X)){
            // getLabelRect never returns null, so before any label rect exists these four keys
            // return "0".
            return String.valueOf(getLabelRect().getX());
        } else if(attrName.equals(ATTR_LABEL_RECT_Y)){
            return String.valueOf(getLabelRect().getY());
        } else if(attrName.equals(ATTR_LABEL_RECT_W)){
            return String.valueOf(getLabelRect().getWidth());
        } else if(attrName.equals(ATTR_LABEL_RECT_H)){
            return String.valueOf(getLabelRect().getHeight());
        } else {
            // Any other key, including the color keys while attributeColor is null, is answered by
            // the superclass.
            return super.getAttribute(attrName);
        }
    }

    /**
     * table内のラベルの座標･領域を設定します。
     *     UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X + UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y<br>
     *
     * @param labelRect
     *            Rect コンポーネントの幅と高さ。
     */
    public void setLabelRect(Rect labelRect) {
        // The rect is in the part's own coordinates, where the button sits at (0, 0); storing it
        // here also stops setRect from computing the inset rect again.
        this.labelRect = labelRect;
        labelPart.setRect(labelRect);
    }

    /**
     * コンポーネントの幅と高さを返します。
     *       UIPartsEditableBaseLabel.ATTR_LABEL_RECT_X + UIPartsEditableBaseLabel.ATTR_LABEL_RECT_Y<br>
     *
     * @return Rect コンポーネントの幅と高さ。
     */
    public Rect getLabelRect() {
        if (labelRect == null) {
            // A fresh zero rect is returned but not stored, so labelRect stays null and callers
            // never receive null.
            return new Rect(0,0,0,0);
        } else {
            return labelRect;
        }
    }


    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl
     * #setRect(jp.co.velralio.xgp.common.uipartsforxg.Rect)
     */
    public void setRect(Rect rect) {

        // rect must be non-null; only its width and height are used for the button, which is
        // placed at (0, 0) inside the part, while super.setRect receives the full rect with its
        // position.
        int w = rect.getWidth();
        int h = rect.getHeight();

        // ボタンパーツ座標にセットする。
        Rect buttonRect = new Rect(0,0,w,h);

        // The title is read before the resize and, when not empty, set again afterwards, so the
        // label gets it once more at its current size; it must be non-null, as equals is called on
        // it below.
        String title = labelPart.getTitle();
        
        //表示部分も同じサイズにセットする。
        super.setRect(rect);
        buttonPart.setRect(buttonRect);
        // The inset label rect is computed only while labelRect is null, which holds until the
        // first label rect is stored; later resizes leave the label rect as it is. Example: a 120
        // by 40 part with an inset of 4 gives Rect(4, 4, 112, 32), and a width under 8 gives a
        // negative label width.
        if(this.labelRect == null){
            //インスタンス生成専用
            //setShapeを簡単にするため
            //タイトルの文字の位置は外枠よりも少し内側にずらす。
            labelInset = Math.round(labelInset * stretchFactor);
            // labelInset is static, so the rounded product replaces the value shared by every
            // instance; with the initial stretch factor of 1, Math.round(4 * 1.0f) keeps it at 4,
            // while a factor of 1.5 would make it 6 and the next computation would start from 6.
            setLabelRect(new Rect(buttonRect.getX() + labelInset,
                    buttonRect.getY() + labelInset,
                    buttonRect.getWidth() - (labelInset*2),
                    buttonRect.getHeight() - (labelInset *2)));
        } 
        
        if(!title.equals("")){
            //タイトルを再設定
            labelPart.setTitle(title);
        }
    }


    /**
     * ディスプレイ表示モードを取得
     * @return 表示モード
     */
    public int getDispMode() {
        // Display mode and view mode are stored on the label only; the button is not told about
        // them.
        return labelPart.getDispMode();
    }

    /**
     * ディスプレイ表示モードを設定
     * @param mode 表示モード
     */
    public void setDispMode(int mode) {
        labelPart.setDispMode(mode);
    }

    /**
     * 表示属性を取得
     * @return 表示モード
     */
    public int getViewMode() {
        return labelPart.getViewMode();
    }

    /**
     * 表示属性を設定
     * @param viewMode 表示モード
     */
    public void setViewMode(int viewMode) {
        labelPart.setViewMode(viewMode);
    }

    /**
     * 輝度の状態を変えて表示するテキストの設定を行います。<br>
     * 必須の設定なので、setAttributesなどを経由して属性等で設定してください。<br>
     * 必ず setAttributes() を呼び出す前にこのメソッドを実行してください。なぜなら setAttributes では、タイトル文字が設定
     * されてしまい、このメソッドが実行される前に 表示する文字が決まってしまうので・・・・<BR>
     * これは UIParts.ATTR_DISPLAY_TEXT と同じです。<BR>
     *
     * @param dispText
     *            表示するテキスト
     */
    public void setDispText(String dispText) {
        // Display text lives only on the label; getAttribute returns it for ATTR_DISPLAY_TEXT, but
        // getUIPartsState does not save it.
        labelPart.setDispText(dispText);
    }

    /**
     * 輝度の状態を変えて表示する文字列を設定します。
     *
     * @return setDispText で設定する文字列。
     */
    public String getDispText() {
        return labelPart.getDispText();
    }

    /**
     * UIPartsの状態を取得します。<br>
     * UIPartsの属性値のセーブが可能なパーツはオーバーライドして下さい。<br>
     *
     * @return UIPartsの状態
     */
    public UIPartsState getUIPartsState() {
        // Starts from the superclass state and adds the attributes listed below, reading each
        // through getAttribute.
        UIPartsState uiPartsState = super.getUIPartsState();

        // The list holds text, alignment, the NONE and GRAY colors, shape and the invariable flag;
        // inverse and inverse-gray colors, display text and the label rect are not saved here.
        String[] getProperty = {
                UIPartsEditableBaseLabel.ATTR_TEXT,
                UIPartsEditableBaseLabel.ATTR_ALIGNMENT,
                UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG,
                UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG,
                UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_NONE,
                UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_NONE,
                UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_FG_GRAY,
                UIPartsEditableBaseLabel.ATTR_ATTRCOLOR_BG_GRAY,
                UIPartsEditableBaseLabel.ATTR_SHAPE,
                UIPartsEditableBaseLabel.ATTR_INVARIABLE_SHAPE,
        };
        String attr = "";
        for (int i = 0; i < getProperty.length; i++) {
            attr = getAttribute(getProperty[i]);
            // Keys whose getAttribute result is null are left out of the state instead of being
            // stored as null.
            if (attr != null)
                uiPartsState.put(getProperty[i], attr);
        }

        return uiPartsState;
    }

    /**
     * リソース（形状やフォント）の変更を防ぐフラグを設定します。<br>
     *
     * @param invariableShape
     *            TRUE:リソース（形状やフォント）の変更を行わない
     */
    public void setInvariableShape(boolean invariableShape) {
        // The flag is kept on the button only, and isInvariableShape reads it back from there.
        this.buttonPart.setInvariableShape(invariableShape);
    }

    /**
     * リソース（形状やフォント）の変更を防ぐフラグの設定値を取得します。<br>
     *
     * @return boolean TRUE:リソース（形状やフォント）の変更を行わない
     */
    public boolean isInvariableShape() {
        return this.buttonPart.isInvariableShape();
    }

    public Buzzer getBuzzer() {
        // The buzzer belongs to the button, reached through the panel Button type.
        return ((Button) this.buttonPart).getBuzzer();
    }

    /**
     * Sets the buzzer on the button through the same cast that getBuzzer uses.
     */
    public void setBuzzer(Buzzer buzzer) {
        ((Button) this.buttonPart).setBuzzer(buzzer);
    }

   /**
     * @return 内部が持っているラベル
     */
    protected UIPartsLabelImpl getFeedbackLabel() {
        // Returns the live label child, so changes made through it bypass this composite; e.g.
        // giving it a different attribute type makes getUIPartsAttributeType return null.
        return this.labelPart;
    }

}
