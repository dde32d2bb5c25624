/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.StructInfo): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/**
 * Byte positions of the members of the device's structures.
 */
public class StructInfo {

    public static int getMemberPosition(String structClass, String member) {
        if (MachineCompo.class.getName().equals(structClass) && "machine_destination".equals(member)) {
            return MachineCompo.DESTINATION;
        }
        throw new IllegalArgumentException("unknown member " + structClass + "." + member);
    }
}
