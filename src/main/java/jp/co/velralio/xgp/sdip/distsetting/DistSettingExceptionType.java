/*
 * Defines a fixed set of named error kinds as constants, plus a lookup from name to constant. Each
 * constant's constructor registers it in a shared map. lookup therefore finds every declared kind
 * by its name and returns null for an unknown name.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

public class DistSettingExceptionType {
    private final String name;

    /**
     * The constructor is private, so the eight constants below are the only instances and can be
     * compared with ==. A repeated name would replace the earlier map entry.
     */
    private DistSettingExceptionType(final String pName) {
        this.name = pName;
        lookupMap.put(this.name, this);
    }

    public String getName() {
        return this.name;
    }

    public static DistSettingExceptionType lookup(final String pName) {
        return (DistSettingExceptionType) lookupMap.get(pName);
    }

    /**
     * This field must stay above the constants: static fields initialize in textual order, and a
     * map declared below them would still be null when their constructors call put.
     */
    private final static Map lookupMap = new HashMap();

    // データなし
    public final static DistSettingExceptionType ITEM_NOT_EXIST = new DistSettingExceptionType(
            "ITEM_NOT_EXIST");

    // DataStore例外
    public final static DistSettingExceptionType UNKNOWN_DATASTORE_EXCEPTION = new DistSettingExceptionType(
            "UNKNOWN_DATASTORE_EXCEPTION");

    // DataStoreデータ重複
    public final static DistSettingExceptionType ITEM_ALREADY_EXIST = new DistSettingExceptionType(
            "ITEM_ALREADY_EXIST");

    // ItemInfo操作エラー
    public final static DistSettingExceptionType OPERATE_ITEM_INFO_FAILED = new DistSettingExceptionType(
            "OPERATE_ITEM_INFO_FAILED");

    // パラメータ異常
    public final static DistSettingExceptionType PARAMETER_ERROR = new DistSettingExceptionType(
            "PARAMETER_ERROR");

    // 実行不可能な操作
    public final static DistSettingExceptionType NON_EXECUTABLE_OPERATION = new DistSettingExceptionType(
            "NON_EXECUTABLE_OPERATION");

    // File not found
    public final static DistSettingExceptionType FILE_NOT_FOUND = new DistSettingExceptionType(
            "FILE_NOT_FOUND");
    // I/O error
    public final static DistSettingExceptionType IO_EXCEPTION = new DistSettingExceptionType(
            "IO_EXCEPTION");
}
