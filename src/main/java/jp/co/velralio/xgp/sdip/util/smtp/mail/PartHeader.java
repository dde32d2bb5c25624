package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The header of a BodyPart
 */
public class PartHeader {

	private Map fields;

	public PartHeader() {
		// Hashtable keeps no order, so fields in toString come out in no fixed order, and null
		// names or values throw.
		fields = new Hashtable();
	}
	
	/**
	 * Add header field into the header of BodyPart
	 * 
	 * @param fieldName header field name
	 * @param fieldValue header field value
	 */
	public void addField(String fieldName, String fieldValue) {
		if (this.fields.containsKey(fieldName)) {
			// piggy back
			String existingValue = (String)this.fields.get(fieldName);
			// A repeat name joins values with "; ", e.g. "text/plain" then "charset=\"UTF-8\""
			// gives "text/plain; charset=\"UTF-8\"".
			this.fields.put(fieldName, existingValue + "; " + fieldValue);
		} else {
			this.fields.put(fieldName, fieldValue);
		}
	}

	/**
	 * Set header field into the header of BodyPart, if current header has 
	 * already contain the field, use the new value to replace
	 * 
	 * @param fieldName header field name
	 * @param fieldValue header field value
	 */
	public void setField(String fieldName, String fieldValue) {
		this.fields.put(fieldName, fieldValue);
	}

	/**
	 * @param fieldName the name of the certain header field
	 */
	public void removeField(String fieldName) {
		this.fields.remove(fieldName);
	}

	/**
	 * @param fieldName the name of the certain header field
	 * @return the value of this header field
	 */
	public String getField(String fieldName) {
		return (String) this.fields.get(fieldName);
	}
	
	/**
	 * @return Map that use header field name as key,and field value as Map
	 *         value
	 */
	public Map getAllFields() {
		// The live map, not a copy, so changes by the caller alter this header.
		return this.fields;
	}
	
	/**
	 * Remove all header field from the header
	 */
	public void removeAllFields() {
		this.fields.clear();
	}
	
	/**
	 * @return The String representation of the PartHeader, This string 
	 * could be used in mail header.
	 */
	public String toString() {
		if (this.fields.isEmpty()) {
			return "";
		}
		// use StringBuffer for better performance
		StringBuffer headerString = new StringBuffer();
		Set keys = this.fields.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
			String fieldName = (String) itr.next();
			String fieldValue = (String) this.fields.get(fieldName);
			headerString.append(fieldName).append(": ")
					.append(fieldValue).append("\r\n");
		}
		// A blank line ends the header; an empty header gives "" with no blank line.
		headerString.append("\r\n");
		
		return headerString.toString();
	}
}
