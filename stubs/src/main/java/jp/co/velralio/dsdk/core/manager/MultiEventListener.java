/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.manager.MultiEventListener): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.manager;

/** Receives the device's raw events (ByteArrayEvent and others). */
public interface MultiEventListener extends java.util.EventListener {

    void exec(Object data);
}
