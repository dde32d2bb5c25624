/*
 * Runs the connection test of an FTP or SFTP start point from the values in the add or edit
 * dialog. action lets through only a click on one of the two test buttons and calls
 * checkConnection. That method builds a StartPoint from the dialog map, checks the URL's scheme,
 * picks the user name and password by auth mode and creates a client through the given factory. A
 * failure at any step ends as a PluginException, and a created client is always logged out before
 * the method returns or throws.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp.notembedded;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.Constant;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.ExceptionHandler;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.FtpClientFactory;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.FtpException;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.FtpLoginInfo;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.SftpLoginInfo;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.StartPoint;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.UIEventHandler;
import jp.co.velralio.xgp.sdip.plugin.output.toftp.UploadFtpClient;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.lang.StringUtils;

/**
 * UI events of the ToFtp setting screen (ToFtpService_setting) when the plug-in runs on the
 * server: the connection test of the start point being added or edited (test_but_add,
 * test_but_edit). It logs in with the dialog's settings through the plug-in's client factory in
 * check mode and moves to the start point's folder.
 */
public class AdminToolUIEventHandler implements UIEventHandler {

    /**
     * Source name written in the log entries and errors of this class.
     */
    private static final String CLASS_NAME = "AdminToolUIEventHandler";

    public void action(String eventName, String path, Map param, Subject subject,
            FtpClientFactory ftpClientFactory, UIEventResult result) throws PluginException {
        // Any other event or button returns at once and leaves the result untouched, so it is not
        // marked successful.
        if (!Constant.CLICK_ACTION.equalsIgnoreCase(eventName)
                || !(Constant.TEST_BUT_ADD.equalsIgnoreCase(path) || Constant.TEST_BUT_EDIT.equalsIgnoreCase(path))) {
            return;
        }
        checkConnection(param, subject, ftpClientFactory);
        // Reached only when checkConnection returned without throwing.
        result.setIsSuccess(true);
    }

    private void checkConnection(Map param, Subject subject, FtpClientFactory ftpClientFactory)
            throws PluginException {
        StartPoint startPoint = new StartPoint(param);
        String url = startPoint.getUrl(null);
        if (StringUtils.isBlank(url)) {
            throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                    ExceptionHandler.TEST_URL_BLANK, "URL is blank.", null, ExceptionType.INVALID_PARAMETER);
        }
        String lowerUrl = url.toLowerCase();
        boolean isFtp = lowerUrl.startsWith("ftp://");
        if (!isFtp && !lowerUrl.startsWith("sftp://")) {
            throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                    ExceptionHandler.TEST_URL_INVALID, "URL is invalid: " + url, null, ExceptionType.INVALID_PARAMETER);
        }

        UploadFtpClient client = null;
        try {
            // The start point's password is the default; only loginUser replaces it, with the
            // signed-in user's credentials from the Subject.
            String authMode = startPoint.getAuthMode(null);
            String userName = null;
            String password = startPoint.getPassword();
            if ("loginUser".equalsIgnoreCase(authMode)) {
                AuthenticatedInfo info = (null == subject) ? null : AuthenticatedInfo.retrieveInstance(subject);
                // With no Subject or no authenticated info, userName stays null and the test fails
                // below.
                if (null != info) {
                    userName = info.getUserName();
                    try {
                        password = info.getPassword(null);
                    } catch (GeneralSecurityException e) {
                        // A password that cannot be read becomes empty, so the login is still
                        // tried with the user's name.
                        password = "";
                    }
                }
            } else if ("anonymous".equalsIgnoreCase(authMode)) {
                userName = "anonymous";
            } else if ("proxyUser".equalsIgnoreCase(authMode)
                    || ("publicKey".equalsIgnoreCase(authMode) && !isFtp)) {
                userName = startPoint.getUserName(null);
            } else if ("publicKey".equalsIgnoreCase(authMode)) {
                throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                        ExceptionHandler.TEST_UNMATCHED_AUTH_MODE, "URL is ftp but auth mode is Use Certificate.",
                        null, ExceptionType.INVALID_PARAMETER);
            }
            // Any auth mode not matched above also leaves userName null and ends here.
            if (null == userName) {
                throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                        ExceptionHandler.TEST_AUTH_ERROR, "User name is empty or NULL.", null,
                        ExceptionType.INVALID_PARAMETER);
            }

            Map options = new HashMap();
            // The options mark the client as a check-mode client and carry the start point's
            // encoding.
            options.put("isCheck", "true");
            options.put("encoding", startPoint.getEncoding());
            if (isFtp) {
                client = ftpClientFactory.newFtpClient(
                        new FtpLoginInfo(url, userName, password, authMode, null), null, options);
            } else {
                SftpLoginInfo loginInfo = new SftpLoginInfo(url, userName, password, authMode, null);
                if ("publicKey".equalsIgnoreCase(authMode)) {
                    // The stored key path is resolved through KeyStoreWrapper's confidential file
                    // and passed as an absolute path.
                    loginInfo.setPrivateKeyPath(KeyStoreWrapper.getConfidentialFile(
                            startPoint.getPrivateKeyPath(null)).getAbsolutePath());
                }
                client = ftpClientFactory.newSftpClient(loginInfo, null, options);
            }
        } catch (FtpException e) {
            // Only FtpException is caught and turned into a PluginException with its code and
            // message; PluginExceptions thrown inside the try pass through unchanged.
            throw ExceptionHandler.pluginException(e.getErrorCode(), e.getMessage(),
                    ExceptionType.FAILED_TO_PROCESS_DATA);
        } finally {
            // client is still null when validation or the factory failed, so logout runs only for
            // a created client, on success as well as on error.
            if (null != client) {
                client.logout(null);
            }
        }
        // This info entry is written only when the whole test succeeded.
        ExceptionHandler.writeInfo(CLASS_NAME, "checkConnection", ExceptionHandler.TEST_CONN_OK,
                "Connection test succeeded: " + url, null);
    }
}
