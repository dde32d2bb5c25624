/*
 * Wraps BibliographicUtility for the plugin SDK, where each bibliographic entry is a map of string
 * keys. The UI and combo box variants write the selection and tree keys into every entry of the
 * list the utility returns, then return that same list. The selection variants mark entries whose
 * "value" equals the given value, and they can append an extra entry when nothing matched. When
 * the utility returns null, these list variants return a new empty ArrayList. Add, priority,
 * existence and delete calls pass straight through; only the two-argument addItem checks for null.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.util.BibliographicUtility;

/**
 * 書誌データを保持します。
 * 
 */
public class Bibliography {
    // Map キー
    private static final String KEY_DISPLAY_NAME = "label";

    /**
     * Key for the entry's internal value; the UI methods copy it into the "id" key and compare it
     * against the selected value.
     */
    private static final String KEY_INTERNAL_VALUE = "value";

    /**
     * Key whose value is the string "true" or "false", not a Boolean, on every entry the list
     * methods touch.
     */
    private static final String KEY_SELECTED = "selected";

    private static final String KEY_ID = "id";

    /**
     * Every entry produced here is marked as a leaf, so a tree consumer sees one flat level.
     */
    private static final String KEY_IS_LEAF = "isLeaf";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    /**
     * 有効な書誌データを取得します。
     * 
     * @return 書誌データ
     */
    public static Map getList() {
        // Returns whatever the utility returns, with no added keys and no replacement of null.
        return BibliographicUtility.getList();
    }

    /**
     * 有効な書誌データを取得します。
     * 
     * @return 書誌データのリスト。
     *             書誌データが取れなかった場合は空のリスト
     */
    public static List getListForUI() {
        Map<String, String> oneData = null;
        // Entries arrive in display order, and the maps inside the list are written into directly,
        // so the caller gets back the same list and maps.
        List bibliographicList = BibliographicUtility.getListInDisplayOrder();
        if (bibliographicList != null) {
            int size = bibliographicList.size();
            for (int i = 0; i < size; i++) {
                oneData = (Map<String, String>) bibliographicList.get(i);
                // Every entry ends up unselected, with "id" equal to its "value" and "isLeaf" set
                // to "true"; an entry with no "value" gets a null "id".
                oneData.put(KEY_SELECTED, FALSE);
                oneData.put(KEY_ID, oneData.get(KEY_INTERNAL_VALUE));
                oneData.put(KEY_IS_LEAF, TRUE);
            }
        } else {
            // A null list from the utility becomes a new empty list, so this method never returns
            // null.
            bibliographicList = new ArrayList<Map<String, String>>();
        }
        return bibliographicList;
    }

    /**
     * 有効な書誌データを取得します。
     * 
     * @param selectedValue
     *            選択値
     * @param flag
     *            選択値に該当する書誌データが取得できない場合、selectedValueを追加するかの
     *            フラグ<br>
     *            true:追加する<br>
     *            false:追加しない
     * @return 書誌データのリスト。
     *             書誌データが取れなかった場合は空のリスト
     */
    public static List getListForUI(String selectedValue, boolean flag) {
        Map<String, String> oneData = null;
        List bibliographicList = BibliographicUtility.getListInDisplayOrder();
        if (bibliographicList != null) {
            boolean existFlag = false;
            int size = bibliographicList.size();
            for (int i = 0; i < size; i++) {
                oneData = (Map<String, String>) bibliographicList.get(i);
                // compareTo returns 0 only for equal strings, so only exact matches are selected.
                // A null selectedValue matches nothing and leaves every entry unselected. If
                // several entries share the value, each of them is marked selected.
                if (selectedValue != null
                        && selectedValue.compareTo(oneData
                                .get(KEY_INTERNAL_VALUE)) == 0) {
                    oneData.put(KEY_SELECTED, TRUE);
                    existFlag = true;
                } else {
                    oneData.put(KEY_SELECTED, FALSE);
                }
                oneData.put(KEY_ID, oneData.get(KEY_INTERNAL_VALUE));
                oneData.put(KEY_IS_LEAF, TRUE);
            }
            // The extra entry is appended only when no entry matched and flag is true. Example:
            // values "A" and "B", selectedValue "C" and flag true give three entries with only "C"
            // selected; with flag false the result is two entries, neither selected.
            if (!existFlag && flag) {
                Map<String, String> map = new HashMap<String, String>();
                // The added entry uses selectedValue as its display name, value and id alike; with
                // a null selectedValue and flag true, all of these are null.
                map.put(KEY_DISPLAY_NAME, selectedValue);
                map.put(KEY_INTERNAL_VALUE, selectedValue);
                map.put(KEY_SELECTED, TRUE);
                map.put(KEY_ID, selectedValue);
                map.put(KEY_IS_LEAF, TRUE);
                bibliographicList.add(map);
            }
        } else {
            bibliographicList = new ArrayList<Map<String, String>>();
        }
        return bibliographicList;
    }

