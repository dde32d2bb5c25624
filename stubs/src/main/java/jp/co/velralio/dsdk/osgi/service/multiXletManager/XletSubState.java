/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.multiXletManager.XletSubState): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.multiXletManager;

/** Energy-save sub-states of a paused Xlet. */
public class XletSubState extends XletState {

    protected XletSubState(String name) {
        super(name);
    }
}
