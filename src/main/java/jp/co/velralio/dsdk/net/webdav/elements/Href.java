/*
 * Gives the URI text held in one href element.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:href element.
 */
public interface Href
{
    Name NAME = new Name("DAV:", "href");

    String getURI();
}
