/*
 * Gives the HTTP status line of a status element, either whole or split into version, code and
 * reason.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:status element.
 */
public interface Status
{
    Name NAME = new Name("DAV:", "status");

    String getHttpVersion();

    int getStatusCode();

    String getReasonPhrase();

    String getStatusLine();
}
