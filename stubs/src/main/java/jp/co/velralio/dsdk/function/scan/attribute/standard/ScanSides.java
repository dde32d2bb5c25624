/*
 * Stand-in for the device SDK's scan attribute "ScanSides" (feed direction and sides); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanSides extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanSides LEFT_FEED_ONE_SIDED = new ScanSides(0);
    public static final ScanSides TOP_FEED_ONE_SIDED = new ScanSides(1);
    public static final ScanSides RIGHT_FEED_ONE_SIDED = new ScanSides(2);
    public static final ScanSides BOTTOM_FEED_ONE_SIDED = new ScanSides(3);
    public static final ScanSides LEFT_FEED_TWO_SIDED_LR = new ScanSides(4);
    public static final ScanSides TOP_FEED_TWO_SIDED_LR = new ScanSides(5);
    public static final ScanSides LEFT_FEED_TWO_SIDED_UD = new ScanSides(6);
    public static final ScanSides TOP_FEED_TWO_SIDED_UD = new ScanSides(7);

    protected ScanSides(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanSides.class;
    }
}
