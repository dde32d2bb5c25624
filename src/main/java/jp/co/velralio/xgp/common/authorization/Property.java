package jp.co.velralio.xgp.common.authorization;

/**
 * A <i>Bean</i> class which aggregate property of obligations.
 */
public class Property {
	/**
	 * A instance variable of <i>name</i>.
	 */
	private String name;
	
	/**
	 * A instance variable of <i>value</i>.
	 */
	private String value;

	/**
	 * Constructor.
	 */
	public Property() {
		// Both fields stay null until the setters run, so readers must allow a null name and a
		// null value.
		this.name = null;
		this.value = null;
	}

	/**
	 * Constructor with arguments.
	 * @param name value of <i>name</i>.
	 * @param value value of <i>value</i>.
	 */
	public Property(String name, String value) {
		// Either argument may be null; this constructor does not check them.
		this.name = name;
		this.value = value;
	}
	/**
	 * Gets value of <i>name</i>.
	 * @return value of <i>name</i>.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Gets value of <i>value</i>.
	 * @return value of <i>value</i>.
	 */
	public final String getValue() {
		return this.value;
	}

	/**
	 * Sets value of <i>name</i>.
	 * @param name value of <i>name</i>.
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Sets value of <i>value</i>.
	 * @param value value of <i>value</i>.
	 */
	public final void setValue(String value) {
		this.value = value;
	}
}
