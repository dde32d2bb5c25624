/*
 * Holds one event-plugin session's IDs, storage path, timeout and last-update time, and decides
 * whether it has expired. isActive adds the timeout, in seconds, to a copy of the update time and
 * compares the result with the current GMT time. Only the update time and path can change after
 * construction, through their setters. A per-thread SimpleDateFormat is used only to format times
 * for debug logging.
 */
package jp.co.velralio.xgp.common.plugin.manager.event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * イベントプラグインの処理を行うセッションの情報を保持します。
 */
public class EventSession {

    // ThreadLocal時間フォーマット
    private static final ThreadLocal dateFormatHolder = new ThreadLocal() {
        // SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance here
        // instead of sharing one.
        protected final synchronized Object initialValue() {
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        }
    };

    /**
     * ログ出力オブジェクト。
     */
    private final LogWriter log = new LogWriter(getClass(), "EventSession.java");

    /** セッションID */
    private final String sessionId;

    /** ターゲットID */
    private final String targetId;

    /** セッション情報格納領域のタイムアウト */
    private final int timeout;

    /** 情報更新日時 */
    private Calendar updateTime;

    /** セッション情報格納領域のパス */
    private String filePath;

    /**
     * コンストラクタ。 各インスタンス変数を設定する。
     * 
     * @param sessionId セッションID
     * @param targetId ターゲットID
     * @param timeout セッション情報格納領域のタイムアウト
     * @param updateTime 情報更新日時
     * @param filePath セッション情報格納領域のパス
     */
    public EventSession(String sessionId, String targetId, int timeout, Calendar updateTime, String filePath) {
        this.sessionId = sessionId;
        this.targetId = targetId;
        this.timeout = timeout;
        this.updateTime = updateTime;
        this.filePath = filePath;
    }

    /**
     * セッションが有効かを判定するメソッド。<BR>
     * 現在日時　≧　セッション有効期限（情報更新日時＋タイムアウト秒）の場合は無効であると判定する。
     * 
     * @return 有効な場合true
     */
    public boolean isActive() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Cloning keeps add() from moving the stored update time forward; a null update time makes
        // this throw NullPointerException.
        Calendar timeout = (Calendar) getUpdateTime().clone();
        // Example: an update time of 10:00:00 GMT with a timeout of 300 gives an expiry of
        // 10:05:00.
        timeout.add(Calendar.SECOND, getTimeout());
        // before() is strict, so at exactly 10:05:00 the session already counts as inactive.
        boolean active = now.before(timeout);

        // The message is built only when debug output is enabled, so normal checks skip the
        // formatting work.
        if (log.isDebug()) {
            DateFormat formatter = (SimpleDateFormat) dateFormatHolder.get();
            // The zone is set on each call so the logged times match the literal 'Z' suffix in the
            // pattern.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuffer buffer = new StringBuffer();
            buffer.append("Session timeout check");
            buffer.append(" Now[").append(formatter.format(now.getTime())).append("]");
            buffer.append(" Timeout[").append(formatter.format(timeout.getTime())).append("]");
            buffer.append(" IsActive[").append(active).append("]");
            log.writeDebug("isActive()", buffer.toString());
        }

        return active;
    }

    /** セッションIDを返します。 */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * ターゲットIDを返します。
     * 
     * @return targetId ターゲットID
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * セッション情報格納領域のタイムアウトを返します。
     * 
     * @return timeout セッション情報格納領域のタイムアウト
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 情報更新日時を返します。
     * 
     * @return updateTime 情報更新日時
     */
    public Calendar getUpdateTime() {
        return updateTime;
    }

    /**
     * 情報更新日時をセットします。
     * 
     * @param updateTime 情報更新日時
     */
    public void setUpdateTime(Calendar updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * セッション情報格納領域のパスを返します。
     * 
     * @return filePath セッション情報格納領域のパス
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * セッション情報格納領域のパスをセットします。
     * 
     * @param filePath セッション情報格納領域のパス
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
