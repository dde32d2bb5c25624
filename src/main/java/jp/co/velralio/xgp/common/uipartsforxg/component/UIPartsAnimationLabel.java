/*
 * A composite label built from two children. A base label fills the whole component, and a
 * RotatingLabel sits in a sub-rectangle. setAttributes gives the base label every attribute except
 * the text, gives the animated label the full map, and parses the sub-rectangle bounds. create
 * sizes both children from the component's rect and the parsed bounds, so the rect and attributes
 * must be set first. Only the first call to create has any effect.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;

/**
 * アニメーション機能のあるラベルです.
 */

public class UIPartsAnimationLabel extends UIPartsComponentListImpl {

    /**
     * Fills the whole component and never receives the text attribute.
     */
    private UIPartsLabelImpl baseLabel;
    /**
     * Receives every attribute, including the text, and is confined to the labelRect area.
     */
    private UIPartsLabelImpl animatedLabel;

    /** アニメーションラベルの表示範囲左上座標X */
    private int labelRectX = 0;
    /** アニメーションラベルの表示範囲の幅 */
    private int labelRectW = -1;
    /** アニメーションラベルの表示範囲左上座標Y */
    private int labelRectY = 0;
    /** アニメーションラベルの表示範囲高さ */
    private int labelRectH = -1;

    /**
     * Set at the end of create so that later calls do nothing. This keeps labelRectW and
     * labelRectH from being clamped a second time.
     */
    private boolean created = false;

    /**
     * {@link UIPartsAnimationLabel}を構築します.
     */
    public UIPartsAnimationLabel() {
        super();
        baseLabel = new UIPartsLabelImpl();
        animatedLabel = new RotatingLabel();
        // Both children are added here, before any attributes or rect are known. Their sizes are
        // assigned only in create.
        super.add((InternalComponentList) baseLabel);
        super.add((InternalComponentList) animatedLabel);
    }

    /**
     * 属性を設定します.
     */
    public void setAttributes(Map attributes) throws UIPartsException {
        super.setAttributes(attributes);

        // テキストはアニメーションラベルのみがもつ
        Map baseAttrs = new HashMap(attributes);
        // The copy keeps the caller's map unchanged while the text is dropped for the base label.
        baseAttrs.remove(AttributesConstant.ATTR_TEXT);

        baseLabel.setAttributes(baseAttrs);

        String tmp;
        // For each bound, a missing key, a null value or a non-integer string keeps the current
        // value. X and Y start at 0, and W and H start at -1, which create treats as filling the
        // remaining space.
        if (attributes.containsKey(AttributesConstant.ATTR_LABEL_RECT_X)) {
            tmp = (String) attributes
                    .get(AttributesConstant.ATTR_LABEL_RECT_X);
            if (tmp != null) {
                try {
                    labelRectX = Integer.valueOf(tmp).intValue();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        if (attributes.containsKey(AttributesConstant.ATTR_LABEL_RECT_Y)) {
            tmp = (String) attributes
                    .get(AttributesConstant.ATTR_LABEL_RECT_Y);
            if (tmp != null) {
                try {
                    labelRectY = Integer.valueOf(tmp).intValue();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        if (attributes.containsKey(AttributesConstant.ATTR_LABEL_RECT_W)) {
            tmp = (String) attributes
                    .get(AttributesConstant.ATTR_LABEL_RECT_W);
            if (tmp != null) {
                try {
                    labelRectW = Integer.valueOf(tmp).intValue();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        if (attributes.containsKey(AttributesConstant.ATTR_LABEL_RECT_H)) {
            tmp = (String) attributes
                    .get(AttributesConstant.ATTR_LABEL_RECT_H);
            if (tmp != null) {
                try {
                    labelRectH = Integer.valueOf(tmp).intValue();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // The animated label gets the original map, text included.
        animatedLabel.setAttributes(attributes);
    }

    /**
     * 属性値を取得します.
     */
    public String getAttribute(String key) {
        // The four rect keys are answered from the fields. After create, W and H report the
        // clamped values.
        if (AttributesConstant.ATTR_LABEL_RECT_X.equals(key)) {
            return String.valueOf(labelRectX);
        }
        if (AttributesConstant.ATTR_LABEL_RECT_Y.equals(key)) {
            return String.valueOf(labelRectY);
        }
        if (AttributesConstant.ATTR_LABEL_RECT_W.equals(key)) {
            return String.valueOf(labelRectW);
        }
        if (AttributesConstant.ATTR_LABEL_RECT_H.equals(key)) {
            return String.valueOf(labelRectH);
        }

        // Lookup order is the component list's own keys first, then the animated label, then the
        // component list again when the animated label returns null.
        if (super.getKeyList().contains(key)) {
            return super.getAttribute(key);
        }

        String ret = animatedLabel.getAttribute(key);

        if (ret != null) {
            return ret;
        } else {
            return super.getAttribute(key);
        }
    }

    /**
     * 属性キーリストを取得します.
     */
    public List getKeyList() {
        // Built from the animated label's keys plus the X and W keys. getAttribute also answers
        // the Y and H keys, which this list does not add.
        List list = new ArrayList(animatedLabel.getKeyList());
        list.add(AttributesConstant.ATTR_LABEL_RECT_X);
        list.add(AttributesConstant.ATTR_LABEL_RECT_W);
        return list;
    }

    /**
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.InternalComponentList#create()
     */
    public void create() {
        if (!created) {

            // 本コンポーネント自身のサイズをそっくり、baseLabelのサイズとする
            Rect baseRect = new Rect(0, 0, super.getRect().getWidth(), super
                    .getRect().getHeight());
            baseLabel.setRect(baseRect);

            // 表示範囲を整合性チェック
            if (labelRectW + labelRectX > super.getRect().getWidth()
                    || labelRectW < 0) {
                labelRectW = super.getRect().getWidth() - labelRectX;
            }
            if (labelRectH + labelRectY > super.getRect().getHeight()
                    || labelRectH < 0) {
                labelRectH = super.getRect().getHeight() - labelRectY;
            }

            // animatedLabelのサイズは表示範囲のみ
            Rect animatedRect = new Rect(labelRectX, labelRectY, labelRectW,
                    labelRectH);
            // The animated rect is in the same coordinate space as the base rect at 0,0, so X and
            // Y are offsets inside the component.
            animatedLabel.setRect(animatedRect);

            // The component list is created only after both child rects are set.
            super.create();
            created = true;
        }
    }

}
