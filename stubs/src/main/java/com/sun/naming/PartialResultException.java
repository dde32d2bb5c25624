/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (naming exception); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

public class PartialResultException extends NamingException {

    private static final long serialVersionUID = 1L;

    public PartialResultException() {
        super();
    }

    public PartialResultException(String explanation) {
        super(explanation);
    }
}
