package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex;

import java.io.IOException;
import java.util.List;

/**
 * <p>
 * タイトル：正規表現テーブル内容管理インターフェース
 * </p>
 * <p>
 * 説明：正規表現テーブル内容を管理するインターフェース
 * </p>
 */
public interface TableContent {

	/**
	 * 指定したテーブルの内容を読み込みます。
	 * 
	 * @param index
	 *            テーブルのIndex
	 * @param file
	 *            テーブルファイル名称
	 * @return 読み込み結果(true - 読み込み成功、false - 読み込み失敗)
	 */
	public boolean initialize(String index, String file);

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
	public boolean addEntry(String input, String output, String usingType,
			String location) throws IOException;

	/**
	 * 指定行の記述を削除します。
	 * 
	 * @param index
	 *            正規表現情報のインデックス値(-1を指定すると最終行を削除します)
	 * @return 削除有無(true - 削除成功、false - 入力文字列に一致する記述がテーブル内に存在しない)
	 */
	public boolean removeEntry(int index);

	/**
	 * 入力文字列に一致する正規表現テーブル内の記述を削除します。
	 * 
	 * @param input
	 *            入力文字列
	 * @return 削除有無(true - 削除成功、false - 入力文字列に一致する記述がテーブル内に存在しない)
	 */
	public boolean removeEntry(String input);

	/**
	 * 正規表現変換テーブルに登録されている入力文字列、出力文字列、正規表現フラグを全て削除します。
	 * 
	 * @return 削除有無(true - 削除成功、false - 削除対象が存在しない)
	 */
	public boolean removeAllEntries();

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
	public boolean updateEntry(String input, String output, String usingType,
			String location) throws IOException;

	/**
	 * 正規表現テーブルで指定内容と一致する記述を削除します。
	 * 
	 * @param input
	 *            入力文字列
	 * @param output
	 *            出力文字列
	 * @return 削除有無(true - 削除成功、false - 指定内容に一致する記述がテーブル内に存在しない)
	 */
	public boolean removeEntry(String input, String output,
			String regexp, String usingType);

	/**
	 * 正規表現テーブルのエントリ(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)を取得します。<br>
	 * 
	 * <ul>
	 * <li>エントリ をURIEncodeする</li>
	 * </ul>
	 * 
	 * @return 正規表現テーブルのエントリリスト(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)
	 */
	public List getEntryList();

	/**
	 * 正規表現テーブルのエントリ(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)を取得します。<br>
	 * 
	 * 正規表現テーブルのエントリ(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ、一時的な利用、順番ID)をListMapとして返す
	 * 
	 * @return 正規表現テーブルのエントリリスト(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)
	 */
	public List getEntryListMap();

	/**
	 * テーブルを指定してテーブルのエントリ(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)を取得します。<br>
	 * 入力文字列をURIEncodeする
	 * 
	 * @param name
	 *            取得対象
	 * @return 正規表現テーブルのエントリリスト(入力文字列、出力文字列、正規表現フラグ、使用方法タイプ)
	 */
	public List getEntry(String name);

	/**
	 * 正規表現変換テーブルに入力文字列に一致する項があるか否かを正規表現を用いて検索を行います。<br>
	 * 
	 * <ul>
	 * <li>入力文字列をURIEncodeする</li>
	 * </ul>
	 * 
	 * @param input
	 *            入力文字列
	 * @param usingType
	 *            使用方法タイプ
	 * @return 検索の結果のリスト
	 */
	public List findEntry(String input, String usingType);

	/**
	 * 正規表現変換テーブルに入力文字列に一致する項があるか否かを正規表現を用いて検索を行います。
	 * 
	 * <ul>
	 * <li>入力文字列をURIEncodeする</li>
	 * </ul>
	 * 
	 * @param input
	 *            入力文字列
	 * @param usingType
	 *            使用方法タイプ
	 * @param location
	 *            検索条件に含める値
	 * @return 検索の結果のリスト
	 */
	public List findEntry(String input, String usingType, String location);

	/**
	 * Unlike the other findEntry overloads, which return a List, this one returns only a boolean.
	 * Its parameters put usingType before output, the reverse of the order in addEntry and
	 * updateEntry. All four are Strings, so arguments passed in the addEntry order still compile
	 * but swap output and usingType.
	 */
	public boolean findEntry(String input, String usingType, String output,
			String location);

	/**
	 * 正規表現テーブルの該当のPropertyで正規表現格納用テーブルリスト数を取得します。
	 * 
	 * @return 正規表現格納用テーブルリスト数
	 */
	public int getEntryCount();

}
