/*
 * Adapts a com.sun.naming.NamingException to the project's own NamingException type, in the same
 * way as the javax-based wrapper. The final field e holds one com.sun.naming exception, and every
 * accessor, stack-trace printer and toString overload forwards to it. The wrapping constructor
 * keeps and debug-logs a caught exception. The explanation-only and class-name constructors create
 * a new plain com.sun.naming.NamingException. newNamingException maps a keyword to a wrapper
 * around the matching com.sun.naming subclass.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

/**
 * NamingExceptionWrapperE <br>
 * com.sun.naming.NamingException をラップする例外クラス。
 * 
 */
class NamingExceptionWrapperE extends NamingException {

    /**
     * Set in every constructor, since all the delegating methods depend on it.
     */
    private final com.sun.naming.NamingException e;
    /**
     * Cached Class for com.sun.naming.NamingException, loaded on the first explanation-only
     * construction and then reused.
     */
    static Class comSunNamingNamingExceptionClass;
    
    /**
     * NamingExceptionWrapperE com.sun.naming.NamingExceptionをNamingExceptionWrapperEに置き換えるときに使用します。
     * 
     * @param e
     *            com.sun.naming.NamingException
     */
    public NamingExceptionWrapperE(com.sun.naming.NamingException e) {
        // Passes the wrapped exception's concrete class and message to the superclass; a null
        // argument throws NullPointerException at e.getClass().
        super(e.getClass(), e.getMessage());
        this.e = e;

        // Logs each wrapped exception at debug level, including those produced by
        // newNamingException below.
        AuthenticationLog.debug("NamingException occurred", e);
    }

    /**
     * NamingExceptionWrapperE NamingExceptionWrapperEを新規作成します。
     * 
     * @param explanation
     *            例外の詳細
     */
    public NamingExceptionWrapperE(String explanation) {

        // Fills the cache on the first call and reuses it afterwards. Loading goes through
        // loadClass because no checked exception can be handled inside a super(...) argument.
        super((comSunNamingNamingExceptionClass == null) ? comSunNamingNamingExceptionClass = loadClass("com.sun.naming.NamingException") : comSunNamingNamingExceptionClass, explanation);

        // The held exception gets the same explanation text, which getExplanation then returns.
        e = new com.sun.naming.NamingException(explanation);
    }

    /**
     * NamingExceptionWrapperE NamingExceptionWrapperEを新規作成します。
     * 
     * @param namingExceptionClass
     *            生成する名前空間例外のクラス
     * @param explanation
     *            例外の詳細
     */
    public NamingExceptionWrapperE(String namingExceptionClass, String explanation) {
        // namingExceptionClass is handed to the superclass unchecked.
        super(namingExceptionClass, explanation);

        // The held exception is always the base com.sun.naming.NamingException, whatever class
        // name was given above.
        e = new com.sun.naming.NamingException(explanation);
    }

    /**
     * getExplanation デバック用メソッド
     * 
     * @return このエラーに関連するエラーを返します。
     */
    public String getExplanation() {
        // This is the held exception's explanation; it may be null for a wrapped exception created
        // without a message.
        return e.getExplanation();
    }

    /**
     * getResolvedObj JNDI エラーが発生した時に通知する要素です。
     */
    public Object getResolvedObj() {
        return e.getResolvedObj();
    }

    /**
     * getRootCause コントラクタールートコーズ で設定された値を返します。 つまり、失敗を引き起こした原因です。
     */
    public Throwable getRootCause() {
        // Reads the root cause of the held exception only; a cause set on this wrapper itself is
        // not seen here.
        return e.getRootCause();
    }

    /**
     * printStackTrace このサービス処理(Throwableと同じ)で、 標準のスタックトレースを表示します。
     */
    public void printStackTrace() {
        // Prints the held exception's trace, which points to where that exception was built.
        e.printStackTrace();
    }

    /**
     * printStackTrace このサービス処理(Throwableと同じ)で、 標準のスタックトレースを表示します。
     */
    public void printStackTrace(java.io.PrintStream ps) {
        e.printStackTrace(ps);
    }

    /**
     * printStackTrace このサービス処理(Throwableと同じ)で、 標準のスタックトレースを表示します。
     */
    public void printStackTrace(java.io.PrintWriter pw) {
        e.printStackTrace(pw);
    }

    /**
     * toString この例外の文字列表現を取得します。 文字列には、 この例外のクラスの名前、 及びその説明が含まれます。 root
     * cause(起動原因)のことを話すことをお勧めいたします。（この例外がラップする）
     */
    public String toString() {
        // Produces the held exception's class name plus explanation, so a keyword-built instance
        // shows only its subclass name.
        return e.toString();
    }

    /**
     * toString この例外の文字列表現を取得します。 文字列には、 この例外のクラスの名前、 及びその説明が含まれます。 オプションで "root cause"(原因)を表示します。
     */
    public String toString(boolean detail) {
        // Passing true also appends the held exception's root cause.
        return e.toString(detail);
    }

    /**
     * newNamingException com.sun.naming.NamingExceptionを新規作成します。
     * 
     * @param wrapClassName
     *            生成するNamingExceptionクラス
     */
    public NamingException newNamingException(String wrapClassName) {
        // Case-sensitive exact matching against fixed keywords; null or unmatched input reaches
        // the fallback. Every branch creates a message-less com.sun.naming exception, which the
        // wrapping constructor then logs.
        if ("AUTHENTICATION".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.AuthenticationException());
        }
        if ("AUTHENTICATION_NOT_SUPPORTED".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.AuthenticationNotSupportedException());
        }
        if ("CANNOT_PROCEED".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.CannotProceedException());
        }
        if ("COMMUNICATION".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.CommunicationException());
        }
        if ("CONFIGURATION".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.ConfigurationException());
        }
        if ("CONTEXT_NOT_EMPTY".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.ContextNotEmptyException());
        }
        if ("INSUFFICIENT_RESOURCES".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.InsufficientResourcesException());
        }
        if ("INTERRUPTED_NAMING".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.InterruptedNamingException());
        }
        if ("INVALID_NAME".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.InvalidNameException());
        }
        if ("LIMIT_EXCEEDED".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.LimitExceededException());
        }
        if ("LINK".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.LinkException());
        }
        if ("LINK_LOOP".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.LinkLoopException());
        }
        if ("MALFORMED_LINK".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.MalformedLinkException());
        }
        if ("NAME_ALREADY_BOUND".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.NameAlreadyBoundException());
        }
        if ("NAME_NOT_FOUND".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.NameNotFoundException());
        }
        if ("NO_INITIAL_CONTEXT".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.NoInitialContextException());
        }
        if ("NO_PERMISSION".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.NoPermissionException());
        }
        if ("NOT_CONTEXT".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.NotContextException());
        }
        if ("OPERATION_NOT_SUPPORTED".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.OperationNotSupportedException());
        }
        if ("PARTIAL_RESULT".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.PartialResultException());
        }
        if ("SERVICE_UNAVAILABLE".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.ServiceUnavailableException());
        }
        if ("SIZE_LIMIT_EXCEEDED".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.SizeLimitExceededException());
        }
        if ("TIME_LIMIT_EXCEEDED".equals(wrapClassName)) {
            return new NamingExceptionWrapperE(new com.sun.naming.TimeLimitExceededException());
        }
        // Used for any keyword not listed above, and for null.
        return new NamingExceptionWrapperE(new com.sun.naming.NamingException());
    }
    
    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError so the loader can be
     * called from a super(...) argument expression.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Only the message survives; the ClassNotFoundException is not set as the cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
