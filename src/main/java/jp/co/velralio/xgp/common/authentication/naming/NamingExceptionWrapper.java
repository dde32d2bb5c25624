/*
 * Adapts a javax.naming.NamingException to the project's own NamingException type. Each instance
 * holds exactly one javax exception in the final field e, and the explanation, resolved-object and
 * root-cause accessors, the stack-trace printers and both toString overloads all forward to that
 * held exception instead of using this object's own state. The wrapping constructor keeps a caught
 * exception and logs it at debug level. The other two constructors build a fresh plain javax
 * NamingException from an explanation. newNamingException turns an upper-case keyword into a
 * wrapper around the matching javax.naming subclass.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

/**
 * NamingExceptionWrapper <br>
 * javax.naming.NamingException をラップする例外クラス。
 * 
 */
class NamingExceptionWrapper extends NamingException {

    /**
     * Every delegating method below reads this field, so each constructor must set it.
     */
    private final javax.naming.NamingException e;
    /**
     * Cached Class for javax.naming.NamingException, filled on first use by the explanation-only
     * constructor and reused after that.
     */
    static Class javaxNamingNamingExceptionClass;
    
    /**
     * NamingExceptionWrapper javax.naming.NamingExceptionをNamingExceptionWrapperに置き換えるときに使用します。
     * 
     * @param e
     *            javax.naming.NamingException
     */
    public NamingExceptionWrapper(javax.naming.NamingException e) {
        // The superclass receives the wrapped exception's runtime class, for example
        // javax.naming.AuthenticationException, and its message; a null argument fails here with
        // NullPointerException.
        super(e.getClass(), e.getMessage());
        this.e = e;

        // Every wrapped exception is logged, including the ones newNamingException creates.
        AuthenticationLog.debug("NamingException occurred", e);
    }

    /**
     * NamingExceptionWrapper NamingExceptionWrapperを新規作成します。
     * 
     * @param explanation
     *            例外の詳細
     */
    public NamingExceptionWrapper(String explanation) {

        // The conditional stores the loaded class in the cache on the first call and reads the
        // cache afterwards; it is written inline because nothing may run before super(...).
        super((javaxNamingNamingExceptionClass == null) ? javaxNamingNamingExceptionClass = loadClass("javax.naming.NamingException") : javaxNamingNamingExceptionClass, explanation);

        // The held exception carries the same explanation, so getExplanation returns the text
        // passed in.
        e = new javax.naming.NamingException(explanation);
    }

    /**
     * NamingExceptionWrapper NamingExceptionWrapperを新規作成します。
     * 
     * @param namingExceptionClass
     *            生成する名前空間例外のクラス
     * @param explanation
     *            例外の詳細
     */
    public NamingExceptionWrapper(String namingExceptionClass, String explanation) {
        // The class name string goes straight to the superclass and is not checked here.
        super(namingExceptionClass, explanation);

        // Whatever namingExceptionClass names, the held exception is a plain
        // javax.naming.NamingException, so toString and printStackTrace show that base class.
        e = new javax.naming.NamingException(explanation);
    }

    /**
     * getExplanation デバック用メソッド
     * 
     * @return このエラーに関連するエラーを返します。
     */
    public String getExplanation() {
        // Read from the held exception; when it wraps a caught exception, this is that exception's
        // explanation and may be null.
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
        // Returns the held exception's root cause, not any cause attached to this wrapper object
        // itself.
        return e.getRootCause();
    }

    /**
     * printStackTrace このサービス処理(Throwableと同じ)で、 標準のスタックトレースを表示します。
     */
    public void printStackTrace() {
        // The trace printed is the held exception's, so it shows where that exception was created,
        // not where this wrapper was.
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
        // Gives the held exception's class name and explanation; for a keyword-built exception
        // with no message, this is the bare class name.
        return e.toString();
    }

    /**
     * toString この例外の文字列表現を取得します。 文字列には、 この例外のクラスの名前、 及びその説明が含まれます。 オプションで "root cause"(原因)を表示します。
     */
    public String toString(boolean detail) {
        // With detail true, the held exception's root cause is appended as well.
        return e.toString(detail);
    }

    /**
     * newNamingException javax.naming.NamingExceptionを新規作成します。
     * 
     * @param wrapClassName
     *            生成するNamingExceptionクラス
     */
    public NamingException newNamingException(String wrapClassName) {
        // The keyword is matched exactly with equals on the literal, so a null keyword matches
        // nothing and a lower-case form such as "authentication" falls through to the plain
        // fallback. Each result wraps a new exception with no message and is logged through the
        // wrapping constructor.
        if ("AUTHENTICATION".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.AuthenticationException());
        }
        if ("AUTHENTICATION_NOT_SUPPORTED".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.AuthenticationNotSupportedException());
        }
        if ("CANNOT_PROCEED".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.CannotProceedException());
        }
        if ("COMMUNICATION".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.CommunicationException());
        }
        if ("CONFIGURATION".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.ConfigurationException());
        }
        if ("CONTEXT_NOT_EMPTY".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.ContextNotEmptyException());
        }
        if ("INSUFFICIENT_RESOURCES".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.InsufficientResourcesException());
        }
        if ("INTERRUPTED_NAMING".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.InterruptedNamingException());
        }
        if ("INVALID_NAME".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.InvalidNameException());
        }
        if ("LIMIT_EXCEEDED".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.LimitExceededException());
        }
        if ("LINK".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.LinkException());
        }
        if ("LINK_LOOP".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.LinkLoopException());
        }
        if ("MALFORMED_LINK".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.MalformedLinkException());
        }
        if ("NAME_ALREADY_BOUND".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.NameAlreadyBoundException());
        }
        if ("NAME_NOT_FOUND".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.NameNotFoundException());
        }
        if ("NO_INITIAL_CONTEXT".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.NoInitialContextException());
        }
        if ("NO_PERMISSION".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.NoPermissionException());
        }
        if ("NOT_CONTEXT".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.NotContextException());
        }
        if ("OPERATION_NOT_SUPPORTED".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.OperationNotSupportedException());
        }
        if ("PARTIAL_RESULT".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.PartialResultException());
        }
        if ("SERVICE_UNAVAILABLE".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.ServiceUnavailableException());
        }
        if ("SIZE_LIMIT_EXCEEDED".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.SizeLimitExceededException());
        }
        if ("TIME_LIMIT_EXCEEDED".equals(wrapClassName)) {
            return new NamingExceptionWrapper(new javax.naming.TimeLimitExceededException());
        }
        // Fallback for an unknown or null keyword: a plain javax.naming.NamingException.
        return new NamingExceptionWrapper(new javax.naming.NamingException());
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, because the call sits
     * inside a super(...) argument, where no try block can surround it.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Only the message is carried over, and the original exception is not chained.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    

}
