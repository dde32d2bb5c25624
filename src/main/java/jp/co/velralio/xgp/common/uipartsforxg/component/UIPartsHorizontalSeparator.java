/*
 * Draws a horizontal separator as a component list holding one internal button that does the
 * actual drawing. The shape attribute is routed to that button, while every other attribute goes
 * to the inherited list handling. The constructor creates and adds the button and gives it a
 * default shape. setRect keeps the button filling the separator, and getKeyList reports the nine
 * keys this class accepts.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * 横セパレータ。
 * @see UIPartsComponentListImpl
 * @see UIPartsButton
 * @see UIPartsButtonImpl
 */
public class UIPartsHorizontalSeparator extends UIPartsComponentListImpl {

    //セパレータ自体を表すボタン
    private UIPartsButtonImpl separatorButton;

    /////////////////////////////////////////////////////////////////////
    //      属性
    /////////////////////////////////////////////////////////////////////
    //形状を表す文字列
    /**
     * 形状の文字列を適用する属性キー。
     * {@link UIPartsButtonImpl#setShapeString(java.lang.String) }と同じ。
     */
    public static final String ATTR_SHAPE_KIND = AttributesConstant.ATTR_SHAPE_KIND;

    /**
     * Of these keys, only ATTR_SHAPE_KIND is handled in this class; the rest are served by the
     * superclass.
     */
    private static final String[] attributeKeys7 = {
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        UIPartsComponentListImpl.ATTR_REVERSE,
        ATTR_SHAPE_KIND,};

    @Override
    public List getKeyList() {
        // A fixed-size view over the shared array, so callers cannot add or remove keys through
        // it.
        return Arrays.asList(attributeKeys7);
    }

    /**
     * 形状を変更する。
     *
     * @param shapeKind 形状を表す文字列
     */
    public void setShapeString(String shapeKind) {
        separatorButton.setShapeString(shapeKind);
    }

    /**
     * コンストラクタ。
     */
    public UIPartsHorizontalSeparator() {
        separatorButton = new UIPartsButtonImpl();
        add((InternalComponentList) separatorButton);

        // Default shape, applied until a shape attribute or setShapeString replaces it.
        separatorButton.setShapeString("uiparts.button.shape.COL_XS_N_01B");
    }

    /**
     * 属性を取得する。
     *
     * @param key 取得する属性に対応した文字列
     * @return 指定したキーに対応する属性
     */
    @Override
    public String getAttribute(String key) {
        // A null key throws NullPointerException here, before the superclass sees it.
        if (key.equals(ATTR_SHAPE_KIND)) {
            return separatorButton.getShapeString();
        } else {
            return super.getAttribute(key);
        }
    }

    /**
     * 各属性を設定する。
     * @param attributes 設定する属性群
     * @throws UIPartsException キーに不正な文字列を含む場合
     */
    @Override
    public void setAttributes(Map attributes) throws UIPartsException {
        // The shape key is looked up in the trimmed map, and that same map is handed to the
        // superclass.
        Map m = PartsUtil.trimAttributeMap(attributes);

        if (m.containsKey(ATTR_SHAPE_KIND)) {
            setShapeString((String) m.get(ATTR_SHAPE_KIND));
        }

        super.setAttributes(m);
    }

    /**
     * rectの大きさを設定する。内部のボタンも同じ大きさになるように調整される。
     * @param rect 設定する矩形
     */
    @Override
    public void setRect(Rect rect) {
        super.setRect(rect);
        // The button's rect is relative to the separator, so it starts at the origin with the same
        // size; for example, a separator at (10, 20, 300, 2) gives the button (0, 0, 300, 2).
        Rect r = new Rect(0, 0, rect.getWidth(), rect.getHeight());
        separatorButton.setRect(r);
    }

    /**
     * 設定された形状の文字列を取得する。
     * @return 形状の文字列
     */
    public String getShapeString() {
        return separatorButton.getShapeString();
    }
}
