/*
 * Holds a lock type as an element, and the WRITE constant gives the write type element to compare
 * against or send.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:locktype element.
 */
public interface Locktype
{
    Name NAME = new Name("DAV:", "locktype");

    Element WRITE = new Element(new Name("DAV:", "write"));

    Element getType();
}
