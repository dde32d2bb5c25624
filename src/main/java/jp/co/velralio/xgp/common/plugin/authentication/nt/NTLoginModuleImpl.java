/*
 * Authenticates a user against an NT domain controller over SMB using jcifs. doLogin gathers the
 * name, password and domain through callbacks, picks the domain's DC from the module options and
 * asks setupDC for the candidate server list. That list comes from the profile and is reset when
 * the last login stamp is older than the configured login timeout. authentication tries each
 * server in turn: a transport failure moves on to the next server, while any other login failure
 * stops the loop. When a server answers, sortConnectServers reorders the profile's list around it,
 * stamps the login time and commits, so later logins start from that server.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import jcifs.Config;
import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;
import jcifs.util.transport.TransportException;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
import jp.co.velralio.xgp.common.authentication.NTLoginModule;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.common.util.SystemLog;

/**
 * NTログインモジュールを提供します．
 * 
 * 
 */
public class NTLoginModuleImpl extends NTLoginModule {

    // /////////////////////////////////////////////////////////////////////////
    // Operation methods.
    // /////////////////////////////////////////////////////////////////////////
    /**
     * 入力値を検証する抽象メソッド.
     * 
     * @return true 成功
     * @exception LoginException 例外
     */
    protected boolean doLogin() throws LoginException {

        TimeStamp.log("NT authentication...");
        // prompt for a name and password
        Callback[] callback = {new NameCallback("User name"), new PasswordCallback("Password", false), new TextInputCallback("domain")};
        String name = "";
        char[] pswd = {};
        String password = "";
        String domain = "";
        try {
            getCallbackHandler().handle(callback);
            name = ((NameCallback) callback[0]).getName();
            domain = ((TextInputCallback) callback[2]).getText();
            // With no password from the handler, pswd stays an empty array, so an empty password
            // is sent to the DC.
            if (((PasswordCallback) callback[1]).getPassword() != null) {
                pswd = ((PasswordCallback) callback[1]).getPassword();
                password = String.valueOf(pswd);
            }
        } catch (IOException e) {
            AuthenticationLog.debug("IOException occurred.", e);
            LoginException le = new LoginException("IOException " + e.getMessage());
            ExceptionHelper.initCause(le, e);
            throw le;
        } catch (UnsupportedCallbackException e) {
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Some callback doesn't handled - " + e.getCallback().getClass(), e);
            }
            LoginException le = new LoginException("Error:" + e.getCallback().toString() + " not available to garner authentication information from the user");
            ExceptionHelper.initCause(le, e);
            throw le;
        }

        // ユーザ認証
        if (null == name || "".equals(name)) {
            // Rejected here when the name is empty, whatever the password, so an anonymous logon
            // never goes on to the DC. An empty password goes on (jcifs refuses a guest logon).
            AuthenticationLog.debug("Failed to authentication. - Invalid user.");
            throw new FailedLoginException("Error: Invalid user.");
        }

        /*
         * ドメイン名に対応する認証サーバを取得する。 ドメイン毎のDCがオプションから取得できればそれを使用する
         */
        String dc = null;
        // The key uses the upper-cased domain, matching the "dc.<DOMAIN>" options written by
        // NTProvider.setUpProfile; domain "corp" looks up "dc.CORP" and falls back to the "dc"
        // option when that key is absent.
        String _key = "dc." + domain.toUpperCase();
        if (getOptions().containsKey(_key))
            dc = getStringOption(_key);
        // ドメイン毎のDCオプション指定が無ければプロファイルのデフォルト使用
        else
            dc = getStringOption("dc"); // デフォルトのDC(プロファイルの"dc."の指定が無ければ使用)
        // initAddress is true so a stale multi-server list may be reset before the servers are
        // tried.
        DC servers = setupDC(getProfileId(), dc, domain, true);

        NtlmPasswordAuthentication npa = new NtlmPasswordAuthentication(domain, name, String.valueOf(pswd));

        try {
            authentication(servers, npa);
            TimeStamp.log("NT authentication succeeded");
        } catch (LoginException e) {
            TimeStamp.log("NT authentication failed - " + e.getMessage());
            throw e;
        }

        // The single principal uses the name jcifs reports for the credentials, not the raw name
        // typed in.
        _userPrincipals = new Principal[1];
        _userPrincipals[0] = new NTPrincipal(npa.getName());

