/*
 * Turns exceptions raised across the application into the three application exception types, and
 * into log entries and error dialogs for the user. Each convert method ends by throwing a new
 * exception that carries only the source message. The overloads that take a type or comments first
 * write them to the debug log. getExceptionErrMsgAndErrCode is the central mapping: it checks the
 * exception's class, and for a UIActionException its type and cause, to pick a localized message,
 * an error code and sometimes a component ID. The dialog methods and getExceptionErrMsg all build
 * on that mapping. Messages meant for fixed screen components are reshaped by formatErrorMessage
 * using that component's width and font size.
 */
package jp.co.velralio.xgp.sdip.apl.exception;

import com.velralio.ris.xgp.sdip.apl.aplsw.AplSwitchException;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.DiskFullException;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

/**
 * アプリケーションで発生した例外を変換する共通クラスです。
 * 
 */
public final class ExceptionHandler {

    /**
     * 指定された例外を XgSDiPApplicationException に変換して throw します。
     * 
     * @param exception 変換前の例外
     * @throws jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException 変換後の例外
     */
    public static void convertToAppException(final Exception exception) throws XgSdipApplicationException {
        // Always throws, and only the message text is carried over; a null message stays null.
        throw new XgSdipApplicationException(exception.getMessage());
    }

    /**
     * 指定された例外を XgSDiPApplicationException に変換して throw します。
     * 
     * @param t 変換前の例外
     * @throws jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException 変換後の例外
     */
    public static void convertToAppException(final Throwable t) throws XgSdipApplicationException {
        // Chosen only when the argument's static type is not Exception; callers holding an
        // Exception reach the overload above instead.
        throw new XgSdipApplicationException(t.getMessage());
    }

    /**
     * 指定された例外を UIActionException に変換して throw します。
     * 
     * @param exception 変換前の例外
     * @throws jp.co.velralio.xgp.sdip.apl.exception.UIActionException 変換後の例外
     */
    public static void convertToUIActionException(final Exception exception) throws UIActionException {
        // Always throws; the new exception has the default unexpected-error type and no cause, so
        // mapping it later yields the unexpected-error message rather than one tied to the source.
        throw new UIActionException(exception.getMessage());
    }

    /**
     * 指定された例外を UIException に変換して throw します。
     * 
     * @param exception 変換前の例外
     * @throws jp.co.velralio.xgp.sdip.apl.exception.UIException 変換後の例外
     */
    public static void convertToUIException(final Exception exception) throws UIException {
        // Always throws; like the UIActionException variant, the new exception keeps the default
        // unexpected-error type.
        throw new UIException(exception.getMessage());
    }

    /**
     * 指定された例外を XgSDiPApplicationException に変換して throw します。<br>
     * 例外タイプとデバグ情報は、デバグログに出力します。
     * 
     * @param exception 変換前の例外
     * @param exceptionType 例外タイプ
     * @param comments デバグ情報
     * @throws jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException 変換後の例外
     */
    public static void convertToAppException(final Exception exception, final String exceptionType,
            final String comments) throws XgSdipApplicationException {
        // Logging must come first because the call below never returns normally.
        logExceptionDetail(exceptionType, exception.getMessage(), comments);
        // Resolves to the one-argument Exception overload, which always throws, so this method
        // never completes normally.
        ExceptionHandler.convertToAppException(exception);
    }

    /**
     * 指定された例外を XgSDiPApplicationException に変換して throw します。<br>
     * 例外タイプはデバグログに出力します。
     * 
     * @param exception 変換前の例外
     * @param exceptionType 例外タイプ
     * @throws jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException 変換後の例外
     */
    public static void convertToAppException(final Exception exception, final String exceptionType)
            throws XgSdipApplicationException {
        // Passes null comments, which the string concatenation in logExceptionDetail writes as the
        // text "null"; the UI variants below do the same.
        ExceptionHandler.convertToAppException(exception, exceptionType, null);
    }

    /**
     * 指定された例外を UIException に変換して throw します。<br>
     * 例外タイプとデバグ情報は、デバグログに出力します。
     * 
     * @param exception 変換前の例外
     * @param exceptionType 例外タイプ
     * @param comments デバグ情報
     * @throws jp.co.velralio.xgp.sdip.apl.exception.UIException 変換後の例外
     */
    public static void convertToUIException(final Exception exception, final String exceptionType,
            final String comments) throws UIException {
        logExceptionDetail(exceptionType, exception.getMessage(), comments);
        ExceptionHandler.convertToUIException(exception);
    }

