package jp.co.velralio.xgp.sdip.plugin.input.uc.exception;

/**
 * Checked wrapper for distribution setting failures carrying a type, an error code, an action code
 * and a message; codes left unset stay 0 and the message stays null.
 */
public class DistsettingWrapException extends Exception {

   
    private UcPluginExceptionType type;
    /**エラーコード*/
    private int error_Code = 0;
    /**処置コード*/
    private int action_Code = 0;
    /**メッセージ*/
    private String msg = null;

    /**
     * Leaves type null, so callers of getExceptionType must allow for null.
     */
    public DistsettingWrapException() {
    }

    /**
     * Only the type is set; getMsg and getMessage both return null.
     */
    public DistsettingWrapException(UcPluginExceptionType type) {

        this.type = type;

    }

    public DistsettingWrapException(UcPluginExceptionType type, String message) {

        super(message);
        this.type = type;
        // Kept separately so getMsg returns the same text passed to the superclass.
        this.msg = message;
    }

   /**
   *
   * コンストラクタ  エラーコード、メッセージ指定
   *
   * @param      type エラータイプ
   * @param      error_Code エラーコード
   * @param      msg メッセージ
   */
    public DistsettingWrapException(UcPluginExceptionType type, int error_Code, String msg) {

        super(msg);
        this.type = type;
        this.error_Code = error_Code;
        this.msg = msg;
    }

     /**
       *
       * コンストラクタ  エラーコード、処置コード、メッセージ指定
       *
       * @param      type エラータイプ
       * @param      error_Code エラーコード
       * @param      action_Code 処置コード
       * @param      msg メッセージ
       */
    public DistsettingWrapException(UcPluginExceptionType type, int error_Code, int action_Code, String msg) {

        super(msg);
        this.type = type;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
        this.msg = msg;
    }

    /**
     * 本例外のエラーコードを取得します。
     * @return エラーコード
     */
    public int getErrorCode() {
        return error_Code;
    }
    /**
     * 本例外のエラーメッセージを取得します。
     * @return メッセージ
     */
    public String getMsg() {
        return msg;

    }
   /**
     * 本例外のエラータイプを取得します。
     * @return エラータイプ
     */
    public UcPluginExceptionType getExceptionType() {
        return type;
    }

    /**
     * 本例外の処置コードを取得します。
     * @return 処置コード
     */
    public int getActionCode() {
        return action_Code;
    }

}
