/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.xlet.Xlet): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.xlet;

/** An application the device's Xlet manager runs. */
public interface Xlet {

    void initXlet(XletContext context) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
