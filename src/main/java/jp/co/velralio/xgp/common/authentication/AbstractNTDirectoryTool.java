package jp.co.velralio.xgp.common.authentication;

import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * Base of the directory tools that query a Windows domain through the native
 * {@link NTDirectoryWrapper}: it opens the session on a domain controller with the logged-in
 * user's credentials and finds the user's principal.
 */
public abstract class AbstractNTDirectoryTool implements DirectoryTool {

    private final NTDirectoryWrapper wrapper;

    private final String authType;

    protected AbstractNTDirectoryTool(NTDirectoryWrapper wrapper, String authType) {
        // Both the wrapper and the auth type are required.
        if (null == wrapper || null == authType) {
            throw new NullPointerException("some parameters are null.");
        }
        this.wrapper = wrapper;
        this.authType = authType;
    }

    protected final NTDirectoryWrapper getWrapper() {
        return this.wrapper;
    }

    protected final String getAuthType() {
        return this.authType;
    }

    /**
     * Opens a session on the server as the subject's user (name, password and domain of its
     * AuthenticatedInfo).
     *
     * @return true when the session must be cleaned up afterwards
     */
    protected boolean prepare(String server, Subject subject)
            throws NamingException, SocketTimeoutException, javax.naming.NamingException {
        AuthenticatedInfo info = AuthenticatedInfo.retrieveInstance(subject);
        if (null == info) {
            // A null subject also ends here, because retrieveInstance returns null for it. This
            // fails before any server is contacted.
            throw NamingFactory.newNamingException("No authenticated user in the subject.");
        }
        String password;
        try {
            // A null key means this JVM's registry key, so the info must have been made here
            // without a key. Otherwise decryption fails and is rethrown as a naming error.
            password = info.getPassword(null);
        } catch (GeneralSecurityException e) {
            throw NamingFactory.newNamingException(e);
        }
        // getDomain may be null when no ":domain" log-in parameter exists; it is passed on as it
        // is.
        return this.wrapper.prepare(server, info.getUserName(), password, info.getDomain());
    }

    /**
     * The principal of this tool's auth type in the subject.
     */
    protected Principal getPrincipal(Subject subject) throws NamingException {
        // The principal class comes from the configuration; a null class or a null subject leads
        // to the exception below.
        Class type = new ConfigurationManager().getPrincipalClass(this.authType);
        if (null != type && null != subject) {
            Set principals = subject.getPrincipals(type);
            // Only the first principal the iterator yields is used; an empty set falls through to
            // the exception.
            for (Iterator i = principals.iterator(); i.hasNext();) {
                return (Principal) i.next();
            }
        }
        throw NamingFactory.newNamingException("No " + this.authType + " principal in the subject.");
    }
}
