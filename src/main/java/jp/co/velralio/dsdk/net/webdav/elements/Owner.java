/*
 * Only names the owner element and exposes no accessors for its content.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:owner element.
 */
public interface Owner
{
    Name NAME = new Name("DAV:", "owner");
}
