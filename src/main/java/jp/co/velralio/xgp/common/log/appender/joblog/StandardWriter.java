package jp.co.velralio.xgp.common.log.appender.joblog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.log.appender.JoblogWriter;
import jp.co.velralio.xgp.common.log.appender.joblog.logger.DailyRollingFileLogger;
import jp.co.velralio.xgp.common.log.appender.joblog.logger.Logger;
import jp.co.velralio.xgp.common.log.appender.joblog.logger.RemoteLogger;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;

/**
 * ログライタの標準クラス.<br>
 */
public class StandardWriter implements JoblogWriter {
    // ジョブログのファイル名
    public static final String LOG_FILENAME = "joblog";
    // XMLとのバインダの設定
    private Map xmlTags = new HashMap();
    // ログディレクトリのパス
    private String logPath;
    // リモートのログライタタイプ
    private String loggerType;
    // リモートログのオプション
    private boolean remoteOption;
    // ログ種別
    private boolean local = true;
    // ログライタ
    private Logger logger = null;
    // ログファイル名
    private final ArrayList logFilenames   = new ArrayList();
    // ログ書き込み時に渡すカラム番号
    private static final int[] purgeColumns = { 3, 6, 7 };
    // 最後に削除を行った時間
    private long lastPurgeTime = 0;

    /**
     * ジョブログを複製.
     *
     * @param logInfo               ジョブログオブジェクト
     * @return                      ジョブログのクローンを返す.
     */
    public Object isApplicable(Object logInfo) {
        Object copyObject = null;

        if (logInfo instanceof JobLogInfo) {
            // Logs without a generation date are rejected, as the date drives file selection and
            // purging.
            if (null != ((JobLogInfo)logInfo).getGenerationDate()) {
                copyObject = new JobLogInfo((JobLogInfo)logInfo);
            } else {
                return null;
            }
        }
        return copyObject;
    }

    // ------------------------------------------------------------
    // Binding setting methods
    // ------------------------------------------------------------
    /**
     * XMLタグセット.
     *
     * @param name                  ログ名
     * @param tags                  XMLタグ
     */
    protected void setXmlTags(String name, String[] tags) {
        xmlTags.put(name, tags);
    }

    /**
     * XMLタグを返す.
     *
     * @param name                  ログ名
     * @return                      XMLタグ
     */
    protected String[] getXmlTags(String name) {
        return (String[])xmlTags.get(name);
    }

    /**
     * フォーマッタをログ名でセットする.
     *
     * @param name                  ログ名
     * @param formatter             フォーマッタ
     */
    protected void setXmlFormatter(String name, Formatter formatter) {
        // Formatter is stored in the same map as the tag arrays under name plus "_fmt".
        xmlTags.put(name + "_fmt", formatter);
    }

    // ------------------------------------------------------------
    // Initializations, configurations & configuration check methods
    // ------------------------------------------------------------
    /**
     * ログライタの初期化処理を行う.
     * 
     * @param logPath               ログ格納ディレクトリ
     * @param days                  ログを保存する期間
     * @param targets               転送先サイト
     * @return                      常にtrueを返す.
     */
    public boolean initialize(String logPath, int days, String[] targets) {
        return initialize(logPath, "remote", days, targets, true);
    }

    /**
     * ログライタの初期化処理を行う.
     * 
     * @param logPath               ログ格納ディレクトリ
     * @param loggerType            リモートロガー種別
     * @param days                  ログを保存する期間
     * @param targets               転送先サイト
     * @param remoteOption          リモート出力オプション
     * @return                      常にtrueを返す.
     */
    protected boolean initialize(String logPath, String loggerType, int days, String[] targets,
                           boolean remoteOption) {
        this.logPath    = logPath;
        this.loggerType = loggerType;
        this.remoteOption = remoteOption;

        setLogFilename(LOG_FILENAME);
        setXmlTags(LOG_FILENAME, CSVFormatter.getXmlBindingTags());
        setXmlFormatter(LOG_FILENAME, new CSVFormatter());

        setLogger(days, targets);

        return true;
    }

    /**
     * ロガーの設定を行う.
     * 
     * @param days                  ログを保存する期間
     * @param targets               転送先サイト
     */
    protected void setLogger(int days, String[] targets) {
        if (null == targets) {
            // ローカル
            logger = new DailyRollingFileLogger(logPath, days);
            local = true;
        } else {
            logger = new RemoteLogger(logPath, loggerType, xmlTags, targets, remoteOption);
            local = false;
        }
    }

    /**
     * ローカル/リモートの状態をチェックする.
     * 
     * @return              trueはローカル指定である
     */
    protected boolean isLocal() {
        return local;
    }

    /**
     * 設定変更時のチェック処理を行い, 必要ならロガーを切り替える.
     * 
     * @param days          ログを保存する期間
     * @param targets       転送先サイト
     * @exception IOException 入出力エラー
     */
    public void checkConfig(int days, String[] targets) throws IOException {
        // Does nothing before initialize has created a logger.
        if (null == logger) {
            return;
        }

        boolean to_restart = false; // デフォルト：ステート変化無し

        if (local) {
            // ローカル→リモートの処理
            if (null != targets){
                to_restart = true; // ステータス切り替え
            }
        } else {
            // リモート→ローカルの処理
            if (null == targets){
                to_restart = true;
            }
        }
        if (to_restart) {
            // 状態変更
            String[] filenames = getLogFilename();

            // 削除処理
            logger.purge(filenames, null, true);
            setLogger(days, targets);
        }
        if (null == targets) {
            // ローカル
            // 保存期間が変更された場合は削除時刻をリセットする
            boolean changed = ((DailyRollingFileLogger)logger).setMaxDays(days);

            if (changed) {
                lastPurgeTime = 0;
            }
        } else {
            // リモート
            ((RemoteLogger)logger).setSites(targets);
        }
    }

