package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * [概要] GSSManagerよりGSSCredential を取得するクラス。
 */
public class ManagerCreateCredential extends GSSAction {
    /** GSSManagerインスタンス */
    private GSSManager manager;
    /** GSSCredential の使用方法 */
    private int usage;
    /** ユーザー名 */
    private GSSName name;
    /** OIDセット */
    private Oid[] oids;
    /** 有効期間(秒) */
    private int lifetime = 0;
    /** GSSCredential */
    private GSSCredential credential;

    /**
     * コンストラクタ
     */
    public ManagerCreateCredential() {
        // The default is the platform GSSManager with usage for both initiating and accepting.
        this(GSSManager.getInstance(), GSSCredential.INITIATE_AND_ACCEPT);
    }

    /**
     * コンストラクタ
     * @param manager GSSManager
     * @param usage GSSCredentialの使用方法
     */
    ManagerCreateCredential(GSSManager manager, int usage) {
        this.manager = manager;
        this.usage = usage;
    }

    /**
     * GSSManagerを取得する。
     * @return GSSManager
     */
    public GSSManager getManager() {
        return manager;
    }

    /**
     * GSSCredential の使用方法を取得する。
     * @return GSSCredentialの使用方法
     */
    public int getUsage() {
        return usage;
    }

    /**
     * 名前を設定する。
     * @param name 名前
     */
    public void setName(GSSName name) {
        this.name = name;
    }

    /**
     * OIDセットを設定する。
     * @param oids OIDセット
     */
    public void setOid(Oid[] oids) {
        // A defensive copy, so later changes to the caller's array are not seen. Passing null
        // throws NullPointerException.
        this.oids = oids.clone();
    }

    /**
     * 有効期間(秒)を設定する。
     * @param lifetime 有効期間(秒)
     */
    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * GSSCredentialを取得する。
     * @return GSSCredential
     */
    public GSSCredential getCredential() {
        return credential;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.auth.gssapi.GSSAction#execute()
     */
    final void execute() throws GSSException {
        // When name or oids are null, the GSSManager uses the default principal and the default
        // mechanisms.
        credential = manager.createCredential(name, lifetime, oids, usage);
    }
}
