/*
 * Limits an Active Directory domain's connection settings to one given host. The connect list and
 * primary address are reduced to that host, and the provider URL has each configured server
 * address replaced by the host. success() reports true without writing anything to the profile.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * 指定されたホストのみに接続するActiveDirectoryの情報を保持するクラス
 */
public final class ActiveDirectoryServerNoRetry extends ActiveDirectoryServer {
    /** 接続ホストアドレス */
    private final String hostName;
    /** プロバイダ URL */
    private final String providerURL;

    /**
     * コンストラクタ.
     * @param hostName ホストアドレス
     * @param profileId プロファイルID
     * @param domainName ドメイン名
     */
    public ActiveDirectoryServerNoRetry(String hostName, String profileId, String domainName) {
        // The parent reads the profile before the host check, so a null hostName still causes the
        // profile to be read.
        super(profileId, domainName);
        
        if (hostName == null) {
            throw new NullPointerException("hostName is null");
        }
        
        this.hostName = hostName;
        
        // super is used to get the configured server list rather than the single-host list this
        // class returns.
        String[] connects = super.getConnects();

        String oldURL = super.getProviderURL();
        
        String newURL = oldURL;

        for (int i = 0; i < connects.length; i++) {
            String replaced = ProfileUtil.replace(newURL, connects[i], hostName);
            // 置換結果がnullまたは空の場合、置換をせずに次のループへ
            if (replaced == null || replaced.equals("")) {
                continue;
            }
            
            newURL = replaced;            
        }
        
        // newURLをproviderURLに代入
        this.providerURL = newURL;
    }

    /**
     * コンストラクタで設定された接続ホストアドレスを接続するDCリストとして返す。
     * @return DCリスト
     */
    public String[] getConnects() {
        // A new array is returned on each call, so callers cannot change the stored host.
        return new String[] { this.hostName };
    }

    /**
     * コンストラクタで設定された接続ホストアドレスを返す。
     * @return Masterアドレス
     */
    public String getPrimary() {
        return this.hostName;
    }

    /**
     * 接続先を接続ホストアドレスに置き換えたprovider URLを返す。
     * @return provider URL
     */
    public String getProviderURL() {
        return this.providerURL;
    }

    /**
     * 常にtrueを返す。
     * @param connector 接続元ホスト（使用しない）
     * @return Profile更新フラグ
     */
    public boolean success(String connector) {
        // リトライを行わないのでtrueを返す
        return true;
    }
}
