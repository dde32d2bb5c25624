/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.LocaleService): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.util.Locale;

/**
 * The device's language: the locales it offers are those of the JVM, and setting one sets the
 * JVM default and tells the system event listeners.
 */
public class LocaleService {

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static void setDefault(Locale locale) {
        Locale.setDefault(locale);
        SysEventManager.getInstance().fireChangeLocale(locale);
    }
}
