/*
 * Forwards project session changes to two session receivers that are looked up by name.
 * getRequired subscribes to edit start, edit end, login and logout. notify reads the session ID
 * from the event parameters. It then calls startSession on each receiver for the start-type
 * events, or terminateSession for the end-type events. Receivers are looked up again on every
 * notification, so a missing manager makes that one call fail with an EventPluginException rather
 * than failing initialization. The other lifecycle methods do nothing.
 */
package jp.co.velralio.xgp.sdip.plugin.event.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.manager.common.SessionReceiver;

public class SessionNotifier implements EventPluginInterface {

    /**
     * Builds the receiver list in a fixed order: the output manager first, then the filter
     * manager. A lookup that does not yield a SessionReceiver, including null (instanceof is false
     * for null), is logged and thrown. The caller therefore never gets a partial list.
     */
    protected List getReceiverList() throws EventPluginException {
        List receiverList = new ArrayList();
        Object obj = InstanceProvider.getInstance("OutputPluginManager");
        if (obj instanceof SessionReceiver) {
            receiverList.add(obj);
        } else {
            SystemLog.writeError("", "plgevses", "SessionNotifier.java", "notify()", 0, 0, "Failed to get OutputPluginManager instance.");
            throw new EventPluginException(EventExceptionType.UNEXPECTED_EXCEPTION, "plgevses", 0,
                    "Failed to get OutputPluginManager instance.");
        }
        obj = InstanceProvider.getInstance("FilterPluginManager");
        if (obj instanceof SessionReceiver) {
            receiverList.add(obj);
        } else {
            SystemLog.writeError("", "plgevses", "SessionNotifier.java", "notify()", 0, 0, "Failed to get FilterPluginManager instance.");
            throw new EventPluginException(EventExceptionType.UNEXPECTED_EXCEPTION, "plgevses", 0,
                    "Failed to get FilterPluginManager instance.");
        }
        return receiverList;
    }


    @Override
    public void backup(String requestId) throws EventPluginException {
    }

    @Override
    public String getPluginID() {
        return "@SessionNotifier";
    }

    @Override
    public int[] getRequired() throws EventPluginException {
        // プロジェクトの状態遷移が行われるイベントをリスナーに登録。
        return new int[] { EventID.PROJECT_EDIT_START, EventID.PROJECT_EDIT_END, EventID.PROJECT_LOGIN, EventID.PROJECT_LOGOUT };
    }

    @Override
    public boolean initialize(int num) throws EventPluginException {
        // Always reports success; no setup is needed because receivers are resolved on each
        // notification.
        return true;
    }

    @Override
    public void initializeSettings() throws EventPluginException {
    }

    @Override
    public void loadFailOverData(String pathToRead) throws EventPluginException {
    }

    @Override
    public Map notify(int eventID, Subject subject, Map eventParams, String instanceID) throws EventPluginException {
        Map result = null;
        String targetID = null;
        List receiverList;

        // A null map or a missing SessionID key is rejected before any receiver is touched. A key
        // that is present with a null value passes, and null is sent on as the session ID.
        if (null != eventParams && eventParams.containsKey("SessionID")) {
            targetID = (String) eventParams.get("SessionID");
        } else {
            SystemLog.writeError("", "plgevses", "SessionNotifier.java", "notify()", 0, 0, "Expected parameters does not exist.");
            throw new EventPluginException(EventExceptionType.UNEXPECTED_EXCEPTION, "plgevses", 0,
                    "Expected parameters does not exist.");
        }

        // Edit start and login both open a session; edit end and logout both close it. Receivers
        // are called in list order, and an exception from one ends the loop before the next
        // receiver is called.
        if (eventID == EventID.PROJECT_EDIT_START || eventID == EventID.PROJECT_LOGIN) {
            receiverList = getReceiverList();
            for (Object obj : receiverList) {
                SessionReceiver receiver = (SessionReceiver) obj;
                receiver.startSession(targetID);
            }
        } else if (eventID == EventID.PROJECT_EDIT_END || eventID == EventID.PROJECT_LOGOUT) {
            receiverList = getReceiverList();
            for (Object obj : receiverList) {
                SessionReceiver receiver = (SessionReceiver) obj;
                receiver.terminateSession(targetID);
            }
        } else {
            // Event IDs other than the four returned by getRequired are logged and rejected.
            SystemLog.writeError("", "plgevses", "SessionNotifier.java", "notify()", 0, 0, "The eventId is not expected value.");
            throw new EventPluginException(EventExceptionType.UNEXPECTED_EXCEPTION, "plgevses", 0,
                    "The eventId is not expected value.");
        }
        // result is never assigned, so a successful notification returns null.
        return result;
    }

    @Override
    public void recovery() throws EventPluginException {
    }

    @Override
    public void restore(String requestId) throws EventPluginException {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void storeFailOverData(String pathToSave) throws EventPluginException {
    }
}
