/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.xlet.SaveEnergyMode): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.xlet;

/** An Xlet that follows the device into and out of energy save. */
public interface SaveEnergyMode {

    void suspend(XletSubStateEnum state) throws XletStateChangeException;

    void resumeActive(XletSubStateEnum state) throws XletStateChangeException;

    void resumePause(XletSubStateEnum state) throws XletStateChangeException;
}
