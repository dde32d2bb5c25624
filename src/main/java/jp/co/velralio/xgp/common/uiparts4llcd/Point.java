package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * ポイントの座標を表現するクラスです。
 *
 */
public class Point {

    private int x = 0;
    private int y = 0;

    /**
     * コンストラクタです。
     */
    public Point() {
    }

    /**
     * コンストラクタです。
     *
     * @param x Xの値
     * @param y Yの値
     */
    public Point(int x, int y) {
        // Coordinates default to 0,0; negative values are accepted as they are.
        this();
        this.x = x;
        this.y = y;
    }

    /**
     * コンストラクタです。
     *
     * @param point ポイント
     */
    public Point(Point point) {
        // Copies the values, so later changes to either point do not affect the other.
        this();
        this.x = point.getX();
        this.y = point.getY();
    }

    /**
     * コンストラクタです。
     *
     * @param csv Path項目のデータ
     */
    public Point(String csv) {
    }

    /**
     * Xの座標を取得します。
     *
     * @return Xの座標
     */
    public final int getX() {
        return this.x;
    }

    /**
     * Yの座標を取得します。
     *
     * @return Yの座標
     */
    public final int getY() {
        return this.y;
    }

    /**
     * Xの座標を設定します。
     *
     * @param x Xの座標
     */
    public final void setX(int x){
        this.x = x;
    }

    /**
     * Yの座標を設定します。
     *
     * @param y Yの座標
     */
    public final void setY(int y){
        this.y = y;
    }
}
