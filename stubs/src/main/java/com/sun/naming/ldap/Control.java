/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (LDAP control); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.ldap;

public interface Control extends java.io.Serializable {

    String getID();

    boolean isCritical();

    byte[] getEncodedValue();
}
