package jp.co.velralio.xgp.common.authentication.naming;

import java.util.List;

/**
 * <p>
 * Directory context which supports paged search.<br>
 * This interface provides the search using page size and Cookie.<br>
 * </p>
 * 
 */
public interface LdapContext extends DirContext {
    /** Paged Result Control OID. */
    public static final String PRC_OID = "1.2.840.113556.1.4.319";
    /** default pageSize(1000). */
    public static final int DEFAULT_PAGESIZE = 1000;

    /**
     * executes paged search for an object name.<br>
     * @param name
     *      object name.
     * @param filter
     *      filter.
     * @param ctls
     *      searching <code>SearchControls</code>.
     * @param pageSize
     *      size of result page which is retrieved per search.
     * @param cookie
     *      cookie.
     * @return
     *      <code>List</code> of paged result.
     * @exception NamingException
     *      If a naming exception is encountered.
     */
    public List search(Name name, String filter, 
            Object ctls, int pageSize, byte[] cookie)  
              throws NamingException;

    /**
     * executes paged search for an object name.<br>
     * @param name
     *      object name.
     * @param filter
     *      filter.
     * @param ctls
     *      searching <code>SearchControls</code>.
     * @param pageSize
     *      size of result page which is retrieved per search.
     * @param cookie
     *      cookie.
     * @return
     *      <code>List</code> of paged result.
     * @exception NamingException
     *      If a naming exception is encountered.
     */
    public List search(String name, String filter,
            Object ctls, int pageSize, byte[] cookie)
              throws NamingException;

    /**
     * gets the cookie returned by the paged search.<br>
     * @return
     *      cookie.
     * @exception NamingException
     *      If a naming exception is encountered.
     */
    public byte[] getResponseCookie() throws NamingException;

    /**
     * Ends the session with the server (LDAP unbind): the connection is closed.
     */
    public void unbind() throws NamingException;
  
}
