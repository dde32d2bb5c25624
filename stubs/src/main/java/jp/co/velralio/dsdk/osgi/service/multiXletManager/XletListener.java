/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.multiXletManager.XletListener): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.multiXletManager;

public interface XletListener extends java.util.EventListener {

    void process(XletEvent event);
}
