package jp.co.velralio.dsdk.simplepanel.event;

/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.event): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
public interface KeyListener extends java.util.EventListener {
}
