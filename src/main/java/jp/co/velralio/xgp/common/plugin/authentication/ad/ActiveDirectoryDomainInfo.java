/*
 * Resolves domain names for Active Directory authentication: the domain part of a principal, the
 * primary domain from the profile's default realm, and the list of trusted domains read from the
 * directory. Both public getTrustedDomainNames overloads end in getADTrustedDomainNames. That
 * method opens a directory connection, searches cn=System for trustedDomain entries and closes the
 * connection before returning. The authType field is ActiveDirectory unless a subclass passes
 * another, and it prefixes every property name looked up.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.LDAPHelper;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * Provides functionalities to get information about domain only in
 * Active Directory for authentication.
 * Trusted domains are searched in the directory; domain names of
 * principals are matched against the domains defined in the profile.
 */
public class ActiveDirectoryDomainInfo implements DomainInfo {

    private String authType = ActiveDirectoryConfiguration.AUTHENTICATION_TYPE;

    public ActiveDirectoryDomainInfo() {
        // do nothing
    }

    /**
     * Lets a subclass reuse this logic with properties stored under another type prefix.
     */
    protected ActiveDirectoryDomainInfo(String authType) {
        this.authType = authType;
    }

    /**
     * Takes the text after the first @ of the principal name. If a profile domain matches it,
     * ignoring case, that domain is returned in the profile's spelling; otherwise the parsed text
     * is returned unchanged. For example, user@SALES with profile domains {sales} returns sales,
     * and user@HR returns HR.
     */
    public String getDomainName(Principal identity, Profile profile) throws NamingException {
        if (identity == null || profile == null) {
            throw new NullPointerException("some parameters are null");
        }

        String name = identity.getName();
        int index = name.indexOf("@");
        // A name without @ has no domain part, so this is an error rather than a fallback.
        if (index < 0) {
            throw NamingFactory.newNamingException("Failed to get domain name from principal!");
        }

        String[] domains = profile.getDomainNames();
        String parsed = name.substring(index + 1, name.length());
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].toUpperCase().equals(parsed.toUpperCase())) {
                return domains[i];
            }
        }
        return parsed;
    }

    /**
     * Retrieves a domain name selected as a primary domain.
     * {@code null} shall not be returned.
     *
     * @param profile
     *            a profile for directory service.
     *
     * @return a primary domain name
     */
	public String getPrimaryDomain(Profile profile) {
        /*
         * Get primary domain with name from LIBDEFAULT,DEFAULT_REALM 
         */
		String primaryDomain = (String)profile.getAuthenticationProperty(authType
				+ ":krb:libdefaults:default_realm");
	    // Lowercases the realm, so CORP becomes corp. An empty string is returned when the
	    // property is unset, which keeps the promise that null is never returned.
	    if(primaryDomain!= null)
	    	primaryDomain  = primaryDomain.toLowerCase();
	    else
			primaryDomain = "";
		return primaryDomain;
	}

    public String[] getTrustedDomainNames(Subject subject,
            String providerUrl, Map environment)
            throws NamingException {
        // Both SSL and StartTLS are passed as false on this path.
        return getADTrustedDomainNames(providerUrl, false, false, subject, environment);
    }

    public String[] getTrustedDomainNames(Subject subject, Profile profile,
            String name, Map environment)
            throws NamingException {
        // Reads the provider URL from the named directory property block, keyed by the
        // provider-url property name built for this authType.
        String providerUrl = (String) profile.getDirectoryProperty(
                name, ActiveDirectoryConfiguration.DirectoryProperty.getProviderUrlProperty(authType).getName());
        if (null == providerUrl) {
            throw NamingFactory.newNamingException(
                "javax.naming.ConfigurationException", "Provider URL is not found.");
        }
        return getADTrustedDomainNames(providerUrl, false, false, subject, environment);
    }

    private String[] getADTrustedDomainNames(String providerUrl, boolean useSsl,
            boolean useStartTls, Subject subject,
            Map environment) throws NamingException {
        AuthenticationLog.debug("getTrustedDomainNames() - " + providerUrl);
        Object sc = JNDIWrapper.newSearchControls(0L, 1);
        // Only trustPartner is requested, so each result carries just the partner name values.
        String[] attributesToReturn = { "trustPartner" };
        JNDIWrapper.setReturningAttributes(sc, attributesToReturn);

        Hashtable environmentForConnection = LDAPHelper.createDirContextEnvironment(providerUrl);
        DefaultDirectoryConnector connector = new DefaultDirectoryConnector(authType, null);
        DirContext directoryContext;
        try {
            // An IOException from connecting is rethrown as a NamingException named
            // CommunicationException with the same message, so callers handle a single exception
            // type.
            directoryContext = connector.createDirContext(environmentForConnection, subject, useSsl, useStartTls);
        }
        catch (IOException e) {
            throw NamingFactory.newNamingException("javax.naming.CommunicationException", e.getMessage());
        }
        List trustedDomains;
        try {
            // Searches under cn=System for trustedDomain objects. Each entry's trustPartner may
            // hold several values, and all of them are collected.
            NamingEnumeration results = directoryContext.search("cn=System", "(objectClass=trustedDomain)", sc);
            trustedDomains = new ArrayList();
            while (results.hasMore()) {
                Object entry = results.next();
                NamingEnumeration values = JNDIWrapper.getAttributes(entry).get("trustPartner").getAll();
                while (values.hasMore()) {
                    Object value = values.next();
                    trustedDomains.add(value);
                }
            }
        }
        finally {
            // Closes the context whether the search succeeds or throws.
            directoryContext.close();
        }
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Trusted domains=" + trustedDomains);
        }
        // The cast holds because toArray fills the String[] it is given; a non-String value would
        // make toArray throw ArrayStoreException instead. When no trusts are found, the result is
        // an empty array.
        return (String[]) trustedDomains.toArray(new String[trustedDomains.size()]);
    }

}
