/*
 * Holds the exception type strings used across the application and maps them to error codes for
 * getErrorCode. ExceptionHandler also uses each type string as a resource ID for the localized
 * message. Several constants share one string, so at runtime they cannot be told apart and they
 * share one map entry.
 */
package jp.co.velralio.xgp.sdip.apl.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリケーションで発生した例外タイプを管理するクラスです。
 * 
 */
public final class ExceptionType {
    /**
     * プロファイル一覧の読み込みに失敗しました。
     */
    public static final String LOAD_PROFILE_FAIL = "SDiP_LCD_B304";
    /**
     * プロファイルファイルの読み込みに失敗しました。
     */
    public static final String LOAD_PROFILE_PROPERTY_FAIL = "SDiP_LCD_B304";
    /**
     * 画面一覧の読み込みに失敗しました。
     */
    public static final String CREATE_PROFILE_SCREEN_FAIL = "SDiP_LCD_B295";
    /**
     * プロジェクト一覧の読み込みに失敗しました。
     */
    public static final String LOAD_PROJECT_FAIL = "SDiP_LCD_B303";
    /**
     * 画面の切り替えに失敗しました。
     */
    public static final String SWITCH_SCREEN_FAIL = "SDiP_LCD_B295";
    /**
     * アプリケーション画面の起動に失敗しました。
     */
    public static final String CREATE_APP_SCREEN_FAIL = "SDiP_LCD_B295";

    /**
     * 予期しないエラーの例外タイプです。
     */
    public static final String UNEXPECTED_EXCEPTION = "SDiP_LCD_B307";

    /**
     * アプリケーションジョブログ取得に失敗しました。<br>
     */
    public static final String GET_JOG_LOG_FAIL = "SDiP_LCD_B298";

    /** ログイン時にエラーが発生した場合の例外タイプです。 */
    public static final String LOGIN_ERROR = "SDiP_LCD_B342_WVGA";

    /** SSA例外を識別するための文字列 */
    public final static String SSA_EXCEPTION = "SSA_EXCEPTION";

    /**
     * Compared by ExceptionHandler with an ACLException's own type to choose the specific access
     * message and code.
     */
    public final static String ACL_EXCEPTION = "ACL_EXCEPTION";

    /**
     * Keys are type strings; repeated keys overwrite, leaving 8 distinct entries after the static
     * block.
     */
    private static final Map errorCodeMap = new HashMap();

    // プロファイルマッピング
    static {
        // プロファイル読み込み不正ファイルエラー
        errorCodeMap.put(LOAD_PROFILE_FAIL, "SDiP_LCD_B313");
        // プロファイル読み込み不正ファイルエラー
        errorCodeMap.put(LOAD_PROFILE_PROPERTY_FAIL, "SDiP_LCD_B313");

        // プロファイル読み込みエラー
        errorCodeMap.put(CREATE_PROFILE_SCREEN_FAIL, "40200013");
        // Same key as CREATE_PROFILE_SCREEN_FAIL, so this put only repeats the value; giving
        // either one a different code would change both.
        errorCodeMap.put(SWITCH_SCREEN_FAIL, "40200013");
        errorCodeMap.put(LOAD_PROJECT_FAIL, "40200013");
        errorCodeMap.put(CREATE_APP_SCREEN_FAIL, "40200013");
        errorCodeMap.put(UNEXPECTED_EXCEPTION, "40200010");
        errorCodeMap.put(GET_JOG_LOG_FAIL, "40200013");
        
        // 認証エラー
        errorCodeMap.put(LOGIN_ERROR, "40200018");
        
        // SSA系エラー
        errorCodeMap.put(SSA_EXCEPTION, "40200013");
        errorCodeMap.put(ACL_EXCEPTION, "40200019");

    }

    /**
     * Returns null for any type not in the map; ExceptionHandler then substitutes its own
     * fallback.
     */
    public static String getErrorCode(String excType) {
        return (String) errorCodeMap.get(excType);
    }
}
