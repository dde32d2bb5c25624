package jp.co.velralio.xgp.sdip.ssa.spul;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.ssa.CommonUtils;
import jp.co.velralio.xgp.sdip.ssa.SettingInfoGetter;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.impl.DefaultSimpleResult;

import org.kxml2.kdom.Document;

/**
 * Re-upload of one upload, scheduled by {@link ScreenProviderUpLoader#distribute} when the upload
 * supports it. It waits for the outcome of the distribution: when the upload is complete there is
 * nothing to do; when ExecuteThread has recorded an error instead, the saved files and data are
 * sent again (transmit, then distribute, which schedules the next re-upload until the ceiling is
 * reached).
 */
final class ReupLoadTask implements Runnable {

    private final String uploadId;

    private final ScreenProviderUpLoader uploader;

    private final UploadInfo uploadInfo;

    private final String applicationKey;

    private final String loadBalanceKey;

    ReupLoadTask(String uploadId, ScreenProviderUpLoader uploader, UploadInfo uploadInfo,
            String applicationKey, String loadBalanceKey) {
        this.uploadId = uploadId;
        this.uploader = uploader;
        this.uploadInfo = uploadInfo;
        this.applicationKey = applicationKey;
        this.loadBalanceKey = loadBalanceKey;
    }

    public void run() {
        // Read once. The same interval paces the polling and the pause before the resend.
        int interval = SettingInfoGetter.getReuploadInterval();

        // the distribution either completes the upload or records why it failed
        while (!uploadInfo.isComplete()
                && SSAExceptionType.NONE_ERROR.equals(SettingInfoGetter.getExecuteExeceptionType(uploadId))) {
            // An interrupt ends the task quietly, leaving the upload neither resent nor completed
            // by this task.
            if (!sleep(interval)) {
                return;
            }
        }
        // Completion wins even if an error type was recorded at about the same moment.
        if (uploadInfo.isComplete()) {
            return;
        }

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ReupLoadTask", "run - reupload of " + uploadId + " (" + applicationKey
                    + "), reason: " + SettingInfoGetter.getExecuteExeceptionType(uploadId).getName());
        }
        // Cleared before the resend so the next ExecuteThread starts from NONE_ERROR. The
        // re-upload flag set next makes transmit and distribute reuse the saved order and
        // arguments.
        SettingInfoGetter.setExecuteExceptionType(uploadId, SSAExceptionType.NONE_ERROR);
        SettingInfoGetter.setIsReupLoadProcess(uploadId, true);
        // Counted before the resend. distribute compares this count with the ceiling plus one.
        SettingInfoGetter.incrementReuploadTimes(uploadId);
        if (!sleep(interval)) {
            return;
        }

        try {
            Map data = uploadInfo.getUpLoadDataMap();
            uploader.transmit(uploadId, (List) data.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST),
                    (List) data.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_PROP_LIST), loadBalanceKey);
            uploader.distribute(uploadId, (Map) data.get(SSAConstants.UPLOAD_INFO_SAVE_DOC_BASIC_PROP),
                    (Document) data.get(SSAConstants.UPLOAD_INFO_SAVE_DIST_DATA),
                    (Subject) data.get(SSAConstants.UPLOAD_INFO_SAVE_SUBJECT), loadBalanceKey);
        } catch (Exception e) {
            e.printStackTrace();
            // nothing more will send this upload: end it as a failed re-upload
            DefaultSimpleResult result = new DefaultSimpleResult();
            result.setResult(SSAConstants.UPLOAD_STATUS_FAILED_REUPLOAD_FAILED);
            uploadInfo.setResult(result);
            uploadInfo.completed();
            uploadInfo.deleteSavedUploadData();
        }
    }

    private static boolean sleep(int millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the pool thread can still see it.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
