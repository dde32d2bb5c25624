package jp.co.velralio.xgp.sdip.plugin.manager.common;

/**
 * Contract for moving plug-in data through a folder on disk. Callers pass the same folder path to
 * export, import and delete, so each operation finds what the others wrote.
 */
public interface DataSynchronizer {

    /**
     * export plug-in snapshot data to the specified directory of the
     * specified path.
     * 
     * (a directory for synchronizing each plug-in will be automatically
     * created)
     * 
     * @param syncDataFolderPath the path where the folder is created
     */
    public void exportSyncData(String syncDataFolderPath);
    
    /**
     * import plug-in data from the directory in the specified path and 
     * restore the same.
     * 
     * @param syncDataFolderPath 
     */
    public void importSyncData(String syncDataFolderPath);

    /**
     * delete the directory where snap-shot data is contained.
     * 
     * @param syncDataFolderPath 
     */
    public void deleteSyncDataFolder(String syncDataFolderPath);
}