    /**
     * 指定された例外を UIException に変換して throw します。<br>
     * 例外タイプはデバグログに出力します。
     * 
     * @param exception 変換前の例外
     * @param exceptionType 例外タイプ
     * @throws jp.co.velralio.xgp.sdip.apl.exception.UIException 変換後の例外
     */
    public static void convertToUIException(final Exception exception, final String exceptionType) throws UIException {
        ExceptionHandler.convertToUIException(exception, exceptionType, null);
    }

    /**
     * 指定された例外を UIActionException に変換して throw します。<br>
     * 例外タイプとデバグ情報は、デバグログに出力します。
     * 
     * @param exception 変換前の例外
     * @param exceptionType 例外タイプ
     * @param comments デバグ情報
     * @throws jp.co.velralio.xgp.sdip.apl.exception.UIActionException 変換後の例外
     */
    public static void convertToUIActionException(final Exception exception, final String exceptionType,
            final String comments) throws UIActionException {
        logExceptionDetail(exceptionType, exception.getMessage(), comments);
        ExceptionHandler.convertToUIActionException(exception);
    }

    /**
     * 指定された例外を UIActionException に変換して throw します。<br>
     * この例外タイプはデバグログに出力します。
     * 
     * @param exception 変換前の例外
     * @param exceptionType 例外タイプ
     * @throws jp.co.velralio.xgp.sdip.apl.exception.UIActionException 変換後の例外
     */
    public static void convertToUIActionException(final Exception exception, final String exceptionType)
            throws UIActionException {
        ExceptionHandler.convertToUIActionException(exception, exceptionType, null);
    }

    /**
     * 指定した情報を文字列に変換し、システムログに出力します。<br>
     * 
     * @param type 例外タイプ
     * @param detail 詳細エラーメッセージ
     * @param comments デバグ情報
     */
    private static void logExceptionDetail(final String type, final String detail, final String comments) {
        // Uses the debug level; a null type or detail is likewise written as "null".
        SystemLogUtils.writeDebugLog(" Exception Type : " + type + " Detail Error Message: " + detail + " Comments : "
                + comments);
    }

    /**
     * 指定した情報を文字列に変換し、ログとダイアログを生成します。<br>
     * UIFrameworkのinit後repaintで起動する場合はダイアログを表示しません。
     * 
     * @param processType 処理中のシーン
     * @param t 変換前の例外
     * @param className ログ出力用のクラス名
     * @param method ログ出力用のメソッド名
     */
    public static void covertToShowErrorDialog(String processType, Throwable t, String className, String method) {
        // UIFrameworkのinit後repaint起動の場合はダイアログを表示しない
        if (UIFrameworkAdapter.isChangeScreenInProcess()
                && ("onInit".equals(processType) || "onRepaint".equals(processType))) {
            // During a screen change, errors from the init and repaint phases are neither logged
            // nor shown. The one-argument overload passes a null processType, which never matches
            // either name, so it always continues.
            return;
        }

        // 例外タイプからメッセージ取得
        ErrorInfo errInfo = getExceptionErrMsgAndErrCode(t);
        // ログを書き出す
        SystemLogUtils.writeExceptionLog(className, method, errInfo.errorCode, errInfo.componentId, t);

        // アプリ切り替えの例外は別の判定を行う
        if (t instanceof AplSwitchException) {
            // On RIS a titled dialog shows the mapped message and code; otherwise the error code
            // itself is looked up as a resource ID and its localized text fills the dialog.
            if (XgAppUtil.isRIS()) {
                String title = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_27",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage());
                DialogUtils.showErrorDialog4RIS(title, errInfo.message, errInfo.errorCode);
            } else {
                DialogUtils.showErrorDialog(XgAppUtil.getStringFromResourceIDStr(errInfo.errorCode,
                        XgSDiPApplication.getAppInforMgr().getAppLanguage()));
            }
            // Returning here keeps the generic dialog below from also being shown for this case.
            return;
        }

        // 一般の例外はここを抜ける
        // ダイアログを出すようにする
        DialogUtils.showErrorDialog(errInfo.message);
    }

