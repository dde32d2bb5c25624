/*
 * Chooses one naming implementation per class load and routes every static creation method through
 * it. The static initializer reads the dsdk.dsdk.version system property, picks the SunFactory or
 * JavaxFactory nested provider and instantiates it by reflection. After that, each public method
 * is a one-line forward to that provider. The providers build the same kinds of objects (plain and
 * StartTLS directory contexts, attribute sets and package-level naming exceptions), each wrapping
 * its own implementation's classes, so objects from the two sides must not be mixed.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import com.sun.naming.CommunicationException;
import com.sun.naming.ldap.InitialLdapContext;
import com.sun.naming.ldap.StartTlsRequest;
import com.sun.naming.ldap.StartTlsResponse;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * <p>Creates naming objects.  The version of the DSDK library
 * determines the implementation that the returned objects wrap.</p>
 * <p>When the major DSDK version is below 10, the com.sun.naming
 * implementation is wrapped; otherwise the javax.naming one is.</p>
 */
public class NamingFactory {

    private static final Provider2 provider;
    private static final boolean isLegacyVersion;
    
    static {
        // Worked parsing: "9.2" gives majorVer 9 and selects SunFactory, while "10.0" gives 10 and
        // selects JavaxFactory. A missing property, a value without a dot (substring(0, -1)
        // throws) or a non-numeric prefix all end at false, so JavaxFactory is the default.
        boolean tmp;
        try {
            String version = System.getProperty("dsdk.dsdk.version");
            if ( version == null ) {
                tmp = false;
            }
            else {
                int majorVer = Integer.parseInt(version.substring(0, version.indexOf('.')));
                tmp = (majorVer < 10);
            }
        }
        catch ( Exception ignore ) {
            tmp = false;
        }
        isLegacyVersion = tmp;
        
        String name = (isLegacyVersion) ? "SunFactory" : "JavaxFactory";
        try {
            // The '$' form is the binary name of a nested class; newInstance relies on the public
            // no-argument constructor that each provider declares.
            Class clazz = Class.forName("jp.co.velralio.xgp.common.authentication.naming.NamingFactory$" + name);
            provider = (Provider2) clazz.newInstance();
        }
        catch ( ClassNotFoundException ex ) {
            // Each reflection failure is logged and rethrown as the matching linkage Error. Since
            // these are Errors thrown from a static initializer, initialization of NamingFactory
            // fails and the class cannot be used afterwards.
            AuthenticationLog.error("Failed to find factory class.", ex);
            NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());
            ExceptionHelper.initCause(err, ex);
            throw err;
        }
        catch ( InstantiationException ex ) {
            AuthenticationLog.error("Failed to instanciate factory.", ex);
            InstantiationError err = new InstantiationError(ex.getMessage());
            ExceptionHelper.initCause(err, ex);
            throw err;
        }
        catch ( IllegalAccessException ex ) {
            AuthenticationLog.error("Constructor unavailable.", ex);
            IllegalAccessError err = new IllegalAccessError(ex.getMessage());
            ExceptionHelper.initCause(err, ex);
            throw err;
        }
    }
    
    private NamingFactory() {
    }

    public static DirContext newDirContext(Hashtable env)
        throws NamingException {
        return provider.createDirContext(env);
    }
    
    /**
     * Returns only after StartTLS has been negotiated with factory and the first peer certificate
     * has passed its date check.
     */
    public static DirContext newTlsContext(Hashtable env,
        SSLSocketFactory factory)
        throws NamingException, IOException {
        return provider.createTlsContext(env, factory);
    }
    
    public static Attributes newAttributes() {
        return provider.createAttributes();
    }
    
    /**
     * delegate must be an Attributes object of the active implementation; anything else fails with
     * ClassCastException inside the provider.
     */
    public static Attributes newAttributes(Object delegate) {
        return provider.wrapAttributes(delegate);
    }
    
    public static NamingException newNamingException(String msg) {
        return provider.createNamingException(msg);
    }

    public static NamingException newNamingException(
        String msg,
        String detail) {
        return provider.createNamingException(msg, detail);
    }

    /**
     * A naming exception of the active implementation is wrapped as is. Any other exception,
     * including a naming exception of the other implementation, gets a wrapper built from its
     * message.
     */
    public static NamingException newNamingException(Exception ex) {
        return provider.wrapException(ex);
    }

    static boolean usesSunProvider() {
        return provider.usesSunProvider();
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original message, the same conversion
     * the exception classes use.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch ( ClassNotFoundException ex ) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /* ********************************************************************** */
    /* The providers are designed to isolate the naming objects from their    */
    /* implementations.  Use the static methods of the NamingFactory class to */
    /* access them.                                                           */
    /* ********************************************************************** */
    
    private interface Provider2 {
    
        /**
         * Tells the two providers apart: SunFactory answers true, JavaxFactory false.
         */
        boolean usesSunProvider();
    
        Attributes createAttributes();
        
        /**
         * Implementations cast delegate to their own Attributes type before wrapping it.
         */
        Attributes wrapAttributes(Object delegate);
        
        DirContext createDirContext(Hashtable env)
            throws NamingException;
        
        /**
         * Contract kept by both providers: the returned context has completed StartTLS and a
         * certificate date check. On a naming or IO failure, the partly built context is closed
         * before the exception leaves.
         */
        DirContext createTlsContext(Hashtable env,
            SSLSocketFactory factory)
            throws NamingException, IOException;

        NamingException wrapException(Exception ex);

        NamingException createNamingException(String msg);

        NamingException createNamingException(
            String msg,
            String detail);
    }

    private static class SunFactory implements Provider2 {
        
        public SunFactory() {
        }

        public final boolean usesSunProvider() {
            return true;
        }

        public final Attributes createAttributes() {
            com.sun.naming.directory.Attributes attrs =
                new com.sun.naming.directory.BasicAttributes();
            return new SunAttributes(attrs);
        }
        
        public final Attributes wrapAttributes(Object delegate) {
            com.sun.naming.directory.Attributes attrs =
                (com.sun.naming.directory.Attributes)delegate;
            return new SunAttributes(attrs);
        }
        
        public final DirContext createDirContext(Hashtable env)
            throws NamingException {
            return new SunLdapContextWrapper(env);
        }
        
        public final DirContext createTlsContext(
            Hashtable env,
            SSLSocketFactory factory)
            throws NamingException, IOException {
            
            // The caller's context class loader is saved here and restored in the finally block on
            // every exit path. In between, the thread uses the loader that defined
            // com.sun.jndi.ldap.LdapCtxFactory, whose Class is looked up once and cached in
            // ldapContextFactoryClass.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(
                (ldapContextFactoryClass == null
                    ? (ldapContextFactoryClass = classForName("com.sun.jndi.ldap.LdapCtxFactory"))
                    : ldapContextFactoryClass).getClassLoader());

            // Declared outside the try so the catch blocks can close a context that was already
            // created; it stays null if the constructor itself fails.
            InitialLdapContext context = null;
            try {
                // Create the initial authenticating context.
                context = new InitialLdapContext(env, null);
                
                // Issue the tls extended operation to change to an SSL connection.
                com.sun.naming.ldap.LdapContext lctx =
                    (com.sun.naming.ldap.LdapContext)context;
                // StartTLS is sent as an extended operation on the open connection, and negotiate
                // on the response upgrades that connection using the caller's socket factory.
                StartTlsRequest req = new StartTlsRequest();
                StartTlsResponse rsp =
                    (StartTlsResponse)lctx.extendedOperation(req);
                
                // Negotiate the connection and verify the certificate of the server.
                SSLSession session = rsp.negotiate(factory);
                try {
                    // Only the first certificate, which is the peer's own, has its validity dates
                    // checked against the current time. An empty chain is sent through
                    // SSLPeerUnverifiedException, so it ends in the same CommunicationException as
                    // an unverified peer.
                    X509Certificate[] certChain = session.getPeerCertificateChain();
                    if ( certChain.length > 0 ) {
                        certChain[0].checkValidity();
                    }
                    else {
                        throw new SSLPeerUnverifiedException("No trusted certificate found");
                    }
                }
                catch (SSLPeerUnverifiedException e) {
                    throw new CommunicationException(e.getMessage());
                }
                catch (CertificateExpiredException e) {
                    throw new CommunicationException(e.getMessage());
                }
                catch (CertificateNotYetValidException e) {
                    throw new CommunicationException(e.getMessage());
                }

                // Success.
                return new SunLdapContextWrapper(context);
            }
            catch ( com.sun.naming.NamingException ex ) {
                // A close failure is ignored so ex stays the reported failure. It is logged with
                // its explanation when debug is on, then wrapped, and the wrapping constructor
                // logs it once more.
                try {
                    if ( context != null ) {
                        context.close();
                    }
                }
                catch (com.sun.naming.NamingException ignore) {
                }
                
                if(AuthenticationLog.isDebugEnabled()) {
                    AuthenticationLog.debug("NamingExceotion occurred - " +
                            ex.getClass().getName() + "-" + ex.getExplanation(),
                            ex);
                }
                throw new SunNamingException(ex);
            }
            catch ( IOException ex ) {
                // A failed TLS negotiation closes the connection too.
                try {
                    // The IOException is rethrown unwrapped after the close, so callers must
                    // handle it apart from NamingException.
                    if ( context != null ) {
                        context.close();
                    }
                }
                catch (com.sun.naming.NamingException ignore) {
                }
                throw ex;
            }
            finally {
                Thread.currentThread().setContextClassLoader(cl);
            }
        }

        /**
         * Example: an IOException with message "timeout" becomes a SunNamingException whose
         * superclass receives the com.sun.naming.NamingException class and "timeout"; ex itself is
         * passed to ExceptionHelper.initCause.
         */
        public final NamingException wrapException(Exception ex) {
            if ( ex instanceof com.sun.naming.NamingException ) {
                return new SunNamingException((com.sun.naming.NamingException)ex);
            }
            else {
                NamingException nex =
                    new SunNamingException(ex.getMessage());
                ExceptionHelper.initCause(nex,ex);
                return nex;
            }
        }

        public final NamingException createNamingException(
            String msg) {
            return new SunNamingException(msg);
        }

        public final NamingException createNamingException(
            String msg,
            String detail) {
            return new SunNamingException(msg, detail);
        }

    }

    /**
     * Provider for the javax.naming classes; it is also used whenever the version property is
     * missing or unparsable.
     */
    private static class JavaxFactory implements Provider2 {
        
        public JavaxFactory() {
        }

        public final boolean usesSunProvider() {
            return false;
        }

        public final Attributes createAttributes() {
            javax.naming.directory.Attributes attrs =
                new javax.naming.directory.BasicAttributes();
            return new AttributesWrapper(attrs);
        }
        
        public final Attributes wrapAttributes(Object delegate) {
            javax.naming.directory.Attributes attrs =
                (javax.naming.directory.Attributes)delegate;
            return new AttributesWrapper(attrs);
        }
        
        public final DirContext createDirContext(Hashtable env)
            throws NamingException {
            return new JndiLdapContextWrapper(env);
        }
        
        public final DirContext createTlsContext(
            Hashtable env,
            SSLSocketFactory factory)
            throws NamingException, IOException {
            // Unlike SunFactory, this path leaves the thread's context class loader unchanged.
            javax.naming.ldap.InitialLdapContext context = null;
            try {
                // Create the initial authenticating context.
                context = new javax.naming.ldap.InitialLdapContext(env, null);
                
                // Issue the tls extended operation to change to an SSL connection.
                javax.naming.ldap.StartTlsRequest req = new javax.naming.ldap.StartTlsRequest();
                javax.naming.ldap.StartTlsResponse rsp =
                    (javax.naming.ldap.StartTlsResponse)context.extendedOperation(req);
                
                // Negotiate the connection and verify the certificate of the server.
                SSLSession session = rsp.negotiate(factory);
                try {
                    // getPeerCertificates yields java.security.cert objects, so the first one must
                    // be an X509Certificate before checkValidity can be called. An empty chain or
                    // a non-X.509 first certificate is treated like an unverified peer.
                    Certificate[] certChain = session.getPeerCertificates();
                    if ( certChain.length > 0 && certChain[0] instanceof java.security.cert.X509Certificate ) {
                        ((java.security.cert.X509Certificate)certChain[0]).checkValidity();
                    }
                    else {
                        throw new SSLPeerUnverifiedException("No trusted certificate found");
                    }
                }
                catch (SSLPeerUnverifiedException e) {
                    // javax.naming.CommunicationException is a javax.naming.NamingException, so
                    // each of these conversions reaches the outer catch, which closes the context
                    // and wraps the failure in JavaxNamingException.
                    throw new javax.naming.CommunicationException(e.getMessage());
                }
                catch (java.security.cert.CertificateExpiredException e) {
                    throw new javax.naming.CommunicationException(e.getMessage());
                }
                catch (java.security.cert.CertificateNotYetValidException e) {
                    throw new javax.naming.CommunicationException(e.getMessage());
                }
                
                // Success
                return new JndiLdapContextWrapper(context);
            }
            catch ( javax.naming.NamingException ex ) {
                // The connection is released first, and a close error is dropped so that ex
                // remains the cause reported.
                try {
                    if ( context != null ) {
                        context.close();
                    }
                }
                catch (javax.naming.NamingException ignore) {
                }
                
                if(AuthenticationLog.isDebugEnabled()) {
                    AuthenticationLog.debug("NamingExceotion occurred - " +
                            ex.getClass().getName() + "-" + ex.getExplanation(),
                            ex);
                }
                throw new JavaxNamingException(ex);
            }
            catch ( IOException ex ) {
                // A failed TLS negotiation closes the connection too.
                try {
                    if ( context != null ) {
                        context.close();
                    }
                }
                catch (javax.naming.NamingException ignore) {
                }
                throw ex;
            }
        }

        /**
         * Same split as SunFactory.wrapException, using javax.naming types.
         */
        public final NamingException wrapException(Exception ex) {
            if ( ex instanceof javax.naming.NamingException ) {
                return new JavaxNamingException((javax.naming.NamingException)ex);
            }
            else {
                NamingException nex =
                    new JavaxNamingException(ex.getMessage());
                ExceptionHelper.initCause(nex, ex);
                return nex;
            }
        }

        public final NamingException createNamingException(
            String msg) {
            return new JavaxNamingException(msg);
        }

        public final NamingException createNamingException(
            String msg,
            String detail) {
            return new JavaxNamingException(msg, detail);
        }

    }

    /**
     * Filled on the first SunFactory.createTlsContext call and reused afterwards; it is
     * unsynchronized, so racing first calls may repeat the lookup.
     */
    static Class ldapContextFactoryClass;
        
}
