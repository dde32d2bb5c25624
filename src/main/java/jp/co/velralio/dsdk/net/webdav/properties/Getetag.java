/*
 * Names the DAV getetag text property, built from an etag string or a parsed element.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Getetag extends TextProperty
{
  public static final String NAME = "getetag";

  public Getetag(String etag)
  {
    super("getetag", etag);
  }

  public Getetag(Element element) {
    super(element);
  }
}
