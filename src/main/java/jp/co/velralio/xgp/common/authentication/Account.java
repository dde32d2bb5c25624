/*
 * Account ties an authenticated Subject to a name and an optional domain, and can later recover
 * the authentication info stored for that Subject. decryptInfo looks the Subject up in the
 * AuthInfoRegistry singleton and decrypts the EncryptedString found there.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.security.auth.Subject;

/** Subjectに対して、Principalを特定することにより、
 * LoginModuleが終了して以降も継続して使用する
 * アカウントのエンティティクラスです。
 */
final class Account {

    Account(final Subject sbj, final String name, final String domain) {
        // Only the Subject and the name are required; domain is not checked, so an Account may
        // carry a null domain.
        if (sbj == null || name == null) {
            throw new NullPointerException(
                new StringBuffer()
                    .append("some parameters are null. ").append(sbj)
                    .append(", ").append(name)
                    .toString());
        }
        this.subject = sbj;
        this.name = name;
        this.domain = domain;
    }

    public final String getName() {
        return name;
    }

    /**アカウントが所属するドメイン名です。
     * nullが返されないことは保証されません。
     */
    public final String getDomain() {
        return domain;
    }
    
    final String decryptInfo() {
        // Stays empty when nothing is stored or when decryption throws any of the three caught
        // exceptions, so callers cannot tell "no info" apart from "failed to decrypt".
        String info = "";

        final EncryptedString usrAuthInfo
            = AuthInfoRegistry.getInstance().getUserAuthInfo(this.subject);
        if (usrAuthInfo != null) {
            try {
                info = usrAuthInfo.decrypt();
                AuthenticationLog.debug("info is available.");
            } catch (InvalidKeyException e) {
                AuthenticationLog.debug("info is available but failed to decrypt.", e);
            } catch (IllegalBlockSizeException e) {
                AuthenticationLog.debug("info is available but failed to decrypt.", e);
            } catch (BadPaddingException e) {
                AuthenticationLog.debug("info is available but failed to decrypt.", e);
            }
        }
        return info;
    }

    /**
     * Used as the registry lookup key, matched directly or through Subjects nested in its private
     * credentials.
     */
    private final Subject subject;

    private final String name;
    
    private final String domain;
}
