/*
 * Authenticates a user against Active Directory as a JAAS login module, using the SSDK Kerberos
 * client. initialize loads the profile named in the options and takes the account name and
 * password from it. login asks the callback handler for a domain and runs LoginAction, which
 * configures and logs in the shared client and, on success, records the server in the JAAS shared
 * state. commit reads that server back as the KDC, adds the client's token to the subject and
 * swaps in the principal found by an LDAP search on a copy of the subject. logout and abort end
 * the client session, and logout also removes what commit added.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.ssdk.common.Property;
import jp.co.velralio.ssdk.common.SsdkClient;
import jp.co.velralio.ssdk.common.SsdkClientException;
import jp.co.velralio.ssdk.kerberos.KerberosClient;
import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClientSsdk;
import jp.co.velralio.xgp.common.authentication.krb5.SsdkToken;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXLoginModule;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXNameCallback;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXTextInputCallback;

/**
 * ユーザーの本人確認を行います。<br>
 * 
 *
 */
public class ActiveDirectoryLoginModuleSsdk implements GSNXLoginModule {
	
	/**
	 * Kerberos client shared by login, commit, abort and logout; LoginAction replaces it with a
	 * fresh instance after a timeout, and setLoginModule can swap it.
	 */
	private KerberosClient lm = new KerberosClient();
	
	private LdapBind bind = new LdapBind();

	private Subject subject;

	private CallbackHandler callbackHandler;

	/**
	 * JAAS state shared by the modules of one login; it carries the authenticated server from
	 * LoginAction to commit under KEY_AUTHENTICATED.
	 */
	private Map sharedState;

	/**
	 * Built from the profile in initialize; it supplies the account credentials for the Kerberos
	 * login and is passed on to the LDAP search.
	 */
	private ProxySetting setting;
	
	/** The token and principal that commit added to the caller's subject; logout removes them. */
	private SsdkToken committedToken;

	private ProxyPrincipal committedPrincipal;
	
	/**
	 * Taken from the profile, not from the callbacks: the Kerberos login always uses these account
	 * credentials, and password is what login hands to executeAction.
	 */
	private String username;

	private String password;
	
	private Map options;

	/**
	 * 共有状態に認証済みサーバーを格納するキーです。
	 */
	static final String KEY_AUTHENTICATED = "jp.co.velralio.xgp.common.plugin.authentication.adconfirm.authenticated";

	
    // JAAS から呼ばれるメソッド群

    public boolean abort() throws LoginException {
    	// Only ends the client session and leaves the subject untouched; an SSDK failure surfaces
    	// as a LoginException that carries only its message.
    	try {
			return lm.logout();
		} catch (SsdkClientException e) {
			throw new LoginException(e.getMessage());
		}
    }

    /**
     * Must follow a successful login, since the token comes from the client session and the KDC
     * from the shared state that LoginAction filled.
     */
    public boolean commit() throws LoginException {

    	// kerberos token
    	committedToken = new SsdkToken(lm.getSsdkToken());
    	// committedToken keeps this exact instance so that logout can remove it again.
    	subject.getPrivateCredentials().add(committedToken);

        String kdc = (String) sharedState.get(KEY_AUTHENTICATED);
        if(kdc == null) {
            throw new LoginException("KDC cannot be specified.");
        }
        
        // The search works on a serialized copy of the subject, so changes it makes there do not
        // reach the caller's subject; the name and domain are requested again from the callback
        // handler.
        ProxyPrincipal p = searchLoginUser(copy(subject), kdc,
                                           callbackHandler, setting);
        if(p != null) {
            // Any principal equal to the one the proxy wraps is removed first, so the subject ends
            // up holding the wrapper instead of both.
            subject.getPrincipals().remove(p.getPrincipal());
            subject.getPrincipals().add(p);
            committedPrincipal = p;
            return true;
        } else {
            return false;
        }
    }

    /**
     * LoginAction also calls this after a timeout; it only overwrites fields and reloads the
     * profile, so repeated calls just refresh the state.
     */
    public final void initialize(
        Subject subject,
        CallbackHandler callbackHandler,
        Map sharedState,
        Map options) {
            
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;

        // The profile id comes from the JAAS options, and the profile is looked up together with
        // the ActiveDirectoryConfirm type.
        String profileId = AbstractSimpleLoginModule.getProfileId(options);
        AuthenticationLog.debug(
            "[ActiveDirectoryLoginModule]Getting profile ID: " +
            profileId);

        Profile prof = ProfileUtil.getProfile(profileId, getAuthType());
        this.setting = new ProxySetting(prof);
        this.username = setting.getUserName();
        this.password = setting.getPassword();
    }

