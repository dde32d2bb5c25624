package jp.co.velralio.dsdk.opt.usb.kbd.core.event;

/**
 * The keystroke event.
 */
public class KeystrokeEvent {
    /**
     * Holds the value of the modifier.
     */
    private byte modifier = 0x00;

    /**
     * Holds the value of the keycodes.
     */
    private byte[] keycode = null;

    /**
     * Constructor.
     */
    public KeystrokeEvent(byte modifier, byte[] keycode) {
        super();
        // A null keycode is rejected here, so getKeyCode never has to handle a missing array.
        if (keycode == null) {
            throw new IllegalArgumentException();
        }
        this.modifier = modifier;
        // The array is stored as given, so a caller that keeps a reference can still change it.
        this.keycode = keycode;
    }

    /**
     * Returns the modifier's value.
     *
     * @return Status of each modifier key.
     * 
     */
    public byte getModifier() {
        return this.modifier;
    }

    /**
     * Returns the keycode's value.
     *
     * @return A copy of the keycode array.
     * 
     */
    public byte[] getKeyCode() {
        try {
            // Each call returns a fresh copy, so callers cannot alter the stored keycodes.
            return keycode.clone();
        } catch (Throwable _x) {
            throw rethrow(_x);
        }
    }

    /**
     * Rethrows any throwable unchecked, without wrapping it, through the generic cast.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable _ex ) throws T {
        throw (T) _ex;
    }
}
