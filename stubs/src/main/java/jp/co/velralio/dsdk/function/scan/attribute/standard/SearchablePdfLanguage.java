/*
 * Stand-in for the device SDK's scan attribute "SearchablePdfLanguage" (OCR language); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class SearchablePdfLanguage extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final SearchablePdfLanguage EN = new SearchablePdfLanguage(0);
    public static final SearchablePdfLanguage JA = new SearchablePdfLanguage(1);
    public static final SearchablePdfLanguage DE = new SearchablePdfLanguage(2);
    public static final SearchablePdfLanguage FR = new SearchablePdfLanguage(3);
    public static final SearchablePdfLanguage IT = new SearchablePdfLanguage(4);
    public static final SearchablePdfLanguage ES = new SearchablePdfLanguage(5);
    public static final SearchablePdfLanguage NL = new SearchablePdfLanguage(6);
    public static final SearchablePdfLanguage PT = new SearchablePdfLanguage(7);
    public static final SearchablePdfLanguage SV = new SearchablePdfLanguage(8);
    public static final SearchablePdfLanguage DA = new SearchablePdfLanguage(9);
    public static final SearchablePdfLanguage NO = new SearchablePdfLanguage(10);
    public static final SearchablePdfLanguage FI = new SearchablePdfLanguage(11);
    public static final SearchablePdfLanguage PL = new SearchablePdfLanguage(12);
    public static final SearchablePdfLanguage HU = new SearchablePdfLanguage(13);

    protected SearchablePdfLanguage(int value) {
        super(value);
    }

    public Class getCategory() {
        return SearchablePdfLanguage.class;
    }
}
