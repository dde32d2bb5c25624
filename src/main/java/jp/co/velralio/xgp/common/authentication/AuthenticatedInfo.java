package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.impl.Crypto;
import jp.co.velralio.xgp.common.security.CryptUtil;

/**
 * What a successful log-in leaves in the subject's public credentials (added by SsoLoginModule):
 * the user name, the profile, the log-in parameters and the password, kept encrypted. The
 * password is encrypted with the key given at construction: a {@link SeedKey} through
 * CryptUtil, another key through its own cipher, and no key through this process's registry
 * key. {@link #getPassword(Key)} needs the same key.
 */
public final class AuthenticatedInfo implements Serializable {

    private static final long serialVersionUID = -2519826633040473254L;

    private static final String TYPE_LIST_KEY =
        "jp.co.velralio.xgp.common.authentication.AuthenticationTypeList";

    private final String userName;

    /**
     * Holds the encrypted bytes, or null when no password was given.
     */
    private final byte[] password;

    private final String profileId;

    private final Map loginParameters;

    public AuthenticatedInfo(String userName, String password, String profileId, Key key, Map loginParameters) {
        this(userName, encryptPassword(password, key), profileId, loginParameters);
    }

    private AuthenticatedInfo(String userName, byte[] password, String profileId, Map loginParameters) {
        this.userName = userName;
        this.password = password;
        this.profileId = profileId;
        // The map is copied so later changes by the caller don't reach it. Null becomes empty, so
        // the readers below need no null check.
        this.loginParameters = null == loginParameters ? new HashMap() : new HashMap(loginParameters);
    }

    /**
     * The first AuthenticatedInfo among the subject's public credentials, or null.
     */
    public static AuthenticatedInfo retrieveInstance(Subject subject) {
        if (null == subject) {
            return null;
        }
        return find(subject.getPublicCredentials());
    }

