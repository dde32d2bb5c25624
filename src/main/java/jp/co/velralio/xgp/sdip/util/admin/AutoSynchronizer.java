/*
 * Pushes settings to load-balance servers and then to secondary servers. execute first polls every
 * ten seconds until MaintenanceManager2 reports status -1, then holds the maintenance lock of
 * AdminLockHandler for the whole run and releases it in finally. syncServers reads the server list
 * and the auto-sync and auto-reboot switches from GlobalConfiguration and sends each server
 * through the given AbstractSyncServer.
 */
package jp.co.velralio.xgp.sdip.util.admin;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManager;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;
import jp.co.velralio.xgp.sdip.util.admin.exception.AdminLockHandlerException;
import jp.co.velralio.xgp.sdip.util.lbps.AbstractSyncServer;
import jp.co.velralio.xgp.sdip.util.lbps.SyncLoadBalanceServer;
import jp.co.velralio.xgp.sdip.util.lbps.SyncSecondaryServer;

public class AutoSynchronizer {
    public static void execute() {

        // No upper bound on the wait; an interrupt is ignored and polling continues.
        while (isMaintenance()) {
            System.out.println("Performing maintenace.");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
        }

        boolean locked = false;
        try {
            AdminLockHandler
                    .getMaintenanceLock(AdminLockHandler.ModeType.MODE_LOCK_MAINTENANCE);
            // Set only after the lock call returns, so finally never releases a maintenance lock
            // held by another caller.
            locked = true;
            SyncLoadBalanceServer loadServer = SyncLoadBalanceServer
                    .getInstance();
            syncServers(loadServer,
                    "local.load-balancing.load-balance-servers",
                    "local.load-balancing.auto-sync",
                    "local.load-balancing.auto-reboot", 50000019);
            SyncSecondaryServer secondaryServer = SyncSecondaryServer
                    .getInstance();

            syncServers(secondaryServer, "local.secondary.secondary-servers",
                    "local.secondary.auto-sync", "local.secondary.auto-reboot",
                    50000020);
        } catch (AdminLockHandlerException ex) {
            // Reached when the maintenance lock is already held; nothing is synced and the
            // exception is not rethrown.
            SystemLog.writeError("", "sdipprsc", "AutoSynchronizer", "execute()",
                    30200032,
                    "Cannot perform because maintenance or device syncronizetion is currently in progress.");
        } finally {
            if (locked) {
                AdminLockHandler.releaseMaintenanceLock();
            }
        }
    }

    private static void syncServers(AbstractSyncServer server,
            String parameterKey, String autoSyncKey, String autoRebootKey,
            int logDataID) {
        GlobalConfiguration config = (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");
        boolean autoSync = config.getBoolean(autoSyncKey, false);
        boolean autoReboot = config.getBoolean(autoRebootKey, false);
        String[] servers = config.getStringArray(parameterKey, null);
        // Missing keys mean no sync: auto-sync defaults to false and the server list to null.
        if ((autoSync) && (servers != null)) {
            try {
                // Done once for all servers; an exception here skips every server in the list.
                server.compressSyncFiles();
                for (int i = 0; i < servers.length; i++) {
                    Map<String, String> param = new HashMap();
                    param.put("SyncServerName", servers[i]);
                    // The reboot switch is passed as the text true or false, the same for every
                    // server.
                    param.put("autoReboot", new Boolean(autoReboot).toString());
                    try {
                        // A failure for one server is ignored so the loop continues; the info line
                        // below is logged for that server whether or not it succeeded.
                        server.syncServerSetting(param);
                    } catch (Exception sex) {
                    }
                    SystemLog.writeInfo("", "sdipprsc", "ExistAdminTimer",
                            "syncServer()", logDataID, servers[i]);
                }
            } catch (Exception ex) {
            }
        }
    }

    private static boolean isMaintenance() {
        MaintenanceManager maintenanceManager = (MaintenanceManager) InstanceProvider
                .getInstance("MaintenanceManager2");
        int status = maintenanceManager.getStatus();
        // Any status other than -1 counts as maintenance in progress.
        return status != -1;
    }
}
