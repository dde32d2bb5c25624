/*
 * Reads a DAV link element. It collects the text of each src child and of each dst child into
 * separate string arrays, using the two static names to select the children.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Link;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

final class LinkImpl extends DavElement
  implements Link
{
  private static Name src = new Name("DAV:", "src");
  private static Name dst = new Name("DAV:", "dst");

  public LinkImpl(Element element) {
    super(element);
  }

  public final String[] getSrcURIs()
  {
    return toStrings(this.element.getElements(src));
  }

  public final String[] getDstURIs()
  {
    return toStrings(this.element.getElements(dst));
  }

  /**
   * Wraps each child in a DavElement to read its text, keeping document order; no matching
   * children gives an empty array.
   */
  private static String[] toStrings(Element[] elements)
  {
    Vector uris = new Vector();
    for (int i = 0; i < elements.length; ++i) {
      DavElement uri = new DavElement(elements[i]);
      uris.add(uri.getPropertyAsString());
    }
    return (String[])uris.toArray(new String[uris.size()]);
  }
}
