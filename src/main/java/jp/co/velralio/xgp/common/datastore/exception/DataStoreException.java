/*
 * Carries a data store failure together with a DataStoreExceptionType and an optional detail
 * object. The type is one of the shared constants of that class, so callers can compare getType()
 * by reference or read its name instead of parsing the message text.
 */
package jp.co.velralio.xgp.common.datastore.exception;

/**
 * データストアAPIの実装例外クラス.<br>
 * <br>
 * 
 */
public class DataStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    // ***************************************************************************
    // 変数定義
    // ***************************************************************************

    /**
     * 例外の内容の詳細オブジェクト.<br>
     */
    private Object _info;

    /**
     * 例外の種類.<br>
     */
    private DataStoreExceptionType _type;

    // ***************************************************************************
    // コンストラクタ
    // ***************************************************************************

    /**
     * DataStoreExceptionコンストラクタ.<br>
     * @param type 例外の種類.
     */
    public DataStoreException(DataStoreExceptionType type) {
        // With no message given, the type's name becomes the exception message; a null type throws
        // NullPointerException here, before the object exists.
        super(type.getName());
        _type = type;
    }

    /**
     * DataStoreExceptionコンストラクタ.<br>
     * @param type 例外の種類.
     * @param message 例外の概要.
     */
    public DataStoreException(DataStoreExceptionType type, String message) {
        // The detail object stays null with this constructor.
        super(message);
        _type = type;
    }

    /**
     * DataStoreExceptionコンストラクタ.<br>
     * @param type 例外の種類.
     * @param message 例外の概要.
     * @param info 例外の内容の詳細オブジェクト
     */
    public DataStoreException(DataStoreExceptionType type, String message,
            Object info) {
        super(message);
        _info = info;
        _type = type;
    }

    // ***************************************************************************
    // その他のメソッド
    // ***************************************************************************

    /**
     * 例外の種類を取得.<br>
     * @return 例外の種類
     */
    public DataStoreExceptionType getType() {
        // Returns the same constant instance passed to the constructor.
        return _type;
    }

    /**
     * 例外の種類（名前）の取得.<br>
     * @return 例外の種類（名前）
     */
    public String getName() {
        // The two- and three-argument constructors accept a null type without complaint, in which
        // case this call throws NullPointerException.
        return _type.getName();
    }

    /**
     * 例外の内容の詳細オブジェクト.<br>
     * @return 例外の内容の詳細オブジェクト.
     */
    public Object getDetailInfo() {
        // Null unless the three-argument constructor was used with a non-null detail object.
        return _info;
    }

}
