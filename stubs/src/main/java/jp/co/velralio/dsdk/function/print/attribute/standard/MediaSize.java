/*
 * Stand-in for the device SDK's media size (javax.print pattern): width and height held in
 * micrometres; units are micrometres per unit (INCH = 25400, MM = 1000).
 */
package jp.co.velralio.dsdk.function.print.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;

public class MediaSize implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final int INCH = 25400;
    public static final int MM = 1000;

    private final int x;
    private final int y;

    public MediaSize(float x, float y, int units) {
        if (x < 0 || y < 0 || units < 1) {
            throw new IllegalArgumentException("size " + x + "x" + y + " in " + units);
        }
        this.x = Math.round(x * units);
        this.y = Math.round(y * units);
    }

    public MediaSize(int x, int y, int units) {
        this((float) x, (float) y, units);
    }

    public float getX(int units) {
        return ((float) x) / units;
    }

    public float getY(int units) {
        return ((float) y) / units;
    }

    public boolean equals(Object o) {
        return o instanceof MediaSize && ((MediaSize) o).x == x && ((MediaSize) o).y == y;
    }

    public int hashCode() {
        return x * 31 + y;
    }

    public Class getCategory() {
        return MediaSize.class;
    }

    public String toString() {
        return getX(MM) + "x" + getY(MM) + " mm";
    }
}
