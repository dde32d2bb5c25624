package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Keyboard input event.
 * 
 *
 */
public class KeyboardEvent {

	/**
	 * May be a KeyboardChar or a KeyboardCommand; the constructor does not check it, so null is
	 * stored as given.
	 */
	private KeyboardInput input = null;

    /**
     * Creates object of KeyboardEvent.
     * @param input keyboard input information
     */
	public KeyboardEvent(KeyboardInput input) {
		this.input = input;
	}

    /**
     * Gets keyboard input information.
     * @return keyboard input information
     */
	public KeyboardInput getInput() {
		return this.input;
	}

}
