package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * Bytes iterator interface.
 *
 * <p> A iterator read or copy bytes from input.
 * Input source depends on implementation class.
 * This iterator's one element returns bytes array.
 *
 */
public interface BytesIterator {

    /**
     * Check this iterator has next element.
     *
     * @return "true" there is next element, "false" there is no next element.
     */
    boolean hasNext()
        throws RuntimeException, RpdfException, IOException, ImageProcessingException;

    /**
     * Return next element in this iterator.
     *
     * @return Bytes which returned as next element.
     * @throws NoSuchElementException There is no next element.
     */
    byte[] nextBytes()
        throws RuntimeException, IOException, RpdfException, ImageProcessingException;

    /**
     * Delete this iterator and release aquired resource in this iterator.
     * After deleting iterator, no more element could be acquired.
     * 
     */
    void deleteIterator() throws RuntimeException, RpdfException, IOException;

    /**
     * Set bytes buffer's size.
     *
     * @param size bytes buffer's size.
     * @throws IllegalArgumentException "size" means number of bytes. It is negative.
     */
    void setBytesSize(int size) throws IOException;

    /**
     * Returns valid bytes size in last access row.
     *
     * @return last access bytes size.
     */
    int getValidLength();

}
