package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

/**
 * プラグイン API例外クラス
 * <p>
 * プラグイン APIで使用する例外情報を提供する。<br>
 * 例外種別、例外コード、メッセージ、オプションなどの付加情報を持つ。
 * </p>
 */
public class PluginException extends Exception {

    /** プラグインAPIに関するエラー種別 */
    private ExceptionType type = null;

    /** 内部プラグインコンポーネントをあらわす文字列 */
    private String component_ID = null;

    /** 内部プラグインコンポーネント単位のエラーコード */
    private int error_Code = 0;

    /** 内部プラグインコンポーネント単位のアクションコード */
    private int action_Code = 0;

    /** 追加情報 */
    private Map additional_Info = null;

    /**
     * 例外クラスのインスタンスを生成する。
     */
    private PluginException() {

    }

    /**
     * 指定された例外種別の例外クラスのインスタンスを生成する。
     * @param type 例外種別
     */
    public PluginException(ExceptionType type) {

        // Only the type is set; the message and cause stay null, and the codes stay 0.
        this();
        this.type = type;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * 指定された例外種別、メッセージを保持した例外クラスのインスタンスを生成する。
     * @param type 例外種別
     * @param message メッセージ
     */
    public PluginException(ExceptionType type, String message) {

        super(message);
        this.type = type;
        this.component_ID = null;
        this.error_Code = 0;
        this.action_Code = 0;
    }

    /**
     * 指定された例外種別、コンポーネントＩＤ、エラーコードの例外クラスのインスタンスを生成する。
     * @param type エラー種別
     * @param component_ID コンポーネントＩＤ
     * @param error_Code エラーコード
     */
    public PluginException(ExceptionType type, String component_ID, int error_Code) {

        // The action code keeps its default of 0 and the message stays null.
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
    }

    /**
     * 指定された例外種別、コンポーネントＩＤ、エラーコード、アクションコードの例外クラスのインスタンスを生成する。
     * @param type エラー種別
     * @param component_ID コンポーネントＩＤ
     * @param error_Code エラーコード
     * @param action_Code アクションコード
     */
    public PluginException(ExceptionType type, String component_ID, int error_Code, int action_Code) {

        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * 指定された例外種別、コンポーネントＩＤ、エラーコード、メッセージを保持した例外クラスのインスタンスを生成する。
     * @param type エラー種別
     * @param component_ID コンポーネントＩＤ
     * @param error_Code エラーコード
     * @param message メッセージ
     */
    public PluginException(ExceptionType type, String component_ID, int error_Code, String message) {

        // The action code keeps its default of 0.
        super(message);
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
    }

    /**
     * 指定された例外種別、コンポーネントＩＤ、エラーコード、アクションコード、メッセージを保持した例外クラスのインスタンスを生成する。
     * @param type エラー種別
     * @param component_ID コンポーネントＩＤ
     * @param error_Code エラーコード
     * @param action_Code アクションコード
     * @param message メッセージ
     */
    public PluginException(ExceptionType type, String component_ID, int error_Code, int action_Code, String message) {

        super(message);
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
    }

    /**
     * 指定された例外種別、コンポーネントＩＤ、エラーコード、アクションコード、メッセージ、追加情報を保持した例外クラスのインスタンスを生成する。
     * @param type エラー種別
     * @param component_ID コンポーネントＩＤ
     * @param error_Code エラーコード
     * @param action_Code アクションコード
     * @param message メッセージ
     * @param additional_Info 追加情報
     */
    public PluginException(ExceptionType type, String component_ID, int error_Code, int action_Code, String message,
            Map additional_Info) {

        super(message);
        this.type = type;
        this.component_ID = component_ID;
        this.error_Code = error_Code;
        this.action_Code = action_Code;
        this.additional_Info = additional_Info;
    }

    /**
     * 例外種別を返す。
     * @return 例外種別
     */
    public ExceptionType getType() {

        return this.type;
    }

    /**
     * 例外種別名を返す。
     * @return 例外種別名
     */
    public String getName() {

        // Throws NullPointerException when the exception was built with a null type.
        return this.type.getName();
    }

    /**
     * コンポーネントＩＤを返す。
     * @return コンポーネントＩＤ
     */
    public String getComponentID() {

        return this.component_ID;
    }

    /**
     * コンポーネントＩＤを設定する。
     * @param component_ID コンポーネントＩＤ
     */
    public void setComponentID(String component_ID) {

        this.component_ID = component_ID;
    }

    /**
     * エラーコードを返す。
     * @return エラーコード
     */
    public int getErrorCode() {

        return this.error_Code;
    }

    /**
     * エラーコードを設定する。
     * @param error_Code エラーコード
     */
    public void setErrorCode(int error_Code) {

        this.error_Code = error_Code;
    }

    /**
     * アクションコードを返す。
     * @return アクションコード
     */
    public int getActionCode() {

        return this.action_Code;
    }

    /**
     * アクションコードを設定する。
     * @param action_Code アクションコード
     */
    public void setActionCode(int action_Code) {

        this.action_Code = action_Code;
    }

    /**
     * 追加情報を返す。
     * @return 追加情報
     */
    public Map getAdditionalInfo() {

        return this.additional_Info;
    }

    /**
     * 追加情報を設定する。
     * @param additional_Info 追加情報
     */
    public void setAdditionalInfo(Map additional_Info) {

        this.additional_Info = additional_Info;
    }
}
