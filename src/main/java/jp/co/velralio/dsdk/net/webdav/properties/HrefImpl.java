/*
 * Wraps an href element and returns its text content as the URI.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Href;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class HrefImpl extends DavElement
  implements Href
{
  public HrefImpl(Element element)
  {
    super(element);
  }

  public final String getURI() {
    return getPropertyAsString();
  }
}
