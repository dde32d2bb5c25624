package jp.co.velralio.dsdk.document.pdf.util;

/**
 * 画像サイズの取得
 */
public interface ImageLengthCalculation {
    //画像サイズを返す
    /**
     * 画像サイズを取得する。
     * @return 画像サイズ
     */
    public long getImageLength();
}
