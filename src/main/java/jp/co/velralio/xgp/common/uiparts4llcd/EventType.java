/*
 * Defines a fixed set of named event types, each pairing a string name with an action code from
 * ActionConstant. Every constant registers itself by name in a shared map as it is built, so
 * lookup can turn a name string back into the matching instance. Equality is decided by the code
 * alone.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.HashMap;
import java.util.Map;

/**
 * 本クラスでは、イベントタイプに関して定義します。
 *
 */
public class EventType {

    /**
     * Must stay declared above the constants: static fields initialize in source order, and each
     * constructor call below puts itself into this map, which would still be null if it came
     * later.
     */
    private static final Map registry = new HashMap();
    private final String name;
    private final int code;

    /** クリックを意味します。 **/
    public final static EventType ON_CLICK = new EventType("onClick", ActionConstant.ACTION_ON_CLICK);
    /** OKキー、Enterキー押下を意味します。 **/
    public final static EventType ON_ENTER = new EventType("onEnter", ActionConstant.ACTION_ON_ENTER);
    /** Cancelキー押下を意味します。 **/
    public final static EventType ON_CANCEL = new EventType("onCancel", ActionConstant.ACTION_ON_CANCEL);
    /** Checkキー押下を意味します。 **/
    public final static EventType ON_SELECT = new EventType("onSelect", ActionConstant.ACTION_ON_SELECT);
    /** ↑キー押下を意味します。 **/
    public final static EventType ON_ITEM_SCROLL_UP = new EventType("onItemScrollUp", ActionConstant.ACTION_ON_ITEM_SCROLL_UP);
    /** ↓キー押下を意味します。 **/
    public final static EventType ON_ITEM_SCROLL_DOWN = new EventType("onItemScrollDown", ActionConstant.ACTION_ON_ITEM_SCROLL_DOWN);
    /** ←キー押下を意味します。 **/
    public final static EventType ON_LEFT = new EventType("onLeft", ActionConstant.ACTION_ON_LEFT);
    /** →キー押下を意味します。 **/
    public final static EventType ON_RIGHT = new EventType("onRight", ActionConstant.ACTION_ON_RIGHT);
    /** 上方向にスクロール操作を意味します。 **/
    public final static EventType ON_PAGE_SCROLL_UP = new EventType("onPageScrollUp", ActionConstant.ACTION_ON_PAGE_SCROLL_UP);
    /** 下方向にスクロール操作を意味します。 **/
    public final static EventType ON_PAGE_SCROLL_DOWN = new EventType("onPageScrollDown", ActionConstant.ACTION_ON_PAGE_SCROLL_DOWN);
    /** F1キー押下を意味します。 **/
    public final static EventType ON_F1 = new EventType("onF1", ActionConstant.ACTION_ON_F1);
    /** F2キー押下を意味します。 **/
    public final static EventType ON_F2 = new EventType("onF2", ActionConstant.ACTION_ON_F2);
    /** F3キー押下を意味します。 **/
    public final static EventType ON_F3 = new EventType("onF3", ActionConstant.ACTION_ON_F3);

    /** #キー押下を意味します。 **/
    public final static EventType ON_PULL_DOWN = new EventType("onPullDown", ActionConstant.ACTION_ON_PULL_DOWN);

    /** 全アクションキーを意味します。 **/
    public final static EventType ACTION_ALL = new EventType("actionAll", ActionConstant.ACTION_KEY_ALL);

    private EventType(String name, int code) {
        this.name = name;
        this.code = code;
        // A later constant with a repeated name would replace the earlier one in the map; each
        // constant name shown here is distinct.
        registry.put(name, this);
    }

    public String getName() {
        return this.name;
    }

    public int getCode() {
        return this.code;
    }

    /**
     *
     * @param name
     *            String
     * @return EventType
     */
    public static EventType lookup(String name) {
        // Returns null for a name that no constant registered; for example lookup("onEnter")
        // yields ON_ENTER, whose getCode() is 10001.
        return (EventType) registry.get(name);
    }

    @Override
    public boolean equals(Object object) {

        if (object instanceof EventType) {
            EventType e = (EventType) object;

            // Names are not compared, so two instances with the same code count as equal even if
            // their names differ.
            if (this.code == e.code) {
                return true;
            }
        }

        return false;
    }
}
