package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;

public abstract interface DomainInfo
{
  public abstract String getDomainName(Principal paramPrincipal, Profile paramProfile)
    throws NamingException;

  public abstract String getPrimaryDomain(Profile paramProfile);

  public abstract String[] getTrustedDomainNames(Subject paramSubject, String paramString, Map paramMap)
    throws NamingException;

  public abstract String[] getTrustedDomainNames(Subject paramSubject, Profile paramProfile, String paramString, Map paramMap)
    throws NamingException;
}
