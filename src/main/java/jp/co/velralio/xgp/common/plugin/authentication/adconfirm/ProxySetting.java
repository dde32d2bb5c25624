/*
 * Gives typed access to the proxy account that searches Active Directory, keeping nothing but the
 * Profile it reads from and writes to. The user name, domain and search filter are plain
 * authentication properties with keys prefixed "ActiveDirectoryConfirm:". The password is stored
 * as encrypted UTF-8 bytes. Every setter ignores null, so a stored value cannot be cleared through
 * this class.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.common.authentication.Profile;

/**
 * <p>ProxySettingクラス。</p>
 */
public class ProxySetting {

    /** プロファイル. */
    private final Profile profile;

    /** プレフィックス. */
    private static final String PREFIX = "ActiveDirectoryConfirm:";

    /** ユーザ名のキー. */
    private static final String USER_NAME = "proxy_user_name";

    /** パスワードのキー. */
    private static final String PASSWORD = "proxy_password";

    /** ドメイン名のキー. */
    private static final String DOMAIN_NAME = "proxy_domain_name";

    /** 検索フィルターのキー. */
    private static final String SEARCH_FILTER = "proxy_search_filter";

    /**
     * コンストラクタ.
     * @param profile プロファイル
     * @throws NullPointerException profile is null
     */
    public ProxySetting(Profile profile) {
        // A null profile is rejected at once, so every later accessor can use the profile without
        // a check.
        if (profile == null) {
            throw new NullPointerException("profile is null");
        }
        this.profile = profile;
    }

    /**
     * ユーザ名を設定する。
     * @param name ユーザ名
     */
    public void setUserName(String name) {
        // A null name is ignored and any stored name is kept.
        if (name != null) {
            getProfile().setAuthenticationProperty(PREFIX + USER_NAME, name);
        }
    }

    /**
     * パスワードを設定する。
     * @param password パスワード
     */
    public void setPassword(String password) {
        if (password != null) {
            byte[] bytes;
            try {
                // UTF-8 is supported on every Java platform, so the fallback to the platform's
                // default charset is not expected to run.
                bytes = password.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = password.getBytes();
            }
            if (bytes != null) {
                // The password is stored in the encrypted store under the plugin name and the bare
                // key, without the prefix used for the other values.
                getProfile().setEncryptedAuthenticationProperty(
                        "ActiveDirectoryConfirm", PASSWORD, bytes);    
            }
        }
    }

    /**
     * ドメイン名を設定する。
     * @param domainName ドメイン名
     */
    public void setDomainName(String domainName) {
        if (domainName != null) {
            getProfile().setAuthenticationProperty(PREFIX + DOMAIN_NAME, domainName);
        }
    }

    /**
     * 検索フィルターを設定する。
     * @param filter 検索フィルター
     */
    public void setSearchFilter(String filter) {
        if (filter != null) {
            getProfile().setAuthenticationProperty(PREFIX + SEARCH_FILTER, filter);
        }
    }

    /**
     * ユーザ名を取得する。
     * @return ユーザ名
     */
    public String getUserName() {
        return (String)getProfile().getAuthenticationProperty(PREFIX + USER_NAME);
    }

    /**
     * パスワードを取得する。
     * @return パスワード
     */
    public String getPassword() {
        byte[] bytes = getProfile().getEncryptedAuthenticationProperty(
                "ActiveDirectoryConfirm", PASSWORD);
        if (bytes != null) {
            String password;
            try {
                // Decoding uses UTF-8 to match the encoding in setPassword.
                password = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                password = new String(bytes);
            }
            return password;
        }

        // null means no password is stored.
        return null;
    }

    /**
     * ドメイン名を取得する。
     * @return ドメイン名
     */
    public String getDomainName() {
        return (String)getProfile().getAuthenticationProperty(PREFIX + DOMAIN_NAME);
    }

    /**
     * 検索フィルターを取得する。
     * @return 検索フィルター
     */
    public String getSearchFilter() {
        return (String)getProfile().getAuthenticationProperty(PREFIX + SEARCH_FILTER);
    }

    /**
     * プロファイルを取得する。
     * @return プロファイル
     */
    Profile getProfile() {
        return this.profile;
    }

    /**
     * AD へ接続するためのユーザ名(ドメイン名形式)を返す.
     * @return ユーザー名(ドメイン名形式)
     */
    String getUserPrincipalName() {
        String domainName = getDomainName()!=null ? getDomainName() : getDefaultRealm();
        if (domainName != null && domainName.length() > 0) {
            return new StringBuffer()
                .append(getUserName())
                .append("@")
                .append(domainName.toUpperCase())
                .toString();
        } else {
            return getUserName();
        }
    }

    /**
     * default_realm を取得する。
     * @return realm
     */
    private String getDefaultRealm() {
        // The realm is read from the Kerberos libdefaults setting in the profile's
        // ActiveDirectoryConfirm properties.
        return (String)getProfile().getAuthenticationProperty(
                "ActiveDirectoryConfirm", "krb:libdefaults:default_realm");
    }
}
