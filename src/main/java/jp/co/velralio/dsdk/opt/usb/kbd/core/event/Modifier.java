/*
 * Decodes the modifier byte of a keyboard report: each static test masks one bit, left keys in the
 * low four bits (Ctrl 0x01, Shift 0x02, Alt 0x04, GUI 0x08) and right keys in the high four.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.event;

/**
 * Modifier information class.
 *  
 */
public class Modifier {
        /**
         * A byte argument is sign-extended to int, but only the low eight bits are tested, so
         * (byte)0x81 reports both left Ctrl and right GUI.
         */
        public static boolean leftCtrl(final int modifier) {return (modifier & 0x01) != 0;}
        public static boolean leftShift(final int modifier) {return (modifier & 0x02) != 0;}
        public static boolean leftAlt(final int modifier) {return (modifier & 0x04) != 0;}
        public static boolean leftGui(final int modifier) {return (modifier & 0x08) != 0;}
        public static boolean rightCtrl(final int modifier) {return (modifier & 0x10) != 0;}
        public static boolean rightShift(final int modifier) {return (modifier & 0x20) != 0;}
        public static boolean rightAlt(final int modifier) {return (modifier & 0x40) != 0;}
        public static boolean rightGui(final int modifier) {return (modifier & 0x80) != 0;}
}
