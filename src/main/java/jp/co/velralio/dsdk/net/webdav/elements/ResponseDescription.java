/*
 * Gives the free text of a response description element as one string.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:responsedescription element.
 */
public interface ResponseDescription
{
    Name NAME = new Name("DAV:", "responsedescription");

    String getDescription();
}
