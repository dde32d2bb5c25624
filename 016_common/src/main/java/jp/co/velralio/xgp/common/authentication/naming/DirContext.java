/*
 * Defines the directory-context operations this code calls, in backend-neutral types: search
 * controls and some name arguments are plain Object, so each backend can pass its own types. The
 * environment property names are not literals but come from JNDIWrapper.constants. Loading this
 * interface therefore runs JNDIWrapper's static initializer, and the names match the backend it
 * picks.
 */
package jp.co.velralio.xgp.common.authentication.naming;

public interface DirContext {
    String INITIAL_CONTEXT_FACTORY = JNDIWrapper.constants.getInitialContextFactory();

    String PROVIDER_URL = JNDIWrapper.constants.getProviderUrl();

    String REFERRAL = JNDIWrapper.constants.getReferral();

    String SECURITY_AUTHENTICATION = JNDIWrapper.constants.getSecurityAuthentication();

    String SECURITY_CREDENTIALS = JNDIWrapper.constants.getSecurityCredentials();

    String SECURITY_PRINCIPAL = JNDIWrapper.constants.getSecurityPrincipal();

    String SECURITY_PROTOCOL = JNDIWrapper.constants.getSecurityProtocol();

    /**
     * Unlike the names above, a fixed string rather than one supplied by the backend.
     */
    String SECURITY_SSDK_TOKEN = "securitySsdkToken";

    Object addToEnvironment(String propName, Object propVal) throws NamingException;

    void close() throws NamingException;

    Name composeName(Name name, Name prefix) throws NamingException;

    String getNameInNamespace() throws NamingException;

    NameParser getNameParser(Object name) throws NamingException;

    Attributes getAttributes(Object name) throws NamingException;

    Attributes getAttributes(Object name, String attributeIds[]) throws NamingException;

    NamingEnumeration search(Object nameObj, String filter, Object controls) throws
            NamingException;

    NamingEnumeration search(String name, String filter, Object cons) throws
            NamingException;

    NamingEnumeration sortSearch(String name, String filter, Object cons, String sortAttributes) throws
            NamingException;

    Object get();

}
