/*
 * Stand-in for the device SDK's scan media size attribute: a standard size name or an explicit
 * size, with the feed orientation ("LEF" long edge first, "SEF" short edge first).
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.print.attribute.standard.MediaSize;
import jp.co.velralio.dsdk.function.print.attribute.standard.MediaSizeName;
import jp.co.velralio.dsdk.function.scan.attribute.ScanAttributeException;

public final class ScanMediaSize implements Attribute {

    private static final long serialVersionUID = 1L;

    private final MediaSizeName mediaSizeName;
    private final MediaSize mediaSize;
    private final String feedDirection;

    public ScanMediaSize(MediaSizeName mediaSizeName, String feedDirection) throws ScanAttributeException {
        this(mediaSizeName, null, feedDirection);
        if (mediaSizeName == null) {
            throw new ScanAttributeException("media size name is null");
        }
    }

    public ScanMediaSize(MediaSize mediaSize, String feedDirection) throws ScanAttributeException {
        this(null, mediaSize, feedDirection);
        if (mediaSize == null) {
            throw new ScanAttributeException("media size is null");
        }
    }

    private ScanMediaSize(MediaSizeName name, MediaSize size, String feedDirection) throws ScanAttributeException {
        if (!"LEF".equals(feedDirection) && !"SEF".equals(feedDirection)) {
            throw new ScanAttributeException("feed direction " + feedDirection);
        }
        this.mediaSizeName = name;
        this.mediaSize = size;
        this.feedDirection = feedDirection;
    }

    public Class getCategory() {
        return ScanMediaSize.class;
    }

    public String getName() {
        return "scan-media-size";
    }

    public String toString() {
        return (mediaSizeName != null ? mediaSizeName.toString() : String.valueOf(mediaSize)) + "_" + feedDirection;
    }
}
