/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (attribute, held as a javax.naming.directory.Attribute); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.JavaxNaming;
import com.sun.naming.NamingEnumeration;
import com.sun.naming.NamingException;

public class BasicAttribute implements Attribute {

    private static final long serialVersionUID = 1L;

    private final javax.naming.directory.Attribute attr;

    public BasicAttribute(javax.naming.directory.Attribute attr) {
        this.attr = attr;
    }

    public javax.naming.directory.Attribute javax() {
        return attr;
    }

    public NamingEnumeration<?> getAll() throws NamingException {
        try {
            return JavaxNaming.wrap(attr.getAll());
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public Object get() throws NamingException {
        try {
            return attr.get();
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public Object get(int ix) throws NamingException {
        try {
            return attr.get(ix);
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public int size() {
        return attr.size();
    }

    public String getID() {
        return attr.getID();
    }

    public boolean contains(Object attrVal) {
        return attr.contains(attrVal);
    }

    public boolean add(Object attrVal) {
        return attr.add(attrVal);
    }

    public void add(int ix, Object attrVal) {
        attr.add(ix, attrVal);
    }

    public boolean remove(Object attrVal) {
        return attr.remove(attrVal);
    }

    public Object remove(int ix) {
        return attr.remove(ix);
    }

    public Object set(int ix, Object attrVal) {
        return attr.set(ix, attrVal);
    }

    public void clear() {
        attr.clear();
    }

    public boolean isOrdered() {
        return attr.isOrdered();
    }

    public DirContext getAttributeSyntaxDefinition() throws NamingException {
        try {
            return InitialDirContext.wrap(attr.getAttributeSyntaxDefinition());
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public DirContext getAttributeDefinition() throws NamingException {
        try {
            return InitialDirContext.wrap(attr.getAttributeDefinition());
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public Object clone() {
        return new BasicAttribute((javax.naming.directory.Attribute) attr.clone());
    }

    /**
     * Unlike javax.naming.directory.BasicAttribute, which counts any Attribute with the same id
     * and values as equal, this is true only for another of these wrappers whose wrapped
     * attributes are equal.
     */
    public boolean equals(Object o) {
        return o instanceof BasicAttribute && attr.equals(((BasicAttribute) o).attr);
    }

    public int hashCode() {
        return attr.hashCode();
    }

    public String toString() {
        return attr.toString();
    }
}
