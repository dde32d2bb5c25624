/*
 * Exception for a failed access-rights check; it carries a fixed English default message and
 * reports a fixed error code.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

public class ACLException extends XGAplException {
    private static final long serialVersionUID = 4847102234412369945L;

    public ACLException() {
        this("Unable to perform this task because you do not have access rights.");
    }

    public ACLException(String message) {
        super(message);
    }
    public String getErrorCode() {
        return "40200019";
    }

    public String getErrorDialogMessage() {
        // The error code doubles as the resource ID, looked up in the current application
        // language.
        return XgAppUtil.getStringFromResourceIDStr(this.getErrorCode(), AppInfoMgr
                .getAppLanguage());
    }
}
