package jp.co.velralio.xgp.common.authentication.naming;

import java.util.ArrayList;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.utils.GCAdapter;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * 
 * <p>
 * This is the wrapper class of JNDI interfaces.<br>
 * Behaviors of both Sun's Service Provider and J2EE's interfaces can be done 
 * by using this class.
 * </p>
 */
public class JNDIWrapper {
    
    /** The following is the flag to decide whether to modify CompositeName. */
    private static boolean convertCompositeName = true;
    
    /**
     * Holds true if config file has already been loaded or not.
     */
    private static boolean configLoaded = false;

    /**
     * This is an interface to hold the keys of the environment
     * properties for the package in use.
     */
    interface ConfigKeys {
        
        /**
         * gets the key corresponding to INITIAL_CONTEXT_FACTORY.
         * @return the key.
         */
        String initialContextFactoryKey();    
        
        /**
         * gets the key corresponding to PROVIDER_URL.
         * @return the key.
         */
        String providerUrlKey();
            
        /**
         * gets the key corresponding to REFERRAL.
         * @return the key.
         */
        String referralKey();
            
        /**
         * gets the key corresponding to SECURITY_AUTHENTICATION.
         * @return the key.
         */
        String securityAuthenticationKey();
            
        /**
         * gets the key corresponding to SECURITY_CREDENTIALS.
         * @return the key.
         */
        String securityCredentialsKey();
            
        /**
         * gets the key corresponding to SECURITY_PRINCIPAL.
         * @return the key.
         */
        String securityPrincipalKey();
            
        /**
         * gets the key corresponding to SECURITY_PROTOCOL.
         * @return the key.
         */
        String securityProtocolKey();
    
    }  

    /**
     * Keys of the environment properties for the package in use.
     * This is the same instance as <code>factory</code>.
     */
    static final ConfigKeys adapter;

    
    /**
     * Wrapper for the package in use.
     */
    private static final SearchAdapter factory;

    static {
        // Both fields point to the same object, so the wrapper class must implement both
        // SearchAdapter and ConfigKeys. If it implements only one, the class fails during static
        // initialisation.
        factory = (SearchAdapter)createAdapter();
        adapter = (ConfigKeys)factory;
    }

    /**
     * Loads the nested SunWrapper or JavaxWrapper class by name, so only the selected provider's
     * classes need to be present at run time. Each checked reflection failure is logged and
     * rethrown as the matching linkage Error, with the original exception set as its cause.
     */
    private static Object createAdapter() {
        
        /*
         * The nested wrapper class (SunWrapper or JavaxWrapper)
         * for the package in use is loaded by reflection.
         */
        final String wrapper =
            NamingFactory.usesSunProvider() ?
                "SunWrapper" : "JavaxWrapper";
        final Class clazz;
        try {
            // The name is built as the binary name "JNDIWrapper$SunWrapper" or
            // "JNDIWrapper$JavaxWrapper". Renaming a nested class breaks this lookup without any
            // compile-time error.
            clazz = Class.forName(
                JNDIWrapper.class.getName() + "$" + wrapper
            );
            // newInstance needs the public no-argument constructor that each nested wrapper
            // declares.
            return clazz.newInstance();
        } catch (ClassNotFoundException e) {
            AuthenticationLog.error("Failed to find factory class.", e);
            final NoClassDefFoundError error =
                new NoClassDefFoundError(e.getMessage());
            ExceptionHelper.initCause(error, e, false);
            throw error;
        } catch (InstantiationException e) {
            AuthenticationLog.error("Failed to instanciate factory.", e);
            final InstantiationError error =
                new InstantiationError(e.getMessage());
            ExceptionHelper.initCause(error, e, false);
            throw error;
        } catch (IllegalAccessException e) {
            AuthenticationLog.error("Constructor unavailable.", e);
            final IllegalAccessError error =
                new IllegalAccessError(e.getMessage());
            ExceptionHelper.initCause(error, e, false);
            throw error;
        }
    }

    /**
     * The constructor which is not available.
     */
    private JNDIWrapper() {
    }
    
    /**
     * This method is used to apply search range to <code>SearchControls</code>.
     * @param detail
     *      <code>SearchControls</code>
     * @param range
     *      search range.
     */
    public static void applySearchScope(Object detail, int range) {
        // Calls setSearchScope directly; the two public methods behave the same.
        setSearchScope(detail, range);
    }
    
