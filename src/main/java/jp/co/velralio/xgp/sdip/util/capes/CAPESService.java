/*
 * Sends requests to a CAPES server and turns the replies into Java values. Each operation follows
 * the same path: check its inputs, build a request, send it through an AnalysisParamRequest or
 * AnalysisXmlRequest aimed at a path from CAPESConsts, require HTTP status 200, then read the
 * reply. The user search sends form parameters, and the other calls send an XML body from
 * CAPESServiceUtil. Host, port, SSL flag and the alias fixed in the constructor are shared by
 * every call; userName, password and authName matter only to the calls that check or send them.
 * Transport exceptions and non-200 statuses both surface as NamingException.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;

/**
 * CAPESサーバにアクセスするクラス。<br>
 * 
 */
public class CAPESService {

    /** CAPESホスト名 */
    private String host = null;

    /** CAPESポート番号 */
    private String port = null;

    /** SSLを使用するか */
    private boolean useSSL = true;

    /** ユーザ名 */
    private String userName = null;

    /** パスワード */
    private String password = null;

    /** グループ検索時にAclを使う場合の認証プロセス名 */
    private String authName = null;

    /** CAPESへ接続する際に使用するアプリケーションエイリアス */
    private String alias = null;

    /** GlobalConfiguration */
    private GlobalConfiguration globalConfiguration = null;

    /**
     * コンストラクタ。<br>
     */
    public CAPESService(String host, String port, boolean useSSL) {
        // Leaves userName, password and authName null. getUserInfo and getGroupList will therefore
        // throw "Invalid parameter" on an instance built this way, while checkConnection,
        // getKrbConfString and getAuthenticationSetting never read those fields.
        this(host, port, useSSL, null, null, null);
    }

    /**
     * コンストラクタ。<br>
     * getUserInfo()で使用する場合必要な情報は以下の通り
     * <ul>
     * <li>host</li>
     * <li>port</li>
     * <li>userName</li>
     * <li>password</li>
     * <li>authName</li>
     * </ul>
     * @param host
     *            String CAPESホスト名
     * @param port
     *            String CAPESポート番号
     * @param useSSL
     *            boolean SSLを使用するか
     * @param userName
     *            String ユーザ名
     * @param password
     *            String パスワード
     * @param authName
     *            String 認証タイプ(CAPES,SVC等 )
     */
    public CAPESService(String host, String port, boolean useSSL,
            String userName, String password, String authName) {
        this.host = host;
        this.port = port;
        this.useSSL = useSSL;
        this.userName = userName;
        this.password = password;
        this.authName = authName;
        // The alias is resolved once here and reused in every request this instance sends;
        // InstanceProvider may hand back null, which the check below handles.
        this.globalConfiguration = (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");

        if (this.globalConfiguration == null) {
            // GlobalConfigurationが取得できないときはデフォルト値を使用する。
            this.alias = "aam-s";
        } else {
            // Reads the alias from this configuration key, with "aam-s" passed as the default
            // value, the same value used when no configuration object is available.
            this.alias = this.globalConfiguration.getString(
                    "application-info.ris-capes.alias", "aam-s");
        }
    }

    /**
     * CAPESサーバへアクセスし変換されたユーザ情報を取得するメソッド。<br>
     * 
     * @return CAPESから返却されたユーザ情報(Map)
     */
    public Map getUserInfo() throws NamingException {

        NameValuePair[] params = null;

        // Both credentials are mandatory for the user search; if either is null, the method fails
        // before any network traffic.
        if ((this.userName == null) || (this.password == null)) {
            // 入力値チェック
            throw NamingFactory.newNamingException("Invalid parameter");
        }
        // The array size follows authName: six slots when an authentication process is named, four
        // otherwise, so every slot filled below exists and none is left null.
        if (this.authName != null) {
            params = new NameValuePair[6];
        } else {
            params = new NameValuePair[4];
        }

        // リクエストパラメータの設定
        params[0] = new NameValuePair("application", "xgsd");
        params[1] = new NameValuePair("name", this.userName);
        params[2] = new NameValuePair("pass", this.password);
        params[3] = new NameValuePair("card", "");

        // Example: with authName "SVC" the request also carries auth.0.name=SVC and
        // auth.all=false; with authName null only application, name, pass and card are sent.
        if (this.authName != null) {
            params[4] = new NameValuePair("auth.0.name", this.authName);
            params[5] = new NameValuePair("auth.all", "false");
        }

        // HttpClient生成
        AnalysisParamRequest request = null;
        int ret = 0;
        // The form parameters go to the user-search path; host, port, SSL flag and alias are the
        // instance values fixed in the constructor.
        request = new AnalysisParamRequest(CAPESConsts.CAPES_USER_SEARCH,
                this.host, this.port, this.useSSL, this.alias, params);

        try {
            // execute() yields the HTTP status code checked below; any exception it raises is
            // wrapped, so callers only ever see NamingException.
            ret = request.execute();
        } catch (Exception e) {
            throw NamingFactory.newNamingException(e);
        }

        // レスポンス確認
        if (ret != 200) {
            SystemLog.writeError(null, CAPESConsts.COMPONENT_ID,
                    "CAPESService.java", "getUserInfo()", 0, 0,
                    "Http status : " + Integer.toString(ret));
            throw NamingFactory.newNamingException("Invalid http status");
        }
        SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                "CAPESService.java", "getUserInfo()", 0, 0, "Http status : "
                        + Integer.toString(ret));

        // After HTTP 200 the reply map is checked for its own status entry. A missing value, or
        // anything other than CAPESConsts.STATUS_SUCCESS ("000"), is rejected, so a normal return
        // always carries the success status.
        Map temp = request.getResponseMap();
        String attribute = (String) temp.get("status");
        if (attribute == null) {
            throw NamingFactory.newNamingException("Invalid capes status");
        } else if (!attribute.equals(CAPESConsts.STATUS_SUCCESS)) {
            SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                    "CAPServerCheckRequest.java", "send()", 0, 0,
                    "Cap status : " + attribute);
            throw NamingFactory.newNamingException("Invalid capes status");
        }

