/*
 * Helps build exception chains in reflection-based code. handleInvocationTargetException unwraps
 * the exception thrown by a reflectively invoked method, rethrowing unchecked ones and returning
 * checked ones for the caller to wrap. initCause calls Throwable.initCause through reflection and
 * returns false instead of throwing when that call cannot be made; the two-argument form always
 * logs such a failure. DbUtils uses both helpers when turning reflective failures into its own
 * exceptions.
 */
package jp.co.velralio.xgp.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * 例外処理のユーティリティ・クラス。<BR>
 *
 * このユーティリティは例外に対する定型的な処理を補助する。<BR>
 *
 * <B>Description:</B>
 * <UL>
 * <LI>{@link java.lang.reflect.InvocationTargetException}から実際に発生した例外を取り出す。</LI>
 * <LI>{@link java.lang.Throwable#initCause}をリフレクションで呼び出し、原因の例外を設定する。</LI>
 * <LI>原因の例外を設定できない時は、必要に応じてエラーログを出力する。</LI>
 * </UL>
 */
public class ExceptionHelper {

    //****************************************************************
    //* static field
    //****************************************************************
    /** ロガーインスタンス。 */
    private static final Logger logger = Logger.getLogger(ExceptionHelper.class);

    /**
     * デフォルト・コンストラクタ。<BR>
     * インスタンス化させない。
     */
    private ExceptionHelper() {
    }

    /**
     * <CODE>InvocationTargetException</CODE>から意味のある例外を取り出す。<BR>
     *
     * 引数 ite に対して<CODE>InvocationTargetException.getTargetException()</CODE>で取り出す。
     * 取り出した例外が{@link java.lang.RuntimeException}または{@link java.lang.Error}であれば
     * そのままスローし、それ以外は{@link java.lang.Exception}として返す。
     *
     * @param ite {@link java.lang.reflect.Method#invoke}により、発生したITE.
     * @return 呼び出し先で発生したチェック例外
     */
    public static Exception handleInvocationTargetException(
        final InvocationTargetException ite) {
        // For an InvocationTargetException, this is the exception the invoked method itself threw.
        final Throwable targetException = ite.getTargetException();
        if (targetException instanceof RuntimeException) {
            throw (RuntimeException)targetException;
        } else if (targetException instanceof Error) {
            throw (Error)targetException;
        } else {
            // Only checked exceptions get here, returned so the caller can wrap them in its own
            // type.
            return (Exception)targetException;
        }
    }

    /**
     * 例外の因果律の設定。<BR>
     *
     * {@link #initCause(Throwable, Throwable, boolean)}の、失敗時にログを出す版。
     *
     * @param e 対象例外
     * @param cause 原因の例外
     * @throws java.lang.NullPointerException 引数<CODE>e</CODE>が<CODE>null</CODE>
     */
    public static void initCause(
        final Throwable e,
        final Throwable cause)
            throws NullPointerException{
        // Passing true makes a failed chaining visible in the error log.
        initCause(e, cause, true);
    }

    /**
     * 例外の因果律の設定。<BR>
     *
     * <CODE>Throwable.initCause()</CODE>をリフレクションで呼び出す。
     * 呼び出せない場合は<CODE>false</CODE>を返す。
     *
     * @param target 対象例外
     * @param cause 原因の例外
     * @param isFailureToBeLogged 原因の例外を設定できなかった場合のログの要否
     * @return 成功すれば <CODE>true</CODE>、初期原因の設定に失敗すれば <CODE>false</CODE>
     * @throws java.lang.NullPointerException 引数<CODE>target</CODE>が<CODE>null</CODE>
     */
    public static boolean initCause(
        final Throwable target,
        final Throwable cause,
        final boolean isFailureToBeLogged)
            throws NullPointerException{

        // Checked explicitly so a null target gives this message instead of a failure inside the
        // reflective call.
        if (null == target) {
            throw new NullPointerException("exception is null.");
        }
        try {
            final Class[] argTypes = {Throwable.class};
            final String setter = "initCause";
            final Method m =
                Throwable.class.getMethod(setter,
                    argTypes);
            // Throwable.initCause throws IllegalStateException when a cause is already set, and
            // IllegalArgumentException when the cause is the target itself. Here these arrive
            // wrapped in InvocationTargetException and are rethrown below as runtime exceptions,
            // so they leave this method rather than producing false.
            m.invoke(target, new Object[] {cause});
            return true;
        }
        catch (final NoSuchMethodException ex) {
            // ----- initCause() が提供されていない。
            if (isFailureToBeLogged) {
                // When initCause is not available, the cause is logged next to the target instead
                // of being chained.
                logCauseReplacement(target, cause);
            }
        } catch (final IllegalAccessException ex) {
            logger.error("Failed to set initial cause - "
                + "unexpected IllegalAccessException", ex);
            if (isFailureToBeLogged) {
                logCauseReplacement(target, cause);
            }
        } catch (final InvocationTargetException ite) {
            // Unchecked exceptions are rethrown by the helper, so only a checked one reaches this
            // log.
            final Exception ex2 = handleInvocationTargetException(ite);
            logger.error("Failed to set initial cause - "
                + "unexpected InvocationTargetException", ex2);
            if (isFailureToBeLogged) {
                logCauseReplacement(target, cause);
            }
        }
        // Reached after any handled failure; the target is left without a chained cause.
        return false;
    }

    /**
     * 原因の例外の出力。<BR>
     *
     * 原因の例外を設定できなかった場合に、対象例外の情報と共に原因の例外をログに出力する。<BR>
     *
     * @param target 本体例外
     * @param cause 初期原因例外
     */
    private static void logCauseReplacement(
        final Throwable target,
        final Throwable cause)
            {
        // The log line names the target's class and message, and the cause is logged with its
        // stack trace.
        logger.error(target.getClass().getName()
                + "("
                + target.getMessage()
                + ") replaces the causal exception.\n cause: ",
                cause);
    }
}
