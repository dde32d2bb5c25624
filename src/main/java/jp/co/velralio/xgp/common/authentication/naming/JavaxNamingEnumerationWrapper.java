/*
 * Adapts a javax.naming.NamingEnumeration to the package's NamingEnumeration by forwarding each
 * call to the wrapped enumeration. close, hasMore and next catch javax.naming.NamingException and
 * rethrow it as JavaxNamingException. hasMoreElements and nextElement pass straight through
 * because they declare no checked exception.
 */
package jp.co.velralio.xgp.common.authentication.naming;

/**
 * JavaxNamingEnumerationWrapper
 *
 */
class JavaxNamingEnumerationWrapper implements NamingEnumeration {

	/**
	 * The field is protected and final, so subclasses can read the delegate but it cannot be
	 * replaced after construction.
	 */
	protected final javax.naming.NamingEnumeration enumeration;

	JavaxNamingEnumerationWrapper(javax.naming.NamingEnumeration en) {
		if (en == null) {
			throw new NullPointerException("en is null.");
		}
		this.enumeration = en;
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration#close()
	 */
	public void close() throws NamingException {
		try {
			this.enumeration.close();
		} catch (javax.naming.NamingException e) {
			throw new JavaxNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration#hasMore()
	 */
	public boolean hasMore() throws NamingException {
		try {
			return this.enumeration.hasMore();
		} catch (javax.naming.NamingException e) {
			throw new JavaxNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration#next()
	 */
	public Object next() throws NamingException {
		try {
			return this.enumeration.next();
		} catch (javax.naming.NamingException e) {
			throw new JavaxNamingException(e);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		return this.enumeration.hasMoreElements();
	}

	/*
	 * @see jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration#nextElement()
	 */
	public Object nextElement() {
		// Unlike next, any failure here surfaces as whatever unchecked exception the delegate
		// throws, not as JavaxNamingException.
		return this.enumeration.nextElement();
	}

}
