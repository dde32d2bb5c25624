/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (name); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

import java.util.Enumeration;

public interface Name extends Cloneable, java.io.Serializable, Comparable<Object> {

    Object clone();

    int size();

    boolean isEmpty();

    Enumeration<String> getAll();

    String get(int posn);

    Name getPrefix(int posn);

    Name getSuffix(int posn);

    boolean startsWith(Name n);

    boolean endsWith(Name n);

    Name addAll(Name suffix) throws InvalidNameException;

    Name add(String comp) throws InvalidNameException;

    Object remove(int posn) throws InvalidNameException;
}
