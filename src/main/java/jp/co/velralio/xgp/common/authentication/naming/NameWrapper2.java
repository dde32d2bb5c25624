/*
 * Adapts a com.sun.naming.Name to the package's Name interface by forwarding to one wrapped name.
 * Operations that produce a name (addAll, getSuffix, clone) return a new NameWrapper2 around the
 * delegate's result, and get() exposes the raw delegate. Operations that take another Name unwrap
 * it with get() and cast the result, so the argument must wrap a com.sun.naming.Name.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import com.sun.naming.InvalidNameException;

/**
 * NameWrapper2
 *
 */
final class NameWrapper2 implements Name {

	private final com.sun.naming.Name name;

	NameWrapper2(com.sun.naming.Name name) {
		if (name == null) {
			throw new NullPointerException("name is null.");
		}
		this.name = name;
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#addAll(jp.co.velralio.xgp.common.authentication.naming.Name)
	 */
	public final Name addAll(Name suffix) throws NamingException {
		try {
			// The suffix is unwrapped by a cast, so a Name whose get() returns another type fails
			// with ClassCastException. An InvalidNameException from the delegate becomes a
			// SunNamingException.
			return new NameWrapper2(this.name.addAll((com.sun.naming.Name) suffix.get()));
		} catch (InvalidNameException e) {
			throw new SunNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#clone()
	 */
	public final Object clone() {
		return new NameWrapper2((com.sun.naming.Name) this.name.clone());
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#get(int)
	 */
	public final String get(int posn) {
		return this.name.get(posn);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#getSuffix(int)
	 */
	public final Name getSuffix(int posn) {
		return new NameWrapper2(this.name.getSuffix(posn));
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#size()
	 */
	public final int size() {
		return this.name.size();
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#startsWith(jp.co.velralio.xgp.common.authentication.naming.Name)
	 */
	public final boolean startsWith(Name prefix) {
		return this.name.startsWith((com.sun.naming.Name) prefix.get());
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#get()
	 */
	public final Object get() {
		// Returns the delegate itself, and addAll and startsWith rely on this to unwrap their
		// arguments.
		return this.name;
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Name#toString()
	 */
	public final String toString() {
		return this.name.toString();
	}

}
