/*
 * Builds the XML request bodies sent to CAPES and parses the DOM replies; it also reads the CAPES
 * connection profile and composes server URLs. Request builders assemble a kXML document, set
 * attributes on its elements and pass it to toRequestEntity, which serializes it as indented UTF-8
 * into an application/xml StringRequestEntity. Each reply parser first calls checkResponseResult
 * on the root element. That check raises RuntimeException for a wrong root tag or a missing result
 * element, and NamingException for a result value other than "true". The parser then collects one
 * attribute per matching element. The class keeps no state; every method is static.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CAPESServiceのユーティリィティクラス。<br>
 */
public class CAPESServiceUtil {

    /**
     * プロファイル登録されたCAPES情報を返すメソッド。<br>
     * 
     * @return CAPESの認証情報
     * @exception IllegalArgumentException
     *                プロファイルが登録されていなかった場合に発生する。
     */
    public static Map getCAPESProfile() {
        // Uses the fixed profile name "ris_capes_profile"; a missing profile surfaces as
        // IllegalArgumentException.
        return getCAPESProfile("ris_capes_profile");
    }

    /**
     * プロファイル登録されたCAPES情報を返すメソッド。<br>
     * 
     * @return CAPESの認証情報
     * @param profileName
     *            プロファイル名
     * @exception IllegalArgumentException
     *                プロファイルが登録されていなかった場合に発生する。
     */
    public static Map getCAPESProfile(String profileName) {
        Profile profile = null;
        Map result = null;

        // プロファイルの取り出し
        if ((profile = ProfileUtil.getProfile(profileName,
                CAPESConsts.AUTH_TYPE)) == null) {
            // An absent profile is reported as an unchecked IllegalArgumentException rather than a
            // NamingException, so callers of the CAPES calls above do not catch it by default.
            throw new IllegalArgumentException("specified profile is not found");
        }

        // The map uses the same prefixed keys as the profile ("CAPES:server", "CAPES:port",
        // "CAPES:useSSL"), and each value is cast to String, so the SSL flag comes back as text
        // that the caller must convert.
        result = new HashMap();
        result.put(CAPESConsts.SERVER, (String) profile
                .getAuthenticationProperty(CAPESConsts.SERVER));
        result.put(CAPESConsts.PORT, (String) profile
                .getAuthenticationProperty(CAPESConsts.PORT));
        result.put(CAPESConsts.USE_SSL, (String) profile
                .getAuthenticationProperty(CAPESConsts.USE_SSL));

        return result;
    }

