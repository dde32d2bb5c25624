/*
 * Two-method contract: one takes a uuid string, the other a contents string; either may throw
 * EventPluginException.
 */
package jp.co.velralio.xgp.common.plugin.event;

public interface SyncData {

    public void exportSyncData(String uuid) throws EventPluginException;

    public void importSyncData(String contents) throws EventPluginException;

}
