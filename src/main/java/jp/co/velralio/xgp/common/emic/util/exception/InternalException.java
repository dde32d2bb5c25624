package jp.co.velralio.xgp.common.emic.util.exception;

/**
 * 
 * <p>Class: InternalException</p>
 * <p>Description: Emic係の内部例外を表す時に利用する例外です</p>
 */
public class InternalException extends Exception {

    /**
     * <p>概要: シリアライズ可能クラスのID</p>
     */
    private static final long serialVersionUID = 3557905255326381418L;

    /**
     * コンストラクタ
     */
    public InternalException() {        
    }

    /**
     * コンストラクタ
     * @param msg メッセージ
     */
    public InternalException(String msg) {
        super(msg);
    }

    /**
     * コンストラクタ
     * @param t 元例外
     */
    public InternalException(Throwable t) {
        // Checked, so callers must catch or declare it; with only a cause, getMessage() becomes
        // the cause's toString().
        super(t);
    }

    /**
     * コンストラクタ
     * @param msg メッセージ
     * @param t 元例外
     */
    public InternalException(String msg, Throwable t) {
        super(msg, t);
    }

}
