package jp.co.velralio.xgp.sdip.authentication;

/**
 * プロファイルの入力キーのうち、特定のAuthTypeに依存しない
 * 共通の値をもつキーの名称を保持するクラスです。
 * 
 */
public class ProfileCommonKey {
    
    /** プロファイルパネルに表示される認証先サーバの名前のキー。 */
    public final static String DISPLAY_SERVER_NAME = "display_server_name";
    
    /** プロジェクト情報を設定するキー。 */
    public static final String PROJECT_ID = "project_id";
    
    /**
     * インスタンス化することができません。
     */
    private ProfileCommonKey() {
    }
}
