/*
 * Static helpers for the handler. The one shown flattens a map of Property objects into a map from
 * property name to first value, dropping any further values.
 */
package jp.co.velralio.xgp.common.sdh.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.Property;

/**
 * SDHにて使用するメソッドを集めたクラス。
 *
 *
 */
public class DhUtil {

    /**
     * コンストラクタ。
     */
    private DhUtil() {
    }

    /**
     * Property型のプロパティ群をMap型に変換します。
     *
     * @param properties プロパティ
     * @return Map型のプロパティ
     */
    public static Map convProperty2Str(Map properties) {

        // A null input gives an empty map. Input keys are ignored: results are keyed by
        // getPropName, so of two properties with the same name, whichever is iterated later wins.
        Map map = new HashMap();

        if (properties != null) {
            // プロパティの情報を走査。
            for (Iterator properties_itr = properties.keySet().iterator(); properties_itr
                    .hasNext();) {
                Property wkProp = (Property) properties.get(properties_itr.next());
                map.put(wkProp.getPropName(), wkProp.getPropValue(0));
            }
        }

        return map;
    }
}