    /**
     * Creates <code>SearchControls</code>
     * under the conditions specified as the parameters.
     * Those conditions include conditions about search range and limit number.
     * @param countLimit
     *      limit number of the search result.
     * @param range
     *      search range.
     * @return
     *      <code>SearchControls</code>.
     */
    public static Object newSearchControls(long countLimit, int range) {
        return factory.newSearchControls2(countLimit, range);
    }
    
    /**
     * Specifies which attribute the target object should have.
     * @param detail
     *      <code>SearchControls</code>
     * @param retAttrs
     *      attributes which the target object should have.
     */
    public static void setReturningAttributes(Object detail, 
            String[] retAttrs) {
        factory.setReturningAttributes2(detail, retAttrs);
    }
    
    /**
     * sets searching range.
     * @param detail
     *      <code>SearchControls</code>
     * @param range
     *      searching range.
     */
    public static void setSearchScope(Object detail, int range) {
       factory.setSearchScope2(detail, range);    
    }
    
    /**
     * sets searching timeout.
     * @param detail
     *      <code>SearchControls</code>
     * @param time
     *      searching timeout.
     */
    public static void setTimeLimit(Object detail, int time) {
        factory.setTimeLimit2(detail, time);
    }
    
    /**
     * sets an upper bound number for the entries which can be found by the search.
     * @param detail
     *      <code>SearchControls</code>
     * @param countLim
     *      upper bound number for the entries which can be found by the search.
     */
    public static void setCountLimit(Object detail, long countLim) {
        factory.setCountLimit2(detail, countLim);
    }
    
    /**
     * gets names of the objects bound to the target's Context.
     * @param obj
     *      target object.
     * @return
     *      names of the objects bound to the target's Context.
     */
    public static String getName(final Object obj) {
        // Returns the provider's name with one outer pair of quotes removed. If there are no
        // surrounding quotes, doubled backslashes are collapsed instead. The setting
        // "Authentication.naming.convertJNDICompositeName" (default true) can turn both off.
        final String result = factory.getName2(obj);
        // 一回だけ設定ファイルを読む
        if (!configLoaded) {
            // The flag is set before the value is read, so the setting is read only once per class
            // load. The check-and-set is not synchronised.
            configLoaded = true;
            convertCompositeName =
                GCAdapter.getBooleanWithFullId(
                    "Authentication.naming." +
                        "convertJNDICompositeName", true);
            AuthenticationLog.debug(
                "[JNDIWrapper] " +
                "Authentication.naming.convertJNDICompositeName: [" +
                convertCompositeName + "]");
        }
        // When conversion is off, the provider name is returned exactly as given.
        if (!convertCompositeName) { return result; }
        String resultCompositeMod = null;
        // A null result skips the quote check and goes on to modifyCompositeName.
        if (null != result && result.startsWith("\"")
                && result.endsWith("\"")) {
            AuthenticationLog.debug(
                "[JNDIWrapper] getName original: [" +
                result + "]");
            // Only the first and last characters are removed. Example: "\"cn=a,b\"" becomes
            // "cn=a,b". Escapes inside the quotes are left as they are.
            resultCompositeMod =
                result.substring(1, result.length() - 1);
            AuthenticationLog.debug(
                "[JNDIWrapper] getName replaced: [" +
                resultCompositeMod + "]");
        } else {
            resultCompositeMod = modifyCompositeName(result);
        }
        return resultCompositeMod;
    }
    
    /**
     * Decodes Composite Name pursuant to JDNI Composite Name Syntax.
     * @param name
     *      Composite Name.
     * @return
     *      Composite Name of Modification
     */
    private static String modifyCompositeName(String name) {
        // 二つ以上続けて'\'が来たら判断
        if (name.indexOf("\\\\") > 0) {
            AuthenticationLog.debug(
                "[JNDIWrapper] modifyCompositeName" +
                " original: [" + name + "]");
            ArrayList table = new ArrayList();
            // '\'が二つ続いた場合、まず片方を削除する
            for (int i = name.length() - 1; i > 0; --i) {
                if (name.charAt(i) == '\\'
                    && name.charAt(i - 1) == '\\') {
                    table.add(new Integer(i - 1));
                    --i;
                }
            }
            StringBuffer buff = new StringBuffer();
            int startPos = 0;
            // The table holds indices in descending order, so reading it backwards copies the
            // segments from left to right. One backslash of each pair is skipped at every recorded
            // index.
            for (int i = table.size() - 1; i >= 0; --i) {
                int tmpPos = (Integer) table.get(i);
                String temp = name.substring(startPos, 
                        tmpPos);
                buff.append(temp);
                startPos = tmpPos + 1;
            }
            buff.append(name.substring(startPos));
            AuthenticationLog.debug(
                "[JNDIWrapper] modifyCompositeName" +
                " replaced: [" + buff.toString() + "]");
            return buff.toString();
        }
        return name;
    }
    
