/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.AttributeType): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.util.Enum;

public class AttributeType extends Enum {

    public static final AttributeType NONE = new AttributeType("NONE");
    public static final AttributeType INVERSE = new AttributeType("INVERSE");
    public static final AttributeType GRAY = new AttributeType("GRAY");
    public static final AttributeType INV_GRAY = new AttributeType("INV_GRAY");
    public static final AttributeType INV_MESSAGE = new AttributeType("INV_MESSAGE");

    protected AttributeType(String name) {
        super(name);
    }
}
