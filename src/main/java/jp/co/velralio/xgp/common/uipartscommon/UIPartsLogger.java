package jp.co.velralio.xgp.common.uipartscommon;

/**
 * UIパーツ用のロガー.<br>
 * 
 *
 */
public class UIPartsLogger {
	private static final String PREFIX = "[XGP_UIPAT]";
	private static boolean isDebug = false;
	private static boolean isLoad = false;
	
    private static void loadDebugMode() {
    	
    	// The system property is read only on the first debug call with a caller.
    	if ("true".equals(System.getProperty("gsnx.uiparts.debug"))) {
    		isDebug = true;
    	}
    	
    	// This is set even when debug is off, so later changes to the property have no effect.
    	isLoad = true;
    }
	
	
	private static void writeLog(String msg, Class caller) {
		
		
		String classNameAndMethodName = "";
		// With a null caller the "class::" part is left out of the line.
		if (caller != null) {
			String className = caller.getName();
			classNameAndMethodName = className + "::";
		}
		
		System.out.println(PREFIX + classNameAndMethodName + msg);
	}
	
	/**
	 * 何も出力しない.<br>
	 * 
	 * @param msg ログメッセージ
	 */
	public static final void debug(String msg) {
	}	
	
	/**
	 * デバッグログを標準出力に書き込む.<br>
	 * このメソッドで出力されたログは Eclipseのコンソールで確認する.<br> 
	 * 
	 * @param msg ログメッセージ
	 * @param caller 呼び出し元クラス
	 */
	public static final void debug(String msg, Class caller) {
		if (!isLoad) loadDebugMode();
		
		if (isDebug) {
			writeLog(msg, caller);
		}
	}
	
	/**
	 * ログを標準出力に書き込む.<br>
	 * このメソッドで出力されたログは Eclipseのコンソールで確認する.<br> 
	 * 
	 * @param msg ログメッセージ
	 * @param caller 呼び出し元クラス
	 */
	public static final void info(String msg, Class caller) {
		// This writes whether or not debug mode is on.
		writeLog(msg, caller);
	}
	
	/**
	 * ログを標準出力に書き込む.<br>
	 * このメソッドで出力されたログは Eclipseのコンソールで確認する.<br> 
	 * 
	 * @param msg ログメッセージ
	 */
	public static final void info(String msg) {
		info(msg, null);
	}
}