    public boolean login() throws LoginException {
    	
        TimeStamp.log("ActiveDirectory authentication...");
        // Lets the Java GSS layer obtain credentials by itself instead of only from the current
        // subject; the property applies to the whole JVM.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
        
        // プロファイルを取得
        Profile prof = setting.getProfile();
        AuthenticationLog.debug("profile for " + this.getAuthType() + ": " + prof.getId());

        // ドメインを読込み
        GSNXTextInputCallback domain =
            new GSNXTextInputCallback("domain");
        Callback[] callbacks = {domain};
        // Only the domain is requested here; the user name is requested later, in commit.
        handle(callbackHandler, callbacks);
        String domainName = ((GSNXTextInputCallback) domain).getText();
        AuthenticationLog.debug("domainName=" + domainName);

        ActiveDirectoryServer server = new ActiveDirectoryServer(prof.getId(), domainName);
        try {
        	// executeAction receives the server, the domain and the profile password and calls
        	// LoginAction.run; the Boolean it returns is the login outcome.
        	Boolean result = (Boolean)KerberosClientSsdk.executeAction(
        			server, domainName, password,
                    new LoginAction());
            TimeStamp.log("ActiveDirectory authentication succeeded");
            return result.booleanValue();
        } catch(RuntimeException e) {
            TimeStamp.log("ActiveDirectory authentication failed");
            throw e;
        } catch (Exception e) {
            TimeStamp.log("ActiveDirectory authentication failed");
            if(e instanceof LoginException) {
                throw (LoginException) e;
            }
            LoginException le = new LoginException(e.getMessage());
            ExceptionHelper.initCause(le, e);
            throw le;
        } 
    }

    /**
     * Removes only the token and principal that commit recorded, then drops the subject reference
     * before ending the client session.
     */
    public boolean logout() throws LoginException {
    	try {
    		if (committedToken != null) {
    			subject.getPrivateCredentials().remove(committedToken);
    			committedToken = null;
    		}
    		if (committedPrincipal != null) {
    			subject.getPrincipals().remove(committedPrincipal);
    			committedPrincipal = null;
    		}
    		subject = null;
    		return lm.logout();
    	} catch (SsdkClientException kce) {
    		throw new LoginException("KerberosClient#logout Error: " + kce.getMessage());
    	}
    }

    /** 認証方式名を取得します。
     */
    private String getAuthType() {
        return "ActiveDirectoryConfirm";
    }

    private ProxyPrincipal searchLoginUser(
        Subject subject, String kdc, CallbackHandler callbackHandler,
        ProxySetting setting) throws LoginException {

        GSNXNameCallback name =
            new GSNXNameCallback("User name");
        GSNXTextInputCallback domain =
            new GSNXTextInputCallback("domain");
        Callback[] callbacks = {name, domain};
        handle(callbackHandler, callbacks);

        try {
            String nm = name.getName();
            if(nm.indexOf('@') != -1) {
                nm = nm.substring(0, nm.indexOf('@'));
            }
            String domainName = ((GSNXTextInputCallback) domain).getText();

            // A null result makes commit return false; naming failures are rethrown as
            // LoginException with the cause attached.
            return bind.searchUser(subject, kdc, nm, domainName, setting);
        } catch(NamingException e) {
            AuthenticationLog.debug("NamingException occurred.", e);
            LoginException le = new LoginException("NamingException "
                + e.getMessage());
            ExceptionHelper.initCause(le, e);
            throw le;
        }
    }

    /**
     * Wraps both failure kinds of a callback handler in LoginException so that callers handle one
     * exception type; for an unsupported callback, the message names that callback.
     */
    private void handle(CallbackHandler callbackHandler, Callback[] callbacks)
            throws LoginException {

        try {
            callbackHandler.handle(callbacks);

        } catch (IOException e) {
            AuthenticationLog.debug("IOException occurred.", e);
            LoginException le = new LoginException("IOException "
                + e.getMessage());
            ExceptionHelper.initCause(le, e);
            throw le;
        } catch (UnsupportedCallbackException e) {
            AuthenticationLog.debug(
                "Some callback doesn't handled - " +
                e.getCallback().getClass(), e);
            LoginException le = new LoginException("Error:"
                + e.getCallback().toString()
                + " not available to garner authentication information "
                + "from the user");
            ExceptionHelper.initCause(le, e);
            throw le;
        }
    }
    
