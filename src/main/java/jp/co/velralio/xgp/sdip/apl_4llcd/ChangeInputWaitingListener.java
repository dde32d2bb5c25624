/*
 * Responds to any lock event, whatever its code, by moving the scanner state machine to UI event
 * processing and straight back to scan idling.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.io.IOException;

import jp.co.velralio.xgp.common.uiparts4llcd.LockEventListener;

public class ChangeInputWaitingListener implements LockEventListener {
    
    /**
     * Switches the state machine to UI event processing, then back to scan idling.
    */
    public void changeLockEvent(int lockEvent) {
        try {
            ScannerAplStateMachine.getInstance().changeSate(
                    ScannerAplStateMachine.uiEventProcessing);
        } catch (Exception ce) {
            ce.printStackTrace();
            // If the first change fails, returning here skips the switch back to idling.
            return;
        }
        try {
            ScannerAplStateMachine.getInstance().changeSate(
                    ScannerAplStateMachine.scanIdling);
        } catch (IOException ce) {
            ce.printStackTrace();
        }
    }
}
