/*
 * Carries an SSAExceptionType plus optional plugin details (message, component id, error and
 * action codes). It maps plugin and distribution-setting error kinds to SSAExceptionType values,
 * and flattens an instance into a string map for return values. The Throwable message and the
 * plugin message are kept apart, and only the five-argument constructor fills the plugin message.
 * getExceptionInfo checks isErrorMessageExist to choose which message and which extra fields go
 * into the map, so the constructor used decides the map's keys. Resource-file message lookup
 * through ResourceMapper is also offered.
 */
package jp.co.velralio.xgp.sdip.ssa.exception;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.sdh.DhExceptionType;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.ssa.CommonConsts;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;

/** 
 * SSAで発生する例外を定義するクラス。<br>
 * 
 * <dl>
 * <dt>利用原則</dt>
 * <dd>利用対象：SDIP及び各公開クラス。<br>
 * 利用可能範囲：設計書による。<br>
 * </dd>
 * </dl>
 */
public class SSAException extends java.lang.Exception {

    private static final long serialVersionUID = 4243943880646361863L;

    /**
     * getName and getExceptionInfo call getName on this, so it must be non-null.
     */
    private SSAExceptionType _type;    // 例外の種別

    private String _errorMessage = null;   // プラグインの例外メッセージ

    private String _componentID = null;    // コンポーネント識別名

    /**
     * Stays 0 unless a plugin-error constructor sets it; the action code below follows the same
     * rule.
     */
    private int    _errorCode = 0;   // プラグインからよこされてくるエラーコード

    private int    _actionCode = 0;  // プラグインからよこされてくるアクションコード

    /**
     * 例外の種別のみ指定して例外を作成する。
     * 
     * @param type 例外の種別
     */
    public SSAException(SSAExceptionType type) {
        // The type's name becomes the Throwable message, so getMessage returns e.g. "IO_ERROR" for
        // IO_ERROR; a null type throws NullPointerException here.
        super(type.getName());
        _type = type;
        _componentID = null;
        _errorCode = 0;
        _actionCode = 0;
    }

    /**
     * 例外の種別と説明文字列を指定して例外を作成する。
     * 
     * @param type 例外の種別
     * @param message 例外の説明
     */
    public SSAException(SSAExceptionType type, String message) {
        // The caller's text becomes the Throwable message, so getMessage and getName can differ
        // for this form.
        super(message);
        _type = type;
        _componentID = null;
        _errorCode = 0;
        _actionCode = 0;
    }

    /**
     * 例外の種別とプラグインのエラー情報を指定して例外を作成する。
     * 
     * @param type 例外の種別
     * @param id コンポーネント識別名
     * @param error プラグインからよこされてくるエラーコード
     * @param action プラグインからよこされてくるアクションコード
     */
    public SSAException(SSAExceptionType type, String id, int error, int action) {
        // Uses the same message as the one-argument form, with plugin codes attached;
        // isErrorMessageExist stays false, so getExceptionInfo leaves these codes out of its map.
        super(type.getName());
        _type = type;
        _componentID = id;
        _errorCode = error;
        _actionCode = action;
    }

    /**
     * 例外の種別とプラグインのエラー情報を指定して例外を作成する。
     * 
     * @param type 例外の種別
     * @param message プラグインからよこされてくるエラーメッセージ
     * @param id コンポーネント識別名
     * @param error プラグインからよこされてくるエラーコード
     * @param action プラグインからよこされてくるアクションコード
     */
    public SSAException(SSAExceptionType type, String message, String id, int error, int action) {
        // No message is passed to the superclass, so getMessage returns null; the text lives only
        // in _errorMessage, and a null message here makes isErrorMessageExist return false.
        _type = type;
        _errorMessage = message;
        _componentID = id;
        _errorCode = error;
        _actionCode = action;
    }

    /**
     * 例外の種別を取得する。
     * 
     * @return 例外の種別
     */
    public SSAExceptionType getType() {
        return _type;
    }

