package jp.co.velralio.xgp.common.authentication.krb5;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * The device Kerberos client's ticket handle, kept in the subject's private credentials after
 * an SSDK log-in and handed to the directory context ("securitySsdkToken").
 */
public final class SsdkToken {

    private final Object token;

    public SsdkToken(Object token) {
        this.token = token;
    }

    public Object getToken() {
        return this.token;
    }

    /** The first SsdkToken in the subject's private credentials, or null. */
    public static SsdkToken retrieveInstance(Subject subject) {
        if (null == subject) {
            return null;
        }
        Set creds = subject.getPrivateCredentials();
        // The subject's credential set is locked by hand while it is iterated, so a change made by
        // another thread during the loop cannot break the iterator. If several tokens are present,
        // the first one the iterator returns wins.
        synchronized (creds) {
            for (Iterator i = creds.iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof SsdkToken) {
                    return (SsdkToken) o;
                }
            }
        }
        return null;
    }
}
