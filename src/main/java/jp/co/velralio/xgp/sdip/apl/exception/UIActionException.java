package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * アプリケーションから例外をキャッチした場合通知する例外です。<br>
 * 原因となる例外タイプを保持し、例外タイプをもとにエラーコードとエラーメッセージを取得します。<br>
 * 例外タイプは、「jp.co.velralio.xgp.sdip.apl.exception.ExceptionType」を参照して下さい。
 * 
 */
public class UIActionException extends Exception {

    private static final long serialVersionUID = 9050171686771539804L;
    private String type = ExceptionType.UNEXPECTED_EXCEPTION;

    /**
     * The cause is kept in its own field, not the standard cause, so getCause() does not return
     * it.
     */
    private Throwable e;
    
    /** UI画面名を示すフィールド */
    private String screenType;
    

    /**
     * 既定のメッセージを保持して UIActionException をコンストラクトします。
     * 
     * @param message UIフレームワークに通知する既定のエラーメッセージ
     */
    public UIActionException(final String message) {
        super(message);
    }

    /**
     * エラーメッセージと例外タイプを保持して例外を新規作成します。
     * 
     * @param exceptionType 例外タイプ
     * @param message 例外を通知するためのメッセージ
     */
    public UIActionException(final String exceptionType, final String message) {
        super(message);
        this.type = exceptionType;
    }

    /**
     * The screen type stays null, which never matches a screen name when SSA errors are mapped.
     */
    public UIActionException(final String exceptionType, final String message, final Throwable e) {
        super(message);
        this.type = exceptionType;
        this.e = e;
    }
    
    /**
     * UIActionException のコンストラクタ。<br>
     * 引数のチェックなどは行わない。
     * 
     * @param exceptionType 例外タイプ
     * @param message 例外を通知するためのメッセージ
     * @param e 発生したthrowable
     * @param screenType UI画面名
     */
    public  UIActionException(final String exceptionType, final String message, final Throwable e, final String screenType) {
        super(message);
        this.type = exceptionType;
        this.e = e;
        this.screenType = screenType;
    }  

    /**
     * 例外タイプを取得します。
     * 
     * @return String 例外タイプ
     */
    public String getExceptionType() {
        return this.type;
    }
    
    /**
     * May return null, for example with the one- and two-argument constructors.
     */
    public Throwable getErrorCause() {
        return e;
    }
    
    public String getScreenType() {
        return this.screenType;
    }
}
