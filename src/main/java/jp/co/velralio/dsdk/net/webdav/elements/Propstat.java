/*
 * Groups a set of properties with the status that applies to them and a description.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:propstat element.
 */
public interface Propstat
{
    Name NAME = new Name("DAV:", "propstat");

    Prop getProp();

    Status getStatus();

    ResponseDescription getResponseDescription();
}
