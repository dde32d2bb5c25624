/*
 * Defines a fixed set of named exception kinds as shared constant instances. Each constant
 * registers itself in a static name map when it is constructed, so lookup can turn a name string
 * back into that same instance. DhException carries one of these and builds its message from
 * getName.
 */
package jp.co.velralio.xgp.common.sdh;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * SDH例外タイプクラス
 */
public class DhExceptionType implements Serializable {

    /** シリアル番号 */
    private static final long serialVersionUID = -3232027952391003416L;

    /** 名前からインデックスするためのマップ */
    private static final Map INDEX = new HashMap();

    /** 空の例外タイプ */
    public static final DhExceptionType NULL = new DhExceptionType( "NULL" );
    /** ファイルがみつからない例外 */
    public static final DhExceptionType FILE_NOT_FOUND = new DhExceptionType( "FILE_NOT_FOUND" );
    /** セクションが見つからない例外 */
    public static final DhExceptionType SECTION_NOT_FOUND = new DhExceptionType( "SECTION_NOT_FOUND" );
    /** レンディション種別が見つからない例外 */
    public static final DhExceptionType RENDITION_NOT_FOUND = new DhExceptionType( "RENDITION_NOT_FOUND" );
    /** パラメータが無効 */
    public static final DhExceptionType INVALID_PARAMETER_ERROR = new DhExceptionType( "INVALID_PARAMETER_ERROR" );
    /** 操作が無効（イベントに基づいた結果が操作不可能な場合） */
    public static final DhExceptionType INVALID_OPERATED_ERROR = new DhExceptionType( "INVALID_OPERATED_ERROR" );
    /** ファイルが重複している */
    public static final DhExceptionType FILE_ALREADY_EXISTS_ERROR = new DhExceptionType( "FILE_ALREADY_EXISTS_ERROR" );
    /** 入出力エラー */
    public static final DhExceptionType FILE_IO_ERROR = new DhExceptionType( "FILE_IO_ERROR" );

    /** 例外の名前 */
    private final String _name;

    /**
     * コンストラクタ
     * @param name 例外タイプ名
     */
    private DhExceptionType( String name ) {
        // Registering here relies on INDEX being initialized before the constants above, because
        // static fields initialize in textual order; if INDEX were moved below them, this put
        // would fail with a NullPointerException. A repeated name would replace the earlier entry
        // in the map.
        _name = name;
        INDEX.put( name, this );
    }

    /**
     * 名前から例外タイプを取得します。
     * @param name 例外タイプ名
     * @return 例外タイプ
     */
    public static DhExceptionType lookup( String name ) {
        // Matching is case-sensitive and returns null for any unregistered name. For example,
        // lookup("FILE_IO_ERROR") yields the FILE_IO_ERROR constant, while lookup("file_io_error")
        // yields null.
        return (DhExceptionType)INDEX.get( name );
    }

    /**
     * 例外タイプ名を取得します。
     * @return 例外タイプ名
     */
    public String getName() {
        return _name;
    }

}
