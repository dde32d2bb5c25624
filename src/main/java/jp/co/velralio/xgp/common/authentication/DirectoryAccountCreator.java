/*
 * Builds an Account from the Principal chosen for the auth type, keeping the full principal name
 * as the account name. A given domain always wins; otherwise the text after the first "@" is used,
 * or an empty string.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/** Principalの名前からアカウントを作成するクラスです。
 * ドメインが指定されない場合は、名前の"@"以降をドメインとします。
 * @see AccountCreator
 */
class DirectoryAccountCreator extends AccountCreator {

    public Account createAccount(final Subject sbj, 
            final String authType,
            final String domain)
            throws NamingException {
        final Principal p = this.getPrincipal(sbj, authType);

        final String accountName = p.getName();
            
        final String accountDomain;
        if (domain != null) {
            accountDomain = domain;
        } else {
            final int index = accountName.indexOf("@");
            // index > 0 rules out a leading "@". Example: "user@corp" gives index 4 and domain
            // "corp", while "@corp" gives index 0 and domain "".
            if (index > 0) {
                accountDomain = accountName.substring(
                    index + 1, accountName.length());
            } else {
                accountDomain = "";
            }
        }
        return new Account(sbj, accountName, accountDomain);
    }
}
