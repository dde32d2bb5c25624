/*
 * Builds JAAS Subjects for single sign-on users and copies the contents of one Subject into
 * another. createSubject wraps the given values in an SSOPrincipalImpl and an
 * SSOUserInfoPrincipalImpl inside a read-only Subject with no credentials. copySubject adds each
 * principal and each public and private credential of the source to the destination, first cloning
 * every Serializable one through an in-memory serialize and deserialize round trip.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

public class SubjectFactory {

    /** パスワード用のID */
    public final static String PASSWORD_ID = "password";

    /** ユーザID 用のID */
    public final static String USER_NAME_ID = "user_name";

    /**
     * SSOPrincipal と UserInfoPrincipal を持つ読み取り専用の Subject を生成する。
     * optionalInfo に "domain" があれば取り出してドメインとして使用する。
     * 
     * @return Subject
     */
    public static Subject createSubject(String sytemType, String name, String email,
        String homeDirectory, Map optionalInfo) {
        Set principals = new HashSet();
        String domain = null;
        // The caller's map is changed: the "domain" entry is removed so it is kept only as the
        // principal's domain, not in its optional info; a non-String value throws
        // ClassCastException.
        if(optionalInfo != null && optionalInfo.containsKey("domain")) {
        	domain = (String)optionalInfo.get("domain");
        	optionalInfo.remove("domain");
        }
        // The same name is used for both principals.
        principals.add(new SSOPrincipalImpl(sytemType, name, domain, optionalInfo));
        principals.add(new SSOUserInfoPrincipalImpl(sytemType, name, email, homeDirectory));
        // The Subject is read-only, so its principal and credential sets reject later changes with
        // IllegalStateException, and such a Subject cannot be the dest of copySubject.
        return new Subject(true, principals, Collections.EMPTY_SET,
            Collections.EMPTY_SET);
    }

    /**
     * 別のSubjectからPrincipalと各種資格情報を引き継ぎます。
     * シリアライズ可能なものは複製して追加します。
     */
    public static void copySubject(Subject dest, Subject src) throws IOException {
        // With either argument null the call does nothing; elements already in dest are kept.
        if (dest != null && src != null) {
            for (Object principal : src.getPrincipals()) {
                if (principal instanceof Serializable) {
                    try {
                        // If a class cannot be loaded while reading the copy back, the original
                        // object is added instead; an IOException, such as one for a
                        // non-serializable field, stops the copy with dest partly filled.
                        principal = deepCopy(principal);
                    }
                    catch (ClassNotFoundException e) {
                    }
                }
                ((Set)dest.getPrincipals()).add(principal);
            }
            for (Object cred : src.getPublicCredentials()) {
                if (cred instanceof Serializable) {
                    try {
                        cred = deepCopy(cred);
                    }
                    catch (ClassNotFoundException e) {
                    }
                }
                dest.getPublicCredentials().add(cred);
            }
            // Private credentials follow the same rules as principals and public credentials.
            for (Object cred : src.getPrivateCredentials()) {
                if (cred instanceof Serializable) {
                    try {
                        cred = deepCopy(cred);
                    }
                    catch (ClassNotFoundException e) {
                    }
                }
                dest.getPrivateCredentials().add(cred);
            }
        }
    }
    /**
     * Returns null for null input; otherwise an independent object graph produced by writing the
     * object out and reading it back.
     */
    private static Object deepCopy(Object subject) throws IOException,
        ClassNotFoundException {
        Object copy = null;
        if (subject != null) {
            byte[] bytes = serialize(subject);
            copy = deserialize(bytes);
        }
        return copy;
    }

    private static Object deserialize(byte[] bytes) throws IOException,
        ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream is = new ObjectInputStream(bais);
        try {
            return is.readObject();
        }
        finally {
            is.close();
            bais.close();
        }
    }

    /**
     * The ObjectOutputStream is flushed and closed before the bytes are taken, so everything it
     * buffered has reached the byte array.
     */
    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(baos);
        try {
            os.writeObject(object);
            os.flush();
        }
        finally {
            os.close();
        }
        try {
            return baos.toByteArray().clone();
        }
        finally {
            baos.close();
        }
    }
}
