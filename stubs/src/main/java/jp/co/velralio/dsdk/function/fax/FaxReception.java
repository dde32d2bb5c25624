/*
 * Stand-in for the device SDK's fax reception notifier. While a listener is registered, the fax
 * storage folder is watched (every dsdk.function.fax.pollInterval ms, default 2000); each new
 * document is announced with the event of its line (1-3 G3, 4 G4, 5 internet, 6 IP), result 0.
 */
package jp.co.velralio.dsdk.function.fax;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.dsdk.function.fax.event.FaxReceptionListener;
import jp.co.velralio.dsdk.function.fax.event.ReceptionG3Event;
import jp.co.velralio.dsdk.function.fax.event.ReceptionG4Event;
import jp.co.velralio.dsdk.function.fax.event.ReceptionIPEvent;
import jp.co.velralio.dsdk.function.fax.event.ReceptionInternetEvent;

public class FaxReception {

    private final List<FaxReceptionListener> listeners = new ArrayList<FaxReceptionListener>();
    private final Set<FaxStorage> known = new HashSet<FaxStorage>();
    private Timer timer = null;

    public FaxReception() {
    }

    public synchronized void addFaxReceptionListener(FaxReceptionListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (timer == null) {
            known.clear();
            known.addAll(FaxStorageManager.list());
            long interval = Long.getLong("dsdk.function.fax.pollInterval", 2000L).longValue();
            timer = new Timer("FaxReception", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    poll();
                }
            }, interval, interval);
        }
    }

    public synchronized void removeFaxReceptionListener(FaxReceptionListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void poll() {
        List<FaxStorage> fresh = new ArrayList<FaxStorage>();
        FaxReceptionListener[] ls;
        synchronized (this) {
            List<FaxStorage> all = FaxStorageManager.list();
            for (int i = 0; i < all.size(); i++) {
                if (known.add(all.get(i))) {
                    fresh.add(all.get(i));
                }
            }
            ls = listeners.toArray(new FaxReceptionListener[listeners.size()]);
        }
        for (int i = 0; i < fresh.size(); i++) {
            FaxStorage doc = fresh.get(i);
            for (int j = 0; j < ls.length; j++) {
                try {
                    switch (doc.getLine()) {
                    case 4:
                        ls[j].messageReceivedLineG4(new ReceptionG4Event(this, 0, doc));
                        break;
                    case 5:
                        ls[j].messageReceivedLineInternet(new ReceptionInternetEvent(this, 0, doc));
                        break;
                    case 6:
                        ls[j].messageReceivedLineIP(new ReceptionIPEvent(this, 0, doc));
                        break;
                    default:
                        ls[j].messageReceivedLineG3(new ReceptionG3Event(this, 0, doc));
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
