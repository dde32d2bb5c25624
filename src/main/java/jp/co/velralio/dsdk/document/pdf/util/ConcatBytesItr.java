package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * Chain bytes iterator.
 * If there are each iterators,
 * this class concatenate those iterators.
 * After calling nextBytes() for this class,
 * this class call nextBytes for each iterators in case of the iterators are not end of its element.
 * After end the last iterator, this iterator concatenate is truly end.
 * 
 */
public class ConcatBytesItr extends AbstractBytesIterator implements BytesIterator {

    //Deleted flag.
    private boolean isDeleted = false;  
    
    //concatenation target iterator list.
    private List itrList = new Vector(); 
    
    //concatenation target iterator.
    private BytesIterator targetItr;

    public ConcatBytesItr() {
    }

    /**
     * Throws NullPointerException if the array or any element is null, and IllegalStateException
     * after deletion.
     */
    ConcatBytesItr(BytesIterator[] itrs) {
        this();
        addBytesItrs(itrs);
    }

    public void add(BytesIterator itr) {
        if (itr == null) {
            throw new NullPointerException("parameter itr is null.");
        }
        itrList.add(itr);
    }

    void add(BytesIterator[] itrs) {
        addBytesItrs(itrs);
    }
    
    /**
     * Add iterators which will act as concatenation iterator.
     * This method is called by the constructor and by add(BytesIterator[]).
     *
     * @param itrs iterators to be added.
     * @throws IllegalStateException This iterator is deleted.
     * @throws NullPointerException Parameter itrs or one of its elements is null.
     */
    private void addBytesItrs(BytesIterator[] itrs) {
        if (isDeleted != false) {
            throw new IllegalStateException("This iterator is already deleted.");
        }

        if (itrs == null) {
            throw new NullPointerException("parameter itrs is null");
        }

        //Verify iterator list, if invalid value is exist, throw exception immediately
        for (int cnt = 0; cnt < itrs.length; cnt++) {
            if (itrs[cnt] == null) {
                throw new NullPointerException("parameter itrs[" + cnt + "] is null.");
            }
        }
        //rebuild this iterators's iterator list based on its parameters.
        for (int cnt = 0; cnt < itrs.length; cnt++) {
            itrList.add(itrs[cnt]);
        }
    }

    /**
     * Calculate this concatenation class's element.
     * (after calculate element, its state of calculation is held)
     * Called by hasNext() and nextBytes().
     *
     * @throws IllegalStateException This iterator is already deleted.
     */
    protected final void calcNextElement()  
    	throws RuntimeException, RpdfException, IOException, ImageProcessingException {
        if (isDeleted != false) {
            throw new IllegalStateException("This iterator is already deleted.");
        }

        // Exhausted iterators are deleted and dropped in turn until one yields an element or the
        // list is empty.
        while (true) {
            if (targetItr == null) {
                cacheTargetItr();
                if (targetItr == null) {
                    return;
                }
            }

            if (targetItr.hasNext()) {
                // The element from the current source is passed through unchanged with its own
                // valid length.
                super.setBytesBuf(targetItr.nextBytes(), targetItr.getValidLength());
                break;
            }
        
            // The head of the list is always the current target, so removing index 0 drops it.
            targetItr.deleteIterator();
            targetItr = null;
            clearItr(); //remove iterator from iterator list.
        }
    }
    
    /**
     * Release related class and interface.
     * This class delete all iterators.
     * 
     */
    protected void finilizeItr() throws RuntimeException, RpdfException, IOException {
        //forces all remaining iterators to delete themselves.
        for (int cnt = 0; cnt < itrList.size(); cnt++) {
            ((BytesIterator) itrList.get(cnt)).deleteIterator();
        }

        // The list is cleared after all iterators are deleted; a delete failure aborts the rest.
        targetItr = null;
        itrList.clear();

        isDeleted = true;
    }

    protected void changeBytesSize() throws IOException {
        // Only iterators still in the list are resized; exhausted ones are already removed.
        int size = itrList.size();
        int bufSize = getBytesSize();
        for (int cnt = 0; cnt < size; cnt++) {
            ((BytesIterator) itrList.get(cnt)).setBytesSize(bufSize);
        }
    }
    
    /**
     * Cache target iterator, the first one in iterator list.
     * After calling this method, member variable "targetItr" should have concatenation target iterator.
     * If there is no anymore items in list, target iterator will remain null.
     */
    private void cacheTargetItr() {
        if (itrList.isEmpty() == false) {
            targetItr = (BytesIterator) itrList.get(0);
        }
    }
    
    /**
     * clear iterator from iterator list which is no more used for calculation.
     * (called in "calcNextElement()")
     */
    private void clearItr() {
        if (itrList.isEmpty() == false) {
            itrList.remove(0);
        }
    }
}
