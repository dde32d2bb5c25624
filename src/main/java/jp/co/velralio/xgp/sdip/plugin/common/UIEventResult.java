package jp.co.velralio.xgp.sdip.plugin.common;

import java.util.List;
import java.util.Map;

/**
 * A class storing UI event processing result.
 * The input of this class is done by processor. get*() methods will be called by FW.
 * <p class="ja">
 * UIのイベント処理結果を格納するクラスです。
 * 値の登録はProcessorが行い、FWがget*()で値を取得します。
 * </p>
 */
public class UIEventResult implements EventResult {
	/** Result of processing. Important to decide whether Processor process succeeded. 
	 * <p class="ja">処理の成否 Processorによる処理が成功したか失敗したかを判断するために重要</p>
	 * <pre>true: Successful operation / 成功
	 * false: Failed / 失敗</pre>
	 */
	boolean success = true;
	/** result data of the Processor(a character string, LIST, or Map). 
	 * Processor毎の結果返却領域(String型か、List型、Map型)
	 */
	Object result = null;
	/** Map that stores updating attribute of UI.
     * UIの更新属性を格納したMap
     */
	Map modAttributes = null;
	/** Type of returned data. Stored value of the DATATYPE_*(0:None, 1:String, 2:LIST, 3:LIST(Map), 4:Map)
     * <p class="ja">返却するデータの種類を指定する。
     * <code>DATATYPE_*</code>に格納した値(0:None, 1:String, 2:LIST, 3:LIST(Map), 4:Map)を使う</p>
	 */
	int dataType = EventResult.DATATYPE_NONE;
	/**
	 * renew parameter manually if need. if no need return null.
	 * 更新パラメータデータ群。更新がなければnull<br/>
	 */
    ParameterData paramData = null;
  
    @Override
	public boolean isSuccess() {
		// Defaults to true, so a processor that never calls setIsSuccess reports success.
		return success;
	}

    @Override
	public int getDataType() {
		// Stays DATATYPE_NONE (0) until a setResult overload runs. Each overload overwrites both
		// the result and the type together.
		return dataType;
	}

    @Override
	public Object getResult() {
		return result;
	}

    @Override
	public Map modifyingAttributes() {
		return modAttributes;
	}

    @Override
	public ParameterData getParameterData() {
    	return paramData;
    }
    
    /**
     * Set processing result into UIEventResult.
     * @param success true: success, false: failed
     */
	public void setIsSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * Set String type result into UIEventResult.
	 * @param result result data. possible to set null.
	 */
	public void setResult(String result) {
		// Passing a bare null literal to setResult does not compile, because the String, List and
		// Map overloads are all equally specific. Cast the null, or use setResult(Object, int).
		this.result = result;
		this.dataType = EventResult.DATATYPE_STRING;
	}
	
	/**
	 * Set List type result into UIEventResult
	 * @param result List of result data. possible to set null.
	 */
	public void setResult(List result) {
		// The stored type is DATATYPE_LIST_MAP (3), not DATATYPE_LIST (2). Use setResult(Object,
		// int) to record a plain list as DATATYPE_LIST.
		this.result = result;
		this.dataType = EventResult.DATATYPE_LIST_MAP; 
	}

	/**
	 * Set Map type result into UIEventResult.
	 * @param result result data. possible to set null.
	 */
	public void setResult(Map result) {
		this.result = result; 
		this.dataType = EventResult.DATATYPE_MAP; 
	}
	
	
	/**
	 * Set result data into UIEventResult.
	 * @param result result data. possible to set null.
	 * @param dataType Type of the result data. Possible to get both Object and DataType through getResult() and getDataType().  
	 *                 for EventResult.DATATYPE_*(0:None, 1:String, 2:LIST, 3:LIST(Map), 4:Map). 
	 *                 Example:setResult(someMap, EventResult.DATATYPE_MAP)
	 */
	public void setResult(Object result, int dataType) {
		// dataType is stored without checking, so a value outside 0 to 4, or one that does not
		// match the object, is passed on as given.
		this.result = result;	   	
		this.dataType = dataType;
	}

	/**
	 * Set the modifying attribute information of UI.
	 * <p class="ja">UIの更新属性情報を設定する。</p>
	 * @param attributes Map storing attributes of the UI.
	 * 					UIの属性を格納したMap
	 */
	public void setModifyingAttributes(Map attributes) {
	    this.modAttributes = attributes;
	}
	
	
	
	/**
	 * @param paramData the paramData to set
	 */
	public void setParameterData(ParameterData paramData) {
		// Null means the parameters were not updated, so set this only when the processor has
		// changed them.
		this.paramData = paramData;
	}
	
	
	
}
