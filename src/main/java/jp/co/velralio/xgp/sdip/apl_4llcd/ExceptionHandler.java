/*
 * Turns a Throwable into an error code and a user message in the application language, writes it
 * to the system exception log and returns the message; both public methods delegate to this.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * This class is used to handle all exceptions.
 */
public final class ExceptionHandler {
    public static String writeSystemErrorLog(Throwable th) {
        return buildErrorMessage(th);
    }

	public static String getExceptionErrMsg(Throwable th) {
		return buildErrorMessage(th);
	}
    
    private static String buildErrorMessage(Throwable th) {
        String errMsg = null;
        String errCode = null;
        XGAplException xga = null;
        // Application exceptions supply their own code and text, e.g. ACLException gives 40200019;
        // memory and stack overflows share one fixed code, and anything else, null included, gets
        // the general one.
        if (th instanceof XGAplException) {
            xga = (XGAplException) th;
            errCode = xga.getErrorCode();
            errMsg = xga.getErrorDialogMessage();
        } else if (th instanceof OutOfMemoryError
                || th instanceof StackOverflowError) {
            errCode = "40200011";
            errMsg = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B97",
                    AppInfoMgr.getAppLanguage());
        } else {
            errCode = "40200010";
            errMsg = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B307",
                    AppInfoMgr.getAppLanguage());
        }
        SystemLogUtils.writeExceptionLog(null, null, errCode, null, th);

        return errMsg;
    }
}
