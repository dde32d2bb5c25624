package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSCredential を作成します。
 */
public class ManagerCreateCredential extends GSSAction {
	private GSSManager manager;
	private int usage;
	private GSSName name;
	/**
	 * Null unless setOid is called, in which case createCredential uses the manager's default
	 * mechanisms.
	 */
	private Oid[] oid;
	private int lifetime = 0;
	private GSSCredential credential;

	/**
	 * コンストラクタ
	 */
	public ManagerCreateCredential() {
		// The default constructor uses the platform GSSManager and a credential valid for both
		// initiating and accepting.
		this(GSSManager.getInstance(), GSSCredential.INITIATE_AND_ACCEPT);
	}

	/**
	 * コンストラクタ
	 * @param manager GSSマネージャ
	 * @param usage 目的 GSSCredential定数を参照
	 */
	ManagerCreateCredential(GSSManager manager, int usage) {
		this.manager = manager;
		this.usage = usage;
	}

	/**
	 * GSSマネージャを返します。
	 * @return GSSマネージャ
	 */
	public GSSManager getManager() {
		return manager;
	}

	public int getUsage() {
		return usage;
	}

	/**
	 * 名前を設定します。
	 * @param name 名前
	 */
	public void setName(GSSName name) {
		this.name = name;
	}

	/**
	 * oidを設定します。
	 * @param oid OID
	 */
	public void setOid(Oid[] oid) {
		// A copy is kept so later changes to the caller's array do not affect this action.
		this.oid = oid.clone();
	}

	/**
	 * ライフタイムを設定します。
	 * @param lifetime ライフタイム
	 */
	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	/**
	 * GSS-API クレデンシャルを作成します。
	 */
	void action() throws GSSException {
		// A null name asks for the default principal.
		credential = manager.createCredential(name, lifetime, oid, usage);
	}

	/**
	 * GSSCredentialを返します。
	 * @return GSSCredential
	 */
	public GSSCredential getCredential() {
		return credential;
	}
}
