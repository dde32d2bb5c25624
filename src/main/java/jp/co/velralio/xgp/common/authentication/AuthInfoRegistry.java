/*
 * A process-wide holder of one generated triple-DES key and a per-Subject cache of encrypted
 * authentication info. Callers reach it through getInstance. putUserAuthInfo stores info under a
 * Subject, and getUserAuthInfo reads it back, also searching Subjects nested in that Subject's
 * private credentials.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.KeyGenerator;
import javax.security.auth.Subject;

/** このサーバーで使用中のKeyと、Subjectごとの認証情報を集めたクラス。
 * 
 */
final class AuthInfoRegistry {

    private final static AuthInfoRegistry instance = new AuthInfoRegistry();
    
    /**
     * WeakHashMap holds Subjects weakly, so an entry disappears once its Subject is no longer
     * strongly reachable; the synchronized wrapper serializes each single get or put across
     * threads.
     */
    private final Map cache =
        Collections.synchronizedMap(new WeakHashMap());
    private final Key key;

    private AuthInfoRegistry() {
        Key tmpKey;
        try {
            final KeyGenerator gene = KeyGenerator.getInstance("DESede");
            tmpKey = gene.generateKey();
        } catch (NoSuchAlgorithmException e) {
            AuthenticationLog.warn("DESede is not available.", e);
            // Without DESede the key stays null for the life of the process, and getKey returns
            // null.
            tmpKey = null;
        }
        this.key = tmpKey;
    }
    
    static AuthInfoRegistry getInstance() {
        return instance;
    }
    
    final Key getKey() {
        return this.key;
    }
    
    final EncryptedString getUserAuthInfo(final Subject sbj) {
        if (sbj == null) {
            throw new IllegalArgumentException("Subject is null!");
        }
        AuthenticationLog.debugParam("Getting userAuthInfo", sbj);
        
        EncryptedString info = (EncryptedString)cache.get(sbj);
        if (null != info) {
            AuthenticationLog.debug("Found!");
            return info;
        }
        
        // After a direct miss, each Subject held as a private credential is tried in iteration
        // order and the first hit wins. For example, Subject A with no entry that holds Subject B
        // with an entry returns B's info.
        Iterator ite = sbj.getPrivateCredentials(Subject.class).iterator();
        while (ite.hasNext()) {
            info = (EncryptedString)cache.get((Subject)ite.next());
            if (null != info) {
                AuthenticationLog.debug("Found nested subject!");
                return info;
            }
        }
        
        AuthenticationLog.debug("Not found!");
        return null; 
    }
    
    final void putUserAuthInfo(final Subject sbj,
        final EncryptedString userAuthInfo) {
        // userInfo is not checked; a null value is stored as is, and getUserAuthInfo then reports
        // it as not found.
        if (sbj == null) {
            throw new IllegalArgumentException(
                "Subject or UserAuthInfo is null!");
        }
        AuthenticationLog.debugParam("Putting userAuthInfo", sbj);

        cache.put(sbj, userAuthInfo);
    }
}
