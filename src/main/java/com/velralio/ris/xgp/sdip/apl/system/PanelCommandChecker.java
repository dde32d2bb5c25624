/*
 * Watches key presses on the root window and matches them against key sequences. When a sequence
 * completes while the standard functions are locked and no normal user is logged in, it unlocks
 * them and starts a timer that locks them again after releaseTime milliseconds. start attaches the
 * single listener, addCommand and updateCustomCommand supply the sequences, and stop detaches the
 * listener and cancels any pending relock. All state is static and guarded by the class monitor.
 * The key handler and the timer task both take that monitor before IcelandManager.class, so the
 * two locks are acquired in the same order.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * does check panel operation and do something for it
 */
public class PanelCommandChecker implements KeyListener {

    /**
     * Non-null exactly while the listener is attached, which makes start and stop idempotent.
     */
    private static PanelCommandChecker instance = null;
    /**
     * Delay in milliseconds before the relock. It is read each time a timer is scheduled, so a
     * change applies from the next unlock on.
     */
    private static long releaseTime = 15000L; //15 sec
    private static PanelCommand releaseCommand = null;
    /**
     * Raw list of PanelCommand objects. Each key press is offered to these in insertion order,
     * before releaseCommand.
     */
    private static List commands = new ArrayList();
    /**
     * Holds the pending relock timer, which is replaced on each unlock so at most one relock is
     * scheduled.
     */
    private static Timer releaseTimer = null;

    private PanelCommandChecker() {
    }

    public static void setReleaseTime(final long time) {
        // Zero or negative values are ignored and the previous delay is kept.
        if (time > 0) {
            releaseTime = time;
        }
    }

