/*
 * Names the DAV getcontentlanguage text property, read from a parsed element.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Getcontentlanguage extends TextProperty
{
  public static final String NAME = "getcontentlanguage";

  public Getcontentlanguage(Element element)
  {
    super(element);
  }
}
