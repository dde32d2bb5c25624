/*
 * Adapts a GSS-API call that throws GSSException to PrivilegedAction, whose run cannot throw it:
 * run calls execute and stores any GSSException, which the caller reads afterwards.
 */
package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSException;

/**
 * [概要] GSS-APIに関わる各処理を行うための共通クラス。
 */
public abstract class GSSAction implements PrivilegedAction {
    /** GSSエキセプション */
    protected GSSException exception;

    /**
     * GSSエキセプションを取得する。
     * @return GSSエキセプション
     */
    public GSSException getException() {
        return exception;
    }

    /**
     * GSS-APIに委譲を行う。
     * <br/>
     * @throws GSSException GSSException
     */
    abstract void execute() throws GSSException;

    /* (非 Javadoc)
     * @see java.security.PrivilegedAction#run()
     */
    public final Object run() {
        try {
            // Cleared first so a reused action does not report an earlier failure.
            exception = null;
            execute();
        } catch (GSSException e) {
            exception = e;
        }
        return null;
    }

}
