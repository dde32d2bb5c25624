/*
 * Adds WebDAV Depth header handling on top of XmlBodyMethod. The depth is checked by setDepth and
 * kept in a field. It is turned into a header only when writeRequestHeaders runs, just before the
 * XML body headers are written by the superclass. The registry field is only stored here, for
 * subclasses to use.
 */
package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;

import jp.co.velralio.dsdk.internal.net.webdav.serialize.Serializer;
import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;

abstract class DepthMethod extends XmlBodyMethod
{
  /**
   * Defaults to Integer.MAX_VALUE, which writeRequestHeaders sends as "infinity".
   */
  private int depth = 2147483647;
  protected PropertyFactoryRegistry registry = null;

  public DepthMethod(Serializer serializer) {
    super(serializer);
  }

  public DepthMethod(Serializer serializer, String uri)
    throws IllegalArgumentException, IllegalStateException {
    super(serializer, uri);
  }

  public void setDepth(int depth)
    throws IllegalArgumentException
  {
    // Only 0, 1, Integer.MAX_VALUE (infinity) and -1 are accepted; -1 means no Depth header is
    // sent at all.
    switch (depth) {
    case 0:
    case 1:
    case 2147483647:
    case -1:
      this.depth = depth;
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  public int getDepth() {
    return this.depth;
  }

  protected void writeRequestHeaders(HttpState state, HttpConnection connection)
    throws IOException, HttpException
  {
    if (this.depth != -1) {
      String depthStr = null;
      if (this.depth == 2147483647)
        depthStr = "infinity";
      else {
        depthStr = String.valueOf(this.depth);
      }
      setRequestHeader("Depth", depthStr);
    }
    else {
      // Removing the header keeps a Depth value set by an earlier run of this method from being
      // sent again.
      removeRequestHeader("Depth");
    }
    super.writeRequestHeaders(state, connection);
  }

  public void setRegistry(PropertyFactoryRegistry registry) {
    this.registry = registry;
  }
}
