/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (enumeration of naming results); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

import java.util.Enumeration;

public interface NamingEnumeration<T> extends Enumeration<T> {

    T next() throws NamingException;

    boolean hasMore() throws NamingException;

    void close() throws NamingException;
}
