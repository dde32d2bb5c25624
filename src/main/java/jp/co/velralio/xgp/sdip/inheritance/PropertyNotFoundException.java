package jp.co.velralio.xgp.sdip.inheritance;

/**
 * 指定された Property が見つかりません。
 * 
 */
final class PropertyNotFoundException extends Exception {

	/**
	 * コンストラクタ
	 * @param message メッセージ
	 */
	PropertyNotFoundException(String message) {
		// Thrown by findProperty; the inheritance code catches it and keeps the property's own
		// values.
		super(message);
	}
}
