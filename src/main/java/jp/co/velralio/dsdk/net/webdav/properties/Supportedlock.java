/*
 * Exposes the DAV supportedlock property as an enumeration of LockentryImpl wrappers over its
 * lockentry children.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Lockentry;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Supportedlock extends DavProperty
{
  public static final String NAME = "supportedlock";

  public Supportedlock(Element element)
  {
    super(element);
  }

  /**
   * Builds a new enumeration on each call, with one wrapper per lockentry child in document order,
   * or an empty enumeration when none exist.
   */
  public Enumeration getLockentries()
  {
    Element[] entries = getElement().getElements(Lockentry.NAME);
    Vector v = new Vector();
    for (int i = 0; i < entries.length; ++i) {
      v.add(new LockentryImpl(entries[i]));
    }
    return v.elements();
  }
}
