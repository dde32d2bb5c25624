/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (name parser); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

public interface NameParser {

    Name parse(String name) throws NamingException;
}
