/*
 * Exposes the DAV source property as an enumeration of LinkImpl wrappers over its link children.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Link;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Source extends DavProperty
{
  public static final String NAME = "source";

  public Source(Element element)
  {
    super(element);
  }

  /**
   * Reads the children on each call, so links added to the element later are included; no links
   * gives an empty enumeration.
   */
  public Enumeration getLinks()
  {
    Vector links = new Vector();
    Element[] lElements = this.element.getElements(Link.NAME);
    for (int i = 0; i < lElements.length; ++i) {
      links.add(new LinkImpl(lElements[i]));
    }

    return links.elements();
  }
}
