package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.cap.core.device.PINVerificationException;
import com.velralio.iceland.embedded.api.AuthExtFaildException;
import com.velralio.iceland.embedded.api.ErrorCodeException;
import com.velralio.iceland.embedded.api.IceIllegalStateException;
import com.velralio.iceland.embedded.api.RegisterPinException;
import com.velralio.ris.xgp.sdip.apl.debug.Log;

import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.SecondaryPinException;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * This class provides API to check exception from Iceland.
 *    
 */
public class IcelandExceptionHandler {

    /**
     * Check exception from Iceland.
     * 
     * @param e Exception from Iceland
     * @return <code>true</code> if an user password is necessary for login.
     */
    public static boolean isPasswordRequired(Throwable e) {
        // Only an ErrorCodeException with exactly this code means a password must be entered.
        boolean isPassword = false;

        if (e instanceof ErrorCodeException) {
            String code = ((ErrorCodeException) e).getErrorCode();
            if ("A1000126".equals(code)) {
                isPassword = true;
            }
        }

        return isPassword;
    }

    /**
     * Check exception from Iceland.
     * 
     * @param e Exception from Iceland
     * @return <code>true</code> if card registration is necessary for login.
     */
    public static boolean isCardRegRequired(Throwable e) {
        // Any of these three codes asks for card registration; any other type or code gives false.
        if (e instanceof ErrorCodeException) {
            String code = ((ErrorCodeException) e).getErrorCode();
            if ("A1000103".equals(code) //
                    || "A1000170E".equals(code) //
                    || "A10001713".equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check exception from Iceland.
     * @param e Exception from Iceland
     * @return <code>true</code> if PIN registration is necessary for login.
     */
    public static boolean isSecondaryPinRegRequired(Throwable e) {
        // Only this single code asks for secondary PIN registration.
        if (e instanceof ErrorCodeException) {
            String code = ((ErrorCodeException) e).getErrorCode();
            if ("A10001C2".equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check register PIN cord exception.
     * @param e Exception from Iceland
     * @return <code>true</code> if register pin cord has error.
     */
    public static boolean isPinRegistError(Throwable e) {
        // This is decided by exception type alone; no error code is read.
        if (e instanceof RegisterPinException) {
            return true;
        }
        return false;
    }

    /**
     * Check exception from Iceland.
     * 
     * @param e Exception
     * @return an array of error message and error code.
     */
    public static String[] getErrMsgAndErrCode(Throwable e) {
        // The result always has two elements; either one can stay null, and an unmatched Throwable
        // returns both as null.
        String[] err = new String[] {
                null, null // [0]error message, [1]error code
        };
        final String lang = XgSDiPApplication.getAppInforMgr().getAppLanguage();

        if (e instanceof ErrorCodeException) {
            err[1] = ((ErrorCodeException) e).getErrorCode();
            if (err[1] != null) {
                // Prefix families share one generic message per family, so these two prefixes are
                // checked before the specific lookups below.
                if (err[1].startsWith("A2000")) {
                    err[0] = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_E_A2000XXX", lang);
                } else if (err[1].startsWith("A3000")) {
                    err[0] = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_E_A3000XXX", lang);
                } else if (e instanceof AuthExtFaildException) {
                    Throwable cause = ((AuthExtFaildException) e).getThrowable();
                    String errorMessage = null;
                    // Extract error message
                    if (cause != null && (errorMessage = cause.getMessage()) != null) {
                        Log.log(IcelandExceptionHandler.class, "AuthExtFaildException#getThrowable()#getMessage = "
                                + cause.toString());
                        err[0] = errorMessage;
                    }
                } else {
                    // Other codes look up a per-code resource; the null argument is passed as the
                    // third parameter.
                    err[0] = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_E_" + err[1], lang, null);
                }
            }
        } else if (e instanceof SecondaryPinException) {
            err[1] = ((SecondaryPinException) e).getErrorCode();
            // For a secondary PIN, the error code is used directly as the resource ID, with no
            // prefix.
            err[0] = XgAppUtil.getStringFromResourceIDStr(err[1], lang, null);
        } else if (e instanceof PINVerificationException) {
            err[0] = e.getMessage();
            err[1] = null;
        } else if (e instanceof RuntimeException) {
            // IceIllegalStateException is tested inside the RuntimeException branch, so this
            // subtype gets its own code first.
            if (e instanceof IceIllegalStateException) {
                err[1] = "40201001";
                err[0] = XgAppUtil.getStringFromResourceIDStr(err[1], lang);
            } else {
                err[1] = "40200009";
                err[0] = XgAppUtil.getStringFromResourceIDStr(err[1], lang);
            }
        } else if (e instanceof OutOfMemoryError //
                || e instanceof StackOverflowError) {
            err[1] = "40200011";
            err[0] = XgAppUtil.getStringFromResourceIDStr(err[1], lang);
        } else if (e instanceof Error) {
            err[1] = "40200010";
            err[0] = XgAppUtil.getStringFromResourceIDStr(err[1], lang);
        }
        return err;
    }
}
