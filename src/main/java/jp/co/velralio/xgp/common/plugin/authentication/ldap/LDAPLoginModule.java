package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import java.io.IOException;
import java.security.Principal;
import java.util.Hashtable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.LDAPHelper;
import jp.co.velralio.xgp.common.authentication.LDAPPrincipal;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.Name;
import jp.co.velralio.xgp.common.authentication.naming.NameParser;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXNameCallback;

public class LDAPLoginModule extends AbstractLoginModule {

    protected boolean doLogin() throws LoginException {
        TimeStamp.log("LDAP authentication...");
        
        Callback callbacks[] = new Callback[2];
        callbacks[0] = new GSNXNameCallback("User name");
        callbacks[1] = new PasswordCallback("Password", false);
        String user_name = "";
        String password = null;
	
        try {
            getCallbackHandler().handle(callbacks);
            user_name = ((GSNXNameCallback)callbacks[0]).getName();
            
            if ( ((PasswordCallback)callbacks[1]).getPassword() != null) {
                password =  String.valueOf(((PasswordCallback)callbacks[1]).getPassword());
            }
        } catch (java.io.IOException ioe) {
            AuthenticationLog.debug("IOException occurred.", ioe);
            LoginException le = new LoginException("IOException " + ioe.getMessage());
            ExceptionHelper.initCause(le, ioe);
            throw le;
        } catch (UnsupportedCallbackException e) {
            LoginException le = new LoginException(
                    "Error:" + e.getCallback().toString() + " not available to gather authentication informations from the user");
            AuthenticationLog.debug(le.getMessage(), e);
            ExceptionHelper.initCause(le, e);
            throw le;
        }
        
        this.debug("user input=", user_name);
        
        if ("".equals(user_name)) {
            throw new LoginException("Illegal user name");
        }
        if (this.getBooleanOption("disallow_empty_password") &&  "".equals(password)) {
            throw new LoginException("Illegal password");
        }
        
        String realUserName = getRealUserName(user_name);
        this.debug("Real user name=", realUserName);
        
        LDAPServer server = new LDAPServer(getProfileId(), "localdomain");
        
        DirectoryConnector connector = new DirectoryConnector(server);
        
        String providerUrl = getStringOption("providerUrl");
        try {
            Hashtable env = LDAPHelper.createDirContextEnvironment(providerUrl);
            
            TimeStamp.log("User authentication...");
            DirContext context = connector.createDirContext(
                    env, 
                    realUserName, 
                    password, 
                    this.getBooleanOption("ssl_enabled"),
                    this.getBooleanOption("start_tls_enabled"));
            try {
                checkBind(context, realUserName, password);
            } finally {
                context.close();
            }
            
            _userPrincipals = new Principal[]{new LDAPPrincipal(realUserName)};
            this.debug("Principal=", realUserName);
            
            if (triesFirstPass() || usesFirstPass()) {
                saveName(realUserName);
                savePassword(((PasswordCallback)callbacks[1]).getPassword());
            }
            setLoginSucceeded(true);
            TimeStamp.log("LDAP authentication succeeded");
            return true;
        } catch (NamingException e) {
            if ("AUTHENTICATION".equals(e.getDetail())) {
                AuthenticationLog.debug("Login failed.", e);
                LoginException le = new LoginException("Error:Login failed!\nCause by:" + e.getMessage());
                ExceptionHelper.initCause(le, e);
                TimeStamp.log("LDAP authentication failed - " + e.getMessage());
                throw le;
            } else {
                AuthenticationLog.debug("NamingException occurred.", e);
                LoginException le = new LoginException("Error:Can not login!\nCause by:" + e.getMessage());
                ExceptionHelper.initCause(le, e);
                TimeStamp.log("LDAP authentication failed - " + e.getMessage());
                throw le;
            }
        } catch (IOException ioe) {
            AuthenticationLog.debug("Failed to access LDAP server - " + providerUrl, ioe);
            LoginException le = new LoginException("Error:Can not login!\nCause by:" + ioe.getMessage());
            ExceptionHelper.initCause(le, ioe);
            TimeStamp.log("LDAP authentication failed - " + ioe.getMessage());
            throw le;
        }
    }
    
    
    private void checkBind(DirContext context, String name, String password) throws NamingException {
        if (!"".equals(password)) {
            context.getAttributes("");
            
        } else {
            // With a blank password, verify that the user's entry can be read.
            Object paramName = null;
            try {
                NameParser parser = context.getNameParser("");
                Name contextName = parser.parse(context.getNameInNamespace());
                AuthenticationLog.debugParam("context DN: ", contextName);
                
                Name checkingName = parser.parse(name);
                if (checkingName.startsWith(contextName)) {
                    checkingName = checkingName.getSuffix(contextName.size());
                }
                paramName = checkingName;
            } catch (NamingException e) {
                AuthenticationLog.warn("Failed to get NameParser.", e);
                paramName = name;
            }
            AuthenticationLog.debugParam("Checking DN: ", paramName);
            
            Attributes attributes = context.getAttributes(paramName);
            if (null == attributes.get("ObjectClass")) {
                throw NamingFactory.newNamingException(
                        "javax.naming.AuthenticationException", 
                        "Authentication information was invalid");
            }
        }
    }
    

