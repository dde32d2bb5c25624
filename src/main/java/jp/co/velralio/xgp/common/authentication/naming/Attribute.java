/*
 * Describes one directory attribute as an id with an indexed list of values. Reads and schema
 * lookups declare NamingException, while adding, removing and setting by index do not.
 */
package jp.co.velralio.xgp.common.authentication.naming;

public interface Attribute {

    void add(int ix, Object attrVal);

    boolean add(Object val);

    void clear();

    Object clone();

    boolean contains(Object val);

    Object get() throws NamingException;

    Object get(int ix) throws NamingException;

    NamingEnumeration getAll() throws NamingException;

    Object getAttributeDefinition() throws NamingException;

    Object getAttributeSyntaxDefinition() throws NamingException;

    String getID();

    boolean isOrderd();

    Object remove(int ix);

    boolean remove(Object attrval);

    Object set(int ix, Object attrVal);

    int size();
}
