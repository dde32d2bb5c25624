/*
 * Stand-in for the device SDK client library's base client. Off the device the work is handed on
 * to the JDK: a Kerberos log-in (see kerberos.KerberosClient) is a JAAS Krb5LoginModule log-in,
 * and its "SSDK token" is a handle to the logged-in Subject, kept here while it is logged in.
 * getGssToken makes the first GSS-API Kerberos token for a service with that Subject.
 * setSystemProperty: "jp.co.velralio.ssdk.kerberos.conf" names the krb5.conf file
 * (-> java.security.krb5.conf).
 */
package jp.co.velralio.ssdk.common;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class SsdkClient {

    /** A logged-in user: the Subject and what it logged in with. */
    public static final class Login {
        public final Subject subject;
        public final String user;
        public final String password;

        public Login(Subject subject, String user, String password) {
            this.subject = subject;
            this.user = user;
            this.password = password;
        }
    }

    private static final Map<String, Login> LOGINS = new HashMap<String, Login>();

    private static final String KRB5_MECH = "1.2.840.113554.1.2.2";

    public SsdkClient() {
    }

    public void setSystemProperty(Map properties) {
        if (properties == null) {
            return;
        }
        Object conf = properties.get("jp.co.velralio.ssdk.kerberos.conf");
        if (conf != null) {
            System.setProperty("java.security.krb5.conf", conf.toString());
        }
    }

    protected static synchronized void register(String token, Login login) {
        LOGINS.put(token, login);
    }

    protected static synchronized void unregister(String token) {
        LOGINS.remove(token);
    }

    /** The log-in a token stands for, or null. */
    public static synchronized Login lookup(String token) {
        return token == null ? null : LOGINS.get(token);
    }

    /**
     * The first GSS-API token for the service (name in the name type given by its OID, e.g.
     * 1.3.6.1.5.6.2 host-based "HTTP@host"), with the flags
     * jp.co.velralio.ssdk.gss.{mutualAuth,conf,integ,credDeleg}.
     */
    public byte[] getGssToken(String token, final String servicePrincipalName, final Set flags, final String nameType)
        throws SsdkClientException {
        Login login = lookup(token);
        if (login == null) {
            throw new SsdkClientException("not logged in");
        }
        try {
            return (byte[]) Subject.doAs(login.subject, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    GSSManager manager = GSSManager.getInstance();
                    GSSName name = manager.createName(servicePrincipalName, new Oid(nameType));
                    GSSContext ctx = manager.createContext(name, new Oid(KRB5_MECH), null, GSSContext.DEFAULT_LIFETIME);
                    try {
                        ctx.requestMutualAuth(has(flags, "mutualAuth"));
                        ctx.requestConf(has(flags, "conf"));
                        ctx.requestInteg(has(flags, "integ"));
                        ctx.requestCredDeleg(has(flags, "credDeleg"));
                        return ctx.initSecContext(new byte[0], 0, 0);
                    } finally {
                        ctx.dispose();
                    }
                }
            });
        } catch (java.security.PrivilegedActionException e) {
            throw new SsdkClientException(e.getException());
        } catch (Exception e) {
            throw new SsdkClientException(e);
        }
    }

    private static boolean has(Set flags, String flag) {
        return flags != null && flags.contains("jp.co.velralio.ssdk.gss." + flag);
    }
}
