/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.AttributeType): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

/** Display attribute of a component (inverse, gray, ...). */
public class AttributeType extends Enum {

    public static final AttributeType NONE = new AttributeType("NONE");
    public static final AttributeType INVERSE = new AttributeType("INVERSE");
    public static final AttributeType GRAY = new AttributeType("GRAY");
    public static final AttributeType INV_GRAY = new AttributeType("INV_GRAY");
    public static final AttributeType INV_MESSAGE = new AttributeType("INV_MESSAGE");
    public static final AttributeType SELECTED = new AttributeType("SELECTED");
    public static final AttributeType LIST = new AttributeType("LIST");
    public static final AttributeType EXTEND1 = new AttributeType("EXTEND1");
    public static final AttributeType EXTEND2 = new AttributeType("EXTEND2");
    public static final AttributeType EXTEND3 = new AttributeType("EXTEND3");

    protected AttributeType(String name) {
        super(name);
    }
}
