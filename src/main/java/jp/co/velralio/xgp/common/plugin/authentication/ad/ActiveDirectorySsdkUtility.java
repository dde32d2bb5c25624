/*
 * Opens a directory context on SSDK, using either GSSAPI or simple authentication, from
 * environment properties copied out of the accessor. On the GSS path,
 * KerberosClientSsdk.executeAction runs a callback that runs ActiveDirectoryAction under
 * Subject.doAs, and that action adds the GSSAPI mechanism and the subject's SsdkToken to its own
 * copy of the environment before asking the connector for a context. The simple path passes the
 * subject and the ssl and start TLS flags that getBooleanProperty reads. Checked failures come
 * back as NamingException, and runtime exceptions are rethrown unchanged.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClientSsdk;
import jp.co.velralio.xgp.common.authentication.krb5.SsdkToken;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * A utility class used by {@link ActiveDirectoryProvider} on SSDK.
 * It depends on SSDK classes, so it must only be referenced on SSDK.
 */
public class ActiveDirectorySsdkUtility {
    private ActiveDirectorySsdkUtility() {}
    public static DirContext createContext(DirectoryDataAccessor accessor, Subject krb5Subject, ActiveDirectoryServer server, boolean useGSS)
        throws NamingException
    {

        final Hashtable env = new Hashtable();
        env.putAll(accessor.getEnvProperties());

        final DirectoryConnector connector = new DirectoryConnector(server);

        DirContext dirContext;

        if (useGSS) {

            // use JAAS and SSDK.
            final Subject subject = krb5Subject;
            AuthenticationLog.debug("Use GSS authentication.");
            try {
                // The callback ignores the principal, password and domain it receives and relies
                // only on the captured subject.
                dirContext = (DirContext) KerberosClientSsdk.executeAction(server, "", "", new KerberosClientSsdk.Action() {

                    public Object run(String principal, String password, String domain) throws Exception {
                        return Subject.doAs(subject, new ActiveDirectoryAction(subject, env, connector));
                    }

                });
            } catch (PrivilegedActionException e) {
                // Unwraps the cause from doAs: runtime exceptions are rethrown as they are,
                // NamingException is rethrown after the subject is logged, and any other checked
                // exception is wrapped.
                Exception ee = e.getException();
                AuthenticationLog.debug("Failed to get DirectoryTool.", ee);
                if (ee instanceof RuntimeException) {
                    throw (RuntimeException) ee;
                }
                if (ee instanceof NamingException) {
                    AuthenticationLog.debugParam("Subject: ", subject);
                    throw (NamingException) ee;
                }
                throw NamingFactory.newNamingException(ee);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw NamingFactory.newNamingException(e);
            }

        } else {
            // simple authentication.
            AuthenticationLog.debug("Use simple authentication.");
            try {
                dirContext = ((DefaultDirectoryConnector) connector).createDirContext(env, krb5Subject,
                    getBooleanProperty(accessor, "ssl_enabled"),
                    getBooleanProperty(accessor, "start_tls_enabled"));
            } catch (IOException e) {
                // fail to connect.
                AuthenticationLog.debug("Failed to create DirContext.", e);
                throw NamingFactory.newNamingException(e);
            }
        }
        return dirContext;
    }


    static class ActiveDirectoryAction implements PrivilegedExceptionAction {

        /**
         * A private copy, so the GSSAPI and token entries added in run never change the caller's
         * table.
         */
        final Hashtable env = new Hashtable();

        final DirectoryConnector connector;
        final Subject subject;

        ActiveDirectoryAction(Subject subject, Hashtable env, DirectoryConnector connector) {
            this.subject = subject;
            this.env.putAll(env);
            this.connector = connector;
        }

        public Object run() throws Exception {
            // Forces the GSSAPI mechanism regardless of what the copied properties held.
            env.put(DirContext.SECURITY_AUTHENTICATION, "GSSAPI");

            if (subject != null) {
                SsdkToken token = SsdkToken.retrieveInstance(subject);
                // A missing subject or token is only logged; the connection is still attempted
                // without a token entry.
                if (token != null) {
                    env.put("securitySsdkToken", token.getToken());
                } else {
                    AuthenticationLog.error("ActiveDirectoryAction No SsdkToken found in subject = " + subject);
                }
            } else {
                AuthenticationLog.error("ActiveDirectoryAction subject is null");
            }

            return ((DefaultDirectoryConnector) connector).createDirContext(env);
        }
    }

    private static boolean getBooleanProperty(DirectoryDataAccessor accessor, String key) {
        Object value = accessor.getProperty(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else {
            // Non-Boolean values are parsed from their string form, so "true" or "TRUE" give true,
            // while "yes", "1" or a missing key give false.
            return null != value && Boolean.valueOf(value.toString()).booleanValue();
        }
    }
}