    private String getRealUserName(String inputUserName) throws LoginException {
        StringBuffer nameBuff = new StringBuffer();
        
        String authMode = getStringOption("proxy_authentication");
        
        if ("proxy_user".equals(authMode)) {
            // Bind method is "proxy user ".
            AuthenticationLog.debug("proxy user bind...");
            try {
                String dn = getLoginUserDN(inputUserName, true);
                nameBuff.append(dn);
                TimeStamp.log("Proxy authentication succeeded");
            } catch (LoginException e) {
                TimeStamp.log("Proxy authentication failed - " + e.getMessage());
                throw e;
            }
            
        } else if ("anonymous_user".equals(authMode)) {
            // Bind method is "anonymous user ".
            AuthenticationLog.debug("anonymous bind...");
            try {
                String dn = getLoginUserDN(inputUserName, false);
                nameBuff.append(dn);
                TimeStamp.log("Proxy authentication succeeded");
            } catch (LoginException e) {
                TimeStamp.log("Proxy authentication failed - " + e.getMessage());
                throw e;
            }
            
        } else {
            // Bind method is none. 
            
            String prefix = getStringOption("auth_name_prefix");
            if (null != prefix) {
                nameBuff.append(prefix);
            }
            nameBuff.append(inputUserName);

            String suffix = this.getStringOption("auth_name_suffix");
            if (null != suffix) {
                nameBuff.append(suffix);
            }
        }
            
        if (!this.getBooleanOption("not_normalize_dn")) {
            try {
                nameBuff = new StringBuffer(LDAPHelper.normalizeDN(nameBuff.toString()));
            } catch (IllegalArgumentException e) {
                AuthenticationLog.debug("Illegal DN:" + inputUserName);
                throw new LoginException("Illegal user name");
            }    		
        }            
        return nameBuff.toString();
    }
    
    
    private String getLoginUserDN(String name, boolean isProxyUser) throws LoginException {
        String baseDn = getStringOption("base_dn");
        String providerController = getStringOption("providerUrl");
        String providerUrl = providerController.substring(0, providerController.lastIndexOf('/') + 1) + baseDn;
        AuthenticationLog.debug("ProviderURL=" + providerUrl);
        
        DirContext ctx = null;
        boolean sslEnabled = this.getBooleanOption("ssl_enabled");
        boolean startTlsEnabled = this.getBooleanOption("start_tls_enabled");
        Hashtable env = LDAPHelper.createDirContextEnvironment(providerUrl);

        LDAPServer server = new LDAPServer(getProfileId(), "localdomain");
        DirectoryConnector connector = new DirectoryConnector(server);
        
        try {
            TimeStamp.log("Proxy authentication...");
            if (isProxyUser) {
                String proxyName = getStringOption("proxy_username");
                String proxyPWD = getStringOption("proxy_password");
                if (proxyPWD == null) proxyPWD = "";
                ctx = connector.createDirContext(
                        env, 
                        proxyName, 
                        proxyPWD, 
                        sslEnabled, 
                        startTlsEnabled);
            } else {
                ctx = connector.createDirContext(
                        env, 
                        sslEnabled, 
                        startTlsEnabled);
            }

            String searchFilter = getStringOption("proxy_search_filter");
            searchFilter = ProfileUtil.replace(searchFilter, "^", escapeFilterValue(name));
            AuthenticationLog.debug("filter is " + searchFilter);
            Object controls = 
                JNDIWrapper.newSearchControls(0L, 2);
            JNDIWrapper.setReturningAttributes(controls, new String[]{});
            NamingEnumeration ne = ctx.search("", searchFilter, controls);
                
            if (ne.hasMoreElements()) {
                String entryName = JNDIWrapper.getName(ne.next());
                if (ne.hasMoreElements()) {
                    ne.close();
                    SystemLog.writeError("", "platform", "LDAP Plug-in", "", 10900103, 0, "");
                    throw new LoginException("Two or more users named " + name + " were found");
                }
                
                NameParser parser = ctx.getNameParser("");
                Name contextName = parser.parse(ctx.getNameInNamespace());
                Name entryDN = parser.parse(entryName);
                return entryDN.toString() + "," + contextName.toString();

            } else {
                throw new LoginException("Can not find login user by "
                    + (isProxyUser ? "proxy user" : "anonymous user"));
            }
        } catch (java.io.IOException ioe) {
            AuthenticationLog.debug("Failed to access LDAP server - " + providerUrl, ioe);
            LoginException le = new LoginException("Can not login!\nCause by:" + ioe.getMessage());
            ExceptionHelper.initCause(le, ioe);
            throw le;
        } catch (NamingException e) {
            if ("AUTHENTICATION".equals(e.getDetail())) {
                AuthenticationLog.debug("Login failed.", e);
                LoginException le = new LoginException( "Login failed!\nCause by:" + e.getMessage());
                ExceptionHelper.initCause(le, e);
                throw le;
            } else {
                AuthenticationLog.debug("NamingException occurred.", e);
                LoginException le = new LoginException("Can not login!\nCause by:" + e.getMessage());
                ExceptionHelper.initCause(le, e);
                throw le;
            }
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ne) {
                    AuthenticationLog.debug("Can not close ctx", ne);
                }
            }
        }
    }
    
    
    /** Escapes the special characters of an LDAP search filter value. */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\': escaped.append("\\5c"); break;
            case '*': escaped.append("\\2a"); break;
            case '(': escaped.append("\\28"); break;
            case ')': escaped.append("\\29"); break;
            case '\u0000': escaped.append("\\00"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
