/*
 * Opens a directory context by trying a server's candidate hosts in order, rewriting the provider
 * URL to point at each candidate in turn. DirectoryConnector holds a Server that describes the
 * profile, auth type, domain and candidate list. createDirContext records the host that answered,
 * reports it to the server and commits the profile. Server.resetConnectServer reinitialises the
 * stored server list once the login timeout has passed since a given timestamp.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.Hashtable;

import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.SystemLog;

/**
 * Connects to the directory using server list.
 */
public class DirectoryConnector extends DefaultDirectoryConnector {
    /**
     * Connects server.<br>
     * Connects to the directory using server list.<br>
     */
    public static abstract class Server extends ConnectionServer {
        /**
         * Constructor.
         * @param profile A profile identifier
         * @param authType An authentication type
         * @param domainName A domain name
         */
        protected Server(String profile,String authType,String domainName) {
            super(profile,authType,domainName);
        }
        /**
         * Gets provider url.
         * @return A URL
         */
        public abstract String getProviderURL();
        /**
         * Gets primary.
         * @return A primary name
         */
        public abstract String getPrimary();
        
        /**
         * resets connectServer.<br>
         *  
         * @param timestamp Long
         */
        protected void resetConnectServer(long timestamp){
            // Defaults to 600000 ms when Authentication.loginTimeout is unset. Example: a
            // timestamp 1000 ms old keeps the list, while one 700000 ms old exceeds the timeout
            // and resets it.
            long timeoutMilli = ConfigurationHolder.getConfig().getLong("Authentication.loginTimeout", 600000L);
            long currentTime = System.currentTimeMillis();
            AuthenticationLog.debug("current=" + currentTime + ", timestamp=" + timestamp + ", timeout=" + timeoutMilli);

            if(timeoutMilli < (currentTime-timestamp)){
                AuthenticationLog.debug("login timeout... reset server list");
                ProfileUtil.initAuthServerList(getProfile(), getAuthType(), getDomainName(), true);
            }
        }
    };
    /**
     * Constructor.
     * @param server A server
     */
    public DirectoryConnector(Server server) {
        super(server.getAuthType(), server.getDomainName());
        this.server = server;
    }
    private final Server server;

    /**
     * Host of the last successful connection; it is cleared at the start of each createDirContext
     * call and stays null if no candidate connected.
     */
    private String connectServer;
    public String getConnectServer() {
        return connectServer;
    }

    /**
     * Creates DirContext object.
     * @param dirContextFactory DirContextFactory
     * @param env Environments
     * @return DirContext object
     * @throws NamingException The NamingException
     * @throws IOException IOException
     */
    protected DirContext createDirContext(DirContextFactory dirContextFactory, Hashtable env) throws NamingException, IOException {
        DirContext ret = null;

        if(this.server.getConnectionTimeout() != null){
            // The connection timeout reaches the JNDI LDAP provider as a string property; the
            // caller's env table is modified in place.
            env.put("com.sun.jndi.ldap.connect.timeout", this.server.getConnectionTimeout().toString());
        }

        String url;
        // An explicit URL in env is the starting point; otherwise the server's provider URL is
        // used.
        if(env.containsKey(DirContext.PROVIDER_URL))
            url = (String)env.get(DirContext.PROVIDER_URL);
        else
            url = this.server.getProviderURL();
        connectServer = null;

        String prev = this.server.getPrimary();
        NamingException timeoutException = null;

        for (int i = 0; i < this.server.getConnects().length; ++i) {
            // the previously tried server in the URL is replaced by the next one
            url = ProfileUtil.replace(url, prev, this.server.getConnects()[i]);
            env.put(DirContext.PROVIDER_URL, url);
            AuthenticationLog.debug("connect: " + url);
            try {
                TimeStamp.log("try server=" + this.server.getConnects()[i]);
                ret = dirContextFactory.createContext(env);
                this.connectServer = this.server.getConnects()[i];
                // Success is reported and the profile committed only for the host that connected.
                this.server.success(this.connectServer);
                this.server.getProfile().commit();
                break;
            } catch (NamingException e) {
                // Only failures whose detail is COMMUNICATION move on to the next candidate, and
                // the first one is kept for rethrowing; any other NamingException ends the loop at
                // once.
                if("COMMUNICATION".equals(e.getDetail())){
                    if(timeoutException == null){
                        timeoutException = e;
                    }
                    TimeStamp.log("timeout " + this.server.getConnects()[i] + " - " + e.getMessage());
                    SystemLog.writeError(
                            "",
                            "platform",
                            "Authentication", "",
                            10901001,
                            0,
                            "[" + this.server.getAuthType() + "]" + "connection timeout - " + this.server.getConnects()[i],
                            e
                    );
                    AuthenticationLog.debug("timeout: " + e.getMessage());
                    // prev is updated only here, so it always names the host now embedded in url.
                    prev = this.server.getConnects()[i];
                    if (ret != null) {
                        ret.close();
                    }
                }
                else{
                    throw e;
                }
            } catch (AuthenticationException e) {
                AuthenticationLog.debug(e);
                // An authentication failure stops trying further servers; it is logged, not
                // rethrown.
                break;
            }
        }
        
        // tryにNamingExceptionのtimeoutが一度でも発生して、ret=nullの場合はtimeoutExceptionを投げる
        if(ret == null){
            throw timeoutException;
        }

        return ret;
    }

}
