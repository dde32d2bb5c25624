/*
 * Wraps a cause, normally an SSAException, as an XGAplException with an error code and a dialog
 * message resource id. Both are looked up in a static table by the cause's SSAExceptionType, and
 * for some types by an item type as well. Every constructor resolves the codes, and setItemType
 * resolves them again. Rows that depend on the item type can match only after setItemType, because
 * the item type starts at -1. getErrorDialogMessage prefers a message carried by the SSAException
 * and otherwise looks up the resource text for the resolved code.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

/**
 * 拡張SSAExceptionクラス<br>
 * SSAExceptionのラッピングのためのクラス。<br>
 * 媒体毎にエラーダイアログに表示するエラーコード、エラーメッセージを切り替えるようにする<br>
 */
public class SsaAdapterException extends XGAplException {
    private static final long serialVersionUID = -6666366281224097971L;

    /** 設定値のタイプ (0:プロファイル, 1:プロジェクト, -1:不正) */
    private int itemType = -1;

    private String errorCode = null;

    private String errorDialogMessageCode = null;

    /**
    * SSAExceptionTypeとエラーコードの対応表<br>
    * 2列目は設定値のタイプ(nullの場合はタイプを問わない)<br>
    */
    private static Object[][] errorCodeTable = {

    { SSAExceptionType.NON_CONNECTION_FAILED_COMMUNICATION_ERROR, null, "SDiP_LCD_B289", "40200013", },
            { SSAExceptionType.INTERNAL_SERVER_ERROR, null, "SDiP_LCD_B289", "40200013" },
            { SSAExceptionType.CONNECTION_FAILED, null, "SDiP_LCD_B314", "40200016" },

            { SSAExceptionType.TARGET_NOT_FOUND, new Integer(0),
                    "SDiP_LCD_B313", "40200015" },

            { SSAExceptionType.TARGET_NOT_FOUND, new Integer(1), "SDiP_LCD_B312",
                    "40200014" },

            { SSAExceptionType.INVALID_RETURN_VALUE, new Integer(0),
                    "SDiP_LCD_B313", "40200015" },

            { SSAExceptionType.INVALID_RETURN_VALUE, new Integer(1),
                    "SDiP_LCD_B312", "40200014" },

            { SSAExceptionType.AUTH_ERROR, null, "SDiP_LCD_B342", "40200018" },

            { SSAExceptionType.ACCESS_DENIED, null, "SDiP_Plgin_00067", "40200019" },

            { SSAExceptionType.UI_SOCKET_TIME_OUT, null, "SDiP_LCD_B145", "40200012" },

            // 再アップロード対応
            { SSAExceptionType.UPLOAD_BUSY, null, "SDiP_LCD_B333", "40200010" },

            { SSAExceptionType.NON_EXECUTABLE_OPERATION, null, "SDiP_LCD_B332", "40200017" }
        };

    /**
     * コンストラクタ
     */
    public SsaAdapterException() {
        super();
        // Every constructor resolves the codes. Each path in resolveErrorCodes sets both errorCode
        // and errorDialogMessageCode to non-null values.
        resolveErrorCodes();
    }

    /**
     * コンストラクタ
     * @param message エラーメッセージ
     */
    public SsaAdapterException(String message) {
        super(message);
        resolveErrorCodes();
    }

    /**
     * コンストラクタ
     * @param cause 原因例外
     */
    public SsaAdapterException(Throwable cause) {
        super(cause);
        resolveErrorCodes();
    }

    /**
     * コンストラクタ
     * @param message エラーメッセージ
     * @param cause 原因例外
     */
    public SsaAdapterException(String message, Throwable cause) {
        super(message, cause);
        resolveErrorCodes();
    }

