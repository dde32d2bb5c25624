/*
 * Gives the href elements of a lock token, which may hold several.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:locktoken element.
 */
public interface Locktoken
{
    Name NAME = new Name("DAV:", "locktoken");

    Href[] getHrefs();
}
