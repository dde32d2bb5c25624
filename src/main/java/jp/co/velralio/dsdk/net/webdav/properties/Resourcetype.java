/*
 * Exposes the DAV resourcetype property and tells whether it marks a collection.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

public class Resourcetype extends DavProperty
{
  public static final String NAME = "resourcetype";
  private static final Name COLLECTION = new Name("DAV:", "collection");

  public Resourcetype(Element element) {
    super(element);
  }

  /**
   * True only when a DAV: collection child is present; an empty resourcetype or any other child
   * gives false.
   */
  public boolean isCollection() {
    return this.element.getElement(COLLECTION) != null;
  }
}
