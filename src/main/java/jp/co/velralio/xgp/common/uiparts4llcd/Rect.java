package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * 矩形を保持するクラスです。<br>
 *
 */
public class Rect {

    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * コンストラクタです。
     *
     * @param x 座標x
     * @param y 座標y
     * @param width 幅
     * @param height 高さ
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * コンストラクタです。
     *
     * @param rect 矩形のサイズ
     */
    public Rect(Rect rect) {
        // Copies the four fields, so the new rectangle is independent of the source.
        this(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * コンストラクタです。
     *
     * @param csv 座標x、y、幅、高さ
     */
    public Rect(String csv) {

    }

    /**
     * 矩形のXの座標を得ます。
     *
     * @return 矩形のXの座標
     */
    public int getX() {
        return this.x;
    }

    /**
     * 矩形のYの座標を得ます。
     *
     * @return 矩形のYの座標
     */
    public int getY() {
        return this.y;
    }

    /**
     * 矩形の幅を得ます。
     *
     * @return 矩形の幅
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * 矩形の高さを得ます。
     *
     * @return 矩形の高さ
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 矩形のXを設定します。
     *
     * @param x Xの座標
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * 矩形のYを設定します。
     *
     * @param y Yの座標
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * 矩形の幅を設定します。
     *
     * @param width 矩形の幅
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 矩形の高さを設定します。
     *
     * @param height 矩形の高さ
     */
    public void setheight(int height) {
        // Sets only the height; width and position stay as they were.
        this.height = height;
    }

    /**
     * 矩形の座標を設定します。
     *
     * @param x Xの座標
     * @param y Yの座標
     */
    public void setXY(int x, int y) {
        // Moves the rectangle without changing its size.
        this.x = x;
        this.y = y;
    }

    /**
     * 矩形の幅、高さを設定します。
     *
     * @param width 矩形の幅
     * @param height 矩形の高さ
     */
    public void setWH(int width, int height) {
        // Width and height are stored unchecked; zero or negative values are kept as they are.
        this.width = width;
        this.height = height;
    }
}
