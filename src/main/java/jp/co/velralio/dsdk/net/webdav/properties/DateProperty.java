package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

/**
 * A DAV: property whose text is a date (creationdate, getlastmodified).
 */
public class DateProperty extends TextProperty
{
    /**
     * This class adds no parsing of its own; the date stays as the element's text.
     */
    public DateProperty(Element element)
    {
        super(element);
    }
}
