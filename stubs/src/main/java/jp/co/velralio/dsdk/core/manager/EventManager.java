/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.manager.EventManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.manager;

/**
 * The device's raw event queue: listeners are registered under a handle. A PC raises no events,
 * so none is ever handed to them.
 */
public class EventManager {

    public static void add(Object handle, MultiEventListener listener) {
    }

    public static void remove(Object handle, MultiEventListener listener) {
    }

    public static void destroy(Object handle) {
    }
}