    /**
     * gets <code>Attributes</code>.
     * @param obj
     *      object Attributes of which will be retrieved.
     * @return
     *      <code>Attributes</code> of the target object.
     */
    public static Attributes getAttributes(Object obj) {
        return factory.getAttributes2(obj);
    }

    /**
     * gets limit number of entries which the Context will return.
     * @param countControls
     *      object which limit number of entries will be retrieved.
     * @return
     *      limit number of entries.
     */
    public static long getCountLimit(Object countControls) {
        return factory.getCountLimit2(countControls);
    }
    
    /**
     * This is an inner interface.
     * This interface hides the difference
     * between the <code>SearchControls</code>
     * whose runtime class is different between
     * across its packages.
     */
    private static interface SearchAdapter {
    
        /**
         * Method to create new <code>SearchControls</code> object.
         * @param countLimit
         *      limit number of the search result.
         * @param range
         *      search range.
         * @return
         *      new <code>SearchControls</code>.
         */
        Object newSearchControls2(long countLimit, int range);
        
        /**
         * Method to set attributes which entries of the result
         * should contain.
         * @param detail
         *      <code>SearchControls</code>.
         * @param retAttrs
         *      attributes retrieved from the search result.
         */
        void setReturningAttributes2(Object detail, String[] retAttrs);
        
        /**
         * Method to set the search range to the search result.
         * @param detail    <code>SearchControls</code>.
         * @param range     search range.
         */
        void setSearchScope2(Object detail, int range);
        
        /**
         * Method to set the search timeout.
         * @param detail
         *      <code>SearchControls</code>.
         * @param time
         *      search timeout.
         */
        void setTimeLimit2(Object detail, int time);
        
        /**
         * Method to set limit number of entries which the Context will return.
         * @param detail
         *      <code>SearchControls</code>.
         * @param countLim
         *      limit number of entries.
         */
        void setCountLimit2(Object detail, long countLim);
        
        /**
         * gets limit number of entries which the Context will return.
         * @param countControls
         *      <code>SearchControls</code>.
         * @return
         *      limit number of entries which the Context will return.
         */
        long getCountLimit2(Object countControls);
        
        /**
         * gets <code>Attributes</code>.
         * @param obj
         *      object from which <code>Attributes</code> 
         *      will be retrieved.
         * @return
         *      <code>Attributes</code> of the target object.
         */
        Attributes getAttributes2(Object obj);
        
        /**
         * gets name from the search result.
         * @param obj
         *      object from which name will be retrieved.
         * @return
         *      name of the target object.
         */
        String getName2(Object obj);
    }
    /**
     * This class realizes the specification defined in the interface.
     * This class corresponds to Sun's NamingService Provider.
     */
    private static class SunWrapper implements SearchAdapter, ConfigKeys {
        
        
        /**
         * Constructor.
         */
        public SunWrapper() {
        }

        /**
         * Method to create new <code>SearchControls</code> object.
         * @param countLimit
         *      limit number of the search result.
         * @param range
         *      search range.
         * @return
         *      new <code>SearchControls</code>.
         */
        public final Object newSearchControls2(long countLimit, int range) {
            // The scope is set through setSearchScope2 and the count limit is set directly. Every
            // other control keeps the SearchControls default.
            final com.sun.naming.directory.SearchControls detail =
                new com.sun.naming.directory.SearchControls();
            setSearchScope2(detail, range);
            detail.setCountLimit(countLimit);
            return detail;
        }
        
        /**
         * Method to set attributes which entries of the result
         * should contain.
         * @param detail
         *      <code>SearchControls</code>.
         * @param retAttrs
         *      attributes retrieved from the search result.
         */
        public final void setReturningAttributes2(
                Object detail, String[] retAttrs) {
            final com.sun.naming.directory.SearchControls sDet =
                (com.sun.naming.directory.SearchControls)detail;
            sDet.setReturningAttributes(retAttrs);
        }
        
