package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * Interface for providing entry points to SyncData export and import.
 */
public interface SyncData {
    /**
     * Perform SyncData export processing.
     *
     * @param mountPoint Export destination path.
     */
    public void exportSyncData(String mountPoint) throws PluginException;

    /**
     * Perform SyncData import processing.
     *
     * @param mountPoint Import source path.
     */
    public void importSyncData(String mountPoint) throws PluginException;
}
