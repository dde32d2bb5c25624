/*
 * Stand-in for the NQ SMB2/3 client library (a Kerberos-logged-in Subject); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.auth;

import java.security.PrivilegedExceptionAction;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.auth.GSSAuthenticationContext;

import com.visuality.nq.common.NqException;

public class SubjectCredentials implements Credentials {

    private final Subject subject;
    private final String domain;

    public SubjectCredentials(Subject subject, String domain) {
        this.subject = subject;
        this.domain = domain;
    }

    public AuthenticationContext toAuthenticationContext() throws NqException {
        if (subject == null) {
            throw new NqException("no subject", -1);
        }
        String user = "";
        for (Iterator it = subject.getPrincipals(KerberosPrincipal.class).iterator(); it.hasNext();) {
            String name = ((KerberosPrincipal) it.next()).getName();
            user = name.indexOf('@') > 0 ? name.substring(0, name.indexOf('@')) : name;
            break;
        }
        try {
            GSSCredential cred = (GSSCredential) Subject.doAs(subject, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    return GSSManager.getInstance().createCredential(null, GSSCredential.DEFAULT_LIFETIME,
                        new Oid("1.2.840.113554.1.2.2"), GSSCredential.INITIATE_ONLY);
                }
            });
            return new GSSAuthenticationContext(user, domain, subject, cred);
        } catch (java.security.PrivilegedActionException e) {
            throw new NqException(String.valueOf(e.getException()), -1);
        }
    }
}
