/*
 * Stand-in for the device SDK's scan attribute "SearchablePdfBlankDetect" (blank page detection); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class SearchablePdfBlankDetect extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final SearchablePdfBlankDetect BLANK_DETECT_RESET = new SearchablePdfBlankDetect(0);
    public static final SearchablePdfBlankDetect BLANK_DETECT_SET = new SearchablePdfBlankDetect(1);

    protected SearchablePdfBlankDetect(int value) {
        super(value);
    }

    public Class getCategory() {
        return SearchablePdfBlankDetect.class;
    }
}
