/*
 * Stand-in for the device SDK's scan attribute "ScanChromaticity" (colour mode); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanChromaticity extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanChromaticity MONOCHROME = new ScanChromaticity(0);
    public static final ScanChromaticity COLOR = new ScanChromaticity(1);
    public static final ScanChromaticity ACS = new ScanChromaticity(2);

    protected ScanChromaticity(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanChromaticity.class;
    }
}
