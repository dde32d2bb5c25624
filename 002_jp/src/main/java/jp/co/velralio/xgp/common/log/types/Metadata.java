package jp.co.velralio.xgp.common.log.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * メタデータを管理するクラスである。
 */
public class Metadata {

	public static final String GS	= "\u001D";	// group separator
	public static final String RS	= "\u001E";	// record separator
	public static final String US	= "\u001F";	// unit separator

	/**
	 * HashMap
	 */
	private Map _data = new HashMap();

	/**
	 * コンストラクタ。インスタンスの作成。
	 */
	public Metadata() {
	}

	/**
	 * コンストラクタ。インスタンスを作成するのと同時にmap内の値を作成したインスタンスにputする。
	 *
	 * @param map マップ値
	 */
	public Metadata(Map map) {
		// The map's entries are copied in as they are; values added this way are not turned into
		// String arrays.
		_data.putAll(map);
	}

	/**
	 * 第一引数及び第二引数が着目しているカテゴリに等しいか否か。第三引数がnullでないか否か。
	 * categoryがbasicの場合は、nameをキーとしてcategoryをキーとする場合は“:”を
	 * つけた文字列を足し合わせた物を、キーとしてvalueとの値をputする。
	 *
	 * @param category 着目するカテゴリ
	 * @param name キー
	 * @param value 値
	 * @attention nullの値は追加されない。
	 */
	public void add(String category, String name, List value) {
		// Any exception, such as ArrayStoreException when the list holds something other than
		// String, is swallowed and nothing is added.
		try {
			if (null == category || null == name) {
				return;
			}
			if (null == value) {
				return;
			}
			// An empty list is skipped, so an existing value for the key is kept rather than
			// cleared.
			if (value.size() <= 0) {
				return;
			}
			// The category check ignores case: with category "basic" and name "title" the key is
			// "title"; with "suite" it is "suite:title".
			String key = category.equalsIgnoreCase("basic") ? name
					: (category + ":" + name);
			String[] valueArray = (String[])value.toArray(new String[value.size()]);
			this._data.put(key, valueArray);
		} catch (Exception exp) {
		}
	}

	/**
	 * 第一引数及び第二引数が着目しているカテゴリに等しいか否か。第三引数がnullか否か。
	 * categoryがbasicの場合は、nameをキーとしてcategoryをキーとする場合は“:”を
	 * つけた文字列を足し合わせた物を、キーとしてvalueとの値をputする。
	 *
	 * @param category 着目するカテゴリ
	 * @param name キー
	 * @param value 値
	 * @attention nullの値は追加されない。
	 */
	public void add(String category, String name, String value) {
		// A null value is ignored rather than removing the entry.
		if (null == value) {
			return;
		}
		List list = new ArrayList();
		list.add(value);
		this.add(category, name, list);
	}

	/**
	 * 第一引数及び第二引数が着目しているカテゴリに等しいか否か。
	 * categoryがbasicの場合は、keyからそのkeyを除去し、
	 * nameをkeyとする場合は“:”をつけた文字列のをキーとして削除をする。
	 *
	 * @param category 着目するカテゴリ
	 * @param name キー
	 */
	public void remove(String category, String name) {
		try {
			if (null == category || null == name) {
				return;
			}
			// The key is built the same way as in add, so a remove with the same category and name
			// finds the entry add created.
			String key = category.equalsIgnoreCase("basic") ? name
					: (category + ":" + name);
			this._data.remove(key);
		} catch (Exception exp) {
		}
	}

	/**
	 * HashMapを返す。
	 *
	 * @return metadataのmap
	 */
	public Map toMap() {
		// Returns a copy of the map, but the String arrays inside it are shared with this object.
		Map map = new HashMap();
		map.putAll(this._data);
		return map;
	}

	/**
	 * 保持しているメタデータを文字列に変換する。
	 *
	 * @return 文字列化したオブジェクト
	 * @see Metadata#toString(Map)
	 */
	public String toString() {
		return toString(this._data);
	}

