/*
 * Stand-in for the jcifs Kerberos extension's Kerb5Authenticator (not part of jcifs 1.3.17, not
 * served by any registry). jcifs 1.3.17 speaks NTLM only, and its NtlmPasswordAuthentication is
 * final, so this holds one: it carries the Subject for the callers and authenticates as the
 * Subject's Kerberos user (name and realm) with no password of its own (the share must take that
 * user so). Hand getNtlmPasswordAuthentication() to jcifs' SmbFile.
 */
package jcifs.smb;

import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

public class Kerb5Authenticator {

    private final Subject subject;
    private final NtlmPasswordAuthentication ntlm;

    public Kerb5Authenticator(Subject subject) {
        this.subject = subject;
        KerberosPrincipal p = principal(subject);
        this.ntlm = new NtlmPasswordAuthentication(p == null ? null : p.getRealm(), user(p), "");
    }

    public NtlmPasswordAuthentication getNtlmPasswordAuthentication() {
        return ntlm;
    }

    public Subject getSubject() {
        return subject;
    }

    private static KerberosPrincipal principal(Subject subject) {
        if (subject != null) {
            Iterator it = subject.getPrincipals(KerberosPrincipal.class).iterator();
            if (it.hasNext()) {
                return (KerberosPrincipal) it.next();
            }
        }
        return null;
    }

    private static String user(KerberosPrincipal p) {
        if (p == null) {
            return null;
        }
        String n = p.getName();
        return n.indexOf('@') > 0 ? n.substring(0, n.indexOf('@')) : n;
    }
}
