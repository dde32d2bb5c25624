package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * サイズを保持するクラスです。<br>
 *
 */
public class Size {

    private int width = 0;
    private int height = 0;

    /**
     * コンストラクタです。
     *
     * @param width 幅
     * @param height 高さ
     */
    public Size(int width, int height) {
        // Values are stored unchecked, so zero or negative sizes are kept as they are.
        this.width = width;
        this.height = height;
    }

    /**
     * コンストラクタです。
     *
     * @param size サイズ
     */
    public Size(Size size) {
        // Copies both values, so changing the copy leaves the source unchanged.
        this(size.width, size.height);
    }

    /**
     * 幅を設定します。
     *
     * @param width 幅
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 高さを設定します。
     *
     * @param height 高さ
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 幅を取得します。
     *
     * @return 幅
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * 高さを取得します。
     *
     * @return 高さ
     */
    public int getHeight() {
        return this.height;
    }
}
