/*
 * Handles a login request. The body is read as UTF-8 XML, and user data is pulled from <principal>
 * elements found after a <subject> start tag. The first principal's user name and password,
 * together with the type, name, e-mail, home directory and extra tags gathered into instance
 * fields, go to AuthEventNotification.login. findParser moves the shared parser to a named start
 * tag, and createUserInfo then consumes that principal up to its end tag, so the two must run in
 * this order on the same parser. A true result is answered with a LOGIN_DONE document.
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
 * <p>タイトル: LoginRequestProcessor.java</p>
 * <p>説明 :要求されたログインを処理するクラス</p>
 * 
 */
public class LoginRequestProcessor implements RequestProcessor {

    private AuthEventNotification authEventNotification;

    private XmlPullParser parser;

    /**
     * These fields are filled while principals are parsed and keep the first value found for each
     * basic tag across all principals. The factory builds a new instance on each call, so they
     * start null.
     */
    private String systemType = null;

    private String name = null;

    private String email = null;

    private String homeDirectory = null;

    /**
     * Collects every tag other than type, userName, password, emailAddress and homeDirectory from
     * all principals. It is created on first use, so it stays null when no such tag appears, and a
     * repeated tag name keeps the last text.
     */
    private Map optionalInfo = null;

    @Override
    public void execute(HttpServletRequest request,
                        HttpServletResponse response) throws Throwable {
        List userInfoList = new ArrayList();
        parser = new KXmlParser();
        // With namespace processing on, getName returns the local name, so a prefixed ns:principal
        // still matches "principal".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

        ServletInputStream in = request.getInputStream();
        // The body is decoded as UTF-8 whatever charset the request declares.
        InputStreamReader streamReader = new InputStreamReader(in, "UTF-8");
        parser.setInput(streamReader);

        // <subject>内の<principal>からユーザー情報のリストを取得する
        if (findParser("subject")) {
            // Each pass ends with the parser on a </principal> end tag, so the next search moves
            // past it. The search is not bounded by </subject> and stops at END_DOCUMENT.
            while (findParser("principal")) {
                userInfoList.add(createUserInfo());
            }
        }

        authEventNotification = new AuthEventNotification();
        // 先頭のユーザー情報を使用する
        UserInfo userInfo = (UserInfo) userInfoList.get(0);

        try {
            boolean result = authEventNotification.login(systemType, name,
                                                         email, homeDirectory,
                                                         optionalInfo,
                                                         userInfo.getAllValue());

            // A false result writes no body here.
            if (result) {
                ServletOutputStream out = response.getOutputStream();
                out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                out.print("<response>");
                out.print("<result>LOGIN_DONE</result>");
                out.print("</response>");
                out.close();
            }
        } catch (AuthEventException e) {

                 // An internal-type failure becomes HTTP 500. The stack trace below is printed for
                 // every caught type.
                 if (AuthEventExceptionType.GSNX_INTERNAL_EXCPETION.equals(e.getType())) { 
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else if (AuthEventExceptionType.GSNX_OTHER_EXCEPTION.equals(e.getType())) { 
            }
                 e.printStackTrace();
        }
    }

    /*
     * 引数に設定されたタグ名のタグの開始タグを解析対象とする
     */
    private boolean findParser(String name) throws Throwable {
        boolean findTag = false;

        int eventType = 0;

        // The current event is checked before advancing, so a call made while already on the
        // wanted start tag returns true without moving. Parser errors are not caught here and
        // leave through execute.
        while ((eventType = parser.getEventType()) !=
               XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                if (name.equals(parser.getName())) {
                    findTag = true;
                }
                break;

            default:
                break;
            }
            // 指定したタグ名の開始タグが見つかったらループ終了
            if (findTag) {
                break;
            }
            parser.next();
        }

        return findTag;
    }

    private UserInfo createUserInfo() throws Throwable {
        UserInfo userInfo = new UserInfo();
        // depth is that of <principal>. Text inside a direct child sits at depth + 1. Whitespace
        // between children (at depth) and text in deeper elements (at depth + 2) are skipped.
        int depth = parser.getDepth();
        String name = "";

        int eventType = 0;
        while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            // <principal>の子タグのみ処理する
            if (parser.getDepth() == depth + 1) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // The tag name is kept until the next child start tag. An empty child such as
                    // <password/> gives no TEXT event, so nothing is stored for it.
                    name = parser.getName();
                    break;

                case XmlPullParser.TEXT:
                    // Example: a first principal
                    // <type>A</type><userName>u</userName><password>p</password><dept>x</dept>
                    // sets systemType A, name u, the UserInfo's name u and password p, and
                    // optionalInfo {dept=x}.
                    if ("type".equals(name)) {
                        if (systemType == null) {
                            systemType = parser.getText();
                        }
                    } else if ("userName".equals(name)) {
                        // Once this.name is set, a later principal's userName is not stored on its
                        // UserInfo. The same first-wins rule holds for emailAddress and
                        // homeDirectory, while password is set for every principal.
                        if (this.name == null) {
                            this.name = parser.getText();
                            userInfo.setUserName(parser.getText());
                        }
                    } else if ("password".equals(name)) {
                        userInfo.setPassword(parser.getText());
                    } else if ("emailAddress".equals(name)) {
                        if (email == null) {
                            email = parser.getText();
                            userInfo.setEmailAddress(parser.getText());
                        }
                    } else if ("homeDirectory".equals(name)) {
                        if (homeDirectory == null) {
                            homeDirectory = parser.getText();
                            userInfo.setHomeDirectory(parser.getText());
                        }
                    } else { //基本情報以外（optionalInfo）を処理する
                        if (optionalInfo == null) {
                            optionalInfo = new HashMap();
                        }
                        optionalInfo.put(name, parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;

                default:
                    break;
                }
            } else if (parser.getDepth() == depth) {
                // <principal>の終了タグで1ユーザー情報の作成完了。
                if (XmlPullParser.END_TAG == eventType &&
                    "principal".equals(parser.getName())) {
                    // ユーザーの情報を戻す
                    return userInfo;
                }
            }
            parser.next();
        }
        // Reached only when the document ends before </principal>. The partly filled UserInfo is
        // still returned.
        return userInfo;
    }

}
