/*
 * Builds a Property from a parsed XML element; registries map element names to these factories.
 */
package jp.co.velralio.dsdk.net.webdav;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public interface PropertyFactory {

    Property create(Element element);
}
