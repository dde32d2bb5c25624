/*
 * Callback that Dispatcher invokes with each event object taken from its queue.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.util.event;

public interface Listener {
	public void exec(Object e);
}
