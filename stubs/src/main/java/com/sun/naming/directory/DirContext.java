/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (directory context); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.Context;
import com.sun.naming.Name;
import com.sun.naming.NamingEnumeration;
import com.sun.naming.NamingException;

public interface DirContext extends Context {

    Attributes getAttributes(Name name) throws NamingException;

    Attributes getAttributes(String name) throws NamingException;

    Attributes getAttributes(Name name, String[] attrIds) throws NamingException;

    Attributes getAttributes(String name, String[] attrIds) throws NamingException;

    NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls cons) throws NamingException;

    NamingEnumeration<SearchResult> search(String name, String filter, SearchControls cons) throws NamingException;
}
