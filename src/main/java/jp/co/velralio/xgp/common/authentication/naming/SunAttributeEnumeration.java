/*
 * Wraps a com.sun.naming enumeration of directory attributes so each element comes back as an
 * AttributeWrapper2; failures from next are rethrown as SunNamingException.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import java.util.Enumeration;

final class SunAttributeEnumeration extends NamingEnumerationWrapper {

    SunAttributeEnumeration(com.sun.naming.NamingEnumeration e) {
        super(e);
    }

    public final Object next() throws NamingException {
        try {
            Object o = enumeration.next();
            if ( o instanceof com.sun.naming.directory.Attribute ) {
                return new AttributeWrapper2((com.sun.naming.directory.Attribute)o);
            }
            else {
                // A non-attribute element is consumed and returned as null instead of being
                // skipped.
                return null;
            }
        }
        catch ( com.sun.naming.NamingException ex ) {
            throw new SunNamingException(ex);
        }
    }

    public final Object nextElement() {
        // nextElement declares no checked exception, so unlike next it needs no conversion.
        Object o = ((Enumeration)enumeration).nextElement();
        if ( o instanceof com.sun.naming.directory.Attribute ) {
            return new AttributeWrapper2((com.sun.naming.directory.Attribute)o);
        }
        else {
            return null;
        }
    }
    
}
