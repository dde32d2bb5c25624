package jp.co.velralio.xgp.common.plugin.manager.event;

/**
 * イベントマネージャーエラーコードを格納します。
 */
public class Catalog {
    /** コンポーネントID */
    public static final String COMPONENT_ID = "platform";

    /** 内部エラー */
    public static final int INTERNAL_ERROR = 57000001;

    /** イベントプラグインで内部エラーが発生 */
    public static final int EXCEPTION_OCCURRED = 57000002;

    /** イベントプラグインでUndeclaredエラーが発生 */
    public static final int UNSPECIFIED_ERROR = 57000003;

    /** 指定されたプラグインが見つからない */
    public static final int PLUING_NOT_FOUND = 57000004;

    /** イベントプラグインで画面生成エラーが発生 */
    public static final int GENERATING_ERROR = 57000005;
}
