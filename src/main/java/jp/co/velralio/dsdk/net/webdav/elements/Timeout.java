/*
 * Gives the timeout of a lock as its text, unparsed.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:timeout element.
 */
public interface Timeout
{
    Name NAME = new Name("DAV:", "timeout");

    String getTimeType();
}
