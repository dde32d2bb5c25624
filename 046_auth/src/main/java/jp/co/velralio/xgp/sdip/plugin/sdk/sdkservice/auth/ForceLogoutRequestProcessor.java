/*
 * Handles a forced-logout request by calling forceLogout on a new AuthEventNotification and
 * answering with a one-line XML document whose result element reports the outcome. The request
 * body is never read. A true return writes LOGOUT_DONE. An AuthEventException of type
 * FAILED_FORCED_LOGOUT_EXCEPTION writes LOGOUT_IN_PROGRESS, and type GSNX_INTERNAL_EXCPETION sends
 * HTTP 500 with no XML body.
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

/**
 * <p>タイトル: ForceLogoutRequestProcessor.java</p>
 * <p>説明 : 要求された強制ログアウトを処理するクラス </p>
 */
public class ForceLogoutRequestProcessor implements RequestProcessor {

    private AuthEventNotification authEventNotification;
    private XmlPullParser parser;

    public ForceLogoutRequestProcessor() {
    }

    public void execute(HttpServletRequest request,
                        HttpServletResponse response) throws IOException {

        // A new notification object is made on every call and stored in the field, so the field
        // holds the one from the latest execute.
        authEventNotification = new AuthEventNotification();

        try {
            boolean result = authEventNotification.forceLogout();

            // When forceLogout returns false, nothing is written here and the response gets no XML
            // body from this method.
            if (result) {
                // The four prints form one XML line with no newlines. Closing the stream ends the
                // body, so nothing can be written after it.
                ServletOutputStream out = response.getOutputStream();
                out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                out.print("<response>");
                out.print("<result>LOGOUT_DONE</result>");
                out.print("</response>");
                out.close();
            }

        } catch (AuthEventException e) {
            // Types are compared against the shared constants. A type not tested here falls
            // through without writing any response.
            if (AuthEventExceptionType.FAILED_FORCED_LOGOUT_EXCEPTION.equals(e.getType())) {
            	ServletOutputStream out = response.getOutputStream();
                out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                out.print("<response>");
                out.print("<result>LOGOUT_IN_PROGRESS</result>");
                out.print("</response>");
                out.close();
            } else if (AuthEventExceptionType.GSNX_INTERNAL_EXCPETION.equals(e.getType())) { 
                // Nothing was printed before forceLogout threw, so the response is not yet
                // committed and sendError can still replace the body with the container's 500
                // page.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else if (AuthEventExceptionType.GSNX_OTHER_EXCEPTION.equals(e.getType())) { 
            }
                // The stack trace is printed for every caught AuthEventException, whichever branch
                // ran above.
                e.printStackTrace();
        }

    }

    /*
     * 引数に設定されたタグ名のタグの開始タグを解析対象とする
     */
    private boolean findParser(String name) {
        boolean result = false;

        try {
            int eventType = 0;

            while ((eventType = parser.getEventType()) !=
                   XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (name.equals(parser.getName())) {
                        result = true;
                    }
                    break;

                default:
                    break;
                }

                // 指定したタグ名の開始タグが見つかったらループ終了
                if (result) {
                    break;
                }

                parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private Map createPrincipal() {
        Map map = new HashMap();
        String key = "";

        try {
            int depth = parser.getDepth();
            int eventType = 0;

            while ((eventType = parser.getEventType()) !=
                   XmlPullParser.END_DOCUMENT) {
                if (parser.getDepth() == depth + 1) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        key = parser.getName();
                        break;

                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        map.put(key, value);
                        break;

                    default:
                        break;
                    }
                }

                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return map;
    }

}
