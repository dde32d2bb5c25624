/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.extra.SoftKeyboardCloseOption): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel.extra;

import jp.co.velralio.dsdk.panel.SoftKeyboard;

/** Closes an open soft keyboard from the program's side (no key is sent). */
public class SoftKeyboardCloseOption {

    public static void close(SoftKeyboard keyboard) {
        if (keyboard != null && SoftKeyboard.getShown() == keyboard) {
            keyboard.cancelQuietly();
        }
    }
}
