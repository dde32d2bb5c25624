package jp.co.velralio.xgp.common.authentication;

import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * IdPやSPの認証・既成に利用するサーバーを表す抽象クラスです．<p>
 * サーバーに接続するために必要となるパラメータが設計されています．<p>
 * 具象サービスクラスでは，このクラスの下位にサーバーの種類を意味する具象クラスを設け，さらにそのサーバーを参照するプロバイダーの
 * <code>Profile</code>を受け取り，実際に接続するために必要なパラメータを保持してください．<p>
 */
public abstract class ConnectionServer {

    /**
     * 認証/既成プロバイダーの<code>Profile</code>を保持します．
     */
    private final Profile profile;
    /**
     * Provider type used to look up the profile; kept so getAuthType() returns the same value the
     * lookup used.
     */
    private final String authType;

    /**
     * 認証・既成用のサーバーのドメイン名を保持します．
     */
    private final String domainName;

    /**
     * IdPやSPの認証・既成に利用するサーバーを表す抽象クラスの
     * コンストラクタです．<p>
     * この<code>ConnectionServer</code>を生成・保持するクラス（具象サービスクラス）は，
     * IdPやSPの認証プロバイダーが保持する<code>Profile</code>を受け取ること．<p>
     *
     * @param profileId value of id. when profileId is null,throws NullPointerException.
     * @param authType authentication type. when authType is null,throws NullPointerException.
     * @param domainName value of domain name.
     *
     * @throws IllegalArgumentException if specified profile is not found.
     * @throws NullPointerException if some parameters are null.
     */
    protected ConnectionServer(String profileId, String authType, String domainName) {

        // domainName is not checked, so it may be null; only the two values needed for the profile
        // lookup are required.
        if (profileId == null || authType == null) {
            throw new NullPointerException("some parameters are null");
        }

        // Profileの取得
        this.profile = ProfileUtil.getProfile(profileId, authType);
        // A null from the lookup means no profile matches this id and type, so construction fails
        // instead of leaving a server without a profile.
        if (this.profile == null) {
            throw new IllegalArgumentException("specified profile is not found");
        }

        this.authType = authType;

        this.domainName = domainName;
    }

    /**
     * 認証結果として許容されるか判断します．<p>
     * 本メソッドは，<code>getConnects()</code>メソッドで取得される接続文字列の接続先の
     * <code>Server</code>からの返信文字列を受け取り，許容する場合にはtrueを，
     * 許容しない場合にはfalseを返します．<p>
     *
     * @param result サーバーからの返信文字列
     * @return result true/false
     */
    public abstract boolean success(String result);

    /**
     * Profileを取得します．
     * @return Profile
     */
    public final Profile getProfile() {
        return this.profile;
    }

    /**
     * プロバイダのタイプを取得します．
     * @return 認証タイプ
     */
    public final String getAuthType() {
        return this.authType;
    }

    /**
     * 認証・既成用のサーバーのドメイン名を取得します．
     * @return 認証・既成用のサーバーのドメイン名
     */
    public final String getDomainName() {
        return this.domainName;
    }

    /**
     * <code>ConnectionServer</code>が作る接続の種類（文字列）を返します．<p>
     * 戻り値は，文字列の配列です．作成する接続が1種類なら要素数1の配列を返すこと．<p>
     *
     * @return connectServers 接続文字列の配列
     */
    public abstract String[] getConnects();

    /**
     * 接続タイムアウト時間を返します．<p>
     *
     * @return 接続タイムアウトミリ秒値
     */
    public abstract Long getConnectionTimeout();
}