    /**
     * The first AuthenticatedInfo in the given credentials, or null.
     */
    public static AuthenticatedInfo find(Set credentials) {
        if (null == credentials) {
            return null;
        }
        // Locks the set while iterating, so writers that lock the same set cannot change it
        // mid-loop.
        synchronized (credentials) {
            for (Iterator i = credentials.iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof AuthenticatedInfo) {
                    return (AuthenticatedInfo) o;
                }
            }
        }
        return null;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * @param key the key the password was encrypted with (null for none)
     * @return the password, or null if none was given at log-in
     * @throws GeneralSecurityException the key does not decrypt it
     */
    public String getPassword(Key key) throws GeneralSecurityException {
        if (null == this.password) {
            // A missing password gives null whatever key is passed.
            return null;
        }
        byte[] plain = decrypt(this.password, key);
        try {
            return new String(plain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(plain);
        }
    }

    public String getProfileId() {
        return this.profileId;
    }

    public String getProfileID() {
        return this.profileId;
    }

    /**
     * The domain the user logged in to: the "&lt;authType&gt;:domain" log-in parameter of the
     * first auth type of the profile that has one.
     */
    public String getDomain() {
        // The profile's type list decides first. For example, the list ["ad", "nt"] with both
        // "ad:domain" and "nt:domain" set gives the "ad" value; non-String values are skipped.
        Object types = this.loginParameters.get(TYPE_LIST_KEY);
        if (types instanceof List) {
            for (Iterator i = ((List) types).iterator(); i.hasNext();) {
                Object domain = this.loginParameters.get(i.next() + ":domain");
                if (domain instanceof String) {
                    return (String) domain;
                }
            }
        }
        // Fallback: any key ending in ":domain", in HashMap order, so with several such keys the
        // pick is not fixed.
        for (Iterator i = this.loginParameters.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (String.valueOf(e.getKey()).endsWith(":domain") && e.getValue() instanceof String) {
                return (String) e.getValue();
            }
        }
        return null;
    }

    /**
     * The log-in parameters of one auth type ("authType:name" entries) by name, e.g. "domain".
     */
    public Map getUserInfo(String authType) {
        Map result = new HashMap();
        // For example, authType "ad" turns "ad:domain" into "domain". Non-String keys are ignored,
        // and a null authType gives the prefix "null:".
        String prefix = authType + ":";
        for (Iterator i = this.loginParameters.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object key = e.getKey();
            if (key instanceof String && ((String) key).startsWith(prefix)) {
                result.put(((String) key).substring(prefix.length()), e.getValue());
            }
        }
        return result;
    }

    public Map getLoginParameters() {
        // A read-only view; the values themselves, such as the token bytes, are not copied.
        return Collections.unmodifiableMap(this.loginParameters);
    }

    /**
     * A copy whose password is encrypted with newKey instead of key.
     */
    public AuthenticatedInfo createObject(Key key, Key newKey) throws GeneralSecurityException {
        // key must be the one that encrypted the current password; a wrong key throws and no copy
        // is made.
        return new AuthenticatedInfo(this.userName, reencrypt(key, newKey), this.profileId,
            this.loginParameters);
    }

    /**
     * A copy whose password is encrypted with the given key material (as a SeedKey's encoded
     * form is used); the token is kept among the log-in parameters under "token".
     */
    public AuthenticatedInfo createObject(Key key, byte[] token, byte[] keyMaterial)
            throws GeneralSecurityException {
        Map params = new HashMap(this.loginParameters);
        if (null != token) {
            // The token is cloned; a null token leaves any earlier "token" entry in place.
            params.put("token", token.clone());
        }
        byte[] encrypted = null;
        if (null != this.password) {
            byte[] plain = decrypt(this.password, key);
            // Null material means the registry key. Otherwise the bytes are read as UTF-8 text,
            // the same way a SeedKey is, so a SeedKey with the same encoded bytes decrypts the
            // result.
            encrypted = null == keyMaterial ? encrypt(plain, null) : encryptWithChars(plain, toChars(keyMaterial));
        }
        return new AuthenticatedInfo(this.userName, encrypted, this.profileId, params);
    }

    public String toString() {
        return "AuthenticatedInfo[" + this.userName + ", " + this.profileId + "]";
    }

    private byte[] reencrypt(Key key, Key newKey) throws GeneralSecurityException {
        if (null == this.password) {
            return null;
        }
        return encrypt(decrypt(this.password, key), newKey);
    }

    private static byte[] encryptPassword(String password, Key key) {
        if (null == password) {
            return null;
        }
        try {
            return encrypt(password.getBytes("UTF-8"), key);
        } catch (UnsupportedEncodingException e) {
            // Java must support UTF-8, so this branch does not occur in practice.
            throw new IllegalStateException(e.getMessage());
        } catch (GeneralSecurityException e) {
            // A key the cipher rejects surfaces as IllegalArgumentException from the public
            // constructor.
            IllegalArgumentException iae = new IllegalArgumentException("The password cannot be encrypted with the key.");
            iae.initCause(e);
            throw iae;
        }
    }

    private static byte[] encrypt(byte[] plain, Key key) throws GeneralSecurityException {
        // SeedKey is checked first, because its encoded bytes serve as a password for CryptUtil,
        // not as a cipher key.
        if (key instanceof SeedKey) {
            return encryptWithChars(plain, toChars(key.getEncoded()));
        }
        Key k = null != key ? key : AuthInfoRegistry.getInstance().getKey();
        // With no key at all, the password is kept as a plain copy, and decrypt returns it as it
        // is.
        return null != k ? Crypto.encrypt(k, plain) : (byte[]) plain.clone();
    }

    private static byte[] decrypt(byte[] data, Key key) throws GeneralSecurityException {
        if (key instanceof SeedKey) {
            try {
                return CryptUtil.decrypt(data, toChars(key.getEncoded()));
            } catch (IOException e) {
                throw wrap(e);
            }
        }
        Key k = null != key ? key : AuthInfoRegistry.getInstance().getKey();
        return null != k ? Crypto.decrypt(k, data) : (byte[]) data.clone();
    }

    private static byte[] encryptWithChars(byte[] plain, char[] password) throws GeneralSecurityException {
        try {
            return CryptUtil.encrypt(plain, password);
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    private static GeneralSecurityException wrap(IOException e) {
        GeneralSecurityException gse = new GeneralSecurityException(e.getMessage());
        gse.initCause(e);
        return gse;
    }

    /**
     * The key bytes are read as UTF-8 text to form the CryptUtil password.
     */
    private static char[] toChars(byte[] material) {
        try {
            return new String(material, "UTF-8").toCharArray();
        } catch (UnsupportedEncodingException e) {
            return new String(material).toCharArray();
        }
    }
}
