/*
 * Stand-in for the device SDK's fax page image format of a conversion.
 */
package jp.co.velralio.dsdk.function.fax;

import jp.co.velralio.dsdk.function.EnumSyntax;

public class ConvertType extends EnumSyntax {

    private static final long serialVersionUID = 1L;

    public static final ConvertType TIFF = new ConvertType(0);

    protected ConvertType(int value) {
        super(value);
    }
}
