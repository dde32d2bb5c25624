/*
 * Abstract factory for Account, where subclasses decide how the name and domain are derived and
 * share getPrincipal, which hands the Subject and auth type to
 * DefaultDirectoryToolkit.findPrincipal.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/** Factory/Strategy pattern to create specific 'Account' entities.
 */
abstract class AccountCreator {

    public abstract Account createAccount(
        final Subject sbj, final String authType, final String domain)
        throws NamingException;

    protected final Principal getPrincipal(final Subject sbj, 
            final String authType) 
            throws NamingException {
        return DefaultDirectoryToolkit.findPrincipal(sbj, authType);
    }
}
