/*
 * Stand-in for the device SDK's scan resolution attribute (javax.print pattern): cross-feed and
 * feed resolution in the given unit (dots per 100 inches = 100, dots per 100 cm = 254).
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;

public final class ScanResolution implements Attribute {

    private static final long serialVersionUID = 1L;

    private final int crossFeed;
    private final int feed;
    private final int units;

    public ScanResolution(int crossFeedResolution, int feedResolution, int units) {
        this.crossFeed = crossFeedResolution;
        this.feed = feedResolution;
        this.units = units;
    }

    public boolean equals(Object o) {
        return o instanceof ScanResolution && ((ScanResolution) o).crossFeed == crossFeed
            && ((ScanResolution) o).feed == feed && ((ScanResolution) o).units == units;
    }

    public int hashCode() {
        return crossFeed * 31 + feed;
    }

    public Class getCategory() {
        return ScanResolution.class;
    }

    public String toString() {
        return crossFeed + "x" + feed;
    }
}
