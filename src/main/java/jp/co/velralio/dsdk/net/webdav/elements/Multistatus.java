/*
 * Walks the response elements of a multistatus one at a time. Callers check hasNextResponse before
 * each nextResponse call, and nextResponse can throw a ParseException.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.internal.net.webdav.parse.ParseException;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:multistatus element.
 */
public interface Multistatus
{
    Name NAME = new Name("DAV:", "multistatus");

    boolean hasNextResponse();

    Response nextResponse() throws ParseException;

    ResponseDescription getResponseDescription();
}
