/*
 * Wraps a DAV owner element with no behaviour beyond DavElement.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Owner;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class OwnerImpl extends DavElement
  implements Owner
{
  public OwnerImpl(Element element)
  {
    super(element);
  }
}
