package jp.co.velralio.xgp.common.authentication.utils;

import java.security.BasicPermission;

/**
 * 認証ライブラリのパスワードに関するパーミッション。
 */
public class PasswordPermission extends BasicPermission {
    /**
     * Fixed serial version so serialized permissions stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
	/**
	 * コンストラクタ。
	 * 
	 * @param p_name 認証ライブラリパスワードへのアクセスを制御する対象。
	 */
	public PasswordPermission(String p_name) {
		// Naming follows BasicPermission rules, so a trailing ".*" acts as a wildcard.
		super(p_name);
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param p_name 認証ライブラリパスワードへのアクセスを制御する対象。
	 * @param p_action アクセス。
	 */
	public PasswordPermission(String p_name,String p_action){
		// BasicPermission ignores the action string.
		super(p_name,p_action);
	}
}
