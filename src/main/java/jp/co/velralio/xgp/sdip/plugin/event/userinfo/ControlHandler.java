package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.util.Iterator;
import java.util.Map;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Base class for parameter set processing of a UI control element.<br>
 * Subclasses name the element they handle and may override
 * {@link #setParameterValue} for special processing.<br>
 * 
 */
abstract class ControlHandler {

	/**
	 * Returns the element name this handler processes.<br>
	 * 
	 * @return handler name .
	 */
	abstract String getTypeName();

	/**
	 * Applies the stored parameters and attributes to the element and its
	 * child elements. <br>
	 * 
	 * @return true is successful. false is failure .
	 */
	final boolean apply(Element source, Map attrs, Map param) {
		boolean success = true;

		// Applies the parameter registered for this element ID.
		final String pageId = source.getAttributeValue("", "id");
		Object parameter = null;
		// Elements without an id attribute look up a null key; HashMap allows that, so values
		// stored under null never apply.
		if (param.containsKey(pageId)) {
			parameter = param.get(pageId);
			// The attribute step below still runs after a parameter failure; only the return value
			// reflects it.
			success = setParameterValue(source, parameter);
		}

		// Applies the requested attribute values to the element.
		if (attrs.containsKey(pageId)) {
			Map newattr = (Map) attrs.get(pageId);
			String key, value;
			for (Iterator ite = newattr.keySet().iterator(); ite.hasNext();) {
				key = (String) ite.next();
				// Attribute values are set after the parameter, so an attribute map entry named
				// "selected" overrides the CheckBox result.
				value = (String) newattr.get(key);
				source.setAttribute("", key, value);
			}
		}

		boolean childSuccess = true;
		int child_size = source.getChildCount();

		// Recursion lets nested controls get their own parameters; the first child failure stops
		// the rest of the siblings.
		for (int child_pos = 0; child_pos < child_size && childSuccess; ++child_pos) {

			// Only element children are processed.
			ControlHandler hdr = null;
			if (source.getType(child_pos) == Node.ELEMENT) {
				Element child = source.getElement(child_pos);
				String childID = child.getName();

				// Finds a corresponding handler to continue processing.
				if ((hdr = HandlerRegistry.findHandler(childID)) == null) {
					continue;
				}

				// Children are handled by their own handler, so nested elements are not passed to
				// this handler's setParameterValue.
				childSuccess = hdr.apply(child, attrs, param);
			}
		}
		return success && childSuccess;
	}

	/**
	 * Manipulates the parameter and XML data.<br>
	 * This method sets to only <Value> parameter.<br>
	 * 
	 * @param dest
	 *            destination element.
	 * @param param
	 *            map of parameter ID to value.
	 * @return <code>true</code> is successful. <code>false</code> is failure.
	 */
	boolean setParameterValue(Element dest, Object param) {
		// Only a map of parameter ID to value is accepted.
		if (!(param instanceof Map)) {
			return false;
		}

		Map p = (Map) param;
		for (Iterator ite = p.keySet().iterator(); ite.hasNext();) {
			Object corresponding_key = ite.next();
			Object oldparm = p.get(corresponding_key);
			if (!(oldparm instanceof String)) {
				continue;
			}

			String key = (String) corresponding_key;
			String value = (String) oldparm;
			int dest_size = 0;
			// An element with no children fails the whole call, which aborts the merge when it
			// runs outside a Set.
			if ((dest_size = dest.getChildCount()) < 1) {
				return false;
			}

			// Collects elements belongs to <Value>, and <parameter ID>because
			// these two are required for setting to Value.
			Element parameterID = null;
			Element valueelement = null;
			for (int index = 0; index < dest_size; ++index) {
				if (dest.getType(index) == Node.ELEMENT) {
					Element child = dest.getElement(index);
					String childID = child.getName();
					// ParameterID is matched case-insensitively but Value only with exact case, so
					// a "value" child is ignored and a new Value element is added.
					if (childID.compareToIgnoreCase("ParameterID") == 0) {
						parameterID = child;
					} else {
						if (childID.compareTo("Value") == 0) {
							valueelement = child;
						}
					}
				}
			}

			// Bypasses if there are no necessary elements( parameter ID).
			if (parameterID == null) {
				continue;
			}

			// Reads the text of the ParameterID element.
			int ID_size = parameterID.getChildCount();
			String ParameterIDValue = null;
			for (int index = 0; index < ID_size && ParameterIDValue == null; ++index) {
				if (parameterID.getType(index) == Node.TEXT) {
					ParameterIDValue = parameterID.getText(index);
				}
			}

			// Sets a value to specified key.
			if (ParameterIDValue != null && ParameterIDValue.equals(key)) {

				// Creates the <Value> element when it does not exist.
				if (valueelement == null) {
					valueelement = dest.createElement("", "Value");
					dest.addChild(dest.ELEMENT, valueelement);
				} else {

					// Clears the existing content of the <Value> element.
					valueelement.clear();
					// clear() removes only the children, so the name is set again and the
					// element's own attributes are kept.
					valueelement.setName("Value");
				}
				// The value is added as a single text node, so an empty string gives an empty
				// Value element.
				valueelement.addChild(Node.TEXT, value);
			}
		}
		return true;
	}
}
