/*
 * Builds a Pair from two String values through the Pair constructor.
 */
package jp.co.velralio.dsdk.framework.util.common;

public class StringPair extends Pair {

	private static final long serialVersionUID = 1L;

	public StringPair(String value1, String value2) {
		super(value1, value2);
	}

}
