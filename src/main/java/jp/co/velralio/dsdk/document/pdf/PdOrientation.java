/*
 * A fixed pair of page orientations, PORTRAIT and LANDSCAPE, each wrapping a boolean. The private
 * constructor keeps these the only instances, so callers such as PdMediaSize can compare them by
 * identity.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * PDFの挿入ページ配置方向のクラスです。
 *
 */
public class PdOrientation {

    private static final boolean ORIENTATION_PORTRAIT = true;

    private static final boolean ORIENTATION_LANDSCAPE = false;

    // 挿入ページ配置方向で、縦置きを示す。
    public static final PdOrientation PORTRAIT = new PdOrientation(ORIENTATION_PORTRAIT);
    // 挿入ページ配置方向で、横置きを示す。
    public static final PdOrientation LANDSCAPE = new PdOrientation(ORIENTATION_LANDSCAPE);

    private final boolean orientation;

    private PdOrientation(boolean orientation) {

        this.orientation = orientation;
    }

    /**
     * 向きを取得します。
     * @return trueのとき縦置き、falseのとき横置きを表します。
     */
    public boolean getOrientation() {

        return orientation;
    }
}
