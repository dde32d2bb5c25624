/*
 * A fixed set of the four page rotations, 0, 90, 180 and 270 degrees, each holding its angle. The
 * private constructor makes these the only instances, and PdPage.getRotation maps a normalised
 * page angle onto them by comparing getRotation values.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * ページの置き方向のクラスです。
 */
public class PdPageRotation {

    private static final int NUM_ROTATION_0 = 0;

    private static final int NUM_ROTATION_90 = 90;

    private static final int NUM_ROTATION_180 = 180;

    private static final int NUM_ROTATION_270 = 270;

    public static final PdPageRotation ROTATION_0 = new PdPageRotation(NUM_ROTATION_0);

    public static final PdPageRotation ROTATION_90 = new PdPageRotation(NUM_ROTATION_90);

    public static final PdPageRotation ROTATION_180 = new PdPageRotation(NUM_ROTATION_180);

    public static final PdPageRotation ROTATION_270 = new PdPageRotation(NUM_ROTATION_270);

    private final int rotation;

    private PdPageRotation(int rotation) {

        this.rotation = rotation;
    }

    /**
     * 角度を取得します。
     * @return 角度
     */
    public int getRotation() {

        return rotation;
    }

}
