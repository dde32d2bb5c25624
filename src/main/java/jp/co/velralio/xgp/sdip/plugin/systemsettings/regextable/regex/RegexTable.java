package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.csvcontent.TableContentCsv;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.dbcontent.TableContentHSQL;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;

/**
 * 
 * 正規表現テーブルを格納するクラス
 * 
 */
public class RegexTable {

	/**
	 * 正規表現テーブルの名称
	 */
	private String name;

	/**
	 * 初始化为0
	 */
	private String index = "0";

	/**
	 * 正規表現テーブルの属性<br>
	 * （正規表現テーブルのプロパティ）
	 */
	private Map properties;

	/**
	 * 正規表現テーブルの使用方法タイプ
	 */
	private String usingType = RegexTableConstants.TABLE_USING_TYPE_NORMAL;

	/**
	 * 正規表現テーブルの使用場所
	 */
	private String location = RegexTableConstants.TABLE_USING_LOCATION_REGEXROUTING;

	/**
	 * 正規表現テーブルの自動登録
	 */
	private String autoEntry = RegexTableConstants.TABLE_USING_AUTOENTRY_ENABLE;

	/**
	 * 正規表現テーブルのデフォルト出力
	 */
	private String defaultOutput = "";

	/**
	 * 正規表現テーブルの内容が格納されているCSVファイルまたはhsql存在場所
	 */
	private String source = null;

	/**
	 * 正規表現テーブルの内容のオプションCSVファイル
	 */
	private boolean isCsv = true;

	/**
	 * 正規表現テーブルの内容
	 */
	private TableContent tableContent = null;

	/**
	 * コンストラクタ<br>
	 * テーブル名称、CSVファイルを指定して、オブジェクトを初期化します。
	 * 
	 * @param tableName
	 *            正規表現テーブル名称
	 * @param csvFile
	 *            正規表現テーブルCSVファイル
	 */
	RegexTable(String tableName, String csvFile, boolean isCsv, String index) {
		// The content backend is chosen once here from isCsv and is initialised with only index
		// and source. Properties set later never reach it.
		this.name = tableName;
		this.index = index;
		this.source = csvFile;
		this.isCsv = isCsv;
		if (this.isCsv) {
			tableContent = new TableContentCsv();
		} else {
			tableContent = new TableContentHSQL();
		}
		tableContent.initialize(this.index, this.source);
		// These are defaults for the four known keys. setProperty and setProperties overwrite
		// them.
		this.properties = new HashMap(4);
		this.properties.put(RegexTableConstants.REGEX_TABLE_USING_TYPE,
				this.usingType);
		this.properties.put(RegexTableConstants.REGEX_TABLE_LOCATION,
				this.location);
		this.properties.put(RegexTableConstants.REGEX_TABLE_AUTOENTRY,
				this.autoEntry);
		this.properties.put(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT,
				this.defaultOutput);
	}

	/**
	 * 正規表現テーブルの名称を取得します。
	 * 
	 * @return 正規表現テーブルの名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 正規表現テーブルのIndexを取得します。
	 * 
	 * @return 正規表現テーブルのIndex
	 */
	public String getIndex() {
		return this.index;
	}

	/**
	 * 正規表現テーブルのプロパティリストを取得します。
	 * 
	 * @return 正規表現テーブルのプロパティリスト
	 */
	public Map getProperties() {
		// Returns the live map, so changes made by the caller alter this table's properties.
		return this.properties;
	}

	/**
	 * 指定対象の属性値を取得します。
	 * 
	 * @param key
	 *            取得対象名<br>
	 *            (使用方法タイプ、保存場所、自動登録)
	 * @return 取得した属性値
	 */
	public String getProperty(String key) {
		// Values are cast to String, so a non-String value stored through setProperties throws
		// ClassCastException here.
		return (String) this.properties.get(key);
	}

	/**
	 * 指定対象に指定の属性値を設定します。
	 * 
	 * @param key
	 *            設定対象名<br>
	 *            (使用方法タイプ、保存場所、自動登録)
	 * @param value
	 *            設定属性値
	 */
	public void setProperty(String key, String value) {
		this.properties.put(key, value);
	}

	/**
	 * 指定の属性値をまとめて設定します。
	 * 
	 * @param properties
	 *            設定対象名と設定属性値の対
	 */
	public void setProperties(Map properties) {
		// Merges the given map: keys absent from it keep their current values. No validation is
		// done here. The create paths in RegexTableManager validate the map before calling this.
		for (String key : (Set<String>) properties.keySet()) {
			this.properties.put(key, properties.get(key));
		}
	}

	/**
	 * 正規表現テーブルに登録されている内容を取得します。
	 * 
	 * @return 正規表現テーブルに登録されている内容
	 */
	public TableContent getTableContent() {
		return this.tableContent;
	}

