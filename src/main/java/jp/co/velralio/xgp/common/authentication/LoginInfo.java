/*
 * Immutable set of login form settings: whether the form is typical, whether a domain is used and
 * can be edited, the domain choices and the default domain.
 */
package jp.co.velralio.xgp.common.authentication;

/**
 * Login infomation class for login form.
 */
public class LoginInfo
{
    
    private final String defaultDomain;
    private final boolean domainEditable;
    private final String[] domainList;
    private final boolean domainEnabled;
    private final boolean typical;
    
    /**
     * Stores all passed login settings.
     */
    LoginInfo(final boolean typical, final boolean hasDomain, final boolean domainEditable,
        final String[] domainList, final String defaultDomain)
    {
        this.typical = typical;
        // The hasDomain argument is stored as domainEnabled and returned by hasDomain().
        this.domainEnabled = hasDomain;
        this.domainEditable = domainEditable;
        // The array reference is stored as passed; only the getter copies it.
        this.domainList = domainList;
        this.defaultDomain = defaultDomain;
    }
    
    public boolean isTypical()
    {
        return typical;
    }
    
    public boolean hasDomain()
    {
        return domainEnabled;
    }

    public boolean isDomainEditable()
    {
        return domainEditable;
    }

    /**
     * Get login domain list.
     * 
     * @return a domain list.
     */
    public String[] getDomainList()
    {
        // Returns null when no list was given; otherwise it returns a new array, so callers cannot
        // change the stored elements.
        String[] ret = null;
        if (null != domainList)
        {
            ret = new String[domainList.length];
            System.arraycopy(domainList, 0, ret, 0, ret.length);
        }
        return ret;
    }

    /**
     * Get login default domain.
     * 
     * @return default domain.
     */
    public String getDefaultDomain()
    {
        return defaultDomain;
    }
}
