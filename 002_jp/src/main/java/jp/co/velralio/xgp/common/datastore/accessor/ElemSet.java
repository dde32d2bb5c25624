package jp.co.velralio.xgp.common.datastore.accessor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

/**
 * Ordered set of elems with unique keys.
 */
public class ElemSet {

    /**
     * constructor
     */
    public ElemSet() {

    }

    /**
     * Gets the elem with the given key.
     * 
     * @param key -
     *            property name
     * @return -
     *         property value,if don't exist key corresponding to the
     *         property return null
     */
    public Elem getElem(String key) {

        if (key == null) {
            return null;
        }

        // Lookups are linear scans; keys are compared exactly, case sensitive.
        for (Iterator iter = _allElems.listIterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            if (elem.getKey().equals(key)) {
                return elem;
            }
        }
        return null;
    }

    /**
     * Adds an elem.
     * @param elem item to be added
     * @throws DataStoreException if an elem with the same key already exists
     */
    public void addElem(Elem elem) throws DataStoreException {

    	// Uniqueness of keys is enforced here only; getAllElems exposes the live list, and adding
    	// through it bypasses this check.
    	if (containsElem(elem.getKey())) {
    		throw new DataStoreException(DataStoreExceptionType.ELEM_ALREADY_EXIST, "ERROR: the same elemkey already exist in this ElemSet");
    	}
        _allElems.add(elem);
    }

    /**
     * Gets all elems.
     * 
     * @return list
     */
    public List getAllElems() {
        // Returns the internal list, not a copy; changes to it change this set.
        return _allElems;
    }

    /**
     * Checks whether an elem with the given key exists.
     * 
     * @param key keyof property
     * @return true if it exists, otherwise false
     */
    public boolean containsElem(String key) {
        for (Iterator iter = _allElems.listIterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            if (elem.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the set is empty.
     * @return return false when exist one more item
     */
    public boolean isEmpty() {
        return _allElems.isEmpty();
    }
    
    /**
     * Gets the number of elems.
     * 
     * @return return the count
     */
    public int size() {
        return _allElems.size();
    }

    /**
     * Updates the value and type of the elem with the same key.
     * 
     * @param updateElem elem holding the new value and type
     * @throws DataStoreException if no elem with the key exists
     */
    public void updateElem(Elem updateElem) throws DataStoreException {

    	String key = updateElem.getKey();
        for (Iterator iter = _allElems.listIterator(); iter.hasNext();) {
            Elem originalElem = (Elem) iter.next();

            if (updateElem.getKey().equals(originalElem.getKey())) {
                // The stored elem is changed in place and keeps its position; a null new value
                // makes it drop out on the next save.
                originalElem.setValue(updateElem.getValue());
                originalElem.setType(updateElem.getType());
                return;
            }
        }
        throw new DataStoreException(DataStoreExceptionType.ELEM_NOT_FOUND_IN_ELEMSET, new StringBuffer()
        		.append("ERROR: the elemkey [").append(key).append("] does not exist in this ElemSet").toString());
    }

    /**
     * Gets an iterator over the elems.
     * 
     * @return iterator
     */
    public Iterator iterator() {

        return _allElems.iterator();
    }

    /**
     * Removes the elem with the given key.
     * 
     * @param key -
     *            property name
     * @return return true when property found,otherwise return false;
     */
    public boolean remove(String key) {

        if (key == null) {
            return false;
        }

        for (Iterator iter = _allElems.listIterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            if (elem.getKey().equals(key)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        Elem elem;
        for (Iterator iter = _allElems.listIterator(); iter.hasNext();) {
            elem = (Elem) iter.next();
            buffer.append(elem.toString());
            if (iter.hasNext()) {
                buffer.append(",");
            }
        }
        buffer.append("}");
        return buffer.toString();
    }

    private LinkedList _allElems = new LinkedList(); // property set
}
