/*
 * Converts between full LDAP distinguished names and the shorter principal strings relative to a
 * user base DN that is fixed at construction. The constructor parses the context's own DN and the
 * configured base DN once. convertToName then strips the base prefix and convertToPrincipal adds
 * it back, while a base of size zero leaves strings unchanged. isUser checks an entry's object
 * classes for person types, and normalizePrincipal delegates to LDAPProvider.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.Name;
import jp.co.velralio.xgp.common.authentication.naming.NameParser;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

public class LDAPPrincipalConverter implements PrincipalConverter {
    /** User base DN as Name. */
    private final Name userBaseDN;
    /** Size of user base DN. */
    private final int userBaseDNSize;
    /** context DN as Name. */
    private final Name contextDN;
    /** Size of context DN. */
    private final int contextDNSize;
    
    /**
     * Taken from the context in the constructor and shared by both conversion methods, so every
     * name is parsed with the same syntax.
     */
    private final NameParser parser;

    /**
     * Constructor.
     * @param accessor DirectoryDataAccessor.
     * @param context DirContext.
     * @throws NamingException When failed to parse the names.
     */
    public LDAPPrincipalConverter(DirectoryDataAccessor accessor, Object context) throws NamingException {
        DirContext dirCtx = (DirContext) context;
        
        parser = dirCtx.getNameParser("");
        // The context DN is parsed into a Name so that base DNs and principals can be compared
        // component by component rather than as text.
        this.contextDN = parser.parse(dirCtx.getNameInNamespace());
        this.contextDNSize = contextDN.size();

        String dn = accessor.getUserBaseDN();
        // The user base DN may be set null or null string.
        if (null == dn || "".equals(dn)) {
            // With no base DN configured, the context DN itself serves as the base, so only the
            // context prefix is stripped or added.
            this.userBaseDN = contextDN;
        } else { 
            Name baseDN = parser.parse(dn);
            // Compose with context DN.
            this.userBaseDN = dirCtx.composeName(baseDN, contextDN);
        }
        this.userBaseDNSize = userBaseDN.size();
        AuthenticationLog.debugParam("Context: ", contextDN);
        AuthenticationLog.debugParam("User base DN: ", userBaseDN);
    }

    /**
     * {@inheritDoc}
     */
    public String convertToName(String principal) throws NamingException {
        if (null == principal) {
            throw new NullPointerException("principal is null.");
        }
        AuthenticationLog.debugParam("Converting principal: ", principal);

        // A base of size zero has no prefix to strip, so the principal is returned as it came in.
        if (0 < userBaseDNSize) {
            try {
                Name dn = parser.parse(principal);
                // Names outside the base subtree are passed through unchanged instead of being
                // shortened.
                if (!dn.startsWith(userBaseDN)) {
                    return principal;
                }
                // Drops the base components and keeps only the part below the base; with a
                // two-component base and a three-component DN, one component remains.
                return dn.getSuffix(userBaseDNSize).toString();
                
            } catch (NamingException ne) {
                // A principal that cannot be parsed is logged and returned unchanged rather than
                // failing the conversion.
                AuthenticationLog.warn("Failed to parse principal:" + principal, ne);
                return principal;
            }
        }
        return principal;
    }
    
    /**
     * {@inheritDoc}
     */
    public String convertToPrincipal(String dn, Attributes attributes) throws NamingException {
        Name dnName = null;
        String result = null;
            
        if (null == dn) {
            throw new NullPointerException("dn is null.");
        }
        
        AuthenticationLog.debugParam("Converting dn: ", dn);
        if (0 < userBaseDNSize) {
            try {
                dnName = parser.parse(dn);
                // A dn already under the context DN is taken as complete; the size check keeps an
                // empty context DN from matching every name.
                if ((0 < contextDNSize) && dnName.startsWith(contextDN)) {
                    result = dn;
                } else {
                    // The shared base is cloned because addAll changes the Name in place; without
                    // the clone, each call would grow userBaseDN.
                    Name name = (Name) userBaseDN.clone();
                    name.addAll(dnName);
                    result = name.toString();
                }
            } catch (NamingException ne) {
                String detail = ne.getDetail();
                AuthenticationLog.debug(
                        "NamingException occurred - " + ne.getDetail() + " - " + ne.getMessage(), ne);
                // Invalid-name and not-found failures are rethrown as they are; any other failure
                // is reported as a NameNotFoundException that keeps the original as its cause.
                if ("INVALID_NAME".equals(detail)
                    || "NAME_NOT_FOUND".equals(detail)) {
                    
                    throw ne;
                } else {
                    NamingException newException = NamingFactory.newNamingException(
                            "javax.naming.NameNotFoundException", ne.getExplanation());
                    ExceptionHelper.initCause(newException, ne);
                    throw newException;
                }
            }
        } else {
            result = dn;
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public String normalizePrincipal(String principalName) {
        return LDAPProvider.normalizePrincipalImpl(principalName);
    }
    
    /**
     * Return if the dn shows the User object.
     * @param attributes Attributes of entry.
     * @return If dn shows the User object, return true.
     * @throws NamingException If failed to get ObjectClass attribute.
     */
    protected static boolean isUser(Attributes attributes) throws NamingException {
        boolean ret = false;
        Attribute objectClass = attributes.get("objectclass");
        // A missing objectclass attribute is an error, not a false result.
        if (null == objectClass) {
            throw NamingFactory.newNamingException(
                    "javax.naming.NameNotFoundException", "NO object class.");
        } else {
            try {
                for (NamingEnumeration list = objectClass.getAll(); list.hasMore();) {
                    String objectType = (String) list.next();
                    // Values are lowercased, so matching ignores case; the first person,
                    // organizationalPerson or inetOrgPerson value ends the loop with true.
                    if ( "person".equals(objectType.toLowerCase())
                            || "organizationalperson".equals(objectType.toLowerCase())
                            || "inetorgperson".equals(objectType.toLowerCase()) ) {
                        ret = true;
                        break;
                    }
                }
            } catch (NamingException e) {
                // Because a match breaks out of the loop at once, an enumeration failure can only
                // happen before any match, so it is logged and the method returns false.
                AuthenticationLog.warn("Failed to get attributes.", e);
            }
        }
        return ret;
    }

}
