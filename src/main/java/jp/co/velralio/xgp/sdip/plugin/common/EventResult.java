package jp.co.velralio.xgp.sdip.plugin.common;

import java.util.Map;

/**
 * Base Interface of EventResult that returns each UI's event processing result.
 * 各UIのイベント処理結果を返却するEventResultの基本インターフェース
 */
public interface EventResult {
    /** DataType:None(no return value) */
    static final int DATATYPE_NONE = 0;
    /** DataType:String */
    static final int DATATYPE_STRING = 1;
    /** DataType:List */
    static final int DATATYPE_LIST = 2;
    /** DataType:List(Map) */
    static final int DATATYPE_LIST_MAP = 3;
    /** DataType:Map */
    static final int DATATYPE_MAP = 4;
	 
    /**
     * Processorの処理結果の成否を返す。
     * 
	 * @return true if Processor processed successfully, otherwise false.
     *         正常に処理が終了した場合はtrue、それ以外はfalseを表す
     */
    public boolean isSuccess();
	

    /**
	 * @return the returning data type. Please set the value stored in the <code>DATATYPE_*</code>.  
	 * Default value is <code>DATATYPE_NONE (= 0)</code>  
	 * 返却するデータの種類を指定する。<code>DATATYPE_*</code>に格納した値をセットする  
	 * デフォルト値は<code>DATATYPE_NONE (= 0)</code>  
	 */
	public int getDataType();
    /**
 	 * @return result data of the Processor(a character string-LIST-Map).
 	 * Processor毎の結果を返却する(String型/LIST型/Map型)
 	 */
	public Object getResult();
	/**
	 * @return the Map containing modifying attribute of UI.
	 * UIの更新属性を格納したMapを返却する
	 */
    public Map modifyingAttributes();
    /**
     * Returns updated ParameterData.
     * @return paramData
     * Data object of the updated ParameterData
     * <span lang="ja">更新された場合のParameterData</span>
     */
    public ParameterData getParameterData();
}
