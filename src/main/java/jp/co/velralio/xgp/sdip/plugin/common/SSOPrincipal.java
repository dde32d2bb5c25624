package jp.co.velralio.xgp.sdip.plugin.common;

import java.util.Map;

import jp.co.velralio.xgp.common.authentication.DevicePrincipal;

/**
 * SSO用Principalを格納するI/F
 */
public interface SSOPrincipal extends DevicePrincipal {
	
	/**
	 * <span lang="ja">認証で使用したアカウントシステムの種類を返します。</span>
	 * <span lang="en">Get account system type used in authentication.</span>
	 * 
	 * @return  Identify LDAP or LOCAL. "LDAP", "LOCAL"
     *          <span lang="ja">LDAP,LOCALを識別する。LDAP/LOCAL</span>
	 */
	public String getSystemType();

	/**
	 * Get the name of the domain corresponding to authentication used.
	 * 認証に使用したドメイン名を返します。
	 */
	public String getDomain();
	
	/**
	 * Return the other accessible information
	 * その他アクセス可能な情報を返却する
	 */
	public Map getOptionalInfo(); 
}
