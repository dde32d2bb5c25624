/*
 * Gives keyboard providers shared static helpers. One set turns a key name into a KeyboardInput
 * and passes it to a listener. Another tests key codes against fixed code ranges. An instance
 * method loads a properties file from the package of the runtime subclass.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.prov;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;

public class AbstractKeyboardProvider {

    /** KEY OF CAPSLOCK */
    protected static final byte KEY_CAPSLOCK = 0x39;
    /** KEY OF NUMLOCK */
    protected static final byte KEY_NUMLOCK = 0x53;

    /**
     * Resolves the name through getInput; a null name or one with no matching command sends no
     * event.
     */
    protected static void throwEvent(KeyboardListener listener, String c) {
        throwEvent(listener, getInput(c));
    }

    protected static void throwEvent(KeyboardListener listener, KeyboardInput input) {
        if (input != null) {
            try {
                // A RuntimeException from the listener is printed and swallowed so the caller
                // keeps running.
                listener.event(new KeyboardEvent(input));
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected static KeyboardInput getInput(String c) {
        if (c == null) {
            return null;
        }

        // A one-character string maps directly and three spelled names map to punctuation; any
        // other name goes to KeyboardCommand.getCommand.
        if (c.length() == 1) {
            return new KeyboardChar(c.charAt(0));
        } else if ("SLASH".equals(c)) {
            return new KeyboardChar('/');
        } else if ("BACKSLASH".equals(c)) {
            return new KeyboardChar('\\');
        } else if ("COLON".equals(c)) {
            return new KeyboardChar(':');
        } else {
            return KeyboardCommand.getCommand(c);
        }
    }

    protected static boolean exists(byte key, byte[] keys) {
        // Codes 0 and 1 count as present without looking at keys; any other code needs a non-null
        // array and is found by a linear scan.
        if (key == 0 || key == 1) {
            return true;
        }
        for (int i = 0; i < keys.length; i++) {
            if (key == keys[i]) {
                return true;
            }
        }
        return false;
    }

    protected static boolean isKeyboard(int key) {
        boolean ret = false;
        // The gaps here are the isKeypad ranges, so 0x53 (KEY_NUMLOCK) is keypad and 0x39
        // (KEY_CAPSLOCK) is keyboard.
        if ((key >= 0x04 && key <= 0x52) || (key >= 0x64 && key <= 0x66) || (key >= 0x68 && key <= 0x84)
                || (key >= 0x87 && key <= 0xA4) || (key >= 0xE0 && key <= 0xE7)) {
            ret = true;
        }
        return ret;
    }

    protected static boolean isKeypad(int key) {
        boolean ret = false;
        if ((key >= 0x53 && key <= 0x63) || key == 0x67 || (key >= 0x85 && key <= 0x86) || (key >= 0xB0 && key <= 0xB1)
                || (key >= 0xB6 && key <= 0xDD)) {
            ret = true;
        }
        return ret;
    }

    protected void loadProperty(Properties prop, String propertyName) throws IOException {
        InputStream inStream = null;
        try {
            // Uses the runtime class, so a subclass in package a.b asking for "x" reads
            // a/b/x.properties.
            String packageName = this.getPackageName(this.getClass());
            String path = packageName.replace('.', '/');

            inStream = this.getClass().getClassLoader()
                    .getResourceAsStream(path + '/' + propertyName + ".properties");
            // Unlike KeystrokeSetting, a missing resource makes load throw NullPointerException to
            // the caller.
            prop.load(inStream);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
    }
    private String getPackageName(Class<?> kclass) {
        String className = kclass.getName();
        int i = className.lastIndexOf('.');
        // Needs a class in a named package; with no dot, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return className.substring(0, i);
    }
}
