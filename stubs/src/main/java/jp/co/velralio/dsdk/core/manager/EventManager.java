/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.manager.EventManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device's raw event queue: listeners are registered under a handle; every event posted is
 * handed to every registered listener.
 */
public class EventManager {

    private static final Map handles = new HashMap();

    public static synchronized void add(Object handle, MultiEventListener listener) {
        List list = (List) handles.get(handle);
        if (list == null) {
            list = new ArrayList();
            handles.put(handle, list);
        }
        list.add(listener);
    }

    public static synchronized void remove(Object handle, MultiEventListener listener) {
        List list = (List) handles.get(handle);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static synchronized void destroy(Object handle) {
        handles.remove(handle);
    }

    /** What the device does when it raises an event. */
    public static void post(Object data) {
        List all = new ArrayList();
        synchronized (EventManager.class) {
            Iterator it = handles.values().iterator();
            while (it.hasNext()) {
                all.addAll((List) it.next());
            }
        }
        Iterator it = all.iterator();
        while (it.hasNext()) {
            ((MultiEventListener) it.next()).exec(data);
        }
    }
}
