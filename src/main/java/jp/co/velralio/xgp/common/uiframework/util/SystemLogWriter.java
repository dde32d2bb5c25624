package jp.co.velralio.xgp.common.uiframework.util;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * SystemLogInfoクラスの値(errorCode，Source，Position，Note)をアプリケーションログ
 * （システムログファイル）に出力します。<br>
 * </p>
 */
public class SystemLogWriter {

    // 定数定義
    private static final String COMPONENT_ID = "esapltfm";

    /**
     * One shared logger for all callers, so every entry is filtered by this class's category
     * rather than the caller's.
     */
    private static Logger logger = Logger.getLogger(SystemLogWriter.class);

    /**
     * コンストラクター
     */
    SystemLogWriter() {
    }

    /**
     * <p>
     * エラーログを出力します。<br>
     * </p>
     * 
     * @param errorCode エラーコード
     * @param Source ソースコード
     * @param Position ロケーションコード
     * @param Note 詳細メッセージ
     * 
     */
    public static void writeErrorLog(int errorCode, String Source, String Position, String Note) {
        // The SystemLogInfo object itself is passed to log4j, so its formatting depends on how
        // that type renders as a message.
        logger.error(buildLogInfo(errorCode, Source, Position, Note));
    }

    /**
     * <p>
     * デバッグログを出力します。<br>
     * </p>
     * 
     * @param Source ソースコード
     * @param Position ロケーションコード
     * @param Note 詳細メッセージ
     */
    public static void writeDebugLog(String Source, String Position, String Note) {
        // Debug and info entries carry error code 0; only writeErrorLog passes a real code.
        logger.debug(buildLogInfo(0, Source, Position, Note));
    }

    /**
     * <p>
     * 情報ログを出力します。<br>
     * </p>
     * 
     * @param Source ソースコード
     * @param Position ロケーションコード
     * @param Note 詳細メッセージ
     */
    public static void writeInfoLog(String Source, String Position, String Note) {
        logger.info(buildLogInfo(0, Source, Position, Note));
    }

    // ---[private method]--- //

    /**
     * <p>
     * ログ出力情報をセットし返します。<br>
     * </p>
     * 
     * @param errorCode エラーコード
     * @param Source ソースコード
     * @param Position ロケーションコード
     * @param Note 詳細メッセージ
     * 
     * @return SystemLogInfo ログに出力する情報クラス
     */
    private static SystemLogInfo buildLogInfo(int errorCode, String Source, String Position, String Note) {

        // A new info object per call keeps concurrent callers from sharing state.
        SystemLogInfo log = new SystemLogInfo();

        // コンポーネントIDを設定
        log.setComponentID(COMPONENT_ID);

        // Arguments are set as given; null strings are not replaced here.
        log.setErrorCode(errorCode);
        log.setSource(Source);
        log.setPosition(Position);
        log.setNote(Note);

        return log;
    }
}
