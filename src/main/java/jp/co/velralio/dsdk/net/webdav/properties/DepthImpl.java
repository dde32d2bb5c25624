/*
 * Wraps a depth element and returns its text content, read through getPropertyAsString, as the
 * depth string.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Depth;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class DepthImpl extends DavElement
  implements Depth
{
  public DepthImpl(Element element)
  {
    super(element);
  }

  public final String getDepth()
  {
    return getPropertyAsString();
  }
}
