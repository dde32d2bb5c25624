package jp.co.velralio.xgp.common.uiframework;

import java.util.List;
import java.util.Map;

/**
 * Result of a UI action, holding the result value and the attributes to modify.
 */
public class UIActionResult implements ActionResult {

	/**
	 * RESULT_TYPE_* values tag which setResult overload stored the result, so callers know how to
	 * cast getResult().
	 */
	public static final int RESULT_TYPE_STRING = 1;

	public static final int RESULT_TYPE_LIST = 2;

	public static final int RESULT_TYPE_MAP = 3;

	/**
	 * MODIFY_ATTR_TYPE_* values tag which setModifyingAttributes overload ran last; the two share
	 * no value.
	 */
	public static final int MODIFY_ATTR_TYPE_IDMAPPING = 2;

	public static final int MODIFY_ATTR_TYPE_PARTID = 1;

	private Object result;

	private Map modifyingAttributes;

	/**
	 * Set only by the two-argument setModifyingAttributes; the one-argument form leaves any
	 * earlier value in place.
	 */
	private Map idMappings;

	/**
	 * Stays 0, matching no RESULT_TYPE_* constant, until a setResult overload is called.
	 */
	private int resultType;

	private int modifyAttrType;

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#setResult(java.lang.String)
	 */
	public void setResult(String result) {

		this.result = result;
		this.resultType = RESULT_TYPE_STRING;

	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#setResult(java.util.List)
	 */
	public void setResult(List result) {
		this.result = result;
		this.resultType = RESULT_TYPE_LIST;
	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#setResult(java.util.Map)
	 */
	public void setResult(Map result) {

		this.result = result;
		this.resultType = RESULT_TYPE_MAP;

	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#setModifyingAttributes(java.util.Map)
	 */
	public void setModifyingAttributes(Map modifyingAttributes) {

		// The type flag is switched even if the map is null, so callers should read
		// getModifyAttrType before trusting idMappings.
		this.modifyAttrType = MODIFY_ATTR_TYPE_PARTID;

		this.modifyingAttributes = modifyingAttributes;

	}

	/**
	 * Returns the type of the stored result.
	 *
	 * @return one of the RESULT_TYPE_* constants
	 */
	public int getResultType() {
		return this.resultType;
	}

	/**
	 * Returns the stored result.
	 *
	 * @return the result value
	 */
	public Object getResult() {
		// Cast according to getResultType(); a later setResult call replaces both value and type
		// together.
		return this.result;
	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#getModifyingAttributes()
	 */
	public Map getModifyingAttributes() {
		return this.modifyingAttributes;
	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#getIdMappings()
	 */
	public Map getIdMappings() {
		return this.idMappings;
	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#getModifyAttrType()
	 */
	public int getModifyAttrType() {
		return this.modifyAttrType;
	}

	/*
	 * @see jp.co.velralio.xgp.common.uiframework.ActionResult#setModifyingAttributes(java.util.Map, java.util.Map)
	 */
	public void setModifyingAttributes(Map modifyingAttributes, Map idMappings) {

		// Each call overwrites both maps and sets the type to ID mapping, whatever an earlier call
		// stored.
		this.modifyAttrType = MODIFY_ATTR_TYPE_IDMAPPING;

		this.modifyingAttributes = modifyingAttributes;
		this.idMappings = idMappings;

	}

}
