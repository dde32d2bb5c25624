package jp.co.velralio.xgp.common.emic.util.exception;

/**
 * 
 * <p>Class: EmicRuntimeException</p>
 * <p>Description: Emic係の実行時例外を表す時に使用する例外です</p>
 */
public class EmicRuntimeException extends RuntimeException {

    /**
     * <p>概要: シリアライズ可能クラスのversionUID</p>
     */
    private static final long serialVersionUID = -169547096113316996L;

    /**
     * コンストラクタ
     */
    public EmicRuntimeException() {        
    }

    /**
     * コンストラクタ
     * @param msg メッセージ
     */
    public EmicRuntimeException(String msg) {
        super(msg);
    }

    /**
     * コンストラクタ
     * @param t 元例外
     */
    public EmicRuntimeException(Throwable t) {
        // With only a cause, getMessage() returns the cause's toString(), or null when the cause
        // is null.
        super(t);
    }

    /**
     * コンストラクタ
     * @param msg メッセージ
     * @param t 元例外
     */
    public EmicRuntimeException(String msg, Throwable t) {
        // Message and cause are kept apart here; getMessage() returns msg, not the cause's text.
        super(msg, t);
    }

}
