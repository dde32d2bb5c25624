/*
 * Declares what every UI part offers: an id, attribute access through a map and key list, a saved
 * state object, free-form user data, its bounding Rect, repainting, and a reaction to locale
 * change events.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;
import java.util.Map;

/**
 * [機  能] UIParts共通インターフェース<BR>
 * [解  説] 全UIPartsアイテムが持つ属性・ID・状態・矩形の操作。UIPartsImplが実装する。<BR>
 * [備  考] 
 */
public interface UIParts
{
    String getId();

    void setId(String id);

    String getAttribute(String key);

    void setAttributes(Map values) throws UIPartsException;

    Map getAttributes(List keyList);

    List getKeyList();

    UIPartsState getUIPartsState();

    void setUIPartsState(UIPartsState uiPartsState);

    Object getUserData();

    void setUserData(Object userData);

    Rect getRect();

    void setRect(Rect rect);

    void repaint();

    void eventChangeLocale(UIPartsSystemEvent event);
}
