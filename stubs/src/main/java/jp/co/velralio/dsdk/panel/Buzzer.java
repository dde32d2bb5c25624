/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Buzzer): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

/** A beep of the panel. A PC has no buzzer: play() does nothing. */
public class Buzzer {

    public Buzzer(Window window, Beep beep) {
    }

    public Buzzer(jp.co.velralio.dsdk.simplepanel.Window window, Beep beep) {
    }

    public void play() throws BuzzerExecutionException {
    }

    public static class Beep extends Enum {

        public static final Beep KEY_ACCEPT = new Beep("KEY_ACCEPT");
        public static final Beep KEY_REJECT = new Beep("KEY_REJECT");
        public static final Beep RELOAD = new Beep("RELOAD");
        public static final Beep PAPER_SET = new Beep("PAPER_SET");
        public static final Beep DIALOG_OPEN = new Beep("DIALOG_OPEN");
        public static final Beep WARNING_OPEN = new Beep("WARNING_OPEN");
        public static final Beep JOB_END = new Beep("JOB_END");

        protected Beep(String name) {
            super(name);
        }
    }
}
