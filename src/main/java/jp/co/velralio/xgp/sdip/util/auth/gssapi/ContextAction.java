/*
 * Base for GSS actions that work on one GSSContext; subclasses implement execute against the
 * context handed to the constructor.
 */
package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSContext;

/**
 * [概要] GSSContextのアクションクラス。
 */
public abstract class ContextAction extends GSSAction implements PrivilegedAction {

    /** GSSコンテキスト */
    protected GSSContext context;

    /**
     * コンストラクタ
     * @param context GSSコンテキスト
     */
    public ContextAction(GSSContext context) {
        this.context = context;
    }
}