    /**
     * CAPESサーバへのURLを生成するメソッド。<br>
     * 
     * @return 生成したURL
     */
    static String buildUrl(String path, String capesURL, String capesPort,
            boolean useSSL, String alias) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(useSSL ? "https" : "http");
        buffer.append("://");
        buffer.append(capesURL);
        buffer.append(":");
        buffer.append(capesPort);
        buffer.append("/");
        buffer.append(alias);
        buffer.append(path);
        return buffer.toString();
    }

    /**
     * CAPESからのレスポンスXMLを解析し、グループリストを返すメソッド。<br>
     * 
     * @param xml
     *            CAPESからのレスポンスXML
     * @return 解析されたグループリスト
     * @exception NamingException
     *                レスポンスが不正の場合。
     */
    static List parseGroupList(Document xml) throws NamingException {

        // パースしたDocument よりレスポンス要素を得る
        Element responseElement = xml.getDocumentElement();

        try {
            // Any failure of the check (wrong tag, missing result or non-true result) is rewrapped
            // as the same generic NamingException, so the server's code and message are not passed
            // on.
            checkResponseResult(responseElement, "groupListResponse");
        } catch (Exception e) {
            throw NamingFactory.newNamingException("Invalid responce.");
        }

        // getElementsByTagName searches all descendants, so group elements at any depth are
        // collected; a group without a dn attribute adds an empty string, as DOM getAttribute
        // returns "" for a missing attribute.
        NodeList groupNodes = responseElement.getElementsByTagName("group");
        List list = new ArrayList();

        for (int i = 0; i < groupNodes.getLength(); i++) {
            Element groupElement = (Element) groupNodes.item(i);
            list.add(groupElement.getAttribute("dn"));
        }

        return list;
    }

    /**
     * CAPESからのレスポンスXMLを解析しKrbConfデータを返すメソッド。<br>
     * 
     * @param xml
     *            CAPESからのレスポンスXML
     * @return 解析されたKrbConfデータ
     * @exception NamingException
     *                レスポンスが不正の場合。
     */
    static String parseKrbConf(Document xml) throws NamingException {

        // パースしたDocument よりレスポンス要素を得る
        Element responseElement = xml.getDocumentElement();

        try {
            // Unlike the other parsers, this one keeps the two failure kinds apart: a malformed
            // reply (RuntimeException) becomes a generic NamingException, while a non-true result
            // is inspected for its code.
            checkResponseResult(responseElement, "krbConfResponse");
        } catch (RuntimeException e) {
            throw NamingFactory.newNamingException("Invalid responce.");
        } catch (NamingException e) {
            Element result = (Element) (responseElement
                    .getElementsByTagName("result").item(0));
            String code = result.getAttribute("code");
            // Result code 706 is the one non-true outcome turned into a null return; any other
            // code rethrows the original NamingException, which carries the code and message.
            if (code.equals("706")) {
                return null;
            }
            throw e;
        }

        // Only the first krbConf element is read, and the node value of its first child is
        // returned, so the element must exist and hold a text child.
        NodeList krbConfArray = responseElement.getElementsByTagName("krbConf");
        Element krbConfDataElement = (Element) krbConfArray.item(0);
        return krbConfDataElement.getFirstChild().getNodeValue();
    }

    /**
     * CAPESからのレスポンス要素のタグとresultの値を確認するメソッド。<br>
     * 
     * @param responseElement
     *            CAPESからのレスポンス要素
     * @param expectedResponseTag
     *            受け取りが期待されているレスポンスのタグ
     * @exception NamingException
     *                resultの値がtrueでない場合。
     */
    private static void checkResponseResult(Element responseElement,
            String expectedResponseTag) throws NamingException {

        // レスポンス確認
        if (!responseElement.getTagName().equals(expectedResponseTag)) {
            // A wrong root tag and a missing result element are raised as RuntimeException, so
            // callers can tell a malformed reply apart from a well-formed refusal, which comes as
            // NamingException below.
            throw new RuntimeException("Invalid responce. Responce tag"
                    + responseElement.getTagName() + "!="
                    + expectedResponseTag);
        }

        // resultタグの値を確認
        NodeList resultArray = responseElement.getElementsByTagName("result");
        if ((resultArray == null) || (resultArray.getLength() < 1)) {
            throw new RuntimeException("Invalid responce. no result.");
        }
        // Only the first result element counts, and only the exact string "true" passes; the
        // failure message includes that element's code and message attributes.
        if (!(((Element) resultArray.item(0)).getAttribute("value"))
                .equals("true")) {
            throw NamingFactory
                    .newNamingException("Invalid result.Responce is not true."
                            + " Code="
                            + ((Element) resultArray.item(0))
                                    .getAttribute("code")
                            + "Message="
                            + ((Element) resultArray.item(0))
                                    .getAttribute("message"));
        }

    }

    /**
     * CAPESへ送るグループ検索用リクエストを構築するメソッド。<br>
     * 
     * @param userName
     *            ユーザ名
     * @param password
     *            パスワード
     * @param serverType
     *            認証タイプ(CAPES or SVC様)
     * @param capesType
     *            リクエストには使用しない
     * @param query
     *            検索クエリ
     * @return 構築したリクエストボディ
     */
    static StringRequestEntity buildGroupListRequest(String userName,
            String password, String serverType, String capesType, String query)
            throws IOException {

        org.kxml2.kdom.Document doc = new org.kxml2.kdom.Document();
        doc.setEncoding("UTF-8");

        // ルート要素を追加
        org.kxml2.kdom.Element groupListRequestElement = createElement("groupListRequest");
        doc.addChild(Node.ELEMENT,
                groupListRequestElement);
        // The category attribute comes from serverType; capesType is accepted but never written
        // into the document.
        groupListRequestElement.setAttribute(null, "category", serverType);

        // user要素を追加
        org.kxml2.kdom.Element userElement = createElement("user");
        groupListRequestElement.addChild(
                Node.ELEMENT, userElement);
        userElement.setAttribute(null, "name", userName);
        userElement.setAttribute(null, "password", password);

        // addQuery要素を追加
        org.kxml2.kdom.Element addQueryElement = createElement("addQuery");
        groupListRequestElement.addChild(
                Node.ELEMENT, addQueryElement);
        StringBuffer queryValue = new StringBuffer();
        // The query is escaped before it is stored, so a null query throws NullPointerException
        // from escapeFilterValue instead of producing an empty value.
        queryValue.append(escapeFilterValue(query));
        addQueryElement.setAttribute(null, "value", queryValue
                .toString());

        return toRequestEntity(doc);
    }

    /**
     * 文字列中の特殊文字をエスケープするメソッド。<br>
     * 
     * @param value
     *            対象文字列
     * @return 変換された文字列
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            throw new NullPointerException("value is null");
        }

        StringBuffer buffer = new StringBuffer(value);
        // エスケープ対象は次の４種。
        // '\' -> "\\5c"
        // '(' -> "\\28"
        // ')' -> "\\29"
        // '*' -> "\\2a"

        for (int i = 0; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            // Each of the four characters becomes a backslash followed by its lowercase hex code
            // from Integer.toHexString, so "a*b" becomes "a\2ab"; all other characters are kept
            // unchanged.
            switch (c) {
            case '\\':
            case '(':
            case ')':
            case '*':
                String overwrite = "\\" + Integer.toHexString(c);
                // The replacement is three characters long, so i is moved past it below; otherwise
                // the backslash just inserted would be scanned next and escaped again. Tracing
                // "a*b": at i=1 '*' becomes "\2a", i rises by 2 to 3, and the loop increment lands
                // on 'b' at index 4.
                buffer.replace(i, i + 1, overwrite);
                // 置換した文字列の末尾へ進め、次の文字から走査を続ける
                i += overwrite.length() - 1;
                break;
            default:
                break;
            }
        }

        return buffer.toString();
    }

    /**
     * CAPESへ送るKerberos中継プロセス情報アカウント検索用リクエストを構築するメソッド。<br>
     * 
     * @param process
     *            プロセス名
     * @param category
     *            カテゴリ名
     * @return 構築したリクエストボディ
     */
    static StringRequestEntity buildKrbConfRequest(String process,
            String category) throws IOException {

        org.kxml2.kdom.Document doc = new org.kxml2.kdom.Document();
        doc.setEncoding("UTF-8");

        // ルート要素を追加
        org.kxml2.kdom.Element krbConfRequestElement = createElement("krbConfRequest");
        doc.addChild(Node.ELEMENT,
                krbConfRequestElement);
        // The finished body is a krbConfRequest root carrying the category attribute, with one
        // process child holding the process name as its value attribute.
        krbConfRequestElement.setAttribute(null, "category", category);

        // process要素を追加
        org.kxml2.kdom.Element processElement = createElement("process");
        krbConfRequestElement.addChild(
                Node.ELEMENT, processElement);
        processElement.setAttribute(null, "value", process);

        return toRequestEntity(doc);
    }

    /**
     * CAPESへ送る所属グループ検査用リクエストを構築するメソッド。<br>
     * . CAPESに対してgroupAccountチェックを行うために使用します。<br>
     * 
     * @param userDN
     *            ユーザDN
     * @param userName
     *            ユーザ名
     * @param password
     *            パスワード
     * @param category
     *            認証プロセス名
     * @param groupsDN
     *            所属グループDNのリスト
     * @return 作成したXMLリクエスト
     */
    static StringRequestEntity buildCheckAclRequest(String userDN,
            String userName, String password, String category, List groupsDN)
            throws IOException {

        org.kxml2.kdom.Document doc = new org.kxml2.kdom.Document();
        doc.setEncoding("UTF-8");

        // <checkAclRequest category="{category}" >
        org.kxml2.kdom.Element checkAclReqEle = createElement("checkAclRequest");
        doc.addChild(Node.ELEMENT,
                checkAclReqEle);
        checkAclReqEle.setAttribute(null, "category", category);

        // <search>
        org.kxml2.kdom.Element searchEle = createElement("search");
        checkAclReqEle.addChild(Node.ELEMENT,
                searchEle);

        // <user dn="{userDN}"/>
        org.kxml2.kdom.Element userEle = createElement("user");
        searchEle.addChild(Node.ELEMENT, userEle);

        // The DN is written as given, with no escaping, unlike the group-list query.
        userEle.setAttribute(null, "dn", userDN);

        // userNameはオプション。
        if (userName != null) {
            userEle.setAttribute(null, "name", userName);
        }

        // The password attribute is written only when it is non-null and non-empty, so an instance
        // without credentials sends just the DN and, if present, the name.
        if ((password != null) && !("".equals(password))) {
            userEle.setAttribute(null, "password", password);
        }

        // <group name="{groupNameA}"/>
        // <group name="{groupNameB}"/>
        for (Iterator i = groupsDN.iterator(); i.hasNext();) {
            org.kxml2.kdom.Element groupEle = createElement("group");
            searchEle.addChild(Node.ELEMENT, groupEle);
            groupEle.setAttribute(null, "name", (String) i.next());
        }

        return toRequestEntity(doc);
    }

    /**
     * CAPESからのレスポンスXMLを解析し、所属しているグループリストを返すメソッド。<br>
     * 
     * @param xmlDoc
     *            CAPESからのレスポンスXML
     * @return 解析されたグループリスト
     * @exception NamingException
     *                レスポンスが不正の場合。
     */
    static List parseCheckAclResponse(Document xmlDoc)
            throws NamingException {

        // パースしたDocument よりレスポンス要素を得る
        Element responseElement = xmlDoc.getDocumentElement();

        try {
            checkResponseResult(responseElement, "checkAclResponse");
        } catch (Exception e) {
            throw NamingFactory.newNamingException("Invalid responce.");
        }

        NodeList groupNodes = responseElement.getElementsByTagName("group");
        List list = new ArrayList();

        for (int i = 0; i < groupNodes.getLength(); i++) {
            Element groupElement = (Element) groupNodes.item(i);
            // Collects the name attribute of every group element under the response; a group
            // without a name adds an empty string.
            list.add(groupElement.getAttribute("name"));

        }

        return list;
    }

    /**
     * CAPESへ送るKerberos認証情報取得リクエストを構築するメソッド。<br>
     * 
     * @param process
     *            プロセス名
     * @return 構築したリクエストボディ
     */
    static StringRequestEntity buildAuthListRequest(String process)
            throws IOException {

        org.kxml2.kdom.Document doc = new org.kxml2.kdom.Document();
        doc.setEncoding("UTF-8");

        // ルート要素を追加
        org.kxml2.kdom.Element authListRequestElement = createElement("authListRequest");
        // Unlike the other requests, this root has no category attribute; only the process value
        // is sent.
        doc.addChild(Node.ELEMENT,
                authListRequestElement);

        // process要素を追加
        org.kxml2.kdom.Element processElement = createElement("process");
        authListRequestElement.addChild(
                Node.ELEMENT, processElement);
        processElement.setAttribute(null, "value", process);

        return toRequestEntity(doc);
    }

    /**
     * CAPESからのレスポンスXMLを解析し認証設定のカテゴリ一覧を返すメソッド。<br>
     * 
     * @param xml
     *            CAPESからのレスポンスXML
     * @return 解析された認証設定カテゴリのリスト
     * @exception NamingException
     *                レスポンスが不正の場合。
     */
    static List parseAuthSettingList(Document xml) throws NamingException {

        // パースしたDocument よりレスポンス要素を得る
        Element responseElement = xml.getDocumentElement();

        try {
            checkResponseResult(responseElement, "authListResponse");
        } catch (Exception e) {
            throw NamingFactory.newNamingException("Invalid responce.");
        }

        // The tag is matched exactly as lowercase "authsettings"; each match contributes its
        // category attribute.
        NodeList authSettingArray = responseElement
                .getElementsByTagName("authsettings");
        List list = new ArrayList();

        for (int i = 0; i < authSettingArray.getLength(); i++) {
            Element authSettingElement = (Element) authSettingArray.item(i);
            list.add(authSettingElement.getAttribute("category"));

        }

        return list;
    }

    /**
     * 要素を作成するメソッド。<br>
     * 
     * @param elementName
     *            作成するエレメント名
     * @return 作成したエレメント
     */
    private static org.kxml2.kdom.Element createElement(String elementName) {

        org.kxml2.kdom.Element element = new org.kxml2.kdom.Element();
        element.setName(elementName);

        return element;
    }

    /**
     * KXMLドキュメントをRequestEntityに変換するメソッド。<br>
     * 
     * @param doc
     *            変換対象のKxmlドキュメント
     * @return 変換されたエンティティ
     */
    private static StringRequestEntity toRequestEntity(
            org.kxml2.kdom.Document doc) throws IOException {
        StringRequestEntity entity = null;
        ByteArrayOutputStream out = null;

        try {
            // KXmlSerializerを用いて元のドキュメントをバイト ストリームに書き出す。
            out = new ByteArrayOutputStream();
            KXmlSerializer serializer = new KXmlSerializer();
            // Turns on indented output, so the body is written across several lines rather than as
            // one line.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html"
                    + "#indent-output", true);
            // The document is serialized to bytes in UTF-8 and decoded with the same charset to
            // get the XML text, which StringRequestEntity then encodes as UTF-8 again under
            // content type application/xml.
            serializer.setOutput(out, "UTF-8");
            doc.write(serializer);

            // 得られたバイト ストリームより文字列化しRequestEntityを構築
            entity = new StringRequestEntity(
                    new String(out.toByteArray(), "UTF-8"), "application/xml",
                    "UTF-8");
        } finally {
            // Closing a ByteArrayOutputStream does not discard its data; an IOException from close
            // is ignored so that it cannot replace the built entity.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return entity;
    }

}
