/*
 * Suppresses authentication logout through one shared AuthContext and holds at most one lock token
 * at a time. lock acquires a token only when none is held, unlock releases it when the count drops
 * to zero, and forceUnlock releases it whatever the count is. All three do nothing if the
 * AuthContext could not be created.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import jp.co.velralio.dsdk.auth.service.AuthContext;
import jp.co.velralio.dsdk.auth.service.AuthContextException;

/**
 * MfDAuthLogoutCtrlクラス
 * 
 */
public class MfdAuthLogoutCtrl {
	
	/** 同期用オブジェクト */
	private static final Object lockObject = new Object();
	/** ログアウト抑制オブジェクト */
	private static Object logoutLock = null;
	/** ロック中の回数 */
	private static int lockCount = 0;
	/** 認証ログアウトロックコンテキスト */
	private static AuthContext authContext = null;
	/**
	 * static initalization block
	 * initialize global resources
	 */	
	static{
		try {
			authContext = new AuthContext();
		} catch (AuthContextException e) {
			authContext = null;
		}
	}

	/**
	 * ログアウトロック処理。
	 */
	public static void lock() {
		synchronized(lockObject){
			if (authContext != null) {
				// A held token skips this branch, so lockCount only moves between 0 and 1, and a
				// second lock call does not stack.
				if (logoutLock == null) {
					try {
						logoutLock = new Object();
						boolean result = authContext.lockLogout(logoutLock);
						if (result) {
							lockCount++;
						} else {
							// A refused or failed request leaves no token, so a later lock call
							// will try again.
							logoutLock = null;
						}
					} catch (Exception e) {
						logoutLock = null;
					}
				}
			}
		}
	}

	/**
	 * ログアウトロック解除を行う。
	 * 抑制カウンタが「0」になった場合はログアウト抑制を解除する。
	 */
	public static void unlock() {
		synchronized(lockObject){
			if (authContext != null) {
				if (lockCount > 0) {
					lockCount --;
					if (0 == lockCount){
						try {
							authContext.unlockLogout(logoutLock);
						} catch (Exception e) {
							// ログアウト抑制が解除されずエラーになった場合の
							// エラーログ出力は不要です。
						} finally {
							// The token is cleared even if unlockLogout fails, so the next lock
							// call requests a fresh one.
							logoutLock = null;
						}
					}
				}
			}
		}
	}
	
	/**
	 * ログアウト抑制を解除する。
	 */
	public static void forceUnlock(){
		synchronized(lockObject){
			if (authContext != null) {
				if (logoutLock != null) {
					// Setting the count to one makes the unlock call below reach zero and release
					// the token; the nested synchronized on the same object is allowed because
					// Java monitors are reentrant.
					lockCount = 1;
					unlock();
				}
			}
		}
	}

}
