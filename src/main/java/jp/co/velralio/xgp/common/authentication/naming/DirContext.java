package jp.co.velralio.xgp.common.authentication.naming;

/**
 * 
 * <p>
 * <code>java.naming.directory.DirContext</code> のラッパーです。<br>
 * <code>SearchControls</code>と<code>SearchResult</code>のラッパー
 * (<code>JNDIWrapper</code>)が必要なことを除き、
 * インタフェースは<code>DirContext</code>と同じです。
 * </p>
 * @see javax.naming.directory.DirContext
 */
public interface DirContext {

    
    /**
     * Constant that holds the name of the environment
     * property for specifying the initial context factory to use.
     * The property value refers to the class name of the initial context
     * factory to use.
     * The value of the property should be the fully qualified class name.
     * The class must be accessible to the JNDI class loader.
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.INITIAL_CONTEXT_FACTORY</code>.
     * </p>
     * @see javax.naming.Context#INITIAL_CONTEXT_FACTORY
     */
    public static final String INITIAL_CONTEXT_FACTORY =
        JNDIWrapper.adapter.initialContextFactoryKey();

    /**
     * Constant that holds the name of the environment property for
     * specifying configuration information for the service provider
     * to use.  The value of the property should contain a URL string
     * (e.g. &quot;ldap://somehost:389&quot;).  
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.PROVIDER_URL</code>.
     * </p>
     * @see javax.naming.Context#PROVIDER_URL
     */
    public static final String PROVIDER_URL =
                        JNDIWrapper.adapter.providerUrlKey();

    /**
     * Constant that holds the name of the environment
     * property for specifying how referrals encountered by the service
     * provider are to be processed.  The value of the property is one of the
     * following strings:
     * <ul>
     *   <li><tt>"ignore"</tt> - ignore the referral and return whatever
     *                         has been decoded so far.
     *   <li><tt>"follow"</tt> - follow the referral automatically.  This is
     *                         the default setting.
     *   <li><tt>"throw"</tt>  - throw a ReferralException.
     * </ul>
     * Any other value is illegal.
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.REFERRAL</code>.
     * </p>
     * @see javax.naming.Context#REFERRAL
     */
    public static final String REFERRAL =
        JNDIWrapper.adapter.referralKey();
    
    
    /**
     * Constant that holds the name of the environment
     * property for specifying how the security service
     * provider should authenticate the client/caller.
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.SECURITY_AUTHENTICATION</code>.
     * </p>
     * @see javax.naming.Context#SECURITY_AUTHENTICATION
     */
    public static final String SECURITY_AUTHENTICATION =
        JNDIWrapper.adapter.securityAuthenticationKey();
    
    /**
     * Constant that holds the name of the environment
     * property for specifying the credentials of
     * the principal for authenticating the caller to the service.
     * The property's associated value is the password of the principal.
     * <p>
     * See SECURITY_PRINCIPAL for details on how this and
     * SECURITY_PRINCIPAL properties are used by the service
     * provider.
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.SECURITY_CREDENTIALS</code>.
     * </p>
     * @see javax.naming.Context#SECURITY_CREDENTIALS
     */
    public static final String SECURITY_CREDENTIALS =
        JNDIWrapper.adapter.securityCredentialsKey();
    
    /**
     * Constant that holds the name of the environment property for
     * specifying the identity of the principal for authenticating
     * the caller to the service.  The format of the principal
     * depends on the authentication scheme.
     * The property's associated value is a string representing the principal.
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.SECURITY_PRINCIPAL</code>.
     * </p>
     * @see javax.naming.Context#SECURITY_PRINCIPAL
     */
    public static final String SECURITY_PRINCIPAL =
        JNDIWrapper.adapter.securityPrincipalKey();
    
    
    /**
     * Constant that holds the name of the environment
     * property for specifying the security protocol to use
     * when authenticating the client/caller.
     * <p>
     * This constant is defined in the same manner as in
     * <code>Context.SECURITY_PROTOCOL</code>.
     * </p>
     * @see javax.naming.Context#SECURITY_PROTOCOL
     */
    public static final String SECURITY_PROTOCOL =
        JNDIWrapper.adapter.securityProtocolKey();

    /**
     * Searches in the named context or object for entries
     * that satisfy the given search filter.
     * This method is redefined in <code>DirContext</code>.
     * @param name
     *      The name of the context or object to search.
     * @param filter
     *      The filter expression to use for the search.
     * @param ctls
     *      The <code>SearchControls</code> that control the search.
     * @return
     *      An enumeration of <code>SearchResult</code> objects.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.directory.DirContext#search(javax.naming.Name, java.lang.String, javax.naming.directory.SearchControls)
     */
    public NamingEnumeration search(final Object name,
            final String filter,
            final Object ctls)
        throws NamingException;
    
