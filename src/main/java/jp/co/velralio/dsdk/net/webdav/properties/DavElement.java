/*
 * Base for properties in the DAV: namespace. It wraps an element, either built from a local name
 * or already parsed, and lets subclasses read its first child element.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.BaseProperty;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

public class DavElement extends BaseProperty
{
  public static final String NAMESPACE = "DAV:";

  public DavElement(String name)
  {
    super(new Name("DAV:", name));
  }

  public DavElement(Element element)
  {
    super(element);
  }

  /**
   * Returns the first child element, or null when there are no child elements.
   */
  protected Element getFirstElement()
  {
    Element[] elements = getElement().getElements();
    if (elements.length <= 0) {
      return null;
    }
    return elements[0];
  }
}
