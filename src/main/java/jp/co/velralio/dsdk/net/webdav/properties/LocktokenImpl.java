/*
 * Wraps a DAV locktoken element and exposes each of its href children as an Href.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Href;
import jp.co.velralio.dsdk.net.webdav.elements.Locktoken;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class LocktokenImpl extends DavElement
  implements Locktoken
{
  public LocktokenImpl(Element element)
  {
    super(element);
  }

  /**
   * Returns one HrefImpl per href child, in order, or an empty array when there are none.
   */
  public final Href[] getHrefs()
  {
    Vector hrefs = new Vector();
    Element[] elements = this.element.getElements(Href.NAME);
    for (int i = 0; i < elements.length; ++i) {
      hrefs.add(new HrefImpl(elements[i]));
    }
    return (Href[])hrefs.toArray(new Href[hrefs.size()]);
  }
}
