/*
 * Reads and writes the proxy login user name, password and search filter in an authentication
 * profile. Each setter ignores null, so passing null leaves the stored value unchanged rather than
 * clearing it. The password goes through the profile's encrypted property store as UTF-8 bytes
 * under the LDAPConfirm type, the same entry LDAPProvider.setUpProfile reads.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.common.authentication.Profile;

/**
 * LDAPに関するの設定。
 */
public class ProxySetting
{
    private final Profile profile;

    /**
     * Rejects null up front so every accessor can use the profile without checking it.
     */
    public ProxySetting(Profile profile)
    {
        if (profile == null)
        {
            throw new NullPointerException("profile is null");
        }
        this.profile = profile;
    }

    /**
     * 代理ログインユーザ名のセット
     *
     * @param userName 代理ログインユーザー名
     */
    public void setUserName(String userName)
    {
        if (userName != null)
        {
            this.getProfile()
                    .setAuthenticationProperty(
                            LDAPConfiguration.AuthenticationProperty.PROXY_USERNAME.getName(),
                            userName);

        }
    }

    /**
     * 代理ログインパスワードをセット
     *
     * @param password 代理ログインパスワード
     */
    public void setPassword(String password)
    {
        if (password != null)
        {
            byte[] bytes;

            try
            {
                // Encoded as UTF-8 to match the decoding in getPassword; the platform charset is
                // used only if UTF-8 is reported unsupported.
                bytes = password.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                bytes = password.getBytes();
            }

            if (bytes != null)
            {
                this.getProfile().setEncryptedAuthenticationProperty(
                        "LDAPConfirm",
                        "proxy_password", bytes);
            }
        }
    }

    /**
     * ユーザ情報検索のためのフィルターをセット
     *
     * @param searchFilter ユーザ情報検索のためのフィルター
     */
    public void setSearchFilter(
            String searchFilter)
    {
        if (searchFilter != null)
        {
            this.getProfile()
                    .setAuthenticationProperty(
                            LDAPConfiguration.AuthenticationProperty.PROXY_SEARCH_FILTER.getName(),
                            searchFilter);
        }
    }

    /**
     * 代理ログインユーザー名を応答
     *
     * @return 代理ログインユーザー名
     */
    public String getUserName()
    {
        return (String) this.getProfile()
                .getAuthenticationProperty(
                        LDAPConfiguration.AuthenticationProperty.PROXY_USERNAME.getName());
    }

    /**
     * 代理ログインパスワードを応答
     *
     * @return 代理ログインパスワード
     */
    public String getPassword()
    {
        // Returns null when no password has been stored; otherwise the bytes are decoded as UTF-8,
        // with the platform charset as fallback.
        byte[] buff = this.getProfile().getEncryptedAuthenticationProperty(
                "LDAPConfirm",
                "proxy_password");

        if (null != buff)
        {
            String password;

            try
            {
                password = new String(buff, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                password = new String(buff);
            }

            return password;
        }

        return null;
    }

    public String getSearchFilter()
    {
        return (String) this.getProfile().getAuthenticationProperty(
                LDAPConfiguration.AuthenticationProperty.PROXY_SEARCH_FILTER.getName());
    }

    /**
     * Package-private so classes in this package can reach the wrapped profile.
     */
    Profile getProfile()
    {
        return this.profile;
    }
}
