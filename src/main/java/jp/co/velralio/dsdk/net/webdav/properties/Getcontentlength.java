/*
 * Exposes the DAV getcontentlength property as a long, building it from a number or reading it
 * from a parsed element.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

public class Getcontentlength extends DavProperty
{
  public static final String NAME = "getcontentlength";

  public Getcontentlength(long length) {
    super("getcontentlength");
    this.element.addChild(length + "");
  }

  public Getcontentlength(Element element) {
    super(element);
  }

  /**
   * Text that does not parse as a long yields 0, so 0 is also what a missing or malformed length
   * looks like.
   */
  public long getLength() {
    long length = 0L;
    try {
      length = Long.parseLong(super.getPropertyAsString());
    }
    catch (NumberFormatException e) {
    }
    return length;
  }
}
