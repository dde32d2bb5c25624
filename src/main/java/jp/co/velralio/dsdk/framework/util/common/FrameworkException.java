/*
 * Unchecked exception for framework errors that may carry a message, so callers need not declare
 * it.
 */
package jp.co.velralio.dsdk.framework.util.common;

/**
 * フレームワークの例外を取り扱うクラス。
 */
public class FrameworkException extends RuntimeException {
	/** コンストラクタ */
	public FrameworkException() {
		super();
	}
	
    /**
     * コンストラクタ
     * 
     * @param message メッセージ
     */
	public FrameworkException(String message) {
		super(message);
	}
}