    /**
     * Makes a deep copy by Java serialization through SubjectAgent; if any step fails, the
     * original subject is returned, so the search then works on the live subject.
     */
    private Subject copy(Subject subject) {
        SubjectAgent obj = SubjectAgent.createObject(subject);

        try {
            return ((SubjectAgent) toObject(toByte(obj))).toSubject();
        } catch(Exception e) {
            AuthenticationLog.debug(e);
            return subject;
        }
    }
    
    /**
     * Closing the object stream also closes the byte stream beneath it; the byte stream is closed
     * directly only when the object stream could not be created.
     */
    private byte[] toByte(Object obj) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(bao);
            out.writeObject(obj);

            return bao.toByteArray();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch(IOException e) {
                    throw e;
                }
            } else {
                try {
                    bao.close();
                } catch(IOException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reverses toByte with the same closing rule; every class in the stream must be loadable, or
     * ClassNotFoundException is thrown.
     */
    private Object toObject(byte[] b) throws IOException,
                                             ClassNotFoundException {
        ByteArrayInputStream bin = new ByteArrayInputStream(b);
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(bin);
            return in.readObject();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(IOException e) {
                    throw e;
                }
            } else {
                try {
                    bin.close();
                } catch(IOException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Runs inside KerberosClientSsdk.executeAction and uses the outer module's client, account
     * name and shared state.
     */
    private class LoginAction implements KerberosClientSsdk.Action {
    	
    	public Object run(String server, String domain, String pass) throws Exception {
        	long sTime = System.currentTimeMillis();
            try {
            	// The JVM Kerberos configuration path is passed to the SSDK under its own
            	// property; it is null when unset, and the File here is only used to log whether
            	// the file exists.
            	String filePath = System.getProperty("java.security.krb5.conf");
            	if( null != filePath ) {
            		File file = new File(filePath);
            		AuthenticationLog.debug("java.security.krb5.conf " + filePath + " => " + file.getAbsolutePath() + " " + file.isFile());
            	} else {
            		AuthenticationLog.debug("java.security.krb5.conf is null.");
            	}
            	HashMap systemProperty = new HashMap();
            	systemProperty.put("jp.co.velralio.ssdk.kerberos.conf", filePath);
            	((SsdkClient)lm).setSystemProperty(systemProperty);

                // Logs in with the profile's account name and the password handed in by
                // executeAction; a failed setup is only logged, and the login is still attempted.
                HashMap loginProperty = Property.createDefaultLoginProperty(username, pass);
            	if( !lm.setup(loginProperty )  ) {
            		AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). "
            								+ "Error: setup failed.");
            	}
            	
            	if (lm.login()) {
            		AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). "
            								+ "succeeded.");
                    // commit later reads this value as the KDC; it is stored only when the client
                    // login succeeds.
                    sharedState.put(KEY_AUTHENTICATED, server);
                    return new Boolean( true);
                } else {
                	AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). "
                							+ "Error: login failed.");
                }

			} catch (Exception e) {
	            long diff = System.currentTimeMillis() - sTime;
	            AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). " +
	            						"server is " + server, e);
	            // isTimeout decides from the exception and the elapsed milliseconds; on a timeout
	            // the session is ended, a new client replaces the old one and initialize reloads
	            // the profile, and the exception is still rethrown.
	            if(KerberosClientSsdk.isTimeout(e, diff)) {
	                AuthenticationLog.debug("timeout occurred.");
	                abort();
	                lm = new KerberosClient();
	                initialize(subject, callbackHandler, sharedState, options);
	            }
	            throw e;
				
			}
            // Reached when the client login returns false without throwing.
            return new Boolean( false );
        }
    }
    
    /**
     * These package-private accessors let code in this package replace the Kerberos client and the
     * LDAP bind.
     */
    void setLoginModule(KerberosClient module) {
        lm = module;
    }

    KerberosClient getLoginModule() {
        return lm;
    }

    void setLdapBind(LdapBind bind) {
        this.bind = bind;
    }
    
}
