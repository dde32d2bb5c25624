package jp.co.velralio.xgp.sdip.apl.util;

import java.util.Map;

import jp.co.velralio.xgp.sdip.apl.exception.ImageAnalyzerException;

/**
 * The TiffAnalyzer.
 *
 */
final class TiffAnalyzer extends ImageAnalyzer {

	/**
	 * Instantiates a new TIFF image analyzer.
	 */
	private TiffAnalyzer() {
	}

    /**
     * Returns a new instance, so each analyzer keeps the path it was got for.
     *
     * @return the TIFF image analyzer
     */
	public static final ImageAnalyzer createAnalyzer() {
		return new TiffAnalyzer();
	}

	/* (Non-Javadoc)
	 * @see ImageAnalyzer#getType()
	 */
	public final int getType() {
		// The same fixed value is returned for every instance, and nothing about the file is read.
		return 0;
	}

	/* (Non-Javadoc)
	 * @see ImageAnalyzer#getHeaders(java.lang.String)
	 */
	@Override
	protected final Map getHeaders(String filePath) throws ImageAnalyzerException {
		// 030's analyzer picks the same format from the same first two bytes.
		try {
			return jp.co.velralio.xgp.sdip.apl_4llcd.util.ImageAnalyzer.getInstance(filePath).getHeaders();
		} catch (jp.co.velralio.xgp.sdip.apl_4llcd.util.ImageAnalyzerException e) {
			// Only the exception type is carried over; the message and cause of the wrapped
			// exception are dropped.
			throw new ImageAnalyzerException(e.getExceptionType());
		}
	}
}
