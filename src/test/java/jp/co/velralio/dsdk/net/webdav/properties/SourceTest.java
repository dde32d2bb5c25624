/*
 * Tests that Source.getLinks returns nothing for an empty source element and one Link for each
 * link child added afterwards.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import java.util.Enumeration;

import jp.co.velralio.dsdk.net.webdav.elements.Link;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import junit.framework.TestCase;

public class SourceTest extends TestCase
{
  public void testGetLinks()
  {
    // Only the length of this array, 3, is used later; its elements are never added to the source.
    Element[] links = new Element[3];
    for (int i = 0; i < links.length; ++i) {
      links[i] = new Element(Link.NAME);
    }
    Element srcElement = new Element(new Name("DAV:", "source"));
    Source source = new Source(srcElement);
    int count = 0;
    Enumeration test = source.getLinks();
    while (test.hasMoreElements()) {
      test.nextElement();
      ++count;
    }
    // count is not reset, so the second loop continues counting from this 0.
    assertEquals(0, count);

    for (int i = 0; i < links.length; ++i) {
      // Three fresh link children are appended to the element the Source already wraps; getLinks
      // must see them.
      srcElement.addChild(new Element(Link.NAME));
    }
    test = source.getLinks();
    while (test.hasMoreElements()) {
      Object obj = test.nextElement();
      assertTrue(obj instanceof Link);
      ++count;
    }
    assertEquals(links.length, count);
  }
}