    /**
     * コンポーネント識別名を取得する。
     * 
     * @return コンポーネント識別名
     */
    public String getComponentID() {
        return _componentID;
    }

    /**
     * エラーコードを取得する。
     * 
     * @return エラーコード
     */
    public int getErrorCode() {
        return _errorCode;
    }

    /**
     * アクションコードを取得する。
     * 
     * @return アクションコード
     */
    public int getActionCode() {
        return _actionCode;
    }

    /**
     * プラグインの例外をSSAExceptionTypeに変換する。
     * 
     * @param type プラグインの例外
     * @return プラグインの例外を変換したSSAExceptionType
     */
    public static SSAExceptionType convert2SSAExceptionType(Object type) {

        // DistSettingExceptionTypeの変換
        // 非対応操作
        if (type instanceof DistSettingUtilException.ExceptionType 
            || type instanceof DistSettingExceptionType) {

            // Types of the two distribution-setting classes are settled entirely inside this
            // branch, and any of their constants not listed ends as UNKNOWN_ERROR. A null type
            // skips this branch and then throws NullPointerException at the first equals call in
            // the else branch.
            if (type.equals(DistSettingUtilException.ExceptionType.DISTSETTING_NON_EXECUTABLE_OPERATION)
                || type.equals(DistSettingExceptionType.NON_EXECUTABLE_OPERATION)) {
                return SSAExceptionType.NON_EXECUTABLE_OPERATION;
                // 指定された対象が存在しない
            }
            else if (type.equals(DistSettingUtilException.ExceptionType.DISTSETTING_FILE_NOT_FOUND)
                     || type.equals(DistSettingUtilException.ExceptionType.DISTSETTING_ITEM_NOT_EXIST)
                     || type.equals(DistSettingExceptionType.FILE_NOT_FOUND)
                     || type.equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
                return SSAExceptionType.TARGET_NOT_FOUND;
                // パラメータエラー
            }
            else if (type.equals(DistSettingUtilException.ExceptionType.DISTSETTING_PARAMETER_ERROR)
                     || type.equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                return SSAExceptionType.TARGET_NOT_FOUND;
                // IO系例外
            }
            else if (type.equals(DistSettingUtilException.ExceptionType.DISTSETTING_IO_EXCEPTION)
                     || type.equals(DistSettingExceptionType.IO_EXCEPTION)) {
                return SSAExceptionType.IO_ERROR;
            }
            // 内部エラー
            else if (type.equals(DistSettingUtilException.ExceptionType.INTERNAL_ERROR)) {
                return SSAExceptionType.UNKNOWN_ERROR;
            }
            else {
                return SSAExceptionType.UNKNOWN_ERROR;
            }
        }
        else {
            // 致命的なエラー
            if (type.equals(ExceptionType.ACCESS_DENIED)
                || type.equals(EventExceptionType.ACCESS_DENIED)
                || type.equals(ExceptionType.FAILED_TO_ACQUIRE_LIST)
                || type.equals(EventExceptionType.FAILED_TO_ACQUIRE_LIST)
                || type.equals(ExceptionType.FAILED_TO_PROCESS_DATA)
                || type.equals(EventExceptionType.FAILED_TO_PROCESS_DATA)
                || type.equals(ExceptionType.FATAL_ERROR)
                || type.equals(EventExceptionType.FATAL_ERROR)
                || type.equals(ExceptionType.INAPPROPRIATE_MODE)
                || type.equals(EventExceptionType.INAPPROPRIATE_MODE)
                || type.equals(ExceptionType.NOT_READY)
                || type.equals(EventExceptionType.NOT_READY)
                || type.equals(ExceptionType.UNEXPECTED_EXCEPTION)
                || type.equals(EventExceptionType.UNEXPECTED_EXCEPTION)
                || type.equals(ExceptionType.UNKNOWN_ERROR)
                || type.equals(EventExceptionType.UNKNOWN_ERROR)
                || type.equals(DhExceptionType.NULL)) {
                // Reached when the argument equals any constant in the condition above, which
                // pairs each plugin ExceptionType constant with its EventExceptionType twin so
                // both give the same result; e.g. EventExceptionType.NOT_READY yields FATAL_ERROR,
                // as does DhExceptionType.NULL.
                return SSAExceptionType.FATAL_ERROR;
                // パラメータエラー
            }
            else if (type.equals(ExceptionType.INVALID_PARAMETER)
                     || type.equals(EventExceptionType.INVALID_PARAMETER)
                     || type.equals(DhExceptionType.INVALID_OPERATED_ERROR)
                     || type.equals(DhExceptionType.INVALID_PARAMETER_ERROR)) {
                // DhExceptionType's invalid-operation kind is grouped with the parameter errors.
                return SSAExceptionType.INVALID_PARAMETER_ERROR;
                // 戻り値異常
            }
            else if (type.equals(ExceptionType.INVALID_RETURN_VALUE)
                     || type.equals(EventExceptionType.INVALID_RETURN_VALUE)) {
                return SSAExceptionType.INVALID_RETURN_VALUE;
                // 非対応
            }
            else if (type.equals(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)
                     || type.equals(EventExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)
                     || type.equals(ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED)
                     || type.equals(EventExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED)
                     || type.equals(ExceptionType.SPECIFIED_METHOD_NOT_SUPPORTED)
                     || type.equals(EventExceptionType.SPECIFIED_METHOD_NOT_SUPPORTED)
                     || type.equals(ExceptionType.NOT_SUPPORTED_FILE_FORMAT)
                     || type.equals(EventExceptionType.NOT_SUPPORTED_FILE_FORMAT)
                     || type.equals(ExceptionType.SPECIFIED_UI_NOT_SUPPORTED)
                     || type.equals(EventExceptionType.SPECIFIED_UI_NOT_SUPPORTED)) {
                // Five unsupported kinds (function, language, method, file format, UI) from both
                // plugin enumerations collapse to this one result.
                return SSAExceptionType.NOT_SUPPORTED_ERROR;
                // 指定された対象が存在しない
            }
            else if (type.equals(EventExceptionType.REQUIRED_PARAMETER_NOT_FOUND)
                     || type.equals(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND)
                     || type.equals(EventExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND)
                     || type.equals(ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND)
                     || type.equals(EventExceptionType.SPECIFIED_MODULE_NOT_FOUND)
                     || type.equals(ExceptionType.SPECIFIED_MODULE_NOT_FOUND)
                     || type.equals(EventExceptionType.SPECIFIED_PLUGIN_NOT_FOUND)
                     || type.equals(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND)
                     || type.equals(DhExceptionType.FILE_NOT_FOUND)
                     || type.equals(DhExceptionType.RENDITION_NOT_FOUND)
                     || type.equals(DhExceptionType.SECTION_NOT_FOUND)) {
                return SSAExceptionType.TARGET_NOT_FOUND;
                // 既にファイルが存在する場合
            }
            else if (type.equals(DhExceptionType.FILE_ALREADY_EXISTS_ERROR)) {
                // This is the only place the method returns ALREADY_EXIST_ERROR.
                return SSAExceptionType.ALREADY_EXIST_ERROR;
                // IO系例外
            }
            else if (type.equals(DhExceptionType.FILE_IO_ERROR)
                     || type.equals(ExceptionType.NOT_ENOUGH_DISK_SPACE)
                     || type.equals(EventExceptionType.NOT_ENOUGH_DISK_SPACE)
                     || type.equals(ExceptionType.NOT_ENOUGH_MEMORY)
                     || type.equals(EventExceptionType.NOT_ENOUGH_MEMORY)) {
                // Disk and memory shortages are reported as IO_ERROR together with
                // DhExceptionType's file I/O error.
                return SSAExceptionType.IO_ERROR;
            }
            else {
                // Unlisted constants and objects of any other class end here, so every non-null
                // argument gets a type.
                return SSAExceptionType.UNKNOWN_ERROR;
            }
        }

    }

