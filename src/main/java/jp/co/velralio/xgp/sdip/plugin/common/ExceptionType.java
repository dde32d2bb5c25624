/*
 * Defines a fixed set of named exception kinds as a type-safe enumeration. Each public constant is
 * one instance built by the private String constructor during class initialization, and that
 * constructor registers the instance in the static INDEX map under its name. search turns a name
 * back into the shared instance, and getName gives the name, so callers can convert between a
 * constant and its string form and compare kinds with ==. INDEX is declared before the constants,
 * which matters because static initializers run in textual order; if it came after, the first
 * constructor call would find it null. Lookup works once the class is initialized, which a first
 * call to search also triggers.
 */
package jp.co.velralio.xgp.sdip.plugin.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 入出力処理で使用される例外の種類を表す。
 * 例外種別ごとにクラス定数として定義されている。
 */
public final class ExceptionType implements Serializable {
	/**
     * 例外種別とインスタンスのHashMap。
     */
    private static final Map INDEX = new HashMap();
    /**
     * 例外無し。
     */
    public static final ExceptionType NO_ERROR = new ExceptionType("NO_ERROR");
    /**
     * 指定された属性が見つからなかった。
     */
    public static final ExceptionType SPECIFIED_ATTRIBUTE_NOT_FOUND = new ExceptionType("SPECIFIED_ATTRIBUTE_NOT_FOUND");
    /**
     * 指定されたデータが見つからなかった。
     */
    public static final ExceptionType SPECIFIED_DATA_NOT_FOUND = new ExceptionType("SPECIFIED_DATA_NOT_FOUND");
    /**
     * 指定された言語が対応していない。<br/>
     * 
     * ex)UIリソースの言語がサポートされていないロケール。UIリソースが無い。
     */
    public static final ExceptionType SPECIFIED_LANGUAGE_NOT_SUPPORTED = new ExceptionType(
            "SPECIFIED_LANGUAGE_NOT_SUPPORTED");
    /**
     * 指定されたUIをサポートしていない。<br/>
     * 
     * ex)指定されたオプションUIがインストールされていない。
     */
    public static final ExceptionType SPECIFIED_UI_NOT_SUPPORTED = new ExceptionType("SPECIFIED_UI_NOT_SUPPORTED");
    /**
     * リスト取得処理の失敗
     */
    public static final ExceptionType FAILED_TO_ACQUIRE_LIST = new ExceptionType("FAILED_TO_ACQUIRE_LIST");
    /**
     * データの処理で失敗した場合表す
     */
    public static final ExceptionType FAILED_TO_PROCESS_DATA = new ExceptionType("FAILED_TO_PROCESS_DATA");
    /**
     * 対象データへのアクセス権限エラー。
     */
    public static final ExceptionType ACCESS_DENIED = new ExceptionType("ACCESS_DENIED");
    /**
     * ストレージ領域不足を表す。
     */
    public static final ExceptionType NOT_ENOUGH_DISK_SPACE = new ExceptionType("NOT_ENOUGH_DISK_SPACE");
    /**
     * メモリ不足。
     */
    public static final ExceptionType NOT_ENOUGH_MEMORY = new ExceptionType("NOT_ENOUGH_MEMORY");
    /**
     * 指定された機能がサポートしていないことを表す。
     */
    public static final ExceptionType SPECIFIED_FUNCTION_NOT_SUPPORTED = new ExceptionType(
            "SPECIFIED_FUNCTION_NOT_SUPPORTED");
    /**
     * 指定されたメソッドをサポートしていないことを表す。
     */
    public static final ExceptionType SPECIFIED_METHOD_NOT_SUPPORTED = new ExceptionType(
            "SPECIFIED_METHOD_NOT_SUPPORTED");
    /**
     * 渡されたパラメータが不正であることを表す。
     */
    public static final ExceptionType INVALID_PARAMETER = new ExceptionType("INVALID_PARAMETER");
    /**
     * 回復不可能な重度のエラー。
     */
    public static final ExceptionType FATAL_ERROR = new ExceptionType("FATAL_ERROR");
    /**
     * 未知のエラー。
     */
    public static final ExceptionType UNKNOWN_ERROR = new ExceptionType("UNKNOWN_ERROR");
    /**
     * 本来起きるべきでない予測外の例外が出たことを表す。
     */
    public static final ExceptionType UNEXPECTED_EXCEPTION = new ExceptionType("UNEXPECTED_EXCEPTION");
    /** 指定されたプラグインが見つからない場合の例外 */
    public static final ExceptionType SPECIFIED_PLUGIN_NOT_FOUND = new ExceptionType("SPECIFIED_PLUGIN_NOT_FOUND");
    /** プラグインが準備できていない場合の例外  */
    public static final ExceptionType NOT_READY = new ExceptionType("NOT_READY");
    /** プラグインで必須のパラメータが見つからない場合の例外  */
    public static final ExceptionType REQUIRED_PARAMETER_NOT_FOUND = new ExceptionType("REQUIRED_PARAMETER_NOT_FOUND");
    /** プラグインのモードが呼び出しと違う場合の例外  */
    public static final ExceptionType INAPPROPRIATE_MODE = new ExceptionType("INAPPROPRIATE_MODE");
    /** プラグインが対応しないファイルフォーマットが渡された場合の例外  */
    public static final ExceptionType NOT_SUPPORTED_FILE_FORMAT = new ExceptionType("NOT_SUPPORTED_FILE_FORMAT");
    /** プラグインが無効な戻し値を伝えた場合 */
    public static final ExceptionType INVALID_RETURN_VALUE = new ExceptionType("INVALID_RETURN_VALUE");
    /** 指定されたモジュールが見つからない場合の例外 */
    public static final ExceptionType SPECIFIED_MODULE_NOT_FOUND = new ExceptionType("SPECIFIED_MODULE_NOT_FOUND");

    /**
     * 引数なしコンストラクタ禁止。
     * 
     * @throws Exception 常に送出される
     */
    private ExceptionType() throws Exception {
        // The no-argument constructor always throws, so no instance can exist without a name;
        // being private, it is reachable only from inside this class.
        throw new Exception("The exception name not specified.");
    }

    /**
     * 例外種別。
     * 例外種別ごとに1つのインスタンスしか生成されないため、==での比較が可能。
     */
    private final String exception_name;

    /**
     * 指定された例外種別をインスタンス生成する。
     * 
     * @param exception_name 例外名
     */
    private ExceptionType(String exception_name) {
        // The name is set before registration so the instance is complete when it becomes visible
        // through INDEX.
        this.exception_name = exception_name;
        // Registers the instance under its name; a second constant with the same name would
        // replace the earlier entry, and search would then return only the later instance.
        INDEX.put(exception_name, this);
    }

    /**
     * 例外種別の名前を取得する。
     * 
     * @return 例外種別の名前 ( "NO_ERROR"など )
     */
    public String getName() {
        // Returns the same string that keys this instance in INDEX, so search(getName()) yields
        // this instance; for example NO_ERROR.getName() is "NO_ERROR".
        return exception_name;
    }

    /**
     * 指定された名前の例外種別を取得する。
     * 
     * @param name 例外名
     * @return 例外種別名に対応するインスタンス、未定義の場合はnull
     */
    public static ExceptionType search(String name) {
        // Plain HashMap lookup with a cast for the raw map: an unregistered name or null yields
        // null rather than throwing, and matching is case-sensitive, so "no_error" finds nothing.
        return (ExceptionType) INDEX.get(name);
    }
	
}