        // Returns the whole reply map, status entry included, not just the user attributes.
        return temp;
    }

    /**
     * 接続確認を行うメソッド。<br>
     * 
     */
    public void checkConnection() throws NamingException {

        int ret = 0;

        // HttpClient生成
        BaseHttp request = new AnalysisParamRequest(
                CAPESConsts.CAPES_SERVER_CHECK, this.host, this.port,
                this.useSSL, this.alias, null);
        try {
            // The request object is built with null parameters, and the status comes from
            // sendRequest with the server-check path rather than from execute(). Only the HTTP
            // status is checked here; no reply body is read.
            ret = request.sendRequest(
                    CAPESConsts.CAPES_SERVER_CHECK, this.host, this.port,
                    this.useSSL, this.alias);
        } catch (Exception e) {
            throw NamingFactory.newNamingException(e);
        }
        // A non-200 status is logged as an error before throwing; a 200 is only logged at debug
        // level.
        if (ret != 200) {
            SystemLog.writeError(null, CAPESConsts.COMPONENT_ID,
                    "CAPESService.java", "checkConnection()", 0, 0,
                    "Http status : " + Integer.toString(ret));
            throw NamingFactory.newNamingException("Invalid http status");

        }
        SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                "CAPESService.java", "checkConnection()", 0, 0,
                "Http status : " + Integer.toString(ret));

    }

    /**
     * グループ検索を行うメソッド。<br>
     * 
     * @param authName
     *            認証タイプ（CAPES,SVC,EZMatesなど）
     * @param query
     *            検索クエリ
     * @param start
     *            検索開始位置
     * @param count
     *            検索個数
     * @return 検索したグループのディレクトリ一覧
     */
    public List getGroupList(String authName, String query, int start, int count)
            throws NamingException {
        StringRequestEntity request = null;

        // Group search needs the credentials stored at construction, because they travel inside
        // the XML body.
        if ((this.userName == null) || (this.password == null)) {
            // 入力値チェック
            throw NamingFactory.newNamingException("Invalid parameter");
        }

        // The request category comes from the field authName; the authName argument is passed as
        // capesType, which buildGroupListRequest does not write into the XML. query must not be
        // null: escaping it throws NullPointerException, which this IOException handler does not
        // catch.
        try {
            // リクエストボディの構築
            request = CAPESServiceUtil.buildGroupListRequest(this.userName,
                    this.password, this.authName, authName, query);
        } catch (IOException e) {
            throw NamingFactory.newNamingException("Invalid parameter");
        }

        // HttpClient生成
        AnalysisXmlRequest aRequest = null;
        int ret = 0;
        // The XML body is posted to the group-list path, and the reply is read afterwards as a DOM
        // Document.
        aRequest = new AnalysisXmlRequest(CAPESConsts.CAPES_GROUP_LIST,
                this.host, this.port, this.useSSL, this.alias, request);
        try {
            ret = aRequest.execute();
        } catch (Exception e) {
            throw NamingFactory.newNamingException(e);
        }

        if (ret != 200) {
            SystemLog.writeError(null, CAPESConsts.COMPONENT_ID,
                    "CAPESService.java", "getGroupList()", 0, 0,
                    "Http status : " + Integer.toString(ret));
            throw NamingFactory.newNamingException("Invalid http status");
        }
        SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                "CAPESService.java", "getGroupList()", 0, 0, "Http status : "
                        + Integer.toString(ret));

        // parseGroupList validates the reply and returns the dn attribute of every group element
        // in document order; the paging below is applied client-side to that full list.
        List temp = CAPESServiceUtil.parseGroupList(aRequest
                .getResponseDocument());

        // 開始位置から終了位置までの範囲を返す
        List result = null;
        // The window is [start, start + count). A negative count makes end smaller than start and
        // yields an empty list; start must be non-negative, since subList throws
        // IndexOutOfBoundsException for a negative from-index.
        int _start = start;
        // Example: with 5 groups, start 2 and count 10 give end 12, which exceeds the size, so
        // subList(2, 5) returns 3 groups; start 5 and count 1 hit the "size <= start" case and
        // return an empty list.
        int _end = start + count;

        if (temp == null) {

            // 検索対象に1件も引っかからなかった。
            result = new ArrayList();
        } else if (_start > _end) {

            // 開始位置が終了位置より後ろを指定された。
            result = new ArrayList();
        } else if (temp.size() <= _start) {

            // 開始位置より後ろにデータがない。
            result = new ArrayList();
        } else if (temp.size() < _end) {

            // 範囲の終了位置がデータ数より大きい場合は、
            // データ数までにする。
            result = temp.subList(_start, temp.size());
        } else {

            // 正常なデータ範囲が指定された。
            result = temp.subList(_start, _end);
        }

        // A non-empty result is a subList view backed by the parsed list, not a separate copy.
        return result;

    }

    /**
     * Kerberos中継プロセスの認証情報を取得するメソッド。<br>
     * 
     * @param category
     *            カテゴリ名 (文字列)
     * @return 取得した認証情報
     */
    public String getKrbConfString(String category) throws NamingException {
        // Uses execute() as the transport; the two-argument form can switch to sendRequest
        // instead.
        return this.getKrbConfString(category, true);
    }

    /**
     * Kerberos中継プロセスの認証情報を取得するメソッド。<br>
     * 
     * @param category
     *            カテゴリ名 (文字列)
     * @param viaExecute
     *            executeメソッドで処理させるフラグ(true : executeを使用する)
     * @return 取得した認証情報
     */
    public String getKrbConfString(String category, boolean viaExecute)
            throws NamingException {
        StringRequestEntity request = null;
        // The process name written into the XML body is fixed; only category varies by caller.
        String process = "aikotoba";

        // レスポンスの XML をパースするための変数
        String krbConf = null;

        try {
            // リクエストボディの構築
            request = CAPESServiceUtil.buildKrbConfRequest(process, category);
        } catch (IOException e) {
            throw NamingFactory.newNamingException("Invalid parameter");
        }

        // HttpClient生成
        AnalysisXmlRequest aRequest = null;
        int ret = 0;
        aRequest = new AnalysisXmlRequest(CAPESConsts.CAPES_KRB_CONF,
                this.host, this.port, this.useSSL, this.alias, request);
        try {
            // viaExecute chooses between execute() and sendRequest(); both must yield an HTTP
            // status, and the parsed document is read afterwards with getResponseDocument either way.
            if (viaExecute) {
                ret = aRequest.execute();
            } else {
                ret = aRequest.sendRequest(CAPESConsts.CAPES_KRB_CONF,
                        this.host, this.port, this.useSSL, this.alias);
            }
        } catch (Exception e) {
            throw NamingFactory.newNamingException(e);
        }

        if (ret != 200) {
            SystemLog.writeError(null, CAPESConsts.COMPONENT_ID,
                    "CAPESService.java", "getGroupList()", 0, 0,
                    "Http status : " + Integer.toString(ret));
            throw NamingFactory.newNamingException("Invalid http status");
        }
        SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                "CAPESService.java", "getGroupList()", 0, 0, "Http status : "
                        + Integer.toString(ret));

        // parseKrbConf returns the text of the first krbConf element, or null when CAPES answers
        // with result code 706, so callers must be ready for a null return.
        krbConf = CAPESServiceUtil.parseKrbConf(aRequest.getResponseDocument());

        return krbConf;

    }

    /**
     * ユーザの所属グループを問い合わせるメソッド。<br>
     * . checkAcl.doを使用します。<br>
     * 
     * @param userDN
     *            ユーザDN(エンコード済み)
     * @param userName
     *            ユーザ名
     * @param gpList
     *            所属確認対象のグループのリスト
     * @return 所属グループのリスト
     */
    public List getBelongingGroupList(String userDN, String userName,
            List gpList) throws NamingException {

        // 結果格納用
        List results = null;
        StringRequestEntity request = null;

        // With nothing to check, no request is sent: a null or empty group list returns a new
        // empty list at once, even before userDN is validated.
        if ((gpList == null) || (gpList.size() == 0)) {
            return new ArrayList();
        }

        if (userDN == null) {
            // DNをチェックする
            throw NamingFactory.newNamingException("Invalid parameter");
        }

        // The body carries the user DN, the optional user name, the stored password, authName as
        // category, and one group entry per element of gpList. The password is left out of the XML
        // when it is null or empty.
        try {
            // リクエストボディの構築
            request = CAPESServiceUtil.buildCheckAclRequest(userDN, userName,
                    this.password, this.authName, gpList);
        } catch (IOException e) {
            throw NamingFactory.newNamingException("Invalid parameter");
        }

        // HttpClient生成
        AnalysisXmlRequest aRequest = null;
        int ret = 0;
        aRequest = new AnalysisXmlRequest(CAPESConsts.CAPES_CHECK_ACL,
                this.host, this.port, this.useSSL, this.alias, request);
        try {
            ret = aRequest.execute();
        } catch (Exception e) {
            throw NamingFactory.newNamingException(e);
        }

        // レスポンス確認
        if (ret != 200) {
            SystemLog.writeError(null, CAPESConsts.COMPONENT_ID,
                    "CAPESService.java", "checkAcl()", 0, 0,
                    "Http status : " + Integer.toString(ret));
            throw NamingFactory.newNamingException("Invalid http status");
        }
        SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                "CAPESService.java", "checkAcl()", 0, 0, "Http status : "
                        + Integer.toString(ret));

        Document doc = aRequest.getResponseDocument();

        // Returns the name attribute of each group element in the checkAclResponse; a wrong root
        // tag or a non-true result becomes a NamingException instead.
        results = CAPESServiceUtil.parseCheckAclResponse(doc);

        return results;
    }

    /**
     * 認証情報を取得するメソッド。<br>
     * 
     * @return 取得した認証情報リスト
     */
    public List getAuthenticationSetting() throws NamingException {
        // Uses execute() as the transport by default.
        return getAuthenticationSetting(true);
    }

    /**
     * 認証情報を取得するメソッド。<br>
     * 
     * @param viaExecute
     *            executeメソッドで処理させるフラグ(true : executeを使用する)
     * @return 取得した認証情報リスト
     */
    public List getAuthenticationSetting(boolean viaExecute)
            throws NamingException {
        StringRequestEntity request = null;
        // Uses the same fixed process name as getKrbConfString; this request has no category.
        String process = "aikotoba";

        // レスポンスの XML をパースするための変数
        List resultList = null;
        try {
            // リクエストボディの構築
            request = CAPESServiceUtil.buildAuthListRequest(process);
        } catch (IOException e) {
            throw NamingFactory.newNamingException("Invalid parameter");
        }

        // HttpClient生成
        AnalysisXmlRequest aRequest = null;
        int ret = 0;
        aRequest = new AnalysisXmlRequest(
                CAPESConsts.CAPES_GET_AUTHENTICATION_SETTING, this.host,
                this.port, this.useSSL, this.alias, request);
        try {
            if (viaExecute) {
                ret = aRequest.execute();
            } else {
                ret = aRequest.sendRequest(
                        CAPESConsts.CAPES_GET_AUTHENTICATION_SETTING,
                        this.host, this.port, this.useSSL, this.alias);
            }
        } catch (Exception e) {
            throw NamingFactory.newNamingException(e);
        }

        if (ret != 200) {
            SystemLog.writeError(null, CAPESConsts.COMPONENT_ID,
                    "CAPESService.java", "getGroupList()", 0, 0,
                    "Http status : " + Integer.toString(ret));
            throw NamingFactory.newNamingException("Invalid http status");
        }
        SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID,
                "CAPESService.java", "getGroupList()", 0, 0, "Http status : "
                        + Integer.toString(ret));

        // Returns the category attribute of each authsettings element; a valid reply without any
        // such element gives an empty list, not null.
        resultList = CAPESServiceUtil.parseAuthSettingList(aRequest
                .getResponseDocument());

        return resultList;
    }
}
