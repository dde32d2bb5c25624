/*
 * Holds a mutable pair of integer coordinates that starts at 0,0 unless a constructor sets it; the
 * String constructor reads both values from the UIPartsSystem point settings.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * ポイントの座標を表現するクラスです。<br>
 * 文字列のコンストラクタは設定キーを取り、uiparts_pointの &lt;key&gt;.x/.y を読みます。
 */
public class Point {

    private int x = 0;
    private int y = 0;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @param key uiparts_point の設定キー
     */
    public Point(String key) {
        // For the key "menu", this reads "menu.x" and "menu.y" through getPointInfo.
        this.x = UIPartsSystem.getInstance().getPointInfo(key + ".x");
        this.y = UIPartsSystem.getInstance().getPointInfo(key + ".y");
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }
}
