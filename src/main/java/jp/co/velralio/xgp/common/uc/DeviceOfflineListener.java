/*
 * Turns device online and offline notifications into service starts and stops, handled one at a
 * time in arrival order. Each notification appends an ONLINE or OFFLINE token to a static queue
 * under the class lock and starts a new OfflineProcessor thread in the given group. Each thread
 * runs process, which also locks on the class, handles the oldest token and removes it. The
 * isOffline flag drops tokens that do not change the state, so offline, offline, online stops
 * services once and then starts them once.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.system.OfflineListener;
import jp.co.velralio.dsdk.system.OfflineMode;

/**
 * Listener for Offline Mode .
 */
public class DeviceOfflineListener implements OfflineListener{
    /**
     * Shared by all listeners and starts false, so an ONLINE token that arrives before any OFFLINE
     * only removes its queue entry.
     */
    private static boolean isOffline = false;
    private static Integer ONLINE = new Integer(1);
    private static Integer OFFLINE = new Integer(2);
    private ThreadGroup _tg;
    private static List _taskQueue = new ArrayList();
    
    public DeviceOfflineListener(ThreadGroup tg){
        _tg = tg;
    }

    /**
     * When device goes online
     */
    public synchronized void notifyOnline() {
        OfflineProcessor processor = new OfflineProcessor(this, _tg);
        synchronized (DeviceOfflineListener.class) {
            _taskQueue.add(ONLINE);
        }
        processor.start();
    }

    /**
     * When device goes offline.
     */
    public synchronized void notifyOffline(OfflineMode offlineMode) {
        // Only modes 1, 2 and 7 queue an OFFLINE token; other modes are ignored.
        int modeID = offlineMode.getMode();
        switch (modeID) {
        case 1:
        case 2:
        case 7:
            OfflineProcessor processor = new OfflineProcessor(this, _tg);
            synchronized (DeviceOfflineListener.class) {
                _taskQueue.add(OFFLINE);
            }
            processor.start();
        }
    }

    /**
     * Handles the oldest queued online/offline task.
     */
  private static synchronized void process() {
        // Each thread takes whichever token is oldest, so tokens are handled in queue order even
        // when threads run in a different order than they were started.
        if (_taskQueue.size() > 0) {
            Integer task = (Integer)_taskQueue.get(0);
            if (ONLINE.equals(task)) {
                try {
                    if (isOffline == true) {
                        Inspire.startService();
                        ((UnifiedClientImpl)UnifiedClientImpl.getInstance()).sendMessage(UnifiedClientConstants.LocalMessage.ONLINE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The flag is set and the token removed in finally, so a failed start still
                    // moves the state and the queue keeps advancing.
                    isOffline = false;
                    _taskQueue.remove(0);
                }
            } else if (OFFLINE.equals(task)) {
                try {
                    // On this path clients are told OFFLINE before services stop, whereas going
                    // online starts services before ONLINE is sent.
                    if (isOffline == false) {
                        ((UnifiedClientImpl)UnifiedClientImpl.getInstance()).sendMessage(UnifiedClientConstants.LocalMessage.OFFLINE);
                        Inspire.stopService();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isOffline = true;
                    _taskQueue.remove(0);
                }
            }
        }
  }
  
  private static class OfflineProcessor extends Thread {
      private final DeviceOfflineListener listener;

      private OfflineProcessor(DeviceOfflineListener listener, ThreadGroup tg) {
          super(tg, "OfflineProcessor");
          this.listener = listener;
      }

      public void run() {
          DeviceOfflineListener.process();
      }
}

}
