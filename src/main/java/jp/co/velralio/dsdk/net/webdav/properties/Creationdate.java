/*
 * Names the DAV creationdate property read from a parsed element, adding only the name constant to
 * DateProperty.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Creationdate extends DateProperty
{
  public static final String NAME = "creationdate";

  public Creationdate(Element element)
  {
    super(element);
  }
}
