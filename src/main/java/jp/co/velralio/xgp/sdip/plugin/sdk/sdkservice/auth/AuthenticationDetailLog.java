/*
 * Formats authentication-step messages with a fixed prefix and writes them to AuthenticationLog
 * and to standard output, optionally followed by a line with the user's name, mail address and
 * home directory. writeDebugLog and writeErrorLog each build a "prefix + type + ' ----- ' + text"
 * line and, when a UserInfo is given, hand it to addUserInfoLog. That helper loads the global
 * configuration into static fields on its first successful use and checks a flag that suppresses
 * the user-detail line. All state is static, so every caller in the process shares the cached
 * configuration and flag.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

import org.apache.log4j.Level;

/**
 * SDK Servlet用のログエントリークラス
 * 
 */
public class AuthenticationDetailLog {

    /**
     * Configuration key read by addUserInfoLog; when it is true, the user-detail line is neither
     * logged nor returned.
     */
    private static final String GC_DISABLE_USERINFO_LOG = "Pluginsdk.disableSSOuserInfolog";

    /**
     * Stays null until GlobalConfigurationFactory.getInstance succeeds, so each addUserInfoLog
     * call retries the lookup until then.
     */
    private static GlobalConfiguration gc = null;

    /**
     * Defaults to false, so user details are logged until the configuration says otherwise or
     * whenever it cannot be loaded.
     */
    private static boolean isDisableSSOUserInfo = false;

    private static String LOG_PREFIX = "[GSNX SDKService]";

    protected final static String TYPE_LOGIN = "Login";

    protected final static String TYPE_LOGOUT = "Logout";

    protected final static String TYPE_FORCELOGOUT = "ForceLogout";

    /**
     * Debugログ出力
     * 
     * @param type
     * @param message
     * @param userInfo
     */
    public static void writeDebugLog(String type, String message, UserInfo userInfo) {

        // Example: type "Login" and message "Start" give "[GSNX SDKService]Login ----- Start.",
        // with no space between the prefix and the type.
        StringBuffer buf = new StringBuffer();
        buf.append(LOG_PREFIX);
        buf.append(type);
        buf.append(" ----- ");
        buf.append(message);
        buf.append(".");
        AuthenticationLog.debug(buf.toString());
        System.out.println(buf.toString());
        if (userInfo != null) {
            addUserInfoLog(Level.DEBUG, userInfo);
        }
    }

    /**
     * Errorログ出力<br>
     * スタックトレースはAuthenticationLog#errorへのみ出力する
     * 
     * @param type
     * @param ex
     * @param userInfo
     */
    public static void writeErrorLog(String type, Exception ex, UserInfo userInfo) {

        String exceptionMessage = null;

        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);

            // The stack trace is rendered into a string so it reaches the error log as a single
            // entry; if rendering throws, exceptionMessage stays null and the log text ends in
            // "null".
            ex.printStackTrace(printWriter);
            exceptionMessage = stringWriter.toString();

        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e) {
                }
            }
            if (printWriter != null)
                printWriter.close();
        }
        StringBuffer buf = new StringBuffer();
        buf.append(LOG_PREFIX);
        buf.append(type);
        buf.append(" ----- Failed, Caused:");
        // The console receives only the header; the stack trace is appended afterwards, so it goes
        // to AuthenticationLog.error alone.
        System.out.println(buf.toString());

        buf.append(exceptionMessage);

        AuthenticationLog.error(buf.toString());

        if (userInfo != null) {
            addUserInfoLog(Level.ERROR, userInfo);
        }
    }

    /**
     * @param level
     * @param userInfo
     * @return
     */
    private static String addUserInfoLog(Level level, UserInfo userInfo) {

        // If getInstance throws, gc stays null, nothing about the user is logged and "" is
        // returned; a later call tries again.
        if (gc == null) {
            try {
                gc = GlobalConfigurationFactory.getInstance();
                isDisableSSOUserInfo = gc.getBoolean(GC_DISABLE_USERINFO_LOG, false);
            } catch (GlobalConfigurationException e) {
                e.printStackTrace();
                System.out.println(LOG_PREFIX + "Failed to get GlobalConfiguration instance.");
                return "";
            }
        }
        if (!isDisableSSOUserInfo) {
            StringBuffer strMessage = new StringBuffer();
            strMessage.append(LOG_PREFIX);
            strMessage.append("LoginInfo:");
            strMessage.append("User name is [");
            strMessage.append(userInfo.getUserName());
            strMessage.append("], Mail Address is [");
            strMessage.append(userInfo.getEmailAddress());
            strMessage.append("], Home Directory is [");
            strMessage.append(userInfo.getHomeDirectory());
            strMessage.append("].");

            // Only ERROR and DEBUG are routed; any other level builds and returns the text without
            // logging it.
            if (level.equals(Level.ERROR)) {
                AuthenticationLog.error(strMessage.toString());

            } else if (level.equals(Level.DEBUG)) {
                AuthenticationLog.debug(strMessage.toString());

            }

            return strMessage.toString();
        } else {
            return "";
        }
    }

    /**
     * Replacing gc this way does not re-read the flag, because the flag is loaded only while gc is
     * null.
     */
    private static void setGlobalConfiguration(GlobalConfiguration gc) {
        AuthenticationDetailLog.gc = gc;
    }
}
