package jp.co.velralio.xgp.common.maintenance.framework;

import java.util.Map;

import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;

/**
 * A step of the maintenance (backup, restore, initialize, recovery) that the
 * MaintenanceManager runs in turn.
 */
public interface Maintenance {

	/**
	 * Runs the maintenance of the given type.
	 *
	 * @param type MaintenanceConsts.MAINTENANCE_TYPE_*
	 * @param params MaintenanceConsts.MAINTENANCE_PARAM_* values
	 * @throws MaintenanceException the maintenance failed
	 */
	void execute(int type, Map params) throws MaintenanceException;

	/**
	 * @return progress 0-100
	 */
	int getProgress();

	/**
	 * @return MaintenanceConsts.MAINTENANCE_EXECUTE_*
	 */
	int getStatus();
}
