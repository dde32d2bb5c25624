package jp.co.velralio.xgp.common.maintenance.framework;

/**
 * Constants of the maintenance framework: the maintenance types, the execution states and the
 * keys of the parameters handed to {@link Maintenance#execute(int, java.util.Map)}.
 */
public interface MaintenanceConsts {

	/** no maintenance */
	int MAINTENANCE_TYPE_NONE = 0;
	/** backup */
	int MAINTENANCE_TYPE_BACKUP = 1;
	/** restore */
	int MAINTENANCE_TYPE_RESTORE = 2;
	/** initialize */
	int MAINTENANCE_TYPE_INITIALIZE = 3;
	/** recovery */
	int MAINTENANCE_TYPE_RECOVERY = 4;
	/** upload of backup data */
	int MAINTENANCE_TYPE_UPLOAD = 5;
	/** download of backup data */
	int MAINTENANCE_TYPE_DOWNLOAD = 6;

	/** waiting */
	int MAINTENANCE_EXECUTE_IDLE = -1;
	/** processing */
	int MAINTENANCE_EXECUTE_PROCESSING = 0;
	/** completed */
	int MAINTENANCE_EXECUTE_COMPLETE = 1;
	/** ended with an error */
	int MAINTENANCE_EXECUTE_ERROR = 2;
	/** converting backup data */
	int MAINTENANCE_EXECUTE_CONVERTING = 3;
	/** conversion of backup data failed */
	int MAINTENANCE_EXECUTE_ERROR_CONVERT = 4;

	/** parameter key: path of the file of a step */
	String MAINTENANCE_PARAM_PATH = "path";
	/** parameter key: folder */
	String MAINTENANCE_PARAM_FOLDER = "folder";
	/** parameter key: backup data ID */
	String MAINTENANCE_PARAM_DATAID = "dataId";
	/** parameter key: additional information of the backup data (Map) */
	String MAINTENANCE_PARAM_DATAINFO = "dataInfo";
}
