/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.ImageOption): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** Cut-out and reduction of an image item. */
public class ImageOption {

    private int cutPosX;
    private int cutPosY;
    private int cutWidth;
    private int cutHeight;
    private float reduct = 1.0f;

    public int getCutPosX() {
        return cutPosX;
    }

    public void setCutPosX(int v) {
        cutPosX = v;
    }

    public int getCutPosY() {
        return cutPosY;
    }

    public void setCutPosY(int v) {
        cutPosY = v;
    }

    public int getCutWidth() {
        return cutWidth;
    }

    public void setCutWidth(int v) {
        cutWidth = v;
    }

    public int getCutHeight() {
        return cutHeight;
    }

    public void setCutHeight(int v) {
        cutHeight = v;
    }

    public float getReduct() {
        return reduct;
    }

    public void setReduct(float v) {
        reduct = v;
    }
}
