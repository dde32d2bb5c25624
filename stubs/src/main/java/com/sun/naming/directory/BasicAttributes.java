/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (attribute set, held as a javax.naming.directory.Attributes); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.JavaxNaming;
import com.sun.naming.NamingEnumeration;

/**
 * Unlike javax.naming.directory.BasicAttributes, this class does not override equals or hashCode,
 * so two sets holding the same attributes are equal only when they are the same object.
 */
public class BasicAttributes implements Attributes {

    private static final long serialVersionUID = 1L;

    private final javax.naming.directory.Attributes attrs;

    public BasicAttributes() {
        this(new javax.naming.directory.BasicAttributes());
    }

    public BasicAttributes(javax.naming.directory.Attributes attrs) {
        this.attrs = attrs;
    }

    public boolean isCaseIgnored() {
        return attrs.isCaseIgnored();
    }

    public int size() {
        return attrs.size();
    }

    public Attribute get(String attrID) {
        return JavaxNaming.wrap(attrs.get(attrID));
    }

    public NamingEnumeration<? extends Attribute> getAll() {
        return JavaxNaming.wrap(attrs.getAll());
    }

    public NamingEnumeration<String> getIDs() {
        return JavaxNaming.wrap(attrs.getIDs());
    }

    public Attribute put(String attrID, Object val) {
        return JavaxNaming.wrap(attrs.put(attrID, val));
    }

    public Attribute put(Attribute attr) {
        return JavaxNaming.wrap(attrs.put(JavaxNaming.unwrap(attr)));
    }

    public Attribute remove(String attrID) {
        return JavaxNaming.wrap(attrs.remove(attrID));
    }

    public Object clone() {
        return new BasicAttributes((javax.naming.directory.Attributes) attrs.clone());
    }

    public String toString() {
        return attrs.toString();
    }
}
