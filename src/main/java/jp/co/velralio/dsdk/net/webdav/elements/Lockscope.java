/*
 * Holds a lock scope as an element, and the EXCLUSIVE and SHARED constants give the two scope
 * elements to compare against or send.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:lockscope element.
 */
public interface Lockscope
{
    Name NAME = new Name("DAV:", "lockscope");

    Element EXCLUSIVE = new Element(new Name("DAV:", "exclusive"));

    Element SHARED = new Element(new Name("DAV:", "shared"));

    Element getScope();
}
