/*
 * Gives the text of a depth element as a plain string.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:depth element.
 */
public interface Depth
{
    Name NAME = new Name("DAV:", "depth");

    String getDepth();
}
