/*
 * Maps a keyboard language name to its USB keyboard layout value, falling back to US English when
 * the name is not known.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;

/**
 * USBキーボードのキーレイアウトを取得するクラスです。
 */
public class UsbKeyLayout {

    /** 言語セット */
    private static Map languageMap = null;

    /**
     * USBキーボードの言語セットからUSBキーボードの列挙値を返します。
     * @param key 言語セットのキー
     * @return 列挙値
     */
    public static KeyboardLanguage getKeyboardLanguage(String key){
    	
    	// The lookup map is filled on the first call and reused after that, keyed by each layout's
    	// own getLanguage text.
    	if( languageMap == null){
    	      	
	        languageMap = new HashMap();
	        languageMap.put( KeyboardLanguage.DUTCH.getLanguage(), KeyboardLanguage.DUTCH);
	        languageMap.put( KeyboardLanguage.ENGLISH_UK.getLanguage(), KeyboardLanguage.ENGLISH_UK);
	        languageMap.put( KeyboardLanguage.ENGLISH_US.getLanguage(), KeyboardLanguage.ENGLISH_US);
	        languageMap.put( KeyboardLanguage.FRENCH.getLanguage(), KeyboardLanguage.FRENCH);
	        languageMap.put( KeyboardLanguage.FRENCH_CANADA.getLanguage(), KeyboardLanguage.FRENCH_CANADA);
	        languageMap.put( KeyboardLanguage.GERMAN.getLanguage(), KeyboardLanguage.GERMAN);
	        languageMap.put( KeyboardLanguage.ITALIAN.getLanguage(), KeyboardLanguage.ITALIAN);
	        languageMap.put( KeyboardLanguage.JAPANESE.getLanguage(), KeyboardLanguage.JAPANESE);
	        languageMap.put( KeyboardLanguage.SPANISH.getLanguage(), KeyboardLanguage.SPANISH);
	        languageMap.put( KeyboardLanguage.SPANISH_LATINAMERICA.getLanguage(), KeyboardLanguage.SPANISH_LATINAMERICA);
    	}
    	
    	// A null or unknown key finds nothing and takes the else branch, because instanceof is
    	// false for a null result.
    	if( languageMap.get(key) instanceof KeyboardLanguage ){
    		
			KeyboardLanguage language = (KeyboardLanguage)languageMap.get(key);
            System.out.println("[SDK_F_UIPAT]USB Keyboard language = " + language.getLanguage());
    		
    		return language;
    	}else{
    		
    		System.out.println("[SDK_F_UIPAT]USB Keyboard language not found.");
            // Callers always receive a layout, never null.
            return KeyboardLanguage.ENGLISH_US;
    	}
    }
}
