/*
 * Wraps a DAV locktype element whose first child element is the type, such as write.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Locktype;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class LocktypeImpl extends DavElement
  implements Locktype
{
  /**
   * Creates an empty locktype element, to be filled by setType.
   */
  public LocktypeImpl()
  {
    super(new Element(Locktype.NAME));
  }

  public LocktypeImpl(Element element) {
    super(element);
  }

  public final Element getType()
  {
    return getFirstElement();
  }

  /**
   * Replaces all children, so the locktype holds exactly the given type.
   */
  public final void setType(Element type) {
    this.element.clearChild();
    this.element.addChild(type);
  }

  public final String toString()
  {
    return getElement().getName() + "=" + getType();
  }
}
