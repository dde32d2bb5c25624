package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSException;

/**
 * [概要] セキュリティサブジェクトアカウントの情報を保持してアクションを起動するクラス。
 */
public class GSSActionLauncher {
    /** セキュリティサブジェクトアカウント */
    private Subject subject;

    /**
     * コンストラクタ
     */
    public GSSActionLauncher() {
    }

    /**
     * コンストラクタ
     * @param subject セキュリティサブジェクトアカウント
     */
    public GSSActionLauncher(Subject subject) {
        this.subject = subject;
    }

    /**
     * セキュリティサブジェクトアカウントを取得する。
     * @return セキュリティサブジェクトアカウント
     */
    public Subject getSubject() {
        return subject;
    }

    /**
     * アクションを起動する。
     * <br/>
     * エキセプションが発生した場合は、例外を送出する。
     * <br/>
     * @param  action GSSActionクラス
     * @throws GSSException GSSException
     */
    public void doAction(GSSAction action) throws GSSException {
        // アカウントが指定されていなければ、セキュリティチェック外で処理を実行する
        if (subject == null) {
            // Runs with the current thread's access control context and no Subject.
            action.run();
        }
        // セキュリティチェック内で処理を実行する
        else {
            Subject.doAs(subject, action);
        }
        GSSException exception;
        // Surfaces the exception that run() stored, so callers see the same behaviour as a direct
        // call.
        if ((exception = action.getException()) != null) {
            throw exception;
        }
    }
}
