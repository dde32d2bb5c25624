/*
 * Gives the source URIs and the destination URIs of a link, each as an array.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:link element.
 */
public interface Link
{
    Name NAME = new Name("DAV:", "link");

    String[] getSrcURIs();

    String[] getDstURIs();
}
