/*
 * Stand-in for the device SDK's scan attribute "ScanCompression" (compression); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanCompression extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanCompression NON = new ScanCompression(0);
    public static final ScanCompression MH = new ScanCompression(1);
    public static final ScanCompression MR = new ScanCompression(2);
    public static final ScanCompression MMR = new ScanCompression(3);
    public static final ScanCompression JPEG = new ScanCompression(4);
    public static final ScanCompression JPG = new ScanCompression(5);
    public static final ScanCompression JBIG2 = new ScanCompression(6);
    public static final ScanCompression HCPDF = new ScanCompression(7);
    public static final ScanCompression RICOH_ORIGINAL = new ScanCompression(8);

    protected ScanCompression(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanCompression.class;
    }
}
