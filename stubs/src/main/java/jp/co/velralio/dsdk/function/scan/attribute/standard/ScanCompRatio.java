/*
 * Stand-in for the device SDK's scan attribute "ScanCompRatio" (JPEG compression ratio); an integer attribute in the
 * javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;

public final class ScanCompRatio implements Attribute {

    private static final long serialVersionUID = 1L;

    private final short value;

    public ScanCompRatio(short value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof ScanCompRatio && ((ScanCompRatio) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public Class getCategory() {
        return ScanCompRatio.class;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
