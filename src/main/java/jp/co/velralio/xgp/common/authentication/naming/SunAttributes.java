/*
 * Presents a com.sun.naming attribute set as this package's Attributes. Reads and writes go
 * straight to the delegate, and every Attribute that comes back is wrapped in a new
 * AttributeWrapper2, so two get calls for the same id return distinct wrapper objects.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class SunAttributes implements Attributes {

    private final com.sun.naming.directory.Attributes delegate;

    SunAttributes(com.sun.naming.directory.Attributes attrs) {
        if ( attrs == null ) {
            throw new NullPointerException("attrs is null.");
        }

        delegate = attrs;
    }

    public final Object clone() {
        return new SunAttributes(
            (com.sun.naming.directory.Attributes)delegate.clone());
    }

    public final Attribute get(String id) {
        Object o;
        Attribute a = null;
        // A missing id, or a value that is not a com.sun.naming Attribute, yields null.
        if ( (o = delegate.get(id)) instanceof com.sun.naming.directory.Attribute ) {
            a = new AttributeWrapper2(
                (com.sun.naming.directory.Attribute)o);
        }
        return a;
    }

    public final NamingEnumeration getAll() {
        return new SunAttributeEnumeration(delegate.getAll());
    }

    public final NamingEnumeration getIDs() {
        // The elements here are IDs rather than attributes, so the generic
        // NamingEnumerationWrapper is used instead of SunAttributeEnumeration.
        return new NamingEnumerationWrapper(delegate.getIDs());
    }

    public final boolean isCaseIgnored() {
        return delegate.isCaseIgnored();
    }

    public final Attribute put(Attribute attr) {
        com.sun.naming.directory.Attribute at;
        Object o;
        Attribute result = null;
        // Only an AttributeWrapper2 can be unwrapped into the delegate's type. Any other
        // Attribute, or null, is not stored, and the method returns null.
        if ( attr instanceof AttributeWrapper2 ) {
            at = ((AttributeWrapper2)attr).getAttribute();
            if ( (o = delegate.put(at)) instanceof com.sun.naming.directory.Attribute ) {
                result = new AttributeWrapper2(
                    (com.sun.naming.directory.Attribute)o);
            }
        }
        
        return result;
    }

    public final Attribute put(String id, Object obj) {
        Object o;
        Attribute result = null;
        if ( (o = delegate.put(id, obj)) instanceof com.sun.naming.directory.Attribute ) {
            result = new AttributeWrapper2((com.sun.naming.directory.Attribute)o);
        }

        return result;
    }

    public final Attribute remove(String id) {
        Object o;
        Attribute result = null;
        if ( (o = delegate.remove(id)) instanceof com.sun.naming.directory.Attribute ) {
            result = new AttributeWrapper2((com.sun.naming.directory.Attribute)o);
        }

        return result;
    }

    public final int size() {
        return delegate.size();
    }

    public final String toString() {
        return delegate.toString();
    }

}
