/*
 * Adapts a javax.naming enumeration of directory attributes to this package's enumeration type:
 * each element is wrapped in an AttributeWrapper, and javax.naming failures from next are rethrown
 * as JavaxNamingException.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class JavaxAttributeEnumeration extends JavaxNamingEnumerationWrapper {

    JavaxAttributeEnumeration(javax.naming.NamingEnumeration e) {
        super(e);
    }

    public final Object next() throws NamingException {
        try {
            Object o = enumeration.next();
            if ( o instanceof javax.naming.directory.Attribute ) {
                return new AttributeWrapper((javax.naming.directory.Attribute)o);
            }
            else {
                // An element that is not a javax Attribute is still consumed but comes back as
                // null, so callers must check for null.
                return null;
            }
        }
        catch ( javax.naming.NamingException ex ) {
            throw new JavaxNamingException(ex);
        }
    }

    public final Object nextElement() {
        Object o = enumeration.nextElement();
        if ( o instanceof javax.naming.directory.Attribute ) {
            return new AttributeWrapper((javax.naming.directory.Attribute)o);
        }
        else {
            return null;
        }
    }

}
