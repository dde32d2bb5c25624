/*
 * Stand-in for the device SDK's scan attribute "SearchablePdfBlankDetectLevel" (blank page detection level); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class SearchablePdfBlankDetectLevel extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final SearchablePdfBlankDetectLevel MACHINE_SETTING = new SearchablePdfBlankDetectLevel(0);
    public static final SearchablePdfBlankDetectLevel LEVEL1 = new SearchablePdfBlankDetectLevel(1);
    public static final SearchablePdfBlankDetectLevel LEVEL2 = new SearchablePdfBlankDetectLevel(2);
    public static final SearchablePdfBlankDetectLevel LEVEL3 = new SearchablePdfBlankDetectLevel(3);
    public static final SearchablePdfBlankDetectLevel LEVEL4 = new SearchablePdfBlankDetectLevel(4);
    public static final SearchablePdfBlankDetectLevel LEVEL5 = new SearchablePdfBlankDetectLevel(5);

    protected SearchablePdfBlankDetectLevel(int value) {
        super(value);
    }

    public Class getCategory() {
        return SearchablePdfBlankDetectLevel.class;
    }
}
