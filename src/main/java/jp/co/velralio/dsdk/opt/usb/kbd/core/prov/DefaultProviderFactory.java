/*
 * Builds a DefaultProvider for a keyboard language and sets the flags and per-key override maps
 * that DefaultProvider.event reads when it turns key codes into input. The returned provider is
 * not yet ready: its initialize method must still be called to load the property tables and the
 * DeadKey context. Languages with no branch here, such as English US, get a provider with every
 * flag off and no override maps.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.prov;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.opt.usb.kbd.core.frame.KeyboardProvider;
import jp.co.velralio.dsdk.opt.usb.kbd.core.frame.KeyboardProviderFactory;

public class DefaultProviderFactory implements KeyboardProviderFactory {
	
	public KeyboardProvider getProvider(KeyboardLanguage language) {
	
		DefaultProvider provider = new DefaultProvider();
		if (KeyboardLanguage.FRENCH.equals(language)) {
			provider.enableAltGr();
			provider.enableCapsLockSimilarToShift();
			provider.setNotDeadKeysWhenAltGr(new char[] {});
			// Keys are unsigned key codes boxed as Integer, matching the lookup in event. This map
			// is used only while CapsLock is on and exactly one of Shift and CapsLock is active; a
			// listed key replaces its Shift table value, and other keys keep theirs.
			Map capsMap = new HashMap();
			capsMap.put(new Integer(0x35), String.valueOf('²'));
			capsMap.put(new Integer(0x64), String.valueOf('<'));
			provider.setSpecialMapForCaps(capsMap);
			// Used while CapsLock and Shift are both active, replacing the base table value for
			// listed keys.
			Map capsAndShiftMap = new HashMap();
			capsAndShiftMap.put(new Integer(0x35), "NONE");
			capsAndShiftMap.put(new Integer(0x64), String.valueOf('>'));
			provider.setSpecialMapForCapsAndShift(capsAndShiftMap);
		} else if (KeyboardLanguage.FRENCH_CANADA.equals(language)) {
			provider.enableAltGr();
		} else if (KeyboardLanguage.GERMAN.equals(language)) {
			provider.enableAltGr();
			provider.enableCapsLockSimilarToShift();
			Map capsMap = new HashMap();
			capsMap.put(new Integer(0x2E), String.valueOf('´'));
			capsMap.put(new Integer(0x35), String.valueOf('^'));
			capsMap.put(new Integer(0x38), String.valueOf('-'));
			capsMap.put(new Integer(0x64), String.valueOf('<'));
			provider.setSpecialMapForCaps(capsMap);
			Map capsAndShiftMap = new HashMap();
			capsAndShiftMap.put(new Integer(0x2E), String.valueOf('`'));
			capsAndShiftMap.put(new Integer(0x35), String.valueOf('°'));
			capsAndShiftMap.put(new Integer(0x38), String.valueOf('_'));
			capsAndShiftMap.put(new Integer(0x64), String.valueOf('>'));
			provider.setSpecialMapForCapsAndShift(capsAndShiftMap);
		} else if (KeyboardLanguage.DUTCH.equals(language)) {
			provider.enableAltGr();
		} else if (KeyboardLanguage.SPANISH.equals(language)) {
			provider.enableAltGr();
		} else if (KeyboardLanguage.SPANISH_LATINAMERICA.equals(language)) {
			provider.enableAltGr();
		} else if (KeyboardLanguage.ITALIAN.equals(language)) {
			provider.enableAltGr();
			provider.setDoNotCapsLockChars(new char[] {});
			Map altGrAndShiftMap = new HashMap();
			altGrAndShiftMap.put(new Integer(0x2F), String.valueOf('{'));
			altGrAndShiftMap.put(new Integer(0x30), String.valueOf('}'));
			provider.setSpecialMapForAltGrAndShift(altGrAndShiftMap);
		} else if (KeyboardLanguage.JAPANESE.equals(language)) {
			// With this flag, CapsLock toggles only when pressed with Shift; CapsLock alone does
			// nothing.
			provider.enableCapsLockEffectiveWithShift();
		} else if (KeyboardLanguage.ENGLISH_UK.equals(language)) {
			provider.enableAltGr();
			// With AltGr and Shift held, event reads the AltGr table first. With no special map
			// set, as here, it then runs the result through the caps table.
			provider.enableAltGrAndShift();
			provider.setNotDeadKeysWhenNotAltGrAndShift(new char[] {});
		}
		return provider;
	}
	
}