    /**
     * ログファイル名を設定する.
     * 
     * @param filename      ファイル名
     */
    protected void setLogFilename(String filename) {
        logFilenames.add(filename);
    }

    /**
     * ログファイル名を返す.
     * 
     * @return              現在設定されているファイル名配列を返す.
     */
    protected String[] getLogFilename() {
        String[] logFilenames = new String[this.logFilenames.size()];
        logFilenames = (String[])this.logFilenames.toArray(logFilenames);
        return logFilenames;
    }

    // ------------------------------------------------------------
    // Io update methods (open, close, flush, write)
    // ------------------------------------------------------------
    /**
     * ログライタを開く.
     */
    public void open() throws IOException {
        logger.open();
    }

    /**
     * ログライタを閉じる.
     */
    public void close() throws IOException {
        logger.close();
    }

    /**
     * バッファをフラッシュする.
     */
    public void flush() throws IOException {
        if (!local) {
            // リモート指定時の場合
            ((RemoteLogger)logger).transfer();
        }
    }

    /**
     * ジョブログを書き込む.
     *
     * @param content               書き込むジョブログ
     */
    public void write(Object content) throws IOException {
        Calendar genDate = ((JobLogInfo)content).getGenerationDate();

        write(content, ((JobLogInfo)content).getJobId(), genDate, purgeColumns, LOG_FILENAME);
    }

    /**
     * ジョブログの書き込み処理.
     * 
     * @param content       メッセージ
     * @param jobId         ジョブID
     * @param timestamp     タイムスタンプ
     * @param tsColumns     カラム番号
     * @param filename      ログ名
     */
    protected void write(Object content, String jobId, Calendar timestamp, int[] tsColumns,
                         String filename) throws IOException {
        ArrayList newContent  = format(content);

        logger.write(newContent, jobId, timestamp, tsColumns, filename);
    }

    /**
     * CSVフォーマッタを使用しログを整形.
     *
     * @param content       ログ内容
     */
    protected ArrayList format(Object content) {
        return CSVFormatter.format((JobLogInfo)content, local);
    }

    //-----------------------------------------------------------------------------------
    // Single selection or erasure purge methods
    // 強制指定が無い場合、削除は1時間に1回のみ行う
    //-----------------------------------------------------------------------------------
    /**
     * ログ削除処理.
     *
     * @return ジョブIDとステータスのマップ
     * @param enoughSpace   trueの場合時間に関わらず削除を行う
     * @exception IOException 入出力エラー
     */
    public Map purge(boolean enoughSpace) throws IOException {
        long now    = System.currentTimeMillis();
        // Truncates to the start of the current hour in epoch time, so purging runs at most once
        // per clock hour unless forced.
        long hour = now - now % (1000 * 60 * 60);

        if (enoughSpace || hour != lastPurgeTime) {
            lastPurgeTime = hour;
            return purgeAndCollect(false, false);
        }
        return null; // 同じ時間帯では削除しない
    }

    /**
     * ログ消去処理.
     *
     * @param noCollect     trueの場合削除不可ステータスを考慮しない
     * @exception IOException 入出力エラー
     */
    public Map delete(boolean noCollect) throws IOException {
        return purgeAndCollect(true, noCollect);
    }

    /**
     * ログ削除処理.
     *
     * @param erase 消去指定
     * @param bypass trueの場合削除不可ステータスを考慮しない
     * @return 削除しなかったジョブのジョブIDとステータスのマップ
     */
    private Map purgeAndCollect(boolean erase, boolean bypass) throws IOException {
        // With bypass, no selector is passed and an empty map is returned.
        StatusPurgeSelector selector = bypass ?
                                        null : new StatusPurgeSelector(CSVFormatter.getUnErasableStatus());
        purge(new String[] { LOG_FILENAME }, selector, erase);
        if (null != selector) {
            return selector.getStatusByJobId();
        }
        return new HashMap();
    }

    /**
     * ジョブログ削除処理.
     *
     * @param FileName ファイル名
     * @param selector 削除クラス
     * @param purge Purge指定
     */
    protected void purge(String[] FileName, PurgeSelector selector, boolean purge) throws IOException {
        logger.purge(FileName, selector, purge);
    }

    //--------------------------------------------------------------------------
    // 削除不可ステータスのジョブを削除対象から除外するPurgeSelectorクラス.
    //--------------------------------------------------------------------------
    private final class StatusPurgeSelector implements PurgeSelector {
        private int[]   statusNumbers = null;
        private HashMap statusByJobId = new HashMap();

        public StatusPurgeSelector(String[] unerasableStatus) {
            statusNumbers = CSVFormatter.getStatusNumber(unerasableStatus);
        }

        public final boolean check(String unitRecord) {
            // Collect target job id for unerasable status.
            if (null == statusNumbers) {
                return true;
            }
            int status_number;

            if (((status_number = CSVFormatter.isCSVStatus(unitRecord, statusNumbers)) >= 0)) {
                String jobid = CSVFormatter.getCSVJobId(unitRecord);

                // A later row for the same job id overwrites an earlier one in the map.
                statusByJobId.put(jobid, Integer.valueOf("" + status_number));
                return false; // Not to be purged.
            }
            return true; // To be purged.
        }
        public final HashMap getStatusByJobId() {
            // The live map is returned, so later check calls change what the caller holds.
            return statusByJobId; // not clone
        }
    }
}
