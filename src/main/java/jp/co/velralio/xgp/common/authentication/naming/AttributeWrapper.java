/*
 * Adapts a javax.naming.directory.Attribute to the package's own Attribute interface by forwarding
 * each call to the held instance. Value and ID calls pass results straight through. Calls that can
 * raise a javax NamingException rethrow it as JavaxNamingException, and getAll wraps the returned
 * enumeration so callers stay on the package's types. AttributesWrapper reads the held instance
 * back through getAttribute when storing, so the wrapper and its inner attribute share one state,
 * and a change made through either is seen through both.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class AttributeWrapper implements Attribute {
  private final javax.naming.directory.Attribute attribute;
  /**
   * Null is rejected here, so every forwarding call below can use the field without a check.
   */
  AttributeWrapper(javax.naming.directory.Attribute attr) {
    if (attr == null) {
      throw new NullPointerException("attr is null.");
    }
    attribute = attr;
  }
  /**
   * Package-private unwrap used by AttributesWrapper.put to hand the inner object to a javax
   * Attributes set.
   */
  javax.naming.directory.Attribute getAttribute() {
    return attribute;
  }
  public final void add(int index, Object attrVal) {
    attribute.add(index, attrVal);
  }
  public final boolean add(Object attrVal) {
    return attribute.add(attrVal);
  }
  /**
   * Wraps the inner attribute's clone in a new wrapper, so the copy and this wrapper do not hold
   * the same inner instance.
   */
  public final Object clone() {
    return new AttributeWrapper((javax.naming.directory.Attribute)attribute.clone());
  }
  public final void clear() {
    attribute.clear();
  }
  public final boolean contains(Object attrVal) {
    return attribute.contains(attrVal);
  }
  public final Object get() throws NamingException {
    try {
      return attribute.get();
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Object get(int index) throws NamingException {
    try {
      return attribute.get(index);
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final NamingEnumeration getAll() throws NamingException {
    try {
      return new JavaxNamingEnumerationWrapper(attribute.getAll());
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Object getAttributeDefinition() throws NamingException {
    try {
      return attribute.getAttributeDefinition();
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Object getAttributeSyntaxDefinition() throws NamingException {
    try {
      return attribute.getAttributeSyntaxDefinition();
    } catch (javax.naming.NamingException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final String getID() {
    return attribute.getID();
  }
  public final boolean isOrderd() {
    return attribute.isOrdered();
  }
  public final Object remove(int index) {
    return attribute.remove(index);
  }
  public final boolean remove(Object attrval) {
    return attribute.remove(attrval);
  }
  public final Object set(int index, Object attrval) {
    return attribute.set(index, attrval);
  }
  public final int size() {
    return attribute.size();
  }
  public final String toString() {
    return attribute.toString();
  }
}
