/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.ByteArrayEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/**
 * A raw device event: a type code and its data bytes.
 */
public class ByteArrayEvent {

    private final int type;

    private final byte[] data;

    public ByteArrayEvent(int type, byte[] data) {
        this.type = type;
        this.data = data == null ? new byte[0] : (byte[]) data.clone();
    }

    public int getType() {
        return type;
    }

    /** The data byte at a position, 0 past the end. */
    int get(int pos) {
        return pos < data.length ? data[pos] & 0xff : 0;
    }
}
