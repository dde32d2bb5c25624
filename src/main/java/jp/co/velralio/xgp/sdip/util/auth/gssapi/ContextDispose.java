/*
 * Wraps disposal of a GSSContext as a GSSAction so it can run under a Subject.
 */
package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * [概要] コンテキストの破棄を行うクラス。
 */
public class ContextDispose extends ContextAction implements PrivilegedAction {

    /**
     * コンストラクタ
     * @param context GSSコンテキスト
     */
    public ContextDispose(GSSContext context) {
        super(context);
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.auth.gssapi.GSSAction#execute()
     */
    final void execute() throws GSSException {
        // A GSSException here is caught by run and kept for the caller to read.
        context.dispose();
    }
}