        /**
         * Method to set the search range to the search result.
         * @param detail
         *      <code>SearchControls</code>
         * @param range
         *      search range.
         */
        public final void setSearchScope2(Object detail, int range) {
            final com.sun.naming.directory.SearchControls sDet =
                (com.sun.naming.directory.SearchControls)detail;
            sDet.setSearchScope(range);
        }
        
        /**
         * Method to set the search timeout.
         * @param detail
         *      <code>SearchControls</code>
         * @param time
         *      search timeout.
         */
        public final void setTimeLimit2(Object detail, int time) {
            final com.sun.naming.directory.SearchControls sDet =
                (com.sun.naming.directory.SearchControls)detail;
            sDet.setTimeLimit(time);
        }
          
        /**
         * Method to set limit number of entries which the Context will return.
         * @param detail
         *      <code>SearchControls</code>
         * @param countLim
         *      limit number of entries.
         */
        public final void setCountLimit2(Object detail, long countLim) {
            final com.sun.naming.directory.SearchControls sDet =
                (com.sun.naming.directory.SearchControls)detail;
            sDet.setCountLimit(countLim);
        }
        
        /**
         * gets limit number of entries which the Context will return.
         * @param detail
         *      <code>SearchControls</code>
         * @return
         *      limit number of entries which the Context will return.
         */
        public final long getCountLimit2(Object detail) {
            final com.sun.naming.directory.SearchControls sDet =
                (com.sun.naming.directory.SearchControls)detail;
            return sDet.getCountLimit();        
        }
        
        /**
         * gets name from the search result.
         * @param obj
         *      object from which name will be retrieved.
         * @return
         *      name of the target object.
         */
        public final String getName2(Object obj) {
            final com.sun.naming.directory.SearchResult sObj =
                (com.sun.naming.directory.SearchResult)obj;
            return sObj.getName();        
        }
        
        /**
         * gets <code>Attributes</code>.
         * @param obj
         *      object from which <code>Attributes</code>
         *      will be retrieved.
         * @return
         *      <code>Attributes</code> of the target object.
         */
        public final Attributes getAttributes2(Object obj) {
            final com.sun.naming.directory.SearchResult sObj =
                (com.sun.naming.directory.SearchResult)obj;
            return NamingFactory.newAttributes(sObj.getAttributes());        
        }
    
        /**
         * gets the key corresponding to INITIAL_CONTEXT_FACTORY.
         * @return the key.
         */
        public final String initialContextFactoryKey() {
            return "java.naming.factory.initial";
        }
        
        /**
         * gets the key corresponding to PROVIDER_URL.
         * @return the key.
         */  
        public final String providerUrlKey() {
            return "java.naming.provider.url";
        }
        
        /**
         * gets the key corresponding to REFERRAL.
         * @return the key.
         */ 
        public final String referralKey() {
            return "java.naming.referral";
        }
        
        /**
         * gets the key corresponding to SECURITY_AUTHENTICATION.
         * @return the key.
         */
        public final String securityAuthenticationKey() {
            return "java.naming.security.authentication";
        }
        
        /**
         * gets the key corresponding to SECURITY_CREDENTIALS.
         * @return the key.
         */
        public final String securityCredentialsKey() {
            return "java.naming.security.credentials";
        }
        
        /**
         * gets the key corresponding to SECURITY_PRINCIPAL.
         * @return the key.
         */
        public final String securityPrincipalKey() {
            return "java.naming.security.principal";
        }
        
        /**
         * gets the key corresponding to SECURITY_PROTOCOL.
         * @return the key.
         */
        public final String securityProtocolKey() {
            return "java.naming.security.protocol";
        }  
    }

    /**
     * This class realizes the specification defined in the interface.
     * This class corresponds to Package under javax.naming (e.g. J2EE).
     */
    private static class JavaxWrapper implements SearchAdapter, ConfigKeys {
        
        
        /**
         * Constructor.
         */
        public JavaxWrapper() {
        }
        
