/*
 * Keeps a registry of bibliographic fields in the shared GlobalConfiguration component. Each field
 * id is stored under an id key, with a display name and a default priority under parallel keys,
 * plus an optional customized priority that overrides the default. Each public static method looks
 * up the configuration through InstanceProvider and passes it to a package-private underscore
 * method, so the same logic runs against any GlobalConfiguration instance. Priorities are integers
 * from 0 to 9999 written as four-digit strings. A priority of 0 marks a field as hidden, and lower
 * numbers come earlier in the display-ordered lists.
 */
package jp.co.velralio.xgp.sdip.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * 書誌のdisplayNameとfieldNameの関係を扱うユーティリティです。
 *
 */
public class BibliographicUtility {
	// GlobalConfigurationのcomponent名
	private static final String GC_COMPONENT_NAME = "GlobalConfiguration";

	// metadata.idのKeyの接頭辞
	private static final String GC_METADATA_ID = "tmp.metadata.id";

	// metadata.displayNameのKeyの接頭辞
	private static final String GC_METADATA_DISPLAYNAME = "tmp.metadata.displayName";

	// metadata.defaultPriorityのKeyの接頭辞
	private static final String GC_METADATA_DEFAULT_PRIORITY = "tmp.metadata.defaultPriority";

	// 区切り文字
	private static final String GC_SEPARATOR = ".";

	// 開き中括弧
	private static final String OPEN_BRACE = "{";

	// 閉じ中括弧
	private static final String CLOSE_BRACE = "}";

	// metadata.priorityのKeyの接頭辞
	private static final String GC_METADATA_CUSTOMIZED_PRIORITY = "bibliographic_utility.metadata.priority";

	// label文字列に対応付けるキー文字列
	private static final String KEY_DISPLAY_NAME = "label";

	// value文字列に対応付けるキー文字列
	private static final String KEY_INTERNAL_VALUE = "value";

	// 通常の優先順位
	private static final int PRIORITY_NORMAL = 5000;

	// 変換後の文字列のフォーマット
	private static String INT_TO_STRING_FORMAT = "0000";


	/**
	 * 非表示扱いの項目を含まない表示文字列一覧を返します。
	 * MapのKeyにメタデータID、ValueにdisplayNameが設定されます。
	 * @return Map
	 */
	public static Map getList() {
		// The result is ordered by field id because _getList collects into a TreeMap.
		return _getList(getGlobalConfigInstance(), false);
	}

	/**
	 * 設定された優先度にもとづき優先度の高い方が先になる形で
	 * valueとlabelの組みが格納されたMapのListを返します。
	 * @return List
	 */
	public static List getListInDisplayOrder() {
		return _getListInDisplayOrder(getGlobalConfigInstance());
	}

	/**
	 * valueを置換用の中括弧で囲んだ、表示順のvalueとlabelの組みのMapのListを返します。
	 * @return List
	 */
	public static List getReplaceableList() {
		return _getReplaceableList(getGlobalConfigInstance());
	}

	/**
	 * 非表示扱いの項目も含めた表示文字列一覧を返します。
	 * 設定ファイルにひとつも設定がなければ、空のMapが返却されます。
	 *
	 * @return Map
	 */
	public static Map getAllList() {
		// Passing true keeps fields whose effective priority is 0, but fields with no display name
		// key are still omitted.
		return _getList(getGlobalConfigInstance(), true);
	}

	// 	==== 書誌情報登録
	/**
	 * 書誌項目(ID及びdisplayName)を登録します。
	 * 優先度は通常に設定されます。
	 * @param id 書誌項目のID
	 * @param displayName 表示名
	 */
	public static void addItem(String id, String displayName) {
		// PRIORITY_NORMAL is 5000, so the field is stored with default priority "5000", the same
		// value used when a stored priority is missing or invalid.
		_addItem(id, displayName, PRIORITY_NORMAL, getGlobalConfigInstance());
	}

	/**
	 * 書誌項目(ID及びdisplayName)を優先度とともに登録します。
	 * @param id 書誌項目のID
	 * @param displayName 表示名
	 * @param priority 表示の優先順位
	 */
	public static void addItem(String id, String displayName, int priority) {
		_addItem(id, displayName, priority, getGlobalConfigInstance());
	}

	/**
	 * 書誌の優先順位を変更します。
	 * @param id 書誌項目のID
	 * @param priority 表示の優先順位
	 */
	public static void setPriority(String id, int priority) {
		// Writes only the customized priority key, which the listing methods read before the
		// default. The value set here therefore wins over the default written by addItem until
		// deleteItem clears both.
		_setPriority(id, priority, getGlobalConfigInstance());
	}

	/**
	 * IDを指定してその書誌項目が存在するかを確認します。
	 * @param id 書誌項目のID
	 * @return 存在すれば真。存在しなければ偽。
	 */
	public static boolean isExists(String id) {
		// Only the id key is checked, so a field that has an id but no display name still counts
		// as existing.
		return _isExists(id, getGlobalConfigInstance());
	}

	/**
	 * 書誌項目を削除します。
	 * @param id 書誌項目のID
	 */
	public static void deleteItem(String id) {
		_deleteItem(id, getGlobalConfigInstance());
	}

