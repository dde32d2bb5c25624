/*
 * Defines a fixed set of named constants for kinds of data-store failure, in the typesafe-enum
 * style. The private constructor builds each constant and records it in a static map keyed by its
 * name string, so lookup can turn a name back into the shared instance. The constructor writes to
 * INDEX, so INDEX must be declared and initialized before the constants. Static fields are
 * initialized in textual order, and moving INDEX below the constants would throw a
 * NullPointerException during class initialization. Callers compare the constants by identity and
 * can read a constant's registered name through getName.
 */
package jp.co.velralio.xgp.common.datastore.exception;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>DataStoreExceptionType</p>
 * データストア例外種別を表すクラス。
 */
public class DataStoreExceptionType implements Serializable {

    /**
     * Fixes the serialized form's version, so serialized instances stay readable as long as this
     * number is unchanged.
     */
    private static final long serialVersionUID = -4897889054284213276L;

    /** DataStoreExceptionTypeListを格納するマップ */
    private static final Map INDEX = new HashMap();

    /** file not found. */
    public static final DataStoreExceptionType FILE_NOT_FOUND = new DataStoreExceptionType("FILE_NOT_FOUND");

    /** data not found. */
    public static final DataStoreExceptionType DATA_NOT_FOUND = new DataStoreExceptionType("DATA_NOT_FOUND");

    /** datastore not found. */
    public static final DataStoreExceptionType DATASTORE_NOT_FOUND = new DataStoreExceptionType("DATASTORE_NOT_FOUND");

    /** data set not found. */
    public static final DataStoreExceptionType DATA_SET_NOT_FOUND = new DataStoreExceptionType("DATA_SET_NOT_FOUND");

    /** data already exist. */
    public static final DataStoreExceptionType DATA_ALREADY_EXIST = new DataStoreExceptionType("DATA_ALREADY_EXIST");

    /** datastore already exist. */
    public static final DataStoreExceptionType DATASTORE_ALREADY_EXIST =
            new DataStoreExceptionType("DATASTORE_ALREADY_EXIST");

    /** num out of range. */
    public static final DataStoreExceptionType NUM_OUT_OF_RANGE = new DataStoreExceptionType("NUM_OUT_OF_RANGE");

    /** elem already exist */
    public static final DataStoreExceptionType ELEM_ALREADY_EXIST = new DataStoreExceptionType("ELEM_ALREADY_EXIST");

    /** elementがXMLデータに存在しない */
    public static final DataStoreExceptionType ELEM_NOT_FOUND_IN_XML =
        new DataStoreExceptionType("ELEM_NOT_FOUND_IN_DATABASE");

    /** elementがElementSetに存在しない */
    public static final DataStoreExceptionType ELEM_NOT_FOUND_IN_ELEMSET =
        new DataStoreExceptionType("ELEM_NOT_FOUND_IN_ELEMSET");

    /** DataStoreInfoにプロパティがない */
    public static final DataStoreExceptionType PROP_NOT_FOUND_IN_DATASTOREINFO =
        new DataStoreExceptionType("PROP_NOT_FOUND_IN_DATASTOREINFO");

    /** DB内容不正 */
    public static final DataStoreExceptionType DATABASE_COLLISION =
        new DataStoreExceptionType("DATABASE_COLLISION");

    /* 値の形式異常 */
    public static final DataStoreExceptionType VALUE_WRONG_FORMAT =
        new DataStoreExceptionType("VALUE_WRONG_FORMAT");

    /** 添付ファイルのI/O異常 */
    public static final DataStoreExceptionType FAILED_SAVE_ATTACHED_FILE =
            new DataStoreExceptionType("FAILED_SAVE_ATTACHED_FILE");

    /** XMLファイルの新規作成に失敗した場合の例外 */
    public static final DataStoreExceptionType FAILED_CREATE_XML_FILE = new DataStoreExceptionType("FAILED_CREATE_XML_FILE");

    /** XMLファイルの更新に失敗した場合の例外 */
    public static final DataStoreExceptionType FAILED_UPDATE_XML_FILE = new DataStoreExceptionType("FAILED_UPDATE_XML_FILE");

    /**
     * XML の形式が不正
     */
    public static final DataStoreExceptionType FILE_MALFORMAT = new DataStoreExceptionType("FILE_MALFORMAT");

    /* 添付ファイルの状態異常 */
    public static final DataStoreExceptionType ATTACHED_FILES_STATUS_ERROR =
            new DataStoreExceptionType("ATTACHED_FILES_STATUS_ERROR");

    /** データストアファイル IO Exception.*/
    public static final DataStoreExceptionType IO_EXCEPTION =
            new DataStoreExceptionType("IO_EXCEPTION");

    /** データストアファイルディスクフルエラー.*/
    public static final DataStoreExceptionType DISK_FULL =
            new DataStoreExceptionType("DISK_FULL");


    /**
     * <b>lookup</b><br>
     * <p>
     * 指定された名前のDataStoreExceptionTypeを取得する。
     * 指定された名前のDataStoreExceptionTypeリストが存在
     * しない場合、nullが返される。
     * </p>
     *
     * @param name 取得するDataStoreExceptionTypeリストの
     *             名前の文字列オブジェクト。
     * @return 指定された名前のDataStoreExceptionTypeリストを返す。
     */
    public static DataStoreExceptionType lookup(final String name) {
        // Calling this static method initializes the class first, so every constant is already
        // registered. An unknown name returns null, and so does a null name, because HashMap
        // accepts null keys. The cast is needed because INDEX is a raw Map. For example,
        // lookup("DISK_FULL") returns the DISK_FULL instance.
        return (DataStoreExceptionType) INDEX.get(name);
    }

    /**
     * <b>getName</b><br>
     * <p>
     * 現在のDataStoreExceptionTypeオブジェクトの名前を取得する。
     * </p>
     *
     * @return 現在のDataStoreExceptionTypeオブジェクトの名前を返す。
     */
    public String getName() {
        // Returns the exact string passed to the constructor, which is the key this instance is
        // stored under in INDEX.
        return _name;
    }

    /** DataStoreExceptionType名 */
    private final String _name;

    /**
     * <b>DataStoreExceptionType</b><br>
     * <p>
     * DataStoreExceptionTypeの初期化を行う。
     * </p>
     *
     * @param name DataStoreExceptionType名
     */
    private DataStoreExceptionType(String name) {
        _name = name;
        // Registering inside the constructor makes every constant findable as soon as the class
        // has initialized. If two constants were built with the same name, the later put would
        // replace the earlier one in INDEX.
        INDEX.put(name, this);
    }
}
