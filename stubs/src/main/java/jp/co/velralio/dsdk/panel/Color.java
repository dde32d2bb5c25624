/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Color): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** An RGB colour (0xRRGGBB). */
public class Color implements ColorDef {

    private final int rgb;

    public Color(int rgb) {
        this.rgb = rgb & 0xffffff;
    }

    public Color(int red, int green, int blue) {
        this(((clamp(red) & 0xff) << 16) | ((clamp(green) & 0xff) << 8) | (clamp(blue) & 0xff));
    }

    /** Components from 0.0 to 1.0. */
    public Color(float red, float green, float blue) {
        this(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public int getRed() {
        return (rgb >> 16) & 0xff;
    }

    public int getGreen() {
        return (rgb >> 8) & 0xff;
    }

    public int getBlue() {
        return rgb & 0xff;
    }

    public int getRGB() {
        return rgb;
    }

    /** The device's colour number: the RGB value. */
    public int getColorID() {
        return rgb;
    }

    public Color brighter() {
        return new Color(Math.min(255, (int) (getRed() / 0.7)), Math.min(255, (int) (getGreen() / 0.7)),
                Math.min(255, (int) (getBlue() / 0.7)));
    }

    public Color darker() {
        return new Color((int) (getRed() * 0.7), (int) (getGreen() * 0.7), (int) (getBlue() * 0.7));
    }

    public float[] getRGBColorComponents(float[] comp) {
        float[] f = comp == null ? new float[3] : comp;
        f[0] = getRed() / 255f;
        f[1] = getGreen() / 255f;
        f[2] = getBlue() / 255f;
        return f;
    }

    public float[] getColorComponents(float[] comp) {
        return getRGBColorComponents(comp);
    }

    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).rgb == rgb;
    }

    public int hashCode() {
        return rgb;
    }

    public String toString() {
        return "#" + Integer.toHexString(rgb | 0x1000000).substring(1);
    }
}
