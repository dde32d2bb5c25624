/*
 * Holds a mutable rectangle as an integer position and size. It can be built from four values,
 * copied from another Rect, or read from the UIPartsSystem rect settings. Position changes one
 * coordinate at a time, but width and height change only together through setWH.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * 矩形を保持するクラスです。<br>
 * 文字列のコンストラクタは設定キーを取り、uiparts_rectの &lt;key&gt;.x/.y/.w/.h を読みます。
 */
public class Rect {

    private int x;
    private int y;
    private int width;
    private int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(Rect rect) {
        // Copies the four fields, so a later setter on either Rect leaves the other unchanged; a
        // null rect throws NullPointerException.
        this(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * @param key uiparts_rect の設定キー
     */
    public Rect(String key) {
        // For the key "dlg", the four lookups read "dlg.x", "dlg.y", "dlg.w" and "dlg.h".
        UIPartsSystem system = UIPartsSystem.getInstance();
        this.x = system.getRectInfo(key + ".x");
        this.y = system.getRectInfo(key + ".y");
        this.width = system.getRectInfo(key + ".w");
        this.height = system.getRectInfo(key + ".h");
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWH(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
