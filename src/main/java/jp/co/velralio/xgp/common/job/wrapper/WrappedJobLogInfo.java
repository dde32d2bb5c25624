/*
 * Turns a WrappedJobData into a JobLogInfo for logging and renders that log record as text. The
 * constructor obtains a JobLogInfo from the factory inherited from DataModel and copies the job's
 * fields into it once. After that the wrapper only hands the record out, either through the
 * instance getter or the static shortcut, or formats it in toString. Later changes to the job data
 * are not reflected unless a new wrapper is built.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;

/**
 * ジョブラップのログ用クラス
 */
public class WrappedJobLogInfo extends DataModel {

    /** ジョブのログ情報 */
    private JobLogInfo jobLogInfo;

    /** コンストラクタ
     * @param  wrappedJobData  ジョブデータ
     */
    public WrappedJobLogInfo(WrappedJobData wrappedJobData) {
        // The record is filled in a local variable and assigned to the field only at the end,
        // after every setter has run.
        JobLogInfo jobLogInfo = getDataFactory().createJobLogInfo();
        jobLogInfo.setJobId(wrappedJobData.getJobId());
        // Only the status is normalized through InnerUtility; every other field is passed to the
        // setters exactly as the job data returns it.
        jobLogInfo.setJobStatus(InnerUtility.normalizeJobStatus(wrappedJobData
                .getJobStatus()));
        jobLogInfo.setRegistrationDate(wrappedJobData.getRegistrationDate());
        jobLogInfo.setLastModifiedDate(wrappedJobData.getLastModifiedDate());
        jobLogInfo.setRetryCount(wrappedJobData.getRetryCount());
        jobLogInfo.setJobType(wrappedJobData.getJobType());
        jobLogInfo.setGenerationDate(wrappedJobData.getGenerationDate());
        jobLogInfo.setTargetName(wrappedJobData.getTargetName());
        jobLogInfo.setUserName(wrappedJobData.getUserName());
        jobLogInfo.setUserPrincipal(wrappedJobData.getUserPrincipal());
        jobLogInfo.setMachineName(wrappedJobData.getMachineName());
        jobLogInfo.setTargetCount(wrappedJobData.getTargetCount());
        jobLogInfo.setTargetSize(wrappedJobData.getTargetSize());
        // The extension property map is handed over as obtained from the job data, with no copy
        // made here.
        jobLogInfo.setExtensionProperty(wrappedJobData.getExtensionProperty());
        jobLogInfo.setSubject(wrappedJobData.getSubject());

        this.jobLogInfo = jobLogInfo;
    }

    /**
     * jobLogInfoの取得
     * @param  wrappedJobData  ジョブデータ
     * @return jobLogInfo  処理対象のジョブのログ
     */
    public static JobLogInfo getJobLogInfo(WrappedJobData wrappedJobData) {
        // The static shortcut builds a throwaway wrapper just to run the constructor's copying,
        // then returns the record and discards the wrapper.
        WrappedJobLogInfo wrappedJobLogInfo = new WrappedJobLogInfo(wrappedJobData);
        return wrappedJobLogInfo.getJobLogInfo();
    }

    /**
     * jobLogInfoの取得
     * @return jobLogInfo  処理対象のジョブのログ
     */
    public JobLogInfo getJobLogInfo() {
        return this.jobLogInfo;
    }

    /**
     * ログの詳細情報を取得
     */
    public String toString() {
        // An initial capacity of 200 characters avoids early buffer growth for a typical record,
        // and the buffer still grows if the text is longer.
        StringBuffer stbBuffer = new StringBuffer(200);

        stbBuffer.append("Job ID = ").append(this.jobLogInfo.getJobId());
        stbBuffer.append("; Job status = ").append(this.jobLogInfo.getJobStatus());

        // Dates and extension properties are left out entirely when null, so the output lists only
        // those that are set.
        if (this.jobLogInfo.getRegistrationDate() != null) {
            stbBuffer.append("; Registration date = ").append(this.jobLogInfo.getRegistrationDate());
        }

        if (this.jobLogInfo.getLastModifiedDate() != null) {
            stbBuffer.append("; Last modified date = ").append(this.jobLogInfo.getLastModifiedDate());
        }

        // Fields without a null check are always appended, and a null object value appears as the
        // text null.
        stbBuffer.append("; Retry count = ").append(this.jobLogInfo.getRetryCount());
        stbBuffer.append("; Job type = ").append(this.jobLogInfo.getJobType());

        if (this.jobLogInfo.getGenerationDate() != null) {
            stbBuffer.append("; Generation date = ").append(this.jobLogInfo.getGenerationDate());
        }

        stbBuffer.append("; Target name = ").append(this.jobLogInfo.getTargetName());
        stbBuffer.append("; User name = ").append(this.jobLogInfo.getUserName());
        stbBuffer.append(": User principal = ").append(this.jobLogInfo.getUserPrincipal());
        stbBuffer.append(": Machine name = ").append(this.jobLogInfo.getMachineName());
        stbBuffer.append("; Target count = ").append(this.jobLogInfo.getTargetCount());
        stbBuffer.append("; Target size = ").append(this.jobLogInfo.getTargetSize());

        if (this.jobLogInfo.getExtensionProperty() != null) {
            stbBuffer.append("; Extension property = ").append(this.jobLogInfo.getExtensionProperty());
        }

        return stbBuffer.toString();
    }
}
