/*
 * Stand-in for the device SDK's fax G3 line kind.
 */
package jp.co.velralio.dsdk.function.fax;

import jp.co.velralio.dsdk.function.EnumSyntax;

public class G3Kind extends EnumSyntax {

    private static final long serialVersionUID = 1L;

    public static final G3Kind LINE_G3 = new G3Kind(0);
    public static final G3Kind LINE_G3_1 = new G3Kind(1);
    public static final G3Kind LINE_G3_2 = new G3Kind(2);
    public static final G3Kind LINE_G3_3 = new G3Kind(3);

    protected G3Kind(int value) {
        super(value);
    }
}
