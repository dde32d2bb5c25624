package jp.co.velralio.xgp.sdip.util.capes;

/**
 * SDIP Scanで使用する定数クラス。
 * RISRealmと共通。<br>
 * 
 */
public class CAPESConsts {

    /**
     * 定数はすべてpublicフィールド。<br>
     * 
     */

    /** サーバチェック用CAPESサーバパス */
    public static final String CAPES_SERVER_CHECK = "/mfpServerCheck.do";

    /** ユーザ検索用CAPESサーバパス */
    public static final String CAPES_USER_SEARCH = "/mfpUserSearch.do";

    /** グループ検索用CAPESサーバパス */
    public static final String CAPES_GROUP_LIST = "/__accountservice/getGroupList.do";

    /** Kerberos中継プロセス認証情報取得用CAPESサーバパス */
    public static final String CAPES_KRB_CONF = "/__accountservice/getKrbConf.do";

    /** 所属グループ取得のためのユーザアカウント検索用CAPESサーバパス */
    public static final String CAPES_CHECK_ACL = "/__accountservice/checkAcl.do";

    /** Kerberos認証情報取得用CAPESサーバパス */
    public static final String CAPES_GET_AUTHENTICATION_SETTING = "/__accountservice/getAuthenticationSetting.do";

    /** CAPESコネクション成功時HTTPレスポンス情報ステータス */
    public static String STATUS_SUCCESS = "000";

    /** SDIP SCAN各クラスブロック識別ID */
    public static final String COMPONENT_ID = "sdipprsc";

    /** 認証タイプ(CAPESを表す) */
    public static final String AUTH_TYPE = "CAPES";

    /** プロファイルキー CAPESホスト名 */
    public static final String SERVER = AUTH_TYPE + ":" + "server";

    /** プロファイルキー ポート番号 */
    public static final String PORT = AUTH_TYPE + ":" + "port";

    /** プロファイルキー SSLを使用するか */
    public static final String USE_SSL = AUTH_TYPE + ":" + "useSSL";
}
