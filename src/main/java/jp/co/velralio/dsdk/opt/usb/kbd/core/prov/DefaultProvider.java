package jp.co.velralio.dsdk.opt.usb.kbd.core.prov;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.KeystrokeEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.Modifier;
import jp.co.velralio.dsdk.opt.usb.kbd.core.frame.KeyboardProvider;
import jp.co.velralio.dsdk.opt.usb.kbd.core.frame.KeyboardSetting;

public class DefaultProvider extends AbstractKeyboardProvider
	implements KeyboardProvider {
	
	private KeyboardSetting setting = null;
	private KeyboardListener listener = null;
	
	private Properties kbp = null;
	private Properties kbap = null;
	private Properties kbsp = null;
	private Properties kpp = null;
	private Properties kpnlp = null;
	private Properties capsp = null;
	
	private byte[] keycode = null;
	private DeadKeyContext deadkey = null;
	
	private boolean isAltGrEffective = false;
	private boolean isAltGrAndShiftEffective = false;
	private boolean isCapsLockSimilarToShift = false;
	private boolean isCapsLockEffectiveWithShift = false;
	private Map specialMapForCaps = null;
	private Map specialMapForCapsAndShift = null;
	private Map specialMapForAltGrAndShift = null;
	private char[] notDeadKeysWhenAltGr = null;
	private char[] notDeadKeysWhenNotAltGrAndShift = null;
	private char[] doNotCapsLockChars = null;
	
	private byte repeatByte = 0;
	private KeyboardInput repeatInput = null;
	
	void enableAltGr() {
		isAltGrEffective = true;
	}
	
	void enableAltGrAndShift() {
		isAltGrAndShiftEffective = true;
	}
	
	void enableCapsLockSimilarToShift() {
		isCapsLockSimilarToShift = true;
	}
	
	void enableCapsLockEffectiveWithShift() {
		isCapsLockEffectiveWithShift = true;
	}
	
	void setSpecialMapForCaps(Map specialMapForCaps) {
		this.specialMapForCaps = specialMapForCaps;
	}
	
	void setSpecialMapForCapsAndShift(Map specialMapForCapsAndShift) {
		this.specialMapForCapsAndShift = specialMapForCapsAndShift;
	}
	
	void setSpecialMapForAltGrAndShift(Map specialMapForAltGrAndShift) {
		this.specialMapForAltGrAndShift = specialMapForAltGrAndShift;
	}
	
	void setNotDeadKeysWhenAltGr(char[] chars) {
		notDeadKeysWhenAltGr = chars.clone();
	}
	
	void setNotDeadKeysWhenNotAltGrAndShift(char[] chars) {
		notDeadKeysWhenNotAltGrAndShift = chars.clone();
	}
	
	void setDoNotCapsLockChars(char[] chars) {
		doNotCapsLockChars = chars.clone();
	}
	
	public void initialize(KeyboardLanguage language, KeyboardSetting setting,
			KeyboardListener listener) {
		try {
			initProperties(language);
		} catch (IOException e) {
			throw new RuntimeException("Cannot load key-binding properties");
		}
		this.setting = setting;
		this.listener = listener;
		this.keycode = new byte[0];
		Map deadKeyMap = getDeadKeyMap(language);
		if (deadKeyMap != null) {
			deadkey = new DeadKeyContext(deadKeyMap);
		}
	}

	public void destroy() {
		this.setting = null;
		this.listener = null;
		this.kbp = null;
		this.kbap = null;
		this.kbsp = null;
		this.kpp = null;
		this.kpnlp = null;
		this.capsp = null;
		this.keycode = null;
		this.deadkey = null;
	}

	public void event(KeystrokeEvent event) {
		
		byte modifier = event.getModifier();
		boolean leftShift = Modifier.leftShift(modifier);
		if (! leftShift) {
			leftShift = Modifier.rightShift(modifier);
		}
		boolean rightAlt = Modifier.rightAlt(modifier);
		boolean numLock = setting.isNumLock();
		boolean capsLock = setting.isCapsLock();
		boolean numLockLocked = setting.isNumLockLocked();
		boolean capsLockLocked = setting.isCapsLockLocked();
		
		byte[] keyCode = event.getKeyCode();
		// For each of the keys currently pressed
		for (int i = 0; i < keyCode.length; i++) {
			byte keyByte = keyCode[i];
			// If the key was already pressed before, don't process it again
			if (exists(keyByte, this.keycode)) {
				continue;
			}
			// If CapsLock or Shift+CapsLock was pressed
			if (keyCode[i] == KEY_CAPSLOCK) {
				// If CapsLock alone toggles CapsLock
				if (! isCapsLockEffectiveWithShift) {
					if (! capsLockLocked) {
						capsLock = ! capsLock;
						this.setting.setCapsLock(capsLock);
					}
					this.throwEvent(this.listener,
						this.getInput("CAPSLOCK"));
				}
				// If only Shift+CapsLock toggles CapsLock 
				else {
					if (leftShift) {
						if (! capsLockLocked) {
							capsLock = ! capsLock;
							this.setting.setCapsLock(capsLock);
						}
						this.throwEvent(this.listener,
							this.getInput("CAPSLOCK"));
					}
				}
			}
			// If NumLock was pressed
			else if (keyByte == KEY_NUMLOCK) {
				if (! numLockLocked) {
					numLock = ! numLock;
					this.setting.setNumLock(numLock);
				}
				this.throwEvent(this.listener, this.getInput("NUMLOCK"));
			}
			// If other keys were pressed
			else {
				// String value of the processing input key
				String s = null;
				// Treat the key code as an unsigned value
				int code = keyByte & 0xFF;
				// If a Numpad key was pressed
				if (isKeypad(code)) {
					// If NumLock is on
					if (numLock) {
						// Use Numpad NumLock property
						s = this.kpnlp.getProperty(String.valueOf(code));
					}
					// If NumLock is off
					else {
						// Use Numpad property
						s = this.kpp.getProperty(String.valueOf(code));
					}
				}
				// If a general Keyboard key was pressed
				else if (isKeyboard(code)) {
					// If AltGr is pressed and the keyboard supports AltGr
					if (rightAlt && this.isAltGrEffective) {
						// In case Shift is not pressed or AltGr+Shift is
						// supported in this keyboard
						if (this.isAltGrAndShiftEffective || (! leftShift)) {
							// Use AltGr property
							s = this.kbap.getProperty(String.valueOf(code));
						}
						// In case AltGr+Shift is pressed and supported for
						// this keyboard (English UK keyboard only)
						if (this.isAltGrAndShiftEffective && leftShift) {
							if (this.specialMapForAltGrAndShift != null) {
								// Use specialized map
								s = (String)this.specialMapForAltGrAndShift
									.get(new Integer(code));
							} else {
								// Perform CapsLock operation to AltGr property
								s = doCapsLock(s);
							}
						}
					}
					// In case AltGr is not pressed or expected or supported
					// in this keyboard
					else {
						// If Shift is pressed and CapsLock and Shift work
						// independently (every keyboard but French and German)
						if ((leftShift && (! this.isCapsLockSimilarToShift)) 
							// If exactly one of Shift and CapsLock is active
							// and they work similarly (French and German
							// keyboards only)
							|| ((leftShift ^ capsLock)
							&& this.isCapsLockSimilarToShift)) {
							// Use Shift property
							s = this.kbsp.getProperty(String.valueOf(code));
							// If CapsLock is on
							if (capsLock) {
								// If the keyboard specifies special keymap
								// for CapsLock (French and German keyboards
								// only)
								if (this.specialMapForCaps != null) {
									String sp = (String)this.specialMapForCaps
										.get(new Integer(code));
									// If a key corresponding to the processing
									// key is defined in this map
									if (sp != null) {
										// The definition of the processing key
										// is forced
										s = sp;
									}
								}
							}
						}
						// Otherwise
						else {
							// Use basic property
							s = this.kbp.getProperty(String.valueOf(code));
							// If
							// a) CapsLock is on
							// b) CapsLock and Shift work similarly
							//    (French and German keyboards only)
							// c) this keyboard specifies special keymap for
							//    CapsLock+Shift (French and German keyboards
							//    only)
							if (capsLock && this.isCapsLockSimilarToShift
								&& this.specialMapForCapsAndShift != null) {
								String sp =
									(String)this.specialMapForCapsAndShift
									.get(new Integer(code));
								// If a key corresponding to the processing
								// key is defined in this map
								if (sp != null) {
									// The definition of the processing key
									// is forced
									s = sp;
								}
							}
						}
					}
				}
				// If CapsLock is on and CapsLock works independently
				// (i.e., every keyboard but French and German)
				if (capsLock && (! this.isCapsLockSimilarToShift)) {
					// If the character is not excluded from CapsLock
					// conversion
					if (! doNotCapsLock(s)) {
						// Perform CapsLock operation
						s = doCapsLock(s);
					}
				}
				
				// Convert the key definition String to KeyboardInput
				KeyboardInput input = this.getInput(s);
				
				// If this keyboard provides DeadKey operations
				if (this.deadkey != null) {
					// If the pressed key corresponds to an input
					if (input != null) {
						// If the pressed key corresponds to a character
						if (input instanceof KeyboardChar) {
							// Original input value of the pressed key
							char c = ((KeyboardChar)input).getChar();
							// Whether the key has already been handled
							boolean isHandled = false;
							// If AltGr is pressed and some characters bypass
							// DeadKey handling when AltGr is pressed
							if (rightAlt && (this.notDeadKeysWhenAltGr
								!= null)) {
								for (int k =
									0; k < this.notDeadKeysWhenAltGr.length;
									k++) {
									// If the pressed key corresponds to
									// the character which should be pressed
									// without DeadKey effect
									if (c == this.notDeadKeysWhenAltGr[k]) {
										// If DeadKey is already pressed
										if (this.deadkey.getState()) {
											this.throwEvent(this.listener,
												String.valueOf(this.deadkey
												.getActualKey()));
											this.deadkey.clear();
										}
										// Output this character
										this.throwEvent(this.listener, input);
										// The key has been handled
										isHandled = true;
										break;
									}
								}
							}
							// If AltGr is not pressed and Shift is pressed and
							// some characters bypass DeadKey handling in
							// that case
							if ((!rightAlt) && leftShift && (this
								.notDeadKeysWhenNotAltGrAndShift != null)) {
								for (int k = 0;
									k < this.notDeadKeysWhenNotAltGrAndShift
									.length; k++) {
									// If the pressed key corresponds to
									// the character which should be pressed
									// without DeadKey effect
									if (c
										== this.notDeadKeysWhenNotAltGrAndShift
										[k]) {
										// If DeadKey is already pressed
										if (this.deadkey.getState()) {
											this.throwEvent(this.listener,
												String.valueOf(this.deadkey
												.getActualKey()));
											this.deadkey.clear();
										}
										// Output this character
										this.throwEvent(this.listener, input);
										// The key has been handled
										isHandled = true;
										break;
									}
								}
							}
							// If the key was not handled above
							if (! isHandled) {
								// If a DeadKey is already pressed
								if (this.deadkey.getState()) {
									// Get the compound character corresponding
									// to the actual pressed key
									char compkey = this.deadkey
										.getCombinatedKey(c);
									// If the special key combination was found
									if (compkey != 0) {
										// Throw it as a KeystrokeEvent
										this.throwEvent(this.listener,
											String.valueOf(compkey));
										// All the DeadKey context is purged
										this.deadkey.clear();
									}
									// If the special key combination was not
									// matched
									else {
										// Throw the DeadKey character first
										this.throwEvent(this.listener,
											String.valueOf(this.deadkey
											.getActualKey()));
										// All the DeadKey context is purged
										this.deadkey.clear();
										// Throw current key input
										this.throwEvent(this.listener, input);
									}
								}
								// If the pressed key is not a DeadKey
								else if (! this.deadkey.setState(c)) {
									// Throw as a KeystrokeEvent
									this.throwEvent(this.listener, input);
								}
							}
						}
						// If the pressed key corresponds to a KeyboardCommand
						else if (input instanceof KeyboardCommand) {
							// If a DeadKey is already pressed
							if (this.deadkey.getState()) {
								KeyboardCommand command =
									(KeyboardCommand)input;
								// If Space key is pressed
								if (command == KeyboardCommand.SPACE) {
									// Throw the DeadKey character first
									this.throwEvent(this.listener,
										String.valueOf(this.deadkey
										.getActualKey()));
									// All the DeadKey context is purged
									this.deadkey.clear();
								}
								// If Backspace key is pressed
								else if (command == KeyboardCommand.BACKSPACE) {
									// Clear the DeadKey context discarding the
									// DeadKey
									this.deadkey.clear();
								}
								// If Carriage return key is pressed
								else if (command == KeyboardCommand.ENTER) {
									// Throw the DeadKey character first
									this.throwEvent(this.listener,
										String.valueOf(this.deadkey
										.getActualKey()));
									// All the DeadKey context is purged
									this.deadkey.clear();
									// Then throw the Carriage return itself
									this.throwEvent(this.listener, input);
								}
								// Any other command is thrown, keeping the
								// DeadKey
								else {
									this.throwEvent(this.listener, input);
								}
							}
							// If DeadKey is not pressed, simply throw the
							// KeyboardCommand
							else {
								// Throw as a KeystrokeEvent
								this.throwEvent(this.listener, input);
							}
						}
					}
				}
				// If this keyboard does not provide DeadKey operation,
				// simply throw the key input
				else {
					// Throw as a KeystrokeEvent
					this.throwEvent(this.listener, input);
				}
				if (input != null) {
					// Memorize the key-code and input object for repetition of
					// this key
					this.repeatByte = keyByte;
					this.repeatInput = input;
				}
			}
		}
		
		this.keycode = keyCode;
	}	
	
	public void repeat(KeystrokeEvent event) {
		if (this.repeatByte != 0) {
			if (this.exists(
				this.repeatByte, event.getKeyCode())) {
				this.throwEvent(this.listener, this.repeatInput);
			} else {
				this.repeatByte = 0;
				this.repeatInput = null;
			}
		}
	}
	
	private boolean doNotCapsLock(String s) {
		boolean result = false;
		// If the definition String is a single character which is listed
		// as excluded from CapsLock conversion
		if (s != null && s.length() == 1
			&& this.doNotCapsLockChars != null) {
			for (int i = 0; i < this.doNotCapsLockChars.length; i++) {
				if (s.charAt(0) == this.doNotCapsLockChars[i]) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private String doCapsLock(String s) {
		// In case that the definition String is not null
		if (s != null) {
			String p = this.capsp.getProperty(s);
			// If the definition value has a CapsLock property
			if (p != null) {
				// The definition is forced
				s = p;
			}
		}
		return s;
	}
	
	private void initProperties(KeyboardLanguage language) throws IOException {
		if (KeyboardLanguage.DUTCH.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.ENGLISH_US.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.FRENCH.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
		} else if (KeyboardLanguage.FRENCH_CANADA.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.GERMAN.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
		} else if (KeyboardLanguage.ITALIAN.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.JAPANESE.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.SPANISH.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.SPANISH_LATINAMERICA.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else if (KeyboardLanguage.ENGLISH_UK.equals(language)) {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbap = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		} else {
			this.loadProperty(kbp = new Properties(), "");
			this.loadProperty(kbsp = new Properties(), "");
			this.loadProperty(kpp = new Properties(), "");
			this.loadProperty(kpnlp = new Properties(), "");
			this.loadProperty(capsp = new Properties(), "caps");
		}
	}
	
	private Map getDeadKeyMap(KeyboardLanguage language) {
		Map map = new HashMap();
		if (KeyboardLanguage.DUTCH.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('´'), DeadKeyContext.get('´'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
			map.put(new Character('¨'), DeadKeyContext.get('¨'));
			map.put(new Character('~'), DeadKeyContext.get('~'));
			map.put(new Character('¸'), DeadKeyContext.get('¸'));
		} else if (KeyboardLanguage.FRENCH.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
			map.put(new Character('¨'), DeadKeyContext.get('¨'));
			map.put(new Character('~'), DeadKeyContext.get('~'));
		} else if (KeyboardLanguage.FRENCH_CANADA.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('´'), DeadKeyContext.get('´'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
			map.put(new Character('¨'), DeadKeyContext.get('¨'));
			map.put(new Character('¸'), DeadKeyContext.get('¸'));
		} else if (KeyboardLanguage.GERMAN.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('´'), DeadKeyContext.get('´'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
		} else if (KeyboardLanguage.SPANISH.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('´'), DeadKeyContext.get('´'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
			map.put(new Character('¨'), DeadKeyContext.get('¨'));
			map.put(new Character('~'), DeadKeyContext.get('~'));
			map.put(new Character('¸'), DeadKeyContext.get('¸'));
		} else if (KeyboardLanguage.SPANISH_LATINAMERICA.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('´'), DeadKeyContext.get('´'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
			map.put(new Character('¨'), DeadKeyContext.get('¨'));
		} else if (KeyboardLanguage.ENGLISH_UK.equals(language)) {
			map.put(new Character('^'), DeadKeyContext.get('^'));
			map.put(new Character('´'), DeadKeyContext.get('´'));
			map.put(new Character('`'), DeadKeyContext.get('`'));
			map.put(new Character('¨'), DeadKeyContext.get('¨'));
			map.put(new Character('~'), DeadKeyContext.get('~'));
		}
		// If no DeadKey mapping is defined
		if (map.size() == 0) {
			// DeadKey-context is not needed
			map = null;
		}
		return map;
	}
	
}
