/*
 * Holds a width and height that cannot change, given directly or read from the UIPartsSystem size
 * settings.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * サイズを保持するクラスです。<br>
 * 文字列のコンストラクタは設定キーを取り、uiparts_sizeの &lt;key&gt;.w/.h を読みます。
 */
public class Size {

    private int width = 0;
    private int height = 0;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @param key uiparts_size の設定キー
     */
    public Size(String key) {
        // For the key "btn", this reads "btn.w" and "btn.h" through getSizeInfo.
        this.width = UIPartsSystem.getInstance().getSizeInfo(key + ".w");
        this.height = UIPartsSystem.getInstance().getSizeInfo(key + ".h");
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
