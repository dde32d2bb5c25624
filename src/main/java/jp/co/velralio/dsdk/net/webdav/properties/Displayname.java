/*
 * Names the DAV displayname text property, built either from a given string or from a parsed
 * element.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Displayname extends TextProperty
{
  public static final String NAME = "displayname";

  /**
   * Builds a new displayname element whose only child is the given text.
   */
  public Displayname(String name)
  {
    super("displayname", name);
  }

  public Displayname(Element element) {
    super(element);
  }
}
