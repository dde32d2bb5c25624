/*
 * Connects the event-trigger operations of SAHandler to an injected EventPluginManagement. Both
 * overridden methods pass their arguments through unchanged, and every other operation keeps its
 * empty default.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;

/**
 * イベント型プラグインマネージャへの操作実装クラス。
 * 
 *
 */
public class EventPluginHandler extends DefaultSAHandler {

    /*-----------------------------------------------------------------------*
     * フィールド
     *-----------------------------------------------------------------------*/

    /** EventPlguinManagement。 */
    private EventPluginManagement eventPluginManager;

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /**
     * EventPlguinManagementを設定する。
     * @param managementParam 設定するEventPlguinManagement
     */
    public void setEventPluginManager(
            EventPluginManagement managementParam) {
        // Must be called before isTriggerEventRequired or triggerEvent, since neither checks the
        // field for null.
        this.eventPluginManager = managementParam;
    }

    /** {@inheritDoc} */
    public boolean isTriggerEventRequired(int eventType)
            throws EventPluginManagerException {
        return eventPluginManager.isRequired(eventType);
    }

    /** {@inheritDoc} */
    public Map triggerEvent(int eventType, Subject subject, Map data, String id)
            throws EventPluginManagerException {
        // Returns the manager's notify result as it is, with the arguments in the same order.
        return eventPluginManager.notify(eventType, subject, data, id);
    }
}
