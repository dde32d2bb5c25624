/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (name); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

public interface Name extends Cloneable, java.io.Serializable, Comparable<Object> {

    Object clone();

    int size();

    String get(int posn);

    Name getSuffix(int posn);

    boolean startsWith(Name n);

    Name addAll(Name suffix) throws InvalidNameException;
}
