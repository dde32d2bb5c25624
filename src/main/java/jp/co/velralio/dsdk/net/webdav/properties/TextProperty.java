/*
 * Base for DAV properties whose value is plain text, held as the element's content.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class TextProperty extends DavProperty
{
  /**
   * Creates an element in the DAV: namespace named by name, with text as its only child.
   */
  public TextProperty(String name, String text)
  {
    super(name);
    this.element.addChild(text);
  }

  public TextProperty(Element element) {
    super(element);
  }

  /**
   * Reads the text through getPropertyAsString.
   */
  public String getText() {
    return super.getPropertyAsString();
  }
}