	/**
	 * 入力文字列に一致する正規表現テーブル内の記述を削除します。
	 * 
	 * @param input
	 *            入力文字列
	 * @return 削除有無(true - 削除成功、false - 入力文字列に一致する記述がテーブル内に存在しない)
	 */
	public boolean removeEntry(String input) {
		return this.tableContent.removeEntry(input);
	}

	public boolean removeEntry(String input, String output,
			String usingType, String location) {

		return this.tableContent.removeEntry(input, output,
				usingType, location);

	}

	/**
	 * 指定行の記述を削除します。
	 * 
	 * @param index
	 *            正規表現情報のインデックス値(-1を指定すると最終行を削除します)
	 * @return 削除有無(true - 削除成功、false - 入力文字列に一致する記述がテーブル内に存在しない)
	 */
	public boolean removeEntry(int index) {
		return this.tableContent.removeEntry(index);
	}

	/**
	 * 正規表現格納用テーブルリストのエントリー数を取得します。
	 * 
	 * @return 正規表現格納用テーブルリスト数
	 */
	public int getEntryCount() {
		return this.tableContent.getEntryCount();
	}

	/**
	 * 正規表現変換テーブルに登録されている入力文字列、出力文字列、正規表現フラグを全て削除します。
	 * 
	 * @return 削除有無(true - 削除成功、false - 削除対象が存在しない)
	 */
	public boolean removeAllEntries() {
		return this.tableContent.removeAllEntries();
	}

	/**
	 * 入力項文字列、出力項文字列、使用方法タイプ、使用場所を正規表現変換テーブルに追加します。
	 * 
	 * @param input
	 *            入力項文字列
	 * @param output
	 *            出力項文字列
	 * @param usingType
	 *            使用方法タイプ
	 * @param location
	 *            使用場所
	 * @return 追加結果(true - 追加成功、false - 追加失敗(不正な入力文字列))
	 */
	public boolean addEntry(String input, String output,
			String usingType, String location) throws IOException {

		return this.tableContent.addEntry(input, output,
				usingType, location);
	}

	/**
	 * 正規表現変換テーブルで更新項と一致するキーが存在すれば、 値を更新します。 一致キーが存在しなければ、入力項文字列、出力項文字列、使用方法タイプ、使用場所を
	 * 正規表現変換テーブルに追加します。
	 * 
	 * @param input
	 *            入力項文字列
	 * @param output
	 *            出力項文字列
	 * @param usingType
	 *            使用方法タイプ
	 * @param location
	 *            使用場所
	 * @return 追加結果(true - 追加成功、false - 追加失敗(不正な入力文字列))
	 */
	public boolean updateEntry(String input, String output,
			String usingType, String location) throws IOException {
		return this.tableContent.updateEntry(input, output, usingType,
				location);

	}

	/**
	 * 正規表現変換テーブルに入力文字列に一致する項があるか否かを検索します。
	 * 使用場所がフローリダイレクトの場合はルーティングルールも条件に含めます。
	 * 
	 * @param input
	 *            入力文字列
	 * @param routingid
	 *            ルーティングルール
	 * @return 検索の結果のリスト
	 */
	public List findEntry(String input, String routingid) {
		List resultList = null;
		String usingType = this.getProperty(RegexTableConstants.REGEX_TABLE_USING_TYPE);
		String location = this.getProperty(RegexTableConstants.REGEX_TABLE_LOCATION);
		// Only the flow-redirect location passes routingid on. For any other location routingid is
		// ignored.
		if (RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT
				.equals(location)) {
			resultList = this.tableContent.findEntry(input, usingType, routingid);
		} else {
			resultList = this.tableContent.findEntry(input, usingType);
		}

		return resultList;
	}

	/**
	 * 正規表現変換テーブルに入力文字列に一致する項があるか否かを検索します。
	 * 
	 * @param input
	 *            入力文字列
	 * @param output
	 *            出力文字列
	 * @param location
	 *            使用場所
	 * @return 検索の結果、一致する項目が見つかった場合、true を返す。一致する項目が見つからなかった場合、false を返す。
	 */
	public boolean findEntry(String input, String output, String location) {
		// usingType comes from this table's properties, not from the caller. location is the
		// caller's.
		String usingType = this.getProperty(RegexTableConstants.REGEX_TABLE_USING_TYPE);
		return this.tableContent.findEntry(input, usingType, output, location);
	}

	/**
	 * 正規表現テーブルのエントリ(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)を取得します。
	 * 
	 * @param name
	 *            取得対象
	 * @return 正規表現テーブルのエントリリスト(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)
	 */
	public List getEntry(String name) {
		return this.tableContent.getEntry(name);
	}

	/**
	 * 正規表現テーブルの全てのエントリ(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)を取得します。
	 * 
	 * @return 正規表現テーブルのエントリリスト(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)
	 */
	public List getAllEntries() {
		return this.tableContent.getEntryList();
	}

}
