package jp.co.velralio.dsdk.document.image.pdf;

import java.io.IOException;

/**
 * The image data of a single-strip TIFF file, in FillOrder 1 as PDF expects it.
 */
final class TiffImageInputStream extends jp.co.velralio.dsdk.document.image.util.TiffImageInputStream {

    public TiffImageInputStream(TiffImageFile tiff) throws IOException {
        // Passes the path, data length, strip offset and source fill order taken from tiff, so the
        // stream reads that one strip.
        super(tiff.getFile().getPath(), tiff.getDataLength(), tiff.getStripOffset(), tiff.getFillOrder());
    }
}
