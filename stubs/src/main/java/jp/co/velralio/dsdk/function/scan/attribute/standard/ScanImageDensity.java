/*
 * Stand-in for the device SDK's scan attribute "ScanImageDensity" (image density); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanImageDensity extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanImageDensity DENSITY_DEFAULT = new ScanImageDensity(0);
    public static final ScanImageDensity DENSITY_LEVEL1 = new ScanImageDensity(1);
    public static final ScanImageDensity DENSITY_LEVEL2 = new ScanImageDensity(2);
    public static final ScanImageDensity DENSITY_LEVEL3 = new ScanImageDensity(3);
    public static final ScanImageDensity DENSITY_LEVEL4 = new ScanImageDensity(4);
    public static final ScanImageDensity DENSITY_LEVEL5 = new ScanImageDensity(5);
    public static final ScanImageDensity DENSITY_LEVEL6 = new ScanImageDensity(6);
    public static final ScanImageDensity DENSITY_LEVEL7 = new ScanImageDensity(7);
    public static final ScanImageDensity DENSITY_LEVEL8 = new ScanImageDensity(8);
    public static final ScanImageDensity DENSITY_LEVEL9 = new ScanImageDensity(9);

    protected ScanImageDensity(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanImageDensity.class;
    }
}
