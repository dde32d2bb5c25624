/*
 * Stand-in for the device SDK's standard media size names (javax.print pattern).
 */
package jp.co.velralio.dsdk.function.print.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class MediaSizeName extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final MediaSizeName ISO_A0 = new MediaSizeName(0);
    public static final MediaSizeName ISO_A1 = new MediaSizeName(1);
    public static final MediaSizeName ISO_A2 = new MediaSizeName(2);
    public static final MediaSizeName ISO_A3 = new MediaSizeName(3);
    public static final MediaSizeName ISO_A4 = new MediaSizeName(4);
    public static final MediaSizeName ISO_A5 = new MediaSizeName(5);
    public static final MediaSizeName ISO_A6 = new MediaSizeName(6);
    public static final MediaSizeName JIS_B1 = new MediaSizeName(7);
    public static final MediaSizeName JIS_B2 = new MediaSizeName(8);
    public static final MediaSizeName JIS_B3 = new MediaSizeName(9);
    public static final MediaSizeName JIS_B4 = new MediaSizeName(10);
    public static final MediaSizeName JIS_B5 = new MediaSizeName(11);
    public static final MediaSizeName JIS_B6 = new MediaSizeName(12);
    public static final MediaSizeName NA_LETTER = new MediaSizeName(13);
    public static final MediaSizeName NA_LEGAL = new MediaSizeName(14);
    public static final MediaSizeName NA_8X10 = new MediaSizeName(15);
    public static final MediaSizeName EXECUTIVE = new MediaSizeName(16);
    public static final MediaSizeName LEDGER = new MediaSizeName(17);
    public static final MediaSizeName INVOICE = new MediaSizeName(18);
    public static final MediaSizeName FOOLSCAP = new MediaSizeName(19);
    public static final MediaSizeName JAPANESE_POSTCARD = new MediaSizeName(20);
    public static final MediaSizeName JAPANESE_DOUBLE_POSTCARD = new MediaSizeName(21);

    protected MediaSizeName(int value) {
        super(value);
    }

    public Class getCategory() {
        return MediaSizeName.class;
    }
}
