/*
 * Stand-in for the device SDK's scan attribute "ReverseSideImageRotationCorrection" (reverse side rotation correction); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ReverseSideImageRotationCorrection extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ReverseSideImageRotationCorrection SYSTEM_SETTINGS = new ReverseSideImageRotationCorrection(0);

    protected ReverseSideImageRotationCorrection(int value) {
        super(value);
    }

    public Class getCategory() {
        return ReverseSideImageRotationCorrection.class;
    }
}
