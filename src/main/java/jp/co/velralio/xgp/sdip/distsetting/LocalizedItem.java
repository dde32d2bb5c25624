package jp.co.velralio.xgp.sdip.distsetting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ローカライズアイテムを定義します。 ローカライズアイテムは、言語ごとにローカライズされた名前を
 * 格納しています。
 */
class LocalizedItem extends Item {
    private Map names = new HashMap();

    /**
     * 指定した uuid のアイテムを新規生成します。
     * @param uuid UUID
     */
    protected LocalizedItem(String uuid) {
        super(uuid);
    }

    /**
     * itemType と uuid とからなるキーを持つアイテムを新規生成します。
     * @param itemType ItemType
     * @param uuid UUID
     */
    protected LocalizedItem(String itemType, String uuid) {
        super(itemType, uuid);
    }

    /**
     * @param name1 name
     * @param key Map キー (言語)
     */
    public void setName(String name1, String key) {
        // A null, empty or whitespace-only language key throws NullPointerException.
        if (key == null || key.trim().length() == 0) {
            throw new NullPointerException(ErrorMessages.buildNullValueMessage("language"));
        }
        // A null name removes that language's entry. If the key is absent, null is stored instead.
        if (name1 == null && this.names.containsKey(key)) {
            this.names.remove(key);
            return;
        }
        this.names.put(key, name1);
    }

    /**
     * @return Unmodifiable Map
     */
    public Map getNames() {
        // This is a read-only view, not a copy, so later setName calls show through it.
        return Collections.unmodifiableMap(names);
    }

    /**
     * @param names1 names
     * names をセットするため、ファクトリから呼び出すメソッドです。
     */
    final void setNames(Map names1) {
        // Replaces the map by reference, with no copy or null check. A null map breaks setName and
        // getNames afterward.
        this.names = names1;
    }
}
