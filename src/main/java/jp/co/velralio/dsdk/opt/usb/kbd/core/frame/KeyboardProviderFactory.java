/*
 * Looks up the KeyboardProvider that serves a given keyboard language.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;

/**
 * KeyboardProviderFactory
 */
public interface KeyboardProviderFactory {
	KeyboardProvider getProvider(KeyboardLanguage language);
}
