/*
 * Describes an attribute by its category class and name; serializable.
 */
package jp.co.velralio.dsdk.document.common;

import java.io.Serializable;

public interface Attribute
   extends Serializable {
   Class getCategory();
   String getName();
}
