package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * アプリケーション内で発生する例外を委譲する例外です。
 * 
 */
public class XgSdipApplicationException extends Exception {

    private static final long serialVersionUID = -6968357056685639541L;
    /**
     * Constructors without a type leave it at UNEXPECTED_EXCEPTION.
     */
    private String type = ExceptionType.UNEXPECTED_EXCEPTION;

    /**
     * XgSDiPApplicationException をコンストラクトします。
     */
    public XgSdipApplicationException() {
    }

    /**
     * メッセージを保持して XgSDiPApplicationException をコンストラクトします。
     * 
     * @param message 既定のエラーメッセージ
     */
    public XgSdipApplicationException(final String message) {
        super(message);
    }

    /**
     * 例外タイプと例外を通知するためのメッセージ を保持して XgSDiPApplicationException を作成します。
     * 
     * @param exceptionType 例外タイプ
     * @param message 例外を通知するためのメッセージ
     */
    public XgSdipApplicationException(final String exceptionType, final String message) {
        super(message);
        this.type = exceptionType;
    }

    /**
     * 例外タイプを取得します。
     * 
     * @return String 例外タイプ
     */
    public String getExceptionType() {
        return this.type;
    }
}
