/*
 * Wraps a DAV lockscope element whose first child element is the scope, such as exclusive or
 * shared.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Lockscope;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class LockscopeImpl extends DavElement
  implements Lockscope
{
  /**
   * Creates an empty lockscope element, to be filled by setScope.
   */
  public LockscopeImpl()
  {
    super(new Element(Lockscope.NAME));
  }

  public LockscopeImpl(Element element) {
    super(element);
  }

  public final Element getScope()
  {
    return getFirstElement();
  }

  /**
   * Clears all children first, so the lockscope holds exactly the one given scope.
   */
  public final void setScope(Element element) {
    this.element.clearChild();
    this.element.addChild(element);
  }

  public final String toString() {
    return getElement().getName() + "=" + getScope();
  }
}
