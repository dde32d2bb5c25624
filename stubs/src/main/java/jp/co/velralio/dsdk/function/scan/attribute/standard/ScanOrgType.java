/*
 * Stand-in for the device SDK's scan attribute "ScanOrgType" (original type); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanOrgType extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanOrgType TEXT_TYPE = new ScanOrgType(0);
    public static final ScanOrgType OCR_TYPE = new ScanOrgType(1);
    public static final ScanOrgType MIXED_TYPE = new ScanOrgType(2);
    public static final ScanOrgType PHOTO_TYPE = new ScanOrgType(3);

    protected ScanOrgType(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanOrgType.class;
    }
}
