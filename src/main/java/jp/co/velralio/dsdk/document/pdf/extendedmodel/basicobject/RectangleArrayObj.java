package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.RealObj;

/**
 * <p>
 * Extended class of ArrayObj which stands for a rectangle.
 * Array object value is ([lowerLeftX lowerLeftY upperRightX upperRightY]).
 * If the coordinates are passed in the wrong order, they are swapped
 * (no exception is thrown).
 * </p>
 * 
 */
public class RectangleArrayObj extends ArrayObj {

    private float[] data;

    /**
     *  You create rectangle array object to define rectangle.
     *  You decide coordinates of left bottom and right top.
     * 
     * @param lowerLeftX X value of left bottom stands for actual value.
     * @param lowerLeftY Y value of left bottom stands for actual value.
     * @param upperRightX X value of right top stands for actual value.
     * @param upperRightY Y value of right top stands for actual value.
     */
    public RectangleArrayObj(float lowerLeftX, float lowerLeftY, float upperRightX, float upperRightY) {
        // Swapping here keeps index 0 and 1 as the lower-left corner even when callers pass
        // corners reversed, e.g. (100, 0, 10, 50) becomes [10 0 100 50].
        if (lowerLeftX > upperRightX) {
            float t = 0;
            t = lowerLeftX;
            lowerLeftX = upperRightX;
            upperRightX = t;
        }

        // Same normalisation on the Y axis, done independently of X, so a rectangle flipped in
        // only one axis is also fixed.
        if (lowerLeftY > upperRightY) {
            float t = 0;
            t = lowerLeftY;
            lowerLeftY = upperRightY;
            upperRightY = t;
        }

        // The PDF array is built from the already normalised values, so the written array and
        // getData() always agree.
        add(new RealObj(lowerLeftX));
        add(new RealObj(lowerLeftY));
        add(new RealObj(upperRightX));
        add(new RealObj(upperRightY));

        // Keep the coordinates for getData()
        this.data = new float[4];

        // Indexes follow the array order: 0 and 1 are lower-left X and Y, 2 and 3 are upper-right
        // X and Y.
        data[0] = lowerLeftX;
        data[1] = lowerLeftY;
        data[2] = upperRightX;
        data[3] = upperRightY;
    }

    /**
     * You get coordinate data of rectangle.<br>
     * You get coordinate of left bottom in 0-1 of array.<br>
     * You get coordinate of right top in 2-3 of array.
     * 
     * @return coordinate data of rectangle
     */
    public float[] getData() {

        // The internal array itself is returned, so writing into it changes what
        // reproducedObject() copies but not the RealObj entries already added.
        return data;
    }

    /**
     * You get reproduced object.
     * 
     * @return duplicated rectangle array object.
     * @see RealObj#reproducedObject()
     */
    public Object reproducedObject() {
        // Rebuilding from data re-runs the normalisation, which is a no-op here because data is
        // already ordered.
        return new RectangleArrayObj(data[0],
                data[1], data[2],
                data[3]);
    }

}