	/*
	 *  以下、内部メソッド
	 */

	static Map _getList(GlobalConfiguration config, boolean _isAll) {
		if (config == null) {
			throw new NullPointerException();
		}
		Map tree_map = new TreeMap();

		// Each key returned here holds a field id as its value, as written by _addItem. That id,
		// not the key itself, is used to build the display name and priority keys.
		String[] fieldIds = config.getKeys(GC_METADATA_ID);

		if (fieldIds != null) {
			for (int i = 0; i < fieldIds.length; i++) {
				String fieldId = config.getString(fieldIds[i]);

				// Keys whose value is null or empty are skipped rather than reported as errors.
				if (fieldId != null && fieldId.length() != 0) {
					String fieldPriority = null;
					// 優先度の存在を確認。なければデフォルトを試す
					String priorityKey = GC_METADATA_CUSTOMIZED_PRIORITY + GC_SEPARATOR + fieldId;
					// A customized priority written by _setPriority takes precedence over the
					// default written by _addItem. When neither key exists, fieldPriority stays
					// null.
					if (config.containsKey(priorityKey)) {
						fieldPriority = config.getString(priorityKey);
					} else {
						priorityKey = GC_METADATA_DEFAULT_PRIORITY + GC_SEPARATOR + fieldId;
						if (config.containsKey(priorityKey)) {
							fieldPriority = config.getString(priorityKey);
						}
					}

					// Missing, non-numeric or out-of-range priorities fall back to "5000", which
					// also guarantees that isHidden below can parse the value.
					if (fieldPriority == null || !isValidPriority(fieldPriority)) {
						fieldPriority = intToString(PRIORITY_NORMAL);
					}

					// 全件取得の場合は、非表示であっても値を探す
					boolean isHide = isHidden(fieldPriority);
					// With _isAll false, only fields whose effective priority is not 0 get past
					// this check.
					if (!isHide || _isAll) {
						String fieldName = null;
						String fieldNameKey = GC_METADATA_DISPLAYNAME + GC_SEPARATOR + fieldId;
						if (config.containsKey(fieldNameKey)) {
							fieldName = config.getString(fieldNameKey);
						}
						// Null値が返ったらリターンリストには含めない
						if (fieldName != null) {
							// If two id keys hold the same field id, the second put overwrites the
							// first with the same display name, so each id appears once.
							tree_map.put(fieldId, fieldName);
						}
					}
				}
			}
		}
		return tree_map;
	}

	/**
	 * Uses the same priority lookup and fallback as _getList, but always drops hidden fields and
	 * builds label/value maps instead of an id-to-name map.
	 */
	static List _getListInDisplayOrder(GlobalConfiguration config) {
		if (config == null) {
			throw new NullPointerException();
		}
		TreeMap tree_map = new TreeMap();

		String[] fieldIds = config.getKeys(GC_METADATA_ID);
		if (fieldIds != null) {
			for (int i = 0; i < fieldIds.length; i++) {
				String fieldId = config.getString(fieldIds[i]);

				if (fieldId != null && fieldId.length() != 0) {
					String fieldPriority = null;
					// 優先度の存在を確認。なければデフォルトを試す
					String priorityKey = GC_METADATA_CUSTOMIZED_PRIORITY + GC_SEPARATOR + fieldId;
					if (config.containsKey(priorityKey)) {
						fieldPriority = config.getString(priorityKey);
					} else {
						priorityKey = GC_METADATA_DEFAULT_PRIORITY + GC_SEPARATOR + fieldId;
						if (config.containsKey(priorityKey)) {
							fieldPriority = config.getString(priorityKey);
						}
					}

					if (fieldPriority == null || !isValidPriority(fieldPriority)) {
						fieldPriority = intToString(PRIORITY_NORMAL);
					}

					boolean isHide = isHidden(fieldPriority);
					if (!isHide) {
						String fieldName = null;
						String fieldNameKey = GC_METADATA_DISPLAYNAME + GC_SEPARATOR + fieldId;
						if (config.containsKey(fieldNameKey)) {
							fieldName = config.getString(fieldNameKey);
						}
						// 表示名または優先度がnullの場合はリターンリストには含めない
						if (fieldName != null && fieldPriority != null) {
							Map mp = new HashMap();
							// 優先度+IDをキーにしてソートする
							mp.put(KEY_DISPLAY_NAME, fieldName);
							mp.put(KEY_INTERNAL_VALUE, fieldId);
							// Prefixing the id with the four-digit priority makes the TreeMap
							// order by priority first and by id within equal priorities. For
							// example, "0100title" sorts before "5000author". Priorities written
							// by intToString always have four digits, which keeps string order
							// equal to numeric order.
							String fieldIdWithPriority = fieldPriority + fieldId;
							tree_map.put(fieldIdWithPriority, mp);
						}
					}
				}
			}
		}
		List sortedList = new ArrayList();
		// Removing the first key size() times drains the TreeMap in ascending key order, so the
		// list runs from the lowest priority number to the highest. An empty map yields an empty
		// list.
		for (int j = tree_map.size(); j > 0; j--) {
			sortedList.add(tree_map.remove(tree_map.firstKey()));
		}
		return sortedList;
	}

