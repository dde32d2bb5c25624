/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.ByteArrayEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/**
 * A raw device event: a type code and its data bytes. A PC raises none, so no instance is made.
 */
public class ByteArrayEvent {

    public int getType() {
        return 0;
    }

    /** The data byte at a position (there are none on a PC). */
    int get(int pos) {
        return 0;
    }
}
