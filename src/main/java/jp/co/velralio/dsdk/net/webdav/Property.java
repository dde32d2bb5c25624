/*
 * Contract for a WebDAV property: its element name, its text value and its underlying XML element.
 */
package jp.co.velralio.dsdk.net.webdav;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

public interface Property {

    Name getName();

    String getPropertyAsString();

    Element getElement();
}
