/*
 * Stand-in for the device SDK's base scan event (an EventObject).
 */
package jp.co.velralio.dsdk.function.scan.event;

import java.util.EventObject;

public class ScanEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ScanEvent(Object source) {
        super(source);
    }
}
