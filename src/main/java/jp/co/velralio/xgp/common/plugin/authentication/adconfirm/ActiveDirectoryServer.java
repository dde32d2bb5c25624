/*
 * Holds the connection settings of one Active Directory domain, read from the profile's directory
 * properties when the object is built. These settings are the provider URL, the primary address,
 * the candidate server list, the connection timeout and the KDC lists of the other domains in the
 * profile. After a connection succeeds, success() writes a login timestamp and a reordered server
 * list back to the profile.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Server;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * 接続するActiveDirectoryの情報を保持するクラス
 */
public class ActiveDirectoryServer extends DirectoryConnector.Server
        implements Krb5Server {
    /** プロバイダーURL */
    private final String providerURL;
    /** Primaryサーバーアドレス */
    private final String primary;
    /** 接続タイムアウト */
    private final Long connTimeout;
    /** 信頼情報キャッシュ */
    private final HashMap trustedDomainInfo = new HashMap();
    /** 接続サーバーリスト */
    private String connectServers[];

    /**
     * コンストラクタ.
     * @param profileId プロファイルID
     * @param domainName ドメイン名
     */
    public ActiveDirectoryServer(String profileId, String domainName) {
        super(profileId, "ActiveDirectoryConfirm", domainName);
        this.providerURL = (String) getProfile().getDirectoryProperty(
                getDomainName(),
                ActiveDirectoryConfiguration.DirectoryProperty.PROVIDER_URL.getName());
        String kdc = (String) getProfile().getDirectoryProperty(getDomainName(),
                ActiveDirectoryConfiguration.DirectoryProperty.MASTER_KDC.getName());

        if (kdc == null) {
            // Without a MASTER_KDC setting, the primary address is the server address taken from
            // the provider URL.
            this.primary = ProfileUtil.getServerAddress(providerURL);
        } else {
            this.primary = kdc;
        }

        this.connectServers = (String[]) getProfile().getDirectoryProperty(
                        getDomainName(),
                        ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName());
        if (connectServers == null) {
            // With no KDC_LIST the only candidate is the primary, so connectServers is never null
            // after this point.
            this.connectServers = new String[] { this.primary };
        }

        // Reordering is needed only when there is more than one candidate server.
        if (this.connectServers.length > 1) {
            Long timestampValue = (Long) getProfile().getDirectoryProperty(getDomainName(),
                    ActiveDirectoryConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName());

            // login_timestampが存在すれば、その値で接続先を設定する
            if (timestampValue != null) {
                // The timestamp is the one success() stores after a login; 0 is used when none was
                // stored.
                resetConnectServer(timestampValue);
            } else {    // 存在しなければ0で接続先を設定
                resetConnectServer(0L);
            }
            
            // KDC_LIST is read again after resetConnectServer. The earlier array is kept only when
            // the property is now absent.
            String[] tmpConnectServer = (String[]) getProfile().getDirectoryProperty(getDomainName(),
                    ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName());
            this.connectServers = tmpConnectServer != null ? tmpConnectServer : this.connectServers;
        }

        // The timeout is null when CONNECTION_TIMEOUT is not set.
        this.connTimeout = (Long) getProfile().getDirectoryProperty(getDomainName(),
                ActiveDirectoryConfiguration.DirectoryProperty.CONNECTION_TIMEOUT.getName());

        // 信頼するドメインをキャッシュに登録
        String[] domainNames = getProfile().getDomainNames();
        for (int i = 0; i < domainNames.length; i++) {
            // The current domain is skipped, so the map holds only other domains.
            if (!domainNames[i].equals(getDomainName())) {
                // 信頼先ドメインのKDCリストのみキャッシュする
                String[] tmpTrustedDomainInfo = (String[]) getProfile().getDirectoryProperty(
                        domainNames[i],
                        ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName());

                // Domains with no KDC list are left out of the cache.
                if (tmpTrustedDomainInfo != null) {
                    this.trustedDomainInfo.put(domainNames[i], tmpTrustedDomainInfo);
                }
            }
        }
    }

    /**
     * DC接続タイムアウト時間を返す。
     * @return タイムアウト時間
     */
    public Long getConnectionTimeout() {
        return this.connTimeout;
    }

    /**
     * 接続するDCのリストを返す。<br>
     * KDCリストが設定されていない場合、Primaryアドレスのみを含むリストを返す。
     * @return DCリスト
     */
    public String[] getConnects() {
        return this.connectServers;
    }

    /**
     * DCのMasterアドレスを返す。
     * @return Masterアドレス
     */
    public String getPrimary() {
        return this.primary;
    }

    /**
     * Profile中のDirectoryPropertyに格納されているprovider URLを返す。
     * @return provider URL
     */
    public String getProviderURL() {
        return this.providerURL;
    }

    /**
     * 接続に成功した場合呼び出される。<br>
     * Profileに設定された情報を更新する。
     * @param connector 接続元ホストアドレス
     * @return Profileを更新するとtrue、更新しなければfalse
     */
    public boolean success(String connector) {
        boolean profileUpdated = false;
        
        // With a single server there is nothing to reorder, so the profile is not touched and
        // false is returned.
        if (this.connectServers.length <= 1) {
            AuthenticationLog.debug("skip timestamp and sort address");
            return profileUpdated;
        }

        // The list is reordered around the server that accepted the connection.
        String[] sortedConnect = ProfileUtil.sort(this.connectServers, connector);

        getProfile().setDirectoryProperty(getDomainName(),
                ActiveDirectoryConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName(),
                    new Long(System.currentTimeMillis()));
        // The timestamp is always written once this point is reached, so any list of two or more
        // servers returns true. This holds even when sort yields null and the stored KDC list is
        // left unchanged.
        profileUpdated = true;
        
        if (sortedConnect != null) {
            getProfile().setDirectoryProperty(getDomainName(),
                    ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName(),
                    sortedConnect);
            profileUpdated = true;
        }

        return profileUpdated;
    }
    
    /**
     * マルチドメイン構成の場合キャッシュされたトラストドメイン情報を取得する。
     * @return 現ドメイン以外のドメイン名とKDCリストのマップ
     */
    public Map getTrustedDomainInfo() {
        // Callers get a read-only view and cannot change the cache through it.
        return Collections.unmodifiableMap(this.trustedDomainInfo);
    }
}
