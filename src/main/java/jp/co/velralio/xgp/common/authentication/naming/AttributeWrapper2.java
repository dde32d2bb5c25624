/*
 * Adapts a com.sun.naming.directory.Attribute to the package's own Attribute interface by
 * forwarding every call to one wrapped instance that is held for the wrapper's lifetime. Methods
 * whose delegate throws com.sun.naming.NamingException catch it and rethrow it as
 * SunNamingException, so callers see only the package's exception type. Results that are naming
 * objects are wrapped again: getAll returns a NamingEnumerationWrapper and clone returns a new
 * AttributeWrapper2. Package code can reach the raw delegate through getAttribute.
 */
package jp.co.velralio.xgp.common.authentication.naming;

/**
 * AttributeWrapper2
 *
 */
final class AttributeWrapper2 implements Attribute {

	/**
	 * The delegate is set once in the constructor and is never null afterwards, which every
	 * forwarding method relies on.
	 */
	private final com.sun.naming.directory.Attribute attribute;

	AttributeWrapper2(com.sun.naming.directory.Attribute attr) {
		// Rejecting null here means later calls cannot fail with a NullPointerException far from
		// the point where the bad value was passed in.
		if (attr == null) {
			throw new NullPointerException("attr is null.");
		}
		this.attribute = attr;
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#add(int, java.lang.Object)
	 */
	public final void add(int ix, Object attrVal) {
		this.attribute.add(ix, attrVal);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#add(java.lang.Object)
	 */
	public final boolean add(Object attrVal) {
		return this.attribute.add(attrVal);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#clone()
	 */
	public final Object clone() {
		// The underlying clone result is cast back to the directory Attribute type and wrapped, so
		// the copy is returned behind the same interface as the original.
		return new AttributeWrapper2((com.sun.naming.directory.Attribute) this.attribute.clone());
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#clear()
	 */
	public final void clear() {
		this.attribute.clear();
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#contains(java.lang.Object)
	 */
	public final boolean contains(Object attrVal) {
		return this.attribute.contains(attrVal);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#get()
	 */
	public final Object get() throws NamingException {
		try {
			return this.attribute.get();
		} catch (com.sun.naming.NamingException e) {
			// The same translation is used by get(int), getAll and the two definition getters
			// below.
			throw new SunNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#get(int)
	 */
	public final Object get(int ix) throws NamingException {
		try {
			return this.attribute.get(ix);
		} catch (com.sun.naming.NamingException e) {
			throw new SunNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#getAll()
	 */
	public final NamingEnumeration getAll() throws NamingException {
		try {
			// The returned enumeration is wrapped as well, so iterating it goes through the
			// package's NamingEnumeration type rather than the raw one.
			return new NamingEnumerationWrapper(this.attribute.getAll());
		} catch (com.sun.naming.NamingException e) {
			throw new SunNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#getAttributeDefinition()
	 */
	public final Object getAttributeDefinition() throws NamingException {
		try {
			return this.attribute.getAttributeDefinition();
		} catch (com.sun.naming.NamingException e) {
			throw new SunNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#getAttributeSyntaxDefinition()
	 */
	public final Object getAttributeSyntaxDefinition() throws NamingException {
		try {
			return this.attribute.getAttributeSyntaxDefinition();
		} catch (com.sun.naming.NamingException e) {
			throw new SunNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#getID()
	 */
	public final String getID() {
		return this.attribute.getID();
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#isOrderd()
	 */
	public final boolean isOrderd() {
		// The interface method is spelled isOrderd, and it maps onto the delegate's isOrdered.
		return this.attribute.isOrdered();
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#remove(int)
	 */
	public final Object remove(int ix) {
		return this.attribute.remove(ix);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#remove(java.lang.Object)
	 */
	public final boolean remove(Object attrVal) {
		return this.attribute.remove(attrVal);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#set(int, java.lang.Object)
	 */
	public final Object set(int ix, Object attrVal) {
		return this.attribute.set(ix, attrVal);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#size()
	 */
	public final int size() {
		return this.attribute.size();
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.Attribute#toString()
	 */
	public final String toString() {
		return this.attribute.toString();
	}

	/**
	 * Returns the wrapped attribute.
	 */
	final com.sun.naming.directory.Attribute getAttribute() {
		// Returns the same delegate instance, not a copy, so changes made through it are visible
		// through this wrapper.
		return this.attribute;
	}

}
