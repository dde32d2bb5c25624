/*
 * Holds one stored property as a key, a type name and an optional text value. The key is fixed
 * once built, while the type and value can be replaced, which is how ElemSet.updateElem changes an
 * entry in place.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

public class Elem {

    /**
     * Rejects a null or blank key or type with NullPointerException. All three strings are
     * trimmed, so " a " and "a" give the same key; a null value stays null.
     */
    public Elem(String key, String type, String value) {
        if (key == null || key.trim().length() == 0) {
            throw new NullPointerException("ERROR: key canot be null or empty string!");
        }
        if (type == null || type.trim().length() == 0) {
            throw new NullPointerException("ERROR: type canot be null or empty string!");
        }
        _key = key.trim();
        _type = type.trim();
        if (value != null) {
            _value = value.trim();
        } else {
            _value = null;
        }
    }
    
    public void setType(String type) {
        if (type == null || type.trim().length() == 0) {
            throw new NullPointerException("ERROR: type canot be null or empty string!");
        }
        _type = type.trim();
    }
    
    /**
     * Unlike the constructor, this stores the value untrimmed and accepts null.
     */
    public void setValue(String value) {
        _value = value;
    }
    
    public String getKey() {
        return _key;
    }
    public String getType() {
        return _type;
    }
    public String getValue() {
        return _value;
    }
    
    public String toString() {
        return new StringBuffer().append("[key=").append(getKey()).append(", type=").append(getType()).append(", value=").append(getValue()).append("]").toString();
    }
    
    /**
     * Equal only when key, type and value all match. Two null values count as equal; a null and a
     * non-null value do not.
     */
    public boolean equals(Object oth) {
        if (!(oth instanceof Elem)) {
            return false;
        }
        Elem another = (Elem) oth;
        if (!another.getKey().equals(_key)) {
            return false;
        }
        if (!another.getType().equals(_type)) {
            return false;
        }
        if (another.getValue() == null) {
            if (_value == null) {
                return true;
            }
            return false;
        }
        if (!another.getValue().equals(_value)) {
            return false;
        }
        return true;
    }
    
    private final String _key;
    private String _type;
    private String _value;
}
