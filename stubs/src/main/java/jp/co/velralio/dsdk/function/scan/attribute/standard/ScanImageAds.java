/*
 * Stand-in for the device SDK's scan attribute "ScanImageAds" (text emphasis); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanImageAds extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanImageAds ADS_RESET = new ScanImageAds(0);
    public static final ScanImageAds ADS_SET = new ScanImageAds(1);

    protected ScanImageAds(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanImageAds.class;
    }
}
