/*
 * Stand-in for the device SDK's scan attribute "ScanSyncMode" (synchronised size mode); an integer attribute in the
 * javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;

public final class ScanSyncMode implements Attribute {

    private static final long serialVersionUID = 1L;

    private final int value;

    public ScanSyncMode(int value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof ScanSyncMode && ((ScanSyncMode) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public Class getCategory() {
        return ScanSyncMode.class;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