        if (isDebugMode()) {
            logMessage("Principal=" + npa.getName());
        }

        // Name and password are saved for later modules only when one of the first-pass settings
        // is on.
        if (triesFirstPass() || usesFirstPass()) {
            saveName(name);
            savePassword(pswd);
        }

        // ログインの成功
        // true を返す(成功)ことを示す
        setLoginSucceeded(true);
        return true;
    }

    /**
     * Walks the servers in list order and returns on the first successful logon. A
     * TransportException is logged and the next server is tried; any LoginException, including an
     * unknown host or a rejected password, reorders the list around that server and is rethrown
     * without trying the rest.
     */
    private static void authentication(DC servers, NtlmPasswordAuthentication npa) throws LoginException {
        String[] serverList = servers.getList();
        TransportException e1wk = null;
        for (int i = 0; i < serverList.length; i++) {
            try {
                AuthenticationLog.debug("authenticate - " + serverList[i] + ", " + servers.getDomainName());
                AuthenticationLog.debug(npa.getName());
                TimeStamp.log("try dc=" + serverList[i]);
                logon(serverList[i], npa, servers.getTimeout());
                succeeded(servers, serverList[i]);
                return;
            } catch (TransportException te) {
                TimeStamp.log("timeout " + serverList[i] + " - " + te.getMessage());
                SystemLog.writeError("", "platform", "NT Plug-in", "", 10901001, 0,
                        "[NT]connection timeout - " + serverList[i], te);
                AuthenticationLog.debug("TransportException occurred. - " + te.getMessage()
                        + " " + serverList[i]);
                // Only the first transport failure is kept as the cause of the final error.
                if (e1wk == null) {
                    e1wk = te;
                }
            } catch (LoginException e) {
                sortConnectServers(servers, serverList[i]);
                throw e;
            }
        }

        // Reached only when every server failed at transport level: with [a, b] both timing out,
        // the message names "a" and carries a's error.
        LoginException e1 = new LoginException("Error:Can not login to " + serverList[0] + "!\nCause by:" + e1wk.getMessage());
        ExceptionHelper.initCause(e1, e1wk);
        throw e1;
    }

    /**
     * Resolves the host, then gives jcifs the part of the connection timeout left after resolution
     * as its response timeout: a timeout of 10000 with 300 ms spent resolving sets "9700". A null
     * timeout leaves the jcifs setting as it was.
     */
    private static void logon(String host, NtlmPasswordAuthentication npa, Long timeout) throws LoginException, TransportException {
        try {
            long start = System.currentTimeMillis();
            UniAddress auth = UniAddress.getByName(host);
            AuthenticationLog.debug("DC=" + host + "(" + auth + ")");
            if (timeout != null) {
                Config.setProperty("jcifs.smb.client.responseTimeout", String
                        .valueOf(timeout.longValue() - (System.currentTimeMillis() - start)));
            }
            SmbSession.logon(auth, npa);
        } catch (SmbAuthException e) {
            AuthenticationLog.debug("Failed to smb authentication. - " + host, e);
            LoginException e1 = new FailedLoginException("Error:Login failed to " + host + "!\nCause by:" + e.getMessage());
            ExceptionHelper.initCause(e1, e);
            throw e1;
        } catch (UnknownHostException e) {
            AuthenticationLog.debug("Failed to access DC. - " + host, e);
            LoginException e1 = new LoginException("Error:Can not access DC! - " + host + "\nCause by:" + e.getMessage());
            ExceptionHelper.initCause(e1, e);
            throw e1;
        } catch (SmbException e) {
            // A transport root cause is unwrapped and rethrown so that authentication treats it as
            // an unreachable server and fails over.
            if (e.getRootCause() instanceof TransportException) {
                throw (TransportException) e.getRootCause();
            }
            AuthenticationLog.debug("SmbException occurred. - " + host, e);
            LoginException e1 = new LoginException("Error:Can not login to " + host + "!\nCause by:" + e.getMessage());
            ExceptionHelper.initCause(e1, e);
            throw e1;
        }
    }

    /**
     * Picks the server list. With no profile id or no NT profile, the list is just the default DC,
     * and the same happens when the profile has no stored list for the domain. With initAddress
     * set and more than one server, the profile's list is reset through
     * ProfileUtil.initAuthServerList when no login stamp exists or when the stamp is older than
     * Authentication.loginTimeout (600000 ms by default).
     */
    static DC setupDC(String profileId, String defaultDomainController, String domain, boolean initAddress) {
        DC servers;
        Profile profile;
        String[] serverList;
        if (profileId != null) {
            profile = ProfileUtil.getProfile(profileId, "NT");
            if (profile == null) {
                serverList = new String[] { defaultDomainController };
            } else {
                serverList = (String[]) profile.getDirectoryProperty(domain, NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY.getName());
                if (serverList == null) {
                    serverList = new String[] { defaultDomainController };
                }
                if (initAddress && serverList.length > 1) {
                    Long timestamp = (Long) profile.getDirectoryProperty(domain, NTConfiguration.KeyProperty.LOGIN_TIMESTAMP.getName());
                    if (timestamp != null) {
                        long timeout = ConfigurationHolder.getConfig().getLong(
                                "Authentication.loginTimeout",
                                600000L);
                        final long current = System.currentTimeMillis();
                        AuthenticationLog.debug("current=" + current + ", timestamp=" + timestamp + ", timeout=" + timeout);
                        // Example: with the default 600000 and a stamp 700000 ms old, 600000 <
                        // 700000, so the list is reset; a stamp 500000 ms old keeps it.
                        if (timeout < (current - timestamp.longValue())) {
                            ProfileUtil.initAuthServerList(profile, "NT", domain, true);
                        }
                    } else {
                        ProfileUtil.initAuthServerList(profile, "NT", domain, true);
                    }
                } else {
                    AuthenticationLog.debug("skip reset address");
                }
            }
        } else {
            profile = null;
            serverList = new String[] { defaultDomainController };
        }
        servers = new DC(profile, serverList, domain);
        return servers;
    }

    static void succeeded(DC servers, String succeededServer) {
        AuthenticationLog.debug("NTLoginModule succeeded: " + succeededServer);
        sortConnectServers(servers, succeededServer);
    }

    /**
     * Single-server lists are left alone and get no timestamp. Otherwise the server is looked up
     * in the list; if found, ProfileUtil.sort builds the new order from it. With a profile, the
     * login stamp that setupDC checks is written even when the server was not found, and the list
     * only when it was. A failed commit is logged at debug level and not passed on, so the login
     * result does not depend on it.
     */
    static void sortConnectServers(DC servers, String succeededServer) {
        if (servers.getList().length <= 1) {
            AuthenticationLog.debug("skip timestamp and sort address");
            return;
        }
        int index = Arrays.asList(servers.getList()).indexOf(succeededServer);
        String[] sorted = null;
        if (index != -1) {
            sorted = ProfileUtil.sort(servers.getList(), servers.getList()[index]);
        }
        Profile profile = servers.getProfile();
        String domainName = servers.getDomainName();
        if (profile != null) {
            AuthenticationLog.debug("profile id: " + profile.getId());
            profile.setDirectoryProperty(domainName, NTConfiguration.KeyProperty.LOGIN_TIMESTAMP.getName(),
                    new Long(System.currentTimeMillis()));
            if (sorted != null) {
                profile.setDirectoryProperty(domainName, NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY.getName(), sorted);
                AuthenticationLog.debug("sorted dc: " + Arrays.asList(sorted));
            } else {
                AuthenticationLog.debug("sorted dc: null");
            }
            try {
                profile.commit();
            } catch (AuthenticationException e) {
                AuthenticationLog.debug(e);
            }
        }
    }

    /**
     * Holds the profile (null when none was found), the server array and the domain for one login;
     * its constructor is private, so only setupDC creates it. getList hands out the stored array
     * itself.
     */
    static class DC {
        private final Profile profile;

        private final String[] servers;

        private final String domainName;

        private DC(Profile profile, String[] servers, String domainName) {
            this.profile = profile;
            this.servers = servers;
            this.domainName = domainName;
        }

        public Profile getProfile() {
            return profile;
        }

        public String[] getList() {
            return servers;
        }

        public String getDomainName() {
            return domainName;
        }

        /**
         * Returns the connection timeout that NTFailover.updateTimeout stores per domain, or null
         * when there is no profile.
         */
        public Long getTimeout() {
            if (profile == null) {
                return null;
            }
            return (Long) profile.getDirectoryProperty(domainName, NTConfiguration.KeyProperty.CONNECTION_TIMEOUT.getName());
        }
    }
}
