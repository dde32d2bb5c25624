package jp.co.velralio.xgp.sdip.apl.util;

import java.util.Map;

import jp.co.velralio.xgp.sdip.apl.exception.ImageAnalyzerException;

/**
 * The JpegAnalyzer.
 *
 */
final class JpegAnalyzer extends ImageAnalyzer {

    /**
     * Instantiates a new JPEG image analyzer.
     */
    private JpegAnalyzer() {
    }

    /**
     * Returns a new instance, so each analyzer keeps the path it was got for.
     *
     * @return the JPEG image analyzer
     */
    public static final ImageAnalyzer createAnalyzer() {
        // A new instance on each call, so no analyzer state is shared between callers.
        return new JpegAnalyzer();
    }

    /* (Non-Javadoc)
     * @see ImageAnalyzer#getType()
     */
    public final int getType() {
        // This type code is what ScanPageSizes.getImageSize stores in slot [4] of its result
        // array.
        return 1;
    }

    /* (Non-Javadoc)
     * @see ImageAnalyzer#getHeaders(java.lang.String)
     */
    @Override
    protected final Map getHeaders(String filePath) throws ImageAnalyzerException {
        // 030's analyzer picks the same format from the same first two bytes.
        try {
            // Header reading is handed to the apl_4llcd ImageAnalyzer picked for this path, and
            // its map is returned without conversion.
            return jp.co.velralio.xgp.sdip.apl_4llcd.util.ImageAnalyzer.getInstance(filePath).getHeaders();
        } catch (jp.co.velralio.xgp.sdip.apl_4llcd.util.ImageAnalyzerException e) {
            // Only the exception type carries over; the original message and cause are not
            // attached to the new exception.
            throw new ImageAnalyzerException(e.getExceptionType());
        }
    }
}
