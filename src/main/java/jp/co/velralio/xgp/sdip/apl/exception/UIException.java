package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * Uiフレームワーク上で発生した例外を通知する例外です。<br>
 * 
 */
public class UIException extends Exception {

    private static final long serialVersionUID = 2214759135852224793L;
    /**
     * Defaults to UNEXPECTED_EXCEPTION when the message-only constructor is used.
     */
    private String type = ExceptionType.UNEXPECTED_EXCEPTION;

    /**
     * 既定のエラーメッセージを保持して UIException をコンストラクトします。
     * 
     * @param message UIフレームワークに通知する既定のエラーメッセージ
     */
    public UIException(final String message) {
        // Only the message is kept; the type stays at its default.
        super(message);
    }

    /**
     * 例外タイプとエラーメッセージを保持して例外を新しく作成します。
     * 
     * @param exceptionType 例外タイプ
     * @param message 例外を通知するためのメッセージ
     */
    public UIException(final String exceptionType, final String message) {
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
