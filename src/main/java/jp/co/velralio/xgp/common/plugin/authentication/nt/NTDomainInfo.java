/*
 * Resolves NT domain names for the authentication framework. It reads the domain from a principal
 * of the form "DOMAIN\name", finds the primary domain as the one whose per-domain controller
 * matches the profile-wide controller, and gets trusted domains from DefaultDirectoryToolkit.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.DefaultDirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * NTDirectory for Domain Information class.
 *
 */
class NTDomainInfo implements DomainInfo
{

    /**
     * Constructor.
     */
    public NTDomainInfo()
    {
    }

    /**
     * @see jp.co.velralio.xgp.common.authentication.DomainInfo#getDomainName(java.security.Principal, jp.co.velralio.xgp.common.authentication.Profile)
     */
    public String getDomainName(Principal principal, Profile profile)
        throws NamingException
    {
        if (null == principal || null == profile)
        {
            throw new NullPointerException("some parameters are null");
        }

        String name = principal.getName();
        int index = name.indexOf("\\");
        if (index >= 0)
        {
            return name.substring(0, index);
        }

        throw NamingFactory.newNamingException("Failed to get domain name from principal!");
    }

    /**
     * @see jp.co.velralio.xgp.common.authentication.DomainInfo#getPrimaryDomain(jp.co.velralio.xgp.common.authentication.Profile)
     */
    public String getPrimaryDomain(Profile profile)
    {
        if (profile == null)
        {
            throw new NullPointerException("profile is null.");
        }

        String authType = NTConfiguration.AUTHENTICATION_TYPE;
        String[] domainNames = profile.getDomainNames(authType);
        // Returns null when the profile lists no NT domains or sets no profile-wide controller.
        if (domainNames.length == 0)
        {
            return null;
        }

        // Compares the profile-wide "NT:ntauth:dc" value with each domain's "NT:dc" value using
        // case-sensitive equals; the first matching domain in array order is returned.
        String authKey = NTConfiguration.KeyProperty.DOMAIN_CONTROLLER.getName();
        String primaryDC = (String)profile.getAuthenticationProperty(authKey);
        if (primaryDC == null)
        {
            return null;
        }

        for (int i = 0; i < domainNames.length; i++)
        {
            String dirKey = NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_DIRECTORY.getName();
            String itemDC = (String)profile.getDirectoryProperty(domainNames[i], dirKey);

            if (primaryDC.equals(itemDC))
            {
                return domainNames[i];
            }
        }

        return null;
    }

    public String[] getTrustedDomainNames(Subject subject, Profile profile, String primaryDomain, Map sharedState)
        throws NamingException
    {
        // Looks up the primary domain's controller host and passes it to the toolkit.
        String domainController =
            (String)profile.getDirectoryProperty(primaryDomain, NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_DIRECTORY.getName());
        return DefaultDirectoryToolkit.getTrustedDomainNameList(domainController);
    }

    public String[] getTrustedDomainNames(Subject subject, String primaryDomain, Map sharedState)
        throws NamingException
    {
        // Passes the primary domain name itself to the toolkit, instead of its controller host.
        return DefaultDirectoryToolkit.getTrustedDomainNameList(primaryDomain);
    }
}
