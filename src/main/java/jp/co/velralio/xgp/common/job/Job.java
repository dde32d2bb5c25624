/*
 * Holds the data for one job as a mutable bean: its ID, status, timestamps, retry count, queue,
 * path, type, subject path, target details, user and machine details, and an optional map of extra
 * properties. The constructor sets only the path and the job type. Every other field keeps Java's
 * default of null or 0 until its setter is called. toString builds one line of "name = value"
 * pairs and leaves out the date and extension entries whose fields are null.
 */
package jp.co.velralio.xgp.common.job;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 情報を持つ JavaBeans.
 */
public class Job {

    /** Job ID */
    private String jobId;

    /** Job Status */
    private String jobStatus;

    /** 登録日時 */
    private Calendar registrationDate;

    /** 最新の更新日時 */
    private Calendar lastModifiedDate;

    /** 再試行回数 */
    private int retryCount;

    /** Queue ID */
    private String queueId;

    /** Job 実体のパス */
    private String path;

    /** Job のタイプ */
    private String jobType;

    /** 操作対象となる Subject のパス */
    private String subjectPath;

    /** 生成日時 */
    private Calendar generationDate;

    /** 対象の名前 */
    private String targetName;

    /** ユーザ名 */
    private String userName;

    /** ユーザプリンシパル */
    private String userPrincipal;

    /** 送信端末名 */
    private String machineName;

    /** ターゲット数 */
    private int targetCount;

    /** データサイズ */
    private int targetSize;

    /** 機器依存情報など */
    private Map extensionProperty;

    /** コンストラクタ */
    public Job(String path, String jobType) {
        // Only these two fields are filled at construction, so a freshly built Job prints "Job ID
        // = null" and a retry count of 0 until the setters run.
        this.path = path;
        this.jobType = jobType;
    }

    /** ジョブ ID を取得する */
    public String getJobId() {
        // Returns null when setJobId has not been called.
        return jobId;
    }

    /** ジョブ ID を設定する */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /** ジョブステータスを取得する */
    public String getJobStatus() {
        return jobStatus;
    }

    /** ジョブステータスを設定する */
    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    /** 登録日時を取得する */
    public Calendar getRegistrationDate() {
        return registrationDate;
    }

    /** 登録日時を設定する */
    public void setRegistrationDate(Calendar registrationDate) {
        this.registrationDate = registrationDate;
    }

    /** ジョブ最終更新日を取得する */
    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    /** ジョブ最終更新日を設定する */
    public void setLastModifiedDate(Calendar lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /** 再試行回数を取得する */
    public int getRetryCount() {
        // A plain int counter; no bound is checked here, so setRetryCount accepts negative values
        // as well.
        return retryCount;
    }

    /** 再試行回数を設定する */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** キューIDを取得する */
    public String getQueueId() {
        return queueId;
    }

    /** キューIDを設定する */
    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    /** ジョブ実体のパスを取得する */
    public String getPath() {
        return path;
    }

    /** ジョブ実体のパスを設定する */
    public void setPath(String path) {
        this.path = path;
    }

    /** ジョブタイプを取得する */
    public String getJobType() {
        return jobType;
    }

    /** ジョブタイプを設定する */
    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    /** 操作対象となるSubjectのパスを取得する */
    public String getSubjectPath() {
        return subjectPath;
    }

    /** 操作対象となるSubjectのパスを設定する */
    public void setSubjectPath(String subjectPath) {
        this.subjectPath = subjectPath;
    }

    /** 生成日時を取得する */
    public Calendar getGenerationDate() {
        return generationDate;
    }

    /** 生成日時を設定する */
    public void setGenerationDate(Calendar generationDate) {
        this.generationDate = generationDate;
    }

    /** ジョブプロパティ情報に設定されている対象の名前を取得する */
    public String getTargetName() {
        return targetName;
    }

    /** ジョブプロパティ情報に設定されている対象の名前を設定する */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /** ユーザー名を取得する */
    public String getUserName() {
        return userName;
    }

    /** ユーザー名を設定する */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** ユーザーのプリンシパル名を取得する */
    public String getUserPrincipal() {
        return userPrincipal;
    }

    /** ユーザーのプリンシパル名を設定する */
    public void setUserPrincipal(String userPrincipal) {
        this.userPrincipal = userPrincipal;
    }

    /** 送信端末名を取得する */
    public String getMachineName() {
        return machineName;
    }

    /** 送信端末名を設定する */
    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    /** ターゲット数を取得する */
    public int getTargetCount() {
        // Defaults to 0 when never set, the same as a job whose target count was explicitly set to
        // zero.
        return targetCount;
    }

    /** ターゲット数を設定する */
    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    /** データサイズを取得する Job直下のサブジェクト数ではなく，実際に保持してる子 Subject の総数 */
    public int getTargetSize() {
        return targetSize;
    }

    /** データサイズを設定する Job直下のサブジェクト数ではなく，実際に保持してる子 Subject の総数を設定 */
    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    /** 独自プロパティ情報を取得する */
    public Map getExtensionProperty() {
        // Returns the stored map itself, so a caller that changes it changes this job's
        // properties. The result is null if nothing was set or added.
        return extensionProperty;
    }

    /** 独自プロパティ情報を設定する */
    public void setExtensionProperty(Map extentionProperty) {
        // Keeps the caller's map by reference, so a later addExtensionProperty writes into that
        // same map. An unmodifiable map passed here would make that put throw
        // UnsupportedOperationException.
        this.extensionProperty = extentionProperty;
    }

    /** 独自プロパティをセットする */
    public void addExtensionProperty(String key, String value) {
        // Creates the map lazily on the first add. A job with no extensions then keeps a null
        // field, which toString uses to omit the entry.
        if(extensionProperty == null) {
            extensionProperty = new HashMap();
        }
        // A repeated key replaces the earlier value. The HashMap created above accepts a null key
        // or a null value.
        extensionProperty.put(key, value);
    }

    /** このインスタンスの内容をテキスト情報に変換する */
    public String toString() {
        // 200 is only the starting capacity; the buffer grows when the text is longer.
        StringBuffer sb = new StringBuffer(200);
        sb.append("Job ID = ").append(jobId);
        sb.append("; Job status = ").append(jobStatus);
        // The registration date is printed through getTime(), as a Date. The last-modified and
        // generation dates below append the Calendar object, so they print in Calendar.toString()
        // form.
        if (registrationDate != null )
            sb.append("; Registration date = ").append(registrationDate.getTime());
        if (lastModifiedDate != null )
            sb.append("; Last modified date = ").append(lastModifiedDate);
        // Primitive fields are always printed, as 0 when unset. Null string fields are printed as
        // the word "null".
        sb.append("; Retry count = ").append(retryCount);
        sb.append("; Queue ID = ").append(queueId);
        sb.append("; Path = ").append(path);
        sb.append("; Job type = ").append(jobType);
        sb.append(": Subject path = ").append(subjectPath);
        if (generationDate != null)
            sb.append("; Generation date = ").append(generationDate);
        sb.append("; Target name = ").append(targetName);
        sb.append("; User name = ").append(userName);
        sb.append("; User principal = ").append(userPrincipal);
        sb.append("; Machine name = ").append(machineName);
        sb.append("; Target count = ").append(targetCount);
        sb.append("; Target size = ").append(targetSize);
        // The map is printed in Map.toString form, for example "{key=value}".
        if (extensionProperty != null)
            sb.append("; Extension property = ").append(extensionProperty);
        return sb.toString();
    }
}
