/*
 * Holds one line-spacing value for repeated lines. The value is checked once in the constructor
 * and after that is only read back.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * 繰り返しラインの間隔を保持するクラスです。<br>
 * 0以上の値を指定します。<br>
 */
public class PdLineInterval {

    private int interval;

    /**
     * PdLineIntervalクラスのコンストラクタです。<BR>
     * @param interval ラインの間隔
     * @exception IllegalArgumentException 引数が負の値の場合
     */
    public PdLineInterval(int interval) {
        // Zero is accepted and only negative values are rejected, so the stored value always lies
        // between 0 and Integer.MAX_VALUE.
        if (interval < 0) {
            throw new IllegalArgumentException(
                                 "repetition line interval out of range: " + interval);
        }
        this.interval = interval;
    }

    /**
     * ラインの間隔を取得します。<BR>
     * @return ラインの間隔
     */
    public int getInterval() {
        return interval;
    }
}
