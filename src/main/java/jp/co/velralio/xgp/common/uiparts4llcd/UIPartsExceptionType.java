package jp.co.velralio.xgp.common.uiparts4llcd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Type-safe enum of exception kinds. Each instance registers itself under its name so lookup can
 * find it.
 */
public class UIPartsExceptionType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The Constant registry.
	 */
	private static final Map registry = new HashMap();

	/**
	 * The name.
	 */
	private final String name;

	/**
	 * The Constant BAD_PARAMETER.
	 */
	public static final UIPartsExceptionType BAD_PARAMETER = new UIPartsExceptionType("BAD_PARAMETER");

	/**
	 * The Constant FAIL_OPEN_SOFT_KEYBOARD.
	 */
	public static final UIPartsExceptionType FAIL_OPEN_SOFT_KEYBOARD = new UIPartsExceptionType("FAIL_OPEN_SOFT_KEYBOARD");

	/**
	 * The Constant NO_SUCH_ELEMENT.
	 */
	public static final UIPartsExceptionType NO_SUCH_ELEMENT = new UIPartsExceptionType("NO_SUCH_ELEMENT");

	/**
	 * The Constant MULTIPLE_EXECUTION.
	 */
	public static final UIPartsExceptionType MULTIPLE_EXECUTION = new UIPartsExceptionType("MULTIPLE_EXECUTION");

	/**
	 * The Constant UNEXPLAINED_EXCEPTION.
	 */
	public static final UIPartsExceptionType UNEXPLAINED_EXCEPTION = new UIPartsExceptionType("UNEXPLAINED_EXCEPTION");

	/**
	 * Instantiates a new exception type.
	 *
	 * @param name the name
	 */
	private UIPartsExceptionType(String name) {
		this.name = name;
		// The registry must be initialised before the constants; it is declared above them, so
		// static order keeps it non-null.
		registry.put(name, this);
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Lookup.
	 *
	 * @param inName the in name
	 * @return the exception type
	 */
	public static UIPartsExceptionType lookup(String inName) {
		// Returns null for an unknown name.
		return (UIPartsExceptionType) registry.get(inName);
	}

	/**
	 * A deserialized type resolves to the shared constant of its name, so identity comparisons
	 * keep working.
	 */
	private Object readResolve() {
		return lookup(name);
	}

}
