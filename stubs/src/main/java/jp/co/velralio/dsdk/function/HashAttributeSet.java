/*
 * Stand-in for the device SDK's hash attribute set (javax.print pattern), keyed by category.
 */
package jp.co.velralio.dsdk.function;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HashAttributeSet implements AttributeSet, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Class, Attribute> attrs = new LinkedHashMap<Class, Attribute>();

    public HashAttributeSet() {
    }

    public synchronized Attribute get(Class category) {
        return attrs.get(category);
    }

    public synchronized boolean add(Attribute attribute) {
        if (attribute == null) {
            throw new NullPointerException("attribute");
        }
        Attribute old = attrs.put(attribute.getCategory(), attribute);
        return !attribute.equals(old);
    }

    public synchronized boolean remove(Attribute attribute) {
        return attribute != null && attrs.remove(attribute.getCategory()) != null;
    }

    public synchronized boolean containsKey(Class category) {
        return attrs.containsKey(category);
    }

    public synchronized boolean containsValue(Attribute attribute) {
        return attribute != null && attribute.equals(attrs.get(attribute.getCategory()));
    }

    public synchronized Attribute[] toArray() {
        return attrs.values().toArray(new Attribute[attrs.size()]);
    }

    public synchronized int size() {
        return attrs.size();
    }

    public synchronized void clear() {
        attrs.clear();
    }

    public synchronized String toString() {
        return attrs.values().toString();
    }
}
