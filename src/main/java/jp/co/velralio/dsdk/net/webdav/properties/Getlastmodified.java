/*
 * Names the DAV getlastmodified property read from a parsed element, adding only the name constant
 * to DateProperty.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Getlastmodified extends DateProperty
{
  public static final String NAME = "getlastmodified";

  public Getlastmodified(Element element)
  {
    super(element);
  }
}
