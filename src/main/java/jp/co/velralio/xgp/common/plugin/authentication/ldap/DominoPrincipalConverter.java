package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/**
 * Principal converter for a Lotus Domino directory (server type "Domino"). Domino keeps its groups
 * flat at the directory root while people sit in the organisation tree, so only an entry that is
 * a person is converted against the user base DN; any other entry keeps its DN as it is.
 */
public class DominoPrincipalConverter extends LDAPPrincipalConverter {

    public DominoPrincipalConverter(DirectoryDataAccessor accessor, Object context) throws NamingException {
        super(accessor, context);
    }

    /**
     * Only a non-null DN with non-null attributes that isUser rejects is returned unchanged. A
     * null DN or null attributes always go to the superclass conversion.
     */
    public String convertToPrincipal(String dn, Attributes attributes) throws NamingException {
        if (null != dn && null != attributes && !isUser(attributes)) {
            return dn;
        }
        return super.convertToPrincipal(dn, attributes);
    }
}
