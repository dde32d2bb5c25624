/*
 * Stand-in for the device SDK's scan attribute "ScanPdfCompressibility" (PDF compression); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanPdfCompressibility extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanPdfCompressibility STD_PDF = new ScanPdfCompressibility(0);
    public static final ScanPdfCompressibility HIGH_PDF = new ScanPdfCompressibility(1);

    protected ScanPdfCompressibility(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanPdfCompressibility.class;
    }
}
