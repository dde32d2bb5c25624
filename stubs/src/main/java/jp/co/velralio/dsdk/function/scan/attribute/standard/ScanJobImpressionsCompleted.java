/*
 * Stand-in for the device SDK's scan attribute "ScanJobImpressionsCompleted" (pages scanned so far in a job); an integer attribute in the
 * javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.scan.attribute.ScanJobAttribute;

public final class ScanJobImpressionsCompleted implements ScanJobAttribute {

    private static final long serialVersionUID = 1L;

    private final int value;

    public ScanJobImpressionsCompleted(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof ScanJobImpressionsCompleted && ((ScanJobImpressionsCompleted) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public Class getCategory() {
        return ScanJobImpressionsCompleted.class;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
