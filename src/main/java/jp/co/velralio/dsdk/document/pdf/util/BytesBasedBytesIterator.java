/*
 * Serves one whole non-empty byte array as the single element, after which iteration ends.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * BytesBasedBytesIterator use bytes as an input.
 * 
 * 
 */
public class BytesBasedBytesIterator extends AbstractBytesIterator
    implements BytesIterator {

    private static final int DATA_ARRAY_EMPTY = 0;
    
    //Input data buffer goes here.
    private byte[] data = null;
    
    public BytesBasedBytesIterator(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data is null.");
        }
        if (data.length == 0) {
            throw new IllegalArgumentException("data is empty.");
        }
        this.data = data;
    }

    /**
     * The first call hands over the entire array with its full length as the valid size; clearing
     * data makes every later call set nothing, which the base class takes as the end.
     */
    protected void calcNextElement() throws RuntimeException, RpdfException, IOException, ImageProcessingException {
        if (data != null) {
            setBytesBuf(data);
            data = null;
        }
    }
}
