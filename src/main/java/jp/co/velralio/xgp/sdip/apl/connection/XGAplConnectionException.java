package jp.co.velralio.xgp.sdip.apl.connection;

import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.ResourceID;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * A request to the admin tool failed: it could not be reached, or it answered with an error.
 */
public class XGAplConnectionException extends Exception {

    private static final long serialVersionUID = -2479355402367839421L;

    /** Error code of the admin tool's answer for a device it does not know. */
    public static final String DEVICE_NOT_REGISTERED = "DEVICE_NOT_REGISTERED";

    /**
     * Null when no answer was received, the HTTP status as text for a non-200 answer, otherwise
     * the code attribute of an error answer (null if that attribute is absent).
     */
    private final String errorCode;

    public XGAplConnectionException(final String errorCode, final String message, final Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public boolean isDeviceNotRegistered() {
        return DEVICE_NOT_REGISTERED.equals(errorCode);
    }

    /**
     * Shows the failure to the operator.
     */
    public void handleError() {
        // Shows the same connect-failure message, in the app's language, whatever the code or
        // message.
        printStackTrace();
        DialogUtils.showErrorDialog(XgAppUtil.getStringFromResourceIDStr(
                ResourceID.REVERSE_FAIL_CONNECT_ADMINTOOL,
                XgSDiPApplication.getAppInforMgr().getAppLanguage()));
    }
}
