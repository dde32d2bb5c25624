/*
 * Stand-in for the device SDK's function attribute type (the scanner/fax device API is not
 * available off the device). Follows the javax.print attribute pattern.
 */
package jp.co.velralio.dsdk.function;

import java.io.Serializable;

/** An attribute names its category class. */
public interface Attribute extends Serializable {

    Class getCategory();
}
