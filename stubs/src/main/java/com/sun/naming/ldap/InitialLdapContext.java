/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (initial LDAP context, handing on to javax.naming.ldap.InitialLdapContext); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.ldap;

import java.util.Hashtable;

import com.sun.naming.JavaxNaming;
import com.sun.naming.NamingException;
import com.sun.naming.directory.InitialDirContext;

public class InitialLdapContext extends InitialDirContext implements LdapContext {

    public InitialLdapContext(Hashtable<?, ?> environment, Control[] connCtls) throws NamingException {
        super(create(environment, connCtls));
    }

    private static javax.naming.ldap.LdapContext create(Hashtable<?, ?> environment, Control[] connCtls)
        throws NamingException {
        try {
            return new javax.naming.ldap.InitialLdapContext(environment, toJavax(connCtls));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    private javax.naming.ldap.LdapContext ldap() {
        return (javax.naming.ldap.LdapContext) ctx;
    }

    public Object extendedOperation(Object request) throws NamingException {
        // Unlike javax.naming.ldap.LdapContext, which takes any extended request, this accepts
        // only a StartTlsRequest, and a fresh javax StartTlsRequest is sent in its place; any
        // other request, null included, throws OperationNotSupportedException.
        if (!(request instanceof StartTlsRequest)) {
            throw new com.sun.naming.OperationNotSupportedException("extended operation " + request);
        }
        try {
            return new StartTlsResponse((javax.naming.ldap.StartTlsResponse) ldap().extendedOperation(
                new javax.naming.ldap.StartTlsRequest()));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public void setRequestControls(Control[] requestControls) throws NamingException {
        try {
            ldap().setRequestControls(toJavax(requestControls));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public Control[] getResponseControls() throws NamingException {
        try {
            return fromJavax(ldap().getResponseControls());
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    private static javax.naming.ldap.Control[] toJavax(Control[] controls) {
        if (controls == null) {
            return null;
        }
        javax.naming.ldap.Control[] c = new javax.naming.ldap.Control[controls.length];
        for (int i = 0; i < c.length; i++) {
            // Only the id, criticality and encoded value of each control reach the provider, as a
            // javax BasicControl.
            c[i] = new javax.naming.ldap.BasicControl(controls[i].getID(), controls[i].isCritical(),
                controls[i].getEncodedValue());
        }
        return c;
    }

    private static Control[] fromJavax(final javax.naming.ldap.Control[] controls) {
        if (controls == null) {
            return null;
        }
        Control[] c = new Control[controls.length];
        for (int i = 0; i < c.length; i++) {
            final javax.naming.ldap.Control j = controls[i];
            c[i] = new Control() {
                private static final long serialVersionUID = 1L;

                public String getID() {
                    return j.getID();
                }

                public boolean isCritical() {
                    return j.isCritical();
                }

                public byte[] getEncodedValue() {
                    return j.getEncodedValue();
                }
            };
        }
        return c;
    }
}
