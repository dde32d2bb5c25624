package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Operation interface for keyboard state and context.
 * 
 *
 */
public interface KeyboardContext {

    /**
     * Returns current keyboard language.
     * @return keyboard language
     */
	public KeyboardLanguage getLanguage();

    /**
     * Sets keyboard language.
     * @param language keyboard language
     */
	public void setLanguage(KeyboardLanguage language);

	/**
     * Gets current NumLock state.
     * @return true: enabled (ON state), false: disabled (OFF state)
     */
	public boolean isNumLock();

	/**
     * Sets NumLock state.
     * @param on true: enabled (ON state), false: disabled (OFF state)
     * @return true: succeeded, false: failed
     */
	public boolean setNumLock(boolean on);

	/**
     * Locks NumLock key state.
     *
     * If locked with true, just after it becomes pass-out status,
     * keyboard key input can not be received, and NumLock key is inverted and unlocked.
     *
     * If locked with false, just after it becomes active status,
     * keyboard key input can not be received, and NumLock key is inverted and unlocked.
     * 
     * @param pass active status or pass-out status
     * @return lock object Specifies it when unlocking
     */
	public Object lockNumLock(boolean pass);

	/**
     * Unlocks NumLock key state.
     * @param lock specified when locking
     */
	public void unlockNumLock(Object lock);

	/**
     * Gets current CapsLock state.
     * @return true: enabled (ON state), false: disabled (OFF state)
     */
	public boolean isCapsLock();

	/**
     * Sets CapsLock state.
     * @param on true: enabled (ON state), false: disabled (OFF state)
     * @return true: succeeded, false: failed
     */
	public boolean setCapsLock(boolean on);

	/**
     * Locks CapsLock key state.
     *
     * If locked with true, just after it becomes pass-out status,
     * keyboard key input can not be received, and CapsLock key is inverted and unlocked.
     *
     * If locked with false, just after it becomes active status,
     * keyboard key input can not be received, and CapsLock key is inverted and unlocked.
     * 
     * @param pass active status or pass-out status
     * @return lock object Specifies it when unlocking
     */
	public Object lockCapsLock(boolean pass);

	/**
     * Unlocks CapsLock key state.
     * @param lock specified when locking
     */
	public void unlockCapsLock(Object lock);
	
}
