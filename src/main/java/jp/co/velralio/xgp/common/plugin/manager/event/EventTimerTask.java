package jp.co.velralio.xgp.common.plugin.manager.event;

import java.util.TimerTask;

/**
 * Periodic task of the event plug-in manager: ends the sessions that timed out.
 */
class EventTimerTask extends TimerTask {

    /** the manager whose sessions are checked */
    private final EventPluginManagement manager;

    EventTimerTask(EventPluginManagement manager) {
        this.manager = manager;
    }

    /**
     * Runs on the Timer's own thread at each period, so updateSession is called outside the thread
     * that scheduled this task.
     */
    public void run() {
        try {
            manager.updateSession();
        } catch (Exception e) {
            // A failed run must not cancel the timer; the next run checks again.
            e.printStackTrace();
        }
    }
}
