/*
 * Defines a fixed set of named error kinds as public static instances, each of which registers
 * itself by name in a shared map while the class initialises. lookup turns a name string back into
 * that instance, and equals compares names, so two instances with the same name count as equal.
 * Only the private constructor creates registered instances, so the registered names are exactly
 * the constants declared here.
 */
package jp.co.velralio.xgp.sdip.ssa.exception;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
 * 例外の種別を表すクラス。<br>
 * 
 * <dl>
 * <dt>利用原則</dt>
 * <dd>利用対象：SDIP及び各公開クラス。<br>
 * 利用可能範囲：設計書による。<br>
 * </dd>
 * </dl>
 */
public class SSAExceptionType implements Serializable {

    private static final long serialVersionUID = -3531829056259473424L;

    // 名称から種別を引くための表。定数より先に初期化する必要がある
    private static Map typesByName = new HashMap();

    /**
     * Serves both as the map key and as the only thing equals compares; it is the string passed to
     * the constructor, which for some constants differs from the field name.
     */
    private final String _name;

    // ライブラリの初期化に失敗した場合
    public static SSAExceptionType BOOT_ERROR = new SSAExceptionType("CANNOT_GET_INSTANCE");

    // 遠隔サーバの場合、サーバとの接続に失敗した場合
    public static SSAExceptionType CONNECTION_FAILED = new SSAExceptionType("CONNECTION_FAILED");

    // 指定された対象が存在しない場合
    public static SSAExceptionType TARGET_NOT_FOUND = new SSAExceptionType("TARGET_NOT_FOUND");

    // 指定された操作が実行できない場合
    public static SSAExceptionType NON_EXECUTABLE_OPERATION = new SSAExceptionType(
                                                                                   "NON_EXECUTABLE_OPERATION");

    // HTTP通信エラー
    public static SSAExceptionType COMMUNICATION_ERROR = new SSAExceptionType(
                                                                              "COMMUNICATION_ERROR");

    // HTTP通信前の準備エラー 
    public static SSAExceptionType COMMUNICATION_PREPARE_ERROR = new SSAExceptionType(
                                                                                      "COMMUNICATION_PREPARE_ERROR");

    // 遠隔サーバとの接続失敗以外のエラー
    public static SSAExceptionType NON_CONNECTION_FAILED_COMMUNICATION_ERROR = new SSAExceptionType(
                                                                                                    "NON_CONNECTION_FAILED_COMMUNICATION_ERROR");

    // ファイルのアップロード中保存中
    public static SSAExceptionType UPLOAD_BUSY = new SSAExceptionType("UPLOAD_BUSY");

    // Upload側のサーバ待ちタイムアウト
    public static SSAExceptionType UPLOAD_SERVER_WAIT_TIME_OUT = new SSAExceptionType(
                                                                                      "UPLOAD_SERVER_WAIT_TIME_OUT");

    /**
     * 認証エラーエラー
     */
    // 認証エラーエラー
    public static SSAExceptionType ACCESS_DENIED = new SSAExceptionType("ACCESS_DENIED");

    /**
     * オペレーションタイムアウト
     */
    // オペレーションタイムアウト
    public static SSAExceptionType UI_SOCKET_TIME_OUT = new SSAExceptionType(
                                                                             "UI_SOCKET_TIME_OUT");

    /**
     * プラグインに対するオペレーションでサーバ側からタイムアウト
     */
    // プラグインに対するオペレーションでサーバ側からタイムアウト
    public static SSAExceptionType UPLOAD_SOCKET_TIME_OUT = new SSAExceptionType(
                                                                                 "UPLOAD_SOCKET_TIME_OUT");

    /**
     * 内部エラーエラー
     */
    // 内部エラーエラー
    public static SSAExceptionType INTERNAL_SERVER_ERROR = new SSAExceptionType(
                                                                                "INTERNAL_SERVER_ERROR");

    /**
     * DocumentBox内部エラー
     */
    // DocumentBox内部エラー
    public static SSAExceptionType UPLOAD_ERROR_UCPLUGIN_FAILED = new SSAExceptionType(
                                                                                       "UPLOAD_ERROR_UCPLUGIN");

    /**
     * サーバURLが未設定
     */
    public static SSAExceptionType SERVER_URL_NULL = new SSAExceptionType("SERVER_URL_NULL");

    /**
     * 認証エラー
     */
    public static SSAExceptionType AUTH_ERROR = new SSAExceptionType("AUTH_ERROR");

    /**
     * イベントパラメータエラー
     */
    public static SSAExceptionType INVALID_PARAMETER_ERROR = new SSAExceptionType(
                                                                                  "INVALID_PARAMETER_ERROR");

    /**
     * 戻り値異常
     */
    public static SSAExceptionType INVALID_RETURN_VALUE = new SSAExceptionType(
                                                                               "INVALID_RETURN_VALUE");

    /**
     * 不正なファイル
     */
    public static SSAExceptionType INVALID_FILE = new SSAExceptionType("INVALID_FILE");

    /**
     * 既に存在するエラー
     */
    public static SSAExceptionType ALREADY_EXIST_ERROR = new SSAExceptionType(
                                                                              "ALREADY_EXIST_ERROR");

    /**非対応**/
    public static SSAExceptionType NOT_SUPPORTED_ERROR = new SSAExceptionType(
                                                                              "NOT_SUPPORTED_ERROR");

    /**IOエラー**/
    public static SSAExceptionType IO_ERROR = new SSAExceptionType("IO_ERROR");

    // プラグインで発生した致命的なエラー
    public static SSAExceptionType FATAL_ERROR = new SSAExceptionType("FATAL_ERROR");

    // 未知のエラー
    public static SSAExceptionType UNKNOWN_ERROR = new SSAExceptionType("UNKNOWN_ERROR");

    /**
     * エラーが無いことを示す子
     */
    public static SSAExceptionType NONE_ERROR = new SSAExceptionType("NONE_ERROR");

    /**
     * 種別の名称。
     * 
     * @return 種別の名称。
     */
    public String getName() {
        return _name;
    }

    /**
     * 指定された名称の種別。
     * 
     * @param name 種別の名称。
     * @return 指定された名称の種別。
     */
    public static SSAExceptionType lookup(String name) {
        // Returns null for an unregistered name. The key is the constructor string, not the field
        // name: lookup("CANNOT_GET_INSTANCE") returns BOOT_ERROR and
        // lookup("UPLOAD_ERROR_UCPLUGIN") returns UPLOAD_ERROR_UCPLUGIN_FAILED, while
        // lookup("BOOT_ERROR") returns null. Calling this static method initialises the class
        // first, so every constant is registered before the map is read.
        return (SSAExceptionType)SSAExceptionType.typesByName.get(name);
    }

    /**
     * インスタンスを作成し、名称で登録する。
     * 
     * @param name 指定するSSAExceptionTypeクラスの名称。
     */
    private SSAExceptionType(String name) {
        this._name = name;
        // Runs once per constant, in declaration order, during static initialisation; registering
        // a name already present would replace the earlier instance, and lookup would then return
        // the later one.
        SSAExceptionType.typesByName.put(name, this);
    }

    /**
     * 等号判定。
     * 
     * @param obj 比較する対象。
     * @return 等しければtrue。
     */
    public boolean equals(Object obj) {
        // Comparing names rather than identity lets a deserialized copy still equal its constant,
        // even though Java creates that copy without running the constructor and so never
        // registers it. The argument is cast before use, so it must be an SSAExceptionType, and a
        // null argument throws NullPointerException at getName.
        SSAExceptionType param = (SSAExceptionType)obj;
        return this._name.equals(param.getName());
    }

}
