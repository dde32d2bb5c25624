/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.MachineCompo): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/**
 * The machine composition data. A PC-like device has destination 0 (monochrome machine).
 */
public class MachineCompo {

    static final int DESTINATION = 0;

    private static final MachineCompo instance = new MachineCompo();

    private final byte[] data = new byte[1];

    public static MachineCompo getInstance() {
        return instance;
    }

    public byte[] getMCompoByteData() {
        return (byte[]) data.clone();
    }
}
