/*
 * Pairs a language choice with a KeyboardSetting it creates and owns, and passes every lock-state
 * call straight to that setting, so set and lock results follow its rules.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardContext;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;

/**
 * Keyboard context holding the language and lock settings.
 */
public class KeyboardContextImpl 	implements KeyboardContext {
	/**
	 * Language setting 
	 */
	private KeyboardLanguage	language 	= null;
	
	/**
	 * Keyboard setting 
	 */
	private KeyboardSetting	setting		= null;

	public KeyboardContextImpl(KeyboardLanguage lang, boolean numlock, boolean capslock) {
		super();
		this.language = lang;
		this.setting  = new KeyboardSetting(numlock, capslock);
	}
	
	public KeyboardLanguage getLanguage() {
		return language;
	}
	public boolean isCapsLock() {
		return setting.isCapsLock();
	}
	public boolean isNumLock() {
		return setting.isNumLock();
	}
	public boolean setCapsLock(boolean capslock) {
		return setting.setCapsLock(capslock);
	}
	/**
	 * A null language is ignored and the current one kept, although the constructor stores lang
	 * even when it is null.
	 */
	public void setLanguage(KeyboardLanguage lang) {
		if (null != lang) {
			this.language = lang;
		}
	}
	public boolean setNumLock(boolean numlock) {
		return setting.setNumLock(numlock);
	}

	/**
	 * Returns the setting's unlock key, or null if caps lock is already locked; while it is
	 * locked, setCapsLock returns false and changes nothing.
	 */
	public Object lockCapsLock(boolean capslock) {
		return setting.lockCapsLock(capslock);
	}

	public Object lockNumLock(boolean numlock) {
		return setting.lockNumLock(numlock);
	}

	/**
	 * Unlocks only when key is the very object lockCapsLock returned; the setting's success flag
	 * is not passed back to the caller.
	 */
	public void unlockCapsLock(Object key) {
		setting.unlockCapsLock(key);
	}
	
	public void unlockNumLock(Object key) {
		setting.unlockNumLock(key);
	}

	/**
	 * Returns the keyboard setting.
	 * @return setting - keyboard setting
	 */
	KeyboardSetting getSetting() {
		return setting;
	}
}
