/*
 * Draws a separator as a component holding one child button that always fills its area. The shape
 * kind attribute is routed to that button in getAttribute and setAttributes, while every other
 * key, such as id, enable, rect, visible and reverse, is left to the superclass.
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
 * 仕切り線
 */
public class UIPartsVerticalSeparator extends UIPartsComponentListImpl {
    /** ボタンの形状種別属性名 */
    public static final String ATTR_SHAPE_KIND = AttributesConstant.ATTR_SHAPE_KIND;

    /** 仕切り線ボタン */
    private UIPartsButtonImpl separatorButton;

    /** 属性キーを表す文字列配列 */
    private static final String[] attributeKeys10 = {
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        UIPartsComponentListImpl.ATTR_REVERSE,
        ATTR_SHAPE_KIND,
    };

    /**
     * 属性キーリストを表す List を返す。
     * 
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl#getKeyList()
     */
    public List getKeyList() {
        // Returns a fixed-size list backed by the static key array shared by every instance.
        return Arrays.asList(attributeKeys10);
    }

    /**
     * コンストラクタ。
     */
    public UIPartsVerticalSeparator() {
        super();

        // The child button is created in the constructor, so setRect and the shape methods can use
        // it at any time.
        separatorButton = new UIPartsButtonImpl();
        this.add((InternalComponentList) separatorButton);

        // 形状の設定
        separatorButton.setShapeString("uiparts.button.shape.COL_XS_N_02B");
    }

    /**
     * 属性キーに対する属性値を取得します。
     * 
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl#getAttribute(java.lang.String)
     */
    public String getAttribute(String key) {
        // The key must be non-null, as equals is called on it; the shape kind is answered from the
        // button, not the superclass.
        if (key.equals(ATTR_SHAPE_KIND)) {
            return separatorButton.getShapeString();
        }
        return super.getAttribute(key);
    }

    /**
     * 属性キーと属性値の組をセットします。
     * 
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl#setAttributes(java.util.Map)
     */
    public void setAttributes(Map attributes) throws UIPartsException {
        attributes = PartsUtil.trimAttributeMap(attributes);
        /**
         * ボタンの形状をセットする。
         */
        if (attributes.containsKey(ATTR_SHAPE_KIND)) {
            // The shape is applied here from the trimmed map, and the same map, shape key
            // included, is then passed to the superclass.
            setShapeString((String) (attributes.get(ATTR_SHAPE_KIND)));
        }

        super.setAttributes(attributes);
    }

    /**
     * この部品の位置と大きさを設定します。
     * 
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIParts#setRect(jp.co.velralio.xgp.common.uipartsforxg.Rect)
     */
    public void setRect(Rect rect) {
        super.setRect(rect);
        // The child sits at the local origin with the same size, e.g. a rect (50, 10, 2, 100)
        // gives the button (0, 0, 2, 100).
        Rect r = new Rect(0, 0, rect.getWidth(), rect.getHeight());
        separatorButton.setRect(r);
    }

    /**
     * 仕切り線の形状文字列を設定します。
     * 
     * @param str 形状文字列
     */
    public void setShapeString(String str) {
        separatorButton.setShapeString(str);
    }

    /**
     * 仕切り線の形状文字列を取得します。
     * 
     * @return 仕切り線の形状文字列
     */
    public String getShapeString() {
        return separatorButton.getShapeString();
    }
}
