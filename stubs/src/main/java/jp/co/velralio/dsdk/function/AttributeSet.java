/*
 * Stand-in for the device SDK's attribute set (javax.print pattern): at most one attribute per
 * category.
 */
package jp.co.velralio.dsdk.function;

public interface AttributeSet {

    Attribute get(Class category);

    boolean add(Attribute attribute);

    boolean remove(Attribute attribute);

    boolean containsKey(Class category);

    boolean containsValue(Attribute attribute);

    Attribute[] toArray();

    int size();

    void clear();
}
