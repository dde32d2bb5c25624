/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (directory attribute set); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.NamingEnumeration;

public interface Attributes extends Cloneable, java.io.Serializable {

    boolean isCaseIgnored();

    int size();

    Attribute get(String attrID);

    NamingEnumeration<? extends Attribute> getAll();

    NamingEnumeration<String> getIDs();

    Attribute put(String attrID, Object val);

    Attribute put(Attribute attr);

    Attribute remove(String attrID);

    Object clone();
}
