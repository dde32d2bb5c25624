/*
 * Closed set of three palette kinds, one shared instance each. The private constructor allows no
 * other instances, so equals, which is not overridden, works as an identity test. toString returns
 * the short name.
 */
package jp.co.velralio.dsdk.document.image.pdf;

/**
 * super_pdf用のパレット情報です。
 */

final class PalletInfo {

    private static final String NONE_NAME = "none";

    private static final String WHITE_0_NAME = "white0";

    private static final String BLACK_0_NAME = "black0";

    public static final PalletInfo NONE = new PalletInfo(NONE_NAME);
    public static final PalletInfo WHITE_0 = new PalletInfo(WHITE_0_NAME);
    public static final PalletInfo BLACK_0 = new PalletInfo(BLACK_0_NAME);

    private String name = null;

    private PalletInfo(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }
}
