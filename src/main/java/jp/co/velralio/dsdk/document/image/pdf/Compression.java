/*
 * Closed set of five compression kinds held as shared constants. The private constructor allows no
 * other instances, so PdfProperties compares them with equals, which is not overridden and
 * therefore tests identity. toString returns the short name used in error messages.
 */
package jp.co.velralio.dsdk.document.image.pdf;

/**
 * super_pdf用の圧縮方式です。
 */

final class Compression {

    private static final String RAW_NAME = "raw";

    private static final String MH_NAME = "mh";

    private static final String MR_NAME = "mr";

    private static final String MMR_NAME = "mmr";

    private static final String JPEG_NAME = "jpeg";

    public static final Compression RAW = new Compression(RAW_NAME);
    public static final Compression MH = new Compression(MH_NAME);
    public static final Compression MR = new Compression(MR_NAME);
    public static final Compression MMR = new Compression(MMR_NAME);
    public static final Compression JPEG = new Compression(JPEG_NAME);

    private String name = null;

    private Compression(String name) {
        this.name = name;
    }

    public String toString() {

        return this.name;
    }

}
