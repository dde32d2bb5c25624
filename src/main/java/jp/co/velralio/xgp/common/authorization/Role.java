/*
 * Serializable description of one role: a name plus string attributes kept in a HashMap, so
 * setting an existing attribute name replaces its value and the attribute names come back in no
 * fixed order.
 */
package jp.co.velralio.xgp.common.authorization;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
  * information of single role  */
public final class Role implements Serializable {
	private Map attributes;
	private String name;
	
	public Role() {
		this.attributes = new HashMap();
	}
	
	public final String[] getAttributeNames() {
		return (String[])(this.attributes.keySet().toArray(new String[this.attributes.size()]));
	}
	
	public final String getAttributeValue(String attrName) {
		// Returns null when no attribute of that name has been set.
		return (String)(this.attributes.get(attrName));
	}
	
	public final String getName() {
		return this.name;
	}

	public final void removeAttribute(String attrName) {
		this.attributes.remove(attrName);
	}

	public final void setAttribute(String attrName, String attrVal) {
		this.attributes.put(attrName, attrVal);
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	private static final long serialVersionUID = 1595748281128440285L;
}
