package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * Opens LDAP directory contexts through {@link NamingFactory}: anonymous or with a simple bind,
 * over LDAPS ("ssl") or StartTLS.
 */
public final class LDAPHelper {

    /** JNDI provider of LDAP contexts. */
    static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Static helpers only. No instances.
     */
    private LDAPHelper() {
    }

    /**
     * The JNDI environment for the LDAP server at the URL ("ldap://host:port/baseDN").
     */
    public static Hashtable createDirContextEnvironment(String providerUrl) {
        // A null URL leaves PROVIDER_URL unset.
        Hashtable env = new Hashtable();
        env.put(DirContext.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
        if (null != providerUrl) {
            env.put(DirContext.PROVIDER_URL, providerUrl);
        }
        return env;
    }

    /**
     * Opens a context with the environment as given (anonymous unless it holds credentials).
     *
     * @param useSsl connect with LDAPS
     * @param useStartTls switch the connection to TLS before anything else
     */
    public static DirContext createDirContext(Hashtable env, boolean useSsl, boolean useStartTls)
            throws NamingException, IOException {
        // Works on a copy, so the caller's environment is never changed.
        Hashtable e = new Hashtable(env);
        if (useSsl) {
            e.put(DirContext.SECURITY_PROTOCOL, "ssl");
        }
        if (!useStartTls) {
            return NamingFactory.newDirContext(e);
        }
        // The bind must happen over TLS: connect anonymously, negotiate, then authenticate.
        Object auth = e.remove(DirContext.SECURITY_AUTHENTICATION);
        Object principal = e.remove(DirContext.SECURITY_PRINCIPAL);
        Object credentials = e.remove(DirContext.SECURITY_CREDENTIALS);
        DirContext ctx = NamingFactory.newTlsContext(e, (SSLSocketFactory) SSLSocketFactory.getDefault());
        // Without a principal the context stays anonymous, even if credentials were given. The
        // mechanism defaults to "simple" and the credentials to "".
        if (null != principal) {
            try {
                ctx.addToEnvironment(DirContext.SECURITY_AUTHENTICATION, null != auth ? auth : "simple");
                ctx.addToEnvironment(DirContext.SECURITY_PRINCIPAL, principal);
                ctx.addToEnvironment(DirContext.SECURITY_CREDENTIALS, null != credentials ? credentials : "");
            } catch (NamingException ex) {
                // Closes the context so a failed bind does not leave the TLS connection open.
                ctx.close();
                throw ex;
            }
        }
        return ctx;
    }

    /**
     * Opens a context bound as the given DN with a simple bind.
     */
    public static DirContext createDirContext(Hashtable env, String dn, String password, boolean useSsl,
            boolean useStartTls) throws NamingException, IOException {
        Hashtable e = new Hashtable(env);
        // With StartTLS, a null dn means no principal, so no bind happens.
        e.put(DirContext.SECURITY_AUTHENTICATION, "simple");
        if (null != dn) {
            e.put(DirContext.SECURITY_PRINCIPAL, dn);
        }
        e.put(DirContext.SECURITY_CREDENTIALS, null != password ? password : "");
        return createDirContext(e, useSsl, useStartTls);
    }

    /**
     * The DN in a canonical spelling (RFC 4514: no blanks around separators, escaped values).
     *
     * @throws IllegalArgumentException the text is not a DN
     */
    public static String normalizeDN(String dn) {
        if (null == dn) {
            throw new IllegalArgumentException("dn is null.");
        }
        try {
            List rdns = new LdapName(dn).getRdns();
            StringBuffer buf = new StringBuffer();
            // getRdns lists RDNs right to left, so walking back restores the written order. For
            // example, "cn=Ann, o=Ex" gives "cn=Ann,o=Ex". An empty DN gives "".
            for (int i = rdns.size() - 1; i >= 0; i--) {
                if (buf.length() > 0) {
                    buf.append(',');
                }
                buf.append(((Rdn) rdns.get(i)).toString());
            }
            return buf.toString();
        } catch (InvalidNameException e) {
            IllegalArgumentException iae = new IllegalArgumentException("Illegal DN: " + dn);
            // Keeps the parser's exception as the cause.
            iae.initCause(e);
            throw iae;
        }
    }
}
