/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.multiXletManager.XletEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.multiXletManager;

/** A change of an Xlet's state; the source is the new XletState. */
public class XletEvent extends java.util.EventObject {

    public XletEvent(Object source) {
        super(source);
    }
}
