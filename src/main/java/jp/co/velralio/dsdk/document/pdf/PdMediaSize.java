/*
 * Turns a paper width and height into points and keeps them. The size can be given in millimetres,
 * inches or points, or taken from a MediaSize. Every constructor goes through initMediaSize, which
 * converts by unit and then checks both sides against the 3 to 14400 point range, so the limits
 * apply in points whatever unit was given. The MediaSize constructors read both sides in inches
 * and, for landscape, swap them before converting. getSize hands out the two stored point values.
 */
package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.common.print.attribute.standard.MediaSize;

/**
 * 用紙サイズクラス
 */
public class PdMediaSize {

    private static final float MAX_SIZE = 14400.0f;             // 1ポイント単位で最大14400ポイント(200インチ)
    private static final float MIN_SIZE = 3.0f;                 // 1ポイント単位で最小3ポイント(1インチの1/24)
    private static final float POINT_PER_INCH = 72.0f;          // 1ポイント = 1インチの1/72
    private static final float MM_PER_INCH = 25.4f;             // 1インチ = 25.4mm

    /**
     * Width and height in points, set only by initMediaSize, after conversion and after the range
     * check.
     */
    private float xSize;
    private float ySize;

    /**
     * このクラスで保持しているデータの初期化を行います。<br>
     * @param xSize X方向サイズ
     * @param ySize Y方向サイズ
     * @param sizeUnit サイズ単位
     */
    private void initMediaSize(float xSize, float ySize, PdSizeUnit sizeUnit) {

        if (sizeUnit == null) {
            throw new NullPointerException("sizeUnit can't be null.");
        }

        // Units are compared by identity, so only the MM, INCH and POINT constants are handled and
        // any other value throws; for example 210 mm becomes 210 * 72 / 25.4, about 595.28 points.
        if (sizeUnit == PdSizeUnit.MM) {
            this.xSize = calculateMMToPoint(xSize);
            this.ySize = calculateMMToPoint(ySize);
        } else if (sizeUnit == PdSizeUnit.INCH) {
            this.xSize = calculateInchToPoint(xSize);
            this.ySize = calculateInchToPoint(ySize);
        } else if (sizeUnit == PdSizeUnit.POINT) {
            this.xSize = xSize;
            this.ySize = ySize;
        } else {
            throw new IllegalArgumentException("Unsupported PdSizeUnit Value.");
        }

        // The check runs on the converted values: 8.5 inches gives 612 points and passes, while
        // 0.04 inches gives 2.88 points and fails the minimum check below.
        if ((this.xSize > MAX_SIZE) || (this.ySize > MAX_SIZE)) {  // サイズチェック
            throw new IllegalArgumentException("PaperSize is too large.");
        }

        if ((this.xSize < MIN_SIZE) || (this.ySize < MIN_SIZE)) {  // サイズチェック
            throw new IllegalArgumentException("PaperSize is too small.");
        }
    }

    /**
     * コンストラクタ。
     * @param xSize X方向サイズ
     * @param ySize Y方向サイズ
     * @param sizeUnit サイズ単位
     */
    public PdMediaSize(float xSize, float ySize, PdSizeUnit sizeUnit) {

        initMediaSize(xSize, ySize, sizeUnit);
    }

    /**
     * コンストラクタ。単位はポイントとして指定します。
     * @param xSize X方向サイズ
     * @param ySize Y方向サイズ
     */
    public PdMediaSize(float xSize, float ySize) {

        initMediaSize(xSize, ySize, PdSizeUnit.POINT);
    }

    /**
     * コンストラクタ。
     * MediaSizeクラスを元に用紙サイズを設定します。
     * @param mediaSize 用紙サイズを指定します。
     */
    public PdMediaSize(MediaSize mediaSize) {

        if (mediaSize == null) {
            throw new NullPointerException("mediaSize can't be null.");
        }

        // 25400はインチ単位を表す
        initMediaSize(mediaSize.getX(25400), mediaSize.getY(25400), PdSizeUnit.INCH);
    }

    /**
     * コンストラクタ。
     * MediaSizeクラスと回転方向を元に用紙サイズを設定します。
     * 縦置きの場合、X方向サイズはMediaSizeクラスから取得されたXサイズ、
     * Y方向サイズはMediaSizeクラスから取得されたYサイズとなります。
     * 横置きの場合、X方向サイズはMediaSizeクラスから取得されたYサイズ、
     * Y方向サイズはMediaSizeクラスから取得されたXサイズとなります。
     * @param mediaSize 用紙サイズを指定します。
     * @param orientation 方向を指定します。
     */
    public PdMediaSize(MediaSize mediaSize, PdOrientation orientation) {

        if (mediaSize == null) {
            throw new NullPointerException("mediaSize can't be null.");
        }

        if (orientation == null) {
            throw new NullPointerException("orientation can't be null.");
        }

        if (orientation == PdOrientation.PORTRAIT) {
            initMediaSize(mediaSize.getX(25400), mediaSize.getY(25400), PdSizeUnit.INCH);
        } else {
            initMediaSize(mediaSize.getY(25400), mediaSize.getX(25400), PdSizeUnit.INCH);
        }
    }

    /**
     * ポイント単位で用紙サイズを取得します。
     * 返却値は2つで、1つ目はX方向のメディアサイズを示し、2つ目はY方向のメディアサイズを示します。
     * @return X方向サイズとY方向サイズ（ポイント単位）
     */
    public float[] getSize() {

        // A new array is built on each call, so changing the returned values does not change the
        // stored size.
        float[] retSize = new float[2];

        retSize[0] = xSize;
        retSize[1] = ySize;

        return retSize;
    }

    /**
     * インチ値をポイントに変換します。
     * 1ポイントは1/72インチです。
     * @param value インチで表された用紙サイズ
     * @return ポイントで表された用紙サイズ
     */
    private float calculateInchToPoint(float value) {

        return value * POINT_PER_INCH;
    }

    /**
     * ミリメートル値をポイントに変換します。
     * 1ポイントは1/72インチなので、1mmは72 / 25.4ポイントになります。
     * @param value ミリメートルで表された用紙サイズ
     * @return ポイントで表された用紙サイズ
     */
    private float calculateMMToPoint(float value) {

        // Multiplies before dividing; for example 297 mm gives 297 * 72 / 25.4, about 841.89
        // points.
        return value * POINT_PER_INCH / MM_PER_INCH;
    }
}
