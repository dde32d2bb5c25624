package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * BytesAggregateBytesItr implements a function to lazy initialization of aggregate's iterator.
 * 
 */
public class BytesAggregateBytesItr extends AbstractBytesIterator {
    private BytesAggregate aggr;
    private BytesIterator itr;
    private boolean isDeleted = false;
    private int itrBufSize = -1;

    public BytesAggregateBytesItr(BytesAggregate aggr) {
        this.aggr = aggr;
    }

    /**
     * Initialize of this class is lazy initialization.
     */
    protected void initItr() throws RuntimeException, RpdfException, IOException, ImageProcessingException {
        // The aggregate is released after creating its iterator, so initItr can only run once.
        itr = aggr.getBytesIterator();
        aggr = null;

        // A size set before initialization is replayed onto the new inner iterator; -1 means none
        // was set.
        if (itrBufSize != -1) {
            itr.setBytesSize(itrBufSize);
        }
    }

    protected void calcNextElement() throws RuntimeException, RpdfException, IOException, ImageProcessingException {
        if (itr.hasNext()) {
            // The inner valid length is carried over, because the inner array may be longer than
            // its valid data.
            setBytesBuf(itr.nextBytes(), itr.getValidLength());
        }
    }

    /**
     * If this iterator is already initialized, set max bytes size to target iterator. 
     * If this iterator is not yet initialized, save set bytes size to the field in this iterator. 
     */
    protected void changeBytesSize() throws IOException {
        // After deletion there is no inner iterator to resize, and saving the size would have no
        // effect.
        if (isDeleted) {
            return;
        }
        if (itr != null) {
            itr.setBytesSize(getBytesSize());
        } else {
            itrBufSize = getBytesSize();
        }
    }

    protected void finilizeItr() throws RuntimeException, RpdfException, IOException {
        if (!isDeleted && itr != null) {
            isDeleted = true;
            itr.deleteIterator();
            itr = null;
        }
    }
}