    public static void start() {
        synchronized (PanelCommandChecker.class) {
            if (instance != null) {
                return;
            }
            // If getRootWindow throws, instance stays null and a later start can retry.
            try {
                Component c = XGPSystem.getRootWindow();
                instance = new PanelCommandChecker();
                c.addKeyListener(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stop() {
        synchronized (PanelCommandChecker.class) {
            if (instance == null) {
                return;
            }
            try {
                Component c = XGPSystem.getRootWindow();
                c.removeKeyListener(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cancels any pending relock, so the functions keep whatever lock state they had when
            // stop ran.
            cancelTimer();
            instance = null;
        }
    }

    public static void addCommand(final PanelCommand cmd) {
        synchronized (PanelCommandChecker.class) {
            commands.add(cmd);
        }
    }
    
    /**
     * Reads the release sequence from the setting. When the setting is missing or cannot be
     * parsed, the admin default is used instead, so releaseCommand is non-null after this call.
     */
    public static void updateCustomCommand() {
        String cmdStr = GCAdapter.getStringWithFullId("mfp.panellock.release.key");
        Log.log(PanelCommandChecker.class, "updateCommand : " + cmdStr);
        PanelCommand cmd = null;
        cmd = parseCommand(cmdStr);


        if (cmd != null) {
            Log.log(PanelCommandChecker.class, "Command customized");
            releaseCommand = cmd;
        } else {
            releaseCommand = new PanelCommand(PanelCommand.ADMIN_DEFAULT);
        }
    }

    public static void removeCommands() {
        synchronized (PanelCommandChecker.class) {
            commands.clear();
            // After this, key presses match nothing until commands are added or
            // updateCustomCommand runs again.
            releaseCommand = null;
        }
    }

    private static PanelCommand parseCommand(final String cmdStr) {
        // Accepts strings of 1 to 8 characters; null, empty, or 9 or more characters yields null.
        if (cmdStr == null || 0 >= cmdStr.length() || 9 <= cmdStr.length()) {
            return null;
        }
        int[] keys = new int[cmdStr.length()];
        try {
            for (int i = 0; i < keys.length; i++) {
                char keyChar = cmdStr.charAt(i);
                switch (keyChar) {
                case '0':
                    keys[i] = 0;
                    break;
                case '1':
                    keys[i] = 1;
                    break;

                case '2':
                    keys[i] = 2;
                    break;
                case '3':
                    keys[i] = 3;
                    break;
                case '4':
                    keys[i] = 4;
                    break;
                case '5':
                    keys[i] = 5;
                    break;
                case '6':
                    keys[i] = 6;
                    break;
                case '7':
                    keys[i] = 7;
                    break;

                case '8':
                    keys[i] = 8;
                    break;
                case '9':
                    keys[i] = 9;
                    break;
                // '#' maps to key code 11 and digits map to their own value, so "12#" gives {1, 2,
                // 11}.
                case '#':
                    keys[i] = 11;
                    break;
                default:
                    // Any other character aborts parsing and is caught below, so "12A" returns
                    // null.
                    throw new IllegalArgumentException();
                }
            }
            return new PanelCommand(keys);
        } catch (IllegalArgumentException e) {
            ;
        }
        return null;
    }

    private static void checkCommand(final PanelCommand cmd, final int key) {
    	try {
    		// Acts only when input reports the sequence complete. It then also requires the
    		// Iceland API class to be loadable, no normal user logged in and the standard
    		// functions locked.
    		if( cmd.input(key) ) {
            	if( !XGPSystem.isClassAvailable(icelandAPI) ) return;
                synchronized( IcelandManager.class ) {
                    if( !IcelandAutheUtil.isLoggedInNormalUser() ) {
                        if( XGPLockMachineState.isStdFuncLocked() ) {
                            Log.log(PanelCommandChecker.class, "UNLOCK PANEL RELEASE AND TIMER START");
        		                XGPLockMachineState.unlockStdFunc();		
                            // Cancelling first means a repeated release restarts the full delay,
                            // rather than letting an earlier timer relock sooner.
                            cancelTimer();
                          releaseTimer = new Timer();
                          releaseTimer.schedule(new ReleaseTimerTask(), releaseTime);
                       }
                    }
                }
    		}
        } catch (IllegalArgumentException e) {
        	// invalid input is ignored
        }
    }

    /**
     * 画面からのキー(ボタン)入力をハンドリングします
     */
    public void keyPressed(final KeyEvent e) {
        final int key = e.getKeyCode();
        synchronized (PanelCommandChecker.class) {
            for (int i = 0; i < commands.size(); i++) {
                PanelCommand pc = (PanelCommand) commands.get(i);
                checkCommand(pc, key);
            }
            if (releaseCommand != null) {
                checkCommand(releaseCommand, key);
            }
        }
    }

    public void keyReleased(final KeyEvent e) {
        // nothing
    }

    public void keyTyped(final KeyEvent e) {
        // nothing
    }

    private static void cancelTimer() {
        if (releaseTimer != null) {
            releaseTimer.cancel();
            releaseTimer = null;
        }
    }

    /**
     * locks the panel again when the release time has elapsed
     */
    private static final class ReleaseTimerTask extends TimerTask {
        /**
         * Runs on the timer thread. It relocks only when no normal user is logged in, the server
         * is registered and the update-profile dialog is closed. Otherwise the functions stay
         * unlocked and releaseTimer keeps its reference.
         */
        public final void run() {
        	synchronized (PanelCommandChecker.class) {
                synchronized( IcelandManager.class ) {
                    if( !IcelandAutheUtil.isLoggedInNormalUser() ) {
               	        if( XGPSystem.isRegisteredServer() && ! DialogUtils.isOpenUpdateProfileDialog() ) {
                            Log.log(PanelCommandChecker.class, "TIMER END AND LOCK PANEL RELEASE");
                            XGPLockMachineState.lockStdFunc();
                            releaseTimer = null;
                        } 
                    }
                }
            }
        }
    }
    
    private static final String icelandAPI = "com.velralio.iceland.embedded.api.Iceland";
}
