package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * [概要] クライアント側のクレデンシャルを保持するクラス。
 */
public class ClientCredential implements Credential {
    /** OID */
    private Oid oid;
    /** サービス名 */
    private String serviceName;
    /** ホスト名 */
    private String hostName;
    /** ユーザー名 */
    private String userName;
    /** ユーザーの有効期間(秒) */
    private int userLifetime = 0;
    /** コンテキストの有効期間(秒) */
    private int contextLifetime = 0;
    /** アクションの起動処理クラス */
    private GSSActionLauncher actionLauncher = new GSSActionLauncher();

    /**
     * コンストラクタ
     * @param oid  OID
     * @param hostName  ホスト名
     * @param serviceName  サービス名
     */
    public ClientCredential(Oid oid,String hostName,String serviceName) {
        this.oid = oid;
        this.hostName = hostName;
        this.serviceName = serviceName;
    }

    /**
     * コンストラクタ
     * @param oid  OID
     * @param hostName  ホスト名
     * @param serviceName  サービス名
     * @param userName  ユーザー名
     */
    public ClientCredential(Oid oid,String hostName,String serviceName,String userName) {
        this.oid = oid;
        this.hostName = hostName;
        this.serviceName = serviceName;
        this.userName = userName;
    }

    /**
     * OIDを取得する。
     * @return oid OID
     */
    public Oid getOid() {
        return oid;
    }

    /**
     * サービス名を取得する。
     * @return serviceName サービス名
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * ホスト名を取得する。
     * @return hostName ホスト名
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * ユーザー名を取得する。
     * @return userName ユーザー名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * サービスを表すGSSNameを取得する。
     * @param manager GSSManager
     * @return GSSName
     * @throws GSSException GSSException
     */
    public GSSName getHostBasedServic(GSSManager manager) throws GSSException {
        return manager
                .createName(serviceName + '@' + hostName,
                        GSSName.NT_HOSTBASED_SERVICE, oid);
    }

    /**
     * ユーザーを表すGSSNameを取得する。
     * <br/>
     * ユーザー名が設定されていない場合にはnullを返す。
     * @param manager GSSManager
     * @return GSSName
     * @throws GSSException GSSException
     */
    public GSSName getUserName(GSSManager manager) throws GSSException {
        // A null user name means the default credential is used; no name object is created.
        if (userName != null) {
            return manager.createName(userName, GSSName.NT_USER_NAME, oid);
        }
        return null;
    }

    /**
     * ユーザーのクレデンシャルを作成する。
     * <br/>
     * ユーザー名が未設定の場合には、nullを返す。（その場合、アプリケーションに他の方策を講じるのはアプリケーションの責任になる。）
     * @param  manager     　GSSManager
     * @return GSSCredential GSSクレデンシャル
     * @throws GSSException  GSSException
     */
    public GSSCredential createUserCredential(GSSManager manager) throws GSSException {
        // The credential is only ever used to start a context, never to accept one.
        int usage = GSSCredential.INITIATE_ONLY;
        GSSName userName;
        if ((userName = getUserName(manager)) != null) {
            ManagerCreateCredential action;
            action = new ManagerCreateCredential(manager, usage);
            action.setLifetime(userLifetime);
            action.setName(userName);
            // Runs under the configured Subject when one is set, so the credential is looked up in
            // that Subject's private credentials. Any GSSException from the action is rethrown
            // here.
            actionLauncher.doAction(action);
            return action.getCredential();
        }
        return null;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.auth.gssapi.Credential#createContext(org.ietf.jgss.GSSManager)
     */
    public GSSContext createContext(GSSManager manager) throws GSSException {
        GSSName serverName = null;
        GSSName gssUser = null;
        // Same service@host form as getHostBasedServic.
        serverName = manager.createName(serviceName + "@" + hostName, GSSName.NT_HOSTBASED_SERVICE,
                oid);
        // This may return null when no user name is set, in which case createContext falls back to
        // the mechanism's default initiator credential.
        GSSCredential credential = createUserCredential(manager);
        // A lifetime of 0 is passed as given when none is set.
        return manager.createContext(serverName, oid, credential, contextLifetime);
    }

    /**
     * GSSActionを実行するSubjectを取得する。
     * @return 実行するSubject
     */
    public Subject getSubject() {
        return actionLauncher.getSubject();
    }

    /**
     * コンテキストの有効期間(秒)を取得する。
     * <br/>時間未指定の場合は0を返す。
     * @return コンテキストの有効期間(秒)
     */
    public int getContextLifetime() {
        return contextLifetime;
    }

    /**
     * ユーザーの有効期間(秒)を取得する。
     * <br/>時間未指定の場合は0を返す。
     * @return ユーザーの有効期間(秒)
     */
    public int getUserLifetime() {
        return userLifetime;
    }

    /**
     * サービス名を設定する。
     * @param serviceName サービス名
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * ホスト名を設定する。
     * @param hostName ホスト名
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * ユーザー名を設定する。
     * @param userName ユーザー名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * ユーザーの有効期間(秒)を設定する。
     * @param lifetime ユーザーの有効期間(秒)
     */
    public void setUserLifetime(int lifetime) {
        userLifetime = lifetime;
    }

    /**
     * コンテキストの有効期間(秒)を設定する。
     * @param lifetime コンテキストの有効期間(秒)
     */
    public void setContextLifetime(int lifetime) {
        contextLifetime = lifetime;
    }

    /**
     * GSSActionを実行するSubjectを設定する。
     * @param subject 実行するSubject
     */
    public void setSubject(Subject subject) {
        // Replaces the launcher, so later actions run as the new Subject. Passing null runs them
        // outside Subject.doAs.
        actionLauncher = new GSSActionLauncher(subject);
    }
}
