/*
 * Defines the public error categories carried by InheritanceException as fixed constants, each
 * registered by name in a static map at class initialization so that lookup can turn a name back
 * into the same instance. Unlike the internal kinds, it adds INVALID_XML for parse failures and
 * has no parameter or file-not-set kinds.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.util.HashMap;
import java.util.Map;

/**
 * 継承処理の例外種別
 */
public class InheritanceExceptionType
{
    /**
     * Declared before the constants so that the map already exists when each constructor registers
     * itself.
     */
    private static final Map lookupMap = new HashMap();

    /** ファイルが見つからない */
    public static final InheritanceExceptionType FILE_NOT_FOUND =
        new InheritanceExceptionType("FILE_NOT_FOUND");

    /** 存在しないアイテム */
    public static final InheritanceExceptionType ITEM_NOT_EXIST =
        new InheritanceExceptionType("ITEM_NOT_EXIST");

    /** システム入出力エラー */
    public static final InheritanceExceptionType IO_EXCEPTION =
        new InheritanceExceptionType("IO_EXCEPTION");

    /** 非実行権 */
    public static final InheritanceExceptionType NON_EXECUTABLE_OPERATION =
        new InheritanceExceptionType("NON_EXECUTABLE_OPERATION");

    /** 無効な XML */
    public static final InheritanceExceptionType INVALID_XML =
        new InheritanceExceptionType("INVALID_XML");

    /** 予期しないエラー */
    public static final InheritanceExceptionType UNEXPECTED =
        new InheritanceExceptionType("UNEXPECTED");


    /**
     * 例外種別名
     */
    private String name = "";


    /**
     * コンストラクタ
     * @param name 例外種別名
     */
    private InheritanceExceptionType(String name)
    {
        this.name = name;
        lookupMap.put(name, this);
    }

    /**
     * 例外種別名を取得します。
     * @return 例外種別名
     */
    public String getName()
    {
        return name;
    }

    /**
     * 例外種別名から例外種別を参照します。
     *
     * @param name 例外種別名
     * @return 例外種別
     */
    public static InheritanceExceptionType lookup(String name)
    {
        // Returns null for a name that matches no constant, including a null name.
        return (InheritanceExceptionType)lookupMap.get(name);
    }
}
