/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (naming context); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

public interface Context {

    Name composeName(Name name, Name prefix) throws NamingException;

    NameParser getNameParser(Name name) throws NamingException;

    NameParser getNameParser(String name) throws NamingException;

    Object addToEnvironment(String propName, Object propVal) throws NamingException;

    String getNameInNamespace() throws NamingException;

    void close() throws NamingException;
}