    /**
     * Searches in the named context or object for entries
     * that satisfy the given search filter.
     * This method is redefined in <code>DirContext</code>.
     * @param name
     *      The name of the context or object to search.
     * @param filter
     *      The filter expression to use for the search.
     * @param ctls
     *      The <code>SearchControls</code> that control the search.
     * @return
     *      An enumeration of <code>SearchResult</code> objects.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.directory.DirContext#search(java.lang.String, java.lang.String, javax.naming.directory.SearchControls)
     */
    public NamingEnumeration search(final String name,
            final String filter,
            final Object ctls)
        throws NamingException;

    /**
     * Searches like <code>search(String, String, Object)</code>.
     * Enumeration which result is sorted can be obtained.
     * @param name
     *      The name of the Context to search.
     *      This name is relative to the object denoted by this Context.
     * @param filter
     *      The filter expression to use for the search.
     * @param ctls
     *      The <code>SearchControls</code> that control the search.
     * @param sortKey
     *      The key of sorting the search result.
     * @return
     *      An enumeration of <code>SearchResult</code> objects
     *      which are sorted by sortKey.
     * @throws NamingException
     *      If a naming exception is encountered.
     */
    public NamingEnumeration sortSearch(final String name,
        final String filter,
        final Object ctls,
        final String sortKey)
    throws NamingException;
    
    
    /**
     * Returns the wrapped context object.
     * @return 
     *      The wrapped context.
     */
    public Object get();
    
    /**
     * Retrieves the attributes associated with a named object.
     * If no attributes are to be returned, set the value of
     * <code>attrIds</code> to an empty array.
     * This method is redefined in <code>DirContext</code>.
     * @param name
     *      The name of the object from which to retrieve attributes.
     *      This name is relative to this context.
     * @param attrIds
     *       Names of attributes to retrieve.
     * @return 
     *      The attributes associated with name.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.directory.DirContext#getAttributes(java.lang.String, java.lang.String[])
     */
    public Attributes getAttributes(Object name, String[] attrIds)
        throws NamingException;
    
    /**
     * Retrieves all of the attributes associated with a
     * named object.
     * It is equivalent to supplying null as
     * the value of <code>attrIds</code> in
     * <code>getAttributes(Object, String[])</code>.
     * This method is redefined in <code>DirContext</code>.
     * @param name
     *      The name of the object from which to retrieve attributes.
     *      This name is relative to this context.
     * @return
     *      The attributes associated with name.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.directory.DirContext#getAttributes(java.lang.String)
     */
    public Attributes getAttributes(Object name)
        throws NamingException;
    
    /**
     * Returns the parser associated with the named context.
     * @param object
     *      Specified object.
     * @return 
     *      This context's name parser.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.Context#getNameParser(Name)
     */
    public NameParser getNameParser(final Object object)
        throws NamingException;
    
    /**
     * Composes the name of this context with a name relative to
     * this context.
     * @param name
     *      A name relative to this context.
     * @param prefix
     *      The name of this context relative to one of its ancestors.
     * @return 
     *      The composition of prefix and name.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.Context#composeName(Name, Name)
     */
    public Name composeName(final Name name, final Name prefix)
        throws NamingException;
    
    /**
     * Adds a new environment property to the environment of this context.
     * If the property already exists, its value is overwritten.
     * @param propName
     *      The name of the environment property to add.
     *      Cannot be null.
     * @param propValue
     *      The value of the property to add.
     *      Cannot be null.
     * @return
     *      The previous value of the property, or null if the property
     *      was not present.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.Context#addToEnvironment(java.lang.String, java.lang.Object)
     */
    public Object addToEnvironment(final String propName, final Object propValue)
        throws NamingException;
    
    /**
     * Retrieves the full name of this context within its own namespace.
     * @return 
     *      The full name of this context within its own namespace.
     * @throws NamingException
     *      If a naming exception is encountered.
     * @see javax.naming.Context#getNameInNamespace()
     */
    public String getNameInNamespace()
        throws NamingException;
    
    /**
     * closes this context.
     * This method releases this context's resources immediately, instead of
     * waiting for them to be released automatically by the garbage collector.
     * @throws NamingException 
     *      If a naming exception is encountered.
     * @see javax.naming.Context#close()
     */
    public void close()
        throws NamingException;
}
