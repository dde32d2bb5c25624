/*
 * Tests Getetag built from a string and from an existing element, checking the text, the element
 * name and the child structure.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import junit.framework.TestCase;

public class GetetagTest extends TestCase
{
  public void testGetetagString()
  {
    String etag = "test";
    Getetag getetag = new Getetag(etag);
    assertEquals(etag, getetag.getText());
    assertEquals(getetag.getElement().getName(), new Name("DAV:", "getetag"));

    // The string constructor leaves exactly one child, the etag text itself.
    assertEquals(getetag.getElement().getChild(0), etag);
    int count = getetag.getElement().getChildCount();
    assertEquals(count, 1);
  }

  public void testGetetagElement() {
    Name testname = new Name("DAV:", "getetag");
    Element element = new Element(testname);
    Getetag getetag = new Getetag(element);
    String etag = "test";
    // The text is added after the wrapper is built and is still returned, so Getetag reads the
    // wrapped element on each call.
    element.addChild(etag);
    assertEquals(etag, getetag.getText());
  }
}
