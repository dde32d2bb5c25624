/*
 * Declares how domains are resolved: the domain name for a Principal under a Profile, a Profile's
 * primary domain, and the trusted domain names for a Subject and primary domain, with a
 * shared-state Map passed through. Only getPrimaryDomain declares no NamingException.
 */
package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;

public abstract interface DomainInfo
{
  public abstract String getDomainName(Principal principal, Profile profile)
    throws NamingException;

  public abstract String getPrimaryDomain(Profile profile);

  public abstract String[] getTrustedDomainNames(Subject subject, String primaryDomain, Map sharedState)
    throws NamingException;

  public abstract String[] getTrustedDomainNames(Subject subject, Profile profile, String primaryDomain, Map sharedState)
    throws NamingException;
}
