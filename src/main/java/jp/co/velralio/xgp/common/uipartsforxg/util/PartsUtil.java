/*
 * Provides one helper that drops null-valued entries from an attribute map.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 拡張UIパーツで使用する便利メソッド集です。
 */
public class PartsUtil {

    /**
     * 属性のMapを整理します(null値を削除します)。
     * @param attrs Mapクラス
     * @return Mapクラス
     */
    public static Map trimAttributeMap(Map attrs) {

        // null値が含まれていなければ、 処理を抜ける

        if (!attrs.containsValue(null)) {
            // With no null values the same map instance is returned, not a copy; otherwise a new
            // HashMap holds only the non-null entries and the input map is left unchanged.
            return attrs;
        }

        // nullを取り除く
        Map result = new HashMap();
        Iterator itr = attrs.keySet().iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            Object attr = attrs.get(key);

            if (attr != null) {
                result.put(key, attr);
            }
        }
        return result;

    }
}