    /**
     * 有効な書誌データを取得します。
     * 
     * @return 書誌データのリスト。
     *             書誌データが取れなかった場合は空のリスト
     */
    public static List getListForComboBox() {
        Map<String, String> oneData = null;
        List bibliographicList = BibliographicUtility.getListInDisplayOrder();
        if (bibliographicList != null) {
            int size = bibliographicList.size();
            for (int i = 0; i < size; i++) {
                oneData = (Map<String, String>) bibliographicList.get(i);
                // Only the "selected" key is set here; unlike getListForUI, no "id" or "isLeaf" is
                // added.
                oneData.put(KEY_SELECTED, FALSE);
            }
        } else {
            bibliographicList = new ArrayList<Map<String, String>>();
        }
        return bibliographicList;
    }

    /**
     * 有効な書誌データを取得します。
     * 
     * @param selectedValue
     *            選択値
     * @param flag
     *            選択値に該当する書誌データが取得できない場合、selectedValueを追加するかの
     *            フラグ<br>
     *            true:追加する<br>
     *            false:追加しない
     * 
     * @return 書誌データのリスト。
     *             書誌データが取れなかった場合は空のリスト
     */
    public static List getListForComboBox(String selectedValue, boolean flag) {
        Map<String, String> oneData = null;
        List bibliographicList = BibliographicUtility.getListInDisplayOrder();
        if (bibliographicList != null) {
            boolean existFlag = false;
            int size = bibliographicList.size();
            for (int i = 0; i < size; i++) {
                oneData = (Map<String, String>) bibliographicList.get(i);
                if (selectedValue != null
                        && selectedValue.compareTo(oneData
                                .get(KEY_INTERNAL_VALUE)) == 0) {
                    oneData.put(KEY_SELECTED, TRUE);
                    existFlag = true;
                } else {
                    oneData.put(KEY_SELECTED, FALSE);
                }
                oneData.put(KEY_ID, oneData.get(KEY_INTERNAL_VALUE));
                oneData.put(KEY_IS_LEAF, TRUE);
            }
            // The appended entry carries only label, value and selected, without the "id" and
            // "isLeaf" keys that the listed entries received above.
            if (!existFlag && flag) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(KEY_DISPLAY_NAME, selectedValue);
                map.put(KEY_INTERNAL_VALUE, selectedValue);
                map.put(KEY_SELECTED, TRUE);
                bibliographicList.add(map);
            }
        } else {
            bibliographicList = new ArrayList<Map<String, String>>();
        }
        return bibliographicList;
    }

    /**
     * 置き換え可能な書誌データを取得します。
     * 
     * @return 書誌データのリスト
     */
    public static List getReplaceableList() {
        return BibliographicUtility.getReplaceableList();
    }

    /**
     * 新しい書誌データを書誌リストに追加します。
     * 
     * @param displayName
     *            書誌データの表示名
     * @param internalValue
     *            書誌データの内部値
     * 
     * @exception IllegalArgumentException
     *                引数がnullの場合
     */
    public static void addItem(String displayName, String internalValue) {
        // Either null argument stops the call here, before the utility is reached.
        if (displayName == null || internalValue == null) {
            throw new IllegalArgumentException();
        }
        BibliographicUtility.addItem(displayName, internalValue);
    }

    /**
     * 新しい書誌データを書誌リストに追加します。
     * 
     * @param displayName
     *            書誌データの表示名
     * @param internalValue
     *            書誌データの内部値
     * @param priority
     *            書誌データの優先順位
     */
    public static void addItem(String displayName, String internalValue,
            int priority) {
        // This overload passes its arguments through without the null check of the two-argument
        // form.
        BibliographicUtility.addItem(displayName, internalValue, priority);
    }

    /**
     * 書誌データの優先順位を変更します。
     * 
     * @param internalValue
     *            書誌データの内部値
     * @param priority
     *            書誌データの優先順位
     */
    public static void setPriority(String internalValue, int priority) {
        BibliographicUtility.setPriority(internalValue, priority);
    }

    /**
     * 引数で指定された internal_value に該当する書誌データが存在するかを判定します。
     * 
     * @param internalValue
     *            書誌データの内部値
     * 
     * @return 存在する：true 存在しない：false
     */
    public static boolean isExists(String internalValue) {
        return BibliographicUtility.isExists(internalValue);
    }

    /**
     * 引数で指定された internal_value に該当する書誌データを削除します。
     * 
     * @param internalValue
     *            書誌データの内部値
     */
    public static void deleteItem(String internalValue) {
        BibliographicUtility.deleteItem(internalValue);
    }
}
