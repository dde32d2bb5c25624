/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (directory attribute); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.NamingEnumeration;
import com.sun.naming.NamingException;

public interface Attribute extends Cloneable, java.io.Serializable {

    NamingEnumeration<?> getAll() throws NamingException;

    Object get() throws NamingException;

    Object get(int ix) throws NamingException;

    int size();

    String getID();

    boolean contains(Object attrVal);

    boolean add(Object attrVal);

    void add(int ix, Object attrVal);

    boolean remove(Object attrVal);

    Object remove(int ix);

    Object set(int ix, Object attrVal);

    void clear();

    boolean isOrdered();

    DirContext getAttributeSyntaxDefinition() throws NamingException;

    DirContext getAttributeDefinition() throws NamingException;

    Object clone();
}
