/*
 * Handles a force-logout request by asking AuthEventNotification to end the session and answering
 * with a small XML document. A true result yields LOGOUT_DONE. A forced-logout failure yields
 * LOGOUT_IN_PROGRESS, an internal error yields HTTP 500, and any other failure type writes no
 * body. The request body is not read by execute; findParser and createPrincipal are pull-parser
 * helpers that walk the parser field.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ForceLogoutRequestProcessor implements RequestProcessor {

    private XmlPullParser parser;

    private AuthEventNotification authEventNotification;

    public ForceLogoutRequestProcessor() {
    }

    /**
     * 
     * 強制ログアウトを通知し、結果をXMLで応答します。
     * 
     */
    public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A null UserInfo means only the start line is logged, with no user-detail line.
        AuthenticationDetailLog.writeDebugLog(AuthenticationDetailLog.TYPE_FORCELOGOUT, "Start", null);

        // イベント通知インスタンス取得
        authEventNotification = new AuthEventNotification();
        // Kept outside the try so the finally block can close whichever stream was opened.
        ServletOutputStream out = null;

        try {
            // 強制ログアウトイベント通知
            if (authEventNotification.forceLogout()) {
                // Output is written only when forceLogout returns true; a false result writes
                // nothing and logs no "End" line.
                out = response.getOutputStream();
                out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                out.print("<response>");
                out.print("<result>LOGOUT_DONE</result>");
                out.print("</response>");
                out.close();
                AuthenticationDetailLog.writeDebugLog(AuthenticationDetailLog.TYPE_FORCELOGOUT, "End", null);
            }
        } catch (AuthEventException authEventException) {
            // The exception type decides the reply; types other than the three checked here fall
            // through with no response body.
            if (AuthEventExceptionType.FAILED_FORCED_LOGOUT_EXCEPTION
                    .equals(authEventException.getType())) {
                out = response.getOutputStream();
                out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                out.print("<response>");
                out.print("<result>LOGOUT_IN_PROGRESS</result>");
                out.print("</response>");
                out.close();
            } else if (AuthEventExceptionType.GSNX_INTERNAL_EXCPETION.equals(authEventException
                    .getType())) {
                // The status is set before the error is logged.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else if (AuthEventExceptionType.GSNX_OTHER_EXCEPTION.equals(authEventException
                    .getType())) {
            }

            // Every AuthEventException is logged with its stack trace, whatever its type.
            AuthenticationDetailLog.writeErrorLog(AuthenticationDetailLog.TYPE_FORCELOGOUT,
                    authEventException, null);
        } finally {
            // The stream may already be closed above; any failure on this second close is
            // swallowed so it cannot replace an earlier outcome, while other exceptions, such as
            // IOException from getOutputStream, still reach the caller.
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
    private boolean findParser(String tagName) {
        // Advances from the current event until a START_TAG with the given name, leaving the
        // parser on it; if none is found the parser ends at END_DOCUMENT. Parse and I/O errors are
        // printed and reported as false.
        try {
            boolean ret = false;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                    ret = true;
                    break;
                }
                eventType = parser.next();

            }
            return ret;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 
     * ユーザー情報を解析して、ユーザー情報用のMapオブジェクトを作成します。
     * 
     * @return Map ユーザー情報用Mapオブジェクト
     */
    private Map createPrincipal() {

        Map map = new HashMap();

        // Only text at one level below the starting element is recorded. Example: starting on
        // <principal> at depth 2, the text of <userName>bob</userName> at depth 3 becomes
        // userName=bob. The loop runs to END_DOCUMENT, so later elements at that depth are read
        // too and repeated names overwrite earlier values.
        int startCount = parser.getDepth();
        String tagName = "";
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getDepth() == startCount + 1) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = parser.getName();

                    } else if (eventType == XmlPullParser.TEXT) {
                        map.put(tagName, parser.getText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return map;
    }

}
