/*
 * Stand-in for the device SDK's scan attribute "ScanOrgSizeMix" (mixed original sizes); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanOrgSizeMix extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanOrgSizeMix ORG_SIZE_MIX_RESET = new ScanOrgSizeMix(0);
    public static final ScanOrgSizeMix ORG_SIZE_MIX_SET = new ScanOrgSizeMix(1);

    protected ScanOrgSizeMix(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanOrgSizeMix.class;
    }
}
