package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.util.Iterator;
import java.util.Map;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Handler that processes the CheckBox element of the screen.<br>
 * 
 */
final class CheckBoxHandler extends ControlHandler {

	/**
	 * {@inheritDoc}.<br>
	 * 
	 */
	final String getTypeName() {
		return "CheckBox";
	}

	/**
	 * Sets a specified parameter to specified element. For a CheckBox element
	 * the "selected" attribute is set.
	 * 
	 * @param dest 
	 *            destination element for set parameters.
	 * @param param 
	 *            map of parameter ID to value.
	 * @return <code>true</code> is successful. <code>false</code> is failure.
	 */
	final boolean setParameterValue(Element dest, Object param) {
		// Only a map of parameter ID to value is accepted.
		if (!(param instanceof Map)) {
			return false;
		}

		Map p = (Map) param;
		for (Iterator ite = p.keySet().iterator(); ite.hasNext();) {
			String key = (String) ite.next();
			Object oldparm = p.get(key);
			if (!(oldparm instanceof String)) {
				continue;
			}

			String value = (String) oldparm;
			int dest_size = 0;
			// An element with no children fails the whole call, even before any key is checked.
			if ((dest_size = dest.getChildCount()) < 1) {
				return false;
			}

			// Finds the ParameterID element.
			Element parameterID = null;
			// If several ParameterID children exist, the last one wins.
			for (int index = 0; index < dest_size; ++index) {
				if (dest.getType(index) == Node.ELEMENT) {
					Element child = dest.getElement(index);
					String childID = child.getName();
					if (childID.compareToIgnoreCase("ParameterID") == 0) {
						parameterID = child;
					}
				}
			}

			if (parameterID == null) {
				continue;
			}

			// Reads the text of the ParameterID element.
			int ID_size = parameterID.getChildCount();
			String ParameterIDValue = null;
			// Only the first text node is read, with no trimming, so surrounding whitespace stops
			// the key from matching.
			for (int index = 0; index < ID_size && ParameterIDValue == null; ++index) {
				if (parameterID.getType(index) == Node.TEXT) {
					ParameterIDValue = parameterID.getText(index);
				}
			}

			// Sets a value to a specified key.
			if (ParameterIDValue == null || !ParameterIDValue.equals(key)) {
				continue;
			}

			String str = null;
			// Only the exact string "1" checks the box; any other string, including "true", clears
			// it.
			if ("1".equals(value)) {
				str = "true";
			} else {
				str = "false";
			}

			// Each matching key overwrites "selected", so the last entry iterated from the HashMap
			// decides the result.
			dest.setAttribute("", "selected", str);
		}
		return true;
	}
}
