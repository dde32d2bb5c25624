package jp.co.velralio.xgp.sdip.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>
 * <b>概要</b><br>
 * プラグインの共通ユーティリティクラス
 * </p>
 * 
 * 
 */

public class PluginUtil {

    private static final String PROP_TYPE_STRING = "1";

    private static final String PROP_TYPE_LIST = "2";

    private static final String PROP_TYPE_LIST_MAP = "3";

    /**
     * <p>
     * <b>概要</b><br>
     * 必須プロパティ欠落チェック
     * </p>
     * .
     * 
     * @param properties
     *            プロパティ値
     * @param requiredList
     *            プロパティ名とプロパティ型のマップ
     * @return 正常な場合、true.
     */
    public static boolean checkRequiredParams(Map properties, Map requiredList) {
        // Only the keys present in properties are checked; a required name missing from properties
        // is not detected.
        Iterator itr = properties.entrySet().iterator();
        while (itr.hasNext()) {
            Entry entry = (Entry) itr.next();
            String name = (String) entry.getKey();
            String typestr = null;
            String typeNum = null;

            Object obj = entry.getValue();
            if (obj instanceof String) {
                typestr = PROP_TYPE_STRING;
                if (((String) obj).equals("")) {
                    return false;
                }
            } else if (obj instanceof List) {
                // An empty list is rejected, and the element type is judged by the first element
                // only.
                if (((List) obj).size() == 0) {
                    return false;
                }
                Object firstObj = ((List) obj).get(0);
                if (firstObj instanceof String) {
                    typestr = PROP_TYPE_LIST;
                } else if (firstObj instanceof Map) {
                    typestr = PROP_TYPE_LIST_MAP;
                } else {
                    return false;
                }
            }

            typeNum = (String) requiredList.get(name);
            // A value that is neither String nor List leaves typestr null and fails the check; a
            // property not in requiredList gives null and fails the check.
            if (typestr == null || !typestr.equals(typeNum)) {
                return false;
            }
        }

        return true;
    }

}
