/*
 * Wraps an XML Element as a Property. The element is either given or built from a name, with an
 * optional text child. getPropertyAsString joins only the String children, skips nested elements
 * and trims the result.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.util.Iterator;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

public class BaseProperty implements Property {

    protected Element element;

    public BaseProperty(Name name) {
        this(new Element(name));
    }

    public BaseProperty(Name name, String text) {
        this(new Element(name));
        this.element.addChild(text);
    }

    public BaseProperty(Element anElement) {
        this.element = anElement;
    }

    public Element getElement() {
        return this.element;
    }

    public Name getName() {
        return this.element.getName();
    }

    /**
     * Example: children "  12", a child element and "3 " join to "  123 ", which trims to "123".
     * An element with no text children gives "".
     */
    public String getPropertyAsString() {
        String s = "";
        Iterator it = this.element.getChilds();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof String) {
                s += (String)o;
            }
        }
        return s.trim();
    }
}
