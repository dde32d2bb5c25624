/*
 * EventResult with fixed answers: data type 0, no result and not successful. Its ParameterData and
 * its map of changed attributes are made once per instance and returned by reference, so changes
 * made through the getters stay in the object.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;

public class DefaultEventResult implements EventResult {

	private final ParameterData parameterData = new ParameterData();

	private final Map modifiedAttributes = new HashMap();

	public DefaultEventResult() {
	}

	public int getDataType() {
		return 0;
	}

	public ParameterData getParameterData() {
		return this.parameterData;
	}

	public Object getResult() {
		return null;
	}

	public boolean isSuccess() {
		return false;
	}

	public Map modifyingAttributes() {
		return this.modifiedAttributes;
	}
}