	static List _getReplaceableList(GlobalConfiguration config) {
		if (config == null) {
			throw new NullPointerException();
		}
		// The maps come from a freshly built list, so rewriting their value entries in place
		// touches no shared data.
		List valueList = _getListInDisplayOrder(config);
		for (int i = 0; i < valueList.size(); i++) {
			Map hashmap = (Map) valueList.get(i);
			String value = (String) hashmap.get(KEY_INTERNAL_VALUE);
			// A field id title becomes {title}; the label entry is left unchanged.
			String replaceable_value = OPEN_BRACE + value + CLOSE_BRACE;
			hashmap.put(KEY_INTERNAL_VALUE, replaceable_value);
		}
		return valueList;
	}

	static void _addItem(String id,
		String displayName,
		int priority,
		GlobalConfiguration config) {
		// Arguments are checked before the configuration. The priority must lie in 0..9999 so that
		// intToString yields exactly four digits, and 0 is accepted, which registers the field as
		// hidden. displayName may be empty but not null.
		if (id == null || id.length() == 0 || displayName == null || priority < 0 || priority >=
		10000) {
			throw new IllegalArgumentException();
		}

		if (config == null) {
			throw new NullPointerException();
		}

		if (config != null) {
			String key = GC_METADATA_ID + GC_SEPARATOR + id;

			// タグ名称の追加
			String dnkey = GC_METADATA_DISPLAYNAME + GC_SEPARATOR + id;

			String prkey = GC_METADATA_DEFAULT_PRIORITY + GC_SEPARATOR + id;

			config.setString(key, id);
			config.setString(dnkey, displayName);
			// For example, addItem("title", "Title", 100) stores "0100" here. Re-adding an
			// existing id overwrites all three values but leaves any customized priority in place.
			config.setString(prkey, intToString(priority));
		}
	}

	static void _setPriority(String id, int priority, GlobalConfiguration config) {
		if (id == null || id.length() == 0 || priority < 0 || priority >= 10000) {
			throw new IllegalArgumentException();
		}

		if (config == null) {
			throw new NullPointerException();
		}

		// 優先度
		String prkey = GC_METADATA_CUSTOMIZED_PRIORITY + GC_SEPARATOR + id;

		// Whether the id is registered is not checked. A priority set before addItem is kept and
		// applies once the id key exists.
		config.setString(prkey, intToString(priority));
	}

	static boolean _isExists(String id, GlobalConfiguration config) {
		// Unlike the listing methods, which skip empty ids, this rejects an empty id with an
		// exception.
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException();
		}

		if (config == null) {
			throw new NullPointerException();
		}
		String key = GC_METADATA_ID + GC_SEPARATOR + id;

		return config.containsKey(key);
	}

	static void _deleteItem(String fieldId, GlobalConfiguration config) {
		if (fieldId == null || fieldId.length() == 0) {
			throw new IllegalArgumentException();
		}

		if (config == null) {
			throw new NullPointerException();
		}
		String key = GC_METADATA_ID + GC_SEPARATOR + fieldId;

		// タグ名称
		String dnkey = GC_METADATA_DISPLAYNAME + GC_SEPARATOR + fieldId;

		// デフォルト優先度
		String prkey = GC_METADATA_DEFAULT_PRIORITY + GC_SEPARATOR + fieldId;

		// 優先度
		String ckey = GC_METADATA_CUSTOMIZED_PRIORITY + GC_SEPARATOR + fieldId;

		// 項目の削除
		config.clearProperty(key);
		config.clearProperty(dnkey);
		config.clearProperty(prkey);
		// Clearing the customized key as well means a later addItem for the same id starts from
		// its default priority again.
		config.clearProperty(ckey);
	}

	static String intToString(int num) {
		String value = null;
		// The "0000" pattern pads with leading zeros: 5 becomes "0005" and 5000 stays "5000".
		// Callers keep num within 0..9999, so the width stays at four.
		java.text.Format formatter = new DecimalFormat(INT_TO_STRING_FORMAT);
		value = formatter.format(num);
		return value;
	}

	static boolean isValidPriority(String value) {
		boolean result = true;
		if (value != null) {
			try {
				// Accepts any integer text in 0..9999, including unpadded forms such as "12". Null
				// and non-numeric text give false.
				int num = Integer.parseInt(value);
				if (num < 0 || num >= 10000) {
					result = false;
				}
			} catch (NumberFormatException e) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	static boolean isHidden(String priority) {
		// Callers pass only text that passed isValidPriority or came from intToString; other text
		// would make Integer.parseInt throw NumberFormatException. Leading zeros are ignored, so
		// "0000" and "0" both count as hidden.
		return Integer.parseInt(priority) == 0 ? true : false;
	}

	static GlobalConfiguration getGlobalConfigInstance() {
		// Looked up again on every public call; this class holds no instance of its own.
		return (GlobalConfiguration) InstanceProvider.getInstance(GC_COMPONENT_NAME);
	}

}
