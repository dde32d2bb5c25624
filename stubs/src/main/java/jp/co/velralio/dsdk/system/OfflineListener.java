/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.OfflineListener): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

public interface OfflineListener extends java.util.EventListener {

    void notifyOffline(OfflineMode mode);

    void notifyOnline();
}
