package jp.co.velralio.xgp.common.pal;

/**
 * シャットダウン制御クラス。
 */
public class XGPRuntime {
	
    /**
     * サーバの終了をロックします。本実装では何もしません。
     */
    public static void run() {}
    
	/**
	 * OSをシャットダウンします。本実装では何もしません。
	 */
	public static void shutdown() {}
	
    /**
     * JVM終了時に呼び出されるフックを登録します。
     * Java標準メソッド
     * <code>java.lang.Runtime#addShutdownHook(java.lang.Thread)</code>
     * 
     * @param hook 登録したいスレッド
     */
	public static void addShutdownHook(Thread hook) {
	    // Pass this same Thread instance later to removeShutdownHook; registering it twice, or
	    // after JVM shutdown has begun, throws.
	    Runtime.getRuntime().addShutdownHook(hook);
    }
    
    /**
     * 既に登録したフックを除去します。
     * Java標準メソッド
     * <code>java.lang.Runtime#removeShutdownHook(java.lang.Thread)</code>
     * 
     * @param hook 除去しようとするスレッド
     * @return 与えられたスレッドが従来フックだった場合は true 、それ以外の場合は false
     */
	public static boolean removeShutdownHook(Thread hook) {
	    // Returns false when this exact Thread was never registered.
	    return Runtime.getRuntime().removeShutdownHook(hook);
    }

}
