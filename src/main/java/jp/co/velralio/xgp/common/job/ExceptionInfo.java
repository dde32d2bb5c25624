package jp.co.velralio.xgp.common.job;

/**
 * <p>[機  能] ジェット実行エラーのエラー情報を保持する。</p>
 * <p>[解  説] ジョブ実行の多重度に対応するため、例外情報を保持する例外を分離することとする。</p>
 * <P>[備  考] なし</P>
 */
public class ExceptionInfo {
    /**
     * Both fields are set only by the constructor and have no setters, so an instance never
     * changes after creation.
     */
    private String jobId;

    private JobControllerExceptionType type;

    /**
     * <p>[機  能] コンストラクタ(1)</p>
     * <p>[解  説] JobIdとJobControllerExceptionTypeを設定して値を保持する</p>
     * <p>[備  考] なし</p>
     *
     * @param jobId JobID。
     * @param type 例外タイプ。
     */
    public ExceptionInfo(String jobId, JobControllerExceptionType type) {
        this.jobId = jobId;
        this.type = type;
    }

    /**
     * <p>[機  能] Jobidを取得する</p>
     * <p>[解  説] Jobidを取得する</p>
     * <p>[備  考] なし</p>
     *
     * @return Jobid。
     */
    public String getJobId() {
        return this.jobId;
    }

    /**
     * <p>[機  能] 例外タイプを取得する</p>
     * <p>[解  説] 例外タイプを取得する</p>
     * <p>[備  考] なし</p>
     *
     * @return 例外タイプ。
     */
    public JobControllerExceptionType getType() {
        return this.type;
    }

    /**
     * <p>[機  能] このインスタンスの内容をテキスト情報に変換する</p>
     * <p>[解  説] 例外情報をテキスト情報に変換する</p>
     * <p>[備  考] なし</p>
     *
     * @return テキスト情報
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Job ID : ").append(this.jobId);
        // Throws NullPointerException when type is null, because getName() is called on it
        // unguarded; jobId may be null and prints as "null".
        sb.append(", Exception type : ").append(this.type.getName());
        return sb.toString();
    }
}