    /**
     * 指定した情報を文字列に変換し、ログとダイアログを生成します。<br>
     * アラート画面で表示するエラーメッセージを出力し、ダイアログを生成します。
     * 
     * @param dialogTitle エラーダイアログのタイトル
     * @param t 変換前の例外
     */
    public static void covertToShowErrorDialog2(String dialogTitle, Throwable t) {
        // 例外タイプからメッセージ取得
        ErrorInfo errInfo = getExceptionErrMsgAndErrCode(t);
        // ログを書き出す
        SystemLogUtils.writeExceptionLog(null, null, errInfo.errorCode, errInfo.componentId, t);
        // The dialog gets only the title and code, with no message; the localized text goes into
        // the screen's "errmes" label afterward.
        DialogUtils.showErrorDialog4RIS(dialogTitle, null, errInfo.errorCode);

        // A UI framework failure while filling the label is ignored, so the dialog already shown
        // remains the report.
        try {
            // The error code is used as a resource ID here, so the label text depends on a
            // resource stored under that code.
            String lableInfo = XgAppUtil.getStringFromResourceIDStr(errInfo.errorCode,
                    XgSDiPApplication.getAppInforMgr().getAppLanguage());

            // 多言語によって適合したラベル情報を取得
            lableInfo = formatErrorMessage(lableInfo, "errmes");
            // エラーメッセージは固定のコンポーネントに設定する
            ScreenManager.getUIFramework().updateComponentInfo("errmes",
                    UIFrameworkConstants.UIPARTS_ATTR_LABEL, lableInfo);

        } catch (UIFrameworkException e) {
            // NOP
        }
    }

    /**
     * 例外に対応したエラーメッセージを返します。
     * 
     * @param t 変換前の例外
     * @return 例外に対応したエラーメッセージ
     */
    public static String getExceptionErrMsg(Throwable t) {
        // 例外タイプからメッセージ取得
        final ErrorInfo info = getExceptionErrMsgAndErrCode(t);

        // The error code and component ID computed alongside are dropped.
        return info.message;
    }

    /**
     * 例外エラーメッセージとエラーコードを返します。<br>
     * 
     * @param t 変換前の例外
     * @return エラーメッセージとエラーコード
     */
    public static ErrorInfo getExceptionErrMsgAndErrCode(Throwable t) {
        // Starts from the unexpected-error type; only a UIActionException replaces it, along with
        // its wrapped cause.
        String excType = ExceptionType.UNEXPECTED_EXCEPTION;
        Throwable cause = null;
        // Fields start as empty strings, so componentId stays empty unless an SSA branch with its
        // own message sets it.
        final ErrorInfo info = new ErrorInfo();
        info.errorCode = "40200010"; // デフォルトのエラーコード

        if (t instanceof UIActionException) {
            UIActionException actionException = (UIActionException) t;
            excType = actionException.getExceptionType();
            cause = actionException.getErrorCause();
        }

        // Tested before any class check, so a UIActionException typed SSA_EXCEPTION is reported
        // through its cause and the screen it came from; this relies on that cause being an
        // SSAException, since it is cast unchecked.
        if (excType.equals(ExceptionType.SSA_EXCEPTION)) {
            final SSAException ssaEx = (SSAException) cause;
            final String screenID = ((UIActionException) t).getScreenType();
            final ErrorInfo ssaInfo = buildSsaErrorInfo(ssaEx, screenID);
            info.componentId = ssaInfo.componentId;
            info.errorCode = ssaInfo.errorCode;
            info.message = ssaInfo.message;
        } else if (t instanceof ACLException) {
            boolean needFormat = false;

            final ACLException aclEx = (ACLException) t;
            final ErrorInfo aclInfo = new ErrorInfo();

            final String aclExcType = aclEx.getExceptionType();

            // The ACLException's own type decides: ACL_EXCEPTION gets a specific message and code
            // and is reshaped for the "mes" component; any other type gets the generic message and
            // the default code, unformatted.
            if (ExceptionType.ACL_EXCEPTION.equals(aclExcType)) {
                aclInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_Plgin_00067",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage());
                aclInfo.errorCode = "40200019";
                needFormat = true;
            } else {
                aclInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B96",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage());
                aclInfo.errorCode = "40200010";
            }

            if (needFormat) {
                aclInfo.message = formatErrorMessage(aclInfo.message, "mes");
            }

            // aclInfo.componentId is never assigned, so the result keeps the empty default.
            info.componentId = aclInfo.componentId;
            info.errorCode = aclInfo.errorCode;
            info.message = aclInfo.message;
        } else if (t instanceof SSAException) {
            // A directly thrown SSAException has no screen, so the empty screen ID sends read
            // errors to the same message and code as the server-error case instead of the profile
            // or project ones.
            final ErrorInfo ssaInfo = buildSsaErrorInfo(((SSAException) t), "");
            info.componentId = ssaInfo.componentId;
            info.errorCode = ssaInfo.errorCode;
            info.message = ssaInfo.message;
        } else if (t instanceof DiskFullException) {
            final DiskFullException diskFullException = (DiskFullException) t;
            // The exception's error code serves both as the resource ID for the message and as the
            // reported code.
            info.message = XgAppUtil.getStringFromResourceIDStr(diskFullException.getErrorCode(), XgSDiPApplication
                    .getAppInforMgr().getAppLanguage());
            info.errorCode = diskFullException.getErrorCode();
            info.message = formatErrorMessage(info.message, "mes");
        } else if (t instanceof AplSwitchException) {
            final AplSwitchException aplEx = (AplSwitchException) t;
            final ErrorInfo aplInfo = new ErrorInfo();
            // Message and code come from the exception itself and are not reformatted; componentId
            // stays empty.
            aplInfo.message = aplEx.getCause4Display();
            aplInfo.errorCode = aplEx.getErrorCode();
            info.message = aplInfo.message;
            info.errorCode = aplInfo.errorCode;
        } else if (t instanceof java.lang.OutOfMemoryError || t instanceof java.lang.StackOverflowError
                || cause instanceof java.lang.OutOfMemoryError || cause instanceof java.lang.StackOverflowError) {
            // メモリエラーの場合
            info.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B97", XgSDiPApplication.getAppInforMgr()
                    .getAppLanguage());
            // Also reached for a UIActionException whose cause is one of these errors, because
            // cause was taken from it above.
            info.errorCode = "40200011";
            info.message = formatErrorMessage(info.message, "mes");
        } else {
            // Catches everything else, including a UIActionException of any other type. A
            // RuntimeException is never a UIActionException here, so it always keeps the
            // unexpected-error type and shares one code.
            if (t instanceof RuntimeException) {
                // ランタイムエラーはすべてエラーコードは共通
                info.errorCode = "40200009";
            } else {
                // On RIS the code comes from ExceptionType's table, e.g. a UIActionException typed
                // LOAD_PROJECT_FAIL gets "40200013"; an unmapped type gets the fallback value.
                // Elsewhere the default code stays.
                if (XgAppUtil.isRIS()) {
                    String errorCode = ExceptionType.getErrorCode(excType);
                    if (errorCode == null) {
                        errorCode = "SDiP_LCD_B96";
                    }
                    info.errorCode = errorCode;
                }
            }

            // The type string is itself the resource ID, so a UIActionException typed
            // LOAD_PROJECT_FAIL shows the localized text stored under that ID.
            info.message = XgAppUtil.getStringFromResourceIDStr(excType, XgSDiPApplication.getAppInforMgr()
                    .getAppLanguage());
        }

