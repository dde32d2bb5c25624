/*
 * Defines a fixed set of named exception kinds for the data store as a type-safe enumeration. Each
 * public constant is built by the private constructor, which records it in a static registry keyed
 * by its name string. lookup turns a name back into the shared constant, and getName gives the
 * string that DataStoreException uses as its default message. Because the constructor is private,
 * the constants declared here are the only instances this class creates, so they can be compared
 * with ==.
 */
package jp.co.velralio.xgp.common.datastore.exception;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * データストアの例外の種類定義クラス.<br>
 * <br>
 * 
 */
public class DataStoreExceptionType implements Serializable {

    // ***************************************************************************
    // ユニークID
    // ***************************************************************************
    /**
     * serialVersionUID.<br>
     */
    private static final long serialVersionUID = -4897889054284213276L;

    // ***************************************************************************
    // private定数
    // ***************************************************************************

    /**
     * 名前から例外の種類を引くための登録表.
     */
    private static final Map registry = new HashMap();

    // ***************************************************************************
    // public定数
    // ***************************************************************************

    /**
     * 指定されたパスにファイルが無い場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType FILE_NOT_FOUND = new DataStoreExceptionType(
            "FILE_NOT_FOUND");

    /**
     * 指定された情報のデータが見つからない場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType DATA_NOT_FOUND = new DataStoreExceptionType(
            "DATA_NOT_FOUND");

    /**
     * DataStoreInfoが見つからない場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType DATASTORE_NOT_FOUND = new DataStoreExceptionType(
            "DATASTORE_NOT_FOUND");

    /**
     * DataSetが見つからない場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType DATA_SET_NOT_FOUND = new DataStoreExceptionType(
            "DATA_SET_NOT_FOUND");

    /**
     * すでにあるデータを作ろうとした場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType DATA_ALREADY_EXIST = new DataStoreExceptionType(
            "DATA_ALREADY_EXIST");

    /**
     * すでにある保存データを作ろうとした場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType DATASTORE_ALREADY_EXIST = new DataStoreExceptionType(
            "DATASTORE_ALREADY_EXIST");

    /**
     * 範囲外の数値が指定された場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType NUM_OUT_OF_RANGE = new DataStoreExceptionType(
            "NUM_OUT_OF_RANGE");

    /**
     * 追加されたElemと既存のElemが重複した場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType ELEM_ALREADY_EXIST = new DataStoreExceptionType(
            "ELEM_ALREADY_EXIST");

    /**
     * 指定されたKeyに対応するElemがInXmlに存在しない場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType ELEM_NOT_FOUND_IN_XML = new DataStoreExceptionType(
            "ELEM_NOT_FOUND_IN_DATABASE");

    /**
     * 指定されたKeyに対応するElemがElemSetに存在しない場合の例外エラー.<br>
     */
    public final static DataStoreExceptionType ELEM_NOT_FOUND_IN_ELEMSET = new DataStoreExceptionType(
            "ELEM_NOT_FOUND_IN_ELEMSET");

    /**
     * DataStoreInfoの設定情報にないkeyのプロパティが指定された時の例外エラー.<br>
     */
    public final static DataStoreExceptionType PROP_NOT_FOUND_IN_DATASTOREINFO = new DataStoreExceptionType(
            "PROP_NOT_FOUND_IN_DATASTOREINFO");

    /**
     * インメモリのデータベースとファイルのデータベースが異なる時の例外エラー.<br>
     */
    public final static DataStoreExceptionType DATABASE_COLLISION = new DataStoreExceptionType(
            "DATABASE_COLLISION");

    /**
     * 指定された値が正しいフォーマットではない場合の例外エラー
     */
    public final static DataStoreExceptionType VALUE_WRONG_FORMAT = new DataStoreExceptionType(
            "VALUE_WRONG_FORMAT");

    /** 添付ファイルの保存に失敗した場合の例外エラー. */
    public final static DataStoreExceptionType FAILED_SAVE_ATTACHED_FILE = new DataStoreExceptionType(
            "FAILED_SAVE_ATTACHED_FILE");

    /** XMLファイルの作成に失敗した場合の例外エラー. */
    public final static DataStoreExceptionType FAILED_CREATE_XML_FILE = new DataStoreExceptionType(
            "FAILED_CREATE_XML_FILE");

    /** XMLファイルの更新に失敗した場合の例外エラー. */
    public final static DataStoreExceptionType FAILED_UPDATE_XML_FILE = new DataStoreExceptionType(
            "FAILED_UPDATE_XML_FILE");
        
    /** ファイルが正常なフォーマットではない場合の例外エラー. */
    public final static DataStoreExceptionType FILE_MALFORMAT = new DataStoreExceptionType(
            "FILE_MALFORMAT");

    /** 添付ファイルのステータスが異常の場合の例外エラー. */
    public final static DataStoreExceptionType ATTACHED_FILES_STATUS_ERROR = new DataStoreExceptionType(
            "ATTACHED_FILES_STATUS_ERROR");
    
    /** IOExceptionの場合の例外エラー. */
    public final static DataStoreExceptionType IO_EXCEPTION = new DataStoreExceptionType(
            "IO_EXCEPTION");
        
    
    /** ファイルの空きスペースがなく作成に失敗した場合の例外エラー. */
    public final static DataStoreExceptionType DISK_FULL = new DataStoreExceptionType(
            "DISK_FULL");
    
    // ***************************************************************************
    // private変数定義
    // ***************************************************************************

    /**
     * 例外の種類（名前）.<br>
     */
    private final String _name;

    // ***************************************************************************
    // publicメソッド
    // ***************************************************************************

    /**
     * 例外の種類を取得.<br>
     * @param name 例外の種類の名前
     * @return 例外の種類
     */
    public static DataStoreExceptionType lookup(String name) {
        // Looks up by the string passed to the constructor, not by field name:
        // ELEM_NOT_FOUND_IN_XML is registered under "ELEM_NOT_FOUND_IN_DATABASE". An unknown or
        // null name returns null, as HashMap.get does. The registry is filled during class
        // initialization, which completes before any caller can run this static method, and it is
        // only read afterwards.
        return (DataStoreExceptionType) registry.get(name);
    }

    /**
     * 例外の種類（名前）を取得.<br>
     * @return 例外の種類（名前）
     */
    public String getName() {
        // Each of the twenty constants declared here has a distinct name, so a name identifies
        // exactly one constant; DataStoreException's one-argument constructor uses this value as
        // its message.
        return _name;
    }

    /**
     * コンストラクタ
     * @param name 名前
     */
    private DataStoreExceptionType(String name) {
        // Runs once for each constant during static initialization of the class.
        _name = name;
        // registry must stay declared above the constants: static fields initialize in textual
        // order, so moving it below them would leave it null here and make class initialization
        // fail. A repeated name would overwrite the earlier map entry, so each new constant needs
        // its own name.
        registry.put(name, this);
    }

}
