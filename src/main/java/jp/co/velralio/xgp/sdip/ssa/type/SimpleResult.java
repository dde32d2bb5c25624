package jp.co.velralio.xgp.sdip.ssa.type;

import java.util.List;
import java.util.Map;

/**
 * DesignExecutorよりインスタンスをかえす。<br>
 * 元の画面に戻る場合などは、格納されているModifyingAttributesを使用して元の画面内容を表示できる。
 */
public interface SimpleResult {

	/**
	 * 実行中に不具合発生時
	 */
	public static final int RESULT_TYPE_NONE = 0;

	/**
	 * GAEレスポンスとして返却された文字列に対してXMLに解釈を行わずそのまま返却した場合
	 */
	public static final int RESULT_TYPE_STRING = 1;

	/**
	 * XMLの階層を含むオブジェクト
	 */
	public static final int RESULT_TYPE_LIST = 2;

	/**
	 * {@link java.util.Map} オブジェクト
	 */
	public static final int RESULT_TYPE_MAP = 3;

	/**
	 * <p>
	 * 処理結果の型による分類を返却します。
	 * 
	 * @return 処理結果の提供値の型による分類, {@link #RESULT_TYPE_NONE}, {@link #RESULT_TYPE_STRING}, {@link #RESULT_TYPE_LIST}
	 * {@link #RESULT_TYPE_MAP} のいずれかを返却します。
	 */
	public int getResultType();

	/**
	 * <p>
	 * 処理結果を提供します。<br>
	 * 戻り値には、結果の型に合わせて{@link java.lang.String},{@link java.util.List}又は{@link java.util.Map}のインスタンスを返却します。
	 * 
	 * @return 処理結果, 正常終了時は{@link java.lang.String},{@link java.util.List}又は{@link
	 *         java.util.Map}のいずれかの型のインスタンスとして返却されます。<br>
	 *         不具合発生時は、 結果の型が{@link #RESULT_TYPE_NONE}となります。
	 * 
	 */
	public Object getResult();

	/**
	 * <p>
	 * 利用者に対する処理要求が発生した時に、呼び出し元の画面で入力された項目に対する処理を再実行した場合、前の画面に戻れるようにするためすべての画面データをセッションから取り出して保持している<br>
	 * また、HDDへ保存するためのアップロードデータを生成する処理として、呼び出し元の画面描画用XMLデータ、画面を構成するモデルが含むデータを{@link
	 * java.util.Map}のインスタンスとして返却します。<br>
	 * <br>
	 * 
	 * @return すべてのキーと値が{@link java.lang.String}である{@link java.util.Map}を返却します。<br>
	 *         処理要求が発生した画面のXMLデータ {@link SSAConstants#KXML_STRING_KEY}に対し 値の型が{@link
	 *         org.kxml2.kdom.Document} の順で、これまで再実行してきたすべての画面のXMLデータ
	 *         {@link SSAConstants#KXML_STRING_KEY} {@link SimpleScreen
	 *         #getReGinNum()}番目に実行した画面XMLの順で格納されています。
	 */
	public Map getModifyingAttributes();

	/**
	 * このScreenModelからCommonData.getMetaData()で取得できるMapにカスタマが設定する項目を部分的に持ってきた
	 * HashMapが含まれる。
	 * 
	 * @return HashMap
	 */
	public Map getParameterData();

	/**
	 * Screen上で何らかの処理が実行された時にScreenHandleのmovePageメソッド内のREGIN処理の直前で実行される。
	 * 暗号化が必要なパラメータをForceの設定にしたがってListに入れて返す。 暗号化対象外の場合はこのListは必ずNullとなる。
	 * 
	 * @return 暗号化対象パラメータデータを含むList
	 */
	public List getParameterEncryptionList();

	/**
	 * <p>
	 * 処理要求に対応する各画面にて、呼び出し元の処理実行前に表示されていたScreenIdが{@link
	 * java.lang.String}のインスタンスで返却されます。 <br>
	 * 
	 * @return ScreenID 呼び出し元の画面に入力を促すような画面として継承クラスを利用している場合、呼び出し元の画面IDが{@link
	 *         java.lang.String}のインスタンスとして返却されます。
	 * 
	 */
	public String getScreenId();

}
