/*
 * Holds one result value with its type code, plus screen data, for callers of SimpleResult; each
 * setResult overload stores the value and sets the matching type, and hashCode and equals compare
 * results by type, value and modifying attributes.
 */
package jp.co.velralio.xgp.sdip.ssa.type.impl;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

public class DefaultSimpleResult implements SimpleResult{

	private Object resultValue = null;
	/**
	 * Stays NONE until a setResult overload runs, and no setter returns it to NONE; a null
	 * argument still sets the type, e.g. setResult((String) null) gives STRING with a null value.
	 */
	private int resultType = SimpleResult.RESULT_TYPE_NONE;
	private Map modifyingAttributes = null;
	private Map parameterData = null; // ScreenModelのgetMetaDateで持ってくる場所とCommonDataで持ってくる場所
	private String screenId = null;
	private List parameterEncryptionList = null;

	//SimpleResultの実装
	public int getResultType() {
		return resultType;
	}
	public Object getResult() {
		return resultValue;
	}
	public Map getModifyingAttributes() {
		return modifyingAttributes;
	}
	public Map getParameterData() {
		return parameterData;
	}
	public String getScreenId() {
		return screenId;
	}
	public void setResult(String str) {
		resultValue = str;
		resultType = RESULT_TYPE_STRING;
	}
	public void setResult(List list) {
		resultValue = list;
		resultType = RESULT_TYPE_LIST;
	}
	public void setResult(Map map) {
		resultValue = map;
		resultType = RESULT_TYPE_MAP;
	}
	public void setModifyingAttributes(Map modifyingAttributes){
		this.modifyingAttributes = modifyingAttributes;
	}
	public void setParameterData(Map parameterData){
		this.parameterData = parameterData;
	}
	public void setScreenId(String id){
		this.screenId = id;
	}
	public void setParameterEncryptionList(List parameterEncryptionList) {
		this.parameterEncryptionList = parameterEncryptionList;
	}
	public List getParameterEncryptionList() {
		return this.parameterEncryptionList;
	}
	public int hashCode(){
		// All NONE results hash to 0, whatever their other fields hold.
		if (this.resultType == RESULT_TYPE_NONE) return resultType;
		// Example: a STRING result "a" with no attributes gives h = 31*1 + 97 = 128 and a hash of
		// 31*128 = 3968.
		int h = 31 * resultType + (resultValue == null ? 0 : resultValue.hashCode());
		return 31 * h + (modifyingAttributes == null ? 0 : modifyingAttributes.hashCode());
	}
	public boolean equals(Object obj){
		// Returns false for null or a non-SimpleResult. parameterData,
		// screenId and the encryption list are not compared. hashCode uses the same fields.
		if (!(obj instanceof SimpleResult)) return false;
		SimpleResult result = (SimpleResult)obj;

		if (this.resultType != result.getResultType()) return false;

		// For NONE, equality holds only when this object's own value and attributes are both null.
		if (this.resultType != RESULT_TYPE_NONE) {
			if (!resultValue.equals(result.getResult())) return false;
			if (this.modifyingAttributes == null && result.getModifyingAttributes() == null) {
				return true;
			}
			if (this.modifyingAttributes != null && this.modifyingAttributes.equals(result.getModifyingAttributes())) return true;
			return false;
		} else {
			if (this.resultValue != null || this.modifyingAttributes != null) return false;
		}

		return true;
	}

}
