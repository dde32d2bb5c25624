package jp.co.velralio.dsdk.framework.util.common;

import java.io.Serializable;

/**
 * An int key with a value, for lookup tables searched by {@link #find(int, IntPair[])}.
 */
public class IntPair implements Serializable {

	private static final long serialVersionUID = 1L;

	private int first;
	/**
	 * Held as Object, so callers cast what find returns back to the type they stored.
	 */
	private Object second;

	public IntPair(int first, Object second) {
		this.first = first;
		this.second = second;
	}

	public int getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	/**
	 * The value of the first entry whose key matches, or null; see {@link AppUtility#find(int, IntPair[])}.
	 */
	public static Object find(int key, IntPair[] array) {
		// Delegates, so both names give the same lookup.
		return AppUtility.find(key, array);
	}
}
