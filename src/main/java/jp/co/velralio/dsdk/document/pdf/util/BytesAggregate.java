package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * Bytes aggregate interface.
 * 
 * Bytes aggregate has "getBytesIterator" factory method to create BytesIterator.
 * 
 */
public interface BytesAggregate {
    /**
     * Get bytes iterator from this aggregate.
     * 
     * @return instance of BytesIterator.
     */
    BytesIterator getBytesIterator()
    	throws RpdfException, ImageProcessingException, IOException;
}
