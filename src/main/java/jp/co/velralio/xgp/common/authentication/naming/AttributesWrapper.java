/*
 * Adapts a javax.naming.directory.Attributes set to the package's Attributes interface. Lookups,
 * puts and removals forward to the held set and wrap any returned javax Attribute in an
 * AttributeWrapper, returning null when the set returns none. Enumerations are wrapped so their
 * elements and errors stay on the package's types.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class AttributesWrapper implements Attributes {
  private final javax.naming.directory.Attributes attributes;
  AttributesWrapper(javax.naming.directory.Attributes attrs) {
    if (attrs == null) {
      throw new NullPointerException("attrs is null.");
    }
    attributes = attrs;
  }
  public final Object clone() {
    return new AttributesWrapper((javax.naming.directory.Attributes)attributes.clone());
  }
  public final Attribute get(String attrID) {
    Object value = attributes.get(attrID);
    if (value instanceof javax.naming.directory.Attribute) {
      return new AttributeWrapper((javax.naming.directory.Attribute)value);
    }
    return null;
  }
  public final NamingEnumeration getAll() {
    return new JavaxAttributeEnumeration(attributes.getAll());
  }
  public final NamingEnumeration getIDs() {
    return new JavaxNamingEnumerationWrapper(attributes.getIDs());
  }
  public final boolean isCaseIgnored() {
    return attributes.isCaseIgnored();
  }
  /**
   * Only an AttributeWrapper can be stored, because its inner javax attribute is what the set
   * accepts; any other Attribute implementation is not put and null is returned. The result is the
   * attribute previously held under the same ID, if any.
   */
  public final Attribute put(Attribute attr) {
    if (attr instanceof AttributeWrapper) {
      Object value = attributes.put(((AttributeWrapper)attr).getAttribute());
      if (value instanceof javax.naming.directory.Attribute) {
        return new AttributeWrapper((javax.naming.directory.Attribute)value);
      }
    }
    return null;
  }
  /**
   * The value parameter is reused to hold the previous attribute that the set returns for this ID.
   */
  public final Attribute put(String attrID, Object value) {
    value = attributes.put(attrID, value);
    if (value instanceof javax.naming.directory.Attribute) {
      return new AttributeWrapper((javax.naming.directory.Attribute)value);
    }
    return null;
  }
  public final Attribute remove(String attrID) {
    Object value = attributes.remove(attrID);
    if (value instanceof javax.naming.directory.Attribute) {
      return new AttributeWrapper((javax.naming.directory.Attribute)value);
    }
    return null;
  }
  public final int size() {
    return attributes.size();
  }
  public final String toString() {
    return attributes.toString();
  }
}
