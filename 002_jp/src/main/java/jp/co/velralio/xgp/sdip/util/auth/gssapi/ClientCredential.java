/*
 * Holds the mechanism OID, the service and host names and an optional user name for a GSS-API
 * client, and builds the target name, the initiator credential and the security context from them.
 * createContext names the target "service@host" as a host-based service, gets the user credential
 * from createUserCredential, and creates the context with contextLifetime. Credential acquisition
 * runs through the GSSActionLauncher, either directly or under the Subject given to setSubject;
 * context creation does not.
 */
package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSSAPI のためのクライアントの証明情報を表します。
 */
public class ClientCredential implements Credential {

	private Oid oid;

	private String serviceName;

	private String hostName;

	private String userName;
	
	/**
	 * 0 is the GSS default-lifetime value, so both lifetimes mean the default until they are set.
	 */
	private int userLifetime = 0;

	private int contextLifetime = 0;

	private GSSActionLauncher launcher = new GSSActionLauncher();

	public ClientCredential(Oid oid, String hostName, String serviceName) {
		this.oid = oid;
		this.hostName = hostName;
		this.serviceName = serviceName;
	}

	public ClientCredential(Oid oid, String hostName, String serviceName,
			String userName) {
		this.oid = oid;
		this.hostName = hostName;
		this.serviceName = serviceName;
		this.userName = userName;
	}

	public Oid getOid() {
		return oid;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getUserName() {
		return userName;
	}
	
	/**
	 * ホストベースサービス名を作成します。
	 * @param manager GSSManagerクラス
	 * @return ホストベースサービス
	 * @throws GSSException 
	 */
	public GSSName getHostBasedServic(GSSManager manager) throws GSSException {
		// For service "svc" and host "h1" this gives "svc@h1", the same name that createContext
		// builds.
		return manager.createName(serviceName + '@' + hostName,
				GSSName.NT_HOSTBASED_SERVICE, oid);
	}

	public GSSName getUserName(GSSManager manager) throws GSSException {
		// Without a user name no name is created, and createUserCredential then returns null.
		if (userName != null) {
			return manager.createName(userName, GSSName.NT_USER_NAME, oid);
		} else {
			return null;
		}
	}

	public GSSCredential createUserCredential(GSSManager manager)
			throws GSSException {
		return createUserCredential(manager, GSSCredential.INITIATE_ONLY);
	}

	/**
	 * The public overload fixes usage to INITIATE_ONLY. The launcher rethrows any GSSException
	 * that the action stored, so getCredential is only read after a successful run.
	 */
	GSSCredential createUserCredential(GSSManager manager, int usage)
			throws GSSException {
		GSSName userName = getUserName(manager);
		GSSCredential credential = null;
		if (userName != null) {
			ManagerCreateCredential action = new ManagerCreateCredential(manager,
					usage);
			action.setLifetime(this.userLifetime);
			action.setName(userName);
			launcher.doAction(action);
			credential = action.getCredential();
		}
		return credential;
	}

	public GSSContext createContext(GSSManager manager) throws GSSException {
		GSSName targ = null;
		GSSCredential userCredential = null;
		targ = manager.createName(serviceName + "@" + hostName,
				GSSName.NT_HOSTBASED_SERVICE, oid);
		userCredential = createUserCredential(manager);
		// When no user name is set, userCredential is null, which lets the manager use the default
		// initiator principal.
		return manager.createContext(targ, oid, userCredential, contextLifetime);
	}

	public Subject getSubject() {
		return launcher.getSubject();
	}

	public int getContextLifetime() {
		return contextLifetime;
	}

	public int getUserLifetime() {
		return userLifetime;
	}

	/**
	 * サービス名を設定します。
	 * @param serviceName サービス名
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * ホスト名を設定します。
	 * @param hostName ホスト名
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * ユーザ名を設定します。
	 * @param userName ユーザ名
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * ユーザに対するライフタイムを設定します。
	 * @param userLifetime ライフタイム
	 */
	public void setUserLifetime(int userLifetime) {
		this.userLifetime = userLifetime;
	}

	/**
	 * コンテキストライフタイムを設定します。
	 * @param contextLifetime コンテキストライフタイム
	 */
	public void setContextLifetime(int contextLifetime) {
		this.contextLifetime = contextLifetime;
	}

	/**
	 * サブジェクトを設定します。
	 * @param subject サブジェクト
	 */
	public void setSubject(Subject subject) {
		// Replaces the launcher instead of changing it, so later credential requests run under
		// Subject.doAs.
		this.launcher = new GSSActionLauncher(subject);
	}
}
