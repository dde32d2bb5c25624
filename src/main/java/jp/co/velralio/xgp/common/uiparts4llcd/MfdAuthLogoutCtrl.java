/*
 * Holds a process-wide, nested logout lock. The first lock call asks the authentication context to
 * block logout with a fresh token; later calls only raise a counter. The lock is released when
 * unlock brings the counter back to zero. All state is static and guarded by one monitor, so
 * instances matter only through finalize.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import jp.co.velralio.dsdk.auth.service.AuthContext;
import jp.co.velralio.dsdk.auth.service.AuthContextException;

/**
 * ログアウト抑制の取得と解除を制御するクラスです。<BR>
 */
public class MfdAuthLogoutCtrl {

	/**
	 * ログアウト抑制トークン用の
	 * 排他制御オブジェクトです。<BR>
	 */
	private static final Object lockMonitor = new Object();

	/**
	 * ログアウト抑制トークンです。<BR>
	 */
	private static Object logoutToken = null;

	/**
     * ロックカウンタです。<BR>
     * ネスト構造があるので、カウンタで管理します。
     * 0の場合には、ロックが掛かっていませんが、
     * 1以上の上はロックが掛かっています<BR>
	 */
	private static int lockCount = 0;

	/**
	 * 認証コンテキスト<BR>
	 *
	 * ※認証呼出し先へのライブラリを呼出しに使用します
	 */
	private static AuthContext authContext = null;

	/**
	 * スタティックコンストラクタです。<BR>
	 */
	static {
		// 認証コンテキスト取得
        try {
            // If this fails, authContext stays null, and every later lock call fails inside its
            // try block, leaving the counter at zero.
            authContext = new AuthContext();
        } catch(AuthContextException e) {
			// 例外が発生した場合には、「認証コンテキスト」を空にします
            authContext = null;
        }
    }

	/**
	 * ログアウト抑制を取得します。<BR>
	 */
	public static void lock()
	{
		synchronized (lockMonitor)
        {
    	    // ログアウト抑制未取得の場合
			// ログアウト抑制取得を行います
			if (null == logoutToken)
			{
			    try
			    {
			        MfdAuthLogoutCtrl.logoutToken = new Object();
			        boolean isSuccess = MfdAuthLogoutCtrl.authContext.lockLogout(MfdAuthLogoutCtrl.logoutToken);

			        // On refusal or error the counter is not raised, and unlock with a zero
			        // counter does nothing.
			        if (!isSuccess)
			        {
			            // ログアウト抑制が失敗した場合はトークンを初期状態に戻します
			            MfdAuthLogoutCtrl.logoutToken = null;
			            return;
			        }
			    }
                catch (Exception ex)
                {
                    // 想定外エラーが発生した場合は
                    // トークンを初期状態に戻します
                    MfdAuthLogoutCtrl.logoutToken = null;
                    return;
                }
			}

			// ログアウト抑制取得済みの場合は
			// ロックカウンタを加算して完了します
	        MfdAuthLogoutCtrl.lockCount++;
        }
	}

	/**
	 * ログアウト抑制を解除します
	 */
	public static void unlock()
	{
		synchronized (lockMonitor)
		{
		    if (lockCount > 0)
		    {
		        lockCount--;
		        // ロックカウンタが0になった場合のみログアウト抑制を解除します
		        if (0 == lockCount)
		        {
		            try
		            {
		                authContext.unlockLogout(logoutToken);
		            }
		            catch(Exception e)
		            {
		                // 例外発生した場合は処理を継続します
		            }
		            finally
		            {
		                // Cleared even when release throws, so the next lock asks for a new block.
		                logoutToken = null;
		            }
		        }
		    }
		}
	}

    /**
     * ログアウト抑制を強制的に解除します
     * ※finalizeから呼ばれることも想定しています
     */
    public static void forceUnlock()
    {
        System.out.println("[SDK_F_UIPAT]" + MfdAuthLogoutCtrl.class.getSimpleName() + "#forceUnlock()");

        synchronized (lockMonitor)
        {
            if (null != logoutToken)
            {
                // ロックカウンタを1にして解除します
                lockCount = 1;
                // Forcing the counter to 1 makes this unlock release at once, however deeply lock
                // was nested. Re-entering lockMonitor here is allowed because Java monitors are
                // reentrant.
                unlock();
            }
        }
    }

    /**
     * ガベージコレクションの終了処理時に呼び出されます。<BR>
     */
    protected void finalize() throws Throwable
    {
        System.out.println("[SDK_F_UIPAT]" + MfdAuthLogoutCtrl.class.getSimpleName() + "#finalize()");

        // ログアウト抑制解除（強制）
        forceUnlock();
    }

}