    /**
     * 例外名をSSAExceptionTypeを用いて取得する。
     * 
     * @return 例外名
     */
    public String getName() {

        // Returns the type's name, which can differ from getMessage when the two-argument
        // constructor supplied text.
        return _type.getName();

    }

    /**
     * プラグインの例外メッセージの存在の有無を返す。
     * 
     * @return プラグインの例外メッセージの有無
     */
    public boolean isErrorMessageExist() {
        // True only for the five-argument constructor given a non-null message, since the other
        // constructors leave the field null.
        if (_errorMessage == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * プラグインの例外メッセージを返す。
     * 
     * @return プラグインの例外メッセージ
     */
    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * 例外メッセージ文字列置き換え <Br>
     * 
     * @param propName リソースファイル名
     * @param key キー(マップ)
     * @return 対応するvalue(マップ)
     */
    public static String getErrorMessage(String propName, String key, String Comment) {
        // The three strings go to ResourceMapper unchanged; the result is printed to standard
        // output before it is returned, and lookup failures propagate as thrown.
        ResourceMapper rm = new ResourceMapper(10);
        String str = rm.getString(propName, key, Comment);
        System.out.println(str);
        return str;
    }

    /**
     * 例外メッセージ文字列置き換え <Br>
     * 
     * @param propName リソースファイル名
     * @param key キー(マップ)
     * @param status ステータス
     * @return 対応するvalue(マップ)
     * @throws SSAException
     */
    public static String getErrorMessage(String propName, String key, int status)
        throws SSAException {
        ResourceMapper rm = new ResourceMapper(10);
        try {
            // Any Throwable from the lookup, Errors included, is rethrown as INTERNAL_SERVER_ERROR
            // carrying only the original message, without the original exception as cause.
            return rm.getString(propName, key, status);
        }
        catch (Throwable ex) {
            throw new SSAException(SSAExceptionType.INTERNAL_SERVER_ERROR,
                                   ex.getMessage());
        }
    }

    /**
     * 例外クラスの情報をMapに変換する
     * 
     * @param exception 変換対象の例外クラス
     * @return 例外クラスをMapに変換したもの
     */
    @SuppressWarnings("unchecked")
    public static Map getExceptionInfo(SSAException exception) {

        String resourceMessage = null;
        String errorMessage = null;

        // Keys come from CommonConsts, and every value put is a String or null.
        Map info = new HashMap();

        if (exception.isErrorMessageExist()) {  // プラグインメッセージがあれば
            resourceMessage = exception.getErrorMessage();

            if (resourceMessage != null) {
                info.put(CommonConsts.RETURNVALUE_EXCEPTION_PLUGIN_MESSAGE_STRING,
                         resourceMessage);

            }
            // The component id is stored even when null, since HashMap accepts null values; the
            // codes are stored as decimal text, e.g. error code 12 becomes "12".
            info.put(CommonConsts.RETURNVALUE_EXCEPTION_COMPONENT_ID_STRING,
                     exception.getComponentID());

            // エラーコード
            info.put(CommonConsts.RETURNVALUE_EXCEPTION_ERROR_CODE_STRING,
                     Integer.toString(exception.getErrorCode()));

            // アクションコード
            info.put(CommonConsts.RETURNVALUE_EXCEPTION_ACTION_CODE_STRING,
                     Integer.toString(exception.getActionCode()));
        }
        else { // プラグインメッセージがなければ

            // The Throwable message here is the type name for the one- and four-argument
            // constructors, the caller's text for the two-argument one, and null for the
            // five-argument one, in which case no message key is added.
            errorMessage = exception.getMessage();

            if (errorMessage != null) {
                info.put(CommonConsts.RETURNVALUE_EXCEPTION_NON_PLUGIN_MESSAGE_STRING,
                         errorMessage);
            }
        }
        // SSAException種別
        info.put(CommonConsts.RETURNVALUE_EXCEPTION_TYPE_STRING,
                 exception.getType().getName());

        // The type-name entry is added in both branches, so the map always holds at least that
        // key.
        return info;

    }

}
