/*
 * Holds one list entry whose attributes live in a local map and are also passed on to the
 * superclass. The display title is kept as an array of lines and exposed as text joined with "\n".
 * Attribute maps, UIPartsState maps and the setters all feed the same fields and the map. When no
 * ID exists yet, the value doubles as the ID. getMap and exportElements copy this state into
 * another part, and a list button also receives the title lines.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheItemListButton;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * UIPartsCacheItemの実装クラス<br>
 *
 */
public class UIPartsCacheItemImpl extends UIPartsImpl {

    public static final String ATTR_WINDOW_ID = AttributesConstant.ATTR_WINDOW_ID;

    /**
     * Key attributes reported by getKeyList: the part ID and the window ID.
     */
    private static final String[] keyNames = {
        UIPartsImpl.ATTR_ID,
        ATTR_WINDOW_ID,
    };

    @Override
    public List getKeyList() {
        // Arrays.asList gives a fixed-size list backed by keyNames, so callers cannot add or
        // remove keys through it.
        return Arrays.asList(keyNames);
    }

    /**
     * デフォルトコンストラクタ
     */
    public UIPartsCacheItemImpl() {
        // Goes through this class's setAttributes, so "label" with an empty value reaches both the
        // local map and the superclass; a UIPartsException is only printed.
        HashMap map = new HashMap();
        map.put("label", "");
        try {
            setAttributes(map);
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
    }

    public void exportElements(UIParts uiparts) {
        try {
            // getMap hands over a copy, so the target can keep or change the map without touching
            // this item's attributes.
            uiparts.setAttributes(getMap());
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
        if (uiparts instanceof UIPartsCacheItemListButton) {
            UIPartsCacheItemListButton button = (UIPartsCacheItemListButton) uiparts;
            // A list button also gets this item's title array object itself, not a joined string.
            button.setTitle(getTitle());
        }
    }

    // ATTR_ID,ATTR_WINDOW_ID以外
    private String value;
    /**
     * Starts as a one-element array holding null; while slot 0 is null, getAttribute leaves the
     * text key to the superclass.
     */
    private String[] title = new String[1];
    /**
     * Local mirror of every attribute set here; getMap and getUIPartsState read from it.
     */
    private Map attributes = new HashMap();

    public String getWindowId() {
        return getAttribute(ATTR_WINDOW_ID);
    }

    public void setWindowId(String windowId) {
        // Routed through setAttributes so the window ID is trimmed and stored both locally and in
        // the superclass.
        Map map = new HashMap();
        map.put(ATTR_WINDOW_ID, windowId);
        try {
            setAttributes(map);
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
    }

    /**
     * リストボタン表示文字列を取得する。
     * @return リストボタン表示文字列
     */
    public String[] getTitle() {
        return title;
    }

    /**
     * リストボタン表示文字列を設定する。
     * @param title リストボタン表示文字列
     */
    public void setTitle(String[] title) {
        // The stored text is the joined form, e.g. {"A","B"} is passed to StringSeparate.array2str
        // with "\n".
        this.title = title;
        // 表示する文字列を改行区切りした文字列に変換してから追加する
        attributes.put(UIPartsButtonImpl.ATTR_TEXT, joinTitle(title));
    }

    /**
     * リストボタン表示文字列を設定する。
     * @param title リストボタン表示文字列
     */
    public void setTitle(String title) {
        // Writes into slot 0 of whichever array is current, so later slots of a longer array are
        // kept as they were.
        this.title[0] = title;
        attributes.put(UIPartsButtonImpl.ATTR_TEXT, title);
    }

    public String getAttribute(String key) {
        // Once a title exists, the text is rebuilt from the title lines rather than read from the
        // superclass.
        if (this.getTitle()[0] != null && key.equals(UIPartsButtonImpl.ATTR_TEXT)) {
            return joinTitle(this.getTitle());
        }
        return super.getAttribute(key);
    }

    public void setAttributes(Map attrs) throws UIPartsException {
        // The trimmed map is merged locally first, then its special keys update the fields, and
        // only then is it passed to the superclass.
        attrs = PartsUtil.trimAttributeMap(attrs);
        attributes.putAll(attrs);
        if (attrs.containsKey(UIPartsButtonImpl.ATTR_TEXT)) {
            // Incoming text is split on "\n" into title lines; setTitle then stores the rejoined
            // text again.
            setTitle(splitTitle((String) attrs.get(UIPartsButtonImpl.ATTR_TEXT)));
        }
        if (attrs.containsKey(AttributesConstant.ATTR_VALUE)) {
            // With a value but no existing or incoming ID, the value is copied in as the ID, e.g.
            // value "v1" also gives ID "v1".
            if (getAttribute(AttributesConstant.ATTR_ID) == null
                    && attrs.containsKey(AttributesConstant.ATTR_ID) == false) {
                attrs.put(AttributesConstant.ATTR_ID, attrs.get(AttributesConstant.ATTR_VALUE));
            }
            setValue((String) attrs.get(AttributesConstant.ATTR_VALUE));
        }
        if (attrs.containsKey(UIPartsImpl.ATTR_ID)) {
            // Applied after setValue so that an explicit ID in the same map wins over one derived
            // from the value.
            setId((String) attrs.get(UIPartsImpl.ATTR_ID));
        }
        super.setAttributes(attrs);
    }

    public Map getMap() {
        // Shallow copy: the map is new, but the values are the same objects.
        Map map = new HashMap();
        map.putAll(attributes);
        return map;
    }

    private static String[] splitTitle(String strall) {
        StringSeparate ss = new StringSeparate();
        return ss.str2array(strall, "\n");
    }

    private static String joinTitle(String[] title) {
        StringSeparate ss = new StringSeparate();
        return ss.array2str(title, "\n");
    }

    /**
     * UIPartsの状態を表したUIPartsState(Map互換)を返す。
     *
     * @return UIPartsの状態を表したUIPartsState(Map互換)を返す。
     */
    public UIPartsState getUIPartsState() {
        // Built fresh each call; value and joined title are added after the attributes and
        // override any same keys taken from them.
        UIPartsState state = new UIPartsStateImpl();

        // AttributeからUIPartsStateに値を設定
        if (attributes != null) {
            state.putAll(attributes);
        }

        // フィールドからUIPartsStateに値を設定
        if (getValue() != null) {
            state.put(AttributesConstant.ATTR_VALUE, getValue());
        }
        if (getTitle() != null) {
            // The joined title travels under ATTR_SP_INFO_1 and setUIPartsState splits it back
            // into lines.
            state.put(AttributesConstant.ATTR_SP_INFO_1, joinTitle(getTitle()));
        }

        return state;
    }

    /**
     * 渡されたUIPartsStateのマップから、自身の状態を変更する。
     *
     * @param state 設定内容を含むマップ
     */
    public void setUIPartsState(UIPartsState state) {
        // Value and title are consumed and removed from the caller's state first, so setAttributes
        // only receives the remaining keys.
        if (state.containsKey(AttributesConstant.ATTR_VALUE)) {
            setValue(state.getValue());
            state.remove(AttributesConstant.ATTR_VALUE);
        }
        if (state.containsKey(AttributesConstant.ATTR_SP_INFO_1)) {
            setTitle(splitTitle((String) state.get(AttributesConstant.ATTR_SP_INFO_1)));
            state.remove(AttributesConstant.ATTR_SP_INFO_1);
        }
        try {
            setAttributes(state);
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
    }

    /**
     * IDを設定し、attributesのATTR_IDも設定する。
     * @param id 部品のID。
     */
    public void setId(String id) {
        super.setId(id);
        // Mirrors the ID into the local map so that getMap and getUIPartsState carry it.
        attributes.put(AttributesConstant.ATTR_ID, id);
    }

    /**
     * 値を設定する。
     *
     * @param value 値
     */
    public void setValue(String value) {
        this.value = value;
        this.attributes.put(AttributesConstant.ATTR_VALUE, value);

        // 事前にIDが設定されていない場合は、設定された値を元にIDを設定する
        if (getId() == null) {
            // Only fills an empty ID; once an ID exists, a new value leaves it unchanged.
            setId(value);
        }
    }

    /**
     * 値を取得する。
     *
     * @return 値
     */
    public String getValue() {
        return this.value;
    }
}
