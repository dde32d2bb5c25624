/*
 * Defines a fixed set of JobController exception kinds as typesafe-enum constants. Each constant
 * is built once during class initialization, and its constructor records it in the static INDEX
 * under its name string. lookup turns a name back into that shared instance. The key is the string
 * passed to the constructor, not the field name, so PLURAL_TAEGET_OPERATED_EXCEPTION is found
 * under "PLURAL_TARGET_OPERATED_EXCEPTION".
 */
package jp.co.velralio.xgp.common.job;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * JobController における例外の種別を表現するタイプセーフなenum pattern。
 */
public class JobControllerExceptionType implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 3745740093182779372L;

    /**
     * 例外種別の一覧
     */
    private static final Map INDEX = new HashMap();

    /** パラメータ異常 */
    public static final JobControllerExceptionType
        PARAMETER_ERROR
            = new JobControllerExceptionType("PARAMETER_ERROR");

    /** ジョブ種別異常 */
    public static final JobControllerExceptionType
        JOB_TYPE_INVALID
            = new JobControllerExceptionType("JOB_TYPE_INVALID");

    /** ジョブ未検出 */
    public static final JobControllerExceptionType
        JOB_NOT_FOUND
            = new JobControllerExceptionType("JOB_NOT_FOUND");

    /** キュー未検出 */
    public static final JobControllerExceptionType
        QUEUE_NOT_FOUND
            = new JobControllerExceptionType("QUEUE_NOT_FOUND");

    /** 操作実行不可 */
    public static final JobControllerExceptionType
        UNABLE_EXECUTE_OPERATION
            = new JobControllerExceptionType("UNABLE_EXECUTE_OPERATION");

    /** ジョブロック */
    public static final JobControllerExceptionType
        JOB_LOCKED
            = new JobControllerExceptionType("JOB_LOCKED");

    /** 複数ターゲット操作例外 */
    public static final JobControllerExceptionType
        PLURAL_TAEGET_OPERATED_EXCEPTION
            = new JobControllerExceptionType("PLURAL_TARGET_OPERATED_EXCEPTION");

    /** IO エラー */
    public static final JobControllerExceptionType
        IO_ERROR
            = new JobControllerExceptionType("IO_ERROR");

    /**
     * 例外種別の名前
     */
    private final String _name;

    /**
     * 例外種別のインスタンスを作成し、一覧に追加する。
     *
     * @param name 例外種別の名前
     */
    private JobControllerExceptionType(String name) {
        // The name is final and set once, which keeps each constant's identity stable for logging
        // and lookup.
        _name = name;
        // This depends on INDEX being declared above the constants. Static initializers run in
        // source order, so if INDEX came later it would still be null here and put would throw
        // NullPointerException. A repeated name would overwrite the earlier entry.
        INDEX.put(name, this);
    }

    /**
     * 例外種別の名前から例外種別のインスタンスを取得する。
     *
     * @param name 例外種別の名前
     * @return 例外種別のインスタンス
     */
    public static JobControllerExceptionType lookup (String name) {
        // Returns null for an unknown name and also for a null name, because HashMap.get accepts a
        // null key.
        return (JobControllerExceptionType) INDEX.get(name);
    }

    /**
     * 例外種別の名前を取得する。
     *
     * @return 例外種別の名前
     */
    public String getName () {
        // JobControllerException uses this string as its default message.
        return _name;
    }
}
