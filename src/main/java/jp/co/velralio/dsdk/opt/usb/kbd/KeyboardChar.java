package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Keyboard character input.
 *
 */
public class KeyboardChar implements KeyboardInput {

	/**
	 * Holds one character as typed, after layout and lock state have been applied; a plain char,
	 * so one UTF-16 unit.
	 */
	private char c = 0x0;

    /**
     * Creates object of KeyboardChar.
     * @param c input character
     */
	public KeyboardChar(char c) {
		this.c = c;
	}

    /**
     * Gets input character.
     * @return input character
     */
	public char getChar() {
		return this.c;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return String.valueOf(c);
	}

}
