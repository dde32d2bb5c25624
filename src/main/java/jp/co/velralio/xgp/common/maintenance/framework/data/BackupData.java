package jp.co.velralio.xgp.common.maintenance.framework.data;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.data.Data;

/**
 * BackupData class for BackupDataFactory class.
 */
public class BackupData implements Data {

    /** The properties of BackupData object */
    private Map properties = new HashMap();

    /**
     * Constructor without attachment file.
     *
     * @param dataId the data id
     */
    public BackupData(String dataId) {
        // Every value lives in the properties map under a BackupDataConst key, so the getters
        // below read back exactly what the constructors and setters stored.
        this.properties.put(BackupDataConst.TAG_DATA_ID, dataId);
    }

    /**
     * Constructor with attachment files.
     *
     * @param dataId the data id
     * @param attachmentFolder the attached files folder path
     */
    public BackupData(String dataId, String attachmentFolder) {
        // This constructor stores both the data id and the folder path.
        this.properties.put(BackupDataConst.TAG_DATA_ID, dataId);
        this.properties.put(BackupDataConst.TAG_ATTACHED_FILES_FOLDERPATH,
                attachmentFolder);
    }

    /**
     * Set dataId of data.
     *
     * @param dataId the data id
     */
    public void setDataID(String dataId) {
        this.properties.put(BackupDataConst.TAG_DATA_ID, dataId);
    }

    /**
     * {@inheritDoc}
     */
    public String getAttachedFilesFolderPath() {
        return (String) properties
                .get(BackupDataConst.TAG_ATTACHED_FILES_FOLDERPATH);
    }

    /**
     * {@inheritDoc}
     */
    public String getDataID() {
        return (String) properties.get(BackupDataConst.TAG_DATA_ID);
    }

    /**
     * Get the data information.
     *
     * @return the data information
     */
    public Map getDataInfo() {
        return (Map) properties.get(BackupDataConst.TAG_DATA_INFO);
    }

    /**
     * Set the data information.
     *
     * @param dataInfo
     *            Data information
     */
    public void setDataInfo(Map dataInfo) {
        properties.put(BackupDataConst.TAG_DATA_INFO, dataInfo);
    }

    /**
     * Set backup time to BackupData object.
     *
     * @param backupTime
     *            backup time
     */
    public void setBackupTime(Calendar backupTime) {
        properties.put(BackupDataConst.TAG_BACKUP_TIME, backupTime);
    }

    /**
     * Get the backup time from BackupData object.
     *
     * @return the backup time
     */
    public Calendar getBackupTime() {
        return (Calendar) properties.get(BackupDataConst.TAG_BACKUP_TIME);
    }

    /**
     * Get all properties.
     *
     * @return The properties of BackupData object
     */
    public Map getAllProperties() {
        // Callers get a read-only view of the live map, so later setters still show through it,
        // but callers cannot change the map through it.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Set all properties.
     *
     * @param properties all properties
     */
    public void setAllProperties(Map properties) {
        // The given map replaces the current one by reference, so values set before this call are
        // dropped and later changes the caller makes to the map show up here.
        this.properties = properties;
    }
}
