package jp.co.velralio.dsdk.framework.util.common;

import java.io.Serializable;

/**
 * Two values held together, such as a setting name and its device value.
 */
public class Pair implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object first;
	private Object second;

	/**
	 * Leaves both values null.
	 */
	public Pair() {
	}

	/**
	 * Either value may be null; nothing is checked.
	 */
	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
}
