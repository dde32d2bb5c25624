/*
 * Names the DAV getcontenttype text property, built from a type string or a parsed element.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Getcontenttype extends TextProperty
{
  public static final String NAME = "getcontenttype";

  public Getcontenttype(String type)
  {
    super("getcontenttype", type);
  }

  public Getcontenttype(Element element) {
    super(element);
  }
}
