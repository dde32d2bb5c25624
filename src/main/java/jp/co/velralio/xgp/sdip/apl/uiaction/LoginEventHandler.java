/*
 * Handles a login action by passing the input document to LoginManager and mapping the outcome to
 * the handler's exception types. A null session counts as an authentication failure. Whatever the
 * outcome, the saved authentication parameters are removed from ViewState.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;

import org.kxml2.kdom.Document;

/**
 * [概要 ログインイベント処理<br>
 */
public class LoginEventHandler implements UIActionHandler {

    /**
     * [概要 ログインイベント処理(実装)<br>
     * 
     * @param actionName イベント種別<br>
     * @param actionId パーツID<br>
     * @param actionType アクション種別<br>
     * @param inDoc 呼ばれたときのDocumentが入っています。<br>
     * @param paramMap 入力パラメータ<br>
     * @return なにも返しません（常にnull）<br>
     * @throws UIActionException 認証エラー、SSAエラー等<br>
     * @throws ACLException acl未設定等<br>
     */
    public ActionResult doAction(String actionName, String actionId, String actionType,
            Document inDoc, Map paramMap) throws UIActionException, ACLException {

        // Catch order sets the mapping: ACLException is rethrown unchanged, SSAException becomes
        // SSA_EXCEPTION, and any other exception becomes LOGIN_ERROR with "Login failed." appended
        // to its message and the cause attached; the removal in finally runs on success and on
        // every failure.
        try {
            // 認証しましょう
            Object userSession = LoginManager.getInstance().login(inDoc);

            // セッションの取得
            if (null == userSession) {
                // 認証NGのときに、上がってきます
                throw new UIActionException(ExceptionType.LOGIN_ERROR, "Login failed.");
            }
        } catch (ACLException ex) {
            // ACL例外はそのまま投げる
            throw ex;
        } catch (SSAException ex) {
            // SSA例外
            throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage()
                    + "Login failed.", ex);
        } catch (Exception ex) {
            // その他の例外
            throw new UIActionException(ExceptionType.LOGIN_ERROR, ex.getMessage()
                    + "Login failed.", ex);
        } finally {
            // 保存していた認証パラメータを消しておきましょう
            ViewState.getInstance().removeTempData("auth-require-parameters");
        }
        // Success is signalled only by returning without an exception.
        return null;
    }
}
