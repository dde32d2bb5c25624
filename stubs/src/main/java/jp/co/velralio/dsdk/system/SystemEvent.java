/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.SystemEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

/**
 * A device system event; the source is the product ID (owner request) or the locale name
 * (locale change).
 */
public class SystemEvent extends java.util.EventObject {

    public SystemEvent(Object source) {
        super(source);
    }
}
