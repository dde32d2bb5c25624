package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

/**
 * Class to set the keyboard.
 * Class to access NUMLOCK / CAPSLOCK of the keyboard.
 * Its methods are synchronized. 
 */
public class KeyboardSetting {
	/**
	 * NUMLOCK setting.
	 */
	private boolean numLock 		= false;
	
	/**
	 * CAPSLOCK setting.
	 */
	private boolean capsLock 		= false;

	/**
	 * status of NUMLOCK before locking.
	 */
	private boolean previousNumLock = false;

	/**
	 * status of CAPSLOCK before locking.
	 */
	private boolean previousCapsLock = false;
	
	/**
	 * Constructor.
	 */
	KeyboardSetting(boolean numlock, boolean capslock) {
		super();
		this.numLock  = numlock;
		this.capsLock = capslock;
	}

	/**
	 * Lock status of NUM LOCK.
	 */
	private boolean isNumLockLocked = false;

	/**
	 * Lock status of CAPS LOCK.
	 */
	private boolean isCapsLockLocked = false;
	
	/**
	 * Key for unlocking NUM LOCK.
	 */
	private Object numLockKey = null;
	
	/**
	 * Key for unlocking CAPS LOCK.
	 */
	private Object capsLockKey = null;

	/**
	 * Method to set NUM LOCK. 
	 * @param numlock Set true if turning on NUM LOCK, and set false if turning off NUM LOCK.
	 * @return true in case of normal termination. false if locked.
	 */
	public synchronized boolean setNumLock(boolean numlock) {
		boolean ret = false;
		if(isNumLockLocked == false){
			this.numLock = numlock;
			ret = true;
		}
		return ret;
	}

	/**
	 * Method to confirm status of NUM LOCK.
	 * @return true if NUM LOCK setting is on.
	 */
	public synchronized boolean isNumLock() {
		return numLock;
	}

	/**
	 * Method to set CAPS LOCK. 
	 * @param capslock Set true if turning on CAPS LOCK, and set false if turning off CAPS LOCK
	 * @return true if normal termination. false if locked.
	 */
	public synchronized boolean setCapsLock(boolean capslock) {
		boolean ret = false;
		if(isCapsLockLocked == false){
			this.capsLock = capslock;
			ret = true;
		}
		return ret;
	}

	/**
	 * Method to check status of CAPS LOCK.
	 * @return true if CAPS LOCK is on.
	 */
	public synchronized boolean isCapsLock() {
		return capsLock;
	}

	/**
	 * Method to lock status of NUMLOCK.
	 * @param numlock value of NUM LOCK while locked
	 * @return key for unlocking in case of locking. null in case of no lock.
	 */
	synchronized Object lockNumLock(boolean numlock) {
		StringBuffer sb = null;
		Object key = null;
				
		// A second lock attempt while num lock is locked returns null and changes nothing.
		if(isNumLockLocked == false){
			// Saves the current value so unlockNumLock can restore it later.
			previousNumLock = this.numLock;
			
			this.numLock = numlock;
			isNumLockLocked = true;
			sb = new StringBuffer();
			sb.append("NL-");
			// The key is "NL-" followed by 32 random decimal digits.
			for(int i = 0; i < 32; i++){
				int cur = (int)(Math.random() * 10);
				sb.append(cur);
			}
			// Only this String instance unlocks, because unlock compares by reference and not by
			// equals.
			this.numLockKey = sb.toString();
			key = numLockKey;
		}
		
		return key;
	}

	/**
	 * Method to lock status of CAPSLOCK.
	 * @param capslock value of CAPS LOCK while locked
	 * @return key for unlocking in case of locking. null in case of no lock
	 */
	synchronized Object lockCapsLock(boolean capslock) {
		StringBuffer sb = null;
		Object key = null;
		
		// A second lock attempt while caps lock is locked returns null and changes nothing.
		if(isCapsLockLocked == false){
			// Saves the current value so unlockCapsLock can restore it later.
			previousCapsLock = this.capsLock;

			this.capsLock = capslock;
			isCapsLockLocked = true;
			sb = new StringBuffer();
			sb.append("CL-");
			for(int i = 0; i < 32; i++){
				int cur = (int)(Math.random() * 10);
				sb.append(cur);
			}
			// Only this String instance unlocks, because unlock compares by reference.
			this.capsLockKey = sb.toString();
			key = capsLockKey;
		}
		
		return key;
	}

	/**
	 * Method to unlock status of NUMLOCK.
	 * @param key Key for unlocking
	 * @return true if setting is changed for unlocking
	 */
	synchronized boolean unlockNumLock(Object key) {
		boolean ret = false;
		// Identity comparison: an equal string built elsewhere does not unlock.
		if (isNumLockLocked == true && key == numLockKey) {
			// Restores the value saved when the lock was taken, discarding the locked value.
			numLock = previousNumLock;
			isNumLockLocked = false;
			numLockKey = null;
			ret = true;
		}

		return ret;
	}

	/**
	 * Method to unlock status of CAPS LOCK.
	 * @param key Key for unlocking
	 * @return true if setting is changed for unlocking
	 */
	synchronized boolean unlockCapsLock(Object key) {
		boolean ret = false;
		// Identity comparison: an equal string built elsewhere does not unlock.
		if (isCapsLockLocked == true && key == capsLockKey) {
			// Restores the value saved when the lock was taken.
			capsLock = previousCapsLock;
			isCapsLockLocked = false;
			capsLockKey = null;
			ret = true;
		}

		return ret;
	}

	/**
	 * Method to obtain lock status of NUM LOCK
	 * @return true if NUM LOCK is locked
	 */
	public synchronized boolean isNumLockLocked() {
		return isNumLockLocked;
	}

	/**
	 * Method to obtain lock status of CAPSLOCK.
	 * @return true if CAPSLOCK is locked
	 */
	public synchronized boolean isCapsLockLocked() {
		return isCapsLockLocked;
	}

}