        return info;
    }

    /**
     * SSA例外のエラーメッセージを作成します。
     * 
     * @param ssaEx SSA例外
     * @param screenID 画面種別
     * @return エラーメッセージとエラーコード
     */
    private static ErrorInfo buildSsaErrorInfo(SSAException ssaEx, String screenID) {
        // Builds the message, code and component from the SSA exception. It uses the exception's
        // own message when present; otherwise it picks a message and code by the type name and,
        // for read errors, by the screen.
        final ErrorInfo ssaInfo = new ErrorInfo();
        boolean needFormat = false;
        ssaInfo.errorCode = "40200010";

        // A message supplied by the exception wins over every type-based mapping and is the only
        // case that sets componentId.
        if (ssaEx.isErrorMessageExist()) {
            ssaInfo.message = ssaEx.getErrorMessage();
            // The numeric code becomes its decimal text, e.g. 123 becomes "123".
            ssaInfo.errorCode = Integer.toString(ssaEx.getErrorCode());
            ssaInfo.componentId = ssaEx.getComponentID();
            needFormat = true;
        } else {
            // Matching is by name, so each branch applies when getName equals the name of the
            // corresponding SSAExceptionType.
            final String ssaExType = ssaEx.getName();

            if (SSAExceptionType.NON_CONNECTION_FAILED_COMMUNICATION_ERROR.getName().equals(ssaExType)
                    || SSAExceptionType.INTERNAL_SERVER_ERROR.getName().equals(ssaExType)) {
                // 機器内のサーバーエラーはネットワークエラーとして処理
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B289", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200013";
            } else if (SSAExceptionType.CONNECTION_FAILED.getName().equals(ssaExType)) {
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B314", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200016";
            } else if (SSAExceptionType.TARGET_NOT_FOUND.getName().equals(ssaExType)
                    || SSAExceptionType.INVALID_RETURN_VALUE.getName().equals(ssaExType)) {
                // Only these two screens get their own read-error message; any other screen ID,
                // including the empty one used for directly thrown SSAExceptions, falls to the
                // server-error message and code.
                if ("ProfileScreen".equals(screenID)) {
                    // プロファイル選択画面の読み込みエラー
                    ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B313", XgSDiPApplication
                            .getAppInforMgr().getAppLanguage());
                    ssaInfo.errorCode = "40200015";
                } else if ("ProjectScreen".equals(screenID)) {
                    // プロジェクト選択画面の読み込みエラー
                    ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B312", XgSDiPApplication
                            .getAppInforMgr().getAppLanguage());
                    ssaInfo.errorCode = "40200014";
                } else {
                    ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B289", XgSDiPApplication
                            .getAppInforMgr().getAppLanguage());
                    ssaInfo.errorCode = "40200013";
                }
            } else if (SSAExceptionType.AUTH_ERROR.getName().equals(ssaExType)) {
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B342_WVGA", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200018";
            } else if (SSAExceptionType.ACCESS_DENIED.getName().equals(ssaExType)) {
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_Plgin_00067", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200019";
                needFormat = true;
            } else if (SSAExceptionType.UI_SOCKET_TIME_OUT.getName().equals(ssaExType)) {
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B145", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200012";
            } else if (SSAExceptionType.UPLOAD_BUSY.getName().equals(ssaExType)) {
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B333", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                // No code is set here, so this case reports the default code assigned at the top.
                needFormat = true;
            } else if (SSAExceptionType.NON_EXECUTABLE_OPERATION.getName().equals(ssaExType)) {
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B332", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200017";
                needFormat = true;
            } else {
                // Any other type name gets the generic message with the default code.
                ssaInfo.message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B96", XgSDiPApplication
                        .getAppInforMgr().getAppLanguage());
                ssaInfo.errorCode = "40200010";
            }
        }

        // Only four cases are reshaped for the "mes" component: a supplied message, access denied,
        // upload busy and non-executable operation.
        if (needFormat) {
            ssaInfo.message = formatErrorMessage(ssaInfo.message, "mes");
        }

        return ssaInfo;
    }

    /**
     * 多言語に合うようにエラーメッセージを処理してします。
     * 
     * @param message 多言語により適合するテキスト
     * @param componentName 固定のコンポーネント
     * @return 多言語に合うようにエラーメッセージ
     */
    private static String formatErrorMessage(String message, String componentName) {
        // エラーメッセージを再整形いたします
        String defaultFontSize = "F24";
        // Falls back to "F24" only when the framework throws; any returned value is used as is.
        String fontSize;
        try {
            fontSize = ScreenManager.getUIFramework().getComponentInfo(componentName, "fontSize");
        } catch (UIFrameworkException ex) {
            fontSize = defaultFontSize;
        }

        // Used when the component reports no width or the lookup throws; a reported "400" gives
        // 400 instead.
        int imageWidth = 480;
        try {
            String width = ScreenManager.getUIFramework().getComponentInfo(componentName, "width");
            if (null != width) {
                imageWidth = Integer.parseInt(width);
            }
        } catch (UIFrameworkException ex) {
            ex.printStackTrace();
        }

        // マルチバイト言語の場合は false を渡す
        boolean processMlti = true;
        Language lang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        if (lang.isMultibyte()) {
            processMlti = false;
        }
        // Returns whatever the framework's appendLineSperator makes of the message, given the
        // width, font size and language flag gathered above, so the same text can come out
        // differently for "mes" and "errmes".
        return ScreenManager.getUIFramework().appendLineSperator(message, imageWidth, fontSize, processMlti);
    }

    /**
     * 指定した情報を文字列に変換し、ログとダイアログを生成します。<br>
     * <br>
     * UIFrameworkのinit後repaintで起動する場合はダイアログを表示しません。
     * 
     * @param t 変換前の例外
     */
    public static void covertToShowErrorDialog(final Throwable t) {
        // A null processType means the screen-change check never suppresses the dialog; the null
        // class and method names go to the log as given.
        covertToShowErrorDialog(null, t, null, null);
    }

    /**
     * システムエラーメッセージとエラーコードを保持します。
     * 
     */
    private static final class ErrorInfo {

        /**
         * Defaults to "" so callers see an empty string, not null, for any field a branch did not
         * set.
         */
        String message = "";

        String errorCode = "";

        String componentId = "";
    }

}
