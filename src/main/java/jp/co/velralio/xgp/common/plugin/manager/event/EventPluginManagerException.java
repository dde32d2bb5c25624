package jp.co.velralio.xgp.common.plugin.manager.event;

import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;

/**
 * イベントプラグインマネージャの例外を格納します。
 */
public class EventPluginManagerException extends Exception {
    /** エラー種別 */
    private EventExceptionType type;

    /** コンポーネントID */
    private String component_ID = null;

    /** エラーコード */
    private int error_Code = 0;

    /** eSFにおける処理コード */
    private int action_Code = 0;

    /** 付加情報 */
    private Map additional_info = null;

    /**
     * Unused private constructor; it sets the same defaults the field initializers give and leaves
     * the message null.
     */
    private EventPluginManagerException() {
        this.type = null;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * コンストラクタ。
     * 
     * @param e イベントプラグインの例外
     */
    public EventPluginManagerException(EventPluginException e) {
        // The message goes to the superclass, and the cause itself is not chained, so its stack
        // trace is lost; only these fields are copied across.
        super(e.getMessage());
        this.type = e.getType();
        this.component_ID = e.getComponentID();
        this.error_Code = e.getErrorCode();
        this.action_Code = e.getActionCode();
        // The additional info map is stored as the reference the plugin exception returns, so
        // later changes through either object are seen by both.
        this.additional_info = e.getAdditionalInfo();
    }

    /**
     * コンストラクタ。
     * 
     * @param type エラー種別
     */
    public EventPluginManagerException(EventExceptionType type) {
        // No message is set, so getMessage returns null; the code fields keep their defaults, a
        // null component ID and zero codes.
        this.type = type;
    }

    /**
     * コンストラクタ。
     * 
     * @param type エラー種別
     * @param componentId コンポーネントID
     * @param errorCode エラーコード
     * @param actionCode eSFにおける処理コード
     */
    public EventPluginManagerException(EventExceptionType type, String componentId, int errorCode, int actionCode) {
        this.type = type;
        this.component_ID = componentId;
        this.error_Code = errorCode;
        this.action_Code = actionCode;
    }

    /**
     * コンストラクタ。
     * 
     * @param type エラー種別
     * @param errorMessage エラー情報の詳細
     */
    public EventPluginManagerException(EventExceptionType type, String errorMessage) {
        // Component ID and codes are reset explicitly to their defaults here, null and zero, the
        // same values the field initializers already give.
        super(errorMessage);
        this.type = type;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * コンストラクタ。
     * 
     * @param type エラー種別
     * @param errorMessage エラー情報の詳細
     * @param componentId コンポーネントID
     * @param errorCode エラーコード
     * @param actionCode eSFにおける処理コード
     */
    public EventPluginManagerException(EventExceptionType type, String errorMessage, String componentId, int errorCode,
            int actionCode) {
        super(errorMessage);
        this.type = type;
        this.component_ID = componentId;
        this.error_Code = errorCode;
        this.action_Code = actionCode;
    }

    /**
     * コンストラクタ。
     * 
     * @param type エラー種別
     * @param errorMessage エラー情報の詳細
     * @param componentId コンポーネントID
     * @param errorCode エラーコード
     * @param actionCode eSFにおける処理コード
     * @param additional_info 付加情報
     */
    public EventPluginManagerException(EventExceptionType type, String errorMessage, String componentId, int errorCode,
            int actionCode, Map additional_info) {
        super(errorMessage);
        this.type = type;
        this.component_ID = componentId;
        this.error_Code = errorCode;
        this.action_Code = actionCode;
        this.additional_info = additional_info;

    }

    /**
     * コンストラクタ。
     * 
     * @param type エラー種別
     * @param errorMessage エラー情報の詳細
     * @param componentId コンポーネントID
     * @param errorCode エラーコード
     * @param actionCode eSFにおける処理コード
     * @param additional_info 付加情報
     * @param cause 原因
     */
    public EventPluginManagerException(EventExceptionType type, String errorMessage, String componentId, int errorCode,
            int actionCode, Map additional_info, Throwable cause) {
        this(type, errorMessage, componentId, errorCode, actionCode, additional_info);
        initCause(cause);
    }

    /**
     * エラーのタイプを返します。
     */
    public EventExceptionType getType() {
        return type;
    }

    /**
     * エラーの名称を返します。
     */
    public String getName() {
        // getName needs a type: it throws NullPointerException when type is null, as after the
        // single-argument constructor given null.
        return type.getName();

    }

    /**
     * コンポーネントIDを返します。
     */
    public String getComponentID() {
        return this.component_ID;
    }

    /**
     * コンポーネントIDを指定します。
     * 
     * @param component_ID コンポーネントID
     */
    public void setComponentID(String component_ID) {
        this.component_ID = component_ID;
    }

    /**
     * エラーコードを返します。
     */
    public int getErrorCode() {
        return this.error_Code;
    }

    /**
     * エラーコードを指定します。
     * 
     * @param error_Code エラーコード
     */
    public void setErrorCode(int error_Code) {
        this.error_Code = error_Code;
    }

    /**
     * eSFにおける処理コードを返します。
     */
    public int getActionCode() {
        return this.action_Code;
    }

    /**
     * eSFにおける処理コードを指定します。
     * 
     * @param action_Code eSFにおける処理コード
     */
    public void setActionCode(int action_Code) {
        this.action_Code = action_Code;
    }

    /**
     * 付加情報を返します。
     */
    public Map getAdditionalInfo() {
        return this.additional_info;
    }

    /**
     * 付加情報を指定します。
     * 
     * @param additional_info 付加情報
     */
    public void setAdditonalInfo(Map additional_info) {
        // The setter name is spelled setAdditonalInfo, so callers must use that exact name; it
        // does not match getAdditionalInfo.
        this.additional_info = additional_info;
    }
}
