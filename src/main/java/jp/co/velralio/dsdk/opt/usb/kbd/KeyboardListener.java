package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Keyboard input event listener.
 * 
 *
 * @see KeyboardManager#addKeyboardListener
 */
public interface KeyboardListener {

	/**
     * Receives keyboard input event.
     * @param event keyboard input event
     */
	public void event(KeyboardEvent event);

}
