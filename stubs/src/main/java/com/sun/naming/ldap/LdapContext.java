/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (LDAP context); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.ldap;

import com.sun.naming.NamingException;
import com.sun.naming.directory.DirContext;

public interface LdapContext extends DirContext {

    /** Runs an extended operation (a StartTlsRequest) and gives its response. */
    Object extendedOperation(Object request) throws NamingException;

    void setRequestControls(Control[] requestControls) throws NamingException;

    Control[] getResponseControls() throws NamingException;
}
