/*
 * Stand-in for the device SDK's scan attribute "PdfProduceToolName" (PDF metadata text); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;

public final class PdfProduceToolName implements Attribute {

    private static final long serialVersionUID = 1L;

    private final String value;

    public PdfProduceToolName(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof PdfProduceToolName && String.valueOf(value).equals(String.valueOf(((PdfProduceToolName) o).value));
    }

    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    public Class getCategory() {
        return PdfProduceToolName.class;
    }

    public String toString() {
        return value;
    }
}
