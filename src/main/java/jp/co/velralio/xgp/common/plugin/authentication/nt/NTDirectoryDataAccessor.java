/*
 * Domain-scoped directory accessor for NT profiles that adds a string getter for the domain
 * controller setting.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import jp.co.velralio.xgp.common.authentication.AbstractDirectoryDataAccessor;

public class NTDirectoryDataAccessor extends AbstractDirectoryDataAccessor
{
    public NTDirectoryDataAccessor(String profileId, String authType, String domainName)
    {
        super(profileId, authType, domainName);
    }

    public String getDCName()
    {
        // Reads the "dc" key, the same string as NTConfiguration.Key.DOMAIN_CONTROLLER; a
        // non-string value fails the cast.
        return (String)getProperty("dc");
    }
}
