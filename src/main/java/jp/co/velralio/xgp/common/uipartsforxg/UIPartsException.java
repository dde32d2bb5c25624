package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] UIPartsExceptionクラス <BR>
 * [解  説] 
 * [備  考] 
 */
public class UIPartsException extends Exception 
{
    /**
     * シリアルバージョン<BR>
     */
    private static final long serialVersionUID = -2247674927422160136L;
    
    /** 例外種別   */
    private UIPartsExceptionType type = UIPartsExceptionType.UNEXPLAINED_EXCEPTION;
    
    /** 例外元     */
    private Throwable throwable = null;
    
    /**
    * [機  能] UIPartsException<BR>
    * [解  説] 
    * [備  考] 
    * 
    * @param type 例外種別
    */
   public UIPartsException(UIPartsExceptionType type)
   {
       super();
       this.type = type;
   }
  
    /**
    * [機  能] UIPartsException<BR>
    * [解  説] 
    * [備  考] 
    * 
    * @param throwable 元例外
    */
    public UIPartsException(UIPartsExceptionType type, Throwable throwable)
    {
        super();
        this.type = type;
        this.throwable = throwable;
    }
    
   /**
    * [機  能] UIPartsException<BR>
    * [解  説] 
    * [備  考] 
    * 
    * @param message 例外メッセージ
    */
    public UIPartsException(UIPartsExceptionType type, String message)
    {
        this(type, null, message);
    }
    
   /**
    * [機  能] UIPartsException<BR>
    * [解  説] 
    * [備  考] 
    * 
    * @param throwable 元例外
    * @param message 例外メッセージ
    */
    public UIPartsException(UIPartsExceptionType type, Throwable throwable, 
                            String message)
    {
        // Passes the message to Exception; the other constructors leave it null and do not print.
        super(message);
        // A null type keeps the UNEXPLAINED_EXCEPTION default so getName and the log line below
        // never dereference null.
        if(type != null)
        {
            this.type = type;
        }
        
        // Every exception built through this constructor is printed to standard output at
        // construction, even if it is later caught.
        System.out.println("[SDK_F_UIPAT]" + "UIParts Exception logging:" 
                + this.type.getName() + ":" + message);
        
        this.throwable = throwable;
    }
    
   /**
    * [機  能] UIPartsException<BR>
    * [解  説] 
    * [備  考] 
    *
    * @return 例外種別
    */
    public UIPartsExceptionType getType()
    {
        return this.type;
    }

    /**
    * [機  能] 例外種別文字列を取得<BR>
    * [解  説] 
    * [備  考] 
    *
    * @return 例外種別文字列
    */
    public String getName()
    {
        return this.type.getName();
    }
   /**
    * [機  能] 元例外を取得<BR>
    * [解  説] 
    * [備  考] 
    *
    * @return 元例外
    */
    public Throwable getException()
    {
        // Kept in a separate field rather than as the Exception cause, so getCause does not return
        // it.
        return this.throwable;
    }
 
    /**
    * [機  能] StackTraceのプリント<BR>
    * [解  説] 
    * [備  考] 
    */
    public void printStackTrace()
    {
        Throwable exception = getException();
        if(exception != null)
        {
            // The wrapped exception's trace is printed first, followed by this one.
            exception.printStackTrace();
         }
        super.printStackTrace();
    }

}
