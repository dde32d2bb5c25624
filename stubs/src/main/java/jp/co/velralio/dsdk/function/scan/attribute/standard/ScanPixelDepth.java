/*
 * Stand-in for the device SDK's scan attribute "ScanPixelDepth" (pixel depth); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanPixelDepth extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanPixelDepth DEPTH_BITS_1 = new ScanPixelDepth(0);
    public static final ScanPixelDepth DEPTH_BITS_8 = new ScanPixelDepth(1);

    protected ScanPixelDepth(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanPixelDepth.class;
    }
}
