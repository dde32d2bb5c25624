/*
 * Cleans up and adjusts data of the @ToFolder output plugin in response to host events.
 * getRequired names the events this plugin takes, and notify dispatches on the event ID. Job
 * status changes and job deletions send the job ID to deleteTempFolder, which removes that job's
 * folder under the @ToFolder data directory. A project service addition instead fetches the live
 * ToFolder instance and turns its send-to-home-before flag off for that session and service. The
 * plugin keeps no state, so its lifecycle, backup, restore and fail-over hooks are empty.
 */
package jp.co.velralio.xgp.sdip.plugin.event.tofolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.ToFolder;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.apache.commons.io.FileUtils;

/**
 *
 * to folder event plugin
 *
 */
public class ToFolderEventPlugin implements EventPluginInterface {

    /**
     * Plugin ID of this plugin.
     */
    private static final String PLUGIN_ID = "@ToFolderEventPlugin"; //$NON-NLS-1$

    /**
     * ID of the output plugin whose instance notify looks up and whose data directory holds the
     * per-job temporary folders.
     */
    private static final String TO_FOLDER_PLUGIN_ID = "@ToFolder"; //$NON-NLS-1$

    /**
     * Component ID for logging.
     */
    private static final String COMPONENT_ID = "plgevsmb"; //$NON-NLS-1$

    /**
     * Class name for logging.
     */
    private static final String SOURCE = "ToFolderEventPlugin"; //$NON-NLS-1$

    /** Message category : unexpected error. */
    private static final int ERROR_UNEXPECTED = 57050001;

    /**
     * {@inheritDoc}
     */
    public void backup(String path)
            throws EventPluginException {

    }

    /**
     * {@inheritDoc}
     */
    public String getPluginID() {
        return PLUGIN_ID;
    }

    /**
     * {@inheritDoc}
     */
    public int[] getRequired()
            throws EventPluginException {
        // Only these three event IDs have a branch in notify; any other event falls through and
        // gets the empty map back.
        int[] reqEvent = new int[]{
            EventID.JOB_STATUS_CHANGE_AFTER,
            EventID.JOB_DELETE_AFTER,
            EventID.PROJECT_SERVICE_ADD_AFTER
        };
        return reqEvent;
    }

    /**
     * {@inheritDoc}
     */
    public boolean initialize(int restartMode)
            throws EventPluginException {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void initializeSettings() throws EventPluginException {

    }

    /**
     * {@inheritDoc}
     */
    public void loadFailOverData(String path)
            throws EventPluginException {

    }

    /**
     * {@inheritDoc}
     */
    public Map notify(int systemEvent, Subject subject,
            Map properties, String timestamp) throws EventPluginException {

        String method = "notify";
        // Returned empty on every successful path, while null signals that a required property or
        // the ToFolder instance was missing.
        Map ret = new HashMap();

        if (systemEvent == EventID.JOB_STATUS_CHANGE_AFTER) {
            String jobId = (String) properties.get(EventParameter.JOB_ID);
            // Without a job ID no folder path can be built, so the event is logged and abandoned.
            if (jobId == null) {
                SystemLog.writeError(
                        jobId, //jobId
                        COMPONENT_ID, //componentId
                        SOURCE, //class
                        method, //method
                        ERROR_UNEXPECTED, //messageId
                        "failed to delete folder because job ID is null.");
                return null;
            }
            // The status the job moved to; a missing value is handled like a missing job ID.
            String state = (String) properties.get(EventParameter.STATUS_AFTER);
            if (state == null) {
                SystemLog.writeError(
                        jobId, //jobId
                        COMPONENT_ID, //componentId
                        SOURCE, //class
                        method, //method
                        ERROR_UNEXPECTED, //messageId
                        "failed to delete folder because state is null.");
                return null;
            }
            // Only these five status strings trigger cleanup; any other status, compared
            // case-sensitively, leaves the folder untouched.
            if (state.equals("complete")
                    || state.equals("error")
                    || state.equals("fatal")
                    || state.equals("cancel")
                    || state.equals("delete")) {
                deleteTempFolder(jobId);
            }
        } else if (systemEvent == EventID.JOB_DELETE_AFTER) {
            // A deleted job is cleaned up whatever its last status was, even if no matching status
            // change came before.
            String jobId = (String) properties.get(EventParameter.JOB_ID);
            if (jobId == null) {
                SystemLog.writeError(
                        jobId, //jobId
                        COMPONENT_ID, //componentId
                        SOURCE, //class
                        method, //method
                        ERROR_UNEXPECTED, //messageId
                        "failed to delete folder because job ID is null.");
                return null;
            }
            deleteTempFolder(jobId);
        } else if (systemEvent == EventID.PROJECT_SERVICE_ADD_AFTER) {
            // Failing to obtain the instance, by exception or null result, is logged with an empty
            // job ID because this event carries none.
            ToFolder instance = null;
            try {
                instance = (ToFolder) PluginCommunication.getPluginInstance(
                        PLUGIN_ID,
                        TO_FOLDER_PLUGIN_ID, null);
            } catch (PluginException e) {
                SystemLog.writeError(
                        "", //jobId
                        COMPONENT_ID, //componentId
                        SOURCE, //class
                        method, //method
                        ERROR_UNEXPECTED, //messageId
                        "failed to get ToFolder Plugin Instance.");
                return null;
            }
            if (null == instance) {
                SystemLog.writeError(
                        "", //jobId
                        COMPONENT_ID, //componentId
                        SOURCE, //class
                        method, //method
                        ERROR_UNEXPECTED, //messageId
                        "failed to get ToFolder Plugin Instance. The instance is null.");
                return null;
            }
            //Set sendToHomeBefore False
            Map combinedData = new HashMap();
            // The session ID and service index are passed under the keys @SessionID and
            // @InstanceID; either value is null when the event properties lack it.
            combinedData.put("@SessionID",
                    (String) properties.get(EventParameter.SESSION_ID));
            combinedData.put("@InstanceID",
                    (String) properties.get(EventParameter.SERVICE_INDEX));
            instance.setSendToHomeBefore(combinedData, false);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    public void recovery() throws EventPluginException {

    }

    /**
     * {@inheritDoc}
     */
    public void restore(String path) throws EventPluginException {

    }

    /**
     * {@inheritDoc}
     */
    public void shutdown() {

    }

    /**
     * {@inheritDoc}
     */
    public void storeFailOverData(String path) throws EventPluginException {

    }

    /**
     * A missing folder is skipped and a failed delete is only logged, so cleanup never raises an
     * error into notify.
     */
    void deleteTempFolder(String jobId) {
        String method = "deleteTempFolder";
        // The data directory string gets "tmp/" and the job ID appended directly, e.g. directory
        // string D and job J1 give "Dtmp/J1".
        String name = PluginConfiguration.getPluginDataDirPath(TO_FOLDER_PLUGIN_ID)
                + "tmp" + "/"
                + jobId;
        File tempDir = new File(name);
        // Returning early keeps forceDelete from throwing on a folder that was never created or is
        // already gone.
        if (!tempDir.exists()) {
            return;
        }
        try {
            // forceDelete removes the folder together with everything inside it.
            FileUtils.forceDelete(tempDir);
        } catch (IOException e) {
            SystemLog.writeError(
                    jobId, //jobId
                    COMPONENT_ID, //componentId
                    SOURCE, //class
                    method, //method
                    ERROR_UNEXPECTED, //messageId
                    "failed to delete folder.");
            return;
        }
    }
}
