package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * タイトル：正規表現テーブルリソース管理インターフェース
 * </p>
 * <p>
 * 説明：正規表現テーブルリソースを管理・操作するためのインターフェース
 * </p>
 */
public interface TableManager {

	/**
	 * 正規表現テーブル管理クラスを初期化
	 * 
	 * @param path
	 *            正規表現テーブルが格納されている場所
	 * @return 初期化の結果(true - 初期化成功、 false - 初期化失敗)
	 */
	public boolean initialize(String path) throws IOException;

	/**
	 * Creates a table from a storage location, not a table name. Unlike the three-argument
	 * overload, which only reports success as a boolean, this returns the created table object.
	 * Callers must handle IOException.
	 */
	public RegexTable createNewTable(String location) throws IOException;

	/**
	 * Creates a table from a name and properties with no CSV file name, and returns the table
	 * object rather than a boolean. The Map is a raw type, so the compiler does not check its key
	 * and value types. Implementations must read them as the other property-taking methods here
	 * do.
	 */
	public RegexTable createNewTable(String tableName, Map properties)
			throws IOException;

	/**
	 * 正規表現テーブルを作成
	 * 
	 * @param tableName
	 *            正規表現テーブル名称
	 * @param csvFileName
	 *            正規表現テーブルのCSVファイル名称
	 * @param properties
	 *            正規表現テーブルのプロパティ
	 * @return 正規表現テーブルを作成の結果(true - 正規表現テーブルを作成成功、 false - 正規表現テーブルを作成失敗)
	 */
	public boolean createNewTable(String tableName, String csvFileName,
			Map properties) throws IOException;

	/**
	 * 正規表現テーブルのプロパティを変更
	 * 
	 * @param tableNameFrom
	 *            変更前の正規表現テーブル名称
	 * @param tableNameTo
	 *            変更後の正規表現テーブル名称
	 * @param properties
	 *            正規表現テーブルのプロパティ
	 * @return プロパティの変更結果(true - 変更成功, false - 変更失敗)
	 */
	public boolean updateTableProperties(String tableNameFrom,
			String tableNameTo, Map properties) throws IOException;

	/**
	 * 正規表現テーブル名を指定して正規表現テーブルオブジェクトを取得
	 * 
	 * @param tableName
	 *            正規表現テーブル名称
	 * @return 正規表現テーブル名に該当する正規表現テーブルオブジェクト
	 */
	public RegexTable getTable(String tableName);

	/**
	 * 正規表現テーブル格納場所を指定して存在する正規表現テーブル名称リストを返す
	 * 
	 * @param location
	 *            正規表現テーブル格納場所
	 * @return 正規表現テーブルの名称のリスト
	 */
	public List getTableBasicInfoList(String location);

	/**
	 * 正規表現テーブル格納場所を指定して存在する正規表現テーブル名称リストを返す
	 * 
	 * @param location
	 *            正規表現テーブル格納場所
	 * @return 正規表現テーブルの名称のリスト
	 */
	public List getTableNameList(String location);

	/**
	 * 存在する正規表現テーブル名称リストを返す
	 * 
	 * @return 正規表現テーブルの名称のリスト
	 */
	public List getTableNameList();

	/**
	 * 存在する正規表現テーブルオブジェクトリストを返す
	 * 
	 * @return 正規表現テーブルオブジェクトのリスト
	 */
	public List getTableList();

	/**
	 * 正規表現テーブルのname、格納場所、index、自動登録のList
	 */
	public List getAllTablePropertiesList();

	/**
	 * 正規表現テーブルのname、indexの対
	 */
	public Map getAllTableIndexList();

	/**
	 * 正規表現テーブルのindexの一覧
	 */
	public List getTableIndexList();

	/**
	 * 指定の格納場所での正規表現テーブルのname、indexの対のtableIndexList
	 */
	public List getAllTableIndexListByLocation(String location);

	/**
	 * 正規表現テーブルを削除
	 * 
	 * @param tableName
	 *            正規表現テーブル名称
	 * @return 正規表現テーブルを削除に成功されたか否か(true -成功、false - 失敗)
	 */
	public boolean removeTable(String tableName);

	/**
	 * 正規表現テーブルの内容を削除<br>
	 * 
	 * 正規表現テーブルを管理テーブルから削除しません。
	 * 
	 * @param tableName
	 *            正規表現テーブル名称
	 * @return 正規表現テーブルを削除に成功されたか否か(true -成功、false - 失敗)
	 */
	public boolean removeTableContents(String tableName);

	/**
	 * 複数の正規表現テーブルを削除
	 * 
	 * @param tableNameList
	 *            正規表現テーブル名称のリスト
	 */
	public void removeTables(List tableNameList);

	/**
	 * すべての正規表現テーブルを削除
	 */
	public void removeAllTable();

	/**
	 * 正規表現テーブルの内容をTable情報を含めるで取得
	 * 
	 * @param tableName
	 *            正規表現テーブル名称
	 */
	public List getTableAllContents(String tableName);

}