        /**
         * Method to create new <code>SearchControls</code> object.
         * @param countLimit
         *      limit number of the search result.
         * @param range
         *      search range.
         * @return
         *      new <code>SearchControls</code>.
         */
        public final Object newSearchControls2(long countLimit, int range) {
            
            // Mirrors SunWrapper.newSearchControls2 but builds the javax.naming.directory type.
            final javax.naming.directory.SearchControls detail =
                new javax.naming.directory.SearchControls();
            setSearchScope2(detail, range);
            detail.setCountLimit(countLimit);
            return detail;
        }
        
        /**
         * Method to set attributes which entries of the result
         * should contain.
         * @param detail
         *      <code>SearchControls</code>.
         * @param retAttrs
         *      attributes retrieved from the search result.
         */
        public final void setReturningAttributes2(
                Object detail, String[] retAttrs) {
            final javax.naming.directory.SearchControls sDet =
                (javax.naming.directory.SearchControls)detail;
            sDet.setReturningAttributes(retAttrs);
        }
        
        /**
         * Method to set the search range to the search result.
         * @param detail
         *      <code>SearchControls</code>
         * @param range
         *      search range.
         */
        public final void setSearchScope2(Object detail, int range) {
            final javax.naming.directory.SearchControls sDet =
                (javax.naming.directory.SearchControls)detail;
            sDet.setSearchScope(range);
        }
        
        /**
         * Method to set the search timeout.
         * @param detail
         *      <code>SearchControls</code>
         * @param time
         *      search timeout.
         */
        public final void setTimeLimit2(Object detail, int time) {
            final javax.naming.directory.SearchControls sDet =
                (javax.naming.directory.SearchControls)detail;
            sDet.setTimeLimit(time);
        }
        
        /**
         * Method to set limit number of entries which the Context will return.
         * @param detail
         *      <code>SearchControls</code>
         * @param countLim
         *      limit number of entries.
         */
        public final void setCountLimit2(Object detail, long countLim) {
            final javax.naming.directory.SearchControls sDet =
                (javax.naming.directory.SearchControls)detail;
            sDet.setCountLimit(countLim);
        }
        
        /**
         * gets limit number of entries which the Context will return.
         * @param detail
         *      <code>SearchControls</code>
         * @return
         *      limit number of entries which the Context will return.
         */
        public final long getCountLimit2(Object detail) {
            final javax.naming.directory.SearchControls sDet =
                (javax.naming.directory.SearchControls)detail;
            return sDet.getCountLimit();
        }
        
        /**
         * gets name from the search result.
         * @param obj
         *      object from which name will be retrieved.
         * @return
         *      name of the target object.
         */
        public final String getName2(Object obj) {
            final javax.naming.directory.SearchResult sObj =
                (javax.naming.directory.SearchResult)obj;
            return sObj.getName();
        }
        
        /**
         * gets <code>Attributes</code>.
         * @param obj
         *      object from which <code>Attributes</code>
         *      will be retrieved.
         * @return
         *      <code>Attributes</code> of the target object.
         */
        public final Attributes getAttributes2(Object obj) {
            final javax.naming.directory.SearchResult sObj =
                (javax.naming.directory.SearchResult)obj;
            return NamingFactory.newAttributes(sObj.getAttributes());
        }
    
        /**
         * gets the key corresponding to INITIAL_CONTEXT_FACTORY.
         * @return the key.
         */
        public final String initialContextFactoryKey() {
            return "java.naming.factory.initial";
        }
        
        /**
         * gets the key corresponding to PROVIDER_URL.
         * @return the key.
         */ 
        public final String providerUrlKey() {
            return "java.naming.provider.url";
        }
        
        /**
         * gets the key corresponding to REFERRAL.
         * @return the key.
         */
        public final String referralKey() {
            return "java.naming.referral";
        }
        
        /**
         * gets the key corresponding to SECURITY_AUTHENTICATION.
         * @return the key.
         */
        public final String securityAuthenticationKey() {
            return "java.naming.security.authentication";
        }
        
        /**
         * gets the key corresponding to SECURITY_CREDENTIALS.
         * @return the key.
         */ 
        public final String securityCredentialsKey() {
            return "java.naming.security.credentials";
        }
        
        /**
         * gets the key corresponding to SECURITY_PRINCIPAL.
         * @return the key.
         */
        public final String securityPrincipalKey() {
            return "java.naming.security.principal";
        }
          
        /**
         * gets the key corresponding to SECURITY_PROTOCOL.
         * @return the key.
         */
        public final String securityProtocolKey() {
            return "java.naming.security.protocol";
        }  
    }
}
