package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;
import java.util.NoSuchElementException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * Basic class for reading bytes.
 * This class provide interface to read bytes.
 * 
 * Subclass of this class will read bytes from input source.
 * 
 * This class has no public constructors.
 * 
 */
public abstract class AbstractBytesIterator implements BytesIterator {
	
    private static final int NOT_INIT = 0;      //Iterator's status is not initialized.
    private static final int READY = 1;         //Iterator is initalized and ready for reading.
    private static final int DELETED = 2;       //Iterator is deleted.	
	private static final int KIRO = 1000;
	private static final int DEFAULT_BUFSIZE = 10 * KIRO; //buffer size.

    //Iterator's status. 
    private int status = NOT_INIT;
	
    //Bytes buffer. 
    //A element in this buffer is 8 bit bytes.
    private byte[] buf = null;
    
    //Bytes buffer's length
    private int bufSize = DEFAULT_BUFSIZE;
    
    //Previous bytes buffer's length
    private int lastRtnSize = -1;
    
    //Length of valid element in buffer.
    private int bufValidSize = -1;

	/**
	 * Returns -1 before the first nextBytes() and after a failed one.
	 */
	public int getValidLength() {
		return lastRtnSize;
	}
    
	/**
     * This method check this iterator has next element.
     * If this iterator is already deleted, this method returns false.
     * 
     * This method should be surrounded by try/catch block, in case of deleting iterator.
     * 
     * @see java.util.Iterator#hasNext()
     */
    public final boolean hasNext()
        throws RpdfException, RuntimeException, ImageProcessingException, IOException {
        if (status == DELETED) {
            return false;
        }

        // Any failure while initializing or fetching deletes the iterator before the exception
        // propagates, so a broken source is never retried.
        boolean success = true;
        try {
            onDemandInitItr();
            onDemandCalcElement();
        } catch (RuntimeException e) {
            success = false;
            throw e;
        } catch (IOException e) {
            success = false;
            throw e;
        } catch (RpdfException e) {
            success = false;
            throw e;
        } catch (ImageProcessingException e) {
            success = false;
            throw e;
        } finally {
            // Errors from deleteIterator are swallowed so they cannot mask the original exception
            // being rethrown.
            try {
                if (!success) {
                    deleteIterator();
                }
            } catch (IOException e) {
            }
        }
        // A non-null buffer here means an element is cached and not yet taken; hasNext() itself
        // never consumes it.
        return (buf == null)? false: true;
    }

    /**
     * This method return next element in this iterator.
     * 
     * @return Next element in this iterator.
     * 
     * @throws NoSuchElementException This iterator is already deleted, or there is no next element. 
     * 
     * @see java.util.Iterator#next()
     */
    public final byte[] nextBytes() 
    	throws RuntimeException, IOException, RpdfException, ImageProcessingException { 
        if (status == DELETED) {
            throw new NoSuchElementException("");
        }

        byte[] rtnBuf = null;
        boolean success = true;
        try {
            onDemandInitItr();
            onDemandCalcElement();
        } catch (RuntimeException e) {
            success = false;
            throw e;
        } catch (IOException e) {
            success = false;
            throw e;
        } catch (RpdfException e) {
            success = false;
            throw e;
        } catch (ImageProcessingException e) {
            success = false;
            throw e;
        } finally {
            try {
                if (!success) {
                    deleteIterator();
                }
            } catch (Exception e) {
            }
        }

        // Reached when the source is exhausted: onDemandCalcElement has already deleted the
        // iterator, so later calls also throw.
        if (buf == null) {
            lastRtnSize = -1;
            throw new NoSuchElementException("");
        }

        // Ownership of the array passes to the caller and the cache is cleared, so the next call
        // fetches a fresh element.
        rtnBuf = buf;
        buf = null;
        
        // The caller must use getValidLength() rather than the array length, since subclasses may
        // pass a reused buffer that is only partly filled.
        lastRtnSize = bufValidSize;
        bufValidSize = -1;
        
        return rtnBuf;
    }

    /**
     * Delete this iterator and release this iterator's resources.
     * 
     */
    public final void deleteIterator() throws RuntimeException, RpdfException, IOException {
        // Status is set before the subclass hook runs, so hasNext() reports false even if
        // finilizeItr throws.
        status = DELETED;
        buf = null;
        finilizeItr();
    }

    /**
     * Set buffer size.
     * Buffer size is a number of bytes this iterator read for one nextBytes() call.
     * Depending on concrete type of subclass, number is measured by subclass type.
     *
     * @param size buffer size.
     * @throws IllegalArgumentException parameter size is negative.
     * 
     */
    public final void setBytesSize(int size) throws IOException {
        // Zero is accepted; only negatives are rejected.
        if (size < 0) {
            throw new IllegalArgumentException("parameter size is negative.");
        }
        bufSize = size;
        try {
            changeBytesSize();
        } catch (IOException e) {
            // A failed resize leaves the iterator unusable, so it is deleted and the original
            // IOException rethrown.
            try {
                deleteIterator();
            } catch (Exception e2) {
            }
            throw e;
        }
    }

    /**
     * A call-back method, called when the value of "bufSize" field is changed.
     */
    protected void changeBytesSize() throws IOException {
    }

    /**
     * Get buffer size.
     * 
     * @return buffer size.
     */
    protected final int getBytesSize() {
        return bufSize;
    }

    /**
     * Initialize this iterator.
     */
    private void onDemandInitItr()
        throws RpdfException, RuntimeException, ImageProcessingException, IOException {
        // initItr runs at most once, on the first hasNext() or nextBytes(), not at construction.
        if (status == NOT_INIT) {
            initItr();
            status = READY;
        }
    }

    /**
     * A call-back method to initialize this iterator. A subclass implements this method if necessary. 
     */
    protected void initItr() 
    	throws RpdfException, RuntimeException, ImageProcessingException, IOException {
    }

    /**
     * This method calls "calcNextElement" if necessary. 
     */
    private void onDemandCalcElement() 
        throws RuntimeException, RpdfException, ImageProcessingException, IOException {
        if (buf == null) {
            calcNextElement();
            // A subclass signals end of data by leaving the buffer unset in calcNextElement.
            if (buf == null) {
                deleteIterator();
            }
        }
    }

    /**
     * This call-back method calculate next element for this iterator. 
     * A subclass implements this method.
     */
    protected abstract void calcNextElement()
        throws RuntimeException, RpdfException, ImageProcessingException, IOException;

    /**
     * A call-back method to finish this iterator. A subclass implements this method if necessary. 
     */
    protected void finilizeItr() throws RuntimeException, RpdfException, IOException {
    }

    /**
     * Set bytes buffer of this iterator.
     * This method set bytes as an element of iterator.
     * 
     * @param bytes bytes buffer.
     */
    protected final void setBytesBuf(byte[] bytes) {
        if (bytes == null) {
            bufValidSize = -1;
            throw new NullPointerException("parameter bytes is null.");
        }

        setBytesBuf(bytes, bytes.length);
    }

    /**
     * Set bytes buffer of this iterator.
     * This method set bytes as an element of iterator.
     * 
     * @param bytes bytes buffer.
     * @param length valid bytes length.
     */
    protected final void setBytesBuf(byte[] bytes, int length) {
        if (bytes == null) {
            bufValidSize = -1;
            throw new NullPointerException("parameter bytes is null.");
        }
        // A length of zero is allowed and yields an element with no valid bytes.
        if (length < 0) {
            bufValidSize = -1;
            throw new IllegalArgumentException("parameter size is negative.");
        }
        this.buf = bytes;
        this.bufValidSize = length;
    }
}
