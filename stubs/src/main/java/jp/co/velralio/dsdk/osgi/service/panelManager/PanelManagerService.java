/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.panelManager.PanelManagerService): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.panelManager;

/** The device's panel manager service (only looked up by the Xlet starter). */
public class PanelManagerService {
}
