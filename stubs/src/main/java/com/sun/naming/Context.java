/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (naming context); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

import java.util.Hashtable;

public interface Context {

    String INITIAL_CONTEXT_FACTORY = javax.naming.Context.INITIAL_CONTEXT_FACTORY;
    String PROVIDER_URL = javax.naming.Context.PROVIDER_URL;
    String REFERRAL = javax.naming.Context.REFERRAL;
    String SECURITY_AUTHENTICATION = javax.naming.Context.SECURITY_AUTHENTICATION;
    String SECURITY_PRINCIPAL = javax.naming.Context.SECURITY_PRINCIPAL;
    String SECURITY_CREDENTIALS = javax.naming.Context.SECURITY_CREDENTIALS;
    String SECURITY_PROTOCOL = javax.naming.Context.SECURITY_PROTOCOL;

    Object lookup(String name) throws NamingException;

    Name composeName(Name name, Name prefix) throws NamingException;

    String composeName(String name, String prefix) throws NamingException;

    NameParser getNameParser(Name name) throws NamingException;

    NameParser getNameParser(String name) throws NamingException;

    Object addToEnvironment(String propName, Object propVal) throws NamingException;

    Object removeFromEnvironment(String propName) throws NamingException;

    Hashtable<?, ?> getEnvironment() throws NamingException;

    String getNameInNamespace() throws NamingException;

    void close() throws NamingException;
}
