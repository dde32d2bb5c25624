/*
 * Describes a set of attributes keyed by id, with lookup, put, remove and enumerations of
 * attributes or ids.
 */
package jp.co.velralio.xgp.common.authentication.naming;

public interface Attributes {
    Object clone();

    Attribute get(String attrID);

    NamingEnumeration getAll();

    NamingEnumeration getIDs();

    boolean isCaseIgnored();

    Attribute put(Attribute attr);

    Attribute put(String attrID, Object val);

    Attribute remove(String attrID);

    int size();
}
