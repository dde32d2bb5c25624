/*
 * Describes where an LDAP profile's domain may connect: a primary server, an ordered list of
 * servers to try, the provider URL and a connection timeout, all read from the profile at
 * construction. When a login succeeds against one of several servers, success stores the time and
 * a reordered list back into the profile. A later instance's constructor then reads that stored
 * list.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * LDAPサーバー用の{@link ConnectionServer}の実装です。
 *
 */
public final class LDAPServer extends DirectoryConnector.Server {

    /** プライマリーサーバーです。 */
    private final String primary;

    /** 接続タイムアウトです。 */
    private final Long connTimeout;

    /** プロバイダーURL (String)です。 */
    private final String providerURL;

    /** 接続サーバーのリストです。 */
    private String[] connectServers;

    public LDAPServer(String profileID, String domainName) {
        super(profileID, "LDAP", domainName);

        this.providerURL = (String) getProfile().getAuthenticationProperty(
                LDAPConfiguration.AuthenticationProperty.PROVIDER_URL
                .getName());

        String max = (String) this.getProfile().getDirectoryProperty(
                getDomainName(),
                LDAPConfiguration.DirectoryProperty.PRIMARY_SERVER
                .getName());
        // The domain's primary-server property takes precedence; without it the server address is
        // derived from the provider URL.
        this.primary =
                max == null ? ProfileUtil.getServerAddress(providerURL) : max;

        this.connectServers = (String[]) this.getProfile()
            .getDirectoryProperty(
                getDomainName(),
                LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST
                .getName());
        // With no server list the primary alone is used, and a single-server list is kept as read.
        // Only a list of two or more is passed to resetConnectServer with the last login time, or
        // 0 when none was stored. The list is then read again from the profile, keeping the
        // earlier list if it is now missing.
        if (connectServers == null) {
            this.connectServers = new String[]{ this.primary };
        }
        else if (connectServers.length > 1) {  // the case of multi connect server
            // reset connect servers from the last login timestamp
            Long loginTimestamp = (Long) getProfile().getDirectoryProperty(getDomainName(),
                    LDAPConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName());
            if (loginTimestamp != null) {
                resetConnectServer(loginTimestamp);
            }
            else {
                resetConnectServer(0L);
            }

            // resolve sorted connect server list
            String[] connectServers = (String[]) getProfile().getDirectoryProperty(
                    getDomainName(),
                    LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST.getName());
            this.connectServers = (connectServers == null ? this.connectServers : connectServers);
        }

        // May be null when the domain sets no timeout.
        this.connTimeout = (Long) getProfile()
                .getDirectoryProperty(
                        getDomainName(),
                        LDAPConfiguration.DirectoryProperty.CONNECTION_TIMEOUT
                        .getName());
    }

    public Long getConnectionTimeout() {
        return this.connTimeout;
    }

    public String[] getConnects() {
        return this.connectServers;
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getProviderURL() {
        return this.providerURL;
    }

    /**
     * Returns false and stores nothing when there is at most one server. Otherwise it records the
     * current time and, when sort returns a list, saves the order computed for the succeeding
     * connector into the profile. This instance's own list is left unchanged.
     */
    public boolean success(String connector) {
        if (this.connectServers.length <= 1) {
            AuthenticationLog.debug("skip timestamp and sort address");
            return false;
        }

        // resolve sorted connect servers
        String[] connectServers = ProfileUtil.sort(this.connectServers, connector);
        // store login success time
        getProfile().setDirectoryProperty(getDomainName(),
                LDAPConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName(),
                new Long(System.currentTimeMillis()));
        // store sorted connect servers
        if (null != connectServers) {
            getProfile().setDirectoryProperty(getDomainName(),
                    LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST.getName(),
                    connectServers);
        }

        return true;
    }
}
