/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (StartTLS extended request); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.ldap;

public class StartTlsRequest {

    public StartTlsRequest() {
    }
}
