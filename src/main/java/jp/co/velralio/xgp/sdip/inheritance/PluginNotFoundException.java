package jp.co.velralio.xgp.sdip.inheritance;

/**
 * 指定された Plugin が見つかりません。
 * 
 */
final class PluginNotFoundException extends Exception {
	/**
	 * コンストラクタ
	 * @param message メッセージ
	 */
	PluginNotFoundException(String message) {
		// Thrown by findPlugin; the inheritance code catches it and keeps the property's own
		// values.
		super(message);
	}
	
}
