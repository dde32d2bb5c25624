/*
 * Holds a Kerberos-authenticated name, an authentication profile ID and a wrapped proxy principal.
 * The constructor rejects null arguments and any profile ID that does not resolve to an
 * ActiveDirectoryConfirm profile. Domain, user name and password are never stored: each call
 * builds a new ProxySetting from the profile looked up again by ID. getName and toString return
 * the authenticated name.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Principal;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * Microsoft ActiveDirectory(KDC)を用いた利用者認証(アンコン)済のユーザ情報です。
 */
public class ActiveDirectoryPrincipal implements ProxyPrincipal {

    /**
     * シリアルバージョンIDです。
     */
    private static final long serialVersionUID = -9088437912644672344L;

    /**
     * 認証済のユーザ名です。
     */
    private final String name;

    /**
     * 認証プロファイルのプロファイルIDです。
     */
    private final String profileId;

    /**
     * プロキシ（委譲先）のユーザ情報です。
     */
    private final Principal proxyPrincipal;

    /**
     * 指定されたユーザ名、プロファイルID、プロキシ（委譲先）のユーザ情報を保持する構築オブジェクトです。
     *
     * @param name
     *            ユーザ名
     * @param profileId
     *            プロファイルID
     * @param principal
     *            プロキシ（委譲先）のユーザ情報
     *
     */
    ActiveDirectoryPrincipal(final String name, final String profileId,
            final Principal principal) {
        // All three values appear in the message, which shows which of them was null.
        if (name == null || profileId == null || principal == null) {
            throw new NullPointerException("some parameters are null. "
                    + name + ", " + profileId + ", " + principal);
        }

        // The profile ID is checked when the object is built, so an unknown ID fails here rather
        // than on a later getter call.
        if (getProfile(profileId) == null) {
            throw new IllegalArgumentException("authentication profile is invalid.");
        }

        this.name = name;
        this.profileId = profileId;
        this.proxyPrincipal = principal;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // toString returns the same value as getName, so logs show the authenticated name.
        return this.getName();
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.ProxyPrincipal#getDomain()
     */
    public String getDomain() {
        // ドメイン名はプロファイルIDからのみ生成されるようにする。
        return ActiveDirectoryPrincipal.this.getProxySetting().getDomainName();
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.ProxyPrincipal#getPassword(java.security.Key)
     */
    public String getPassword(final Key key) throws GeneralSecurityException {
        // パスワードはプロファイルIDからのみ生成されるようにする。
        return ActiveDirectoryPrincipal.this.getProxySetting().getPassword();
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.ProxyPrincipal#getPrincipal()
     */
    public Principal getPrincipal() {
        // The same instance passed to the constructor is returned.
        return ActiveDirectoryPrincipal.this.proxyPrincipal;
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.ProxyPrincipal#getUserName()
     */
    public String getUserName() {
        // 利用者名はプロファイルIDからのみ生成されるようにする。
        return ActiveDirectoryPrincipal.this.getProxySetting().getUserName();
    }

    /* (non-Javadoc)
     * @see java.security.Principal#getName()
     */
    public String getName() {
        return ActiveDirectoryPrincipal.this.name;
    }

    /**
     * 指定プロファイルIDから認証プロファイル情報を取得します。
     *
     * @param profileId
     *            プロファイルID
     * @return 認証プロファイル情報
     */
    Profile getProfile(final String profileId) {
        // The lookup always uses the fixed auth type, so only an ActiveDirectoryConfirm profile
        // can be returned.
        return ProfileUtil.getProfile(profileId,
                "ActiveDirectoryConfirm");
    }

    /**
     * プロキシ（委譲先）のユーザ情報を取得するProxySettingを生成します。
     *
     * @return プロキシ設定
     */
    private ProxySetting getProxySetting() {
        // A new setting is built on each call, so the getters follow the profile's current values
        // and nothing is cached between calls.
        return new ProxySetting(getProfile(this.profileId));
    }

}
