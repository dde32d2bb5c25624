package jp.co.velralio.xgp.common.job.conf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.wrapper.LogWrapper;

import org.apache.commons.io.FilenameUtils;

/**
 * <p>[機  能] JobController のコンフィグを取得する抽象クラス</p>
 * <p>[解  説] このクラスを実装することにより独自のアクセス方法でコンフィグの取得ができる</p>
 * <p>[備  考] JobController と連携して主に初期化時の時にコンフィグを取得することを想定している。</p>
 */
public abstract class AbstractJobConfAccessor {

    /** ジョブの設定情報を保持するGlobalConfiguration。 */
    private GlobalConfiguration globalConfiguration;

    /**
     * Set by subclasses through setJobGetterConf, which is expected to happen in initializeOption;
     * until then the methods that use it either skip it or fail the null check.
     */
    private Map jobGetterConfs;

    private QueueConfHolder queueConfHolder;

    /**
     * Set to true only at the end of initialize(); a failure in initializeOption leaves it false.
     */
    private boolean initialized = false;

    /**
     * Filled lazily on the first getJobTempFolder() call and then kept, so later configuration
     * changes are not seen.
     */
    private String jobTempFolder;

    private String jobShelterFolder;


    /**
     * <p>[機  能] 子クラスの初期処理を呼び出す</p>
     * <p>[解  説] 子クラスの初期化処理を行う。</p>
     * <p>[備  考] 子クラスのオーバライド用メソッド</p>
     */
    public void initialize() {
        try{
            // Old-format schedule keys are moved to the new key layout before the subclass loads
            // anything. Any failure is only printed so that startup can continue.
            migrateScheduledExecutionKeys();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The subclass is expected to set jobGetterConfs and queueConfHolder here; the debug
        // logging below calls toString on both and throws if either is still null.
        initializeOption();

        StringBuffer log = null;
        if (LogWrapper.isDebug()) {
            log = new StringBuffer(200);
            log.append("Job get thread conf : ").append(jobGetterConfs.toString());
            LogWrapper.writeSystemLog(null, "debug",
                    this.getClass().getName(), "initialize", 0, log.toString(), 0);

            log = new StringBuffer(200);
            log.append("Queue-Job type conf : ").append(queueConfHolder.toString());
            LogWrapper.writeSystemLog(null, "debug",
                    this.getClass().getName(), "initialize", 0, log.toString(), 0);
        }
        initialized = true;
    }

    /**
     * <p>[機  能] GlobalConfigurationを設定する。</p>
     * <p>[解  説] GlobalConfigurationを設定する。</p>
     * <p>[備  考] なし</p>
     *
     * @param globalConfiguration ジョブの設定情報を含むGlobalConfiguration
     */
    public void setGlobalConfiguration(GlobalConfiguration globalConfiguration){
        this.globalConfiguration = globalConfiguration;
    }

    /**
     * <p>[機  能] リトライ回数の情報を取得する。</p>
     * <p>[解  説] リトライ回数情報を取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return リトライ回数
     */
    public long getRetryCount() {
        // Has no default, so this depends on getLong without a default failing or returning a
        // value when the key is missing.
        return globalConfiguration.getLong("job-controller.retry-count");
    }

    /**
     * <p>[機  能] リトライ間隔時間の情報を取得する。</p>
     * <p>[解  説] リトライ間隔時間の情報を取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return リトライ間隔時間
     */
    public long getRetryIntervalSecond() {
        return globalConfiguration.getLong("job-controller.retry-interval-second");
    }

    /**
     * <p>[機  能] ファクスジョブの正常終了ログ削除モードの取得</p>
     * <p>[解  説] ファクスジョブの正常終了ログ削除モードの情報を取得する。</p>
     * <p>[備  考] デフォルトfalse</p>
     *
     * @return
     *     true:  不要
     *     false: 必要 (default)
     */
    public boolean getAutoDeleteOfFaxJobErrorMode() {
        // Any IllegalArgumentException from the lookup, such as a value that cannot be parsed,
        // falls back to false, the same as the default.
        boolean autoDelete = false;
        try {
            autoDelete = globalConfiguration.getBoolean("system-settings.joblog.auto-delete-error-mode-fax", false);
        } catch(IllegalArgumentException e) {
            autoDelete = false;
        }
        return autoDelete;
    }

    /**
     * <p>[機  能] ファクス以外のジョブの正常終了ログ削除モードの取得</p>
     * <p>[解  説] ファクス以外のジョブの正常終了ログ削除モードの情報を取得する。</p>
     * <p>[備  考] デフォルトfalse</p>
     *
     * @return
     *     true:  不要
     *     false: 必要 (default)
     */
    public boolean getAutoDeleteOfOtherJobErrorMode() {
        boolean autoDelete = false;
        try {
            autoDelete = globalConfiguration.getBoolean("system-settings.joblog.auto-delete-error-mode-other", false);
        } catch(IllegalArgumentException e) {
            autoDelete = false;
        }
        return autoDelete;
    }

    /**
     * <p>[機  能] 正常終了ログ保持時間（時間）を取得する。</p>
     * <p>[解  説] 正常終了ログ保持時間（時間）の情報を取得する。</p>
     * <p>[備  考] デフォルト1時間</p>
     *
     * @return
     *     保持時間（時間）(h)
     */
    public long getMaxErrorStorageHour() {
        // A missing or unparsable value gives 1 hour; together with getMaxErrorStorageMinute the
        // default keeps entries for 1 h 0 min.
        long hour = 1;
        try {
            hour = globalConfiguration.getLong("system-settings.joblog.max-error-storage-time-hour");
        } catch(IllegalArgumentException e) {
            hour = 1;
        }
        return hour;
    }

    /**
     * <p>[機  能] 正常終了ログ保持時間（分）を取得する。</p>
     * <p>[解  説] 正常終了ログ保持時間（分）の情報を取得する。</p>
     * <p>[備  考] デフォルト0分</p>
     *
     * @return
     *     保持時間（分）(m)
     */
    public long getMaxErrorStorageMinute() {
        long minute = 0;
        try {
            minute = globalConfiguration.getLong("system-settings.joblog.max-error-storage-time-minute");
        } catch(IllegalArgumentException e) {
            minute = 0;
        }
        return minute;
    }

    /**
     * <p>[機  能] ジョブ取得周期時間の情報を取得する。</p>
     * <p>[解  説] ジョブ取得周期時間の情報を取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return ジョブ取得周期時間
     */
    public long getJobGetIntervalSecond() {
        return globalConfiguration.getLong("job-controller.job-get-interval-second");
    }

    /**
     * <p>[機  能] システムレポート送信画面の設定をみる</p>
     * <p>[解  説] システムレポートの送信画面設定を確認する</p>
     * <p>[備  考] デフォルトはfalse</p>
     *
     * @return
     *     true:  送信する
     *     false: 送信しない (default)
     */
    public boolean getSystemReportSendReport() {
        boolean isReportSend = false;
        try {
            isReportSend = globalConfiguration.getBoolean("system-settings.administrator.system-report.send-report", false);
        } catch(IllegalArgumentException e) {
            isReportSend = false;
        }
        return isReportSend;
    }

    /**
     * <p>[機  能] システムレポート送信画面の設定をみる</p>
     * <p>[解  説] システムレポートの送信画面設定を確認する</p>
     * <p>[備  考] デフォルトは0</p>
     *
     * @return システムレポート送信時間
     */
    public long getSystemReportTime() {
        long systemReportReportTime = 0;
        try {
            systemReportReportTime = globalConfiguration.getLong("system-settings.administrator.system-report.time");
        } catch(IllegalArgumentException e) {
            systemReportReportTime = 0;
        }
        return systemReportReportTime;
    }

    /**
     * <p>[機  能] システムレポートの送信時刻をセットする</p>
     * <p>[解  説] システムレポートの送信時刻を設定する</p>
     * <p>[備  考] なし</p>
     *
     */
    public void setLastSendReportTime(String time) {
        globalConfiguration.setString("job-controller.last-send-report-time", time);
    }

    /**
     * <p>[機  能] 最終でシステムレポート送信した時刻を見る</p>
     * <p>[解  説] システムレポートの送信時刻を返す</p>
     * <p>[備  考] なし</p>
     *
     * @return システムレポート送信時刻
     */
    public String getLastSendReportTime() {
        // A missing or unparsable value yields an empty string instead of null.
        String reportSendTime = "";
        try {
            reportSendTime = globalConfiguration.getString("job-controller.last-send-report-time");
        } catch(IllegalArgumentException e) {
            reportSendTime = "";
        }
        return reportSendTime;
    }

    /**
     * <p>[機  能] システムタイプジョブのリトライ回数の情報を取得する。</p>
     * <p>[解  説] システムタイプジョブのリトライ回数情報を取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return システムタイプジョブのリトライ回数
     */
    public long getSystemTypeRetryCount() {
        long retryCount = -1;
        try {
            // If the system-type count cannot be read, the general retry count is used instead;
            // that lookup is not guarded and can still throw.
            retryCount = globalConfiguration.getLong("job-controller.system-type-retry-count");
        } catch(IllegalArgumentException e) {
            retryCount = globalConfiguration.getLong("job-controller.retry-count");
        }
        return retryCount;
    }


    /**
     * <p>[機  能] JobGetter の ID に対応する Thread 数を取得する。</p>
     * <p>[解  説] JobGetter の ID を指定して、それに対応する Thread 数を取得する。<br>
     *               ジョブ実行定義内に Thread 数が未定義の場合は jobGetterConfs(JobGetter Configuration) の値を返す。</p>
     * <p>[備  考] どちらにも設定がない場合は-1を返す</p>
     *
     * @param jobGetterId JobGetterID。
     * @return 指定した JobGetterID 対する Thread 数。
     */
    public long getThreadCount(String jobGetterId) {
        String key = threadCountKey(jobGetterId);
        // -1 is the "not set" value. Any value of -1 or below falls through to the count from the
        // getter's JobGetterConf; if neither is set, -1 is returned.
        long value = globalConfiguration.getLong(key, -1);
        if (value <= -1 && jobGetterConfs != null) {
            JobGetterConf conf = (JobGetterConf) jobGetterConfs.get(jobGetterId);
            if (conf != null) {
                value = conf.getThreadCount();
            }
        }
        return value;
    }

    /**
     * <p>[機  能] JobGetter の ID に対応する Thread 数を設定する。</p>
     * <p>[解  説] JobGetter の ID を指定して、それに対応する Thread 数を設定する</p>
     * <p>[備  考] デフォルト値の場合はGlobalConfigurationの設定を削除し、それ以外は登録する</p>
     *
     * @param jobGetterId JobGetterID。
     * @param threadCount Thread 数。
     */
    public void setThreadCount(String jobGetterId, long threadCount) {
        // Records whether the value was already handled by clearing the key, so it is not written
        // back below.
        boolean writedGF = false;
        if(jobGetterConfs != null) {
            JobGetterConf conf = (JobGetterConf) jobGetterConfs.get(jobGetterId);
            if (conf != null) {
                conf.setThreadCount(threadCount);
                // When the count equals the getter's default, the explicit key is removed so that
                // getThreadCount falls back to the JobGetterConf value. Otherwise the value is
                // stored in GlobalConfiguration.
                if (conf.isDefaultThreadCount(threadCount)){
                    globalConfiguration.clearProperty(threadCountKey(jobGetterId));
                    writedGF =true;
                }
            }
        }
        // Also reached when the ID has no JobGetterConf, so a count for an unknown getter is
        // always written as an explicit key.
        if(!writedGF){
            String key = threadCountKey(jobGetterId);
            globalConfiguration.setLong(key, threadCount);
        }
    }
    /**
     * For example, ID "g1" gives
     * "job-controller.queue-settings.job-exec-definition.g1.thread-count".
     */
    private static String threadCountKey(String jobGetterId) {
        StringBuffer strBuf = new StringBuffer(
                "job-controller.queue-settings.job-exec-definition.");
        strBuf.append(jobGetterId)
        .append(".thread-count");
        return strBuf.toString();
    }

    /**
     * <p>[機  能] 時間指定を取得する。</p>
     * <p>[解  説] 時間指定を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は false を返す。</p>
     *
     * @param jobGetterId JobGetterID。
     * @return 実行時間指定を許可するか許可しないかの情報。
     */
    public boolean getScheduledExecutionIsTimeSelected(String jobGetterId) {
        String key = timeSelectedKey(jobGetterId);
        return globalConfiguration.getBoolean(key, false);
    }

    /**
     * <p>[機  能] 実行時間指定を設定する。</p>
     * <p>[解  説] 実行時間を指定して実行を許可、許可しないを設定する</p>
     * <p>[備  考] GlobalConfigurationに直接設定する</p>
     *
     * @param jobGetterId JobGetterID。
     * @param timeSelected 実行許可・不許可を示す値。
     */
    public void setScheduledExecTimeSelected(String jobGetterId, boolean timeSelected) {
        String key = timeSelectedKey(jobGetterId);
        globalConfiguration.setBoolean(key, timeSelected);
    }
    /**
     * For example, ID "g1" gives "job-controller.scheduled-execution.g1.time.selected"; the start,
     * stop and day keys below follow the same pattern.
     */
    private static String timeSelectedKey(String jobGetterId) {
        StringBuffer strBuf = new StringBuffer(
                "job-controller.scheduled-execution.");
        strBuf.append(jobGetterId);
        strBuf.append(".time.selected");
        return strBuf.toString();
    }

    /**
     * <p>[機  能] 実行時間開始を取得する。</p>
     * <p>[解  説] 実行時間を指定して実行時間開始時間を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は-1を返す。</p>
     *
     * @param jobGetterId JobGetterID。
     * @return The start time of the execution.
     */
    public long getScheduledExecutionStartTime(String jobGetterId) {
        String key = startTimeKey(jobGetterId);
        return globalConfiguration.getLong(key, -1);
    }

    /**
     * <p>[機  能] 実行時間開始を設定する。</p>
     * <p>[解  説] 実行時間を指定して実行時間開始時間を設定する</p>
     * <p>[備  考] 開始・終了時間は System.currentTimeMillis からのミリ秒を指定する</p>
     *             GlobalConfigurationに直接設定する
     *
     * @param jobGetterId JobGetterID。
     * @param startTime 実行時間の開始時間。
     */
    public void setScheduledExecStartTime(String jobGetterId, long startTime) {
        String key = startTimeKey(jobGetterId);
        globalConfiguration.setLong(key, startTime);
    }
    private static String startTimeKey(String jobGetterId) {
        StringBuffer strBuf = new StringBuffer(
                "job-controller.scheduled-execution.");
        strBuf.append(jobGetterId)
        .append(".time.start-time");
        return strBuf.toString();
    }

    /**
     * <p>[機  能] 実行時間終了を取得する。</p>
     * <p>[解  説] 実行時間を指定して実行時間終了時間を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は-1を返す。</p>
     *
     * @param jobGetterId JobGetterID。
     * @return The stop time of the execution.
     */
    public long getScheduledExecutionStopTime(String jobGetterId) {
        String key = stopTimeKey(jobGetterId);
        return globalConfiguration.getLong(key, -1);
    }

    /**
     * <p>[機  能] 実行時間終了を設定する。</p>
     * <p>[解  説] 実行時間を指定して実行時間終了時間を設定する</p>
     * <p>[備  考] 開始・終了時間は System.currentTimeMillis からのミリ秒を指定する</p>
     *             GlobalConfigurationに直接設定する
     *
     * @param jobGetterId JobGetterID。
     * @param stopTime 実行時間の終了時間。
     */
    public void setScheduledExecStopTime(String jobGetterId, long stopTime) {
        String key = stopTimeKey(jobGetterId);
        globalConfiguration.setLong(key, stopTime);
    }
    private static String stopTimeKey(String jobGetterId) {
        StringBuffer strBuf = new StringBuffer(
                "job-controller.scheduled-execution.");
        strBuf.append(jobGetterId)
        .append(".time.stop-time");
        return strBuf.toString();
    }

    /**
     * <p>[機  能] 曜日指定を取得する。</p>
     * <p>[解  説] 曜日指定を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は false を返す。</p>
     *
     * @param jobGetterId JobGetterID。
     * @return 実行日付指定を許可するか許可しないかの情報。
     */
    public boolean getScheduledExecutionIsDaySelected(String jobGetterId) {
        String key = daySelectedKey(jobGetterId);
        return globalConfiguration.getBoolean(key, false);
    }

    /**
     * <p>[機  能] 実行曜日指定を設定する。</p>
     * <p>[解  説] 曜日指定による実行の許可・不許可を設定する</p>
     * <p>[備  考] GlobalConfigurationに直接設定する</p>
     *
     * @param jobGetterId JobGetterID。
     * @param daySelected 実行許可・不許可を示す値。
     */
    public void setScheduledExecDaySelected(String jobGetterId, boolean daySelected) {
        String key = daySelectedKey(jobGetterId);
        globalConfiguration.setBoolean(key, daySelected);
    }
    private static String daySelectedKey(String jobGetterId) {
        StringBuffer strBuf = new StringBuffer(
                "job-controller.scheduled-execution.");
        strBuf.append(jobGetterId)
        .append(".day.selected");
        return strBuf.toString();
    }

    /**
     * <p>[機  能] 実行曜日指定を取得する。</p>
     * <p>[解  説] 実行曜日指定を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は null を返す。</p>
     *
     * @param jobGetterId JobGetterID。
     * @return 時間／曜日指定が true の場合に許可される実行曜日。
     *         実行曜日指定が未定義の場合は null。
     */
    public String[] getScheduledExecutionDayOfWeek(String jobGetterId) {
        String key = dayWeekKey(jobGetterId);
        // Returns null, not an empty array, when no days are configured.
        return globalConfiguration.getStringArray(key, null);
    }

    /**
     * <p>[機  能] 実行曜日指定を設定する。</p>
     * <p>[解  説] 実行曜日を設定する</p>
     * <p>[備  考] GlobalConfigurationに直接設定する<br>
     *            実行を取得する曜日を{"TUESDAY"}の文字列配列で設定する</p>
     *
     * @param jobGetterId JobGetterID。
     * @param week 実行を許可する曜日。
     */
    public void setScheduledExecWeek(String jobGetterId, String[] week) {
        String key = dayWeekKey(jobGetterId);
        globalConfiguration.setStringArray(key, week);
    }
    private static String dayWeekKey(String jobGetterId) {
        StringBuffer strBuf = new StringBuffer(
                "job-controller.scheduled-execution.");
        strBuf.append(jobGetterId)
        .append(".day.week");
        return strBuf.toString();
    }

    /**
     * <p>[機  能] ディスク警告容量情報を取得する。</p>
     * <p>[解  説] ディスク警告容量の情報を取得する。</p>
     * <p>[備  考] 設定がない場合は-1。</p>
     *
     * @return ディスク空き容量のアラート閾値情報。
     */
    public long getAlertDiskSpace() {
        return globalConfiguration.getLong("job-controller.watch-disk-space.alert", -1);
    }

    /**
     * <p>[機  能] ディスクエラー容量情報を取得する。</p>
     * <p>[解  説] ディスクエラー容量の情報を取得する。</p>
     * <p>[備  考] 設定がない場合は-1。</p>
     *
     * @return ディスク空き容量の一時停止閾値情報。
     */
    public long getSuspendDiskSpace() {
        return globalConfiguration.getLong("job-controller.watch-disk-space.suspend", -1);
    }

    /**
     * <p>[機  能] 設定ファイルに設定されたJobGetterIDのリストを取得する。</p>
     * <p>[解  説] 設定ファイルに設定されたJobGetterIDのリストを取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return JobGetterIDリスト。
     */
    public List getJobGetterIdList() {
        // Throws through checkNull if called before a subclass has set the getter configurations.
        InnerUtility.checkNull(this.jobGetterConfs,"Does not initialize configurations");
        // The order of the IDs follows whatever Map implementation the subclass supplied.
        Iterator itr = jobGetterConfs.keySet().iterator();
        List jobGetterIdList = new ArrayList();
        while (itr.hasNext()) {
            jobGetterIdList.add((String)itr.next());
        }
        return jobGetterIdList;
    }

    /**
     * <p>[機  能] JobGetterIDにより特定されたJobGetterコンフィグを取得する。</p>
     * <p>[解  説] JobGetterIDにより特定されたJobGetterコンフィグを取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobGetterId ジョブが特定したJobGetterを特定するId。
     * @return JobGetterコンフィグ。
     */
    public JobGetterConf getJobGetterConf(String jobGetterId) {
        InnerUtility.checkNull(this.jobGetterConfs,"Does not initialize configurations");
        // Returns null for an ID that has no configuration.
        return (JobGetterConf) jobGetterConfs.get(jobGetterId);
    }

    /**
     * <p>[機  能] 設定ファイルに設定されたQueue情報を保持するコンテナを取得する。</p>
     * <p>[解  説] 設定ファイルに設定されたQueue情報を保持するコンテナを取得する。</p>
     * <p>[備  考] JobTypeごとに分離した場合など、一つのQueueを構成するJobTypeが複数のQueueに分散する場合にも
     *            一つのコンテナで情報を保持する。</p>
     *
     * @return QueueConfHolder。
     */
    public QueueConfHolder getQueueConf() {
        return this.queueConfHolder;
    }

    /**
     * <p>[機  能] Jobの一時ファイル格納フォルダを取得する。</p>
     * <p>[解  説] インストールフォルダからの相対パスで設定されたフォルダへのパスを取得する。</p>
     * <p>[備  考] ジョブ実体の作成に伴い生成されたデータを保持する一時フォルダ。
     *            相対パスが設定されていない場合はnullを返す。フォルダが存在しない場合は作成する。<br>
     *            残しておきたい一時ファイルは{@link #getJobShelterFolder()}で取得するフォルダに移動する。</p>
     *
     * @return Jobの一時ファイル格納フォルダ。
     */
    public String getJobTempFolder() {
        if(jobTempFolder == null){
            // With no key, or an empty value, nothing is cached, so every later call reads the
            // configuration again and returns null until the key is set.
            if(globalConfiguration.containsKey("job-controller.job-temp-path")){
                String value = globalConfiguration.getString("job-controller.job-temp-path");
                if((value != null)&&(!value.equals(""))){
                    String systemRootPath = InnerUtility.getInstallPath();
                    StringBuffer sb = new StringBuffer(100);
                    sb.append(systemRootPath).append("/").append(value);
                    // The path is built from the install path and normalised, and backslashes are
                    // turned into forward slashes, so the cached form is the same on every
                    // platform. mkdirs failing is not checked.
                    jobTempFolder = FilenameUtils.normalize(sb.toString()).replace('\\','/');
                    File dir = new File(jobTempFolder);
                    dir.mkdirs();
                }
            }
        }
        return jobTempFolder;
    }

    /**
     * <p>[機  能] Jobの保護メモリファイル格納フォルダを取得する。</p>
     * <p>[解  説] データフォルダからの相対パスで設定されたフォルダへのパスを取得する。</p>
     * <p>[備  考] ジョブ実体の作成に伴い生成されたデータを保持するフォルダ。<br>
     * 相対パスが設定されていない場合はnullを返す。フォルダが存在しない場合は作成する。</p>
     *
     * @return Jobの保護メモリファイル格納フォルダ。
     */

    public String getJobShelterFolder() {
        if(jobShelterFolder == null){
            // Unlike the temp folder, no containsKey check is made first, so what a missing key
            // does depends on getString.
            String value = globalConfiguration.getString("job-controller.job-shelter-path");
            if((value != null)&&(!value.equals(""))){
                // The path is relative to the data path, not the install path used for the temp
                // folder.
                String dataRootPath = InnerUtility.getDataPath();
                StringBuffer sb = new StringBuffer(100);
                sb.append(dataRootPath).append("/").append(value);
                jobShelterFolder = FilenameUtils.normalize(sb.toString()).replace('\\','/');
                File dir = new File(jobShelterFolder);
                dir.mkdirs();
            }
        }
        return jobShelterFolder;
    }

    /**
     * JobControllerの初期化待ち時間を取得する。
     * 設定値が0未満または6000を超える場合は600を返す。
     */
    public long getInitWaitTime() {
        // 600 is used both when the key is missing and when the value lies outside 0..6000; the
        // bounds themselves are accepted.
        long value = globalConfiguration.getLong("job-controller.init-wait-time", 600L);
        if(value <0 || value > 6000){
            value = 600L;
        }
        return value;
    }

    /**
     * <p>[機  能] 設定ファイルに設定されたJobGetterのコンフィグを設定する。</p>
     * <p>[解  説] 設定ファイルに設定されたJobGetterのコンフィグを設定する。</p>
     * <p>[備  考] なし</p>
     *
     * @param jobGetterConfs 設定ファイルから取得したJobGetterのコンフィグのコンテナ。
     */
    protected void setJobGetterConf(Map jobGetterConfs){
        this.jobGetterConfs = jobGetterConfs;
    }

    /**
     * <p>[機  能] Queue情報を設定する。</p>
     * <p>[解  説] Queue情報を設定する。</p>
     * <p>[備  考] なし</p>
     *
     * @param queueConfHolder 設定ファイルから取得したQueueのコンテナ。
     */
    protected void setQueueConf(QueueConfHolder queueConfHolder) {
        this.queueConfHolder = queueConfHolder;
    }

    /**
     * <p>[機  能] 初期化完了を確認する。</p>
     * <p>[解  説] 初期化完了を確認する。</p>
     * <p>[備  考] なし</p>
     *
     * @return true;初期化完了<br>
     *         false;初期化未完
     */
    protected boolean isInitialized() {
        return this.initialized;
    }

    /**
     * <p>[機  能] 子クラスの初期処理を呼び出す</p>
     * <p>[解  説] 子クラスの初期化処理を行う。</p>
     * <p>[備  考] 子クラスのオーバライド用メソッド</p>
     */
    protected abstract void initializeOption();

    /**
     * <p>[機  能] GlobalConfigurationを取得する。</p>
     * <p>[解  説] GlobalConfigurationを取得する。</p>
     * <p>[備  考] なし</p>
     *
     * @return ジョブの設定情報を保持するGlobalConfiguration
     */
    protected GlobalConfiguration getGlobalConfiguration(){
        return globalConfiguration;
    }

    /**
     * 旧形式のスケジュール実行設定(selected / start-time / stop-time)を
     * 時間指定用のキーへ移し替える。
     */
    private void migrateScheduledExecutionKeys() {
        StringBuffer strBuf = new StringBuffer(".");
        strBuf.append("job-controller.scheduled-execution.")
                .append("*");
        String[] keys = globalConfiguration.getKeys(strBuf.toString());
        if (keys!=null){
            for (int i=0; i<keys.length; i++) {
                String key = keys[i];
                // The text after the last dot of each matched key is taken as the JobGetter ID;
                // for example "job-controller.scheduled-execution.g1" gives "g1".
                String keyPrefix = key.substring(key.lastIndexOf(".")+1, key.length());

                strBuf = new StringBuffer(key);
                strBuf.append(".selected");
                try {
                    // Each old key is read first, then cleared, then written under the new key. A
                    // read that fails with IllegalArgumentException is taken to mean there is no
                    // old key, and the step is skipped without touching anything.
                    boolean value = globalConfiguration.getBoolean(strBuf.toString());
                    globalConfiguration.clearProperty(strBuf.toString());
                    globalConfiguration.setBoolean(timeSelectedKey(keyPrefix), value);
                } catch (IllegalArgumentException e) {}

                strBuf = new StringBuffer(key);
                strBuf.append(".start-time");
                try {
                    long value = globalConfiguration.getLong(strBuf.toString());
                    // Clearing happens before the new value is written, so a failure in setLong
                    // would lose the value.
                    globalConfiguration.clearProperty(strBuf.toString());
                    globalConfiguration.setLong(startTimeKey(keyPrefix), value);
                } catch (IllegalArgumentException e) {}

                strBuf = new StringBuffer(key);
                strBuf.append(".stop-time");
                try {
                    long value = globalConfiguration.getLong(strBuf.toString());
                    globalConfiguration.clearProperty(strBuf.toString());
                    globalConfiguration.setLong(stopTimeKey(keyPrefix), value);
                } catch (IllegalArgumentException e) {}
            }
        }
    }
}
