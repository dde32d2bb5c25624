/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (a plain LDAP
 * control: id, criticality, encoded value); InitialLdapContext hands it on to javax.naming.ldap.
 */
package com.sun.naming.ldap;

public class BasicControl implements Control {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected boolean criticality;
    protected byte[] value;

    public BasicControl(String id, boolean criticality, byte[] value) {
        this.id = id;
        this.criticality = criticality;
        this.value = value;
    }

    public String getID() {
        return id;
    }

    public boolean isCritical() {
        return criticality;
    }

    public byte[] getEncodedValue() {
        return value;
    }
}
