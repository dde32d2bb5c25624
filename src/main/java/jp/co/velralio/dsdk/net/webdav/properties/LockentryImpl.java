/*
 * Reads the lock scope and lock type of a lockentry. When the entry holds a bare exclusive, shared
 * or write element instead of a wrapped lockscope or locktype, the getter builds a wrapper. It
 * then replaces the bare child with the wrapper in the element tree and returns it. Later calls
 * take the direct path, and toString calls both getters, so it can reshape the element too.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Lockentry;
import jp.co.velralio.dsdk.net.webdav.elements.Lockscope;
import jp.co.velralio.dsdk.net.webdav.elements.Locktype;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class LockentryImpl extends DavElement
  implements Lockentry
{
  /**
   * Bare scope elements checked, in this order, when no lockscope wrapper exists.
   */
  private static final Element[] scopes = { Lockscope.EXCLUSIVE, Lockscope.SHARED };

  public LockentryImpl(Element element) {
    super(element);
  }

  public final Lockscope getLockscope(){
    Element element = getElement().getElement(Lockscope.NAME);
    LockscopeImpl lockscope = null;
    if (element != null) {
      return new LockscopeImpl(element);
    }

    // Exclusive is tried before shared; the first one found wins.
    for (int i = 0; i < scopes.length; ++i) {
      element = getElement().getElement(scopes[i].getName());
      if (element != null) {
        lockscope = new LockscopeImpl();
        // The shared constant element, not the child that was found, becomes the wrapper's scope.
        lockscope.setScope(scopes[i]);
        // After the swap the entry holds a lockscope child, so the next call returns at the first
        // check.
        this.element.removeElements(scopes[i].getName());
        this.element.addChild(lockscope.getElement());
        return lockscope;
      }
    }
    return null;
  }

  public final Locktype getLocktype() {
    Element element = getElement().getElement(Locktype.NAME);
    if (element != null) {
      return new LocktypeImpl(element);
    }

    element = getElement().getElement(Locktype.WRITE.getName());
    LocktypeImpl locktype = null;
    if (element != null) {
      locktype = new LocktypeImpl();
      // Here the found write element itself becomes the type inside the new wrapper.
      locktype.setType(element);
      this.element.removeElements(Locktype.WRITE.getName());
      this.element.addChild(locktype.getElement());
      return locktype;
    }
    return null;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getElement().getName()).append("=").append("[").append(getLocktype()).append(", ").append(getLockscope()).append("]");

    return sb.toString();
  }
}
