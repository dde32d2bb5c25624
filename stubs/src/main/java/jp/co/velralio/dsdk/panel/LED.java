/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.LED): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

/** The panel's LED. A PC has none: blink() does nothing. */
public class LED {

    public LED(Window window) {
    }

    public LED(jp.co.velralio.dsdk.simplepanel.Window window) {
    }

    public void setOperation(Operation operation) {
    }

    public void blink() throws LEDExecutionException {
    }

    public static class Operation extends Enum {

        public static final Operation GRN_ON = new Operation("GRN_ON");
        public static final Operation RED_ON = new Operation("RED_ON");

        protected Operation(String name) {
            super(name);
        }
    }
}
