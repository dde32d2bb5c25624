/*
 * Keeps one SessionData per session ID in a shared map, with get, set and delete synchronized on
 * the manager so concurrent callers see a consistent map.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.util.HashMap;
import java.util.Map;

public class InstanceDataManager {

    public InstanceDataManager(){
    }
    
    public synchronized void deleteSessionData(String strSessionId) {
        if (_sessionDataContainer.containsKey(strSessionId)) {
            _sessionDataContainer.remove(strSessionId);
        }
    }

    public synchronized void setSessionData(String strSessionId, jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SessionData sessionData) {
        // put replaces any SessionData already stored under the same ID.
        _sessionDataContainer.put(strSessionId, sessionData);
    }

    public synchronized jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SessionData getSessionData(String strSessionId) {
        jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SessionData sessionData = null;
        if (_sessionDataContainer.containsKey(strSessionId)) {
            sessionData = (jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SessionData) _sessionDataContainer.get(strSessionId);
        }
        // Returns null both for an unknown ID and for an ID stored with a null SessionData.
        return sessionData;
    }

    /**
     * Store the SessionData instances per SessionID.
     */
    Map _sessionDataContainer = new HashMap();

}
