/*
 * Resolves the connection settings for one profile and domain when constructed: provider URL,
 * primary server, candidate server list and timeout, read from the profile's authentication and
 * directory properties. With more than one candidate, the stored login timestamp is handed to
 * resetConnectServer before the list is read again. success writes a timestamp and a reordered
 * list back into the profile, where a later constructor reads them.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * LDAPに関する設定
 */
public final class LDAPServer extends DirectoryConnector.Server
{
    private final String providerURL;
    private final String primary;
    private final Long connTimeout;
    /**
     * Not final because the constructor may replace it after resetConnectServer has run.
     */
    private String[] connectServers;

    public LDAPServer(String authenticationId, String domainName)
    {
        super(authenticationId, "LDAPConfirm", domainName);
        this.providerURL = (String) getProfile().getAuthenticationProperty(
                LDAPConfiguration.AuthenticationProperty.PROVIDER_URL.getName());
        String primaryTemp = (String) getProfile().getDirectoryProperty(getDomainName(),
                LDAPConfiguration.DirectoryProperty.PRIMARY_SERVER.getName());
        // Without a configured primary, the host is derived from the provider URL through
        // ProfileUtil.getServerAddress.
        if (primaryTemp == null)
        {
            this.primary = ProfileUtil.getServerAddress(this.providerURL);
        }
        else
        {
            this.primary = primaryTemp;
        }
        String[] connectsTemp = (String[]) getProfile().getDirectoryProperty(
                getDomainName(), LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST.getName());
        // With no configured list the primary alone is the candidate, which also skips the reset
        // step below.
        this.connectServers = (connectsTemp == null ? new String[] { this.primary } : connectsTemp);
        if (this.connectServers.length > 1)
        {
            Long timestamps = (Long) getProfile().getDirectoryProperty(
                    getDomainName(), LDAPConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName());
            // A missing timestamp is passed to the reset as 0L.
            if (timestamps != null)
            {
                super.resetConnectServer(timestamps.longValue());
            }
            else
            {
                super.resetConnectServer(0L);
            }
            // Read again after the reset so this object holds whatever list the profile has then;
            // if the entry is absent, the earlier array is kept.
            String[] tempConnect = (String[]) getProfile()
                    .getDirectoryProperty(getDomainName(), LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST
                            .getName());
            this.connectServers = (tempConnect == null ? connectServers : tempConnect);
        }
        // Null when no timeout is configured, and returned as is by getConnectionTimeout.
        this.connTimeout = (Long) getProfile().getDirectoryProperty(
                getDomainName(), LDAPConfiguration.DirectoryProperty.CONNECTION_TIMEOUT.getName());
    }

    @Override
    public Long getConnectionTimeout()
    {
        return this.connTimeout;
    }

    @Override
    public String[] getConnects()
    {
        return connectServers;
    }

    @Override
    public String getPrimary()
    {
        return this.primary;
    }

    @Override
    public String getProviderURL()
    {
        return this.providerURL;
    }

    /**
     * Returns false without touching the profile when there is one server or none; otherwise
     * records the current time as the login timestamp, stores the list reordered by
     * ProfileUtil.sort around the server that succeeded unless sort returns null, and returns
     * true.
     */
    @Override
    public boolean success(String success)
    {
        if (this.connectServers.length <= 1)
        {
            // タイムスタンプをセットする必要性がないため、何もせず処理終了
            AuthenticationLog.debug("skip timestamp and sort address");
            return false;
        }

        // 接続に成功したサーバを基準にサーバ一覧を並べ替える
        String[] tempServers = ProfileUtil.sort(connectServers, success);
        // タイムスタンプをセットする
        getProfile().setDirectoryProperty(getDomainName(),
                LDAPConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName(),
                new Long(System.currentTimeMillis()));

        if (tempServers != null)
        {
            getProfile().setDirectoryProperty(getDomainName(),
                    LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST.getName(),
                    tempServers);
        }
        return true;
    }

}
