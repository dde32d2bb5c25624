package jp.co.velralio.xgp.sdip.plugin.input.uc.exception;

import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;

/**
 * Plugin exception with a type, error code, action code, message and a component id that defaults
 * to ConfigurationKey.COMPONENT_ID.
 */
public class UcPluginException extends Exception{
   
    /**処置コード*/
    private int action_Code = 0;
    private UcPluginExceptionType type;
   
    /**コンポーネント識別*/
    private String compornentId = ConfigurationKey.COMPONENT_ID;
    
    /**メッセージ*/
    private String i_msg = null;

    /**
     * Leaves type and message null; codes stay 0.
     */
    public UcPluginException() {
    }

    public UcPluginException(UcPluginExceptionType type) {

        this.type = type;
    }

    public UcPluginException(UcPluginExceptionType type, String message) {

        super(message);
        this.type = type;
        this.i_msg = message;
    }

    public UcPluginExceptionType getExceptionType() {
        return type;
    }

     /**
     * 本例外のエラーコードを取得します。
     * @return エラーコード
     */
    public int getErrorCode() {
        return error_Code;
    }

    /**
     * 本例外の処置コードを取得します。
     * @return 処置コード
     */
    public int getActionCode() {
        return action_Code;
    }

     /**
     * 本例外のメッセージを取得します。
     * @return メッセージ
     */
    public String getMsg() {
        return i_msg;
    }

    /**
     * 本例外のコンポーネント識別を取得します。
     * @return コンポーネント識別
     */
    public String getCompornentId() {
        return compornentId;
    }
     /**
      *
      * コンストラクタ  エラーコード、メッセージ指定
      *
      * @param      type エラータイプ
      * @param      error_Code エラーコード
      * @param      i_msg メッセージ
      */
    public UcPluginException(UcPluginExceptionType type,int error_Code,String i_msg) {

         super(i_msg);
         this.type = type;
         this.error_Code = error_Code;
         this.i_msg = i_msg;
     }

      /**
        *
        * コンストラクタ  エラーコード、処置コード、メッセージ指定
        *
        * @param      type エラータイプ
        * @param      error_Code エラーコード
        * @param      action_Code 処置コード
        * @param      i_msg メッセージ
        */
     public UcPluginException(UcPluginExceptionType type,int error_Code,int action_Code,String i_msg) {

         super(i_msg);
         this.type = type;
         this.error_Code = error_Code;
         this.action_Code = action_Code;
         this.i_msg = i_msg;

     }
      /**
       *
       * コンストラクタ  コンポーネント識別、エラーコード、処置コード、メッセージ指定
       *
       * @param      type エラータイプ
       * @param      compornentId コンポーネント識別（null または空の場合は既定値）
       * @param      error_Code エラーコード
       * @param      action_Code 処置コード
       * @param      i_msg メッセージ
       */
      public UcPluginException(UcPluginExceptionType type,
                               String compornentId,
                               int error_Code,
                               int action_Code,
                               String i_msg) {

            super(i_msg);
            this.type = type;
            this.error_Code = error_Code;
            this.action_Code = action_Code;
            this.i_msg = i_msg;
            // A null or empty id keeps the default component id rather than clearing it.
            if (compornentId != null && compornentId.length() != 0) {
                this.compornentId = compornentId;
            }

        }

     /** 本例外のエラーコード */
     private int error_Code = 0;

    }
