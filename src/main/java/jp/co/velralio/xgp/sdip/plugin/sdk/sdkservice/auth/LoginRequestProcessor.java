/*
 * Reads a login request as UTF-8 XML from the request body and turns each <principal> after the
 * first <subject> into a UserInfo. It then notifies AuthEventNotification.login with the first
 * principal and replies LOGIN_DONE on success. systemType, name, email and homeDirectory are taken
 * only from their first occurrence across all principals, and optionalInfo accumulates every other
 * child tag. These are instance fields set only while null, so an instance reused for a later
 * request keeps the earlier values.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * {@link LoginRequestProcessor} ログインリクエストをハンドリングする専用リクエストプロセッサ。
 * </p>
 * 
 */
public class LoginRequestProcessor implements RequestProcessor {

    private XmlPullParser parser;

    private AuthEventNotification authEventNotification;

    private String systemType = null;

    private String name = null;

    private String email = null;

    private String homeDirectory = null;

    private Map optionalInfo = null;

    public LoginRequestProcessor() {
    }

    public void execute(HttpServletRequest request, HttpServletResponse response) throws Throwable {

        AuthenticationDetailLog.writeDebugLog(AuthenticationDetailLog.TYPE_LOGIN, "Start", null);
        List userInfoList = new ArrayList();

        // A new parser per call keeps one request's parse position from leaking into the next.
        parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        ServletInputStream sis = request.getInputStream();
        InputStreamReader isr = new InputStreamReader(sis, "UTF-8");
        parser.setInput(isr);

        // findParser starts from the current event, and createUserInfo stops on </principal>, so
        // each loop pass moves to the next principal. The search is not limited to the subject
        // element.
        if (findParser("subject")) {
            while (findParser("principal")) {
                userInfoList.add(createUserInfo());
            }
        }

        authEventNotification = new AuthEventNotification();
        ServletOutputStream out = null;

        try {

            // With no principal, the list is empty and get(0) throws IndexOutOfBoundsException.
            // That is not an AuthEventException, so it leaves execute with no response written.
            UserInfo userInfo = (UserInfo) userInfoList.get(0);
            // Passing the UserInfo adds the user-detail line unless it is disabled by
            // configuration.
            AuthenticationDetailLog.writeDebugLog(AuthenticationDetailLog.TYPE_LOGIN, "Get UserInfo", userInfo);
            // The first-occurrence fields are passed alongside the first UserInfo's getAllValue.
            if (authEventNotification.login(systemType, name, email, homeDirectory, optionalInfo, userInfo.getAllValue())) {

                out = response.getOutputStream();
                out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                out.print("<response>");
                out.print("<result>LOGIN_DONE</result>");
                out.print("</response>");
                out.close();
                AuthenticationDetailLog.writeDebugLog(AuthenticationDetailLog.TYPE_LOGIN, "End", null);
            }

        } catch (AuthEventException authEventException) {
            // Login has no rejection body: an internal error gives HTTP 500, and every other type
            // writes nothing before the error is logged.
            if (AuthEventExceptionType.GSNX_INTERNAL_EXCPETION.equals(authEventException.getType())) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else if (AuthEventExceptionType.GSNX_OTHER_EXCEPTION.equals(authEventException.getType())) {
            }

            AuthenticationDetailLog.writeErrorLog(AuthenticationDetailLog.TYPE_LOGIN, authEventException, null);

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 
     * tagNameを元にparserを移動します。
     * parserは子の<tagName>を指す状態になります。
     * 
     * @return boolean tagNameが見つかればtrue
     */
    private boolean findParser(String tagName) throws Throwable {

        // Same search as in the logout processors, but parse errors propagate to execute instead
        // of being reported as not found.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                return true;
            }
            eventType = parser.next();
        }
        return false;
    }

    /**
     * 
     * ユーザー情報を解析して、UserInfoオブジェクトを作成します。
     * parserは</principal>を指す状態になります。
     * 
     * @return UserInfo ユーザー情報
     */

    private UserInfo createUserInfo() throws Throwable {
        UserInfo userInfo = new UserInfo();
        // Depth of <principal>; its direct children sit at startCount + 1. Example:
        // <principal><type>A</type><userName>u</userName><dept>x</dept></principal> sets
        // systemType "A" and name "u", and puts dept=x into optionalInfo.
        int startCount = parser.getDepth();
        String tagName = "";
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.getDepth() == startCount + 1) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    // Because each setter runs only while its field is null, a second principal's
                    // UserInfo gets no user name, mail address or home directory once the first
                    // has supplied them.
                    if ("type".equals(tagName)) {
                        if (systemType == null) {
                            systemType = parser.getText();
                        }
                    } else if ("userName".equals(tagName)) {
                        if (name == null) {
                            name = parser.getText();
                            userInfo.setUserName(parser.getText());
                        }
                    } else if ("password".equals(tagName)) {
                        // The password is kept on the UserInfo only, and a repeated password tag
                        // overwrites it.
                        userInfo.setPassword(parser.getText());
                    } else if ("emailAddress".equals(tagName)) {
                        if (email == null) {
                            email = parser.getText();
                            userInfo.setEmailAddress(parser.getText());
                        }
                    } else if ("homeDirectory".equals(tagName)) {
                        if (homeDirectory == null) {
                            homeDirectory = parser.getText();
                            userInfo.setHomeDirectory(parser.getText());
                        }
                    } else {
                        // Created lazily, so it stays null when no unrecognised tag appears.
                        if (optionalInfo == null) {
                            optionalInfo = new HashMap();
                        }
                        optionalInfo.put(tagName, parser.getText());
                    }
                }

            } else if (parser.getDepth() == startCount && eventType == XmlPullParser.END_TAG
                       && "principal".equals(parser.getName())) {
                // <principal>のある階層に戻ってきた
                break;
            }
            // The break above leaves the parser on </principal>, which the next findParser call
            // steps past.
            eventType = parser.next();
        }

        return userInfo;
    }

}
