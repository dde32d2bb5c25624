package jp.co.velralio.dsdk.net.webdav.elements;

import java.util.Enumeration;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:prop element.
 */
public interface Prop
{
    /**
     * Callers cast each enumerated element to Property, as ResponseEntry does.
     */
    Name NAME = new Name("DAV:", "prop");

    /**
     * The properties held by this element, as {@link jp.co.velralio.dsdk.net.webdav.Property} objects.
     */
    Enumeration getProperties();
}