	/**
	 * 対象文字列を MAPに変換する。
	 *
	 * @param string 文字列
	 * @return 変換したHashMap
	 * @see Metadata#toMap(String)
	 */
	public static Map toMap(String string) {

		// 変換結果
		Map map = new HashMap();

		// 例外が発生しても処理を継続する。
		try {

			// 変換元文字列
			String src = string;

			// GS で区切ってトークンを取得
			StringTokenizer gsToken = new StringTokenizer(src, GS);

			// トークンのループ（キー＋値）
			while(gsToken.hasMoreTokens()) {

				// 次のカテゴリ＋項目のトークンを取得
				StringTokenizer rsToken = new StringTokenizer(gsToken.nextToken(), RS);

				// カテゴリ＋項目を取得
				String key = rsToken.hasMoreTokens() ? rsToken.nextToken() : null;

				// 値リストを取得
				String valueList = rsToken.hasMoreTokens() ? rsToken.nextToken() : "";

				// キーが取得できない場合は処理しない
				if (null == key) {
					// A segment made only of RS characters yields no key token and is skipped.
					continue;
				}

				// 値配列に加工
				List valueArray = new ArrayList();

				// 値リストか終わりになるまで分割を続ける
				StringTokenizer usToken = new StringTokenizer(valueList, US);

				// トークンのループ（配列）
				while(usToken.hasMoreTokens()) {

					// トークンを追加
					valueArray.add(usToken.nextToken());

				}

				// 配列要素未設定の場合
				if (0 == valueArray.size()) {
					// A key with no values gets a single empty string, so every entry has at least
					// one element.
					valueArray.add("");
				}

				// 文字列配列に変換
				String[] values = (String[])valueArray.toArray(new String[valueArray.size()]);

				// ":"の位置
				int pos = key.indexOf(':');

				// カテゴリー部分
				String category = pos > 0 ? key.substring(0, pos) : "basic" ;

				// 属性部分
				String name = key.substring(pos + 1);

				// カテゴリ＋属性
				String categoryKey = category.equalsIgnoreCase("basic") ? name : key;

				// マップに項目を追加
				map.put(categoryKey, values);
			}

		} catch (Exception exp) {
		}

		// If the input is null, the StringTokenizer throws, the exception is caught, and the empty
		// map is returned.
		return map;
	}

	/**
	 * 対象 Map オブジェクトを文字列に変換する。
	 *
	 * @param map 変換元のマップ
	 * @return 変換後の文字列
	 * @see Metadata#toString(Map)
	 */
	public static String toString(Map map) {

		// 変換結果
		StringBuffer result = new StringBuffer();

		// 例外が発生しても処理を継続する。
		try {

			// 最初の要素かどうか
			boolean loopFlag = true;

			// キーのループ
			for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {

				// キー
				String key = (String)iter.next();

				// 値（文字列または配列）
				Object value = map.get(key);

				// 値が取得できない場合は、次のキーへ
				if (null == value) {
					// A null value is skipped, so no separator is written for it.
					continue;
				}

				// 出力すべき属性値
				String valueString = null;

				// 値が文字列の場合
				if (value instanceof String) {
					// A plain String value is written as is; an embedded US character would later
					// split it into several values.
					valueString = (String)value;

				// 値が配列の場合
				} else if (value instanceof String[]) {
					// Values of any other type, such as a List, get no string and are dropped.
					String[] values = (String[])value;

					// 配列要素が１個以上
					if (values.length > 0) {
						StringBuffer valueBuf = new StringBuffer();
						for (int i = 0; i < values.length; i++) {

							// ２個目以降は区切り文字を追加
							if (i > 0) {
								valueBuf.append(US);
							}

							// 値を追加
							valueBuf.append(values[i]);
						}

						// 出力値
						valueString = valueBuf.toString();
					}
				}

				// 値が空の場合は次のキーへ
				if (null == valueString) {
					// Empty arrays end up here as well, so the key disappears from the output.
					continue;
				}

				// 最初の要素でない場合はリストの区切り文字
				if (loopFlag) {
					// GS goes between entries only, never at the start or the end, so the first
					// entry has no leading GS.
					loopFlag = false;
				} else {
					result.append(GS);
				}

				// 属性名（デフォルトはキーそのもの）
				String attrName = key;

				// "basic:"で始まっていたら"basic:"を削除する
				if (key.toLowerCase().startsWith("basic:")) {
					// The prefix check ignores case: "BASIC:x" is written as "x". toMap reads keys
					// without a prefix back as basic.
					attrName = key.substring("basic:".length());
				}

				// キーと値をセット
				result.append(attrName).append(RS).append(valueString);
			}

		} catch (Exception exp) {
		}

		// 変換後の文字列
		return result.toString();
	}
}
