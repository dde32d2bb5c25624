/*
 * Stand-in for the device SDK's scan attribute "PdfCreateToolName" (PDF metadata text); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;

public final class PdfCreateToolName implements Attribute {

    private static final long serialVersionUID = 1L;

    private final String value;

    public PdfCreateToolName(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof PdfCreateToolName && String.valueOf(value).equals(String.valueOf(((PdfCreateToolName) o).value));
    }

    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    public Class getCategory() {
        return PdfCreateToolName.class;
    }

    public String toString() {
        return value;
    }
}
