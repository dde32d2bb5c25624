/*
 * Exposes the DAV lockdiscovery property as an enumeration of its activelock children.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Activelock;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Lockdiscovery extends DavProperty
{
  public static final String NAME = "lockdiscovery";

  public Lockdiscovery(Element element)
  {
    super(element);
  }

  /**
   * Builds a fresh enumeration on each call, with one ActiveLockProperty per activelock child, in
   * order.
   */
  public Enumeration getActivelocks()
  {
    Vector locks = new Vector();
    Element[] alElements = this.element.getElements(Activelock.NAME);
    for (int i = 0; i < alElements.length; ++i) {
      locks.add(new ActiveLockProperty(alElements[i]));
    }

    return locks.elements();
  }
}
