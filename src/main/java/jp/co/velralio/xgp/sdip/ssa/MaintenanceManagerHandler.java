/*
 * Answers the maintenance-type query from an injected MaintenanceManager; every other operation
 * keeps its empty default.
 */
package jp.co.velralio.xgp.sdip.ssa;

import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManager;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

/**
 * メンテナンスマネージャ操作実装クラス。
 * 
 *
 */
public class MaintenanceManagerHandler extends DefaultSAHandler {

    /*-----------------------------------------------------------------------*
     * フィールド
     *-----------------------------------------------------------------------*/

    /** MaintenanceManager。 */
    private MaintenanceManager maintenanceManager;

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /**
     * MaintenanceManagerを設定する。
     * @param managerParam 設定するMaintenanceManager
     */
    public void setMaintenanceManager(
            MaintenanceManager managerParam) {
        this.maintenanceManager = managerParam;
    }

    /** {@inheritDoc} */
    public int getMaintenanceType() throws SSAException {
        // An unset manager is reported as a BOOT_ERROR SSAException; otherwise the manager's value
        // is returned unchanged.
        if (maintenanceManager == null) {
            throw new SSAException(SSAExceptionType.BOOT_ERROR);
        }

        return maintenanceManager.getMaintenanceType();
    }
}
