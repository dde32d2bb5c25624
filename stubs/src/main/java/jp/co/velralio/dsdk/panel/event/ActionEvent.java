/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.event.ActionEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel.event;

/** A touch on a button; the source is the button (or what the program names). */
public class ActionEvent extends java.util.EventObject {

    public ActionEvent(Object source) {
        super(source);
    }
}
