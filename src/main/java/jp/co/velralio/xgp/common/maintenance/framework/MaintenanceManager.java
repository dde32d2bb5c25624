/*
 * Declares the manager of one maintenance run. Besides what Maintenance and MaintenanceConsts
 * supply, it reports its maintenance type and can be interrupted or terminated. It also keeps
 * backup data keyed by a data id, where each entry has an info map, an attached file with its
 * size, and a backup time.
 */
package jp.co.velralio.xgp.common.maintenance.framework;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;

/**
 * Manages the whole maintenance: runs the maintenance steps and keeps the backup data.
 */
public interface MaintenanceManager extends Maintenance, MaintenanceConsts {

	int getMaintenanceType();

	boolean interrupt();

	void terminate();

	List getAllBackupDataInfo();

	List getAllBackupDataIds();

	Map getBackupDataInfo(String dataId) throws MaintenanceException;

	void setBackupDataInfo(String dataId, Map dataInfo) throws MaintenanceException;

	boolean removeBackupData(String dataId) throws MaintenanceException;

	/**
	 * Stores the file and the info map for an id in one call, while setBackupFile and
	 * setBackupDataInfo take the two parts separately.
	 */
	void addBackupData(String dataId, InputStream attachedFile, Map dataInfo)
			throws MaintenanceException;

	void setBackupFile(String dataId, InputStream attachedFile) throws MaintenanceException;

	InputStream getBackupFile(String dataId) throws MaintenanceException;

	long getBackupFileSize(String dataId) throws MaintenanceException;

	Calendar getBackupTime(String dataId) throws MaintenanceException;

	boolean moveBackupData(String fromDataId, String toDataId) throws MaintenanceException;

	void convertData(String sourceMajorVersion, String sourceType,
			String targetMajorVersion, String targetType, String dataId)
			throws MaintenanceException;
}
