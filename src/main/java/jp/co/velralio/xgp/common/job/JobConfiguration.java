package jp.co.velralio.xgp.common.job;

/**
 * <p>[機  能] ジョブ実行の設定を取得/設定するインタフェース</p>
 * <p>[解  説] このインターフェースを実装することにより独自のアクセス方法でジョブ制御の設定の取得/設定ができる</p>
 * <p>[備  考] 取得/設定メソッドが一対一になっている。</p>
 */
public interface JobConfiguration {

    /**
     * <p>[機  能] JobGetter の ID に対応する Thread 数を設定する。</p>
     * <p>[解  説] JobGetter の ID を指定して、それに対応する Thread 数を設定する</p>
     * <p>[備  考] </p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @param value
     *            Thread 数。
     */
    public void setThreadCount(String jobGetterId, long value);

    /**
     * <p>[機  能] JobGetter の ID に対応する Thread 数を取得する。</p>
     * <p>[解  説] JobGetter の ID を指定して、それに対応する Thread 数を取得する。<br>
     *               ジョブ実行定義内に Thread 数が未定義の場合は-1を返す</p>
     * <p>[備  考] </p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @return 指定した JobGetterID 対する Thread 数。
     */
    public long getThreadCount(String jobGetterId);

    /**
     * <p>[機  能] 実行時間指定を設定する。</p>
     * <p>[解  説] 実行時間を指定して実行を許可、許可しないを設定する</p>
     * <p>[備  考] </p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @param value
     *            実行許可・不許可を示す値。
     */
    public void setScheduledExecTimeSelected(String jobGetterId, boolean value);

    /**
     * <p>[機  能] 実行時間指定を取得する。</p>
     * <p>[解  説] 実行時間を指定して実行を許可、許可しないを設定を取得する</p>
     * <p>[備  考] </p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @return 実行時間指定を許可するか許可しないかの情報。
     */
    public boolean getScheduledExecTimeSelected(String jobGetterId);

    /**
     * <p>[機  能] 実行時間開始を設定する。</p>
     * <p>[解  説] 実行時間を指定して実行時間開始時間を設定する</p>
     * <p>[備  考] 開始・終了時間は System.currentTimeMillis からのミリ秒を指定する</p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @param value
     *            実行時間の開始時間。
     */
    public void setScheduledExecStartTime(String jobGetterId, long value);

    /**
     * <p>[機  能] 実行時間開始を取得する。</p>
     * <p>[解  説] 実行時間を指定して実行時間開始時間を取得する</p>
     * <p>[備  考] </p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @return The start time of the execution.
     */
    public long getScheduledExecStartTime(String jobGetterId);

    /**
     * <p>[機  能] 実行時間終了を設定する。</p>
     * <p>[解  説] 実行時間を指定して実行時間終了時間を設定する</p>
     * <p>[備  考] 開始・終了時間は System.currentTimeMillis からのミリ秒を指定する</p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @param value
     *            実行時間の終了時間。
     */
    public void setScheduledExecStopTime(String jobGetterId, long value);

    /**
     * <p>[機  能] 実行時間終了を取得する。</p>
     * <p>[解  説] 実行時間を指定して実行時間終了時間を取得する</p>
     * <p>[備  考] 開始・終了時間は System.currentTimeMillis からのミリ秒を取得する</p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @return The stop time of the execution.
     */
    public long getScheduledExecStopTime(String jobGetterId);

    /**
     * <p>[機  能] 実行曜日指定を設定する。</p>
     * <p>[解  説] 曜日指定による実行の許可・不許可を設定する</p>
     * <p>[備  考] </p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @param value
     *            実行許可・不許可を示す値。
     */
    public void setScheduledExecDaySelected(String jobGetterId, boolean value);

    /**
     * <p>[機  能] 時間／曜日指定を取得する。</p>
     * <p>[解  説] 時間／曜日指定を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は false を返す。</p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @return 実行日付指定を許可するか許可しないかの情報。
     */
    public boolean getScheduledExecDaySelected(String jobGetterId);

    /**
     * <p>[機  能] 実行曜日指定を設定する。</p>
     * <p>[解  説] 実行曜日を設定する</p>
     * <p>[備  考] 実行を取得する曜日を{"TUESDAY"}の文字列配列で設定する</p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @param value
     *            実行を許可する曜日。
     */
    public void setScheduledExecWeek(String jobGetterId, String[] value);

    /**
     * <p>[機  能] 実行曜日指定を取得する。</p>
     * <p>[解  説] 実行曜日指定を取得する</p>
     * <p>[備  考] ジョブ実行定義に指定がない場合は null を返す。</p>
     * 
     * @param jobGetterId
     *            JobGetterID。
     * @return 時間／曜日指定が true の場合に許可される実行曜日。
     *         実行曜日指定が未定義の場合は null。
     */
    public String[] getScheduledExecWeek(String jobGetterId);

}
