/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (naming exception); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.NamingException;

public class InvalidSearchControlsException extends NamingException {

    private static final long serialVersionUID = 1L;

    public InvalidSearchControlsException() {
        super();
    }

    public InvalidSearchControlsException(String explanation) {
        super(explanation);
    }
}