    /**
     * エラーコード、エラーメッセージを識別する<br>
     * 設定値のタイプを設定してから呼ぶ事
     */
    private void resolveErrorCodes() {

        // 原因例外のタイプが不正
        if (!(super.getErrorCause() instanceof SSAException)) {
            // Any cause that is not an SSAException, including no cause at all, gets the fixed
            // fallback pair of codes.
            errorCode = "40200010";
            errorDialogMessageCode = "SDiP_LCD_B96";
            return;
        }

        // プラグインでエラーメッセージが返っている時
        SSAException cause = (SSAException) super.getErrorCause();
        if (cause.isErrorMessageExist()) {
            // The error code for a provider-supplied message is set first. A matching table row
            // overwrites it, so it survives only when no row matches.
            errorCode = "40200020";
        }

        // The first matching row wins. A row with a null item type matches any itemType. A typed
        // row also needs itemType to equal its Integer. Example: TARGET_NOT_FOUND with itemType 1
        // skips the row keyed 0 and takes "SDiP_LCD_B312"/"40200014". With itemType -1 both rows
        // are skipped and the fallback below applies.
        for (int i = 0; i < errorCodeTable.length; i++) {
            // 1. SSAExceptionTypeのエラーコード識別
            if (this.errorCodeTable[i][0].equals(cause.getType()) == false) {
                continue;
            }

            // 2.1. 設定値に従わないもの
            if (errorCodeTable[i][1] == null) {
                errorDialogMessageCode = (String) errorCodeTable[i][2];
                errorCode = (String) errorCodeTable[i][3];
                return;
            }

            // 2.2. 設定値に従った識別
            if (errorCodeTable[i][1].equals(new Integer(itemType)) == false) {
                continue;
            }

            // 3. データ取得
            errorDialogMessageCode = (String) errorCodeTable[i][2];
            errorCode = (String) errorCodeTable[i][3];
            return;
        }

        // 認識できない時
        if (!cause.isErrorMessageExist()) {
            errorCode = "40200010";
        }
        errorDialogMessageCode = "SDiP_LCD_B96";

    }

    /**
     * 設定値の種類を設定する<br>
     * @param aItemType 0:プロファイル, 1:プロジェクト, -1:不正
     */
    public void setItemType(int aItemType) {
        this.itemType = aItemType;
        // Resolution reads itemType, so it has to run again here. Otherwise the codes set by the
        // constructor, computed with -1, would stay.
        resolveErrorCodes();
    }

    /**
     * エラーコードの取得
     * @return 40200xxx エラーコード
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * エラーメッセージ文字列を返す
     * @return ユーザ向け詳細エラーメッセージ
     */
    public String getErrorDialogMessage() {
        SSAException cause = null;
        if (super.getErrorCause() instanceof SSAException) {
            cause = (SSAException) super.getErrorCause();
            // The provider's own message takes priority over the resolved message code.
            if (cause.isErrorMessageExist()) {
                return cause.getErrorMessage();
            }
        }
        // The text is looked up from the resolved dialog code in the application's current
        // language.
        return XgAppUtil.getStringFromResourceIDStr(this.getErrorDialogMessageCode(),
                AppInfoMgr.getAppLanguage());
    }

    /**
     * ユーザ向け詳細エラーメッセージコードを返す
     * @return エラーメッセージコード
     */
    public String getErrorDialogMessageCode() {
        return errorDialogMessageCode;
    }

    /**
     * ロガー向け例外メッセージを返す<p>
     * メッセージとcauseにラップされたExceptionメッセージを連結して返す
     * @return エラーメッセージ文字列
     */
    public String getMessage() {
        // When getErrorCause() returns null, only the own message is returned.
        String causeMsg = (getErrorCause() == null) ? null : getErrorCause().getMessage();
        // A null or empty cause message leaves the message as it is. For example, own message "A"
        // with cause message "B" gives "A [cause]-> B".
        if (causeMsg == null) { // causeメッセージがnullである場合
            return super.getMessage();
        } else if (causeMsg.equals("")) { // causeメッセージが空文字列である場合
            return super.getMessage();
        } else {
            StringBuffer msg = new StringBuffer(super.getMessage());
            msg.append(" [cause]-> ");
            msg.append(causeMsg);
            return msg.toString();
        }
    }
}
