/*
 * Base for DAV property classes; both constructors pass straight through to DavElement.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class DavProperty extends DavElement
{
  public DavProperty(String name)
  {
    super(name);
  }

  public DavProperty(Element element)
  {
    super(element);
  }
}
